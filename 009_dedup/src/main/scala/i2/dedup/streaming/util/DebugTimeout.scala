package i2.dedup.streaming.util

import com.twitter.finagle.util.DefaultTimer
import com.twitter.util.{Duration, Future, TimeoutException}

import i2.dedup.util.Logging

/**
 * Returns the future of `f` unchanged, and logs a warning when it has not completed within
 * `Limit`.
 */
object DebugTimeout extends Logging {
  val Limit: Duration = Duration.fromSeconds(30)

  def apply[A](f: => Future[A]): Future[A] = {
    val result = f
    result.within(DefaultTimer, Limit).onFailure {
      case _: TimeoutException =>
        logger.warn(s"Operation not completed after $Limit")
      case _ =>
    }
    result
  }
}
