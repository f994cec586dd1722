/*
 * Declares a read-write repository handle. It creates formatters, including a replacement
 * formatter for an existing page, and reads chunks, pages and directories into caller buffers. It
 * also answers page offset, overwrite, reference, lock and tracking queries, and removes a page's
 * entries from an indexing Strategy.
 */
package i2.dedup.streaming.repository

import java.nio.ByteBuffer
import i2.dedup.repo2.{PageId, PageDirectory, Formatter, Chunk, CorruptionException}
import i2.dedup.streaming.indexing.Strategy

trait RepositoryHandle {

  def newFormatterBuffer: ByteBuffer

  def newFormatter(formatterBuffer: ByteBuffer): Formatter

  def replacementFormatter(formatterBuffer: ByteBuffer, pageId: PageId): Formatter

  @throws[CorruptionException]
  def readChunk(buffer: ByteBuffer, offset: Long): Chunk.Type

  def newPageHeaderBuffer: ByteBuffer

  @throws[PageNotFoundException]
  @throws[CorruptionException]
  def readPage(buffer: ByteBuffer, pageId: PageId): Option[PageDirectory]

  @throws[PageNotFoundException]
  def pageOffset(pageId: PageId): Option[Long]

  @throws[PageNotFoundException]
  def pageOverwritten(pageId: PageId, offset: Long): Boolean

  def referencePage(pageId: PageId): Boolean

  def isPageLocked(pageId: PageId): Boolean

  def isTrackingEnabled: Boolean

  def newChunkDirBuffer: ByteBuffer

  @throws[CorruptionException]
  def readDirectory(buffer: ByteBuffer, offset: Long): Option[PageDirectory]

  @throws[PageNotFoundException]
  def unindexPage(pageId: PageId, dir: PageDirectory, index: Strategy): Unit

  /**
   * A callback with the same (Long, Chunk.Type) shape as the one Snapshot.foreach takes.
   */
  type ChunkVisitor = (Long, Chunk.Type) => Unit

  def close()
}
