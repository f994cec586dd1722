package i2.dedup.streaming.fsck

import java.util.Arrays

import i2.dedup.ShaHash
import i2.dedup.repo2._
import i2.dedup.streaming.job.SoftIntr
import i2.dedup.streaming.recovery.{CachingRecoverEngine, SimulateCtx}
import i2.dedup.streaming.repository.PageNotFoundException
import i2.dedup.streaming.server.DedupServerInstance
import i2.dedup.streaming.thrift.{DedupImageHeader, PageFileNotFoundException, SimulateRecoverResult, SimulateRecoverResultStatus}
import i2.dedup.util.Logging

import scala.collection.mutable.ArrayBuffer
import scala.util.control.NonFatal

object Fsck extends Logging {
  /** Gets the summary so far and the next event. */
  type Eventer[S] = (S, FsckEvents.Event) => Unit

  /** A chunk that can't be read: its page, and its hash unless the whole page is gone. */
  type MissingReporter = (PageId, Option[Array[Byte]]) => Unit

  /**
   * Restores the object in simulation: walks its tree of chunk directories and reads every data
   * chunk (with `verify`, also checks its checksum). A directory that can't be read fails its whole
   * part of the object; the walk goes on with the rest.
   */
  def simulate(engine: CachingRecoverEngine, hdr: DedupImageHeader, verify: Boolean, intr: SoftIntr)
              (missing: MissingReporter): SimulateRecoverResult = {
    val ctx = new SimulateCtx
    // Big enough for a data chunk and for a chunk directory as ReadSession reads them.
    val buf = DefaultFormatter.chunkdirBuffer(Constants.LOGFILE_CAPACITY)

    def report(pageId: PageId, hash: Array[Byte], e: Throwable): Unit = e match {
      case _: PageNotFoundException | _: PageFileNotFoundException => missing(pageId, None)
      case _ => missing(pageId, Some(hash))
    }

    def leafOk(hash: Array[Byte], pageId: PageId, length: Long): Boolean = try {
      // The page is read first, so a lost page is told from a lost chunk.
      engine.existsChunk(hash, pageId)
      buf.clear()
      val c = engine.readChunk(buf, hash, pageId)
      val ok = c.bytesInData == length && (!verify || contentHash(c, fileKey(engine.chunkOffset(pageId, hash)))
        .forall(Arrays.equals(_, hash)))
      if (!ok) missing(pageId, Some(hash))
      ok
    } catch {
      case NonFatal(e) =>
        logger.debug(s"Chunk ${Hexer(hash)} of page $pageId: ${e.getMessage}")
        report(pageId, hash, e)
        false
    }

    def walk(hash: Array[Byte], pageId: PageId, base: Long, size: Long): Unit = {
      val entries = ArrayBuffer.empty[(Array[Byte], PageId, Long, ChunkType.Type)]
      try {
        buf.clear()
        engine.readChunk(buf, hash, pageId)
        DefaultFormatter.chunkDir(buf).sample(1)((h, p, end, t) => entries += ((h, p, end, t)))
      } catch {
        case NonFatal(e) =>
          logger.debug(s"Directory ${Hexer(hash)} of page $pageId: ${e.getMessage}")
          report(pageId, hash, e)
          ctx.errorChunk(base, size)
          return
      }
      var prev = 0L
      for ((h, p, end, t) <- entries if !intr.isStopScheduled) {
        if (t == ChunkType.Refs) walk(h, p, base + prev, end - prev)
        else if (leafOk(h, p, end - prev)) ctx.okChunk((end - prev).toInt)
        else ctx.errorChunk(base + prev, end - prev)
        prev = end
      }
    }

    val root = new Array[Byte](20)
    hdr.stat.treeHash.asReadOnlyBuffer().get(root)
    walk(root, hdr.stat.treePageId, 0L, hdr.stat.totalBytes)
    val r = ctx.result()
    r.copy(status = Some(
      if (intr.isStopScheduled) SimulateRecoverResultStatus.StoppedByUser
      else if (r.errorChunks > 0) SimulateRecoverResultStatus.DataProblem
      else SimulateRecoverResultStatus.Ok))
  }

  /** The key of the chunks of the data file holding `offset` (as restore finds it). */
  private def fileKey(offset: Long): String = {
    val id = offset >>> Constants.LOGFILE_OFFSET_SHIFT
    DedupServerInstance.ddlCryptMap.getOrElse("%019d.ddl".format(id << Constants.LOGFILE_OFFSET_SHIFT), "")
  }

  /** SHA-1 of the data a chunk holds; None where it can't be had (encrypted, no key known). */
  def contentHash(c: Chunk.Type, key: String): Option[Array[Byte]] = {
    val data = c match {
      case _: Chunk.Page | _: Chunk.Refs => Some(c.payload)
      case r: Chunk.Raw if !r.encrypted || key.nonEmpty => Some(Chunk.decrypt(r, key).payload)
      case z: Chunk.Compressed if !z.encrypted || key.nonEmpty => Some(Chunk.decompress(z, key).payload)
      case d: Chunk.Data if key.nonEmpty => Some(Chunk.dataChunkGet(d))
      case _ => None
    }
    data.map(ShaHash(_).value)
  }
}
