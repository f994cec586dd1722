package i2.dedup.streaming

import i2.dedup.repo2.{PageDirectory, PageId}
import i2.dedup.streaming.newgc.GcIndex
import i2.dedup.util.Logging

object FusedGcIndex {
  final class Fuse(private var armed: Boolean = true)
    extends Logging {
    def arm(): Unit = {
      armed = true
      logger.debug("Armed GC Fuse")
    }
    def disarm(): Unit = {
      armed = false
      logger.debug("Disarmed GC Fuse")
    }
    def apply(): Boolean = {
      armed == true
    }
  }
}

/**
  * Stores the hashes of a page directory in the GC index,
  * as long as the fuse is armed.
  */
final class FusedGcIndex(gci: GcIndex, armed: FusedGcIndex.Fuse) {
  /**
   * A disarmed fuse skips the whole directory.
   */
  def indexPage(dir: PageDirectory): Unit = if (armed()) {
    val pageId = dir.pageId
    dir.sample(1) { metaData =>
      // Checked again for each hash, so disarming partway through stops later stores. Hashes
      // already stored remain.
      if (armed()) { // TODO: Measure performance implications
        gci.store(pageId, metaData.hash)
      }
    }
  }
}
