/*
 * Writes a LogEntry into an in-memory thrift buffer with the binary protocol and decodes it back
 * from the same buffer. It then checks value equality and inequality, and that ResultCode 1 maps
 * to TryLater.
 */
package com.twitter.finagle.exception.thrift

import org.apache.thrift.protocol.TBinaryProtocol
import org.apache.thrift.transport.TMemoryBuffer
import org.junit.Assert._
import org.junit.Test

class LogEntryTest {
  @Test def roundTripAndEquality(): Unit = {
    val entry = LogEntry("exception", "stack")
    val buffer = new TMemoryBuffer(64)
    entry.write(new TBinaryProtocol(buffer))
    val decoded = LogEntry.decode(new TBinaryProtocol(buffer))
    assertEquals(entry, decoded)
    assertNotEquals(entry, LogEntry("exception", "other"))
    assertEquals(Some(ResultCode.TryLater), ResultCode.get(1))
  }
}
