package com.bytedance.metrics;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.locks.LockSupport;

public class MetricsCollector implements Runnable {

    /**
     * 500000 ns, so an idle consumer wakes every 0.5 ms to poll again.
     */
    final static long CONSUMER_PARK_NS = 500000;

    final String host;
    final int port;
    final SocketAddress address;
    final String namespace;

    /**
     * Packets waiting to be sent.  The consumer thread parks with
     * LockSupport while it is empty.
     */
    final ConcurrentLinkedQueue<byte[]> queue =
            new ConcurrentLinkedQueue<byte[]>();

    volatile Thread consumerThread = null;

    volatile boolean running;

    /**
     * Joins entries as key=value with '|' in the map's iteration order, e.g. {cmd=GET} gives
     * "cmd=GET". A null map gives "".
     */
    String makeTags(Map<String, Object> tags) {
        if (tags == null)
            return "";

        StringBuffer buf = new StringBuffer();
        for (Map.Entry<String, Object> tag : tags.entrySet()) {
            if (buf.length() > 0) {
                buf.append('|');
            }
            buf.append(tag.getKey());
            buf.append('=');
            buf.append(tag.getValue());
        }

        return buf.toString();
    }

    /**
     * MessagePack string header. Under 32 UTF-8 bytes uses fixstr 0xa0 + length, so "emit" starts with
     * 0xa4. Longer strings use str8, str16 or str32 length prefixes.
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

    byte[] buildPacket(String emitType, String fullName, String value,
                      String tags) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream(128);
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
            return out.toByteArray();
        } finally {
            dataOut.close();
            out.close();
        }
    }

    /**
     * Queue emitted data for delivery to metrics server
     *
     * @param packet
     * @throws IOException
     */
    synchronized void queuePacket(byte[] packet) throws IOException {
        // The queue is unbounded, so packets pile up while the consumer is stopped or slow.
        if (!queue.add(packet)) {
            throw new RuntimeException("Queue is full?");
        }
        // Wakes the consumer early instead of waiting out its park interval. consumerThread is
        // null until run has started.
        if (consumerThread != null) {
            LockSupport.unpark(consumerThread);
        }
    }


    public <T> void emit(String emitType, String name, T value, Map<String, Object> tags) {
        try {
            // The full name is namespace + "." + name, e.g. "redis" and "a.latency" give
            // "redis.a.latency". Build failures are printed and the packet is dropped; callers see
            // no exception.
            byte[] packet = buildPacket(emitType, String.format("%s.%s", this.namespace, name), String.valueOf(value), makeTags(tags));
            queuePacket(packet);
        } catch (IOException e) {
            System.err.println(e.toString());
        }
    }

    /**
     * Create a MetricsCollector
     *
     * @param host The hostname to send to.  Typically localhost
     * @param port The UDP port to send to
     * @param namespace Prefix prepended to every metric name
     */
    public MetricsCollector(String host, int port, String namespace) {
        this.host = host;
        this.port = port;
        this.namespace = namespace;

        this.address = new InetSocketAddress(this.host, this.port);
    }

    /**
     * Metrics consumer loop
     */
    @Override
    public void run() {
        // running becomes true only once this thread executes, not when the thread is started.
        running = true;
        DatagramSocket socket = null;

        consumerThread = Thread.currentThread();
        consumerThread.setName("MetricsCollector Consumer");

        while (running) {
            try {
                // The socket is created lazily and rebuilt after any send failure.
                if (socket == null) {
                    socket = new DatagramSocket();
                }
                byte[] buf = queue.poll();
                if (buf != null) {
                    DatagramPacket packet = new DatagramPacket(buf, 0, buf.length, address);
                    socket.send(packet);
                } else {
                    LockSupport.parkNanos(CONSUMER_PARK_NS);
                }
            } catch (IOException err) {
                // If any error occurs, just throw it away and reset
                // for the next one.
                if (socket != null) {
                    socket.close();
                }
                socket = null;
                System.err.println("Failed to contact metric collector server, backing off");
                System.err.println(err.toString());
                try {
                    // Backs off 500 ms after a failure; the packet that failed is not requeued.
                    Thread.sleep(500);
                } catch (InterruptedException e) {}
            }
        }
        if (socket != null) {
            socket.close();
        }
    }

    /**
     * The consumer sees the flag at its next loop check, after at most one park or backoff sleep.
     */
    public void stop() {
        this.running = false;
    }

    public boolean isRunning() {
        return this.running;
    }

}
