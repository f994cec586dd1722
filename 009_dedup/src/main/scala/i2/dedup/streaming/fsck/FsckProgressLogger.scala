package i2.dedup.streaming.fsck

import java.util.Date

import i2.dedup.util.SimpleFileRepository

/**
 * Writes the report of one fsck run and keeps its last status. The time of each object's check in
 * a full run goes to `sfr` (read back as the object's `lastFsck`).
 */
class FsckProgressLogger[S](sfr: SimpleFileRepository) extends FsckStatusLogging {
  @volatile private[this] var last: Option[S] = None

  def lastStatus: Option[S] = last

  def info(s: String): Unit = reportLogger.info(s)

  def error(s: String): Unit = reportLogger.error(s)

  def status(s: S): Unit = last = Some(s)

  def objectChecked(oid: String, at: Date): Unit = sfr.setTimestamp(oid, at)
}
