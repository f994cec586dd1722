package i2.dedup.streaming.s3.data

import java.nio.file.{Files, Path}

import i2.dedup.streaming.ServerPaths
import i2.dedup.streaming.s3.S3Store
import i2.dedup.streaming.thrift.{S3DataFilesComponentStatus, S3FileMeta}
import i2.dedup.util.Logging

object DataFilesDownloader {
  /** False while a download writes into the repository: the server is not to shut down then. */
  @volatile var IsSafeToShutdown: Boolean = true

  /** What fetch did: files it downloaded, files the repository already held, files that failed (error in notes). */
  case class Fetched(downloaded: Seq[S3FileMeta], present: Seq[S3FileMeta], failed: Seq[S3FileMeta])
}

/**
 * Brings files of the bucket back into the repository: "data/<file>" into the data folder, "object/<oid>" into the
 * object folder, each from its live copy or, when only the trash holds it, from the trash. Data files downloaded
 * join the running repository (`joinDataFiles`) before fetch returns.
 */
class DataFilesDownloader(store: S3Store, paths: ServerPaths, joinDataFiles: () => Unit) extends Logging {
  import DataFilesDownloader._

  @volatile private[this] var progress: Option[S3DataFilesComponentStatus] = None
  @volatile private[this] var stopped = false
  @volatile private[this] var running = false
  private[this] val starting = new Object

  /** The download running now: the current file, the share done in percent, files done and to do. */
  def status: Option[S3DataFilesComponentStatus] = progress

  /** Asks the running download to stop after its current file. */
  def stop(): Unit = stopped = true

  /** Fetches names in a thread of its own; false (and nothing started) while another download runs in one. */
  def start(names: Seq[String]): Boolean = starting.synchronized {
    if (running) false
    else {
      running = true
      val t = new Thread(new Runnable {
        def run(): Unit = try fetch(names) finally running = false
      }, "S3-download")
      t.setDaemon(true)
      t.start()
      true
    }
  }

  /** Downloads the named files the repository lacks, in the caller's thread, one download at a time. */
  def fetch(names: Seq[String]): Fetched = synchronized {
    IsSafeToShutdown = false
    stopped = false
    try {
      val results = names.zipWithIndex.takeWhile(_ => !stopped).map { case (name, i) =>
        progress = Some(S3DataFilesComponentStatus(name, i * 100 / names.size, i, names.size - i))
        try {
          val dest = target(name)
          if (Files.exists(dest)) ('present, S3FileMeta(name, Some(Files.size(dest))))
          else {
            val from = if (store.exists(name)) name else "trash/" + name
            store.download(from, dest, paths.tmp)
            logger.info("Downloaded {} from the bucket's {}", dest, from)
            ('downloaded, S3FileMeta(name, Some(Files.size(dest))))
          }
        } catch {
          case e: Exception =>
            logger.error(s"Could not download $name", e)
            ('failed, S3FileMeta(name, notes = Some(String.valueOf(e.getMessage))))
        }
      }
      def of(k: Symbol) = results.collect { case (`k`, m) => m }
      if (of('downloaded).exists(_.name.startsWith("data/"))) joinDataFiles()
      Fetched(of('downloaded), of('present), of('failed))
    } finally {
      progress = None
      IsSafeToShutdown = true
    }
  }

  private[this] def target(name: String): Path = name.split('/') match {
    case Array("data", file) => paths.backingStore.resolve(file)
    case Array("object", oid) => paths.objectFile(oid)
    case _ => throw new IllegalArgumentException(s"Not a data or object file: '$name'")
  }
}
