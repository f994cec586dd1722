package i2.dedup.streaming.replication

import java.nio.ByteBuffer

import i2.dedup.ShaHash
import i2.dedup.repo2.PageId

/**
 * The elements of a replication stream, in the object's order. Pages of Tree and Missing are the
 * source's, pages of Linked and Skipped this repository's.
 */
sealed trait ReplicationMsg

object ReplicationMsg {
  /** The object holds `objectSize` bytes of data. */
  final case class Begin(objectSize: Long) extends ReplicationMsg

  /** A tree node of the source, holding `bytes` bytes of data. */
  final case class Tree(hash: Array[Byte], pageId: PageId, bytes: Long) extends ReplicationMsg

  /** A data chunk stored here already. */
  final case class Linked(hash: Array[Byte], pageId: PageId, length: Int) extends ReplicationMsg

  /** The data chunks (hash, page, length) of a tree node stored here already. */
  final case class Skipped(leaves: Seq[(Array[Byte], PageId, Int)]) extends ReplicationMsg

  /** A data chunk to fetch: entry `index` of the `entries` of the source's tree node `parent` on `parentPageId`. */
  final case class Missing(parent: Array[Byte], parentPageId: PageId, index: Int, hash: Array[Byte], length: Int, entries: Int)
    extends ReplicationMsg

  /** A data chunk fetched from the source; `written` is called once it is stored. */
  final case class Fetched(hash: ShaHash, data: ByteBuffer, written: () => Unit) extends ReplicationMsg

  /** The end of the object. */
  case object Finish extends ReplicationMsg
}
