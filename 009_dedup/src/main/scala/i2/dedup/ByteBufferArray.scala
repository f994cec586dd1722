/*
 * Views a ByteBuffer's remaining bytes as array, offset and length. Array-backed buffers share
 * their backing array at arrayOffset + position; other buffers are copied through a duplicate,
 * leaving the source position unchanged.
 */
package i2.dedup

import java.nio.ByteBuffer

object ByteBufferArray {
  final case class ByteBufferArray(array: Array[Byte], offset: Int, length: Int) {
    // Together these bound offset to [0, array.length] and keep offset + length inside the array.
    require(offset <= array.length, s"offset < array.length: $offset < ${array.length}")
    require(offset >= 0, s"offset >= 0: $offset >= 0")
    require(length <= array.length - offset, s"length <= array.length - offset: $length <= ${array.length} - $offset")
  }

  def apply(b: ByteBuffer) = {
    val length = b.remaining
    val array = if(b.hasArray) b.array else {
      val arr = new Array[Byte](length)
      b.duplicate.get(arr)
      arr
    }
    val offset = if(b.hasArray) b.arrayOffset + b.position() else 0

    new ByteBufferArray(array, offset, length)
  }
}
