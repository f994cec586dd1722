/*
 * Runs FsBackingStore end to end on a temporary repository. Pages built with PageFormatter are
 * appended, read back through FsBackingStoreHandle, enumerated and found again by boot. Other
 * tests encrypt pages under a password, overflow into a second data file, and repair data files
 * after truncation or damage.
 */
package i2.dedup.repo2.fs

import java.nio.ByteBuffer
import java.nio.channels.FileChannel
import java.nio.file.{Files, StandardOpenOption}

import scala.collection.mutable
import scala.util.Random

import i2.dedup.repo2._
import i2.dedup.repo2.BackingStore.{Done, Lost, Recovered, RepairType}
import i2.dedup.streaming.Backups
import i2.dedup.streaming.Backups.bytes
import org.junit.Assert._
import org.junit.{After, Test}

class FsBackingStoreTest {
  /**
   * Trash and hashFile.si3 are placed in root, beside the repo, so removeFiles deletes them
   * together with it after each test.
   */
  private[this] val root = Files.createTempDirectory("repo2")
  private[this] val repo = Files.createDirectory(root.resolve("repo"))

  @After def removeFiles(): Unit = Backups.removeAll(root)

  /** Chunk i of page p: compressible data for even i, random for odd i. */
  private def data(p: Long, i: Int): Array[Byte] =
    // Even chunks hold 3000 + i bytes in runs of 100 equal values, which compress. Odd chunks hold
    // 2000 + i random bytes seeded with p * 100 + i, so the tests can rebuild the exact bytes; for
    // p = 1, i = 3 that is 2003 bytes seeded with 103.
    if (i % 2 == 0) Array.tabulate(3000 + i)(j => ((j / 100) + p).toByte)
    else { val a = new Array[Byte](2000 + i); new Random(p * 100 + i).nextBytes(a); a }

  private def writePage(store: FsBackingStore, pageId: Long, chunks: Int): (Long, PageDirectory) = {
    // The formatter's callback passes each chunk to store.append. writeDown returns the page
    // chunk's offset, as pagesReadBackAsWritten checks, together with the page's directory.
    val f = new PageFormatter(pageId, ByteBuffer.allocate(1 << 16), (h, hdr, body, id) => store.append(h, hdr, body, id))
    (0 until chunks).foreach(i => f.append(Chunk.compress(ByteBuffer.wrap(data(pageId, i)))))
    f.writeDown
  }

  private def content(c: Chunk.Type): Array[Byte] = c match {
    case z: Chunk.Compressed => bytes(Chunk.decompress(z, "").payload)
    case r: Chunk.Raw => bytes(Chunk.decrypt(r, "").payload)
    case other => fail(s"unexpected chunk $other").asInstanceOf[Array[Byte]]
  }

  private def boot(): Map[PageId, Long] = {
    val found = mutable.Map.empty[PageId, Long]
    val store = FsBackingStore(repo, 0)
    store.boot(new FsBackingStore.BootHandler {
      def updatePageEntry(pageId: PageId, offset: Long): Unit = found(pageId) = offset
      // Collects the page id and offset of every page boot reports, and returns false for every
      // error.
      def handleError(range: DataRange, e: Throwable): Boolean = false
    })
    found.toMap
  }

  @Test def pagesReadBackAsWritten(): Unit = {
    val store = FsBackingStore(repo, 0)
    val pages = (1L to 3L).map(id => id -> writePage(store, id, 4)._1)
    store.close()

    val handle = new FsBackingStoreHandle(repo, 0)
    try {
      val types = mutable.Set.empty[ChunkType.Type]
      val chunkOffsets = mutable.ArrayBuffer.empty[Long]
      for ((id, offset) <- pages) {
        val dir = handle.readPageDirectory(ByteBuffer.allocate(1 << 16), offset)
        assertEquals(id, dir.pageId)
        assertEquals(4, dir.length)
        var i = 0
        dir.sample(1) { md =>
          val c = handle.readChunk(ByteBuffer.allocate(1 << 16), md.offset)
          types += Chunk.ctype(c)
          assertArrayEquals(data(id, i), content(c))
          assertArrayEquals(md.hash, c.hash())
          // A chunk's hash is the SHA-1 of its uncompressed data, and bytesInData is the data's
          // length before compression.
          assertArrayEquals(ShaOf(data(id, i)), md.hash)
          assertEquals(data(id, i).length, md.bytesInData)
          chunkOffsets += md.offset
          i += 1
        }
      }
      assertEquals(Set(ChunkType.Raw, ChunkType.Compressed), types.toSet)

      // the file's chunks in order: each page chunk, then its data chunks
      val seen = mutable.ArrayBuffer.empty[(Long, ChunkType.Type)]
      handle.enumerateLogfile(0) { (offset, c) => seen += offset -> Chunk.ctype(c) }
      // Page chunk offsets match what writeDown returned, and the data chunks appear in the order
      // their directories list them.
      assertEquals(pages.map(_._2), seen.filter(_._2 == ChunkType.Page).map(_._1))
      assertEquals(chunkOffsets, seen.filter(_._2 != ChunkType.Page).map(_._1))

      val all = mutable.Map.empty[PageId, Long]
      handle.allPages((id, offset) => all(id) = offset)
      assertEquals(pages.toMap, all.toMap)
    } finally handle.close()
    assertEquals("", Encryption.getPasswordHashFromDDL(LogfileDirectory.logfilePath(repo, 0)))
    assertTrue(Encryption.isDdlHeaderWritten(LogfileDirectory.logfilePath(repo, 0)))
  }

  @Test def withPasswordChunksAreEncrypted(): Unit = {
    // Encryption is process-wide; with a password set, activeKey serves both chunk kinds below.
    Encryption.init(root.resolve("hashFile.si3"), Some("secret"), None)
    try {
      val store = FsBackingStore(repo, 0)
      val f = new PageFormatter(7, ByteBuffer.allocate(1 << 16), (h, hdr, body, id) => store.append(h, hdr, body, id))
      f.append(Chunk.compress(ByteBuffer.wrap(data(7, 0)), Encryption.activeKey))
      f.append(Chunk.raw(ByteBuffer.wrap(data(7, 1)), Encryption.activeKey))
      val (offset, dir) = f.writeDown
      store.close()

      // The bits of an offset above LOGFILE_OFFSET_SHIFT name its data file.
      val file = LogfileDirectory.logfilePath(repo, offset >>> Constants.LOGFILE_OFFSET_SHIFT)
      assertEquals(Encryption.hash1HexNew, Encryption.getPasswordHashFromDDL(file))
      assertEquals(40, Encryption.hash1HexNew.length)
      val handle = new FsBackingStoreHandle(repo, 0)
      try {
        var i = 0
        dir.sample(1) { md =>
          val c = handle.readChunk(ByteBuffer.allocate(1 << 16), md.offset)
          assertTrue(c.encrypted)
          val clear = c match {
            case z: Chunk.Compressed => Chunk.decompress(z, "secret").payload
            case r: Chunk.Raw =>
              assertFalse(java.util.Arrays.equals(data(7, i), bytes(r.payload)))
              // An encrypted raw payload differs from the clear data and can't be decrypted
              // without the password.
              try { Chunk.decrypt(r, ""); fail("decrypted without a key") } catch { case _: DataException => }
              Chunk.decrypt(r, "secret").payload
          }
          assertArrayEquals(data(7, i), bytes(clear))
          i += 1
        }
        assertEquals(2, i)
      } finally handle.close()
    } finally {
      // Resets the process-wide password so that later tests write clear chunks.
      Encryption.init(root.resolve("hashFile.si3"), None, None)
      Encryption.checkPassword
    }
  }

  @Test def fullDataFileRollsOver(): Unit = {
    val store = FsBackingStore(repo, 0)
    // Writes LOGFILE_CAPACITY + 1 one-chunk pages: the first LOGFILE_CAPACITY of them fill data
    // file 0, and the last one opens file 1.
    val offsets = (0 to Constants.LOGFILE_CAPACITY).map(i => writePage(store, i + 1L, 1)._1)
    store.close()
    assertEquals(Seq(0L, 1L), LogfileDirectory.listIds(repo).toSeq.sorted)
    assertTrue(offsets.init.forall(o => (o >>> Constants.LOGFILE_OFFSET_SHIFT) == 0))
    // The first page of file 1 starts right after its header: file id 1 shifted up, ORed with
    // HDR_SIZE.
    assertEquals(1L << Constants.LOGFILE_OFFSET_SHIFT | Constants.HDR_SIZE, offsets.last)
    assertEquals((1 to Constants.LOGFILE_CAPACITY + 1).map(i => i.toLong -> offsets(i - 1)).toMap, boot())
  }

  @Test def truncatedLastChunkIsReportedLost(): Unit = {
    val store = FsBackingStore(repo, 0)
    writePage(store, 1, 3)
    store.close()
    val path = LogfileDirectory.logfilePath(repo, 0)
    val ch = FileChannel.open(path, StandardOpenOption.WRITE)
    // Cutting 100 bytes off the end damages the last data chunk of the page.
    try ch.truncate(ch.size() - 100) finally ch.close()

    val store2 = FsBackingStore(repo, 0)
    val events = store2.repair(store2.affectedLogfile(0), Vector.empty[RepairType])(_ :+ _)
    store2.close()
    assertEquals(Done, events.last)
    assertEquals(3, events.count(_.isInstanceOf[Recovered]))
    // The page chunk and two data chunks come back. The fourth event is the cut chunk, and its
    // lost range ends exactly at the new end of the file.
    events(3) match {
      case Lost(offset, bytes, _: DataException) => assertEquals(Files.size(path), offset + bytes)
      case other => fail(s"expected the last chunk lost, got $other")
    }
  }

  @Test def reopenedStoreFindsEveryPage(): Unit = {
    val store = FsBackingStore(repo, 0)
    val first = (1L to 3L).map(id => id -> writePage(store, id, 2)._1).toMap
    store.close()
    assertEquals(first, boot())

    // a second session writes a new data file, and stops without finishing it
    val store2 = FsBackingStore(repo, 0)
    val second = (4L to 5L).map(id => id -> writePage(store2, id, 2)._1).toMap
    // The second session writes into a new data file 1, whose header is not yet written while the
    // store is open.
    assertEquals(Seq(0L, 1L), LogfileDirectory.listIds(repo).toSeq.sorted)
    assertFalse(Encryption.isDdlHeaderWritten(LogfileDirectory.logfilePath(repo, 1)))
    // boot of the unfinished file also writes that file's header.
    assertEquals(first ++ second, boot())
    assertTrue(Encryption.isDdlHeaderWritten(LogfileDirectory.logfilePath(repo, 1)))
  }

  @Test def bootRepairMayWriteANewDataFile(): Unit = {
    val store = FsBackingStore(repo, 0)
    val (offset, dir) = writePage(store, 1, 2)
    var firstChunk = 0L
    dir.sample(2)(md => firstChunk = md.offset)
    // a crash leaves the data file without its header and the page's first chunk damaged, so that
    // the header can't be rebuilt from the chunks either
    val path = LogfileDirectory.logfilePath(repo, 0)
    val ch = FileChannel.open(path, StandardOpenOption.WRITE)
    // Writes a single zero byte over the start of that chunk.
    try ch.write(ByteBuffer.wrap(Array[Byte](0)), firstChunk) finally ch.close()

    val found = mutable.Map.empty[PageId, Long]
    var rewritten = -1L
    val store2 = FsBackingStore(repo, 0)
    store2.boot(new FsBackingStore.BootHandler {
      def updatePageEntry(pageId: PageId, offset: Long): Unit = found(pageId) = offset
      def handleError(range: DataRange, e: Throwable): Boolean = {
        // the repair writes the page anew and puts the damaged file away
        rewritten = writePage(store2, 1, 2)._1
        store2.moveLogfileForDelete(root.resolve("trash"), range, false)
        true
      }
    })
    assertEquals(1L, rewritten >>> Constants.LOGFILE_OFFSET_SHIFT)
    // boot reports page 1 only at its rewritten offset, not at the damaged one.
    assertEquals(Map(1L -> rewritten), found.toMap)
    assertTrue(offset != rewritten)
  }

  private object ShaOf {
    def apply(a: Array[Byte]) = java.security.MessageDigest.getInstance("SHA-1").digest(a)
  }
}
