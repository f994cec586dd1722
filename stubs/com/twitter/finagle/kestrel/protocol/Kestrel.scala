// Stand-in: finagle-kestrel's memcache-protocol codec (Finagle 6), which has no Scala 2.12 build: the
// commands the kestrel Client stand-in sends, their replies, and Kestrel(), the protocol given to
// ClientBuilder().stack(..). One connection per service, since an open read belongs to its connection.
package com.twitter.finagle.kestrel.protocol

import java.io.InputStream
import java.nio.charset.StandardCharsets.UTF_8

import com.twitter.finagle.stubs.SocketStackClient
import com.twitter.finagle.stubs.SocketStackClient.{readLine, readBytes}
import com.twitter.util.{Duration, Time}
import org.jboss.netty.buffer.{ChannelBuffer, ChannelBuffers}

/**
 * Only Set, Open and CloseAndOpen exist here, while the library's codec also has commands such as
 * Get, Delete and Flush.
 */
sealed abstract class Command
case class Set(queueName: String, expiry: Time, value: ChannelBuffer) extends Command
case class Open(queueName: String, waitUpTo: Option[Duration]) extends Command
case class CloseAndOpen(queueName: String, waitUpTo: Option[Duration]) extends Command

sealed abstract class Response
case class Stored() extends Response
case class NotStored() extends Response
case class Values(values: Seq[Value]) extends Response
case class Value(key: String, value: ChannelBuffer)
case class Error(message: String) extends Response

class Kestrel extends SocketStackClient[Command, Response](shared = false) {
  protected def encode(cmd: Command): Array[Byte] = cmd match {
    case Set(queueName, expiry, value) =>
      val data = new Array[Byte](value.readableBytes)
      value.getBytes(value.readerIndex, data)
      val exp = if (expiry == Time.epoch) 0 else expiry.inSeconds
      val head = "set %s 0 %d %d\r\n".format(queueName, exp, data.length).getBytes(UTF_8)
      head ++ data ++ "\r\n".getBytes(UTF_8)
    case Open(queueName, waitUpTo) => get(queueName + "/open", waitUpTo)
    case CloseAndOpen(queueName, waitUpTo) => get(queueName + "/close/open", waitUpTo)
  }

  private[this] def get(key: String, waitUpTo: Option[Duration]) =
    ("get " + key + waitUpTo.map("/t=" + _.inMilliseconds).getOrElse("") + "\r\n").getBytes(UTF_8)

  protected def decode(in: InputStream): Response = readLine(in).split(" ").toList match {
    case List("STORED") => Stored()
    case List("NOT_STORED") => NotStored()
    case List("END") => Values(Nil)
    case List("VALUE", key, _, length) =>
      val value = Value(key, ChannelBuffers.wrappedBuffer(readBytes(in, length.toInt)))
      readLine(in) // END
      Values(Seq(value))
    case other => Error(other.mkString(" "))
  }
}

object Kestrel {
  def apply(): Kestrel = new Kestrel
}
