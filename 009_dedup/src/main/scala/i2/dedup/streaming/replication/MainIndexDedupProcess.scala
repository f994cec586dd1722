package i2.dedup.streaming.replication

import java.util.Arrays

import i2.dedup.ShaHash
import i2.dedup.repo2._
import i2.dedup.streaming.DirectoryCache
import i2.dedup.streaming.engine.Engine
import i2.dedup.streaming.indexing.Strategy
import i2.dedup.streaming.newgc.GcIndex
import i2.dedup.streaming.repository.RepositoryHandle
import i2.dedup.util.Logging

import scala.util.control.NonFatal

/** Finds what of a replicated object this repository holds already. */
object MainIndexDedupProcess {
  trait Lookup {
    /** The page here holding the data chunk `hash` and the chunk's bytes of data. */
    def chunk(hash: Array[Byte]): Option[(PageId, Int)] = None

    /** The data chunks (hash, page, length) under the tree node of identity `hash`, if it is stored here. */
    def tree(hash: Array[Byte]): Option[Seq[(Array[Byte], PageId, Int)]] = None

    def cleanup(): Unit = ()
  }

  /** Tree nodes through the GC index, which knows the page each node stands on. */
  final class MetadataLookup(index: GcIndex) extends Lookup {
    def page(hash: Array[Byte]): Option[PageId] = index.lookup(hash)
  }

  /**
   * Data chunks through the main index and the pages it points at (as the engine looks them up);
   * chunks on pages that GC holds count as missing.
   */
  final class RawdataLookup(handle: RepositoryHandle, index: Strategy) extends Lookup with Logging {
    private[this] val cache = new DirectoryCache(handle) with DirectoryCache.OffsetTracking
    private[this] val pageBuffer = handle.newPageHeaderBuffer
    private[this] val nodeBuffer = DefaultFormatter.chunkdirBuffer(Engine.NodeSize)

    /** Set by cleanup: the stream may still run (after an abort) when the session has ended. */
    private[this] var closed = false

    private[this] def open[A](f: => A): A = synchronized {
      if (closed) throw new IllegalStateException("The replication session has ended")
      f
    }

    override def chunk(hash: Array[Byte]): Option[(PageId, Int)] = open {
      val h = new ShaHash(hash)
      cache.lookup(hash).orElse(fromIndex(h, index.lookup(h), 0)).filterNot(c => handle.isPageLocked(c._1))
    }

    private[this] def fromIndex(h: ShaHash, r: Option[(Long, Int)], tries: Int): Option[(PageId, Int)] = r match {
      case Some((ref, retry)) if tries < Engine.MaxIndexRetries =>
        try cache.warm(ref >>> 12) catch {
          case NonFatal(e) => logger.warn(s"Cannot load the page at ${ref >>> 12}: $e")
        }
        cache.lookup(h.value).orElse(fromIndex(h, index.lookup(h, retry), tries + 1))
      case _ => None
    }

    /** The data chunks under the tree node `hash` on page `pageId`, None when a part is not readable. */
    def leaves(hash: Array[Byte], pageId: PageId): Option[Seq[(Array[Byte], PageId, Int)]] = open(walk(hash, pageId))

    private[this] def walk(hash: Array[Byte], pageId: PageId): Option[Seq[(Array[Byte], PageId, Int)]] = try {
      node(hash, pageId).flatMap { dir =>
        var prev = 0L
        val entries = Seq.newBuilder[(Array[Byte], PageId, Long, ChunkType.Type)]
        dir.sample(1) { case (h, p, total, ctype) =>
          entries += ((h, p, total - prev, ctype))
          prev = total
        }
        entries.result().foldLeft(Option(Vector.empty[(Array[Byte], PageId, Int)])) {
          case (Some(acc), (h, p, _, ChunkType.Refs)) => walk(h, p).map(acc ++ _)
          case (Some(acc), (h, p, length, _)) if !handle.isPageLocked(p) => Some(acc :+ ((h, p, length.toInt)))
          case _ => None
        }
      }
    } catch {
      case NonFatal(e) =>
        logger.warn(s"Cannot read tree node ${Hexer(hash, 10)} on page $pageId: $e")
        None
    }

    private[this] def node(hash: Array[Byte], pageId: PageId): Option[ChunkDir] = {
      pageBuffer.clear()
      handle.readPage(pageBuffer, pageId).flatMap { dir =>
        var offset = Option.empty[Long]
        dir.sample(1) { md => if (Arrays.equals(md.hash, hash)) offset = Some(md.offset) }
        offset
      }.map { offset =>
        nodeBuffer.clear()
        handle.readChunk(nodeBuffer, offset) match {
          case Chunk.Refs(payload) => DefaultFormatter.chunkDir(payload)
          case c => throw new IllegalChunkTypeException(Chunk.ctype(c))
        }
      }
    }

    override def cleanup(): Unit = synchronized {
      closed = true
      cache.cleanup()
      i2.dedup.GCUtil.freeBuffer(pageBuffer)
    }
  }

  /** Tree nodes through `md` (their data chunks read through `raw`), data chunks through `raw`. */
  final class CombinedLookup(md: MetadataLookup, raw: RawdataLookup) extends Lookup {
    override def chunk(hash: Array[Byte]): Option[(PageId, Int)] = raw.chunk(hash)

    override def tree(hash: Array[Byte]): Option[Seq[(Array[Byte], PageId, Int)]] =
      md.page(hash).flatMap(raw.leaves(hash, _))
  }
}
