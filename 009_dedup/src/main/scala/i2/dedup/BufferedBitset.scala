/*
 * Fixed-size bitset over a ByteBuffer that numbers bits most-significant first, so bit 0 is mask
 * 0x80 of byte 0. apply(size) rounds capacity up to whole 64-bit words, so 65 bits get 16 bytes.
 */
package i2.dedup

import java.nio.{ByteOrder, ByteBuffer}

object BufferedBitset {

  def apply(size: Int): BufferedBitset = {
    val align = if ((size & 0x3f) != 0) 1 else 0
    val sizeAligned = size / 64 + align

    val buffer = ByteBuffer.allocate(sizeAligned * 8)
    new BufferedBitset(buffer)
  }

  def apply(buffer: ByteBuffer): BufferedBitset = {
    // slice gives a buffer whose position is 0, which the constructor's require demands.
    new BufferedBitset(buffer.slice())
  }

}

/** Fixed size bitset that is backed by a [[java.nio.ByteBuffer]].
  */
private[i2] class BufferedBitset(val buffer: ByteBuffer) {

  require(buffer.position() == 0)
  // Force big-endian order
  buffer.order(ByteOrder.BIG_ENDIAN)

  def set(index: Int) = {
    val b = buffer.get(index / 8) | (1 << (7 - (index % 8)))
    buffer.put(index / 8, b.toByte)
  }

  def get(index: Int): Boolean = {
    val b = buffer.get(index / 8)
    (b & (1 << (7 - (index % 8)))) != 0
  }
}
