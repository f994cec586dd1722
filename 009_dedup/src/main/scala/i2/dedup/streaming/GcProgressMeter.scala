/*
 * Tracks one garbage-collection run for reporting. A caller drives the callbacks in phase order:
 * start, sweep setup, object marking, per-segment collection and progress, page events, and
 * finally finish or abort. Each callback updates private mutable fields, which are plain vars with
 * no synchronization. get() returns the current GCStatResult with the accumulated GCStat attached,
 * while status() and both error() overloads also store the latest message in that result.
 */
package i2.dedup.streaming

import i2.dedup.repo2.BackingStoreSnapshot
import i2.dedup.streaming.thrift._
import org.slf4j.{Logger, LoggerFactory}

sealed trait GcProgressMetering {
  protected def logger: Logger

  /**
   * Before any run, the start timestamp is 0 and there is no state; onAbort checks for that 0 and
   * uses the current time instead.
   */
  private[this] var result = newGcResult(startTS = 0L).copy(state = None)
  private[this] var stat = newGcStat()
  private[this] var logfilesTotal = 0
  private[this] var logfilesProcessed = 0
  private[this] var objectsTotal = 0
  private[this] var objectsProcessed = 0

  final def onStart(gcStartMsg: String = ""): Unit = {
    info("### GC is starting")
    if (!gcStartMsg.trim.isEmpty) info(gcStartMsg)

    // onStart replaces the result and the stats, so totalBytesChecked stays None until
    // onSweepPhaseStart runs.
    result = newGcResult("GC has started")
    stat = newGcStat()
  }

  final def onSweepPhaseStart(segments: Seq[BackingStoreSnapshot]): Unit = {
    // The total is the sum of segment spans: segments spanning 0–100 and 100–250 give 250.
    val totalBytes = segments.map(s => s.maxOffset - s.startOffset).sum
    logfilesTotal = segments.size
    logfilesProcessed = 0
    result = result.copy(totalBytesChecked = Some(totalBytes))
    info("Starting new GC run")
  }

  final def get() = result.copy(stat = Some(stat))

  final def onAbort(): Unit = {
    val startTS = if (result.startTimestamp == 0) System.currentTimeMillis() else result.startTimestamp
    result = result.copy(startTimestamp = startTS, endTimestamp = Some(System.currentTimeMillis()), state = stateAborted)
    info("GC aborted.")
    status("GC aborted.")
  }

  final def onFinish(): Unit = {
    // Finishing reports every checked byte as processed, whatever onProgress counted.
    result = result.copy(endTimestamp = Some(System.currentTimeMillis()), processedBytes = result.totalBytesChecked, state = stateFinished)
    info("GC finished.")
    status("GC finished.")
  }

  final def onObjectMarkingStart(nobjects: Int): Unit = {
    objectsTotal = nobjects
    objectsProcessed = 0
    if (objectsTotal > 0) status(s"Processing object 1 / $objectsTotal")
  }

  final def onObjectMarked(): Unit = {
    objectsProcessed += 1
    // The message shows the next object's number, so after 3 of 10 are marked it reads "Processing
    // object 4 / 10".
    status("Processing object %d / %d".format(objectsProcessed + 1, objectsTotal))
  }

  final def onCollectionStart(segment: BackingStoreSnapshot): Unit = {
    val progress = "(%d / %d)".format(logfilesProcessed + 1, logfilesTotal)
    status(s"Processing data file $progress")
    info(s"Processing data file ${segment.startOffset} $progress")
  }

  final def onProgress(segment: BackingStoreSnapshot): Unit = {
    // Both get calls need onStart and onSweepPhaseStart to have run first; otherwise
    // totalBytesChecked is None and throws. The sum is capped at the total, so 200 + 100 against
    // 250 stores 250.
    val processed = result.processedBytes.get + (segment.maxOffset - segment.startOffset)
    result = result.copy(processedBytes = Some(processed min result.totalBytesChecked.get))
    logfilesProcessed += 1
    info("Processed data file %d. (%d / %d)".format(segment.startOffset, logfilesProcessed, logfilesTotal))
  }

  final def onPageIgnored(pageSize: Long): Unit = {
    // An ignored page is kept whole, so its full size counts as written.
    stat = stat.copy(pagesIgnored = stat.pagesIgnored + 1, bytesWritten = stat.bytesWritten + pageSize)
  }

  final def onPageDeleted(pageSize: Long): Unit = {
    // A deletion is a collection down to size zero: all old bytes are freed and none are written.
    onPageGcd(newPageSize = 0, oldPageSize = pageSize)
  }

  final def onPageGcd(newPageSize: Long, oldPageSize: Long): Unit = {
    // A page that grows frees nothing: old 4096 and new 5000 give 0 freed and 5000 written.
    val bytesFreed = math.max(oldPageSize - newPageSize, 0)
    stat = stat.copy(pagesGCd = stat.pagesGCd + 1, bytesWritten = stat.bytesWritten + newPageSize, bytesGCd = stat.bytesGCd + bytesFreed)
  }

  final def status(msg: String) = result = result.copy(msg = Some(msg))

  final def debug(msg: String): Unit = logger.debug(msg)

  final def info(msg: String): Unit = logger.info(msg)

  final def error(msg: String): Unit = {
    logger.error(msg)
    status(msg)
  }

  final def warn(msg: String): Unit = logger.warn(msg)

  final def error(msg: String, e: Throwable) = {
    logger.error(msg, e)
    status(msg)
  }

  final def debug(msg: String, e: Throwable) = logger.debug(msg, e)

  private[this] def newGcResult(msg: String = "",
                                startTS: Long = System.currentTimeMillis()) = GCStatResult(
    startTimestamp = startTS,
    msg = Some(msg),
    totalBytesChecked = None,
    processedBytes = Some(0),
    state = stateRunning)

  private[this] def stateRunning = Some(GcState.processState(GcState.running))
  private[this] def stateFinished = Some(GcState.processState(GcState.stopped))
  private[this] def stateAborted = Some(GcState.processState(GcState.aborted))

  private[this] def newGcStat() = {
    // The 64-bit counters start as Some(0) next to the plain counters.
    GCStat(pagesPruned = 0, pagesGCd = 0, pagesIgnored = 0L, bytesWritten = 0L, bytesGCd = 0L, pagesGCd64 = Some(0L), pagesPruned64 = Some(0L))
  }
}

final class GcProgressMeter extends GcProgressMetering {
  override protected val logger = LoggerFactory.getLogger("GcProgressMeter")
}
