package i2.dedup.streaming.newgc

import java.nio.ByteBuffer
import java.util.Arrays
import java.util.concurrent.{ConcurrentHashMap, Executors}

import com.twitter.util.{Future, FuturePool}
import i2.dedup.BloomFilter
import i2.dedup.BloomFilterHashFunction.SHA1
import i2.dedup.db.{DefaultMainIndex, MainIndex}
import i2.dedup.repo2._
import i2.dedup.repo2.fs.GcDiskSpaceTooLowException
import i2.dedup.streaming.GcProgressMeter
import i2.dedup.streaming.indexing.Strategy
import i2.dedup.streaming.job.SoftIntr
import i2.dedup.streaming.repository.GCKaczmarekTask.{AllCleanResult, CheckResult}
import i2.dedup.streaming.repository._
import i2.dedup.streaming.thrift.{DedupImageHeader, GcRecreateMode}
import i2.dedup.util.Logging

import scala.annotation.tailrec
import scala.collection.immutable
import scala.util.Try

/**
 * Garbage collection of the repository. Mark: the hash trees of every object and of the running
 * backups go into Bloom filters, keyed by chunk hash and page; pages holding chunks no tree refers
 * to are locked. Sweep (the repository's GCKaczmarekTask): pages with nothing referenced are
 * dropped, and each data file chosen (by `rewrite`, the re-create mode or `crypt`) has its pages
 * copied, without their unreferenced chunks, to the current data file and goes to the trash.
 */
object GCProcess extends Logging {

  final class GCParams(val bfs: Array[BloomFilter],
                       val objects: () => Seq[(String, DedupImageHeader)],
                       val concurrentUploads: () => Future[Seq[ChunkDir]],
                       val repo: Repository,
                       val mdRepo: MetadataRepository,
                       val mainIS: Strategy,
                       val metadataIndex: DefaultMainIndex,
                       val rewrite: CheckResult => Boolean,
                       val cleanIndex: BackingStoreSnapshot => Unit,
                       val pm: GcProgressMeter,
                       val markReaderConcurrency: Int,
                       val minDiskSpace: Long,
                       val crypt: Boolean,
                       val mode: GcRecreateMode,
                       val filename: Option[String])

  /** Ends a run whose stop was requested; the run then counts as aborted. */
  private final class Stopped extends RuntimeException("GC stopped on request")

  private final case class Mark(live: LiveChunks, dirtyPages: Int)

  /** The objects whose trees GC keeps, with their headers. */
  def persistentObjects(mdRepo: MetadataRepository): Seq[(String, DedupImageHeader)] =
    mdRepo.listObjectIds.toSeq.sorted.flatMap { id =>
      try Some(id -> mdRepo.getObject(id))
      catch {
        // deleted since it was listed
        case _: ObjectNotFoundException => None
      }
    }

  /**
   * Starts a run; gives its stop handle and its end. A stopped run ends as aborted with a
   * successful future; a failed one ends as aborted with its error.
   */
  def apply(params: GCParams, startMsg: String): (SoftIntr, Future[Unit]) = {
    val intr = new SoftIntr
    val pm = params.pm
    pm.onStart(startMsg)
    val executor = Executors.newFixedThreadPool(params.markReaderConcurrency max 1)
    val pool = FuturePool(executor)
    val run = Future(params.repo.performGC[Mark, Unit](intr, (i, lock) => mark(params, pool, i, lock)) {
      (m, task) => pool(sweep(params, intr, m, task))
    }).flatten
    val result = run.rescue {
      case _: Stopped =>
        pm.onAbort()
        Future.Done
      case e: Throwable =>
        pm.onAbort()
        pm.error(s"GC failed: $e", e)
        Future.exception(e)
    }.ensure(executor.shutdown())
    (intr, result)
  }

  private[this] def mark(p: GCParams, pool: FuturePool, intr: SoftIntr, lock: PageId => Boolean)
  : Future[((immutable.Seq[PageId], MetadataRewriter.ChunkFilter, MainIndex), Mark)] = {
    // Pages written from here on are kept whole: a running backup may not have them in a tree yet.
    val maxPageId = p.repo.fullSnapshot.maxPageId
    val live = new LiveChunks(p.bfs, maxPageId, p.pm)
    val visited = ConcurrentHashMap.newKeySet[ByteBuffer]()
    p.concurrentUploads().flatMap { uploads =>
      val objects = p.objects()
      p.pm.onObjectMarkingStart(objects.size)
      val n = p.markReaderConcurrency max 1
      val readers = objects.zipWithIndex.groupBy(_._2 % n).values.toSeq.map { group =>
        pool {
          val marker = new Marker(p.repo.newHandle, live, visited, intr)
          try group.foreach { case ((_, hdr), _) =>
            val root = new Array[Byte](hdr.stat.treeHash.remaining())
            hdr.stat.treeHash.duplicate().get(root)
            marker.tree(root, hdr.stat.treePageId)
            p.pm.synchronized(p.pm.onObjectMarked())
          } finally marker.close()
        }
      }
      Future.collect(readers).flatMap { _ =>
        pool {
          val marker = new Marker(p.repo.newHandle, live, visited, intr)
          try uploads.foreach(marker.dir) finally marker.close()
          val dirty = dirtyPages(p.repo, live, lock, maxPageId, intr)
          ((dirty, live, p.metadataIndex), Mark(live, dirty.size))
        }
      }
    }
  }

  /** Walks hash trees into the live chunks; a node already walked is not read again. */
  private final class Marker(handle: RepositoryHandle, live: LiveChunks,
                             visited: java.util.Set[ByteBuffer], intr: SoftIntr) {
    private[this] val pageBuf = handle.newPageHeaderBuffer
    private[this] val nodeBuf = handle.newChunkDirBuffer

    def tree(root: Array[Byte], pageId: PageId): Unit = {
      live.add(root, pageId)
      walk(List((root, pageId)))
    }

    def dir(d: ChunkDir): Unit = walk(children(d))

    def close(): Unit = handle.close()

    /** Adds the entries of `d` to the live chunks; gives the nodes it refers to. */
    private[this] def children(d: ChunkDir): List[(Array[Byte], PageId)] = {
      var nodes = List.empty[(Array[Byte], PageId)]
      d.sample(1) { (hash, pageId, _, ctype) =>
        live.add(hash, pageId)
        if (ctype == ChunkType.Refs) nodes ::= ((hash, pageId))
      }
      nodes
    }

    @tailrec
    private[this] def walk(todo: List[(Array[Byte], PageId)]): Unit = todo match {
      case Nil =>
      case (hash, pageId) :: rest =>
        if (intr.isStopScheduled) throw new Stopped
        val key = ByteBuffer.allocate(28).put(hash).putLong(pageId)
        key.flip()
        val more = if (visited.add(key)) read(hash, pageId).map(children).getOrElse(Nil) else Nil
        walk(more ::: rest)
    }

    private[this] def read(hash: Array[Byte], pageId: PageId): Option[ChunkDir] = {
      pageBuf.clear()
      val page = try handle.readPage(pageBuf, pageId) catch {
        case e: PageNotFoundException =>
          logger.error(s"Tree node ${Hexer(hash, 5)}: ${e.getMessage}")
          None
      }
      page.flatMap { dir =>
        var offset = -1L
        dir.sample(1) { md => if (offset < 0 && Arrays.equals(md.hash, hash)) offset = md.offset }
        if (offset < 0) {
          logger.error(s"Tree node ${Hexer(hash, 5)} is not on page $pageId")
          None
        } else {
          nodeBuf.clear()
          handle.readChunk(nodeBuf, offset) match {
            case Chunk.Refs(body) => Some(DefaultFormatter.chunkDir(body))
            case other =>
              logger.error(s"Tree node ${Hexer(hash, 5)} on page $pageId is a chunk of type ${Chunk.ctype(other)}")
              None
          }
        }
      }
    }
  }

  /** The pages up to `maxPageId` holding unreferenced chunks that GC could lock. */
  private[this] def dirtyPages(repo: Repository, live: LiveChunks, lock: PageId => Boolean,
                               maxPageId: PageId, intr: SoftIntr): immutable.Seq[PageId] = {
    val handle = repo.newHandle
    val buf = handle.newPageHeaderBuffer
    try {
      (0L to maxPageId).filter { pageId =>
        if (intr.isStopScheduled) throw new Stopped
        repo.getPageOffset(pageId).isDefined && {
          buf.clear()
          Try(handle.readPage(buf, pageId)).toOption.flatten.exists { dir =>
            var unreferenced = false
            dir.sample(1) { md => unreferenced ||= !live(md.hash, pageId) }
            unreferenced && lock(pageId)
          }
        }
      }
    } finally handle.close()
  }

  private[this] def sweep(p: GCParams, intr: SoftIntr, m: Mark, task: GCKaczmarekTask): Unit = {
    def checkStop(): Unit = if (intr.isStopScheduled) throw new Stopped
    checkStop()
    p.pm.info(s"${m.dirtyPages} pages hold unreferenced chunks")
    p.pm.info(task.optimizeMetadata(p.mainIS).toString)
    val logfiles = task.logfiles
    p.pm.onSweepPhaseStart(logfiles)
    val forced = forcedLogfiles(p, logfiles)
    var cleaned = Option.empty[AllCleanResult]
    logfiles.foreach { s =>
      checkStop()
      p.pm.onCollectionStart(s)
      val check = task.checkLogfile(s)
      p.pm.debug(s"Data file ${s.startOffset}: $check")
      val encrypt = p.crypt && !s.path.forall(f => Encryption.compareWithActiveHash(Encryption.getPasswordHashFromDDL(f)))
      if (forced(s) || encrypt || (p.mode == GcRecreateMode.None && p.rewrite(check))) {
        val free = s.path.fold(Long.MaxValue)(_.getParent.toFile.getUsableSpace)
        if (free - (s.maxOffset - s.startOffset) < p.minDiskSpace)
          throw GcDiskSpaceTooLowException(s"Free disk space of $free bytes is too low to rewrite data file ${s.startOffset}")
        // The index forgets the file first, so no backup links to a chunk it is about to lose.
        p.cleanIndex(s)
        val r = task.cleanLogfile(s, p.mainIS, encrypt)
        cleaned = Some(cleaned.fold(r)(_.merge(r)))
      }
      p.pm.onProgress(s)
    }
    cleaned.foreach(r => p.pm.info(s"Metadata: ${r.metadata} Data: ${r.rawdata}"))
    p.pm.onFinish()
  }

  /**
   * The data files the re-create mode rewrites whatever they hold: All; File: the one named;
   * Older: those before the one named; Last (and None, with a count other than -1): the last n.
   */
  private[this] def forcedLogfiles(p: GCParams, logfiles: Seq[BackingStoreSnapshot]): BackingStoreSnapshot => Boolean = {
    val f = p.filename.map(_.trim).getOrElse("-1")
    val file = if (f.endsWith(".ddl")) f else f + ".ddl"
    def name(s: BackingStoreSnapshot) = s.path.map(_.getFileName.toString).getOrElse("")
    lazy val last = Try(f.toInt).toOption.filter(_ > 0).map(n => logfiles.takeRight(n).toSet).getOrElse(Set.empty)
    p.mode match {
      case GcRecreateMode.All => _ => true
      case GcRecreateMode.File => s => name(s) == file
      case GcRecreateMode.Older => s => f != "-1" && name(s) < file
      case GcRecreateMode.Last | GcRecreateMode.None => s => last.contains(s)
      case _ => _ => false
    }
  }
}

/**
 * The chunks the mark step found referenced, as (hash, page) pairs in Bloom filters: the sweep's
 * chunk filter. Pages past `maxPageId` count as referenced throughout. `meter` takes the sweep's
 * page counts.
 */
final class LiveChunks(bfs: Array[BloomFilter], maxPageId: PageId, val meter: GcProgressMeter)
  extends MetadataRewriter.ChunkFilter {

  private[this] def key(hash: Array[Byte], pageId: PageId) = {
    val k = hash.clone()
    SHA1.xor1(k, pageId)
    k
  }

  // Byte 16 is in neither hash the filters use.
  private[this] def filter(k: Array[Byte]) = bfs((k(16) & 0xff) % bfs.length)

  def add(hash: Array[Byte], pageId: PageId): Unit = {
    val k = key(hash, pageId)
    val f = filter(k)
    f.synchronized(f.insert(k)(SHA1))
  }

  override def apply(hash: Array[Byte], pageId: PageId): Boolean = pageId > maxPageId || {
    val k = key(hash, pageId)
    val f = filter(k)
    f.synchronized(f.maybeContained(k)(SHA1))
  }
}
