/*
 * Defines the ObjectRegion Thrift struct, which holds a required 64-bit relOffset, an optional
 * 32-bit length32 and a required 64-bit length, together with its codec. The companion object
 * decodes by checking the protocol type: a LazyTProtocol goes to lazyDecode, and any other
 * protocol goes to eagerDecode. Both paths read fields by id, reject a wrong wire type, keep
 * unknown ids as passthrough blobs, and fail if field 1 or 3 is absent. The lazy path keeps the
 * source buffer and the position of length32, so a LazyImmutable can decode that field on demand
 * and copy its original bytes back out. The trait supplies writing, per-field blob access,
 * copying, and equality built from its three product elements plus the passthrough map.
 */
package i2.dedup.streaming.thrift

import com.twitter.io.Buf
import com.twitter.scrooge.{
  HasThriftStructCodec3, LazyTProtocol, TFieldBlob, ThriftStruct, ThriftStructCodec3, ThriftStructFieldInfo, ThriftStructMetaData}
import org.apache.thrift.protocol._
import org.apache.thrift.transport.TMemoryBuffer
import scala.collection.immutable.{Map => immutable$Map}
import scala.collection.mutable.Builder

object ObjectRegion extends ThriftStructCodec3[ObjectRegion] with Serializable {
  /**
   * Shared empty map given to every decoded instance that had no unknown field ids, so those
   * decodes never create a builder.
   */
  val NoPassthroughFields = immutable$Map.empty[Short, TFieldBlob]
  val Struct = new TStruct("ObjectRegion")
  val RelOffsetField = new TField("relOffset", TType.I64, 1)
  /**
   * Manifests record each field's Scala type for the fieldInfos metadata: Long for ids 1 and 3,
   * Int for id 2.
   */
  val RelOffsetFieldManifest = implicitly[Manifest[Long]]
  val Length32Field = new TField("length32", TType.I32, 2)
  val Length32FieldManifest = implicitly[Manifest[Int]]
  val LengthField = new TField("length", TType.I64, 3)
  val LengthFieldManifest = implicitly[Manifest[Long]]

  /**
   * Field information in declaration order.
   */
  lazy val fieldInfos: scala.List[ThriftStructFieldInfo] = scala.List[ThriftStructFieldInfo](
    new ThriftStructFieldInfo(
      RelOffsetField,
      false,
      true,
      RelOffsetFieldManifest,
      _root_.scala.None,
      _root_.scala.None,
      immutable$Map[String, String](
      ),
      immutable$Map[String, String](
      ),
      _root_.scala.None, None
    ),
    new ThriftStructFieldInfo(
      Length32Field,
      true,
      false,
      Length32FieldManifest,
      _root_.scala.None,
      _root_.scala.None,
      immutable$Map[String, String](
      ),
      immutable$Map[String, String](
      ),
      _root_.scala.None, None
    ),
    new ThriftStructFieldInfo(
      LengthField,
      false,
      true,
      LengthFieldManifest,
      _root_.scala.None,
      _root_.scala.None,
      immutable$Map[String, String](
      ),
      immutable$Map[String, String](
      ),
      _root_.scala.None, None
    )
  )

  /**
   * No struct-level annotations exist, so this map is empty.
   */
  lazy val structAnnotations: immutable$Map[String, String] =
    immutable$Map[String, String](
    )

  /**
   * Validation hook called before writing; this struct has nothing to check.
   */
  def validate(_item: ObjectRegion): Unit = {
  }

  /**
   * Rebuilds through the three-argument Immutable constructor, which supplies Map.empty, so the
   * copy keeps the known fields and drops every unknown field.
   */
  def withoutPassthroughFields(original: ObjectRegion): ObjectRegion =
    new Immutable(
      relOffset =
        {
          val field = original.relOffset
          field
        },
      length32 =
        {
          val field = original.length32
          // Identity map: an optional length32 of None stays None and Some(n) stays Some(n).
          field.map { field => field }
        },
      length =
        {
          val field = original.length
          field
        }
    )

  /**
   * Encoding is delegated to the instance, so a LazyImmutable can use its raw-byte write.
   */
  override def encode(_item: ObjectRegion, _oproto: TProtocol) { _item.write(_oproto) }

  /**
   * Reads one struct from a LazyTProtocol, decoding the required Longs now and recording only
   * where length32 sits in the buffer.
   */
  private[this] def lazyDecode(_iprot: LazyTProtocol): ObjectRegion = {

    var relOffset: Long = 0L
    var _got_relOffset = false
    // -1 marks length32 as absent. Any other value is a buffer offset that LazyImmutable later
    // decodes.
    var length32Offset: Int = -1
    var length: Long = 0L
    var _got_length = false
    // Left null until the first unknown field id, so structs with only known fields allocate no
    // builder.
    var _passthroughFields: Builder[(Short, TFieldBlob), immutable$Map[Short, TFieldBlob]] = null
    var _done = false
    // The offset is captured before readStructBegin, and the end offset is taken after
    // readStructEnd, so the saved span covers the whole encoded struct.
    val _start_offset = _iprot.offset

    _iprot.readStructBegin()
    while (!_done) {
      val _field = _iprot.readFieldBegin()
      // A STOP field ends the loop. Fields may arrive in any order, and a repeated known id simply
      // overwrites the earlier value.
      if (_field.`type` == TType.STOP) {
        _done = true
      } else {
        _field.id match {
          case 1 =>
            _field.`type` match {
              case TType.I64 => {
                relOffset = readRelOffsetValue(_iprot)
                _got_relOffset = true
              }
              case _actualType =>
                val _expectedType = TType.I64
                throw new TProtocolException(
                  "Received wrong type for field 'relOffset' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
            }
          case 2 =>
            _field.`type` match {
              case TType.I32 => {
                // Stores the position of the I32 and advances past it without decoding. If field 2
                // appears twice, the last position wins.
                length32Offset = _iprot.offsetSkipI32
              }
              case _actualType =>
                val _expectedType = TType.I32
                throw new TProtocolException(
                  "Received wrong type for field 'length32' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
            }
          case 3 =>
            _field.`type` match {
              case TType.I64 => {
                length = readLengthValue(_iprot)
                _got_length = true
              }
              case _actualType =>
                val _expectedType = TType.I64
                throw new TProtocolException(
                  "Received wrong type for field 'length' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
            }
          // Unknown ids are read as raw blobs and kept. When an id repeats, the map builder keeps
          // the later blob.
          case _ =>
            if (_passthroughFields == null)
              _passthroughFields = immutable$Map.newBuilder[Short, TFieldBlob]
            _passthroughFields += (_field.id -> TFieldBlob.read(_field, _iprot))
        }
        // readFieldEnd runs after every non-STOP field, including unknown ones, to keep the
        // protocol state consistent.
        _iprot.readFieldEnd()
      }
    }
    _iprot.readStructEnd()

    // Required fields are checked only after the whole struct is consumed, so a missing field 1 or
    // 3 fails even when other fields were read.
    if (!_got_relOffset) {
      throw new TProtocolException(
        "Required field 'relOffset' was not found in serialized data for struct ObjectRegion")
    }
    if (!_got_length) {
      throw new TProtocolException(
        "Required field 'length' was not found in serialized data for struct ObjectRegion")
    }
    // The protocol and buffer are kept with the start and end offsets so the instance can later
    // decode length32 and copy the raw bytes.
    new LazyImmutable(
      _iprot,
      _iprot.buffer,
      _start_offset,
      _iprot.offset,
      relOffset,
      length32Offset,
      length,
      if (_passthroughFields == null)
        NoPassthroughFields
      else
        _passthroughFields.result()
    )
  }

  /**
   * Chooses the path by the runtime protocol class. For example, a TCompactProtocol goes to
   * eagerDecode and yields an Immutable.
   */
  override def decode(_iprot: TProtocol): ObjectRegion =
    _iprot match {
      case i: LazyTProtocol => lazyDecode(i)
      case i => eagerDecode(i)
    }

  /**
   * Decodes every field immediately into an Immutable and keeps no reference to the input
   * protocol.
   */
  private[thrift] def eagerDecode(_iprot: TProtocol): ObjectRegion = {
    var relOffset: Long = 0L
    var _got_relOffset = false
    // Stays None unless field 2 appears with type I32.
    var length32: _root_.scala.Option[Int] = _root_.scala.None
    var length: Long = 0L
    var _got_length = false
    var _passthroughFields: Builder[(Short, TFieldBlob), immutable$Map[Short, TFieldBlob]] = null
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
              case TType.I64 => {
                relOffset = readRelOffsetValue(_iprot)
                _got_relOffset = true
              }
              case _actualType =>
                val _expectedType = TType.I64
                throw new TProtocolException(
                  "Received wrong type for field 'relOffset' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
            }
          case 2 =>
            _field.`type` match {
              case TType.I32 => {
                length32 = _root_.scala.Some(readLength32Value(_iprot))
              }
              case _actualType =>
                val _expectedType = TType.I32
                throw new TProtocolException(
                  "Received wrong type for field 'length32' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
            }
          case 3 =>
            _field.`type` match {
              case TType.I64 => {
                length = readLengthValue(_iprot)
                _got_length = true
              }
              case _actualType =>
                val _expectedType = TType.I64
                throw new TProtocolException(
                  "Received wrong type for field 'length' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
            }
          case _ =>
            if (_passthroughFields == null)
              _passthroughFields = immutable$Map.newBuilder[Short, TFieldBlob]
            _passthroughFields += (_field.id -> TFieldBlob.read(_field, _iprot))
        }
        _iprot.readFieldEnd()
      }
    }
    _iprot.readStructEnd()

    if (!_got_relOffset) {
      throw new TProtocolException(
        "Required field 'relOffset' was not found in serialized data for struct ObjectRegion")
    }
    if (!_got_length) {
      throw new TProtocolException(
        "Required field 'length' was not found in serialized data for struct ObjectRegion")
    }
    // Unknown fields survive in the passthrough map, so write emits them again after the known
    // fields.
    new Immutable(
      relOffset,
      length32,
      length,
      if (_passthroughFields == null)
        NoPassthroughFields
      else
        _passthroughFields.result()
    )
  }

  /**
   * length32 sits between two parameters without defaults, so callers who omit it must name
   * length, for example ObjectRegion(relOffset = 10L, length = 4L).
   */
  def apply(
    relOffset: Long,
    length32: _root_.scala.Option[Int] = _root_.scala.None,
    length: Long
  ): ObjectRegion =
    new Immutable(
      relOffset,
      length32,
      length
    )

  /**
   * Extraction always succeeds, giving the three product elements as a tuple.
   */
  def unapply(_item: ObjectRegion): _root_.scala.Option[scala.Tuple3[Long, Option[Int], Long]] =
    _root_.scala.Some(_item.toTuple)

  /**
   * The same reader serves both decoders and setField, so all of them read field 1 as an I64.
   */
  @inline private[thrift] def readRelOffsetValue(_iprot: TProtocol): Long = {
    _iprot.readI64()
  }

  /**
   * Each write*Field helper writes the field header, then the value, then closes the field.
   * getFieldBlob uses only the value writers, because a TFieldBlob carries its TField apart from
   * its bytes.
   */
  @inline private def writeRelOffsetField(relOffset_item: Long, _oprot: TProtocol) {
    _oprot.writeFieldBegin(RelOffsetField)
    writeRelOffsetValue(relOffset_item, _oprot)
    _oprot.writeFieldEnd()
  }

  @inline private def writeRelOffsetValue(relOffset_item: Long, _oprot: TProtocol) {
    _oprot.writeI64(relOffset_item)
  }

  @inline private[thrift] def readLength32Value(_iprot: TProtocol): Int = {
    _iprot.readI32()
  }

  @inline private def writeLength32Field(length32_item: Int, _oprot: TProtocol) {
    _oprot.writeFieldBegin(Length32Field)
    writeLength32Value(length32_item, _oprot)
    _oprot.writeFieldEnd()
  }

  @inline private def writeLength32Value(length32_item: Int, _oprot: TProtocol) {
    _oprot.writeI32(length32_item)
  }

  @inline private[thrift] def readLengthValue(_iprot: TProtocol): Long = {
    _iprot.readI64()
  }

  @inline private def writeLengthField(length_item: Long, _oprot: TProtocol) {
    _oprot.writeFieldBegin(LengthField)
    writeLengthValue(length_item, _oprot)
    _oprot.writeFieldEnd()
  }

  @inline private def writeLengthValue(length_item: Long, _oprot: TProtocol) {
    _oprot.writeI64(length_item)
  }

  /**
   * Codec for the Immutable type. Both encode and decode delegate to the instance write and to
   * ObjectRegion.decode, so its behaviour matches the companion's.
   */
  object Immutable extends ThriftStructCodec3[ObjectRegion] with Serializable {
    override def encode(_item: ObjectRegion, _oproto: TProtocol) { _item.write(_oproto) }
    override def decode(_iprot: TProtocol): ObjectRegion = ObjectRegion.decode(_iprot)
    override lazy val metaData: ThriftStructMetaData[ObjectRegion] = ObjectRegion.metaData
  }

  /**
   * The default read-only implementation of ObjectRegion.  You typically should not need to
   * directly reference this class; instead, use the ObjectRegion.apply method to construct
   * new instances.
   */
  class Immutable(
    val relOffset: Long,
    val length32: _root_.scala.Option[Int],
    val length: Long,
    override val _passthroughFields: immutable$Map[Short, TFieldBlob])
  extends ObjectRegion {
    /**
     * Auxiliary constructor for callers without unknown fields, which starts the passthrough map
     * empty.
     */
    def this(
      relOffset: Long,
      length32: _root_.scala.Option[Int] = _root_.scala.None,
      length: Long
    ) = this(
      relOffset,
      length32,
      length,
      Map.empty
    )
  }

  /**
   * Another immutable implementation that keeps the optional length32 field encoded in the
   * backing byte array and decodes it lazily on first read.
   */
  private[this] class LazyImmutable(
    _proto: LazyTProtocol,
    _buf: Array[Byte],
    _start_offset: Int,
    _end_offset: Int,
    val relOffset: Long,
    length32Offset: Int,
    val length: Long,
    override val _passthroughFields: immutable$Map[Short, TFieldBlob])
  extends ObjectRegion {
    /**
     * For a LazyTProtocol target, copies the original encoded span verbatim, skipping validate and
     * re-encoding. For any other protocol, it re-encodes field by field through the trait write.
     */
    override def write(_oprot: TProtocol) {
      _oprot match {
        case i: LazyTProtocol => i.writeRaw(_buf, _start_offset, _end_offset - _start_offset)
        case _ => super.write(_oprot)
      }
    }

    /**
     * Decoded at most once on first access. If no I32 field 2 was seen, the offset is -1 and the
     * result is None.
     */
    lazy val length32: _root_.scala.Option[Int] =
      if (length32Offset == -1)
        _root_.scala.None
      else {
        _root_.scala.Some(_proto.decodeI32(_buf, length32Offset))
      }

    /**
     * Override the super hash code to make it a lazy val rather than def, so it is
     * computed only once.
     */
    override lazy val hashCode: Int = super.hashCode
  }

  /**
   * This Proxy trait allows you to extend the ObjectRegion trait with additional state or
   * behavior and implement the read-only methods from ObjectRegion using an underlying
   * instance.
   */
  trait Proxy extends ObjectRegion {
    /**
     * Every accessor forwards here, so the proxied values follow whatever instance this returns.
     */
    protected def _underlying_ObjectRegion: ObjectRegion
    override def relOffset: Long = _underlying_ObjectRegion.relOffset
    override def length32: _root_.scala.Option[Int] = _underlying_ObjectRegion.length32
    override def length: Long = _underlying_ObjectRegion.length
    /**
     * Unknown fields also come from the underlying instance, so write and equals see them.
     */
    override def _passthroughFields: immutable$Map[Short, TFieldBlob] = _underlying_ObjectRegion._passthroughFields
  }
}

/**
 * WARNING: This trait is attached to the runtime instance of structs
 * returned from functions. If you refine a struct containing a method,
 * and the refined struct returns itself in any form, you must override
 * the method and return the refined type.
 */
trait ObjectRegion
  extends ThriftStruct
  with Product3[Long, Option[Int], Long]
  with HasThriftStructCodec3[ObjectRegion]
  with java.io.Serializable
{
  import ObjectRegion._

  /**
   * Fields 1 and 3 are plain Longs because the decoders require them. length32 is an Option
   * because field 2 may be missing.
   */
  def relOffset: Long
  def length32: _root_.scala.Option[Int]
  def length: Long

  /**
   * The default is empty. Decoded and copied instances override it with the unknown fields they
   * carry.
   */
  def _passthroughFields: immutable$Map[Short, TFieldBlob] = immutable$Map.empty

  /**
   * Tuple accessors follow field order: _1 is relOffset, _2 is length32, _3 is length.
   */
  def _1 = relOffset
  def _2 = length32
  def _3 = length

  def toTuple: _root_.scala.Tuple3[Long, Option[Int], Long] = {
    (
      relOffset,
      length32,
      length
    )
  }

  /**
   * Gets a field value encoded as a binary blob using TCompactProtocol.  If the specified field
   * is present in the passthrough map, that value is returned. Otherwise, if the specified field
   * is known and set, then the field is serialized and returned.
   */
  def getFieldBlob(_fieldId: Short): _root_.scala.Option[TFieldBlob] = {
    // Both are lazy, so a blob found in the passthrough map or an unset field allocates no buffer.
    lazy val _buff = new TMemoryBuffer(32)
    lazy val _oprot = new TCompactProtocol(_buff)
    // A passthrough entry with this id takes precedence over encoding the known field.
    _passthroughFields.get(_fieldId) match {
      case blob: _root_.scala.Some[TFieldBlob] => blob
      case _root_.scala.None => {
        val _fieldOpt: _root_.scala.Option[TField] =
          _fieldId match {
            case 1 =>
              writeRelOffsetValue(relOffset, _oprot)
              _root_.scala.Some(ObjectRegion.RelOffsetField)
            case 2 =>
              // An unset optional length32 gives None, not a blob.
              if (length32.isDefined) {
                writeLength32Value(length32.get, _oprot)
                _root_.scala.Some(ObjectRegion.Length32Field)
              } else {
                _root_.scala.None
              }
            case 3 =>
              writeLengthValue(length, _oprot)
              _root_.scala.Some(ObjectRegion.LengthField)
            case _ => _root_.scala.None
          }
        // The blob bytes are the memory buffer's array as compact-protocol encoded by the value
        // writer, paired with the field's TField.
        _fieldOpt.map(field => TFieldBlob(field, Buf.ByteArray.Owned(_buff.getArray)))
      }
    }
  }

  /**
   * Collects TCompactProtocol-encoded field values according to `getFieldBlob` into a map.
   */
  def getFieldBlobs(ids: TraversableOnce[Short]): immutable$Map[Short, TFieldBlob] =
    (ids flatMap { id => getFieldBlob(id) map { id -> _ } }).toMap

  /**
   * Sets a field using a TFieldBlob. Any set field value overwrites the current value
   * for that field, including for known fields (i.e. those defined in the Thrift file).
   */
  def setField(_blob: TFieldBlob): ObjectRegion = {
    // Starts from the current values and replaces only the field named by the blob, then builds a
    // new Immutable. The receiver is never changed.
    var relOffset: Long = this.relOffset
    var length32: _root_.scala.Option[Int] = this.length32
    var length: Long = this.length
    var _passthroughFields = this._passthroughFields
    _blob.id match {
      case 1 =>
        // The blob's read gives a protocol over its bytes. For example, a blob with id 1 holding
        // the I64 value 5 yields relOffset = 5.
        relOffset = readRelOffsetValue(_blob.read)
      case 2 =>
        length32 = _root_.scala.Some(readLength32Value(_blob.read))
      case 3 =>
        length = readLengthValue(_blob.read)
      // Unknown ids are added to the passthrough map, replacing any blob that already has the same
      // id.
      case _ => _passthroughFields += (_blob.id -> _blob)
    }
    new Immutable(
      relOffset,
      length32,
      length,
      _passthroughFields
    )
  }

  /**
   * If the specified field is optional, it is set to None. Otherwise, if the field is
   * known, it is reverted to its default value; if the field is unknown, it is removed
   * from the passthroughFields map, if present.
   */
  def unsetField(_fieldId: Short): ObjectRegion = {
    // The required Longs cannot be absent, so unsetting field 1 or 3 resets it to 0L rather than
    // removing it.
    var relOffset: Long = this.relOffset
    var length32: _root_.scala.Option[Int] = this.length32
    var length: Long = this.length

    _fieldId match {
      case 1 =>
        relOffset = 0L
      case 2 =>
        length32 = _root_.scala.None
      case 3 =>
        length = 0L
      // Unknown ids change no known field and only affect the passthrough map through the
      // subtraction below.
      case _ =>
    }
    // Removing the id from the passthrough map does nothing when it is absent, so any id is
    // accepted.
    new Immutable(
      relOffset,
      length32,
      length,
      _passthroughFields - _fieldId
    )
  }

  /**
   * Reverts relOffset to its default value.
   */
  def unsetRelOffset: ObjectRegion = unsetField(1)

  /**
   * Sets length32 to None, so later writes omit field 2.
   */
  def unsetLength32: ObjectRegion = unsetField(2)

  /**
   * Resets length to 0L, which keeps field 3 present on the wire.
   */
  def unsetLength: ObjectRegion = unsetField(3)


  /**
   * Writes validate first, then fields 1, 2 and 3 in order, then any passthrough blobs, then the
   * STOP marker.
   */
  override def write(_oprot: TProtocol) {
    ObjectRegion.validate(this)
    _oprot.writeStructBegin(Struct)
    writeRelOffsetField(relOffset, _oprot)
    // Field 2 is written only when defined, so a None leaves no trace on the wire.
    if (length32.isDefined) writeLength32Field(length32.get, _oprot)
    writeLengthField(length, _oprot)
    // Unknown fields are emitted after the known ones, in the passthrough map's iteration order.
    if (_passthroughFields.nonEmpty) {
      _passthroughFields.values.foreach { _.write(_oprot) }
    }
    _oprot.writeFieldStop()
    _oprot.writeStructEnd()
  }

  /**
   * Every parameter defaults to the current value, so unknown fields carry over unless replaced.
   */
  def copy(
    relOffset: Long = this.relOffset,
    length32: _root_.scala.Option[Int] = this.length32,
    length: Long = this.length,
    _passthroughFields: immutable$Map[Short, TFieldBlob] = this._passthroughFields
  ): ObjectRegion =
    new Immutable(
      relOffset,
      length32,
      length,
      _passthroughFields
    )

  /**
   * Any ObjectRegion implementation can compare equal to any other, such as an Immutable against a
   * LazyImmutable.
   */
  override def canEqual(other: Any): Boolean = other.isInstanceOf[ObjectRegion]

  /**
   * Compares the three product elements in order. LazyImmutable's length32 is decoded here if it
   * has not been read yet.
   */
  private def _equals(x: ObjectRegion, y: ObjectRegion): Boolean =
      x.productArity == y.productArity &&
      x.productIterator.sameElements(y.productIterator)

  /**
   * Equality also needs matching passthrough maps, so two regions with equal fields but different
   * unknown fields are not equal.
   */
  override def equals(other: Any): Boolean =
    canEqual(other) &&
      _equals(this, other.asInstanceOf[ObjectRegion]) &&
      _passthroughFields == other.asInstanceOf[ObjectRegion]._passthroughFields

  /**
   * The hash covers only the three product elements, not the passthrough map, so equal instances
   * always hash the same.
   */
  override def hashCode: Int = _root_.scala.runtime.ScalaRunTime._hashCode(this)

  override def toString: String = _root_.scala.runtime.ScalaRunTime._toString(this)


  override def productArity: Int = 3

  /**
   * Indexes 0 to 2 map to the fields in declaration order. Any other index throws
   * IndexOutOfBoundsException.
   */
  override def productElement(n: Int): Any = n match {
    case 0 => this.relOffset
    case 1 => this.length32
    case 2 => this.length
    case _ => throw new IndexOutOfBoundsException(n.toString())
  }

  override def productPrefix: String = "ObjectRegion"

  /**
   * Links each instance back to the companion codec for generic encode and decode.
   */
  def _codec: ThriftStructCodec3[ObjectRegion] = ObjectRegion
}
