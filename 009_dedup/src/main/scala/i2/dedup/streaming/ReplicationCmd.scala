/*
 * Replicates one object for a session. It reads the remote metadata, builds a lookup over local
 * metadata and raw data, and turns the remote hash tree into a spool that is deduplicated and
 * grouped. That spool is then written through a Strategy session. makeSpool needs the metadata
 * that remoteMetadata returns, and cleanup releases what the constructor opened.
 */
package i2.dedup.streaming

import com.twitter.util.Future
import com.twitter.util.Try
import com.twitter.concurrent.Spool

import i2.dedup.util._
import i2.dedup.repo2.Constants
import i2.dedup.streaming.newgc.GcIndex
import i2.dedup.streaming.server.DedupServer
import i2.dedup.streaming.thrift.ObjectMetadata
import i2.dedup.streaming.thrift.ReplicationProcessState
import i2.dedup.streaming.replication._
import ReplicationTracker._

private final class ReplicationCmd (
  s: Session,
  metadata: GcIndex,
  rawdataIS: indexing.Strategy,
  server: DedupServer,
  client: ThriftReplicationClient)
extends Logging {

  import MainIndexDedupProcess.{CombinedLookup, MetadataLookup, RawdataLookup}
  import StreamMsg._

  private val handle = server.newHandle()
  private val mdlookup = new MetadataLookup(metadata)
  private val rawlookup = new RawdataLookup(handle, rawdataIS)

  def cleanup(): Unit = {
    // Each step is wrapped in Try, so a failure in the first step is only logged and the handle
    // still closes.
    Try(rawlookup.cleanup()) onFailure { e =>
      logger.error("Failed to cleanup rawlookup: " + e)
    }
    Try(handle.close()) onFailure { e =>
      logger.error("Failed to close handle: " + e)
    }
  }

  def remoteMetadata() = {
    client.getObjectMetadata(s.req.oid) map { metadata =>
      (metadata, getHash(metadata), metadata.treePageId)
    }
  }

  // copies the 20-byte root hash out of the metadata
  private[this] def getHash(metadata: ObjectMetadata): Array[Byte] = {
    val root = new Array[Byte](20)
    // duplicate reads through a separate position, so the metadata buffer's own position stays
    // unchanged.
    metadata.treeHash.duplicate.get(root)
    root
  }

  def makeLookup(): MainIndexDedupProcess.Lookup = {
    new CombinedLookup(mdlookup, rawlookup)
  }

  def makeSpool(lookup: MainIndexDedupProcess.Lookup, metadata: ObjectMetadata) = {
    // First the dedup fetcher, built on the lookup and a client replicator, is applied; then a
    // grouper sized by REPLICATION_BUFFER.
    Strategy.makeSpool(getHash(metadata), metadata.treePageId, metadata.totalBytes) flatMap { spool =>
      val replicator = Fetcher.replicate(client)
      val dedup = Fetcher.dedup(lookup, replicator)
      spool.flatMap(dedup)
    } flatMap { spool =>
      val grouper = Grouper(client, Constants.REPLICATION_BUFFER)
      spool.flatMap(grouper)
    }
  }

  def replicate(writer: RIObjectWriter, spool: Spool[ReplicationMsg]): Future[Option[ObjectMetadata]] = {
    val spoolPlusStats = spool.map { msg =>
      s.mcollector.update(msg)
      msg
    }
    val s1 = new Strategy.Session(s.sessionId, writer)
    Strategy.apply(s1, spoolPlusStats, s.cstrm()) map { r2 =>
      // A None from Strategy stays None, and a Some becomes metadata marked FinishedOk.
      r2.map { case (pageId, hash) =>
        ConvertToThrift.toObjectMetadata(hash, pageId, s, ReplicationProcessState.FinishedOk)
      }
    }
  }
}

private object ReplicationCmd {
  val MaxHistorySize = 10
  /**
   * Keeps the newest record first, capped at MaxHistorySize: with 10 existing entries, the result
   * is the new record plus the first 9.
   */
  def buildHistory(history: Option[Seq[thrift.ProvenanceRecord]], pi: thrift.ProvenanceRecord) = history match {
    case None => Seq(pi)
    case Some(h) if h.length < MaxHistorySize => pi +: h
    case Some(h) => pi +: h.take(MaxHistorySize - 1)
  }
}
