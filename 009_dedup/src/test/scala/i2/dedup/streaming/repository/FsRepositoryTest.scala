/*
 * Exercises FsRepository directly on a temp directory. One test reads pages of raw chunks back
 * after a reopen, and another stores, lists and deletes object headers. A third recovers an object
 * through a hand-built two-level chunk tree with skip and rewind, and the last rebuilds a main
 * index from the data files. writePage and node build their data with the repository's own
 * formatters, and header turns a tree root into a DedupImageHeader. Each test closes the
 * repositories it opens, and removeFiles deletes the temp root afterwards.
 */
package i2.dedup.streaming.repository

import java.nio.ByteBuffer
import java.nio.file.Files
import java.util.Date


import com.twitter.concurrent.Broker
import com.twitter.util.{Await, FuturePool}
import i2.dedup.ShaHash
import i2.dedup.db.{BufferSet, DefaultMainIndex}
import i2.dedup.repo2._
import i2.dedup.streaming.indexing.MainIndexStrategy
import i2.dedup.streaming.recovery.{CachingRecoverEngine, RecoverContext}
import i2.dedup.streaming.server.DedupServerInstance
import i2.dedup.streaming.thrift.{DedupImageHeader, ObjectMetadata}
import i2.dedup.streaming.Backups.{bytes, data}
import i2.dedup.streaming.{Backups, ClientSession, DedupMsg, IndexRebuilder, Si3StatusFile}
import org.junit.Assert._
import org.junit.{After, Test}

class FsRepositoryTest {
  private[this] val root = Files.createTempDirectory("fsrepo")
  private[this] val base = root.resolve("repo")
  /**
   * Each call opens a new FsRepository on the same base, so a later open reads what earlier ones
   * wrote to disk.
   */
  private[this] def open() = new FsRepository(base, root.resolve("trash"), 0L)

  @After def removeFiles(): Unit =
    Backups.removeAll(root)

  /** Writes a page of Raw chunks; gives its id, offset and the chunks' data. */
  private def writePage(h: RepositoryHandle, seed: Int, n: Int): (PageId, Long, Seq[Array[Byte]]) = {
    val f = h.newFormatter(h.newFormatterBuffer)
    // Chunk i has seed * 100 + i as its data seed and 1000 + 100 * i bytes; for example page 2
    // with n = 5 has seeds 200..204 and sizes 1000..1400.
    val chunks = (0 until n).map(i => data(seed * 100 + i, 1000 + 100 * i))
    chunks.foreach(c => f.append(Chunk.raw(ByteBuffer.wrap(c))))
    val (offset, dir) = f.writeDown
    assertEquals(f.pageId, dir.pageId)
    (f.pageId, offset, chunks)
  }

  @Test def pagesReadBackAfterReopen(): Unit = {
    val repo = open()
    val h = repo.newHandle
    val pages = (1 to 3).map(writePage(h, _, 5))
    // Pages 1-3 are flushed; page 4 is written on a new handle after the flush and is only closed,
    // never flushed.
    h.close()
    repo.flush()
    val (laterPage, laterOffset, _) = writePage(repo.newHandle, 4, 2)
    repo.close()

    val repo2 = open()
    val ro = repo2.newReadonlyHandle
    for ((pageId, offset, chunks) <- pages) {
      assertEquals(Some(offset), repo2.getPageOffset(pageId))
      val dir = ro.readPage(ro.newPageHeaderBuffer, pageId).get
      assertEquals(pageId, dir.pageId)
      var i = 0
      // The counter checks that entries come back in append order and that all n are visited.
      dir.sample(1) { md =>
        assertArrayEquals(ShaHash(ByteBuffer.wrap(chunks(i))).value, md.hash)
        assertEquals(chunks(i).length, ro.chunkSize(md.offset))
        assertArrayEquals(chunks(i), bytes(ro.readChunk(ByteBuffer.allocate(1 << 16), md.offset).payload))
        i += 1
      }
      assertEquals(chunks.size, i)
    }
    // Page 4, written after the flush, must still be covered by the range its offset affects.
    assertTrue(repo2.isPageCovered(repo2.affectedRange(laterOffset), laterPage))
    intercept[PageNotFoundException](ro.readPage(ro.newPageHeaderBuffer, 999L))
    // new pages get ids past every page already stored
    val h2 = repo2.newHandle
    assertTrue(h2.newFormatter(h2.newFormatterBuffer).pageId > laterPage)

    // one segment per data file; an incremental snapshot holds the files from its offset on
    val segments = repo2.fullSnapshot.segments
    // listLogFiles keys and segment start offsets match in order: two data files, one segment
    // each.
    assertEquals(repo2.listLogFiles().keys.toSeq, segments.map(_.startOffset))
    assertEquals(2, segments.size)
    assertEquals(Seq(segments(1).startOffset), repo2.incrementalSnapshot(segments(1).startOffset).segments.map(_.startOffset))
    repo2.close()
  }

  /**
   * Runs f and fails unless it throws an E; any other throwable propagates.
   */
  private def intercept[E <: Throwable](f: => Any)(implicit m: Manifest[E]): Unit =
    try { f; fail(s"expected ${m.runtimeClass}") } catch { case e: Throwable if m.runtimeClass.isInstance(e) => }

  private def header(totalBytes: Long, tree: Array[Byte], pageId: PageId) =
    // Every count is 1 and newBytes equals totalBytes; only the size, the tree hash and the tree
    // page vary.
    DedupImageHeader(1, ObjectMetadata(version = 1, totalChunks = 1, newChunks = 1, totalBytes = totalBytes,
      newBytes = totalBytes, treeHash = ByteBuffer.wrap(tree), treePageId = pageId))

  @Test def objectHeadersAreStoredListedAndDeleted(): Unit = {
    val repo = open()
    val hdr = header(1234L, data(1, 20), 7L)
    repo.updateObject("a", hdr)
    repo.updateObject("b", hdr)
    assertEquals(Set("a", "b"), repo.listObjectIds)
    assertEquals(hdr, repo.getObject("a"))
    val kv = repo.updateObjectKv("a", "k", ByteBuffer.wrap("v".getBytes))
    // A second repository opened on the same base reads the kv from disk, not from this instance's
    // memory.
    assertEquals("v", new String(bytes(open().getObject("a").stat.kvs.get("k")))) // read from disk
    assertEquals(kv, repo.getObject("a"))
    assertEquals(2, repo.stats().objCount)

    repo.deleteObject("a")
    assertFalse(repo.existsObject("a"))
    assertEquals(Set("b"), repo.listObjectIds)
    intercept[ObjectNotFoundException](repo.getObject("a"))
    // The third element counts purged deleted objects: a, deleted just now, is newer than a cutoff
    // one minute back but older than one a minute ahead.
    assertEquals(0, repo.purge(new Date(System.currentTimeMillis() - 60000))._3)
    assertEquals(1, repo.purge(new Date(System.currentTimeMillis() + 60000))._3)
    repo.close()
  }

  /** A chunk directory as a Refs payload. */
  private def node(entries: Seq[(Array[Byte], PageId, Long, ChunkType.Type)], leadId: Array[Byte]): ByteBuffer = {
    val f = DefaultFormatter.chunkDirFormatter(0L, DefaultFormatter.chunkdirBuffer(entries.size))
    entries.foreach { case (h, p, o, t) => f.append(h, p, o, t) }
    // Moving past HEADER_SIZE and slicing leaves the payload without its chunk header, in the form
    // appendMeta stores as a Refs payload.
    val (_, chunk) = f.finish(0L, leadId)
    chunk.position(chunk.position() + DefaultFormatter.HEADER_SIZE)
    chunk.slice()
  }

  @Test def twoLevelTreeIsRecoveredWithSkipAndRewind(): Unit = {
    val repo = open()
    val h = repo.newHandle
    val (dataPage, _, chunks) = writePage(h, 9, 10)
    val hashes = chunks.map(c => ShaHash(ByteBuffer.wrap(c)).value)
    def leaf(range: Range) =
      // Each entry holds the chunk's hash, the data page and the leaf's running byte total through
      // that chunk; for leaf(5 until 10), chunk 6's entry is 1500 + 1600 = 3100.
      node(range.map(i => (hashes(i), dataPage, range.take(i - range.start + 1).map(chunks(_).length.toLong).sum, ChunkType.Raw)), data(range.start, 20))
    val f = h.newFormatter(h.newFormatterBuffer)
    val (leadA, leadB, tree) = (data(0, 20), data(5, 20), data(77, 20))
    val (a, b) = (leaf(0 until 5), leaf(5 until 10))
    f.appendMeta(leadA, ShaHash(a).value, a)
    f.appendMeta(leadB, ShaHash(b).value, b)
    val total = chunks.map(_.length.toLong).sum
    val sizeA = chunks.take(5).map(_.length.toLong).sum
    // Chunks are 1000..1900 bytes, so sizeA = 6000 and total = 14,500; the root's entries carry
    // those running totals.
    val rootDir = node(Seq((leadA, f.pageId, sizeA, ChunkType.Refs), (leadB, f.pageId, total, ChunkType.Refs)), tree)
    f.appendMeta(tree, ShaHash(rootDir).value, rootDir)
    f.writeDown
    h.close()

    val all = chunks.flatten.toArray
    val hdr = header(total, tree, f.pageId)
    val engine = new CachingRecoverEngine(repo.newReadonlyHandle, 10)
    val sess = ClientSession("obj", new Broker[DedupMsg], sessionType = ClientSession.Recovery, sessionId = 0)
    // The reader callback loads a chunk through the engine and parses it as a chunk directory.
    def context(mode: String) = RecoverContext(RecoveryInfo(tree, f.pageId, () => DefaultFormatter.chunkdirBuffer(Constants.LOGFILE_CAPACITY),
      (hash, pageId, into) => { engine.readChunk(into, hash, pageId); DefaultFormatter.chunkDir(into) }), engine, sess, mode)
    def read(ctx0: RecoverContext, n: Int, limit: Int = Int.MaxValue): (Array[Byte], RecoverContext) = {
      var (ctx, out) = (ctx0, Array.empty[Byte])
      while (!ctx.eof && out.length < limit) {
        // Each buffer is min(n, limit - out.length) bytes, so a read never passes limit; flip
        // readies the filled part for copying.
        val (buf, c) = ctx.recover(ByteBuffer.allocate(n min (limit - out.length)))
        buf.flip()
        out ++= bytes(buf)
        ctx = c
      }
      (out, ctx)
    }

    assertArrayEquals(all, read(context("new"), 777)._1)
    for (mode <- Seq("old", "new", "slow")) {
      // In each mode, 1500 bytes come in 500-byte buffers; skipping 5000 resumes at byte 6500,
      // inside leaf b's first chunk (bytes 6000-7500). Skipping again at the end gives eof, and
      // rewind reads the whole object again.
      val (head, ctx) = read(context(mode), 500, 1500)
      val (rest, end) = read(ctx.skip(5000L, hdr), 999)
      assertArrayEquals(mode, all.take(1500) ++ all.drop(6500), head ++ rest)
      assertTrue(end.skip(10L, hdr).eof)
      assertArrayEquals(mode, all, read(end.rewind, 4096)._1)
    }
    engine.cleanup()
    repo.close()
  }

  @Test def indexRebuiltFromDataFilesFindsEveryChunk(): Unit = {
    // Points the server-wide status file into the temp root before the rebuild.
    DedupServerInstance.si3StatusFile = Some(new Si3StatusFile(root.resolve("status.si3")))
    val repo = open()
    val h = repo.newHandle
    val pages = (1 to 4).map(writePage(h, _, 6))
    h.close()
    repo.flush()

    val index = new DefaultMainIndex(BufferSet(4096 * 10)(BufferSet.Args), 4, 0)
    Await.result(IndexRebuilder(repo, new MainIndexStrategy(index, 1), repo.fullSnapshot, 2)(FuturePool.unboundedPool))
    for ((_, offset, chunks) <- pages; c <- chunks)
      // For every chunk of every page, the lookup's first value shifted right by 12 bits must
      // equal its page's offset.
      assertEquals(Some(offset), index.lookup(ShaHash(ByteBuffer.wrap(c))).map(_._1 >>> 12))
    repo.close()
  }
}
