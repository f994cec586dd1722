/*
 * Server side of Scribe: takes raw Thrift request bytes, reads the message header, and routes by
 * method name through serviceMap. The only entry registered here is "Log", which runs the Filter
 * chain from Scribe.Filter in front of a service that calls iface.log. The handler receives the
 * protocol positioned after the header together with the sequence id, and decodes the arguments
 * itself. An unknown method name gets an encoded UNKNOWN_METHOD exception reply instead of a
 * failed future. Exceptions thrown synchronously while routing become failed futures.
 */
package com.twitter.finagle.thrift.scribe.thriftscala

import com.twitter.finagle.stats.{NullStatsReceiver, StatsReceiver}
import com.twitter.finagle.thrift.{RichServerParam, ServerAnnotations}
import com.twitter.io.Buf
import com.twitter.util.Future
import org.apache.thrift.TApplicationException
import org.apache.thrift.protocol.{TMessage, TProtocol, TProtocolUtil, TType}
import org.apache.thrift.transport.TMemoryInputTransport

class Scribe$FinagleService(
    iface: Scribe.MethodPerEndpoint,
    serverParam: RichServerParam
) extends com.twitter.finagle.Service[Array[Byte], Array[Byte]] {
  import Scribe._

  /**
   * The four loose settings are folded into a RichServerParam; maxThriftBufferSize defaults to the
   * Thrift module's configured limit.
   */
  def this(
    iface: Scribe.MethodPerEndpoint,
    protocolFactory: org.apache.thrift.protocol.TProtocolFactory,
    stats: StatsReceiver = NullStatsReceiver,
    maxThriftBufferSize: Int = com.twitter.finagle.Thrift.param.maxThriftBufferSize,
    serviceName: String = "Scribe") = this(
      iface,
      RichServerParam(protocolFactory, serviceName, maxThriftBufferSize, stats)
    )

  def this(
    iface: Scribe.MethodPerEndpoint,
    protocolFactory: org.apache.thrift.protocol.TProtocolFactory,
    stats: StatsReceiver,
    maxThriftBufferSize: Int
  ) = this(iface, protocolFactory, stats, maxThriftBufferSize, "Scribe")

  def this(
    iface: Scribe.MethodPerEndpoint,
    protocolFactory: org.apache.thrift.protocol.TProtocolFactory
  ) = this(iface, protocolFactory, NullStatsReceiver, com.twitter.finagle.Thrift.param.maxThriftBufferSize)

  def serviceName: String = serverParam.serviceName

  private[this] val filters: Scribe.Filter = new Scribe.Filter(serverParam)
  private[this] def protocolFactory: org.apache.thrift.protocol.TProtocolFactory = serverParam.restrictedProtocolFactory

  /**
   * Keyed by the Thrift method name as read from the message header; addService overwrites any
   * earlier entry with the same name.
   */
  protected val serviceMap: scala.collection.mutable.HashMap[String, com.twitter.finagle.Service[(TProtocol, Int), Array[Byte]]] = new scala.collection.mutable.HashMap()
  protected def addService(name: String, service: com.twitter.finagle.Service[(TProtocol, Int), Array[Byte]]): Unit = {
    serviceMap(name) = service
  }

  // Runs in the constructor body, so the route exists before apply can be called; the annotation
  // records the method name and its Scala signature for this request.
  addService("Log", {
    val methodService = new com.twitter.finagle.Service[Log.Args, Log.SuccessType] {
      def apply(args: Log.Args): Future[Log.SuccessType] = {
        ServerAnnotations.annotate(
          "Log", "com.twitter.finagle.thrift.scribe.thriftscala.Scribe#log()")
        iface.log(args.messages)
      }
    }
    filters.log.andThen(methodService)
  })

  final def apply(request: Array[Byte]): Future[Array[Byte]] = {
    val iprot = protocolFactory.getProtocol(new TMemoryInputTransport(request))

    try {
      val msg = iprot.readMessageBegin()
      val svcOpt = serviceMap.get(msg.name)
      if (svcOpt.isDefined) {
        svcOpt.get((iprot, msg.seqid))
      } else {
        // Skips the unread argument struct so the input is fully consumed before the exception
        // reply is built.
        TProtocolUtil.skip(iprot, TType.STRUCT)
        invalidMethodNameFuture(msg)
      }
    } catch {
      // Catches only synchronous throws, such as a malformed header from readMessageBegin;
      // failures inside the returned future pass through unchanged.
      case e: Exception => Future.exception(e)
    }
  }

  private[this] def invalidMethodNameFuture(msg: TMessage): Future[Array[Byte]] = {
    // The reply keeps the caller's method name and seqid, so the client can match it, e.g. seqid 7
    // for "foo" yields an EXCEPTION message "foo"/7.
    Future.value(Buf.ByteArray.Owned.extract(
      filters.exception(msg.name, msg.seqid, TApplicationException.UNKNOWN_METHOD, s"Invalid method name: '${msg.name}'")))
  }
}
