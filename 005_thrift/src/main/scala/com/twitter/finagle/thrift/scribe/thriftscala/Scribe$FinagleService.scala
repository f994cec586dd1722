/*
 * Server-side byte service for Scribe: it reads the Thrift message header from each request, looks
 * up the method name in `serviceMap`, and passes that method's service the protocol, now
 * positioned after the header, together with the sequence id. The map is filled during
 * construction; the only entry is "Log", wrapped in Scribe.Filter's `log` chain, which decodes the
 * arguments, calls `iface.log` and encodes the reply. An unknown method name is answered with a
 * serialized UNKNOWN_METHOD exception reply as a successful future. Errors thrown while reading
 * the header become failed futures.
 */
package com.twitter.finagle.thrift.scribe.thriftscala

import com.twitter.finagle.{Service, Thrift}
import com.twitter.finagle.stats.{NullStatsReceiver, StatsReceiver}
import com.twitter.finagle.thrift.{RichServerParam, ServerAnnotations}
import com.twitter.io.Buf
import com.twitter.util.Future
import org.apache.thrift.TApplicationException
import org.apache.thrift.protocol.{TMessage, TProtocol, TProtocolFactory, TProtocolUtil, TType}
import org.apache.thrift.transport.TMemoryInputTransport
import scala.collection.mutable

class Scribe$FinagleService(
    iface: Scribe.MethodPerEndpoint,
    serverParam: RichServerParam
  ) extends Service[Array[Byte], Array[Byte]]
{
  /**
   * The auxiliary constructors all end at the primary one; a missing stats receiver, buffer size
   * or name defaults to no stats, the Thrift default buffer size and "Scribe".
   */
  def this(
    iface: Scribe.MethodPerEndpoint,
    protocolFactory: TProtocolFactory,
    stats: StatsReceiver = NullStatsReceiver,
    maxThriftBufferSize: Int = Thrift.param.maxThriftBufferSize,
    serviceName: String = "Scribe"
  ) =
    this(iface, RichServerParam(protocolFactory, serviceName, maxThriftBufferSize, stats))

  def this(iface: Scribe.MethodPerEndpoint, protocolFactory: TProtocolFactory, stats: StatsReceiver, maxThriftBufferSize: Int) =
    this(iface, protocolFactory, stats, maxThriftBufferSize, "Scribe")

  def this(iface: Scribe.MethodPerEndpoint, protocolFactory: TProtocolFactory) =
    this(iface, protocolFactory, NullStatsReceiver, Thrift.param.maxThriftBufferSize)

  def serviceName: String = serverParam.serviceName

  /**
   * Built from the same serverParam, this one Filter supplies both the error replies for unknown
   * methods and the request/reply chain registered for Log.
   */
  private[this] val filters = new Scribe.Filter(serverParam)

  private[this] def protocolFactory: TProtocolFactory = serverParam.restrictedProtocolFactory

  /**
   * Keyed by the method name as it appears in the message header; `addService` uses `update`, so
   * registering a name again replaces the earlier service.
   */
  protected val serviceMap: mutable.HashMap[String, Service[(TProtocol, Int), Array[Byte]]] =
    new mutable.HashMap[String, Service[(TProtocol, Int), Array[Byte]]]()

  protected def addService(
    name: String,
    service: Service[(TProtocol, Int), Array[Byte]]
  ): Unit = serviceMap.update(name, service)

  /**
   * The same protocol instance is read in two stages: the header here, then the argument struct
   * and message end inside the method service. The method service therefore must not read the
   * header again.
   */
  final def apply(request: Array[Byte]): Future[Array[Byte]] = {
    val iprot = protocolFactory.getProtocol(new TMemoryInputTransport(request))

    try {
      val msg = iprot.readMessageBegin()
      val svcOpt = serviceMap.get(msg.name)
      if (svcOpt.isDefined) {
        svcOpt.get.apply((iprot, msg.seqid))
      } else {
        // The argument struct of the unknown call is skipped so the whole incoming message is
        // consumed before the error reply is built.
        TProtocolUtil.skip(iprot, TType.STRUCT)
        invalidMethodNameFuture(msg)
      }
    } catch {
      // Anything thrown synchronously while reading the header or starting the method service is
      // returned as a failed future instead of escaping `apply`.
      case e: Exception => Future.exception(e)
    }
  }

  /**
   * For a call named "foo" the reply carries the message "Invalid method name: 'foo'" and echoes
   * the request's name and sequence id, so the client can match it to its call.
   */
  private[this] def invalidMethodNameFuture(msg: TMessage): Future[Array[Byte]] =
    Future.value(
      Buf.ByteArray.Owned.extract(
        filters.exception(msg.name, msg.seqid, TApplicationException.UNKNOWN_METHOD, s"Invalid method name: '${msg.name}'")
      )
    )

  // This runs in the constructor body after `filters` and `serviceMap` are declared, so both are
  // already initialised when the entry is added.
  addService("Log", {
    val methodService = new Service[Scribe.Log.Args, ResultCode] {
      def apply(args: Scribe.Log.Args): Future[ResultCode] = {
        // Records the method name and its qualified Scala signature on the current request before
        // the call is delegated to the user implementation.
        ServerAnnotations.annotate("Log", "com.twitter.finagle.thrift.scribe.thriftscala.Scribe#log()")
        iface.log(args.messages)
      }
    }
    // Requests pass through the filter's stats, protocol-error and serde stages before reaching
    // `methodService`; the chain turns decoded Args into reply bytes.
    filters.log.andThen(methodService)
  })
}
