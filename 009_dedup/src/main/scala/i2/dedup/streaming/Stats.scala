/*
 * Accumulates per-run deduplication counters in a mutable DedupStats and converts repository
 * statistics into the Thrift RepositoryStat type. Callers feed chunk totals and written bytes as
 * data streams through, call endlife() when done, then read derived figures such as deduped bytes,
 * ratio and runtime.
 */
package i2.dedup.streaming

import i2.dedup.streaming.repository.Repository
import i2.dedup.streaming.thrift.RepositoryStat

private object TimeUtil {
  def apply(): Long = System.currentTimeMillis()
  def seconds: Int = (apply() / 1000).toInt
}

case class DedupStats() {
  private[this] var chunkBytesWritten = 0L // new data added to chunkfile (new unique bytes)
  private[this] var mdBytesWritten = 0L
  private[this] var totalBytes_ = 0L
  private[this] var totalChunks_ = 0L
  private[this] var chunksWritten = 0L
  private[this] var mdChunksWritten = 0L
  private[this] val starttime = TimeUtil()
  private[this] var endtime = 0L

  def incrementBytesWritten(bytes: Long) {
    chunkBytesWritten += bytes
  }

  def incrementTotalChunks(chunkSize: Int) {
    totalChunks_ += 1
    totalBytes_ += chunkSize
  }

  /**
   * Clamped at zero so written bytes exceeding the counted total never give a negative figure;
   * e.g. total 1000, written 300 gives 700.
   */
  def dedupedBytes(): Long = (totalBytes - chunkBytesWritten) max 0

  def incrementChunksWritten(nchunks: Int) {
    chunksWritten += nchunks
  }

  def incrementMetadata(bytesWritten: Long, nchunks: Int) {
    mdBytesWritten += bytesWritten
    mdChunksWritten += nchunks
  }

  def endlife() {
    endtime = TimeUtil()
  }

  def totalChunks = totalChunks_
  def totalBytes = totalBytes_

  def newChunks = chunksWritten
  def newBytes = chunkBytesWritten

  /**
   * Until endlife() runs, endtime is 0, so max picks starttime and the runtime reads 0.
   */
  def runtimeSeconds = (((endtime max starttime) - starttime) / 1000).toInt

  def dedupRatio() = {
    if (totalBytes > 0)
      // Share of input bytes not newly written, e.g. 700/1000 gives 0.7.
      dedupedBytes / totalBytes.toDouble
    else
      0.0
  }

  override def toString() =
    "totalBytes=%d newBytes=%d totalChunks=%d newChunks=%d dedupRatio=%f".format(
      totalBytes_, chunkBytesWritten, totalChunks_, chunksWritten, dedupRatio())
}

object StatsHelper {
  def apply(s: Repository.Stats): RepositoryStat = {
    RepositoryStat(
      nettoBytes = s.newBytes,
      deletedBytes = s.trash,
      bruttoBytes = Some(s.size),
      objectsCount = Some(s.objCount),
      totalBytes = Some(s.totalBytes))
  }
}
