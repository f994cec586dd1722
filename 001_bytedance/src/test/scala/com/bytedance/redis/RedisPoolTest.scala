package com.bytedance.redis

import java.nio.file.Files

import com.bytedance.consul.Discovery
import com.bytedance.sr.common.SRRedisPool.SRRedisPool
import consulagent.ConsulAgent
import org.junit.Assert._
import org.junit.{AfterClass, BeforeClass, Test}

object RedisPoolTest {
  private var agent: ConsulAgent = _
  // Conf files and discovery go through the agent at 127.0.0.1:2280.
  @BeforeClass def startAgent(): Unit = agent = new ConsulAgent(2280).start()
  @AfterClass def stopAgent(): Unit = agent.stop()
}

/** Against the redis-server that .ci/run starts on 127.0.0.1:6379. */
class RedisPoolTest {
  /**
   * Writes a conf file whose single key, redis_test, points at the local server, and returns its
   * path.
   */
  private def confFile(): String = {
    val file = Files.createTempFile("redis", ".conf")
    Files.write(file, "redis_test 127.0.0.1:6379\n".getBytes)
    file.toString
  }

  @Test def poolFromConfFileGivesWorkingConnection(): Unit = {
    val pool = new RedisPool(new RedisConfig(confFile(), "redis_test"))
    // The connection exposes a JedisPool. The borrowed Jedis goes back with close before the pool
    // itself is closed.
    val jedis = pool.getConnection.getJedisPool.getResource
    try {
      jedis.set("redis-pool-test", "v1")
      assertEquals("v1", jedis.get("redis-pool-test"))
    } finally {
      jedis.close()
      pool.close()
    }
  }

  /**
   * A cluster name with no line in the file makes the RedisPool constructor throw
   * NumberFormatException.
   */
  @Test(expected = classOf[NumberFormatException])
  def clusterMissingFromFileFails(): Unit = new RedisPool(new RedisConfig(confFile(), "no_such_cluster"))

  @Test def srPoolFindsServersThroughConsul(): Unit = {
    // Announcing port 6379 under sr.redis.test lets buildRedisPool reach the local server from the
    // service name alone.
    new Discovery().announce("sr.redis.test", 6379)
    val pool = SRRedisPool.buildRedisPool("sr.redis.test")
    val jedis = pool.getResource
    try {
      jedis.set("sr-redis-pool-test", "v2")
      assertEquals("v2", jedis.get("sr-redis-pool-test"))
    } finally {
      jedis.close()
      pool.close()
    }
  }
}
