/*
 * Publishes an object's header under a free id. The blocking work runs inside AsyncIO.write, and
 * the Option result becomes a Future. tryPublish tries candidate ids in turn, and for each one
 * checks for the object and writes the header while holding gcIntrLock. When every candidate is
 * taken, the Future fails with ObjectExistsException.
 */
package i2.dedup.streaming.server.controller

import java.io.IOException
import java.nio.ByteBuffer

import com.twitter.util.Future
import i2.dedup.streaming.repository.MetadataCache
import i2.dedup.streaming.thrift.{DedupImageHeader, ObjectExistsException}
import i2.dedup.streaming.util.AsyncIO
import i2.dedup.streaming.ObjectKvStore

import scala.collection.Map

object PublishObjectController extends Controller {
  def apply(gcIntrLock: AnyRef, mdRepo: MetadataCache with ObjectKvStore)
           (objectId: String, hdr: DedupImageHeader, kv: Map[String, ByteBuffer]): Future[String] =
    AsyncIO.write {
      tryPublish(gcIntrLock, mdRepo)(objectId, hdr, kv)
    } flatMap {
      case Some(oid) => Future.value(oid)
      case None => Future.exception(ObjectExistsException(objectId))
    }

  // Tries the plain id first, then numbered suffixes ("id.1", "id.2", ...) until a free one is found.
  private[this] def tryPublish(gcIntrLock: AnyRef, mdRepo: MetadataCache with ObjectKvStore)
                (objectId: String, hdr: DedupImageHeader, kv: Map[String, ByteBuffer]): Option[String] = {
    // Allows at most 64 candidates: the plain id plus suffixes 1 to 63. For example, if "img" and
    // "img.1" are taken, the result is "img.2".
    for (iteration <- 0 until 64) {
      val oid = if (iteration == 0) objectId else objectId + "." + iteration

      try {
        // The existence check and the write happen under one hold of the lock, so callers that
        // lock the same object cannot both claim one id.
        gcIntrLock.synchronized {
          if (!mdRepo.existsObject(oid)) {
            if (kv.nonEmpty) {
              val kvs2 = {
                var x = hdr.stat.kvs.getOrElse(scala.collection.immutable.Map.empty)
                for ((k, v) <- kv) {
                  // An entry from kv replaces any existing stat entry with the same key.
                  x += k -> v
                }
                x
              }
              val stat2 = hdr.stat.copy(kvs = Some(kvs2))
              mdRepo.updateObject(oid, hdr.copy(stat = stat2))
            } else {
              mdRepo.updateObject(oid, hdr)
            }

            return Some(oid)
          }
        }
      } catch {
        // After an IOException the loop moves on to the next suffix and does not retry the same
        // id.
        case ex: IOException =>
          logger.error("Failed to publish object as {}. Re-Trying. (error={})", oid, ex)
      }
    }

    None
  }
}
