/*
 * Client side of the Scribe Log call over a Finagle service that carries raw Thrift bytes. log
 * wraps the messages in Log.Args and passes them to ClientFunction.serde. It hands over the reply
 * deserializer, the underlying service, the response classifier, the reusable buffer, the protocol
 * factory and the Log counters. Those counters sit under the service-name scope and then "Log". A
 * reply is decoded into Log.Result and turned into a Try: a declared exception fails, a success
 * value returns, and a reply with neither fails with a missing-result error.
 */
package com.twitter.finagle.thrift.scribe.thriftscala

import com.twitter.finagle.SourcedException
import com.twitter.finagle.stats.{NullStatsReceiver, StatsReceiver}

class Scribe$FinagleClient(
    val service: com.twitter.finagle.Service[com.twitter.finagle.thrift.ThriftClientRequest, Array[Byte]],
    val clientParam: com.twitter.finagle.thrift.RichClientParam
) extends Scribe.MethodPerEndpoint {
  import Scribe._

  /**
   * Builds the RichClientParam from loose settings: binary protocol, service name "Scribe", no
   * stats and the default classifier unless given.
   */
  def this(
    service: com.twitter.finagle.Service[com.twitter.finagle.thrift.ThriftClientRequest, Array[Byte]],
    protocolFactory: org.apache.thrift.protocol.TProtocolFactory = com.twitter.finagle.thrift.Protocols.binaryFactory(),
    serviceName: String = "Scribe",
    stats: StatsReceiver = NullStatsReceiver,
    responseClassifier: com.twitter.finagle.service.ResponseClassifier = com.twitter.finagle.service.ResponseClassifier.Default
  ) = this(
    service,
    com.twitter.finagle.thrift.RichClientParam(
      protocolFactory = protocolFactory,
      serviceName = serviceName,
      clientStats = stats,
      responseClassifier = responseClassifier
    )
  )

  def serviceName: String = clientParam.serviceName
  override def asClosable: com.twitter.util.Closable = service

  protected def protocolFactory: org.apache.thrift.protocol.TProtocolFactory = clientParam.restrictedProtocolFactory
  /**
   * Created once per client from clientParam and handed to every log call, so encoding reuses it
   * rather than allocating per request.
   */
  protected val tlReusableBuffer: com.twitter.scrooge.TReusableBuffer = clientParam.createThriftReusableBuffer()
  protected def decodeResponse[T <: com.twitter.scrooge.ThriftStruct](resBytes: Array[Byte], codec: com.twitter.scrooge.ThriftStructCodec[T]): com.twitter.util.Try[T] = com.twitter.finagle.thrift.service.ThriftCodec.decodeResponse(resBytes, codec, protocolFactory, serviceName)

  private[this] def stats: StatsReceiver = clientParam.clientStats
  private[this] def responseClassifier: com.twitter.finagle.service.ResponseClassifier = clientParam.responseClassifier

  /**
   * An empty serviceName leaves stats unscoped; with the default "Scribe" the Log counters become
   * Scribe/Log/requests, Scribe/Log/success and Scribe/Log/failures.
   */
  private[this] val scopedStats: StatsReceiver = if (serviceName != "") stats.scope(serviceName) else stats

  // Counters of the Log method.
  private[this] object __stats_log {
    val RequestsCounter = scopedStats.scope("Log").counter("requests")
    val SuccessCounter = scopedStats.scope("Log").counter("success")
    val FailuresCounter = scopedStats.scope("Log").counter("failures")
    val FailuresScope = scopedStats.scope("Log").scope("failures")
  }

  /**
   * A declared exception is checked before the success field, and it is tagged with this client's
   * service name. A Result with no exception and success = None becomes a missingResult failure
   * naming "Log" rather than a null value.
   */
  val LogScribeReplyDeserializer: Array[Byte] => com.twitter.util.Try[ResultCode] =
    response => decodeResponse(response, Log.Result).flatMap { result =>
      val firstException = result.firstException
      if (firstException.isDefined)
        com.twitter.util.Throw(SourcedException.setServiceName(firstException.get, serviceName))
      else if (result.successField.isDefined)
        com.twitter.util.Return(result.successField.get)
      else
        com.twitter.util.Throw(com.twitter.scrooge.internal.ApplicationExceptions.missingResult("Log"))
    }

  /**
   * Nil by default, so log() sends an empty message list; the future holds the decoded ResultCode
   * or the failure from the deserializer or the transport.
   */
  def log(messages: Seq[LogEntry] = Nil): com.twitter.util.Future[ResultCode] = {
    com.twitter.finagle.thrift.ClientFunction.serde(
      "Log",
      LogScribeReplyDeserializer,
      Log.Args(messages),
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
