package i2.dedup.streaming.util

import i2.dedup.repo2.Hexer

/** Lower-case hex of all bytes, two digits each: repo2's Hexer over the whole array. */
object HexEncoder {
  def apply(bytes: Array[Byte]): String = Hexer(bytes)
}
