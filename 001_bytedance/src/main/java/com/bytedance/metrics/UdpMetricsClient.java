/*
 * Sends single metric values as UDP datagrams, each a MessagePack array naming the emit kind, the
 * prefixed metric name, the value as text and a tag string. The six public emit methods differ
 * only in kind (counter, timer or store) and in whether tags are passed. Each one formats the
 * number with String.valueOf and prepends the prefix fixed at construction. The package-private
 * emit encodes the packet and hands it to a synchronized send over the one socket opened at
 * construction. Static members build '|'-joined key=value tag strings and switch on a dry-run mode
 * that also logs and counts each emit.
 */
package com.bytedance.metrics;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.SocketException;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UdpMetricsClient {

    private final static Logger LOG = LoggerFactory.getLogger(UdpMetricsClient.class);

    public static final String DEFAULT_HOST = "localhost";

    /**
     * CacheMetric's single-argument constructor also sends to this port.
     */
    public static final int DEFAULT_PORT = 9123;

    /**
     * A mutable static shared by every instance; when true, each emit prints its contents to
     * stderr and increments dryRunEmitted, then still encodes and sends the packet.
     */
    public static boolean dryRun = false;

    public static AtomicLong dryRunEmitted = new AtomicLong(0);

    public static class TagKv {
        String name;
        String value;

        public TagKv() { }

        public TagKv(String name, String value) {
            this.name = name;
            this.value = value;
        }
    }

    /**
     * For [(a,1),(b,2)] this returns "a=1|b=2"; an empty list gives an empty string, and a null
     * name or value is appended as "null".
     */
    public static String makeTags(List<TagKv> tags) {
        StringBuilder sb = new StringBuilder();
        for (TagKv tag : tags) {
            if (sb.length() > 0) {
                sb.append('|');
            }
            sb.append(tag.name);
            sb.append('=');
            sb.append(tag.value);
        }
        return sb.toString();
    }

    String host = DEFAULT_HOST;
    int port = DEFAULT_PORT;
    String prefix;
    DatagramSocket socket = null;
    SocketAddress address;

    /**
     * Synchronized on the instance, so sends from several threads go through the shared socket one
     * at a time.
     */
    synchronized void emit(byte[] buf) throws IOException {
        DatagramPacket packet = new DatagramPacket(buf, buf.length, address);
        socket.send(packet);
    }

    /**
     * Same header rules as MetricsCollector.writeMsgpackString: under 32 UTF-8 bytes uses fixstr, so
     * length 4 gives 0xa4.
     */
    void writeMsgpackString(DataOutputStream dataOut, String str) throws IOException {
        byte[] bytes = str.getBytes("UTF-8");
        if (bytes.length < 32) {
            dataOut.writeByte(0xa0 + bytes.length);
        } else if (bytes.length < 256) {
            // str 8
            dataOut.writeByte(0xd9);
            dataOut.writeByte(bytes.length);
        } else if (bytes.length < 65536) {
            // str 16
            dataOut.writeByte(0xda);
            dataOut.writeShort(bytes.length);
        } else {
            // str 32
            dataOut.writeByte(0xdb);
            dataOut.writeInt(bytes.length);
        }
        dataOut.write(bytes);
    }

    public void emitCounter(String name, double d) throws IOException {
        // With prefix "app." and name "hits", the packet name is "app.hits" and 2 is sent as the
        // text "2.0".
        emit("counter", prefix + name, String.valueOf(d), "");
    }

    public void emitCounterWithTag(String name, double d, String tags) throws IOException {
        emit("counter", prefix + name, String.valueOf(d), tags);
    }

    public void emitTimer(String name, double d) throws IOException {
        emit("timer", prefix + name, String.valueOf(d), "");
    }

    public void emitTimerWithTag(String name, double d, String tags) throws IOException {
        emit("timer", prefix + name, String.valueOf(d), tags);
    }

    public void emitStore(String name, double d) throws IOException {
        emit("store", prefix + name, String.valueOf(d), "");
    }

    public void emitStoreWithTag(String name, double d, String tags) throws IOException {
        emit("store", prefix + name, String.valueOf(d), tags);
    }

    /**
     * Returns false instead of throwing for any failure while encoding or sending. The dry-run
     * print and count run before encoding, so they happen even when the send fails.
     */
    boolean emit(String emitType, String fullName, String value,
                    String tags) throws IOException {
        if (dryRun) {
            System.err.println("Emit " + emitType + ": " + fullName +
                    " = " + value + " {" + tags + "}");
            dryRunEmitted.incrementAndGet();
        }

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream dataOut = new DataOutputStream(out);

        try {
            // The packet is a message-packed array:
            //
            // [ "emit", "<counter|store|timer>", "namespace.name", 
            //   "value", "tags", "" ]

            // Outer array of 6 elements
            dataOut.writeByte(0x96);

            writeMsgpackString(dataOut, "emit");
            writeMsgpackString(dataOut, emitType);
            writeMsgpackString(dataOut, fullName);
            writeMsgpackString(dataOut, value);
            writeMsgpackString(dataOut, tags);
            writeMsgpackString(dataOut, "");

            dataOut.flush();
            // The whole encoded array goes out as one datagram.
            emit(out.toByteArray());
            return true;
        } catch (Throwable e) {
            return false;
        } finally {
            try {
                dataOut.close();
                out.close();
            } catch (IOException e) {}
        }
    }

    public UdpMetricsClient(String prefix) {
        this.host = DEFAULT_HOST;
        this.port = DEFAULT_PORT;
        // Makes a non-empty prefix end with a dot: "app" becomes "app.", "app." stays as it is,
        // and "" stays empty so names are sent bare.
        if (prefix.isEmpty() || prefix.endsWith(".")) {
            this.prefix = prefix;
        } else {
            this.prefix = prefix + ".";
        }

        address = new InetSocketAddress(host, port);
        try {
            // The socket is not connected; each packet carries the address resolved above, and a
            // failure to open the socket is rethrown unchecked.
            socket = new DatagramSocket();
        } catch (SocketException e) {
            throw new RuntimeException(e);
        }
    }
};
