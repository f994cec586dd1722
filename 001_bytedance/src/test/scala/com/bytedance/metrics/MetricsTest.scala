/*
 * Tests the metric senders against UdpCollector, which decodes each datagram into six strings:
 * emit, type, name prefixed by namespace, value, tags and a trailing empty field. MetricsCollector
 * runs on its own thread and is stopped in finally. UdpMetricsClient sends to the fixed default
 * port. The Scala MetricsClient emits only names defined before start. TagParser and the
 * sliding-window reservoir are checked without the network.
 */
package com.bytedance.metrics

import java.util.{LinkedHashMap => JMap}

import org.junit.Assert._
import org.junit.Test

class MetricsTest {
  @Test def collectorSendsEmitPackets(): Unit = {
    // Port 0 lets the OS pick a free port, which is read back through server.port.
    val server = new UdpCollector()
    val collector = new MetricsCollector("127.0.0.1", server.port, "ns")
    new Thread(collector).start()
    try {
      val tags = new JMap[String, Object]()
      tags.put("cmd", "GET")
      tags.put("region", "zürich")
      // The tags come from an insertion-ordered LinkedHashMap, so they are joined in order as
      // cmd=GET|region=zürich. Null tags give an empty field, and the non-ASCII name and tag check
      // UTF-8 encoding.
      collector.emit("counter", "hits", 3, tags)
      collector.emit("timer", "latency", 1.5, null)
      collector.emit("store", "größe", 7L, tags)
      // Each value is printed in its own type: Int 3 as 3, Double 1.5 as 1.5, Long 7 as 7.
      assertEquals(Seq("emit", "counter", "ns.hits", "3", "cmd=GET|region=zürich", ""), server.receive())
      assertEquals(Seq("emit", "timer", "ns.latency", "1.5", "", ""), server.receive())
      assertEquals(Seq("emit", "store", "ns.größe", "7", "cmd=GET|region=zürich", ""), server.receive())
    } finally {
      collector.stop()
      server.close()
    }
  }

  @Test def udpClientSendsToDefaultCollector(): Unit = {
    val server = new UdpCollector(UdpMetricsClient.DEFAULT_PORT)
    try {
      val client = new UdpMetricsClient("app")
      client.emitCounterWithTag("hits", 2, "k=v")
      client.emitTimer("latency", 0.5)
      client.emitStoreWithTag("queue", 10, "zone=süd")
      // The integer 2 arrives as 2.0 and 10 as 10.0, so this client sends values as doubles. The
      // tag string passes through exactly as given.
      assertEquals(Seq("emit", "counter", "app.hits", "2.0", "k=v", ""), server.receive())
      assertEquals(Seq("emit", "timer", "app.latency", "0.5", "", ""), server.receive())
      assertEquals(Seq("emit", "store", "app.queue", "10.0", "zone=süd", ""), server.receive())
    } finally server.close()
  }

  @Test def scalaClientEmitsDefinedMetrics(): Unit = {
    val server = new UdpCollector()
    // Each name must be defined, which fixes the type it is sent as, and the client started before
    // emit.
    val client = MetricsClient("127.0.0.1", server.port, "ns")
    client.defineCounter("hits")
    client.defineTimer("latency")
    client.defineStore("size")
    client.start
    try {
      client.emit("hits", 1)
      client.emit("latency", 12.5)
      client.emit("size", 40)
      assertEquals(Seq("emit", "counter", "ns.hits", "1", "", ""), server.receive())
      assertEquals(Seq("emit", "timer", "ns.latency", "12.5", "", ""), server.receive())
      assertEquals(Seq("emit", "store", "ns.size", "40", "", ""), server.receive())
      try {
        // A name that was never defined throws IllegalArgumentException.
        client.emit("misses", 1)
        fail("undefined metric")
      } catch { case _: IllegalArgumentException => }
    } finally {
      client.stop
      server.close()
    }
  }

  @Test def tagParserSplitsNameAndTags(): Unit = {
    // Braces after the name hold comma-separated key=value tags. buildTags rejoins them with '|'
    // in input order, and a name without braces has no tags.
    val parsed = TagParser.parse("busy-log{topic=blah,source=bri-xx}")
    assertEquals("busy-log", parsed.getMetricName)
    assertEquals(java.util.Arrays.asList("topic", "source"), parsed.getTagKeys)
    assertEquals(java.util.Arrays.asList("blah", "bri-xx"), parsed.getTagValues)
    assertEquals("topic=blah|source=bri-xx", parsed.buildTags())
    assertEquals(0, TagParser.parse("plain").getTagKeys.size)
  }

  @Test def reservoirKeepsLastValues(): Unit = {
    // With a window of 3, after updates 1 to 5 only the last three values, 3, 4 and 5, remain, in
    // update order.
    val reservoir = new LockFreeSlidingWindowReservoir(3)
    (1L to 5L).foreach(reservoir.update)
    assertEquals(3, reservoir.size())
    assertArrayEquals(Array(3L, 4L, 5L), reservoir.getSnapshot.getValues)
  }
}
