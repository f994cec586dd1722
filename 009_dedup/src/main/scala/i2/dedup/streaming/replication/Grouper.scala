package i2.dedup.streaming.replication

import java.nio.ByteBuffer
import java.util.Arrays
import java.util.concurrent.atomic.AtomicInteger

import com.twitter.concurrent.{AsyncSemaphore, Spool}
import com.twitter.util.Future
import i2.dedup.repo2.DataException
import i2.dedup.{BufferedBitset, ShaHash}

/**
 * Gathers the Missing chunks that follow each other under one tree node, up to `size` bytes, and
 * fetches them in one request; they come out as Fetched. Applied to the elements in order (a
 * stateful stage for Spool.flatMap); Finish or any other element ends a group.
 */
final class Grouper private (client: ReplicationDataInterface, size: Int)
  extends (ReplicationMsg => Future[Spool[ReplicationMsg]]) {
  import ReplicationMsg._

  private[this] val window = new AsyncSemaphore(Grouper.GroupsAhead)
  private[this] var group = Vector.empty[Missing]
  private[this] var bytes = 0L

  override def apply(msg: ReplicationMsg): Future[Spool[ReplicationMsg]] = msg match {
    case m: Missing if group.nonEmpty && Arrays.equals(group.head.parent, m.parent) && bytes + m.length <= size =>
      add(m)
      Future.value(Spool.empty)
    case m: Missing =>
      val out = flush()
      add(m)
      out
    case other =>
      flush().map(_ ++ (other *:: Future.value(Spool.empty[ReplicationMsg])))
  }

  private[this] def add(m: Missing): Unit = {
    group :+= m
    bytes += m.length
  }

  private[this] def flush(): Future[Spool[ReplicationMsg]] =
    if (group.isEmpty) Future.value(Spool.empty)
    else {
      val g = group
      group = Vector.empty
      bytes = 0
      // the source reads the filter bit of every entry of the node
      val filter = BufferedBitset(g.head.entries)
      g.foreach(m => filter.set(m.index))
      // at most GroupsAhead groups are fetched and not yet written; the last chunk written frees its group's place
      window.acquire().flatMap { permit =>
        val unwritten = new AtomicInteger(g.size)
        val written = () => if (unwritten.decrementAndGet() == 0) permit.release()
        val parent = ByteBuffer.wrap(g.head.parent)
        client.getChunksFromTree(parent, g.head.parentPageId, filter.buffer).onFailure(_ => permit.release()).map { all =>
          Spool.fromSeq(g.map { m =>
            if (all.remaining() < m.length)
              throw new DataException(s"Chunk ${m.index} of a group cut off: ${all.remaining()} < ${m.length} bytes")
            val data = all.slice()
            data.limit(m.length)
            all.position(all.position() + m.length)
            val h = ShaHash(data)
            if (!Arrays.equals(h.value, m.hash))
              throw new DataException(s"Chunk ${m.index} of a group has hash ${h.readingHash(10)}, expected ${ShaHash.readingHash(m.hash, 10)}")
            Fetched(h, data, written)
          })
        }
      }
    }
}

object Grouper {
  val GroupsAhead = 4

  def apply(client: ReplicationDataInterface, size: Int): Grouper = new Grouper(client, size)
}
