/*
 * Runs replication sessions with at most a fixed number active at once, deduplicating requests by
 * object id and queueing the rest. Every public call on the tracker sends a message with a promise
 * through one broker, and a single receive loop handles each message and then re-arms itself. That
 * loop owns a map of running sessions and an immutable queue of waiting requests. A finished
 * session's future posts Done back through the broker, which frees its slot and starts the next
 * queued request. Sessions receive control messages such as abort and snapshot through their own
 * broker.
 */
package i2.dedup.streaming

import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicInteger

import com.twitter.concurrent.{Broker, Spool}
import com.twitter.util._
import i2.dedup.repo2.ChunkDir
import i2.dedup.streaming.ReplicationTracker._
import i2.dedup.streaming.replication.Metrics.{Collector, LiveStats}
import i2.dedup.streaming.replication.StreamMsg.ControlMsg
import i2.dedup.streaming.replication.{MetricsReporter, StreamMsg}
import i2.dedup.streaming.thrift.ReplicationRequest
import i2.dedup.util.Logging

import scala.collection.immutable.Queue
import scala.collection.{immutable, mutable}

object ReplicationTracker {
  type SessionId = String
  /**
   * A generator starts the work for a session and returns a future that completes when the session
   * ends.
   */
  type SessionGen = Session => Future[Unit]

  /**
   * A replication session.
   */
  final case class Session(sessionId: SessionId,
                           req: ReplicationRequest,
                           mcollector: Collector) {
    /**
     * Rendezvous channel: a send completes only once the consumer of cstrm takes the message.
     */
    private[this] val b = new Broker[ControlMsg]

    private[ReplicationTracker] def send(msg: ControlMsg): Future[Unit] = b ! msg

    /**
     * Each element is one receive from the session broker, and the tail repeats the receive, so
     * control messages arrive in send order.
     */
    def cstrm(): Future[Spool[ControlMsg]] = b.recv.sync() flatMap { msg =>
      Future.value(msg *:: cstrm())
    }

    /**
     * Set by the tracker just before the session is added to its running map, so sessions in that
     * map always hold Some.
     */
    private[ReplicationTracker] var runningFuture: Option[Future[Unit]] = Option.empty

    def liveStats(): LiveStats = mcollector.toLiveStats
  }

  /**
   * Left is a request stopped while still queued; Right is a session that was running when
   * stopped.
   */
  type RequestOrSession = Either[ReplicationRequest, Session]

  /**
   * Messages handled one at a time by the tracker loop; each carries its own promise for the
   * reply.
   */
  private sealed trait Msg
  final private case class New(req: ReplicationRequest,
                               s: SessionGen,
                               result: Promise[(SessionId, Future[Unit])]) extends Msg
  final private case class GetSessions(result: Promise[SessionCollection]) extends Msg
  final private case class SnapAll(result: Promise[Seq[ChunkDir]]) extends Msg
  final private case class Abort(s: String, completion: Promise[RequestOrSession]) extends Msg
  final private case class Done(s: SessionId) extends Msg

  /**
   * Waiting holds only ids, because queued requests have no Session until they start.
   */
  final case class SessionCollection(waiting: immutable.Seq[SessionId],
                                     running: immutable.Seq[Session],
                                     finished: immutable.Seq[Session])

  private def createSession(req: ReplicationRequest, sessId: String): Session = {
    val mcollector = new Collector(sessId)
    new Session(sessId, req, mcollector)
  }

  /** Creates the next session id. */
  private def nextSessionId(req: ReplicationRequest): String =
    "%08d-%s".format(_counter.incrementAndGet(), req.oid)

  /**
   * Returned by stopEngine when the id is neither running nor queued.
   */
  final case class SessionNotFoundException(id: String) extends
  RuntimeException(s"No such replication session: $id")

  /**
    * Used by nextSessionId.
    */
  private[this] val _counter = new AtomicInteger()
}

/**
 * All state changes happen inside loop, so callers never touch the map or queue directly.
 */
class ReplicationTracker(concurrentSessions: Int) extends Logging {
  // Zero would queue every request with no Done ever arriving to start one.
  require(0 < concurrentSessions)

  private[this] val broker = new Broker[Msg]

  /**
   * Session id, generator, request, and the promise handed to the caller while the request waits.
   */
  private type PendingReq = (SessionId, SessionGen, ReplicationRequest, Promise[Unit])

  private type SessionQ = Queue[PendingReq]

  /** Tracks a session for the given request with the given generator.
    * If a session is already running for the request, this running session's Id is returned
    * and the given generator is *not* used to create a new session.
    */
  def track(req: ReplicationRequest)(cb: SessionGen): Future[(SessionId, Future[Unit])] = {
    val result = Promise[(SessionId, Future[Unit])]
    // The returned future waits first for the loop to take the message and then for the loop to
    // fill result.
    broker ! New(req, cb, result) before {
      result
    }
  }

  def listEngines: Future[SessionCollection] = {
    val result = Promise[SessionCollection]
    broker ! GetSessions(result) before result
  }

  def snapshotEngines: Future[Seq[ChunkDir]] = {
    val result = Promise[Seq[ChunkDir]]
    broker ! SnapAll(result) before result
  }

  def stopEngine(id: String): Future[RequestOrSession] = {
    val result = Promise[RequestOrSession]
    broker ! Abort(id, result) before result
  }

  /**
   * The map is mutated in place, but the queue is immutable and is threaded through each recursive
   * call.
   */
  private[this] def loop(engines: mutable.HashMap[SessionId, Session], queue: SessionQ) {
    broker.recv {
      // Ignore the request if an engine for the same object is already running
      case New(req, _, result) if findReq(engines, req).isDefined =>
        val session = findReq(engines, req).get
        val sessionId = session.sessionId
        logger.info("A replication request for {} is already running as {}. Ignoring this request.",
          req.oid, sessionId)
        // A duplicate request gets the existing id and the existing run future rather than a new
        // session.
        result.setValue((sessionId, session.runningFuture.get))
        loop(engines, queue)
      case New(req, _, result) if findReq(queue, req).isDefined =>
        val (sessionId, p) = findReq(queue, req).get
        logger.info("A replication request for {} is already enqueued as {}. Ignoring this request.",
          req.oid, sessionId)
        result.setValue((sessionId, p))
        loop(engines, queue)
      // Example with concurrentSessions 2: when two sessions for other objects are running, a
      // third request is given an id such as a zero-padded counter plus its oid, together with an
      // unsatisfied promise, and is queued.
      case New(req, cb, result) if engines.size >= concurrentSessions =>
        val sessId = nextSessionId(req)
        logger.info("Replication session {} submitted", sessId)
        MetricsReporter.reportInfo("Replication session " + sessId + " submitted")
        logger.info("Postponing replication request {}/{}. Already {} replication tasks running",
          sessId, req.oid, concurrentSessions)
        val futureResult = Promise[Unit]
        result.setValue((sessId, futureResult))
        val q2 = queue.enqueue((sessId, cb, req, futureResult))
        loop(engines, q2)
      case New(req, cb, result) =>
        val session = createSession(req, nextSessionId(req))
        // Try catches only a synchronous throw from the generator; a later failure of the returned
        // future is handled by ensure.
        Try(cb(session)) match {
          case Return(run) =>
            val sessId = session.sessionId
            result.setValue((sessId, run))
            logger.info("Replication session {} submitted", sessId)
            MetricsReporter.reportInfo("Replication session " + sessId + " submitted")
              // Done is sent on success or failure, without waiting for delivery. Even if run is
              // already complete, the message is only received by the next loop call, which comes
              // after the session is inserted below.
              run ensure {
                broker !! Done(sessId)
              }
            logger.info("Replication session {} started", sessId)
            MetricsReporter.reportInfo("Replication session " + sessId + " started")
            session.runningFuture = Option(run)
            engines += sessId -> session
            loop(engines, queue)
          case Throw(e) =>
            result.setException(e)
            logger.error("Failed to start replication session for obj {}: {}", req.oid, e)
            logger.debug("What: ", e)
            loop(engines, queue)
        }
      case Done(sessionId) =>
        logger.debug("Replication Session {} has terminated", sessionId)
        // Removing an id that is not present does nothing.
        engines -= sessionId
        if (!queue.isEmpty)
          resume(engines, queue)
        else
          loop(engines, queue)
      case Abort(id, result) =>
        engines.get(id) match {
          case None =>
            // If id is not found in engines, try finding within queue
            queue.find(_._1 == id) match {
              case Some((_, _, req, p)) =>
                // When found within queue, remove the id from queue
                p.setException(new CancellationException(s"Replication session $id was stopped before it started"))
                result.setValue(Left(req))
                loop(engines, queue.filterNot(_._1 == id))
              case None =>
                // When nowhere to find the id, fail
                result.setException(SessionNotFoundException(id))
                loop(engines, queue)
            }
          case Some(s) =>
            val completion = Promise[Unit]
            // The loop does not wait here. The reply follows once the session has taken the abort
            // and satisfied completion, and the session leaves the map only when its run ends and
            // Done arrives.
            s.send(StreamMsg.Abort(completion)) before completion before {
              result.setValue(Right(s))
              result
            }
            loop(engines, queue)
        }
      case SnapAll(result) =>
        // Attempts to snapshot all engines even though some of them may have terminated
        val futures = engines.values.map(snapshot)
        // Each running engine is snapshotted concurrently and the per-engine lists are
        // concatenated into the reply.
        Future.collect(futures.toList) map { _.flatten } proxyTo result
        loop(engines, queue)
      case GetSessions(result) =>
        val sc = SessionCollection(
          waiting = queue.map(_._1).toSeq,
          running = engines.values.toIndexedSeq,
          finished = immutable.Seq())
        result.setValue(sc)
        loop(engines, queue)
    }.sync() onFailure { e =>
      logger.error(s"ReplicationTracker failed: $e", e)
    }
  }

  // Find a running engine for the same object
  private[this] def findReq(h: mutable.HashMap[SessionId, Session],
                            req: ReplicationRequest) =
    h.find(_._2.req.oid == req.oid).headOption.map(_._2)

  // Find an enqueued request for the same object
  private[this] def findReq(q: SessionQ, req: ReplicationRequest) =
    // The returned promise is the one given to the original caller, so duplicates share that
    // future.
    q.find(_._3.oid == req.oid).headOption.map(t => (t._1, t._4))

  // Start the next enqueued session; enqueued sessions that fail to start are skipped
  private[this] def resume(engines: mutable.HashMap[SessionId, Session], queue: SessionQ) {
    if (queue.isEmpty)
      loop(engines, queue)
    else queue.dequeue match {
      case ((s, cb, req, p), q2) =>
        // The queued id is reused so the id already returned to the caller stays valid.
        val session = createSession(req, s)
        Try(cb(session)) match {
          case Return(run) =>
            run ensure {
              broker !! Done(s)
            }
            logger.debug("Enqueued Replication session {} started", s)
            logger.info("Replication session {} started", s)
            MetricsReporter.reportInfo("Replication session " + s + " started")
            session.runningFuture = Option(run)
            // The caller's earlier promise now follows the real run.
            run.proxyTo(p)
            engines += s -> session
            loop(engines, q2)
          case Throw(e) =>
            logger.error(s"Failed to start enqueued replication session $s: $e", e)
            p.setException(e)
            // The next queued request is tried at once, because no Done will come for a session
            // that never started.
            resume(engines, q2)
        }
    }
  }

  // Send snapshot command if the Session is still alive, otherwise return empty seq
  private[this] def snapshot(s: Session): Future[Seq[ChunkDir]] = {
    // Whichever happens first wins: the session answers the snapshot, or its run ends and an empty
    // list is given.
    val terminated: Future[Seq[ChunkDir]] = s.runningFuture.get map { _ => Seq.empty }
    val result = Promise[Seq[ChunkDir]]
    (s.send(StreamMsg.Snapshot(result)) before result) or terminated
  }

  // Call the actual loop() here
  loop(mutable.HashMap.empty, Queue.empty)
}
