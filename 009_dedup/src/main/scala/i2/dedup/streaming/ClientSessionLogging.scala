/*
 * Gives a class short log methods that route through its session, so those lines carry the session
 * prefix.
 */
package i2.dedup.streaming

import org.slf4j.LoggerFactory

trait ClientSessionLogging {

  protected def sess: ClientSession

  /**
   * This is implicit so that sess's log methods pick up this logger, which is named after the
   * concrete class.
   */
  protected implicit val logger = LoggerFactory.getLogger(getClass)

  final protected def debug(msg: String): Unit = sess.debug(msg)

  final protected def info(msg: String): Unit = sess.info(msg)

  final protected def error(msg: String): Unit = sess.error(msg)

  final protected def error(msg: String, e: Throwable): Unit = sess.error(msg, e)

  final protected def isTraceEnabled: Boolean = logger.isTraceEnabled

  final protected def trace(msg: String): Unit = sess.trace(msg)

}
