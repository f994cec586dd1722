// Stands in for finagle-memcached's text-protocol client `com.twitter.finagle.memcached.protocol.text.Memcached`
// (finagle-memcached is not served beside finagle 24.2.0): a Finagle stack client speaking the memcache text
// protocol to a memcached server, one request at a time per connection.
package com.twitter.finagle.memcached.protocol.text

import java.net.SocketAddress
import java.nio.charset.StandardCharsets.UTF_8

import com.twitter.finagle.{Service, ServiceFactory, Stack}
import com.twitter.finagle.client.{StackClient, StdStackClient, Transporter}
import com.twitter.finagle.dispatch.GenSerialClientDispatcher
import com.twitter.finagle.netty4.Netty4Transporter
import com.twitter.finagle.stats.NullStatsReceiver
import com.twitter.finagle.transport.{Transport, TransportContext}
import com.twitter.io.Buf
import com.twitter.util.{Future, Promise}

/** A command line and, for the storage commands, its data block. */
case class Command(line: String, data: Option[Buf] = None)

/** The VALUE blocks of a reply by key, and the line that ended it (END, STORED, an error line...). */
case class Response(values: Map[String, Buf], status: String)

object Response {
  /** The reply at the start of `b`, or None while it is incomplete. */
  def parse(b: Array[Byte]): Option[Response] = {
    var pos = 0
    var values = Map.empty[String, Buf]
    while (true) {
      val eol = (pos until b.length - 1).find(i => b(i) == '\r' && b(i + 1) == '\n').getOrElse(return None)
      val line = new String(b, pos, eol - pos, UTF_8)
      pos = eol + 2
      if (!line.startsWith("VALUE ")) return Some(Response(values, line))
      // VALUE <key> <flags> <bytes>, then the data block and CRLF
      val fields = line.split(" ")
      val size = fields(3).toInt
      if (b.length < pos + size + 2) return None
      values += fields(1) -> Buf.ByteArray.Owned(b.slice(pos, pos + size))
      pos += size + 2
    }
    None
  }
}

private class TextDispatcher(trans: Transport[Buf, Buf])
  extends GenSerialClientDispatcher[Command, Response, Buf, Buf](trans, NullStatsReceiver, true) {

  private val crlf = Buf.Utf8("\r\n")

  protected def dispatch(req: Command, p: Promise[Response]): Future[Unit] = {
    val data = req.data.map(_.concat(crlf)).getOrElse(Buf.Empty)
    trans.write(Buf.Utf8(req.line).concat(crlf).concat(data))
      .before(read(Buf.Empty))
      .respond(p.updateIfEmpty(_))
      .unit
  }

  private def read(acc: Buf): Future[Response] = trans.read().flatMap { buf =>
    val all = acc.concat(buf)
    Response.parse(Buf.ByteArray.Owned.extract(all)) match {
      case Some(rep) => Future.value(rep)
      case None => read(all)
    }
  }
}

case class Memcached(
  stack: Stack[ServiceFactory[Command, Response]] = StackClient.newStack[Command, Response],
  params: Stack.Params = StackClient.defaultParams
) extends StdStackClient[Command, Response, Memcached] {
  protected type In = Buf
  protected type Out = Buf
  protected type Context = TransportContext

  protected def copy1(
    stack: Stack[ServiceFactory[Command, Response]] = this.stack,
    params: Stack.Params = this.params
  ): Memcached = copy(stack, params)

  protected def newTransporter(addr: SocketAddress): Transporter[Buf, Buf, TransportContext] =
    Netty4Transporter.framedBuf(None, addr, params)

  protected def newDispatcher(
    transport: Transport[Buf, Buf] { type Context <: TransportContext }
  ): Service[Command, Response] = new TextDispatcher(transport)
}
