package i2.dedup.repo2

import java.nio.ByteBuffer

import scala.collection.mutable.ArrayBuffer

/** Collects the chunks of one page and writes the page down. */
trait Formatter {
  def pageId: PageId

  /** True when a chunk with a payload of `bytes` still fits the page. */
  def canAppend(bytes: Int): Boolean

  def append(c: Chunk.Type): Unit

  /**
   * Appends a hash-tree node: a Refs chunk of `payload` (a chunk directory) whose hash is
   * `contentHash`, listed in the page directory under `identityHash`.
   */
  def appendMeta(identityHash: Array[Byte], contentHash: Array[Byte], payload: ByteBuffer): Unit

  /** Writes the page; gives its offset and directory. */
  def writeDown: (Long, PageDirectory)
}

object PageFormatter {
  /** Chunks per page: a main-index reference keeps the chunk's index in 12 bits. */
  val MAX_ENTRIES = 4096
}

/**
 * Lays out page `pageId` in `buffer` (from index 0) and hands it to `write(blockHash, header,
 * body, pageId)` on writeDown, which returns the page's offset (e.g. FsBackingStore.append).
 */
final class PageFormatter(val pageId: PageId, buffer: ByteBuffer,
                          write: (Array[Byte], ByteBuffer, ByteBuffer, PageId) => Long) extends Formatter {
  private[this] val body = buffer.duplicate()
  body.clear()
  private[this] val entries = ArrayBuffer.empty[PageDirectory.MetaData]
  private[this] var flags: Byte = 0

  def canAppend(bytes: Int): Boolean =
    entries.size < PageFormatter.MAX_ENTRIES && body.remaining() >= DefaultFormatter.rawChunkSize(bytes)

  def append(c: Chunk.Type): Unit = {
    DefaultFormatter.put(body, c)
    entries += PageDirectory.MetaData(c.hash(), 0L, c.bytesOnPage, c.bytesInData)
  }

  def appendMeta(identityHash: Array[Byte], contentHash: Array[Byte], payload: ByteBuffer): Unit = {
    flags = (flags | PageDirectoryFlags.METADATA).toByte
    DefaultFormatter.put(body, ChunkType.Refs, contentHash, 0, payload)
    entries += PageDirectory.MetaData(identityHash, 0L, payload.remaining(), payload.remaining())
  }

  def writeDown: (Long, PageDirectory) = {
    val page = DefaultFormatter.pageChunk(pageId, flags, entries)
    val header = ByteBuffer.allocate(DefaultFormatter.rawChunkSize(page.bytesOnPage))
    DefaultFormatter.put(header, page)
    header.flip()
    val b = body.duplicate()
    b.flip()
    val offset = write(page.hash(), header, b, pageId)
    (offset, DefaultFormatter.pageDirectory(offset, page.payload))
  }
}
