/*
 * Shared helpers for the repository tests: they make repeatable data, back up objects through a
 * write engine's session broker, and read objects back through a recovery session. A backup starts
 * the engine with NewEngine and ignites a WriteActor on it. It then sends one Hashes message per
 * batch and Appends only the blocks that the returned bitset asks for. It ends with StopEngine,
 * and the order of these steps matters. send makes the same hash-then-append exchange over a
 * thrift client. One counter gives every session created here its own id.
 */
package i2.dedup.streaming

import java.nio.ByteBuffer
import java.nio.file.{Files, Path}
import java.util.Comparator
import java.util.concurrent.atomic.AtomicInteger

import scala.util.Random

import com.twitter.concurrent.Broker
import com.twitter.util.{Await, Duration, Future, FuturePool, Promise}
import i2.dedup.db.{BufferSet, DefaultMainIndex}
import i2.dedup.streaming.engine.EngineTracker
import i2.dedup.streaming.indexing.MainIndexStrategy
import i2.dedup.streaming.recovery.ReadSession
import i2.dedup.streaming.repository.{FsRepository, MetadataRepository, PageTracker}
import i2.dedup.streaming.server.controller.EngineController
import i2.dedup.{BufferedBitset, ShaHash}

/** What the repository tests share: backups through the write engine, restores through a read session. */
object Backups {
  /**
   * Takes the object id, its header and the session's key-value map, and yields the published id.
   */
  type Publish = (String, thrift.DedupImageHeader, scala.collection.Map[String, ByteBuffer]) => Future[String]

  /**
   * Shared by backup and readSession, so sessions made in one JVM get ids 1, 2, 3 and so on.
   */
  private[this] val ids = new AtomicInteger

  /**
   * A given seed and size always give the same bytes, so block(i % 200) repeats an earlier block
   * exactly, and the dedup counts in the tests depend on that.
   */
  def data(seed: Int, size: Int): Array[Byte] = { val a = new Array[Byte](size); new Random(seed).nextBytes(a); a }

  def block(seed: Int): Array[Byte] = data(seed, 4096)

  /**
   * Reads through a duplicate, so the caller's buffer keeps its position.
   */
  def bytes(b: ByteBuffer): Array[Byte] = { val a = new Array[Byte](b.remaining()); b.duplicate().get(a); a }

  def newMainIS(): MainIndexStrategy = new MainIndexStrategy(new DefaultMainIndex(BufferSet(16384 * 10)(BufferSet.Args), 4, 0), 1)

  /** Publishes an object as its header, into `md`. */
  def publishTo(md: MetadataRepository): Publish = (id, hdr, _) => Future { md.updateObject(id, hdr); id }

  /** Backs up the blocks as one object through WriteActor and EngineController; gives its stats and how many were sent. */
  def backup(tracker: EngineTracker, repo: FsRepository, mainIS: MainIndexStrategy, oid: String, blocks: Seq[Array[Byte]],
             publish: Publish, kv: Map[String, ByteBuffer] = Map.empty): (DedupStats, Int) = {
    val sess = ClientSession(oid, new Broker[DedupMsg], sessionType = ClientSession.Upload, sessionId = ids.incrementAndGet())
    // The key-value map is attached to the session before the engine starts.
    sess.setKeyValue(kv)
    // The engine and its WriteActor must be running before the loop below sends messages to the
    // broker.
    Await.result(EngineController.NewEngine(tracker, repo, mainIS)(sess, PageTracker.startTracker(oid)) {
      (stats, engine) => new WriteActor(sess, engine, stats, publish).ignite()
    })
    var sent = 0
    // Each batch packs the 20-byte SHA hash of each block, then flips the buffer so the engine
    // sees position 0 and limit 20 * n.
    for (batch <- blocks.grouped(64)) {
      val hashes = ByteBuffer.allocate(20 * batch.size)
      batch.foreach(b => hashes.put(ShaHash(b).value))
      hashes.flip()
      val result = new Promise[ByteBuffer]
      Await.result(sess.broker ! Hashes(hashes, result))
      // Bit i set means block i of the batch is new. In a second backup of the same blocks no bit
      // is set and sent stays 0.
      val wanted = BufferedBitset(Await.result(result))
      for ((b, i) <- batch.zipWithIndex if wanted.get(i)) {
        sent += 1
        // sent doubles as the append's sequence number, starting at 1. Only the hand-off to the
        // broker is awaited, not the append's Promise.
        Await.result(sess.broker ! Append(ByteBuffer.wrap(b), sent, new Promise[Unit]))
      }
    }
    // StopEngine flushes and closes the session and yields its stats; a stop that takes longer
    // than 30 seconds fails the test.
    val stats = Await.result(EngineController.StopEngine(tracker)(sess, false), Duration.fromSeconds(30))
    (stats, sent)
  }

  def readSession(repo: FsRepository, oid: String): ReadSession = new ReadSession {
    val roHandle = repo.newReadonlyHandle
    val sess = ClientSession(oid, new Broker[DedupMsg], sessionType = ClientSession.Recovery, sessionId = ids.incrementAndGet())
    // The tree hash is copied from a duplicate, so the stored header's buffer is left as it was.
    def readMetadata(id: String) = Future {
      val hdr = repo.getObject(id)
      val tree = new Array[Byte](20)
      hdr.stat.treeHash.duplicate().get(tree)
      (hdr, tree)
    }
    def pool = FuturePool.unboundedPool
  }

  /** Reads from a started session up to its end or `limit` bytes. */
  def read(s: ReadSession, limit: Int = Int.MaxValue): Array[Byte] = {
    val out = new java.io.ByteArrayOutputStream
    var done = false
    while (!done && out.size < limit) {
      val p = new Promise[ByteBuffer]
      // Each request asks for at most 65536 bytes or what is left of the limit. With limit 100000
      // it asks for 65536, then 34464, then stops.
      Await.result(s.sess.broker ! Recover(65536 min (limit - out.size), p))
      val b = Await.result(p)
      // An empty reply marks the end of the object.
      done = !b.hasRemaining
      // The reply is copied from its backing array, starting at its position.
      out.write(b.array(), b.position(), b.remaining())
    }
    out.toByteArray
  }

  /** Reads object oid back whole. */
  def restore(repo: FsRepository, oid: String): Array[Byte] = {
    val s = readSession(repo, oid)
    Await.result(s.startRead("new"))
    read(s)
  }

  def holds(file: Path, data: Array[Byte]): Boolean =
    // ISO-8859-1 maps each byte to one char, so the substring test is a byte-sequence search.
    new String(Files.readAllBytes(file), "ISO-8859-1").contains(new String(data, "ISO-8859-1"))

  /**
   * Sends `blocks` to the backup session `id` over thrift as a client does: by batches, only the chunks
   * testHashes asks for. Gives the number of chunks sent.
   */
  def send(c: thrift.DedupService.FinagledClient, id: Int, blocks: Seq[Array[Byte]]): Int =
    // Groups of 100 blocks; each group's count is the number of chunks actually appended.
    blocks.grouped(100).map { batch =>
      val hashes = ByteBuffer.allocate(20 * batch.size)
      batch.foreach(b => hashes.put(ShaHash(b).value))
      hashes.flip()
      val wanted = BufferedBitset(Await.result(c.testHashes(id, hashes)))
      batch.zipWithIndex.count { case (b, i) =>
        // Because && short-circuits, append runs only for the indexes the server asked for.
        wanted.get(i) && { Await.result(c.append(id, ByteBuffer.wrap(b))); true }
      }
    }.sum

  /**
   * Reverse order visits children before their parent directories, so each directory is empty when
   * it is deleted.
   */
  def removeAll(root: Path): Unit = Files.walk(root).sorted(Comparator.reverseOrder[Path]).forEach(p => Files.delete(p))
}
