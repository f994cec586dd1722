/*
 * Defines the DedupImageHeader Thrift struct and its codec. It has two required fields: `version`,
 * an i16 with id 1, and `stat`, an `ObjectMetadata` struct with id 7. `decode` takes a lazy path
 * for a `LazyTProtocol` and keeps the decoded byte range, so writing back to a `LazyTProtocol`
 * copies those bytes unchanged. Any other protocol gets an eager decode into `Immutable`. Unknown
 * field ids are kept as passthrough blobs and written back after the known fields. The trait adds
 * per-field blob access and copy-style setters that always return a new `Immutable`, plus equality
 * over both fields and the passthrough map.
 */
package i2.dedup.streaming.thrift

import com.twitter.io.Buf
import com.twitter.scrooge.{
  HasThriftStructCodec3, LazyTProtocol,
  TFieldBlob, ThriftStruct, ThriftStructCodec3,
  ThriftStructFieldInfo, ThriftStructMetaData}
import org.apache.thrift.protocol._
import org.apache.thrift.transport.TMemoryBuffer
import scala.collection.immutable
import scala.collection.mutable.Builder

object DedupImageHeader extends ThriftStructCodec3[DedupImageHeader] {
  /**
   * Shared empty map that both decoders return when no unknown field was met, so they need no
   * builder for the common case.
   */
  val NoPassthroughFields = immutable.Map.empty[Short, TFieldBlob]
  val Struct = new TStruct("DedupImageHeader")
  /**
   * Wire id 1 with type I16; the decoders match on these ids and types, so changing either breaks
   * reading existing data.
   */
  val VersionField = new TField("version", TType.I16, 1)
  val VersionFieldManifest = implicitly[Manifest[Short]]
  /**
   * Ids need not be contiguous: `stat` is id 7, and ids 2 to 6 are handled like any other unknown
   * id.
   */
  val StatField = new TField("stat", TType.STRUCT, 7)
  val StatFieldManifest = implicitly[Manifest[ObjectMetadata]]

  /**
   * Field information in declaration order.
   */
  lazy val fieldInfos: scala.List[ThriftStructFieldInfo] = scala.List[ThriftStructFieldInfo](
    new ThriftStructFieldInfo(
      VersionField,
      false,
      true,
      VersionFieldManifest,
      _root_.scala.None,
      _root_.scala.None,
      immutable.Map[String, String](),
      immutable.Map[String, String](),
      _root_.scala.None, None
    ),
    new ThriftStructFieldInfo(
      StatField,
      false,
      true,
      StatFieldManifest,
      _root_.scala.None,
      _root_.scala.None,
      immutable.Map[String, String](),
      immutable.Map[String, String](),
      _root_.scala.None, None
    )
  )

  lazy val structAnnotations: immutable.Map[String, String] =
    immutable.Map[String, String]()

  /**
   * Only `stat` is checked because `version` is a primitive `Short` and cannot be null. `write`
   * calls this first, so a header whose `stat` was unset or built as null throws on write instead
   * of emitting an incomplete struct.
   */
  def validate(_item: DedupImageHeader) {
    if (_item.stat eq null) throw new TProtocolException("Required field stat cannot be null")
  }

  /**
   * Strips unknown fields at both levels: the nested `ObjectMetadata` is stripped too, and the
   * two-argument constructor gives this header an empty passthrough map.
   */
  def withoutPassthroughFields(original: DedupImageHeader): DedupImageHeader =
    new Immutable(
      version =
        original.version,
      stat =
        ObjectMetadata.withoutPassthroughFields(original.stat)
    )

  override def encode(_item: DedupImageHeader, _oproto: TProtocol) { _item.write(_oproto) }

  /**
   * Same field loop as `eagerDecode`, but it records the protocol offset before `readStructBegin`.
   * The resulting `LazyImmutable` can then replay the exact encoded bytes from that start to the
   * end offset.
   */
  private[this] def lazyDecode(_iprot: LazyTProtocol): DedupImageHeader = {

    var version: Short = 0
    var _got_version = false
    var stat: ObjectMetadata = null
    var _got_stat = false
    // Stays null until the first unknown field, so headers without extras allocate no builder.
    var _passthroughFields: Builder[(Short, TFieldBlob), immutable.Map[Short, TFieldBlob]] = null
    var _done = false
    val _start_offset = _iprot.offset

    _iprot.readStructBegin()
    while (!_done) {
      val _field = _iprot.readFieldBegin()
      // STOP ends the struct; no `readFieldEnd` follows it, which is why that call sits in the
      // else branch.
      if (_field.`type` == TType.STOP) {
        _done = true
      } else {
        // Fields may arrive in any order. If an id repeats, the later value overwrites the var,
        // and for unknown ids the builder keeps the later blob for that key.
        _field.id match {
          case 1 => { // version
            _field.`type` match {
              case TType.I16 => {
                version = readVersionValue(_iprot)
                _got_version = true
              }
              // A known id with the wrong wire type fails the whole decode instead of being
              // skipped or treated as passthrough.
              case _actualType => {
                val _expectedType = TType.I16
                throw new TProtocolException(
                  "Received wrong type for field 'version' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
              }
            }
          }
          case 7 => { // stat
            _field.`type` match {
              case TType.STRUCT => {
                stat = readStatValue(_iprot)
                _got_stat = true
              }
              case _actualType => {
                val _expectedType = TType.STRUCT
                throw new TProtocolException(
                  "Received wrong type for field 'stat' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
              }
            }
          }
          // Unknown ids are read into a `TFieldBlob`, which consumes the field's value from the
          // stream and keeps it for re-emission by `write`.
          case _ => {
            if (_passthroughFields == null)
              _passthroughFields = immutable.Map.newBuilder[Short, TFieldBlob]
            _passthroughFields += (_field.id -> TFieldBlob.read(_field, _iprot))
          }
        }
        _iprot.readFieldEnd()
      }
    }
    _iprot.readStructEnd()

    // Required-field checks run only after the whole struct has been consumed, so a missing field
    // is reported even when later fields parsed fine.
    if (!_got_version) throw new TProtocolException("Required field 'version' was not found in serialized data for struct DedupImageHeader")
    if (!_got_stat) throw new TProtocolException("Required field 'stat' was not found in serialized data for struct DedupImageHeader")
    // The end offset is taken after `readStructEnd`, so the saved range covers the full struct
    // including its STOP byte.
    new LazyImmutable(
      _iprot,
      _iprot.buffer,
      _start_offset,
      _iprot.offset,
      version,
      stat,
      if (_passthroughFields == null)
        NoPassthroughFields
      else
        _passthroughFields.result()
    )
  }

  /**
   * Picks the decode path from the runtime protocol class; the two results behave differently only
   * when written to a `LazyTProtocol`.
   */
  override def decode(_iprot: TProtocol): DedupImageHeader =
    _iprot match {
      case i: LazyTProtocol => lazyDecode(i)
      case _ => eagerDecode(_iprot)
    }

  /**
   * Same rules as `lazyDecode` (order-free fields, type checks, passthrough, required checks), but
   * it keeps no byte offsets and builds a plain `Immutable`.
   */
  private[thrift] def eagerDecode(_iprot: TProtocol): DedupImageHeader = {
    var version: Short = 0
    var _got_version = false
    var stat: ObjectMetadata = null
    var _got_stat = false
    var _passthroughFields: Builder[(Short, TFieldBlob), immutable.Map[Short, TFieldBlob]] = null
    var _done = false

    _iprot.readStructBegin()
    while (!_done) {
      val _field = _iprot.readFieldBegin()
      if (_field.`type` == TType.STOP) {
        _done = true
      } else {
        _field.id match {
          case 1 => { // version
            _field.`type` match {
              case TType.I16 => {
                version = readVersionValue(_iprot)
                _got_version = true
              }
              case _actualType => {
                val _expectedType = TType.I16
                throw new TProtocolException(
                  "Received wrong type for field 'version' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
              }
            }
          }
          case 7 => { // stat
            _field.`type` match {
              case TType.STRUCT => {
                stat = readStatValue(_iprot)
                _got_stat = true
              }
              case _actualType => {
                val _expectedType = TType.STRUCT
                throw new TProtocolException(
                  "Received wrong type for field 'stat' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
              }
            }
          }
          case _ => {
            if (_passthroughFields == null)
              _passthroughFields = immutable.Map.newBuilder[Short, TFieldBlob]
            _passthroughFields += (_field.id -> TFieldBlob.read(_field, _iprot))
          }
        }
        _iprot.readFieldEnd()
      }
    }
    _iprot.readStructEnd()

    if (!_got_version) throw new TProtocolException("Required field 'version' was not found in serialized data for struct DedupImageHeader")
    if (!_got_stat) throw new TProtocolException("Required field 'stat' was not found in serialized data for struct DedupImageHeader")
    new Immutable(
      version,
      stat,
      if (_passthroughFields == null)
        NoPassthroughFields
      else
        _passthroughFields.result()
    )
  }

  /**
   * Builds a header with no passthrough fields; it does not validate, so a null `stat` is accepted
   * here and rejected only at `write`.
   */
  def apply(
    version: Short,
    stat: ObjectMetadata
  ): DedupImageHeader =
    new Immutable(
      version,
      stat
    )

  /**
   * Always returns `Some`, so pattern matching on any header succeeds.
   */
  def unapply(_item: DedupImageHeader): _root_.scala.Option[scala.Tuple2[Short, ObjectMetadata]] = _root_.scala.Some(_item.toTuple)


  @inline private[thrift] def readVersionValue(_iprot: TProtocol): Short = {
    _iprot.readI16()
  }

  @inline private def writeVersionField(version_item: Short, _oprot: TProtocol) {
    _oprot.writeFieldBegin(VersionField)
    writeVersionValue(version_item, _oprot)
    _oprot.writeFieldEnd()
  }

  @inline private def writeVersionValue(version_item: Short, _oprot: TProtocol) {
    _oprot.writeI16(version_item)
  }


  /**
   * Delegates to `ObjectMetadata.decode`, so a nested struct may itself take the lazy or eager
   * path depending on the protocol.
   */
  @inline private[thrift] def readStatValue(_iprot: TProtocol): ObjectMetadata = {
    ObjectMetadata.decode(_iprot)
  }

  @inline private def writeStatField(stat_item: ObjectMetadata, _oprot: TProtocol) {
    _oprot.writeFieldBegin(StatField)
    writeStatValue(stat_item, _oprot)
    _oprot.writeFieldEnd()
  }

  @inline private def writeStatValue(stat_item: ObjectMetadata, _oprot: TProtocol) {
    stat_item.write(_oprot)
  }


  /**
   * Codec view under the `Immutable` name; every operation forwards to the companion so both names
   * decode and encode identically.
   */
  object Immutable extends ThriftStructCodec3[DedupImageHeader] {
    override def encode(_item: DedupImageHeader, _oproto: TProtocol) { _item.write(_oproto) }
    override def decode(_iprot: TProtocol): DedupImageHeader = DedupImageHeader.decode(_iprot)
    override lazy val metaData: ThriftStructMetaData[DedupImageHeader] = DedupImageHeader.metaData
  }

  /**
   * The default read-only implementation of DedupImageHeader.  You typically should not need to
   * directly reference this class; instead, use the DedupImageHeader.apply method to construct
   * new instances.
   */
  class Immutable(
    val version: Short,
    val stat: ObjectMetadata,
    override val _passthroughFields: immutable.Map[Short, TFieldBlob]) extends DedupImageHeader {
    /**
     * Convenience constructor with an empty passthrough map, used by `apply` and
     * `withoutPassthroughFields`.
     */
    def this(
      version: Short,
      stat: ObjectMetadata
    ) = this(
      version,
      stat,
      Map.empty
    )
  }

  /**
   * This Proxy trait allows you to extend the DedupImageHeader trait with additional state or
   * behavior and implement the read-only methods from DedupImageHeader using an underlying
   * instance.
   */
  trait Proxy extends DedupImageHeader {
    /**
     * Implementers supply this instance; all three accessors read from it, so passthrough fields
     * follow the underlying header too.
     */
    protected def _underlying_DedupImageHeader: DedupImageHeader
    override def version: Short = _underlying_DedupImageHeader.version
    override def stat: ObjectMetadata = _underlying_DedupImageHeader.stat
    override def _passthroughFields = _underlying_DedupImageHeader._passthroughFields
  }

  /**
   * This is another Immutable that keeps the bytes it was decoded from, so that writing it
   * to a LazyTProtocol copies them back directly.
   */
  private[this] class LazyImmutable(
      _proto: LazyTProtocol,
      _buf: Array[Byte],
      _start_offset: Int,
      _end_offset: Int,
      val version: Short,
      val stat: ObjectMetadata,
      override val _passthroughFields: immutable.Map[Short, TFieldBlob])
    extends DedupImageHeader {

    /**
     * Raw copy happens only when the target is a `LazyTProtocol`. It skips `validate` and re-emits
     * the original bytes, including any passthrough fields in their original order. Any other
     * protocol re-encodes field by field through the trait's `write`.
     */
    override def write(_oprot: TProtocol) {
      _oprot match {
        case i: LazyTProtocol => i.writeRaw(_buf, _start_offset, _end_offset - _start_offset)
        case _ => super.write(_oprot)
      }
    }
    /**
     * Override the super hash code to make it a lazy val rather than def.
     */
    override lazy val hashCode = super.hashCode
  }
}

/**
 * Read-only header contract. Every modifying method (`setField`, `unsetField`, `copy`) builds a
 * new `Immutable` and leaves this instance untouched.
 */
trait DedupImageHeader
  extends ThriftStruct
  with scala.Product2[Short, ObjectMetadata]
  with HasThriftStructCodec3[DedupImageHeader]
  with java.io.Serializable
{
  import DedupImageHeader._

  def version: Short
  def stat: ObjectMetadata

  /**
   * Defaults to empty; decoders, `setField` and `copy` override it with the unknown fields they
   * carry.
   */
  def _passthroughFields: immutable.Map[Short, TFieldBlob] = immutable.Map.empty

  def _1 = version
  def _2 = stat

  def toTuple: _root_.scala.Tuple2[Short, ObjectMetadata] = {
    (
      version,
      stat
    )
  }

  /**
   * Gets a field value encoded as a binary blob using TCompactProtocol.  If the specified field
   * is present in the passthrough map, that value is returned.  Otherwise, if the specified field
   * is known and set, then the field is serialized and returned.
   */
  def getFieldBlob(_fieldId: Short): _root_.scala.Option[TFieldBlob] = {
    // Lazy, so no buffer or protocol is created when the passthrough map already answers the
    // lookup.
    lazy val _buff = new TMemoryBuffer(32)
    lazy val _oprot = new TCompactProtocol(_buff)
    // The passthrough map is consulted first; known fields are serialized only when it has no
    // entry for the id.
    _passthroughFields.get(_fieldId) orElse {
      val _fieldOpt: _root_.scala.Option[TField] =
        _fieldId match {
          case 1 =>
            // `version` is always serialized since a `Short` is always set. The blob holds only
            // the compact-encoded value, not a field header.
            writeVersionValue(version, _oprot)
            _root_.scala.Some(DedupImageHeader.VersionField)
          case 7 =>
            // A null `stat` yields `None` here, so callers see an unset field rather than an
            // exception.
            if (stat ne null) {
              writeStatValue(stat, _oprot)
              _root_.scala.Some(DedupImageHeader.StatField)
            } else {
              _root_.scala.None
            }
          // Ids other than 1 and 7 that are not in passthrough give `None`, e.g. id 3 on a freshly
          // applied header.
          case _ => _root_.scala.None
        }
      _fieldOpt match {
        case _root_.scala.Some(_field) =>
          _root_.scala.Some(TFieldBlob(_field, Buf.ByteArray.Owned(_buff.getArray)))
        case _root_.scala.None =>
          _root_.scala.None
      }
    }
  }

  /**
   * Collects TCompactProtocol-encoded field values according to `getFieldBlob` into a map.
   */
  def getFieldBlobs(ids: TraversableOnce[Short]): immutable.Map[Short, TFieldBlob] =
    (ids flatMap { id => getFieldBlob(id) map { id -> _ } }).toMap

  /**
   * Sets a field using a TCompactProtocol-encoded binary blob.  If the field is a known
   * field, the blob is decoded and the resulting typed value is set.  If the field is
   * unknown, the blob is stored in the passthrough fields map, keyed by the field id.
   */
  def setField(_blob: TFieldBlob): DedupImageHeader = {
    // Starts from the current values and replaces one. Ids 1 and 7 are decoded from the blob into
    // typed values, while any other id lands in passthrough, replacing an earlier blob with the
    // same id.
    var version: Short = this.version
    var stat: ObjectMetadata = this.stat
    var _passthroughFields = this._passthroughFields
    _blob.id match {
      case 1 => {
        version = readVersionValue(_blob.read)
      }
      case 7 => {
        stat = readStatValue(_blob.read)
      }
      case _ => _passthroughFields += (_blob.id -> _blob)
    }
    new Immutable(
      version,
      stat,
      _passthroughFields
    )
  }

  /**
   * If the field is known, it is reverted to its default value; the field id is also
   * removed from the passthroughFields map, if present.
   */
  def unsetField(_fieldId: Short): DedupImageHeader = {
    // Known ids revert to defaults: `version` becomes 0 and `stat` becomes null, so the result of
    // `unsetStat` throws when written until `stat` is set again.
    var version: Short = this.version
    var stat: ObjectMetadata = this.stat

    // Any other id leaves both fields unchanged; only the passthrough removal below applies.
    _fieldId match {
      case 1 =>
        version = 0
      case 7 =>
        stat = null
      case _ =>
    }
    new Immutable(
      version,
      stat,
      _passthroughFields - _fieldId
    )
  }

  def unsetVersion: DedupImageHeader = unsetField(1)

  def unsetStat: DedupImageHeader = unsetField(7)


  /**
   * Emits `version`, then `stat`, then passthrough blobs in the map's iteration order, then STOP.
   * A decoder must tolerate the passthrough fields following the known ones.
   */
  override def write(_oprot: TProtocol) {
    DedupImageHeader.validate(this)
    _oprot.writeStructBegin(Struct)
    writeVersionField(version, _oprot)
    if (stat ne null) writeStatField(stat, _oprot)
    if (_passthroughFields.nonEmpty) {
      _passthroughFields.values foreach { _.write(_oprot) }
    }
    _oprot.writeFieldStop()
    _oprot.writeStructEnd()
  }

  /**
   * Defaults keep every current value, so `copy(version = 2)` changes only the version and keeps
   * `stat` and passthrough fields.
   */
  def copy(
    version: Short = this.version,
    stat: ObjectMetadata = this.stat,
    _passthroughFields: immutable.Map[Short, TFieldBlob] = this._passthroughFields
  ): DedupImageHeader =
    new Immutable(
      version,
      stat,
      _passthroughFields
    )

  override def canEqual(other: Any): Boolean = other.isInstanceOf[DedupImageHeader]

  /**
   * Compares product elements, i.e. `version` and `stat` only; `stat` uses its own `equals`.
   */
  private def _equals(x: DedupImageHeader, y: DedupImageHeader): Boolean =
      x.productArity == y.productArity &&
      x.productIterator.sameElements(y.productIterator)

  /**
   * Two headers with equal fields but different passthrough blobs are not equal.
   */
  override def equals(other: Any): Boolean =
    canEqual(other) &&
      _equals(this, other.asInstanceOf[DedupImageHeader]) &&
      _passthroughFields == other.asInstanceOf[DedupImageHeader]._passthroughFields

  /**
   * The hash is built from the product prefix and the two product elements, so it ignores
   * passthrough fields. Equal headers still hash alike because equality requires equal fields.
   */
  override def hashCode: Int = _root_.scala.runtime.ScalaRunTime._hashCode(this)

  override def toString: String = _root_.scala.runtime.ScalaRunTime._toString(this)


  override def productArity: Int = 2

  /**
   * Product indices 0 and 1 map to `version` and `stat`; they are not the Thrift ids 1 and 7.
   */
  override def productElement(n: Int): Any = n match {
    case 0 => this.version
    case 1 => this.stat
    case _ => throw new IndexOutOfBoundsException(n.toString())
  }

  override def productPrefix: String = "DedupImageHeader"

  /**
   * Ties every instance, including `Immutable`, `Proxy` and `LazyImmutable`, back to the companion
   * codec.
   */
  def _codec: ThriftStructCodec3[DedupImageHeader] = DedupImageHeader
}
