package i2.dedup.repo2

import java.nio.file.Path

import i2.dedup.util.Logging

/** Repository events; each is logged (the S3 mirror finds finished data files by its own sync). */
object GeneralEventer extends Logging {
  sealed trait Event
  case object RepositoryBooted extends Event
  case class DataFileDeleted(path: Path) extends Event
  /** A data file was finished (or its header repaired) and won't change any more. */
  case class DataFilePersisted(path: Path, x: Option[Any] = None, repaired: Boolean = false) extends Event

  def publishEvent(e: Event): Unit = logger.debug("Event {}", e)
}
