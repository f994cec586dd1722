package i2.dedup.streaming

import org.slf4j.LoggerFactory
import ch.qos.logback.core.filter.AbstractMatcherFilter
import ch.qos.logback.core.spi.FilterReply
import ch.qos.logback.classic.spi.ILoggingEvent
import i2.dedup.streaming.fsck.FsckStatusLogging

/** Passes only messages from the logger used by [[i2.dedup.streaming.fsck.FsckStatusLogging]] to report the fsck progress.
 *
 *  Used for logging subsystem configuration.
 *  Example configuration snippet for logback.xml:
 {{{
   <appender ...>
     <filter class="i2.dedup.streaming.FsckReportFilter" />
     ...
   </appender>
 }}}
 *
 */
class FsckReportFilter extends AbstractMatcherFilter[ILoggingEvent] {

  /**
   * The instance exists only to read loggerName, so this filter matches the same name
   * FsckStatusLogging logs under. Being lazy, it is built on the first decide call.
   */
  private[this] lazy val loggerName = new FsckStatusLogging {
    val lastStatus = None
  }.loggerName

  /**
   * This is an exact name comparison, so events from child loggers of that name count as
   * mismatches.
   */
  override def decide(event: ILoggingEvent): FilterReply = if (event.getLoggerName == loggerName) onMatch else onMismatch
}

object CommandTracer {
  /**
   * For a Scala object, getClass gives the module class, so the logger name ends in "$".
   */
  private[this] lazy val logger = LoggerFactory.getLogger(this.getClass)

  /** Traces a call at TRACE level logging.
    *
    * @param fn name of the function
    * @param argName name of the argument
    * @param argValue value of the argument
    * @tparam A type of the argument
    */
  def trace[A](fn: String, argName: String, argValue: A): Unit =
    // The message and toString are built even when TRACE is off. A null argValue throws
    // NullPointerException here.
    logger.trace("API function called: %s. %s=%s".format(fn, argName, argValue.toString))

  /** Traces a call (without arguments) at DEBUG level logging.
    *
    * @param fn name of the function.
    */
  def apply(fn: String): Unit =
    logger.debug("API function called: " + fn)

  /** Traces a call at DEBUG level logging.
    *
    * @param fn name of the function
    * @param argName name of the argument
    * @param argValue value of the argument
    * @tparam A type of the argument
    */
  def apply[A](fn: String, argName: String, argValue: A): Unit =
    logger.debug("API function called: %s. %s=%s".format(fn, argName, argValue.toString))

  /** Traces a call at DEBUG level logging.
    *
    * @param fn name of the function
    * @param arg1Name name of the first argument
    * @param arg1Value value of the first argument
    * @param arg2Name name of the second argument
    * @param arg2Value value of the second argument
    * @tparam A type of the first argument
    * @tparam B type of the second argument
    */
  def apply[A, B](fn: String, arg1Name: String, arg1Value: A, arg2Name: String, arg2Value: B): Unit =
    logger.debug("API function called: %s. %s=%s, %s=%s".format(fn, arg1Name, arg1Value.toString, arg2Name, arg2Value.toString))
}
