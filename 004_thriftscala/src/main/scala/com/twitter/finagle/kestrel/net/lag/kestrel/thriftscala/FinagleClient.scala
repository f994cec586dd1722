package com.twitter.finagle.kestrel.net.lag.kestrel.thriftscala

import java.nio.ByteBuffer
import com.twitter.finagle.stats.StatsReceiver
import com.twitter.scrooge.{ThriftStruct, ThriftStructCodec}
import com.twitter.util.{Future, Return, Throw}
import org.apache.thrift.protocol._
import org.apache.thrift.transport.{TMemoryBuffer, TMemoryInputTransport}
import scala.collection.Set

@javax.annotation.Generated(Array("com.twitter.scrooge.Compiler"))
class FinagleClient(
    val service: com.twitter.finagle.Service[com.twitter.finagle.thrift.ThriftClientRequest, Array[Byte]],
    val protocolFactory: org.apache.thrift.protocol.TProtocolFactory,
    val serviceName: String,
  stats: StatsReceiver)
  extends Kestrel[Future]
{
  private[this] val scopedStats = if (serviceName != "") stats.scope(serviceName) else stats

  private[this] object __stats_put {
    val RequestsCounter = scopedStats.scope("put").counter("requests")
    val SuccessCounter = scopedStats.scope("put").counter("success")
    val FailuresCounter = scopedStats.scope("put").counter("failures")
    val FailuresScope = scopedStats.scope("put").scope("failures")
  }
  private[this] object __stats_get {
    val RequestsCounter = scopedStats.scope("get").counter("requests")
    val SuccessCounter = scopedStats.scope("get").counter("success")
    val FailuresCounter = scopedStats.scope("get").counter("failures")
    val FailuresScope = scopedStats.scope("get").scope("failures")
  }
  private[this] object __stats_confirm {
    val RequestsCounter = scopedStats.scope("confirm").counter("requests")
    val SuccessCounter = scopedStats.scope("confirm").counter("success")
    val FailuresCounter = scopedStats.scope("confirm").counter("failures")
    val FailuresScope = scopedStats.scope("confirm").scope("failures")
  }
  private[this] object __stats_abort {
    val RequestsCounter = scopedStats.scope("abort").counter("requests")
    val SuccessCounter = scopedStats.scope("abort").counter("success")
    val FailuresCounter = scopedStats.scope("abort").counter("failures")
    val FailuresScope = scopedStats.scope("abort").scope("failures")
  }
  private[this] object __stats_peek {
    val RequestsCounter = scopedStats.scope("peek").counter("requests")
    val SuccessCounter = scopedStats.scope("peek").counter("success")
    val FailuresCounter = scopedStats.scope("peek").counter("failures")
    val FailuresScope = scopedStats.scope("peek").scope("failures")
  }
  private[this] object __stats_flushQueue {
    val RequestsCounter = scopedStats.scope("flush_queue").counter("requests")
    val SuccessCounter = scopedStats.scope("flush_queue").counter("success")
    val FailuresCounter = scopedStats.scope("flush_queue").counter("failures")
    val FailuresScope = scopedStats.scope("flush_queue").scope("failures")
  }
  private[this] object __stats_flushAllQueues {
    val RequestsCounter = scopedStats.scope("flush_all_queues").counter("requests")
    val SuccessCounter = scopedStats.scope("flush_all_queues").counter("success")
    val FailuresCounter = scopedStats.scope("flush_all_queues").counter("failures")
    val FailuresScope = scopedStats.scope("flush_all_queues").scope("failures")
  }
  private[this] object __stats_deleteQueue {
    val RequestsCounter = scopedStats.scope("delete_queue").counter("requests")
    val SuccessCounter = scopedStats.scope("delete_queue").counter("success")
    val FailuresCounter = scopedStats.scope("delete_queue").counter("failures")
    val FailuresScope = scopedStats.scope("delete_queue").scope("failures")
  }
  private[this] object __stats_currentStatus {
    val RequestsCounter = scopedStats.scope("current_status").counter("requests")
    val SuccessCounter = scopedStats.scope("current_status").counter("success")
    val FailuresCounter = scopedStats.scope("current_status").counter("failures")
    val FailuresScope = scopedStats.scope("current_status").scope("failures")
  }
  private[this] object __stats_setStatus {
    val RequestsCounter = scopedStats.scope("set_status").counter("requests")
    val SuccessCounter = scopedStats.scope("set_status").counter("success")
    val FailuresCounter = scopedStats.scope("set_status").counter("failures")
    val FailuresScope = scopedStats.scope("set_status").scope("failures")
  }
  private[this] object __stats_getVersion {
    val RequestsCounter = scopedStats.scope("get_version").counter("requests")
    val SuccessCounter = scopedStats.scope("get_version").counter("success")
    val FailuresCounter = scopedStats.scope("get_version").counter("failures")
    val FailuresScope = scopedStats.scope("get_version").scope("failures")
  }

  
  protected def encodeRequest(name: String, args: ThriftStruct) = {
    val buf = new TMemoryBuffer(512)
    val oprot = protocolFactory.getProtocol(buf)
  
    oprot.writeMessageBegin(new TMessage(name, TMessageType.CALL, 0))
    args.write(oprot)
    oprot.writeMessageEnd()
  
    val bytes = java.util.Arrays.copyOfRange(buf.getArray, 0, buf.length)
    new com.twitter.finagle.thrift.ThriftClientRequest(bytes, false)
  }

  protected def decodeResponse[T <: ThriftStruct](resBytes: Array[Byte], codec: ThriftStructCodec[T]): T = {
    val iprot = protocolFactory.getProtocol(new TMemoryInputTransport(resBytes))
    val msg = iprot.readMessageBegin()
    try {
      if (msg.`type` == TMessageType.EXCEPTION) {
        val exception = {
          val e = org.apache.thrift.TApplicationException.readFrom(iprot)
          val exception: Throwable = e match {
            case e: com.twitter.finagle.SourcedException if serviceName != "" =>
                e.serviceName = serviceName
                e
            case _ => e
          }
          exception
        }
        throw exception
      } else {
        codec.decode(iprot)
      }
    } finally {
      iprot.readMessageEnd()
    }
  }
  
  protected def missingResult(name: String) = {
    new org.apache.thrift.TApplicationException(org.apache.thrift.TApplicationException.MISSING_RESULT, name + " failed: unknown result") 
  }

  def setServiceName(ex: Exception) = {
    if (serviceName != "") {
      ex match {
        case ex: com.twitter.finagle.SourcedException => { ex.serviceName = serviceName }
        case _ =>
      }
    }
    ex
  }

  def put(queueName: String, items: Seq[ByteBuffer] = Seq[ByteBuffer](), expirationMsec: Int = 0): Future[Int] = 
  {
    __stats_put.RequestsCounter.incr()
    this.service(encodeRequest("put", Kestrel.put$args(queueName, items, expirationMsec))) flatMap { response =>
      val result = decodeResponse(response, Kestrel.put$result)
      val exception: Future[Nothing] =
        null.asInstanceOf[Future[Nothing]] // false unless we write something
  
      result.success match {
        case _ if result.success.isDefined => Future.value(result.success.get)
        case _ if exception != null => exception
        case _ => Future.exception(missingResult("put"))
      }
    } respond {
      case Return(_) =>
        __stats_put.SuccessCounter.incr()
      case Throw(ex) =>
        __stats_put.FailuresCounter.incr()
        __stats_put.FailuresScope.counter(ex.getClass.getName).incr()
    }
  }
  
  def get(queueName: String, maxItems: Int, timeoutMsec: Int = 0, autoAbortMsec: Int = 0): Future[Seq[Item]] = 
  {
    __stats_get.RequestsCounter.incr()
    this.service(encodeRequest("get", Kestrel.get$args(queueName, maxItems, timeoutMsec, autoAbortMsec))) flatMap { response =>
      val result = decodeResponse(response, Kestrel.get$result)
      val exception: Future[Nothing] =
        null.asInstanceOf[Future[Nothing]] // false unless we write something
  
      result.success match {
        case _ if result.success.isDefined => Future.value(result.success.get)
        case _ if exception != null => exception
        case _ => Future.exception(missingResult("get"))
      }
    } respond {
      case Return(_) =>
        __stats_get.SuccessCounter.incr()
      case Throw(ex) =>
        __stats_get.FailuresCounter.incr()
        __stats_get.FailuresScope.counter(ex.getClass.getName).incr()
    }
  }
  
  def confirm(queueName: String, ids: Set[Long] = Set[Long]()): Future[Int] = 
  {
    __stats_confirm.RequestsCounter.incr()
    this.service(encodeRequest("confirm", Kestrel.confirm$args(queueName, ids))) flatMap { response =>
      val result = decodeResponse(response, Kestrel.confirm$result)
      val exception: Future[Nothing] =
        null.asInstanceOf[Future[Nothing]] // false unless we write something
  
      result.success match {
        case _ if result.success.isDefined => Future.value(result.success.get)
        case _ if exception != null => exception
        case _ => Future.exception(missingResult("confirm"))
      }
    } respond {
      case Return(_) =>
        __stats_confirm.SuccessCounter.incr()
      case Throw(ex) =>
        __stats_confirm.FailuresCounter.incr()
        __stats_confirm.FailuresScope.counter(ex.getClass.getName).incr()
    }
  }
  
  def abort(queueName: String, ids: Set[Long] = Set[Long]()): Future[Int] = 
  {
    __stats_abort.RequestsCounter.incr()
    this.service(encodeRequest("abort", Kestrel.abort$args(queueName, ids))) flatMap { response =>
      val result = decodeResponse(response, Kestrel.abort$result)
      val exception: Future[Nothing] =
        null.asInstanceOf[Future[Nothing]] // false unless we write something
  
      result.success match {
        case _ if result.success.isDefined => Future.value(result.success.get)
        case _ if exception != null => exception
        case _ => Future.exception(missingResult("abort"))
      }
    } respond {
      case Return(_) =>
        __stats_abort.SuccessCounter.incr()
      case Throw(ex) =>
        __stats_abort.FailuresCounter.incr()
        __stats_abort.FailuresScope.counter(ex.getClass.getName).incr()
    }
  }
  
  def peek(queueName: String): Future[QueueInfo] = 
  {
    __stats_peek.RequestsCounter.incr()
    this.service(encodeRequest("peek", Kestrel.peek$args(queueName))) flatMap { response =>
      val result = decodeResponse(response, Kestrel.peek$result)
      val exception: Future[Nothing] =
        null.asInstanceOf[Future[Nothing]] // false unless we write something
  
      result.success match {
        case _ if result.success.isDefined => Future.value(result.success.get)
        case _ if exception != null => exception
        case _ => Future.exception(missingResult("peek"))
      }
    } respond {
      case Return(_) =>
        __stats_peek.SuccessCounter.incr()
      case Throw(ex) =>
        __stats_peek.FailuresCounter.incr()
        __stats_peek.FailuresScope.counter(ex.getClass.getName).incr()
    }
  }
  
  def flushQueue(queueName: String): Future[Unit] = 
  {
    __stats_flushQueue.RequestsCounter.incr()
    this.service(encodeRequest("flush_queue", Kestrel.flushQueue$args(queueName))) flatMap { response =>
      val result = decodeResponse(response, Kestrel.flushQueue$result)
      val exception: Future[Nothing] =
        null.asInstanceOf[Future[Nothing]] // false unless we write something
      if (exception != null) exception else Future.Done
    } respond {
      case Return(_) =>
        __stats_flushQueue.SuccessCounter.incr()
      case Throw(ex) =>
        __stats_flushQueue.FailuresCounter.incr()
        __stats_flushQueue.FailuresScope.counter(ex.getClass.getName).incr()
    }
  }
  
  def flushAllQueues(): Future[Unit] = 
  {
    __stats_flushAllQueues.RequestsCounter.incr()
    this.service(encodeRequest("flush_all_queues", Kestrel.flushAllQueues$args())) flatMap { response =>
      val result = decodeResponse(response, Kestrel.flushAllQueues$result)
      val exception: Future[Nothing] =
        null.asInstanceOf[Future[Nothing]] // false unless we write something
      if (exception != null) exception else Future.Done
    } respond {
      case Return(_) =>
        __stats_flushAllQueues.SuccessCounter.incr()
      case Throw(ex) =>
        __stats_flushAllQueues.FailuresCounter.incr()
        __stats_flushAllQueues.FailuresScope.counter(ex.getClass.getName).incr()
    }
  }
  
  def deleteQueue(queueName: String): Future[Unit] = 
  {
    __stats_deleteQueue.RequestsCounter.incr()
    this.service(encodeRequest("delete_queue", Kestrel.deleteQueue$args(queueName))) flatMap { response =>
      val result = decodeResponse(response, Kestrel.deleteQueue$result)
      val exception: Future[Nothing] =
        null.asInstanceOf[Future[Nothing]] // false unless we write something
      if (exception != null) exception else Future.Done
    } respond {
      case Return(_) =>
        __stats_deleteQueue.SuccessCounter.incr()
      case Throw(ex) =>
        __stats_deleteQueue.FailuresCounter.incr()
        __stats_deleteQueue.FailuresScope.counter(ex.getClass.getName).incr()
    }
  }
  
  def currentStatus(): Future[Status] = 
  {
    __stats_currentStatus.RequestsCounter.incr()
    this.service(encodeRequest("current_status", Kestrel.currentStatus$args())) flatMap { response =>
      val result = decodeResponse(response, Kestrel.currentStatus$result)
      val exception: Future[Nothing] =
        null.asInstanceOf[Future[Nothing]] // false unless we write something
  
      result.success match {
        case _ if result.success.isDefined => Future.value(result.success.get)
        case _ if exception != null => exception
        case _ => Future.exception(missingResult("current_status"))
      }
    } respond {
      case Return(_) =>
        __stats_currentStatus.SuccessCounter.incr()
      case Throw(ex) =>
        __stats_currentStatus.FailuresCounter.incr()
        __stats_currentStatus.FailuresScope.counter(ex.getClass.getName).incr()
    }
  }
  
  def setStatus(status: Status): Future[Unit] = 
  {
    __stats_setStatus.RequestsCounter.incr()
    this.service(encodeRequest("set_status", Kestrel.setStatus$args(status))) flatMap { response =>
      val result = decodeResponse(response, Kestrel.setStatus$result)
      val exception: Future[Nothing] =
        null.asInstanceOf[Future[Nothing]] // false unless we write something
      if (exception != null) exception else Future.Done
    } respond {
      case Return(_) =>
        __stats_setStatus.SuccessCounter.incr()
      case Throw(ex) =>
        __stats_setStatus.FailuresCounter.incr()
        __stats_setStatus.FailuresScope.counter(ex.getClass.getName).incr()
    }
  }
  
  def getVersion(): Future[String] = 
  {
    __stats_getVersion.RequestsCounter.incr()
    this.service(encodeRequest("get_version", Kestrel.getVersion$args())) flatMap { response =>
      val result = decodeResponse(response, Kestrel.getVersion$result)
      val exception: Future[Nothing] =
        null.asInstanceOf[Future[Nothing]] // false unless we write something
  
      result.success match {
        case _ if result.success.isDefined => Future.value(result.success.get)
        case _ if exception != null => exception
        case _ => Future.exception(missingResult("get_version"))
      }
    } respond {
      case Return(_) =>
        __stats_getVersion.SuccessCounter.incr()
      case Throw(ex) =>
        __stats_getVersion.FailuresCounter.incr()
        __stats_getVersion.FailuresScope.counter(ex.getClass.getName).incr()
    }
  }
  
}
