/*
 * Declares the repository's metrics under the base name "repository": two not-found counters and
 * one latency timer.
 */
package i2.dedup.streaming.repository

import i2.dedup.metric.Instrumentation

private[repository] object Metric extends Instrumentation {
  override protected final def metricBasename: String = "repository"

  val pageNotFound = declCounter("page-not-found")
  val objectNotFound = declCounter("object-not-found")
  val pagePostDeDupeLatency = declTimer("page-post-dedupe-latency")
}
