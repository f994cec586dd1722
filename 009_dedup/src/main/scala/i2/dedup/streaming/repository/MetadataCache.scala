/*
 * Puts a read-through, write-through cache in front of another MetadataRepository. The constructor
 * loads every object id from the wrapped repository, while each header is only fetched on its
 * first getObject. Every write goes to the wrapped repository first and then updates the map, all
 * inside the map's own lock. Headers passed in and handed out are deep-copied, so callers never
 * share ByteBuffers with cached entries. flush() keeps the known ids but drops the loaded headers.
 */
package i2.dedup.streaming.repository

import java.nio.ByteBuffer

import i2.dedup.streaming.ServerPaths
import i2.dedup.streaming.{thrift => rpc}
import i2.dedup.util.Logging

import scala.collection.concurrent.TrieMap

class MetadataCache(repo: MetadataRepository, paths: ServerPaths) extends MetadataRepository with Logging {
  /**
   * Some(None) means the id exists but its header has not been loaded yet.
   */
  private val cache: TrieMap[String, Option[rpc.DedupImageHeader]] = TrieMap.empty
  private def deepCopy(obj: rpc.DedupImageHeader): rpc.DedupImageHeader = {
    obj.copy(stat = deepCopy(obj.stat))
  }

  private def deepCopy(stat: rpc.ObjectMetadata): rpc.ObjectMetadata = 
    stat.copy(treeHash = deepCopy(stat.treeHash),
              history = deepCopyPR(stat.history),
              kvs = deepCopyKVS(stat.kvs.map(_.toMap)))

  private def deepCopyPR(prs: Option[Seq[rpc.ProvenanceRecord]]): Option[Seq[rpc.ProvenanceRecord]] = prs match {
    case Some(s) => Some(for(pr <- s) yield deepCopyPR(pr))
    case None => None
  }

  private def deepCopyKVS(kvs: Option[Map[String, ByteBuffer]]): Option[Map[String, ByteBuffer]] = kvs match {
    case Some(kvs) => Some(for(kv <- kvs) yield deepCopy(kv))
    case None => None
  }

  private def deepCopy(kv: (String, ByteBuffer)): (String, ByteBuffer) = 
    (kv._1, deepCopy(kv._2))

  private def deepCopyPR(pr: rpc.ProvenanceRecord): rpc.ProvenanceRecord = 
    pr.copy(treeHash = deepCopy(pr.treeHash))

  private def deepCopy(ob: Option[ByteBuffer]): Option[ByteBuffer] = ob match {
    case Some(b) => Some(deepCopy(b))
    case None => None
  }

  /**
   * Copies only the remaining bytes through a read-only view, so the source position is left
   * unchanged. For example, a source at position 2 with limit 10 gives an 8-byte copy at position
   * 0 with limit 8.
   */
  private def deepCopy(b: ByteBuffer) = {
    val copy = ByteBuffer.allocate(b.remaining())
    copy.put(b.asReadOnlyBuffer())
    copy.flip()
    copy
  }

  private def initialFillCache() = {
    logger.info(s"Caching object ids...")
    for (id <- repo.listObjectIds) {
      cache.put(id, None) // will be retrieved later
    }
    logger.info(s"Done caching.")
  }

  // Runs during construction, so listObjectIds and existsObject work only from ids found at this
  // point or added later.
  initialFillCache()

  final override def listObjectIds: Set[String] = {
    cache.keysIterator.toSet
  }

  final override def existsObject(id: String): Boolean = {
    cache.contains(id)
  }

  /**
   * Checks again under the lock before loading, so concurrent first reads fetch each header once.
   * An unknown id also reaches repo.getObject and gets cached if that call returns.
   */
  final override def getObject(id: String): rpc.DedupImageHeader = {
    cache.get(id) match {
      case Some(Some(obj)) =>
        deepCopy(obj)
      case _ =>
        cache.synchronized {
          cache.get(id) match {
            case Some(Some(obj)) =>
              deepCopy(obj)
            case _ =>
              cache.synchronized {
                val obj = repo.getObject(id)
                cache.put(id, Some(obj))
                deepCopy(obj)
              }
          } 
        }
    }
  }

  /**
   * The copy is taken before the write, so later caller changes to hdr do not reach the cache; a
   * failed repo write leaves the cache unchanged.
   */
  final override def updateObject(id: String, hdr: rpc.DedupImageHeader): Unit = {
    cache.synchronized {
      val copy = deepCopy(hdr)
      repo.updateObject(id, hdr)
      cache.put(id, Some(copy))
    }
  }

  final override def updateObjectKv(id: String, key: String, value: ByteBuffer): rpc.DedupImageHeader = {
    cache.synchronized {
      val hdr = repo.updateObjectKv(id, key, value)
      cache.put(id, Some(hdr))
      deepCopy(hdr)
    }
  }

  final override def deleteObject(id: String, objStats: rpc.ObjectMetadata = null): Unit = {
    cache.synchronized {
      repo.deleteObject(id)
      cache.remove(id)
    }
  }

  /**
   * Resets each entry to unloaded, so the next getObject reads from the wrapped repository again.
   */
  def flush(): Unit = {
    cache.synchronized {
      for (id <- listObjectIds) {
        cache.put(id, None)
      }
    }
  }

  def snapshot: Iterable[String] = {
    listObjectIds
  }
}
