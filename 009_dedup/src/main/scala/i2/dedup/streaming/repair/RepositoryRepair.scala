package i2.dedup.streaming.repair

import java.nio.ByteBuffer
import java.nio.file.Path
import java.util.Arrays

import com.twitter.util.{Future, FuturePool}
import i2.dedup.GCUtil
import i2.dedup.repo2._
import i2.dedup.repo2.fs.ReadonlyDataFile
import i2.dedup.streaming.fsck.Fsck
import i2.dedup.streaming.indexing.MainIndexStrategy
import i2.dedup.streaming.job.SoftIntr
import i2.dedup.streaming.repository._
import i2.dedup.streaming.server.DedupServerInstance
import i2.dedup.util.Logging

import scala.collection.mutable
import scala.collection.mutable.ArrayBuffer
import scala.util.control.NonFatal

/**
 * Restores what the recovery log (MissingDataManager) lists as missing from copies in the given
 * data files: a page lost as a whole from its copy, a lost chunk from any copy of it. Each page
 * that gets something back is written again under its page id (a replacement page holding what
 * is still readable of it and what was found) and indexed.
 *
 * A full scan reads every chunk of the files; otherwise only the pages their headers list under a
 * page id that misses something.
 */
object RepositoryRepair extends Logging {

  def apply(meter: RepositoryRepairProgressMeter, repo: Repository with MetadataRepository,
            mainIS: MainIndexStrategy, isFullScan: Boolean, files: List[Path]): (SoftIntr, Future[Unit]) = {
    val intr = new SoftIntr
    (intr, FuturePool.unboundedPool(new Run(meter, repo, mainIS, isFullScan, intr)(files)))
  }

  /** The identity of a chunk as a tree or page directory names it (a Refs chunk by its leadId). */
  private def key(c: Chunk.Type): String = c match {
    case Chunk.Refs(p) => Hexer(DefaultFormatter.chunkDir(p.asReadOnlyBuffer()).leadId)
    case _ => Hexer(c.hash())
  }

  private def copy(c: Chunk.Type): Chunk.Type = {
    val b = ByteBuffer.allocate(c.bytesOnPage)
    b.put(c.payload.duplicate()).flip()
    Chunk(Chunk.ctype(c), b, c.hash().clone(), c.flags)
  }

  /** True unless the chunk's data (read with its data file's key) doesn't match its hash. */
  private def intact(c: Chunk.Type, file: Path) =
    Fsck.contentHash(c, DedupServerInstance.ddlCryptMap.getOrElse(file.getFileName.toString, Encryption.activeKey))
      .forall(Arrays.equals(_, c.hash()))

  private final class Run(meter: RepositoryRepairProgressMeter, repo: Repository, mainIS: MainIndexStrategy,
                          isFullScan: Boolean, intr: SoftIntr) {
    private[this] val lostPages = mutable.Set.empty[PageId]
    /** By page: the lost chunks' hashes by their hex. */
    private[this] val lostChunks = mutable.Map.empty[PageId, mutable.Map[String, ChunkHash]]

    MissingDataManager.getCorruptedPages.values.foreach {
      case MissingPage(p) => lostPages += p
      case CorruptedPage(p, hashes) => lostChunks(p) = mutable.Map(hashes.map(h => Hexer(h) -> h): _*)
    }

    def apply(files: List[Path]): Unit = {
      meter.onStart(files.size, lostChunks.values.map(_.size).sum + lostPages.size)
      val handle = repo.newHandle
      try {
        for (f <- files if !intr.isStopScheduled) {
          val (pages, chunks) = scan(f)
          val found = pages.keys.count(restorePage(handle, _, pages)) +
            (lostChunks.keySet -- pages.keySet).toList.map(restoreChunks(handle, _, chunks)).sum
          meter.onLogfileDone(found)
        }
      } finally handle.close()
      if (intr.isStopScheduled) logger.info("Repository repair stopped")
    }

    /** The chunks of lost pages (in page order) and the lost chunks found in `path`. */
    private[this] def scan(path: Path) = {
      val pages = mutable.LinkedHashMap.empty[PageId, ArrayBuffer[Chunk.Type]]
      val chunks = mutable.Map.empty[String, Chunk.Type]
      val wanted = lostChunks.values.flatMap(_.keys).toSet

      def take(pageId: Option[PageId], c: Chunk.Type): Unit = if (intact(c, path)) {
        pageId.filter(lostPages).foreach(p => pages.getOrElseUpdate(p, ArrayBuffer.empty) += copy(c))
        val k = key(c)
        if (wanted(k) && !chunks.contains(k)) chunks(k) = copy(c)
      }

      logger.info(s"Repository repair: scanning $path")
      val file = new ReadonlyDataFile(ByteBuffer.allocate(0x20000),
        DefaultFormatter.chunkdirBuffer(Constants.LOGFILE_CAPACITY), path)
      try {
        if (isFullScan) {
          var page: Option[PageId] = None
          file.repairEnumerate {
            case Right((offset, c: Chunk.Page)) => page = Some(DefaultFormatter.pageDirectory(offset, c.payload).pageId)
            case Right((_, c)) => take(page, c)
            case Left((offset, bytes, e)) =>
              logger.warn(s"Repository repair: $bytes bytes at $offset of $path are damaged: ${e.getMessage}")
              page = None // the next chunks may belong to a page whose directory was lost
          }
        } else {
          val listed = ArrayBuffer.empty[(PageId, Long)]
          file.pageDirectory.sample(1)((_, pageId, offset, _) => listed += ((pageId, offset)))
          for ((pageId, offset) <- listed if lostPages(pageId) || lostChunks.contains(pageId)) {
            val entries = file.read(offset) { c =>
              val dir = DefaultFormatter.pageDirectory(offset, c.payload)
              val es = ArrayBuffer.empty[Long]
              dir.sample(1)(md => es += md.offset)
              es
            }
            entries.foreach(o => file.read(o)(take(Some(pageId), _)))
          }
        }
      } catch {
        case NonFatal(e) => logger.error(s"Repository repair: can't read $path any further: $e", e)
      } finally file.close()
      (pages, chunks)
    }

    /** Writes lost page `pageId` again from its copy; true when done. */
    private[this] def restorePage(handle: RepositoryHandle, pageId: PageId,
                                  pages: collection.Map[PageId, Seq[Chunk.Type]]): Boolean = {
      val found = pages(pageId)
      val (dropped, _) = try write(handle, pageId, found) catch {
        case NonFatal(e) =>
          logger.error(s"Repository repair: can't write page $pageId: $e", e)
          return false
      }
      MissingDataManager.removeMissingPage(pageId)
      lostPages -= pageId
      lostChunks.remove(pageId)
      logger.info(s"Repository repair: page $pageId restored, ${found.size} chunks ($dropped left out)")
      true
    }

    /** Writes page `pageId` again with its lost chunks found; gives how many came back. */
    private[this] def restoreChunks(handle: RepositoryHandle, pageId: PageId,
                                    chunks: collection.Map[String, Chunk.Type]): Int = {
      val lost = lostChunks(pageId)
      if (!lost.keys.exists(chunks.contains)) return 0
      // The page as it stands, each chunk from the repository where it is readable, else the copy.
      val current: Seq[(String, Option[Chunk.Type])] = try {
        val buf = handle.newPageHeaderBuffer
        try {
          val mds = ArrayBuffer.empty[PageDirectory.MetaData]
          val dir = handle.readPage(buf, pageId)
          dir.foreach(_.sample(1)(mds += _))
          if (dir.isEmpty) lost.keys.toSeq.map(_ -> None)
          else mds.map { md =>
            val k = Hexer(md.hash)
            k -> (if (lost.contains(k)) None else readChunk(handle, md.offset))
          }
        } finally GCUtil.freeBuffer(buf)
      } catch {
        case NonFatal(e) =>
          logger.warn(s"Repository repair: page $pageId can't be read: ${e.getMessage}")
          lost.keys.toSeq.map(_ -> None)
      }
      val content = current.flatMap { case (k, c) => c.orElse(chunks.get(k)) }
      val back = lost.keys.filter(chunks.contains).toList
      try write(handle, pageId, content) catch {
        case NonFatal(e) =>
          logger.error(s"Repository repair: can't write page $pageId: $e", e)
          return 0
      }
      back.foreach { k =>
        MissingDataManager.removeMissingChunk(pageId, lost(k))
        lost -= k
      }
      if (lost.isEmpty) lostChunks.remove(pageId)
      logger.info(s"Repository repair: page $pageId written again, ${back.size} lost chunks restored")
      back.size
    }

    private[this] def readChunk(handle: RepositoryHandle, offset: Long): Option[Chunk.Type] = try {
      val buf = ByteBuffer.allocate(DefaultFormatter.chunkdirBuffer(Constants.LOGFILE_CAPACITY).capacity())
      Some(handle.readChunk(buf, offset))
    } catch {
      case NonFatal(_) => None
    }

    /**
     * Writes `content` as page `pageId` (in order, each key once), drops the old copy from the main
     * index and indexes the new one. Gives the number of chunks that didn't fit and the new offset.
     */
    private[this] def write(handle: RepositoryHandle, pageId: PageId, content: Seq[Chunk.Type]): (Int, Long) = {
      val dirBuf = handle.newPageHeaderBuffer
      val buf = handle.newFormatterBuffer
      try {
        repo.getPageOffset(pageId).foreach { _ =>
          try handle.readPage(dirBuf, pageId).foreach(handle.unindexPage(pageId, _, mainIS))
          catch { case NonFatal(e) => logger.debug(s"Old copy of page $pageId not unindexed: ${e.getMessage}") }
        }
        val f = handle.replacementFormatter(buf, pageId)
        var dropped = 0
        val seen = mutable.Set.empty[String]
        for (c <- content if seen.add(key(c))) {
          if (!f.canAppend(c.bytesOnPage)) dropped += 1
          else c match {
            case Chunk.Refs(p) => f.appendMeta(DefaultFormatter.chunkDir(p.asReadOnlyBuffer()).leadId, c.hash(), p)
            case _ => f.append(c)
          }
        }
        val (offset, dir) = f.writeDown
        implicit val reader: Long => Array[Byte] = { ref =>
          dirBuf.clear()
          handle.readDirectory(dirBuf, ref >>> 12).get.getHash((ref & 0xfff).toInt)
        }
        mainIS.index(offset, dir)
        (dropped, offset)
      } finally {
        GCUtil.freeBuffer(buf)
        GCUtil.freeBuffer(dirBuf)
      }
    }
  }
}
