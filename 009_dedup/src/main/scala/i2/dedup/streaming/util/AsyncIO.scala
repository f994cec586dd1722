package i2.dedup.streaming.util

import java.util.concurrent.Executors

import com.twitter.concurrent.NamedPoolThreadFactory
import com.twitter.util.{Future, FuturePool}

/**
 * Runs blocking file work off the caller's thread: reads and writes on pools of their own.
 */
object AsyncIO {
  val readIo: FuturePool =
    FuturePool.interruptible(Executors.newCachedThreadPool(new NamedPoolThreadFactory("AsyncIO-read", true)))

  private[this] val writePool: FuturePool =
    FuturePool.interruptible(Executors.newCachedThreadPool(new NamedPoolThreadFactory("AsyncIO-write", true)))

  def writeIo(): FuturePool = writePool

  def read[A](f: => A): Future[A] = readIo(f)

  def write[A](f: => A): Future[A] = writePool(f)
}
