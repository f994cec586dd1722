package i2.dedup.repo2

import java.nio.file.Path
import java.util.concurrent.CopyOnWriteArrayList

import i2.dedup.util.Logging

/** Hands repository events to the listeners that subscribed. */
object GeneralEventer extends Logging {
  sealed trait Event
  case object RepositoryBooted extends Event
  case class DataFileDeleted(path: Path) extends Event
  /** A data file was finished (or its header repaired) and won't change any more. */
  case class DataFilePersisted(path: Path, x: Option[Any] = None, repaired: Boolean = false) extends Event

  private[this] val listeners = new CopyOnWriteArrayList[Event => Unit]

  def subscribe(listener: Event => Unit): Unit = listeners.add(listener)

  def publishEvent(e: Event): Unit = {
    logger.debug("Event {}", e)
    listeners.forEach { l =>
      try l(e) catch {
        case t: Throwable => logger.error(s"Listener failed on $e", t)
      }
    }
  }
}
