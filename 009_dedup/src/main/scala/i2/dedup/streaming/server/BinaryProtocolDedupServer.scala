/*
 * Starts the dedup server on one repository and answers its thrift calls. start reads the
 * repository's metadata, takes its lock and calls boot, which sets up encryption, the repository
 * and the main index (loaded from the saved file or rebuilt), then the listeners, S3 and a
 * periodic flusher. It also registers stop, which undoes these steps in the opposite order and
 * saves the main index for the next boot. The class hands each call to a controller; the trackers,
 * fuse, lock and task manager it holds are shared by those calls. DdlKeys maps each data file to
 * the password that encrypts it.
 */
package i2.dedup.streaming.server

import java.io.File
import java.net.InetSocketAddress
import java.nio.ByteBuffer
import java.nio.file.Files
import java.util.Date
import java.util.concurrent.{Executors, TimeUnit}

import com.twitter.finagle.{ListeningServer, Thrift}
import com.twitter.finagle.ssl.KeyCredentials
import com.twitter.finagle.ssl.server.SslServerConfiguration
import com.twitter.finagle.util.DefaultTimer
import com.twitter.util.{Await, Closable, Duration, Future, FuturePool, Return, Throw, Try}
import i2.dedup.NotEnoughMemoryForDirectBufferException
import i2.dedup.db.{BufferSet, DefaultMainIndex}
import i2.dedup.repo2.Encryption
import i2.dedup.streaming._
import i2.dedup.streaming.bridge.ScalaBridge.S3
import i2.dedup.streaming.domain.Si3MetaData
import i2.dedup.streaming.engine.EngineTracker
import i2.dedup.streaming.fsck.{Fsck, FsckHelper, FsckProgressLogger, FsckStatusLogging, FsckSummaryStore}
import i2.dedup.streaming.indexing.MainIndexStrategy
import i2.dedup.streaming.job.SoftIntr
import i2.dedup.streaming.repair.RepositoryRepairProgressMeter
import i2.dedup.streaming.repository._
import i2.dedup.streaming.server.controller._
import i2.dedup.streaming.thrift._
import i2.dedup.streaming.util.AsyncIO
import i2.dedup.util.{Logging, SimpleFileRepository}
import org.apache.thrift.protocol.TBinaryProtocol

import scala.collection.Map

/**
 * The DedupServer the thrift service calls: each call joined to its controller over the repository, the main
 * index and the server's task manager (GC, fsck, repair and snapshots run one at a time).
 */
class BinaryProtocolDedupServer(opts: ServerOptions,
                                paths: ServerPaths,
                                meta: Si3MetaData,
                                val repo2: FsRepository,
                                mainIS: MainIndexStrategy,
                                metadataIndex: DefaultMainIndex,
                                mdRepo: MetadataCache with ObjectKvStore,
                                statusFile: Si3StatusFile) extends DedupServer with Logging {

  /** The task manager; DedupServer's stop calls answer other types than ServerPlumbing's, so it is a member. */
  val plumbing: ServerPlumbing with TaskManager = new ServerPlumbing with TaskManager

  /**
   * Shared by the engine calls and passed to GC and replication.
   */
  val engineTracker = new EngineTracker
  /**
   * Allows opts.replication.concurrentSessions sessions; GC also receives it.
   */
  val replicationTracker = new ReplicationTracker(opts.replication.concurrentSessions)
  /** Publishing and deleting objects wait while GC reads the object list. */
  private[this] val gcIntrLock = new Object
  /**
   * One fuse, shared by GC and replication tasks.
   */
  private[this] val metadataFuse = new FusedGcIndex.Fuse()
  private[this] val deleteTrashCmd = new DeleteTrashCmd(repo2)

  /**
   * Set through StartGc's callback; currentGcResult reads it.
   */
  @volatile private[this] var gcPm: Option[GcProgressMeter] = None
  /**
   * A placeholder with startTimestamp 0 until GC reports a result.
   */
  @volatile private[this] var lastGc: GCStatResult = GCStatResult(startTimestamp = 0, msg = None, totalBytesChecked = None, processedBytes = None, state = None)

  private[this] val repairMeter = new RepositoryRepairProgressMeter

  /**
   * Kept in paths.sfrStore and shared by fsck and getObjectMetadata.
   */
  private[this] val fsckSfr = new SimpleFileRepository(paths.sfrStore)
  private[this] val fsckHelper = new FsckHelper(repo2, mdRepo)
  /**
   * Both are set by FsckController's callbacks when an fsck starts, and they keep the last run
   * after it ends.
   */
  @volatile private[this] var fsckLog: Option[FsckProgressLogger[FsckSummary]] = None
  @volatile private[this] var fsckStore: Option[(FsckSummaryStore.Store, Fsck.Eventer[FsckSummary])] = None

  /**
   * None until setStarted; startTime answers it.
   */
  @volatile private[this] var started: Option[Long] = None

  def setStarted(ts: Long): Unit = {
    started = Some(ts)
    statusFile.writeInfoMessage(Si3Status.Running, "Server is running")
    logger.info("Server started")
  }

  override def newEngine(sess: ClientSession, pageTracker: PageTracker)(cb: (DedupStats, engine.Engine) => Unit): Future[Unit] =
    EngineController.NewEngine(engineTracker, repo2, mainIS)(sess, pageTracker)(cb)

  override def stopEngine(sess: ClientSession, userCanceled: Boolean): Future[DedupStats] =
    EngineController.StopEngine(engineTracker)(sess, userCanceled)

  override def publishObject(objectId: String, hdr: DedupImageHeader, kv: Map[String, ByteBuffer]): Future[String] =
    PublishObjectController(gcIntrLock, mdRepo)(objectId, hdr, kv)

  override def forcePublishObject(objectId: String, hdr: DedupImageHeader, kv: Map[String, ByteBuffer]): Future[String] =
    ForcePublishObjectController(mdRepo, gcIntrLock)(objectId, hdr, kv)

  /**
   * An object file the S3 download put into the object folder: Some(header) once published, None if known; fails
   * while the page of its tree's root is unknown (its data file not downloaded yet).
   */
  override def refreshObject(objectId: String): Try[Option[DedupImageHeader]] = Try {
    gcIntrLock.synchronized {
      // The check and the update happen under one lock, so a second call for the same object
      // answers None.
      if (mdRepo.existsObject(objectId)) None
      else {
        val hdr = repo2.getObject(objectId)
        // The object is not published while its tree's root page is missing from the repository.
        if (repo2.getPageOffset(hdr.stat.treePageId).isEmpty) throw new PageNotFoundException(hdr.stat.treePageId)
        mdRepo.updateObject(objectId, hdr)
        Some(hdr)
      }
    }
  }

  /** Data files an S3 download put into the data folder join the repository and the main index, as at start. */
  def joinDataFiles(): Unit =
    // Blocks the caller until the added files are indexed.
    Await.result(IndexRebuilder(repo2, mainIS, repo2.joinAddedDataFiles(), opts.index.rebuildConcurrency)(FuturePool.unboundedPool))

  /**
   * Takes the pages the recovery log reports damaged out of the main index, so that new backups store their
   * chunks again instead of referring to them; their records are cleared. Answers the number of pages purged.
   */
  override def purgePages(): Future[Int] = AsyncIO.write {
    // One handle serves all pages and is closed even when reading fails.
    val handle = repo2.newHandle
    try {
      // The answer counts the pages for which purged is true.
      MissingDataManager.getCorruptedPages.keys.count { pageId =>
        val purged = Try(handle.readPage(handle.newPageHeaderBuffer, pageId)) match {
          case Return(Some(dir)) =>
            handle.unindexPage(pageId, dir, mainIS)
            true
          // A page that reads as None is neither unindexed nor cleared from the log.
          case Return(None) => false
          case Throw(_) => true // the page is gone: nothing refers to it any more
        }
        // A page leaves the missing list only once it has been purged.
        if (purged) MissingDataManager.removeMissingPage(pageId)
        purged
      }
    } finally handle.close()
  }

  override def deleteTrash(logfilesOlderThan: Date): Future[Long] = deleteTrashCmd(logfilesOlderThan)

  override def repositoryInfo(): RepositoryInfo =
    // Reports the configured page limit alongside the repository's stats.
    RepositoryInfo(meta.uuid, meta.label, Some(paths.baseDir.toString), StatsHelper(repo2.stats()), Some(opts.index.maxPages))

  override def gcProcessState(): GcProcessState = GcController.GcState(plumbing)

  private[this] def gc(crypt: Boolean, mode: GcRecreateMode, filename: Option[String]) =
    // The two callbacks keep gcPm and lastGc current for currentGcResult and lastGcResult.
    GcController.StartGc(opts, engineTracker, replicationTracker, mainIS, metadataFuse, repo2, mdRepo, metadataIndex, plumbing)(
      pm => gcPm = pm, r => lastGc = r)(crypt, mode, filename)

  override def startGc(crypt: Boolean, iGcLastNFiles: Int): Future[Option[Future[Unit]]] =
    // The count travels as the filename argument: 5 becomes Some("5").
    gc(crypt, GcRecreateMode.None, Some(iGcLastNFiles.toString))

  override def recreateGc(gcRecreateMode: GcRecreateMode, filename: Option[String]): Future[Option[Future[Unit]]] =
    // A recreate never runs with crypt.
    gc(crypt = false, gcRecreateMode, filename)

  override def stopGc(): Future[Boolean] = GcController.StopGc(plumbing)

  override def currentGcResult: Option[GCStatResult] = gcPm.map(_.get())

  override def lastGcResult: GCStatResult = lastGc

  override def startRepositoryRepair(order: RepositoryRepairSourcesOrder, isFullScan: Boolean, range: String,
                                     repairSources: String): Future[Option[Future[Unit]]] =
    // A null or empty range becomes None.
    RepositoryRepairController.Start(repairMeter, repo2, mainIS, plumbing, order, isFullScan,
      Option(range).filter(_.nonEmpty), repairSources)

  override def getRepositoryRepairState(): RepositoryRepairState = RepositoryRepairController.State(plumbing)

  override def getRepositoryRepairResult(): RepositoryRepairResult = repairMeter.get

  override def stopRepositoryRepair(): Future[Boolean] = RepositoryRepairController.Stop(plumbing)

  override def flushRepo(): Future[Unit] = AsyncIO.write(repo2.flush())

  override def newHandle(): RepositoryHandle = repo2.newHandle

  override def newReadonlyHandle(): ReadonlyRepositoryHandle = repo2.newReadonlyHandle

  override def startReplicationTask(req: ReplicationRequest): Future[(String, Future[Unit])] =
    ReplicationTaskController.Start(this, opts, replicationTracker, metadataIndex, repo2, metadataFuse, mainIS)(req)

  override def listReplicationTasks(): Future[ReplicationTracker.SessionCollection] = replicationTracker.listEngines

  override def abortReplicationTask(processId: String): Future[ReplicationTracker.RequestOrSession] =
    replicationTracker.stopEngine(processId)

  override def startFsck(req: FsckRequest): Future[Option[Future[Unit]]] =
    FsckController.Start(plumbing, repo2, fsckHelper, fsckSfr, missingChunkNum)(
      l => fsckLog = Some(l), s => fsckStore = Some(s))(req)
      .onSuccess(_.foreach(_.ensure(dumpFsckSummary())))

  /** Chunks the recovery log reports missing. */
  private[this] def missingChunkNum: Long = MissingDataManager.getCorruptedPages.values.map {
    // Only CorruptedPage entries count: pages with 3 and 2 chunks give 5.
    case CorruptedPage(_, chunks) => chunks.size.toLong
    case _ => 0L
  }.sum

  /** The summary of the last fsck run is kept in `fsck.dump` for after a restart. */
  private[this] def dumpFsckSummary(): Unit =
    // Nothing is written before an fsck has run in this process; a failed write is only logged.
    fsckStore.foreach { s =>
      Try(Files.write(paths.fsckDumpFile, FsckSummaryDump.toBytes(s._1.get))).onFailure { e =>
        logger.error(s"Failed to write ${paths.fsckDumpFile}: $e")
      }
    }

  override def stopFsck(): Future[Unit] = FsckController.Stop(plumbing)

  override def lastFsckSummary(): Future[FsckSummary] = Future {
    // The live summary comes first, then the dump from an earlier run, then a "No fsck has run"
    // placeholder.
    fsckStore.map(_._1.get)
      .orElse(Try(FsckSummaryDump.fromBytes(Files.readAllBytes(paths.fsckDumpFile))).toOption)
      .getOrElse(FsckSummary(msg = Some("No fsck has run")))
  }

  /**
   * Before any fsck, a logger with no last status is answered.
   */
  override def fsckLogger(): FsckStatusLogging = fsckLog.getOrElse(new FsckStatusLogging {
    val lastStatus = None
  })

  override def encryptionProcessState: EncryptionProcessState = EncryptionController.ProcessState(this)

  override def encryptionSummary: EncryptionSummary = EncryptionController.Summary(this)

  override def getDdlInfo(): Future[scala.collection.immutable.Map[String, DdlInfo]] = DdlInfoController(repo2)

  override def isAnyMissingDataReported(): Boolean = MissingDataManager.isAnyDataMissing

  override def makePhysicalSnapshotBlocking(req: RepositorySnapshotRequest): Future[RepositorySnapshot] =
    MakePhysicalSnapshotBlockingController(paths, repo2, mdRepo)(req)

  override def deleteObject(oid: String): Future[Unit] = AsyncIO.write {
    gcIntrLock.synchronized {
      // Under gcIntrLock, so GC's reading of the object list never sees a half-finished delete.
      if (!mdRepo.existsObject(oid)) throw ObjectNotFound(oid)
      mdRepo.deleteObject(oid)
    }
  }

  /**
   * The list is taken when the call is made, not when the future is read.
   */
  override def listObjectIds(): Future[Iterable[String]] = Future.value(mdRepo.listObjectIds)

  override def getObjectMetadata(oid: String): Future[(DedupImageHeader, Array[Byte])] =
    ObjectMetadataController(mdRepo, fsckSfr)(oid)

  override def putObjectMetadata(oid: String, objectMetadata: ObjectMetadata): Future[Unit] =
    PutObjectMetadataController(paths)(oid, objectMetadata)

  override def getSi3StatusFile: Si3StatusFile = statusFile

  override def startTime: Option[Long] = started

  override def debugMsg(msg: Any): Unit = logger.debug(String.valueOf(msg))

  override def infoMsg(msg: Any): Unit = logger.info(String.valueOf(msg))

  override def errorMsg(msg: Any): Unit = logger.error(String.valueOf(msg))

  /**
   * Lists the files of the repository as makePhysicalSnapshotBlocking does, and holds them until stopSnapshot:
   * meanwhile no GC, fsck or repair starts, so the listed files stay as they are while they are copied.
   */
  override def startSnapshot(req: RepositorySnapshotRequest): Future[RepositorySnapshot] =
    // The files are listed before the check below; when a task is running, that listing is
    // discarded.
    MakePhysicalSnapshotBlockingController(paths, repo2, mdRepo)(req).flatMap { snap =>
      // Refuses while GC, fsck or repair runs, answering a retry with the value 60000.
      if (plumbing.isSomethingRunning) Future.exception(new RetryLaterException(Some(60000)))
      else plumbing.startRepoSnapshot {
        // The snapshot task lasts until its SoftIntr gets a stop scheduled.
        val intr = new SoftIntr
        (intr, waitForStop(intr))
      }.map(_ => snap)
    }

  private[this] def waitForStop(intr: SoftIntr): Future[Unit] =
    // Polls every 200 ms on the default timer until stopSnapshot schedules the stop.
    if (intr.isStopScheduled) Future.Done
    else Future.sleep(Duration.fromMilliseconds(200))(DefaultTimer).flatMap(_ => waitForStop(intr))

  override def stopSnapshot(): Future[Unit] = plumbing.stopRepoSnapshot

  /**
   * True while a snapshot holds its SoftIntr.
   */
  override def snapshotStatus(): Future[Boolean] = Future.value(plumbing.snapshotIntr.get().isDefined)

  override def getConfiguration(): Future[Configuration] = Future.value(Configuration(opts.configMap))
}

/**
 * Encodes the summary kept in paths.fsckDumpFile with thrift's compact protocol.
 */
private object FsckSummaryDump extends com.twitter.scrooge.CompactThriftSerializer[FsckSummary] {
  val codec = FsckSummary
}

object BinaryProtocolDedupServer extends Logging {
  /** Password of the repository (and the one it replaces): system properties, hidden from getServerStatus. */
  val PasswordProperty = "si3.lockword"
  val PreviousPasswordProperty = "si3.lockword.previous"

  /**
   * Opens the repository, loads (or rebuilds) the main index, serves the thrift service on `port` and, with
   * TLS, on `security.port_tls`, and arranges the orderly stop at the process' end.
   */
  def start(opts: ServerOptions): Either[ReturnCode.RC, BinaryProtocolDedupServer] = {
    // Each outcome is a ReturnCode or the running server; the lock is held only while boot
    // succeeds.
    val paths = ServerPaths(opts)
    DedupServerInstance.readMetaData(paths) match {
      case None =>
        logger.error("No such repo / repo not initialized: {}", paths.baseDir)
        Left(ReturnCode.NoSuchRepo)
      case Some(meta) =>
        RepositoryLock(paths.lockFile) match {
          case Left(e) =>
            logger.error(s"The repository ${paths.baseDir} is locked (is a server running on it?): ${e.getMessage}")
            Left(ReturnCode.RepoLocked)
          case Right(lock) =>
            def failed(rc: ReturnCode.RC, e: Throwable) = {
              logger.error(s"Failed to start: $e", e)
              DedupServerInstance.si3StatusFile.foreach(_.writeErrorMessage(Si3Status.Halted, s"Failed to start: $e"))
              lock.unlock
              Left(rc)
            }
            // When boot throws, failed writes the Halted status and releases the lock; memory
            // errors map to OutOfMem, all others to OtherError.
            try Right(boot(opts, paths, meta, lock)) catch {
              case e @ (_: OutOfMemoryError | _: NotEnoughMemoryForDirectBufferException) => failed(ReturnCode.OutOfMem, e)
              case e: Throwable => failed(ReturnCode.OtherError, e)
            }
        }
    }
  }

  private def boot(opts: ServerOptions, paths: ServerPaths, meta: Si3MetaData, lock: RepositoryLock.Lock): BinaryProtocolDedupServer = {
    val status = new Si3StatusFile(paths.statusFile)
    // Set first, so failed can report to the status file whatever step fails later.
    DedupServerInstance.si3StatusFile = Some(status)
    status.writeInfoMessage(Si3Status.Starting, s"Starting server on repository ${meta.label} (${meta.uuid})")
    logger.info(s"Repository ${paths.baseDir}: label ${meta.label}, uuid ${meta.uuid}, version ${meta.version}")

    val password = Option(System.getProperty(PasswordProperty))
    val previous = Option(System.getProperty(PreviousPasswordProperty))
    // Encryption is initialised before the repository and DdlKeys use it.
    Encryption.init(paths.secretFile, password, previous)
    Seq(paths.tmp, paths.objectRecreateDir, paths.sfrStore).foreach(Files.createDirectories(_))
    MissingDataManager.init(paths.recoveryLog)

    val repo2 = new FsRepository(paths.baseDir, opts.paths.trash, opts.io.minFree)
    // Both the current and the previous password are offered, so files written under either keep
    // their key.
    DedupServerInstance.ddlCryptMap = new DdlKeys(paths.backingStore, (password ++ previous).toSeq)

    // the main index, from pagehash.db when it was saved with these parameters, else rebuilt from the data files
    val bs = BufferSet(DedupServerInstance.indexBytes(opts.index.maxPages, opts.pageSize, opts.index.sampleRate))(BufferSet.Args)
    // The parameters follow from the buffer size: 1,000,000 bytes give 100,000 buckets of 10.
    val params = PageHashParams(version = 1, buckets = bs.totalBytes / 10, bucketSize = 10)
    val mainIndex = new DefaultMainIndex(bs, opts.index.maxLookupRetries, opts.index.maxCuckooRetries)
    val mainIS = new MainIndexStrategy(mainIndex, opts.index.sampleRate)
    // A loaded header means only data after its maxOffset is indexed; with no maxOffset, 0 indexes
    // everything.
    val snapshot = PageHashDb.load(paths.indexFile, params, bs.segments) match {
      case Some(hdr) =>
        logger.info(s"Loaded the main index from ${paths.indexFile}; indexing data written after offset ${hdr.maxOffset.getOrElse(0L)}")
        repo2.incrementalSnapshot(hdr.maxOffset.getOrElse(0L))
      case None =>
        logger.info("Rebuilding the main index from the data files")
        repo2.fullSnapshot
    }
    // the saved index holds only until the next orderly stop writes it again
    Files.deleteIfExists(paths.indexFile)
    status.writeInfoMessage(Si3Status.Reindex, "Reindexing")
    // A pool of its own for the rebuild, shut down once it ends either way.
    val pool = Executors.newFixedThreadPool(opts.index.rebuildConcurrency)
    try Await.result(IndexRebuilder(repo2, mainIS, snapshot, opts.index.rebuildConcurrency)(FuturePool(pool)))
    catch {
      // A failed rebuild does not stop the boot: the server comes up with emergencyState set.
      case e: Exception =>
        logger.error(s"Index rebuild failed: $e", e)
        DedupServerInstance.emergencyState = Some(s"The main index could not be built: $e")
    } finally pool.shutdown()

    // One 64th of the main index's bytes, at least 40960: 64 MiB gives 1 MiB, 1 MiB gives 40960.
    val metadataIndex = new DefaultMainIndex(
      BufferSet(DedupServerInstance.indexBytes(opts.index.maxPages, opts.pageSize, opts.index.sampleRate) / 64 max 40960L)(BufferSet.Args),
      opts.index.maxLookupRetries, opts.index.maxCuckooRetries)
    val mdRepo = new MetadataCache(repo2, paths) with RepositoryObjectKvStore
    ThriftReplicationDataInterface.init(opts)

    val server = new BinaryProtocolDedupServer(opts, paths, meta, repo2, mainIS, metadataIndex, mdRepo, status)
    val iface = new DedupServiceIface(server, new KvStore, mdRepo, opts)
    // A def, so each listener gets its own service instance.
    def service = new DedupService.FinagledService(iface, new TBinaryProtocol.Factory())
    val listeners: Seq[ListeningServer] =
      (if (opts.port != 0) {
        logger.info("Serving on port {}", opts.port)
        Seq(Thrift.server.serve(new InetSocketAddress(opts.port), service))
      } else Nil) ++
      (if (opts.security.port_tls != 0) {
        logger.info("Serving TLS on port {}", opts.security.port_tls)
        val tls = SslServerConfiguration(keyCredentials =
          KeyCredentials.CertAndKey(new File(opts.security.certFile), new File(opts.security.keyFile)))
        Seq(Thrift.server.withTransport.tls(tls).serve(new InetSocketAddress(opts.security.port_tls), service))
      } else Nil)

    // S3 starts once the server exists, as its downloads join data files through the server.
    S3.init(opts, () => server.joinDataFiles())

    // its thread also keeps the process alive while the server runs
    val flusher = Executors.newSingleThreadScheduledExecutor()
    // Half the flush threshold, at least 1000 ms: 10000 gives 5000, 1500 gives 1000.
    val period = (opts.io.flushThreshold / 2) max 1000L
    flusher.scheduleAtFixedRate(new RepositoryFlusher(opts.io.flushThreshold, repo2), period, period, TimeUnit.MILLISECONDS)

    // Calls stop first, then sessions, S3 and tasks, so nothing writes while the index is saved
    // and the repository is closed. Each step only logs its failure, so later steps and the unlock
    // still run.
    def stop(): Unit = {
      logger.info("Stopping the server")
      status.writeInfoMessage(Si3Status.Stopping, "Stopping")
      def step(what: String)(f: => Unit): Unit =
        try f catch { case e: Throwable => logger.error(s"Stopping: $what failed: $e", e) }
      step("closing the listeners")(Await.ready(Closable.all(listeners: _*).close(), Duration.fromSeconds(10)))
      step("closing open sessions")(Await.ready(iface.cleanup(), Duration.fromSeconds(30)))
      step("stopping S3")(S3.Control.stop())
      step("stopping the tasks")(Await.ready(server.plumbing.stopTM(Duration.fromSeconds(30))(DefaultTimer)))
      flusher.shutdown()
      step("saving the main index") {
        repo2.flush()
        // After the flush, the end of the data range tells the next boot where incremental
        // indexing starts.
        val maxOffset = repo2.fullSnapshot.range.until
        // The index is written to the tmp file first and then replaces the saved one.
        PageHashDb.replace(paths.indexFile, paths.indexTmpFile, PageHashHeader(1, params, Some(maxOffset)), bs.segments, _ => ())
      }
      step("closing the repository")(repo2.close())
      step("closing the replication cache")(ThriftReplicationDataInterface.close())
      // The lock is released only after the repository is closed.
      lock.unlock
      status.writeShutdownMessage()
      logger.info("Server stopped")
    }
    // Lets other code trigger the same stop that the shutdown hook runs at the process' end.
    DedupServerInstance.running = Some(() => stop())
    sys.addShutdownHook(stop())
    server
  }
}

/**
 * The key of each data file's encrypted chunks, by file name: the password whose hash the file's header
 * records ("" when it records none); the file being written (no header yet) takes the current password.
 */
private[server] final class DdlKeys(dataDir: java.nio.file.Path, passwords: Seq[String])
  extends scala.collection.AbstractMap[String, String] with Logging {
  private[this] val byHash: scala.collection.immutable.Map[String, String] =
    // Maps each password's hash, written as hex, to the password; equal passwords give one entry.
    passwords.map(p => i2.dedup.repo2.Hexer(i2.dedup.ShaHash(p.getBytes("UTF-8")).value) -> p).toMap
  /**
   * Keys already resolved, safe for concurrent lookups.
   */
  private[this] val known = scala.collection.concurrent.TrieMap.empty[String, String]

  /**
   * A cached key comes first; a name that is not a regular file gives None and is not cached.
   */
  override def get(name: String): Option[String] = known.get(name).orElse {
    val p = dataDir.resolve(name)
    if (!Files.isRegularFile(p)) None
    else {
      val key =
        // A file with no header yet is the one being written and takes the active key.
        if (!Encryption.isDdlHeaderWritten(p)) Encryption.activeKey
        else {
          val hash = Encryption.getPasswordHashFromDDL(p)
          // An empty hash, or one matching no known password (which is logged), gives "".
          if (hash.isEmpty) "" else byHash.getOrElse(hash, {
            logger.error(s"No password known for data file $name (password hash $hash)")
            ""
          })
        }
      // the file being written gets its header at the end; its key stays
      known.put(name, key)
      Some(key)
    }
  }

  /**
   * Iterates only the keys resolved so far.
   */
  override def iterator: Iterator[(String, String)] = known.iterator
  /**
   * Adding or removing returns an immutable copy; the cache itself is unchanged.
   */
  override def +[V1 >: String](kv: (String, V1)): scala.collection.Map[String, V1] = known.toMap + kv
  override def -(key: String): scala.collection.Map[String, String] = known.toMap - key
}
