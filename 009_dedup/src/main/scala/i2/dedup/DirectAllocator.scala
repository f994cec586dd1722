/*
 * Allocates direct ByteBuffers while watching JVM direct-memory usage through internal JDK
 * buffer-pool statistics reached by reflection. The lazy stats object resolves those classes on
 * first use. allocate consults it before each allocation to warn when the request would pass the
 * limit, and again on OutOfMemoryError to log the pool state before throwing
 * NotEnoughMemoryForDirectBufferException. cloneByteBuffer makes a heap copy that keeps the
 * position, limit and byte order.
 */
package i2.dedup

import java.nio.ByteBuffer

import i2.dedup.util.Logging
import org.slf4j.LoggerFactory

class NotEnoughMemoryForDirectBufferException extends Exception("Not enough memory to allocate direct ByteBuffer.")

object DirectAllocator extends Logging {

  /**
   * Each call reflectively re-reads the current figure, so two calls in one message can report
   * different values.
   */
  trait Stats {
    def maxDirectMemory: Long
    def getMemoryUsed: Long
    def getName: String
    def getCount: Long
    def getTotalCapacity: Long
  }

  /**
   * Lazy so the reflection runs only on first use; if class loading fails, the exception surfaces
   * at that first access.
   */
  lazy val stats: Stats = {

    val cl = getClass.getClassLoader

    // Older JDKs expose these classes under sun.misc; when they are missing, the JDK 12+ names
    // (VM in jdk.internal.misc, SharedSecrets and JavaNioAccess in jdk.internal.access) are loaded.
    val (vm, ss, old) = try {
      (cl.loadClass("sun.misc.VM"), cl.loadClass("sun.misc.SharedSecrets"), true)
    } catch {
      case _ : ClassNotFoundException | _:NoClassDefFoundError =>
        (cl.loadClass("jdk.internal.misc.VM"), cl.loadClass("jdk.internal.access.SharedSecrets"), false)
    }
    if (old) {
      logger.info("Using sun.misc.VM")
    } else {
      logger.info("Using jdk.internal.misc.VM")
    }

    val method = getClass.getClassLoader
      .loadClass((if (old) "sun.misc" else "jdk.internal.access") + ".JavaNioAccess")
      .getMethod("getDirectBufferPool")

    method.setAccessible(true)

    // getJavaNioAccess is static, so it is invoked with a null receiver.
    val obj = ss.getMethod("getJavaNioAccess").invoke(null)

    val bufferPoolObj = method.invoke(obj)

    val bufferPoolClass = if (old) {
      Class.forName("sun.misc.JavaNioAccess$BufferPool")
    } else {
      Class.forName("jdk.internal.misc.VM$BufferPool")
    }

    val maxDirMem = vm.getMethod("maxDirectMemory")
    val memoryUsed = bufferPoolClass.getMethod("getMemoryUsed")
    val name = bufferPoolClass.getMethod("getName")
    val count = bufferPoolClass.getMethod("getCount")
    val totalCapacity = bufferPoolClass.getMethod("getTotalCapacity")

    new Stats {
      override def maxDirectMemory: Long = maxDirMem.invoke(bufferPoolObj).asInstanceOf[Long]
      override def getMemoryUsed: Long = memoryUsed.invoke(bufferPoolObj).asInstanceOf[Long]
      override def getName: String = name.invoke(bufferPoolObj).asInstanceOf[String]
      override def getCount: Long = count.invoke(bufferPoolObj).asInstanceOf[Long]
      override def getTotalCapacity: Long = totalCapacity.invoke(bufferPoolObj).asInstanceOf[Long]
    }
  }

  val DirectLogger = LoggerFactory.getLogger("DirectLogger")

  def allocate(capacity: Int) = {
    try {
      // capacity is widened to Long in the sum: 100 requested with 950 used against a 1000 maximum
      // gives 1050 > 1000, which logs a warning but still attempts the allocation.
      if (stats.maxDirectMemory < capacity + stats.getMemoryUsed)
        DirectLogger.warn(
          s"OOM possible: Max Direct memory: ${stats.maxDirectMemory}, " +
            s"Memmory used: ${stats.getMemoryUsed}, Try to allocate: $capacity")

      ByteBuffer.allocateDirect(capacity)
    } catch {
      case e: OutOfMemoryError =>
        DirectLogger.error(
          s"Direct memory failed to allocate $capacity: " +
            s"Name: ${stats.getName}, " +
            s"Count: ${stats.getCount}, " +
            s"Memory used: ${stats.getMemoryUsed}, " +
            s"Total capacity: ${stats.getTotalCapacity}, " +
            s"Max Direct memory: ${stats.maxDirectMemory}")
        logger.error(s"OOM during allocating direct buffer: ${e.getMessage}", e)
        throw new NotEnoughMemoryForDirectBufferException
    }
  }

  def cloneByteBuffer(original: ByteBuffer): ByteBuffer = {
    // Create clone with same capacity as orginal.
    val clone = ByteBuffer.allocate(original.capacity)

    // Create a read-only copy of the original.
    // This allows reading from the original without modifying it.
    val readOnlyCopy = original.asReadOnlyBuffer

    // Read from the start of the original.
    readOnlyCopy.position(0)
    // put advances clone's position to the end, so position and limit are restored from the
    // original afterwards; byte order is copied because allocate always yields big-endian.
    clone.put(readOnlyCopy)
    clone.position(original.position)
    clone.limit(original.limit)
    clone.order(original.order)

    // ByteBuffer.equals compares only the remaining bytes between position and limit.
    assert(original.equals(clone), "Original and Duplicated ByteBuffers are different")

    clone
  }

}
