/*
 * Checks that DirectAllocator returns a direct buffer of the asked capacity, counted both in its
 * own stats and in the JVM's "direct" buffer pool, and that GCUtil.freeBuffer gives that memory
 * back at once.
 */
package i2.dedup

import java.lang.management.{BufferPoolMXBean, ManagementFactory}

import scala.collection.JavaConverters._

import org.junit.Assert._
import org.junit.Test

class DirectAllocatorTest {
  private def directUsed = ManagementFactory.getPlatformMXBeans(classOf[BufferPoolMXBean]).asScala
    .find(_.getName == "direct").get.getMemoryUsed

  @Test def allocateThenFreeOnThisJdk(): Unit = {
    // 8 << 20 is 8 MiB.
    val capacity = 8 << 20
    val before = directUsed
    val b = DirectAllocator.allocate(capacity)
    assertTrue(b.isDirect)
    assertEquals(capacity, b.capacity)
    assertTrue(DirectAllocator.stats.getMemoryUsed >= capacity)
    val allocated = directUsed
    assertTrue(allocated >= before + capacity)
    GCUtil.freeBuffer(b)
    assertTrue(directUsed <= allocated - capacity)
  }
}
