package com.bytedance.sr.utils

import java.io.File
import java.nio.file.Files

import com.bytedance.sr.common.{ResourcesUsage, SRUtils}
import com.bytedance.sr.estimater.client.{EstimateException, EstimaterClient}
import consulagent.ConsulAgent
import estimaterserver.EstimaterServer
import io.grpc.Server
import org.junit.Assert._
import org.junit.{AfterClass, BeforeClass, Test}
import redis.clients.jedis.Jedis

// Needs redis-server on 127.0.0.1:6379 (.ci/run starts it).
object EstimaterTest {
  private var agent: ConsulAgent = _
  private var server: Server = _
  val redis = new Jedis("127.0.0.1", 6379)
  /**
   * This stamp goes into application and container names, and so into the redis keys, which lets
   * cleanup find them by pattern.
   */
  val run = System.nanoTime

  // The client finds the estimater through the agent's default address, 127.0.0.1:2280; the
  // stand-in registers under the CLI's default service name (conf/estimater.yaml).
  @BeforeClass def start(): Unit = {
    agent = new ConsulAgent(2280).start()
    server = EstimaterServer.start("sr.estimater", 0, "127.0.0.1", 6379)
  }

  @AfterClass def stop(): Unit = {
    server.shutdownNow()
    agent.stop()
    // Deletes every key containing this run's stamp, after the server and agent are down.
    redis.keys(s"*$run*").forEach(k => redis.del(k))
    redis.close()
  }

  def store(key: String, usages: ResourcesUsage*): Unit =
    // Each usage becomes a sorted-set member scored with the current time in seconds, so it counts
    // as recent history for any window ending now.
    usages.foreach(u => redis.zadd(key, System.currentTimeMillis / 1000.0, u.toJsonStr))
}

class EstimaterTest {
  import EstimaterTest._

  /**
   * Starts a child JVM with the test classpath and the estimater logback config and sends stdout
   * and stderr to temp files. It returns (exit code, stdout, stderr) once the process exits,
   * deleting the files after reading them.
   */
  private def cli(args: String*): (Int, String, String) = {
    val out = Files.createTempFile("out", ".txt").toFile
    val err = Files.createTempFile("err", ".txt").toFile
    val cmd = Seq(System.getProperty("java.home") + "/bin/java", "-Dlogback.configurationFile=conf/estimater-logback.xml",
      "-cp", System.getProperty("java.class.path"), classOf[Estimater].getName) ++ args
    val p = new ProcessBuilder(cmd: _*).redirectOutput(out).redirectError(err).start()
    val code = p.waitFor()
    def text(f: File) = try new String(Files.readAllBytes(f.toPath), "UTF-8") finally f.delete()
    (code, text(out), text(err))
  }

  @Test def estimatePrintsTheFoldedHistoryAsJson(): Unit = {
    val app = s"app-$run"
    store(SRUtils.buildApplicationHistoryKey("r", "c", app),
      new ResourcesUsage("t1", 1.5, 2048, 1024, 700, 300), new ResourcesUsage("t2", 2.5, 1024, 1024, 900, 100))
    // Two samples fold into their field-wise maximum. 1.5/2.5 vcores give 2.5, 2048/1024 MB total
    // give 2048, the JVM cap stays 1024, 700/900 used give 900, and 300/100 non-JVM give 300.
    // durtion is the default 1440-minute window.
    assertEquals((0, """{"cpuTotalVcores":2.5,"durtion":1440,"memJvmCapMB":1024.0,"memJvmUsedMB":900.0,""" +
      """"memNonJvmUsedMB":300.0,"memTotalMB":2048.0}""", ""),
      cli("estimate", "-r", "r", "-c", "c", "-n", app, "-e", "sr.estimater"))
  }

  @Test def missingArgumentPrintsUsageAndExitsNonZero(): Unit = {
    // Without -n the argument parser prints usage and the error to stderr, writes nothing to
    // stdout, and the process exits 1.
    val (code, out, err) = cli("estimate", "-r", "r", "-c", "c")
    assertEquals(1, code)
    assertEquals("", out)
    assertTrue(err, err.startsWith("usage: SR-Estimater estimate") && err.contains("argument -n/--AppName is required"))
  }

  @Test def applicationWithoutHistoryFailsWithTheServiceError(): Unit = {
    try {
      // An app with no stored history fails with EstimateException. Its message names the redis
      // key that was searched and the default 1440-minute window.
      new Estimater().run(Array("estimate", "-r", "r", "-c", "c", "-n", s"none-$run"))
      fail("no estimate expected")
    } catch {
      case e: EstimateException =>
        assertEquals(s"no usage history under sr_r_c_application_history_none-$run in the last 1440 minutes", e.getMessage)
    }
  }

  @Test def containerEstimatesFoldTheirHistory(): Unit = {
    store(SRUtils.buildContainerResourcesHistoryKey(s"ctr-$run"),
      new ResourcesUsage("t1", 0.5, 512, 256, 200, 50), new ResourcesUsage("t2", 0.25, 640, 256, 100, 80))
    store(SRUtils.buildApplicationMaxContainerResourcesHistoryKey(s"id-$run"),
      new ResourcesUsage("t1", 4, 8192, 4096, 3000, 1000))
    val client = new EstimaterClient("sr.estimater")
    try {
      // Over a 60-minute window the two container samples fold to 0.5 vcores, 640 MB total, 256
      // cap, 200 JVM used and 80 non-JVM, each the larger of the pair.
      val c = client.estimateContainerResources(s"ctr-$run", 60)
      assertEquals((60L, 0.5, 640.0, 256.0, 200.0, 80.0),
        (c.getDurtion, c.getCpuTotalVcores, c.getMemTotalMB, c.getMemJvmCapMB, c.getMemJvmUsedMB, c.getMemNonJvmUsedMB))
      // The max-container estimate takes no window and reports the 1440-minute default.
      val m = client.estimateContainerMaxResources(s"id-$run")
      assertEquals((1440L, 4.0, 8192.0), (m.getDurtion, m.getCpuTotalVcores, m.getMemTotalMB))
    } finally client.close()
  }
}
