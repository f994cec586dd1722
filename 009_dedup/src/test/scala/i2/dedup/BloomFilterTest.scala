/*
 * Checks BloomFilter with three key hashers: every inserted key is reported as maybe contained,
 * and the false positive rate stays near the rate the filter was sized for. It also checks that
 * ShaHash keys compare and hash by their bytes.
 */
package i2.dedup

import java.nio.ByteBuffer

import org.junit.Assert._
import org.junit.Test

class BloomFilterTest {
  /**
   * Per the last test, a ShaHash built from a buffer holds the buffer's remaining bytes, so key i
   * is the four big-endian bytes of i; putInt at index 0 leaves the position at 0.
   */
  private def sha(i: Int) = ShaHash(ByteBuffer.allocate(4).putInt(0, i)).value

  @Test def insertedKeysAreContainedAndOthersMostlyNot(): Unit = {
    for (hf <- Seq(BloomFilterHashFunction.SHA1, BloomFilterHashFunction.Murmur)) {
      val bf = BloomFilter(10000, 0.01)
      try {
        // an insert that changes no bit is a false positive too
        assertTrue((0 until 10000).count(i => !bf.insert(sha(i))(hf)) < 10000 * 0.01)
        assertTrue((0 until 10000).forall(i => bf.maybeContained(sha(i))(hf)))
        // a second insert changes nothing
        assertFalse(bf.insert(sha(42))(hf))
        val falsePositives = (10000 until 30000).count(i => bf.maybeContained(sha(i))(hf))
        // These are 20000 keys that were never inserted; the bound of 400 is twice the 1 % the
        // filter was sized for.
        assertTrue(s"$falsePositives false positives in 20000", falsePositives < 20000 * 0.02)
      } finally bf.cleanBuffers()
    }
  }

  @Test def longKeysOnHeap(): Unit = {
    val bf = BloomFilter(1000, 0.01, BloomFilter.heapMemAlloc)
    (0L until 1000L).foreach(l => bf.insert(l * 7919)(BloomFilterHashFunction.LongHasher))
    assertTrue((0L until 1000L).forall(l => bf.maybeContained(l * 7919)(BloomFilterHashFunction.LongHasher)))
    // This is the same 2 % bound: 40 of 2000 keys.
    assertTrue((1000L until 3000L).count(l => bf.maybeContained(l * 7919)(BloomFilterHashFunction.LongHasher)) < 40)
  }

  @Test def shaHashComparesAndHashesByContent(): Unit = {
    val a = ShaHash(Array[Byte](1, 2, 3))
    val b = ShaHash(ByteBuffer.wrap(Array[Byte](0, 1, 2, 3, 4), 1, 3))
    assertEquals(a, b)
    assertEquals(a.hashCode, b.hashCode)
    assertNotEquals(a.shorthash1, a.shorthash2)
    assertNotEquals(a, ShaHash(Array[Byte](1, 2, 4)))
    assertTrue(Set(a).contains(new ShaHash(b.value.clone)))
    assertFalse(a.equals("not a hash"))
  }
}
