/*
 * Declares the engine's page-cache metrics under the base name "engine": five counters (hits,
 * misses, evictions, false loads, locked pages) and one timer for loads.
 */
package i2.dedup.streaming.engine

import i2.dedup.metric.Instrumentation

object EngineMetric extends Instrumentation {
  override protected final def metricBasename: String = "engine"

  val pageCacheHits = declCounter("page-cache-hits")
  val pageCacheMisses = declCounter("page-cache-misses")
  val pageCacheEvicts = declCounter("page-cache-evicts")
  val pageCacheFalseLoads = declCounter("page-cache-false-loads")
  val pageCachePageLocked = declCounter("page-cache-page-locked")
  val pageCacheLoads = declTimer("page-cache-loads")
}
