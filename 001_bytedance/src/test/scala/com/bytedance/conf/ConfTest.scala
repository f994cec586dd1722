/*
 * Checks the conf file reader end to end, using a temp file that includes a second temp file, uses
 * {{key}} references, mixes separators and comment styles, and has a consul: value the agent
 * translates. The companion object starts one agent before the class runs and stops it afterwards.
 * The first test reads typed values through the Scala reader and through the Java-facing
 * getServers. The second covers defaults for absent keys and for a file that does not exist.
 */
package com.bytedance.conf

import java.nio.file.Files

import com.bytedance.consul.Discovery
import consulagent.ConsulAgent
import org.junit.Assert._
import org.junit.{AfterClass, BeforeClass, Test}

object ConfTest {
  private var agent: ConsulAgent = _
  // Conf translates "consul:" values through the agent's default address, 127.0.0.1:2280.
  @BeforeClass def startAgent(): Unit = agent = new ConsulAgent(2280).start()
  @AfterClass def stopAgent(): Unit = agent.stop()
}

class ConfTest {
  /**
   * Creates a fresh temp file marked for deletion at JVM exit, writes the text as UTF-8 and
   * returns the path that Files.write hands back.
   */
  private def write(text: String): String = {
    val f = Files.createTempFile("conf", ".conf")
    f.toFile.deleteOnExit()
    Files.write(f, text.getBytes("UTF-8")).toString
  }

  /**
   * The included file supplies base_hosts for the {{base_hosts}} reference. It also sets port = 1,
   * so the expected 8080 shows that the later line in the including file wins over the included
   * one.
   */
  private val base = write("base_hosts 127.0.0.1:11211,127.0.0.2:11211\nport = 1\n")
  private val path = write(
    s"""# a comment line
       |include $base
       |port = 8080  # overrides the included one
       |timeout: 1500
       |enabled=true
       |big 12345678901 ; inline comment
       |hosts {{base_hosts}}
       |pair 127.0.0.3:1,{{port}}
       |list a, b ,c
       |redis_cluster consul:conf.test.redis
       |plain_cluster 127.0.0.4:6379
       |""".stripMargin)

  @Test def valuesReadBackWithIncludesReferencesAndConsulTranslation(): Unit = {
    new Discovery().announce("conf.test.redis", 6390)
    val conf = new Conf(path)
    assertEquals(8080, conf.getInt("port"))
    assertEquals(1500, conf.getIntOrElse("timeout", 1))
    assertEquals(12345678901L, conf.getLong("big"))
    assertTrue(conf.getBoolean("enabled"))
    assertEquals("127.0.0.3:1,8080", conf.getString("pair"))
    assertEquals(List("a", "b", "c"), conf.getList[String]("list"))
    assertEquals(List("a", "b", "c"), conf.getListOrElse[String]("list", Nil))
    assertEquals("127.0.0.1:6390", conf.getString("redis_cluster"))
    // hosts counts as a memcache cluster but gives None as a springdb one. The Java-facing
    // getServers maps None to an empty string, as the absent key shows.
    assertEquals(Some("127.0.0.1:11211,127.0.0.2:11211"), conf.getServerHosts("hosts", ClusterCategory.memcache))
    assertEquals(None, conf.getServerHosts("hosts", ClusterCategory.springdb))

    val javaConf = new com.bytedance.commons.conf.Conf(path)
    assertEquals("127.0.0.1:6390", javaConf.getServers("redis_cluster"))
    assertEquals("127.0.0.4:6379", javaConf.getServers("plain_cluster"))
    assertEquals("", javaConf.getServers("absent"))
  }

  @Test def missingKeysAndFilesFallBackToDefaults(): Unit = {
    val conf = new Conf(path)
    assertEquals("d", conf.getStringOrElse("absent", "d"))
    assertEquals(7, conf.getIntOrElse("absent", 7))
    assertEquals(7L, conf.getLongOrElse("absent", 7L))
    assertTrue(conf.getBooleanOrElse("absent", true))
    // A path that does not exist still builds a Conf: getString returns an empty string and the
    // OrElse getters return their defaults.
    val missing = new Conf(path + ".missing")
    assertEquals("", missing.getString("port"))
    assertEquals(List("x"), missing.getListOrElse[String]("list", List("x")))
  }
}
