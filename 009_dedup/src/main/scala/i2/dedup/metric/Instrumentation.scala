package i2.dedup.metric

import com.codahale.metrics
import metrics.MetricRegistry
import metrics.MetricRegistry._ // för name

trait Instrumentation {
  /**
   * Every class mixing this in shares the one registry from DefaultMetricRegistry.
   */
  protected lazy val metricRegistry = DefaultMetricRegistry.metricRegistry

  /**
    * Dieser Methode erzeugt den Basisnamen der Metriken, die im Scope der
    * Klasse erzeugt werden. Es hat sich folgendes Namensschema bewährt:
    *
    *         «package».«Klassenname».«Feldname»
    *
    * Leider weiss Scala nicht, wie die Klasse, in der diese Methode aufgerufen
    * wird, heisst. Darum muss man sich selber darum kümmern, diese Methode
    * entsprechend zu überschreiben. Man kann dazu zum Beispiel die Methode
    * `basenameFromScalaObject()` verwenden.
    */
  protected def metricBasename: String = getClass.getName

  protected final def basenameFromScalaObject =
    // Drops the last character, so it only suits Scala objects, whose class names end in '$'. For
    // example, `i2.dedup.Foo$` becomes `i2.dedup.Foo`.
    getClass.getName.substring(0, getClass.getName.length - 1) // kill '$'

  /**
    * Deklariert und registriert einen [[com.codahale.metrics.Timer]].
    */
  protected final def declTimer(name1: String) =
    // The registry hands back the metric already registered under this name, so repeated
    // declarations share one timer. If that name holds another metric type, it throws.
    metricRegistry.timer(name(metricBasename, name1))

  protected final def declTimer(name1: String, name2: String) =
    metricRegistry.timer(name(metricBasename, name1, name2))

  /**
    * Deklariert und registriert einen [[com.codahale.metrics.Meter]].
    */
  protected final def declMeter(name1: String) =
    metricRegistry.meter(name(metricBasename, name1))

  protected final def declMeter(name1: String, name2: String) =
    metricRegistry.meter(name(metricBasename, name1, name2))

  /**
    * Deklariert und registriert einen Histogram.
    */
  protected final def declHistogram(name1: String) =
    metricRegistry.histogram(name(metricBasename, name1))

  protected final def declHistogram(name1: String, name2: String) =
    metricRegistry.histogram(name(metricBasename, name1, name2))

  protected final def declCounter(name1: String) =
    metricRegistry.counter(name(metricBasename, name1))

  protected final def declCounter(name1: String, name2: String) =
    metricRegistry.counter(name(metricBasename, name1, name2))

  /**
    * Entfernt die Metrik.
    */
  protected final def removeMetric(name1: String, name2: String) =
    // Only the two-part names can be removed here.
    metricRegistry.remove(name(metricBasename, name1, name2))
}
