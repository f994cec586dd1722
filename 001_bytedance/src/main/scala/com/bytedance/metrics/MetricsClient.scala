/*
 * Keeps a table of metric names mapped to a kind (counter, timer or store) and forwards emitted
 * values to a MetricsCollector running on a background thread. Call start before emit. emit
 * rejects both an unstarted collector and an undefined name.
 */
package com.bytedance.metrics

import com.bytedance.conf.Conf

class MetricsClient(host: String = "127.0.0.1", port: Int = UdpMetricsClient.DEFAULT_PORT, namespace: String = "") extends Serializable {

  val collector = new MetricsCollector(host, port, namespace)
  /**
   * Defining the same name again replaces its kind.
   */
  var definedMetrics: Map[String, MetricDef] = Map()

  def defineCounter(name: String) : Unit =  {
    definedMetrics += name -> CounterDef(name)
  }
  def defineTimer(name: String) : Unit =  {
    definedMetrics += name -> TimerDef(name)
  }
  def defineStore(name: String) : Unit =  {
    definedMetrics += name -> StoreDef(name)
  }
  /**
   * If the collector is already running, this does nothing. The thread is a daemon, so it won't
   * keep the JVM alive.
   */
  def start {
    if (!collector.isRunning) {
      val th = new Thread(collector)
      th.setDaemon(true)
      th.start()
      // The collector reports running once its thread runs; emit refuses until then.
      while (!collector.isRunning) Thread.`yield`()
    }
  }
  def stop {
    collector.stop()
  }
  /**
   * After defineTimer("load"), emit("load", 12) passes the kind "timer" along with the name and
   * value.
   */
  def emit[T](name: String, value: T) {
    if (!collector.isRunning)
      throw new IllegalStateException("Collector not started")
    if (!definedMetrics.contains(name))
      throw new IllegalArgumentException("Metric not defined: " + name)
    collector.emit(definedMetrics(name).`type`, name, value, null);

  }

  trait MetricDef {
    def name: String
    def `type`: String
  }
  case class CounterDef(name: String) extends MetricDef {
    override def `type` :String = "counter"
  }
  case class TimerDef(name: String) extends MetricDef {
    override def `type` :String = "timer"
  }
  case class StoreDef(name: String) extends MetricDef {
    override def `type` :String = "store"
  }
}

object MetricsClient {
  /**
   * Only the namespace comes from conf; the host and port keep their defaults.
   */
  def apply(conf: Conf): MetricsClient = {
    new MetricsClient(namespace = conf.getString("metrics_namespace_prefix"))
  }

  def apply(host: String, port:Int, namespace: String) : MetricsClient = {
    new MetricsClient(host, port, namespace)
  }
}
