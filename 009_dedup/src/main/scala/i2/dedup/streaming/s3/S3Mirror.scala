package i2.dedup.streaming.s3

import java.nio.charset.StandardCharsets.UTF_8
import java.nio.file.{Files, Path}
import java.text.SimpleDateFormat
import java.util.concurrent.{Executors, TimeUnit}
import java.util.regex.Pattern
import java.util.{Date, TimeZone}

import com.twitter.concurrent.NamedPoolThreadFactory
import i2.dedup.repo2.Encryption
import i2.dedup.streaming.ServerPaths
import i2.dedup.streaming.s3.data.DataFilesDownloader
import i2.dedup.streaming.thrift._
import i2.dedup.util.Logging

import scala.collection.JavaConverters._
import scala.collection.concurrent.TrieMap
import scala.util.Try

object S3Mirror {
  val Kinds = Seq("data", "object")

  /** A name filter: '*' and '?' as in a shell; without them, the name itself. */
  def matcher(pattern: String): String => Boolean =
    if (!pattern.exists(c => c == '*' || c == '?')) _ == pattern
    else {
      val r = Pattern.compile(pattern.map {
        case '*' => ".*"
        case '?' => "."
        case c => Pattern.quote(c.toString)
      }.mkString)
      n => r.matcher(n).matches
    }

  private case class Local(path: Path, name: String, size: Long, mtime: Long)
}

/**
 * Mirrors the repository into the bucket: its finished data files as data/<file>, its object files as object/<oid>.
 * A file the repository no longer holds moves to trash/data or trash/object. A snapshot, snapshots/<name> (with a
 * copy in the repository's s3-snapshots), lists the files of a moment: a "data/<file>" or "object/<oid>" and its
 * size a line. A data file is finished once its header is written.
 */
class S3Mirror(settings: S3Settings, paths: ServerPaths, joinDataFiles: () => Unit) extends Logging {
  import S3Mirror._

  val store = new S3Store(settings)
  val downloader = new DataFilesDownloader(store, paths, joinDataFiles)

  @volatile private[this] var error: Option[String] = None
  @volatile private[this] var uploads: Option[S3DataFilesComponentStatus] = None
  @volatile private[this] var dataFiles = (0, 0)
  @volatile private[this] var lastSync = 0L
  @volatile private[this] var lastFullSync = 0L
  @volatile private[this] var snapshot = S3SnapshotStatus("idle")
  /** "kind/name" -> the local file's modification time when it went up. */
  private[this] val uploadedAt = TrieMap.empty[String, Long]
  private[this] val timer = Executors.newSingleThreadScheduledExecutor(new NamedPoolThreadFactory("S3-sync", true))

  /** Checks the bucket (creating it unless readonly) and schedules the sync; with syncNow the first runs at once. */
  def start(syncNow: Boolean): Unit = {
    store.checkBucket(create = !settings.readonly)
    refresh()
    val every = math.max(1, settings.syncInterval).toLong
    timer.scheduleWithFixedDelay(new Runnable {
      def run(): Unit = try sync() catch { case e: Exception => logger.error("S3 sync failed", e) }
    }, if (syncNow) 0L else every, every, TimeUnit.SECONDS)
  }

  def close(): Unit = {
    timer.shutdownNow()
    downloader.stop()
    store.close()
  }

  def status: S3Status = S3Status(if (error.isDefined) S3State.Error else S3State.Working, error,
    Some(settings.bucket), Some(settings.prefix), Some(settings.readonly), Some(settings.uploadParallelism),
    Some(settings.uploadPartSize))

  /** lastTimeSync: the last sync's end; lastTimeFullSync: the last one that left no file waiting. */
  def dataFilesStatus: S3DataFilesStatus =
    S3DataFilesStatus(dataFiles._1, dataFiles._2, lastSync, lastFullSync, uploads, downloader.status)

  /** Counts the bucket's data files again: the alive ones, and the alive and trashed ones together. */
  def refresh(): Unit = {
    val alive = store.list("data").size
    dataFiles = (alive, alive + store.list("trash/data").size)
  }

  /**
   * Uploads the finished data files and the object files the bucket lacks (or holds at another size, or that changed
   * since they went up), and moves the bucket's files the repository no longer holds to the trash. Then a waiting
   * snapshot is taken, when no file waits any more or it was forced. Returns the files that wait: unfinished data
   * files and failed uploads.
   */
  def sync(): Seq[String] = synchronized {
    try {
      val (inBucket, waiting) = Kinds.map(syncKind).unzip match { case (a, b) => (a.flatten, b.flatten) }
      lastSync = System.currentTimeMillis
      if (waiting.isEmpty) lastFullSync = lastSync
      error = None
      refresh()
      if (snapshot.state == "waiting") {
        val w = if (waiting.isEmpty) None else Some(waiting)
        snapshot =
          if (w.isEmpty || snapshot.forceStart.contains(true)) takeSnapshot(snapshot.copy(waitingForUpload = w), inBucket)
          else snapshot.copy(waitingForUpload = w)
      }
      waiting
    } catch {
      case e: Exception =>
        error = Some(String.valueOf(e.getMessage))
        if (snapshot.state == "waiting") snapshot = snapshot.copy(error = error)
        throw e
    } finally uploads = None
  }

  /** One kind's sync: the repository's files the bucket now holds, and the names of those that wait. */
  private[this] def syncKind(kind: String): (Seq[S3FileMeta], Seq[String]) = {
    val local = localFiles(kind)
    def rel(l: Local) = kind + "/" + l.name
    if (settings.readonly) return (Nil, local.map(rel))
    val remote = store.list(kind).map(m => m.name -> m).toMap
    val (done, todo) = local.partition { l =>
      remote.get(l.name).exists(_.size.contains(l.size)) && uploadedAt.get(rel(l)).forall(_ == l.mtime)
    }
    val ready = todo.filter(l => kind != "data" || Encryption.isDdlHeaderWritten(l.path))
    val uploaded = ready.zipWithIndex.flatMap { case (l, i) =>
      uploads = Some(S3DataFilesComponentStatus(rel(l), i * 100 / ready.size, i, ready.size - i))
      try {
        store.upload(l.path, rel(l))
        uploadedAt(rel(l)) = l.mtime
        Some(l)
      } catch {
        case e: Exception =>
          logger.error(s"Could not upload ${l.path}", e)
          None
      }
    }
    val names = local.map(_.name).toSet
    for (name <- remote.keys if !names(name)) {
      logger.info("{}/{} left the repository: moving it to the bucket's trash", kind, name)
      store.move(kind + "/" + name, "trash/" + kind + "/" + name)
      uploadedAt -= kind + "/" + name
    }
    ((done ++ uploaded).map(l => S3FileMeta(rel(l), Some(l.size))), todo.filterNot(uploaded.contains).map(rel))
  }

  private[this] def localFiles(kind: String): Seq[Local] = {
    val dir = if (kind == "data") paths.backingStore else paths.objectDir
    if (!Files.isDirectory(dir)) Nil
    else {
      val s = Files.list(dir)
      try s.iterator.asScala.toList
        // not the repository's temp files (".<oid>.tmp")
        .filter(p => Files.isRegularFile(p) && !p.getFileName.toString.startsWith(".") &&
          (kind != "data" || p.getFileName.toString.endsWith(".ddl")))
        .flatMap(p => Try(Local(p, p.getFileName.toString, Files.size(p), Files.getLastModifiedTime(p).toMillis)).toOption)
      finally s.close()
    }
  }

  private[this] def checkWritable(): Unit =
    if (settings.readonly) throw new IllegalStateException(s"S3 bucket ${settings.bucket} is readonly")

  /** The bucket's files of a kind whose names match: alive ones only, or trashed ones too (noted "trash"). */
  def list(kind: String, pattern: String, alive: Boolean): Seq[S3FileMeta] = {
    val m = matcher(pattern)
    store.list(kind).filter(f => m(f.name)) ++
      (if (alive) Nil else store.list("trash/" + kind).filter(f => m(f.name)).map(_.copy(notes = Some("trash"))))
  }

  /** Moves the matching alive files of a kind to the trash. */
  def remove(kind: String, pattern: String): Seq[S3FileMeta] = synchronized {
    checkWritable()
    val files = list(kind, pattern, alive = true)
    files.foreach(f => store.move(kind + "/" + f.name, "trash/" + kind + "/" + f.name))
    refresh()
    files
  }

  /** Removes the trashed files of a kind for good. */
  def removeTrash(kind: String): Seq[S3FileMeta] = synchronized {
    checkWritable()
    val files = store.list("trash/" + kind)
    files.foreach(f => store.delete("trash/" + kind + "/" + f.name))
    refresh()
    files
  }

  /**
   * Downloads the matching object files the repository lacks into its object folder. Returns what failed (in
   * notDownloadedError) and the object files now in the folder, downloaded or there before.
   */
  def downloadObjectFiles(pattern: String): (S3DownloadObjectsResult, Seq[S3FileMeta]) = {
    val f = downloader.fetch(list("object", pattern, alive = false).map("object/" + _.name).distinct)
    def plain(ms: Seq[S3FileMeta]) = ms.map(m => m.copy(name = m.name.stripPrefix("object/")))
    (S3DownloadObjectsResult(notDownloadedError = plain(f.failed)), plain(f.downloaded ++ f.present))
  }

  /** Starts downloading the named data files in the background. */
  def downloadDataFiles(files: Seq[S3FileMeta]): Unit =
    if (!downloader.start(files.map("data/" + _.name).distinct)) logger.warn("A download runs already: not started")

  /** Starts a snapshot, or forces the waiting one; runs a sync, which takes it when nothing waits. */
  def snapshotStart(force: Boolean): S3SnapshotStatus = synchronized {
    checkWritable()
    snapshot =
      if (snapshot.state == "waiting") snapshot.copy(forceStart = Some(force || snapshot.forceStart.contains(true)))
      else S3SnapshotStatus("waiting", Some(newSnapshotName()), Some(force))
    try sync() catch { case e: Exception => logger.error("S3 sync for a snapshot failed", e) }
    snapshot
  }

  def snapshotStatus: S3SnapshotStatus = snapshot

  private[this] def newSnapshotName(): String = {
    val f = new SimpleDateFormat("yyyyMMdd-HHmmss-SSS")
    f.setTimeZone(TimeZone.getTimeZone("UTC"))
    f.format(new Date)
  }

  private[this] def takeSnapshot(st: S3SnapshotStatus, files: Seq[S3FileMeta]): S3SnapshotStatus =
    try {
      val name = st.name.get
      val text = files.map(f => s"${f.name}\t${f.size.get}\n").mkString.getBytes(UTF_8)
      store.put("snapshots/" + name, text)
      Files.createDirectories(paths.s3SnapshotDir)
      Files.write(paths.s3SnapshotPath(name), text)
      logger.info("S3 snapshot {} of {} files taken", name, files.size)
      st.copy(state = "done", snapshot = Some(snapshotOf(name, files)), error = None)
    } catch {
      case e: Exception =>
        logger.error("S3 snapshot failed", e)
        st.copy(state = "failed", error = Some(String.valueOf(e.getMessage)))
    }

  private[this] def snapshotOf(name: String, files: Seq[S3FileMeta]) =
    S3Snapshot(name, files.flatMap(_.size).sum, store.key("snapshots/" + name), files)

  def snapshotInfo(name: String): Option[S3Snapshot] = store.get("snapshots/" + name).map { bytes =>
    snapshotOf(name, new String(bytes, UTF_8).split('\n').toSeq.filter(_.nonEmpty).map { line =>
      val Array(file, size) = line.split('\t')
      S3FileMeta(file, Some(size.toLong))
    })
  }

  def snapshotList(pattern: String): Seq[S3FileMeta] = store.list("snapshots").filter(f => matcher(pattern)(f.name))

  /** Removes the matching snapshots (their lists only; the files stay). */
  def snapshotRemove(pattern: String): Seq[S3FileMeta] = {
    checkWritable()
    val snapshots = snapshotList(pattern)
    snapshots.foreach { f =>
      store.delete("snapshots/" + f.name)
      Files.deleteIfExists(paths.s3SnapshotPath(f.name))
    }
    snapshots
  }

  /** Downloads the snapshot's files the repository lacks; returns those downloaded and those failed (noted). */
  def downloadFromSnapshot(name: String): Seq[S3FileMeta] = {
    val s = snapshotInfo(name).getOrElse(throw new NoSuchElementException(s"Not found snapshot '$name'"))
    val f = downloader.fetch(s.files.map(_.name))
    f.downloaded ++ f.failed
  }

  /**
   * Removes from the bucket every data and object file, alive or trashed, that none of the named snapshots lists,
   * and every other snapshot. Returns what it removed, named from the prefix ("trash/data/<file>", "snapshots/<name>").
   */
  def removeEverythingExcept(names: Seq[String]): Seq[S3FileMeta] = synchronized {
    checkWritable()
    val keep = names.flatMap { n =>
      snapshotInfo(n).getOrElse(throw new NoSuchElementException(s"Not found snapshot '$n'")).files.map(_.name)
    }.toSet
    val files = for {
      kind <- Kinds
      dir <- Seq(kind, "trash/" + kind)
      f <- store.list(dir) if !keep(kind + "/" + f.name)
    } yield f.copy(name = dir + "/" + f.name)
    val snapshots = store.list("snapshots").filterNot(f => names.contains(f.name))
    files.foreach(f => store.delete(f.name))
    snapshots.foreach { f =>
      store.delete("snapshots/" + f.name)
      Files.deleteIfExists(paths.s3SnapshotPath(f.name))
    }
    refresh()
    files ++ snapshots.map(f => f.copy(name = "snapshots/" + f.name))
  }
}
