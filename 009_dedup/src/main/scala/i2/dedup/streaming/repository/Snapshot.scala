/*
 * Describes a snapshot: its data range, maximum page id, chunk traversal and backing-store
 * segments.
 */
package i2.dedup.streaming.repository

import i2.dedup.repo2.{BackingStoreSnapshot, DataRange, Chunk}

trait Snapshot {
  def range: DataRange
  def maxPageId: Long
  def foreach(cb: (Long, Chunk.Type) ⇒ Unit): Unit
  def segments: Seq[BackingStoreSnapshot]
}
