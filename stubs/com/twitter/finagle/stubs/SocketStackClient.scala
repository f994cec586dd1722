// Stand-in: the shared plumbing under the Finagle 6 protocol clients that have no Scala 2.12 build
// (finagle-redis, finagle-kestrel). A StackBasedClient that ClientBuilder().stack(..) accepts, over a
// plain blocking socket per connection.
package com.twitter.finagle.stubs

import java.io.{InputStream, IOException}
import java.net.Socket
import java.util.concurrent.LinkedBlockingQueue

import com.twitter.finagle._
import com.twitter.finagle.client.StackBasedClient
import com.twitter.util.{Future, Promise, Time}

/**
 * One connection. Requests are written on the caller's thread, in call order; one thread per connection
 * reads the replies in the same order.
 */
class SocketService[Req, Rep](socket: Socket, encode: Req => Array[Byte], decode: InputStream => Rep)
    extends Service[Req, Rep] {
  private[this] val out = socket.getOutputStream
  private[this] val pending = new LinkedBlockingQueue[Promise[Rep]]
  @volatile private[this] var failure: Throwable = null

  private[this] val reader = new Thread("socket-reader " + socket.getRemoteSocketAddress) {
    override def run() {
      val in = new java.io.BufferedInputStream(socket.getInputStream)
      try while (true) { val rep = decode(in); pending.take().setValue(rep) }
      catch { case e: Throwable => fail(e) }
    }
  }
  reader.setDaemon(true)
  reader.start()

  def apply(req: Req): Future[Rep] = synchronized {
    if (failure != null) return Future.exception(failure)
    val p = new Promise[Rep]
    pending.put(p)
    try { out.write(encode(req)); out.flush() } catch { case e: IOException => fail(e) }
    p
  }

  private[this] def fail(e: Throwable) {
    synchronized { if (failure == null) failure = new ChannelClosedException(e, socket.getRemoteSocketAddress) }
    socket.close()
    var p = pending.poll()
    while (p != null) { p.updateIfEmpty(com.twitter.util.Throw(failure)); p = pending.poll() }
  }

  override def close(deadline: Time): Future[Unit] = { fail(new IOException("closed")); Future.Done }
  override def status: Status = if (failure == null) Status.Open else Status.Closed
}

/**
 * A client for one text protocol. With `shared`, every service handed out is the one (pipelined)
 * connection, opened again once it fails; otherwise each service is a connection of its own, closed with it.
 */
abstract class SocketStackClient[Req, Rep](shared: Boolean) extends StackBasedClient[Req, Rep] with Cloneable {
  protected def encode(req: Req): Array[Byte]
  protected def decode(in: InputStream): Rep

  private var ps = Stack.Params.empty
  def params: Stack.Params = ps
  def withParams(p: Stack.Params): StackBasedClient[Req, Rep] = {
    val c = clone().asInstanceOf[SocketStackClient[Req, Rep]]
    c.ps = p
    c
  }
  def transformed(t: Stack.Transformer): StackBasedClient[Req, Rep] = this

  def newService(dest: Name, label: String): Service[Req, Rep] = new FactoryToService(newClient(dest, label))

  def newClient(dest: Name, label: String): ServiceFactory[Req, Rep] = new ServiceFactory[Req, Rep] {
    private[this] var conn: Service[Req, Rep] = null
    def apply(c: ClientConnection): Future[Service[Req, Rep]] = Future {
      if (!shared) connect(dest) else synchronized {
        if (conn == null || conn.status == Status.Closed) conn = connect(dest)
        new ServiceProxy(conn) { override def close(deadline: Time) = Future.Done }
      }
    }
    def close(deadline: Time): Future[Unit] = synchronized { if (conn != null) conn.close() else Future.Done }
    def status: Status = Status.Open
  }

  private[this] def connect(dest: Name): Service[Req, Rep] = {
    val addr = dest match {
      case Name.Bound(va) => va.sample() match {
        case Addr.Bound(addrs, _) => addrs.collectFirst { case Address.Inet(ia, _) => ia }
          .getOrElse(throw new IllegalArgumentException("no inet address in " + addrs))
        case other => throw new IllegalArgumentException("unresolved destination " + other)
      }
      case other => throw new IllegalArgumentException("unbound destination " + other)
    }
    new SocketService[Req, Rep](new Socket(addr.getHostString, addr.getPort), encode, decode)
  }
}

object SocketStackClient {
  /** Reads one line ending in \r\n (or \n), without the line end. */
  def readLine(in: InputStream): String = {
    val sb = new StringBuilder
    var c = in.read()
    while (c != '\n') {
      if (c < 0) throw new IOException("connection closed")
      if (c != '\r') sb.append(c.toChar)
      c = in.read()
    }
    sb.toString
  }

  /** Reads n bytes and the \r\n after them. */
  def readBytes(in: InputStream, n: Int): Array[Byte] = {
    val bytes = new Array[Byte](n)
    var off = 0
    while (off < n) {
      val r = in.read(bytes, off, n - off)
      if (r < 0) throw new IOException("connection closed")
      off += r
    }
    readLine(in)
    bytes
  }
}
