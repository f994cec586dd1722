/*
 * Implements a Bloom filter by double hashing: a key's two 64-bit hashes h1 and h2 yield the bit
 * positions h1, h1+h2, h1+2·h2 and so on, each taken modulo the bit size. BloomFilter.apply sizes
 * the filter from the expected key count and error rate through BloomFilterParams. It splits the
 * bit array into ByteBuffer segments inside a BitSet and wraps that in BF2. The typed insert and
 * maybeContained get both hashes from an implicit BloomFilterHashFunction. cleanBuffers is passed
 * down to BitSet, which releases the direct segments.
 */
package i2.dedup

import com.google.common.hash.Hashing
import i2.dedup.util.Logging
import java.nio.ByteBuffer

trait BloomFilter extends Logging {
  type ShaHash = Array[Byte]

  /** Checks if given hash is contained in the filter.
    */
  final def maybeContained[T](a: T)(implicit h: BloomFilterHashFunction[T]): Boolean = {
    maybeContained(h.hash1(a), h.hash2(a))
  }

  def maybeContained(h1: Long, h2: Long): Boolean

  /** Inserts given hash into a filter.
    * Returns true if any change has been done to filter structure,
    * returns false if given hash is definitely present in the filter.
    */
  final def insert[T](a: T)(implicit h: BloomFilterHashFunction[T]): Boolean = {
    insert(h.hash1(a), h.hash2(a))
  }

  def insert(h1: Long, h2: Long): Boolean
  def cleanBuffers()
}

trait BloomFilterHashFunction[T] {
  def hash1(a: T): Long
  def hash2(a: T): Long
}

object BloomFilterHashFunction {
  object SHA1 extends BloomFilterHashFunction[Array[Byte]] {
    /**
     * Reads bytes 0 to 7 as a little-endian long, so the array needs at least 8 bytes; bytes 01 00
     * 00 00 00 00 00 00 give 1.
     */
    override def hash1(a: Array[Byte]) =
      ((a(0) & 0xffL) << 0) |
      ((a(1) & 0xffL) << 8) |
      ((a(2) & 0xffL) << 16) |
      ((a(3) & 0xffL) << 24) |
      ((a(4) & 0xffL) << 32) |
      ((a(5) & 0xffL) << 40) |
      ((a(6) & 0xffL) << 48) |
      ((a(7) & 0xffL) << 56)

    /**
     * Same little-endian read over bytes 8 to 15, so SHA1 needs arrays of at least 16 bytes.
     */
    override def hash2(a: Array[Byte]) =
      ((a(8) & 0xffL) << 0) |
      ((a(9) & 0xffL) << 8) |
      ((a(10) & 0xffL) << 16) |
      ((a(11) & 0xffL) << 24) |
      ((a(12) & 0xffL) << 32) |
      ((a(13) & 0xffL) << 40) |
      ((a(14) & 0xffL) << 48) |
      ((a(15) & 0xffL) << 56)

    /**
     * Mutates hash in place, XORing byte k of pageId into byte k, so hash1 of the result equals
     * the earlier hash1 XOR pageId.
     */
    def xor1(hash: Array[Byte], pageId: Long) {
      hash(0) = (hash(0) ^ pageId.toByte).toByte
      hash(1) = (hash(1) ^ (pageId >>> 8).toByte).toByte
      hash(2) = (hash(2) ^ (pageId >>> 16).toByte).toByte
      hash(3) = (hash(3) ^ (pageId >>> 24).toByte).toByte
      hash(4) = (hash(4) ^ (pageId >>> 32).toByte).toByte
      hash(5) = (hash(5) ^ (pageId >>> 40).toByte).toByte
      hash(6) = (hash(6) ^ (pageId >>> 48).toByte).toByte
      hash(7) = (hash(7) ^ (pageId >>> 56).toByte).toByte
    }

  }

  object Murmur extends BloomFilterHashFunction[Array[Byte]] {
    def hash1(a: Array[Byte]) = SHA1.hash1(a)
    def hash2(h: Array[Byte]) = MurmurHash2.hash(h, 0)
  }

  object LongHasher extends BloomFilterHashFunction[Long] {

    val Murmur = Hashing.murmur3_128()

    /**
     * Keeps only the low 32 bits of the product, so the result lies in [0, 2^32); l = 1 gives
     * 2654435761.
     */
    def hash1(l: Long) = (l * 2654435761L) & 0xffffffffL
    /**
     * asLong takes the first eight bytes of the 128-bit murmur3 hash.
     */
    def hash2(l: Long) = Murmur.hashLong(l).asLong
  }

}

class BloomFilterException(msg: String) extends RuntimeException(msg)

object BloomFilterParams {
  private[this] val LOG2SQ = math.log(2) * math.log(2)

  /**
   * m = n·(−ln p)/(ln 2)², truncated; n = 1000 and p = 0.01 give about 9585 bits.
   */
  def bitSize(maxKeys: Long, errorRate: Double): Long = {
    val res = (maxKeys * (-math.log(errorRate) / LOG2SQ))
    res.toLong
  }

  /**
   * k = round(ln 2 · m/n), at least 1; 9585 bits for 1000 keys gives 7.
   */
  def hashCount(maxKeys: Long, bitSize: Double) = {
    math.max(math.round(math.log(2) * (bitSize / maxKeys)).toInt, 1)
  }
}

object BloomFilter extends Logging {

  class BF2(bs: BitSet, size: Long, hashCount: Int) extends BloomFilter {

    /**
     * Masking with Long.MaxValue clears the sign bit, so the modulo stays non-negative even after
     * combinedHash wraps on overflow; the result is true if any of the k bits was newly set.
     */
    override def insert(h1: Long, h2: Long): Boolean = {
      var changed = false
      var i = 0
      var combinedHash = h1
      val bloomSize = size
      while (i < hashCount) {
        changed |= bs.set((combinedHash & Long.MaxValue) % bloomSize)
        combinedHash += h2
        i += 1
      }
      changed
    }

    /**
     * True only when all k bits are set; once contained is false, &&= skips the remaining bs.get
     * calls.
     */
    def maybeContained(h1: Long, h2: Long) = {
      var i = 0
      var combinedHash = h1
      var contained = true
      val bloomSize = size
      while (i < hashCount) {
        contained &&= bs.get((combinedHash & Long.MaxValue) % bloomSize)
        combinedHash += h2
        i += 1
      }
      contained
    }

    def cleanBuffers(): Unit = {
      bs.cleanBuffers()
    }

  }

  /**
   * Bit index maps to segment index/8/segmentSize, byte (index/8)%segmentSize and bit index%8,
   * lowest bit first; index 1073741833 lands in segment 1, byte 1, bit 1.
   */
  final class BitSet(segments: Array[ByteBuffer]) {

    /** Sets a bit at given index and retruns
      * if any change to the underlying
      * structure has been done.
      */
    def set(index: Long): Boolean = {
      val i = idx(index)
      val b = buf(index)

      val d = b.get(i)
      val bit = (1 << (index % 8).toInt).toByte
      if ((d & bit) == 0) {
        b.put(i, (d | bit).toByte)
        true
      } else {
        false
      }
    }

    /**
     * Heap segments are skipped, and an exception from freeing one segment is swallowed so the
     * rest are still freed.
     */
    def cleanBuffers(): Unit = {
      segments.foreach { b =>
        try {
          if (b.isDirect)
            GCUtil.freeBuffer(b)
        } catch {
          case t: Throwable =>
        }
      }
    }

    def get(index: Long): Boolean = {
      (buf(index).get(idx(index)) & (1 << (index % 8).toInt)) != 0
    }

    @inline private[this] def buf(idx: Long) = segments((idx / 8 / segmentSize).toInt)

    @inline private[this] def idx(idx: Long) = ((idx / 8) % segmentSize).toInt
  }

  /**
   * Measured in bytes (128 MiB), which keeps every segment length and in-segment offset within
   * Int.
   */
  val segmentSize = 128 * 1024 * 1024
  lazy val directMemAlloc = DirectAllocator.allocate _
  lazy val heapMemAlloc = (x: Int) => ByteBuffer.allocate(x)

  /**
    * Creates new bloom filter.
    *
    * @param maxKeys expected number of keys to be inserted into filter. Cannot be less than 1.
    * @param errorRate acceptable error rate for filter. Cannot be less or equal 0.
    * @param allocator Allocates memory for the given number of bytes
    */
  def apply(maxKeys: Long,
            errorRate: Double,
            allocator: Int => ByteBuffer = directMemAlloc): BloomFilter = {
    require(maxKeys > 0)
    require(errorRate > 0.0)

    val bitSize = BloomFilterParams.bitSize(maxKeys, errorRate)
    val hashCount = BloomFilterParams.hashCount(maxKeys, bitSize)

    // Rounds bits up to whole bytes: 9585 bits need 1199 bytes.
    val byteSize = (bitSize + 7) / 8

    // One segment per 128 MiB, the last one holding the remainder; 300 MiB become 128, 128 and 44
    // MiB.
    val segments = (0L until byteSize by segmentSize).map { idx =>
      allocator(math.min(byteSize - idx, segmentSize).toInt)
    }

    val bs = new BitSet(segments.toArray)

    // BF2 is given the bit count, not the byte count, so every position stays below bitSize.
    new BF2(bs, bitSize, hashCount)
  }

}
