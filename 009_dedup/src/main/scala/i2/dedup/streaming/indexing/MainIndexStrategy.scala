/*
 * Adds a page directory's chunk hashes to a MainIndex, keyed by a reference that packs the page
 * offset and the chunk position, and removes them again on drop. Metadata pages are indexed at
 * rate 1 and raw pages at the configured sample rate. Each index and drop is timed into metrics.
 * Clean, lookup and retried lookup pass straight to the index.
 */
package i2.dedup.streaming.indexing

import i2.dedup.db.MainIndex
import i2.dedup.metric.Instrumentation
import i2.dedup.repo2.{PageDirectory, PageDirectoryFlags}
import i2.dedup.util.Logging
import i2.dedup.{Hashable, ShaHash}

import java.util.concurrent.TimeUnit

class MainIndexStrategy(index: MainIndex, chunkSampleRate: Int) extends Strategy
  with Logging with Instrumentation {
  final override protected def metricBasename: String = "indexing-strategy"

  private lazy val indexRawDataLatency = declTimer("indexing", "rawdata-latency")
  private lazy val indexRawCount = declHistogram("indexing", "raw-chunks-count")
  private lazy val indexMetaDataLatency = declTimer("indexing", "metadata-latency")
  private lazy val indexMetadataCount = declHistogram("indexing", "metadata-chunks-count")
  private lazy val dropLatency = declTimer("drop-latency")
  private lazy val lookupRetries = declMeter("lookup-retries")

  override def index(offset: Long, dir: PageDirectory)(implicit reader: HashReader): Unit = {
    logger.trace(s"Indexing page $offset")
    // A set METADATA flag bit selects rate 1, so metadata pages always use rate 1 whatever
    // chunkSampleRate is.
    val metadata = (dir.flags & PageDirectoryFlags.METADATA) != 0
    val sr = if (metadata) 1 else chunkSampleRate

    val start = System.currentTimeMillis()
    var relOffset = 0

    dir.sample(sr, metaData => {
      val h = new ShaHash(metaData.hash)
      // page offset in the high bits, chunk position within the page in the low 12 bits
      val ref = offset << 12 | (relOffset)
      index.add(h, ref)(reader)
      relOffset += sr
    })
    val end = System.currentTimeMillis()
    val duration = end - start

    // Integer division, so a 10-chunk page at rate 4 reports 2 chunks.
    updateStats(duration, dir.length / sr, metadata)
  }

  private[this] def updateStats(duration: Long, chunkCount: Int, metadata: Boolean) {
    if (metadata) {
      indexMetaDataLatency.update(duration, TimeUnit.MILLISECONDS)
      indexMetadataCount.update(chunkCount)
    } else {
      indexRawDataLatency.update(duration, TimeUnit.MILLISECONDS)
      indexRawCount.update(chunkCount)
    }
  }

  override def drop(offset: Long, dir: PageDirectory) {
    logger.trace(s"Deleting page $offset")
    val start = System.currentTimeMillis()
    var relOffset = 0

    // Rate 1 gives references 0, 1, 2 and so on, which include the 0, 4, 8 references made when a
    // raw page was indexed at rate 4.
    dir.sample(1, metaData => {
      val h = new ShaHash(metaData.hash)
      val ref = offset << 12 | (relOffset)
      index.drop(h, ref)
      relOffset += 1
    })
    val end = System.currentTimeMillis()
    dropLatency.update(end - start, TimeUnit.MILLISECONDS)
  }

  override def clean(f: (Long) => Boolean): Long = {
    index.clean(f)
  }

  override def lookup(h: Hashable): LookupResult = index.lookup(h)

  override def lookup(h: Hashable, retry: RetryToken): LookupResult = {
    // Only retried lookups are counted by the meter.
    lookupRetries.mark()
    index.lookup(h, retry)
  }
}
