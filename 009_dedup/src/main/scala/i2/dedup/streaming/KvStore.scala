/*
 * Keeps an immutable sorted map in a volatile field: writes replace it under the object lock, and
 * reads take the current map unlocked.
 */
package i2.dedup.streaming

import java.nio.ByteBuffer
import scala.collection.immutable.TreeMap

class KvStore {
  @volatile private[this] var kvs = TreeMap.empty[String, ByteBuffer]

  def set(key: String, value: ByteBuffer) =
    this.synchronized { kvs += key -> value }
  def get(key: String): Option[ByteBuffer] = kvs.get(key)
  def clear(key: String): Option[ByteBuffer] = this.synchronized {
    // The removed value comes back as a slice, a new view of the same content with its own
    // position and limit.
    val prev = kvs.get(key).map(_.slice)
    kvs -= key
    prev
  }
  def all(): Map[String, ByteBuffer] = kvs
}
