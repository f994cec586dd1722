/*
 * Frees a direct buffer's native memory at once by reflectively calling its cleaner, instead of
 * waiting for garbage collection.
 */
package i2.dedup

import java.nio.ByteBuffer

import i2.dedup.util.Logging

import scala.util.control.NonFatal

object GCUtil extends Logging {
  def freeBuffer(b: ByteBuffer): Unit = {
    assert(b.isDirect, "GCUtil.freeBuffer given non-direct buffer")

    try {
      val cleanerMethod = Class.forName("sun.nio.ch.DirectBuffer").getMethod("cleaner")
      val cleaner = cleanerMethod.invoke(b)

      if (cleaner != null) {
        cleaner.getClass.getMethod("clean").invoke(cleaner)
      }
    } catch {
      // Failures are only logged, so the buffer is left for garbage collection to free.
      case NonFatal(e) =>
        logger.error("Could not free buffer manually", e)
    }
  }
}
