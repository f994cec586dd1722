package com.bytedance.consul

import consulagent.ConsulAgent
import org.junit.Assert._
import org.junit.{AfterClass, BeforeClass, Test}

object DiscoveryTest {
  private var agent: ConsulAgent = _
  // Discovery and Bridge talk to the agent's default address, 127.0.0.1:2280.
  @BeforeClass def startAgent(): Unit = agent = new ConsulAgent(2280).start()
  @AfterClass def stopAgent(): Unit = agent.stop()
}

class DiscoveryTest {
  @Test def announcedServiceIsFoundUntilItsTtlRunsOutAndPassRevivesIt(): Unit = {
    val sd = new Discovery()
    // The TTL is 1 second, and the returned value is expected to lie in [0, 1).
    val suggested = sd.announce("disc.test", 7001, Map("zone" -> "a"), ttl = 1)
    assertTrue(suggested >= 0 && suggested < 1)
    val node = ServiceNode("127.0.0.1", 7001, Map("zone" -> "a"))
    assertEquals(Seq(node), sd.lookup("disc.test"))
    assertEquals(node, Bridge.translateOne("disc.test").head)
    assertEquals(java.util.Arrays.asList("127.0.0.1:7001"),
      new com.bytedance.commons.consul.Discovery().translateOne("disc.test").stream()
        .map[String](n => n.getHost + ":" + n.getPort).collect(java.util.stream.Collectors.toList[String]()))

    // Sleeping 1.2 s outlasts the 1 s TTL, so the node drops out of lookup. Passing its check id
    // service:<name>-<port> brings it back, and passing an unknown check yields false.
    Thread.sleep(1200)
    assertEquals(Nil, sd.lookup("disc.test"))
    assertTrue(sd.pass("service:disc.test-7001").get)
    assertEquals(Seq(node), sd.lookup("disc.test"))
    assertFalse(sd.pass("service:unknown-1").get)
  }

  @Test def translateUriNamesTheServiceHosts(): Unit = {
    val sd = new Discovery()
    sd.announce("couchbase", 8091)
    assertEquals("couchbase://127.0.0.1/?timeout=1000ms&foo=bar",
      sd.translate_uri("consul://couchbase/?timeout=1000ms&foo=bar"))
  }
}
