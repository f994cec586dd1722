/*
 * Server side of Scribe. It takes raw Thrift message bytes, reads the message header and
 * dispatches by method name to a per-method service held in serviceMap. Each registered service
 * gets the protocol, already past the header, together with the sequence id. The constructor
 * registers one entry, "Log": Scribe.Filter's log chain in front of a service that calls
 * iface.log. A method name with no entry is answered with an UNKNOWN_METHOD exception message
 * encoded by the filters.
 */
package com.twitter.finagle.zipkin.thriftscala

import com.twitter.finagle.{Service, Thrift}
import com.twitter.finagle.stats.{NullStatsReceiver, StatsReceiver}
import com.twitter.finagle.thrift.RichServerParam
import com.twitter.io.Buf
import com.twitter.util.Future
import org.apache.thrift.TApplicationException
import org.apache.thrift.protocol.{TProtocol, TProtocolFactory, TProtocolUtil, TType}
import org.apache.thrift.transport.TMemoryInputTransport

class Scribe$FinagleService(
    iface: Scribe[Future],
    serverParam: RichServerParam
) extends Service[Array[Byte], Array[Byte]]
{
  def this(
    iface: Scribe[Future],
    protocolFactory: TProtocolFactory,
    stats: StatsReceiver = NullStatsReceiver,
    maxThriftBufferSize: Int = Thrift.param.maxThriftBufferSize,
    serviceName: String = "Scribe"
  ) = this(iface, RichServerParam(protocolFactory, serviceName, maxThriftBufferSize, stats))

  def this(
    iface: Scribe[Future],
    protocolFactory: TProtocolFactory,
    stats: StatsReceiver,
    maxThriftBufferSize: Int
  ) = this(iface, protocolFactory, stats, maxThriftBufferSize, "Scribe")

  def this(
    iface: Scribe[Future],
    protocolFactory: TProtocolFactory
  ) = this(iface, protocolFactory, NullStatsReceiver, Thrift.param.maxThriftBufferSize)

  def serviceName: String = serverParam.serviceName

  private[this] val filters: Scribe.Filter = new Scribe.Filter(serverParam)

  private[this] def protocolFactory: TProtocolFactory = serverParam.restrictedProtocolFactory

  /**
   * Keyed by Thrift method name. Each value receives the protocol positioned just after the
   * message header, plus the sequence id to echo in the reply.
   */
  protected val serviceMap = new scala.collection.mutable.HashMap[String, Service[(TProtocol, Int), Array[Byte]]]()

  /**
   * Adding a name that already exists replaces the earlier service.
   */
  protected def addService(name: String, service: Service[(TProtocol, Int), Array[Byte]]): Unit = {
    serviceMap(name) = service
  }

  final def apply(request: Array[Byte]): Future[Array[Byte]] = {
    val inputTransport = new TMemoryInputTransport(request)
    val iprot = protocolFactory.getProtocol(inputTransport)

    try {
      val msg = iprot.readMessageBegin()
      serviceMap.get(msg.name) match {
        case Some(svc) =>
          svc((iprot, msg.seqid))
        case _ =>
          // The unread argument struct is consumed before the error reply is built.
          TProtocolUtil.skip(iprot, TType.STRUCT)
          Future.value(Buf.ByteArray.Owned.extract(
            filters.exception(
              msg.name,
              msg.seqid,
              TApplicationException.UNKNOWN_METHOD,
              "Invalid method name: '" + msg.name + "'")))
      }
    } catch {
      // Failures while reading the header or starting dispatch are returned as a failed future
      // instead of being thrown to the caller.
      case e: Exception => Future.exception(e)
    }
  }

  // Runs in the constructor after serviceMap is initialised, which must come first, since
  // addService writes into it.
  addService("Log", {
    val methodService = new Service[Scribe.Log.Args, Scribe.Log.SuccessType] {
      def apply(args: Scribe.Log.Args): Future[Scribe.Log.SuccessType] = {
        // The RPC name is recorded only when a trace is being actively collected.
        if (com.twitter.finagle.tracing.Trace.isActivelyTracing) {
          com.twitter.finagle.tracing.Trace.recordRpc("Log")
        }
        iface.log(args.messages)
      }
    }
    filters.log.andThen(methodService)
  })
}
