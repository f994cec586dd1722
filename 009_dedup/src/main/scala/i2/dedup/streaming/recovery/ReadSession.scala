/*
 * Serves a streaming read of one deduplicated object: startRead fetches the object's header and
 * hash through readMetadata, builds a RecoverContext, and then recoverLoop handles one broker
 * message per turn. Each Recover, Skip or Rewind message yields a context that is passed to the
 * next turn, so per-read position is threaded through the loop rather than stored. The cached
 * engine and roHandle are shared by every context the session builds. Chunk reads, skips and
 * cleanup run on pool, and each request's promise carries back its bytes or its error.
 */
package i2.dedup.streaming.recovery

import i2.dedup.streaming.repository.{PageNotFoundException, ReadonlyRepositoryHandle}
import java.nio.ByteBuffer
import com.twitter.util.{Await, Future, FuturePool, Promise}
import i2.dedup.repo2.{Constants, DataFileNotFoundException, DataFileNotReadableException, DefaultFormatter, PageId, RecoveryInfo}
import i2.dedup.streaming.thrift.{ChunkNotFoundException, DedupImageHeader, PageFileNotFoundException}
import i2.dedup.streaming._
import i2.dedup.util.Logging

trait ReadSession extends Logging {
  implicit lazy val underlying = logger.underlying

  def readMetadata(oid: String): Future[(DedupImageHeader, Array[Byte])]

  val roHandle: ReadonlyRepositoryHandle

  val sess: ClientSession

  def pool: FuturePool

  /**
   * Created on first use and reused by every context; newContext clears it before building each
   * new context.
   */
  private[this] lazy val engine = new CachingRecoverEngine(roHandle, 10)

  /**
   * The returned future completes once the first loop turn is set up, not when the loop ends; if
   * readMetadata fails, it fails and no loop starts.
   */
  def startRead(skipMode: String): Future[Unit] = {
    readMetadata(sess.objectId) flatMap { case (hdr, hash) =>
      Future {
        recoverLoop(newContext(hdr, hash, skipMode))
      }
    }
  }

  /**
   *  Create a new recover context using objectHash.
   *  Release previously allocated resources.
   */
  private def newContext(hdr: DedupImageHeader, objectHash: Array[Byte], skipMode: String): RecoverContext = {
    // Release the engine cache and the repository handle left by any earlier context before the
    // new one starts reading.
    engine.cleanup()
    roHandle.close()

    val pageId = hdr.stat.treePageId

    // The factory gives each chunk directory read its own buffer of LOGFILE_CAPACITY entries.
    val ri = RecoveryInfo(objectHash, pageId, () => DefaultFormatter.chunkdirBuffer(Constants.LOGFILE_CAPACITY), chunkReader)
    sess.debug(
      "Found object %x%x%x%x%x%x in page %d".format(
        objectHash(0), objectHash(1), objectHash(2),
        objectHash(3), objectHash(4), objectHash(5), pageId))(
      underlying)

    new RecoverContext(ri, engine, sess, skipMode)
  }

  /**
   * Given to RecoveryInfo to load one chunk directory: it checks the chunk through the engine,
   * reads its bytes into the caller's buffer and parses that buffer as a chunk directory.
   */
  private def chunkReader(hash: Array[Byte], pageId: PageId, into: ByteBuffer) = {
    engine.existsChunk(hash, pageId)
    engine.readChunk(into, hash, pageId)
    DefaultFormatter.chunkDir(into)
  }

  private def recoverLoop(ctx: RecoverContext): Future[Any] = {
    // Each call takes a single message; every branch that wants more messages calls recoverLoop
    // again with the context to use next.
    sess.broker.recv.apply {
      case Recover(howManyBytes, result) =>
        sess.trace(s"Recover: howManyBytes = $howManyBytes")(underlying)
        // A failed recover fails only its own promise, and the loop goes on with the unchanged
        // context; on success the advanced context is used.
        recoverData(result, howManyBytes, ctx) onFailure { e1 =>
          sess.error(s"Recover() failed ${e1.getMessage}", e1)(underlying)
          result.setException(e1)
          recoverLoop(ctx) // Fail this recover only
        } onSuccess { ctx2 =>
          recoverLoop(ctx2)
        }

      case s @ Skip(skipBytes) =>
        sess.debug(s"Skip: $s")(underlying)
        assert(skipBytes >= 0)
        // Runs on the pool because the header is fetched again and awaited; if this fails, the old
        // context stays in use.
        pool({
          val (dedupImgHeader, _) = Await.result(readMetadata(sess.objectId))
          ctx.skip(skipBytes, dedupImgHeader)
        }) onSuccess { ctx2 =>
          recoverLoop(ctx2)
        } onFailure { e =>
          sess.error(s"Skip failed: $e", e)(underlying)
          recoverLoop(ctx)
        }

      case End(result, _) =>
        sess.info("Recover Engine is finishing")(underlying)
        // Cleanup and the DedupStats result, or any failure, reach the End promise through
        // proxyTo; no further message is read.
        pool({
          ctx.cleanup()
          DedupStats()
        }) onFailure { e =>
          sess.error(s"Failed to end recovery process ${e}", e)(underlying)
        } proxyTo (result)
      // do not start new loop

      case Rewind =>
        sess.info("Rewinding")(underlying)
        // Rewind runs on the loop's own thread; if it throws, the error is logged and the loop is
        // not restarted.
        try {
          val ctx2 = ctx.rewind
          recoverLoop(ctx2)
        } catch {
          case e: Throwable =>
            sess.error(s"Failed to process rewind request: ${e}", e)(underlying)
        }

      case msg =>
        sess.error(s"Unknown message: $msg")(underlying)
        recoverLoop(ctx) // continue
    } sync()
  }

  /**
   * For a missing chunk, only the first six checksum bytes are printed, next to its page id.
   */
  private def reportError(e: Throwable) = e match {
    case cnf: ChunkNotFoundException =>
      sess.error(
        "Failed to find chunk %02x%02x%02x%02x%02x%02x / %d".format(
          cnf.checksum.get(0), cnf.checksum.get(1), cnf.checksum.get(2),
          cnf.checksum.get(3), cnf.checksum.get(4), cnf.checksum.get(5),
          cnf.pageId))(
        underlying)

    case pnf: PageNotFoundException =>
      sess.error(s"Failed to find page ${pnf.pageId}")(underlying)

    case _: PageFileNotFoundException =>
      sess.error(s"Failed to find pagefile")(underlying)

    case dnf: DataFileNotFoundException =>
      sess.error(s"Failed to find data file ${dnf.getFile}")(underlying)

    case dnr: DataFileNotReadableException =>
      sess.error(s"Failed to read from data file ${dnr.getFile}: ${dnr.getReason}")(underlying)

    case _ => // TODO add more info
      sess.error(s"Fatal error occured: $e")(underlying)
  }

  private def recoverData(result: Promise[ByteBuffer], howManyBytes: Int, ctx: RecoverContext): Future[RecoverContext] =
    pool {
    // The buffer is sized to the request, and flip sets its limit to what recover wrote, so the
    // requester reads only those bytes.
    val (buf, ctx2) = ctx.recover(ByteBuffer.allocate(howManyBytes))
    buf.flip()
    result.setValue(buf)

    // Completion is logged when the context reports eof and this reply carried no bytes.
    if (ctx2.eof && ! buf.hasRemaining) {
      sess.info(f"Recovery run for object `${sess.objectId}%s' has completed.")(underlying)
    }
    ctx2
  }
}
