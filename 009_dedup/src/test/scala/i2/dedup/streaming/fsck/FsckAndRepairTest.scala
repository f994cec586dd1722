/*
 * Backs up objects into a file repository, then damages the data files: one file is deleted, or
 * zeros are written over part of one. It runs fsck and repository repair through their controllers
 * on a shared task plumbing. fsck reports through a summary-store callback, which the fsck helper
 * here keeps and reads after the task ends. Missing data is tracked by the process-wide
 * MissingDataManager, which fsck and repair both set and clear. The tests check the counts, the
 * autopurge of broken objects, a repair from a copied data file, and stopping each task while it
 * runs.
 */
package i2.dedup.streaming.fsck

import java.io.RandomAccessFile
import java.nio.file.{Files, Path}
import java.util.concurrent.{CountDownLatch, Executors}

import com.twitter.util.{Await, Future, FuturePool}
import i2.dedup.streaming._
import i2.dedup.streaming.engine.EngineTracker
import i2.dedup.streaming.repair.RepositoryRepairProgressMeter
import i2.dedup.streaming.repository.{FsRepository, MissingDataManager}
import i2.dedup.streaming.server.controller.{FsckController, RepositoryRepairController}
import i2.dedup.streaming.thrift._
import i2.dedup.util.SimpleFileRepository
import org.junit.Assert._
import org.junit.{After, Test}

/** Fsck and repository repair through their controllers, on objects backed up into a file repository. */
class FsckAndRepairTest {
  private[this] val root = Files.createTempDirectory("fsck")
  private[this] val repo = new FsRepository(root.resolve("repo"), root.resolve("trash"), 0L)
  private[this] val mainIS = Backups.newMainIS()
  private[this] val tracker = new EngineTracker
  /**
   * The controllers register their tasks here; State and Stop look them up through the same
   * object.
   */
  private[this] val plumbing = new ServerPlumbing with TaskManager
  private[this] val sfr = new SimpleFileRepository(root.resolve("sfr"))
  // Process-wide state: fsck marks data as missing, and repair or purge clears it.
  MissingDataManager.init(root.resolve("recovery.log"))

  @After def removeFiles(): Unit = {
    repo.close()
    Backups.removeAll(root)
  }

  /** Backs up blocks `from until to` as object `oid`, into a data file of its own. */
  private def backup(oid: String, from: Int, to: Int): Unit = {
    Backups.backup(tracker, repo, mainIS, oid, (from until to).map(Backups.block), Backups.publishTo(repo))
    repo.flush()
  }

  /**
   * The n-th data file, in the order listLogFiles gives.
   */
  private def dataFile(n: Int) = repo.listLogFiles().values.toSeq(n).path

  /** Runs fsck to its end; gives the last summary. */
  private def fsck(req: FsckRequest, helper: FsckHelper = new FsckHelper(repo, repo)): FsckSummary = {
    var store: Option[FsckSummaryStore.Store] = None
    // The first callback is ignored. The second keeps the summary store, which holds the last
    // summary once the task's future ends.
    val task = Await.result(FsckController.Start(plumbing, repo, helper, sfr, 0L)(_ => (), s => store = Some(s._1))(req))
    Await.result(task.get)
    store.get.get
  }

  private def repair(full: Boolean, sources: Path*): (RepositoryRepairProgressMeter, Option[Future[Unit]]) = {
    val meter = new RepositoryRepairProgressMeter
    (meter, Await.result(RepositoryRepairController.Start(meter, repo, mainIS, plumbing, RepositoryRepairSourcesOrder.Asc,
      full, None, sources.mkString(","))))
  }

  @Test def fsckReportsTheObjectOfALostDataFileAndAutopurgeRemovesIt(): Unit = {
    backup("a", 0, 300)
    backup("b", 300, 600)
    // The second data file holds b, so b fails with all of its 300 * 4096 bytes counted as errors.
    Files.delete(dataFile(1))

    val s = fsck(FsckRequest(1L))
    assertEquals(Some(FsckRunStatus.Stopped), s.status)
    assertEquals((Some(2L), Some(1L)), (s.objectsChecked, s.objectsFailed))
    val failed = s.failedObjects.get("b")
    assertEquals(Some(SimulateRecoverResultStatus.DataProblem), failed.status)
    assertEquals((0L, 300 * 4096L), (failed.okBytes, failed.errorBytes))
    assertTrue(MissingDataManager.isAnyDataMissing)
    // the fine object's full check is dated
    assertTrue(Await.result(sfr.getTimestamp("a")).isDefined)

    // With a threshold of 1, the failed object b is purged, and the missing-data mark goes with
    // it.
    val purged = fsck(FsckRequest(2L, autopurgeThreshold = Some(1L)))
    assertEquals(Some(Seq("b")), purged.purgedObjects)
    assertEquals(Set("a"), repo.listObjectIds)
    assertFalse(MissingDataManager.isAnyDataMissing)
  }

  private def repairRestoresDamagedChunksFromACopy(full: Boolean): Unit = {
    backup("a", 0, 400)
    val copy = Files.createDirectories(root.resolve("copy"))
    Files.copy(dataFile(0), copy.resolve(dataFile(0).getFileName))
    val f = new RandomAccessFile(dataFile(0).toFile, "rw")
    // Zeros over 30000 bytes in the middle of the file damage some chunks. Only a data check reads
    // chunk contents, so req turns it on.
    try { f.seek(600000); f.write(new Array[Byte](30000)) } finally f.close()

    val req = FsckRequest(1L, dataCheckState = Some(FsckDataCheck.On))
    val broken = fsck(req)
    assertEquals(Some(1L), broken.objectsFailed)
    val lost = broken.failedObjects.get("a").errorChunks
    assertTrue(lost > 0)

    val (meter, task) = repair(full, copy)
    Await.result(task.get)
    // The repair counts match the chunks fsck found lost, and a second fsck passes.
    assertEquals(RepositoryRepairResult(1, 1, lost.toInt, lost.toInt), meter.get)
    assertEquals(RepositoryRepairState.Stopped, RepositoryRepairController.State(plumbing))
    assertFalse(MissingDataManager.isAnyDataMissing)
    assertEquals(Some(0L), fsck(req).objectsFailed)
  }

  @Test def repairFromTheCopysPages(): Unit = repairRestoresDamagedChunksFromACopy(full = false)

  @Test def repairScanningEveryChunkOfTheCopy(): Unit = repairRestoresDamagedChunksFromACopy(full = true)

  @Test def stopEndsARunningFsckAndRepair(): Unit = {
    backup("a", 0, 300)
    // the fsck's pool starts it only after the stop request
    val gate = new CountDownLatch(1)
    val executor = Executors.newSingleThreadExecutor()
    val pool = FuturePool(executor)
    // The pool's one thread blocks on the gate, so fsck's work waits behind it until Stop has been
    // called.
    pool(gate.await())
    var store: Option[FsckSummaryStore.Store] = None
    val task = Await.result(FsckController.Start(plumbing, repo, new FsckHelper(repo, repo, pool), sfr, 0L)(
      _ => (), s => store = Some(s._1))(FsckRequest(1L)))
    val stopped = FsckController.Stop(plumbing)
    gate.countDown()
    Await.result(stopped)
    executor.shutdown()
    assertEquals(Some(FsckRunStatus.StoppedExternally), store.get.get.status)
    // The stop comes first, so not one object is checked.
    assertEquals(Some(0L), store.get.get.objectsChecked)

    // 50 copies of the data file give the repair more sources than it can go through before the
    // stop.
    val copies = (1 to 50).map(i => Files.copy(dataFile(0), root.resolve(s"$i.ddl")))
    // A reported missing page gives the repair work to do.
    MissingDataManager.reportMissingPage(1L, "a")
    val (meter, Some(repairTask)) = repair(true, copies: _*)
    assertTrue(Await.result(RepositoryRepairController.Stop(plumbing)))
    assertTrue(repairTask.isDefined)
    assertEquals(RepositoryRepairState.Stopped, RepositoryRepairController.State(plumbing))
    assertTrue(meter.get.logfilesProcessedCount < 50)
  }
}
