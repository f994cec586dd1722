// Stand-in: finagle-redis's replies (Finagle 6 forms), which have no Scala 2.12 build: the RESP reply
// types and their decoding.
package com.twitter.finagle.redis.protocol

import java.io.InputStream
import com.twitter.finagle.stubs.SocketStackClient.{readLine, readBytes}

sealed abstract class Reply
case class StatusReply(message: String) extends Reply
case class ErrorReply(message: String) extends Reply
case class IntegerReply(id: Int) extends Reply
case class BulkReply(message: Array[Byte]) extends Reply
case class EmptyBulkReply() extends Reply
case class MBulkReply(messages: List[Array[Byte]]) extends Reply
case class EmptyMBulkReply() extends Reply

class ServerError(message: String) extends Exception(message)

object Reply {
  def decode(in: InputStream): Reply = {
    val line = readLine(in)
    val rest = line.substring(1)
    line.charAt(0) match {
      case '+' => StatusReply(rest)
      case '-' => ErrorReply(rest)
      case ':' => IntegerReply(rest.toInt)
      case '$' if rest.toInt < 0 => EmptyBulkReply()
      case '$' => BulkReply(readBytes(in, rest.toInt))
      case '*' if rest.toInt <= 0 => EmptyMBulkReply()
      // Non-bulk and nil elements are kept as null raw bytes, whereas the library's MBulkReply
      // keeps each element as a Reply.
      case '*' => MBulkReply(List.fill(rest.toInt)(decode(in) match {
        case BulkReply(bytes) => bytes
        case _ => null
      }))
      case _ => throw new ServerError("unexpected reply: " + line)
    }
  }
}
