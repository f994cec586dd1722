/*
 * Client side of the Scribe Thrift service. A call to log becomes a Thrift CALL message, which is
 * sent through the wrapped byte-level service. The reply bytes come back as either a ResultCode or
 * a failure. encodeRequest writes the message with the configured protocol factory, and
 * decodeResponse reads it back. log ties the two together through a ClientDeserializeCtx set in
 * the local context, where the client stack can reach the deserializer. Counters scoped by service
 * name and then by "Log" record requests, successes and failures, and failures are also split into
 * per-exception counters.
 */
package com.twitter.finagle.zipkin.thriftscala

import com.twitter.finagle.{Service, SourcedException}
import com.twitter.finagle.context.Contexts
import com.twitter.finagle.exception.thrift.ResultCode
import com.twitter.finagle.service.{ReqRep, ResponseClass, ResponseClassifier}
import com.twitter.finagle.stats.{Counter, NullStatsReceiver, StatsReceiver}
import com.twitter.finagle.thrift.{ClientDeserializeCtx, Headers, Protocols, RichClientParam, ThriftClientRequest}
import com.twitter.scrooge.{TReusableBuffer, ThriftStruct, ThriftStructCodec}
import com.twitter.util.{Closable, Future, Return, Throw, Throwables, Try}
import org.apache.thrift.TApplicationException
import org.apache.thrift.protocol.{TMessage, TMessageType, TProtocolFactory}
import org.apache.thrift.transport.TMemoryInputTransport

/**
 * All settings come from clientParam. The secondary constructors only assemble a RichClientParam
 * from loose arguments.
 */
class Scribe$FinagleClient(
    val service: Service[ThriftClientRequest, Array[Byte]],
    val clientParam: RichClientParam
) extends Scribe[Future] {

  /**
   * Defaults give the binary protocol, service name "Scribe", no stats and
   * ResponseClassifier.Default.
   */
  def this(
    service: Service[ThriftClientRequest, Array[Byte]],
    protocolFactory: TProtocolFactory = Protocols.binaryFactory(),
    serviceName: String = "Scribe",
    stats: StatsReceiver = NullStatsReceiver,
    responseClassifier: ResponseClassifier = ResponseClassifier.Default
  ) = this(
    service,
    RichClientParam(
      protocolFactory = protocolFactory,
      serviceName = serviceName,
      clientStats = stats,
      responseClassifier = responseClassifier
    )
  )

  /**
   * Same as the five-argument constructor, with the response classifier fixed to
   * ResponseClassifier.Default.
   */
  def this(
    service: Service[ThriftClientRequest, Array[Byte]],
    protocolFactory: TProtocolFactory,
    serviceName: String,
    stats: StatsReceiver
  ) = this(service, protocolFactory, serviceName, stats, ResponseClassifier.Default)

  def serviceName: String = clientParam.serviceName

  /**
   * Closing this client closes the wrapped transport service.
   */
  override def asClosable: Closable = service

  private[this] def protocolFactory: TProtocolFactory = clientParam.restrictedProtocolFactory
  private[this] def maxReusableBufferSize: Int = clientParam.maxThriftBufferSize

  /**
   * Output buffer reused by every encodeRequest on this client. It is sized by maxThriftBufferSize
   * and reset after each use.
   */
  private[this] val tlReusableBuffer: TReusableBuffer =
    TReusableBuffer(maxThriftBufferSize = maxReusableBufferSize)

  /**
   * Serializes one call as message header, argument struct and message end, and returns it as a
   * request that expects a reply.
   */
  protected def encodeRequest(name: String, args: ThriftStruct): ThriftClientRequest = {
    val memoryBuffer = tlReusableBuffer.get()
    try {
      val oprot = protocolFactory.getProtocol(memoryBuffer)

      // Sequence id 0 is written for every call.
      oprot.writeMessageBegin(new TMessage(name, TMessageType.CALL, 0))
      args.write(oprot)
      oprot.writeMessageEnd()

      oprot.getTransport().flush()
      // The bytes are copied out because the reusable buffer is reset in the finally block and
      // overwritten by the next call. The request must hold its own array.
      val bytes = java.util.Arrays.copyOfRange(
        memoryBuffer.getArray(), 0, memoryBuffer.length)
      new ThriftClientRequest(bytes, false)
    } finally {
      tlReusableBuffer.reset()
    }
  }

  /**
   * Reads the message header first. An EXCEPTION message is read as a TApplicationException and
   * thrown, and any other type is decoded with the given codec. readMessageEnd runs on both paths,
   * including when decoding throws.
   */
  protected def decodeResponse[T <: ThriftStruct](resBytes: Array[Byte], codec: ThriftStructCodec[T]): T = {
    val iprot = protocolFactory.getProtocol(new TMemoryInputTransport(resBytes))
    val msg = iprot.readMessageBegin()

    try {
      if (msg.`type` == TMessageType.EXCEPTION) {
        val e = TApplicationException.readFrom(iprot)
        throw (e match {
          case ee: SourcedException => {
            // With an empty service name the exception is thrown without a name set.
            if (serviceName != "") {
              ee.serviceName = serviceName
            }
            ee
          }
          case _ => e
        })
      } else {
        codec.decode(iprot)
      }
    } finally {
      iprot.readMessageEnd()
    }
  }

  /**
   * Failure used when a reply carries neither a success value nor an exception. For "Log" the
   * message is "Log failed: unknown result".
   */
  protected def missingResult(name: String): TApplicationException = new TApplicationException(
    TApplicationException.MISSING_RESULT,
    name + " failed: unknown result")

  /**
   * Sets the service name in place on a SourcedException and returns the same instance. Other
   * throwables, or an empty name, pass through unchanged.
   */
  protected def setServiceName(ex: Throwable): Throwable = serviceName match {
    case "" => ex
    case _ => ex match {
      case ee: SourcedException => {
        ee.serviceName = serviceName
        ee
      }
      case _ => ex
    }
  }

  private[this] def stats: StatsReceiver = clientParam.clientStats

  private[this] def responseClassifier: ResponseClassifier = clientParam.responseClassifier

  /**
   * Fixed at construction. With the name "Scribe", the Log counters live under Scribe/Log/..., and
   * with an empty name they start at Log/....
   */
  private[this] val scopedStats: StatsReceiver = serviceName match {
    case "" => stats
    case _ => stats.scope(serviceName)
  }

  /**
   * Counters are created once per client instance, not on every call.
   */
  private[this] object __stats_log {
    val RequestsCounter: Counter = scopedStats.scope("Log").counter("requests")
    val SuccessCounter: Counter = scopedStats.scope("Log").counter("success")
    val FailuresCounter: Counter = scopedStats.scope("Log").counter("failures")
    val FailuresScope: StatsReceiver = scopedStats.scope("Log").scope("failures")
  }

  /**
   * Turns reply bytes into a Try. Result(success = Some(code)) gives Return(code), and
   * Result(None) gives Throw of MISSING_RESULT. Errors thrown while decoding are not caught here.
   */
  val LogScribeReplyDeserializer: Array[Byte] => Try[ResultCode] = {
    response: Array[Byte] => {
      val result = decodeResponse(response, Scribe.Log.Result)
      result.firstException() match {
        case Some(exception) =>
          Throw(setServiceName(exception))
        case _ =>
          result.successField match {
            case Some(success) => Return(success)
            case _ =>
              Throw(missingResult("Log"))
          }
      }
    }
  }

  def log(messages: scala.collection.Seq[LogEntry] = scala.collection.Seq.empty[LogEntry]
  ): Future[ResultCode] = {
    // The request is counted before encoding. If encodeRequest throws, neither a success nor a
    // failure is recorded.
    __stats_log.RequestsCounter.incr()
    val inputArgs = Scribe.Log.Args(messages)
    val serdeCtx = new ClientDeserializeCtx[ResultCode](
      inputArgs,
      LogScribeReplyDeserializer
    )

    // make the deserialization context and request headers visible to the client stack
    Contexts.local.let(
      ClientDeserializeCtx.Key,
      serdeCtx,
      Headers.Request.Key,
      Headers.Request.newValues
    ) {
      // Names the RPC on the context so the stack can attribute the call.
      serdeCtx.rpcName("Log")

      // Only encodeRequest is timed; the network round trip is not.
      val start = System.nanoTime()
      val serialized = encodeRequest("Log", inputArgs)
      serdeCtx.serializationTime(System.nanoTime() - start)

      // Reply bytes are turned into a result by serdeCtx, which uses LogScribeReplyDeserializer.
      service(serialized)
        .flatMap { response => Future.const(serdeCtx.deserialize(response)) }
        .respond { response =>
          val responseClass =
            // Where the configured classifier is not defined for this request and reply,
            // ResponseClassifier.Default decides.
            responseClassifier.applyOrElse(ReqRep(inputArgs, response), ResponseClassifier.Default)
          responseClass match {
            case ResponseClass.Successful(_) =>
              __stats_log.SuccessCounter.incr()
            case ResponseClass.Failed(_) =>
              __stats_log.FailuresCounter.incr()
              response match {
                case Throw(ex) =>
                  // The return value is discarded; only the in-place service name update on a
                  // SourcedException matters here.
                  setServiceName(ex)
                  // Throwables.mkString yields the class names along the exception's cause chain.
                  // These become nested counter names under Log/failures.
                  __stats_log.FailuresScope.counter(Throwables.mkString(ex): _*).incr()
                case _ =>
              }
          }
        }
    }
  }
}
