/*
 * Builds a Thrift client of the replication source as a filter stack and wraps it in the generated
 * DedupService client. The stack has a retry filter outermost, then a byte counter, then the
 * transport with its timeout, fail-fast choice and TLS. The chunk calls report the answer's size
 * to the collector, as metadata or raw data, once they succeed. With a Zipkin host, the
 * companion's tracer is built first and handed to the transport. It gathers each sampled request's
 * records by span id and ships the span once the client's receive record arrives.
 */
package i2.dedup.streaming.replication

import java.net.InetSocketAddress
import java.nio.ByteBuffer
import java.util.Base64
import java.util.concurrent.ConcurrentHashMap

import com.twitter.finagle.service.{RetryExceptionsFilter, RetryPolicy}
import com.twitter.finagle.thrift.ThriftClientRequest
import com.twitter.finagle.thrift.thriftscala.{Annotation => ZAnnotation, Endpoint, Span}
import com.twitter.finagle.tracing.{Annotation, NullTracer, Record, SpanId, TraceId, Tracer}
import com.twitter.finagle.util.DefaultTimer
import com.twitter.finagle.zipkin.thriftscala.{LogEntry, Scribe$FinagleClient}
import com.twitter.finagle.{Service, SimpleFilter, Thrift}
import com.twitter.util.{Duration, Future, Time}
import i2.dedup.repo2.PageId
import i2.dedup.streaming.thrift.{DedupService, KvListResult, ObjectMetadata, ProvenanceRecord}
import i2.dedup.util.Logging
import org.apache.thrift.protocol.TBinaryProtocol
import org.apache.thrift.transport.TMemoryBuffer

import scala.util.Random

/**
 * The replicating server's client of the source server (`host:port`): each request times out after
 * `timeout` and is tried again up to `retries` times on a timeout or a failed write; with
 * `failFast` a source that cannot be reached is marked down at once. The bytes sent and received go
 * to `collector`. With a `zipkinHost`, a share `zipkinRate` of the requests is traced and the spans
 * sent to that Scribe collector.
 */
final class ThriftReplicationClient(host: String,
                                    port: Int,
                                    timeout: Duration,
                                    collector: Metrics.Collector,
                                    useTLS: Boolean,
                                    verifyCert: Boolean,
                                    retries: Int,
                                    failFast: Boolean,
                                    zipkinHost: String,
                                    zipkinPort: Int,
                                    zipkinRate: Float) extends ReplicationDataInterface with Logging {

  /**
   * A null or empty zipkinHost gives None, and the transport then gets NullTracer.
   */
  private[this] val tracer: Option[ThriftReplicationClient.ScribeTracer] =
    Option(zipkinHost).filter(_.nonEmpty).map(h => new ThriftReplicationClient.ScribeTracer(h, zipkinPort, zipkinRate))

  /**
   * The retry filter wraps this one, so each attempt counts its request bytes again: with retries
   * = 2 and three tries, a message is counted three times.
   */
  private[this] val counting = new SimpleFilter[ThriftClientRequest, Array[Byte]] {
    def apply(req: ThriftClientRequest, service: Service[ThriftClientRequest, Array[Byte]]) = {
      collector.sent(req.message.length)
      service(req)
    }
  }

  private[this] val service = {
    val base = Thrift.client
      .withRequestTimeout(timeout)
      .withTracer(tracer.getOrElse(NullTracer))
    val ff = if (failFast) base else base.withSessionQualifier.noFailFast
    // Without TLS the transport stays plain; with verifyCert the certificate is checked against
    // `host`; otherwise TLS runs without any check.
    val tls = if (!useTLS) ff else if (verifyCert) ff.withTransport.tls(host) else ff.withTransport.tlsWithoutValidation
    // tries counts every attempt, the first included, hence retries + 1.
    new RetryExceptionsFilter[ThriftClientRequest, Array[Byte]](
      RetryPolicy.tries(retries + 1, RetryPolicy.TimeoutAndWriteExceptionsOnly), DefaultTimer) andThen
      counting andThen tls.newService(s"$host:$port", "replication")
  }

  private[this] val client = new DedupService.FinagledClient(service, new TBinaryProtocol.Factory())

  def getObjectMetadata(oid: String): Future[ObjectMetadata] = client.getObjectMetadata(oid)

  def objectKvListAll(oid: String): Future[KvListResult] = client.objectKvListAll(oid)

  /** Where the object `om` comes from: the source repository, its server and the object's tree. */
  def getProvenanceRecord(om: ObjectMetadata): Future[ProvenanceRecord] =
    // join runs both requests at once and fails if either one fails.
    client.getRepoUuid().join(client.getVersion()).map { case (uuid, version) =>
      ProvenanceRecord(
        uuid = uuid,
        hostname = Some(host),
        port = Some(port),
        timestamp = Some(System.currentTimeMillis()),
        softwareVersion = Some(version),
        treeHash = Some(om.treeHash),
        treePageId = Some(om.treePageId))
    }

  override def getSingleChunkBinary(hashRaw: ByteBuffer, pageId: PageId): Future[ByteBuffer] =
    client.getSingleChunkBinary(hashRaw, pageId).map { b =>
      // remaining() is the answer's byte count from its position to its limit, read before the
      // buffer is handed on.
      collector.receivedMetadata(b.remaining())
      b
    }

  override def getChunksFromTree(hashRaw: ByteBuffer, pageId: PageId, filter: ByteBuffer): Future[ByteBuffer] =
    client.getChunksFromTree(hashRaw, pageId, filter).map { b =>
      collector.receivedRawdata(b.remaining())
      b
    }

  def release(): Unit = {
    service.close()
    tracer.foreach(_.close())
  }
}

object ThriftReplicationClient {

  /**
   * Gathers the records of each traced request into a Zipkin span and, when the request is done,
   * logs it (thrift, base64) under category "zipkin" to the Scribe collector at `host:port`.
   */
  private final class ScribeTracer(host: String, port: Int, rate: Float) extends Tracer with Logging {
    /**
     * The Scribe client has its own NullTracer, so sending a span never records spans of its own.
     */
    private[this] val scribe = new Scribe$FinagleClient(Thrift.client.withTracer(NullTracer).newService(s"$host:$port", "zipkin"))
    private[this] val spans = new ConcurrentHashMap[SpanId, Pending]
    /**
     * The placeholder endpoint has a zero address and port; a ServerAddr record replaces it for
     * that span.
     */
    private[this] val local = Endpoint(0, 0, "replication")

    private final class Pending(val id: TraceId) {
      @volatile var name = "unknown"
      @volatile var endpoint = local
      var annotations = Vector.empty[ZAnnotation]
    }

    /**
     * Each trace is sampled with probability rate: with 0.1, about one in ten.
     */
    override def sampleTrace(traceId: TraceId): Option[Boolean] = Some(Random.nextFloat() < rate)

    override def getSampleRate: Float = rate

    override def record(r: Record): Unit = {
      // The first record of a span creates its Pending; later records of the same span id add to
      // it.
      val p = spans.computeIfAbsent(r.traceId.spanId, _ => new Pending(r.traceId))
      // Records may come from several threads: the annotation vector is guarded by the Pending's
      // lock, while name and endpoint are volatile.
      def annotate(value: String): Unit = p.synchronized {
        p.annotations :+= ZAnnotation(r.timestamp.inMicroseconds, value, Some(p.endpoint))
      }
      r.annotation match {
        case Annotation.Rpc(name) => p.name = name
        case Annotation.ServerAddr(ia: InetSocketAddress) =>
          p.endpoint = Endpoint(ipv4(ia), ia.getPort.toShort, "dedup")
        case Annotation.ClientSend => annotate("cs")
        case Annotation.WireSend => annotate("ws")
        case Annotation.WireRecv => annotate("wr")
        case Annotation.Message(m) => annotate(m)
        case Annotation.ClientRecv => annotate("cr"); send(r.traceId.spanId)
        // A failed request still gets the "cr" annotation, after the error, so the span is closed
        // and sent as well.
        case Annotation.ClientRecvError(e) => annotate(s"error: $e"); annotate("cr"); send(r.traceId.spanId)
        case _ =>
      }
    }

    private[this] def ipv4(ia: InetSocketAddress): Int = Option(ia.getAddress).map(_.getAddress) match {
      // A 4-byte (IPv4) address becomes a big-endian Int; an IPv6 or unresolved address gives 0.
      case Some(a) if a.length == 4 => ByteBuffer.wrap(a).getInt
      case _ => 0
    }

    /**
     * remove makes each span go out at most once; a second receive record for the same id finds
     * nothing.
     */
    private[this] def send(id: SpanId): Unit = Option(spans.remove(id)).foreach { p =>
      val span = Span(
        traceId = p.id.traceId.toLong,
        name = p.name,
        id = p.id.spanId.toLong,
        parentId = p.id._parentId.map(_.toLong).filter(_ != p.id.spanId.toLong),
        annotations = p.synchronized(p.annotations),
        debug = false)
      val buffer = new TMemoryBuffer(512)
      span.write(new TBinaryProtocol(buffer))
      // The memory buffer may be larger than what was written; copyOf keeps only buffer.length
      // bytes before encoding.
      val message = Base64.getEncoder.encodeToString(java.util.Arrays.copyOf(buffer.getArray, buffer.length))
      scribe.log(Seq(LogEntry("zipkin", message))).onFailure { e =>
        logger.warn(s"Cannot send a trace span to $host:$port: $e")
      }
    }

    /**
     * Pending log calls get at most one second to finish.
     */
    def close(): Unit = scribe.service.close(Time.now + Duration.fromSeconds(1))
  }
}
