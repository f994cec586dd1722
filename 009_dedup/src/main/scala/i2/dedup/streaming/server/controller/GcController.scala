/*
 * Starts, stops and reports on garbage collection through three controllers that share the
 * plumbing's optional GC interrupt handle. StartGc rejects non-crypt requests while an emergency
 * state is set. It starts a GC only when nothing else runs, after building Bloom filters, a
 * progress meter and the GC parameters. During the run the metadata fuse is disarmed and the meter
 * is published; afterwards buffers are freed, the fuse is re-armed and the meter's stats are
 * stored. A general low-disk failure shuts the server down.
 */
package i2.dedup.streaming.server.controller

import com.twitter.finagle.util.DefaultTimer
import com.twitter.util.{Duration, Future, Promise}
import i2.dedup.BloomFilter
import i2.dedup.db.DefaultMainIndex
import i2.dedup.repo2.{ChunkDir, BackingStoreSnapshot}
import i2.dedup.repo2.fs.{DiskSpaceTooLowException, GcDiskSpaceTooLowException}
import i2.dedup.streaming.{FusedGcIndex, GcProgressMeter, MessageLevel, ObjectKvStore, ReplicationTracker, ServerOptions, ServerPlumbing, Snapshot, TaskManager}
import i2.dedup.streaming.engine.EngineTracker
import i2.dedup.streaming.indexing.MainIndexStrategy
import i2.dedup.streaming.newgc.GCProcess.GCParams
import i2.dedup.streaming.newgc.GCProcess
import i2.dedup.streaming.repository.GCKaczmarekTask.CheckResult
import i2.dedup.streaming.repository.{MetadataCache, MetadataRepository, Repository}
import i2.dedup.streaming.server.DedupServerInstance._
import i2.dedup.streaming.thrift.{GCStatResult, GcProcessState, GcRecreateMode, Si3EmergencyStateException}
import i2.dedup.streaming.util.DebugTimeout

object GcController {

  object GcState extends Controller {

    def apply(plumbing: ServerPlumbing with TaskManager): GcProcessState = {
      // The stop-scheduled guard must stay before the bare Some case, or a GC that is shutting
      // down would be reported as Running.
      plumbing.gcIntr.get match {
        case None => GcProcessState.Stopped
        case Some(intr) if intr.isStopScheduled => GcProcessState.ShutdownRequested
        case Some(_) => GcProcessState.Running
      }
    }
  }

  object StartGc extends Controller {

    def apply(opts: ServerOptions,
              engineTracker: EngineTracker,
              replicationTracker: ReplicationTracker,
              mainIS: MainIndexStrategy,
              metadataFuse: FusedGcIndex.Fuse,
              repo2: Repository with MetadataRepository,
              mdRepo: MetadataCache with ObjectKvStore,
              metadataIndex: DefaultMainIndex,
              plumbing: ServerPlumbing with TaskManager)
             (setGcPm: Option[GcProgressMeter] => Unit,
              setGcStatResult: GCStatResult => Unit)
             (crypt: Boolean,
              gcRecreateMode: GcRecreateMode,
              filename: Option[String]): Future[Option[Future[Unit]]] = {

      // Crypt GC still runs in an emergency state; the refusal is thrown synchronously rather than
      // returned as a failed Future.
      if (emergencyState.isDefined && !crypt) {
        logger.error("GC is not possible. {}", emergencyState.get)
        throw new Si3EmergencyStateException(emergencyState.get)
      }

      def allocBF() = {
        // Sampled key count is split evenly over bfConcurrency filters, with toLong guarding the
        // product against Int overflow; e.g. 1000 pages × 4096 / 64 = 64000 keys, so 4 filters get
        // 16000 each.
        val totalKeys = opts.index.maxPages.toLong * opts.pageSize / opts.index.sampleRate
        BloomFilter(totalKeys / opts.gc.bfConcurrency, opts.gc.gcBFErrorRate)
      }

      def doGc() = {
        def cleanIndex(s: BackingStoreSnapshot) = {
          val start = System.currentTimeMillis()
          // The predicate picks the index references to drop for this segment; the returned count
          // is only logged.
          val entriesRemoved = mainIS.clean(ref => {
            // A main-index reference keeps the page's offset above its low 12 bits; that offset is
            // checked against the segment's half-open range [startOffset, maxOffset). For example,
            // reference 12288 is page offset 3.
            val pageOffset = ref >>> 12
            s.startOffset <= pageOffset && pageOffset < s.maxOffset
          })
          val end = System.currentTimeMillis()
          logger.debug("Removed segment {} from index. #{} removed in {}ms", s, entriesRemoved, end - start)
        }

        // Engines are flushed first, then the replication snapshot's chunk dirs are appended,
        // giving GC the directories still being written.
        def concurrentUploads() =
          flushEngines(engineTracker).flatMap {
            uploads =>
              replicationTracker.snapshotEngines map {
                repls =>
                  uploads ++ repls
              }
          }

        // The fuse stays disarmed for the whole run; the ensure block below re-arms it.
        metadataFuse.disarm()
        val pm = new GcProgressMeter
        val bfs = ((0 until opts.gc.bfConcurrency) map (_ => allocBF())).toArray
        val modeMsg = if(gcRecreateMode == GcRecreateMode.None) "Regular" else "Re-create"
        // In regular mode, a filename other than "-1" after trimming asks to re-create that many
        // last DDL files first; an absent filename defaults to "-1", so no message.
        val forceLast = if(gcRecreateMode == GcRecreateMode.None && filename.getOrElse("-1").trim != "-1") s"Force to re-create last ${filename.getOrElse("-unknown-")} DDL files and continue as regular GC. " else ""
        val allMsg = if(gcRecreateMode == GcRecreateMode.All) s"Force to re-create ALL DDL files. " else ""
        val fileMsg = if(gcRecreateMode == GcRecreateMode.File && filename.isDefined) s"Force to re-create ${filename.getOrElse("-unknown-")} DDL file. " else ""
        val lastMsg = if(gcRecreateMode == GcRecreateMode.Last && filename.isDefined) s"Force to re-create last ${filename.getOrElse("-unknown-")} DDL files. " else ""
        val gcStartMsg = s"GC started in $modeMsg mode. $forceLast $allMsg$fileMsg$lastMsg"
        val (intr, gcFuture) = GCProcess(new GCParams(
          bfs,
          () => GCProcess persistentObjects mdRepo,
          concurrentUploads,
          repo2,
          mdRepo,
          mainIS,
          metadataIndex,
          rewriteLogfile(opts) _,
          cleanIndex,
          pm,
          opts.gc.markReaderConcurrency,
          opts.gc.minDiskSpace,
          crypt,
          gcRecreateMode,
          filename),
          gcStartMsg
        )
        // The meter is published before the GC future completes so progress can be read while it
        // runs.
        setGcPm(Option(pm))
        // This runs on success and on failure, so filter buffers are always released, the fuse
        // re-armed and the final stats from pm saved.
        gcFuture ensure {
          bfs.foreach(_.cleanBuffers())
          metadataFuse.arm()
          setGcPm(None)
          setGcStatResult(pm.get)
        }
        // A GC-specific low-disk error is only recorded on the meter, while the general one sets a
        // shutdown message and exits the process; other failures are not handled here.
        gcFuture onFailure {
          case gcDiskEx: GcDiskSpaceTooLowException =>
            pm.error(gcDiskEx.message)
          case diskEx: DiskSpaceTooLowException =>
            si3StatusFile.get.setShutdownMessage(MessageLevel.Error, diskEx.message)
            logger.error("Disk too low, exiting (gc)")
            exit()
        }
        (intr, gcFuture.unit)
      }

      // The result is None when something is already running, else Some of a future that completes
      // when GC ends; start failures are logged.
      DebugTimeout {
        if (!plumbing.isSomethingRunning) {
          plumbing.startGc(doGc()).map(gcResult => Some(gcResult))
        } else {
          Future.value(None)
        }
      } onFailure {
        ex: Throwable => logger.error(s"Failed to start GC: $ex", ex)
      }
    }

    private[this] def flushEngines(engineTracker: EngineTracker): Future[Seq[ChunkDir]] = {
      // Each broker gets 30 seconds to answer its Snapshot request; a timeout or error yields an
      // empty list, so one broker cannot stall GC start.
      engineTracker.broadcast {
        broker =>
          val s = new Promise[Seq[ChunkDir]]
          broker ! Snapshot(s)
          s.raiseWithin(Duration.fromSeconds(30))(DefaultTimer).rescue {
            case ex: Throwable =>
              logger.error("Could not snapshot write actor", ex)
              Future.value(Seq.empty)
          }
      }.map(_.flatten)
    }

    // Rewrite when little data is kept or the trash fraction is too high
    private def rewriteLogfile(opts: ServerOptions)(result: CheckResult): Boolean = {
      result match {
        case CheckResult(_, kept, _) if kept < opts.gc.rewriteLogfileBelow =>
          logger.debug("Rewriting file. bytesKept=%s < gc.rewriteLogfileBelow".format(kept.toString))
          true
        // Reached only when kept is at or above the low threshold; e.g. deletable 300, kept 700
        // gives 0.3, so a 0.25 threshold triggers a rewrite.
        case CheckResult(deletable, kept, _) if opts.gc.rewriteTrashFraction < deletable.toDouble / (deletable + kept) =>
          val fraction = deletable.toDouble / (deletable + kept)
          logger.debug("Rewriting file. trash fraction=%s > gc.rewriteTrashFraction".format(fraction.toString))
          true
        case _ => false
      }
    }
  }

  object StopGc extends Controller {

    def apply(plumbing: ServerPlumbing with TaskManager): Future[Boolean] =
      DebugTimeout {
        // No running GC returns false without acting; otherwise true once stopGc completes.
        plumbing.gcIntr.get match {
          case None => Future.value(false)
          case Some(_) =>
            plumbing.stopGc.map(_ => true)
        }
      } onFailure {
        ex: Throwable => logger.error(s"Failed to stop GC: $ex", ex)
      }
  }

}
