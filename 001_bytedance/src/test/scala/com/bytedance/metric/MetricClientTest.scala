/*
 * Checks the MetricClient and CacheMetric front ends. One failed call fans out into five
 * datagrams, which the test collector decodes. CacheMetric refuses to emit before start and
 * refuses names it was never given.
 */
package com.bytedance.metric

import com.bytedance.metrics.{UdpCollector, UdpMetricsClient}
import org.junit.Assert._
import org.junit.Test

class MetricClientTest {
  @Test def callMetricsGoToCollector(): Unit = {
    val server = new UdpCollector(UdpMetricsClient.DEFAULT_PORT)
    val client = new MetricClient("app.redis", "cl", "p.s.m")
    try {
      // A failed (false) get call of duration 4 yields throughput, latency and error under the app
      // name, plus two call-error metrics under the caller. cmd and method arrive upper-cased as
      // GET.
      client.addCallMertics("get", 4, false, "10.4.0.1")
      val received = (1 to 5).map(_ => server.receive())
      // Each packet decodes to [emit, type, name, value, tags, extra]. Keying by name makes the
      // check independent of arrival order.
      val byName = received.map(f => f(2) -> (f(1), f(3), server.tags(f(4)))).toMap
      val tags = Map("cluster" -> "cl", "caller" -> "p.s.m", "lang" -> "java-1.8", "cmd" -> "GET")
      val service = Map("to" -> "p.s.m", "method" -> "GET", "to_dc" -> "hy")
      assertEquals(Map(
        "redis.app.redis.throughput" -> ("counter", "1", tags),
        "redis.app.redis.latency" -> ("timer", "4", tags),
        "redis.app.redis.error" -> ("counter", "1", tags),
        "redis.toutiao.service.thrift.p.s.m.call.error.throughput" -> ("counter", "1", service),
        "redis.toutiao.service.thrift.p.s.m.call.error.latency.us" -> ("timer", "4", service)), byName)
    } finally {
      client.stop()
      server.close()
    }
  }

  @Test def cacheMetricEmitsOnlyDefinedNames(): Unit = {
    val metric = new CacheMetric("127.0.0.1", 1, "ns")
    metric.defineCounter("hits", "p")
    try {
      // With defineCounter("hits", "p") the emitted name is p.hits. Emitting before start throws
      // IllegalStateException.
      metric.emit("p.hits", 1, null)
      fail("emit before start")
    } catch { case _: IllegalStateException => }
    metric.start()
    try {
      // After start, p.misses was never defined and throws IllegalArgumentException. stop runs in
      // either case.
      metric.emit("p.misses", 1, null)
      fail("undefined name")
    } catch { case _: IllegalArgumentException => }
    finally metric.stop()
  }
}
