package i2.dedup.streaming.replication

import java.nio.ByteBuffer

import com.twitter.concurrent.Spool
import com.twitter.util.Future
import i2.dedup.repo2._
import i2.dedup.streaming.util.AsyncIO

/** The stages that walk the source object's tree. */
object Fetcher {
  import ReplicationMsg._

  /** Reads a tree node of the source: its chunk directory. */
  type Replicator = (Array[Byte], PageId) => Future[ChunkDir]

  def replicate(client: ReplicationDataInterface): Replicator = (hash, pageId) =>
    client.getSingleChunkBinary(ByteBuffer.wrap(hash), pageId).map(DefaultFormatter.chunkDir)

  /**
   * Resolves each Tree: a node stored here already becomes Skipped; any other is fetched and its
   * entries become Tree (walked in turn), Linked (data chunks stored here) and Missing ones.
   */
  def dedup(lookup: MainIndexDedupProcess.Lookup, fetch: Replicator): ReplicationMsg => Future[Spool[ReplicationMsg]] = {
    def resolve(msg: ReplicationMsg): Future[Spool[ReplicationMsg]] = msg match {
      case Tree(hash, pageId, _) =>
        AsyncIO.read(lookup.tree(hash)).flatMap {
          case Some(leaves) => Future.value(Skipped(leaves) *:: Future.value(Spool.empty[ReplicationMsg]))
          case None =>
            fetch(hash, pageId)
              .flatMap(dir => AsyncIO.read(entries(lookup, hash, pageId, dir)))
              .flatMap(es => Spool.fromSeq(es).flatMap(resolve))
        }
      case other => Future.value(other *:: Future.value(Spool.empty[ReplicationMsg]))
    }
    resolve
  }

  private[this] def entries(lookup: MainIndexDedupProcess.Lookup, parent: Array[Byte], parentPageId: PageId,
                            dir: ChunkDir): Seq[ReplicationMsg] = {
    val out = Vector.newBuilder[ReplicationMsg]
    var prev = 0L
    var index = -1
    dir.sample(1) { case (hash, pageId, total, ctype) =>
      index += 1
      val bytes = total - prev
      prev = total
      out += (
        if (ctype == ChunkType.Refs) Tree(hash, pageId, bytes)
        else lookup.chunk(hash) match {
          case Some((local, _)) => Linked(hash, local, bytes.toInt)
          case None => Missing(parent, parentPageId, index, hash, bytes.toInt, dir.length)
        })
    }
    out.result()
  }
}
