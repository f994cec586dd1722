/*
 * Client for the Scribe Thrift service, whose single method is Log: it turns each log call into a
 * serialized request on a byte-level Finagle service and turns the reply bytes back into a
 * ResultCode. `log` wraps the messages in Log.Args and hands them to ClientFunction.serde. With
 * them go LogScribeReplyDeserializer, one reusable buffer and protocol factory for the whole
 * client, and the counters for this method. Every setting is read from the RichClientParam held in
 * `clientParam`, so the auxiliary constructor only packs its loose arguments into one.
 */
package com.twitter.finagle.thrift.scribe.thriftscala

import com.twitter.finagle.{Service, SourcedException}
import com.twitter.finagle.service.ResponseClassifier
import com.twitter.finagle.stats.{NullStatsReceiver, StatsReceiver}
import com.twitter.finagle.thrift.{ClientFunction, Protocols, RichClientParam, ThriftClientRequest}
import com.twitter.finagle.thrift.service.ThriftCodec
import com.twitter.scrooge.{TReusableBuffer, ThriftStruct, ThriftStructCodec}
import com.twitter.scrooge.internal.ApplicationExceptions
import com.twitter.util.{Closable, Future, Return, Throw, Try}
import org.apache.thrift.protocol.TProtocolFactory

/**
 * `service` carries already-encoded Thrift messages as bytes, and `clientParam` is the single
 * source for protocol, name, stats and classifier; `asClosable` closes that same service.
 */
class Scribe$FinagleClient(
    val service: Service[ThriftClientRequest, Array[Byte]],
    val clientParam: RichClientParam)
  extends Scribe.MethodPerEndpoint {

  /**
   * Defaults give the binary protocol, the name "Scribe", a stats receiver that records nothing
   * and the default response classifier.
   */
  def this(
    service: Service[ThriftClientRequest, Array[Byte]],
    protocolFactory: TProtocolFactory = Protocols.binaryFactory(),
    serviceName: String = "Scribe",
    stats: StatsReceiver = NullStatsReceiver,
    responseClassifier: ResponseClassifier = ResponseClassifier.Default
  ) =
    this(service,
      RichClientParam(
        protocolFactory = protocolFactory,
        serviceName = serviceName,
        clientStats = stats,
        responseClassifier = responseClassifier
      )
    )

  def serviceName: String = clientParam.serviceName

  override def asClosable: Closable = service

  protected def protocolFactory: TProtocolFactory = clientParam.restrictedProtocolFactory
  /**
   * Created once, when the client is built, and passed to every serde call, so all log calls on
   * this client share it.
   */
  protected val tlReusableBuffer: TReusableBuffer = clientParam.createThriftReusableBuffer()
  /**
   * Failures while decoding come back as a Throw inside the Try rather than as a thrown exception,
   * which lets the deserializer chain on it with flatMap.
   */
  protected def decodeResponse[T <: ThriftStruct](resBytes: Array[Byte], codec: ThriftStructCodec[T]): Try[T] =
    ThriftCodec.decodeResponse(resBytes, codec, protocolFactory, serviceName)

  private[this] def stats: StatsReceiver = clientParam.clientStats
  private[this] def responseClassifier: ResponseClassifier = clientParam.responseClassifier
  /**
   * With the name "Scribe" the Log counters become "Scribe/Log/requests", "Scribe/Log/success" and
   * "Scribe/Log/failures"; an empty name drops the first level, giving "Log/requests".
   */
  private[this] val scopedStats: StatsReceiver = if (serviceName != "") stats.scope(serviceName) else stats
  /**
   * A Scala object is initialised on first access, so these counters are registered the first time
   * `log` runs rather than at construction.
   */
  private[this] object __stats_log {
    val RequestsCounter = scopedStats.scope("Log").counter("requests")
    val SuccessCounter = scopedStats.scope("Log").counter("success")
    val FailuresCounter = scopedStats.scope("Log").counter("failures")
    val FailuresScope = scopedStats.scope("Log").scope("failures")
  }

  /**
   * Checks run in a fixed order: an exception carried by the decoded result wins over a success
   * value. A result with neither becomes a missing-result error for "Log". A decode failure is
   * passed through unchanged by flatMap.
   */
  val LogScribeReplyDeserializer: Array[Byte] => Try[ResultCode] =
    { response: Array[Byte] =>
      decodeResponse(response, Scribe.Log.Result)
        .flatMap { (result: Scribe.Log.Result) =>
          val firstException = result.firstException()
          if (firstException.isDefined) {
            // The exception is tagged with this client's service name before being returned as a
            // failure.
            Throw(SourcedException.setServiceName(firstException.get.asInstanceOf[Throwable], serviceName))
          } else if (result.successField.isDefined) {
            Return(result.successField.get)
          } else {
            Throw(ApplicationExceptions.missingResult("Log"))
          }
        }
    }

  /**
   * Calling with no argument sends an empty message list. The Log-scoped failures scope and the
   * requests, success and failures counters are handed to serde together with the buffer and
   * protocol factory.
   */
  def log(messages: scala.collection.Seq[LogEntry] = Nil): Future[ResultCode] = {
    ClientFunction.serde(
      "Log",
      LogScribeReplyDeserializer,
      Scribe.Log.Args(messages),
      serviceName,
      service,
      responseClassifier,
      tlReusableBuffer,
      protocolFactory,
      __stats_log.FailuresScope,
      __stats_log.RequestsCounter,
      __stats_log.SuccessCounter,
      __stats_log.FailuresCounter
    )
  }
}
