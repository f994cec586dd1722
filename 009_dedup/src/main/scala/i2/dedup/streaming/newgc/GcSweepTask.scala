package i2.dedup.streaming.newgc

import java.nio.ByteBuffer

import i2.dedup.db.MainIndex
import i2.dedup.repo2._
import i2.dedup.streaming.indexing.Strategy
import i2.dedup.streaming.repository.GCKaczmarekTask._
import i2.dedup.streaming.repository.{GCKaczmarekTask, MetadataRewriter, Repository}
import i2.dedup.streaming.server.DedupServerInstance
import i2.dedup.util.Logging

import scala.collection.mutable

object GcSweepTask {
  final case class Bytes(overwrittenAndDeleted: Long = 0L, prunedPageBytes: Long = 0L, droppedChunkBytes: Long = 0L,
                         copiedBytes: Long = 0L, fullCopiedBytes: Long = 0L, lockedBytes: Long = 0L,
                         compressedBytes: Long = 0L) extends CleanResult {
    override def merge(l: CleanResult): CleanResult = Bytes(
      overwrittenAndDeleted + l.overwrittenAndDeleted, prunedPageBytes + l.prunedPageBytes,
      droppedChunkBytes + l.droppedChunkBytes, copiedBytes + l.copiedBytes, fullCopiedBytes + l.fullCopiedBytes,
      lockedBytes + l.lockedBytes, compressedBytes + l.compressedBytes)
  }

  final case class Optimized(cleanResult: CleanResult, totalPages: Long, totalChunks: Long, keptChunks: Long,
                             lockProblems: Long, droppedPages: Long, garbageProduced: Long) extends OptimizeResult
}

/**
 * The sweep on the data files of a repository, for pages `dirty` (locked by the mark step, they hold
 * chunks `live` does not keep). A page keeps its id when it is copied, so the trees that refer to it
 * stay valid; the main index learns its new offset. `trash` moves a data file to the trash,
 * `dropPage` forgets a page, `unlock` ends GC's lock on one.
 */
final class GcSweepTask(repo: Repository, dirty: Seq[PageId], live: MetadataRewriter.ChunkFilter,
                        metadataIndex: MainIndex, trash: DataRange => Long, dropPage: PageId => Unit,
                        unlock: PageId => Unit) extends GCKaczmarekTask with Logging {
  import GcSweepTask._

  private[this] val handle = repo.newHandle
  private[this] val gcIndex = new GcIndex(handle, 3, metadataIndex)
  private[this] val readonlyHandle = repo.newReadonlyHandle
  private[this] val rewriter = new MetadataRewriter(gcIndex, readonlyHandle)
  private[this] val dirtyPages = mutable.Set(dirty: _*)
  private[this] val pruned = mutable.Set.empty[PageId]
  private[this] val pageBuf = handle.newPageHeaderBuffer
  private[this] val readerBuf = handle.newPageHeaderBuffer
  private[this] val chunkBuf = ByteBuffer.allocate(
    DefaultFormatter.rawChunkSize(Constants.MAX_CHUNK_SIZE) max handle.newChunkDirBuffer.capacity())
  private[this] lazy val formatterBuf = handle.newFormatterBuffer
  private[this] val meter = live match {
    case l: LiveChunks => Some(l.meter)
    case _ => None
  }

  /** The index reads a page it has a reference to, locked or not. */
  private[this] implicit val reader: MainIndex.HashReader = ref => dirAt(readerBuf, ref >>> 12).getHash((ref & 0xfff).toInt)

  /** The page directory at `offset`, read past GC's own lock. */
  private[this] def dirAt(buf: ByteBuffer, offset: Long): PageDirectory = {
    buf.clear()
    handle.readChunk(buf, offset) match {
      case Chunk.Page(body, _) => DefaultFormatter.pageDirectory(offset, body)
      case other => throw new IllegalChunkTypeException(Chunk.ctype(other))
    }
  }

  /** Bytes of the page at `offset`: its Page chunk and its chunks. */
  private[this] def pageBytes(offset: Long, dir: PageDirectory): Long = {
    var end = offset + DefaultFormatter.rawChunkSize(DefaultFormatter.pageChunk(dir.pageId, dir.flags, Nil).bytesOnPage)
    dir.sample(1)(md => end = md.offset + DefaultFormatter.rawChunkSize(md.bytesOnPage))
    end - offset
  }

  private[this] def isMetadata(dir: PageDirectory) = (dir.flags & PageDirectoryFlags.METADATA) != 0

  /** Drops the locked pages with nothing referenced: off the index and the page table. */
  override def optimizeMetadata(index: Strategy): OptimizeResult = {
    var (chunks, kept, garbage) = (0L, 0L, 0L)
    var pages = 0L
    dirty.foreach { pageId =>
      repo.getPageOffset(pageId).foreach { offset =>
        val dir = dirAt(pageBuf, offset)
        pages += 1
        chunks += dir.length
        var n = 0
        dir.sample(1)(md => if (live(md.hash, pageId)) n += 1)
        kept += n
        if (n == 0) {
          garbage += pageBytes(offset, dir)
          handle.unindexPage(pageId, dir, index)
          dropPage(pageId)
          unlock(pageId)
          dirtyPages -= pageId
          pruned += pageId
        }
      }
    }
    Optimized(Bytes(prunedPageBytes = garbage), pages, chunks, kept, 0L, pruned.size.toLong, garbage)
  }

  /** The data files but the one being written, at the start of the sweep. */
  override lazy val logfiles: Seq[BackingStoreSnapshot] = {
    val finished = repo.listLogFiles(skipCurrent = true, countSize = false).keySet
    repo.fullSnapshot.segments.filter(s => finished.contains(s.startOffset))
  }

  /** Offsets of the pages of a data file. */
  private[this] def pages(s: BackingStoreSnapshot): Seq[Long] = {
    val offsets = mutable.ArrayBuffer.empty[Long]
    s.enumerate {
      case (offset, _: Chunk.Page) => offsets += offset
      case _ =>
    }
    offsets
  }

  private[this] def current(pageId: PageId, offset: Long) = !handle.pageOverwritten(pageId, offset)

  override def checkLogfile(s: BackingStoreSnapshot): CheckResult = {
    var (deletable, referenced, locked) = (0L, 0L, 0L)
    pages(s).foreach { offset =>
      val dir = dirAt(pageBuf, offset)
      val pageId = dir.pageId
      val size = pageBytes(offset, dir)
      if (!current(pageId, offset)) deletable += size
      else if (dirtyPages(pageId)) {
        var dead = 0L
        dir.sample(1)(md => if (!live(md.hash, pageId)) dead += DefaultFormatter.rawChunkSize(md.bytesOnPage))
        deletable += dead
        referenced += size - dead
      } else {
        // A backup refers to the page, so GC could not lock it.
        if (unreferenced(dir)) locked += size else referenced += size
      }
    }
    handle.close()
    CheckResult(deletable, referenced, locked)
  }

  override def cleanLogfile(s: BackingStoreSnapshot, index: Strategy, needEncrypt: Boolean): AllCleanResult = {
    val fileKey = s.path.flatMap(p => DedupServerInstance.ddlCryptMap.get(p.getFileName.toString)).getOrElse("")
    var meta, raw = Bytes()
    pages(s).foreach { offset =>
      val dir = dirAt(pageBuf, offset)
      val pageId = dir.pageId
      val size = pageBytes(offset, dir)
      val before = if (isMetadata(dir)) meta else raw
      val after =
        if (!current(pageId, offset)) {
          meter.foreach(_.onPageDeleted(size))
          if (pruned(pageId)) before.copy(prunedPageBytes = before.prunedPageBytes + size)
          else before.copy(overwrittenAndDeleted = before.overwrittenAndDeleted + size)
        } else if (dirtyPages(pageId)) {
          val written = copy(dir, index, fileKey, needEncrypt, live)
          unlock(pageId)
          if (isMetadata(dir)) dir.sample(1)(md => if (live(md.hash, pageId)) gcIndex.store(pageId, md.hash))
          meter.foreach(_.onPageGcd(written, size))
          before.copy(copiedBytes = before.copiedBytes + written, droppedChunkBytes = before.droppedChunkBytes + size - written)
        } else {
          val written = copy(dir, index, fileKey, needEncrypt, (_, _) => true)
          meter.foreach(_.onPageIgnored(written))
          val locked = if (unreferenced(dir)) size else 0L
          before.copy(fullCopiedBytes = before.fullCopiedBytes + written, lockedBytes = before.lockedBytes + locked)
        }
      if (isMetadata(dir)) meta = after else raw = after
    }
    // The readers let go of the file, so the trash can free its space.
    handle.close()
    readonlyHandle.close()
    trash(repo.affectedRange(s.startOffset))
    AllCleanResult(meta, raw)
  }

  private[this] def unreferenced(dir: PageDirectory) = {
    var found = false
    dir.sample(1)(md => found ||= !live(md.hash, dir.pageId))
    found
  }

  /**
   * Writes the chunks of page `dir` that `keep` holds as the page's new copy and indexes it; gives
   * the bytes written. A chunk encrypted with a key other than the current one, and an unencrypted one
   * with `needEncrypt` or a current key, is written anew with the current key.
   */
  private[this] def copy(dir: PageDirectory, index: Strategy, fileKey: String, needEncrypt: Boolean,
                         keep: MetadataRewriter.ChunkFilter): Long = {
    val pageId = dir.pageId
    val f = handle.replacementFormatter(formatterBuf, pageId)
    if (isMetadata(dir)) rewriter(f, dir, keep).get
    else dir.sample(1) { md =>
      if (keep(md.hash, pageId)) {
        chunkBuf.clear()
        f.append(reencode(handle.readChunk(chunkBuf, md.offset), fileKey, needEncrypt))
      }
    }
    val (offset, written) = f.writeDown
    index.index(offset, written)
    pageBytes(offset, written)
  }

  private[this] def reencode(c: Chunk.Type, fileKey: String, needEncrypt: Boolean): Chunk.Type = {
    val key = Encryption.activeKey
    if (!(needEncrypt || c.encrypted || key.nonEmpty) || (c.encrypted && fileKey == key)) c
    else if (c.encrypted && fileKey.isEmpty) {
      logger.warn(s"No key for chunk ${Hexer(c.hash(), 5)}, copied as it is")
      c
    } else c match {
      case r: Chunk.Raw => Chunk.raw(Chunk.decrypt(r, fileKey).payload, key)
      case z: Chunk.Compressed => Chunk.compress(Chunk.decompress(z, fileKey).payload, key)
      case other => other
    }
  }
}
