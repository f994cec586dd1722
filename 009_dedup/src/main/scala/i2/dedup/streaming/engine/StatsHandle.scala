package i2.dedup.streaming.engine

import i2.dedup.streaming.DedupStats

/** What an engine reports of the data it writes. */
trait StatsHandle {
  /** A new data chunk holding `bytes` bytes of data. */
  def chunkWritten(bytes: Long): Unit

  /** Tree nodes of `bytes` bytes in all. */
  def metadataWritten(bytes: Long, chunks: Int): Unit
}

final class DefaultStatsHandle(stats: DedupStats) extends StatsHandle {
  override def chunkWritten(bytes: Long): Unit = {
    stats.incrementBytesWritten(bytes)
    stats.incrementChunksWritten(1)
  }

  override def metadataWritten(bytes: Long, chunks: Int): Unit = stats.incrementMetadata(bytes, chunks)
}
