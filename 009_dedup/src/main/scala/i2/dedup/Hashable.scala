package i2.dedup

import java.util.Arrays

trait Hashable {

  /** The payload of this Hashable.
    */
  def value: Array[Byte]

  /** An initial hash.  This is used to compute the hashCode
    * of this Hashable and affects performance.
    */
  def shorthash1: Int

  /** A different hash.
    */
  def shorthash2: Int

  /**
   * A trait val is set before subclass fields, so shorthash1 must not read state a subclass
   * initializes later.
   */
  override val hashCode = shorthash1

  override def equals(other: Any): Boolean =
    other match {
      // Equal payloads must yield equal shorthash1, or hash-based collections miss matches.
      case h: Hashable => Arrays.equals(value, h.value)
      case h => {
        val ex = new ApplesAndOrangesException(h)
        ex.printStackTrace()
        false
      }
    }
}
