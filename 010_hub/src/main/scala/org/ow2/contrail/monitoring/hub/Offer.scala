/*
 * Stores offers as JSON in Redis, under a key built from provider id and route, and keeps the ids
 * of unsubscribed offers in a Redis sorted set. Saving an offer picks subscribe or unsubscribe
 * from its flag. Subscribing removes the id from that set and writes "1" to a Kestrel queue named
 * after the escaped id. Listening on that queue gives a Future that yields true once one message
 * arrives.
 */
package org.ow2.contrail.monitoring.hub

import java.util.Date
import com.codahale.jerkson.Json
import com.twitter.util.{JavaTimer, Future}
import com.twitter.finagle.kestrel.ReadHandle
import org.jboss.netty.buffer.ChannelBuffers
import org.jboss.netty.util.CharsetUtil
import org.slf4j.LoggerFactory
import com.twitter.conversions.DurationOps._
import com.twitter.finagle.Backoff

@serializable
object Offer {
  private val log = LoggerFactory.getLogger(this.getClass)

  val unsubscribedDbKey = "hub:offer:unsubscribed"

  /**
   * Kestrel queue names swap each dot for '#', so "hub:offer:p1:a.b" becomes "hub:offer:p1:a#b".
   */
  def kestrelEscapeKey(key: String) = key.replaceAll("\\.", "\\#")

  def genId(provId: String, provRoute: String) =
    "hub:offer:%s:%s".format(provId, provRoute)

  def apply(provId: String,
            provRoute: String,
            federRoute: String,
            sub: Boolean,
            dt: Date = new Date) = {
    val id = genId(provId, provRoute)
    new Offer(id, provId, provRoute, federRoute, sub, dt)
  }

  def get(provId: String, provRoute: String): Future[Offer] =
    get(genId(provId, provRoute))

  def get(id: String): Future[Offer] = {
    Hub.redisClient.get(id) map {
      case Some(bytes) => Json.parse[Offer](new String(bytes))
      // A missing key yields a null Offer inside a successful Future, not a failed one.
      case None => null
    }
  }

  def unsubscribed =
    // The range 0 to -1 covers the whole set; each id is fetched at once and collected in set
    // order, and any error is logged and yields null.
    Hub.redisClient.zRange(unsubscribedDbKey, 0, -1) flatMap { keyResults: Seq[Array[Byte]] =>
      Future.collect(
        keyResults.map { keyBytes: Array[Byte] =>
          Offer.get(new String(keyBytes))
        }
      )
    } handle {
      case err: Throwable => log.error("Error: {}", err); null.asInstanceOf[Seq[Offer]]
    }
}

@serializable
case class Offer(id: String,
                 provId: String,
                 provRoute: String,
                 federRoute: String,
                 sub: Boolean,
                 dt: Date) {
  def save = {
    Hub.redisClient.set(id, this.toJson.getBytes)
    if (this.sub) subscribe else unsubscribe
  }

  def remove = {
    Hub.redisClient.del(Seq(id))
    Hub.redisClient.zRem(Offer.unsubscribedDbKey.getBytes, this.id.getBytes)
  }

  def subscribe = {
    Hub.redisClient.zRem(Offer.unsubscribedDbKey.getBytes, this.id.getBytes)
    Hub.kestrel.clientForWriting.set(Offer.kestrelEscapeKey(this.id),
      ChannelBuffers.copiedBuffer("1", CharsetUtil.UTF_8))
  }

  def unsubscribe =
    // Every member gets score 1.0, so Redis orders the set by member bytes alone.
    Hub.redisClient.zAdd(Offer.unsubscribedDbKey.getBytes, 1.0, this.id.getBytes)

  def listen = {
    val client = Hub.kestrel.clientForReading
    val timer = new JavaTimer(true)
    val retryBackoffs = Backoff.const(10 milliseconds)
    val readHandle: ReadHandle =
      client.readReliably(
        Offer.kestrelEscapeKey(this.id),
        timer,
        () => retryBackoffs
      )

    // Only the first message is read; the finally block then acks it and releases the handle,
    // client and timer.
    readHandle.messages.apply() flatMap { msg =>
      try {
        Future.value(true) // Indicate success and close the queue.
      } finally {
        msg.ack.apply()    // Acknowledge message receipt.
        readHandle.close() // Close this transaction.
        client.close()     // Free up resources.
        timer.stop()       // Stop the retry timer thread.
      }
    }
  }

  def toJson = Json.generate(this)
}
