/*
 * Coordinates four long-running maintenance jobs (garbage collection, repository repair, fsck and
 * snapshot) on top of the abstract startTask and wait4Task. Each start forces its by-name job and
 * passes the interrupt handle and future through that job's own IntrStore. It then hands the pair
 * to startTask under one shared task id. Each stop looks up the matching store, asks the stored
 * handle to stop, then waits on that same shared id.
 */
package i2.dedup.streaming

import com.twitter.util.Future

import i2.dedup.streaming.job.{IntrStore, SoftIntr}
import i2.dedup.util.Logging

trait ServerPlumbing extends Logging {
  val gcIntr = new IntrStore
  val repositoryRepairIntr = new IntrStore
  val fsckIntr = new IntrStore
  val snapshotIntr = new IntrStore

  /**
   * True when at least one of the four stores returns a defined value from get().
   */
  def isSomethingRunning = {
    List(gcIntr, repositoryRepairIntr, fsckIntr, snapshotIntr)
    .map(_.get()).exists(_.isDefined)
  }

  def startTask(id: String)(task: => (SoftIntr, Future[Unit])): Future[Future[Unit]]
  def wait4Task(id: String): Future[Unit]

  final def startFsck(fsck: => (SoftIntr, Future[Unit])): Future[Future[Unit]] =
    // All four starts use the same ExclusiveTaskId, so whether they exclude one another is decided
    // by the startTask implementation.
    startTask(ServerPlumbing.ExclusiveTaskId) {
      val result = fsck
      (result._1, fsckIntr.save(result._1, result._2))
    }

  final def stopFsck: Future[Unit] = stopTask(fsckIntr)

  final def startGc(gc: => (SoftIntr, Future[Unit])): Future[Future[Unit]] =
    startTask(ServerPlumbing.ExclusiveTaskId) {
      val result = gc
      (result._1, gcIntr.save(result._1, result._2))
    }

  final def stopGc: Future[Unit] = stopTask(gcIntr)

  final def stopRepositoryRepair =
    stopTask(repositoryRepairIntr)

  final def startRepositoryRepair(task: => (SoftIntr, Future[Unit])): Future[Future[Unit]] =
    startTask(ServerPlumbing.ExclusiveTaskId) {
      val result = task
      (result._1, repositoryRepairIntr.save(result._1, result._2))
    }

  def startRepoSnapshot(task: => (SoftIntr, Future[Unit])) = {
    startTask(ServerPlumbing.ExclusiveTaskId) {
      task match {
        case (intr, job) =>
          val savedJob = snapshotIntr.save(intr, job)
          (intr, savedJob)
      }
    }
  }

  def stopRepoSnapshot = stopTask(snapshotIntr)

  private[this] def stopTask(intr: IntrStore,
    id: String = ServerPlumbing.ExclusiveTaskId) =
  // An empty store means there is nothing to stop, so this completes at once without waiting.
  intr.get() match {
    case None => Future.Done
    case Some(intr) =>
      // The stop is requested before waiting, so wait4Task observes a job that has already been
      // told to finish.
      intr.scheduleStop()
      wait4Task(id)
  }
}

private object ServerPlumbing {
  private val ExclusiveTaskId = "gc-or-fsck-or-repair-or-snapshot"
}
