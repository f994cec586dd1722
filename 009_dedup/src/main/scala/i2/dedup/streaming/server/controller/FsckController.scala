/*
 * Starts and stops a filesystem check as a background task of the server plumbing. Start throws
 * during emergency state and returns None when another task is already running. Otherwise it
 * creates a progress logger and a summary store, hands them to the caller through the two setters,
 * and logs the repository's full snapshot. It then runs the fsck helper with an eventer that folds
 * each event into the summary before passing both to the store. Stop just forwards to stopFsck and
 * logs any failure.
 */
package i2.dedup.streaming.server.controller

import com.twitter.util.Future
import i2.dedup.streaming.ServerPlumbing
import i2.dedup.streaming.TaskManager
import i2.dedup.streaming.fsck.Fsck
import i2.dedup.streaming.fsck.FsckEvents
import i2.dedup.streaming.fsck.FsckHelper
import i2.dedup.streaming.fsck.FsckProgressLogger
import i2.dedup.streaming.fsck.FsckSummaryEventer
import i2.dedup.streaming.fsck.FsckSummaryStore
import i2.dedup.streaming.repository.MetadataRepository
import i2.dedup.streaming.repository.Repository
import i2.dedup.streaming.server.DedupServerInstance
import i2.dedup.streaming.thrift.FsckRequest
import i2.dedup.streaming.thrift.FsckSummary
import i2.dedup.streaming.thrift.Si3EmergencyStateException
import i2.dedup.util.SimpleFileRepository

object FsckController {
  object Start extends Controller {
    def apply(
        plumbing: ServerPlumbing with TaskManager,
        repo2: Repository with MetadataRepository,
        fsckHelper: FsckHelper,
        fsckSfr: SimpleFileRepository,
        missingChunkNum: Long
      )(
        setLogger: FsckProgressLogger[FsckSummary] => Unit,
        setSumStore: ((FsckSummaryStore.Store, Fsck.Eventer[FsckSummary])) => Unit
      )(req: FsckRequest): Future[Option[Future[Unit]]] = {

      DedupServerInstance.emergencyState.foreach { msg =>
        logger.error(s"Fsck is not possible. $msg")
        throw new Si3EmergencyStateException(msg)
      }

      if (!plumbing.isSomethingRunning) {
        val ftask = plumbing.startFsck {

          val newLine = System.getProperty("line.separator")

          val segmentsStr = {
            val snap = repo2.fullSnapshot
            // Every comma in the snapshot's text becomes a line separator, so each segment is
            // logged on its own line.
            snap.segments.toString.replace(",", newLine)
          }

          val fsckLogger = new FsckProgressLogger[FsckSummary](fsckSfr)
          val zero = FsckSummaryEventer.zero(req)
          val store = FsckSummaryStore(fsckLogger, zero)

          // Both setters run under the Start object's own lock, so code that locks the same object
          // never sees only one of them set.
          synchronized {
            setLogger(fsckLogger)
            setSumStore(store)
          }

          fsckLogger.info(s"Full snapshot: " + segmentsStr)

          val eventer = {
            (s: FsckSummary, e: FsckEvents.Event) =>
              // The summary is advanced first, and store._2 then receives the new summary together
              // with the event that produced it.
              val s2 = FsckSummaryEventer(s, e)
              store._2(s2, e)
          }

          val (intr, result) = fsckHelper(req, eventer, zero, missingChunkNum)

          result.onFailure { e =>
            logger.error(s"Fatal error performing FSCK: $e")
            logger.debug("What: ", e)
          } onSuccess { result2 =>
            // For readability, this adds a line break before each FsckObjectCheckCommand and after
            // each "->".
            val resultStr =
              result2.toString.
                replace("FsckObjectCheckCommand", newLine + "FsckObjectCheckCommand").
                replace("->", "->" + newLine)

            logger.info(s"Fsck finished: $resultStr")
          }

          (intr, result.unit)
        }
        // ftask yields the task's value, which is wrapped in Some so callers can tell it apart
        // from the None returned when busy.
        ftask.map(Some(_))
      } else {
        Future.value(None)
      }

    }
  }

  object Stop extends Controller {
    def apply(plumbing: ServerPlumbing with TaskManager): Future[Unit] = {
      plumbing.stopFsck.onFailure { err =>
        logger.error(s"Failed to stop FSCK: $err", err)
      }
    }
  }
}
