package i2.dedup.streaming.s3

import java.nio.file.{Files, Path}

import com.twitter.util.{Await => TwitterAwait}
import com.typesafe.config.ConfigFactory
import i2.dedup.repo2.DefaultFormatter.CHUNK_MAGIC
import i2.dedup.streaming.bridge.ScalaBridge.S3.{Api, Control}
import i2.dedup.streaming.bridge.ScalaBridge.{S3, S3IsNotWorkingException}
import i2.dedup.streaming.s3.data.DataFilesDownloader
import i2.dedup.streaming._
import i2.dedup.streaming.engine.EngineTracker
import i2.dedup.streaming.repository.FsRepository
import i2.dedup.streaming.server.RunningServer
import i2.dedup.streaming.thrift.{DedupService, S3State}
import org.junit.Assert._
import org.junit.Test
import org.slf4j.LoggerFactory

import scala.collection.JavaConverters._
import scala.concurrent.duration._
import scala.concurrent.{Await, Future}
import scala.util.Random

/**
 * The S3 mirror through ScalaBridge.S3, as the thrift service calls it, against the s3rver that .ci/run starts on
 * 127.0.0.1:4569 (or the endpoint in S3_ENDPOINT), each test below a prefix of its own, on a file repository.
 */
class S3MirrorTest {
  // no logback.xml: keep the HTTP client's wire log (each body) out of the output
  Seq("org.apache.hc", "software.amazon.awssdk").foreach(n =>
    LoggerFactory.getLogger(n).asInstanceOf[ch.qos.logback.classic.Logger].setLevel(ch.qos.logback.classic.Level.INFO))
  private val endpoint = sys.env.getOrElse("S3_ENDPOINT", "http://127.0.0.1:4569")
  private val prefix = s"t${System.nanoTime}/repo"

  /** A repository folder and server options whose s3 section points at s3rver, below a prefix of the test's own. */
  private def withS3(fn: ServerPaths => Unit): Unit = {
    val base = Files.createTempDirectory("s3mirror")
    val opts = ServerOptions(ConfigFactory.parseString(s"""repoConfig.path = "$base"
      s3 { endpoint = "$endpoint", bucket = dedup-test, prefix = "$prefix", accessKey = S3RVER,
        secretKey = S3RVER, uploadPartSize = 5 MiB, syncInterval = 1 h }""").withFallback(ConfigFactory.load()), isStart = false)
    val paths = ServerPaths(opts)
    Seq(paths.backingStore, paths.objectDir).foreach(Files.createDirectories(_))
    S3.init(opts)
    assertTrue(Control.start(false))
    try fn(paths)
    finally {
      Control.stop()
      Backups.removeAll(base)
    }
  }

  private def file(p: Path, size: Int, first: Byte = 1): Path = {
    val bytes = new Array[Byte](size)
    Random.nextBytes(bytes)
    bytes(0) = first
    Files.write(p, bytes)
  }

  private def await[A](f: Future[A]): A = Await.result(f, 60.seconds)

  /** A fresh server on the test's bucket and prefix, readonly, started as the README starts it: body's answer. */
  private def fresh[A](body: (RunningServer, DedupService.FinagledClient) => A): A = {
    val port = { val s = new java.net.ServerSocket(0); try s.getLocalPort finally s.close() }
    val s = new RunningServer(s"""port = $port
      s3 { enabled = true, readonly = true, endpoint = "$endpoint", bucket = dedup-test, prefix = "$prefix",
        accessKey = S3RVER, secretKey = S3RVER }""")
    try {
      s.start()
      s.calls()(c => body(s, c))
    } finally s.remove()
  }

  private def restore(s: RunningServer, c: DedupService.FinagledClient, oid: String) =
    s.readAll(c, TwitterAwait.result(c.startRecover(oid)))

  @Test def backupSyncSnapshotAndRestoreFromSnapshot(): Unit = withS3 { paths =>
    val repo = new FsRepository(paths.baseDir, paths.baseDir.resolve("trash"), 0L)
    try {
      // 1400 random 4 KiB blocks: the data file (over 5 MiB) goes up in two parts
      val blocks = (0 until 1400).map(Backups.block)
      Backups.backup(new EngineTracker, repo, Backups.newMainIS(), "a", blocks, Backups.publishTo(repo))

      // the open data file holds a snapshot back until the repository finishes it
      val waiting = await(Control.snapshotStart(false))
      assertEquals("waiting", waiting.state)
      val dataFiles = Files.list(paths.backingStore).iterator.asScala.map(_.getFileName.toString).toList.sorted
      assertEquals(Some(dataFiles.map("data/" + _)), waiting.waitingForUpload)
      repo.flush()
      Control.syncDataFilesNow()
      val done = await(Control.snapshotStatus())
      assertEquals("done", done.state)
      assertEquals(dataFiles, Api.listDataFiles("*", alive = true).map(_.name))
      assertEquals(Seq("a"), Api.listS3ObjectFiles("").map(_.name))
      val name = done.name.get
      assertEquals(Seq(name), Api.snapshotList("*").map(_.name))
      assertEquals(dataFiles.map("data/" + _).toSet + "object/a", Api.snapshotInfo(name).get.files.map(_.name).toSet)
      val status = await(Control.dataFilesStatus())
      assertEquals((dataFiles.size, dataFiles.size), (status.aliveDataFiles, status.totalDataFiles))
      assertTrue(status.lastTimeFullSync > 0)

      // the object leaves the repository: its copy moves to the bucket's trash, where the snapshot still finds it
      repo.deleteObject("a")
      Control.syncDataFilesNow()
      assertEquals(Nil, Api.listS3ObjectFilesAlive())
      assertEquals(Seq(Some("trash")), Api.listS3ObjectFiles("").map(_.notes))
      assertEquals(Seq("object/a"), Api.downloadFromSnapshot(name).map(_.name))
      assertTrue(DataFilesDownloader.IsSafeToShutdown)
      assertArrayEquals(blocks.flatten.toArray, Backups.restore(repo, "a"))

      // an object file the repository holds comes back as there already, for the server to publish or not
      val (res, downloaded) = Api.downloadS3ObjectFile("a")
      assertEquals((Seq("a"), Nil), (downloaded.map(_.name), res.notDownloadedError))

      // a fresh server restores a without a restart: the data files it downloads join its repository and main index
      assertArrayEquals(blocks.flatten.toArray, fresh { (s, c) =>
        TwitterAwait.result(c.s3DownloadFromSnapshot(name))
        val restored = restore(s, c, "a")
        assertEquals(0, s.backup(c, "a2", blocks))
        restored
      })
      assertArrayEquals(blocks.flatten.toArray, fresh { (s, c) =>
        // before its data file, a is not published
        assertEquals(Seq("a"), TwitterAwait.result(c.s3ObjectGet("a")).downloadedNotPublishedError.map(_.name))
        TwitterAwait.result(c.s3DataDownload("*", true))
        s.waitFor("the data files")(Files.list(s.repo.resolve("data")).iterator.asScala.size == dataFiles.size &&
          TwitterAwait.result(c.s3DataStatus()).downloads.isEmpty)
        assertEquals(Set("a"), TwitterAwait.result(c.s3ObjectGet("a")).published.keySet)
        restore(s, c, "a")
      })
    } finally repo.close()
  }

  @Test def removeEverythingExceptKeepsOnlyTheSnapshotsFiles(): Unit = withS3 { paths =>
    val a = file(paths.objectDir.resolve("a"), 100)
    file(paths.backingStore.resolve("0000000000000000000.ddl"), 100, CHUNK_MAGIC)
    val s1 = await(Control.snapshotStart(false))
    assertEquals("done", s1.state)
    file(paths.objectDir.resolve("b"), 100)
    file(paths.backingStore.resolve("0000000004294967296.ddl"), 100, CHUNK_MAGIC)
    val s2 = await(Control.snapshotStart(false))
    Files.delete(a)
    Control.syncDataFilesNow()

    assertTrue(Await.ready(Api.removeEverythingExcept(Seq("nosuch")), 60.seconds).value.get.isFailure)
    val removed = await(Api.removeEverythingExcept(s1.name.toSeq))
    assertEquals(Set("object/b", "data/0000000004294967296.ddl", "snapshots/" + s2.name.get), removed.map(_.name).toSet)
    assertEquals(Seq("a"), Api.listS3ObjectFiles("").map(_.name))
    assertEquals(Seq("0000000000000000000.ddl"), Api.listDataFiles("*", alive = false).map(_.name))
    assertEquals(s1.name.toSeq, Api.snapshotList("*").map(_.name))

    // a data file the repository lost comes back in the background
    val d0 = paths.backingStore.resolve("0000000000000000000.ddl")
    val bytes = Files.readAllBytes(d0)
    Files.delete(d0)
    Control.downloadDataFiles(Api.listDataFiles("*", alive = false))
    val deadline = System.currentTimeMillis + 30000
    while (!Files.exists(d0) && System.currentTimeMillis < deadline) Thread.sleep(50)
    assertArrayEquals(bytes, Files.readAllBytes(d0))

    // removing moves a file to the trash, emptying the trash removes it
    assertEquals(Seq("0000000000000000000.ddl"), Api.removeDataFiles("*.ddl").map(_.name))
    assertEquals(Seq(Some("trash")), Api.listDataFiles("*", alive = false).map(_.notes))
    assertEquals(Seq("0000000000000000000.ddl"), Api.removeDataFilesTrash().map(_.name))
    assertEquals(Nil, Api.listDataFiles("*", alive = false))
  }

  @Test def callsFailWhileS3IsStopped(): Unit = {
    withS3(_ => ())
    assertEquals(S3State.Off, Control.status().state)
    assertFalse(Control.stop())
    try {
      Api.listDataFiles("*", alive = true)
      fail()
    } catch {
      case _: S3IsNotWorkingException =>
    }
    assertTrue(Await.ready(Control.snapshotStart(false), 60.seconds).value.get.failed.get
      .isInstanceOf[S3IsNotWorkingException])
  }
}
