/*
 * Runs two dedup servers as separate child JVMs on loopback, each with its own repository under
 * one temp root. The test backs objects up on A, replicates them to B and checks what B restores
 * and the replication stats B reports. Server writes a config file for each process, and start
 * must finish before client is used, because it waits until the repository's status file reads
 * RUNNING. Every started server process is recorded in servers, so cleanUp can kill them all
 * before the root is deleted.
 */
package i2.dedup.streaming.replication

import java.io.File
import java.lang.management.ManagementFactory
import java.nio.charset.StandardCharsets.UTF_8
import java.nio.file.Files
import java.util.concurrent.TimeUnit

import scala.collection.JavaConverters._

import com.twitter.finagle.Thrift
import com.twitter.util.Await
import i2.dedup.streaming.Backups
import i2.dedup.streaming.thrift.{DedupService, ReplicationRequest}
import org.apache.thrift.protocol.TBinaryProtocol
import org.junit.Assert._
import org.junit.{After, Test}

/**
 * Two servers on 127.0.0.1, each started as the README starts it (`init`, then `start` in a JVM of
 * its own) on its own repository: B replicates what a client backed up on A.
 */
class ReplicationServersTest {
  /**
   * Shared temp root holding each server's repository, config, trash, logs and output file;
   * cleanUp deletes all of it.
   */
  private[this] val root = Files.createTempDirectory("replication-servers")
  private[this] var servers = List.empty[Process]

  @After def cleanUp(): Unit = {
    // Each process is killed and waited for before the files under root are removed.
    servers.foreach(_.destroyForcibly().waitFor())
    Backups.removeAll(root)
  }

  private final class Server(name: String) {
    /**
     * Binding port 0 and closing the socket yields a port number, which both the config file and
     * the client use.
     */
    val port = { val s = new java.net.ServerSocket(0); try s.getLocalPort finally s.close() }
    private[this] val repo = root.resolve(name)
    private[this] val conf = Files.write(root.resolve(s"$name.conf"),
      s"""port = $port
         |repoConfig.path = "$repo"
         |paths.trash = "${root.resolve(s"$name-trash")}"
         |io.minFree = 1 MiB
         |""".stripMargin.getBytes(UTF_8))
    private[this] val logs = Files.createDirectories(root.resolve(s"$name-logs"))

    private def command(args: String*): ProcessBuilder = {
      // Prefers the classpath that Maven Surefire records, and falls back to java.class.path when
      // that property is unset.
      val cp = Option(System.getProperty("surefire.test.class.path")).getOrElse(System.getProperty("java.class.path"))
      // Passes the parent JVM's --add-* flags on, so the child gets the same module access.
      val opens = ManagementFactory.getRuntimeMXBean.getInputArguments.asScala.filter(_.startsWith("--add-"))
      new ProcessBuilder((Seq(new File(System.getProperty("java.home"), "bin/java").toString) ++ opens ++
        Seq(s"-Dgv_rw_stpd=$logs", "-Dlogback.configurationFile=conf/dedup-logback.xml", s"-Dconfig.file=$conf",
          "-cp", cp, "i2.dedup.streaming.BinaryProtocolServer") ++ args).asJava)
        .redirectErrorStream(true).redirectOutput(root.resolve(s"$name.out").toFile)
    }

    private def status = new String(Files.readAllBytes(repo.resolve("status.si3")), UTF_8)

    def start(): Unit = {
      // init must exit with code 0 within 60 s before start runs; its uuid-<name> argument later
      // shows up in B's metadata history.
      val init = command("init", name, s"uuid-$name").start()
      assertTrue(init.waitFor(60, TimeUnit.SECONDS))
      assertEquals(0, init.exitValue())
      // The process is recorded before the wait below, so cleanUp kills it even when that wait
      // fails.
      servers ::= command("start").start()
      val end = System.currentTimeMillis() + 60000
      // Polls every 200 ms for up to 60 s. The existence check comes first because status reads
      // the file.
      while (!(Files.exists(repo.resolve("status.si3")) && status.contains("RUNNING"))) {
        assertTrue(s"waiting for $name to run", System.currentTimeMillis() < end)
        Thread.sleep(200)
      }
    }

    lazy val client = new DedupService.FinagledClient(Thrift.client.newService(s"127.0.0.1:$port"), new TBinaryProtocol.Factory())

    def backup(oid: String, blocks: Seq[Array[Byte]]): Unit = {
      val conid = Await.result(client.startDedup(oid))
      Backups.send(client, conid, blocks)
      Await.result(client.close(conid))
    }

    def restore(oid: String): Array[Byte] = {
      val conid = Await.result(client.startRecover(oid))
      val out = new java.io.ByteArrayOutputStream
      // Reads in 1 MiB pieces until an empty buffer arrives. Copying from arrayOffset + position
      // takes a buffer's own bytes even when it shares a larger array.
      var b = Await.result(client.recover(conid, 1 << 20))
      while (b.hasRemaining) {
        out.write(b.array(), b.arrayOffset() + b.position(), b.remaining())
        b = Await.result(client.recover(conid, 1 << 20))
      }
      out.toByteArray
    }

    /** Replicates `oid` from `source` and waits until the task is gone from the list. */
    def replicateFrom(source: Server, oid: String): Unit = {
      val id = Await.result(client.startReplication(ReplicationRequest(hostname = "127.0.0.1", port = source.port, oid = oid))).id
      val end = System.currentTimeMillis() + 60000
      // Polls every 50 ms for up to 60 s; an absent activeTasks ends the loop at once.
      while (Await.result(client.listReplicationTasks()).activeTasks.exists(_.contains(id))) {
        assertTrue(s"$id still running", System.currentTimeMillis() < end)
        Thread.sleep(50)
      }
    }
  }

  private val Block = 4096

  private def blocks(seeds: Range): IndexedSeq[Array[Byte]] = seeds.map(Backups.block)

  @Test def replicatedObjectRestoresAndTheNextFetchesOnlyItsNewChunks(): Unit = {
    val a = new Server("a")
    val b = new Server("b")
    a.start()
    b.start()

    // 1100 blocks of 4096 bytes: 4,505,600 bytes, expected both as totalBytes and as
    // progressRawBytes.
    val x = blocks(0 until 1100)
    a.backup("x", x)
    b.replicateFrom(a, "x")
    assertArrayEquals(x.flatten.toArray, b.restore("x"))
    val md = Await.result(b.client.getObjectMetadata("x"))
    assertEquals(x.size * Block.toLong, md.totalBytes)
    assertEquals(Some("uuid-a"), md.history.flatMap(_.headOption).map(_.uuid))
    assertEquals(Some(x.size * Block.toLong), md.replicationStats.get.progressRawBytes)

    // shares its first tree node (1024 chunks) with x, 40 chunks are new
    val y = x.take(1024) ++ blocks(5000 until 5040)
    a.backup("y", y)
    b.replicateFrom(a, "y")
    assertArrayEquals(y.flatten.toArray, b.restore("y"))
    val s = Await.result(b.client.getObjectMetadata("y")).replicationStats.get
    // y has 1064 chunks. The 1024 it shares with x are skipped, so raw progress minus skipped
    // bytes is 40 * 4096 = 163,840, and received bytes stay below 41 blocks.
    assertEquals(Some(1024L), s.skippedChunks)
    assertEquals(Some(40L * Block), s.progressRawBytes.map(_ - s.skippedBytes.get))
    assertTrue(s"${s.rxBytes}", s.rxBytes.get < 41L * Block)

    // 2 chunks changed inside the first tree node: the fetch's filter covers all of the node's entries
    val z = x.patch(500, blocks(6000 until 6002), 2)
    a.backup("z", z)
    b.replicateFrom(a, "z")
    assertArrayEquals(z.flatten.toArray, b.restore("z"))
    // z keeps 1100 chunks, with chunks 500 and 501 replaced. The bound is 3 * 4096 + 1024 * 37 =
    // 12,288 + 37,888 = 50,176 bytes.
    val rx = Await.result(b.client.getObjectMetadata("z")).replicationStats.get.rxBytes.get
    assertTrue(s"$rx", rx < 3L * Block + 1024 * 37) // the 2 chunks and the node (37 bytes an entry), not its 1022 others
  }
}
