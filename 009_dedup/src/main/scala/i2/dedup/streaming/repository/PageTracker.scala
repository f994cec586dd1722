/*
 * Tracks a status per page so that page references and locks can be coordinated across threads.
 * Each tracker maps a PageId to Referenced or Locked and has an enabled flag. The companion keeps
 * a registry of trackers by object id, and each tracker is created already enabled. merge copies
 * the pages of every registered tracker into this tracker as Referenced. reset disables the
 * tracker and clears its pages.
 */
package i2.dedup.streaming.repository

import i2.dedup.repo2.PageId
import java.util.concurrent.ConcurrentHashMap
import scala.collection.JavaConverters._
import i2.dedup.util.Logging

object PageTracker {
  object NotLockedException extends RuntimeException

  private[repository] val trackers = new ConcurrentHashMap[String, PageTracker]

  def startTracker(objectId: String): PageTracker = {
    val tracker = new ConcurrentPageTracker(instantStart = true)
    trackers.put(objectId, tracker)
    tracker
  }

  /**
   * remove returns null for an unknown id, so Option skips reset in that case.
   */
  def closeTracker(objectId: String) = Option(trackers remove objectId) foreach (_.reset())
}

trait PageTracker extends (PageId => Boolean) {
  def reference(pageId: PageId): Boolean
  def isReferenced(pageId: PageId): Boolean

  def lock(pageId: PageId): Boolean
  def isLocked(pageId: PageId): Boolean
  final def apply(pageId: PageId) = lock(pageId)
  def unlock(pageId: PageId)

  /**
   * @return false if it was already enabled
   */
  def enableTracking(): Boolean
  def isTrackingEnabled(): Boolean

  def reset()
  def merge()

  private[repository] def underlying: ConcurrentHashMap[PageId, ConcurrentPageTracker.Status]
}

// PageTracker backed by a ConcurrentHashMap
final class ConcurrentPageTracker(instantStart: Boolean = false) extends PageTracker with Logging {

  import ConcurrentPageTracker._

  private[this] val pagemap = new ConcurrentHashMap[PageId, Status]
  @volatile private[this] var enabled = instantStart

  override def isTrackingEnabled() = enabled

  def isReferenced(pageId: PageId) = (Option(pagemap get pageId) contains Referenced)
  def isLocked(pageId: PageId) = (Option(pagemap get pageId) contains Locked)

  /**
   * @return `false` if locked
   */
  override def reference(pageId: PageId) = {
    if (!enabled) true
    else {
      val v = pagemap.putIfAbsent(pageId, Referenced)
      // putIfAbsent returns null for a new entry or the existing status otherwise, so only an
      // existing Locked gives false, and re-referencing a page succeeds.
      v ne Locked
    }
  }

  /**
   * @throws PageTracker.NotLockedException if !enabled
   * @return true if locked successfully, false if the page is already tracked
   */
  override def lock(pageId: PageId) = {
    if (!enabled) throw PageTracker.NotLockedException
    val v = pagemap.putIfAbsent(pageId, Locked)
    // Null means the page had no entry, so a page that is already Referenced or Locked cannot be
    // locked.
    v == null
  }
  override def unlock(pageId: PageId) = {
    // The two-argument remove deletes the entry only if it maps to Locked, so a Referenced entry
    // stays and the assertion fails.
    val wasLocked = pagemap.remove(pageId, Locked)
    assert(wasLocked)
  }

  override def enableTracking() = this.synchronized {
    // Returns true only when this call turned tracking on.
    val res = !enabled
    enabled = true
    res
  }

  override def reset() = {
    if (enabled) {
      enabled = false
      pagemap.clear()
    }
  }

  override def merge() = this.synchronized {
    enabled = true
    PageTracker.trackers.asScala foreach {
      case (objectId, tracker) =>
        logger.info("PageTracker for write session of object {} will be merged into GC's PageTracker", objectId)
        var added = 0
        tracker.underlying.asScala foreach {
          // Pages already present keep their status, so a Locked page stays Locked. Only new
          // entries are counted: merging {a, b} with a already present adds 1.
          case (pageId, _) if pagemap.putIfAbsent(pageId, Referenced) == null => added += 1
          case _ => ()
        }
        logger.info("{} pages from {} has been merged into GC's PageTracker", added, objectId)
    }
  }

  override private[repository] def underlying = pagemap
}

private object ConcurrentPageTracker {

  sealed trait Status
  case object Referenced extends Status
  case object Locked extends Status

}
