package i2.dedup.streaming.util

import com.twitter.util.{Await, Duration, Future, Try}

/** Blocking waits on futures that already carry their result as a Try. */
trait FutureWaiter {
  implicit class WaitableFuture[A](f: Future[Try[A]]) {
    /** The future's result, or a Throw with the TimeoutException after `seconds`. */
    def waitSeconds(seconds: Int): Try[A] =
      Try(Await.result(f, Duration.fromSeconds(seconds))).flatten
  }
}
