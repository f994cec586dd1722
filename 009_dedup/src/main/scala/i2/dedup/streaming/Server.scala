/*
 * Command-line entry point for the dedup server: the first argument picks one action. These
 * include repository init, server start, client calls to a running server (stop, ping, status,
 * flush, fsck), offline dumps of log files, pages and objects, sizing estimates and test data
 * generation. Configuration is loaded lazily into `opts`, so only branches that touch it pay for
 * loading and validating it. Client branches wrap a call in `DedupServerInstance.withClient`,
 * block on the returned future with `Await`, and then exit with a `ReturnCode`.
 */
package i2.dedup.streaming

import java.io.{BufferedInputStream, FileInputStream}
import java.nio.file._
import scala.util.Try

import com.typesafe.scalalogging.LazyLogging
import com.twitter.util.Await
import com.typesafe.config.ConfigException
import i2.dedup.repo2.Chunk
import i2.dedup.repo2.fs.FsBackingStoreHandle
import i2.dedup.repo2.DefaultFormatter
import i2.dedup.repo2.PageDirectory.MetaData
import i2.dedup.streaming.server._
import i2.dedup.streaming.thrift.FsckRequest

object BinaryProtocolServer extends LazyLogging {

  def main(args: Array[String]) {
    val logDir = System.getProperty("gv_rw_stpd")
    // Lazy, so actions such as "version" or the usage fallback run without the "gv_rw_stpd" system
    // property or a valid configuration. The first branch to read `opts` triggers the check and
    // the load. Each failure path calls exit with `ConfigurationError` and yields null.
    lazy val opts = try {
      // Treats both an unset (null) and an empty property as missing.
      if (Option(logDir).getOrElse("").isEmpty) {
        val msg = "Startup SDS failed with error: Missing log file destination entry system property \"gv_rw_stpd\""
        System.err.println(msg)
        DedupServerInstance.exit(ReturnCode.ConfigurationError)
        null
      } else {
        logger.info("DeDup Server Version: %s".format(SERVER_VERSION_STRING_VERBOSE))
        logger.info("Welcome to Si3T. Loading configuration...")
        // Passes true only when the first argument is "start", so loading can tell a server launch
        // apart from a client or offline command.
        ServerOptions.load(args.headOption.contains("start"))
      }
    } catch {
      case e: IllegalConfigurationSettingException =>
        val msg = "Failed to load configuration: " + e.getMessage
        logger.error(msg)
        DedupServerInstance.exit(ReturnCode.ConfigurationError)
        null
      case e: ConfigException =>
        val msg = "Failed to load configuration: " + e.getMessage
        logger.error(msg)
        DedupServerInstance.exit(ReturnCode.ConfigurationError)
        null
    }
    args match {
      // A bare "init" without label and uuid matches here rather than the three-element case
      // below, and gets the usage text.
      case Array("init") =>
        System.err.println("Usage: sm_dedup_server init <label> <uuid>")
        DedupServerInstance.exit(ReturnCode.Usage)
      case Array("init", label, uuid) =>
        DedupServerInstance.init(opts, label, uuid)
        logger.info("Initialization: OK")
      case Array("version") =>
        println("You are running Si3T Software version %s.".format(SERVER_VERSION_STRING_VERBOSE))
        println("Si3T is proprietary software licensed to Example Corp.")
        println("Copyright (c) 2013 Example Software Ltd")
      case Array("stop") =>
        println("Requesting server shut down...")
        // A nonzero TLS port takes precedence: with both ports set, the stop request goes over TLS
        // only. With both ports at zero, no request is sent, yet the exit code is still `Success`.
        val useTls = opts.security.port_tls != 0
        if (opts.port != 0 || useTls) {
          val port = if (useTls) opts.security.port_tls else opts.port
          val cmd = DedupServerInstance.withClient(port, useTls)(_.stopService())
            .map(_ => println("Shutdown scheduled successfully."))
          // `Await.ready` waits without rethrowing, so a failed stop call prints nothing and still
          // reaches the success exit.
          Await.ready(cmd)
        }
        DedupServerInstance.exit(ReturnCode.Success)
      case Array("ping") =>
        // Each configured listener is pinged in turn, plain first and then TLS. `Await.result`
        // rethrows a failed call, so an unreachable server aborts before the exit below.
        if (opts.port != 0) {
          val cmd = DedupServerInstance.withClient(opts.port)(_.getVersion())
            .map(versionString => println("Example Corp DeDup Server is running. Version=" + versionString))
          Await.result(cmd)
        }
        if (opts.security.port_tls != 0) {
          val cmd = DedupServerInstance.withClient(opts.security.port_tls, true)(_.getVersion())
            .map(versionString => println("Example Corp DeDup Server is running (TLS). Version=" + versionString))
          Await.result(cmd)
        }
        DedupServerInstance.exit(ReturnCode.Success)
      case Array("start") =>
        for{
          // The warning block runs only when reading "os.name" succeeds and the name starts with
          // neither "Linux" nor "Windows". A failure inside the `Try` skips it silently.
          osName <- Try{System.getProperty("os.name")}
          if !osName.startsWith("Linux") && !osName.startsWith("Windows")
        } {
          logger.error("You are running this software on a non-supported platform.")
          logger.error("We cannot guarantee safe operations on this Operating System.")
          logger.error("Do not use this software for production workloads as no data")
          logger.error(" guarantees can be given! BE WARNED! DO NOT USE THIS SOFTWARE!")
        }
        DedupServerInstance.start(opts) match {
          case Left(error) =>
            DedupServerInstance.exit(error)
          case Right(server) =>
            // The start time is recorded only after `start` returns `Right`. A `Left` carries the
            // return code used for exit.
            server.setStarted(System.currentTimeMillis())
        }
      case Array("status") =>
        // Checks that the repository path exists on disk before contacting the server, so an
        // uninitialized repo reports `NoSuchRepo` rather than a connection error.
        if (!Files.exists(opts.repoConfig.path)) {
          logger.error("No such repo / repo not initialized.")
          DedupServerInstance.exit(ReturnCode.NoSuchRepo)
        } else {
          try {
            val cmd = DedupServerInstance.withClient(opts.port)(_.getVersion())
              .map { versionString =>
                logger.info("Example Corp DeDup Server (version %s) is running.".format(versionString))
              }
            Await.result(cmd)
            DedupServerInstance.exit(ReturnCode.Success)
          } catch {
            case t: Throwable =>
              logger.error(s"Unexpected exception caught $t", t)
          }
        }
        // Reached after either branch above whenever the exit calls return, and after a caught
        // exception.
        DedupServerInstance.exit(ReturnCode.OtherError)
      case Array("flush") =>
        // Connects to port 9001 directly instead of using `opts.port`, so this action does not
        // read the configuration.
        Await.result(DedupServerInstance.withClient(9001)(_.flushData()))
        DedupServerInstance.exit(ReturnCode.Success)
      case Array("check") =>
        println("Usage: sm_dedup_server <cmd>")
        println("With <cmd> being")
        println("  check recoverability <object id> [quick]")
        println("\tto check recoverability of a single object")
        println("  check recoverability [with autopurge] [quick]")
        println("\tto check recoverability of every object in the datastore")
        println("\tTo automatically remove unrecoverable data, ")
        println("\t use the with autopurge-option.")
        println("  check page <page id>")
        println("\tchecks an individual page against errors")
        println("  check page <page id> until <page id>")
        println("\tchecks a range of page files against errors")
        println("  check all pages\n")
        println("\tchecks every page in the repository")
        println("  check data\n")
        println("\tperforms a checksum check on every piece of data stored.")
        DedupServerInstance.exit(ReturnCode.Usage)
      case Array("fsck") | Array("fsck", "with", "autopurge") =>

        // Only the "fsck with autopurge" form has three arguments, so it alone sends `Some(1)` as
        // the second request field. Plain "fsck" sends `None`.
        val req = FsckRequest(System.currentTimeMillis(), if (args.length == 3) Some(1) else None)

        val cmd = DedupServerInstance.withClient(opts.port)(_.startFsck(req))
          .map { _ =>
          println("Fsck scheduled.")
        } onFailure { t =>
          System.err.println("Failed to schedule fsck: " + t.getMessage)
          t.printStackTrace(System.err)
        }
        Await.ready(cmd)
        DedupServerInstance.exit(ReturnCode.Success)
      // Matches "tb", "tbs", "terabyte" or "terabytes" in lowercase only. Example: "compute
      // parameters for 4 tb" gives totalGbs = 4 * 1000 = 4000, the decimal unit, which feeds both
      // the page limit and the -Xmx estimate.
      case Array("compute", "parameters", "for", ntb, unit) if "^(terabyte|tb)s?$".r.findFirstMatchIn(unit).isDefined =>
        val sampleRate = opts.index.sampleRate
        val totalGbs = ntb.toLong * 1000L
        System.out.println(s"maxPages=${DedupServerInstance.serverMaxPages(totalGbs)}")
        System.out.println(s"java_opts=-Xmx${DedupServerInstance.serverMemoryUsage(totalGbs, sampleRate)}")
      // Guards keep this from being a fixed-length pattern. More than four arguments means at
      // least two input files after the numeric argument, while "random-source-random-length"
      // below needs only the numeric argument and accepts zero files.
      case _ if args.length > 4 && args(0) == "datagen" && args(1) == "read-rr" =>
        def openStream(fname: String) =
          // 128 KiB read buffer per input file.
          new BufferedInputStream(new FileInputStream(fname), 128 * 1024)
        Datagen.readRR(args(2).toInt, args.drop(3) map openStream)
        DedupServerInstance.exit(ReturnCode.Success)
      case Array("datagen", "0pad-input-random-length", chunkSize, numChunks) =>
        Datagen.zeroPadRandomLength(System.in, chunkSize.toInt, numChunks.toInt)
        DedupServerInstance.exit(ReturnCode.Success)
      case _ if args.length > 2 && args(0) == "datagen" && args(1) == "random-source-random-length" =>
        def openStream(fname: String) =
          new BufferedInputStream(new FileInputStream(fname), 128 * 1024)
        Datagen.randomSourceRandomLength(args(2).toInt, args.drop(3) map openStream)
        DedupServerInstance.exit(ReturnCode.Success)
      case Array("print", "logfile", ofileId) =>
        // Reads the backing store straight from disk through `FsBackingStoreHandle`, without a
        // running server.
        val path = new ServerPaths(opts).backingStore
        val handle = new FsBackingStoreHandle(path, opts.io.minFree)
        // Running index of chunks in enumeration order, shared by every branch of the callback
        // below.
        var counter = 0
        def dumpChunk(chunk: Chunk.Type, offset: Long, counter: Int) {
          // Only the first five hash bytes are printed, as ten hex digits, enough to tell chunks
          // apart by eye.
          val hash = chunk.hash()
          println("Chunk[%d]: offset=%d length=%d type=%d hash=%02x%02x%02x%02x%02x".format(counter, offset, chunk.bytesInData, Chunk.ctype(chunk), hash(0), hash(1), hash(2), hash(3), hash(4)))
        }
        def dumpPage(chunk: Chunk.Page, offset: Long) {
          val page = DefaultFormatter.pageDirectory(offset, chunk.payload)
          println("Page[%d]: flags=%d length=%d".format(page.pageId, page.flags, page.length))
          var pageCounter = 0
          // Walks every page entry (sample rate 1). Each entry's `relOffset` is its absolute
          // offset minus the offset of the page chunk that holds it.
          page.sample(1) { md: MetaData =>
            println(" PageEntry[%d]: offset=%d relOffset=%d bytesOnPage=%d bytesInData=%d hash=%02x%02x%02x%02x%02x".format(pageCounter, md.offset, md.offset - offset, md.bytesOnPage, md.bytesInData, md.hash(0), md.hash(1), md.hash(2), md.hash(3), md.hash(4)))
            pageCounter += 1
          }
        }
        handle.enumerateLogfile(ofileId.toLong) { (offset, chunk) =>
          chunk match {
            // A page chunk prints both its generic chunk line and a dump of the page directory it
            // carries.
            case page: Chunk.Page =>
              dumpChunk(chunk, offset, counter)
              dumpPage(page, offset)
            case _: Chunk.Compressed | _: Chunk.Data =>
              val hash = chunk.hash()
              // Data and compressed chunks also show bytes on page and, in parentheses, the
              // payload bytes still remaining in the buffer.
              println("Chunk[%d]: offset=%d length=%d type=%d hash=%02x%02x%02x%02x%02x onPage=%d(%d)".format(counter, offset, chunk.bytesInData, Chunk.ctype(chunk), hash(0), hash(1), hash(2), hash(3), hash(4), chunk.bytesOnPage, chunk.payload.remaining()))
            case _ =>
              dumpChunk(chunk, offset, counter)
          }
          // Incremented after each chunk whatever its type, so indices stay contiguous across
          // pages and data.
          counter += 1
        }
      case Array("print", "page", pageId) =>
        DedupServerInstance.printPage(opts, pageId.toInt)
      case Array("debug", "object", objectId) =>
        DedupServerInstance.debugObject(objectId, opts, false)
      case Array("fix", "object", objectId) =>
        DedupServerInstance.fixObjectMeta(objectId, false, opts)
      // "debug object <id> all" and "fix object <id> logs" have four elements and cannot collide
      // with their three-element forms, so their position in the match does not matter.
      case Array("fix", "object", objectId, "logs") =>
        DedupServerInstance.fixObjectMeta(objectId, true, opts)
      case Array("debug", "object", objectId, "all") =>
        DedupServerInstance.debugObject(objectId, opts, true)
      // Any unmatched argument list, including an empty one, prints usage and exits with `Usage`.
      case _ =>
        println("Usage: sm_dedup_server <init|start|stop|ping|version|status|check>")
        DedupServerInstance.exit(ReturnCode.Usage)
    }
  }

}
