/*
 * Runs a server that listens only on a TLS port, using a certificate and key generated with the
 * JDK's keytool, on a repository whose password is passed as a JVM property. The one test backs up
 * blocks over TLS and flushes the open data file. It then checks that the data-file info and the
 * server status report encryption with the SHA-1 hex hash of the password, restores the object,
 * and stops the service. After the test, the server directory is removed, followed by the PEM
 * files and their directory.
 */
package i2.dedup.streaming.server

import java.io.FileInputStream
import java.net.ServerSocket
import java.nio.charset.StandardCharsets.US_ASCII
import java.nio.file.{Files, Path}
import java.security.{KeyStore, MessageDigest, PrivateKey}
import java.util.Base64
import java.util.concurrent.TimeUnit

import com.twitter.util.Await
import i2.dedup.repo2.Hexer
import i2.dedup.streaming.ReturnCode
import i2.dedup.streaming.thrift.EncryptionProcessState
import org.junit.Assert._
import org.junit.{After, Test}

/**
 * A server serving only TLS (`security.port_tls`, a self-signed certificate made by keytool) on a repository
 * with a password: a backup, the data files' encryption state, a restore and stopService.
 */
class DedupServiceTlsTest {
  /**
   * Bound and released so the TLS listener gets a port the OS just reported free.
   */
  private[this] val tlsPort = { val s = new ServerSocket(0); try s.getLocalPort finally s.close() }
  private[this] val dir = Files.createTempDirectory("dedup-tls")
  /**
   * The certificate and key are made during construction because the server settings below need
   * their paths.
   */
  private[this] val (cert, key) = selfSigned(dir)
  private[this] val s = new RunningServer(
    s"""port = 0
       |security { port_tls = $tlsPort, certFile = "$cert", keyFile = "$key" }""".stripMargin,
    Seq("-Dsi3.lockword=secret1"))

  @After def remove(): Unit = {
    s.remove()
    // Files.delete refuses a non-empty directory, so the two PEM files are deleted before dir.
    Seq(cert, key, dir).foreach(Files.delete)
  }

  /** A certificate and its PKCS#8 key in PEM files, from a key pair keytool makes. */
  private def selfSigned(dir: Path): (Path, Path) = {
    val ks = dir.resolve("ks.p12")
    val keytool = new java.io.File(System.getProperty("java.home"), "bin/keytool").toString
    val p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "dedup", "-keyalg", "RSA", "-keysize", "2048",
      "-dname", "CN=localhost", "-validity", "2", "-storetype", "PKCS12", "-keystore", ks.toString,
      "-storepass", "changeit", "-keypass", "changeit").inheritIO().start()
    // keytool gets at most 60 seconds and must exit with 0; otherwise the test fails before any
    // server starts.
    assertTrue(p.waitFor(60, TimeUnit.SECONDS) && p.exitValue() == 0)
    val store = KeyStore.getInstance("PKCS12")
    val in = new FileInputStream(ks.toFile)
    try store.load(in, "changeit".toCharArray) finally in.close()
    // The keystore is deleted once it has been loaded, leaving only cert and key in dir for remove
    // to delete.
    Files.delete(ks)
    // Wraps DER bytes as PEM, with the Base64 split into 64-character lines between BEGIN and END
    // lines for the given label.
    def pem(what: String, der: Array[Byte]) =
      (s"-----BEGIN $what-----\n" + Base64.getMimeEncoder(64, "\n".getBytes(US_ASCII)).encodeToString(der) +
        s"\n-----END $what-----\n").getBytes(US_ASCII)
    (Files.write(dir.resolve("cert.pem"), pem("CERTIFICATE", store.getCertificate("dedup").getEncoded)),
      Files.write(dir.resolve("key.pem"), pem("PRIVATE KEY", store.getKey("dedup", "changeit".toCharArray).asInstanceOf[PrivateKey].getEncoded)))
  }

  @Test def overTlsBackupEncryptionStateAndStopService(): Unit = {
    s.start()
    val data = DedupServiceCallsTest.blocks(0 until 50)
    s.calls(tlsPort, tls = true) { c =>
      // All 50 blocks are new, so the backup sends each of them.
      assertEquals(50, s.backup(c, "obj", data))
      // flushData finishes the open data file: its header names the password's hash
      Await.result(c.flushData())
      // The expected hash is the hex form, made with Hexer, of the SHA-1 digest of the password's
      // ASCII bytes.
      val hash = Hexer(MessageDigest.getInstance("SHA-1").digest("secret1".getBytes(US_ASCII)))
      val ddl = Await.result(c.getDdlInfo())
      // The test expects exactly one data file: finished, with a password hash present, equal to
      // the computed hash, and active.
      assertEquals(Seq((true, true, hash, true)),
        ddl.values.toSeq.map(d => (d.isDdlFinished, d.isPswdHashExists, d.encryptionHash, d.isHashActive)))

      val st = Await.result(c.getServerStatus())
      assertEquals(Some(EncryptionProcessState.On), st.encryptionProcessState)
      val summary = st.lastEncryptionResult.get
      assertEquals((Some("Encrypted"), Some("One password for all DDLs")), (summary.statusMsg, summary.encryptionStat))
      assertEquals(Some(ddl), summary.ddlInfo)
      // The password was passed as a JVM property, yet no reported JVM argument contains it.
      assertFalse(st.jvmArgs.get.exists(_.contains("secret1")))

      assertArrayEquals(data.flatten.toArray, s.readAll(c, Await.result(c.startRecover("obj"))))
      Await.result(c.stopService())
    }
    // exitValue waits up to a minute for the process to stop, then destroys it if needed before
    // reading the code.
    assertEquals(ReturnCode.Success.id, s.exitValue())
    assertTrue(s.status, s.status.contains("HALTED: INFO: Clean server shutdown"))
  }
}
