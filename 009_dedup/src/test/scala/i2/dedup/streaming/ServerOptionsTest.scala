/*
 * Builds ServerOptions from three config layers: the test's text, then the example dedup.conf,
 * then the reference defaults, resolved together. The checks cover which layer wins and the
 * derived trash path. They also cover that settings accepted without a start are rejected when
 * isStart is true.
 */
package i2.dedup.streaming

import java.io.File
import java.nio.file.Paths

import com.typesafe.config.{ConfigException, ConfigFactory}
import org.junit.Assert._
import org.junit.Test

class ServerOptionsTest {
  private def conf(text: String) =
    // The relative path is resolved from the working directory, so the test runs from the
    // directory that holds 009_dedup.
    ConfigFactory.parseString(text).withFallback(ConfigFactory.parseFile(new File("009_dedup/dedup.conf")))
      .withFallback(ConfigFactory.defaultReference()).resolve()

  @Test def exampleConfigurationOverReferenceDefaults(): Unit = {
    val o = ServerOptions(conf(""), isStart = true)
    assertEquals(9001, o.port)
    assertEquals(Paths.get("/tmp/sm_dedup/repo"), o.repoConfig.path)
    assertEquals(Paths.get("/tmp/sm_dedup/trash"), o.paths.trash)
    assertEquals(100L * 1024 * 1024, o.io.minFree)
    assertEquals(60000L, o.replication.requestTimeout.inMilliseconds)
    assertNull(o.replication.slowReplDiskCachePath)
    assertEquals("9001", o.configMap("server")("port"))
    assertEquals("8", o.configMap("index")("sampleRate"))
    // no trash directory set: it lies in the repository
    assertEquals(Paths.get("/r/trash"), ServerOptions(conf("repoConfig.path = /r, paths.trash = \"\""), isStart = false).paths.trash)
  }

  @Test def startChecksValuesStrictly(): Unit = {
    // Each bad setting is accepted when isStart is false, and with isStart true it must throw
    // IllegalConfigurationSettingException.
    for (bad <- Seq("skipMode = fast", "pageSize = 5000", "port = 0", "security.port_tls = 9002")) {
      ServerOptions(conf(bad), isStart = false)
      try {
        ServerOptions(conf(bad), isStart = true)
        fail(bad)
      } catch {
        case _: IllegalConfigurationSettingException =>
      }
    }
    try {
      // Setting the repository path to null removes it, and that fails even without a start.
      ServerOptions(conf("repoConfig.path = null"), isStart = false)
      fail()
    } catch {
      case _: ConfigException.Missing =>
    }
  }
}
