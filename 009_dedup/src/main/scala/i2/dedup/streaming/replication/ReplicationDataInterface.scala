package i2.dedup.streaming.replication

import java.nio.ByteBuffer

import com.twitter.util.Future
import i2.dedup.repo2.PageId

/**
 * What a server hands out to the servers that replicate from it: a chunk by its hash and page (a
 * tree node as its chunk directory, a data chunk as its raw bytes), and the data chunks of a tree
 * node that the filter's bits select, one after the other.
 */
trait ReplicationDataInterface {
  def getSingleChunkBinary(hashRaw: ByteBuffer, pageId: PageId): Future[ByteBuffer]

  def getChunksFromTree(hashRaw: ByteBuffer, pageId: PageId, filter: ByteBuffer): Future[ByteBuffer]
}
