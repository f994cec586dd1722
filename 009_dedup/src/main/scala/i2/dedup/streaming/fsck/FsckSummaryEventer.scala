/*
 * Folds the events of one run into its FsckSummary, one step per event, starting from zero(req).
 * Started marks the run as Running, each ObjectChecked adds to the counts, and Finished sets the
 * final status and message.
 */
package i2.dedup.streaming.fsck

import i2.dedup.streaming.fsck.FsckEvents._
import i2.dedup.streaming.thrift.{DataCheckSummary, FsckDataCheck, FsckRequest, FsckRunStatus, FsckSummary}

/** Folds fsck events into the run's summary. */
object FsckSummaryEventer {
  /**
   * The status stays Stopped until Started arrives; dataCheck exists only when data checking was
   * requested.
   */
  def zero(req: FsckRequest): FsckSummary = FsckSummary(
    status = Some(FsckRunStatus.Stopped),
    request = Some(req),
    objectsChecked = Some(0L),
    objectsFailed = Some(0L),
    dataCheck = req.dataCheckState.filter(_ != FsckDataCheck.Off).map(_ => DataCheckSummary()),
    failedObjects = Some(Map.empty),
    purgedObjects = Some(Nil))

  def apply(s: FsckSummary, e: Event): FsckSummary = e match {
    case Started(ts, objects) =>
      s.copy(status = Some(FsckRunStatus.Running), startTimestamp = Some(ts), msg = Some(s"Checking $objects objects"))

    case ObjectChecked(oid, r, dataChecked) =>
      // For example, errorChunks 2, okBytes 100 and errorBytes 30 add one checked and one failed
      // object, plus 130 processed and 30 lost bytes when data was checked.
      val failed = r.errorChunks > 0
      s.copy(
        objectsChecked = Some(s.objectsChecked.getOrElse(0L) + 1),
        objectsFailed = Some(s.objectsFailed.getOrElse(0L) + (if (failed) 1 else 0)),
        failedObjects = if (failed) Some(s.failedObjects.getOrElse(Map.empty) + (oid -> r)) else s.failedObjects,
        dataCheck = if (!dataChecked) s.dataCheck else {
          val d = s.dataCheck.getOrElse(DataCheckSummary())
          Some(d.copy(processedBytes = d.processedBytes + r.okBytes + r.errorBytes, lostBytes = d.lostBytes + r.errorBytes))
        })

    case ObjectPurged(oid) =>
      s.copy(purgedObjects = Some(s.purgedObjects.getOrElse(Nil) :+ oid))

    case Finished(ts, status, msg) =>
      s.copy(status = Some(status), endTimestamp = Some(ts), msg = Some(msg))
  }
}
