/*
 * Exercises DedupService calls end to end against one server process that every test in the class
 * shares. The companion object starts that server once, on a free port, before the tests run, and
 * removes it after they finish. Each test runs its body through the server's calls helper with a
 * single client. It backs up blocks made from integer seeds and checks the replies and the files
 * under the server's root. Expected failures are compared as values through failure. Object ids
 * and seed ranges differ between tests because the repository is shared, and the full image
 * listing is checked only as a superset.
 */
package i2.dedup.streaming.server

import java.net.ServerSocket
import java.nio.ByteBuffer
import java.nio.charset.StandardCharsets.UTF_8
import java.nio.file.Files

import scala.collection.JavaConverters._

import com.twitter.util.{Await, Future}
import i2.dedup.streaming.{Backups, SERVER_VERSION_STRING}
import i2.dedup.streaming.thrift._
import org.junit.Assert._
import org.junit.{AfterClass, BeforeClass, Test}

/**
 * Every group of DedupService calls through ClientHelper's client against one server started as the README
 * starts it (DedupServiceTlsTest: the TLS port, flushData, a repository with a password, stopService).
 */
class DedupServiceCallsTest {
  import DedupServiceCallsTest._

  /**
   * Short alias for the shared server. It is read at each use, so it always sees the instance that
   * startServer assigned.
   */
  private def s = server

  @Test def backupAndRestoreOfAnObject(): Unit = s.calls() { c =>
    val data = blocks(0 until 300)
    val id = Await.result(c.startDedup("obj"))
    // One open dedup session counts as one active backup.
    assertEquals(1L, Await.result(c.getActiveBackupNumber()))
    // None of these blocks is in the repository yet, so send transmits all 150 of the blocks it is
    // given.
    assertEquals(150, s.send(c, id, data.take(150)))
    Await.result(c.flushDedup(id))
    // the object is every block given; the 150 already sent are not asked for again
    assertEquals(150, s.send(c, id, data))
    // Each send appends to the object, so the object is 150 + 300 = 450 blocks: the first batch
    // followed by the whole list.
    val content = (data.take(150) ++ data).flatten.toArray
    Await.result(c.close(id))
    // Closing the session takes the active backup count back to 0.
    assertEquals(0L, Await.result(c.getActiveBackupNumber()))
    // After close the session id is unknown, and append fails with SessionNotFound carrying that
    // same id.
    assertEquals(SessionNotFound(id), failure(c.append(id, ByteBuffer.wrap(data(0)))))

    val r = Await.result(c.startRecover("obj"))
    assertEquals(1L, Await.result(c.getActiveRestoreNumber()))
    // read loops until exactly 10 * Block bytes have arrived, which are the first 10 blocks of the
    // object.
    assertArrayEquals(data.take(10).flatten.toArray, read(c, r, 10 * Block))
    // The position is already 10 blocks in, so skipping 100 more leaves it at block 110. The
    // object starts with data.take(150), so block 110 of the object is data(110).
    Await.result(c.skip(r, 100L * Block))
    assertArrayEquals(data(110), read(c, r, Block))
    // rewind returns the position to 0, so readAll gets all 450 blocks.
    Await.result(c.rewind(r))
    assertArrayEquals(content, s.readAll(c, r))
    Await.result(c.close(r))
    assertEquals(0L, Await.result(c.getActiveRestoreNumber()))
    // Recovering an object that was never written fails with ObjectNotFound naming it.
    assertEquals(ObjectNotFound("nothing"), failure(c.startRecover("nothing")))

    // cleanup ends the open sessions as cancelled by the user: the object is kept, marked aborted
    val open = Await.result(c.startDedup("cancelled"))
    // 20 blocks are sent to a session that is never closed or flushed by the test.
    s.send(c, open, data.take(20))
    Await.result(c.cleanup())
    assertEquals(SessionNotFound(open), failure(c.flushDedup(open)))
    val md = Await.result(c.getObjectMetadata("cancelled"))
    // The aborted flag is set and the 20 sent blocks, 20 * 4096 = 81920 bytes, remain in the
    // object.
    assertEquals((Some(true), 20L * Block), (md.aborted, md.totalBytes))
  }

  @Test def closedSessionsFreeTheirIds(): Unit = s.calls() { c =>
    // more sessions than the server has slots, one after the other
    for (i <- 0 until 20) Await.result(c.close(Await.result(c.startDedup(s"session-$i"))))
    // without overwrite a taken id gets a suffix, up to j02-x.63; the close of the 65th answers that the object exists
    for (_ <- 0 until 64) Await.result(c.close(Await.result(c.startDedup("j02-x"))))
    // Here startDedup succeeds and close fails, so the exception is taken from the close future.
    assertEquals(ObjectExistsException("j02-x"), failure(c.close(Await.result(c.startDedup("j02-x")))))
  }

  @Test def serverAndRepositoryInformation(): Unit = s.calls() { c =>
    assertEquals(SERVER_VERSION_STRING, Await.result(c.getVersion()))
    // The label and uuid are the ones RunningServer passed to DedupServerInstance.init.
    assertEquals(("label1", "uuid-1", s.repo.toString),
      (Await.result(c.getRepoLabel()), Await.result(c.getRepoUuid()), Await.result(c.getRepoPath())))
    val st = Await.result(c.getServerStatus())
    assertEquals(Seq(("uuid-1", "label1", Some(s.repo.toString))), st.repositories.map(r => (r.uuid, r.label, r.path)))
    assertTrue(st.startTime.exists(_ <= System.currentTimeMillis()))
    // The server JVM's arguments include the property that RunningServer.start puts on its command
    // line.
    assertTrue(st.jvmArgs.get.exists(_.startsWith("-Dgv_rw_stpd=")))
    assertEquals((GcProcessState.Stopped, Some(EncryptionProcessState.Off)), (st.gcProcessState, st.encryptionProcessState))
    assertEquals(Some(false), st.isAnyMissingDataReported)
    // The configuration map reports the port that the companion wrote into the server settings.
    assertEquals(Some(s.opts.port.toString), Await.result(c.getConfiguration()).configMap.get("server").flatMap(_.get("port")))

    Await.result(c.appendToLogging(LogMessageLevel.Info, "a line from the test"))
    // The log file is written asynchronously, so the file is re-read until the line appears or
    // waitFor's deadline passes.
    s.waitFor("the logged line")(new String(Files.readAllBytes(s.root.resolve("logs/sm_dedup_server.log")), UTF_8)
      .contains("API-level append to log: a line from the test"))
    // getOrUnknown yields a level value outside the known enum, and the server rejects it.
    assertEquals(UnsupportedLogMessageLevel(), failure(c.appendToLogging(LogMessageLevel.getOrUnknown(3), "x")))
  }

  @Test def objectsAreListedDescribedAndDeleted(): Unit = s.calls() { c =>
    // With i = 0, 1, 2 the seed ranges are 1000–1009, 1010–1019 and 1020–1029: ten distinct blocks
    // per object.
    for ((oid, i) <- Seq("img-1", "img-2", "old-img-1").zipWithIndex) s.backup(c, oid, blocks(1000 + 10 * i until 1010 + 10 * i))
    assertTrue(Set("img-1", "img-2", "old-img-1").subsetOf(Await.result(c.listImages()).toSet))
    // The pattern matches from the start of the name, so "img*" excludes old-img-1.
    assertEquals(Seq("img-1", "img-2"), Await.result(c.listImagesFilter("img*")).sorted)
    // A pattern without a wildcard matches only the exact name.
    assertEquals(Seq("img-1"), Await.result(c.listImagesFilter("img-1")))
    assertEquals(Nil, Await.result(c.listImagesFilter("missing")))

    val md = Await.result(c.getObjectMetadata("img-1"))
    // Ten blocks give 10 chunks and 10 * Block bytes; the tree hash buffer has 20 bytes remaining.
    assertEquals((10L, 10L * Block, 20), (md.totalChunks, md.totalBytes, md.treeHash.remaining))
    assertEquals(ObjectNotFound("missing"), failure(c.getObjectMetadata("missing")))
    // Writing the metadata back is observed as a file for the object under objectRecreate in the
    // repository.
    Await.result(c.putObjectMetadata("img-1", md))
    assertTrue(Files.isRegularFile(s.repo.resolve("objectRecreate/img-1")))

    // a dot in a pattern is a dot, not any character
    assertEquals(Map.empty, Await.result(c.deleteObjectsByPatterns(Seq("img.1"))))
    assertTrue(Await.result(c.listImages()).contains("img-1"))

    Await.result(c.deleteObject("img-2"))
    assertFalse(Await.result(c.listImages()).contains("img-2"))
    assertEquals(ObjectNotFound("img-2"), failure(c.deleteObject("img-2")))
    // The result lists only the objects that matched. "none*" matches nothing, so it adds no key.
    assertEquals(Map("old-img-1" -> true), Await.result(c.deleteObjectsByPatterns(Seq("old-*", "none*"))))
    assertFalse(Await.result(c.listImages()).contains("old-img-1"))
    // the deleted objects' files wait in the trash until deleteTrash
    def trash = Files.list(s.root.resolve("trash/object")).iterator.asScala.toList
    assertEquals(Set("img-2", "old-img-1"), trash.map(_.getFileName.toString).toSet)
    // The object trash size is summed before emptying. deleteTrash may also count other trash,
    // hence the >= check below.
    val trashed = trash.map(Files.size(_)).sum
    Thread.sleep(10)
    assertTrue(Await.result(c.deleteTrash(0)) >= trashed)
    assertEquals(Nil, trash)
  }

  @Test def keyValueStores(): Unit = s.calls() { c =>
    def bytes(s: String) = ByteBuffer.wrap(s.getBytes(UTF_8))
    Await.result(c.kvSet1("k1", bytes("v1")))
    Await.result(c.kvSet1("k2", bytes("v2")))
    // ByteBuffer equality compares remaining contents, so a freshly wrapped buffer equals the
    // returned value.
    assertEquals(Some(bytes("v1")), Await.result(c.kvGet("k1")).value)
    assertEquals(Some(Map("k1" -> bytes("v1"), "k2" -> bytes("v2"))), Await.result(c.kvListAll()).items)
    // kvClear returns the value it removed, and a later kvGet finds nothing.
    assertEquals(Some(bytes("v1")), Await.result(c.kvClear("k1")).value)
    assertEquals(None, Await.result(c.kvGet("k1")).value)

    // closeKv stores a pair with the object it publishes
    val id = Await.result(c.startDedup("kv-obj"))
    s.send(c, id, blocks(2000 until 2005))
    // closeKv both closes the session and stores origin = test on the published object.
    Await.result(c.closeKv(id, "origin", bytes("test")))
    assertEquals(Some(bytes("test")), Await.result(c.objectKvGet("kv-obj", "origin")).value)
    Await.result(c.objectKvSet1("kv-obj", "k2", bytes("v2")))
    assertEquals(Some(Map("origin" -> bytes("test"), "k2" -> bytes("v2"))), Await.result(c.objectKvListAll("kv-obj")).items)
    assertEquals(None, Await.result(c.objectKvGet("kv-obj", "none")).value)
    // An id that never named a session fails with SessionNotFound carrying that id.
    assertEquals(SessionNotFound(99), failure(c.closeKv(99, "k", bytes("v"))))
  }

  @Test def repositorySnapshots(): Unit = s.calls() { c =>
    s.backup(c, "snap-obj", blocks(3000 until 3005))
    val snap = Await.result(c.makePhysicalSnapshotBlocking(RepositorySnapshotRequest()))
    val objects = snap.objects.get
    // On failure the assertion message shows the full object list.
    assertTrue(objects.mkString("\n"), objects.forall(_.url.startsWith("file://")))
    assertTrue(objects.contains(RepositorySnapshotObject("META", s"file://${s.repo.resolve("uuid.si3")}")))
    assertTrue(objects.contains(RepositorySnapshotObject("OBJECT", s"file://${s.repo.resolve("object/snap-obj")}")))
    assertTrue(objects.exists(_.objClass == "DATA_NEW"))

    assertFalse(Await.result(c.snapshotStatus()))
    // Only the OBJECT entries of the blocking snapshot and the started snapshot are compared.
    assertEquals(snap.objects.get.filter(_.objClass == "OBJECT").toSet,
      Await.result(c.startSnapshot(RepositorySnapshotRequest())).objects.get.filter(_.objClass == "OBJECT").toSet)
    assertTrue(Await.result(c.snapshotStatus()))
    // while the snapshot holds, no task starts
    assertFalse(Await.result(c.startFsck(FsckRequest(requestId = 1))))
    Await.result(c.stopSnapshot())
    // The snapshot end is polled because snapshotStatus may still report true right after
    // stopSnapshot returns.
    s.waitFor("the snapshot's end")(!Await.result(c.snapshotStatus()))
  }

  /** GC, fsck, repair, replication and S3 are tested through their controllers: here one call each. */
  @Test def tasksRunOverTheServer(): Unit = s.calls() { c =>
    s.backup(c, "task-obj", blocks(4000 until 4010))
    // Each task start returns true when accepted, and the test then polls its state until the task
    // has finished.
    assertTrue(Await.result(c.startFullGc(None)))
    s.waitFor("the GC's end")(Await.result(c.currentGcState()) == GcProcessState.Stopped)
    assertTrue(Await.result(c.lastGCStats()).endTimestamp.isDefined)

    assertTrue(Await.result(c.startFsck(FsckRequest(requestId = 2))))
    // The summary is polled until its status exists and is no longer Running.
    s.waitFor("the fsck's end")(Await.result(c.lastFsckSummary()).status.exists(_ != FsckRunStatus.Running))
    val fsck = Await.result(c.lastFsckSummary())
    assertTrue(fsck.objectsChecked.exists(_ >= 1))
    assertEquals(Some(0L), fsck.objectsFailed)

    assertTrue(Await.result(c.startRepositoryRepair(RepositoryRepairSourcesOrder.Asc, true, "", s.repo.resolve("data").toString)))
    s.waitFor("the repair's end")(Await.result(c.getRepositoryRepairState()) == RepositoryRepairState.Stopped)
    assertTrue(Await.result(c.getRepositoryRepairResult()).allLogfilesCount >= 1)
    assertEquals(0, Await.result(c.purgePages()))

    assertEquals(Some(Nil), Await.result(c.listReplicationTasks()).activeTasks)
    assertEquals(ReplicationSessionNotFoundException("none"), failure(c.abortReplication("none")))

    assertEquals(S3State.Off, Await.result(c.s3Status()).state)
    // With S3 off, listing fails with S3IllegalStateException.
    assertTrue(failure(c.s3ObjectList("*")).isInstanceOf[S3IllegalStateException])
  }
}

object DedupServiceCallsTest {
  /**
   * The size of one block in bytes, used to turn block counts into byte counts and offsets.
   */
  val Block = 4096

  /**
   * Assigned by startServer before any test runs and read through s in the class.
   */
  private var server: RunningServer = _

  @BeforeClass def startServer(): Unit = {
    // Binding port 0 gets a free port from the OS. The socket is closed so the server process can
    // bind that port.
    val port = { val s = new ServerSocket(0); try s.getLocalPort finally s.close() }
    server = new RunningServer(s"port = $port")
    server.start()
  }

  @AfterClass def removeServer(): Unit = server.remove()

  /**
   * One block per seed through Backups.block, so a test names its data by a seed range.
   */
  def blocks(seeds: Range): IndexedSeq[Array[Byte]] = seeds.map(Backups.block)

  /** Reads `n` bytes of the restore session `id`. */
  def read(c: DedupService.FinagledClient, id: Int, n: Int): Array[Byte] = {
    val out = new java.io.ByteArrayOutputStream
    // recover may return fewer bytes than requested, so the loop asks only for the n - out.size
    // bytes still missing.
    while (out.size < n) {
      val b = Await.result(c.recover(id, n - out.size))
      // An empty buffer means the end of the object came before n bytes. The assertion stops the
      // loop from spinning forever.
      assertTrue(b.hasRemaining)
      // The bytes are copied from the backing array starting at arrayOffset + position, for
      // remaining bytes, so a buffer that is a slice is read correctly.
      out.write(b.array(), b.arrayOffset() + b.position(), b.remaining())
    }
    out.toByteArray
  }

  /**
   * liftToTry makes the await return instead of throw. If the future succeeded, throwable throws
   * instead, and the test fails.
   */
  def failure(f: Future[_]): Throwable = Await.result(f.liftToTry).throwable
}
