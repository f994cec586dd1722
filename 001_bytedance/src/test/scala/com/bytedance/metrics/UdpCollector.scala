package com.bytedance.metrics

import java.net.{DatagramPacket, DatagramSocket, InetSocketAddress}
import java.nio.ByteBuffer
import java.nio.charset.StandardCharsets.UTF_8

/** A collector for tests: receives the clients' datagrams on 127.0.0.1 and decodes the msgpack array of strings. */
class UdpCollector(wanted: Int = 0) {
  val socket = new DatagramSocket(new InetSocketAddress("127.0.0.1", wanted))
  // When nothing arrives, receive throws SocketTimeoutException after 5 s instead of hanging the
  // test.
  socket.setSoTimeout(5000)
  def port: Int = socket.getLocalPort

  def receive(): Seq[String] = {
    val p = new DatagramPacket(new Array[Byte](65536), 65536)
    socket.receive(p)
    val in = ByteBuffer.wrap(p.getData, 0, p.getLength)
    // The first byte is read as a msgpack fixarray header whose low four bits give the count, so
    // at most 15 fields. For example, 0x96 announces six strings.
    val fields = (1 to (in.get() & 0x0f)).map { _ =>
      // A fixstr keeps its length in the low five bits. str8, str16 and str32 (0xd9, 0xda, 0xdb)
      // keep it in the next 1, 2 or 4 bytes. Any other type byte throws MatchError.
      val len = in.get() & 0xff match {
        case h if (h & 0xe0) == 0xa0 => h & 0x1f
        case 0xd9 => in.get() & 0xff
        case 0xda => in.getShort() & 0xffff
        case 0xdb => in.getInt()
      }
      val bytes = new Array[Byte](len)
      in.get(bytes)
      new String(bytes, UTF_8)
    }
    // Bytes left over mean the packet held more than the header announced, so receive throws
    // instead of returning a partial decode.
    if (in.hasRemaining) throw new IllegalStateException(s"${in.remaining} bytes left after $fields")
    fields
  }

  /** Tags "k=v|k2=v2" as a map. */
  def tags(s: String): Map[String, String] =
    // Empty segments are skipped, so an empty tag field gives an empty map. Each segment splits on
    // its first '=' only, and a segment without '=' fails the pattern match.
    s.split('|').filter(_.nonEmpty).map { kv => val Array(k, v) = kv.split("=", 2); k -> v }.toMap

  def close(): Unit = socket.close()
}
