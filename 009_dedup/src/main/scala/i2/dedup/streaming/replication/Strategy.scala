package i2.dedup.streaming.replication

import java.util.concurrent.ConcurrentLinkedQueue

import com.twitter.concurrent.Spool
import com.twitter.util.{Future, Promise, Return}
import i2.dedup.repo2.{ChunkDir, PageId}
import i2.dedup.util.Logging

/** Writes a replication stream into this repository while the session's control messages are heeded. */
object Strategy extends Logging {
  import ReplicationMsg._
  import StreamMsg._

  final class Session(val sessionId: String, val writer: RIObjectWriter)

  /** The stream of the object whose tree root is `hash` on the source's page `pageId`. */
  def makeSpool(hash: Array[Byte], pageId: PageId, totalBytes: Long): Future[Spool[ReplicationMsg]] =
    Future.value(Spool.fromSeq(Seq(Begin(totalBytes), Tree(hash, pageId, totalBytes), Finish)))

  /**
   * Writes the stream's elements in order until Finish, and gives the written object's tree root
   * (page, hash); None when the session was aborted. A Snapshot is answered between two elements.
   */
  def apply(s: Session, stream: Spool[ReplicationMsg], control: Future[Spool[ControlMsg]]): Future[Option[(PageId, Array[Byte])]] = {
    val aborted = new Promise[Unit]
    val abortAcks = new ConcurrentLinkedQueue[Promise[Unit]]
    val snapshots = new ConcurrentLinkedQueue[Promise[Seq[ChunkDir]]]
    @volatile var running = true

    def listen(c: Future[Spool[ControlMsg]]): Unit = c.onSuccess { cs =>
      if (!cs.isEmpty) {
        cs.head match {
          case Abort(done) =>
            logger.info(s"Aborting replication session ${s.sessionId}")
            abortAcks.add(done)
            aborted.updateIfEmpty(Return.Unit)
            if (!running) acknowledgeAborts()
          case Snapshot(result) =>
            snapshots.add(result)
            if (!running) answerSnapshots()
        }
        if (running) listen(cs.tail)
      }
    }

    def answerSnapshots(): Unit = {
      var p = snapshots.poll()
      while (p != null) {
        p.become(Future(if (running) s.writer.snapshot() else Seq.empty))
        p = snapshots.poll()
      }
    }

    def acknowledgeAborts(): Unit = {
      var p = abortAcks.poll()
      while (p != null) {
        p.setDone()
        p = abortAcks.poll()
      }
    }

    def step(sp: Spool[ReplicationMsg]): Future[Option[(PageId, Array[Byte])]] = {
      answerSnapshots()
      if (aborted.isDefined) Future.None
      else if (sp.isEmpty) Future.exception(new IllegalStateException(s"Replication stream of ${s.sessionId} ended early"))
      else sp.head match {
        case Finish => s.writer.finish().map(Some(_))
        case msg =>
          // a write runs to its end; only the wait for the source gives way to an abort
          s.writer.write(msg).flatMap { _ =>
            msg match {
              case f: Fetched => f.written()
              case _ =>
            }
            sp.tail or aborted.map(_ => Spool.empty[ReplicationMsg])
          }.flatMap(step)
      }
    }

    listen(control)
    step(stream).ensure {
      running = false
      answerSnapshots()
      acknowledgeAborts()
    }
  }
}
