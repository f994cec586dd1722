package i2.dedup

import java.nio.ByteBuffer
import java.security.MessageDigest
import java.util.Arrays

import scala.math.min

object ShaHash {

  def apply(raw: ByteBuffer) = new ShaHash(sha1(raw))

  def apply(raw: Array[Byte]) = new ShaHash(sha1(raw))

  /**
   * Compares contents, not array references.
   */
  def equals(l: Array[Byte], r: Array[Byte]) = Arrays.equals(l, r)

  private def sha1(raw: Array[Byte]) =
    MessageDigest.getInstance("SHA-1").digest(raw)

  private def sha1(raw: ByteBuffer) = {
    val md = MessageDigest.getInstance("SHA-1")
    // Hashes only the remaining bytes, through a duplicate so that raw's position is left
    // unchanged.
    md.update(raw.duplicate())
    md.digest()
  }

  /**
   * Restricted to take bytes from hash make it human readable
   */
  def readingHash(hash: ShaHash, take: Int): String = readingHash(hash.value, take)

  /**
   * Return human readable hash value from byte array, limited to take bytes when take is positive
   */
  def readingHash(hash: Array[Byte], take: Int): String = {
    // A take of zero or less means the whole hash; for example, take 4 on a 20-byte hash formats
    // four bytes.
    val sz = if (take <= 0) hash.length else min(take, hash.length)
    0.until(sz).map { i =>
      "%02x".format(hash(i))
    }.mkString
  }

  /**
   * A chunkNum of -1 leaves out the chunk suffix. The message shows only the first four bytes of
   * each array, so both need at least four when they differ.
   */
  def assertHash(expect: Array[Byte], got: Array[Byte], chunkNum: Int = -1): Unit =
    if (!Arrays.equals(expect, got))
      throw new RuntimeException(
        "Hash comparison failed. " +
          f"Expected: ${expect(0)}%02x${expect(1)}%02x${expect(2)}%02x${expect(3)}%02x " +
          f"got: ${got(0)}%02x${got(1)}%02x${got(2)}%02x${got(3)}%02x" + (
          if(chunkNum != -1) s" [$chunkNum]" else ""))
}

/**
 * Data structure which wraps byte array which contains hash data.
 * It is used to make it hashable as well as comparison method and various conversions.
 */
class ShaHash(val value: Array[Byte]) extends Hashable {

  /**
   * Murmur hash of the value with a fixed seed
   */
  override lazy val shorthash1: Int = MurmurHash2.hash(value, 0x7A2D6102)

  /**
   * Murmur hash of the value with a second fixed seed
   */
  override lazy val shorthash2: Int = MurmurHash2.hash(value, 0xAB84FEBE)

  /**
   * Returns hash as reading String
   */
  def readingHash(take: Int = value.length) = ShaHash.readingHash(this, take)
}
