/*
 * Reads and writes a Thrift struct whose one known field is an optional i64 with id 1, called
 * incrementalOffset. The companion's decode picks a lazy path for a LazyTProtocol and an eager
 * path for any other protocol. The lazy path stores only the byte offset of the value and keeps
 * the raw bytes, so an unchanged instance can later be written back by copying those bytes. Both
 * paths keep unknown field ids as passthrough blobs, and write sends them again after field 1. The
 * trait adds copy, per-field blob get, set and unset, and equality that covers both the field and
 * the passthrough map.
 */
package i2.dedup.streaming.thrift

import com.twitter.io.Buf
import com.twitter.scrooge.{
  HasThriftStructCodec3, LazyTProtocol,
  TFieldBlob, ThriftStruct, ThriftStructCodec3, ThriftStructFieldInfo,
  ThriftStructMetaData}
import org.apache.thrift.protocol._
import org.apache.thrift.transport.TMemoryBuffer
import scala.collection.immutable
import scala.collection.mutable.Builder
import scala.collection.Map


object RepositorySnapshotRequest extends ThriftStructCodec3[RepositorySnapshotRequest] with Serializable {
  /**
   * Shared result for decodes that meet no unknown field, so no builder or map is created for
   * them.
   */
  val NoPassthroughFields = immutable.Map.empty[Short, TFieldBlob]
  val Struct = new TStruct("RepositorySnapshotRequest")
  /**
   * Wire identity of the field, id 1 with type I64; both decoders match on it and
   * writeIncrementalOffsetField emits it.
   */
  val IncrementalOffsetField = new TField("incrementalOffset", TType.I64, 1)
  val IncrementalOffsetFieldManifest = implicitly[Manifest[Long]]

  /**
   * The two flags mark the field as optional and not required, which matches validate having
   * nothing to check.
   */
  lazy val fieldInfos: scala.List[ThriftStructFieldInfo] = scala.List[ThriftStructFieldInfo](
    new ThriftStructFieldInfo(
      IncrementalOffsetField,
      true,
      false,
      IncrementalOffsetFieldManifest,
      None,
      None,
      immutable.Map[String, String](),
      immutable.Map[String, String](),
      None, None
    )
  )

  lazy val structAnnotations: immutable.Map[String, String] =
    immutable.Map[String, String]()

  /**
   * Checks that all required fields are non-null.
   */
  def validate(_item: RepositorySnapshotRequest): Unit = {
  }

  /**
   * Rebuilds the struct through the one-argument Immutable constructor, so every passthrough field
   * is dropped; the map over the Option returns the value unchanged.
   */
  def withoutPassthroughFields(original: RepositorySnapshotRequest): RepositorySnapshotRequest =
    new Immutable(
      incrementalOffset =
        {
          val field = original.incrementalOffset
          field.map { field =>
            field
          }
        }
    )

  /**
   * Delegates to the item, so a lazily decoded item on a LazyTProtocol copies its original bytes
   * rather than encoding again.
   */
  override def encode(_item: RepositorySnapshotRequest, _oproto: TProtocol): Unit = {
    _item.write(_oproto)
  }

  /**
   * For field 1 this records where the i64 value sits in the buffer instead of reading it; the Int
   * holds that offset, not the value.
   */
  private[this] def lazyDecode(_iprot: LazyTProtocol): RepositorySnapshotRequest = {

    // -1 means field 1 was never seen, and LazyImmutable turns that into None.
    var _incrementalOffset: Int = -1

    var _passthroughFields: Builder[(Short, TFieldBlob), immutable.Map[Short, TFieldBlob]] = null
    var _done = false
    // Taken before readStructBegin, so the saved range spans the whole struct for a later raw
    // rewrite.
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
              case TType.I64 =>
                _incrementalOffset = _iprot.offsetSkipI64()
              case _actualType =>
                val _expectedType = TType.I64
                // A field 1 with the wrong wire type aborts the decode instead of being skipped or
                // kept as passthrough.
                throw new TProtocolException(
                  "Received wrong type for field 'incrementalOffset' " +
                    s"(expected=%s, actual=%s).".format(
                      ttypeToString(_expectedType),
                      ttypeToString(_actualType)
                    )
                )
            }
          // Any unknown id is read into a blob so it survives a round trip; the builder is only
          // made on the first such field, and if an id repeats the later blob wins.
          case _ =>
            if (_passthroughFields == null)
              _passthroughFields = immutable.Map.newBuilder[Short, TFieldBlob]
            _passthroughFields += (_field.id -> TFieldBlob.read(_field, _iprot))
        }
        _iprot.readFieldEnd()
      }
    }
    _iprot.readStructEnd()

    // The end offset is read after readStructEnd, so the saved range includes the STOP byte.
    new LazyImmutable(
      _iprot,
      _iprot.buffer,
      _start_offset,
      _iprot.offset,
      _incrementalOffset,
      if (_passthroughFields == null)
        NoPassthroughFields
      else
        _passthroughFields.result()
    )
  }

  /**
   * Only the concrete protocol type decides which path runs; both return the same trait.
   */
  override def decode(_iprot: TProtocol): RepositorySnapshotRequest =
    _iprot match {
      case i: LazyTProtocol => lazyDecode(i)
      case i => eagerDecode(i)
    }

  /**
   * Reads the value at once; if field 1 appears twice, the later value overwrites the earlier one.
   */
  private[thrift] def eagerDecode(_iprot: TProtocol): RepositorySnapshotRequest = {
    var incrementalOffset: Option[Long] = None
    var _passthroughFields: Builder[(Short, TFieldBlob), immutable.Map[Short, TFieldBlob]] = null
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
              case TType.I64 =>
                incrementalOffset = Some(readIncrementalOffsetValue(_iprot))
              case _actualType =>
                val _expectedType = TType.I64
                throw new TProtocolException(
                  "Received wrong type for field 'incrementalOffset' " +
                    s"(expected=%s, actual=%s).".format(
                      ttypeToString(_expectedType),
                      ttypeToString(_actualType)
                    )
                )
            }
          case _ =>
            if (_passthroughFields == null)
              _passthroughFields = immutable.Map.newBuilder[Short, TFieldBlob]
            _passthroughFields += (_field.id -> TFieldBlob.read(_field, _iprot))
        }
        _iprot.readFieldEnd()
      }
    }
    _iprot.readStructEnd()

    new Immutable(
      incrementalOffset,
      if (_passthroughFields == null)
        NoPassthroughFields
      else
        _passthroughFields.result()
    )
  }

  /**
   * An instance with incrementalOffset None and no passthrough fields.
   */
  lazy val unsafeEmpty: RepositorySnapshotRequest = RepositorySnapshotRequest()

  def apply(
    incrementalOffset: Option[Long] = None
  ): RepositorySnapshotRequest =
    new Immutable(
      incrementalOffset
    )

  /**
   * Always matches, yielding the Option itself, so None is a valid extracted value.
   */
  def unapply(_item: RepositorySnapshotRequest): Option[Option[Long]] = Some(_item.incrementalOffset)


  @inline private[thrift] def readIncrementalOffsetValue(_iprot: TProtocol): Long = {
    _iprot.readI64()
  }

  /**
   * Writes the header, the value and the field end in that order; the caller must already have
   * checked that the Option is defined.
   */
  @inline private def writeIncrementalOffsetField(incrementalOffset_item: Long, _oprot: TProtocol): Unit = {
    _oprot.writeFieldBegin(IncrementalOffsetField)
    writeIncrementalOffsetValue(incrementalOffset_item, _oprot)
    _oprot.writeFieldEnd()
  }

  @inline private def writeIncrementalOffsetValue(incrementalOffset_item: Long, _oprot: TProtocol): Unit = {
    _oprot.writeI64(incrementalOffset_item)
  }


  /**
   * Codec that hands encode, decode and metadata to the companion, so both objects behave alike.
   */
  object Immutable extends ThriftStructCodec3[RepositorySnapshotRequest] with Serializable {
    override def encode(_item: RepositorySnapshotRequest, _oproto: TProtocol): Unit = { _item.write(_oproto) }
    override def decode(_iprot: TProtocol): RepositorySnapshotRequest = RepositorySnapshotRequest.decode(_iprot)
    override lazy val metaData: ThriftStructMetaData[RepositorySnapshotRequest] = RepositorySnapshotRequest.metaData
  }

  /**
   * The default read-only implementation of RepositorySnapshotRequest.  You typically should not need to
   * directly reference this class; instead, use the RepositorySnapshotRequest.apply method to construct
   * new instances.
   */
  class Immutable(
    val incrementalOffset: Option[Long],
      override val _passthroughFields: immutable.Map[Short, TFieldBlob])
  extends RepositorySnapshotRequest {
    /**
     * Builds an instance with an empty passthrough map.
     */
    def this(
      incrementalOffset: Option[Long] = None
    ) = this(
      incrementalOffset,
      Map.empty
    )
  }

  /**
   * Read-only implementation whose field values are decoded lazily from the backing
   * byte array on first read.
   */
  private[this] class LazyImmutable(
    _proto: LazyTProtocol,
    _buf: Array[Byte],
    _start_offset: Int,
    _end_offset: Int,
    incrementalOffsetOffset: Int,
    override val _passthroughFields: immutable.Map[Short, TFieldBlob])
  extends RepositorySnapshotRequest {

    /**
     * On a LazyTProtocol the original bytes are copied as they are, with passthrough fields in
     * their first order; for example offsets 10 and 25 give 15 bytes. Any other protocol encodes
     * again through the trait's write.
     */
    override def write(_oprot: TProtocol): Unit = {
      _oprot match {
        case i: LazyTProtocol => i.writeRaw(_buf, _start_offset, _end_offset - _start_offset)
        case _ => super.write(_oprot)
      }
    }


    /**
     * Decoded from the buffer at the saved offset on first access, then cached by the lazy val.
     */
    lazy val incrementalOffset: Option[Long] =
      if (incrementalOffsetOffset == -1)
        None
      else {
        Some(_proto.decodeI64(_buf, incrementalOffsetOffset))
      }

    /**
     * Override the super hash code to make it a lazy val rather than def.
     */
    override lazy val hashCode: Int = super.hashCode
  }

  /**
   * Forwards both accessors to the wrapped struct; write, copy and equality then use the trait
   * versions on those values.
   */
  trait Proxy extends RepositorySnapshotRequest {
    protected def _underlying_RepositorySnapshotRequest: RepositorySnapshotRequest
    override def incrementalOffset: Option[Long] = _underlying_RepositorySnapshotRequest.incrementalOffset
    override def _passthroughFields = _underlying_RepositorySnapshotRequest._passthroughFields
  }
}

/**
 * Prefer to use the RepositorySnapshotRequest.Immutable implementation over this base trait.
 */
trait RepositorySnapshotRequest
  extends ThriftStruct
  with Product1[Option[Long]]
  with HasThriftStructCodec3[RepositorySnapshotRequest]
  with java.io.Serializable
{
  import RepositorySnapshotRequest._

  def incrementalOffset: Option[Long]

  /**
   * Defaults to empty for implementations that don't override it.
   */
  def _passthroughFields: immutable.Map[Short, TFieldBlob] = immutable.Map.empty
  def _1 = incrementalOffset

  /**
   * Gets a field value encoded as a binary blob using TCompactProtocol.  If the specified field
   * is present in the passthrough map, that value is returned.  Otherwise, if the specified field
   * is known and set, then the field is serialized and returned.
   */
  def getFieldBlob(_fieldId: Short): Option[TFieldBlob] = {
    // Lazy, so a buffer is only created when field 1 has to be serialized; a passthrough hit or an
    // unset field never allocates one.
    lazy val _buff = new TMemoryBuffer(32)
    lazy val _oprot = new TCompactProtocol(_buff)
    // A passthrough entry under the same id takes precedence over the known field.
    _passthroughFields.get(_fieldId) orElse {
      val _fieldOpt: Option[TField] =
        _fieldId match {
          case 1 =>
            if (incrementalOffset.isDefined) {
              writeIncrementalOffsetValue(incrementalOffset.get, _oprot)
              Some(RepositorySnapshotRequest.IncrementalOffsetField)
            } else {
              None
            }
          case _ => None
        }
      _fieldOpt match {
        case Some(_field) =>
          // The blob wraps the buffer's array without copying it.
          Some(TFieldBlob(_field, Buf.ByteArray.Owned(_buff.getArray)))
        case None =>
          None
      }
    }
  }

  /**
   * Collects TCompactProtocol-encoded field values according to `getFieldBlob` into a map.
   */
  def getFieldBlobs(ids: TraversableOnce[Short]): immutable.Map[Short, TFieldBlob] =
    (ids flatMap { id => getFieldBlob(id) map { id -> _ } }).toMap

  /**
   * Sets a field using a TCompactProtocol-encoded binary blob.  If the field
   * is a known field, the blob is decoded and the resulting field is set.
   * Otherwise, the field is added to the passthrough collection.
   */
  def setField(_blob: TFieldBlob): RepositorySnapshotRequest = {
    // Starts from the current values so that only the targeted field changes in the new instance.
    var incrementalOffset: Option[Long] = this.incrementalOffset
    var _passthroughFields = this._passthroughFields
    _blob.id match {
      case 1 =>
        // The blob is decoded through its own protocol; a blob with id 1 sets the field and is
        // never stored as passthrough.
        incrementalOffset = Some(readIncrementalOffsetValue(_blob.read))
      // An unknown id is added, or replaces an existing entry with the same id.
      case _ => _passthroughFields += (_blob.id -> _blob)
    }
    new Immutable(
      incrementalOffset,
      _passthroughFields
    )
  }

  /**
   * If the specified field is known, it is set to None.  The field id is also removed
   * from the passthroughFields map, if present.
   */
  def unsetField(_fieldId: Short): RepositorySnapshotRequest = {
    var incrementalOffset: Option[Long] = this.incrementalOffset

    // For any id other than 1, only a passthrough entry with that id is removed; removing an
    // absent id leaves the map as it is.
    _fieldId match {
      case 1 =>
        incrementalOffset = None
      case _ =>
    }
    new Immutable(
      incrementalOffset,
      _passthroughFields - _fieldId
    )
  }

  def unsetIncrementalOffset: RepositorySnapshotRequest = unsetField(1)


  /**
   * Writes field 1 if defined, then every passthrough blob in map iteration order, then STOP.
   */
  override def write(_oprot: TProtocol): Unit = {
    // Runs validate before any bytes are written.
    RepositorySnapshotRequest.validate(this)
    _oprot.writeStructBegin(Struct)
    if (incrementalOffset.isDefined) writeIncrementalOffsetField(incrementalOffset.get, _oprot)
    if (_passthroughFields.nonEmpty) {
      _passthroughFields.values.foreach { _.write(_oprot) }
    }
    _oprot.writeFieldStop()
    _oprot.writeStructEnd()
  }

  /**
   * Each argument defaults to the current value; the result is always an Immutable, even when
   * called on a lazy instance.
   */
  def copy(
    incrementalOffset: Option[Long] = this.incrementalOffset,
    _passthroughFields: immutable.Map[Short, TFieldBlob] = this._passthroughFields
  ): RepositorySnapshotRequest =
    new Immutable(
      incrementalOffset,
      _passthroughFields
    )

  override def canEqual(other: Any): Boolean = other.isInstanceOf[RepositorySnapshotRequest]

  /**
   * Compares product elements, which here means incrementalOffset only.
   */
  private def _equals(x: RepositorySnapshotRequest, y: RepositorySnapshotRequest): Boolean =
      x.productArity == y.productArity &&
      x.productIterator.sameElements(y.productIterator)

  /**
   * Passthrough maps must match as well, so two structs with the same offset but different unknown
   * fields are not equal.
   */
  override def equals(other: Any): Boolean =
    canEqual(other) &&
      _equals(this, other.asInstanceOf[RepositorySnapshotRequest]) &&
      _passthroughFields == other.asInstanceOf[RepositorySnapshotRequest]._passthroughFields

  /**
   * Hashes only the product element; equal structs share that element, so they still get equal
   * hashes.
   */
  override def hashCode: Int = scala.runtime.ScalaRunTime._hashCode(this)

  override def toString: String = scala.runtime.ScalaRunTime._toString(this)


  override def productArity: Int = 1

  /**
   * Index 0 is the only valid index, matching productArity 1.
   */
  override def productElement(n: Int): Any = n match {
    case 0 => this.incrementalOffset
    case _ => throw new IndexOutOfBoundsException(n.toString)
  }

  override def productPrefix: String = "RepositorySnapshotRequest"

  /**
   * The companion serves as this struct's codec.
   */
  def _codec: ThriftStructCodec3[RepositorySnapshotRequest] = RepositorySnapshotRequest
}
