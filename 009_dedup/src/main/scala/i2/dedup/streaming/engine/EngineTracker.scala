package i2.dedup.streaming.engine

import java.util.concurrent.ConcurrentHashMap

import com.twitter.concurrent.Broker
import com.twitter.util.Future
import i2.dedup.streaming.{DedupMsg, End}

import scala.collection.JavaConverters._

/** The write sessions running now, by their brokers. */
final class EngineTracker {
  private[this] val brokers = ConcurrentHashMap.newKeySet[Broker[DedupMsg]]()

  def track(b: Broker[DedupMsg]): Future[Unit] = {
    brokers.add(b)
    Future.Done
  }

  /** Sends `msg` to the session, which ends it, and forgets the session. */
  def stopEngine(b: Broker[DedupMsg], msg: End): Unit = {
    brokers.remove(b)
    b ! msg
  }

  /** `f` of every running session. */
  def broadcast[A](f: Broker[DedupMsg] => Future[A]): Future[Seq[A]] =
    Future.collect(brokers.asScala.toSeq.map(f))
}
