package com.bytedance.memcached

import java.util.UUID
import java.util.concurrent.{ArrayBlockingQueue, TimeUnit}

import org.junit.Assert._
import org.junit.Test

import scala.util.{Success, Try}

/** Against the memcached that .ci/run starts on 127.0.0.1:11211. */
class MemcachedClientTest {
  /**
   * JUnit builds a new instance per test method, so each test gets its own client.
   */
  private val client = new MemcachedClient("127.0.0.1:11211", 4, 1, 2000L, 1000L)
  private def key() = "mc-test-" + UUID.randomUUID()

  @Test def setThenGet(): Unit = {
    val (k1, k2) = (key(), key())
    assertEquals(Success(()), client.set(k1, "one".getBytes))
    // The value holds NUL, CR, LF and a negative byte, to check that binary data survives the
    // round trip unchanged.
    assertEquals(Success(()), client.set(k2, Array[Byte](0, 13, 10, -1)))
    assertEquals("one", new String(client.get(k1).get.get))
    assertArrayEquals(Array[Byte](0, 13, 10, -1), client.get(k2).get.get)
    assertEquals(Success(None), client.get(key()))
    // mget leaves the missing key out of the result map instead of mapping it to an empty value.
    val got = client.mget(Seq(k1, k2, key())).get
    assertEquals(Set(k1, k2), got.keySet)
    assertEquals("one", new String(got(k1)))
  }

  @Test def setWithExpiry(): Unit = {
    val k = key()
    // The expiry is in milliseconds. The 3.5 s sleep passes the 2 s limit with margin, after which
    // get gives Success(None).
    assertTrue(client.set(k, "v".getBytes, Some(2000L)).isSuccess)
    assertEquals("v", new String(client.get(k).get.get))
    Thread.sleep(3500)
    assertEquals(Success(None), client.get(k))
  }

  @Test def callbacksCallBack(): Unit = {
    val k = key()
    // The queue has capacity one, and each callback result is polled before the next call starts,
    // so calls run strictly one at a time and a lost callback shows up as a 5 s null.
    val results = new ArrayBlockingQueue[Try[Any]](1)
    client.setWithCallback(k, "cb".getBytes)(r => results.put(r))
    assertEquals(Success(()), results.poll(5, TimeUnit.SECONDS))
    client.getWithCallback(k)(r => results.put(r.map(_.map(new String(_)))))
    assertEquals(Success(Some("cb")), results.poll(5, TimeUnit.SECONDS))
    client.mgetWithCallback(Seq(k))(r => results.put(r.map(_.keySet)))
    assertEquals(Success(Set(k)), results.poll(5, TimeUnit.SECONDS))
    // A value of 1048577 bytes, one byte over 1 MiB, is refused: the callback receives a Failure
    // holding IllegalArgumentException.
    client.setWithCallback(k, new Array[Byte](1048577))(r => results.put(r))
    assertTrue(results.poll(5, TimeUnit.SECONDS).failed.get.isInstanceOf[IllegalArgumentException])
  }

  @Test(expected = classOf[ArrayIndexOutOfBoundsException])
  def hostWithoutPortFails(): Unit = new MemcachedClient("127.0.0.1", 4, 1, 2000L, 1000L)
}
