/*
 * Rewrites a page's metadata so that chunk-dir references point at the page the GcIndex lists as
 * current owner. apply times and wraps rewritePage, which reads each chunk dir through readCDir
 * and rebuilds it in rewriteCDir. It then appends the result to the formatter with its hash. Two
 * buffers are reused across entries, and the rewritten buffer is overwritten by the next entry.
 */
package i2.dedup.streaming.repository

import java.nio.ByteBuffer
import java.util

import i2.dedup.ShaHash
import i2.dedup.metric.Helper
import i2.dedup.repo2.Chunk.Refs
import i2.dedup.repo2._
import i2.dedup.streaming.newgc.GcIndex
import i2.dedup.util.Logging

import scala.util.Try

final class MetadataRewriter(gcIndex: GcIndex, handle: ReadonlyRepositoryHandle) extends Logging {

  private[this] val chunkDirBuffer = handle.newChunkDirBuffer
  private[this] val rewriteBuffer = handle.newChunkDirBuffer

  /**
   * Yields page.length on success. Read failures, non-Refs chunks and failed assertions become a
   * Failure, and latency is recorded either way.
   */
  def apply(formatter: Formatter, page: PageDirectory, keep: MetadataRewriter.ChunkFilter = (_, _) => true): Try[Int] = {
    Helper.time(Metric.pagePostDeDupeLatency) {
      Try(rewritePage(formatter, page, keep))
    }
  }

  private[this] def rewritePage(formatter: Formatter, page: PageDirectory, keep: MetadataRewriter.ChunkFilter): Int = {
    val pageId = page.pageId
    page.sample(1) {
      // Entries rejected by keep are not appended at all. The default filter accepts every entry.
      metaData => if (keep(metaData.hash, pageId)) {
        logger.debug("Re-writing %d / %02x%02x%02x%02x".format(pageId, metaData.hash(0), metaData.hash(1), metaData.hash(2), metaData.hash(3)))
        val cdirBuffer = rewriteCDir(readCDir(metaData.offset, chunkDirBuffer))
        // Hashes the rewritten chunk-dir bytes, since their content differs from the original.
        val contentHash = ShaHash(cdirBuffer).value

        formatter.appendMeta(metaData.hash, contentHash, cdirBuffer)
      }
    }
    // Returns the page length whatever number of entries were kept or rewritten.
    page.length
  }

  /**
    * Rewrite chunkDir re-wiring references to their current owner
    */
  private[this] def rewriteCDir(cdir: ChunkDir): ByteBuffer = {
    rewriteBuffer.clear()
    // Keeps the original flags so that only page ids change.
    val newCdir = DefaultFormatter.chunkDirFormatter(0L, rewriteBuffer, cdir.flags)

    cdir.sample(1) {
      (hash, pageId, offset, ctype) =>
        ctype match {
          case ChunkType.Refs =>
            // Only a known owner on another page re-points an entry. For example, a hash recorded
            // at page 7 that the index maps to page 12 is appended with 12. Offset and type stay
            // as they were.
            gcIndex.lookup(hash) match {
              case Some(otherPage) if otherPage != pageId =>
                logger.debug("Re-wiring entry %02x%02x%02x%02x %d -> %d".format(hash(0), hash(1), hash(2), hash(3), pageId, otherPage))
                newCdir.append(hash, otherPage, offset, ctype)
              case Some(_) =>
                logger.debug("Not re-wiring entry. hash %02x%02x%02x not safe at page %d".format(hash(0), hash(1), hash(2), pageId))
                newCdir.append(hash, pageId, offset, ctype)
              case _ =>
                newCdir.append(hash, pageId, offset, ctype)
            }
          case _ =>
            newCdir.append(hash, pageId, offset, ctype)
        }
    }

    // The content hash from finish is discarded, and rewritePage computes its own.
    val (contentHash, result) = newCdir.finish(0L, cdir.leadId)

    // skip past the chunk header
    result.position(result.position() + DefaultFormatter.HEADER_SIZE)

    // Parses a read-only view so result's position is unaffected, then checks that length and
    // leadId survived.
    val next = DefaultFormatter.chunkDir(result.asReadOnlyBuffer())
    assert(next.length == cdir.length)
    assert(util.Arrays.equals(next.leadId, cdir.leadId))

    result
  }

  private[this] def readCDir(offset: Long, buffer: ByteBuffer) = {
    buffer.clear()

    handle.readChunk(buffer, offset) match {
      case Refs(body) =>
        DefaultFormatter.chunkDir(body)
      case other =>
        throw new IllegalChunkTypeException(Chunk.ctype(other))
    }
  }
}

object MetadataRewriter {
  /**
   * Takes the entry's hash and the page id, and returns true to rewrite the entry.
   */
  type ChunkFilter = (Array[Byte], PageId) => Boolean
}
