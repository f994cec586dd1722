package i2.dedup.streaming.fsck

import i2.dedup.streaming.thrift.{FsckRunStatus, SimulateRecoverResult}

/** What an fsck run reports as it goes; FsckSummaryEventer folds them into an FsckSummary. */
object FsckEvents {
  sealed trait Event

  case class Started(timestamp: Long, objects: Int) extends Event

  /** `dataChecked`: the chunks' checksums were verified too. */
  case class ObjectChecked(oid: String, result: SimulateRecoverResult, dataChecked: Boolean) extends Event

  case class ObjectPurged(oid: String) extends Event

  case class Finished(timestamp: Long, status: FsckRunStatus, msg: String) extends Event
}
