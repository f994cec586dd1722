/*
 * Backs up objects through the shared Backups helpers into a file repository, and reads them back
 * through recovery sessions. One main index serves every backup of a test, so a later object
 * dedups against an earlier one. The tests check chunk counts, what is stored on disk and how
 * much, the restored bytes with skip and rewind, what publishing does to an existing object, and
 * encryption at rest.
 */
package i2.dedup.streaming.engine

import java.nio.ByteBuffer
import java.nio.file.Files

import scala.util.Random

import com.twitter.util.{Await, Promise}
import com.typesafe.config.ConfigFactory
import i2.dedup.repo2.Encryption
import i2.dedup.streaming._
import i2.dedup.streaming.Backups.{read, readSession}
import i2.dedup.streaming.repository.{FsRepository, MetadataCache}
import i2.dedup.streaming.server.controller.{ForcePublishObjectController, PublishObjectController}
import org.junit.Assert._
import org.junit.{After, Test}

/** Backup through WriteActor and EngineController, restore through ReadSession, on a file repository. */
class EngineTest {
  private[this] val root = Files.createTempDirectory("engine")
  private[this] val repo = new FsRepository(root.resolve("repo"), root.resolve("trash"), 0L)
  /**
   * Shared by all backups in one test, so b's blocks are looked up against a's.
   */
  private[this] val mainIS = Backups.newMainIS()
  private[this] val tracker = new EngineTracker

  @After def removeFiles(): Unit = {
    repo.close()
    Backups.removeAll(root)
  }

  private val Block = 4096

  private def block(seed: Int): Array[Byte] =
    // Seeds 0, 7, 14 and so on give regular bytes that compress; the other seeds give random bytes
    // that do not.
    if (seed % 7 == 0) Array.tabulate(Block)(i => (i / 64 + seed).toByte) // compresses
    else { val a = new Array[Byte](Block); new Random(seed).nextBytes(a); a }

  private def backup(oid: String, blocks: Seq[Array[Byte]], publish: Backups.Publish = Backups.publishTo(repo),
                     kv: Map[String, ByteBuffer] = Map.empty): (DedupStats, Int) =
    Backups.backup(tracker, repo, mainIS, oid, blocks, publish, kv)

  @Test def backupRestoreAndDedupOfASecondObject(): Unit = {
    // 1300 blocks (two tree levels), the last 300 repeating earlier ones
    val a = (0 until 1300).map(i => block(i % 1000))
    // Seeds 0 to 999 then 0 to 299 again: 1000 blocks are sent, and all 1300 are in the object.
    val (statsA, sentA) = backup("a", a)
    assertEquals(1000, sentA)
    assertEquals(1300, statsA.totalChunks)
    assertEquals(1000, statsA.newChunks)
    assertEquals(a.map(_.length.toLong).sum, repo.getObject("a").stat.totalBytes)

    val restoreA = readSession(repo, "a")
    Await.result(restoreA.startRead("new"))
    assertArrayEquals(a.flatten.toArray, read(restoreA))

    // shares 300 blocks with a, 40 are new
    val b = (0 until 300).map(block) ++ (1000 until 1040).map(block)
    val before = repo.stats().size
    val (statsB, sentB) = backup("b", b)
    assertEquals(40, sentB)
    assertEquals(40, statsB.newChunks)
    // Growth is capped at the 40 new blocks plus 64 KiB, so the 300 shared blocks were not stored
    // again.
    assertTrue(repo.stats().size - before < 40 * Block + 65536)

    val all = b.flatten.toArray
    val restoreB = readSession(repo, "b")
    Await.result(restoreB.startRead("new"))
    // b is 340 * 4096 = 1,392,640 bytes. Reading 100000, skipping 1,000,000 and reading the rest
    // gives the bytes from offset 1,100,000, which is 292,640 bytes.
    val head = read(restoreB, 100000)
    restoreB.sess.broker ! Skip(1000000L)
    assertArrayEquals(all.take(100000) ++ all.drop(1100000), head ++ read(restoreB))
    // After Rewind the next read starts again at byte 0.
    restoreB.sess.broker ! Rewind
    assertArrayEquals(all, read(restoreB))
    val end = new Promise[DedupStats]
    // End closes the recovery session; its stats promise is awaited so the session is done before
    // cleanup.
    Await.result(restoreB.sess.broker ! End(end, false))
    Await.result(end)
  }

  @Test def publishKeepsAnExistingObjectUnlessOverwritten(): Unit = {
    val conf = ConfigFactory.parseString("repoConfig.path = \"" + root.resolve("repo") + "\"")
    // A metadata cache over the same repository, with a per-object key-value store mixed in. Its
    // options only need the repository path.
    val md = new MetadataCache(repo, ServerPaths(ServerOptions(conf.withFallback(ConfigFactory.defaultReference()).resolve(),
      isStart = false))) with RepositoryObjectKvStore
    val lock = new Object
    val (one, two) = ((0 until 20).map(block), (20 until 30).map(block))
    backup("x", one, PublishObjectController(lock, md), Map("k" -> ByteBuffer.wrap("v".getBytes)))
    // A second publish under an existing id keeps x as it was and stores the new object as x.1.
    backup("x", two, PublishObjectController(lock, md))
    assertEquals(Set("x", "x.1"), md.listObjectIds)
    assertEquals(one.map(_.length.toLong).sum, md.getObject("x").stat.totalBytes)
    val kv = new ObjectKvServerInterface { val oks = md }
    assertEquals("v", new String(Await.result(kv.objectKvGet("x", "k")).value.get.array()))

    // A forced publish replaces x: its size becomes that of two, and its old key k is gone.
    backup("x", two, ForcePublishObjectController(md, lock))
    assertEquals(two.map(_.length.toLong).sum, md.getObject("x").stat.totalBytes)
    assertEquals(None, Await.result(kv.objectKvGet("x", "k")).value)
    val restore = readSession(repo, "x")
    Await.result(restore.startRead("new"))
    assertArrayEquals(two.flatten.toArray, read(restore))
  }

  @Test def encryptedBackupIsRestored(): Unit = {
    // Encryption is set up process-wide, so finally turns it off again for the tests that follow.
    Encryption.init(root.resolve("repo").resolve("hashFile.si3"), Some("secret"), None)
    try {
      val blocks = (0 until 40).map(block) // random ones stay raw, every 7th compresses
      backup("e", blocks)
      repo.flush()
      val files = repo.listLogFiles().values.map(l => new String(Files.readAllBytes(l.path), "ISO-8859-1"))
      // The start of a random block must not appear as plain bytes in any data file.
      assertFalse(files.exists(_.contains(new String(blocks(1).take(64), "ISO-8859-1"))))
      val restore = readSession(repo, "e")
      Await.result(restore.startRead("new"))
      assertArrayEquals(blocks.flatten.toArray, read(restore))
    } finally Encryption.init(root.resolve("repo").resolve("hashFile.si3"), None, None)
  }
}
