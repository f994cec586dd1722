/*
 * Hashes a whole byte array with a seed to a 32-bit value, mixing four little-endian bytes at a
 * time, then the last one to three bytes, then scrambling the result.
 */
package i2.dedup

/**
 * 32-bit MurmurHash2 of a whole byte array.
 */
object MurmurHash2 {
  private[this] final val M = 0x5bd1e995
  private[this] final val R = 24

  def hash(data: Array[Byte], seed: Int): Int = {
    val length = data.length
    var h = seed ^ length
    var i = 0
    while (i + 4 <= length) {
      var k = (data(i) & 0xff) | ((data(i + 1) & 0xff) << 8) |
        ((data(i + 2) & 0xff) << 16) | ((data(i + 3) & 0xff) << 24)
      k *= M
      k ^= k >>> R
      k *= M
      h *= M
      h ^= k
      i += 4
    }
    // With 6 bytes the loop takes bytes 0 to 3 and leaves i = 4, so case 2 mixes bytes 5 and 4.
    length - i match {
      case 3 =>
        h ^= (data(i + 2) & 0xff) << 16
        h ^= (data(i + 1) & 0xff) << 8
        h ^= data(i) & 0xff
        h *= M
      case 2 =>
        h ^= (data(i + 1) & 0xff) << 8
        h ^= data(i) & 0xff
        h *= M
      case 1 =>
        h ^= data(i) & 0xff
        h *= M
      case _ =>
    }
    h ^= h >>> 13
    h *= M
    h ^= h >>> 15
    h
  }
}
