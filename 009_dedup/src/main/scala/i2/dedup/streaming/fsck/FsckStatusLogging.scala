package i2.dedup.streaming.fsck

import org.slf4j.{Logger, LoggerFactory}

/**
 * Something that reports fsck progress: its messages go to the logger named `loggerName`, which the logging
 * configuration routes to the fsck report (FsckReportFilter); `lastStatus` is the last status it reported.
 */
trait FsckStatusLogging {
  def lastStatus: Option[Any]

  def loggerName: String = "i2.dedup.streaming.fsck.FsckReport"

  protected lazy val reportLogger: Logger = LoggerFactory.getLogger(loggerName)
}
