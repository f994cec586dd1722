// Stand-in: finagle-redis (Finagle 6 String/Array[Byte] forms), which has no Scala 2.12 build: the
// protocol given to ClientBuilder().stack(..) and the client calls the monitoring hub (010/011) makes, and
// apart from them the ChannelBuffer-era calls of part 001's SpringdbClient.
// It speaks RESP to a real redis-server over one pipelined connection.
package com.twitter.finagle.redis

import java.io.InputStream
import java.nio.charset.StandardCharsets.UTF_8

import com.twitter.finagle.Service
import com.twitter.finagle.redis.protocol._
import com.twitter.finagle.stubs.SocketStackClient
import com.twitter.util.Future
import org.jboss.netty.buffer.{ChannelBuffer, ChannelBuffers}

class Redis extends SocketStackClient[Command, Reply](shared = true) {
  protected def encode(cmd: Command): Array[Byte] = cmd.toBytes
  protected def decode(in: InputStream): Reply = Reply.decode(in)
}

class Client(service: Service[Command, Reply]) {
  def get(key: String): Future[Option[Array[Byte]]] = request(Get(key)) {
    case BulkReply(bytes) => Some(bytes)
    case EmptyBulkReply() => None
  }

  def set(key: String, value: Array[Byte]): Future[Unit] = request(Set(key, value)) {
    case StatusReply(_) => ()
  }

  def del(keys: Seq[String]): Future[Int] = request(Del(keys)) {
    case IntegerReply(n) => n
  }

  def zAdd(key: Array[Byte], score: Double, member: Array[Byte]): Future[Int] =
    request(ZAdd(key, score, member)) {
      case IntegerReply(n) => n
    }

  // The ChannelBuffer-era forms part 001's SpringdbClient calls: keys and values as netty3 ChannelBuffers.

  def get(key: ChannelBuffer): Future[Option[ChannelBuffer]] = request(Get(key.toString(UTF_8))) {
    case BulkReply(bytes) => Some(ChannelBuffers.wrappedBuffer(bytes))
    case EmptyBulkReply() => None
  }

  def mGet(keys: Seq[ChannelBuffer]): Future[Seq[Option[ChannelBuffer]]] = request(MGet(keys)) {
    case MBulkReply(values) => values.map(v => Option(v).map(ChannelBuffers.wrappedBuffer(_)))
  }

  def setEx(key: ChannelBuffer, seconds: Long, value: ChannelBuffer): Future[Unit] =
    request(SetEx(key, seconds, value)) {
      case StatusReply(_) => ()
    }

  def mSet(kv: Map[ChannelBuffer, ChannelBuffer]): Future[Unit] = request(MSet(kv)) {
    case StatusReply(_) => ()
  }

  private[this] def request[T](cmd: Command)(handler: PartialFunction[Reply, T]): Future[T] =
    service(cmd) flatMap {
      case ErrorReply(message) => Future.exception(new ServerError(message))
      case reply if handler.isDefinedAt(reply) => Future.value(handler(reply))
      case reply => Future.exception(new IllegalStateException("unexpected reply: " + reply))
    }
}

object Client {
  def apply(service: Service[Command, Reply]): Client = new Client(service)
}
