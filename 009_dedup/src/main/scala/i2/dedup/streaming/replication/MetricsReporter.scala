/*
 * Logs replication sessions under this object's own logger: a line on success and one on failure,
 * each ending with the session's statistics as key=value pairs.
 */
package i2.dedup.streaming.replication

import i2.dedup.util.Logging

/** Reports the course and outcome of replication sessions under its own logger. */
object MetricsReporter extends Logging {
  def reportInfo(msg: String): Unit = logger.info(msg)

  def report(sessionId: String, oid: String, stats: Metrics.LiveStats): Unit =
    logger.info(s"Replication session $sessionId finished: object=$oid ${format(stats)}")

  def reportError(sessionId: String, oid: String, stats: Metrics.LiveStats, upstream: String, e: Throwable): Unit =
    logger.error(s"Replication session $sessionId failed: object=$oid upstream=$upstream error=$e ${format(stats)}")

  private[this] def format(s: Metrics.LiveStats): String =
    // runtimeMs is measured when the line is formatted; objectSize is -1 when no Begin came, and
    // rxBytes adds metadata and raw bytes.
    s"runtimeMs=${System.currentTimeMillis() - s.start} objectSize=${s.objectSize.getOrElse(-1L)} " +
      s"newBytes=${s.newRawBytes} newChunks=${s.newRawChunks} dupBytes=${s.dupRawBytes} dupChunks=${s.dupRawChunks} " +
      s"skippedBytes=${s.skippedBytes} skippedChunks=${s.skippedChunks} " +
      s"rxBytes=${s.rxMdBytes + s.rxRawBytes} txBytes=${s.txBytes}"
}
