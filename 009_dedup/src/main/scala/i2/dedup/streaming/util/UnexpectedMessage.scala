package i2.dedup.streaming.util

/** Thrown by an actor that got a message it does not handle. */
case class UnexpectedMessage(msg: Any) extends Exception(s"Unexpected message: $msg")
