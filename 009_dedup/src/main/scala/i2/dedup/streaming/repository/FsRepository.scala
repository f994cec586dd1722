package i2.dedup.streaming.repository

import java.nio.ByteBuffer
import java.nio.charset.StandardCharsets.UTF_8
import java.nio.file.{Files, Path, StandardCopyOption}
import java.util.Date
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong

import com.twitter.util.{Future => TwitterFuture}
import i2.dedup.DirectAllocator
import i2.dedup.repo2._
import i2.dedup.repo2.fs.{FsBackingStore, FsBackingStoreHandle, LogfileDirectory, PathUtil}
import i2.dedup.streaming.ImageHeaderIO
import i2.dedup.streaming.indexing.Strategy
import i2.dedup.streaming.job.SoftIntr
import i2.dedup.streaming.newgc.GcSweepTask
import i2.dedup.streaming.server.DedupServerInstance
import i2.dedup.streaming.thrift.{DedupImageHeader, ObjectMetadata}
import i2.dedup.util.Logging

import scala.collection.JavaConverters._
import scala.collection.immutable.TreeMap
import scala.util.Try

object FsRepository {
  /** Chunks per page. */
  val DefaultPageChunks: Int = 256

  /** Bytes of a page's chunks (one formatter buffer). */
  val DefaultPageSize: Int = 1 << 20

  /** A page directory of the most entries a page may hold, as a chunk. */
  val PageHeaderBufferSize: Int =
    DefaultFormatter.rawChunkSize(17 + 28 * PageFormatter.MAX_ENTRIES)

  /** A chunk directory of a data file's header or of a hash-tree node, as a chunk. */
  val ChunkDirBufferSize: Int = DefaultFormatter.chunkdirBuffer(Constants.LOGFILE_CAPACITY).capacity()

  private final case class Range(start: Long, until: Long) extends DataRange
}

/**
 * The repository in a directory: pages in the data files of `<baseDir>/data` (FsBackingStore),
 * object headers in `<baseDir>/object/<oid>`; deleted files go to `<trashDir>/data` and
 * `<trashDir>/object` until purged. The page table (page id -> offset of its latest copy) is
 * read from the data files at boot and kept as pages are written. A page holds at most `pageSize`
 * chunks.
 */
final class FsRepository(baseDir: Path, trashDir: Path, minUsableSpace: Long,
                         pageSize: Int = FsRepository.DefaultPageChunks)
  extends Repository with MetadataRepository with Logging {
  import FsRepository._

  val dataDir: Path = baseDir.resolve("data")
  val objectDir: Path = baseDir.resolve("object")
  val lostnFoundDir: Path = baseDir.resolve("lostnfound")
  private[this] val logfileTrashDir = trashDir.resolve("data")
  private[this] val objectTrashDir = trashDir.resolve("object")

  Seq(dataDir, objectDir).foreach(PathUtil.createDirectoryIfNotExists)

  private[this] val pageTable = new ConcurrentHashMap[java.lang.Long, java.lang.Long]()
  private[this] val maxPageId = new AtomicLong(0L)

  /** GC's page locks; write sessions' trackers are merged into it when GC starts. */
  private[this] val gcTracker: PageTracker = new ConcurrentPageTracker()

  private[this] val store = FsBackingStore(dataDir, minUsableSpace)
  private[this] var lostnFound: Option[FsBackingStore] = None

  private[this] val bootHandler = new FsBackingStore.BootHandler {
    def updatePageEntry(pageId: PageId, offset: Long): Unit = setPage(pageId, offset)

    def handleError(range: DataRange, e: Throwable): Boolean = {
      logger.error(s"Data file at ${range.start} is damaged, repairing it: $e")
      Try(repair(range)).map { r => logger.info(s"Repaired data file at ${range.start}: $r") }.isSuccess
    }
  }
  store.boot(bootHandler)
  logger.info(s"Repository at $baseDir: ${pageTable.size} pages, max page id ${maxPageId.get}")

  private[this] def setPage(pageId: PageId, offset: Long): Unit = {
    pageTable.put(pageId, offset)
    maxPageId.accumulateAndGet(pageId, math.max(_, _))
  }

  private[this] def offsetOf(pageId: PageId): Long = {
    val o = pageTable.get(pageId)
    if (o == null) throw new PageNotFoundException(pageId)
    o
  }

  /** Writes a page to `bs`; pages of the repository itself enter the page table. */
  private[this] def writer(bs: FsBackingStore, table: Boolean) =
    (blockHash: Array[Byte], header: ByteBuffer, body: ByteBuffer, pageId: PageId) => {
      val offset = bs.append(blockHash, header, body, pageId, body)
      if (table) {
        setPage(pageId, offset)
        if (Encryption.bGotPasswd) noteKey(LogfileDirectory.logfileName(offset >>> Constants.LOGFILE_OFFSET_SHIFT))
      }
      offset
    }

  /** Readers decrypt the chunks of a data file with its key from ddlCryptMap: a file written now has the active one. */
  private[this] def noteKey(file: String): Unit = DedupServerInstance.synchronized {
    if (!DedupServerInstance.ddlCryptMap.get(file).contains(Encryption.activeKey))
      DedupServerInstance.ddlCryptMap += file -> Encryption.activeKey
  }

  private[this] def formatter(buffer: ByteBuffer, pageId: PageId): Formatter =
    new Limited(new PageFormatter(pageId, buffer, writer(store, table = true)))

  /** A formatter that takes at most pageSize chunks. */
  private final class Limited(f: Formatter) extends Formatter {
    private[this] var n = 0
    def pageId: PageId = f.pageId
    def canAppend(bytes: Int): Boolean = n < pageSize && f.canAppend(bytes)
    def append(c: Chunk.Type): Unit = { f.append(c); n += 1 }
    def appendMeta(identityHash: Array[Byte], contentHash: Array[Byte], payload: ByteBuffer): Unit = {
      f.appendMeta(identityHash, contentHash, payload)
      n += 1
    }
    def writeDown: (Long, PageDirectory) = f.writeDown
  }

  private[this] def newPageId(): PageId = maxPageId.incrementAndGet()

  private[this] def lostnFoundFormatter(buffer: ByteBuffer, pageId: PageId): Formatter = synchronized {
    if (lostnFound.isEmpty) {
      PathUtil.createDirectoryIfNotExists(lostnFoundDir)
      lostnFound = Some(FsBackingStore(lostnFoundDir, minUsableSpace))
    }
    new Limited(new PageFormatter(pageId, buffer, writer(lostnFound.get, table = false)))
  }

  // ---------------------------------------------------------------- Repository

  override def newHandle: RepositoryHandle = new Handle

  override def newReadonlyHandle: ReadonlyRepositoryHandle = new Handle

  override def affectedRange(offset: Long): DataRange = store.affectedRange(offset)

  override def listLogFiles(skipCurrent: Boolean, countSize: Boolean): TreeMap[Long, FsBackingStore.Logfile] =
    store.getListLogFiles(skipCurrent, countSize)

  override def repair(range: DataRange): RepairReport = {
    val helper = new RepairHelper(DirectAllocator.allocate(DefaultPageSize), formatter, lostnFoundFormatter)
    try store.repair(range, RepairReport(0L, Nil, Nil))(helper)
    finally {
      helper.cleanup()
      synchronized(lostnFound.foreach(_.close()))
    }
  }

  override def flush(): Unit = store.close()

  override def needFlush(threshold: Long): Boolean = store.needFlush(threshold)

  override def close(): Unit = {
    store.close()
    synchronized(lostnFound.foreach(_.close()))
  }

  override def purge(logfilesOlderThan: Date): (Long, Int, Int) = {
    def purgeDir(dir: Path): (Long, Int) =
      if (!Files.isDirectory(dir)) (0L, 0)
      else {
        val s = Files.list(dir)
        try {
          s.iterator().asScala.toList
            .filter(p => Files.getLastModifiedTime(p).toMillis < logfilesOlderThan.getTime)
            .foldLeft((0L, 0)) { case ((bytes, n), p) =>
              val size = PathUtil.size(p).getOrElse(0L)
              logger.info("Purging {}", p)
              Files.delete(p)
              (bytes + size, n + 1)
            }
        } finally s.close()
      }
    val (logBytes, logs) = purgeDir(logfileTrashDir)
    val (objBytes, objs) = purgeDir(objectTrashDir)
    (logBytes + objBytes, logs, objs)
  }

  override def stats(): Repository.Stats = {
    def text(names: String*) = names.map(baseDir.resolve).find(Files.isRegularFile(_))
      .map(p => new String(Files.readAllBytes(p), UTF_8).trim).getOrElse("")
    val trash = if (!Files.isDirectory(logfileTrashDir)) 0L else {
      val s = Files.list(logfileTrashDir)
      try s.iterator().asScala.map(PathUtil.size(_).getOrElse(0L)).sum finally s.close()
    }
    val objects = listObjectIds.toSeq.flatMap(id => Try(getObject(id).stat).toOption)
    Repository.Stats(
      label = text("label.si3", "label"),
      uuid = text("uuid.si3", "uuid"),
      path = baseDir.toString,
      size = store.stats.size,
      trash = trash,
      newBytes = objects.map(_.newBytes).sum,
      totalBytes = objects.map(_.totalBytes).sum,
      objCount = objects.size)
  }

  override def fullSnapshot: Snapshot = snapshot(store.mkSnapshot(None))

  override def incrementalSnapshot(startOffset: Long): Snapshot = snapshot(store.mkSnapshot(Some(startOffset)))

  private[this] def snapshot(s: BackingStoreSnapshot): Snapshot = {
    val max = maxPageId.get
    new Snapshot {
      val range: DataRange = Range(s.startOffset, s.maxOffset)
      val maxPageId: Long = max
      def foreach(cb: (Long, Chunk.Type) => Unit): Unit = s.enumerate(cb)
      def segments: Seq[BackingStoreSnapshot] = s.segments
    }
  }

  /** Data files put into the data folder while the repository runs (an S3 download) join it as at boot: a snapshot of them. */
  def joinAddedDataFiles(): Snapshot = snapshot(store.bootAdded(bootHandler))

  override def isPageCovered(range: DataRange, pageId: PageId): Boolean = {
    val offset = offsetOf(pageId)
    range.start <= offset && offset < range.until
  }

  override def getPageOffset(pageId: PageId): Option[Long] = Option(pageTable.get(pageId)).map(_.longValue)

  /**
   * GC runs with the page locks of a tracker that holds every page the write sessions refer to:
   * the mark step locks the pages it means to change, the sweep step works on what it marked.
   */
  override def performGC[MarkResult, SweepResult](
    intr: SoftIntr,
    markStep: (SoftIntr, PageLockFun) => TwitterFuture[(SweepInput, MarkResult)])
   (sweepStep: (MarkResult, GCKaczmarekTask) => TwitterFuture[SweepResult]): TwitterFuture[SweepResult] = {
    gcTracker.merge()
    markStep(intr, gcTracker).flatMap { case (input, mark) =>
      sweepStep(mark, gcTask(input))
    }.ensure(gcTracker.reset())
  }

  /** The sweep on the data files; a data file it has rewritten goes to the trash. */
  protected def gcTask(input: SweepInput): GCKaczmarekTask =
    new GcSweepTask(this, input._1, input._2, input._3,
      range => store.moveLogfileForDelete(logfileTrashDir, range, isGc = true),
      pageId => pageTable.remove(pageId), gcTracker.unlock)

  // ---------------------------------------------------------------- MetadataRepository

  override def listObjectIds: Set[String] = {
    val s = Files.list(objectDir)
    try s.iterator().asScala.filter(Files.isRegularFile(_)).map(_.getFileName.toString).toSet
    finally s.close()
  }

  override def existsObject(id: String): Boolean = Files.isRegularFile(objectDir.resolve(id))

  override def getObject(id: String): DedupImageHeader = {
    val p = objectDir.resolve(id)
    if (!Files.isRegularFile(p)) throw new ObjectNotFoundException(id)
    ImageHeaderIO.read(Files.readAllBytes(p))
  }

  override def updateObject(id: String, hdr: DedupImageHeader): Unit = synchronized {
    val p = objectDir.resolve(id)
    val tmp = objectDir.resolve(s".$id.tmp")
    Files.write(tmp, ImageHeaderIO(hdr))
    Files.move(tmp, p, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE)
  }

  override def updateObjectKv(id: String, key: String, value: ByteBuffer): DedupImageHeader = synchronized {
    val hdr = getObject(id)
    val kvs = hdr.stat.kvs.getOrElse(Map.empty[String, ByteBuffer]) + (key -> value)
    val hdr2 = hdr.copy(stat = hdr.stat.copy(kvs = Some(kvs)))
    updateObject(id, hdr2)
    hdr2
  }

  override def deleteObject(id: String, objStats: ObjectMetadata = null): Unit = synchronized {
    val p = objectDir.resolve(id)
    if (Files.isRegularFile(p)) {
      PathUtil.createDirectoryIfNotExists(objectTrashDir)
      val dest = objectTrashDir.resolve(id)
      Files.move(p, dest, StandardCopyOption.REPLACE_EXISTING)
      // The trash keeps the file until purge; its age counts from the delete.
      dest.toFile.setLastModified(System.currentTimeMillis())
      logger.info("Deleted object {}", id)
    }
  }

  // ---------------------------------------------------------------- handles

  /** Both handle kinds; one thread at a time (the data file reader is not shared). */
  private final class Handle extends RepositoryHandle with ReadonlyRepositoryHandle {
    private[this] val bs = new FsBackingStoreHandle(dataDir, minUsableSpace)

    override def newFormatterBuffer: ByteBuffer = DirectAllocator.allocate(DefaultPageSize)

    override def newFormatter(formatterBuffer: ByteBuffer): Formatter = formatter(formatterBuffer, newPageId())

    override def replacementFormatter(formatterBuffer: ByteBuffer, pageId: PageId): Formatter =
      formatter(formatterBuffer, pageId)

    override def readChunk(buffer: ByteBuffer, offset: Long): Chunk.Type = bs.readChunk(buffer, offset)

    override def chunkSize(offset: Long): Int = bs.readChunk(offset)(_.bytesOnPage)

    override def newPageHeaderBuffer: ByteBuffer = DirectAllocator.allocate(PageHeaderBufferSize)

    override def newChunkDirBuffer: ByteBuffer = DirectAllocator.allocate(ChunkDirBufferSize)

    /** None while GC holds the page. */
    override def readPage(buffer: ByteBuffer, pageId: PageId): Option[PageDirectory] = {
      val offset = offsetOf(pageId)
      if (gcTracker.isLocked(pageId)) None
      else Some(bs.readPageDirectory(buffer, offset))
    }

    override def readDirectory(buffer: ByteBuffer, offset: Long): Option[PageDirectory] =
      Some(bs.readPageDirectory(buffer, offset)).filterNot(d => gcTracker.isLocked(d.pageId))

    override def pageOffset(pageId: PageId): Option[Long] = Some(offsetOf(pageId))

    /** True when the page's latest copy is not the one at `offset` (or the page is gone). */
    override def pageOverwritten(pageId: PageId, offset: Long): Boolean =
      !getPageOffset(pageId).contains(offset)

    override def referencePage(pageId: PageId): Boolean = gcTracker.reference(pageId)

    override def isPageLocked(pageId: PageId): Boolean = gcTracker.isLocked(pageId)

    override def isTrackingEnabled: Boolean = gcTracker.isTrackingEnabled()

    override def unindexPage(pageId: PageId, dir: PageDirectory, index: Strategy): Unit =
      index.drop(offsetOf(pageId), dir)

    override def isPageCovered(s: Snapshot, pageId: PageId): Boolean = {
      val offset = offsetOf(pageId)
      s.range.start <= offset && offset < s.range.until
    }

    override def close(): Unit = bs.close()
  }
}
