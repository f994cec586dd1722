/*
 * Extends the Finagle Redis client with sorted-set remove and range commands; each one goes
 * through the shared service, and doRequest turns the reply into a typed future or a failure.
 */
package org.ow2.contrail.monitoring.hub.util

import com.twitter.finagle.Service
import com.twitter.finagle.redis.Client
import com.twitter.finagle.redis.protocol.{ZRem, ZRange, ErrorReply, EmptyMBulkReply, MBulkReply, IntegerReply, Reply, Command, ServerError}
import com.twitter.util.Future

class RedisClient(service: Service[Command, Reply]) extends Client(service) {

  def zRem(key: Array[Byte], member: Array[Byte]): Future[Int] = {
    doRequest(ZRem(List(key, member))) {
      // Yields the number of members removed, which is zero when the member was absent.
      case IntegerReply(removed) => Future.value(removed)
    }
  }

  def zRange(key: String, start: Int, stop: Int): Future[Seq[Array[Byte]]] = {
    doRequest(new ZRange(key, start, stop)) {
      case MBulkReply(messages) => Future.value(messages)
      // An empty multi-bulk reply becomes an empty sequence, not a failure.
      case EmptyMBulkReply() => Future.value(Seq())
    }
  }

  // Replies the handler does not accept become failed futures.
  private def doRequest[T](cmd: Command)(handler: PartialFunction[Reply, Future[T]]) =
    service(cmd) flatMap {
      handler orElse {
        case ErrorReply(message) => Future.exception(new ServerError(message))
        case _ => Future.exception(new IllegalStateException)
      }
    }

}
