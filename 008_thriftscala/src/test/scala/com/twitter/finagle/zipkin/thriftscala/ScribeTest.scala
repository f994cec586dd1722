/*
 * Sends zipkin spans through the scribe Finagle client and service on an in-process server. A span
 * is binary-encoded, Base64-wrapped into a LogEntry message, received, and decoded back into an
 * equal span. withScribe sets up the server with a fixed answer, runs the test body with the
 * client and the received entries, and closes both afterwards.
 */
package com.twitter.finagle.zipkin.thriftscala

import java.net.{InetAddress, InetSocketAddress}
import java.util.Base64
import java.util.concurrent.ConcurrentLinkedQueue

import scala.collection.JavaConverters._

import com.twitter.finagle.Thrift
import com.twitter.finagle.exception.thrift.ResultCode
import com.twitter.finagle.thrift.thriftscala.{Annotation, Endpoint, Span}
import com.twitter.util.{Await, Future}
import org.apache.thrift.protocol.TBinaryProtocol
import org.apache.thrift.transport.TMemoryBuffer
import org.junit.Assert._
import org.junit.Test

class ScribeTest {
  /**
   * Starts a server on an ephemeral loopback port whose log records the batch and returns answer.
   * Client and server are closed even if body throws.
   */
  private def withScribe(answer: ResultCode)(body: (Scribe$FinagleClient, ConcurrentLinkedQueue[LogEntry]) => Unit): Unit = {
    val received = new ConcurrentLinkedQueue[LogEntry]()
    val impl = new Scribe.MethodPerEndpoint {
      def log(messages: scala.collection.Seq[LogEntry]): Future[ResultCode] = {
        received.addAll(messages.asJava)
        Future.value(answer)
      }
    }
    val server = Thrift.server.serve(new InetSocketAddress(InetAddress.getLoopbackAddress, 0),
      new Scribe$FinagleService(impl, new TBinaryProtocol.Factory()))
    val port = server.boundAddress.asInstanceOf[InetSocketAddress].getPort
    val client = new Scribe$FinagleClient(Thrift.client.newService(s"127.0.0.1:$port"))
    try body(client, received)
    finally {
      client.service.close()
      server.close()
    }
  }

  @Test def logsSpanThroughFinagleClientAndService(): Unit = {
    val span = Span(traceId = 7L, name = "get", id = 8L, parentId = Some(1L),
      annotations = Seq(Annotation(10L, "cs", Some(Endpoint(0x7f000001, 80, "web")))), debug = false)
    val buffer = new TMemoryBuffer(256)
    span.write(new TBinaryProtocol(buffer))
    // getArray can be longer than the data, so take(buffer.length) keeps only the bytes the span
    // wrote.
    val encoded = Base64.getEncoder.encodeToString(buffer.getArray.take(buffer.length))
    withScribe(ResultCode.Ok) { (client, received) =>
      assertEquals(ResultCode.Ok, Await.result(client.log(Seq(LogEntry("zipkin", encoded)))))
      val entries = received.asScala.toSeq
      assertEquals(Seq(LogEntry("zipkin", encoded)), entries)
      // Reverses the sender's steps: Base64 decode into a fresh buffer, then binary decode, which
      // must give back the original span.
      val bytes = Base64.getDecoder.decode(entries.head.message)
      val in = new TMemoryBuffer(bytes.length)
      in.write(bytes)
      assertEquals(span, Span.decode(new TBinaryProtocol(in)))
    }
  }

  @Test def tryLaterComesBackAsTryLater(): Unit = {
    withScribe(ResultCode.TryLater) { (client, _) =>
      // The client returns the server's TryLater code as a normal result, not as a failure.
      assertEquals(ResultCode.TryLater, Await.result(client.log(Seq(LogEntry("zipkin", "x")))))
    }
  }
}
