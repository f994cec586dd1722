/*
 * Provides implicit conversions between byte arrays, Strings, Bufs and Netty ChannelBuffers, with
 * Strings encoded and decoded as UTF-8, for classes that supply a defaultValueSize.
 */
package com.bytedance.common

import com.twitter.finagle.redis.util.StringToChannelBuffer
import com.twitter.io.Buf
import java.nio.charset.StandardCharsets
import org.jboss.netty.buffer.{ChannelBuffer, ChannelBuffers}

import scala.util.Failure

private[bytedance] trait BytesUtil {
  def defaultValueSize: Int

  implicit def bytes2ChannelBuffer(bytes: Array[Byte]): ChannelBuffer = {
    // The buffer's capacity is fixed at defaultValueSize, so writing a longer array throws
    // IndexOutOfBoundsException.
    val channelBuffer = ChannelBuffers.buffer(defaultValueSize)
    channelBuffer.writeBytes(bytes)
    channelBuffer
  }

  implicit def buf2Bytes(buf: Buf): Array[Byte] = {
    val array = new Array[Byte](buf.length)
    buf.write(array, 0)
    array
  }

  implicit def bytes2String(bytes: Array[Byte]): String = new String(bytes, "UTF-8")

  implicit def string2ChannleBuffer(str: String): ChannelBuffer =
    bytes2ChannelBuffer(str.getBytes(StandardCharsets.UTF_8))

  implicit def stringSet2ChannelBufferSeq(strs: Iterable[String]): Seq[ChannelBuffer] = strs.toSeq.map { str =>
    StringToChannelBuffer(str)
  }

  /**
   * Returns a Failure describing the oversized value instead of throwing, so callers can hand it
   * back directly as a Try result.
   */
  def genValueSizeFailure(size: Int) =
    Failure{
      new IllegalArgumentException(
        s"""default value size limit exceeded! defaultValueSize is $defaultValueSize,
         |and your value size is $size""".stripMargin)
    }
}
