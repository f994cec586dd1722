/*
 * Declares the contract a dedup streaming server offers to its callers. It covers engine sessions
 * with client stats, object publishing and metadata, page purging and trash deletion, garbage
 * collection, repository repair, replication tasks, fsck, encryption re-key state, DDL info,
 * snapshots, configuration and logging. Most operations return a com.twitter.util.Future, so
 * callers compose on completion instead of blocking. A few answers are synchronous: repository,
 * GC, repair and encryption state, handles, and the status file.
 */
package i2.dedup.streaming.server

import java.nio.ByteBuffer
import java.util.Date

import com.twitter.util.{Future, Try}
import i2.dedup.streaming.engine.Engine
import i2.dedup.streaming.fsck.FsckStatusLogging
import i2.dedup.streaming.repository.{PageTracker, ReadonlyRepositoryHandle, RepositoryHandle}
import i2.dedup.streaming.thrift._
import i2.dedup.streaming.{ClientSession, DedupStats, ReplicationTracker, Si3StatusFile}

import scala.collection.Map

trait DedupServer {

  /**
   * The second parameter list is a callback that receives the session's DedupStats together with
   * the Engine.
   */
  def newEngine(sess: ClientSession, pageTracker: PageTracker)(cb: (DedupStats, Engine) => Unit) : Future[Unit]

  def stopEngine(sess: ClientSession, userCanceled:Boolean): Future[DedupStats]

  def publishObject(objectId: String, hdr: DedupImageHeader, kv: Map[String, ByteBuffer]) : Future[String]

  def forcePublishObject(objectId: String, hdr: DedupImageHeader, kv: Map[String, ByteBuffer]) : Future[String]

  /**
   * Unlike the publish methods this is synchronous: a Try wrapping an optional header.
   */
  def refreshObject(objectId: String): Try[Option[DedupImageHeader]]

  def purgePages(): Future[Int]

  def deleteTrash(logfilesOlderThan: Date): Future[Long]

  def repositoryInfo(): RepositoryInfo

  def gcProcessState(): GcProcessState

  /**
   * The GC file limit defaults to -1 when callers omit it; the result nests an optional inner
   * Future[Unit] inside the outer Future.
   */
  def startGc(crypt: Boolean, iGcLastNFiles : Int = -1): Future[Option[Future[Unit]]]

  def recreateGc(gcRecreateMode: GcRecreateMode, filename : Option[String]) : Future[Option[Future[Unit]]]

  def stopGc(): Future[Boolean]

  def currentGcResult: Option[GCStatResult]

  def lastGcResult: GCStatResult

  def startRepositoryRepair(order: RepositoryRepairSourcesOrder, isFullScan: Boolean, range: String, repairSources : String): Future[Option[Future[Unit]]]

  def getRepositoryRepairState(): RepositoryRepairState

  def getRepositoryRepairResult(): RepositoryRepairResult

  def stopRepositoryRepair(): Future[Boolean]

  def flushRepo(): Future[Unit]

  def newHandle(): RepositoryHandle

  def newReadonlyHandle(): ReadonlyRepositoryHandle

  /**
   * The outer Future yields the pair at once, while the inner Future completes with the task
   * itself.
   */
  def startReplicationTask(req: ReplicationRequest) : Future[(String, Future[Unit])] //ProcessId, Task

  def listReplicationTasks() : Future[ReplicationTracker.SessionCollection]

  def abortReplicationTask(processId: String): Future[ReplicationTracker.RequestOrSession]

  // Fsck
  def startFsck(req : FsckRequest) : Future[Option[Future[Unit]]]

  def stopFsck(): Future[Unit]

  def lastFsckSummary(): Future[FsckSummary]

  def fsckLogger(): FsckStatusLogging

  // Encryption re-key
  def encryptionProcessState: EncryptionProcessState

  def encryptionSummary: EncryptionSummary

  // DDL information
  def getDdlInfo() : Future[scala.collection.immutable.Map[String, DdlInfo]]

  def isAnyMissingDataReported(): Boolean

  /**
   * The name marks the snapshot as taken blocking, in contrast to startSnapshot.
   */
  def makePhysicalSnapshotBlocking(req: RepositorySnapshotRequest): Future[RepositorySnapshot]

  def deleteObject(oid: String) : Future[Unit]

  def listObjectIds() : Future[Iterable[String]]

  def getObjectMetadata(oid: String) : Future[(DedupImageHeader, Array[Byte])]

  def putObjectMetadata(oid: String, objectMetadata: ObjectMetadata) : Future[Unit]

  def getSi3StatusFile : Si3StatusFile

  def startTime : Option[Long]

  /**
   * These three logging methods use procedure syntax, so they return Unit and accept any value as
   * the message.
   */
  def debugMsg(msg : Any)

  def infoMsg(msg : Any)

  def errorMsg(msg : Any)

  def startSnapshot(req: RepositorySnapshotRequest) : Future[RepositorySnapshot]

  def stopSnapshot() : Future[Unit]

  def snapshotStatus() : Future[Boolean]

  def getConfiguration() : Future[Configuration]

}
