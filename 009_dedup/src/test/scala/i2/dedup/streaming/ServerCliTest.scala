/*
 * Runs the server's command-line main class as separate java processes, against a temporary
 * repository and a config file written for each test instance. Short commands run to their end
 * through run, which returns the exit code and stdout. start is kept in server until the stop
 * command ends it, and cleanUp kills it if a test fails first. Backups and restores go to the
 * running server over a thrift client on the loopback port. Each test keeps the order init, start
 * (wait for RUNNING in the status file), work, stop.
 */
package i2.dedup.streaming

import java.io.File
import java.lang.management.ManagementFactory
import java.net.{InetAddress, InetSocketAddress, ServerSocket}
import java.nio.charset.StandardCharsets.UTF_8
import java.nio.file.Files

import scala.collection.JavaConverters._

import com.twitter.finagle.Thrift
import com.twitter.finagle.builder.ClientBuilder
import com.twitter.util.Await
import i2.dedup.streaming.thrift.DedupService
import org.apache.thrift.protocol.TBinaryProtocol
import org.junit.Assert._
import org.junit.{After, Test}

/** `sm_dedup_server <cmd>` (BinaryProtocolServer) run as the README runs it, each command in a JVM of its own. */
class ServerCliTest {
  private[this] val root = Files.createTempDirectory("sm_dedup")
  private[this] val logs = Files.createDirectories(root.resolve("logs"))
  private[this] val repo = root.resolve("repo")
  /**
   * Binds port 0 to get a free port and closes the socket at once; the server binds that port
   * later.
   */
  private[this] val port = { val s = new ServerSocket(0); try s.getLocalPort finally s.close() }
  private[this] val conf = Files.write(root.resolve("dedup.conf"),
    s"""port = $port
       |repoConfig.path = "$repo"
       |paths.trash = "${root.resolve("trash")}"
       |io.minFree = 1 MiB
       |""".stripMargin.getBytes(UTF_8))
  /**
   * The long-running start process, if one was launched.
   */
  private[this] var server: Option[Process] = None

  @After def cleanUp(): Unit = {
    // The process must be killed and reaped before the files it may still hold are deleted.
    server.foreach(_.destroyForcibly().waitFor())
    Backups.removeAll(root)
  }

  private def command(args: Seq[String], props: Seq[String]): ProcessBuilder = {
    // Under surefire the test classpath is in its own property; either way the child sees both
    // test and main classes.
    val cp = Option(System.getProperty("surefire.test.class.path")).getOrElse(System.getProperty("java.class.path"))
    // Copies this JVM's --add-opens and --add-exports flags, so the child has the same module
    // access.
    val opens = ManagementFactory.getRuntimeMXBean.getInputArguments.asScala.filter(_.startsWith("--add-"))
    // Uses the java executable from the running JDK. The order is: module flags, extra properties,
    // logging and config file, classpath, main class, command arguments.
    new ProcessBuilder((Seq(new File(System.getProperty("java.home"), "bin/java").toString) ++ opens ++ props ++
      Seq("-Dlogback.configurationFile=conf/dedup-logback.xml", s"-Dconfig.file=$conf", "-cp", cp,
        "i2.dedup.streaming.BinaryProtocolServer") ++ args).asJava)
  }

  /**
   * Default child properties: gv_rw_stpd points at the logs directory, where the fsck report is
   * looked for.
   */
  private val logDir = Seq(s"-Dgv_rw_stpd=$logs")

  /** Runs a command to its end: its return code and standard output. */
  private def run(args: String*)(implicit props: Seq[String] = logDir): (Int, String) = {
    // out and err are overwritten by each run. stdin is closed at once, so a command that reads
    // input sees its end.
    val out = root.resolve("out")
    val p = command(args, props).redirectErrorStream(false).redirectOutput(out.toFile)
      .redirectError(root.resolve("err").toFile).start()
    p.getOutputStream.close()
    // A command still running after 60 seconds fails the test, with the command line as the
    // message.
    assertTrue(args.mkString(" "), p.waitFor(60, java.util.concurrent.TimeUnit.SECONDS))
    (p.exitValue(), new String(Files.readAllBytes(out), UTF_8))
  }

  private def status = new String(Files.readAllBytes(repo.resolve("status.si3")), UTF_8)

  private def waitFor(what: String)(cond: => Boolean): Unit = {
    // Polls every 200 ms for up to 60 seconds, then fails, naming what it waited for.
    val end = System.currentTimeMillis() + 60000
    while (!cond) {
      assertTrue(s"waiting for $what", System.currentTimeMillis() < end)
      Thread.sleep(200)
    }
  }

  /**
   * Backs up `blocks` as the object `oid` over thrift, as a client does: it sends only the chunks asked for, by
   * batches. Gives the number of chunks sent.
   */
  private def backup(oid: String, blocks: Seq[Array[Byte]]): Int = {
    // One connection per call, closed in finally even when a step fails.
    val service = ClientBuilder().hosts(new InetSocketAddress(InetAddress.getLoopbackAddress, port))
      .stack(Thrift.client).hostConnectionLimit(1).build()
    val client = new DedupService.FinagledClient(service, new TBinaryProtocol.Factory())
    try {
      // startDedup gives the session id that send and close use.
      val id = Await.result(client.startDedup(oid))
      val sent = Backups.send(client, id, blocks)
      Await.result(client.close(id))
      sent
    } finally Await.result(service.close())
  }

  /** Restores the object `oid` over thrift. */
  private def restore(oid: String): Array[Byte] = {
    val service = ClientBuilder().hosts(new InetSocketAddress(InetAddress.getLoopbackAddress, port))
      .stack(Thrift.client).hostConnectionLimit(1).build()
    val client = new DedupService.FinagledClient(service, new TBinaryProtocol.Factory())
    try {
      val id = Await.result(client.startRecover(oid))
      val out = new java.io.ByteArrayOutputStream
      // Asks for 64 KiB at a time until the server replies with an empty buffer.
      var b = Await.result(client.recover(id, 65536))
      while (b.hasRemaining) {
        val a = new Array[Byte](b.remaining)
        b.get(a)
        out.write(a)
        b = Await.result(client.recover(id, 65536))
      }
      Await.result(client.close(id))
      out.toByteArray
    } finally Await.result(service.close())
  }

  private def startServer()(implicit props: Seq[String] = logDir): Unit = {
    // The server's stdout and stderr go together into server.out, which is later read for the
    // index-load message.
    server = Some(command(Seq("start"), props).redirectErrorStream(true).redirectOutput(root.resolve("server.out").toFile).start())
    waitFor("the server to run")(Files.exists(repo.resolve("status.si3")) && status.contains("RUNNING"))
  }

  private def stopServer()(implicit props: Seq[String] = logDir): Unit = {
    // stop only schedules the shutdown; the server process is then awaited and must exit with
    // Success and a clean HALTED status.
    val (stopRc, stopOut) = run("stop")
    assertEquals(ReturnCode.Success.id, stopRc)
    assertTrue(stopOut, stopOut.contains("Shutdown scheduled successfully."))
    assertTrue(server.get.waitFor(60, java.util.concurrent.TimeUnit.SECONDS))
    assertEquals(ReturnCode.Success.id, server.get.exitValue())
    assertTrue(status, status.contains("HALTED: INFO: Clean server shutdown"))
  }

  @Test def initStartCommandsStopAndTheOfflineCommands(): Unit = {
    // init with no label or uuid is a usage error, and a second init of an existing repository
    // fails.
    assertEquals(ReturnCode.Usage.id, run("init")._1)
    assertEquals(ReturnCode.Success.id, run("init", "label1", "uuid-1")._1)
    assertEquals("uuid-1", new String(Files.readAllBytes(repo.resolve("uuid.si3")), UTF_8))
    assertEquals(ReturnCode.OtherError.id, run("init", "label1", "uuid-1")._1)

    startServer()
    // A second start while the first holds the repository gets RepoLocked.
    assertEquals(ReturnCode.RepoLocked.id, run("start")._1)
    val (rc, out) = run("ping")
    assertEquals(ReturnCode.Success.id, rc)
    assertTrue(out, out.contains("Example Corp DeDup Server is running. Version="))
    assertEquals(ReturnCode.Success.id, run("status")._1)

    // Seeds 0 to 199, then 0 to 99 again: 200 distinct blocks, so only 200 are sent.
    val blocks = (0 until 300).map(i => Backups.block(i % 200))
    assertEquals(200, backup("obj1", blocks))
    assertEquals((ReturnCode.Success.id, "Fsck scheduled.\n"), run("fsck"))
    waitFor("the fsck report")(Files.exists(logs.resolve("fsck_report.log")) &&
      new String(Files.readAllBytes(logs.resolve("fsck_report.log")), UTF_8).contains("Fsck finished"))

    stopServer()
    assertTrue(Files.exists(repo.resolve("pagehash.db")))
    assertEquals(ReturnCode.NotRunning.id, run("ping")._1)

    val (logRc, logOut) = run("print", "logfile", "0")
    assertEquals(ReturnCode.Success.id, logRc)
    // 200 distinct blocks in pages of data chunks, and the tree's metadata page
    assertEquals(200, logOut.linesIterator.count(l => l.startsWith("Chunk[") && !l.contains("type=1 ") && !l.contains("type=2 ")))
    val (pageRc, pageOut) = run("print", "page", "1")
    assertEquals(ReturnCode.Success.id, pageRc)
    assertTrue(pageOut, pageOut.startsWith("Page[1]: "))
    val (debugRc, debugOut) = run("debug", "object", "obj1", "all")
    assertEquals(ReturnCode.Success.id, debugRc)
    // Every block appears in the tree (300), but only 200 were new, and none is missing.
    assertTrue(debugOut, debugOut.contains("totalChunks=300 newChunks=200") && debugOut.contains(" 0 missing"))
    assertEquals(300, debugOut.linesIterator.count(_.contains("Chunk[")))
    assertEquals(ReturnCode.Success.id, run("fix", "object", "obj1", "logs")._1)
    // An unknown object gives OtherError.
    assertEquals(ReturnCode.OtherError.id, run("debug", "object", "nothing")._1)

    // the next start loads the main index the stop saved: the same data is not sent again
    startServer()
    val log = new String(Files.readAllBytes(root.resolve("server.out")), UTF_8)
    assertTrue(log, log.contains("Loaded the main index from"))
    // A new object with the same blocks sends nothing, because the index from the earlier run is
    // loaded.
    assertEquals(0, backup("obj2", blocks))
    stopServer()
  }

  @Test def anEncryptedRepositoryIsReadWithItsPasswordAfterARestart(): Unit = {
    // The implicit shadows the default, so every run, startServer and stopServer call in this test
    // passes the lockword property.
    implicit val props: Seq[String] = logDir :+ "-Dsi3.lockword=secret1"
    assertEquals(ReturnCode.Success.id, run("init", "label1", "uuid-1")._1)
    startServer()
    val blocks = (0 until 50).map(Backups.block)
    assertEquals(50, backup("obj1", blocks))
    stopServer()
    // the finished data file names the password's hash; its chunks are read with that password
    startServer()
    assertArrayEquals(blocks.flatten.toArray, restore("obj1"))
    stopServer()
  }

  @Test def commandsEndWithTheirReturnCodes(): Unit = {
    // With no properties at all, gv_rw_stpd is not set, and ping ends with ConfigurationError.
    assertEquals(ReturnCode.ConfigurationError.id, run("ping")(Nil)._1)
    // Nothing was initialised here, so start and print have no repository.
    assertEquals(ReturnCode.NoSuchRepo.id, run("start")._1)
    assertEquals(ReturnCode.NoSuchRepo.id, run("print", "page", "1")._1)
    assertEquals(ReturnCode.Usage.id, run("datagen", "random-source-random-length")._1)
    assertEquals(ReturnCode.Usage.id, run("-version")._1)
    assertEquals((ReturnCode.Success.id, "maxPages=3814698\njava_opts=-Xmx4g\n"), run("compute", "parameters", "for", "4", "tb"))
  }
}
