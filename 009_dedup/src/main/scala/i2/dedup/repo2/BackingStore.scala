package i2.dedup.repo2

import java.nio.ByteBuffer
import java.nio.file.Path

/** Offsets [start, until) of the repository. */
trait DataRange {
  def start: Long
  def until: Long
}

/** Where the pages of a repository are stored. */
trait BackingStore {
  /** The range that holds `offset` and is repaired or removed as a whole. */
  def affectedRange(offset: Long): DataRange

  def stats: BackingStore.Stats

  /** The stored chunks from `startOffset` (or the start) up to the current end. */
  def mkSnapshot(startOffset: Option[Long]): BackingStoreSnapshot
}

object BackingStore {
  case class Stats(size: Long)

  /** What a repair enumeration reports, in file order, ending with Done. */
  sealed trait RepairType
  case class Lost(offset: Long, bytes: Int, error: Throwable) extends RepairType
  case class Recovered(offset: Long, chunk: Chunk.Type) extends RepairType
  case object Done extends RepairType
}

/** Reads chunks of a backing store; one per thread. */
trait BackingStoreHandle {
  /** Copies the chunk at `offset` into `buffer`; the chunk returned refers to it. */
  def readChunk(buffer: ByteBuffer, offset: Long): Chunk.Type

  /** The page directory of the page at `offset`. */
  def readPageDirectory(buffer: ByteBuffer, offset: Long): PageDirectory

  /** Every page of every data file with its offset. */
  def allPages(cb: (PageId, Long) => Unit): Unit

  def close(): Unit
}

/** A fixed range [startOffset, maxOffset) of a backing store. */
trait BackingStoreSnapshot {
  def startOffset: Long
  def maxOffset: Long
  /** The data file, for a snapshot of one. */
  def path: Option[Path]
  def enumerate(cb: (Long, Chunk.Type) => Unit): Unit
  /** One snapshot per data file. */
  def segments: Seq[BackingStoreSnapshot]
}
