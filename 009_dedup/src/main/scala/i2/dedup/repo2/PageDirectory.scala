package i2.dedup.repo2

import java.nio.ByteBuffer

object PageDirectoryFlags {
  /** The page holds hash-tree nodes (Refs chunks). */
  val METADATA: Byte = 1
}

object PageDirectory {
  /** An entry: the chunk's hash (a Refs chunk's lead id), its offset in the repository and sizes. */
  case class MetaData(hash: Array[Byte], offset: Long, bytesOnPage: Int, bytesInData: Int)

  private[repo2] val HEADER = 17
  private[repo2] val ENTRY = 28
}

/**
 * The directory of a page, the payload of the Page chunk that starts it: `Int PAGEDIR_MAGIC,
 * Long pageId, Byte flags, Int length`, then per chunk `20-byte hash, Int bytesOnPage,
 * Int bytesInData`. The page's chunks follow its Page chunk in entry order.
 *
 * @param offset where the page starts in the repository
 */
final class PageDirectory private[repo2] (offset: Long, body: ByteBuffer) {
  import PageDirectory._

  private[this] val b = body.duplicate()
  private[this] val start = b.position()

  if (b.remaining() < HEADER || b.getInt(start) != DefaultFormatter.PAGEDIR_MAGIC)
    throw new IllegalMagicException("Not a page directory")

  val pageId: PageId = b.getLong(start + 4)
  val flags: Byte = b.get(start + 12)
  val length: Int = b.getInt(start + 13)

  if (length < 0 || HEADER + length.toLong * ENTRY > b.remaining())
    throw new DataException(s"Page directory of $length entries exceeds its chunk")

  def getHash(i: Int): Array[Byte] = {
    val h = new Array[Byte](20)
    val d = b.duplicate()
    d.position(start + HEADER + i * ENTRY)
    d.get(h)
    h
  }

  /** Calls `f` for the entries 0, sr, 2 sr, ... */
  def sample(sr: Int)(f: MetaData => Unit): Unit = {
    var chunkOffset = offset + DefaultFormatter.rawChunkSize(b.remaining())
    var i = 0
    while (i < length) {
      val at = start + HEADER + i * ENTRY
      val onPage = b.getInt(at + 20)
      if (i % sr == 0) f(MetaData(getHash(i), chunkOffset, onPage, b.getInt(at + 24)))
      chunkOffset += DefaultFormatter.rawChunkSize(onPage)
      i += 1
    }
  }

  def sample(sr: Int, f: MetaData => Unit)(implicit d: DummyImplicit): Unit = sample(sr)(f)
}
