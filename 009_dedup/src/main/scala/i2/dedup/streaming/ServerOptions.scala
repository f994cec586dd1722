/*
 * Builds the server's settings from a Typesafe Config tree. `load` drops cached config and reads
 * the default stack; `apply` reads each key into nested case classes and, with `isStart`, runs
 * `validate`, which throws on the first value out of range. Sizes are read with getBytes, so
 * "512M"-style values work, and durations are converted to milliseconds or seconds as they are
 * read. `configMap` also flattens the sections to strings for reporting, leaving out section keys
 * whose names contain "secret".
 */
package i2.dedup.streaming

import java.nio.file.{Files, Path, Paths => JPaths}
import java.util.concurrent.TimeUnit

import com.twitter.util.Duration
import com.typesafe.config.{Config, ConfigFactory, ConfigObject}
import i2.dedup.repo2.PageFormatter
import i2.dedup.streaming.s3.S3Settings

import scala.collection.JavaConverters._

/**
 * The server's settings, read from Typesafe Config: the defaults in `reference.conf` under a file named by
 * `-Dconfig.file=<file>` (or any `-D<key>=<value>`). Every setting the server reads is a member here.
 */
case class ServerOptions(port: Int,
                         pageSize: Int,
                         skipMode: String,
                         security: ServerOptions.Security,
                         repoConfig: ServerOptions.RepoConfig,
                         paths: ServerOptions.Paths,
                         index: ServerOptions.Index,
                         io: ServerOptions.IO,
                         gc: ServerOptions.GC,
                         replication: ServerOptions.Replication,
                         metrics: ServerOptions.Metrics,
                         s3: S3Settings,
                         configMap: Map[String, Map[String, String]]) {
  def defaultRepoPath: Path = repoConfig.path
}

object ServerOptions {
  /**
   * A port_tls of 0 turns the TLS listener off; certFile and keyFile are checked only when
   * port_tls is not 0 and only on start.
   */
  case class Security(port_tls: Int, verifyServerCert: Boolean, certFile: String, keyFile: String)
  case class RepoConfig(path: Path)
  /**
   * When paths.trash is an empty string, trash falls back to "trash" under the repository path.
   */
  case class Paths(trash: Path)
  case class Index(sampleRate: Int, maxPages: Long, maxLookupRetries: Int, maxCuckooRetries: Int, rebuildConcurrency: Int)
  /**
   * minFree is a byte count; flushThreshold is a number of milliseconds, read from a duration
   * although it is typed like a size.
   */
  case class IO(minFree: Long, flushThreshold: Long)
  case class GC(bfConcurrency: Int, gcBFErrorRate: Double, markReaderConcurrency: Int, minDiskSpace: Long,
                rewriteLogfileBelow: Long, rewriteTrashFraction: Double)
  /**
   * slowReplDiskCachePath is null when the key is null or an empty string; every other field is
   * always set.
   */
  case class Replication(requestTimeout: Duration, requestRetries: Int, requestFailFast: Boolean, concurrentSessions: Int,
                         slowRepl: Boolean, slowReplDiskCachePath: String, slowReplDiskCacheSize: Long,
                         slowReplHeapCacheSize: Long)
  /**
   * zipkinSampleRate is read as a Double and narrowed to Float.
   */
  case class Metrics(zipkinHost: String, zipkinPort: Int, zipkinSampleRate: Float)

  /** The top-level keys of the server's settings; `getConfiguration` reports these, grouped by section. */
  private val Sections = Seq("security", "repoConfig", "paths", "index", "io", "gc", "replication", "metrics", "s3")
  /**
   * Root-level keys, reported in configMap under the extra section "server".
   */
  private val TopLevel = Seq("port", "pageSize", "skipMode")

  /**
   * Loads the settings. With `isStart` (the start command) they are checked strictly.
   *
   * @throws IllegalConfigurationSettingException a value out of its range
   * @throws com.typesafe.config.ConfigException a missing key or a value of the wrong type
   */
  def load(isStart: Boolean): ServerOptions = {
    // Without this, a later load would return the cached config and ignore -D properties or config
    // files changed since the first call.
    ConfigFactory.invalidateCaches()
    apply(ConfigFactory.load(), isStart)
  }

  def apply(c: Config, isStart: Boolean): ServerOptions = {
    // repoPath is read first because the trash default is derived from it.
    val repoPath = JPaths.get(c.getString("repoConfig.path"))
    val trash = c.getString("paths.trash")
    val opts = ServerOptions(
      port = c.getInt("port"),
      pageSize = c.getInt("pageSize"),
      skipMode = c.getString("skipMode"),
      security = Security(
        port_tls = c.getInt("security.port_tls"),
        verifyServerCert = c.getBoolean("security.verifyServerCert"),
        certFile = c.getString("security.certFile"),
        keyFile = c.getString("security.keyFile")),
      repoConfig = RepoConfig(repoPath),
      paths = ServerOptions.Paths(if (trash.isEmpty) repoPath.resolve("trash") else JPaths.get(trash)),
      index = Index(
        sampleRate = c.getInt("index.sampleRate"),
        maxPages = c.getLong("index.maxPages"),
        maxLookupRetries = c.getInt("index.maxLookupRetries"),
        maxCuckooRetries = c.getInt("index.maxCuckooRetries"),
        rebuildConcurrency = c.getInt("index.rebuildConcurrency")),
      io = IO(
        minFree = c.getBytes("io.minFree"),
        flushThreshold = c.getDuration("io.flushThreshold", TimeUnit.MILLISECONDS)),
      gc = GC(
        bfConcurrency = c.getInt("gc.bfConcurrency"),
        gcBFErrorRate = c.getDouble("gc.gcBFErrorRate"),
        markReaderConcurrency = c.getInt("gc.markReaderConcurrency"),
        minDiskSpace = c.getBytes("gc.minDiskSpace"),
        rewriteLogfileBelow = c.getBytes("gc.rewriteLogfileBelow"),
        rewriteTrashFraction = c.getDouble("gc.rewriteTrashFraction")),
      replication = Replication(
        requestTimeout = Duration.fromMilliseconds(c.getDuration("replication.requestTimeout", TimeUnit.MILLISECONDS)),
        requestRetries = c.getInt("replication.requestRetries"),
        requestFailFast = c.getBoolean("replication.requestFailFast"),
        concurrentSessions = c.getInt("replication.concurrentSessions"),
        slowRepl = c.getBoolean("replication.slowRepl"),
        // null (or an empty string) keeps the cache beside the repository
        slowReplDiskCachePath =
          if (c.getIsNull("replication.slowReplDiskCachePath")) null
          else Option(c.getString("replication.slowReplDiskCachePath")).filter(_.nonEmpty).orNull,
        slowReplDiskCacheSize = c.getBytes("replication.slowReplDiskCacheSize"),
        slowReplHeapCacheSize = c.getBytes("replication.slowReplHeapCacheSize")),
      metrics = Metrics(
        zipkinHost = c.getString("metrics.zipkinHost"),
        zipkinPort = c.getInt("metrics.zipkinPort"),
        zipkinSampleRate = c.getDouble("metrics.zipkinSampleRate").toFloat),
      s3 = S3Settings(
        enabled = c.getBoolean("s3.enabled"),
        endpoint = c.getString("s3.endpoint"),
        region = c.getString("s3.region"),
        bucket = c.getString("s3.bucket"),
        prefix = c.getString("s3.prefix"),
        accessKey = c.getString("s3.accessKey"),
        secretKey = c.getString("s3.secretKey"),
        readonly = c.getBoolean("s3.readonly"),
        uploadParallelism = c.getInt("s3.uploadParallelism"),
        uploadPartSize = c.getBytes("s3.uploadPartSize").toInt,
        syncInterval = c.getDuration("s3.syncInterval", TimeUnit.SECONDS).toInt),
      configMap = configMap(c))
    // Only the start command validates, so other commands accept any value that parses; pageSize
    // 0, for example, passes there.
    if (isStart) validate(opts)
    opts
  }

  private def configMap(c: Config): Map[String, Map[String, String]] = {
    def flat(o: ConfigObject): Map[String, String] =
      // Nested objects come out as dotted keys relative to the section, such as "port_tls" under
      // security. Values are unwrapped and passed through String.valueOf, so lists and numbers
      // appear in their Java string form.
      o.toConfig.entrySet.asScala.map(e => e.getKey -> String.valueOf(e.getValue.unwrapped)).toMap
    val sections = Sections.filter(c.hasPath).map(s => s -> flat(c.getObject(s))).toMap
      .map { case (s, kv) => s -> kv.filterKeys(k => !k.toLowerCase.contains("secret")).toMap }
    // A section missing from the config is skipped by hasPath instead of making getObject throw.
    sections + ("server" -> TopLevel.filter(c.hasPath).map(k => k -> String.valueOf(c.getValue(k).unwrapped)).toMap)
  }

  private def validate(o: ServerOptions): Unit = {
    // msg is passed by name, so the message string is only built when the check fails.
    def check(ok: Boolean, msg: => String): Unit =
      if (!ok) throw new IllegalConfigurationSettingException(msg)
    // 0 counts as valid: it means the listener is off.
    def isPort(p: Int) = 0 <= p && p <= 65535

    check(isPort(o.port), s"port must be 0 (off) or a TCP port: ${o.port}")
    check(isPort(o.security.port_tls), s"security.port_tls must be 0 (off) or a TCP port: ${o.security.port_tls}")
    // At least one listener must be on; port 0 with port_tls 443 passes, but both 0 fails.
    check(o.port != 0 || o.security.port_tls != 0, "port and security.port_tls are both 0: the server would not listen")
    // Needs a non-empty name that is a regular file and readable; a directory fails.
    def isFile(f: String) = f.nonEmpty && Files.isRegularFile(JPaths.get(f)) && Files.isReadable(JPaths.get(f))
    // With TLS off, certFile and keyFile may be empty or missing.
    check(o.security.port_tls == 0 || (isFile(o.security.certFile) && isFile(o.security.keyFile)),
      s"security.port_tls needs a readable security.certFile and security.keyFile: '${o.security.certFile}', '${o.security.keyFile}'")
    // the main index keeps a page's chunk number in the low 12 bits of a reference
    check(1 <= o.pageSize && o.pageSize <= PageFormatter.MAX_ENTRIES, s"pageSize must be within 1..${PageFormatter.MAX_ENTRIES}: ${o.pageSize}")
    // The match is case-sensitive, so "Old" fails.
    check(Set("old", "new", "slow").contains(o.skipMode), s"skipMode must be old, new or slow: ${o.skipMode}")
    check(o.index.sampleRate >= 1, s"index.sampleRate must be at least 1: ${o.index.sampleRate}")
    check(o.index.maxPages >= 1, s"index.maxPages must be at least 1: ${o.index.maxPages}")
    check(o.index.maxLookupRetries >= 1, s"index.maxLookupRetries must be at least 1: ${o.index.maxLookupRetries}")
    check(o.index.rebuildConcurrency >= 1, s"index.rebuildConcurrency must be at least 1: ${o.index.rebuildConcurrency}")
    check(o.gc.bfConcurrency >= 1, s"gc.bfConcurrency must be at least 1: ${o.gc.bfConcurrency}")
    // An open interval: 0 and 1 both fail, while 0.01 passes.
    check(0 < o.gc.gcBFErrorRate && o.gc.gcBFErrorRate < 1, s"gc.gcBFErrorRate must be within (0, 1): ${o.gc.gcBFErrorRate}")
    // The bucket is required only when S3 is enabled; prefix, region and keys are not checked.
    check(!o.s3.enabled || o.s3.bucket.nonEmpty, "s3.enabled needs s3.bucket")
    check(o.replication.concurrentSessions >= 1, s"replication.concurrentSessions must be at least 1: ${o.replication.concurrentSessions}")
  }
}
