/*
 * Encodes and decodes a Thrift struct with a single optional field, id 1, which maps string keys
 * to binary values. The companion's decoders read fields until STOP. They keep field 1 through
 * readItemsValue and store each other field id as a raw blob in a passthrough map; write emits
 * field 1 first, then those blobs. Decoding through a LazyTProtocol returns an instance that
 * remembers its source byte range and replays it on write, while other protocols return a plain
 * Immutable. The trait adds per-field blob access, immutable setting and clearing of fields, and
 * equality that also compares passthrough fields.
 */
package i2.dedup.streaming.thrift

import com.twitter.io.Buf
import com.twitter.scrooge.{
  HasThriftStructCodec3, LazyTProtocol,
  TFieldBlob, ThriftStruct, ThriftStructCodec3, ThriftStructFieldInfo}
import java.nio.ByteBuffer
import org.apache.thrift.protocol._
import org.apache.thrift.transport.TMemoryBuffer
import scala.collection.{Map => CollectionMap}
import scala.collection.mutable.Builder

object KvListResult extends ThriftStructCodec3[KvListResult] with Serializable {
  /**
   * Shared result for a decode that met no unknown field ids, so no builder result is needed in
   * that case.
   */
  val NoPassthroughFields = Map.empty[Short, TFieldBlob]
  val Struct = new TStruct("KvListResult")
  val ItemsField = new TField("items", TType.MAP, 1)
  val ItemsFieldManifest = implicitly[Manifest[CollectionMap[String, ByteBuffer]]]
  
  /**
   * Field information in declaration order.
   */
  lazy val fieldInfos: List[ThriftStructFieldInfo] = List(
    new ThriftStructFieldInfo(
      ItemsField,
      true,
      false,
      ItemsFieldManifest,
      Some(implicitly[Manifest[String]]),
      Some(implicitly[Manifest[ByteBuffer]]),
      Map.empty, Map.empty,
      None, None
    )
  )
    
  lazy val structAnnotations: Map[String, String] =
    Map.empty

  /**
   * Checks that all required fields are non-null.
   */
  def validate(_item: KvListResult) {
  }

  /**
   * Builds a new Immutable holding a fresh map of the same entries; the one-argument constructor
   * leaves the passthrough map empty, so unknown fields are dropped.
   */
  def withoutPassthroughFields(original: KvListResult): KvListResult =
    new Immutable(
      items =
        {
          val field = original.items
          field.map { field =>
            field.map { case (key, value) => key -> value }
          }
        }
    )

  override def encode(_item: KvListResult, _oproto: TProtocol) { _item.write(_oproto) }

  /**
   * The offset is taken before readStructBegin and again after readStructEnd, so the LazyImmutable
   * covers exactly this struct's bytes in the protocol's buffer.
   */
  private[this] def lazyDecode(_iprot: LazyTProtocol): KvListResult = {

    var items: Option[CollectionMap[String, ByteBuffer]] = None
    // Stays null until the first unknown field id appears; a repeated unknown id keeps the blob
    // read last.
    var _passthroughFields: Builder[(Short, TFieldBlob), Map[Short, TFieldBlob]] = null
    var _done = false
    val _start_offset = _iprot.offset

    _iprot.readStructBegin()
    while (!_done) {
      val _field = _iprot.readFieldBegin()
      // A STOP header ends the struct; its id is not examined.
      if (_field.`type` == TType.STOP) {
        _done = true
      } else {
        _field.id match {
          case 1 =>
            _field.`type` match {
              case TType.MAP => {
                // A second field 1 in the same input replaces the earlier map instead of merging
                // with it.
                items = Some(readItemsValue(_iprot))
              }
              // Field 1 with any wire type other than MAP aborts decoding; it is neither skipped
              // nor kept as passthrough.
              case _actualType =>
                val _expectedType = TType.MAP
                throw new TProtocolException(
                  "Received wrong type for field 'items' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
            }
          // Each unknown field is read whole into a TFieldBlob, which consumes its bytes so the
          // next readFieldBegin stays aligned and write can emit the field again.
          case _ =>
            if (_passthroughFields == null)
              _passthroughFields = Map.newBuilder[Short, TFieldBlob]
            _passthroughFields += (_field.id -> TFieldBlob.read(_field, _iprot))
        }
        _iprot.readFieldEnd()
      }
    }
    _iprot.readStructEnd()

    new LazyImmutable(
      _iprot,
      _iprot.buffer,
      _start_offset,
      _iprot.offset,
      items,
      if (_passthroughFields == null)
        NoPassthroughFields
      else
        _passthroughFields.result()
    )
  }

  /**
   * Picks the decoder by protocol type: a LazyTProtocol gets a LazyImmutable that can replay its
   * bytes, and any other protocol gets a plain Immutable.
   */
  override def decode(_iprot: TProtocol): KvListResult =
    _iprot match {
      case i: LazyTProtocol => lazyDecode(i)
      case i => eagerDecode(i)
    }

  /**
   * Same field loop as lazyDecode, but it tracks no offsets, so the result always re-encodes field
   * by field.
   */
  private[thrift] def eagerDecode(_iprot: TProtocol): KvListResult = {
    var items: Option[CollectionMap[String, ByteBuffer]] = None
    var _passthroughFields: Builder[(Short, TFieldBlob), Map[Short, TFieldBlob]] = null
    var _done = false

    _iprot.readStructBegin()
    while (!_done) {
      val _field = _iprot.readFieldBegin()
      if (_field.`type` == TType.STOP) {
        _done = true
      } else {
        _field.id match {
          case 1 =>
            _field.`type` match {
              case TType.MAP => {
                items = Some(readItemsValue(_iprot))
              }
              case _actualType =>
                val _expectedType = TType.MAP
                throw new TProtocolException(
                  "Received wrong type for field 'items' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
            }
          case _ =>
            if (_passthroughFields == null)
              _passthroughFields = Map.newBuilder[Short, TFieldBlob]
            _passthroughFields += (_field.id -> TFieldBlob.read(_field, _iprot))
        }
        _iprot.readFieldEnd()
      }
    }
    _iprot.readStructEnd()

    new Immutable(
      items,
      if (_passthroughFields == null)
        NoPassthroughFields
      else
        _passthroughFields.result()
    )
  }

  lazy val unsafeEmpty: KvListResult = KvListResult()

  def apply(
    items: Option[CollectionMap[String, ByteBuffer]] = None
  ): KvListResult =
    new Immutable(
      items
    )

  /**
   * Always matches, exposing the Option so a pattern sees None when field 1 was absent.
   */
  def unapply(_item: KvListResult): Option[Option[CollectionMap[String, ByteBuffer]]] =
    Some(_item.items)

  /**
   * Reads the declared count, then that many string key and binary value pairs into a mutable
   * HashMap; a duplicate key keeps its last value, so two entries both keyed a give a one-entry
   * map. A count of zero still reads the map end but returns an empty map without building a
   * HashMap.
   */
  @inline private[thrift] def readItemsValue(_iprot: TProtocol): CollectionMap[String, ByteBuffer] = {
    val _map = _iprot.readMapBegin()
    if (_map.size == 0) {
      _iprot.readMapEnd()
      CollectionMap.empty[String, ByteBuffer]
    } else {
      val _rv = new scala.collection.mutable.HashMap[String, ByteBuffer]
      var _i = 0
      while (_i < _map.size) {
        val _key = {
          _iprot.readString()
        }
        val _value = {
          _iprot.readBinary()
        }
        _rv(_key) = _value
        _i += 1
      }
      _iprot.readMapEnd()
      _rv
    }
  }

  /**
   * Adds the field header and footer around writeItemsValue; getFieldBlob calls writeItemsValue
   * alone because a blob holds its header separately.
   */
  @inline private def writeItemsField(items_item: CollectionMap[String, ByteBuffer], _oprot: TProtocol) {
    _oprot.writeFieldBegin(ItemsField)
    writeItemsValue(items_item, _oprot)
    _oprot.writeFieldEnd()
  }

  @inline private def writeItemsValue(items_item: CollectionMap[String, ByteBuffer], _oprot: TProtocol) {
    // Values are tagged STRING, the wire type Thrift binary shares, which matches readBinary on
    // decode; the declared size must equal the number of pairs that follow.
    _oprot.writeMapBegin(new TMap(TType.STRING, TType.STRING, items_item.size))
    items_item.foreach { case (key_element, value_element) =>
      {
        _oprot.writeString(key_element)
      }
      {
        _oprot.writeBinary(value_element)
      }
    }
    _oprot.writeMapEnd()
  }

  /**
   * Plain holder returned by apply, copy, setField, unsetField, withoutPassthroughFields and
   * eagerDecode; the auxiliary constructor starts with no passthrough fields.
   */
  class Immutable(
      val items: Option[CollectionMap[String, ByteBuffer]],
      override val _passthroughFields: Map[Short, TFieldBlob])
    extends KvListResult {
      def this(
        items: Option[CollectionMap[String, ByteBuffer]] = None
      ) = this(
        items,
        CollectionMap.empty
      )
    }

  /**
   * This Proxy trait allows you to extend the KvListResult trait with additional state or
   * behavior and implement the read-only methods from KvListResult using an underlying
   * instance.
   */
  trait Proxy extends KvListResult {
    /**
     * The extender supplies this; items and the passthrough map are forwarded to it, while write,
     * equality and the other trait methods run on the proxy itself.
     */
    protected def _underlying_KvListResult: KvListResult
    override def items: Option[CollectionMap[String, ByteBuffer]] = _underlying_KvListResult.items
    override def _passthroughFields = _underlying_KvListResult._passthroughFields
  }

  /**
   * Delegates to the companion, so encoding and decoding behave the same whichever codec object is
   * used.
   */
  object Immutable extends ThriftStructCodec3[KvListResult] with Serializable {
    override def encode(_item: KvListResult, _oproto: TProtocol) = _item.write(_oproto)
    override def decode(_iprot: TProtocol) = KvListResult.decode(_iprot)
    override lazy val metaData = KvListResult.metaData
  }

  // Keeps the bytes it was decoded from, so a LazyTProtocol gets them back unchanged.
  private[this] class LazyImmutable(
    _proto: LazyTProtocol,
    _buf: Array[Byte],
    _start_offset: Int,
    _end_offset: Int,
    override val items: Option[CollectionMap[String, ByteBuffer]],

    override val _passthroughFields: Map[Short, TFieldBlob])
  extends KvListResult {
    /**
     * Against a LazyTProtocol, the bytes from the start offset to the end offset are copied raw,
     * so neither validate nor field encoding runs; any other protocol gets the normal
     * field-by-field write.
     */
    override def write(_oprot: TProtocol) {
      _oprot match {
        case i: LazyTProtocol =>
          i.writeRaw(_buf, _start_offset, _end_offset - _start_offset)
        case _ => super.write(_oprot)
      }
    }

    /**
     * Computed once on first use, because the fields are fixed at construction.
     */
    override lazy val hashCode = super.hashCode
  }
}

trait KvListResult
  extends ThriftStruct
  with scala.Product1[Option[CollectionMap[String, ByteBuffer]]]
  with HasThriftStructCodec3[KvListResult]
  with java.io.Serializable
{
  import KvListResult._

  /**
   * None means field 1 is absent and is not written; Some of an empty map writes a map with zero
   * entries.
   */
  def items: Option[CollectionMap[String, ByteBuffer]]

  def _passthroughFields: Map[Short, TFieldBlob] = Map.empty

  def _1: Option[CollectionMap[String, ByteBuffer]] = items  /**
   * Gets a field value encoded as a binary blob using TCompactProtocol.  If the specified field
   * is present in the passthrough map, that value is returned.  Otherwise, if the specified field
   * is known and not empty, it is serialized and returned.
   */
  def getFieldBlob(_fieldId: Short): Option[TFieldBlob] = {
    // Both are lazy, so no buffer is made when the passthrough map holds the id or field 1 is
    // unset.
    lazy val _buff = new TMemoryBuffer(32)
    lazy val _oprot = new TCompactProtocol(_buff)
    // The passthrough map is checked first; only on a miss is field 1 serialized with
    // TCompactProtocol, value only and without the field header.
    _passthroughFields.get(_fieldId) orElse {
      val _fieldOpt: Option[TField] =
        _fieldId match {
          case 1 =>
            if (items.isDefined) {
              writeItemsValue(items.get, _oprot)
              Some(KvListResult.ItemsField)
            } else {
              None
            }
          case _ => None
        }
      _fieldOpt match {
        case Some(_field) =>
          // Wraps the memory buffer's backing array without copying it.
          val _data = Buf.ByteArray.Owned(_buff.getArray)
          Some(TFieldBlob(_field, _data))
        case None =>
          None
      }
    }
  }

  /**
   * Collects, keyed by field id, the TFieldBlobs that getFieldBlob() returns for the given ids.
   * Ids for which getFieldBlob() returns None are left out.
   */
  def getFieldBlobs(
    ids: TraversableOnce[Short]
  ): Map[Short, TFieldBlob] =
    (ids flatMap { id => getFieldBlob(id) map { id -> _ } }).toMap

  /**
   * Sets a field using a TFieldBlob for the value.  A known field is decoded from the blob;
   * any other field is stored in the passthrough map.
   */
  def setField(_blob: TFieldBlob): KvListResult = {
    // Starts from this instance's values, so only the field the blob names changes: id 1 decodes
    // the blob as the items map, and any other id adds or replaces that id's passthrough entry.
    var items: Option[CollectionMap[String, ByteBuffer]] = this.items
    var _passthroughFields = this._passthroughFields
    _blob.id match {
      case 1 =>
        items = Some(readItemsValue(_blob.read))
      case _ => _passthroughFields += (_blob.id -> _blob)
    }
    new Immutable(
      items,
      _passthroughFields
    )
  }

  /**
   * If the specified field is known, it is set to None.  The field is also cleared
   * from the passthrough map.
   */
  def unsetField(_fieldId: Short): KvListResult = {
    // Id 1 clears items, and any id, known or not, is also removed from the passthrough map;
    // removing an id that is not there leaves the map as it was.
    var items: Option[CollectionMap[String, ByteBuffer]] = this.items

    _fieldId match {
      case 1 =>
        items = None
      case _ =>
    }
    new Immutable(
      items,
      _passthroughFields - _fieldId
    )
  }

  def unsetItems: KvListResult = unsetField(1)


  /**
   * Runs validate, then writes field 1 only if it is set, then each passthrough blob, then STOP,
   * so passthrough fields always follow field 1 whatever their ids.
   */
  override def write(_oprot: TProtocol) {
    KvListResult.validate(this)
    _oprot.writeStructBegin(Struct)
    if (items.isDefined) writeItemsField(items.get, _oprot)
    if (_passthroughFields.nonEmpty) {
      _passthroughFields.values foreach { _.write(_oprot) }
    }
    _oprot.writeFieldStop()
    _oprot.writeStructEnd()
  }

  /**
   * With no arguments this yields an Immutable equal to the receiver, even when the receiver is a
   * LazyImmutable.
   */
  def copy(
    items: Option[CollectionMap[String, ByteBuffer]] = this.items,
    _passthroughFields: Map[Short, TFieldBlob] = this._passthroughFields
  ): KvListResult =
    new Immutable(
      items,
      _passthroughFields
    )

  override def canEqual(other: Any): Boolean = other.isInstanceOf[KvListResult]

  private def _equals(x: KvListResult, y: KvListResult): Boolean =
      x.productArity == y.productArity &&
      x.productIterator.sameElements(y.productIterator)

  /**
   * Equal only when items and the passthrough maps both match, so a decoded instance carrying
   * unknown fields differs from apply with the same items.
   */
  override def equals(other: Any): Boolean =
    canEqual(other) &&
      _equals(this, other.asInstanceOf[KvListResult]) &&
      _passthroughFields == other.asInstanceOf[KvListResult]._passthroughFields

  /**
   * Hashes the prefix and items only, so instances that differ only in passthrough fields share a
   * hash, which equals allows.
   */
  override def hashCode: Int = scala.runtime.ScalaRunTime._hashCode(this)

  override def toString: String = scala.runtime.ScalaRunTime._toString(this)


  override def productArity: Int = 1

  /**
   * Index 0 is items and any other index throws, matching productArity of 1.
   */
  override def productElement(n: Int): Any = n match {
    case 0 => items
    case _ => throw new IndexOutOfBoundsException(n.toString)
  }

  override def productPrefix: String = "KvListResult"

  /**
   * Points back to the companion, so encoding through _codec uses this file's decode and write.
   */
  def _codec: ThriftStructCodec3[KvListResult] = KvListResult
}
