/*
 * Builds the eventer that a run hands to FsckHelper, paired with a Store that other threads read
 * for the latest summary. For each event, the eventer stores the summary it was given, which
 * FsckHelper passes before folding that event in, and writes one report line.
 */
package i2.dedup.streaming.fsck

import java.util.Date

import i2.dedup.streaming.fsck.FsckEvents._
import i2.dedup.streaming.thrift.{FsckRunStatus, FsckSummary}

/** Keeps the latest summary of a run and writes its events to the run's report. */
object FsckSummaryStore {
  final class Store(zero: FsckSummary) {
    /**
     * It is volatile so that readers on other threads see the summary last set.
     */
    @volatile private[this] var current = zero

    def get: FsckSummary = current

    private[FsckSummaryStore] def set(s: FsckSummary): Unit = current = s
  }

  def apply(l: FsckProgressLogger[FsckSummary], zero: FsckSummary): (Store, Fsck.Eventer[FsckSummary]) = {
    val store = new Store(zero)
    // This gives the logger a lastStatus before the first event arrives.
    l.status(zero)
    val eventer: Fsck.Eventer[FsckSummary] = { (s, e) =>
      store.set(s)
      l.status(s)
      e match {
        case Started(_, objects) => l.info(s"Fsck started: $objects objects")
        case ObjectChecked(oid, r, _) =>
          // Only a run over all objects dates their last full check.
          if (s.request.forall(_.fsckObjectsList.isEmpty))
            l.objectChecked(oid, new Date)
          if (r.errorChunks > 0)
            l.error(s"Object $oid is not recoverable: ${r.errorChunks} chunks (${r.errorBytes} bytes) lost in ${r.failedRegions}")
          else l.info(s"Object $oid is fine: ${r.okChunks} chunks, ${r.okBytes} bytes")
        case ObjectPurged(oid) => l.info(s"Object $oid purged")
        case Finished(_, status, msg) =>
          if (status == FsckRunStatus.StoppedAbnormally) l.error(s"Fsck failed: $msg")
          else l.info(s"Fsck finished ($status): $msg")
      }
    }
    (store, eventer)
  }
}
