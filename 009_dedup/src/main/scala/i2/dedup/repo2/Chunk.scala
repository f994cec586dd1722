package i2.dedup.repo2

import java.nio.ByteBuffer
import java.nio.charset.StandardCharsets.UTF_8
import java.security.MessageDigest
import java.util.zip.{DataFormatException, Deflater, Inflater}
import javax.crypto.Cipher
import javax.crypto.spec.{IvParameterSpec, SecretKeySpec}

import i2.dedup.ShaHash

/**
 * A chunk as stored: a 27-byte header (see DefaultFormatter) and its payload. The header's hash is
 * the SHA-1 of the data the chunk holds (of the payload itself for Page and Refs).
 *
 * Payloads: Raw holds the data; Compressed holds the data's length (Int) and the deflated data;
 * Data is a Compressed payload always encrypted with the repository password. Raw and Compressed
 * are encrypted with the key of their data file when the header flag says so (AES/CTR, the part
 * after the length, so sizes stay).
 */
object Chunk {
  sealed trait Type {
    /** The payload as stored, from its position to its limit. */
    def payload: ByteBuffer
    def hash(): Array[Byte]
    def hash(i: Int): Byte = hash()(i)
    /** Header flags, see DefaultFormatter.FLAG_ENCRYPTED. */
    def flags: Byte
    def encrypted: Boolean = (flags & DefaultFormatter.FLAG_ENCRYPTED) != 0
    /** Bytes of the payload. */
    val bytesOnPage: Int = payload.remaining()
    /** Bytes of the data the chunk holds. */
    def bytesInData: Int
  }

  final class Page(val payload: ByteBuffer, h: Array[Byte], val flags: Byte = 0) extends Type {
    def hash(): Array[Byte] = h
    def body: ByteBuffer = payload
    def bytesInData: Int = bytesOnPage
    def copy(p: ByteBuffer) = new Page(p, h, flags)
  }

  object Page {
    def apply(payload: ByteBuffer, hash: Array[Byte]) = new Page(payload, hash)
    def unapply(c: Page): Option[(ByteBuffer, Array[Byte])] = Some((c.payload, c.hash()))
  }

  final class Refs(val payload: ByteBuffer, h: Array[Byte], val flags: Byte = 0) extends Type {
    def hash(): Array[Byte] = h
    def bytesInData: Int = bytesOnPage
    def copy(p: ByteBuffer) = new Refs(p, h, flags)
  }

  object Refs {
    def unapply(c: Refs): Option[ByteBuffer] = Some(c.payload)
  }

  final class Raw(val payload: ByteBuffer, h: Array[Byte], val flags: Byte = 0) extends Type {
    def hash(): Array[Byte] = h
    def bytesInData: Int = bytesOnPage
    def copy(p: ByteBuffer) = new Raw(p, h, flags)
  }

  object Raw {
    def unapply(c: Raw): Option[ByteBuffer] = Some(c.payload)
  }

  final class Compressed(val payload: ByteBuffer, h: Array[Byte], val flags: Byte = 0) extends Type {
    def hash(): Array[Byte] = h
    val bytesInData: Int = payload.getInt(payload.position())
    def copy(p: ByteBuffer) = new Compressed(p, h, flags)
  }

  object Compressed {
    def unapply(c: Compressed): Option[(ByteBuffer, Int)] = Some((c.payload, c.bytesInData))
  }

  final class Data(val payload: ByteBuffer, h: Array[Byte], val flags: Byte = DefaultFormatter.FLAG_ENCRYPTED) extends Type {
    def hash(): Array[Byte] = h
    val bytesInData: Int = payload.getInt(payload.position())
    def copy(p: ByteBuffer) = new Data(p, h, flags)
  }

  object Data {
    def unapply(c: Data): Option[ByteBuffer] = Some(c.payload)
  }

  def ctype(c: Type): ChunkType.Type = c match {
    case _: Page => ChunkType.Page
    case _: Refs => ChunkType.Refs
    case _: Raw => ChunkType.Raw
    case _: Compressed => ChunkType.Compressed
    case _: Data => ChunkType.Data
  }

  /** A chunk of `ctype` as parsed from a header. */
  def apply(ctype: ChunkType.Type, payload: ByteBuffer, hash: Array[Byte], flags: Byte): Type = ctype match {
    case ChunkType.Page => new Page(payload, hash, flags)
    case ChunkType.Refs => new Refs(payload, hash, flags)
    case ChunkType.Raw => new Raw(payload, hash, flags)
    case ChunkType.Compressed => new Compressed(payload, hash, flags)
    case ChunkType.Data => new Data(payload, hash, flags)
    case t => throw new IllegalChunkTypeException(t)
  }

  /** A Raw chunk of `data`, encrypted with `key` unless it is "". */
  def raw(data: ByteBuffer, key: String = ""): Raw = {
    val h = ShaHash(data).value
    if (key.isEmpty) new Raw(copyOf(data), h)
    else new Raw(crypt(key, h, data), h, DefaultFormatter.FLAG_ENCRYPTED)
  }

  /** A Compressed chunk of `data`, or a Raw one where deflating doesn't make it smaller. */
  def compress(data: ByteBuffer, key: String = ""): Type = {
    val h = ShaHash(data).value
    val deflated = deflate(data)
    if (deflated.remaining() + 4 >= data.remaining()) raw(data, key)
    else {
      val body = if (key.isEmpty) deflated else crypt(key, h, deflated)
      val p = ByteBuffer.allocate(4 + body.remaining()).putInt(data.remaining()).put(body)
      p.flip()
      new Compressed(p, h, if (key.isEmpty) 0 else DefaultFormatter.FLAG_ENCRYPTED)
    }
  }

  /** The chunk with its payload decrypted; an unencrypted chunk as it is. */
  def decrypt(r: Raw, key: String): Raw =
    if (!r.encrypted) r
    else new Raw(crypt(needKey(key), r.hash(), r.payload), r.hash())

  /** The data of a Compressed chunk, as a Raw chunk. */
  def decompress(c: Compressed, key: String): Type = {
    val data = ByteBuffer.allocate(c.bytesInData)
    decompressBody(data, c, key)
    data.flip()
    new Raw(data, c.hash())
  }

  /** Puts the data of a Compressed chunk into `into`. */
  def decompressBody(into: ByteBuffer, c: Compressed, key: String): Unit =
    inflate(into, deflatedPart(c.payload, c.hash(), if (c.encrypted) needKey(key) else ""), c.bytesInData)

  /** The data of a Data chunk, decrypted with the repository password. */
  def dataChunkGet(d: Data): ByteBuffer = {
    val data = ByteBuffer.allocate(d.bytesInData)
    inflate(data, deflatedPart(d.payload, d.hash(), needKey(Encryption.activeKey)), d.bytesInData)
    data.flip()
    data
  }

  private[this] def needKey(key: String) =
    if (key.isEmpty) throw new DataException("Chunk is encrypted, but no key is known for it") else key

  private[this] def deflatedPart(payload: ByteBuffer, h: Array[Byte], key: String) = {
    val b = payload.duplicate()
    b.position(b.position() + 4)
    if (key.isEmpty) b else crypt(key, h, b)
  }

  private[this] def copyOf(b: ByteBuffer) = {
    val c = ByteBuffer.allocate(b.remaining())
    c.put(b.duplicate()).flip()
    c
  }

  /** AES/CTR with a key from the SHA-256 of `key` and the chunk hash as counter start. */
  private[this] def crypt(key: String, h: Array[Byte], in: ByteBuffer): ByteBuffer = {
    val k = MessageDigest.getInstance("SHA-256").digest(key.getBytes(UTF_8))
    val c = Cipher.getInstance("AES/CTR/NoPadding")
    c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(k, 0, 16, "AES"), new IvParameterSpec(h, 0, 16))
    val out = ByteBuffer.allocate(in.remaining())
    c.doFinal(in.duplicate(), out)
    out.flip()
    out
  }

  private[this] def deflate(data: ByteBuffer): ByteBuffer = {
    val d = new Deflater()
    try {
      d.setInput(data.duplicate())
      d.finish()
      val out = ByteBuffer.allocate(data.remaining() + 64)
      while (!d.finished() && out.hasRemaining) d.deflate(out)
      out.flip()
      // Not finished: deflating doesn't pay; the caller stores the data raw.
      if (d.finished()) out else data
    } finally d.end()
  }

  private[this] def inflate(into: ByteBuffer, deflated: ByteBuffer, size: Int): Unit = {
    val i = new Inflater()
    try {
      i.setInput(deflated)
      val out = into.duplicate()
      out.limit(out.position() + size)
      while (out.hasRemaining && !i.finished()) {
        if (i.inflate(out) == 0 && (i.needsInput() || i.needsDictionary()))
          throw new DataException("Compressed chunk ends early")
      }
      if (out.hasRemaining || !i.finished())
        throw new DataException(s"Decompressed size differs from $size")
      into.position(out.position())
    } catch {
      case e: DataFormatException => throw new DataException("Bad compressed chunk: " + e.getMessage)
    } finally i.end()
  }
}
