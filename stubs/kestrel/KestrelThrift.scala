// Stand-in: a Kestrel server's thrift front end (Kestrel is not packaged for this machine), on a loopback
// port: the Kestrel thrift interface of part 004 over Queues, read and answered with 004's codecs
// (Kestrel.put$args ... Kestrel.getVersion$result).
package kestrel

import com.twitter.conversions.DurationOps._
import com.twitter.finagle.{ListeningServer, Service, Thrift}
import com.twitter.finagle.kestrel.net.lag.kestrel.thriftscala.{Item, Kestrel, QueueInfo, Status}
import com.twitter.scrooge.ThriftStruct
import com.twitter.util.Future
import java.net.InetSocketAddress
import java.nio.ByteBuffer
import org.apache.thrift.TApplicationException
import org.apache.thrift.protocol.{TBinaryProtocol, TMessage, TMessageType, TProtocol, TProtocolFactory, TProtocolUtil, TType}
import org.apache.thrift.transport.{TMemoryBuffer, TMemoryInputTransport}
import scala.collection.Set

object KestrelThrift {
  /**
   * getVersion always answers this fixed string, whereas a real Kestrel server reports the version
   * of its own build.
   */
  val Version = "kestrel-stand-in 1.0"

  /** Serves queues over the Kestrel thrift interface (TBinaryProtocol) on address. */
  def serve(queues: Queues, address: InetSocketAddress): ListeningServer = {
    val protocolFactory = new TBinaryProtocol.Factory()
    Thrift.server.withProtocolFactory(protocolFactory)
      .serve(address, new KestrelThriftService(new KestrelThrift(queues), protocolFactory))
  }
}

/** The 11 Kestrel methods on Queues. The status is only kept and reported. */
class KestrelThrift(core: Queues) extends Kestrel[Future] {
  @volatile private[this] var status: Status = Status.Up

  private[this] def bytes(b: ByteBuffer): Array[Byte] = {
    val a = new Array[Byte](b.remaining)
    b.duplicate().get(a)
    a
  }

  def put(queueName: String, items: Seq[ByteBuffer], expirationMsec: Int): Future[Int] =
    Future(core.put(queueName, items.map(bytes), if (expirationMsec > 0) Some(expirationMsec.milliseconds) else None))

  def get(queueName: String, maxItems: Int, timeoutMsec: Int, autoAbortMsec: Int): Future[Seq[Item]] =
    core.get(queueName, maxItems, timeoutMsec.milliseconds, autoAbortMsec > 0, autoAbortMsec.milliseconds)
      .map(_.map(t => Item(ByteBuffer.wrap(t.data), t.id)))

  def confirm(queueName: String, ids: Set[Long]): Future[Int] = Future(core.confirm(queueName, ids.toSet))

  def abort(queueName: String, ids: Set[Long]): Future[Int] = Future(core.abort(queueName, ids.toSet))

  def peek(queueName: String): Future[QueueInfo] = Future {
    val s = core.peek(queueName)
    // No journal is kept, so journalBytes is 0.
    QueueInfo(s.head.map(ByteBuffer.wrap), s.items, s.bytes, 0L, s.age.inMilliseconds, s.waiters, s.openTransactions)
  }

  def flushQueue(queueName: String): Future[Unit] = Future(core.flush(queueName))

  def flushAllQueues(): Future[Unit] = Future(core.flushAll())

  def deleteQueue(queueName: String): Future[Unit] = Future(core.delete(queueName))

  def currentStatus(): Future[Status] = Future.value(status)

  def setStatus(status: Status): Future[Unit] = Future { this.status = status }

  def getVersion(): Future[String] = Future.value(KestrelThrift.Version)
}

/** Thrift messages in, replies out: decodes the call's arguments, calls iface, encodes its result. */
class KestrelThriftService(iface: Kestrel[Future], protocolFactory: TProtocolFactory)
  extends Service[Array[Byte], Array[Byte]] {

  private[this] def call(name: String, iprot: TProtocol): Future[ThriftStruct] = name match {
    case "put" =>
      val a = Kestrel.put$args.decode(iprot)
      iface.put(a.queueName, a.items, a.expirationMsec).map(r => Kestrel.put$result(Some(r)))
    case "get" =>
      val a = Kestrel.get$args.decode(iprot)
      iface.get(a.queueName, a.maxItems, a.timeoutMsec, a.autoAbortMsec).map(r => Kestrel.get$result(Some(r)))
    case "confirm" =>
      val a = Kestrel.confirm$args.decode(iprot)
      iface.confirm(a.queueName, a.ids).map(r => Kestrel.confirm$result(Some(r)))
    case "abort" =>
      val a = Kestrel.abort$args.decode(iprot)
      iface.abort(a.queueName, a.ids).map(r => Kestrel.abort$result(Some(r)))
    case "peek" =>
      val a = Kestrel.peek$args.decode(iprot)
      iface.peek(a.queueName).map(r => Kestrel.peek$result(Some(r)))
    case "flush_queue" =>
      val a = Kestrel.flushQueue$args.decode(iprot)
      iface.flushQueue(a.queueName).map(_ => Kestrel.flushQueue$result())
    case "flush_all_queues" =>
      Kestrel.flushAllQueues$args.decode(iprot)
      iface.flushAllQueues().map(_ => Kestrel.flushAllQueues$result())
    case "delete_queue" =>
      val a = Kestrel.deleteQueue$args.decode(iprot)
      iface.deleteQueue(a.queueName).map(_ => Kestrel.deleteQueue$result())
    case "current_status" =>
      Kestrel.currentStatus$args.decode(iprot)
      iface.currentStatus().map(r => Kestrel.currentStatus$result(Some(r)))
    case "set_status" =>
      val a = Kestrel.setStatus$args.decode(iprot)
      iface.setStatus(a.status).map(_ => Kestrel.setStatus$result())
    case "get_version" =>
      Kestrel.getVersion$args.decode(iprot)
      iface.getVersion().map(r => Kestrel.getVersion$result(Some(r)))
    case _ =>
      TProtocolUtil.skip(iprot, TType.STRUCT)
      Future.exception(new TApplicationException(TApplicationException.UNKNOWN_METHOD, "Invalid method name: '" + name + "'"))
  }

  private[this] def reply(msg: TMessage, kind: Byte)(body: TProtocol => Unit): Array[Byte] = {
    val buf = new TMemoryBuffer(512)
    val oprot = protocolFactory.getProtocol(buf)
    oprot.writeMessageBegin(new TMessage(msg.name, kind, msg.seqid))
    body(oprot)
    oprot.writeMessageEnd()
    java.util.Arrays.copyOfRange(buf.getArray, 0, buf.length)
  }

  def apply(request: Array[Byte]): Future[Array[Byte]] = {
    val iprot = protocolFactory.getProtocol(new TMemoryInputTransport(request))
    val msg = iprot.readMessageBegin()
    Future(call(msg.name, iprot)).flatten
      .map(result => reply(msg, TMessageType.REPLY)(result.write))
      .handle {
        case e: TApplicationException => reply(msg, TMessageType.EXCEPTION)(e.write)
        case e => reply(msg, TMessageType.EXCEPTION)(new TApplicationException(TApplicationException.INTERNAL_ERROR, e.toString).write)
      }
  }
}
