package i2.dedup.streaming

import java.text.SimpleDateFormat
import java.util.Date
import java.nio.file.Path

import java.nio.file.Files
import java.nio.file.StandardOpenOption._

/** Represents the status of Si3 server.
  *
  */
sealed trait Si3Status
object Si3Status {
  object Starting extends Si3Status {
    override def toString() = "STARTING"
  }
  object Reindex extends Si3Status {
    override def toString() = "REINDEX"
  }
  object Running extends Si3Status {
    override def toString() = "RUNNING"
  }
  object Stopping extends Si3Status {
    override def toString() = "STOPPING"
  }
  object Halted extends Si3Status {
    override def toString() = "HALTED"
  }
}

/** Represents message levels for Si3 server.
  *
  */
sealed trait MessageLevel
object MessageLevel {
  object Info extends MessageLevel {
    override def toString() = "INFO"
  }
  object Error extends MessageLevel {
    override def toString() = "ERROR"
  }
}

/** A status file for Si3 server which contains information
  * in what status server currently is.
  *
  */
class Si3StatusFile(path: Path) {
  /** Contains optional messages which are set just before shutting down the server. */
  private var shutdownMessage: Option[(MessageLevel, String)] = None

  /** Adds a message to be written when server is shut down. */
  def setShutdownMessage(level: MessageLevel, message: String): Unit = {
    // A later call replaces any earlier message, so only the last one set is written at shutdown.
    shutdownMessage = Some((level, message))
  }

  def writeShutdownMessage(): Unit = {
    // With no message set, the halted line is written at INFO level with an empty message.
    val messageTuple = shutdownMessage.getOrElse((MessageLevel.Info, ""))
    writeMessage(messageTuple._1, Si3Status.Halted, messageTuple._2)
  }

  /** Writes an info message to status file.
    *
    * @param status Current server status.
    * @param message Information for the user.
    */
  def writeInfoMessage(status: Si3Status, message: String): Unit = writeMessage(MessageLevel.Info, status, message)

  /** Writes an error message to status file.
    *
    * @param status Current server status.
    * @param message Information for the user.
    */
  def writeErrorMessage(status: Si3Status, message: String): Unit = writeMessage(MessageLevel.Error, status, message)

  /** Writes a message to status file.
    *
    * @param level Message level.
    * @param status Current server status.
    * @param message Information for user.
    */
  private def writeMessage(level: MessageLevel, status: Si3Status, message: String): Unit = {
    // The toString overrides supply the upper-case tags, giving one line such as "<time>: HALTED:
    // ERROR: disk full".
    val line = "%s: %s: %s: %s\n".format(getCurrentTimeStamp(), status, level, message)
    // TRUNCATE_EXISTING means the file only ever holds the latest status line, and CREATE makes
    // the file if it is missing.
    Files.write(path, line.getBytes("UTF-8"), CREATE, TRUNCATE_EXISTING)
  }

  /** Returns a timestamp for current time. Used in writing status messages. */
  private def getCurrentTimeStamp(): String = {
    // SimpleDateFormat is not thread-safe, so each call builds its own formatter. It formats in
    // the JVM's default time zone.
    val sdfDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
    val now = new Date();
    sdfDate.format(now);
  }
}
