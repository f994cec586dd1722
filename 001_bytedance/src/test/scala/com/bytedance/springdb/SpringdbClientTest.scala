package com.bytedance.springdb

import java.util.UUID
import java.util.concurrent.{ArrayBlockingQueue, TimeUnit}

import org.junit.Assert._
import org.junit.Test
import redis.clients.jedis.Jedis

import scala.util.{Success, Try}

/** Against the redis-server that .ci/run starts on 127.0.0.1:6379. */
class SpringdbClientTest {
  /**
   * The second argument is the table name t, and every key is stored in redis as [t] followed by
   * the key.
   */
  private val client = new SpringdbClient("127.0.0.1:6379", "t", 4, 1, 2000L, 1000L)
  private def key() = "springdb-test-" + UUID.randomUUID()
  /**
   * Turns a Try of optional bytes into a Try of optional text, because byte arrays compare by
   * reference.
   */
  private def str(v: Try[Option[Array[Byte]]]) = v.map(_.map(new String(_)))

  @Test def roundTripsUnderTheTablePrefix(): Unit = {
    val (k1, k2, k3) = (key(), key(), key())
    assertEquals(Success(()), client.set(k1, "one".getBytes))
    assertEquals(Success(Some("one")), str(client.get(k1)))
    assertEquals(Success(None), client.get(key()))
    assertEquals(Success(()), client.setEx(k2, "two".getBytes, 60))
    assertEquals(Success(()), client.mset(Map(k3 -> "three".getBytes)))
    // mget returns one Option per requested key, in request order, with None for a miss.
    assertEquals(Success(Seq(Some("one"), Some("two"), None, Some("three"))),
      client.mget(Seq(k1, k2, key(), k3)).map(_.map(_.map(new String(_)))))
    val jedis = new Jedis("127.0.0.1", 6379)
    try {
      assertEquals("one", jedis.get(s"[t]$k1"))
      // setEx with 60 leaves the stored key with a positive TTL.
      assertTrue(jedis.ttl(s"[t]$k2") > 0)
    } finally jedis.close()
  }

  @Test def callbacksCallBack(): Unit = {
    val (k1, k2, k3) = (key(), key(), key())
    val results = new ArrayBlockingQueue[Try[Any]](1)
    def next() = results.poll(5, TimeUnit.SECONDS)
    client.setWithCallback(k1, "a".getBytes)(r => results.put(r))
    assertEquals(Success(()), next())
    client.setExWithCallback(k2, "b".getBytes, 60)(r => results.put(r))
    assertEquals(Success(()), next())
    client.msetWithCallback(Map(k3 -> "c".getBytes))(r => results.put(r))
    assertEquals(Success(()), next())
    client.getWithCallback(k1)(r => results.put(str(r)))
    assertEquals(Success(Some("a")), next())
    // The callback gets the same ordered Seq of Options that mget returns.
    client.mgetWithCallbak(Seq(k2, k3))(r => results.put(r.map(_.map(_.map(new String(_))))))
    assertEquals(Success(Seq(Some("b"), Some("c"))), next())
    // A value of 5 MiB plus one byte is refused, and IllegalArgumentException arrives through the
    // callback.
    client.setWithCallback(k1, new Array[Byte](5 * 1024 * 1024 + 1))(r => results.put(r))
    assertTrue(next().failed.get.isInstanceOf[IllegalArgumentException])
  }
}
