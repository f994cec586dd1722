// Stand-in: finagle-redis's commands (Finagle 6 String/Array[Byte] forms), which have no Scala 2.12
// build; the ones the monitoring hub (010/011) sends. Each one is written as a RESP array of bulk strings.
package com.twitter.finagle.redis.protocol

import java.nio.charset.StandardCharsets.UTF_8

abstract class Command {
  def args: Seq[Array[Byte]]

  def toBytes: Array[Byte] = {
    val out = new java.io.ByteArrayOutputStream
    out.write(("*" + args.size + "\r\n").getBytes(UTF_8))
    args foreach { a =>
      out.write(("$" + a.length + "\r\n").getBytes(UTF_8))
      out.write(a)
      out.write("\r\n".getBytes(UTF_8))
    }
    out.toByteArray
  }
}

case class Get(key: String) extends Command {
  def args = Seq("GET".getBytes(UTF_8), key.getBytes(UTF_8))
}

case class Set(key: String, value: Array[Byte]) extends Command {
  def args = Seq("SET".getBytes(UTF_8), key.getBytes(UTF_8), value)
}

case class Del(keys: Seq[String]) extends Command {
  def args = "DEL".getBytes(UTF_8) +: keys.map(_.getBytes(UTF_8))
}

case class ZAdd(key: Array[Byte], score: Double, member: Array[Byte]) extends Command {
  def args = Seq("ZADD".getBytes(UTF_8), key, score.toString.getBytes(UTF_8), member)
}

/** keys: the set's key, then the members to remove. */
case class ZRem(keys: List[Array[Byte]]) extends Command {
  def args = "ZREM".getBytes(UTF_8) +: keys
}

class ZRange(key: String, start: Int, stop: Int) extends Command {
  def args = Seq("ZRANGE", key, start.toString, stop.toString).map(_.getBytes(UTF_8))
}
