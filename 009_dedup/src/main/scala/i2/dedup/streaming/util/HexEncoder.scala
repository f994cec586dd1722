package i2.dedup.streaming.util

/** Lower-case hex of all bytes, two digits each. */
object HexEncoder {
  def apply(bytes: Array[Byte]): String = bytes.map("%02x".format(_)).mkString
}
