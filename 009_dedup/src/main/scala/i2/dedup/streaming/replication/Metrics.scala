/*
 * Tracks one replication session in a Collector: update counts the stream's elements by kind, sent
 * and the received methods add byte counts, and toLiveStats copies all of it into an immutable
 * LiveStats that MetricsReporter formats.
 */
package i2.dedup.streaming.replication

import java.util.concurrent.atomic.AtomicLong

/** The live statistics of replication sessions. */
object Metrics {
  final case class LiveStats(start: Long,
                             rxMdBytes: Long,
                             rxRawBytes: Long,
                             txBytes: Long,
                             newRawBytes: Long,
                             dupRawBytes: Long,
                             skippedBytes: Long,
                             skippedChunks: Long,
                             objectSize: Option[Long],
                             newRawChunks: Long,
                             dupRawChunks: Long)

  /**
   * Counts what one session moves: the stream's elements as they pass (`update`) and the bytes
   * its client sends and receives.
   */
  final class Collector(val sessId: String) {
    import ReplicationMsg._

    private[this] val start = System.currentTimeMillis()
    /**
     * Atomic so concurrent adds lose no count; toLiveStats reads them one by one, so a snapshot
     * taken mid-stream may mix moments.
     */
    private[this] val rxMd, rxRaw, tx, newBytes, dupBytes, skippedBytes, skippedChunks, newChunks, dupChunks =
      new AtomicLong
    @volatile private[this] var objectSize: Option[Long] = None

    def update(msg: ReplicationMsg): Unit = msg match {
      case Begin(size) => objectSize = Some(size)
      case Linked(_, _, length) =>
        dupBytes.addAndGet(length)
        dupChunks.incrementAndGet()
      // A skipped tree counts each leaf as a chunk and its length as bytes, e.g. leaves of 4096
      // and 1000 bytes add 5096 bytes and 2 chunks.
      case Skipped(leaves) =>
        skippedBytes.addAndGet(leaves.map(_._3.toLong).sum)
        skippedChunks.addAndGet(leaves.size)
      case Fetched(_, data, _) =>
        newBytes.addAndGet(data.remaining())
        newChunks.incrementAndGet()
      // Any other element, such as Missing, counts nothing; its data is counted once it comes back
      // as Fetched.
      case _ =>
    }

    def sent(bytes: Long): Unit = tx.addAndGet(bytes)

    def receivedMetadata(bytes: Long): Unit = rxMd.addAndGet(bytes)

    def receivedRawdata(bytes: Long): Unit = rxRaw.addAndGet(bytes)

    def toLiveStats: LiveStats = LiveStats(start, rxMd.get, rxRaw.get, tx.get, newBytes.get, dupBytes.get,
      skippedBytes.get, skippedChunks.get, objectSize, newChunks.get, dupChunks.get)
  }
}
