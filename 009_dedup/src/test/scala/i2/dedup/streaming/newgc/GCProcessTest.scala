/*
 * Builds a repository by hand: pages of raw chunks, one-node trees on metadata pages, and object
 * headers. It indexes them in the main index, and each tree page in a GC index over the metadata
 * index. It then deletes object a and runs GCProcess, with a running upload that still refers to
 * one of a's chunks. The checks cover the progress meter, the restored bytes of b, the moved
 * shared page and its index entry, the trashed data file, and which chunks stay live. Last, the
 * repository is reopened to show the moved page is found from the files.
 */
package i2.dedup.streaming.newgc

import java.nio.ByteBuffer
import java.nio.file.{Files, Path}

import scala.collection.JavaConverters._

import com.twitter.concurrent.Broker
import com.twitter.util.{Await, Future}
import i2.dedup.{BloomFilter, ShaHash}
import i2.dedup.db.{BufferSet, DefaultMainIndex, MainIndex}
import i2.dedup.repo2._
import i2.dedup.streaming.indexing.MainIndexStrategy
import i2.dedup.streaming.newgc.GCProcess.GCParams
import i2.dedup.streaming.recovery.{CachingRecoverEngine, RecoverContext}
import i2.dedup.streaming.repository.{FsRepository, RepositoryHandle}
import i2.dedup.streaming.thrift.{DedupImageHeader, GcProcessState, GcRecreateMode, ObjectMetadata}
import i2.dedup.streaming.Backups.{bytes, data, holds}
import i2.dedup.streaming.{Backups, ClientSession, DedupMsg, FusedGcIndex, GcProgressMeter}
import org.junit.Assert._
import org.junit.{After, Test}

class GCProcessTest {
  private[this] val root = Files.createTempDirectory("gc")
  private[this] val base = root.resolve("repo")
  /**
   * Each call opens a new repository on the same files; the second open reads the page table back
   * from disk.
   */
  private[this] def open() = new FsRepository(base, root.resolve("trash"), 0L)

  private[this] val mainIndex = new DefaultMainIndex(BufferSet(4096 * 10)(BufferSet.Args), 4, 0)
  private[this] val mainIS = new MainIndexStrategy(mainIndex, 1)
  /**
   * A separate index for metadata pages, given to the GC index and to GCParams.
   */
  private[this] val metadataIndex = new DefaultMainIndex(BufferSet(4096 * 10)(BufferSet.Args), 4, 0)

  @After def removeFiles(): Unit = Backups.removeAll(root)

  private def sha(a: Array[Byte]) = ShaHash(ByteBuffer.wrap(a)).value

  private def reader(h: RepositoryHandle): MainIndex.HashReader = {
    val buf = h.newPageHeaderBuffer
    // A reference holds the page offset above its low 12 bits and the chunk's slot in that page's
    // directory in the low 12 bits.
    ref => { buf.clear(); h.readDirectory(buf, ref >>> 12).get.getHash((ref & 0xfff).toInt) }
  }

  /** Writes a page of Raw chunks and indexes it, as a backup does; gives its id and the chunks. */
  private def writePage(h: RepositoryHandle, seed: Int, n: Int): (PageId, Seq[Array[Byte]]) = {
    val f = h.newFormatter(h.newFormatterBuffer)
    // Chunk sizes are 1000, 1100, 1200 and so on, and their seeds differ between pages, so no two
    // chunks are alike.
    val chunks = (0 until n).map(i => data(seed * 100 + i, 1000 + 100 * i))
    chunks.foreach(c => f.append(Chunk.raw(ByteBuffer.wrap(c))))
    val (offset, dir) = f.writeDown
    mainIS.index(offset, dir)(reader(h))
    (f.pageId, chunks)
  }

  /** A chunk directory of data chunks (hash, page, size) as a Refs payload. */
  private def node(entries: Seq[(Array[Byte], PageId, Int)], leadId: Array[Byte]): ByteBuffer = {
    val f = DefaultFormatter.chunkDirFormatter(0L, DefaultFormatter.chunkdirBuffer(entries.size))
    var total = 0L
    // The directory stores running end offsets: sizes 1000 and 1100 give 1000 and 2100.
    entries.foreach { case (c, p, size) => total += size; f.append(c, p, total, ChunkType.Raw) }
    val (_, chunk) = f.finish(0L, leadId)
    // The formatter's header is skipped, so the slice starts at the payload.
    chunk.position(chunk.position() + DefaultFormatter.HEADER_SIZE)
    chunk.slice()
  }

  /** Writes the one-node tree of `chunks` (data, page) on a metadata page; gives root and page. */
  private def writeTree(h: RepositoryHandle, seed: Int, chunks: Seq[(Array[Byte], PageId)]): (Array[Byte], PageId) = {
    val lead = data(seed, 20)
    val n = node(chunks.map { case (c, p) => (sha(c), p, c.length) }, lead)
    val f = h.newFormatter(h.newFormatterBuffer)
    // The metadata chunk is keyed by the lead id and holds the node and its hash.
    f.appendMeta(lead, ShaHash(n).value, n)
    val (offset, dir) = f.writeDown
    mainIS.index(offset, dir)(reader(h))
    // Indexing the tree page in the GC index lets the GC see which data chunks the object refers
    // to.
    new FusedGcIndex(new GcIndex(h, 3, metadataIndex), new FusedGcIndex.Fuse()).indexPage(dir)
    (lead, f.pageId)
  }

  private def publish(repo: FsRepository, oid: String, tree: (Array[Byte], PageId), chunks: Seq[(Array[Byte], PageId)]) = {
    val size = chunks.map(_._1.length.toLong).sum
    repo.updateObject(oid, DedupImageHeader(1, ObjectMetadata(version = 1, totalChunks = chunks.size, newChunks = 0,
      totalBytes = size, newBytes = size, treeHash = ByteBuffer.wrap(tree._1), treePageId = tree._2)))
  }

  private def restore(repo: FsRepository, tree: (Array[Byte], PageId)): Array[Byte] = {
    val engine = new CachingRecoverEngine(repo.newReadonlyHandle, 10)
    val sess = ClientSession("obj", new Broker[DedupMsg], sessionType = ClientSession.Recovery, sessionId = 0)
    // The reader reads a tree chunk into a buffer of the largest size and parses it as a chunk
    // directory.
    var ctx = RecoverContext(RecoveryInfo(tree._1, tree._2, () => DefaultFormatter.chunkdirBuffer(Constants.LOGFILE_CAPACITY),
      (hash, pageId, into) => { engine.readChunk(into, hash, pageId); DefaultFormatter.chunkDir(into) }), engine, sess, "new")
    var out = Array.empty[Byte]
    // Recovers 4096 bytes at a time, each step giving the next context, until eof.
    while (!ctx.eof) {
      val (buf, c) = ctx.recover(ByteBuffer.allocate(4096))
      buf.flip()
      out ++= bytes(buf)
      ctx = c
    }
    engine.cleanup()
    out
  }

  private def params(repo: FsRepository, pm: GcProgressMeter, uploads: () => Future[Seq[ChunkDir]],
                     mode: GcRecreateMode = GcRecreateMode.None) =
    // Two Bloom filters of 10000 entries at 0.001. Only segments with deletable bytes are
    // collected, and a segment's cleaner drops main-index references whose page offset falls in
    // its range.
    new GCParams(Array.fill(2)(BloomFilter(10000, 0.001)), () => GCProcess.persistentObjects(repo), uploads,
      repo, repo, mainIS, metadataIndex, _.bytesDeletable > 0,
      s => mainIS.clean { ref => val o = ref >>> 12; s.startOffset <= o && o < s.maxOffset },
      pm, 2, 0L, false, mode, None)

  private def dataFiles(dir: Path) = Files.list(dir).iterator().asScala.toList.filter(_.toString.endsWith(".ddl"))

  /**
   * Object a and b share the last 5 chunks of page p1 (data file 0, with a's own page pa and a's
   * tree); b's own page and tree are in data file 1.
   */
  private def twoObjects(repo: FsRepository) = {
    val h = repo.newHandle
    val (p1, c) = writePage(h, 1, 10)
    val (pa, a) = writePage(h, 2, 5)
    val chunksA = c.map((_, p1)) ++ a.map((_, pa))
    val treeA = writeTree(h, 11, chunksA)
    publish(repo, "a", treeA, chunksA)
    // The flush ends data file 0 here, so b's page and tree go into data file 1.
    repo.flush()
    val (pb, b) = writePage(h, 3, 5)
    val chunksB = c.drop(5).map((_, p1)) ++ b.map((_, pb))
    val treeB = writeTree(h, 12, chunksB)
    publish(repo, "b", treeB, chunksB)
    repo.flush()
    h.close()
    (p1, pa, a, treeB, chunksB)
  }

  @Test def gcMovesLiveChunksAndTrashesTheDeletedObjectsData(): Unit = {
    val repo = open()
    val (p1, pa, a, treeB, chunksB) = twoObjects(repo)
    val file0 = dataFiles(base.resolve("data")).min
    val file0Size = Files.size(file0)
    repo.deleteObject("a")

    // a backup still running refers to a's first chunk
    val upload = DefaultFormatter.chunkDir(node(Seq((sha(a.head), pa, a.head.length)), data(13, 20)))
    val pm = new GcProgressMeter
    val (_, done) = GCProcess(params(repo, pm, () => Future.value(Seq(upload))), "test")
    Await.result(done)

    val result = pm.get()
    assertEquals(Some(GcProcessState.Stopped), result.state)
    assertEquals(Some(file0Size), result.totalBytesChecked)
    // More than a's four unreferenced chunks were removed.
    assertTrue(result.stat.get.bytesGCd > a.drop(1).map(_.length).sum)
    // p1 and pa lose chunks, a's tree page goes
    assertEquals(3, result.stat.get.pagesGCd)

    val expected = chunksB.map(_._1).toArray.flatten
    assertArrayEquals(expected, restore(repo, treeB))
    // the shared page has a new copy, which the index finds
    assertTrue(repo.getPageOffset(p1).get > (1L << Constants.LOGFILE_OFFSET_SHIFT))
    // The index follows the move for b's chunks, and a's dropped chunk has no entry left.
    assertEquals(repo.getPageOffset(p1), mainIndex.lookup(ShaHash(ByteBuffer.wrap(chunksB.head._1))).map(_._1 >>> 12))
    assertEquals(None, mainIndex.lookup(ShaHash(ByteBuffer.wrap(a(1)))))

    val live = dataFiles(base.resolve("data"))
    val trashed = dataFiles(root.resolve("trash").resolve("data"))
    // The whole first data file is moved to trash, so the removed chunks are still in it.
    assertEquals(List(file0.getFileName), trashed.map(_.getFileName))
    for (c <- a.drop(1)) {
      assertFalse(live.exists(holds(_, c)))
      assertTrue(holds(trashed.head, c))
    }
    // a's first chunk was copied into a live file, because the upload still refers to it.
    assertTrue(live.exists(holds(_, a.head)))
    repo.close()

    // the page table read back from the data files holds the new copies
    val repo2 = open()
    assertArrayEquals(expected, restore(repo2, treeB))
    repo2.close()
  }
}
