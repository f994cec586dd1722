/*
 * Builds two in-process dedup servers, a and b, each with its own FsRepository, metadata cache,
 * main indexes and Thrift endpoint on loopback. The tests check b's replication tasks against a: a
 * task is listed and aborted, a task fails against a closed port, and spans are sent to a local
 * Scribe collector. Each Side puts a gate filter in front of its Thrift service, so a test can
 * hold every request to that side until a Promise completes. Sides that a test builds go into
 * others, so removeFiles closes them along with a and b before the temp root is deleted.
 */
package i2.dedup.streaming.replication

import java.net.{InetAddress, InetSocketAddress, ServerSocket}
import java.nio.file.Files
import java.util.concurrent.ConcurrentLinkedQueue


import com.twitter.finagle.exception.thrift.ResultCode
import com.twitter.finagle.zipkin.thriftscala.{LogEntry, Scribe, Scribe$FinagleService}
import com.twitter.finagle.{Service, SimpleFilter, Thrift}
import com.twitter.util.{Await, Duration, Future, Promise}
import com.typesafe.config.ConfigFactory
import i2.dedup.db.{BufferSet, DefaultMainIndex}
import i2.dedup.streaming._
import i2.dedup.streaming.domain.Si3MetaData
import i2.dedup.streaming.indexing.MainIndexStrategy
import i2.dedup.streaming.repository.{FsRepository, MetadataCache}
import i2.dedup.streaming.server.BinaryProtocolDedupServer
import i2.dedup.streaming.thrift._
import org.apache.thrift.protocol.TBinaryProtocol
import org.apache.thrift.transport.TMemoryInputTransport
import org.junit.Assert._
import org.junit.{After, Test}

/**
 * Two servers in one process, each on its own repository and served through DedupServiceIface on
 * 127.0.0.1, where a test can hold A's answers: B's replication tasks (ReplicationTaskController,
 * ReplicationTracker, ReplicationCmd and the replication pipeline) listed, aborted, failing and traced.
 */
class ReplicationTest {
  private[this] val root = Files.createTempDirectory("replication")

  /**
   * conf holds extra config lines appended after repoConfig.path; the reference config supplies
   * every key the two leave unset.
   */
  private final class Side(name: String, conf: String = "") {
    val opts = ServerOptions(ConfigFactory.parseString(s"""repoConfig.path = "${root.resolve(name)}"\n$conf""")
      .withFallback(ConfigFactory.defaultReference()).resolve(), isStart = false)
    val paths = ServerPaths(opts)
    Files.createDirectories(paths.objectDir)
    val repo = new FsRepository(paths.baseDir, opts.paths.trash, 0L)
    val mdRepo = new MetadataCache(repo, paths) with RepositoryObjectKvStore
    val server = new BinaryProtocolDedupServer(opts, paths, Si3MetaData(s"uuid-$name", name, "3"), repo,
      new MainIndexStrategy(new DefaultMainIndex(BufferSet(16384 * 10)(BufferSet.Args), 4, 0), 1),
      new DefaultMainIndex(BufferSet(16384 * 10)(BufferSet.Args), 4, 0), mdRepo, new Si3StatusFile(paths.statusFile))
    /** Every request waits for this. */
    @volatile var gate: Future[Unit] = Future.Done
    private[this] val gated = new SimpleFilter[Array[Byte], Array[Byte]] {
      // before runs service(req) only once gate has completed, and gate is read per request.
      // Assigning a new Promise therefore holds each request that arrives after the assignment.
      def apply(req: Array[Byte], service: Service[Array[Byte], Array[Byte]]) = gate.before(service(req))
    }
    /**
     * Binds an ephemeral loopback port; port reads back the one actually bound.
     */
    val listening = Thrift.server.serve(new InetSocketAddress(InetAddress.getLoopbackAddress, 0), gated andThen
      new DedupService.FinagledService(new DedupServiceIface(server, new KvStore, mdRepo, opts), new TBinaryProtocol.Factory()))
    val port = listening.boundAddress.asInstanceOf[InetSocketAddress].getPort
    /**
     * The raw service is kept so that close can release the client's connections.
     */
    private[this] val service = Thrift.client.newService(s"127.0.0.1:$port")
    val client = new DedupService.FinagledClient(service, new TBinaryProtocol.Factory())

    def backup(oid: String, blocks: Seq[Array[Byte]]): Unit = {
      val conid = Await.result(client.startDedup(oid))
      Backups.send(client, conid, blocks)
      Await.result(client.close(conid))
    }

    /** Starts a replication from `source` and waits until the task is gone from the list. */
    def replicateFrom(source: Side, oid: String): String = {
      val id = Await.result(client.startReplication(ReplicationRequest(hostname = "127.0.0.1", port = source.port, oid = oid))).id
      waitFor(id)
      id
    }

    def waitFor(id: String): Unit = {
      val deadline = System.currentTimeMillis() + 60000
      // Polls every 20 ms for up to 60 s; an absent activeTasks ends the loop at once.
      while (Await.result(client.listReplicationTasks()).activeTasks.exists(_.contains(id))) {
        assertTrue(s"$id still running", System.currentTimeMillis() < deadline)
        Thread.sleep(20)
      }
    }

    def close(): Unit = {
      // Closes the client first, then the Thrift server, then the repository the server writes to.
      Await.result(service.close())
      Await.result(listening.close())
      repo.close()
    }
  }

  private[this] val a = new Side("a")
  private[this] val b = new Side("b")
  /**
   * Sides a test builds beyond a and b, added here so that removeFiles closes them too.
   */
  private[this] var others = List.empty[Side]

  @After def removeFiles(): Unit = {
    (a :: b :: others).foreach(_.close())
    Backups.removeAll(root)
  }

  private val Block = 4096

  private def blocks(seeds: Range): IndexedSeq[Array[Byte]] = seeds.map(Backups.block)

  @Test def listShowsARunningTaskAndAbortEndsItAsAborted(): Unit = {
    a.backup("w", blocks(0 until 50))
    val gate = new Promise[Unit]
    // From here on, each call b's task makes to a waits on gate, so the task is still Running when
    // it is listed.
    a.gate = gate
    val id = Await.result(b.client.startReplication(ReplicationRequest(hostname = "127.0.0.1", port = a.port, oid = "w"))).id
    val listed = Await.result(b.client.listReplicationTasks())
    assertEquals(Some(Seq(id)), listed.activeTasks)
    assertEquals(Seq(ReplicationProcessState.Running), listed.processes.get.map(_.state))

    // The abort is sent while a is held. Once the gate opens, the task ends as AbortedByUser and w
    // never appears on b.
    val aborted = b.client.abortReplication(id)
    gate.setDone()
    assertEquals(ReplicationProcessState.AbortedByUser, Await.result(aborted, Duration.fromSeconds(30)).state)
    b.waitFor(id)
    assertTrue(Await.result(b.client.getObjectMetadata("w").liftToTry).throwable.isInstanceOf[ObjectNotFound])
  }

  @Test def replicationFromAServerThatIsNotRunningFailsWithTheClientsError(): Unit = {
    // The port is released right away, so b's connection to it is expected to be refused.
    val free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress)
    val port = free.getLocalPort
    free.close()
    // With no retries, the first refused connection fails the task.
    val s = new Side("c", "replication.requestRetries = 0")
    others ::= s
    // Calls the server directly, without Thrift. The pair's second element is the task's future,
    // whose failure carries the client's error message.
    val task = Await.result(s.server.startReplicationTask(ReplicationRequest(hostname = "127.0.0.1", port = port, oid = "x")))._2
    val e = Await.result(task.liftToTry, Duration.fromSeconds(30)).throwable
    assertTrue(s"$e", e.getMessage.contains("Connection refused"))
  }

  @Test def withAZipkinHostTheScribeCollectorReceivesSpans(): Unit = {
    val logged = new ConcurrentLinkedQueue[LogEntry]
    // Local Scribe collector on loopback; every received LogEntry goes into a queue that several
    // threads can add to.
    val scribe = Thrift.server.serve(new InetSocketAddress(InetAddress.getLoopbackAddress, 0),
      new Scribe$FinagleService(new Scribe.MethodPerEndpoint {
        def log(messages: scala.collection.Seq[LogEntry]) = {
          messages.foreach(logged.add)
          Future.value(ResultCode.Ok)
        }
      }, new TBinaryProtocol.Factory()))
    try {
      // A sample rate of 1.0 traces every request, and the port is the collector's.
      val traced = new Side("t", "metrics.zipkinHost = 127.0.0.1, metrics.zipkinSampleRate = 1.0, metrics.zipkinPort = " +
        scribe.boundAddress.asInstanceOf[InetSocketAddress].getPort)
      others ::= traced
      a.backup("z", blocks(0 until 10))
      traced.replicateFrom(a, "z")
      val deadline = System.currentTimeMillis() + 10000
      // Waits up to 10 s for six entries, one per expected span name; either condition ends the
      // loop, and the assertions below report any shortfall.
      while (logged.size < 6 && System.currentTimeMillis() < deadline) Thread.sleep(20)
      val spans = logged.toArray(Array.empty[LogEntry]).toSeq.map { e =>
        assertEquals("zipkin", e.category)
        // Each message is a Base64 Thrift-binary Span, decoded with TBinaryProtocol from memory.
        val bytes = java.util.Base64.getDecoder.decode(e.message)
        com.twitter.finagle.thrift.thriftscala.Span.decode(new TBinaryProtocol(new TMemoryInputTransport(bytes)))
      }
      // These are the calls the traced side makes to a while replicating; cs and cr are Zipkin's
      // client-send and client-receive annotations, checked on each span.
      assertEquals(Set("objectKvListAll", "getObjectMetadata", "getRepoUuid", "getVersion", "getSingleChunkBinary",
        "getChunksFromTree"), spans.map(_.name).toSet)
      assertTrue(spans.forall(s => Seq("cs", "cr").forall(s.annotations.map(_.value).contains)))
    } finally Await.result(scribe.close())
  }
}
