/*
 * Collects the streaming server's metrics under the "server" basename: an uptime gauge plus a
 * timer, a meter and counters for clients and in-flight gets and puts.
 */
package i2.dedup.streaming

import com.codahale.metrics.MetricRegistry
import i2.dedup.metric.Instrumentation

private[streaming] object ServerMetric extends Instrumentation {
  override protected final def metricBasename: String = "server"
  /**
   * Taken when this object first initializes, so uptime counts from first access.
   */
  val startTimestamp = System.currentTimeMillis()
  private[this] val uptimeGauge: com.codahale.metrics.Gauge[Long] =
    new com.codahale.metrics.Gauge[Long] {
      override def getValue: Long = {
        System.currentTimeMillis() - startTimestamp
      }
    }
  metricRegistry.register(MetricRegistry.name(metricBasename, "uptime"), uptimeGauge)

  /**
   * Lazy, so this timer is declared only when first used.
   */
  lazy val indexWriteDownLatency = declTimer("index", "write-down-latency")
  val clientSessions = declMeter("client-sessions")
  val currentGets = declCounter("current-gets")
  val currentPuts = declCounter("current-puts")
  val currentClients = declCounter("current-clients")
}
