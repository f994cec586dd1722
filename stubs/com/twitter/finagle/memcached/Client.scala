// Stands in for finagle-memcached's `com.twitter.finagle.memcached.Client` (not served beside finagle 24.2.0):
// the get/set calls part 001's MemcachedClient makes, as memcache text commands over a service of
// protocol.text.Memcached. Values travel as netty3 ChannelBuffers, as those callers use them.
package com.twitter.finagle.memcached

import com.twitter.finagle.Service
import com.twitter.finagle.memcached.protocol.text.{Command, Response}
import com.twitter.io.Buf
import com.twitter.util.{Future, Time}
import org.jboss.netty.buffer.{ChannelBuffer, ChannelBuffers}

class Client(service: Service[Command, Response]) {
  def get(key: String): Future[Option[ChannelBuffer]] = get(Seq(key)).map(_.get(key))

  def get(keys: Iterable[String]): Future[Map[String, ChannelBuffer]] =
    request(Command("get " + keys.mkString(" ")), "END").map(_.values.map { case (key, value) =>
      key -> ChannelBuffers.wrappedBuffer(Buf.ByteArray.Owned.extract(value))
    })

  /**
   * `expiry` is an absolute time; Time.Top never expires. Up to 30 days ahead it is sent as seconds from now
   * (memcached's clock may differ from this host's), further ahead as unix seconds.
   */
  def set(key: String, flags: Int, expiry: Time, value: ChannelBuffer): Future[Unit] = {
    val bytes = new Array[Byte](value.readableBytes)
    value.getBytes(value.readerIndex, bytes)
    val seconds = math.ceil((expiry - Time.now).inMillis / 1000.0).toLong max 1L
    val exptime = if (expiry == Time.Top) 0L else if (seconds <= 2592000L) seconds else expiry.inSeconds.toLong
    request(Command(s"set $key $flags $exptime ${bytes.length}", Some(Buf.ByteArray.Owned(bytes))), "STORED").unit
  }

  private def request(command: Command, expected: String): Future[Response] =
    service(command).flatMap { rep =>
      if (rep.status == expected) Future.value(rep)
      else Future.exception(new IllegalStateException(s"memcached: ${rep.status}"))
    }
}

object Client {
  def apply(service: Service[Command, Response]): Client = new Client(service)
}
