/*
 * A Runnable that flushes the repository on each run when needFlush reports the threshold has been
 * reached.
 */
package i2.dedup.streaming.repository

import i2.dedup.util.Logging

class RepositoryFlusher(threshold: Long, repo2: FsRepository)
  extends Runnable
  with Logging {

  def run() {
    if (repo2.needFlush(threshold)) {
      logger.info("Last write to current ddl reach threshold ({} ms), flushing.", threshold)
      repo2.flush()
    }
  }
}
