/*
 * Declares read-only repository access: it allocates page-header and chunk-directory buffers,
 * reads chunks and pages into caller buffers, checks page coverage against a Snapshot, and closes.
 */
package i2.dedup.streaming.repository

import java.nio.ByteBuffer
import i2.dedup.repo2.{PageId, PageDirectory, Chunk, CorruptionException}

trait ReadonlyRepositoryHandle {

  def newPageHeaderBuffer: ByteBuffer

  def newChunkDirBuffer: ByteBuffer

  @throws[CorruptionException]
  def readChunk(buffer: ByteBuffer, offset: Long): Chunk.Type

  def chunkSize(offset: Long): Int

  def readPage(buffer: ByteBuffer, pageId: PageId): Option[PageDirectory]

  @throws[PageNotFoundException]
  def isPageCovered(s: Snapshot, pageId: PageId): Boolean

  def close()
}
