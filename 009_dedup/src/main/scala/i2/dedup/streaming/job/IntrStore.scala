package i2.dedup.streaming.job

import com.twitter.util.Future

/**
 * Holds the interrupt of the running job of one kind until that job's future completes.
 */
class IntrStore {
  private[this] var current: Option[SoftIntr] = None

  def get(): Option[SoftIntr] = synchronized(current)

  def save(i: SoftIntr, f: Future[Unit]): Future[Unit] = {
    synchronized { current = Some(i) }
    f.ensure {
      synchronized {
        if (current.exists(_ eq i)) current = None
      }
    }
  }
}
