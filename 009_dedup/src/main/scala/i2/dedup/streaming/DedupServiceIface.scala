/*
 * Implements the Thrift DedupService endpoints on top of one DedupServer, mostly by tracing each
 * command and delegating to the server. Upload and recovery sessions live in a 16-slot table.
 * startDedup or startRecover claim a slot id. append, testHashes, flushDedup, recover, skip and
 * rewind find the session by that id and send a message to its Broker. close, closeKv and cleanup
 * take the session out of the table and stop its engine. Read-only helpers open a fresh repository
 * handle for each call on the read pool. S3 calls go through the S3 bridge, and most pass through
 * wrapExceptionForS3AndLog, which turns any failure into an S3IllegalStateException.
 */
package i2.dedup.streaming

import java.io.File
import java.lang.management.ManagementFactory
import java.nio.ByteBuffer
import java.util.Date

import com.twitter.concurrent.Broker
import com.twitter.scrooge.ThriftStruct
import com.twitter.util._
import i2.dedup.repo2.ChunkDir
import i2.dedup.repo2.fs.DiskSpaceTooLowException
import i2.dedup.streaming.bridge.ScalaBridge.{S3, S3IsNotWorkingException, ScalaFutureOpts}
import i2.dedup.streaming.bridge.ScalaBridge.imports.ec
import i2.dedup.streaming.recovery.ReadSession
import i2.dedup.streaming.repository.{ReadonlyRepositoryHandle, _}
import i2.dedup.streaming.s3.data.DataFilesDownloader
import i2.dedup.streaming.server.{DedupServer, DedupServerInstance}
import i2.dedup.streaming.thrift._
import i2.dedup.streaming.util.AsyncIO
import i2.dedup.util.Logging

import scala.collection.JavaConverters._

/**
 * s receives almost every call. The session table, the counter and the metric updates below belong
 * to this instance, so session ids are only unique within it.
 */
class DedupServiceIface(s: DedupServer, val kvs: KvStore, val oks: ObjectKvStore, serverOptions: ServerOptions)
  extends DedupService.MethodPerEndpoint
  with ThriftReplicationDataInterface
  with KvServerInterface with ObjectKvServerInterface
  with Logging
{
  /**
   * Opens a new read-only handle on the AsyncIO read pool for each call and closes it in the
   * finally block, even when fn throws. fn must therefore finish all use of the handle before it
   * returns.
   */
  final override protected def withROHandle[A](fn: ReadonlyRepositoryHandle => A): Future[A] =
    AsyncIO.read {
      val handle = s.newReadonlyHandle
      try {
        fn(handle)
      }
      finally {
        handle.close()
      }
    }

  /**
   * Same handle lifecycle as withROHandle, with the constructor's serverOptions also passed to fn.
   */
  final override protected def withServerOptionAndROHandle[A](fn: (ReadonlyRepositoryHandle, ServerOptions) => A): Future[A] =
    AsyncIO.read {
      val handle = s.newReadonlyHandle
      try {
        fn(handle, serverOptions)
      }
      finally {
        handle.close()
      }
    }

  /**
   * Session ids are indexes into this 16-slot array. The counter below is the id handed out last;
   * the next one is the first empty slot after it, so a closed session's slot is used again.
   */
  private val sessions = Array.fill[Option[ClientSession]](16)(None)
  /**
   * Starting at -1 makes the first search begin at slot 0, because (-1 + 1) % 16 = 0.
   */
  private var sessionCounter = -1

  /**
   * Scans the 16 slots once, starting just after the last id handed out and wrapping around. For
   * example, with counter 3 and slots 4 and 5 taken, it returns 6 and sets the counter to 6. It
   * returns None only when every slot is filled. It does not store anything in the slot; the
   * caller does that.
   */
  private[this] def nextSessionId(): Option[Int] = synchronized {
    (1 to sessions.length).map(i => (sessionCounter + i) % sessions.length).find(sessions(_).isEmpty).map { id =>
      sessionCounter = id
      id
    }
  }

  /**
   * currentPuts rises when an upload engine is started and falls in close, so this reports the
   * number of open upload sessions.
   */
  def getActiveBackupNumber(): Future[Long] = {
    Future.value(ServerMetric.currentPuts.getCount)
  }

  /**
   * currentGets rises once a recovery session is registered and falls in close.
   */
  def getActiveRestoreNumber(): Future[Long] = {
    Future.value(ServerMetric.currentGets.getCount)
  }

  override def startDedup(objectId: String): Future[Int] = {
    startDedup(objectId, false)
  }

  override def startDedupWithOverwrite(objectId: String): Future[Int] = {
    startDedup(objectId, true)
  }

  /**
   * Both public start calls end here. The flag only chooses which server publish function the
   * WriteActor gets.
   */
  private[this] def startDedup(objectId: String, withOverwrite: Boolean): Future[Int] = {
    CommandTracer("startDedup", "oid", objectId, "overwrite", withOverwrite)
    System.gc()
    // With no empty slot this throws from the call itself, whereas startRecover returns a failed
    // Future for the same condition.
    val conid = nextSessionId().getOrElse(throw new TooManySessionsException())
    // The broker is the session's only channel: every later call for this conid reaches the
    // WriteActor by sending DedupMsg values on it.
    val broker = new Broker[DedupMsg]
    val sess = ClientSession(objectId, broker, sessionType = ClientSession.Upload, sessionId = conid)

    // The slot is filled before the engine starts, so the id is already taken while the
    // asynchronous start runs. A failed start frees it again below.
    sessions(conid) = Some(sess)

    val publisherFn = if (!withOverwrite) {
      s.publishObject _
    } else {
      s.forcePublishObject _
    }

    // The callback runs once the engine exists: it starts the WriteActor and counts the upload.
    // The returned Future then yields the slot id that the client must pass to every later call.
    s.newEngine(sess, PageTracker.startTracker(sess.objectId)){(stats, engine) =>
      val actor = new WriteActor(sess, engine, stats, publisherFn )
      actor.ignite()
      ServerMetric.currentPuts.inc()
    }.map{_ => conid}
    .onFailure { e =>
      // The slot is cleared only if it still holds this exact session. This avoids wiping a newer
      // session that took the id after this one was closed.
      synchronized { if (sessions(conid).contains(sess)) sessions(conid) = None }
      logger.error(s"startDedup failed for object $objectId (error=$e)", e)
    }
  }
  /**
   * Each call takes the next value of the session's appendCounter, so chunks carry their call
   * order to the WriteActor. The read-only view has its own position and limit, so the actor's
   * reading does not move the caller's buffer. The returned Future completes when the actor takes
   * the message, not when the write finishes.
   */
  def append(conid: Int, chunk: ByteBuffer): Future[Unit] = {
    withAppendSession(conid){ (broker, counter) =>
      val errorPromise = new Promise[Unit]
      val future = broker ! Append(chunk.asReadOnlyBuffer(), counter, errorPromise)

      // listening for errors reported by the async write
      errorPromise.onFailure {
        // Only this error case is handled here: it records an error shutdown message in the status
        // file and exits the server. Other write failures are not acted on in this method.
        case e: DiskSpaceTooLowException =>
          s.getSi3StatusFile.setShutdownMessage(MessageLevel.Error, e.message)
          logger.error("Disk too low, exiting (iface)")
          DedupServerInstance.exit();
      }

      future
    }
  }
  /**
   * The returned Future is the promise that the actor fills with its answer to the hashes. On any
   * failure the session is closed, and the callback waits for that close to finish.
   */
  def testHashes(conid: Int, hashes: ByteBuffer): Future[ByteBuffer] = {
    withSession(conid) { broker =>
      val result = new Promise[ByteBuffer]()
      broker ! Hashes(hashes, result)
      result onFailure { e =>
        Await.result(close(conid))
      }
    }
  }

  override def flushDedup(conid: Int): Future[Unit] = {
    withSession(conid) { broker =>
      val msg = Snapshot(new Promise[Seq[ChunkDir]]())
      // The ! operator binds tighter than before, so the result first waits for the actor to take
      // the Snapshot message and then for its promise. The ChunkDir list is discarded.
      broker ! msg before msg.result.unit
    }
  }

  def close(conid: Int): Future[Unit] = {
    close(conid, false)
  }
  def closeKv(conid: Int, key: String, value: ByteBuffer): Future[Unit] = {
    // An unknown or out-of-range conid skips the map and is reported by close().
    // Only Upload sessions get the map. An empty key still stores an empty map.
    if (0 <= conid && conid < sessions.length && sessions(conid).exists(_.sessionType == ClientSession.Upload)) {
      // The map starts empty, so an empty key leaves it empty.
      var kvMap = scala.collection.Map.empty[String, ByteBuffer]
      if (!key.isEmpty)
        kvMap += (key -> value)
      // The map is set on the session before close removes it from the table.
      sessions(conid).get.setKeyValue(kvMap)
    }
    close(conid, false)
  }
  /**
   * withSession only checks that the slot is filled. The synchronized take-and-clear then ensures
   * that only one of two concurrent closes gets the session; the other gets SessionNotFound.
   */
  private[this] def close(conid: Int, userCanceled: Boolean): Future[Unit] = {
    withSession(conid) {broker =>
      val sess = synchronized {
        val taken = sessions(conid)
        sessions(conid) = None
        taken
      }
      if (sess.isEmpty) {
        Future.exception(new SessionNotFound(conid))
      } else {
        logger.info("Now finishing Dedup sessionId=%d/oid=%s/type=%s".format(
          conid, sess.get.objectId, sess.get.sessionType ))
        // Recovery sessions count against currentGets and the others against currentPuts. The
        // greater-than-zero checks keep a counter from going below zero.
        if (sess.get.sessionType == ClientSession.Recovery) {
          if (ServerMetric.currentGets.getCount() > 0) ServerMetric.currentGets.dec()
        } else {
          if (ServerMetric.currentPuts.getCount() > 0) ServerMetric.currentPuts.dec()
        }
        // userCanceled is false for client close calls and true only when cleanup closes leftover
        // sessions.
        s.stopEngine(sess.get, userCanceled).unit
      }
    }
  }

  def cleanup(): Future[Unit] = {
    CommandTracer("cleanup")

    // Closes every filled slot with userCanceled set to true and joins the results. One failed
    // close makes the joined Future fail, and that failure is logged below. With no open sessions
    // the join completes at once.
    Future.join(for (sid <- 0 until sessions.length if sessions(sid).isDefined) yield {
      val sess = sessions(sid).get
      logger.info("Closing session %s/%d still open.".format(sess.objectId, sid))
      close(sid, true)
    }) onSuccess { _ =>
      logger.debug("cleanup() run successfull")
    } onFailure { e =>
      logger.error(s"cleanup() call failed: $e", e)
    }
  }

  override def startRecover(objectId: String): Future[Int] = {
    CommandTracer("startRecover", "oid", objectId)

    // Unlike startDedup, a full table gives a failed Future here rather than an exception thrown
    // by the call.
    nextSessionId() match {
      case None => Future.exception(new TooManySessionsException())
      // The slot stays empty until the async start succeeds; the ids after it are handed out first.
      case Some(conid) => doStartRecover(conid, objectId, false, serverOptions.skipMode)
    }
  }

  /**
   * Builds a ReadSession on the read pool with its own read-only handle and a Recovery
   * ClientSession bound to conid. It starts reading with skipMode and only then puts the session
   * into the slot and counts the restore.
   */
  private[this] def doStartRecover(conid: Int, objectId: String, retrying: Boolean, skipMode: String): Future[Int] = {

    def startRecoverProcess() = AsyncIO.read {
      logger.info(s"Starting recovery of object $objectId")
      new ReadSession {
        val roHandle = s.newReadonlyHandle
        override val sess = ClientSession(objectId, new Broker[DedupMsg], sessionType = ClientSession.Recovery, sessionId = conid)
        override def readMetadata(oid: String) = s.getObjectMetadata(oid)
        override def pool = AsyncIO.readIo
      }
    }

    startRecoverProcess()
      .flatMap { sess =>
        sess.startRead(skipMode).map { _ =>
          synchronized {
            // The slot was reserved only by the counter, so it is expected to still be empty. A
            // failing assert throws inside map and fails the returned Future.
            assert(sessions(conid).isEmpty)
            sessions(conid) = Some(sess.sess)
          }
          ServerMetric.currentGets.inc()
          conid
        }
      }
      .rescue {
        // A DataRecovery failure restarts the whole start once with retrying set to true. A second
        // failure of any kind reaches onFailure.
        case RecoverableException.DataRecovery(e) if !retrying =>
          logger.warn("Re-trying recovery session start", e)
          doStartRecover(conid, objectId, true, skipMode)
      }
      .onFailure {
        // Only a missing page is reported to MissingDataManager here. A missing object is logged
        // as a warning, and everything else as an error.
        case e: PageNotFoundException =>
          MissingDataManager.reportMissingPage(e.pageId, objectId)
          logger.error(s"Failed to start recovery for object $objectId (error=$e)", e)
        case e: ObjectNotFound =>
          logger.warn("Object {} not found", objectId)
        case e =>
          logger.error(s"Failed to start recovery for object $objectId (error=$e)", e)
      }
  }

  override def recover(conid: Int, howManyBytes: Int): Future[ByteBuffer] = {
    // In an emergency state the call throws before any session lookup, so the caller gets an
    // exception from the call itself rather than a failed Future.
    DedupServerInstance.emergencyState.foreach{ msg =>
      logger.error("Recover is not possible. {}", msg)
      throw new Si3EmergencyStateException(msg)
    }

    withSession(conid) {broker =>
      val result = new Promise[ByteBuffer]()
      // The object id is read only for the log and missing-data reports; it is an empty string if
      // the slot has emptied.
      val objectId = sessions(conid).fold("")(_.objectId)
      broker ! Recover(howManyBytes, result)

      // error handling
      result.onFailure { e =>
        logger.error(s"Recovery run failed for object $objectId (error=$e)", e)
        e match {
          case ee: ChunkNotFoundException =>
            MissingDataManager.reportMissingChunk(ee.pageId, ee.checksum, objectId)
          case ee: PageNotFoundException =>
            MissingDataManager.reportMissingPage(ee.pageId, objectId)
          case _ =>
        }
      }
    }
  }
  /**
   * The Future completes when the actor takes the Skip message; there is no separate result.
   */
  override def skip(conid: Int, skipBytes: Long): Future[Unit] = {
    withSession(conid) { broker =>
      CommandTracer("skip", "conid", conid, "skipBytes", skipBytes)
      logger.debug("skip %d -> %d".format(conid, skipBytes))
      broker ! Skip(skipBytes)
    }
  }
  override def rewind(conid: Int): Future[Unit] = {
    withSession(conid) { broker =>
      CommandTracer("rewind", "conid", conid)
      broker ! Rewind
    }
  }

  override def purgePages(): Future[Int] = s.purgePages()
  override def deleteTrash(logfilesOlderThanDays: Int): Future[Long] = {
    // For example, 30 gives the current time minus 30 days, and that date is passed to
    // deleteTrash.
    val threshold = getDateInPast(logfilesOlderThanDays)
    s.deleteTrash(threshold)
  }

  override def stopService(): Future[Unit] = {
    CommandTracer("stopService")

    // The status file gets an Info-level clean-shutdown message before exit, unlike the Error
    // message written on low disk space in append.
    s.getSi3StatusFile.setShutdownMessage(MessageLevel.Info, "Clean server shutdown")

    logger.info("Exiting, called stopService")
    DedupServerInstance.exit(ReturnCode.Success)
    Future.Done
  }

  override def flushData(): Future[Unit] = {
    CommandTracer("flushData")
    s.flushRepo
  }

  override def getVersion(): Future[String] = {
    CommandTracer("getVersion")
    Future.value(SERVER_VERSION_STRING)
  }

  /**
   * Like withSession, but it also increments the session's appendCounter and passes the new value
   * to f. Only append uses it.
   */
  private[this] def withAppendSession[A](conid: Int)(f: (Broker[DedupMsg], Long) => Future[A]): Future[A] = {
    val sess = if (0 <= conid && conid < sessions.length) {
      sessions(conid)
    } else None

    if (sess.isEmpty) {
      logger.info(s"Illegal Client call. Session not found: $conid")
      Future.exception(new SessionNotFound(conid))
    } else {
      val counter = sess.get.appendCounter.incrementAndGet()
      f(sess.get.broker, counter)
    }
  }

  /**
   * A conid below 0 or at least 16 is treated like an empty slot. Both give a failed
   * SessionNotFound Future, not an exception.
   */
  private def withSession[A](conid: Int)(f: Broker[DedupMsg] => Future[A]): Future[A] = {
    val sess = if (0 <= conid && conid < sessions.length) {
      sessions(conid)
    } else None

    if (sess.isEmpty) {
      logger.info(s"Illegal Client call. Session not found: $conid")
      Future.exception(new SessionNotFound(conid))
    } else {
      f(sess.get.broker)
    }
  }

  override def getRepoLabel(): Future[String] = {
    CommandTracer("getRepoLabel")
    Future.value(s.repositoryInfo.label)
  }

  override def getRepoUuid(): Future[String] = {
    CommandTracer("getRepoUuid")
    Future.value(s.repositoryInfo.uuid)
  }

  override def getRepoPath(): Future[String] = {
    CommandTracer("getRepoPath")
    // A repository without a path reports an empty string.
    Future.value(s.repositoryInfo.path.getOrElse(""))
  }

  override def appendToLogging(level: LogMessageLevel, message_ : String): Future[Unit] = {
    // Twitter's Future.apply runs the body at once and turns a thrown exception into a failed
    // Future. An unlisted level therefore yields a failed UnsupportedLogMessageLevel.
    Future {
      val msg = "API-level append to log: %s".format(message_)
      level match {
        case LogMessageLevel.Debug => s.debugMsg(msg)
        case LogMessageLevel.Info => s.infoMsg(msg)
        case LogMessageLevel.Error => s.errorMsg(msg)
        case _ =>
          throw new UnsupportedLogMessageLevel()
      }
    }
  }

  override def getServerStatus(): Future[ServerStatus] = Future {
    CommandTracer("getServerStatus")

    // Without a repository path, all three disk figures are reported as 0.
    val (usableBytes, freeBytes, totalBytes) = if (s.repositoryInfo.path.isDefined) {
      val f = new File(s.repositoryInfo.path.get)
      (f.getUsableSpace(), f.getFreeSpace(), f.getTotalSpace())
    } else (0L, 0L, 0L)

    // let's clean some sensitive info
    val inputArgs = ManagementFactory.getRuntimeMXBean().getInputArguments().asScala
      .filterNot(x => x.toLowerCase.contains("lockword") || x.contains("optionsfile"))
      .toList

    ServerStatus(
      version = 1,
      indexState = IndexState.Ok,
      serverSoftwareVersion = SERVER_VERSION_STRING_VERBOSE,
      startTime = s.startTime,
      jvmArgs = Some(inputArgs),
      usableSpace = Some(usableBytes),
      freeSpace = Some(freeBytes),
      totalSpace = Some(totalBytes),
      gcProcessState = s.gcProcessState,
      lastGcResult = s.currentGcResult.getOrElse(s.lastGcResult),
      encryptionProcessState = Some(s.encryptionProcessState),
      lastEncryptionResult = Some(s.encryptionSummary),
      repositories = Seq(s.repositoryInfo),
      isAnyMissingDataReported = Some(s.isAnyMissingDataReported),
      activeTasks = Some(ActiveTask(
        backupNum = ServerMetric.currentPuts.getCount,
        restoreNum = ServerMetric.currentGets.getCount,
        replicationNum = Await.result(s.listReplicationTasks).running.size,
        gcNum = s.gcProcessState == GcProcessState.Running
          || s.gcProcessState == GcProcessState.ShutdownRequested,
        fsckNum = Await.result(s.lastFsckSummary()).status == Some(FsckRunStatus.Running),
        repairNum =
          s.getRepositoryRepairState() == RepositoryRepairState.Running
            || s.getRepositoryRepairState() == RepositoryRepairState.ShutdownRequested,
        snapshotNum = Await.result(s.snapshotStatus())
      ))
    )
  }

  /**
   * onFailure only logs, so the caller still receives the original failure.
   */
  override def deleteObject(objectId: String): Future[Unit] = {
    CommandTracer("deleteObject", "objectId", objectId)
    s.deleteObject(objectId).onFailure {
      // Failures that are themselves Thrift structs are logged briefly at info level without the
      // stack trace.
      case t: ThriftStruct => logger.info(s"Failed to delete object ${objectId}")
      case onf: ObjectNotFoundException => logger.info(s"Failed to delete object ${objectId} -- object does not exist.")
      case t => logger.error(s"Failed to delete object ${objectId} (error=$t)", t)
    }
  }

  /**
   * Each pattern is expanded through listImagesFilter, and every delete runs concurrently. handle
   * turns each delete failure into false, so only a failed listing fails the whole result. If an
   * id shows up under two patterns, toMap keeps the later entry.
   */
  def deleteObjectsByPatterns(patterns: Seq[String]): Future[Map[String, Boolean]] = {
    val deleted: Seq[Future[Seq[(String, Boolean)]]] = patterns.map(pattern => {
        CommandTracer("deleteObjects", "pattern", pattern)
        listImagesFilter(pattern).flatMap(objects => {
          Future.collect(objects.map(obj => {
            CommandTracer("deleteObject", "objectId", obj)
            s.deleteObject(obj).map { _ =>
              logger.info(s"Successfully deleted object ${obj}")
              (obj, true)
            } handle {
              case t: ThriftStruct =>
                logger.info(s"Failed to delete object ${obj}")
                (obj, false)
              case onf: ObjectNotFoundException =>
                logger.info(s"Failed to delete object ${obj} -- object does not exist.")
                (obj, false)
              case t =>
                logger.error(s"Failed to delete object ${obj} (error=$t)", t)
                (obj, false)
            }
          }))
        })
      })
    val res = Future.collect(deleted)
    // Convert to Map[String, Boolean]: true if deleted, else false (including error cases)
    val resSeq : Future[Map[String, Boolean]] = res.map(x => x.flatten.toMap)

    // Once all deletes finish, missing-data reports are cleared for the objects mapped to true.
    resSeq.map { m =>
      // Missing-data reports are cleared only for ids whose delete succeeded.
      MissingDataManager.removeMissingByObjectsName(m.filter(_._2).keys.toList)
      m
    }
  }
  override def startFullGc(iGcLastNFiles: Option[Int]): Future[Boolean] = {
    CommandTracer("startFullGc")
    // A missing iGcLastNFiles is passed as -1. The result is true when startGc yields Some.
    s.startGc(crypt = false, iGcLastNFiles = iGcLastNFiles.getOrElse(-1)).map{_.isDefined}
  }
  override def startFullGcCrypt(iGcLastNFiles: Option[Int]): Future[Boolean] = {
    CommandTracer("startFullGcCrypt")
    s.startGc(crypt = true, iGcLastNFiles = iGcLastNFiles.getOrElse(-1)).map{_.isDefined}
  }
  override def recreateGc(gcRecreateMode: GcRecreateMode, filename: Option[String]): Future[Boolean] = {
    CommandTracer(s"recreateGc mode: $gcRecreateMode filename: $filename")
    // The result is true when the server returns Some.
    s.recreateGc(gcRecreateMode, filename).map{_.isDefined}
  }
  override def currentGcState(): Future[GcProcessState] = {
    CommandTracer("currentGcState")
    Future.value(s.gcProcessState)
  }
  override def stopGc(): Future[Boolean] = {
    CommandTracer("stopGc")
    s.stopGc()
  }
  override def lastGCStats(): Future[GCStatResult] = {
    CommandTracer("lastGcstats")
    Future.value(s.lastGcResult)
  }
  override def listReplicationTasks(): Future[ListReplicationTasksResult] = {
    CommandTracer("listReplicationTasks")

    // processes marks each running session as Running. activeTasks carries their session ids and
    // pendingTasks the waiting requests, all taken from one listing.
    for {
      collection <- s.listReplicationTasks
      processes = {
        val engines = collection.running
        engines.map(toReplicationProcess)
      }
    } yield {
      val pending = collection.waiting
      val engines = collection.running
      ListReplicationTasksResult(
        activeTasks = Some(engines.map(_.sessionId)),
        processes = Some(processes),
        pendingTasks = Some(pending)
      )
    }
  }

  private def toReplicationProcess(s: ReplicationTracker.Session): ReplicationProcess =
    ConvertToThrift.toReplicationProcess(s, ReplicationProcessState.Running)

  /**
   * Only the id from the server's pair is returned to the client.
   */
  override def startReplication(req: ReplicationRequest): Future[StartReplicationResult] = {
    CommandTracer("startReplication", "req", req)
    s.startReplicationTask(req)
      .map {
        case (id, _) => StartReplicationResult(id)
      }
      .onSuccess { r =>
        logger.info(s"Replication session ${r.id} request accepted")
      }
  }

  import i2.dedup.streaming.ReplicationTracker.SessionNotFoundException
  override def abortReplication(processId: String): Future[ReplicationProcess] = {
    CommandTracer("abortReplication", "processId", processId)
    s.abortReplicationTask(processId)
      .map {
        // Right means a running session was aborted. Left means only the request was found, and it
        // is returned with state Waiting.
        case Right(session) => ConvertToThrift.toReplicationProcess(session, ReplicationProcessState.AbortedByUser)
        case Left(req) => ReplicationProcess(id = processId, state = ReplicationProcessState.Waiting, req = Some(req))
      }
      .rescue {
        // Only SessionNotFoundException is translated into the Thrift
        // ReplicationSessionNotFoundException; other failures pass through unchanged.
        case _: SessionNotFoundException => Future.exception(new ReplicationSessionNotFoundException(processId))
      }
  }

  override def listImages(): Future[Seq[String]] = {
    CommandTracer("listImages")
    s.listObjectIds.map(_.toSeq)
  }
  override def listImagesFilter(oid: String): Future[Seq[String]] = {
    // The branch only picks the trace label.
    if(!oid.contains("*")) {
      CommandTracer("listImagesFilter")
      Future.apply(Seq(oid))
    } else {
      CommandTracer("listImagesFilter using pattern")
    }

    // Whatever the branch above, the result comes from this filter. '*' becomes the lazy '.*?',
    // and the match must cover the whole id, so "img*" matches "img-01" but not "old-img-01".
    // Other characters in oid match only themselves.
    val p = oid.split("\\*", -1).map(java.util.regex.Pattern.quote).mkString(".*?")
    // Without a '*', the pattern is just the quoted id, so only an identical stored id is
    // returned. An unknown id gives an empty Seq.
    s.listObjectIds.map(_.filter(_.matches(p))).map(_.toSeq)
  }

  override def getObjectMetadata(oid: String): Future[ObjectMetadata] = {
    CommandTracer.trace("getObjectMetadata", "oid", oid)
    s.getObjectMetadata(oid)
     .map{_._1.stat}
      .rescue {
        case e @ ObjectNotFound(_) =>
          logger.warn("Object {} is deleted. Cannot retrieve metadata", oid)
          Future.exception(e)

        case e =>
          logger.error(s"getObjectMetadata($oid) failed: $e", e)
          Future.exception(e)
      }
  }

  override def putObjectMetadata(oid: String, objectMetadata: ObjectMetadata): Future[Unit] = {
    CommandTracer.trace("putObjectMetadata", "oid", oid)
    s.putObjectMetadata(oid, objectMetadata)
  }

  override def startFsck(req: FsckRequest): Future[Boolean] = {
    CommandTracer("startFsck", "req", req)
    s.startFsck(req).map{_.isDefined}
  }

  override def stopFsck(): Future[Unit] = {
    CommandTracer("stopFsck")
    s.stopFsck()
  }

  override def startRepositoryRepair(order: RepositoryRepairSourcesOrder,
                            isFullScan: Boolean, range: String,
                            repairSources: String): Future[Boolean] = {
    CommandTracer("startRepositoryRepair")
    // The result is true when the server returns Some.
    s.startRepositoryRepair(order, isFullScan, range, repairSources).map(_.isDefined)
  }

  override def stopRepositoryRepair(): Future[Boolean] = {
    CommandTracer("stopRepositoryRepair")
    s.stopRepositoryRepair()
  }

  override def lastFsckSummary(): Future[FsckSummary] = {
    CommandTracer("lastFsckSummary")
    s.lastFsckSummary()
  }

  override def getRepositoryRepairResult(): Future[RepositoryRepairResult] = {
    CommandTracer("repositoryRepairResult")
    Future.value(s.getRepositoryRepairResult())
  }

  override def getRepositoryRepairState(): Future[RepositoryRepairState] = {
    CommandTracer("getRepositoryRepairState")
    Future.value(s.getRepositoryRepairState())
  }

  override def getDdlInfo(): Future[Map[String, DdlInfo]] = {
    CommandTracer("getDdlInfo")
    s.getDdlInfo
  }

  override def makePhysicalSnapshotBlocking(req: RepositorySnapshotRequest): Future[RepositorySnapshot] = {
    CommandTracer("makePhysicalSnapshotBlocking", "req", req)
    s.makePhysicalSnapshotBlocking(req)
  }

  def startSnapshot(req: RepositorySnapshotRequest): Future[RepositorySnapshot] = {
    CommandTracer("startSnapshot", "req", req)
    s.startSnapshot(req)
  }

  def stopSnapshot(): Future[Unit] = {
    CommandTracer("stopSnapshot")
    s.stopSnapshot()
  }

  def snapshotStatus(): Future[Boolean] = {
    s.snapshotStatus()
  }

  private def getDateInPast(daysAgo: Int): Date = {
    val calendarObj = java.util.Calendar.getInstance()
    // DAY_OF_YEAR arithmetic rolls over year boundaries, so 10 days before 5 January lands in late
    // December. A negative daysAgo moves the date into the future.
    calendarObj.add(java.util.Calendar.DAY_OF_YEAR, daysAgo * -1)
    calendarObj.getTime()
  }

  override def getConfiguration(): Future[i2.dedup.streaming.thrift.Configuration] = {

    CommandTracer("getConfiguration")

    s.getConfiguration()
  }

  // >>>>>>>>>>>>>>>>>>>> S3 extension

  def s3Status(): Future[S3Status] = Future(S3.Control.status()).wrapExceptionForS3AndLog("s3 status")

  def s3Start(): Future[Boolean] = {
    logger.debug("S3 Start called")
    Try {
      // Try catches a synchronous failure of start(true). That failure becomes an
      // S3IllegalStateException with the original message, without going through
      // wrapExceptionForS3AndLog.
      S3.Control.start(true)
    } match {
      case Return(res) => Future.value(res)
      case Throw(e) =>
        logger.error("Could not enable s3", e)
        Future.exception(new S3IllegalStateException(s"Could not enable s3: ${e.getMessage}"))
    }
  }

  def s3Stop(): Future[Boolean] = {
    logger.debug("S3 Stop called")
    Future(S3.Control.stop()).wrapExceptionForS3AndLog("s3 stop")
  }

  def s3ObjectStatus(): Future[Seq[S3FileMeta]] =
    // A listing failure has already been wrapped once inside s3ObjectList. It is then logged again
    // here and rewrapped, keeping the same message.
    s3ObjectList("*")
      .wrapExceptionForS3AndLog("s3 object status")

  def s3ObjectList(objectFileNamePrefix: String): Future[Seq[S3FileMeta]] =
    // Twitter's Future.apply runs the S3 call on the calling thread and captures any exception it
    // throws as a failed Future.
    Future(S3.Api.listS3ObjectFiles(objectFileNamePrefix))
      .wrapExceptionForS3AndLog("s3 object list")

  override def s3ObjectListAlive(): Future[Seq[S3FileMeta]] =
    Future(S3.Api.listS3ObjectFilesAlive())
      .wrapExceptionForS3AndLog("s3 object list alive")

  def s3ObjectGet(objectFileName: String): Future[S3DownloadObjectsResult] = {
    logger.debug("S3 Object Get '{}' called", objectFileName)
    Future(S3.Api.downloadS3ObjectFile(objectFileName))
      .map { case (res, downloaded) =>
        var published = Map.empty[String, DedupImageHeader]
        var notPublishedError: List[S3FileMeta] = List.empty
        var alreadyExists: List[S3FileMeta] = List.empty

        // Each downloaded file is published to the local repository. Some header means it was
        // published, None means it already exists, and a failure stores the error message in the
        // file's notes.
        downloaded.foreach { meta =>
          s.refreshObject(meta.name) match {
            case Return(Some(header)) => published += meta.name -> header
            case Return(None) => alreadyExists ::= meta
            case Throw(e) =>
              logger.error(s"Could not publish ${meta.name} object to local repo", e)
              notPublishedError ::= meta.copy(notes = Some(e.getMessage))
          }
        }

        logger.info("Successfully published {} objects", published.size)
        if (alreadyExists.nonEmpty) {
          logger.info("Could not publish {} objects since they are already exists in local repo", alreadyExists.size)
        }

        // The lists were built by prepending, so they are reversed to restore download order.
        res.copy(
          published = published,
          downloadedAlreadyExists = alreadyExists.reverse,
          downloadedNotPublishedError = notPublishedError.reverse
        )
      }
      .wrapExceptionForS3AndLog("s3 object get")
  }

  def s3ObjectRemove(objectFileName: String, options: String): Future[Seq[S3FileMeta]] = {
    logger.debug("S3 Object Remove '{}' called [{}]", objectFileName, options)
    Future(S3.Api.removeS3ObjectFiles(objectFileName))
      .wrapExceptionForS3AndLog(s"s3 object remove [$objectFileName]")
  }

  def s3ObjectRemoveTrash(options: String): Future[Seq[S3FileMeta]] = {
    logger.debug("S3 Object Remove Trash called [{}]", options)
    Future(S3.Api.removeObjectFilesTrash())
      .wrapExceptionForS3AndLog(s"s3 object remove trash")
  }

  def s3DataStatus(): Future[S3DataFilesStatus] =
    // This call already returns a Scala Future, which asTwitter converts before it is wrapped.
    S3.Control.dataFilesStatus()
      .asTwitter
      .wrapExceptionForS3AndLog("s3 data status")

  def s3DataList(dataFileName: String, alive: Boolean): Future[Seq[S3FileMeta]] =
    Future(S3.Api.listDataFiles(dataFileName, alive))
      .wrapExceptionForS3AndLog(s"s3 data list [$dataFileName, alive=$alive]")

  def s3DataDownload(dataFileName: String, alive: Boolean): Future[Seq[S3FileMeta]] = {
    logger.debug("S3 Data Start Download '{}' called [alive={}]", dataFileName, alive)
    // Returns the listing as soon as it succeeds. downloadDataFiles is only triggered with that
    // list, and the result does not wait for the download.
    s3DataList(dataFileName, alive)
      .foreach { list =>
        S3.Control.downloadDataFiles(list)
      }
  }

  def s3DataStopDownload(): Future[Unit] = {
    logger.debug("S3 Data Stop Download called")
    // Not passed through wrapExceptionForS3AndLog, so a failure here reaches the caller as it was
    // thrown.
    Future(S3.Control.stopDownload())
  }

  def s3DataRemove(dataFileName: String, options: String): Future[Seq[S3FileMeta]] = {
    logger.debug("S3 Data Remove '{}' called [{}]", dataFileName, options)
    Future(S3.Api.removeDataFiles(dataFileName))
      .wrapExceptionForS3AndLog(s"s3 data remove [$dataFileName]")
  }

  def s3DataRemoveTrash(options: String): Future[Seq[S3FileMeta]] = {
    logger.debug("S3 Data Remove Trash called [{}]", options)
    Future(S3.Api.removeDataFilesTrash())
      .wrapExceptionForS3AndLog(s"s3 data remove trash")
  }

  def s3DataSyncNow(): Future[Unit] = {
    logger.debug("S3 Manual SYNC NOW called")
    Future(S3.Control.syncDataFilesNow())
      .wrapExceptionForS3AndLog(s"s3 sync now")
  }

  def s3Refresh(): Future[Unit] = {
    logger.debug("S3 Refresh called")
    Future(S3.Control.refresh())
      .wrapExceptionForS3AndLog(s"s3 refresh")
  }

  def s3SnapshotStart(force: Boolean): Future[S3SnapshotStatus] = {
    logger.debug("S3 Snapshot called [force={}]", force)
    S3.Control.snapshotStart(force)
      .asTwitter
      .wrapExceptionForS3AndLog(s"s3 snapshot start force=$force")
  }

  def s3SnapshotStatus(): Future[S3SnapshotStatus] = {
    logger.debug("S3 Snapshot Status called")
    S3.Control.snapshotStatus()
      .asTwitter
      .wrapExceptionForS3AndLog(s"s3 snapshot status")
  }

  def s3SnapshotList(pattern: String): Future[Seq[S3FileMeta]] = {
    logger.debug("S3 Snapshot List '{}' called", pattern)
    Future(S3.Api.snapshotList(pattern))
      .wrapExceptionForS3AndLog(s"s3 snapshot list $pattern")
  }

  def s3SnapshotRemove(pattern: String): Future[Seq[S3FileMeta]] = {
    logger.debug("S3 Snapshot Remove '{}' called", pattern)
    Future(S3.Api.snapshotRemove(pattern))
      .wrapExceptionForS3AndLog(s"s3 snapshot remove $pattern")
  }

  def s3SnapshotInfo(name: String): Future[S3Snapshot] = {
    logger.debug("S3 Snapshot Info '{}' called", name)
    // A missing snapshot becomes an S3IllegalStateException, which the wrapper then logs and
    // rewraps with the same message.
    Future(S3.Api.snapshotInfo(name))
      .map { x => x.getOrElse{ throw new S3IllegalStateException(s"Not found snapshot '$name'")}}
      .wrapExceptionForS3AndLog(s"s3 snapshot info $name")
  }

  def s3RemoveEverythingExceptInSnapshots(snapshots: Seq[String]): Future[Seq[S3FileMeta]] = {
    logger.debug("S3 Snapshot Remove Everything except in '{}' called", snapshots.mkString("[", ",", "]"))
    S3.Api.removeEverythingExcept(snapshots)
      .asTwitter
      .wrapExceptionForS3AndLog(s"s3 remove everything except $snapshots")
  }

  def s3DownloadFromSnapshot(name: String): Future[Seq[S3FileMeta]] = {
    logger.debug("S3 Snapshot Download from snapshot '{}' called", name)
    Future(S3.Api.downloadFromSnapshot(name))
        .respond{_ =>  DataFilesDownloader.IsSafeToShutdown = true}
        .wrapExceptionForS3AndLog(s"s3 download from snapshot $name")
  }

  // common exception wrapper for all s3 calls
  implicit class RichTwitterFuture[T](f: Future[T]) {
    /**
     * Every failure becomes an S3IllegalStateException carrying the original message.
     * S3IsNotWorkingException is logged with its message only; all other errors are logged with
     * their stack trace.
     */
    def wrapExceptionForS3AndLog[E <: Throwable](reqName: String): Future[T] = {
      f.rescue {
        case e: S3IsNotWorkingException =>
          logger.error("Cannot perform '{}', because: '{}'", reqName, e.getMessage)
          Future.exception(new S3IllegalStateException(e.getMessage))
        case t =>
          logger.error(s"Exception during `$reqName`", t)
          Future.exception(new S3IllegalStateException(t.getMessage))
      }
    }
  }

  // <<<<<<<<<<<<<<<<<<<< S3 extension end

}
