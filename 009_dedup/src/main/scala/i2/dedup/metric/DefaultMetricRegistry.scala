package i2.dedup.metric

import java.util.concurrent.TimeUnit
import org.slf4j.LoggerFactory
import com.codahale.metrics
import metrics.MetricRegistry
import metrics.Slf4jReporter

object DefaultMetricRegistry {

  /**
    * Startet den Slf4j-Reporter, der Metriken an einen Slf4j-(Logback-)Logger
    * ausgibt. Der Logger erhält dabei den Namen `i2.dedup.metrics`.
    *
    * Ohne Aufruf dieser Methode passiert nie wirklich was, die Metriken werden
    * ausschliesslich im Speicher vorgehalten und nicht wirklich ausgegeben.
    */
  def startReporting(period: Long = 1,
                     timeunit: TimeUnit = TimeUnit.MINUTES): Unit = {
    slf4jReporter.start(period, timeunit)
  }

  /**
   * Shared by every Instrumentation user, so equal metric names from different classes end up as
   * one metric.
   */
  final lazy val metricRegistry: MetricRegistry = new MetricRegistry

  /**
   * Lazy, so the reporter is only built on the first startReporting call; it reports rates per
   * second and durations in milliseconds.
   */
  private[this] lazy val slf4jReporter =
    Slf4jReporter.forRegistry(metricRegistry)
      .outputTo(LoggerFactory.getLogger("i2.dedup.metrics"))
      .convertRatesTo(TimeUnit.SECONDS)
      .convertDurationsTo(TimeUnit.MILLISECONDS)
      .build
}
