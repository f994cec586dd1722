/*
 * Encodes and decodes the Thrift argument and result structs of the Kestrel methods with a few
 * shared helpers. readStruct loops over incoming fields, writeStruct and writeField frame outgoing
 * ones, and the list, set and string helpers cover collections and skip null strings. Structs of
 * the same shape share an abstract codec, so most codec objects supply only a struct name and a
 * constructor, and each case class writes itself through its companion's fields.
 */
package com.twitter.finagle.kestrel.net.lag.kestrel.thriftscala

// Stand-in for the Kestrel service code that scrooge generates into finagle-kestrel (not served for Scala 2.12):
// the service trait that part 004's FinagleClient extends, and the argument and result structs of its 11
// methods. Written from FinagleClient's calls: wire names put ... get_version, arguments numbered from 1 in
// declaration order, a result's success is field 0; a void method's result has no fields.

import com.twitter.scrooge.{ThriftStruct, ThriftStructCodec3}
import java.nio.ByteBuffer
import org.apache.thrift.protocol._
import scala.collection.Set

trait Kestrel[+MM[_]] {
  def put(queueName: String, items: Seq[ByteBuffer] = Seq[ByteBuffer](), expirationMsec: Int = 0): MM[Int]
  def get(queueName: String, maxItems: Int, timeoutMsec: Int = 0, autoAbortMsec: Int = 0): MM[Seq[Item]]
  def confirm(queueName: String, ids: Set[Long] = Set[Long]()): MM[Int]
  def abort(queueName: String, ids: Set[Long] = Set[Long]()): MM[Int]
  def peek(queueName: String): MM[QueueInfo]
  def flushQueue(queueName: String): MM[Unit]
  def flushAllQueues(): MM[Unit]
  def deleteQueue(queueName: String): MM[Unit]
  def currentStatus(): MM[Status]
  def setStatus(status: Status): MM[Unit]
  def getVersion(): MM[String]
}

object Kestrel {
  /**
   * Reads a struct's fields in any order: `field` reads the (id, type) pairs it knows, every other field
   * is skipped.
   */
  private def readStruct(_iprot: TProtocol)(field: PartialFunction[(Short, Byte), Unit]) {
    _iprot.readStructBegin()
    var _field = _iprot.readFieldBegin()
    while (_field.`type` != TType.STOP) {
      val _key = (_field.id, _field.`type`)
      // Unlike scrooge's generated decoders, a known field id that arrives with another type is
      // skipped here rather than raising a TProtocolException. Unknown fields are also dropped,
      // instead of being kept as passthrough fields that a later write would send on.
      if (field.isDefinedAt(_key)) field(_key) else TProtocolUtil.skip(_iprot, _field.`type`)
      _iprot.readFieldEnd()
      _field = _iprot.readFieldBegin()
    }
    _iprot.readStructEnd()
  }

  private def writeStruct(_oprot: TProtocol, struct: TStruct)(fields: => Unit) {
    _oprot.writeStructBegin(struct)
    fields
    _oprot.writeFieldStop()
    _oprot.writeStructEnd()
  }

  private def writeField(_oprot: TProtocol, field: TField)(value: => Unit) {
    _oprot.writeFieldBegin(field)
    value
    _oprot.writeFieldEnd()
  }

  private def readList[T](_iprot: TProtocol)(element: => T): Seq[T] = {
    val _list = _iprot.readListBegin()
    val _rv = (0 until _list.size).map { _ => element }
    _iprot.readListEnd()
    _rv
  }

  private def writeList[T](_oprot: TProtocol, elemType: Byte, list: Seq[T])(element: T => Unit) {
    _oprot.writeListBegin(new TList(elemType, list.size))
    list.foreach(element)
    _oprot.writeListEnd()
  }

  private def readSet(_iprot: TProtocol): Set[Long] = {
    val _set = _iprot.readSetBegin()
    val _rv = (0 until _set.size).map { _ => _iprot.readI64() }.toSet
    _iprot.readSetEnd()
    _rv
  }

  private def writeSet(_oprot: TProtocol, set: Set[Long]) {
    _oprot.writeSetBegin(new TSet(TType.I64, set.size))
    set.foreach(_oprot.writeI64)
    _oprot.writeSetEnd()
  }

  private def writeString(_oprot: TProtocol, field: TField, value: String) {
    if (value ne null) writeField(_oprot, field)(_oprot.writeString(value))
  }

  // Arguments carrying only the queue name: peek, flush_queue, delete_queue.
  abstract class QueueNameArgsCodec[T <: ThriftStruct](structName: String, make: String => T)
    extends ThriftStructCodec3[T] {
    val Struct = new TStruct(structName)
    val QueueNameField = new TField("queue_name", TType.STRING, 1)

    override def encode(_item: T, _oproto: TProtocol) { _item.write(_oproto) }
    override def decode(_iprot: TProtocol): T = {
      var queueName: String = null
      readStruct(_iprot) { case (1, TType.STRING) => queueName = _iprot.readString() }
      make(queueName)
    }
    def write(_oprot: TProtocol, queueName: String) {
      writeStruct(_oprot, Struct) { writeString(_oprot, QueueNameField, queueName) }
    }
  }

  // Arguments of confirm and abort.
  abstract class IdsArgsCodec[T <: ThriftStruct](structName: String, make: (String, Set[Long]) => T)
    extends ThriftStructCodec3[T] {
    val Struct = new TStruct(structName)
    val QueueNameField = new TField("queue_name", TType.STRING, 1)
    val IdsField = new TField("ids", TType.SET, 2)

    override def encode(_item: T, _oproto: TProtocol) { _item.write(_oproto) }
    override def decode(_iprot: TProtocol): T = {
      var queueName: String = null
      var ids: Set[Long] = Set[Long]()
      readStruct(_iprot) {
        case (1, TType.STRING) => queueName = _iprot.readString()
        case (2, TType.SET) => ids = readSet(_iprot)
      }
      make(queueName, ids)
    }
    def write(_oprot: TProtocol, queueName: String, ids: Set[Long]) {
      writeStruct(_oprot, Struct) {
        writeString(_oprot, QueueNameField, queueName)
        if (ids ne null) writeField(_oprot, IdsField)(writeSet(_oprot, ids))
      }
    }
  }

  // Results of put, confirm and abort: a count.
  abstract class CountResultCodec[T <: ThriftStruct](structName: String, make: Option[Int] => T)
    extends ThriftStructCodec3[T] {
    val Struct = new TStruct(structName)
    val SuccessField = new TField("success", TType.I32, 0)

    override def encode(_item: T, _oproto: TProtocol) { _item.write(_oproto) }
    override def decode(_iprot: TProtocol): T = {
      var success: Option[Int] = None
      readStruct(_iprot) { case (0, TType.I32) => success = Some(_iprot.readI32()) }
      make(success)
    }
    def write(_oprot: TProtocol, success: Option[Int]) {
      writeStruct(_oprot, Struct) {
        success.foreach { s => writeField(_oprot, SuccessField)(_oprot.writeI32(s)) }
      }
    }
  }

  // Structs without fields: the arguments of flush_all_queues, current_status and get_version, and the
  // results of the void methods.
  abstract class EmptyCodec[T <: ThriftStruct](make: () => T) extends ThriftStructCodec3[T] {
    override def encode(_item: T, _oproto: TProtocol) { _item.write(_oproto) }
    override def decode(_iprot: TProtocol): T = {
      readStruct(_iprot)(PartialFunction.empty)
      make()
    }
  }

  abstract class EmptyStruct(structName: String) extends ThriftStruct {
    override def write(_oprot: TProtocol) { writeStruct(_oprot, new TStruct(structName)) {} }
  }

  object put$args extends ThriftStructCodec3[put$args] {
    val Struct = new TStruct("put_args")
    val QueueNameField = new TField("queue_name", TType.STRING, 1)
    val ItemsField = new TField("items", TType.LIST, 2)
    val ExpirationMsecField = new TField("expiration_msec", TType.I32, 3)

    override def encode(_item: put$args, _oproto: TProtocol) { _item.write(_oproto) }
    override def decode(_iprot: TProtocol): put$args = {
      var queueName: String = null
      var items: Seq[ByteBuffer] = Seq[ByteBuffer]()
      var expirationMsec: Int = 0
      readStruct(_iprot) {
        case (1, TType.STRING) => queueName = _iprot.readString()
        case (2, TType.LIST) => items = readList(_iprot)(_iprot.readBinary())
        case (3, TType.I32) => expirationMsec = _iprot.readI32()
      }
      put$args(queueName, items, expirationMsec)
    }
  }

  case class put$args(queueName: String, items: Seq[ByteBuffer] = Seq[ByteBuffer](), expirationMsec: Int = 0)
    extends ThriftStruct {
    import put$args._
    override def write(_oprot: TProtocol) {
      writeStruct(_oprot, Struct) {
        writeString(_oprot, QueueNameField, queueName)
        if (items ne null) writeField(_oprot, ItemsField)(writeList(_oprot, TType.STRING, items)(_oprot.writeBinary))
        writeField(_oprot, ExpirationMsecField)(_oprot.writeI32(expirationMsec))
      }
    }
  }

  object put$result extends CountResultCodec[put$result]("put_result", new put$result(_))
  case class put$result(success: Option[Int] = None) extends ThriftStruct {
    override def write(_oprot: TProtocol) { put$result.write(_oprot, success) }
  }

  object get$args extends ThriftStructCodec3[get$args] {
    val Struct = new TStruct("get_args")
    val QueueNameField = new TField("queue_name", TType.STRING, 1)
    val MaxItemsField = new TField("max_items", TType.I32, 2)
    val TimeoutMsecField = new TField("timeout_msec", TType.I32, 3)
    val AutoAbortMsecField = new TField("auto_abort_msec", TType.I32, 4)

    override def encode(_item: get$args, _oproto: TProtocol) { _item.write(_oproto) }
    override def decode(_iprot: TProtocol): get$args = {
      var queueName: String = null
      var maxItems: Int = 0
      var timeoutMsec: Int = 0
      var autoAbortMsec: Int = 0
      readStruct(_iprot) {
        case (1, TType.STRING) => queueName = _iprot.readString()
        case (2, TType.I32) => maxItems = _iprot.readI32()
        case (3, TType.I32) => timeoutMsec = _iprot.readI32()
        case (4, TType.I32) => autoAbortMsec = _iprot.readI32()
      }
      get$args(queueName, maxItems, timeoutMsec, autoAbortMsec)
    }
  }

  case class get$args(queueName: String, maxItems: Int, timeoutMsec: Int = 0, autoAbortMsec: Int = 0)
    extends ThriftStruct {
    import get$args._
    override def write(_oprot: TProtocol) {
      writeStruct(_oprot, Struct) {
        writeString(_oprot, QueueNameField, queueName)
        writeField(_oprot, MaxItemsField)(_oprot.writeI32(maxItems))
        writeField(_oprot, TimeoutMsecField)(_oprot.writeI32(timeoutMsec))
        writeField(_oprot, AutoAbortMsecField)(_oprot.writeI32(autoAbortMsec))
      }
    }
  }

  object get$result extends ThriftStructCodec3[get$result] {
    val Struct = new TStruct("get_result")
    val SuccessField = new TField("success", TType.LIST, 0)

    override def encode(_item: get$result, _oproto: TProtocol) { _item.write(_oproto) }
    override def decode(_iprot: TProtocol): get$result = {
      var success: Option[Seq[Item]] = None
      readStruct(_iprot) { case (0, TType.LIST) => success = Some(readList(_iprot)(Item.decode(_iprot))) }
      get$result(success)
    }
  }

  case class get$result(success: Option[Seq[Item]] = None) extends ThriftStruct {
    override def write(_oprot: TProtocol) {
      writeStruct(_oprot, get$result.Struct) {
        success.foreach { s =>
          writeField(_oprot, get$result.SuccessField)(writeList(_oprot, TType.STRUCT, s)(_.write(_oprot)))
        }
      }
    }
  }

  object confirm$args extends IdsArgsCodec[confirm$args]("confirm_args", new confirm$args(_, _))
  case class confirm$args(queueName: String, ids: Set[Long] = Set[Long]()) extends ThriftStruct {
    override def write(_oprot: TProtocol) { confirm$args.write(_oprot, queueName, ids) }
  }

  object confirm$result extends CountResultCodec[confirm$result]("confirm_result", new confirm$result(_))
  case class confirm$result(success: Option[Int] = None) extends ThriftStruct {
    override def write(_oprot: TProtocol) { confirm$result.write(_oprot, success) }
  }

  object abort$args extends IdsArgsCodec[abort$args]("abort_args", new abort$args(_, _))
  case class abort$args(queueName: String, ids: Set[Long] = Set[Long]()) extends ThriftStruct {
    override def write(_oprot: TProtocol) { abort$args.write(_oprot, queueName, ids) }
  }

  object abort$result extends CountResultCodec[abort$result]("abort_result", new abort$result(_))
  case class abort$result(success: Option[Int] = None) extends ThriftStruct {
    override def write(_oprot: TProtocol) { abort$result.write(_oprot, success) }
  }

  object peek$args extends QueueNameArgsCodec[peek$args]("peek_args", new peek$args(_))
  case class peek$args(queueName: String) extends ThriftStruct {
    override def write(_oprot: TProtocol) { peek$args.write(_oprot, queueName) }
  }

  object peek$result extends ThriftStructCodec3[peek$result] {
    val Struct = new TStruct("peek_result")
    val SuccessField = new TField("success", TType.STRUCT, 0)

    override def encode(_item: peek$result, _oproto: TProtocol) { _item.write(_oproto) }
    override def decode(_iprot: TProtocol): peek$result = {
      var success: Option[QueueInfo] = None
      readStruct(_iprot) { case (0, TType.STRUCT) => success = Some(QueueInfo.decode(_iprot)) }
      peek$result(success)
    }
  }

  case class peek$result(success: Option[QueueInfo] = None) extends ThriftStruct {
    override def write(_oprot: TProtocol) {
      writeStruct(_oprot, peek$result.Struct) {
        success.foreach { s => writeField(_oprot, peek$result.SuccessField)(s.write(_oprot)) }
      }
    }
  }

  object flushQueue$args extends QueueNameArgsCodec[flushQueue$args]("flush_queue_args", new flushQueue$args(_))
  case class flushQueue$args(queueName: String) extends ThriftStruct {
    override def write(_oprot: TProtocol) { flushQueue$args.write(_oprot, queueName) }
  }

  object flushQueue$result extends EmptyCodec(() => new flushQueue$result)
  case class flushQueue$result() extends EmptyStruct("flush_queue_result")

  object flushAllQueues$args extends EmptyCodec(() => new flushAllQueues$args)
  case class flushAllQueues$args() extends EmptyStruct("flush_all_queues_args")

  object flushAllQueues$result extends EmptyCodec(() => new flushAllQueues$result)
  case class flushAllQueues$result() extends EmptyStruct("flush_all_queues_result")

  object deleteQueue$args extends QueueNameArgsCodec[deleteQueue$args]("delete_queue_args", new deleteQueue$args(_))
  case class deleteQueue$args(queueName: String) extends ThriftStruct {
    override def write(_oprot: TProtocol) { deleteQueue$args.write(_oprot, queueName) }
  }

  object deleteQueue$result extends EmptyCodec(() => new deleteQueue$result)
  case class deleteQueue$result() extends EmptyStruct("delete_queue_result")

  object currentStatus$args extends EmptyCodec(() => new currentStatus$args)
  case class currentStatus$args() extends EmptyStruct("current_status_args")

  object currentStatus$result extends ThriftStructCodec3[currentStatus$result] {
    val Struct = new TStruct("current_status_result")
    val SuccessField = new TField("success", TType.I32, 0)

    override def encode(_item: currentStatus$result, _oproto: TProtocol) { _item.write(_oproto) }
    override def decode(_iprot: TProtocol): currentStatus$result = {
      var success: Option[Status] = None
      readStruct(_iprot) { case (0, TType.I32) => success = Some(Status(_iprot.readI32())) }
      currentStatus$result(success)
    }
  }

  case class currentStatus$result(success: Option[Status] = None) extends ThriftStruct {
    override def write(_oprot: TProtocol) {
      writeStruct(_oprot, currentStatus$result.Struct) {
        success.foreach { s => writeField(_oprot, currentStatus$result.SuccessField)(_oprot.writeI32(s.value)) }
      }
    }
  }

  object setStatus$args extends ThriftStructCodec3[setStatus$args] {
    val Struct = new TStruct("set_status_args")
    val StatusField = new TField("status", TType.I32, 1)

    override def encode(_item: setStatus$args, _oproto: TProtocol) { _item.write(_oproto) }
    override def decode(_iprot: TProtocol): setStatus$args = {
      var status: Status = null
      readStruct(_iprot) { case (1, TType.I32) => status = Status(_iprot.readI32()) }
      setStatus$args(status)
    }
  }

  case class setStatus$args(status: Status) extends ThriftStruct {
    override def write(_oprot: TProtocol) {
      writeStruct(_oprot, setStatus$args.Struct) {
        if (status ne null) writeField(_oprot, setStatus$args.StatusField)(_oprot.writeI32(status.value))
      }
    }
  }

  object setStatus$result extends EmptyCodec(() => new setStatus$result)
  case class setStatus$result() extends EmptyStruct("set_status_result")

  object getVersion$args extends EmptyCodec(() => new getVersion$args)
  case class getVersion$args() extends EmptyStruct("get_version_args")

  object getVersion$result extends ThriftStructCodec3[getVersion$result] {
    val Struct = new TStruct("get_version_result")
    val SuccessField = new TField("success", TType.STRING, 0)

    override def encode(_item: getVersion$result, _oproto: TProtocol) { _item.write(_oproto) }
    override def decode(_iprot: TProtocol): getVersion$result = {
      var success: Option[String] = None
      readStruct(_iprot) { case (0, TType.STRING) => success = Some(_iprot.readString()) }
      getVersion$result(success)
    }
  }

  case class getVersion$result(success: Option[String] = None) extends ThriftStruct {
    override def write(_oprot: TProtocol) {
      writeStruct(_oprot, getVersion$result.Struct) {
        success.foreach { s => writeField(_oprot, getVersion$result.SuccessField)(_oprot.writeString(s)) }
      }
    }
  }
}
