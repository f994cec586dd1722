/*
 * Reads chunks from log files under basedir, addressing each by a global offset whose bits above
 * LOGFILE_OFFSET_SHIFT select the log file and whose low bits (LOGFILE_OFFSET_MASK) give the
 * position inside it. Only one file is open at a time: getOfile keeps it cached and closes it when
 * another id is asked for. The enumeration and visiting methods walk file ids and turn in-file
 * offsets back into global ones by adding the id shifted left. A file whose page directory fails
 * with a bad magic is repaired through a temporary FsBackingStore and then reopened.
 */
package i2.dedup.repo2.fs

import java.io.FileNotFoundException
import java.nio.ByteBuffer
import java.nio.file.Path
import i2.dedup.repo2._
import Chunk._
import i2.dedup.repo2.BackingStore.{RepairType, Lost, Recovered, Done}
import i2.dedup.util._

class FsBackingStoreHandle(basedir: Path, minUsableSpace: Long) extends BackingStoreHandle with Logging {
  import Constants._

  /**
   * Both buffers are handed to every ReadonlyDataFile that getOfile opens, and getOfile closes the
   * previous file before opening a new one.
   */
  private[this] val ofileBuffer = ByteBuffer.allocate(131072)
  private[this] val ofileDirBuffer = DefaultFormatter.chunkdirBuffer(LOGFILE_CAPACITY)

  /**
    * The following variables store the currently opened ofile.
    * The id will be -1 if no ofile is opened
    */
  private[this] var currentOfileId = -1L

  /**
   * Null whenever currentOfileId is -1, which close() restores.
   */
  private[this] var ofile: ReadonlyDataFile = null

  def readChunk[A](offset: Long)(c : Chunk.Type => A): A = {
    // For example, with offset (3 << LOGFILE_OFFSET_SHIFT) | 100, this gives ofileId 3 and
    // relOffset 100.
    val ofileId = offset >>> LOGFILE_OFFSET_SHIFT
    val relOffset = offset & LOGFILE_OFFSET_MASK

    try {
      getOfile(ofileId).read(relOffset, offset)(c)
    } catch {
      // The global offset, not the in-file one, is attached so the error names the chunk's full
      // address.
      case e: DataException => throw new CorruptionException(offset, e)
    }
  }

  override def readChunk(buffer: ByteBuffer, offset: Long): Chunk.Type = {
    readChunk(offset) { chunk ⇒
      // The limit caps the put at bytesOnPage bytes; flip then leaves the buffer readable from its
      // start up to the copied data, and the returned chunk of the same kind points at it.
      buffer.limit(buffer.position() + chunk.bytesOnPage)
      buffer.put(chunk.payload)
      buffer.flip()
      // TODO this is ugly
      chunk match {
        case x : Data       ⇒ x.copy(buffer)
        case x : Raw        ⇒ x.copy(buffer)
        case x : Page       ⇒ x.copy(buffer)
        case x : Refs       ⇒ x.copy(buffer)
        case x : Compressed ⇒ x.copy(buffer)
      }
    }
  }

  private[this] def getOfile(ofileId: Long): ReadonlyDataFile = {
    // Consecutive reads from the same file reuse the open handle; any other id closes it and opens
    // the new file.
    if (ofileId != currentOfileId) {
      close()
      ofile = new ReadonlyDataFile(ofileBuffer, ofileDirBuffer,
        LogfileDirectory.logfilePath(basedir, ofileId))
      currentOfileId = ofileId
    }

    ofile
  }

  final def enumerate(startOffset: Long, maxOffset: Long = Long.MaxValue)
    (cb: (Long, Chunk.Type) => Unit): Unit = {

    require(startOffset <= maxOffset)

    val minLogfileId = startOffset >>> LOGFILE_OFFSET_SHIFT
    val maxLogfileId = maxOffset >>> LOGFILE_OFFSET_SHIFT

    var relOffset = startOffset & LOGFILE_OFFSET_MASK
    // Offsets that fall inside the file header are moved up to the first chunk position.
    relOffset = relOffset.max(HDR_SIZE) // correct too small offsets

    // Ids below the start file are skipped and ids above the end file filtered out; a listed file
    // that has vanished only causes a log line.
    allLogfilesSorted.from(minLogfileId).withFilter(_ <= maxLogfileId).foreach { logfileId =>
      // Auf dem letzten relevanten Logfile muss man etwas aufpassen,
      // sonst enumeriert man eventuell zuviel (d.h. Chunks hinter limit)
      try {
        // Only the last file is cut short; for earlier files this relative limit is past any
        // in-file offset, so they are read to the end.
        val relMaxOffset = maxOffset - (logfileId << LOGFILE_OFFSET_SHIFT)
        // Only the file with startOffset's id starts at startOffset; other files start right after
        // their header.
        enumerateLogfile(logfileId, if (logfileId == minLogfileId) relOffset else HDR_SIZE,
          relMaxOffset)(cb)
      }
      catch {
        case e: FileNotFoundException =>
          logger.info("enumerate: ignoring this exception: ", e)
      }
    }
  }

  final def enumerateLogfile(logfileId: Long)
    (cb: (Long, Chunk.Type) => Unit): Unit = {

    enumerateLogfile(logfileId, HDR_SIZE, Long.MaxValue)(cb)
  }

  private[this] def enumerateLogfile(logfileId: Long, relOffset: Long,
                               maxOffset: Long)
                              (cb: (Long, Chunk.Type) => Unit): Unit = {

    logger.debug("enumerateLogfile: logfileId=%s rel=%s max=%s"
      .format(logfileId, relOffset, maxOffset))

    val offsetCorrection = logfileId << LOGFILE_OFFSET_SHIFT
    // Holds the last delivered chunk's in-file offset, so a DataException is reported at the
    // position reached before the failure.
    var offsetInDataFile = 0L

    try {
      getOfile(logfileId).enumerate(relOffset, maxOffset) { (offset, chunk) =>
        offsetInDataFile = offset
        cb(offset + offsetCorrection, chunk)
      }
    } catch {
      case e: DataException =>
        val realOffset = offsetCorrection + offsetInDataFile
        throw new CorruptionException(realOffset, e)
    }
  }

  def pageDirectory(ofileId: Long): ChunkDir = {
    try {
      getOfile(ofileId).pageDirectory
    } catch {
      case _: IllegalMagicException =>
        // After repair the rebuilt file is reopened and its directory read again.
        repairLogfile(ofileId).pageDirectory
    }
  }

  override def readPageDirectory(buffer: ByteBuffer, offset: Long): PageDirectory = {
    readChunk(buffer, offset) match {
      case Chunk.Page(body, _) => DefaultFormatter.pageDirectory(offset, body)
      case x => throw new IllegalChunkTypeException(ctype(x))
    }
  }

  // meh, List would be better. oder? dann aber .toList
  final def allLogfiles: Iterable[Long] = LogfileDirectory.listIds(basedir)

  private[this] def allLogfilesSorted: scala.collection.immutable.SortedSet[Long] = {
    import scala.collection.immutable.TreeSet
    // The TreeSet sorts ids ascending and collapses duplicates.
    allLogfiles.foldLeft(TreeSet.empty[Long])(_ + _)
  }

  def visitLogfiles[A](shallVisit: Long => Boolean)
                      (visitor: (ChunkDir, Long, Long) => A): Unit = {
    allLogfilesSorted.withFilter(shallVisit).foreach { logfileId =>
      val offsetCorrection = logfileId << LOGFILE_OFFSET_SHIFT
      visitor(pageDirectory(logfileId), offsetCorrection, logfileId)
    }
  }

  override def allPages(cb: (PageId, Long) => Unit): Unit = {
    // The Set removes duplicate ids, but files are visited in no fixed order.
    for { ofileId <- allLogfiles.foldLeft(Set.empty[Long])(_ + _) } {
      logger.debug(s"enumeratePages() ofileId = $ofileId")

      val offsetCorrection = ofileId << LOGFILE_OFFSET_SHIFT

      pageDirectory(ofileId).sample(1) { (_, pageId, offset, unused) =>
        // OR works here because the page offset occupies only the low bits below the file id.
        cb(pageId, offset | offsetCorrection)
      }
    }
  }

  private[this] def repairLogfile(ofileId: Long): ReadonlyDataFile = {
    logger.error( "Failed to load logfile {}. Repairing it now.",
      LogfileDirectory.logfilePath(basedir,ofileId))

    // The open file is released before the repair rewrites it.
    close()

    // The temporary store is closed in the finally block even when the repair throws.
    val bs = new FsBackingStore(basedir, minUsableSpace)
    try {
      bs.repairLogfile(ofileId)
    } finally {
      bs.close()
    }

    // open _new_ file
    getOfile(ofileId)
  }

  override def close(): Unit = {
    currentOfileId = -1L
    if (ofile ne null) {
      ofile.close()
      ofile = null
    }
  }

  def flushBuffers(): Unit = {
    // Flushing is the only operation here done under the handle's lock.
    this.synchronized {
      if (ofile ne null)
        ofile.flush()
    }
  }

  private[fs] def repair[L](range: DataRange, acc: L)(cb: (L, RepairType) => L): L = {
    val ofileId = range.start >>> LOGFILE_OFFSET_SHIFT
    // The range must start and end in the same file, or end in the next one, for instance exactly
    // at that file's start.
    require(ofileId + 1 >= (range.until >>> LOGFILE_OFFSET_SHIFT))
    require(ofileId <= (range.until >>> LOGFILE_OFFSET_SHIFT))

    var l = acc
    getOfile(ofileId).repairEnumerate {
      case Left((offset, lostBytes, error)) => l = cb(l, Lost(offset, lostBytes, error))
      case Right((offset, chunk)) => l = cb(l, Recovered(offset, chunk))
    }
    // Done is always passed last, and its callback result becomes the return value.
    cb(l, Done)
  }
}
