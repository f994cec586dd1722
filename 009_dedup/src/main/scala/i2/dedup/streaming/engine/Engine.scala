package i2.dedup.streaming.engine

import java.nio.ByteBuffer
import java.security.MessageDigest

import com.twitter.util.Future
import i2.dedup.repo2._
import i2.dedup.streaming.indexing.Strategy
import i2.dedup.streaming.repository.{PageTracker, RepositoryHandle}
import i2.dedup.streaming.util.AsyncIO
import i2.dedup.streaming.{ClientSession, DirectoryCache}
import i2.dedup.util.Logging
import i2.dedup.{GCUtil, ShaHash}

import scala.collection.mutable
import scala.collection.mutable.ArrayBuffer
import scala.util.control.NonFatal

object Engine {
  /** Entries of a tree node (chunk directory). */
  val NodeSize = 1024

  /** Index entries of other hashes (same signature) passed over in one lookup. */
  val MaxIndexRetries = 4

  private final class Level {
    val entries = ArrayBuffer.empty[(Array[Byte], PageId, Long, ChunkType.Type)]
    var total = 0L

    def add(hash: Array[Byte], pageId: PageId, bytes: Long, ctype: ChunkType.Type): Unit = {
      total += bytes
      entries += ((hash, pageId, total, ctype))
    }
  }
}

/**
 * Writes one object: new chunks go into data pages, known ones are linked, and the object's hash
 * tree is built bottom-up from chunk directories of up to NodeSize entries (Refs chunks in
 * metadata pages). An entry's offset is the running total of data bytes within its directory; a
 * directory is listed under its identity hash, the SHA-1 of its entries' hashes and totals. The
 * calls come one at a time (one write session).
 */
final class Engine(handle: RepositoryHandle,
                   stats: StatsHandle,
                   index: Strategy,
                   val pageTracker: PageTracker,
                   sess: Option[ClientSession] = None) extends Logging {
  import Engine._

  private[this] val cache = new DirectoryCache(handle) with DirectoryCache.OffsetTracking
  private[this] val lookaside = handle.newPageHeaderBuffer

  /** An index reference (page offset << 12 | entry) to the hash it stands for. */
  private[this] implicit val reader: Long => Array[Byte] = { ref =>
    lookaside.clear()
    handle.readDirectory(lookaside, ref >>> 12).map(_.getHash((ref & 0xfff).toInt)).orNull
  }

  private[this] val dataBuffer = handle.newFormatterBuffer
  private[this] val metaBuffer = handle.newFormatterBuffer
  private[this] var data = handle.newFormatter(dataBuffer)
  private[this] var dataChunks = 0
  private[this] var meta = handle.newFormatter(metaBuffer)
  private[this] var metaChunks = 0
  /** Chunks of the data page not written yet, with their bytes of data. */
  private[this] val pending = mutable.HashMap.empty[ShaHash, Int]
  private[this] val levels = ArrayBuffer(new Level)
  private[this] val nodeBuffer = DefaultFormatter.chunkdirBuffer(NodeSize)
  private[this] var saved = 0L

  /** Bytes that compression saved so far. */
  def compressionEffect: Long = saved

  def isPageLocked(pageId: PageId): Boolean = handle.isPageLocked(pageId)

  /** The page holding a chunk of hash `h` and the chunk's bytes of data. */
  def lookup(h: ShaHash): Option[(PageId, Int)] =
    cache.lookup(h.value)
      .orElse(pending.get(h).map(data.pageId -> _))
      .orElse(fromIndex(h, index.lookup(h), 0))

  private[this] def fromIndex(h: ShaHash, r: Option[(Long, Int)], tries: Int): Option[(PageId, Int)] = r match {
    case Some((ref, retry)) if tries < MaxIndexRetries =>
      try cache.warm(ref >>> 12) catch {
        case NonFatal(e) => logger.warn(s"Cannot load the page at ${ref >>> 12}: $e")
      }
      cache.lookup(h.value).orElse(fromIndex(h, index.lookup(h, retry), tries + 1))
    case _ => None
  }

  /** Adds a chunk stored already to the object. */
  def linkToChunk(hash: Array[Byte], pageId: PageId, length: Int): Unit = {
    levels(0).add(hash, pageId, length, ChunkType.Raw)
    emitFull()
  }

  /** Adds a new chunk of data `chunk` (of hash `h`) to the object. */
  def append(h: ShaHash, chunk: ByteBuffer): Future[Unit] = AsyncIO.write {
    val length = chunk.remaining()
    val c = encode(chunk)
    if (!data.canAppend(c.bytesOnPage)) writeData()
    data.append(c)
    dataChunks += 1
    pending(h) = length
    pageTracker.reference(data.pageId)
    stats.chunkWritten(length)
    saved += length - c.bytesOnPage
    levels(0).add(h.value, data.pageId, length, Chunk.ctype(c))
    emitFull()
  }

  /** Compressed where that pays; with a password, encrypted (Data where compressed). */
  private[this] def encode(chunk: ByteBuffer): Chunk.Type = {
    val key = Encryption.activeKey
    Chunk.compress(chunk, key) match {
      case z: Chunk.Compressed if key.nonEmpty => new Chunk.Data(z.payload, z.hash())
      case c => c
    }
  }

  /**
   * Writes what is pending and closes the tree up to its root; gives the root's identity hash
   * (the object's tree hash) and page. The engine is done then.
   */
  def cleanup(): Future[(Array[Byte], PageId)] = AsyncIO.write {
    try {
      var i = 0
      while (i < levels.size - 1) {
        if (levels(i).entries.nonEmpty) emit(i)
        i += 1
      }
      val root = writeNode(levels.last)
      writeData()
      writeMeta()
      root
    } finally release()
  }

  /** Writes the pages begun and gives the tree's open directories (pages they refer to are in use). */
  def snapshot(): Seq[ChunkDir] = {
    writeData()
    writeMeta()
    levels.map { l =>
      val f = DefaultFormatter.chunkDirFormatter(0L, DefaultFormatter.chunkdirBuffer(l.entries.size))
      l.entries.foreach { case (h, p, o, t) => f.append(h, p, o, t) }
      DefaultFormatter.chunkDir(payload(f.finish(0L, Constants.ZERO_LEADID)._2))
    }
  }

  private[this] def payload(chunk: ByteBuffer): ByteBuffer = {
    chunk.position(chunk.position() + DefaultFormatter.HEADER_SIZE)
    chunk.slice()
  }

  private[this] def emitFull(): Unit = {
    var i = 0
    while (i < levels.size) {
      if (levels(i).entries.size >= NodeSize) emit(i)
      i += 1
    }
  }

  /** Writes the directory of level i and lists it in level i + 1. */
  private[this] def emit(i: Int): Unit = {
    val level = levels(i)
    if (i + 1 == levels.size) levels += new Level
    val (lead, pageId) = writeNode(level)
    levels(i + 1).add(lead, pageId, level.total, ChunkType.Refs)
    levels(i) = new Level
  }

  private[this] def writeNode(level: Level): (Array[Byte], PageId) = {
    val md = MessageDigest.getInstance("SHA-1")
    level.entries.foreach { case (h, _, total, ctype) =>
      md.update(h)
      md.update(ByteBuffer.allocate(9).putLong(total).put(ctype).array())
    }
    val lead = md.digest()
    if (!meta.canAppend(DefaultFormatter.chunkDirSize(level.entries.size))) writeMeta()
    nodeBuffer.clear()
    val f = DefaultFormatter.chunkDirFormatter(meta.pageId, nodeBuffer)
    level.entries.foreach { case (h, p, o, t) => f.append(h, p, o, t) }
    val (contentHash, chunk) = f.finish(0L, lead)
    val body = payload(chunk)
    stats.metadataWritten(body.remaining(), 1)
    meta.appendMeta(lead, contentHash, body)
    metaChunks += 1
    pageTracker.reference(meta.pageId)
    (lead, meta.pageId)
  }

  private[this] def writeData(): Unit = {
    if (dataChunks > 0) {
      val (offset, dir) = data.writeDown
      index.index(offset, dir)
      data = handle.newFormatter(dataBuffer)
      dataChunks = 0
    }
    pending.clear()
  }

  private[this] def writeMeta(): Unit = if (metaChunks > 0) {
    val (offset, dir) = meta.writeDown
    index.index(offset, dir)
    meta = handle.newFormatter(metaBuffer)
    metaChunks = 0
  }

  private[this] def release(): Unit = {
    cache.cleanup()
    Seq(dataBuffer, metaBuffer, lookaside).foreach(GCUtil.freeBuffer)
    handle.close()
  }
}
