// Stand-in: the queue store of a Kestrel server (Kestrel is not packaged for this machine): named in-memory
// queues, made on first use, shared by its front ends (MemcacheServer, KestrelThrift). An item taken by a
// reliable read stays open under an id until it is confirmed, or aborted back to the head of its queue; an
// open item whose auto-abort time passes is aborted. A read on an empty queue may wait for items.
package kestrel

import com.twitter.conversions.DurationOps._
import com.twitter.util.{Await, Duration, Future, JavaTimer, Promise, Time, Timer, TimerTask}
import java.util.concurrent.atomic.AtomicLong
import scala.collection.mutable

object Queues {
  /** An item handed out by get; id is 0 unless the read was reliable. */
  case class Taken(id: Long, data: Array[Byte])

  /** What peek reports: the head item, the counts, and the age of the head item. */
  case class QueueStats(
    head: Option[Array[Byte]], items: Long, bytes: Long, age: Duration, waiters: Int, openTransactions: Int)
}

class Queues(timer: Timer = new JavaTimer(true)) {
  import Queues._

  private[this] case class Stored(data: Array[Byte], addedAt: Time, expiresAt: Option[Time])
  private[this] class Open(val item: Stored, val autoAbort: Option[TimerTask])
  private[this] class Waiter(val maxItems: Int, val reliable: Boolean, val autoAbort: Duration) {
    val promise = new Promise[Seq[Taken]]
    var timeout: TimerTask = _
  }
  private[this] class Queue {
    val items = new java.util.ArrayDeque[Stored]()
    val open = mutable.LinkedHashMap.empty[Long, Open]
    val waiters = mutable.Queue.empty[Waiter]
  }

  private[this] val queues = mutable.HashMap.empty[String, Queue]
  private[this] val ids = new AtomicLong(0L)

  // Promises are completed after the lock is left, so no caller's callback runs while it is held.
  private[this] def locked[T](body: mutable.Buffer[() => Unit] => T): T = {
    val after = mutable.Buffer.empty[() => Unit]
    val result = synchronized { body(after) }
    after.foreach(_())
    result
  }

  private[this] def queue(name: String): Queue = queues.getOrElseUpdate(name, new Queue)

  private[this] def dropExpired(q: Queue): Unit = {
    val now = Time.now
    q.items.removeIf(_.expiresAt.exists(_ <= now))
  }

  private[this] def take(name: String, q: Queue, maxItems: Int, reliable: Boolean, autoAbort: Duration): Seq[Taken] = {
    dropExpired(q)
    val taken = mutable.Buffer.empty[Taken]
    while (taken.size < maxItems && !q.items.isEmpty) {
      val item = q.items.pollFirst()
      if (reliable) {
        val id = ids.incrementAndGet()
        val task = if (autoAbort.isFinite) Some(timer.schedule(autoAbort.fromNow) { abort(name, Set(id)) }) else None
        q.open(id) = new Open(item, task)
        taken += Taken(id, item.data)
      } else {
        taken += Taken(0L, item.data)
      }
    }
    taken
  }

  private[this] def serveWaiters(name: String, q: Queue, after: mutable.Buffer[() => Unit]): Unit = {
    dropExpired(q)
    while (q.waiters.nonEmpty && !q.items.isEmpty) {
      val w = q.waiters.dequeue()
      if (w.timeout != null) w.timeout.cancel()
      val taken = take(name, q, w.maxItems, w.reliable, w.autoAbort)
      after += (() => w.promise.setValue(taken))
    }
  }

  /** Appends the items to the end of the queue; an item with an expiry is dropped once it passes. */
  def put(name: String, data: Seq[Array[Byte]], expiry: Option[Duration] = None): Int = locked { after =>
    val q = queue(name)
    val now = Time.now
    data.foreach { d => q.items.addLast(Stored(d, now, expiry.map(now + _))) }
    serveWaiters(name, q, after)
    data.size
  }

  /**
   * Takes up to maxItems from the head. When the queue is empty and timeout is positive, waits for items
   * up to the timeout, then gives what came (possibly nothing). A reliable read holds the items open under
   * fresh ids; with a finite autoAbort they are aborted when it passes unconfirmed.
   */
  def get(name: String, maxItems: Int, timeout: Duration = Duration.Zero, reliable: Boolean = false,
          autoAbort: Duration = Duration.Top): Future[Seq[Taken]] = locked { _ =>
    val q = queue(name)
    val taken = take(name, q, maxItems, reliable, autoAbort)
    if (taken.nonEmpty || maxItems <= 0 || timeout <= Duration.Zero) Future.value(taken)
    else {
      val w = new Waiter(maxItems, reliable, autoAbort)
      q.waiters.enqueue(w)
      w.timeout = timer.schedule(timeout.fromNow) {
        val expired = synchronized { q.waiters.dequeueFirst(_ eq w).isDefined }
        if (expired) w.promise.setValue(Nil)
      }
      w.promise
    }
  }

  /** Ends open reads for good; gives how many of the ids were open. */
  def confirm(name: String, ids: Set[Long]): Int = locked { _ =>
    val closed = queues.get(name).toSeq.flatMap { q => ids.toSeq.flatMap(q.open.remove) }
    closed.foreach(_.autoAbort.foreach(_.cancel()))
    closed.size
  }

  /** Puts open items back at the head of their queue, in the order they were taken; gives how many. */
  def abort(name: String, ids: Set[Long]): Int = locked { after =>
    queues.get(name) match {
      case Some(q) =>
        val back = ids.toSeq.sorted.flatMap(q.open.remove)
        back.foreach(_.autoAbort.foreach(_.cancel()))
        back.reverseIterator.foreach { o => q.items.addFirst(o.item) }
        serveWaiters(name, q, after)
        back.size
      case None => 0
    }
  }

  def peek(name: String): QueueStats = locked { _ =>
    val q = queue(name)
    dropExpired(q)
    val head = Option(q.items.peekFirst())
    var bytes = 0L
    q.items.forEach(i => bytes += i.data.length)
    QueueStats(head.map(_.data), q.items.size, bytes, head.map(h => Time.now - h.addedAt).getOrElse(Duration.Zero),
      q.waiters.size, q.open.size)
  }

  /** Drops the queue's waiting items; open reads stay open. */
  def flush(name: String): Unit = locked { _ => queues.get(name).foreach(_.items.clear()) }

  def flushAll(): Unit = locked { _ => queues.values.foreach(_.items.clear()) }

  /** Removes the queue with its items and open reads; its waiting readers get nothing. */
  def delete(name: String): Unit = locked { after =>
    queues.remove(name).foreach { q =>
      q.open.values.foreach(_.autoAbort.foreach(_.cancel()))
      q.waiters.foreach { w =>
        if (w.timeout != null) w.timeout.cancel()
        after += (() => w.promise.setValue(Nil))
      }
    }
  }

  // The memcache front end's read: it waits in short steps, so that it stops once its client has gone.

  /**
   * Takes the head item (held open under its id when reliable), waiting up to waitMs for one (forever when
   * waitMs < 0) while stillWanted() holds (the reader is still there).
   */
  def read(name: String, waitMs: Long, reliable: Boolean, stillWanted: () => Boolean): Option[Taken] = {
    val deadline = System.currentTimeMillis + waitMs
    def timeLeft = if (waitMs < 0) 100L else math.min(100L, deadline - System.currentTimeMillis)
    while (true) {
      val item = Await.result(get(name, 1, timeLeft.max(0L).milliseconds, reliable)).headOption
      if (item.isDefined) return item
      if (timeLeft <= 0 || !stillWanted()) return None
    }
    None
  }
}
