package i2.dedup.repo2

import java.nio.ByteBuffer

import i2.dedup.ShaHash

/**
 * A chunk directory: `Int CHUNKDIR_MAGIC, Long pageId, Byte flags, 20-byte leadId`, then per entry
 * `20-byte hash, Long pageId, Long offset, Byte ctype`. In a data file's header an entry's offset
 * is where its page starts in the file; in a Refs chunk it is the running total of data bytes up to
 * and including that entry.
 */
final class ChunkDir private[repo2] (buf: ByteBuffer) {
  import ChunkDir._

  private[this] val start = buf.position()

  if (buf.remaining() < HEADER || buf.getInt(start) != DefaultFormatter.CHUNKDIR_MAGIC)
    throw new IllegalMagicException("Not a chunk directory")

  val pageId: Long = buf.getLong(start + 4)
  val flags: Byte = buf.get(start + 12)
  val leadId: Array[Byte] = {
    val a = new Array[Byte](20)
    buf.duplicate().position(start + 13).get(a)
    a
  }
  val length: Int = (buf.remaining() - HEADER) / ENTRY

  /** Calls `f(hash, pageId, offset, ctype)` for the entries 0, sr, 2 sr, ... */
  def sample(sr: Int)(f: (Array[Byte], PageId, Long, ChunkType.Type) => Unit): Unit = {
    val b = buf.duplicate()
    var i = 0
    while (i < length) {
      val at = start + HEADER + i * ENTRY
      val hash = new Array[Byte](20)
      b.position(at)
      b.get(hash)
      f(hash, b.getLong(at + 20), b.getLong(at + 28), b.get(at + 36))
      i += sr
    }
  }

  override def toString = s"ChunkDir(pageId=$pageId, length=$length, leadId=${Hexer(leadId, 5)})"
}

object ChunkDir {
  private[repo2] val HEADER = 33
  private[repo2] val ENTRY = 37
}

/**
 * Writes a chunk directory into `buf` from its position (the position itself doesn't move), as the
 * payload of a Page chunk.
 */
final class ChunkDirFormatter private[repo2] (val pageId: Long, buf: ByteBuffer, flags: Byte) {
  import ChunkDir._

  private[this] val b = buf.duplicate()
  private[this] val start = b.position()
  b.position(start + DefaultFormatter.HEADER_SIZE + HEADER)

  def canAppend: Boolean = b.remaining() >= ENTRY

  def append(hash: Array[Byte], pageId: PageId, offset: Long, ctype: ChunkType.Type): Unit = {
    if (!canAppend) throw new DataException("Chunk directory is full")
    b.put(hash, 0, 20).putLong(pageId).putLong(offset).put(ctype)
  }

  /**
   * Completes the directory with `leadId` (the first argument is not stored) and returns its
   * content hash and the whole chunk, header included.
   */
  def finish(x: Long, leadId: Array[Byte]): (Array[Byte], ByteBuffer) = {
    val end = b.position()
    val payloadAt = start + DefaultFormatter.HEADER_SIZE
    val h = b.duplicate()
    h.position(payloadAt)
    h.putInt(DefaultFormatter.CHUNKDIR_MAGIC).putLong(pageId).put(flags).put(leadId, 0, 20)
    val payload = b.duplicate()
    payload.position(payloadAt)
    payload.limit(end)
    val hash = ShaHash(payload).value
    val chunk = b.duplicate()
    chunk.position(start)
    chunk.limit(end)
    DefaultFormatter.putHeader(chunk.duplicate(), ChunkType.Page, end - payloadAt, hash, 0)
    (hash, chunk)
  }
}
