package i2.dedup.streaming.server

import java.io.{ByteArrayOutputStream, File}
import java.lang.management.ManagementFactory
import java.nio.charset.StandardCharsets.UTF_8
import java.nio.file.{Files, Path}
import java.util.concurrent.TimeUnit

import scala.collection.JavaConverters._

import com.twitter.conversions.DurationOps._
import com.twitter.util.{Await, FuturePool}
import com.typesafe.config.ConfigFactory
import i2.dedup.streaming.thrift.DedupService
import i2.dedup.streaming.{Backups, ClientHelper, ReturnCode, ServerOptions}
import org.junit.Assert._

/**
 * A dedup server started as the README starts it (`sm_dedup_server start`, a JVM of its own) on a repository
 * made in a temporary directory, and the thrift calls to it through the client ClientHelper builds.
 */
class RunningServer(settings: String, props: Seq[String] = Nil) extends ClientHelper {
  val root: Path = Files.createTempDirectory("dedup-server")
  val repo: Path = root.resolve("repo")
  private[this] val conf = Files.write(root.resolve("dedup.conf"),
    s"""$settings
       |repoConfig.path = "$repo"
       |paths.trash = "${root.resolve("trash")}"
       |io.minFree = 1 MiB
       |gc.minDiskSpace = 1 MiB
       |""".stripMargin.getBytes(UTF_8))
  val opts: ServerOptions =
    ServerOptions(ConfigFactory.parseFile(conf.toFile).withFallback(ConfigFactory.defaultReference()).resolve(), isStart = false)
  DedupServerInstance.init(opts, "label1", "uuid-1")

  @volatile var process: Process = _

  /** Starts the server and waits until its status file tells RUNNING. */
  def start(): Unit = {
    val cp = Option(System.getProperty("surefire.test.class.path")).getOrElse(System.getProperty("java.class.path"))
    val opens = ManagementFactory.getRuntimeMXBean.getInputArguments.asScala.filter(_.startsWith("--add-"))
    val logs = Files.createDirectories(root.resolve("logs"))
    process = new ProcessBuilder((Seq(new File(System.getProperty("java.home"), "bin/java").toString) ++ opens ++ props ++
      Seq(s"-Dgv_rw_stpd=$logs", "-Dlogback.configurationFile=conf/dedup-logback.xml", s"-Dconfig.file=$conf",
        "-cp", cp, "i2.dedup.streaming.BinaryProtocolServer", "start")).asJava)
      .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.appendTo(root.resolve("server.out").toFile)).start()
    waitFor("the server to run")(Files.exists(repo.resolve("status.si3")) && status.contains("RUNNING"))
  }

  def status: String = new String(Files.readAllBytes(repo.resolve("status.si3")), UTF_8)

  def waitFor(what: String)(cond: => Boolean): Unit = {
    val end = System.currentTimeMillis() + 60000
    while (!cond) {
      assertTrue(s"waiting for $what", System.currentTimeMillis() < end && process.isAlive)
      Thread.sleep(100)
    }
  }

  /** The calls' failures reach the test as the exceptions of `calls`; nothing exits. */
  override protected def exit(rc: ReturnCode.RC): Unit = ()

  /** Runs `body` with one client of ClientHelper (TLS without validation when `tls`), closed after it. */
  def calls[A](port: Int = opts.port, tls: Boolean = false)(body: DedupService.FinagledClient => A): A =
    Await.result(withClient(port, tls)(c => FuturePool.unboundedPool(body(c))), 120.seconds)

  /** Backs up `blocks` as `oid`, sending only the chunks the server asks for; the number sent. */
  def backup(c: DedupService.FinagledClient, oid: String, blocks: Seq[Array[Byte]]): Int = {
    val id = Await.result(c.startDedup(oid))
    val sent = send(c, id, blocks)
    Await.result(c.close(id))
    sent
  }

  def send(c: DedupService.FinagledClient, id: Int, blocks: Seq[Array[Byte]]): Int = Backups.send(c, id, blocks)

  /** Reads what the restore session `id` gives until the end. */
  def readAll(c: DedupService.FinagledClient, id: Int): Array[Byte] = {
    val out = new ByteArrayOutputStream
    var b = Await.result(c.recover(id, 65536))
    while (b.hasRemaining) {
      out.write(b.array(), b.arrayOffset() + b.position(), b.remaining())
      b = Await.result(c.recover(id, 65536))
    }
    out.toByteArray
  }

  /** Waits for the process' end; it is ended by force after a minute. */
  def exitValue(): Int = {
    if (!process.waitFor(60, TimeUnit.SECONDS)) process.destroyForcibly().waitFor()
    process.exitValue()
  }

  def remove(): Unit = {
    Option(process).foreach(_.destroyForcibly().waitFor())
    Backups.removeAll(root)
  }
}
