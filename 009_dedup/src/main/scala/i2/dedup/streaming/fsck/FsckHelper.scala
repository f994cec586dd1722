/*
 * Starts an fsck run on a FuturePool and gives back its stop handle with the future of the final
 * summary. The run checks the object ids in sorted order, each through one CachingRecoverEngine
 * shared by the whole run. Each event goes to the caller's eventer first and is then folded into
 * the summary by FsckSummaryEventer, so the eventer sees the summary as it stood before that
 * event. Stopping is checked between objects and inside Fsck.simulate.
 */
package i2.dedup.streaming.fsck

import com.twitter.util.{Future, FuturePool}
import i2.dedup.streaming.fsck.FsckEvents._
import i2.dedup.streaming.job.SoftIntr
import i2.dedup.streaming.recovery.CachingRecoverEngine
import i2.dedup.streaming.repository.{MetadataRepository, MissingDataManager, ObjectNotFoundException, Repository}
import i2.dedup.streaming.thrift.{FsckDataCheck, FsckRequest, FsckRunStatus, FsckSummary}
import i2.dedup.util.Logging

import scala.collection.mutable.ListBuffer
import scala.util.control.NonFatal

/**
 * Runs fsck over the objects of `mdRepo` whose data is in `repo`: each object is restored in
 * simulation (Fsck.simulate); what can't be read goes to the recovery log (MissingDataManager).
 * With `autopurgeThreshold`, an object with at least that many lost chunks is deleted.
 */
class FsckHelper(repo: Repository, mdRepo: MetadataRepository, pool: FuturePool = FuturePool.unboundedPool)
  extends Logging {

  /**
   * The SoftIntr exists before the pool task does, so the caller can stop the run even before it
   * has started.
   */
  def apply(req: FsckRequest, eventer: Fsck.Eventer[FsckSummary], zero: FsckSummary,
            missingChunkNum: Long): (SoftIntr, Future[FsckSummary]) = {
    val intr = new SoftIntr
    (intr, pool(run(req, eventer, zero, missingChunkNum, intr)))
  }

  private[this] def run(req: FsckRequest, eventer: Fsck.Eventer[FsckSummary], zero: FsckSummary,
                        missingChunkNum: Long, intr: SoftIntr): FsckSummary = {
    var summary = zero
    // The order matters: the eventer gets the old summary, and only then is the event folded into
    // it.
    def emit(e: Event): Unit = {
      eventer(summary, e)
      summary = FsckSummaryEventer(summary, e)
    }

    val all = mdRepo.listObjectIds
    // With a list, only ids both listed and present are checked, e.g. list {b, x} with objects {a,
    // b} gives [b]; sorting gives a fixed order.
    val oids = req.fsckObjectsList.fold(all)(l => all.intersect(l.toSet)).toList.sorted
    // Data checking is on unless the request has no state or its state is Off.
    val verify = req.dataCheckState.exists(_ != FsckDataCheck.Off)
    emit(Started(System.currentTimeMillis, oids.size))

    val engine = new CachingRecoverEngine(repo.newReadonlyHandle, 10)
    try {
      val checked = ListBuffer.empty[String]
      var lost = 0L
      for (oid <- oids if !intr.isStopScheduled) {
        val hdr = try Some(mdRepo.getObject(oid)) catch {
          case _: ObjectNotFoundException => None // deleted meanwhile
        }
        hdr.foreach { h =>
          val r = Fsck.simulate(engine, h, verify, intr) {
            case (pageId, None) => MissingDataManager.reportMissingPage(pageId, oid)
            case (pageId, Some(hash)) => MissingDataManager.reportMissingChunk(pageId, hash, oid)
          }
          // A result cut short by a stop is partial, so it is neither emitted nor used to purge or
          // clear reports.
          if (!intr.isStopScheduled) {
            emit(ObjectChecked(oid, r, verify))
            checked += oid
            lost += r.errorChunks
            if (r.errorChunks == 0) MissingDataManager.removeMissingByObjectName(oid)
            else if (req.autopurgeThreshold.exists(r.errorChunks >= _)) {
              mdRepo.deleteObject(oid)
              MissingDataManager.removeMissingByObjectName(oid)
              emit(ObjectPurged(oid))
            }
          }
        }
      }
      val stopped = intr.isStopScheduled
      // Reports of objects that are gone are dropped after a run over all objects.
      if (!stopped && req.fsckObjectsList.isEmpty) MissingDataManager.removeMissingByObjectNotInFsck(checked.toList)
      // Stopped is the status of a run that ended normally, and StoppedExternally that of a run
      // whose stop was set; objectsFailed already counts every emitted failure.
      emit(Finished(System.currentTimeMillis,
        if (stopped) FsckRunStatus.StoppedExternally else FsckRunStatus.Stopped,
        s"${checked.size} of ${oids.size} objects checked, ${summary.objectsFailed.getOrElse(0L)} not recoverable, " +
          s"$lost chunks lost ($missingChunkNum were reported missing before)"))
      summary
    } catch {
      // A failure still ends the run with a Finished event, and the rethrow fails the future.
      case NonFatal(e) =>
        emit(Finished(System.currentTimeMillis, FsckRunStatus.StoppedAbnormally, e.toString))
        throw e
    } finally engine.cleanup()
  }
}
