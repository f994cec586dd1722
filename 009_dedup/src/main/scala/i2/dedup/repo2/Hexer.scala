package i2.dedup.repo2

/** Lower-case hex of the first `n` bytes. */
object Hexer {
  def apply(bytes: Array[Byte], n: Int = Int.MaxValue): String =
    bytes.iterator.take(n).map("%02x".format(_)).mkString
}
