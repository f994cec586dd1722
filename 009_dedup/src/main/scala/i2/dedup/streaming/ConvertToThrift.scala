/*
 * Turns a replication session's tracker state and live metrics into thrift records. Both record
 * builders go through toReplicationStats, which reads the wall clock on each call, so every record
 * carries its own current timestamp.
 */
package i2.dedup.streaming

import i2.dedup.streaming.replication.Metrics
import i2.dedup.repo2.PageId
import i2.dedup.streaming.thrift._
import java.nio.ByteBuffer

object ConvertToThrift {
  /**
   * Lets plain values fill Option fields of the thrift constructors; Option(a) gives None for
   * null.
   */
  implicit private def toOption[A](a: A) = Option(a) // to make ReplicationStats, ObjectMetadata easier to construct

  def toReplicationProcess(s: ReplicationTracker.Session, state: ReplicationProcessState) = {
    val stat = state match {
      case ReplicationProcessState.Waiting => None // no stat collected
      // A waiting session reports no stats; the three listed states take a snapshot.
      case ReplicationProcessState.Running | ReplicationProcessState.FinishedOk | ReplicationProcessState.AbortedByUser =>
        Some(toReplicationStats(s.liveStats))
    }
    ReplicationProcess(1, s.sessionId, state, Some(s.req), stat)
  }

  def toReplicationStats(stat: Metrics.LiveStats) = {
    ReplicationStats(
      startTimestamp = stat.start,
      currentTimestamp = System.currentTimeMillis(),
      rxBytes = stat.rxMdBytes + stat.rxRawBytes,
      txBytes = stat.txBytes,
      progressRawBytes = stat.newRawBytes + stat.dupRawBytes + stat.skippedBytes,
      skippedBytes = stat.skippedBytes,
      skippedChunks = stat.skippedChunks,
      objectSize = stat.objectSize
    )
  }

  def toObjectMetadata(treeHash: Array[Byte], treePageId: PageId, s: ReplicationTracker.Session,
                       state: ReplicationProcessState) = {
    require(treeHash.size == 20)
    require(treePageId > 0)

    val stat = s.liveStats
    val replStat = toReplicationStats(stat)
    // Whole seconds, truncated: a start of 1000 ms and a current time of 4500 ms give runtime 3.
    val runtime = ((replStat.currentTimestamp.get - replStat.startTimestamp.get) / 1000).toInt
    val ctime = (replStat.currentTimestamp.get / 1000).toInt

    // If the object has been successfully replicated then objectSize is known.
    assert(stat.objectSize.isDefined)
    // Fails unless every raw byte up to objectSize was counted as new, duplicate or skipped.
    assert(replStat.progressRawBytes == stat.objectSize, s"${replStat.progressRawBytes} != ${stat.objectSize}")

    ObjectMetadata(
      2:Short,
      stat.newRawChunks + stat.dupRawChunks,
      stat.newRawChunks,
      stat.objectSize.get,
      stat.newRawBytes,
      runtime,
      ctime,
      aborted = Some(state == ReplicationProcessState.AbortedByUser),
      Some(SERVER_VERSION_STRING),
      None,
      Some(GIT_ID_STRING),
      ByteBuffer.wrap(treeHash),
      treePageId,
      Some(s.req),
      Some(replStat)
    )
  }
}
