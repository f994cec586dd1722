package i2.dedup.streaming.bridge

import java.util.concurrent.Executors

import com.twitter.concurrent.NamedPoolThreadFactory
import com.twitter.{util => tw}
import i2.dedup.streaming.s3.S3Mirror
import i2.dedup.streaming.{ServerOptions, ServerPaths}
import i2.dedup.streaming.thrift._

import scala.concurrent.{ExecutionContext, Future}
import scala.util.{Failure, Success}

/**
 * What the thrift service reaches of the S3 mirror, in Scala futures: S3.Control starts, stops and drives the
 * mirror, S3.Api lists, removes and downloads the bucket's files. The server hands its options over to S3.init.
 */
object ScalaBridge {
  object imports {
    implicit val ec: ExecutionContext =
      ExecutionContext.fromExecutorService(Executors.newCachedThreadPool(new NamedPoolThreadFactory("S3-bridge", true)))
  }

  implicit class ScalaFutureOpts[T](val f: Future[T]) extends AnyVal {
    def asTwitter(implicit ec: ExecutionContext): tw.Future[T] = {
      val p = tw.Promise[T]()
      f.onComplete {
        case Success(v) => p.setValue(v)
        case Failure(e) => p.setException(e)
      }
      p
    }
  }

  /** A call that needs the mirror while it does not work (not configured, not started, or stopped). */
  class S3IsNotWorkingException(msg: String) extends IllegalStateException(msg)

  object S3 {
    import imports.ec

    @volatile private[this] var setup: Option[ServerOptions] = None
    @volatile private[this] var mirror: Option[S3Mirror] = None
    @volatile private[this] var joinDataFiles: () => Unit = () => ()

    /**
     * The server's options (their s3 section and the repository's folders) and how downloaded data files join
     * its repository; starts the mirror when s3.enabled.
     */
    def init(opts: ServerOptions, joinDataFiles: () => Unit = () => ()): Unit = {
      setup = Some(opts)
      this.joinDataFiles = joinDataFiles
      if (opts.s3.enabled) Control.start(false)
    }

    private def working: S3Mirror = mirror.getOrElse(throw new S3IsNotWorkingException("S3 is not working"))

    object Control {
      def status(): S3Status = mirror.map(_.status).getOrElse(S3Status(S3State.Off,
        bucket = setup.map(_.s3.bucket), prefix = setup.map(_.s3.prefix), readonly = setup.map(_.s3.readonly)))

      /** Starts the mirror (with sync, its first sync runs at once); false when it works already. */
      def start(sync: Boolean): Boolean = S3.synchronized {
        if (mirror.isDefined) false
        else {
          val opts = setup.getOrElse(throw new IllegalStateException("S3 is not configured"))
          val m = new S3Mirror(opts.s3, ServerPaths(opts), joinDataFiles)
          try m.start(sync) catch {
            case e: Throwable =>
              m.close()
              throw e
          }
          mirror = Some(m)
          true
        }
      }

      /** Stops the mirror; false when it did not work. */
      def stop(): Boolean = S3.synchronized {
        val m = mirror
        mirror = None
        m.foreach(_.close())
        m.isDefined
      }

      def dataFilesStatus(): Future[S3DataFilesStatus] = Future(working.dataFilesStatus)

      def downloadDataFiles(files: Seq[S3FileMeta]): Unit = working.downloadDataFiles(files)

      def stopDownload(): Unit = mirror.foreach(_.downloader.stop())

      def syncDataFilesNow(): Unit = working.sync()

      def refresh(): Unit = working.refresh()

      def snapshotStart(force: Boolean): Future[S3SnapshotStatus] = Future(working.snapshotStart(force))

      def snapshotStatus(): Future[S3SnapshotStatus] = Future(working.snapshotStatus)
    }

    object Api {
      /** Object files, alive and trashed, whose names start with prefix (or match it, with '*' or '?'). */
      def listS3ObjectFiles(prefix: String): Seq[S3FileMeta] =
        working.list("object", if (prefix.exists(c => c == '*' || c == '?')) prefix else prefix + "*", alive = false)

      def listS3ObjectFilesAlive(): Seq[S3FileMeta] = working.list("object", "*", alive = true)

      def downloadS3ObjectFile(name: String): (S3DownloadObjectsResult, Seq[S3FileMeta]) =
        working.downloadObjectFiles(name)

      def removeS3ObjectFiles(name: String): Seq[S3FileMeta] = working.remove("object", name)

      def removeObjectFilesTrash(): Seq[S3FileMeta] = working.removeTrash("object")

      def listDataFiles(name: String, alive: Boolean): Seq[S3FileMeta] = working.list("data", name, alive)

      def removeDataFiles(name: String): Seq[S3FileMeta] = working.remove("data", name)

      def removeDataFilesTrash(): Seq[S3FileMeta] = working.removeTrash("data")

      def snapshotList(pattern: String): Seq[S3FileMeta] = working.snapshotList(pattern)

      def snapshotRemove(pattern: String): Seq[S3FileMeta] = working.snapshotRemove(pattern)

      def snapshotInfo(name: String): Option[S3Snapshot] = working.snapshotInfo(name)

      def removeEverythingExcept(snapshots: Seq[String]): Future[Seq[S3FileMeta]] =
        Future(working.removeEverythingExcept(snapshots))

      def downloadFromSnapshot(name: String): Seq[S3FileMeta] = working.downloadFromSnapshot(name)
    }
  }
}
