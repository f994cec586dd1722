/*
 * Serves repository chunks to replication peers, reading them from a read-only repository handle
 * through a per-request CachingRecoverEngine. getSingleChunkBinary returns one chunk's body, and
 * getChunksFromTree returns the bodies of a reference chunk's entries that a bitset selects,
 * packed into one buffer. Data chunks are decrypted or decompressed with a key looked up by
 * logfile name, then checked against their stored SHA. On the slow-replication path, reference
 * directories are rewritten with running byte totals, and these totals are memoized in a shared
 * ehcache "pages" cache. ThriftReplicationDataInterface.init must build that cache, and close
 * releases it.
 */
package i2.dedup.streaming

import java.io.{File, FileOutputStream, IOException}
import java.nio.ByteBuffer
import java.nio.channels.FileChannel

import com.twitter.util.Future
import i2.dedup.repo2._
import i2.dedup.streaming.recovery.CachingRecoverEngine
import i2.dedup.streaming.replication.ReplicationDataInterface
import i2.dedup.streaming.repository.ReadonlyRepositoryHandle
import i2.dedup.streaming.server.DedupServerInstance
import i2.dedup.util.Logging
import i2.dedup.{BufferedBitset, ShaHash}
import org.ehcache.Cache
import org.ehcache.config.builders._
import org.ehcache.config.units.MemoryUnit;

/**
 * Owns an ehcache manager and exposes its "pages" cache, which maps a page-and-hash key to a byte
 * count; the cache is fetched lazily on first use, and close shuts down the whole ehcache manager.
 */
class CacheManager(ehcache: org.ehcache.CacheManager) extends AutoCloseable {
  lazy val pages: Cache[String, java.lang.Long] =
    ehcache.getCache("pages", classOf[String], classOf[java.lang.Long])
  def close() = ehcache.close
}

object CacheManager {
  /**
   * Picks cache tiers from the replication options, with all sizes in bytes: a zero heap size
   * gives a disk-only cache, a zero disk size gives a heap-only one, and any other sizes use both
   * tiers. Persistent disk tiers live under the disk cache path, or the default repo path when
   * that is null, in a directory named after the repo path's last element; e.g. repo path /data/r1
   * gives <cachePath>/repl_cache_r1.
   */
  def apply(opts: ServerOptions): CacheManager = {
    val cachePath =
      if (opts.replication.slowReplDiskCachePath == null) opts.defaultRepoPath
      else opts.replication.slowReplDiskCachePath
    val manager =
      // When both sizes are zero, this first branch is the one taken.
      if (opts.replication.slowReplHeapCacheSize == 0) {
        CacheManagerBuilder.newCacheManagerBuilder
          .`with`(CacheManagerBuilder.persistence(new File(cachePath + "/repl_cache_" + opts.defaultRepoPath.getFileName)))
          .withCache("pages",
            CacheConfigurationBuilder.newCacheConfigurationBuilder(classOf[String],
              classOf[java.lang.Long],
              ResourcePoolsBuilder.newResourcePoolsBuilder.disk(opts.replication.slowReplDiskCacheSize, MemoryUnit.B, true)))
          .build
      } else if (opts.replication.slowReplDiskCacheSize == 0) {
        CacheManagerBuilder.newCacheManagerBuilder
          .withCache("pages",
            CacheConfigurationBuilder.newCacheConfigurationBuilder(classOf[String],
              classOf[java.lang.Long],
              ResourcePoolsBuilder.newResourcePoolsBuilder.heap(opts.replication.slowReplHeapCacheSize, MemoryUnit.B)))
          .build
      } else {
        CacheManagerBuilder.newCacheManagerBuilder
          .`with`(CacheManagerBuilder.persistence(new File(cachePath + "/repl_cache_" + opts.defaultRepoPath.getFileName)))
          .withCache("pages",
              CacheConfigurationBuilder.newCacheConfigurationBuilder(classOf[String],
                classOf[java.lang.Long],
                ResourcePoolsBuilder.newResourcePoolsBuilder
                  .heap(opts.replication.slowReplHeapCacheSize, MemoryUnit.B)
                  .disk(opts.replication.slowReplDiskCacheSize, MemoryUnit.B, true)
              )
            )
          .build
      }

    // The manager must be initialised before getCache can hand back the configured "pages" cache.
    manager.init

    new CacheManager(manager)
  }
}

object ThriftReplicationDataInterface {
  val ChunksBufferSize = Constants.REPLICATION_BUFFER
  /**
   * When this system property is set, it names a file that getChunksFromTree overwrites with each
   * result buffer it builds.
   */
  val dumpReplicationBuffer = System.getProperty("config.dumpreplication")
  /**
   * Shared by every instance of the trait; it stays null until init runs with slowRepl on, and
   * close sets it back to null.
   */
  var pageCache: CacheManager = _
  /**
   * The lock makes concurrent callers build at most one manager, and repeated calls keep the
   * existing one.
   */
  def init(opts: ServerOptions) = synchronized {
    if (pageCache == null && opts.replication.slowRepl) {
      pageCache = CacheManager(opts)
    }
  }

  /**
   * pageCache is reset here, so a later init builds a new manager.
   */
  def close() {
    if (pageCache != null) {
      pageCache.close()
      pageCache = null
    }
  }
}

trait ThriftReplicationDataInterface extends ReplicationDataInterface with Logging {
  /**
   * Implementers run fn against a read-only repository handle (and the server options, in the
   * second form) and deliver its result, or its exception, through the Future.
   */
  protected def withROHandle[A](fn: (ReadonlyRepositoryHandle => A)): Future[A]
  protected def withServerOptionAndROHandle[A](fn: ((ReadonlyRepositoryHandle, ServerOptions) => A)): Future[A]

  import ThriftReplicationDataInterface.pageCache

  private[this] def induceError() {
  }

  /**
   * Returns the data bytes reachable from the chunk at (hash, pageId). A non-reference chunk
   * reports its own bytesInData, while a Refs chunk sums the totals of its directory entries and
   * recurses into any entry whose total is not cached yet. Each entry total is stored in
   * pageCache.pages, so a subtree shared by several trees is walked once per cache lifetime.
   * pageCache must already be built.
   */
  def bytesInDataUnder(re: CachingRecoverEngine, hash: Array[Byte], pageId: PageId): Long = {
    val into = DefaultFormatter.chunkdirBuffer(Constants.LOGFILE_CAPACITY)
    val chunkType = re.readChunk(into, hash, pageId)
    val bytesInData =
      chunkType match {
        case refs @ Chunk.Refs(_) => {
          val cdir = DefaultFormatter.chunkDir(refs.payload)
          var bytesInData = 0L
          // The block receives an entry's hash, page id, offset and type; only the hash and page
          // id are used to find that entry's total.
          cdir.sample(1) {
            case (hash, pageId, offset, entryType) => {
              // Cache key: the page id's decimal text followed by Hexer's rendering of the hash
              // with argument 10; the same form is used in getSingleChunkBinary, so both share
              // entries.
              val key = s"${pageId.toString}${Hexer(hash, 10)}"
              val mayBe = pageCache.pages.get(key)
              val bytesInDataTmp: Long =
                if (mayBe != null) mayBe
                else synchronized {
                  val bInDataTmp = bytesInDataUnder(re, hash, pageId)
                  pageCache.pages.put(key, bInDataTmp)
                  bInDataTmp
                }
              bytesInData += bytesInDataTmp
            }
          }
          bytesInData
        }
        case _ => chunkType.bytesInData
      }
    bytesInData
  }

  override def getSingleChunkBinary(hashRaw: ByteBuffer, pageId: PageId): Future[ByteBuffer] = {
    withServerOptionAndROHandle { (handle, opts) =>
      induceError()
      // Each request gets a fresh engine, released by cleanup in the finally block whether the
      // read succeeds or throws.
      val re = new CachingRecoverEngine(handle, 10)
      try {
        // TODO: don't hardcode sha-1
        val hash = new Array[Byte](20)
        // Copies 20 bytes from hashRaw's position and advances it; fewer than 20 remaining bytes
        // make ByteBuffer.get throw BufferUnderflowException.
        hashRaw.get(hash)
        // Sized to the stored chunk, so readChunk fills the buffer exactly.
        val buf  = ByteBuffer.allocate(re.chunkSize(pageId, hash))
        val chunkType = re.readChunk(buf, hash, pageId)
        // rawData will contain body
        val rawData =
          chunkType match {
            case c @ Chunk.Compressed(_, _) => {
              // The chunk's offset shifted right by LOGFILE_OFFSET_SHIFT gives the logfile index;
              // that file's name keys the crypt map, and an empty string is passed when the map
              // has no entry for it.
              val ofileName: String = fs.LogfileDirectory.logfileName(re.chunkOffset(pageId, hash) >>> Constants.LOGFILE_OFFSET_SHIFT)

              val rawDataTmp = Chunk.decompress(c, DedupServerInstance.ddlCryptMap.get(ofileName).getOrElse("")).payload
              val sha = ShaHash(rawDataTmp)
              // A mismatch is only logged, showing the first four bytes of both hashes; the body
              // is still returned.
              if (!java.util.Arrays.equals(sha.value, c.hash)) {
                logger.error(("getSingleChunkBinary: Expected hash: %02x%02x%02x%02x; got: %02x%02x%02x%02x. Chunk type: " + Chunk.ctype(c))
                  .format(
                    c.hash(0), c.hash(1), c.hash(2), c.hash(3),
                    sha.value(0), sha.value(1), sha.value(2), sha.value(3)
                  )
                )
              }
              (rawDataTmp, Chunk.ctype(c), c)
            }
            case c @ Chunk.Raw(_) => {
              val ofileName: String = fs.LogfileDirectory.logfileName(re.chunkOffset(pageId, hash) >>> Constants.LOGFILE_OFFSET_SHIFT)

              val rawDataTmp = Chunk.decrypt(c, DedupServerInstance.ddlCryptMap.get(ofileName).getOrElse("")).payload
              val sha = ShaHash(rawDataTmp)
              if (!java.util.Arrays.equals(sha.value, c.hash)) {
                logger.error(("getSingleChunkBinary: Expected hash: %02x%02x%02x%02x; got: %02x%02x%02x%02x. Chunk type: " + Chunk.ctype(c))
                  .format(
                    c.hash(0), c.hash(1), c.hash(2), c.hash(3),
                    sha.value(0), sha.value(1), sha.value(2), sha.value(3)
                  )
                )
              }
              (rawDataTmp, Chunk.ctype(c), c)
            }
            case c @ Chunk.Data(_) => {
              val rawDataTmp = Chunk.dataChunkGet(c)
              val sha = ShaHash(rawDataTmp)
              if (!java.util.Arrays.equals(sha.value, c.hash)) {
                logger.error(("getSingleChunkBinary: Expected hash: %02x%02x%02x%02x; got: %02x%02x%02x%02x. Chunk type: " + Chunk.ctype(c))
                  .format(
                    c.hash(0), c.hash(1), c.hash(2), c.hash(3),
                    sha.value(0), sha.value(1), sha.value(2), sha.value(3)
                  )
                )
              }
              (rawDataTmp, Chunk.ctype(c), c)
            }
            case c @ Chunk.Refs(_) => {
              val payloadTmp =
                // Slow replication rebuilds the directory so that each entry carries a running
                // byte total instead of its offset.
                if (opts.replication.slowRepl) {
                  val payload1 = c.payload.asReadOnlyBuffer()
                  val cdir = DefaultFormatter.chunkDir(payload1)
                  // Same capacity as the stored payload; the header is written in the order magic,
                  // page id, flags, lead id, before any entry.
                  val payload = ByteBuffer.allocate(c.payload.capacity())

                  payload.putInt(DefaultFormatter.CHUNKDIR_MAGIC)
                  payload.putLong(cdir.pageId)
                  payload.put(cdir.flags)
                  payload.put(cdir.leadId)
                  var bytesInData = 0L
                  cdir.sample(1) {
                    // Each entry is written as hash, page id, running total, type. E.g. entries
                    // totalling 100, 250 and 50 bytes are written with 100, 350 and 400.
                    case (entryHash, entryPageId, _, entryType) => {
                      payload.put(entryHash)
                      payload.putLong(entryPageId)
                      val key = s"${entryPageId.toString}${Hexer(entryHash, 10)}"
                      val mayBe = pageCache.pages.get(key)
                      val bytesInDataTmp: Long =
                        if (mayBe != null) mayBe
                        else synchronized {
                          val bInDataTmp = bytesInDataUnder(re, entryHash, entryPageId)
                          pageCache.pages.put(key, bInDataTmp)
                          bInDataTmp
                        }
                      bytesInData += bytesInDataTmp
                      payload.putLong(bytesInData)
                      payload.put(entryType)
                    }
                  }
                  // Flip so the caller reads from the header up to the last entry written.
                  payload.flip()
                  payload
                } else {
                  // The slice shares content with c.payload, and the absolute putInt leaves its
                  // position at zero; the magic write therefore lands in the same bytes c.payload
                  // sees.
                  val tmp = c.payload.duplicate().slice()
                  tmp.putInt(0, DefaultFormatter.CHUNKDIR_MAGIC)
                  tmp
                }
              (payloadTmp, ChunkType.Refs, c)
            }
            // Any other chunk type fails the request with IllegalChunkTypeException.
            case _ => {
              throw new IllegalChunkTypeException(Chunk.ctype(chunkType))
            }
          }
        // Only the body leaves the method; the type and chunk in the tuple are not returned.
        rawData._1
      } catch {
        // Logged here, then rethrown so the returned Future fails with the same exception.
        case e: Throwable =>
          logger.error(s"Failed to process getSingleChunkBinary request $e", e)
          throw e
      } finally {
        re.cleanup()
      }
    }
  }

  override def getChunksFromTree(hashRaw: ByteBuffer, pageId: PageId, filter: ByteBuffer)
  : Future[ByteBuffer] = {
    withROHandle { handle =>
      induceError()
      import ThriftReplicationDataInterface._
      var out: Option[FileChannel] = None
      val re = new CachingRecoverEngine(handle, 2)
      try {
        // The requested chunk must be a reference chunk; its payload is the directory walked
        // below.
        val body = readSingleChunk(handle.newChunkDirBuffer, re, hashRaw, pageId) match {
          case Chunk.Refs(payload) => payload
          case x => throw new IllegalChunkTypeException(Chunk.ctype(x))
        }
        val cdir = DefaultFormatter.chunkDir(body)
        // Bit i of the filter selects the i-th entry visited, counted from zero by idx. E.g. bits
        // 0 and 2 set append the first and third entries' bodies, in that order.
        val bs = BufferedBitset(filter)
        // Fixed at ChunksBufferSize; selected bodies that together exceed it make put throw
        // BufferOverflowException, which fails the request.
        val result = ByteBuffer.allocate(ChunksBufferSize)
        val tempBuffer = ByteBuffer.allocate(Constants.MAX_CHUNK_SIZE)
        var idx = -1
        cdir.sample(1) { case (hash, pageId, _length, _ctype) =>
          idx += 1
          if (bs.get(idx)) {
            // tempBuffer is reused for every selected entry, so it is cleared before each read.
            tempBuffer.clear()
            val chunkType = re.readChunk(tempBuffer, hash, pageId)
            // rawData will contain body
            val rawData =
              chunkType match {
                case c @ Chunk.Raw(_) => {
                  val ofileName: String = fs.LogfileDirectory.logfileName(re.chunkOffset(pageId, hash) >>> Constants.LOGFILE_OFFSET_SHIFT)

                  val rawDataTmp = Chunk.decrypt(c, DedupServerInstance.ddlCryptMap.getOrElse(ofileName, "")).payload
                  val sha = ShaHash(rawDataTmp)
                  if (!java.util.Arrays.equals(sha.value, c.hash)) {
                    logger.error(("getChunksFromTree: Expected hash: %02x%02x%02x%02x; got: %02x%02x%02x%02x. Chunk type: " + Chunk.ctype(c))
                      .format(
                        c.hash(0), c.hash(1), c.hash(2), c.hash(3),
                        sha.value(0), sha.value(1), sha.value(2), sha.value(3)
                      )
                    )
                  }
                  (rawDataTmp, Chunk.ctype(c), c)
                }
                case c @ Chunk.Compressed(_, _) => {
                  val ofileName: String = fs.LogfileDirectory.logfileName(re.chunkOffset(pageId, hash) >>> Constants.LOGFILE_OFFSET_SHIFT)

                  val rawDataTmp = Chunk.decompress(c, DedupServerInstance.ddlCryptMap.getOrElse(ofileName, "")).payload
                  val sha = ShaHash(rawDataTmp)
                  if (!java.util.Arrays.equals(sha.value, c.hash)) {
                    logger.error(("getChunksFromTree: Expected hash: %02x%02x%02x%02x; got: %02x%02x%02x%02x. Chunk type: " + Chunk.ctype(c))
                      .format(
                        c.hash(0), c.hash(1), c.hash(2), c.hash(3),
                        sha.value(0), sha.value(1), sha.value(2), sha.value(3)
                      )
                    )
                  }
                  (rawDataTmp, Chunk.ctype(c), c)
                }
                case c @ Chunk.Data(_) => {
                  val rawDataTmp = Chunk.dataChunkGet(c)
                  val sha = ShaHash(rawDataTmp)
                  if (!java.util.Arrays.equals(sha.value, c.hash)) {
                    logger.error(("getChunksFromTree: Expected hash: %02x%02x%02x%02x; got: %02x%02x%02x%02x. Chunk type: " + Chunk.ctype(c))
                      .format(
                        c.hash(0), c.hash(1), c.hash(2), c.hash(3),
                        sha.value(0), sha.value(1), sha.value(2), sha.value(3)
                      )
                    )
                  }
                  (rawDataTmp, Chunk.ctype(c), c)
                }
                case _ => {
                  throw new IllegalChunkTypeException(Chunk.ctype(chunkType))
                }
              }
            // Bodies are concatenated with no lengths or separators between them.
            result.put(rawData._1)
          }
        }
        if (dumpReplicationBuffer != null) {
          try {
            // Dumping works on a flipped duplicate so that result's position is untouched until
            // the flip below.
            val result1 = result.duplicate()
            result1.flip()
            out = Some(new FileOutputStream(dumpReplicationBuffer).getChannel)
            out.get.write(result1)
          } catch {
            // IO failures while dumping are printed and swallowed; the response is still returned.
            case e: IOException => e.printStackTrace()
          } finally {
            logger.info("getChunksFromTree: dump replication buffer into [{}]",
              dumpReplicationBuffer)
            if (out.isDefined) out.get.close()
          }
        }
        result.flip()
        result
      } catch {
        case e: Throwable =>
          logger.error(s"Failed to process getCHunksFromTree request $e", e)
          throw e
      } finally {
        re.cleanup()
      }
    }
  }

  /**
   * Reads a 20-byte hash from hashRaw's position, advancing it, then reads that chunk into buf and
   * returns its decoded type.
   */
  private[this] def readSingleChunk(buf: ByteBuffer, re: CachingRecoverEngine, hashRaw: ByteBuffer, pageId: PageId): Chunk.Type = {
    // TODO: don't hardcode sha-1
    val hash = new Array[Byte](20)
    hashRaw.get(hash)
    re.readChunk(buf, hash, pageId)
  }
}
