/*
 * Checks that the proxy from PipelineHandler meters each command queued on a Jedis pipeline. The
 * proxy gets the live connection through setClient, queues SET and GET, and sync sends them. The
 * collector listens on the default metrics port that MetricClient sends to.
 */
package com.bytedance.redis

import com.bytedance.metric.MetricClient
import com.bytedance.metrics.{UdpCollector, UdpMetricsClient}
import org.junit.Assert._
import org.junit.Test
import redis.clients.jedis.Jedis

/** Against the redis-server that .ci/run starts on 127.0.0.1:6379; metrics go to a collector on 127.0.0.1:9123. */
class PipelineHandlerTest {
  @Test def pipelinedCallsAreMetered(): Unit = {
    val server = new UdpCollector(UdpMetricsClient.DEFAULT_PORT)
    val metrics = new MetricClient("app.redis", "cl", "p.s.m")
    val jedis = new Jedis("127.0.0.1", 6379)
    try {
      val pipeline = new PipelineHandler(metrics, "127.0.0.1:6379").getProxyInstance
      // The proxy has no connection until setClient hands it the Jedis client.
      pipeline.setClient(jedis.getClient)
      pipeline.set("pipeline-test", "v")
      val value = pipeline.get("pipeline-test")
      pipeline.sync()
      assertEquals("v", value.get)
      // Reads the eight datagrams the test expects for two calls and keeps only the throughput
      // ones. Their cmd tags show SET then GET, in call order.
      val calls = (1 to 8).map(_ => server.receive()).filter(_(2) == "redis.app.redis.throughput")
      assertEquals(Seq("SET", "GET"), calls.map(f => server.tags(f(4))("cmd")))
    } finally {
      jedis.close()
      metrics.stop()
      server.close()
    }
  }
}
