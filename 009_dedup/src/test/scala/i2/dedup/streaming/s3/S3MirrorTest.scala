package i2.dedup.streaming.s3

import java.nio.file.{Files, Path}
import java.util.Comparator

import com.typesafe.config.ConfigFactory
import i2.dedup.repo2.DefaultFormatter.CHUNK_MAGIC
import i2.dedup.streaming.bridge.ScalaBridge.S3.{Api, Control}
import i2.dedup.streaming.bridge.ScalaBridge.{S3, S3IsNotWorkingException}
import i2.dedup.streaming.s3.data.DataFilesDownloader
import i2.dedup.streaming.thrift.S3State
import i2.dedup.streaming.{ServerOptions, ServerPaths}
import org.junit.Assert._
import org.junit.Test
import org.slf4j.LoggerFactory

import scala.concurrent.duration._
import scala.concurrent.{Await, Future}
import scala.util.Random

/**
 * The S3 mirror through ScalaBridge.S3, as the thrift service calls it, against the s3rver that .ci/run starts on
 * 127.0.0.1:4569 (or the endpoint in S3_ENDPOINT), each test below a prefix of its own.
 */
class S3MirrorTest {
  // no logback.xml: keep the HTTP client's wire log (each body) out of the output
  Seq("org.apache.hc", "software.amazon.awssdk").foreach(n =>
    LoggerFactory.getLogger(n).asInstanceOf[ch.qos.logback.classic.Logger].setLevel(ch.qos.logback.classic.Level.INFO))
  private val endpoint = sys.env.getOrElse("S3_ENDPOINT", "http://127.0.0.1:4569")

  /** A repository folder and server options whose s3 section points at s3rver, below a prefix of the test's own. */
  private def withS3(fn: ServerPaths => Unit): Unit = {
    val base = Files.createTempDirectory("s3mirror")
    val opts = ServerOptions(ConfigFactory.parseString(s"""repoConfig.path = "$base"
      s3 { endpoint = "$endpoint", bucket = dedup-test, prefix = "t${System.nanoTime}/repo", accessKey = S3RVER,
        secretKey = S3RVER, uploadPartSize = 5 MiB, syncInterval = 1 h }""").withFallback(ConfigFactory.load()), isStart = false)
    val paths = ServerPaths(opts)
    Seq(paths.backingStore, paths.objectDir).foreach(Files.createDirectories(_))
    S3.init(opts)
    assertTrue(Control.start(false))
    try fn(paths)
    finally {
      Control.stop()
      Files.walk(base).sorted(Comparator.reverseOrder[Path]).forEach(p => Files.delete(p))
    }
  }

  private def file(p: Path, size: Int, first: Byte = 1): Path = {
    val bytes = new Array[Byte](size)
    Random.nextBytes(bytes)
    bytes(0) = first
    Files.write(p, bytes)
  }

  private def await[A](f: Future[A]): A = Await.result(f, 60.seconds)

  @Test def mirrorSnapshotAndDownloadFromSnapshot(): Unit = withS3 { paths =>
    val big = file(paths.backingStore.resolve("0000000000000000000.ddl"), (5 << 20) + 1000, CHUNK_MAGIC) // goes up in two parts
    val open = file(paths.backingStore.resolve("0000000004294967296.ddl"), 1000, 0)
    val obj = file(paths.objectDir.resolve("backup-1"), 300)
    Control.syncDataFilesNow()
    assertEquals(Seq("0000000000000000000.ddl"), Api.listDataFiles("*", alive = true).map(_.name))
    assertEquals(Seq("backup-1"), Api.listS3ObjectFiles("back").map(_.name))

    // the open data file holds the snapshot back until it is finished and up
    val waiting = await(Control.snapshotStart(false))
    assertEquals("waiting", waiting.state)
    assertEquals(Some(Seq("data/0000000004294967296.ddl")), waiting.waitingForUpload)
    file(open, 2000, CHUNK_MAGIC)
    Control.syncDataFilesNow()
    val done = await(Control.snapshotStatus())
    assertEquals("done", done.state)
    val name = done.name.get
    assertEquals(Seq(name), Api.snapshotList("*").map(_.name))
    assertEquals(Set("data/0000000000000000000.ddl", "data/0000000004294967296.ddl", "object/backup-1"),
      Api.snapshotInfo(name).get.files.map(_.name).toSet)
    val status = await(Control.dataFilesStatus())
    assertEquals((2, 2), (status.aliveDataFiles, status.totalDataFiles))
    assertTrue(status.lastTimeFullSync > 0)

    // the object leaves the repository: its copy moves to the bucket's trash, where the snapshot still finds it
    val objBytes = Files.readAllBytes(obj)
    val bigBytes = Files.readAllBytes(big)
    Files.delete(obj)
    Control.syncDataFilesNow()
    assertEquals(Nil, Api.listS3ObjectFilesAlive())
    assertEquals(Seq(Some("trash")), Api.listS3ObjectFiles("").map(_.notes))
    Files.delete(big)
    assertEquals(Set("object/backup-1", "data/0000000000000000000.ddl"),
      Api.downloadFromSnapshot(name).map(_.name).toSet)
    assertArrayEquals(objBytes, Files.readAllBytes(obj))
    assertArrayEquals(bigBytes, Files.readAllBytes(big))
    assertTrue(DataFilesDownloader.IsSafeToShutdown)

    // an object file the repository holds again comes back as there already, for the server to publish or not
    val (res, downloaded) = Api.downloadS3ObjectFile("backup-1")
    assertEquals((Seq("backup-1"), Nil), (downloaded.map(_.name), res.notDownloadedError))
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
