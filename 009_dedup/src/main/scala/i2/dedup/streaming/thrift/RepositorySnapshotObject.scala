/*
 * Defines a Thrift struct with two required string fields, objClass (field id 1) and url (field id
 * 2), together with the codec that reads and writes it through any TProtocol. Decoding from a
 * LazyTProtocol builds a LazyImmutable, which records where each string sits in the input buffer
 * and decodes it only on first access. Any other protocol builds an Immutable. Field ids that are
 * not 1 or 2 are kept as passthrough blobs and written back after the known fields, so re-encoding
 * a decoded value keeps them. setField, unsetField and copy return new Immutable instances instead
 * of changing the receiver, and write checks that both fields are non-null before emitting
 * anything.
 */
package i2.dedup.streaming.thrift

import com.twitter.io.Buf
import com.twitter.scrooge.{HasThriftStructCodec3, LazyTProtocol, TFieldBlob, ThriftStruct, ThriftStructCodec3, ThriftStructFieldInfo, ThriftStructMetaData}
import org.apache.thrift.protocol._
import org.apache.thrift.transport.TMemoryBuffer

import scala.collection.immutable.{Map => immutable$Map}
import scala.collection.mutable.Builder
import scala.collection.Map

trait RepositorySnapshotObject
  extends ThriftStruct
  with scala.Product2[String, String]
  with HasThriftStructCodec3[RepositorySnapshotObject]
  with java.io.Serializable
{
  import RepositorySnapshotObject._

  /**
   * Value of field id 1; null means the field is unset, and write will then throw.
   */
  def objClass: String

  def url: String

  /**
   * Empty by default; Immutable and LazyImmutable override it with the unknown fields collected
   * while decoding.
   */
  def _passthroughFields: immutable$Map[Short, TFieldBlob] = immutable$Map.empty

  def _1 = objClass
  def _2 = url

  def toTuple: _root_.scala.Tuple2[String, String] = {
    (
      objClass,
      url
    )
  }

  /**
   * Checks passthrough blobs first; otherwise encodes the known field's value alone with
   * TCompactProtocol. The lazy vals create the buffer only when an id 1 or 2 field is non-null. A
   * null value or an unknown id gives None.
   */
  def getFieldBlob(_fieldId: Short): _root_.scala.Option[TFieldBlob] = {
    lazy val _buff = new TMemoryBuffer(32)
    lazy val _oprot = new TCompactProtocol(_buff)
    _passthroughFields.get(_fieldId) match {
      case blob: _root_.scala.Some[TFieldBlob] => blob
      case _root_.scala.None =>
        (_fieldId match {
          case 1 =>
            if (objClass ne null) {
              writeObjClassValue(objClass, _oprot)
              _root_.scala.Some(RepositorySnapshotObject.ObjClassField)
            } else {
              _root_.scala.None
            }
          case 2 =>
            if (url ne null) {
              writeUrlValue(url, _oprot)
              _root_.scala.Some(RepositorySnapshotObject.UrlField)
            } else {
              _root_.scala.None
            }
          case _ => _root_.scala.None
        }).map { _field =>
          new TFieldBlob(_field, Buf.ByteArray.Owned(_buff.getArray()))
        }
    }
  }

  /**
   * Ids that yield no blob are dropped, and a repeated id ends up as a single map entry.
   */
  def getFieldBlobs(ids: TraversableOnce[Short]): immutable$Map[Short, TFieldBlob] =
    (ids flatMap { id => getFieldBlob(id) map { id -> _ } }).toMap

  /**
   * Ids 1 and 2 decode the blob's bytes into the matching field, replacing its value. Any other id
   * is added to the passthrough map, replacing an entry with the same id. The result is always an
   * Immutable, even when called on a LazyImmutable.
   */
  def setField(_blob: TFieldBlob): RepositorySnapshotObject = {
    var objClass: String = this.objClass
    var url: String = this.url
    var _passthroughFields = this._passthroughFields
    _blob.id match {
      case 1 =>
        objClass = readObjClassValue(_blob.read)
      case 2 =>
        url = readUrlValue(_blob.read)
      case _ =>
        // Rebinds the local copy only; the receiver's own map is immutable and unchanged.
        _passthroughFields += (_blob.id -> _blob)
    }
    new Immutable(
      objClass,
      url,
      _passthroughFields
    )
  }

  /**
   * Nulls id 1 or 2 and drops the id from the passthrough map for any id, so unsetting an unknown
   * field removes its blob. A result with id 1 or 2 unset fails validate when written.
   */
  def unsetField(_fieldId: Short): RepositorySnapshotObject = {
    var objClass: String = this.objClass
    var url: String = this.url

    _fieldId match {
      case 1 =>
        objClass = null
      case 2 =>
        url = null
      case _ =>
    }
    new Immutable(
      objClass,
      url,
      _passthroughFields - _fieldId
    )
  }

  def unsetObjClass: RepositorySnapshotObject = unsetField(1)

  def unsetUrl: RepositorySnapshotObject = unsetField(2)


  override def write(_oprot: TProtocol): Unit = {
    // Runs before writeStructBegin, so a null required field throws TProtocolException without
    // writing any partial struct bytes.
    RepositorySnapshotObject.validate(this)
    _oprot.writeStructBegin(Struct)
    if (objClass ne null) writeObjClassField(objClass, _oprot)
    if (url ne null) writeUrlField(url, _oprot)
    if (_passthroughFields.nonEmpty) {
      // Unknown fields go after the known ones, in the map's iteration order rather than by field
      // id.
      _passthroughFields.values.foreach(_.write(_oprot))
    }
    // The stop marker ends the field list; readers loop until they see it.
    _oprot.writeFieldStop()
    _oprot.writeStructEnd()
  }

  /**
   * Builds a new Immutable even from a LazyImmutable, which forces any not-yet-decoded strings
   * through the getters.
   */
  def copy(
    objClass: String = this.objClass,
    url: String = this.url,
    _passthroughFields: immutable$Map[Short, TFieldBlob] = this._passthroughFields
  ): RepositorySnapshotObject =
    new Immutable(
      objClass,
      url,
      _passthroughFields
    )

  override def canEqual(other: Any): Boolean = other.isInstanceOf[RepositorySnapshotObject]

  /**
   * Compares only the product elements (objClass, url); passthrough fields are compared separately
   * in equals.
   */
  private def _equals(x: RepositorySnapshotObject, y: RepositorySnapshotObject): Boolean =
    x.productArity == y.productArity &&
    x.productIterator.sameElements(y.productIterator)

  override def equals(other: Any): Boolean =
    canEqual(other) &&
    _equals(this, other.asInstanceOf[RepositorySnapshotObject]) &&
    _passthroughFields == other.asInstanceOf[RepositorySnapshotObject]._passthroughFields

  /**
   * The hash covers only objClass and url, so values that differ only in passthrough fields are
   * unequal but may share a hash, which is allowed.
   */
  override def hashCode(): Int = _root_.scala.runtime.ScalaRunTime._hashCode(this)

  override def toString(): String = _root_.scala.runtime.ScalaRunTime._toString(this)


  override def productArity: Int = 2

  /**
   * Zero-based: 0 is objClass and 1 is url, matching _1 and _2.
   */
  override def productElement(n: Int): Any = n match {
    case 0 => this.objClass
    case 1 => this.url
    case _ => throw new IndexOutOfBoundsException(n.toString())
  }

  override def productPrefix: String = "RepositorySnapshotObject"

  def _codec: ThriftStructCodec3[RepositorySnapshotObject] = RepositorySnapshotObject
}

object RepositorySnapshotObject
  extends ThriftStructCodec3[RepositorySnapshotObject]
  with scala.Serializable
{
  /**
   * Shared empty map, so decoders with no unknown fields never allocate a builder result.
   */
  val NoPassthroughFields: immutable$Map[Short, TFieldBlob] = immutable$Map.empty[Short, TFieldBlob]

  val Struct = new TStruct("RepositorySnapshotObject")
  val ObjClassField = new TField("objClass", TType.STRING, 1)
  val ObjClassFieldManifest = implicitly[Manifest[String]]
  val UrlField = new TField("url", TType.STRING, 2)
  val UrlFieldManifest = implicitly[Manifest[String]]

  /**
   * Field information in declaration order.
   */
  lazy val fieldInfos: scala.List[ThriftStructFieldInfo] = scala.List[ThriftStructFieldInfo](
    new ThriftStructFieldInfo(
      ObjClassField,
      false,
      true,
      ObjClassFieldManifest,
      _root_.scala.None,
      _root_.scala.None,
      immutable$Map.empty[String, String],
      immutable$Map.empty[String, String],
      _root_.scala.None, None
    ),
    new ThriftStructFieldInfo(
      UrlField,
      false,
      true,
      UrlFieldManifest,
      _root_.scala.None,
      _root_.scala.None,
      immutable$Map.empty[String, String],
      immutable$Map.empty[String, String],
      _root_.scala.None, None
    )
  )

  lazy val structAnnotations: immutable$Map[String, String] =
    immutable$Map.empty[String, String]

  /**
   * Called by write; apply and the constructors do not check, so nulls are only caught when
   * serializing.
   */
  def validate(_item: RepositorySnapshotObject): Unit = {
    if (_item.objClass eq null) throw new TProtocolException("Required field objClass cannot be null")
    if (_item.url eq null) throw new TProtocolException("Required field url cannot be null")
  }

  /**
   * The two-argument Immutable constructor supplies an empty passthrough map, so only the known
   * fields are kept.
   */
  def withoutPassthroughFields(original: RepositorySnapshotObject): RepositorySnapshotObject =
    new Immutable(
      objClass =
        {
          val _item = original.objClass
          _item
        }
      ,
      url =
        {
          val _item = original.url
          _item
        }
    )

  override def encode(_item: RepositorySnapshotObject, _oproto: TProtocol): Unit = {
    _item.write(_oproto)
  }

  /**
   * Skips over the string fields and keeps their offsets instead of decoding them. If a field id
   * repeats, the last offset wins.
   */
  private[this] def lazyDecode(_iprot: LazyTProtocol): RepositorySnapshotObject = {

    var objClassOffset: Int = -1
    var _got_objClass = false
    var urlOffset: Int = -1
    var _got_url = false
    // Stays null until the first unknown field, which avoids building a map in the common case.
    var _passthroughFields: Builder[(Short, TFieldBlob), immutable$Map[Short, TFieldBlob]] = null
    var _done = false
    // Taken before readStructBegin so that the raw byte span saved in LazyImmutable covers the
    // whole struct, from its start through the stop marker.
    val _start_offset = _iprot.offset

    _iprot.readStructBegin()
    while (!_done) {
      val _field = _iprot.readFieldBegin()
      if (_field.`type` == TType.STOP) {
        _done = true
      } else {
        _field.id match {
          case 1 =>
            _field.`type` match {
              case TType.STRING =>
                // offsetSkipString advances past the string and returns where it starts; objClass
                // decodes it from there later.
                objClassOffset = _iprot.offsetSkipString
                _got_objClass = true
              case _actualType =>
                val _expectedType = TType.STRING
                throw new TProtocolException(
                  "Received wrong type for field 'objClass' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
            }
          case 2 =>
            _field.`type` match {
              case TType.STRING =>
                urlOffset = _iprot.offsetSkipString
                _got_url = true
              case _actualType =>
                val _expectedType = TType.STRING
                throw new TProtocolException(
                  "Received wrong type for field 'url' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
            }
          case _ =>
            if (_passthroughFields == null)
              _passthroughFields = immutable$Map.newBuilder[Short, TFieldBlob]
            // TFieldBlob.read consumes the field's bytes whatever their type, so unknown fields of
            // any type are kept without being understood.
            _passthroughFields += (_field.id -> TFieldBlob.read(_field, _iprot))
        }
        _iprot.readFieldEnd()
      }
    }
    _iprot.readStructEnd()

    // Offsets default to -1, but a missing field never reaches LazyImmutable because these checks
    // throw first.
    if (!_got_objClass) throw new TProtocolException("Required field 'objClass' was not found in serialized data for struct RepositorySnapshotObject")
    if (!_got_url) throw new TProtocolException("Required field 'url' was not found in serialized data for struct RepositorySnapshotObject")
    // _iprot.offset is now just past the struct end, so the span from _start_offset to it is
    // exactly this struct's encoded bytes.
    new LazyImmutable(
      _iprot,
      _iprot.buffer,
      _start_offset,
      _iprot.offset,
      objClassOffset,
      urlOffset,
      if (_passthroughFields == null)
        NoPassthroughFields
      else
        _passthroughFields.result()
    )
  }

  /**
   * Dispatches on the protocol's runtime type: only a LazyTProtocol can hand out buffer offsets
   * for deferred decoding.
   */
  override def decode(_iprot: TProtocol): RepositorySnapshotObject =
    _iprot match {
      case i: LazyTProtocol => lazyDecode(i)
      case i => eagerDecode(i)
    }

  /**
   * Same field loop as lazyDecode, but decodes each string immediately. A repeated field id keeps
   * the last value.
   */
  private[thrift] def eagerDecode(_iprot: TProtocol): RepositorySnapshotObject = {
    var objClass: String = null
    var _got_objClass = false
    var url: String = null
    var _got_url = false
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
              case TType.STRING =>
                // A wrong wire type for a known id throws instead of being kept as passthrough.
                objClass = readObjClassValue(_iprot)
                _got_objClass = true
              case _actualType =>
                val _expectedType = TType.STRING
                throw new TProtocolException(
                  "Received wrong type for field 'objClass' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
            }
          case 2 =>
            _field.`type` match {
              case TType.STRING =>
                url = readUrlValue(_iprot)
                _got_url = true
              case _actualType =>
                val _expectedType = TType.STRING
                throw new TProtocolException(
                  "Received wrong type for field 'url' (expected=%s, actual=%s).".format(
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

    if (!_got_objClass) throw new TProtocolException("Required field 'objClass' was not found in serialized data for struct RepositorySnapshotObject")
    if (!_got_url) throw new TProtocolException("Required field 'url' was not found in serialized data for struct RepositorySnapshotObject")
    new Immutable(
      objClass,
      url,
      if (_passthroughFields == null)
        NoPassthroughFields
      else
        _passthroughFields.result()
    )
  }

  /**
   * Does not validate; nulls are accepted here and rejected only by write.
   */
  def apply(
    objClass: String,
    url: String
  ): RepositorySnapshotObject =
    new Immutable(
      objClass,
      url
    )

  /**
   * Always Some, so pattern matches on this extractor never fail.
   */
  def unapply(_item: RepositorySnapshotObject): _root_.scala.Option[_root_.scala.Tuple2[String, String]] = _root_.scala.Some(_item.toTuple)


  @inline private[thrift] def readObjClassValue(_iprot: TProtocol): String = {
    _iprot.readString()
  }

  @inline private def writeObjClassField(objClass_item: String, _oprot: TProtocol): Unit = {
    _oprot.writeFieldBegin(ObjClassField)
    writeObjClassValue(objClass_item, _oprot)
    _oprot.writeFieldEnd()
  }

  @inline private def writeObjClassValue(objClass_item: String, _oprot: TProtocol): Unit = {
    _oprot.writeString(objClass_item)
  }

  @inline private[thrift] def readUrlValue(_iprot: TProtocol): String = {
    _iprot.readString()
  }

  @inline private def writeUrlField(url_item: String, _oprot: TProtocol): Unit = {
    _oprot.writeFieldBegin(UrlField)
    writeUrlValue(url_item, _oprot)
    _oprot.writeFieldEnd()
  }

  @inline private def writeUrlValue(url_item: String, _oprot: TProtocol): Unit = {
    _oprot.writeString(url_item)
  }


  /**
   * Codec object for Immutable; every operation delegates to the companion, so it encodes and
   * decodes exactly the same way.
   */
  object Immutable extends ThriftStructCodec3[RepositorySnapshotObject] with scala.Serializable {
    override def encode(_item: RepositorySnapshotObject, _oproto: TProtocol): Unit = { _item.write(_oproto) }
    override def decode(_iprot: TProtocol): RepositorySnapshotObject = RepositorySnapshotObject.decode(_iprot)
    override lazy val metaData: ThriftStructMetaData[RepositorySnapshotObject] = RepositorySnapshotObject.metaData
  }

  /**
   * The default read-only implementation of RepositorySnapshotObject.  You typically should not need to
   * directly reference this class; instead, use the RepositorySnapshotObject.apply method to construct
   * new instances.
   */
  class Immutable(
      val objClass: String,
      val url: String,
      override val _passthroughFields: immutable$Map[Short, TFieldBlob])
    extends RepositorySnapshotObject {
    /**
     * Convenience constructor with no passthrough fields, used by apply and
     * withoutPassthroughFields.
     */
    def this(
      objClass: String,
      url: String
    ) = this(
      objClass,
      url,
      Map.empty
    )
  }

  /**
   * This is another Immutable, this however keeps strings as lists of bytes, deferring the generation of the
   * actual String object until it is needed.
   */
  private[this] class LazyImmutable(
      _proto: LazyTProtocol,
      _buf: Array[Byte],
      _start_offset: Int,
      _end_offset: Int,
      objClassOffset: Int,
      urlOffset: Int,
      override val _passthroughFields: immutable$Map[Short, TFieldBlob])
    extends RepositorySnapshotObject {

    /**
     * With a LazyTProtocol, the original bytes, passthrough fields included, are copied verbatim
     * and validate is not called. Any other protocol re-encodes through the trait's write, which
     * decodes both strings.
     */
    override def write(_oprot: TProtocol): Unit = {
      _oprot match {
        case i: LazyTProtocol => i.writeRaw(_buf, _start_offset, _end_offset - _start_offset)
        case _ => super.write(_oprot)
      }
    }

    /**
     * Decoded from the buffer on first access and cached afterwards; -1 yields null.
     */
    lazy val objClass: String = if (objClassOffset == -1) null else {
      _proto.decodeString(_buf, objClassOffset)
    }
    lazy val url: String = if (urlOffset == -1) null else {
      _proto.decodeString(_buf, urlOffset)
    }

    /**
     * Cached because computing it decodes both strings; this is sound because the fields never
     * change after construction.
     */
    override lazy val hashCode = super.hashCode
  }

  /**
   * This Proxy trait allows you to extend the RepositorySnapshotObject trait with additional state or
   * behavior and implement the read-only methods from RepositorySnapshotObject using an underlying
   * instance.
   */
  trait Proxy extends RepositorySnapshotObject {
    /**
     * Implementers supply this instance; the two fields and the passthrough map are all read
     * through it on every call.
     */
    protected def _underlying_RepositorySnapshotObject: RepositorySnapshotObject
    override def objClass: String = _underlying_RepositorySnapshotObject.objClass
    override def url: String = _underlying_RepositorySnapshotObject.url
    /**
     * Forwarding the passthrough map too means write and equals see the underlying value's unknown
     * fields.
     */
    override def _passthroughFields = _underlying_RepositorySnapshotObject._passthroughFields
  }
}
