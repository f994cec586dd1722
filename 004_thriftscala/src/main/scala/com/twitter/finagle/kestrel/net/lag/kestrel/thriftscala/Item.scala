/*
 * Models a Thrift struct with a binary payload (field 1, `data`) and a 64-bit `id` (field 2), and
 * its codec. `decode` reads fields until STOP and throws on a known id with the wrong wire type.
 * It keeps fields with unknown ids as raw blobs in `_passthroughFields`. `write` emits `data` (if
 * non-null), then `id`, then those blobs, so unknown fields survive a decode/encode round trip.
 * `apply`, `decode`, `setField`, `unsetField` and `copy` each return a new `Immutable` rather than
 * changing the receiver. `Proxy` forwards all three fields to a wrapped instance.
 */
package com.twitter.finagle.kestrel.net.lag.kestrel.thriftscala

object Item extends com.twitter.scrooge.ThriftStructCodec3[Item] with Serializable {
  /**
   * Shared empty map that `decode` uses when no unknown field appeared, so no builder is created
   * in the common case.
   */
  private val NoPassthroughFields = Map.empty[Short, com.twitter.scrooge.TFieldBlob]
  val Struct = new org.apache.thrift.protocol.TStruct("Item")
  /**
   * Field id 1 with wire type STRING; `decode` matches on this id and type, and `write` emits this
   * header.
   */
  val DataField = new org.apache.thrift.protocol.TField("data", org.apache.thrift.protocol.TType.STRING, 1)
  val DataFieldManifest = implicitly[Manifest[java.nio.ByteBuffer]]
  val IdField = new org.apache.thrift.protocol.TField("id", org.apache.thrift.protocol.TType.I64, 2)
  val IdFieldManifest = implicitly[Manifest[Long]]

  /**
   * Field information in declaration order.
   */
  lazy val fieldInfos: scala.List[com.twitter.scrooge.ThriftStructFieldInfo] = scala.List[com.twitter.scrooge.ThriftStructFieldInfo](
    new com.twitter.scrooge.ThriftStructFieldInfo(
      DataField,
      false,
      DataFieldManifest,
      None,
      None,
      Map(),
      Map()
    ),
    new com.twitter.scrooge.ThriftStructFieldInfo(
      IdField,
      false,
      IdFieldManifest,
      None,
      None,
      Map(),
      Map()
    )
  )

  lazy val structAnnotations: Map[String, String] =
    Map[String, String]()

  /**
   * Checks that all required fields are non-null.
   */
  def validate(_item: Item) {
  }

  /**
   * Delegates to the item's own `write`, so field order and null handling are decided there.
   */
  override def encode(_item: Item, _oproto: org.apache.thrift.protocol.TProtocol) { _item.write(_oproto) }

  override def decode(_iprot: org.apache.thrift.protocol.TProtocol): Item = {
    var data: java.nio.ByteBuffer = null
    // Defaults for absent fields: `data` stays null and `id` stays 0; neither field is required,
    // so a missing one is not an error.
    var id: Long = 0L
    // Unknown fields are collected lazily, only when one shows up
    var _passthroughFields: scala.collection.mutable.Builder[(Short, com.twitter.scrooge.TFieldBlob), Map[Short, com.twitter.scrooge.TFieldBlob]] = null
    var _done = false

    _iprot.readStructBegin()
    while (!_done) {
      val _field = _iprot.readFieldBegin()
      // A STOP header marks the end of the struct.
      if (_field.`type` == org.apache.thrift.protocol.TType.STOP) {
        _done = true
      } else {
        _field.id match {
          case 1 =>
            _field.`type` match {
              case org.apache.thrift.protocol.TType.STRING =>
                data = readDataValue(_iprot)
              // A known id with an unexpected type throws instead of being skipped. For example,
              // field 2 sent as I32 fails with "expected=I64, actual=I32".
              case _actualType =>
                val _expectedType = org.apache.thrift.protocol.TType.STRING
                throw new org.apache.thrift.protocol.TProtocolException(
                  "Received wrong type for field 'data' (expected=%s, actual=%s).".format(
                    ttypeToHuman(_expectedType),
                    ttypeToHuman(_actualType)
                  )
                )
            }
          case 2 =>
            _field.`type` match {
              case org.apache.thrift.protocol.TType.I64 =>
                id = readIdValue(_iprot)
              case _actualType =>
                val _expectedType = org.apache.thrift.protocol.TType.I64
                throw new org.apache.thrift.protocol.TProtocolException(
                  "Received wrong type for field 'id' (expected=%s, actual=%s).".format(
                    ttypeToHuman(_expectedType),
                    ttypeToHuman(_actualType)
                  )
                )
            }
          // An unknown id has its whole value read into a TFieldBlob, which keeps the protocol
          // positioned at the next field. If an id repeats, the later blob replaces the earlier
          // one in the built map.
          case _ =>
            if (_passthroughFields == null)
              _passthroughFields = Map.newBuilder[Short, com.twitter.scrooge.TFieldBlob]
            _passthroughFields += (_field.id -> com.twitter.scrooge.TFieldBlob.read(_field, _iprot))
        }
        _iprot.readFieldEnd()
      }
    }
    _iprot.readStructEnd()

    // Builds with three arguments so the collected unknown fields are kept.
    new Immutable(
      data,
      id,
      if (_passthroughFields == null)
        NoPassthroughFields
      else
        _passthroughFields.result()
    )
  }

  def apply(
    data: java.nio.ByteBuffer,
    id: Long
  ): Item =
    new Immutable(
      data,
      id
    )

  /**
   * Returns the item itself, since `Item` already is a `Product2` of `(data, id)`.
   */
  def unapply(_item: Item): Option[Product2[java.nio.ByteBuffer, Long]] = Some(_item)


  /**
   * The primary constructor carries unknown fields; the two-argument form, used by `apply`, starts
   * with none.
   */
  class Immutable(
    val data: java.nio.ByteBuffer,
    val id: Long,
    override val _passthroughFields: Map[Short, com.twitter.scrooge.TFieldBlob])
  extends Item {
    def this(
      data: java.nio.ByteBuffer,
      id: Long
    ) = this(
      data,
      id,
      Map.empty
    )
  }

  /**
   * Codec with the same behaviour as `Item`, with decoding handed straight to `Item.decode`.
   */
  object Immutable extends com.twitter.scrooge.ThriftStructCodec3[Item] with Serializable {
    override def encode(_item: Item, _oproto: org.apache.thrift.protocol.TProtocol) { _item.write(_oproto) }
    override def decode(_iprot: org.apache.thrift.protocol.TProtocol): Item = Item.decode(_iprot)
  }

  /**
   * Proxy trait for Item
   */
    trait Proxy extends Item {
    /**
     * Supplied by the implementer; every field read is forwarded to this instance.
     */
    protected def _underlying_Item: Item
    override def data: java.nio.ByteBuffer = _underlying_Item.data
    override def id: Long = _underlying_Item.id
    override def _passthroughFields = _underlying_Item._passthroughFields
  }

  private def readDataValue(_iprot: org.apache.thrift.protocol.TProtocol): java.nio.ByteBuffer = {
    _iprot.readBinary()
  }

  private def writeDataField(data_item: java.nio.ByteBuffer, _oprot: org.apache.thrift.protocol.TProtocol) {
    _oprot.writeFieldBegin(DataField)
    writeDataValue(data_item, _oprot)
    _oprot.writeFieldEnd()
  }

  private def writeDataValue(data_item: java.nio.ByteBuffer, _oprot: org.apache.thrift.protocol.TProtocol) {
    _oprot.writeBinary(data_item)
  }

  private def readIdValue(_iprot: org.apache.thrift.protocol.TProtocol): Long = {
    _iprot.readI64()
  }

  private def writeIdField(id_item: Long, _oprot: org.apache.thrift.protocol.TProtocol) {
    _oprot.writeFieldBegin(IdField)
    writeIdValue(id_item, _oprot)
    _oprot.writeFieldEnd()
  }

  private def writeIdValue(id_item: Long, _oprot: org.apache.thrift.protocol.TProtocol) {
    _oprot.writeI64(id_item)
  }


  /**
   * Turns a wire type byte into a name for error messages; a byte that matches no case becomes
   * "UNKNOWN".
   */
  private def ttypeToHuman(byte: Byte) = {
    // from https://github.com/apache/thrift/blob/master/lib/java/src/org/apache/thrift/protocol/TType.java
    byte match {
      case org.apache.thrift.protocol.TType.STOP   => "STOP"
      case org.apache.thrift.protocol.TType.VOID   => "VOID"
      case org.apache.thrift.protocol.TType.BOOL   => "BOOL"
      case org.apache.thrift.protocol.TType.BYTE   => "BYTE"
      case org.apache.thrift.protocol.TType.DOUBLE => "DOUBLE"
      case org.apache.thrift.protocol.TType.I16    => "I16"
      case org.apache.thrift.protocol.TType.I32    => "I32"
      case org.apache.thrift.protocol.TType.I64    => "I64"
      case org.apache.thrift.protocol.TType.STRING => "STRING"
      case org.apache.thrift.protocol.TType.STRUCT => "STRUCT"
      case org.apache.thrift.protocol.TType.MAP    => "MAP"
      case org.apache.thrift.protocol.TType.SET    => "SET"
      case org.apache.thrift.protocol.TType.LIST   => "LIST"
      case org.apache.thrift.protocol.TType.ENUM   => "ENUM"
      case _                                       => "UNKNOWN"
    }
  }
}

trait Item
  extends com.twitter.scrooge.ThriftStruct
  with Product2[java.nio.ByteBuffer, Long]
  with java.io.Serializable
{
  import Item._

  def data: java.nio.ByteBuffer
  def id: Long

  /**
   * Empty by default; `Immutable` overrides it with what `decode`, `setField` or `copy` passed in.
   */
  def _passthroughFields: Map[Short, com.twitter.scrooge.TFieldBlob] = Map.empty
  def _1 = data
  def _2 = id

  /**
   * Looks in `_passthroughFields` first. Otherwise it serializes the known field's value with
   * TCompactProtocol into an in-memory buffer. The buffer and protocol are lazy, so they are
   * created only when field 1 or 2 is encoded. Field 1 gives None while `data` is null; field 2
   * always gives a blob, even for id 0.
   */
  def getFieldBlob(_fieldId: Short): Option[com.twitter.scrooge.TFieldBlob] = {
    lazy val _buff = new org.apache.thrift.transport.TMemoryBuffer(32)
    lazy val _oprot = new org.apache.thrift.protocol.TCompactProtocol(_buff)
    _passthroughFields.get(_fieldId) orElse {
      val _fieldOpt: Option[org.apache.thrift.protocol.TField] =
        _fieldId match {
          case 1 =>
            if (data ne null) {
              writeDataValue(data, _oprot)
              Some(Item.DataField)
            } else {
              None
            }
          case 2 =>
            writeIdValue(id, _oprot)
            Some(Item.IdField)
          case _ => None
        }
      _fieldOpt match {
        case Some(_field) =>
          // Copies just the written bytes, since the buffer's backing array can be longer than its
          // length.
          val _data = java.util.Arrays.copyOfRange(_buff.getArray, 0, _buff.length)
          Some(new com.twitter.scrooge.TFieldBlob(_field, _data))
        case None =>
          None
      }
    }
  }

  /**
   * Ids with no blob are dropped from the result, and a repeated id yields a single entry.
   */
  def getFieldBlobs(ids: TraversableOnce[Short]): Map[Short, com.twitter.scrooge.TFieldBlob] =
    (ids flatMap { id => getFieldBlob(id) map { id -> _ } }).toMap

  /**
   * Ids 1 and 2 decode the blob's bytes into the typed field. Any other id is stored as a
   * passthrough field, replacing an existing blob with the same id. The receiver is left
   * unchanged.
   */
  def setField(_blob: com.twitter.scrooge.TFieldBlob): Item = {
    var data: java.nio.ByteBuffer = this.data
    var id: Long = this.id
    var _passthroughFields: Map[Short, com.twitter.scrooge.TFieldBlob] = this._passthroughFields
      _blob.id match {
        case 1 =>
          data = readDataValue(_blob.read)
        case 2 =>
          id = readIdValue(_blob.read)
        case _ =>
          _passthroughFields += (_blob.id -> _blob)
      }
    new Immutable(
      data,
      id,
      _passthroughFields
    )
  }

  /**
   * Resets field 1 to null or field 2 to 0, and removes the id from the passthrough map. For an
   * unknown id, only that map entry goes.
   */
  def unsetField(_fieldId: Short): Item = {
    var data: java.nio.ByteBuffer = this.data
    var id: Long = this.id

    _fieldId match {
      case 1 =>
        data = null
      case 2 =>
        id = 0L
      case _ =>
    }
    new Immutable(
      data,
      id,
      _passthroughFields - _fieldId
    )
  }

  def unsetData: Item = unsetField(1)

  def unsetId: Item = unsetField(2)


  /**
   * `data` is skipped when null, but `id` is always written, so after `unsetId` the wire still
   * carries id 0. Passthrough blobs follow in the map's iteration order, then the STOP marker.
   */
  override def write(_oprot: org.apache.thrift.protocol.TProtocol) {
    Item.validate(this)
    _oprot.writeStructBegin(Struct)
    if ((data ne null)) writeDataField(data, _oprot)
    writeIdField(id, _oprot)
    _passthroughFields.values.foreach { _.write(_oprot) }
    _oprot.writeFieldStop()
    _oprot.writeStructEnd()
  }

  /**
   * Named-argument copy; any argument left out keeps the current value, including unknown fields.
   */
  def copy(
    data: java.nio.ByteBuffer = this.data,
    id: Long = this.id,
    _passthroughFields: Map[Short, com.twitter.scrooge.TFieldBlob] = this._passthroughFields
  ): Item =
    new Immutable(
      data,
      id,
      _passthroughFields
    )

  override def canEqual(other: Any): Boolean = other.isInstanceOf[Item]

  /**
   * Compares `data` and `id` through the product elements, then the passthrough maps. `hashCode`
   * uses only the product elements, so two equal items always hash alike.
   */
  override def equals(other: Any): Boolean =
    canEqual(other) && productIterator.sameElements(other.asInstanceOf[Item].productIterator) &&
      _passthroughFields == other.asInstanceOf[Item]._passthroughFields

  override def hashCode(): Int = _root_.scala.runtime.ScalaRunTime._hashCode(this)

  override def toString(): String = _root_.scala.runtime.ScalaRunTime._toString(this)


  override def productArity: Int = 2

  /**
   * Index 0 is `data` and index 1 is `id`, matching `productArity` of 2; any other index throws.
   */
  override def productElement(n: Int): Any = n match {
    case 0 => this.data
    case 1 => this.id
    case _ => throw new IndexOutOfBoundsException(n.toString)
  }

  override def productPrefix: String = "Item"
}
