/*
 * Drives GcController directly on a file repository in a temporary directory. Objects are written
 * through the Backups write helpers and published into a metadata cache. Each test backs up
 * blocks, deletes or keeps objects, and starts a run through startGc, then awaits the future
 * inside the returned Option. The final GCStatResult reaches the test through the callback that
 * sets last. Outcomes are checked by scanning data and trash files for block bytes with holds, and
 * by restoring objects. removeFiles clears the global emergency state, closes the repository, and
 * deletes the directory.
 */
package i2.dedup.streaming.server.controller

import java.nio.file.{Files, Path}
import java.util.Date

import scala.collection.JavaConverters._

import com.twitter.concurrent.Broker
import com.twitter.util.Await
import com.typesafe.config.ConfigFactory
import i2.dedup.db.{BufferSet, DefaultMainIndex}
import i2.dedup.repo2.Encryption
import i2.dedup.repo2.fs.GcDiskSpaceTooLowException
import i2.dedup.streaming._
import i2.dedup.streaming.Backups.{block, holds}
import i2.dedup.streaming.engine.EngineTracker
import i2.dedup.streaming.repository.{FsRepository, MetadataCache}
import i2.dedup.streaming.server.DedupServerInstance
import i2.dedup.streaming.thrift.{GCStatResult, GcProcessState, GcRecreateMode, Si3EmergencyStateException}
import org.junit.Assert._
import org.junit.{After, Test}

/** GC through GcController on a file repository, with objects backed up through the write engine. */
class GcControllerTest {
  private[this] val root = Files.createTempDirectory("gcc")
  private[this] val opts = ServerOptions(ConfigFactory.parseString(
    s"""repoConfig.path = "${root.resolve("repo")}", paths.trash = "${root.resolve("trash")}", gc.minDiskSpace = 0, gc.rewriteLogfileBelow = 0"""
  ).withFallback(ConfigFactory.defaultReference()).resolve(), isStart = false)
  private[this] val repo = new FsRepository(opts.repoConfig.path, opts.paths.trash, 0L)
  private[this] val mdRepo = new MetadataCache(repo, ServerPaths(opts)) with RepositoryObjectKvStore
  private[this] val mainIS = Backups.newMainIS()
  private[this] val metadataIndex = new DefaultMainIndex(BufferSet(4096 * 10)(BufferSet.Args), 4, 0)
  private[this] val tracker = new EngineTracker
  private[this] val plumbing = new ServerPlumbing with TaskManager
  /**
   * Written by the result callback and read by the test after the run's future completes.
   */
  @volatile private[this] var last: Option[GCStatResult] = None

  @After def removeFiles(): Unit = {
    DedupServerInstance.emergencyState = None
    repo.close()
    Backups.removeAll(root)
  }

  /**
   * The returned Option holds the run's future, which the tests take with get. A refused start
   * throws here instead, as the emergency-state test shows.
   */
  private def startGc(crypt: Boolean = false, mode: GcRecreateMode = GcRecreateMode.None, opts: ServerOptions = opts) =
    Await.result(GcController.StartGc(opts, tracker, new ReplicationTracker(1), mainIS, new FusedGcIndex.Fuse, repo, mdRepo, metadataIndex,
      plumbing)(_ => (), r => last = Some(r))(crypt, mode, Some("-1")))

  private def data = opts.repoConfig.path.resolve("data")

  private def backup(oid: String, blocks: Seq[Array[Byte]]): Unit = {
    Backups.backup(tracker, repo, mainIS, oid, blocks, Backups.publishTo(mdRepo))
    repo.flush()
  }

  private def restore(oid: String) = Backups.restore(repo, oid)

  private def files(dir: Path) = if (!Files.isDirectory(dir)) Nil else Files.list(dir).iterator().asScala.toList

  @Test def gcAfterDeleteKeepsTheOtherObjectAndTrashesTheDeletedData(): Unit = {
    val a = (0 until 600).map(block)
    val b = (300 until 600).map(block) ++ (1000 until 1100).map(block)
    backup("a", a)
    backup("b", b)
    // The size of the data file whose name sorts first. The run must report exactly that many
    // bytes checked.
    val checked = Files.size(files(data).minBy(_.getFileName.toString))
    mdRepo.deleteObject("a")

    Await.result(startGc().get)
    val result = last.get
    assertEquals(Some(GcProcessState.Stopped), result.state)
    assertEquals(Some(checked), result.totalBytesChecked)
    // Blocks 0–299 are only in a, and 300–599 are shared with b. So at least 300 * 4096 = 1228800
    // bytes must be reclaimed.
    assertTrue(result.stat.get.bytesGCd >= 300 * 4096)

    assertArrayEquals(b.flatten.toArray, restore("b"))
    val trash = opts.paths.trash.resolve("data")
    // The first and last of a's unique blocks must have left the data files and must be found in
    // the data trash.
    for (unique <- Seq(a.head, a(299))) {
      assertFalse(files(data).exists(holds(_, unique)))
      assertTrue(files(trash).exists(holds(_, unique)))
    }

    // deleteTrash removes what is older than the date given, and tells the bytes
    val trashed = (files(trash) ++ files(opts.paths.trash.resolve("object"))).map(Files.size).sum
    val deleteTrash = new DeleteTrashCmd(repo)
    // A cutoff a minute in the past is older than every trashed file, so it removes nothing. A
    // cutoff a minute ahead removes all of them and reports their summed size.
    assertEquals(0L, Await.result(deleteTrash(new Date(System.currentTimeMillis() - 60000))))
    assertEquals(trashed, Await.result(deleteTrash(new Date(System.currentTimeMillis() + 60000))))
    assertEquals(Nil, files(trash))
  }

  @Test def stopGcDuringARunEndsItAsAborted(): Unit = {
    backup("a", (0 until 10).map(block))
    // a write session that answers GC's snapshot request when the test says so
    val session = new Broker[DedupMsg]
    tracker.track(session)
    val run = startGc().get
    // GC asks the tracked session for a snapshot. The test holds the promise unanswered, which
    // keeps the run waiting.
    val Snapshot(snapshot) = Await.result(session.recv.sync())
    // Polls until the run has registered in gcIntr, so the state and stop checks see a running GC.
    while (plumbing.gcIntr.get().isEmpty) Thread.sleep(5)
    assertEquals(GcProcessState.Running, GcController.GcState(plumbing))

    val stop = GcController.StopGc(plumbing)
    // StopGc changes the state at once, before the run has ended.
    assertEquals(GcProcessState.ShutdownRequested, GcController.GcState(plumbing))
    // Answering the snapshot with no entries lets the blocked run proceed and observe the stop
    // request.
    snapshot.setValue(Seq.empty)
    assertTrue(Await.result(stop))
    Await.result(run)
    assertEquals(Some(GcProcessState.Aborted), last.get.state)
    assertEquals(GcProcessState.Stopped, GcController.GcState(plumbing))
  }

  @Test def gcIsRefusedInEmergencyStateButCryptGcRuns(): Unit = {
    DedupServerInstance.emergencyState = Some("index lost")
    try {
      // In emergency state the start itself throws, carrying the state's message, so fail is
      // reached only if nothing was thrown.
      startGc()
      fail()
    } catch {
      case e: Si3EmergencyStateException => assertEquals("index lost", e.msg)
    }
    // The crypt run is still accepted in emergency state and ends Stopped.
    Await.result(startGc(crypt = true).get)
    assertEquals(Some(GcProcessState.Stopped), last.get.state)
  }

  @Test def recreateAllRewritesDataFilesWithoutGarbage(): Unit = {
    val a = (0 until 20).map(block)
    backup("a", a)
    backup("b", (100 until 110).map(block))
    val first = files(data).minBy(_.getFileName.toString)
    Await.result(startGc().get)
    // Without garbage and without a recreate mode, the first data file survives a run.
    assertTrue(Files.exists(first))

    Await.result(startGc(mode = GcRecreateMode.All).get)
    // Recreate All rewrites the first data file, moves the old one into the data trash, and a
    // still restores intact.
    assertFalse(Files.exists(first))
    assertTrue(files(opts.paths.trash.resolve("data")).exists(holds(_, a(1))))
    assertArrayEquals(a.flatten.toArray, restore("a"))
  }

  @Test def cryptGcRewritesDataFilesWithTheCurrentKey(): Unit = {
    val a = (0 until 20).map(block)
    backup("a", a)
    backup("b", (100 until 110).map(block))
    val secret = opts.repoConfig.path.resolve("hashFile.si3")
    // Encryption state is global, so finally resets it to no password even if an assertion fails.
    Encryption.init(secret, Some("secret"), None)
    try {
      Await.result(startGc(crypt = true).get)
      // No data file still holds the first 64 plain bytes of a(1), yet a restores correctly.
      assertFalse(files(data).exists(holds(_, a(1).take(64))))
      assertArrayEquals(a.flatten.toArray, restore("a"))
    } finally Encryption.init(secret, None, None)
  }

  @Test def chunksGcCopiesWhileAPasswordIsSetAreEncrypted(): Unit = {
    val a = (0 until 20).map(block)
    backup("a", a)
    val secret = opts.repoConfig.path.resolve("hashFile.si3")
    Encryption.init(secret, Some("secret"), None)
    try {
      val c = a.take(10) ++ (200 until 210).map(block)
      backup("c", c)
      mdRepo.deleteObject("a")
      // GC copies the plain chunks of a that c keeps into a data file whose header records the password
      Await.result(startGc().get)
      Await.result(startGc(crypt = true).get)
      // After both runs, no data file holds the plain first 64 bytes of any of c's blocks.
      assertFalse(files(data).exists(f => c.exists(b => holds(f, b.take(64)))))
      assertArrayEquals(c.flatten.toArray, restore("c"))
    } finally Encryption.init(secret, None, None)
  }

  @Test def gcEndsWhenTooLittleDiskSpaceIsLeft(): Unit = {
    backup("a", (0 until 20).map(block))
    val b = (100 until 110).map(block)
    backup("b", b)
    mdRepo.deleteObject("a")
    val first = files(data).minBy(_.getFileName.toString)
    // The disk-space floor is set far above any free space the disk can have, so the run must give
    // up.
    val run = startGc(opts = opts.copy(gc = opts.gc.copy(minDiskSpace = Long.MaxValue / 2))).get
    try {
      Await.result(run)
      fail()
    } catch {
      case _: GcDiskSpaceTooLowException =>
    }
    assertEquals(Some(GcProcessState.Aborted), last.get.state)
    assertTrue(last.get.msg.get.contains("disk space"))
    // The aborted run leaves the first data file in place, and b still restores.
    assertTrue(Files.exists(first))
    assertArrayEquals(b.flatten.toArray, restore("b"))
  }
}
