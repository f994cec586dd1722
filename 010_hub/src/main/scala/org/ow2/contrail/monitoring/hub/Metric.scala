/*
 * Writes each metric payload to a Kestrel queue keyed from its route and republishes it as UTF-8
 * text to RabbitMQ through the hub's rabbit sender. Reads use reliable read handles that retry
 * every 10 milliseconds on one shared daemon timer. getSingle takes a single message, acknowledges
 * it and closes its handle.
 */
package org.ow2.contrail.monitoring.hub

import com.twitter.conversions.DurationOps._
import com.twitter.finagle.kestrel.{ReadMessage, ReadHandle}
import com.twitter.finagle.Backoff
import com.twitter.util.{Future, JavaTimer}

import org.jboss.netty.buffer.ChannelBuffer
import org.jboss.netty.util.CharsetUtil.UTF_8

import org.slf4j.LoggerFactory

import Hub.{kestrel, rabbit}

class Metric(route: String) {
  // Kestrel queue key derived from the route
  val id = Metric.metricId(route)

  def add(content: ChannelBuffer) {
    kestrel.clientForWriting.set(id, content)

    // The RabbitMQ routing key is the raw route, not the escaped id.
    rabbit ! Message(route, content.toString(UTF_8))
  }

  def readHandle: ReadHandle = {
    val retryBackoffs = Backoff.const(10.milliseconds)
    kestrel.clientForReading.readReliably(id, Metric.readTimer, () => retryBackoffs)
  }

  def getSingle: Future[String] = {
    val rh = readHandle

    rh.messages() flatMap {
      case ReadMessage(bytes, ack) =>
        try {
          Future.value(bytes.toString (UTF_8))
        } finally {
          ack ()
          rh.close ()
        }
    }
  }
}

object Metric {
  private val log = LoggerFactory.getLogger(getClass)

  // One shared daemon timer for all reliable reads.
  private val readTimer = new JavaTimer(isDaemon = true)

  def apply(route: String) = new Metric(route)

  /**
   * Replaces every dot with '#', so "cpu.load" becomes "cpu#load".
   */
  def kestrelEscapeKey(key: String): String = key.replaceAll("\\.", "\\#")

  def metricId(route: String): String = Offer.kestrelEscapeKey(route)
}
