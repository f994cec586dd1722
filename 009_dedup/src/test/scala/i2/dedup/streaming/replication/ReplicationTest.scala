package i2.dedup.streaming.replication

import java.lang.reflect.{InvocationHandler, Method, Proxy}
import java.net.{InetAddress, InetSocketAddress, ServerSocket}
import java.nio.ByteBuffer
import java.nio.file.{Files, Path}
import java.util.Comparator
import java.util.concurrent.{ConcurrentHashMap, ConcurrentLinkedQueue}
import java.util.concurrent.atomic.AtomicInteger

import scala.util.Random

import com.twitter.concurrent.Broker
import com.twitter.finagle.Thrift
import com.twitter.finagle.exception.thrift.ResultCode
import com.twitter.finagle.zipkin.thriftscala.{LogEntry, Scribe, Scribe$FinagleService}
import com.twitter.util.{Await, Duration, Future, Promise}
import com.typesafe.config.ConfigFactory
import i2.dedup.{BufferedBitset, ShaHash}
import i2.dedup.db.{BufferSet, DefaultMainIndex}
import i2.dedup.streaming._
import i2.dedup.streaming.engine.EngineTracker
import i2.dedup.streaming.indexing.MainIndexStrategy
import i2.dedup.streaming.newgc.GcIndex
import i2.dedup.streaming.repository.{FsRepository, MetadataCache, PageTracker}
import i2.dedup.streaming.server.DedupServer
import i2.dedup.streaming.server.controller.{EngineController, ForcePublishObjectController, ObjectMetadataController, PublishObjectController}
import i2.dedup.util.SimpleFileRepository
import i2.dedup.streaming.thrift._
import i2.dedup.streaming.util.AsyncIO
import org.apache.thrift.protocol.TBinaryProtocol
import org.apache.thrift.transport.TMemoryInputTransport
import org.junit.Assert._
import org.junit.{After, Test}

/**
 * Two repositories in one process, each served through DedupServiceIface on 127.0.0.1: B pulls
 * objects from A through ReplicationTracker, ReplicationCmd and the replication pipeline. The
 * DedupServer under each service is a proxy answering the calls these jobs make (the server's own
 * class is not in the build yet); B's task runs what its ReplicationTaskController runs.
 */
class ReplicationTest {
  private[this] val root = Files.createTempDirectory("replication")
  private[this] val ids = new AtomicInteger

  private final class Side(name: String, conf: String = "") { side =>
    val opts = ServerOptions(ConfigFactory.parseString(s"""repoConfig.path = "${root.resolve(name)}"\n$conf""")
      .withFallback(ConfigFactory.defaultReference()).resolve(), isStart = false)
    val paths = ServerPaths(opts)
    Files.createDirectories(paths.objectDir)
    val repo = new FsRepository(paths.baseDir, opts.paths.trash, 0L)
    val mdRepo = new MetadataCache(repo, paths) with RepositoryObjectKvStore
    val mainIS = new MainIndexStrategy(new DefaultMainIndex(BufferSet(16384 * 10)(BufferSet.Args), 4, 0), 1)
    val metadataIndex = new DefaultMainIndex(BufferSet(16384 * 10)(BufferSet.Args), 4, 0)
    val replications = new ReplicationTracker(opts.replication.concurrentSessions)
    /** getObjectMetadata of these objects waits for their promise. */
    val gates = new ConcurrentHashMap[String, Promise[Unit]]
    private[this] val sfr = new SimpleFileRepository(paths.sfrStore)

    val server = Proxy.newProxyInstance(getClass.getClassLoader, Array(classOf[DedupServer]), new InvocationHandler {
      def invoke(proxy: Any, m: Method, args: Array[AnyRef]): AnyRef = (m.getName, Option(args).toSeq.flatten) match {
        case ("newHandle", _) => repo.newHandle
        case ("newReadonlyHandle", _) => repo.newReadonlyHandle
        case ("repositoryInfo", _) => RepositoryInfo(uuid = s"uuid-$name", label = name, stat = RepositoryStat(deletedBytes = 0L))
        case ("getObjectMetadata", Seq(oid: String)) =>
          Option(gates.get(oid)).getOrElse(Future.Done).before(ObjectMetadataController(mdRepo, sfr)(oid))
        case ("forcePublishObject", Seq(oid: String, hdr: DedupImageHeader, kv: scala.collection.Map[String, ByteBuffer] @unchecked)) =>
          ForcePublishObjectController(mdRepo, side)(oid, hdr, kv)
        case ("startReplicationTask", Seq(req: ReplicationRequest)) => replications.track(req)(replicate)
        case ("listReplicationTasks", _) => replications.listEngines
        case ("abortReplicationTask", Seq(id: String)) => replications.stopEngine(id)
        case (other, _) => throw new UnsupportedOperationException(other)
      }
    }).asInstanceOf[DedupServer]

    /** As ReplicationTaskController.Start runs a task. */
    private def replicate(s: ReplicationTracker.Session): Future[Unit] = {
      val handle = repo.newHandle
      val gcIndex = new GcIndex(handle, 3, metadataIndex)
      val fused = new FusedGcIndex(gcIndex, new FusedGcIndex.Fuse())
      val client = new ThriftReplicationClient(s.req.hostname, s.req.port, opts.replication.requestTimeout, s.mcollector,
        false, false, opts.replication.requestRetries, opts.replication.requestFailFast,
        opts.metrics.zipkinHost, opts.metrics.zipkinPort, opts.metrics.zipkinSampleRate)
      val cmd = new ReplicationCmd(s, gcIndex, mainIS, server, client)
      (for {
        kv <- client.objectKvListAll(s.req.oid)
        (om, _, _) <- cmd.remoteMetadata()
        pr <- client.getProvenanceRecord(om)
        spool <- cmd.makeSpool(cmd.makeLookup(), om)
        writer = new RIObjectWriter(mainIS, fused, repo.newHandle, AsyncIO.writeIo(), s)
        ours <- cmd.replicate(writer, spool).ensure(writer.cleanup())
        _ <- Future.collect(ours.toSeq.map { o =>
          val hdr = DedupImageHeader(1, o.copy(history = Some(ReplicationCmd.buildHistory(om.history, pr))))
          server.forcePublishObject(s.req.oid, hdr, kv.items.getOrElse(Map.empty))
        })
      } yield ()).ensure {
        cmd.cleanup()
        client.release()
        handle.close()
      }
    }

    val listening = Thrift.server.serve(new InetSocketAddress(InetAddress.getLoopbackAddress, 0),
      new DedupService.FinagledService(new DedupServiceIface(server, new KvStore, mdRepo, opts), new TBinaryProtocol.Factory()))
    val port = listening.boundAddress.asInstanceOf[InetSocketAddress].getPort
    private[this] val service = Thrift.client.newService(s"127.0.0.1:$port")
    val client = new DedupService.FinagledClient(service, new TBinaryProtocol.Factory())

    def backup(oid: String, blocks: Seq[Array[Byte]]): Unit = {
      val tracker = new EngineTracker
      val sess = ClientSession(oid, new Broker[DedupMsg], sessionType = ClientSession.Upload, sessionId = ids.incrementAndGet())
      val publish = PublishObjectController(side, mdRepo) _
      Await.result(EngineController.NewEngine(tracker, repo, mainIS)(sess, PageTracker.startTracker(oid)) {
        (stats, engine) => new WriteActor(sess, engine, stats, publish).ignite()
      })
      var sent = 0
      for (batch <- blocks.grouped(64)) {
        val hashes = ByteBuffer.allocate(20 * batch.size)
        batch.foreach(b => hashes.put(ShaHash(b).value))
        hashes.flip()
        val wanted = new Promise[ByteBuffer]
        Await.result(sess.broker ! Hashes(hashes, wanted))
        val bits = BufferedBitset(Await.result(wanted))
        for ((b, i) <- batch.zipWithIndex if bits.get(i)) {
          sent += 1
          Await.result(sess.broker ! Append(ByteBuffer.wrap(b), sent, new Promise[Unit]))
        }
      }
      Await.result(EngineController.StopEngine(tracker)(sess, false), Duration.fromSeconds(30))
    }

    /** The object's data, read through the service. */
    def restore(oid: String): Array[Byte] = {
      val conid = Await.result(client.startRecover(oid))
      val out = new java.io.ByteArrayOutputStream
      var b = Await.result(client.recover(conid, 1 << 20))
      while (b.hasRemaining) {
        out.write(b.array(), b.arrayOffset() + b.position(), b.remaining())
        b = Await.result(client.recover(conid, 1 << 20))
      }
      out.toByteArray
    }

    /** Starts a replication from `source` and waits until the task is gone from the list. */
    def replicateFrom(source: Side, oid: String): String = {
      val id = Await.result(client.startReplication(ReplicationRequest(hostname = "127.0.0.1", port = source.port, oid = oid))).id
      waitFor(id)
      id
    }

    def waitFor(id: String): Unit = {
      val deadline = System.currentTimeMillis() + 60000
      while (Await.result(client.listReplicationTasks()).activeTasks.exists(_.contains(id))) {
        assertTrue(s"$id still running", System.currentTimeMillis() < deadline)
        Thread.sleep(20)
      }
    }

    def close(): Unit = {
      Await.result(service.close())
      Await.result(listening.close())
      repo.close()
    }
  }

  private[this] val a = new Side("a")
  private[this] val b = new Side("b")
  private[this] var others = List.empty[Side]

  @After def removeFiles(): Unit = {
    (a :: b :: others).foreach(_.close())
    Files.walk(root).sorted(Comparator.reverseOrder[Path]).forEach(p => Files.delete(p))
  }

  private val Block = 4096

  private def blocks(seeds: Range): IndexedSeq[Array[Byte]] = seeds.map { seed =>
    val x = new Array[Byte](Block)
    new Random(seed).nextBytes(x)
    x
  }

  /** The replication stats the object published on `side` keeps. */
  private def stats(side: Side, oid: String): ReplicationStats =
    Await.result(side.client.getObjectMetadata(oid)).replicationStats.get

  @Test def replicatedObjectRestoresAndTheNextFetchesOnlyItsNewChunks(): Unit = {
    val x = blocks(0 until 1100)
    a.backup("x", x)
    b.replicateFrom(a, "x")
    assertArrayEquals(x.flatten.toArray, b.restore("x"))
    val md = Await.result(b.client.getObjectMetadata("x"))
    assertEquals(x.size * Block.toLong, md.totalBytes)
    assertEquals(Some("uuid-a"), md.history.flatMap(_.headOption).map(_.uuid))
    assertEquals(Some(x.size * Block.toLong), stats(b, "x").progressRawBytes)

    // shares its first tree node (1024 chunks) with x, 40 chunks are new
    val y = x.take(1024) ++ blocks(5000 until 5040)
    a.backup("y", y)
    b.replicateFrom(a, "y")
    assertArrayEquals(y.flatten.toArray, b.restore("y"))
    val s = stats(b, "y")
    assertEquals(Some(1024L), s.skippedChunks)
    assertEquals(Some(40L * Block), s.progressRawBytes.map(_ - s.skippedBytes.get))
    assertTrue(s"${s.rxBytes}", s.rxBytes.get < 41L * Block)
  }

  @Test def listShowsARunningTaskAndAbortEndsItAsAborted(): Unit = {
    a.backup("w", blocks(0 until 50))
    val gate = new Promise[Unit]
    a.gates.put("w", gate)
    val id = Await.result(b.client.startReplication(ReplicationRequest(hostname = "127.0.0.1", port = a.port, oid = "w"))).id
    val listed = Await.result(b.client.listReplicationTasks())
    assertEquals(Some(Seq(id)), listed.activeTasks)
    assertEquals(Seq(ReplicationProcessState.Running), listed.processes.get.map(_.state))

    val aborted = b.client.abortReplication(id)
    gate.setDone()
    assertEquals(ReplicationProcessState.AbortedByUser, Await.result(aborted, Duration.fromSeconds(30)).state)
    b.waitFor(id)
    assertTrue(Await.result(b.client.getObjectMetadata("w").liftToTry).throwable.isInstanceOf[ObjectNotFound])
  }

  @Test def replicationFromAServerThatIsNotRunningFailsWithTheClientsError(): Unit = {
    val free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress)
    val port = free.getLocalPort
    free.close()
    val s = new Side("c", "replication.requestRetries = 0")
    others ::= s
    val task = Await.result(s.server.startReplicationTask(ReplicationRequest(hostname = "127.0.0.1", port = port, oid = "x")))._2
    val e = Await.result(task.liftToTry, Duration.fromSeconds(30)).throwable
    assertTrue(s"$e", e.getMessage.contains("Connection refused"))
  }

  @Test def withAZipkinHostTheScribeCollectorReceivesSpans(): Unit = {
    val logged = new ConcurrentLinkedQueue[LogEntry]
    val scribe = Thrift.server.serve(new InetSocketAddress(InetAddress.getLoopbackAddress, 0),
      new Scribe$FinagleService(new Scribe.MethodPerEndpoint {
        def log(messages: scala.collection.Seq[LogEntry]) = {
          messages.foreach(logged.add)
          Future.value(ResultCode.Ok)
        }
      }, new TBinaryProtocol.Factory()))
    try {
      val traced = new Side("t", "metrics.zipkinHost = 127.0.0.1, metrics.zipkinSampleRate = 1.0, metrics.zipkinPort = " +
        scribe.boundAddress.asInstanceOf[InetSocketAddress].getPort)
      others ::= traced
      a.backup("z", blocks(0 until 10))
      traced.replicateFrom(a, "z")
      val deadline = System.currentTimeMillis() + 10000
      while (logged.size < 6 && System.currentTimeMillis() < deadline) Thread.sleep(20)
      val spans = logged.toArray(Array.empty[LogEntry]).toSeq.map { e =>
        assertEquals("zipkin", e.category)
        val bytes = java.util.Base64.getDecoder.decode(e.message)
        com.twitter.finagle.thrift.thriftscala.Span.decode(new TBinaryProtocol(new TMemoryInputTransport(bytes)))
      }
      assertEquals(Set("objectKvListAll", "getObjectMetadata", "getRepoUuid", "getVersion", "getSingleChunkBinary",
        "getChunksFromTree"), spans.map(_.name).toSet)
      assertTrue(spans.forall(s => Seq("cs", "cr").forall(s.annotations.map(_.value).contains)))
    } finally Await.result(scribe.close())
  }
}
