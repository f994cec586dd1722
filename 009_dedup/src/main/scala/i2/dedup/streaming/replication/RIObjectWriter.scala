package i2.dedup.streaming.replication

import com.twitter.util.{Await, Future, FuturePool}
import i2.dedup.repo2.{ChunkDir, PageDirectory, PageDirectoryFlags, PageId}
import i2.dedup.streaming.engine.{DefaultStatsHandle, Engine}
import i2.dedup.streaming.indexing.{MainIndexStrategy, Strategy => IndexStrategy}
import i2.dedup.streaming.repository.{PageTracker, RepositoryHandle}
import i2.dedup.streaming.{DedupStats, FusedGcIndex, ReplicationTracker}
import i2.dedup.util.Logging
import i2.dedup.Hashable

/**
 * Writes a replicated object through an engine on `handle`: chunks stored here are linked, fetched
 * ones appended; the pages written are indexed in the main index and, for tree nodes, in the GC
 * index, so later replications find the nodes.
 */
final class RIObjectWriter(mainIS: MainIndexStrategy,
                           gcIndex: FusedGcIndex,
                           handle: RepositoryHandle,
                           pool: FuturePool,
                           session: ReplicationTracker.Session) extends Logging {
  import ReplicationMsg._

  private[this] val pageTracker = PageTracker.startTracker(session.sessionId)
  val stats = new DedupStats

  private[this] val index = new IndexStrategy {
    override def index(offset: Long, dir: PageDirectory)(implicit reader: HashReader): Unit = {
      mainIS.index(offset, dir)
      if ((dir.flags & PageDirectoryFlags.METADATA) != 0) gcIndex.indexPage(dir)
    }
    override def drop(offset: Long, dir: PageDirectory): Unit = mainIS.drop(offset, dir)
    override def clean(f: Long => Boolean): Long = mainIS.clean(f)
    override def lookup(h: Hashable): LookupResult = mainIS.lookup(h)
    override def lookup(h: Hashable, retry: RetryToken): LookupResult = mainIS.lookup(h, retry)
  }

  private[this] val engine = new Engine(handle, new DefaultStatsHandle(stats), index, pageTracker)
  @volatile private[this] var finished = false

  def write(msg: ReplicationMsg): Future[Unit] = msg match {
    case Linked(hash, pageId, length) => pool(link(hash, pageId, length))
    case Skipped(leaves) => pool(leaves.foreach { case (h, p, l) => link(h, p, l) })
    case Fetched(h, data, _) =>
      stats.incrementTotalChunks(data.remaining())
      // a chunk that came twice in this object is linked to its first copy
      pool(engine.lookup(h).filterNot(c => engine.isPageLocked(c._1))).flatMap {
        case Some((pageId, length)) => pool(engine.linkToChunk(h.value, pageId, length))
        case None => engine.append(h, data)
      }
    case _ => Future.Done
  }

  private[this] def link(hash: Array[Byte], pageId: PageId, length: Int): Unit = {
    stats.incrementTotalChunks(length)
    pageTracker.reference(pageId)
    engine.linkToChunk(hash, pageId, length)
  }

  /** Closes the object's tree: its root's page and hash. */
  def finish(): Future[(PageId, Array[Byte])] = {
    finished = true
    engine.cleanup().map { case (hash, pageId) =>
      stats.endlife()
      (pageId, hash)
    }
  }

  def snapshot(): Seq[ChunkDir] = engine.snapshot()

  /** Ends an unfinished object (its pages are left to GC) and stops tracking its pages. */
  def cleanup(): Unit = {
    try {
      if (!finished) {
        finished = true
        Await.result(engine.cleanup())
      }
    } finally PageTracker.closeTracker(session.sessionId)
  }
}
