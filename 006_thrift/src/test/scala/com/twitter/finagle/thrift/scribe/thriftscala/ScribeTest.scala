/*
 * Round-trips the generated scribe and tracing structs through both the binary and compact thrift
 * protocols. It also sends a LogEntry batch through a Finagle thrift client to an in-process
 * Scribe server. The server implementation records the messages it receives and answers Ok, so the
 * test can compare what arrived with what was sent.
 */
package com.twitter.finagle.thrift.scribe.thriftscala

import java.net.{InetAddress, InetSocketAddress}
import java.nio.ByteBuffer
import java.util.concurrent.ConcurrentLinkedQueue

import scala.collection.JavaConverters._

import com.twitter.finagle.Thrift
import com.twitter.finagle.thrift.thriftscala.{Annotation, AnnotationType, BinaryAnnotation, Endpoint, Span}
import com.twitter.scrooge.{ThriftStruct, ThriftStructCodec}
import com.twitter.util.{Await, Future}
import org.apache.thrift.protocol.{TBinaryProtocol, TCompactProtocol, TProtocolFactory}
import org.apache.thrift.transport.TMemoryBuffer
import org.junit.Assert._
import org.junit.Test

class ScribeTest {
  /**
   * Encodes the value into a memory buffer and decodes it from the same buffer using the given
   * protocol factory.
   */
  private def roundTrip[T <: ThriftStruct](value: T, codec: ThriftStructCodec[T], factory: TProtocolFactory): T = {
    val buffer = new TMemoryBuffer(256)
    value.write(factory.getProtocol(buffer))
    codec.decode(factory.getProtocol(buffer))
  }

  private val factories = Seq(new TBinaryProtocol.Factory(), new TCompactProtocol.Factory())

  @Test def structsSurviveBinaryAndCompactProtocols(): Unit = {
    val host = Some(Endpoint(0x7f000001, 8080, "svc"))
    // The span sets the optional fields too (parentId, duration, debug and binary annotations), so
    // their encoding is exercised as well.
    val span = Span(traceId = 1L, name = "get", id = 2L, parentId = Some(3L),
      annotations = Seq(Annotation(10L, "cs", host), Annotation(20L, "cr", host)),
      binaryAnnotations = Seq(BinaryAnnotation("k", ByteBuffer.wrap("v".getBytes("UTF-8")), AnnotationType.String, host)),
      debug = true, duration = Some(10L))
    val entry = LogEntry("zipkin", "payload")
    // Each struct must compare equal after a round trip through each of the two protocols.
    for (f <- factories) {
      assertEquals(span, roundTrip(span, Span, f))
      assertEquals(entry, roundTrip(entry, LogEntry, f))
    }
  }

  @Test def logThroughFinagleClientAndService(): Unit = {
    val received = new ConcurrentLinkedQueue[LogEntry]()
    val impl = new Scribe.MethodPerEndpoint {
      def log(messages: Seq[LogEntry]): Future[ResultCode] = {
        // The queue is concurrent because log runs on the server's threads while the test reads it
        // on its own thread.
        received.addAll(messages.asJava)
        Future.value(ResultCode.Ok)
      }
    }
    // Binds an ephemeral loopback port, where the FinagleService decodes binary-protocol requests
    // into calls on impl.
    val server = Thrift.server.serve(new InetSocketAddress(InetAddress.getLoopbackAddress, 0),
      new Scribe$FinagleService(impl, new TBinaryProtocol.Factory()))
    val port = server.boundAddress.asInstanceOf[InetSocketAddress].getPort
    val client = new Scribe$FinagleClient(Thrift.client.newService(s"127.0.0.1:$port"))
    try {
      val entries = Seq(LogEntry("a", "one"), LogEntry("b", "two"))
      assertEquals(ResultCode.Ok, Await.result(client.log(entries)))
      // The Ok reply comes back only after log has recorded the batch, so the entries can be
      // compared in sent order.
      assertEquals(entries, received.asScala.toSeq)
    } finally {
      // Closes the client before the server.
      client.asClosable.close()
      server.close()
    }
  }
}
