package i2.dedup.streaming

import java.nio.ByteBuffer

import com.twitter.scrooge.CompactThriftSerializer
import i2.dedup.repo2.PageId
import i2.dedup.streaming.thrift.{DedupImageHeader, ObjectMetadata}

/**
 * The header of a stored object: built at the end of a backup, and kept as compact-thrift bytes
 * (the object files of the repository, the recreate files).
 */
object ImageHeaderIO {
  val Version: Short = 1

  private[this] object Serializer extends CompactThriftSerializer[DedupImageHeader] {
    val codec = DedupImageHeader
  }

  def hdr(stats: DedupStats, treeHash: Array[Byte], pageId: PageId, userCanceled: Boolean): DedupImageHeader =
    DedupImageHeader(
      version = Version,
      stat = ObjectMetadata(
        version = Version,
        totalChunks = stats.totalChunks,
        newChunks = stats.newChunks,
        totalBytes = stats.totalBytes,
        newBytes = stats.newBytes,
        runtime = stats.runtimeSeconds,
        ctime = TimeUtil.seconds,
        aborted = Some(userCanceled),
        creatorVersion = Some(SERVER_VERSION_STRING),
        gitId = Some(GIT_ID_STRING),
        treeHash = ByteBuffer.wrap(treeHash.clone()),
        treePageId = pageId))

  def apply(h: DedupImageHeader): Array[Byte] = Serializer.toBytes(h)

  def read(bytes: Array[Byte]): DedupImageHeader = Serializer.fromBytes(bytes)
}
