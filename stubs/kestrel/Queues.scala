// Stand-in: the queue store of a Kestrel server (Kestrel is not packaged for this machine): named
// in-memory FIFO queues. Its front ends (MemcacheServer) hold items read under an open transaction.
package kestrel

import java.util.ArrayDeque

class Queues {
  private[this] val queues = new java.util.HashMap[String, ArrayDeque[Array[Byte]]]

  private[this] def queue(name: String) = queues.computeIfAbsent(name, _ => new ArrayDeque[Array[Byte]])

  def add(name: String, item: Array[Byte]): Unit = synchronized { queue(name).addLast(item); notifyAll() }

  /** An item read but not confirmed goes back to the head. */
  def putBack(name: String, item: Array[Byte]): Unit = synchronized { queue(name).addFirst(item); notifyAll() }

  /**
   * Takes the head item, waiting up to waitMs for one (forever when waitMs < 0) while stillWanted()
   * holds (the reader is still there).
   */
  def remove(name: String, waitMs: Long, stillWanted: () => Boolean): Option[Array[Byte]] = {
    val deadline = System.currentTimeMillis + waitMs
    def timeLeft = if (waitMs < 0) 100L else math.min(100L, deadline - System.currentTimeMillis)
    while (true) {
      val item = synchronized {
        val left = timeLeft
        if (queue(name).isEmpty && left > 0) wait(left)
        queue(name).pollFirst()
      }
      if (item != null) return Some(item)
      if (timeLeft <= 0 || !stillWanted()) return None
    }
    None
  }
}
