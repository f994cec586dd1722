// Stand-in: the ChannelBuffer-era finagle-redis commands that part 001's SpringdbClient sends (keys and values
// as netty3 ChannelBuffers), which have no Scala 2.12 build. Each is written as a RESP array of bulk strings,
// like the hub's commands beside it.
package com.twitter.finagle.redis.protocol

import java.nio.charset.StandardCharsets.UTF_8

import org.jboss.netty.buffer.ChannelBuffer

object ChannelBufferCommands {
  /** The readable bytes of a buffer, leaving it as it is. */
  def bytes(buf: ChannelBuffer): Array[Byte] = {
    val out = new Array[Byte](buf.readableBytes)
    buf.getBytes(buf.readerIndex, out)
    out
  }
}
import ChannelBufferCommands.bytes

case class MGet(keys: Seq[ChannelBuffer]) extends Command {
  def args = "MGET".getBytes(UTF_8) +: keys.map(bytes)
}

case class SetEx(key: ChannelBuffer, seconds: Long, value: ChannelBuffer) extends Command {
  def args = Seq("SETEX".getBytes(UTF_8), bytes(key), seconds.toString.getBytes(UTF_8), bytes(value))
}

case class MSet(kv: Map[ChannelBuffer, ChannelBuffer]) extends Command {
  def args = "MSET".getBytes(UTF_8) +: kv.toSeq.flatMap { case (k, v) => Seq(bytes(k), bytes(v)) }
}
