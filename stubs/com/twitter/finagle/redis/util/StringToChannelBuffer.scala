// Stands in for the ChannelBuffer-era finagle-redis helper `com.twitter.finagle.redis.util.StringToChannelBuffer`
// (that finagle-redis is not served): a string's UTF-8 bytes in a netty3 ChannelBuffer.
package com.twitter.finagle.redis.util

import java.nio.charset.StandardCharsets.UTF_8

import org.jboss.netty.buffer.{ChannelBuffer, ChannelBuffers}

object StringToChannelBuffer {
  def apply(string: String): ChannelBuffer = ChannelBuffers.wrappedBuffer(string.getBytes(UTF_8))
}
