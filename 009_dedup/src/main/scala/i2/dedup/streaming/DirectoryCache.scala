/*
 * Keeps a bounded LRU of loaded page directories, keyed by PageId, where each entry holds the
 * directory, the buffer it was read into and its repository offset. Alongside it sits a hash index
 * that maps each sampled chunk hash to a (PageId, bytesInData) pair. warm reads a directory at an
 * offset and skips pages that are locked, already cached or overwritten; otherwise it inserts the
 * page into the LRU and then into the hash index. The eviction listener removes an evicted page's
 * hashes and recycles its buffer, so lookup only returns pages the LRU still holds. The
 * OffsetTracking mixin records loaded offsets so that repeated warms are rejected.
 */
package i2.dedup.streaming

import java.nio._

import scala.collection.mutable.HashMap

import i2.dedup.GCUtil
import i2.dedup.GeneralizedJLRU
import i2.dedup.ShaHash
import i2.dedup.repo2.PageDirectory
import i2.dedup.repo2.PageId
import i2.dedup.streaming.engine.EngineMetric
import i2.dedup.streaming.repository.RepositoryHandle
import i2.dedup.util.Logging

object DirectoryCache {
  trait OffsetTracking extends DirectoryCache {
    /**
     * Maps the offset of every page currently in the hash index to its PageId; it is filled by
     * addToHashMap and emptied by removeFromHashMap.
     */
    private[this] val offsetMap = HashMap.empty[Long, PageId]

    abstract override def warm(offset: Long) = {
      // A warm for an offset that is still recorded counts as a false load and skips the directory
      // read entirely.
      if (offsetMap.contains(offset)) {
        EngineMetric.pageCacheFalseLoads.inc()
      } else {
        super.warm(offset)
      }
    }

    abstract override def cleanup() = {
      super.cleanup()

      // This holds only if evicting every entry ran removeFromHashMap for each cached page.
      assert(offsetMap.isEmpty)
    }

    abstract override protected def addToHashMap(
      hm: HashMapType, dir: PageDirectory, pageId: PageId, offset: Long) = {
      super.addToHashMap(hm, dir, pageId, offset)

      offsetMap += offset -> pageId
    }

    abstract override protected def removeFromHashMap(
      hm: HashMapType, dir: PageDirectory, pageId: PageId, offset: Long) = {
      super.removeFromHashMap(hm, dir, pageId, offset)

      // Every removal must match an earlier add for the same offset.
      assert(offsetMap.contains(offset))
      offsetMap -= offset
    }
  }
}

/**
  * Contains all the data of a page directory: The directory itself in
  * a ByteBuffer, a hash -> (pageId, length) mapping and a PageId.
  * Optimized to use mutable data structures.
  */
class DirectoryCache(shandle: RepositoryHandle,
                     cacheSize: Int = 10) extends Logging {

  private type HashKey = ShaHash
  protected type HashMapType = HashMap[HashKey, (PageId, Int)]
  private type LRUEntry = (PageDirectory, ByteBuffer, Long)

  /**
   * When two pages share a hash, the page added later overwrites the key.
   */
  private[this] val hm = HashMap.empty[HashKey, (PageId, Int)]
  private[this] val lruCache = new GeneralizedJLRU(cacheSize)
  lruCache.setEvictionListener(evictionListener)

  /**
    * The page directory bytebuffer can be reused.
    */
  private[this] var unusedBuffer = Option.empty[ByteBuffer]

  /**
    * Make sure that this directory is loaded.
    */
  def warm(offset: Long): Unit = {
    val start = System.currentTimeMillis

    // The buffer comes from the single spare if there is one, otherwise it is newly allocated.
    // Each rejecting branch returns it through reuseBuffer; on success the LRU entry owns it until
    // eviction.
    val buffer = dirBuffer
    buffer.clear()

    shandle.readDirectory(buffer, offset) match {
      case None =>
        // page is being GC'd right now. ignore
        EngineMetric.pageCachePageLocked.inc()
        logger.debug("Not using page %d which is being GC'd".format(offset))
        reuseBuffer(buffer)
      // This check stops a second LRU entry and a second set of hash keys for the same page.
      case Some(dir) if lruCache.get(dir.pageId) != null =>
        // page is already cache -- this should not really happen.
        // TODO: Catch this earlier
        EngineMetric.pageCacheFalseLoads.inc()
        logger.debug(
          "Ignoring cache request. Page is already cached: " + dir.pageId)
        reuseBuffer(buffer)
        return
      case Some(dir) if shandle.pageOverwritten(dir.pageId, offset) =>
        // page has been overwritten; the index entry is stale.
        logger.debug(
          "Index contains stale entries! pageId={} offset={}",
          dir.pageId, offset)
        reuseBuffer(buffer)
        return
      case Some(dir) =>
        // read page. no problemo.
        EngineMetric.pageCacheLoads.update(
          System.currentTimeMillis - start, java.util.concurrent.TimeUnit.MILLISECONDS)

        val pageId = dir.pageId

        logger.debug("Loading page. pageId=%d, offset=%d".format(pageId, offset))
        lruCache.put(pageId, (dir, buffer, offset))
        addToHashMap(hm, dir, pageId, offset)
    }

    // TODO: Make sure page is registered within repository handle so it can be re-written if need be.
  }

  // re-adding will bring the page to back to the youngest generation
  def reenforcePageKeys(pageId: PageId): Unit = {
    lruCacheLookup(pageId) match {
      case Some((dir, buffer, offset)) =>
        logger.debug(s"#922 Enforcing page $pageId")
        // Removing and then re-adding points every sampled hash back at this page, including
        // hashes that a later page had taken over.
        removeFromHashMap(hm, dir, pageId, offset)
        addToHashMap(hm, dir, pageId, offset)
      case None =>
        logger.debug(s"#922 reenforcement failed. page not found.")
    }
  }

  private[this] def lruCacheLookup(pageId: PageId) = {
    // lruCache.get returns null for a missing page, which becomes None here.
    Option(lruCache.get(pageId)).asInstanceOf[Option[LRUEntry]]
  }

  def isPageCached(pageId: PageId): Boolean = {
    lruCache.get(pageId) != null
  }

  def lookup(hash: Array[Byte]): Option[(PageId, Int)] = {
    val result = hm.get(wrap(hash))
    if (result.isDefined) {
      EngineMetric.pageCacheHits.inc()

      val res = lruCache.get(result.get._1)

      // The hash index must only reference pages that are still in the LRU.
      assert(res != null)
    } else {
      EngineMetric.pageCacheMisses.inc()
    }

    result
  }

  def lookupRelative(pageId: PageId, index: Int): Option[Array[Byte]] = {
    // An index at or beyond dir.length yields None.
    lruCacheLookup(pageId).filter { case (dir, _, _) => dir.length > index }.map {
      case (dir, _, _) => dir.getHash(index)
    }
  }

  def cleanup() = {
    lruCache.evictAll()
    unusedBuffer.foreach(GCUtil.freeBuffer)
  }

  def foreachReferencedPage(cb: (PageId) => Unit): Unit = {
    // A page is passed to cb once per hash that references it, so the same PageId can repeat.
    for ((pageId, _) <- hm.values) {
      cb(pageId)
    }
  }

  private[this] def dirBuffer: ByteBuffer = unusedBuffer match {
    case Some(buffer) =>
      unusedBuffer = None
      buffer
    case None =>
      shandle.newPageHeaderBuffer
  }

  protected def addToHashMap(
    hm: HashMapType, dir: PageDirectory, pageId: PageId, offset: Long) = {
    dir.sample(1) { metaData =>
      hm += wrap(metaData.hash) ->(pageId, metaData.bytesInData)
    }
  }

  protected def removeFromHashMap(
    hm: HashMapType, dir: PageDirectory, pageId: PageId, offset: Long) = {
    dir.sample(1) { metaData =>
      val key = wrap(metaData.hash)
      // A key is dropped only if it still points at this page. For example, if pages 5 and 9 both
      // contain hash H and page 9 loaded later (so H maps to 9), evicting page 5 leaves H mapped
      // to 9.
      if (hm.get(key).exists(_._1 == pageId)) hm -= key
    }
  }

  private[this] def evictionListener = new GeneralizedJLRU.EvictionListener {
    override def onEviction(key: Any, obj: Any): Boolean = {
      obj match {
        case (dir: PageDirectory, buffer: ByteBuffer, offset: Long) =>
          // TODO: Assert that page is not registered anymore
          EngineMetric.pageCacheEvicts.inc()
          // The evicted page's hashes leave the index before its buffer is handed back for reuse.
          removeFromHashMap(hm, dir, dir.pageId, offset)
          reuseBuffer(buffer)

          true
      }
    }
  }

  final protected def wrap(hash: Array[Byte]) = new ShaHash(hash)

  private[this] def reuseBuffer(buffer: ByteBuffer): Unit = {
    // TODO: Use a buffer pool
    if (unusedBuffer.isEmpty) {
      unusedBuffer = Some(buffer)
    } else {
      GCUtil.freeBuffer(buffer)
    }
  }

  private[DirectoryCache] def loadHook(pageId: PageId, offset: Long): Unit = {}
  private[DirectoryCache] def evictionHook(pageId: PageId, offset: Long): Unit = {}
}
