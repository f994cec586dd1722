/*
 * Keeps an append-only store of numbered data files in one folder, where each file's id, shifted
 * left by LOGFILE_OFFSET_SHIFT, gives the absolute offset of its first byte. Appends go to one
 * open writable file and return absolute offsets, rolling to a new file when the open one is full,
 * missing or the password check fails. Boot reads every file's page directory, repairing
 * unreadable files, and reports each page's absolute offset through a BootHandler. Snapshots,
 * trash moves and repairs all share the in-memory file map, total size and current id, which are
 * changed under the store's lock.
 */
package i2.dedup.repo2.fs

import java.io.File
import java.nio.ByteBuffer
import java.nio.file.{ Path, Files }
import java.util.Date
import collection.immutable.TreeMap
import collection.mutable
import collection.JavaConverters._
import mutable.ArrayBuffer
import i2.dedup.repo2._
import i2.dedup.repo2.GeneralEventer.RepositoryBooted
import i2.dedup.repo2.GeneralEventer.DataFileDeleted
import i2.dedup.util.Logging
import org.slf4j.LoggerFactory

object FsBackingStore extends Logging {
  /**
   * Callbacks used by boot: updatePageEntry receives each page found with its absolute offset, and
   * handleError decides after a failed fast repair whether boot goes on (true) or rethrows
   * (false).
   */
  trait BootHandler {
    def updatePageEntry(pageId: PageId, offset: Long)
    def handleError(range: DataRange, e: Throwable): Boolean
  }

  private final case class Range(start: Long, until: Long) extends DataRange

  /**
   * start is the absolute offset of the file's first byte; a size of -1 marks the file that is
   * still open for writing, whose length is not yet known.
   */
  final case class Logfile(start: Long, size: Long, path: Path) {
    require(start >= 0)
    require(size >= -1)
    def id = start >>> Constants.LOGFILE_OFFSET_SHIFT

    lazy val range: DataRange = Range(start, start + size)

    def fileName = path.getFileName.toString

    def length = size
  }

  type DataFile = Logfile

  /**
   * Needed so that newLogfiles.max in boot compiles, since the tuple ordering of (Long, Logfile)
   * entries needs an Ordering for Logfile as well as for Long.
   */
  private implicit object LogfileOrdering extends Ordering[Logfile] {
    override def compare(l: Logfile, r: Logfile) = l.start.compare(r.start)
  }

  def apply(path: Path, minUsableSpace: Long) = new FsBackingStore(path, minUsableSpace)
}

/**
 * Construction runs init, which scans basedir for existing files; boot must be called afterwards
 * to load their page directories.
 */
final class FsBackingStore(basedir: Path, minUsableSpace: Long) extends BackingStore with Logging {
  import Constants._
  import FsBackingStore._

  /**
   * Keyed by each file's start offset, so from(offset) returns the files at or after that offset
   * in order.
   */
  private[this] type LogfileSet = TreeMap[Long, Logfile]

  /**
   * One chunk-directory buffer shared by every writable file this store opens, since only one is
   * open at a time.
   */
  private[this] val ofileBuffer = DefaultFormatter.chunkdirBuffer(LOGFILE_CAPACITY)
  /**
   * Null whenever no file is open for writing; close sets it back to null.
   */
  private[this] var ofile: WritableDataFile = _

  @volatile private var lastWrite = 0L
  /**
   * Set by each append and cleared when a new file is opened; with lastWrite it drives needFlush.
   */
  @volatile private var dirty = false
  /**
   * -1 means the folder held no data files, so the first new file gets id 0.
   */
  var currentOfileId = -1L
  private[this] var logs: LogfileSet = _

  /**
   * Sum of file sizes read from disk plus bytes appended since; moveLogfileForDelete subtracts
   * removed files.
   */
  @volatile private[this] var size = 0L

  var pswdHash = new Array[Byte](Constants.PSWD_HASH_SIZE)

  init()
  private val gcLogger = LoggerFactory.getLogger("GcProgressMeter")
  /**
   * Boots in two passes: the first loads the files present at startup, and repairs during it may
   * write new files; those with ids above the previous maximum are then booted too. For example,
   * with prevMaxLogfileId 4 the second pass takes files starting at 5 << LOGFILE_OFFSET_SHIFT.
   */
  def boot(repair: BootHandler) {
    logger.info("Opening Repository at %s. maxLogfileId: %d size: %d".format(
      basedir, currentOfileId, size))
    logger.info("Check usable disk space for repository")
    if (getUsableDiskSpace() < minUsableSpace) {
      val errorMessage = ("Free disk space is too low to start deduplication service. Free space of %s is below configured minfree space of %s")
        .format(formatBytesAsGigabytes(getUsableDiskSpace()), formatBytesAsGigabytes(minUsableSpace))
      throw DiskSpaceTooLowException(errorMessage)
    }
    val existingLogfiles = logs
    val prevMaxLogfileId = currentOfileId

    boot(existingLogfiles)(repair)

    // Finishes any file opened during the first pass so its entry carries its real size before it
    // is booted.
    this.close()
    val newLogfiles = logs.from(((prevMaxLogfileId + 1L) << Constants.LOGFILE_OFFSET_SHIFT))
    newLogfiles.foreach { logfile => logger.info("Found repaired logfile " + logfile) }
    boot(newLogfiles)(repair)

    if (!newLogfiles.isEmpty && currentOfileId != newLogfiles.max._2.id) {
      // crash here. it means we had a double fault (during normal operation and recovery)
      throw new RuntimeException("Cannot boot repository. Double-Repair happened.")
    }

    logger.info("boot(): size: %d max logfile: %d".format(size, currentOfileId))
    GeneralEventer.publishEvent(RepositoryBooted)
  }

  /**
   * Data files put into the folder while the store runs (an S3 download) join it as boot joins them, after
   * the open file is finished. Returns a snapshot of them.
   */
  def bootAdded(repair: BootHandler): BackingStoreSnapshot = synchronized {
    // Finishing the open file first gives it its real size in logs and keeps it out of the added
    // set.
    close()
    val added = listLogfiles().filter { case (start, _) => !logs.contains(start) }
    for ((start, log) <- added) {
      logs += start -> log
      size += log.size
      currentOfileId = math.max(currentOfileId, log.id)
    }
    boot(added)(repair)
    mkSnapshot(0L, maxOffset, None, added)
  }

  private[this] def boot(logfiles: LogfileSet)(repair: BootHandler) {
    // Checks the whole store, not the given set: with no files at all nothing is read.
    if (logs.isEmpty) return

    val paths = logfiles.map { case (_, logfile) => LogfileDirectory.logfilePath(basedir, logfile.id) }
    new PageRemover().inspectLogFiles(paths)

    val handle = new FsBackingStoreHandle(basedir, minUsableSpace)

    // opens the page directory of a logfile, repairing the logfile if it cannot be read
    def readPagedir(log: Logfile): Option[ChunkDir] = {
      try {
        Some(handle.pageDirectory(log.id))
      } catch {
        case e: Throwable =>
          handle.close()
          logger.error("Failed to open logfile %d at boot time: %s".format(log.id, e))
          logger.debug("Stacktrace: ", e)
          logger.info("Starting fast data repair on logfile " + log.id)
          try {
            repairLogfile(log.id)
          } catch {
            case e: Throwable =>
              logger.error("Fast data repair failed. Trying real data repair.")
              val cont = repair.handleError(log.range, e)
              if (!cont) {
                // Resets the stack trace to this point before rethrowing, which aborts the whole
                // boot.
                e.fillInStackTrace()
                throw e
              }
          }
          try {
            Some(handle.pageDirectory(log.id))
          } catch {
            case _: DataFileNotFoundException =>
              logger.warn("Original ddl {} was deleted after repair. Ignoring", log.id)
              None
          }
      }
    }

    try {
      logfiles foreach {
        case (offsetCorrection, log) =>
          // Map keys and file ids must agree, since the key is added to every relative page offset
          // below.
          assert(offsetCorrection == log.id << LOGFILE_OFFSET_SHIFT)
          readPagedir(log) foreach { dir =>
            dir.sample(1) { (hash, pageId, relOffset, _ctype) =>
              // For file id 3 and relative offset 100, the page is reported at (3 <<
              // LOGFILE_OFFSET_SHIFT) + 100.
              val absOffset = offsetCorrection + relOffset
              repair.updatePageEntry(pageId, absOffset)
            }
          }
      }
    } finally {
      handle.close()
    }
  }

  /**
   * Clears the in-file bits to get the start of the file holding the offset and spans one full
   * file; for a mask of 0xFF, offset 0x1234 gives 0x1200 until 0x1300.
   */
  override def affectedRange(offset: Long): DataRange = {
    val start = offset & ~Constants.LOGFILE_OFFSET_MASK
    val until = start + Constants.LOGFILE_OFFSET_MASK + 1
    Range(start, until)
  }

  def affectedLogfile(logfileId: Long): DataRange = {
    val offset = logfileId << Constants.LOGFILE_OFFSET_SHIFT
    affectedRange(offset)
  }

  override def stats = new BackingStore.Stats(size)

  def newLogfile() { synchronized { unsafeNewLogfile() } }

  /**
   * True only when appends are unflushed and at least threshold ms have passed since the last
   * write; with threshold 5000 and a write 6000 ms ago it returns true.
   */
  def needFlush(threshold: Long) = dirty && System.currentTimeMillis - lastWrite >= threshold

  def isDirty = dirty

  /**
   * Counts every file's size from disk and takes the highest id as current; files are not opened
   * here.
   */
  private[this] def init() {
    currentOfileId = -1L
    logs = listLogfiles()
    for ((_, log) <- logs) {
      size += log.size
      currentOfileId = math.max(currentOfileId, log.id)
    }
  }

  /**
   * Folds the directory listing into a map ordered by start offset; a file whose size cannot be
   * read counts as 0, countSize false gives every entry size 0, and skipCurrent drops the current
   * file.
   */
  private[this] def listLogfiles(skipCurrent: Boolean = false, countSize: Boolean = true) = {
    (TreeMap.empty[Long, Logfile] /: LogfileDirectory.list(basedir)) {
      case (ts, (id, path)) =>
        val start = id << LOGFILE_OFFSET_SHIFT
        val log = Logfile(start, if (countSize) PathUtil.size(path).getOrElse(0L) else 0, path)
        if (skipCurrent && currentOfileId == id) ts else ts + (start -> log)
    }
  }

  def getListLogFiles(skipCurrent: Boolean = false, countSize: Boolean = true) = synchronized {
    listLogfiles(skipCurrent, countSize)
  }

  private[this] def fakeLogfile(startOffset: Long) = {
    Logfile(startOffset & ~LOGFILE_OFFSET_MASK, -1, null)
  }

  /**
   * Gives the absolute end of written data, the current file's size on disk plus its start offset;
   * with current id 2 and 500 bytes on disk it returns (2 << LOGFILE_OFFSET_SHIFT) + 500.
   */
  private[this] def maxOffset() = {
    if (currentOfileId == -1L) 0L else {
      val coid = currentOfileId
      val path = LogfileDirectory.logfilePath(basedir, coid)
      val filesize = synchronized { PathUtil.size(path).getOrElse(0L) }
      logger.info("maxOffset: path = %s ; size = %s".format(path, filesize))
      filesize + (coid << LOGFILE_OFFSET_SHIFT)
    }
  }

  /**
    * creates a new object file.
    */
  private[this] def unsafeNewLogfile() {
    close()
    dirty = false
    ofile = newObjectFile(currentOfileId + 1)
    lastWrite = System.currentTimeMillis()
    currentOfileId += 1
    val log = Logfile(currentOfileId << LOGFILE_OFFSET_SHIFT,
      -1,
      LogfileDirectory.logfilePath(basedir, currentOfileId))
    logs += log.start -> log
    size += ofile.position
  }

  /**
   * Retries exactly once after an IncompleteWriteException, first truncating the partial write or,
   * if that is not possible, rolling to a new file; a second failure propagates. Read-only views
   * share content but keep their own positions, so the retry reads the caller's buffers from where
   * they started.
   */
  final def append(blockHash: Array[Byte], header: ByteBuffer, body: ByteBuffer,
    pageId: PageId, bodyCopy: ByteBuffer = ByteBuffer.allocate(0)): Long = {
    synchronized {
      try {
        unsafeAppend(blockHash, header.asReadOnlyBuffer(), body.asReadOnlyBuffer(), pageId, bodyCopy.asReadOnlyBuffer())
      } catch {
        case e: IncompleteWriteException =>
          // we are safe here. state is recoverable
          val offset = (currentOfileId << LOGFILE_OFFSET_SHIFT) + size
          if (ofile != null && ofile.canTruncate) {
            logger.error("Failed to complete write request at offset %d. Re-Trying... ".format(offset) + e)
            ofile.truncate()
          } else {
            logger.error("Failed to complete write request at offset %d. Opening new file and retrying write... ".format(offset) + e)
            unsafeNewLogfile()
          }
          unsafeAppend(blockHash, header.asReadOnlyBuffer(), body.asReadOnlyBuffer(),
            pageId, bodyCopy.asReadOnlyBuffer())
      }
    }
  }

  /**
   * Caller must hold the lock. Rolls to a new file when none is open, when the bytes do not fit or
   * when the password check fails, then appends and counts header plus body bytes into size.
   */
  private[this] def unsafeAppend(blockHash: Array[Byte], header: ByteBuffer, body: ByteBuffer,
    pageId: PageId, bodyCopy: ByteBuffer = ByteBuffer.allocate(0)): Long = {
    val newBytes = header.remaining() + body.remaining()
    if (ofile == null) {
      logger.info("ofile == null, create new log file.")
      unsafeNewLogfile()
    }
    if (!ofile.canAppend(newBytes)) {
      logger.info("DDL is full, create new log file.")
      unsafeNewLogfile()
    }
    if (!Encryption.checkPassword) {
      logger.info("Unable to check crypt password, create new log file.")
      unsafeNewLogfile()
    }
    val offset = ofile.append(blockHash, pageId, ChunkType.Page, header.asReadOnlyBuffer(),
      body.asReadOnlyBuffer(), bodyCopy.asReadOnlyBuffer())
    lastWrite = System.currentTimeMillis()
    dirty = true
    size += newBytes
    // The relative offset must not touch the id bits, so the OR below equals addition: for id 3
    // and relative offset 0x40 the result is (3 << LOGFILE_OFFSET_SHIFT) | 0x40.
    assert(((currentOfileId << LOGFILE_OFFSET_SHIFT) & offset) == 0L)
    offset | (currentOfileId << LOGFILE_OFFSET_SHIFT)
  }

  /**
   * Does nothing when no file is open. The local size shadows the field, so finishing records the
   * file's final length in logs without changing the store's running total.
   */
  def close() {
    if (ofile != null) {
      val hash = Encryption.getHash(basedir.getParent.resolve("hashFile.si3"))
      val size = ofile.finish(hash.getBytes)
      ofile = null
      val log = Logfile(currentOfileId << LOGFILE_OFFSET_SHIFT,
        size,
        LogfileDirectory.logfilePath(basedir, currentOfileId))
      logs += log.start -> log
    }
  }

  def maxLogfileId = currentOfileId

  /**
   * The file id is taken from the range's start; only this overload refuses to move the file being
   * written.
   */
  def moveLogfileForDelete(trashDir: Path, range: DataRange, isGc: Boolean): Long = {
    val logfileId = range.start >>> Constants.LOGFILE_OFFSET_SHIFT
    if (logfileId == currentOfileId) throw new RuntimeException("Cannot trash current logfile!")
    moveLogfileForDelete(trashDir, logfileId, isGc)
  }

  def moveLogfileForDelete(trashDir: Path, logfileId: Long, isGc: Boolean): Long = {
    val src = LogfileDirectory.logfilePath(basedir, logfileId)
    // Measured before the move because the source path no longer exists afterwards; the returned
    // count is the bytes freed.
    val srcSize = PathUtil.size(src).getOrElse(0L)
    val dest = trashDir.resolve(src.getFileName)
    PathUtil.createDirectoryIfNotExists(trashDir)
    logger.info("Renaming data file: {} -> {}", src, dest)
    if (isGc) gcLogger.info("Renaming data file: " + src + " -> " + dest)
    new File(src.toString).setLastModified(new Date().getTime)
    Files.move(src, dest)
    logger.info("Scheduling logfile %d (%s) for deletion".format(logfileId, src))
    synchronized {
      size -= srcSize
      logs -= logfileId << LOGFILE_OFFSET_SHIFT
    }
    GeneralEventer.publishEvent(DataFileDeleted(src))
    srcSize
  }

  /**
   * Rebuilds a file's page directory by scanning every chunk after the header and recording each
   * page's hash, id and offset, then writes a new header; non-page chunks are skipped.
   */
  def repairLogfile(logfileId: Long) {
    logger.info("Repairing logfile " + LogfileDirectory.logfilePath(basedir, logfileId))
    val buffer = DefaultFormatter.chunkdirBuffer(LOGFILE_CAPACITY)
    val formatter = DefaultFormatter.chunkDirFormatter(logfileId, buffer)
    val path = LogfileDirectory.logfilePath(basedir, logfileId)
    val ofile = new ReadonlyDataFile(ByteBuffer.allocate(0x20000), DefaultFormatter.chunkdirBuffer(LOGFILE_CAPACITY), path)
    try {
      ofile.enumerate(Constants.HDR_SIZE) {
        case (offset, Chunk.Page(buffer, hash)) =>
          val page = DefaultFormatter.pageDirectory(offset, buffer)
          formatter.append(hash, page.pageId, offset, ChunkType.Page)
        case (offset, _) =>
        // skip
      }

      val (hash, header) = formatter.finish(0, Constants.ZERO_LEADID)
      val encryptPassHash = Encryption.getHash(basedir.getParent.resolve("hashFile.si3"))
      WritableDataFile.repairHeader(path, header, encryptPassHash.getBytes)
      logger.info("Successfully repaired logfile " + logfileId)
    } finally {
      ofile.close()
    }
  }

  /**
   * range.until is exclusive, hence the -1; if the range reaches the current file, a new file is
   * opened so the repaired data is no longer being appended to.
   */
  def repair[L](range: DataRange, l: L)(cb: (L, BackingStore.RepairType) => L): L = {
    val untilOfileId = (range.until - 1) >>> Constants.LOGFILE_OFFSET_SHIFT
    if (untilOfileId >= currentOfileId) newLogfile()
    val hdl = new FsBackingStoreHandle(basedir, minUsableSpace)
    try {
      hdl.repair(range, l)(cb)
    } finally {
      hdl.close()
    }
  }

  private[this] def newObjectFile(fileId: Long) = {
    logger.info("Check usable disk space before creating new object")
    if (getUsableDiskSpace() < minUsableSpace) {
      val errorMessage = ("Disk space is too low for safe writing. Cannot create a new object. Disk space of %s is below configured minfree space of %s")
        .format(formatBytesAsGigabytes(getUsableDiskSpace()), formatBytesAsGigabytes(minUsableSpace))
      logger.error(errorMessage)
      throw DiskSpaceTooLowException(errorMessage)
    }
    val path = LogfileDirectory.logfilePath(basedir, fileId)
    logger.info("Creating new object file " + path)
    // The formatter starts at 0, so offsets returned by the new file are relative to its start.
    new WritableDataFile(DefaultFormatter.chunkDirFormatter(0, ofileBuffer), path)
  }

  private def getUsableDiskSpace(): Long = {
    logger.debug("Get usable free disk space for path: " + basedir)
    new File(basedir.toString).getUsableSpace
  }

  /**
   * Integer division truncates, so 1.5 GiB is shown as "1 GB".
   */
  private def formatBytesAsGigabytes(bytes: Long) = {
    val giga = (1024 * 1024 * 1024)
    "%d GB".format(bytes / giga)
  }

  /**
   * Files are chosen from the start of the file holding the requested offset, before start is
   * clamped to the current end of data.
   */
  override def mkSnapshot(startOffset: Option[Long]): BackingStoreSnapshot = {
    var start: Long = startOffset.getOrElse(0L)
    val max = maxOffset
    val logfiles = logs.from(start & ~Constants.LOGFILE_OFFSET_MASK)
    if (start > max) start = max
    mkSnapshot(start, max, None, logfiles)
  }

  private[this] def mkSnapshot(start: Long, end: Long, path: Option[Path], logs: LogfileSet): BackingStoreSnapshot = {
    new Snapshot(start, end, path, logs,
      new FsBackingStoreHandle(basedir, minUsableSpace))
  }

  /**
   * newHandle is by-name, so every enumerate call and every segment opens its own handle.
   */
  final private class Snapshot(
      val startOffset: Long,
      val maxOffset: Long,
      val path: Option[Path],
      val logs: LogfileSet,
      newHandle: => FsBackingStoreHandle) extends BackingStoreSnapshot {

    require(startOffset <= maxOffset)

    override def enumerate(cb: (Long, Chunk.Type) => Unit) = {
      val handle = newHandle
      try {
        handle.enumerate(startOffset, maxOffset)(cb)
      } finally {
        handle.close()
      }
    }

    /**
     * One segment per file starting at or before maxOffset; an open file (size -1) runs to the
     * snapshot's end, and every end is clamped to it.
     */
    override def segments: Seq[BackingStoreSnapshot] = logs.toSeq.filter(_._2.start <= maxOffset).map {
      case (_, log) =>
        val end = if (log.size == -1) maxOffset else log.start + log.size
        new Snapshot(
          log.start,
          math.min(end, maxOffset),
          Some(log.path),
          TreeMap.empty,
          newHandle)
    }
  }

}

case class DiskSpaceTooLowException(message: String) extends java.io.IOException(message)
case class GcDiskSpaceTooLowException(message: String) extends java.io.IOException(message)

/**
 * Names each file by its start offset as 19 zero-padded digits plus ".ddl", and turns names back
 * into ids by shifting right.
 */
object LogfileDirectory {
  import Constants._

  private[this] lazy val LOGFILE_NAME_REGEX = """([0-9]+)\.ddl""".r

  final def logfilePath(basedir: Path, logfileId: Long) = {
    assert(logfileId >= 0)
    basedir.resolve(logfileName(logfileId))
  }

  final def logfileName(logfileId: Long) = "%019d.ddl".format(logfileId << LOGFILE_OFFSET_SHIFT)

  final def listIds(basedir: Path) = list(basedir).map(_._1)

  /**
   * Results follow the directory stream's order, which is unsorted; callers such as listLogfiles
   * sort them through a TreeMap.
   */
  final def list(basedir: Path): Iterable[(Long, Path)] = {
    val s = Files.newDirectoryStream(basedir, "*.ddl")
    try {
      val files: mutable.Buffer[(Long, Path)] = ArrayBuffer.empty
      val i = s.iterator().asScala
      (files /: i)((files, path) => files += (pathToId(path.getFileName.toString) -> path))
    } finally {
      s.close()
    }
  }

  private[this] def pathToId(filename: String) = filename match {
    case LOGFILE_NAME_REGEX(offset) => offset.toLong >>> LOGFILE_OFFSET_SHIFT
  }
}

/**
 * Declares creating a Formatter over a given buffer and closing the handle.
 */
trait LostnFoundHandle {
  def newFormatter(buffer: ByteBuffer): Formatter
  def close(): Unit
}
