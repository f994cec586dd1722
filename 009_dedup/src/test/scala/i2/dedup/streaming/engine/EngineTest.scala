package i2.dedup.streaming.engine

import java.nio.ByteBuffer
import java.nio.file.{Files, Path}
import java.util.Comparator
import java.util.concurrent.atomic.AtomicInteger

import scala.util.Random

import com.twitter.concurrent.Broker
import com.twitter.util.{Await, Future, FuturePool, Promise}
import com.typesafe.config.ConfigFactory
import i2.dedup.db.{BufferSet, DefaultMainIndex}
import i2.dedup.repo2.Encryption
import i2.dedup.streaming._
import i2.dedup.streaming.indexing.MainIndexStrategy
import i2.dedup.streaming.recovery.ReadSession
import i2.dedup.streaming.repository.{FsRepository, MetadataCache, PageTracker}
import i2.dedup.streaming.server.controller.{EngineController, ForcePublishObjectController, PublishObjectController}
import i2.dedup.{BufferedBitset, ShaHash}
import org.junit.Assert._
import org.junit.{After, Test}

/** Backup through WriteActor and EngineController, restore through ReadSession, on a file repository. */
class EngineTest {
  private[this] val root = Files.createTempDirectory("engine")
  private[this] val repo = new FsRepository(root.resolve("repo"), root.resolve("trash"), 0L)
  private[this] val mainIS = new MainIndexStrategy(new DefaultMainIndex(BufferSet(16384 * 10)(BufferSet.Args), 4, 0), 1)
  private[this] val tracker = new EngineTracker
  private[this] val ids = new AtomicInteger

  @After def removeFiles(): Unit = {
    repo.close()
    Files.walk(root).sorted(Comparator.reverseOrder[Path]).forEach(p => Files.delete(p))
  }

  private val Block = 4096

  private def block(seed: Int): Array[Byte] =
    if (seed % 7 == 0) Array.tabulate(Block)(i => (i / 64 + seed).toByte) // compresses
    else { val a = new Array[Byte](Block); new Random(seed).nextBytes(a); a }

  private type Publish = (String, thrift.DedupImageHeader, scala.collection.Map[String, ByteBuffer]) => Future[String]

  private val store: Publish = (id, hdr, kv) => Future { repo.updateObject(id, hdr); id }

  /** Backs up the blocks as one object; gives its stats and how many chunks were sent. */
  private def backup(oid: String, blocks: Seq[Array[Byte]], publish: Publish = store,
                     kv: Map[String, ByteBuffer] = Map.empty): (DedupStats, Int) = {
    val sess = ClientSession(oid, new Broker[DedupMsg], sessionType = ClientSession.Upload, sessionId = ids.incrementAndGet())
    sess.setKeyValue(kv)
    Await.result(EngineController.NewEngine(tracker, repo, mainIS)(sess, PageTracker.startTracker(oid)) {
      (stats, engine) => new WriteActor(sess, engine, stats, publish).ignite()
    })
    var sent = 0
    for (batch <- blocks.grouped(64)) {
      val hashes = ByteBuffer.allocate(20 * batch.size)
      batch.foreach(b => hashes.put(ShaHash(b).value))
      hashes.flip()
      val result = new Promise[ByteBuffer]
      Await.result(sess.broker ! Hashes(hashes, result))
      val wanted = BufferedBitset(Await.result(result))
      for ((b, i) <- batch.zipWithIndex if wanted.get(i)) {
        sent += 1
        Await.result(sess.broker ! Append(ByteBuffer.wrap(b), sent, new Promise[Unit]))
      }
    }
    val stats = Await.result(EngineController.StopEngine(tracker)(sess, false), com.twitter.util.Duration.fromSeconds(30))
    (stats, sent)
  }

  private def session(oid: String) = new ReadSession {
    val roHandle = repo.newReadonlyHandle
    val sess = ClientSession(oid, new Broker[DedupMsg], sessionType = ClientSession.Recovery, sessionId = ids.incrementAndGet())
    def readMetadata(id: String) = Future {
      val hdr = repo.getObject(id)
      val tree = new Array[Byte](20)
      hdr.stat.treeHash.duplicate().get(tree)
      (hdr, tree)
    }
    def pool = FuturePool.unboundedPool
  }

  private def read(s: ReadSession, limit: Int = Int.MaxValue): Array[Byte] = {
    val out = new java.io.ByteArrayOutputStream
    var done = false
    while (!done && out.size < limit) {
      val p = new Promise[ByteBuffer]
      Await.result(s.sess.broker ! Recover(65536 min (limit - out.size), p))
      val b = Await.result(p)
      done = !b.hasRemaining
      out.write(b.array(), b.position(), b.remaining())
    }
    out.toByteArray
  }

  @Test def backupRestoreAndDedupOfASecondObject(): Unit = {
    // 1300 blocks (two tree levels), the last 300 repeating earlier ones
    val a = (0 until 1300).map(i => block(i % 1000))
    val (statsA, sentA) = backup("a", a)
    assertEquals(1000, sentA)
    assertEquals(1300, statsA.totalChunks)
    assertEquals(1000, statsA.newChunks)
    assertEquals(a.map(_.length.toLong).sum, repo.getObject("a").stat.totalBytes)

    val restoreA = session("a")
    Await.result(restoreA.startRead("new"))
    assertArrayEquals(a.flatten.toArray, read(restoreA))

    // shares 300 blocks with a, 40 are new
    val b = (0 until 300).map(block) ++ (1000 until 1040).map(block)
    val before = repo.stats().size
    val (statsB, sentB) = backup("b", b)
    assertEquals(40, sentB)
    assertEquals(40, statsB.newChunks)
    assertTrue(repo.stats().size - before < 40 * Block + 65536)

    val all = b.flatten.toArray
    val restoreB = session("b")
    Await.result(restoreB.startRead("new"))
    val head = read(restoreB, 100000)
    restoreB.sess.broker ! Skip(1000000L)
    assertArrayEquals(all.take(100000) ++ all.drop(1100000), head ++ read(restoreB))
    restoreB.sess.broker ! Rewind
    assertArrayEquals(all, read(restoreB))
    val end = new Promise[DedupStats]
    Await.result(restoreB.sess.broker ! End(end, false))
    Await.result(end)
  }

  @Test def publishKeepsAnExistingObjectUnlessOverwritten(): Unit = {
    val conf = ConfigFactory.parseString("repoConfig.path = \"" + root.resolve("repo") + "\"")
    val md = new MetadataCache(repo, ServerPaths(ServerOptions(conf.withFallback(ConfigFactory.defaultReference()).resolve(),
      isStart = false))) with RepositoryObjectKvStore
    val lock = new Object
    val (one, two) = ((0 until 20).map(block), (20 until 30).map(block))
    backup("x", one, PublishObjectController(lock, md), Map("k" -> ByteBuffer.wrap("v".getBytes)))
    backup("x", two, PublishObjectController(lock, md))
    assertEquals(Set("x", "x.1"), md.listObjectIds)
    assertEquals(one.map(_.length.toLong).sum, md.getObject("x").stat.totalBytes)
    val kv = new ObjectKvServerInterface { val oks = md }
    assertEquals("v", new String(Await.result(kv.objectKvGet("x", "k")).value.get.array()))

    backup("x", two, ForcePublishObjectController(md, lock))
    assertEquals(two.map(_.length.toLong).sum, md.getObject("x").stat.totalBytes)
    assertEquals(None, Await.result(kv.objectKvGet("x", "k")).value)
    val restore = session("x")
    Await.result(restore.startRead("new"))
    assertArrayEquals(two.flatten.toArray, read(restore))
  }

  @Test def encryptedBackupIsRestored(): Unit = {
    Encryption.init(root.resolve("repo").resolve("hashFile.si3"), Some("secret"), None)
    try {
      val blocks = (0 until 40).map(block) // random ones stay raw, every 7th compresses
      backup("e", blocks)
      repo.flush()
      val files = repo.listLogFiles().values.map(l => new String(Files.readAllBytes(l.path), "ISO-8859-1"))
      assertFalse(files.exists(_.contains(new String(blocks(1).take(64), "ISO-8859-1"))))
      val restore = session("e")
      Await.result(restore.startRead("new"))
      assertArrayEquals(blocks.flatten.toArray, read(restore))
    } finally Encryption.init(root.resolve("repo").resolve("hashFile.si3"), None, None)
  }
}
