/*
 * Runs a by-name block, records its wall-clock duration in milliseconds into the given timer, and
 * returns its result; if the block throws, nothing is recorded.
 */
package i2.dedup.metric

import java.util.concurrent.TimeUnit
import com.codahale.metrics
import metrics.Timer

object Helper {

  final def time[A](timer: Timer)(cb: => A): A = {
    val start = System.currentTimeMillis
    val result = cb
    val end = System.currentTimeMillis
    timer.update(end - start, TimeUnit.MILLISECONDS)
    result
  }
}
