/*
 * Runs one object upload as a chain of single-message receives on the session broker, where each
 * handler calls run again with the updated work queue and append counter, so messages are handled
 * strictly one after another. Hashes messages sort incoming chunk hashes into already-stored
 * chunks, which are linked in place, and new chunks, which are flagged in a returned bitset.
 * Append messages then supply those new chunks in the same order, and each is checked against its
 * queued hash before engine.append. End cleans up the engine, builds a header and publishes it,
 * and receives nothing further.
 */
package i2.dedup.streaming

import java.nio.ByteBuffer
import java.util

import com.twitter.util.{Future, Try}
import i2.dedup.repo2.Hexer
import i2.dedup.streaming.engine.Engine
import i2.dedup.streaming.repository.PageTracker
import i2.dedup.streaming.thrift.{DedupImageHeader, Issue246Exception}
import i2.dedup.streaming.util.{AsyncIO, UnexpectedMessage}
import i2.dedup.{BufferedBitset, ShaHash}

import scala.collection.immutable.Queue

private object WriteActor {
  /**
   * One pending step of the upload, kept in stream order so links and appends reach the engine in
   * the client's chunk order.
   */
  private sealed trait StreamingWork
  private final case class ExistingChunk(hash: Array[Byte], pageId: Long, length: Int) extends StreamingWork
  private final case class NewChunk(h: ShaHash) extends StreamingWork
}

class WriteActor(protected val sess: ClientSession, engine: Engine, stats: DedupStats, tryPublish: (String, DedupImageHeader, scala.collection.Map[String, ByteBuffer]) => Future[String]) extends ClientSessionLogging {
  import WriteActor._

  def ignite() {
    // The counter starts at 1, so the first Append must carry appendId 1.
    run(Queue.empty, 1)
    info(s"Starting Object upload. engine=${sess.broker}")
  }

  /**
   * work holds chunks not yet written, in stream order, and its head is always a NewChunk between
   * messages. appendCounter is the appendId the next Append must carry.
   */
  private[this] def run(work: Queue[StreamingWork], appendCounter: Long) {
    sess.broker.recv {
      case Hashes(hashes, result) =>
        AsyncIO.read {
          // One bit per 20-byte hash. A set bit tells the client that chunk must be sent with
          // Append.
          val summary = BufferedBitset(hashes.remaining() / 20)
          var index = -1
          val work1 = hashIterator(hashes).foldLeft(work) {
            case (queue, h) =>
              index += 1
              engine.lookup(h).flatMap {
                case (pageId, length) =>
                  // A chunk on a page locked by GC is not linked. It falls through to getOrElse
                  // and is treated as new.
                  if (engine.isPageLocked(pageId)) {
                    info(s"Cannot create reference to ${h.readingHash()}. Page $pageId is locked by GC, raw chunk will be created instead")
                    None // linkToChunk to locked page - NO
                  } else {
                    stats.incrementTotalChunks(length)
                    Some(queue.enqueue(ExistingChunk(h.value, pageId, length)))
                  }
              }.getOrElse {
                summary.set(index)
                queue.enqueue(NewChunk(h))
              }
          }
          // Example: if the queue is [Existing A, New B, Existing C], A is linked now, and C waits
          // until B is appended.
          val work2 = consumeExistingChunks(work1)
          run(work2, appendCounter)
          // The bitset's buffer becomes the value of the read and is proxied to the Hashes result.
          summary.buffer
        } onFailure { e =>
          error(s"Failed to process hashes() request: $e", e)
        } proxyTo result

      case Append(chunk: ByteBuffer, appendId, errorPromise) =>
        // Appends must arrive numbered 1, 2, 3… with no gaps or repeats. Anything else aborts the
        // receive.
        if (appendId != appendCounter) {
          error(f"Found Issue 246 condition: appendId = $appendId%d != appendCounter = $appendCounter%d")

          throw new Issue246Exception()
        }

        stats.incrementTotalChunks(chunk.remaining())
        // The head must be a NewChunk because consumeExistingChunks always leaves one there.
        val (NewChunk(h), work1) = work.dequeue
        val found: Array[Byte] = ShaHash(chunk).value
        // Compares the stored hash with the SHA of the bytes actually received, and logs the first
        // six bytes of each plus the rest of the queue on mismatch.
        if (!java.util.Arrays.equals(h.value, found)) {
          error("Found Issue 246 condition!")
          error(f"Issue 246 got hash: ${h.value(0)}%02x${h.value(1)}%02x${h.value(2)}%02x${h.value(3)}%02x${h.value(4)}%02x${h.value(5)}%02x, expected: ${found(0)}%02x${found(1)}%02x${found(2)}%02x${found(3)}%02x${found(4)}%02x${found(5)}%02x")
          work1.foreach {
            case NewChunk(wh)                => error(f"Issue 246: enqueued NewChunk(): ${wh.value(0)}%02x${wh.value(1)}%02x${wh.value(2)}%02x${wh.value(3)}%02x${wh.value(4)}%02x${wh.value(5)}%02x")
            case ExistingChunk(hash, _, _) => error(f"Issue 246: enqueued ExistingChunk(): ${hash(0)}%02x${hash(1)}%02x${hash(2)}%02x${hash(3)}%02x${hash(4)}%02x${hash(5)}%02x")
          }
          throw new Issue246Exception()
        }

        engine.append(h, chunk) onSuccess { _ =>
          // The next receive starts only after the append succeeds. On failure run is not called
          // again, and the error goes to errorPromise.
          run(consumeExistingChunks(work1), appendCounter + 1)
        } onFailure { e =>
          errorPromise.setException(e)
          error(s"Failed to append chunk: $e", e)
        }

      case GetStats(result) =>
        result.setValue(stats)
        run(work, appendCounter)

      case End(result, userCanceled) =>
        // cleanup yields the object's tree hash and page id, which are turned into the header that
        // gets published.
        engine.cleanup() map { case (hash, pageId) =>
          stats.endlife()
          debug(f"Wrote object ${hash(0)}%x${hash(1)}%x${hash(2)}%x${hash(3)}%x${hash(4)}%x${hash(5)}%x / $pageId%d")

          val hdr = ImageHeaderIO.hdr(stats, hash, pageId, userCanceled)
          (hdr, hash, pageId, userCanceled)
        } flatMap { hdr =>
          tryPublish(sess.objectId, hdr._1, sess.kv) map { publishedOid =>
            info(f"Object upload finished. objectId=${
              publishedOid
            } stats=[$stats] treeHash=${
              Hexer(hdr._2, 20)
            } pageId=${hdr._3}%d userCanceled=${hdr._4}")

            // The tracker is closed under the id returned by publishing, which may differ from
            // sess.objectId.
            PageTracker.closeTracker(publishedOid)

            val compressed = engine.compressionEffect
            info(s"Bytes saved w/ compression: $compressed")

            stats
          }
        } onFailure { e =>
          error(s"Failed to finish dedup run $e", e)
        } proxyTo result

      case Snapshot(result) =>
        // Try catches a throwing snapshot, so the failure reaches the caller and the loop keeps
        // running.
        Future.const(Try(engine.snapshot())) proxyTo result
        run(work, appendCounter)

      case illegal =>
        error(f"Got illegal message: $illegal%s")

        // No run call follows, so the session stops receiving.
        throw UnexpectedMessage(illegal)
    } sync()
  }

  private[this] def hashIterator(hashes: ByteBuffer) = new Iterator[ShaHash] {
    // Trailing bytes shorter than one hash are ignored.
    def hasNext(): Boolean = hashes.remaining() >= 20

    def next(): ShaHash = {
      val buf = new Array[Byte](20)
      hashes.get(buf)
      new ShaHash(buf)
    }
  }

  // Links the leading existing chunks of the queue, stopping at the first new chunk.
  private def consumeExistingChunks(work: Queue[StreamingWork]): Queue[StreamingWork] = {
    if (work.nonEmpty) {
      val (res, rest) = work.dequeue

      res match {
        case ExistingChunk(hash, pageId, length) =>
          // The page is referenced before linking, which ties the link to that page in the
          // tracker.
          engine.pageTracker.reference(pageId)
          engine.linkToChunk(hash, pageId, length)

          consumeExistingChunks(rest)

        case _ =>
          work
      }
    } else {
      work
    }
  }

}
