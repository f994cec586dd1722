/*
 * Replaces the stored metadata of one object id with the given header, on AsyncIO's write path and
 * while holding gcIntrLock, so the delete and update run as one step for any other code locking
 * the same object. Entries in kv are merged into the header's stat kvs before storing.
 */
package i2.dedup.streaming.server.controller

import java.nio.ByteBuffer

import com.twitter.util.Future
import i2.dedup.streaming.ObjectKvStore
import i2.dedup.streaming.repository.MetadataCache
import i2.dedup.streaming.thrift.DedupImageHeader
import i2.dedup.streaming.util.AsyncIO

object ForcePublishObjectController {
  def apply(
    mdRepo: MetadataCache with ObjectKvStore,
    gcIntrLock: AnyRef
  )(oid: String, hdr: DedupImageHeader, kv: scala.collection.Map[String, ByteBuffer]): Future[String] = {

    def unsafeForcePublishObject() {
      if (mdRepo.existsObject(oid)) {
        mdRepo.deleteObject(oid)
      }

      if (!kv.isEmpty) {
        var kvs = hdr.stat.kvs.getOrElse(Map.empty)
        for ((k, v) <- kv) {
          // A kv entry overwrites a header entry with the same key: header keys {a, b} plus kv
          // keys {b, c} give {a, b, c}, with b taken from kv.
          kvs += k -> v
        }
        val stat = hdr.stat.copy(kvs = Some(kvs))
        val hdr2 = hdr.copy(stat = stat)
        mdRepo.updateObject(oid, hdr2)
      } else {
        mdRepo.updateObject(oid, hdr)
      }

    }

    AsyncIO.write {
      gcIntrLock.synchronized {
        unsafeForcePublishObject()
        oid
      }
    }
  }
}
