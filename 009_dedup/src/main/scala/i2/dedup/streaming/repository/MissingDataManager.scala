/*
 * Tracks pages with missing data in an in-memory map, kept in step with a text log whose lines
 * read "timestamp,pageId,hashOrNA,objectName". A page is either missing whole (the NA marker) or
 * has a list of missing chunk hashes. Reports update the map and append one line; removals filter
 * the map and rewrite the log, and the object-name removals rebuild the map by reparsing the
 * rewritten file. init must run before anything else, because it sets the log path and fills the
 * map, which starts as null. Updates to the map and the file lock on the object itself.
 */
package i2.dedup.streaming.repository

import java.io.PrintWriter

import i2.dedup.repo2.{ChunkHash, Hexer, PageId}
import java.nio.file._
import java.nio.ByteBuffer
import collection.JavaConverters._
import i2.dedup.util.Logging
import java.util.Arrays

import scala.io.Source

object MissingDataManager extends Logging {

  /**
   * Path of the recovery log; all file reads and writes go through it.
   */
  private var logfile: Path = null
  /**
   * Page id to missing data; assigned by every reload from the file, so it mirrors the log after
   * each object-name removal.
   */
  private var corruptedPages: Map[PageId, MissingData] = null

  /**
   * An absent log is created empty, so the load that follows yields an empty map instead of
   * failing to open the file.
   */
  def init(logfile: Path): Unit = {
    this.logfile = logfile
    if (Files.notExists(logfile))
      Files.createFile(logfile)
    loadCorruptedPagesFromFile()
  }

  def reportMissingPage(pageId: PageId, objectId: String): Unit = this.synchronized {
    // Page id -1 bypasses the duplicate check, so each report of it appends another line; other
    // pages are recorded once as MissingPage, which replaces any chunk list they had.
    if (pageId == -1L || !isMissingPageAlreadyReported(pageId)) {
      logger.debug("Report missing page {}", pageId)
      corruptedPages += pageId -> MissingPage(pageId)
      writeMissingPageToFile(pageId, objectId)
    }
  }

  def removeMissingPage(pageId: PageId): Unit = this.synchronized {
    logger.debug("Remove page {} from recovery log", pageId)
    // Drops the page from the map, then every log line for it, chunk lines and NA lines alike.
    corruptedPages = corruptedPages.filterKeys(_ != pageId)
    removeLinesWithRemovedPageFromFile(pageId)
  }

  def removeMissingChunk(pageId: PageId, chunkHash: ChunkHash): Unit = this.synchronized {
    logger.debug("Remove chunk %s/" + pageId + " from recovery log" format (Hexer(chunkHash)))
    // Only a CorruptedPage entry loses the hash; a MissingPage entry stays in the map, although a
    // matching chunk line is still filtered from the file below.
    if (corruptedPages.isDefinedAt(pageId)) {
      corruptedPages(pageId) match {
        case CorruptedPage(_, missingChunkHashes) =>
          val newMissingChunkHashes = missingChunkHashes.filterNot(areHashesEqual(_, chunkHash))
          // A page whose last missing chunk is removed leaves the map entirely rather than staying
          // with an empty list.
          if (newMissingChunkHashes.isEmpty) {
            corruptedPages = corruptedPages.filterKeys(_ != pageId)
          } else {
            corruptedPages += pageId -> CorruptedPage(pageId, newMissingChunkHashes)
          }
        case _ => {}
      }
    }
    removeLineWithRemovedChunkFromFile(pageId, chunkHash)
  }

  /**
   * The file is filtered first and the map is then rebuilt from it, so the map follows the file
   * rather than being edited in place.
   */
  def removeMissingByObjectName(objectName: String): Unit = {
    logger.debug("Remove lines with object {} from recovery log", objectName)
    removeLinesByObjectFromFile(objectName)
    corruptedPages = loadCorruptedPagesFromFile()
  }

  def removeMissingByObjectsName(objectsName: List[String]): Unit = {
    logger.debug("Remove lines with objects from recovery log")
    removeLinesByObjectsFromFile(objectsName)
    corruptedPages = loadCorruptedPagesFromFile()
  }

  /**
   * The inverse filter keeps only lines whose object name is in the list, so an empty list clears
   * the whole log.
   */
  def removeMissingByObjectNotInFsck(fsckObjectNames: List[String]): Unit = {
    logger.debug("Remove lines on which FSCK was not performed from recovery log")
    removeLinesByObjectNotInFsckFromFile(fsckObjectNames)
    corruptedPages = loadCorruptedPagesFromFile()
  }

  def reportMissingChunk(pageId: PageId, hash: ByteBuffer, objectId: String): Unit =
    reportMissingChunk(pageId, convertByteBufferToByteArray(hash), objectId)

  def reportMissingChunk(pageId: PageId, hash: Array[Byte], objectId: String): Unit = {
    // The duplicate check runs before the lock; inside it a new hash is prepended, and a page
    // already marked MissingPage keeps that entry while the chunk line is still appended.
    if (!isChunkAlreadyReported(pageId, hash)) {
      logger.debug("Report missing chunk %s/" + pageId format (Hexer(hash)))

      this.synchronized {
        corruptedPages.get(pageId) match {
          case None =>
            corruptedPages += pageId -> CorruptedPage(pageId, List(hash))
          case Some(CorruptedPage(_, missingChunks)) =>
            corruptedPages += pageId -> CorruptedPage(pageId, hash :: missingChunks)
          case _ => {}
        }
      }

      writeMissingChunkToFile(pageId, hash, objectId)
    }
  }

  /**
   * Copies the log to the next free numbered name: with recovery.log.1 and recovery.log.3 in the
   * directory the copy is recovery.log.4, and with no numbered copies it is recovery.log.1.
   */
  def snapshotReportedMissingData(): Unit = this.synchronized {
    val directory = logfile.getParent
    val regex = """.*recovery\.log\.([0-9]*)""".r
    val stream = Files.newDirectoryStream(directory, "recovery.log*")
    val recoveryLogs: List[Path] = try stream.asScala.toList finally stream.close()
    // The regex must match the whole path string, and digits are required before the match counts,
    // so the bare recovery.log yields no index.
    val indexes = recoveryLogs.flatMap(_.toString match {
      case regex(index) => Some(index.toInt)
      case _ => None
    })

    if (indexes.nonEmpty) {
      val newRecoveryLogName = "recovery.log." + (indexes.max + 1)
      logger.info("Copy recovery.log to {}", newRecoveryLogName)
      Files.copy(logfile, Paths.get(directory.toString, newRecoveryLogName))
    }
    else {
      logger.info("Copy recovery.log to recovery.log.1")
      Files.copy(logfile, Paths.get(directory.toString, "recovery.log.1"))
    }
  }

  /**
   * Rereads the file, which also replaces the in-memory map as a side effect.
   */
  def isAnyDataMissing: Boolean = {
    loadCorruptedPagesFromFile().nonEmpty
  }

  def getCorruptedPages: Map[PageId, MissingData] = {
    return corruptedPages
  }

  /**
   * Truncates the log and writes the given text as its entire content.
   */
  def replaceLogfileContent(content: String): Unit = {
    val printWriter = new PrintWriter(logfile.toString)
    try printWriter.write(content)
    finally printWriter.close()
  }

  private[this] def isMissingPageAlreadyReported(pageId: PageId): Boolean = {
    corruptedPages.get(pageId) match {
      case Some(MissingPage(_)) => true
      case _ => false
    }
  }

  private[this] def isChunkAlreadyReported(pageId: PageId, hash: Array[Byte]): Boolean = {
    corruptedPages.get(pageId) match {
      case Some(CorruptedPage(_, missingChunks)) => missingChunks.exists(areHashesEqual(_, hash))
      case _ => false
    }
  }

  /**
   * Lines are grouped by page id; one NA line among them makes the page a MissingPage, for example
   * lines for page 7 with one hash and with NA give MissingPage(7). The file is closed only after
   * groupBy has drained the iterator.
   */
  private[this] def loadCorruptedPagesFromFile(): Map[PageId, MissingData] = this.synchronized {
    val (lines, close) = readLinesFromRecoveryLog()
    corruptedPages = lines.map(parseLineToTuple)
      .toList
      .groupBy(_._1)
      .map { case (pageId, entries) =>
      val chunkList = entries.map(_._2)
      val corruptedPage = if (chunkList.contains("NA")) {
        MissingPage(pageId)
      } else {
        CorruptedPage(pageId, chunkList.map(hexdumpToByteArray))
      }
      (pageId, corruptedPage)
    }
    close()
    corruptedPages
  }

  // Returns the parsable lines together with a function that closes the underlying file
  private[this] def readLinesFromRecoveryLog(): (Iterator[String], () => Unit) = {
    val recoveryLog = Source.fromFile(logfile.toString)
    (recoveryLog.getLines.filter(isLineParsable),
      () => recoveryLog.close())
  }

  private[this] def isLineParsable(str: String): Boolean = {
    // The hash field must be exactly 40 lowercase hex characters or NA; any other line is skipped
    // on every read.
    val regex = "^.+,-?[0-9]+,([0-9a-f]{40}|NA),.+" // Date,pageId,chunkHash,objectName
    str.matches(regex)
  }

  /**
   * Lines passing isLineParsable have at least four fields, so the first branch applies, reading
   * the page id from field 1 after the date.
   */
  private[this] def parseLineToTuple(line: String): (PageId, String, String) = {
    val splitLine: Array[String] = line.split(",")
    if (splitLine.length >= 3) {
      (splitLine(1).toLong, splitLine(2), splitLine(3)) // Date,pageId,chunkHash,objectName
    } else {
      (splitLine(0).toLong, splitLine(1), splitLine(2)) // pageId,chunkHash,objectName
    }
  }

  private[this] def convertByteBufferToByteArray(buffer: ByteBuffer): Array[Byte] = {
    val byteArray = new Array[Byte](buffer.remaining)
    buffer.get(byteArray)
    byteArray
  }

  private[this] def byteArrayToString(bytes: Array[Byte]): String = {
    // Two lowercase hex digits per byte, the form isLineParsable accepts.
    bytes.map("%02x".format(_)).mkString("")
  }

  /**
   * Reads the string as hex pairs: "0aff" gives the bytes 0x0A and 0xFF.
   */
  private[this] def hexdumpToByteArray(s: String): Array[Byte] = {
    val len = s.length
    val data = new Array[Byte](len / 2)
    for (i <- 0 until(len, 2)) {
      data(i / 2) = ((Character.digit(s.charAt(i), 16) << 4) + Character.digit(s.charAt(i + 1), 16)).toByte
    }
    data
  }

  /**
   * Compares array contents, since == on arrays compares only references.
   */
  private[this] def areHashesEqual(a: Array[Byte], b: Array[Byte]): Boolean = {
    Arrays.equals(a, b)
  }

  private def getCurrentTimeStamp(): String = {
    import java.text.SimpleDateFormat
    import java.util.Date

    // Local time to the second, used as the first field of each line.
    val sdfDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
    val now = new Date()
    sdfDate.format(now)
  }

  private[this] def writeMissingPageToFile(pageId: PageId, objectId: String): Unit = {
    val line = getCurrentTimeStamp + "," + pageId + ",NA," + objectId
    writeLineToFile(line)
  }

  private[this] def writeMissingChunkToFile(pageId: PageId, hash: Array[Byte], objectId: String): Unit = {
    val hashString = byteArrayToString(hash)
    val line = getCurrentTimeStamp + "," + pageId + "," + hashString + "," + objectId
    writeLineToFile(line)
  }

  private[this] def removeLinesWithRemovedPageFromFile(pageId: PageId): Unit = this.synchronized {
    val (lines, close) = readLinesFromRecoveryLog()
    val filteredLines = lines.filter { line =>
      val pid = parseLineToTuple(line)._1
      pid != pageId
    }
    // The new content is built while the source file is still open and it is closed afterwards;
    // with no lines left the log becomes empty rather than a lone newline.
    if (filteredLines.nonEmpty) {
      replaceLogfileContent(filteredLines.mkString("", "\n", "\n"))
    } else {
      replaceLogfileContent("")
    }
    close()
  }

  private[this] def removeLineWithRemovedChunkFromFile(pageId: PageId, chunkHash: ChunkHash): Unit = this.synchronized {
    val (lines, close) = readLinesFromRecoveryLog()
    val filteredLines = lines.filter { line =>
      val (pid, hashOrNa, _) = parseLineToTuple(line)
      // NA lines are always kept, because only chunk lines carry a hash to compare.
      if (hashOrNa != "NA") {
        val hash = hexdumpToByteArray(hashOrNa)
        pid != pageId || !areHashesEqual(hash, chunkHash)
      } else {
        true
      }
    }
    if (filteredLines.nonEmpty) {
      replaceLogfileContent(filteredLines.mkString("", "\n", "\n"))
    } else {
      replaceLogfileContent("")
    }
    close()
  }

  private[this] def removeLinesByObjectFromFile(objectName: String): Unit = this.synchronized {
    val (lines, close) = readLinesFromRecoveryLog()
    val filteredLines = lines.filter { line =>
      val (_, _, name) = parseLineToTuple(line)
      // A line is dropped only when its object name equals the argument exactly.
      val writeToLog = !(name == objectName)
      if(!writeToLog) {
        logger.debug("Remove missing pages and chunks for {} from recovery log", objectName)
      }
      writeToLog
    }
    if (filteredLines.nonEmpty) {
      replaceLogfileContent(filteredLines.mkString("", "\n", "\n"))
    } else {
      replaceLogfileContent("")
    }
    close()
  }

  private[this] def removeLinesByObjectsFromFile(objectsName: List[String]): Unit = this.synchronized {
    val (lines, close) = readLinesFromRecoveryLog()
    val filteredLines = lines.filter { line =>
      val (_, _, name) = parseLineToTuple(line)
      val writeToLog = !objectsName.contains(name)
      if(!writeToLog) {
        logger.debug("Remove missing pages and chunks for {} from recovery log", name)
      }
      writeToLog
    }
    if (filteredLines.nonEmpty) {
      replaceLogfileContent(filteredLines.mkString("", "\n", "\n"))
    } else {
      replaceLogfileContent("")
    }
    close()
  }

  private[this] def removeLinesByObjectNotInFsckFromFile(fsckObjectNames: List[String]): Unit = this.synchronized {
    val (lines, close) = readLinesFromRecoveryLog()
    val filteredLines = lines.filter { line =>
      val (_, _, name) = parseLineToTuple(line)
      val writeToLog = fsckObjectNames.contains(name)
      if(!writeToLog) {
        logger.debug("Remove missing pages and chunks for {} from recovery log which is not in FSCK", name)
      }
      writeToLog
    }
    if (filteredLines.nonEmpty) {
      replaceLogfileContent(filteredLines.mkString("", "\n", "\n"))
    } else {
      replaceLogfileContent("")
    }
    close()
  }

  private[this] def writeLineToFile(line: String): Unit = this.synchronized {
    // Appends one UTF-8 line per call, creating the file if it is missing.
    Files.write(logfile, line.concat("\n").getBytes("UTF-8"), StandardOpenOption.CREATE, StandardOpenOption.APPEND)
  }

}

/**
 * Sealed, so the matches over map entries can only meet these two cases.
 */
sealed trait MissingData

/**
 * The whole page is missing, stored in the log as NA in place of a hash.
 */
case class MissingPage(pageId: PageId) extends MissingData

/**
 * Only the listed chunk hashes are missing from the page.
 */
case class CorruptedPage(pageId: PageId, missingChunks: List[ChunkHash]) extends MissingData
