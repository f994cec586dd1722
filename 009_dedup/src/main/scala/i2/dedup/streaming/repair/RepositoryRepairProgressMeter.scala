/*
 * Holds the counts of one repository repair as one immutable result, which RepositoryRepair
 * replaces at start and after each scanned data file; get reads it without locking.
 */
package i2.dedup.streaming.repair

import i2.dedup.streaming.thrift.RepositoryRepairResult
import i2.dedup.util.Logging

/** The counts of the current (or last) repository repair. */
class RepositoryRepairProgressMeter extends Logging {
  @volatile private[this] var result = RepositoryRepairResult(0, 0, 0, 0)

  def get: RepositoryRepairResult = result

  def onStart(logfiles: Int, missingChunks: Int): Unit = {
    result = RepositoryRepairResult(logfiles, 0, missingChunks, 0)
    logger.info(s"Repository repair started: $missingChunks missing chunks, $logfiles data files to scan")
  }

  /**
   * Synchronized so two calls can't both copy the same old result and lose a count; the volatile
   * field lets get see each new result.
   */
  def onLogfileDone(foundChunks: Int): Unit = synchronized {
    result = result.copy(logfilesProcessedCount = result.logfilesProcessedCount + 1,
      foundChunksCount = result.foundChunksCount + foundChunks)
    logger.info(s"Repository repair: ${result.logfilesProcessedCount} of ${result.allLogfilesCount} data files " +
      s"scanned, ${result.foundChunksCount} of ${result.allMissingChunksCount} missing chunks found")
  }
}
