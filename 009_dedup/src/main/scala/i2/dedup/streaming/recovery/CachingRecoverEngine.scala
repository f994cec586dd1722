/*
 * Reads chunks from a read-only repository handle, keeping a bounded LRU of page directories and a
 * flat index from (page, hash) to chunk offset. Each public query first calls primeIndex, which
 * reuses the cached directory or reads and indexes the page. Adding a page to the LRU can evict
 * another one; the eviction listener then removes that page's hashes from the index and frees its
 * buffer. So the index only holds entries for pages currently in the LRU. cleanup evicts
 * everything and closes the handle.
 */
package i2.dedup.streaming.recovery

import java.nio.file.NoSuchFileException
import java.nio.ByteBuffer
import java.util.NoSuchElementException
import i2.dedup.GCUtil._
import i2.dedup.repo2._
import i2.dedup.streaming.repository.{PageNotFoundException, ReadonlyRepositoryHandle}
import i2.dedup.streaming.thrift.{PageFileNotFoundException, ChunkNotFoundException}
import i2.dedup.util.Logging
import i2.dedup.GeneralizedJLRU
import scala.collection.mutable.{ArrayBuffer => MArray}
import scala.collection.mutable.{HashMap => MHashMap}
import i2.dedup.streaming.util._

class CachingRecoverEngine(val handle: ReadonlyRepositoryHandle,
                           pageCacheSize: Int) extends Logging {

  private[this] type Container = (PageDirectory, ByteBuffer)
  /**
   * Page whose directory was primed last, or -1 for none. Repeated calls on the same page skip the
   * LRU lookup. evictPage resets it, so it never names an evicted page.
   */
  private[this] var lastPrimedPage: PageId = -1

  /**
   * Only reported in the debug line logged by LRUCache.cleanup.
   */
  private[this] var bufferAllocs, avoidedAllocs = 0L

  private[this] def newPageDirBuffer() = {
    bufferAllocs += 1
    handle.newPageHeaderBuffer
  }

  /**
   * Runs for every page the LRU drops, and also for each page during cleanup, so the chunk index
   * and buffers stay in step with the cache.
   */
  private object EvictionListener extends GeneralizedJLRU.EvictionListener {
    def onEviction(key: Any, value: Any): Boolean = {
      evictPage(value.asInstanceOf[Container])
      true
    }
  }

  /**
   * The hash is wrapped in an ArrayBuffer so keys compare by content. A raw Array[Byte] would
   * compare by reference and no lookup would match.
   */
  private[this] val chunks = MHashMap.empty[(PageId, MArray[Byte]), Long]

  private[this] val pageLRUCache = new LRUCache

  private class LRUCache {

    private val lruCache = new GeneralizedJLRU(pageCacheSize)
    lruCache.setEvictionListener(EvictionListener)

    def lookup(pageId: PageId): Option[Container] = {
      val c = lruCache.get(pageId).asInstanceOf[Container]
      if (c eq null) None else Some(c)
    }

    def exists(pageId: PageId) = lruCache.containsKey(pageId)

    def add(pageId: PageId, c: Container) {
      lruCache.put(pageId, c)
      // The assertion allows one entry above pageCacheSize.
      assert(lruCache.size() <= pageCacheSize + 1)
    }

    def remove(pageId: PageId) {
      val o = lruCache.remove(pageId)
      if (o ne null) {
        evictPage(o.asInstanceOf[Container])
      }
    }

    def cleanup() {
      logger.debug("Allocation stats: bufferAllocs=%d avoidedAllocs=%d".format(bufferAllocs, avoidedAllocs))

      val i = lruCache.mapIterator()
      while (i.hasNext) {
        // Each page is closed in its own try, so one failing page is logged and the rest are still
        // released before clear.
        try {
          i.next()
          logger.trace(s"cleaning up page ${i.getKey}")
          EvictionListener.onEviction(i.getKey, i.getValue)
        } catch {
          case e: Throwable =>
            logger.error(s"Failed to close cached page ${i.getKey} $e", e)
        }
      }
      lruCache.clear()
    }
  }

  /**
   * On NoSuchFileException the page is dropped from the cache and the read is retried once; a
   * second failure propagates. ChunkNotFoundException is logged and rethrown.
   */
  def readChunk(into: ByteBuffer, hash: Array[Byte], pageId: PageId): Chunk.Type = {
    try {
      readChunk_(into, hash, pageId)
    } catch {
      case e: NoSuchFileException =>
        logger.info("Failed to read chunk (FileNotFound). Re-Trying.")
        pageLRUCache.remove(pageId)
        readChunk_(into, hash, pageId)

      case e: ChunkNotFoundException =>
        // Formats the first five bytes of the hash, so the hash needs at least five bytes here.
        logger.error("Failed to read chunk. hash=%02x%02x%02x%02x%02x pageId=%d".format(
          hash(0), hash(1), hash(2), hash(3), hash(4), pageId))
        throw e
    }
  }

  private[this] def readChunk_(into: ByteBuffer, hash: Array[Byte], pageId: PageId): Chunk.Type = {
    primeIndex(pageId)

    val offset = chunks.get((pageId, wrap(hash)))
    if (offset.isEmpty) {
      // Drops the page so the next access re-reads and re-indexes it instead of trusting the
      // cached directory.
      pageLRUCache.remove(pageId)
      logger.error("Failed to find chunk %s in page %d".format(HexEncoder(hash), pageId))
      throw new ChunkNotFoundException(ByteBuffer.wrap(hash), pageId.toInt)
    }

    handle.readChunk(into, offset.get)
  }

  def readHash(pageId: PageId, index: Int): Option[Array[Byte]] = {
    primeIndex(pageId)
    pageLRUCache.lookup(pageId).map(_._1.getHash(index))
  }

  @throws(classOf[PageNotFoundException])
  @throws(classOf[ChunkNotFoundException])
  def chunkSize(pageId: PageId, hash: Array[Byte]): Int = {
    primeIndex(pageId)
    val ref = chunks.get((pageId, wrap(hash)))
    if (ref.isEmpty) {
      throw new ChunkNotFoundException(ByteBuffer.wrap(hash), pageId.toInt)
    }
    handle.chunkSize(ref.get)
  }

  @throws(classOf[PageNotFoundException])
  @throws(classOf[ChunkNotFoundException])
  def chunkOffset(pageId: PageId, hash: Array[Byte]): Long = {
    primeIndex(pageId)
    val ref = chunks.get((pageId, wrap(hash)))
    if (ref.isEmpty) {
      throw new ChunkNotFoundException(ByteBuffer.wrap(hash), pageId.toInt)
    }
    ref.get
  }

  @throws(classOf[PageNotFoundException])
  @throws(classOf[PageFileNotFoundException])
  @throws(classOf[DataException])
  def existsChunk(hash: Array[Byte], pageId: PageId): Boolean = {
    primeIndex(pageId)
    val ref = (pageId, wrap(hash))
    chunks.get(ref).isDefined
  }

  def isPageCached(pageId: PageId) = pageLRUCache.exists(pageId)

  def cleanup() {
    // The index is cleared before pages are evicted, so the per-hash removals in evictPage find
    // nothing left to remove.
    chunks.clear()
    pageLRUCache.cleanup()
    handle.close()
    lastPrimedPage = -1
  }

  private[this] def evictPage(c: (PageDirectory, ByteBuffer)) {
    val (pageDir, buffer) = c
    val pageId = pageDir.pageId

    logger.trace(s"Evicting page $pageId")

    // Walks the directory with the same sample(1) call indexPage uses, so it removes exactly the
    // keys that indexing added.
    pageDir.sample(1) {
      metaData => chunks -= ((pageId, wrap(metaData.hash)))
    }

    if (lastPrimedPage == pageId) {
      lastPrimedPage = -1
    }

    freeBuffer(buffer)
  }

  /**
   * Copies the hash into a fresh buffer with initial capacity 20, so later changes to the caller's
   * array cannot change a stored key.
   */
  private[this] def wrap(hash: Array[Byte]) = new MArray[Byte](20) ++= hash

  /**
   * Ensures that the index is primed for the given data file. If necessary re-indexes the data
   * file.
   *
   * @param pageId the data file id
   */
  private[this] def primeIndex(pageId: PageId, cached: Boolean = true) {
    // Example: chunkSize(7, h) and then readChunk(_, h, 7) prime page 7 once. The second call sees
    // lastPrimedPage == 7 and skips the cache lookup.
    if (lastPrimedPage != pageId) {
      pageLRUCache.lookup(pageId).getOrElse(indexPage(pageId, cached))
      lastPrimedPage = pageId
    }
  }

  private[this] def indexPage(pageId: PageId, cached: Boolean): Container = {
    logger.trace(s"indexPage: pageId = $pageId")
    var buffer = newPageDirBuffer()
    try {
      val c = openPage(buffer, pageId)
      // Set before add because add may evict another page. evictPage only resets lastPrimedPage
      // when the evicted id matches.
      lastPrimedPage = pageId
      pageLRUCache.add(pageId, c)
      assert(pageLRUCache.lookup(pageId).contains(c))

      c._1.sample(1) {
        metaData =>
          val key = (pageId, wrap(metaData.hash))
          chunks += key -> metaData.offset

          logger.trace("adding to index: %x%x%x%x / %d".format(
            metaData.hash(0),
            metaData.hash(1),
            metaData.hash(2),
            metaData.hash(3),
            pageId
          ))
      }

      c
    } catch {
      // A missing file or an empty read result becomes PageFileNotFoundException. For every
      // Exception the buffer is freed before rethrowing.
      case e @ (_ : NoSuchFileException | _ : NoSuchElementException) =>
        logger.error(s"Page not found: $pageId", e)
        freeBuffer(buffer)
        throw PageFileNotFoundException(pageId.toInt)

      case e: Exception =>
        freeBuffer(buffer)
        throw e
    }
  }

  private[this] def openPage(buffer: ByteBuffer, pageId: PageId): Container = {
    // Requires readPage to return a directory whose pageId matches the requested page.
    val pageDirOpt = handle.readPage(buffer, pageId)
    assert(pageDirOpt.isDefined)
    val pageDir = pageDirOpt.get

    assert(pageDir.pageId == pageId)

    (pageDir, buffer)
  }

}
