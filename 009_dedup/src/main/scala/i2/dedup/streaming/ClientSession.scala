/*
 * Holds one client's upload or recovery session: its object id, message broker, append counter and
 * numeric id, plus a replaceable key-value map. Its log methods send each message to the caller's
 * implicit logger, prefixed with the session.
 */
package i2.dedup.streaming

import java.nio.ByteBuffer
import java.util.concurrent.atomic.AtomicLong

import com.twitter.concurrent.Broker
import org.slf4j.Logger

object ClientSession extends Enumeration {
  type Type = Value
  val Upload, Recovery = Value
}

case class ClientSession(objectId: String,
                         broker: Broker[DedupMsg],
                         appendCounter: AtomicLong = new AtomicLong(0),
                         sessionType: ClientSession.Type,
                         sessionId: Int) {

  def debug(msg: String)(implicit logger: Logger): Unit = logger.debug(logmsg(msg))

  def info(msg: String)(implicit logger: Logger): Unit = logger.info(logmsg(msg))

  def warn(msg: String)(implicit logger: Logger): Unit = logger.warn(logmsg(msg))

  def error(msg: String)(implicit logger: Logger): Unit = logger.error(logmsg(msg))

  def error(msg: String, e: Throwable)(implicit logger: Logger): Unit = logger.error(logmsg(msg), e)

  def debug(msg: String, e: Throwable)(implicit logger: Logger): Unit = logger.debug(logmsg(msg), e)

  def trace(msg: String)(implicit logger: Logger): Unit = logger.trace(logmsg(msg))

  /**
   * For example, sessionId 7, objectId "abc" and msg "done" give "7/abc: done".
   */
  private[this] def logmsg(msg: String): String = "%d/%s: %s".format(sessionId, objectId, msg)

  /**
   * This is not a constructor field, so case-class equality, hashCode and copy ignore it, and
   * setKeyValue replaces the whole map.
   */
  var kv: scala.collection.Map[String, ByteBuffer] = scala.collection.Map.empty

  def setKeyValue(kvIn: scala.collection.Map[String, ByteBuffer]) = {
    kv = kvIn
  }

}
