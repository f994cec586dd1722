// Stand-in: a Kestrel server's memcache text protocol front end (Kestrel is not packaged for this
// machine), on a loopback port: set, get <q>[/open][/close][/abort][/t=ms]. An item read with /open is
// held for its connection until /close confirms it or /abort puts it back; when the connection drops,
// its held items go back to the head of their queues.
package kestrel

import java.io.{BufferedInputStream, PushbackInputStream}
import java.net.{InetAddress, ServerSocket, Socket, SocketTimeoutException}
import java.nio.charset.StandardCharsets.UTF_8

import scala.collection.mutable

import com.twitter.finagle.stubs.SocketStackClient.{readLine, readBytes}
import org.slf4j.LoggerFactory

class MemcacheServer(queues: Queues, requestedPort: Int) {
  private val log = LoggerFactory.getLogger(getClass)
  private[this] val server = new ServerSocket(requestedPort, 50, InetAddress.getLoopbackAddress)

  def port: Int = server.getLocalPort

  /** Serves on daemon threads. */
  def start(): MemcacheServer = {
    val t = new Thread("kestrel-memcache-accept") { override def run() { serve() } }
    t.setDaemon(true)
    t.start()
    this
  }

  def serve() {
    log.info("Kestrel memcache protocol on 127.0.0.1:{}", port)
    while (true) {
      val s = server.accept()
      val t = new Thread("kestrel-memcache " + s.getRemoteSocketAddress) { override def run() { handle(s) } }
      t.setDaemon(true)
      t.start()
    }
  }

  private[this] def handle(s: Socket) {
    val in = new PushbackInputStream(new BufferedInputStream(s.getInputStream))
    val out = s.getOutputStream
    val open = mutable.Map[String, Long]()
    def reply(text: String, data: Array[Byte] = Array.empty) {
      out.write(text.getBytes(UTF_8)); out.write(data); out.flush()
    }
    try {
      while (true) {
        val words = readLine(in).split(" ")
        words(0) match {
          case "set" if words.length == 5 =>
            queues.put(words(1), Seq(readBytes(in, words(4).toInt)))
            reply("STORED\r\n")
          case "get" if words.length == 2 =>
            val name :: opts = words(1).split("/").toList
            val waitMs = opts.collectFirst { case t if t.startsWith("t=") => t.drop(2).toLong }
            if (opts.contains("close")) open.remove(name) foreach { id => queues.confirm(name, Set(id)) }
            if (opts.contains("abort")) open.remove(name) foreach { id => queues.abort(name, Set(id)) }
            if (opts.contains("open") && open.contains(name)) {
              reply("CLIENT_ERROR transaction already open\r\n")
            } else if (opts.contains("open") || !(opts.contains("close") || opts.contains("abort"))) {
              val wait = waitMs.getOrElse(if (opts.contains("open")) -1L else 0L)
              queues.read(name, wait, opts.contains("open"), () => connected(s, in)) match {
                case Some(item) =>
                  if (opts.contains("open")) open(name) = item.id
                  reply("VALUE %s 0 %d\r\n".format(name, item.data.length), item.data)
                  reply("\r\nEND\r\n")
                case None => reply("END\r\n")
              }
            } else reply("END\r\n")
          case _ => reply("ERROR\r\n")
        }
      }
    } catch {
      case _: Exception =>
    } finally {
      open foreach { case (name, id) => queues.abort(name, Set(id)) }
      s.close()
    }
  }

  /** Whether the client is still there: a read that would block means yes, end of stream means no. */
  private[this] def connected(s: Socket, in: PushbackInputStream): Boolean = {
    s.setSoTimeout(1)
    try {
      val b = in.read()
      if (b >= 0) in.unread(b)
      b >= 0
    } catch {
      case _: SocketTimeoutException => true
    } finally s.setSoTimeout(0)
  }
}
