package i2.dedup.repo2

import java.nio.ByteBuffer

import i2.dedup.ShaHash

/**
 * The chunk format. A chunk is a 27-byte header and its payload:
 * `Byte CHUNK_MAGIC, Byte ctype, Int bytesOnPage, 20-byte SHA-1, Byte flags` (big-endian).
 */
object DefaultFormatter {
  val HEADER_SIZE = 27
  val CHUNK_MAGIC: Byte = 0x5d
  val FLAG_ENCRYPTED: Byte = 1
  val CHUNKDIR_MAGIC: Int = 0x43444952
  val PAGEDIR_MAGIC: Int = 0x50444952

  def rawChunkSize(bytesOnPage: Int): Int = HEADER_SIZE + bytesOnPage

  /** Bytes of a chunk directory of `entries` entries. */
  def chunkDirSize(entries: Int): Int = ChunkDir.HEADER + entries * ChunkDir.ENTRY

  /** A buffer for a chunk directory of up to `capacity` entries, chunk header included. */
  def chunkdirBuffer(capacity: Int): ByteBuffer = ByteBuffer.allocate(rawChunkSize(chunkDirSize(capacity)))

  def chunkDirFormatter(pageId: Long, buf: ByteBuffer, flags: Byte = 0): ChunkDirFormatter =
    new ChunkDirFormatter(pageId, buf, flags)

  /** The chunk directory from `buf`'s position to its limit (not copied). */
  def chunkDir(buf: ByteBuffer): ChunkDir = new ChunkDir(buf)

  /** The directory of the page at `offset`, from the payload of its Page chunk. */
  def pageDirectory(offset: Long, body: ByteBuffer): PageDirectory = new PageDirectory(offset, body)

  /** A Page chunk holding `dir`'s directory. */
  def pageChunk(pageId: PageId, flags: Byte, entries: Seq[PageDirectory.MetaData]): Chunk.Page = {
    val dir = ByteBuffer.allocate(PageDirectory.HEADER + entries.size * PageDirectory.ENTRY)
    dir.putInt(PAGEDIR_MAGIC).putLong(pageId).put(flags).putInt(entries.size)
    entries.foreach(e => dir.put(e.hash, 0, 20).putInt(e.bytesOnPage).putInt(e.bytesInData))
    dir.flip()
    Chunk.Page(dir, ShaHash(dir).value)
  }

  /** Puts chunk `c`, header and payload, into `into`. */
  def put(into: ByteBuffer, c: Chunk.Type): Unit = put(into, Chunk.ctype(c), c.hash(), c.flags, c.payload)

  private[repo2] def put(into: ByteBuffer, ctype: ChunkType.Type, hash: Array[Byte], flags: Byte, payload: ByteBuffer): Unit = {
    putHeader(into, ctype, payload.remaining(), hash, flags)
    into.put(payload.duplicate())
  }

  private[repo2] def putHeader(into: ByteBuffer, ctype: ChunkType.Type, bytesOnPage: Int, hash: Array[Byte], flags: Byte): Unit =
    into.put(CHUNK_MAGIC).put(ctype).putInt(bytesOnPage).put(hash, 0, 20).put(flags)

  /**
   * Parses the chunk at `b`'s position and moves the position past it; the payload is a slice of
   * `b`. `hashBuf` receives the header's hash.
   */
  def parse(b: ByteBuffer, hashBuf: Array[Byte]): Chunk.Type = {
    val at = b.position()
    if (b.remaining() < HEADER_SIZE) throw new DataException(s"Chunk header cut off: ${b.remaining()} bytes")
    if (b.get(at) != CHUNK_MAGIC) throw new IllegalMagicException(s"No chunk magic: ${b.get(at)}")
    val ctype = b.get(at + 1)
    if (ctype < ChunkType.Page || ctype > ChunkType.Data) throw new IllegalChunkTypeException(ctype)
    val bytesOnPage = b.getInt(at + 2)
    if (bytesOnPage < 0 || bytesOnPage > b.remaining() - HEADER_SIZE) throw new IllegalChunkSizeException(bytesOnPage)
    if ((ctype == ChunkType.Compressed || ctype == ChunkType.Data) &&
      (bytesOnPage < 4 || b.getInt(at + HEADER_SIZE) < 0 || b.getInt(at + HEADER_SIZE) > Constants.MAX_CHUNK_SIZE))
      throw new DataException("Illegal size of compressed data")
    b.position(at + 6)
    b.get(hashBuf, 0, 20)
    val flags = b.get()
    val payload = b.slice()
    payload.limit(bytesOnPage)
    b.position(at + HEADER_SIZE + bytesOnPage)
    Chunk(ctype, payload, hashBuf.clone(), flags)
  }

  /** Distance from `b`'s position to the next byte that could start a chunk, or the bytes left. */
  def findPossibleChunkStart(b: ByteBuffer): Int = {
    val from = b.position()
    var i = from
    while (i + 1 < b.limit()) {
      if (b.get(i) == CHUNK_MAGIC && b.get(i + 1) >= ChunkType.Page && b.get(i + 1) <= ChunkType.Data)
        return i - from
      i += 1
    }
    b.limit() - from
  }

  /**
   * Parses the chunks in `buf` from index 0 to its limit, whatever its position, and checks each
   * hash that can be checked (that of an encrypted chunk needs the key in use) and that a page
   * directory among them is one of page `pageId`. Returns the number of chunks.
   */
  def validatePageBody(buf: ByteBuffer, pageId: PageId): Int = {
    val b = buf.duplicate()
    b.position(0)
    val hashBuf = new Array[Byte](20)
    var n = 0
    while (b.hasRemaining) {
      val c = parse(b, hashBuf)
      content(c).foreach { data =>
        if (!java.util.Arrays.equals(ShaHash(data).value, c.hash()))
          throw new DataException(s"Hash mismatch in chunk $n of page $pageId")
      }
      c match {
        case p: Chunk.Page if pageDirectory(0, p.payload).pageId != pageId =>
          throw new DataException(s"Page directory of page ${pageDirectory(0, p.payload).pageId}, expected $pageId")
        case _ =>
      }
      n += 1
    }
    n
  }

  private[this] def content(c: Chunk.Type): Option[ByteBuffer] = {
    val key = Encryption.activeKey
    c match {
      case _: Chunk.Page | _: Chunk.Refs => Some(c.payload)
      case r: Chunk.Raw if !r.encrypted || key.nonEmpty => Some(Chunk.decrypt(r, key).payload)
      case z: Chunk.Compressed if !z.encrypted || key.nonEmpty => Some(Chunk.decompress(z, key).payload)
      case d: Chunk.Data if key.nonEmpty => Some(Chunk.dataChunkGet(d))
      case _ => None
    }
  }
}
