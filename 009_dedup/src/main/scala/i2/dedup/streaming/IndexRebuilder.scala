package i2.dedup.streaming

import java.nio.ByteBuffer

import scala.collection.immutable.Queue

import com.twitter.util.Future
import com.twitter.util.FuturePool
import com.twitter.util.{Return, Throw}

import i2.dedup.repo2._
import i2.dedup.streaming.indexing.Strategy
import i2.dedup.streaming.repository.Repository
import i2.dedup.streaming.repository.RepositoryHandle
import i2.dedup.streaming.repository.Snapshot
import i2.dedup.streaming.server.DedupServerInstance
import i2.dedup.util.Logging

object IndexRebuilder extends Logging {
  /**
   * Progress counters for status and log messages; each apply call resets them.
   */
  var segmentsProcessed = 0L
  var segmentsTotalNum = 0L
  
  /**
   * Rebuilds the index from the snapshot's data files, at most `concurrency` at a time.
   * @param snap snapshot whose data files are indexed
   * @param is indexing strategy to update
   */
  def apply(repo: Repository,
             is: Strategy,
             snap: repository.Snapshot,
             concurrency: Int)(implicit pool: FuturePool): Future[Unit] = {
    val segments = snap.segments
    // The first `concurrency` data files start at once; the rest wait in a queue for a free slot.
    val (initials, pending) = segments.splitAt(concurrency)
    val rebuilder: BackingStoreSnapshot => Future[Unit] = rebuildIndex(pool, is, repo, _)
    
    segmentsProcessed = 0
    segmentsTotalNum = segments.size
    
    logger.info("Starting index rebuild. concurrency = {}, data files total number = {}", concurrency, segmentsTotalNum)
    
    val tasks = initials map rebuilder
    
    rebuildMainIndex(rebuilder, tasks, Queue(pending:_*))
  }
  
  // Waits for any running task to finish and starts the next pending data file in its place
  private[this] def rebuildMainIndex(rebuilder: BackingStoreSnapshot => Future[Unit],
                                     tasks: Seq[Future[Unit]],
                                     segments: Queue[BackingStoreSnapshot]): Future[Unit] = {
    if ( tasks.isEmpty && segments.isEmpty ) {
      Future.Unit
    } else {
      // Future.select yields the first finished task plus the still running ones. A failed data
      // file is logged and its slot goes to the next one, so the result completes only after every
      // task ends.
      Future.select(tasks) flatMap {
        case (Return(_), tasks) if segments.isEmpty =>
          rebuildMainIndex(rebuilder, tasks, segments)
        case (Throw(e), tasks) if segments.isEmpty =>
          logger.error(s"Unexpected error while rebuilding index $e", e)
          rebuildMainIndex(rebuilder, tasks, segments)
        case (Return(_), tasks) =>
          val (seg, q2) = segments.dequeue
          rebuildMainIndex(rebuilder, tasks :+ rebuilder(seg), q2)
        case (Throw(e), tasks) =>
          logger.error(s"Unexpected error while rebuilding index $e", e)
          val (seg, q2) = segments.dequeue
          rebuildMainIndex(rebuilder, tasks :+ rebuilder(seg), q2)
      }
    }
  }
  
  private[this] def rebuildIndex(pool: FuturePool,
                   is: Strategy,
                   repo: Repository,
                   seg: BackingStoreSnapshot): Future[Unit] = {
    pool {
      // Each task opens its own handle, since an IndexRebuilder's buffers are reused on every
      // read. The finally closes it even when rebuilding throws.
      val r = new IndexRebuilder(repo.newHandle)
      try {
        val secs = r.rebuild(is, seg)
        val done = synchronized { segmentsProcessed += 1; segmentsProcessed }
        DedupServerInstance.si3StatusFile.get.writeInfoMessage(Si3Status.Reindex, s"Reindexing ($done/$segmentsTotalNum)")
        logger.info(s"Rebuilt index for data file ${seg.startOffset} in %.3fs (${done}/$segmentsTotalNum)".format(secs))
      } finally {
        r.cleanup()
      }
    }
  }
}

class IndexRebuilder(handle: RepositoryHandle) extends Logging {
  private[this] val indexBuf: ByteBuffer = handle.newChunkDirBuffer
  private[this] val pageBuf: ByteBuffer = handle.newPageHeaderBuffer
  private[this] val lookasideBuf: ByteBuffer = handle.newPageHeaderBuffer
  
  def cleanup() {
    handle.close()
  }
  
  def rebuild(is: Strategy, seg: BackingStoreSnapshot): Double = {
    val start = java.lang.System.currentTimeMillis
    doRebuild(is, seg)
    val end = java.lang.System.currentTimeMillis
    (end - start).toDouble / 1000
  }
  
  /**
   * Rebuilds the index for every page listed in the data file's chunk directory.
   * @param is indexing strategy to update
   * @param seg data file to index
   */
  private[this] def doRebuild(is: Strategy, seg: BackingStoreSnapshot) {
    // Buffers are reused across reads, so each read must start from a cleared buffer.
    indexBuf.clear()
    handle.readChunk(indexBuf, seg.startOffset) match {
      case c: Chunk.Page =>
        DefaultFormatter.chunkDir(c.body).sample(1) {
          case (hash, pageId, relOffset, _type) =>
            // Directory offsets are relative to the data file, e.g. start 4096 plus 512 gives
            // 4608.
            val offset = seg.startOffset + relOffset
            pageBuf.clear()
            is.index(offset, handle.readDirectory(pageBuf, offset).get)
        }
      case c =>
        // A data file must begin with a page chunk holding its chunk directory.
        throw new IllegalChunkTypeException(Chunk.ctype(c))
    }
  }
  
  // A reference holds the directory offset in its upper bits and the hash index in its low 12 bits
  private[this] implicit def hashReader(reference: Long): Array[Byte] = {
    // For example, reference 0x5003 gives directory offset 5 and hash index 3.
    val offset = reference >>> 12
    val index = reference & 0x00000fff
    lookasideBuf.clear()
    handle.readDirectory(lookasideBuf, offset).get.getHash(index.toInt)
  }
  
}
