/*
 * Defines a Thrift struct holding two required 64-bit counts, processedBytes under field id 3 and
 * lostBytes under id 20, together with the codec that reads and writes it over any TProtocol.
 * Decoding walks the incoming fields and keeps any unknown ids as raw TFieldBlob values. It fails
 * if either count is absent or arrives with a type other than I64. Decoding from a LazyTProtocol
 * yields an instance that keeps its source byte range, so it can be written back by copying those
 * bytes; other protocols yield a plain instance that is rebuilt field by field on write. setField,
 * unsetField and copy each return a new Immutable, and equality covers both counts plus the
 * unknown fields.
 */
package i2.dedup.streaming.thrift

import com.twitter.io.Buf
import com.twitter.scrooge.{
  HasThriftStructCodec3,
  LazyTProtocol,
  TFieldBlob, ThriftStruct,
  ThriftStructCodec3, ThriftStructFieldInfo,
  ThriftStructMetaData}
import org.apache.thrift.protocol._
import org.apache.thrift.transport.TMemoryBuffer


/**
 * Companion acting as the codec: encode delegates to the instance's own write, and decode picks
 * the lazy or eager reader by the protocol's runtime type.
 */
object DataCheckSummary extends ThriftStructCodec3[DataCheckSummary] with Serializable {
  /**
   * Shared empty map handed to decoded instances when no unknown field was seen, so that case
   * builds no new map.
   */
  val NoPassthroughFields = Map.empty[Short, TFieldBlob]
  val Struct = new TStruct("DataCheckSummary")
  /**
   * Field header written before processedBytes; id 3 and type I64 must match the cases in both
   * decoders and in getFieldBlob, setField and unsetField.
   */
  val ProcessedBytesField = new TField("processedBytes", TType.I64, 3)
  val ProcessedBytesFieldManifest = implicitly[Manifest[Long]]
  /**
   * Field header for lostBytes with id 20; any other id read from the wire, including those
   * between 3 and 20, lands in the passthrough map.
   */
  val LostBytesField = new TField("lostBytes", TType.I64, 20)
  val LostBytesFieldManifest = implicitly[Manifest[Long]]

  /**
   * Field information in declaration order.
   */
  lazy val fieldInfos: scala.List[ThriftStructFieldInfo] = scala.List[ThriftStructFieldInfo](
    new ThriftStructFieldInfo(
      ProcessedBytesField,
      false,
      true,
      ProcessedBytesFieldManifest,
      _root_.scala.None,
      _root_.scala.None,
      Map.empty,
      Map.empty,
      Some(0L), None
    ),
    new ThriftStructFieldInfo(
      LostBytesField,
      false,
      true,
      LostBytesFieldManifest,
      _root_.scala.None,
      _root_.scala.None,
      Map.empty,
      Map.empty,
      Some(0L), None
    )
  )

  lazy val structAnnotations: Map[String, String] =
    Map.empty[String, String]

  /**
   * Checks that all required fields are non-null.
   */
  def validate(_item: DataCheckSummary): Unit = {
  }

  /**
   * Returns a shallow copy of the given instance with `passthroughFields` set to `Map.empty`.
   *
   * This may be useful if you want the default (i.e. unmodified) encoding behavior
   * of a struct with `passthroughFields`.
   */
  def withoutPassthroughFields(original: DataCheckSummary): DataCheckSummary = {
    // Uses the two-argument constructor, whose passthrough map defaults to empty, so the
    // original's unknown fields are dropped while both counts are kept.
    new Immutable(
      processedBytes = original.processedBytes,
      lostBytes = original.lostBytes
    )
  }

  override def encode(_item: DataCheckSummary, _oproto: TProtocol): Unit = {
    // The instance's own write decides the output, so a LazyImmutable passed here may copy its
    // stored bytes instead of re-encoding.
    _item.write(_oproto)
  }

  /**
   * Same field loop as eagerDecode, but it also records the protocol's offset before and after the
   * struct so the result can point at its own encoded bytes.
   */
  private[this] def lazyDecode(_iprot: LazyTProtocol): DataCheckSummary = {

    var processedBytes: Long = 0L
    var _got_processedBytes = false
    var lostBytes: Long = 0L
    var _got_lostBytes = false
    // Null until the first unknown field appears, so structs with only known fields never build a
    // map.
    var _passthroughFields: _root_.scala.collection.mutable.Builder[(Short, TFieldBlob), Map[Short, TFieldBlob]] = null
    var _done = false
    // Taken before readStructBegin, and the end offset is read after readStructEnd, so the saved
    // range runs from the struct's start through its stop field.
    val _start_offset = _iprot.offset

    _iprot.readStructBegin()
    // If a field id repeats, the later value overwrites the earlier one, both for the counts and,
    // through the map builder, for unknown ids.
    while (!_done) {
      val _field = _iprot.readFieldBegin()
      if (_field.`type` == TType.STOP) {
        _done = true
      } else {
        _field.id match {
          case 3 =>
            _field.`type` match {
              case TType.I64 =>
                processedBytes = readProcessedBytesValue(_iprot)
                _got_processedBytes = true
              case _actualType =>
                val _expectedType = TType.I64
                // A known id with the wrong wire type aborts the whole decode instead of being
                // skipped or kept as passthrough.
                throw new TProtocolException(
                  "Received wrong type for field 'processedBytes' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
            }
          case 20 =>
            _field.`type` match {
              case TType.I64 =>
                lostBytes = readLostBytesValue(_iprot)
                _got_lostBytes = true
              case _actualType =>
                val _expectedType = TType.I64
                throw new TProtocolException(
                  "Received wrong type for field 'lostBytes' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
            }
          // Unknown ids are read whole into a TFieldBlob, which consumes their bytes so the next
          // header lines up and lets write emit them again.
          case _ =>
            if (_passthroughFields == null)
              _passthroughFields = Map.newBuilder[Short, TFieldBlob]
            _passthroughFields += (_field.id -> TFieldBlob.read(_field, _iprot))
        }
        _iprot.readFieldEnd()
      }
    }
    _iprot.readStructEnd()

    // The flags, not the values, prove presence: a count sent as 0 is accepted, but a missing one
    // throws even though 0 is its default.
    if (!_got_processedBytes)
      throw new TProtocolException("Required field 'processedBytes' was not found in serialized data for struct DataCheckSummary")
    if (!_got_lostBytes)
      throw new TProtocolException("Required field 'lostBytes' was not found in serialized data for struct DataCheckSummary")
    // Holds the protocol's buffer array and the start and end offsets alongside the decoded counts
    // and unknown fields.
    new LazyImmutable(
      _iprot,
      _iprot.buffer,
      _start_offset,
      _iprot.offset,
      processedBytes,
      lostBytes,
      if (_passthroughFields == null) NoPassthroughFields else _passthroughFields.result()
    )
  }

  /**
   * Example: a LazyTProtocol input goes to lazyDecode and gives a LazyImmutable, while a
   * TBinaryProtocol goes to eagerDecode and gives an Immutable; both apply the same field and
   * presence rules.
   */
  override def decode(_iprot: TProtocol): DataCheckSummary =
    _iprot match {
      case i: LazyTProtocol => lazyDecode(i)
      case i => eagerDecode(i)
    }

  /**
   * Example: fields 3=100, 20=5 and an unknown string field 7 decode to processedBytes 100,
   * lostBytes 5 and a passthrough map holding only id 7, which write later emits after the two
   * counts.
   */
  private[thrift] def eagerDecode(_iprot: TProtocol): DataCheckSummary = {
    var processedBytes: Long = 0L
    var _got_processedBytes = false
    var lostBytes: Long = 0L
    var _got_lostBytes = false
    var _passthroughFields: _root_.scala.collection.mutable.Builder[(Short, TFieldBlob), Map[Short, TFieldBlob]] = null
    var _done = false

    _iprot.readStructBegin()
    while (!_done) {
      val _field = _iprot.readFieldBegin()
      if (_field.`type` == TType.STOP) {
        _done = true
      } else {
        _field.id match {
          case 3 =>
            _field.`type` match {
              case TType.I64 =>
                processedBytes = readProcessedBytesValue(_iprot)
                _got_processedBytes = true
              case _actualType =>
                val _expectedType = TType.I64
                throw new TProtocolException(
                  "Received wrong type for field 'processedBytes' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
            }
          case 20 =>
            _field.`type` match {
              case TType.I64 =>
                lostBytes = readLostBytesValue(_iprot)
                _got_lostBytes = true
              case _actualType =>
                val _expectedType = TType.I64
                throw new TProtocolException(
                  "Received wrong type for field 'lostBytes' (expected=%s, actual=%s).".format(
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

    if (!_got_processedBytes)
      throw new TProtocolException("Required field 'processedBytes' was not found in serialized data for struct DataCheckSummary")
    if (!_got_lostBytes)
      throw new TProtocolException("Required field 'lostBytes' was not found in serialized data for struct DataCheckSummary")
    new Immutable(
      processedBytes,
      lostBytes,
      if (_passthroughFields == null) NoPassthroughFields else _passthroughFields.result()
    )
  }

  /**
   * Instance with both counts at 0 and no unknown fields, built once on first use.
   */
  lazy val unsafeEmpty: DataCheckSummary = DataCheckSummary()

  /**
   * Both parameters default to 0, matching the defaults declared in fieldInfos; instances made
   * here start with no passthrough fields.
   */
  def apply(
    processedBytes: Long = 0L,
    lostBytes: Long = 0L
  ): DataCheckSummary =
    new Immutable(
      processedBytes,
      lostBytes
    )

  /**
   * Always Some, so matching a non-null value against DataCheckSummary(p, l) never falls through.
   */
  def unapply(_item: DataCheckSummary): _root_.scala.Option[scala.Tuple2[Long, Long]] = _root_.scala.Some(_item.toTuple)

  /**
   * Reads only the value; callers have already consumed the field header, or, in setField, read
   * from a blob's own protocol.
   */
  @inline private[thrift] def readProcessedBytesValue(_iprot: TProtocol): Long = {
    _iprot.readI64()
  }

  /**
   * Header, value, then field end; write calls this once per instance for id 3.
   */
  @inline private def writeProcessedBytesField(processedBytes_item: Long, _oprot: TProtocol): Unit = {
    _oprot.writeFieldBegin(ProcessedBytesField)
    writeProcessedBytesValue(processedBytes_item, _oprot)
    _oprot.writeFieldEnd()
  }

  @inline private def writeProcessedBytesValue(processedBytes_item: Long, _oprot: TProtocol): Unit = {
    _oprot.writeI64(processedBytes_item)
  }

  /**
   * Value reader for id 20, shared by both decoders and setField.
   */
  @inline private[thrift] def readLostBytesValue(_iprot: TProtocol): Long = {
    _iprot.readI64()
  }

  /**
   * Same header, value and end sequence as for processedBytes, with the id 20 header.
   */
  @inline private def writeLostBytesField(lostBytes_item: Long, _oprot: TProtocol): Unit = {
    _oprot.writeFieldBegin(LostBytesField)
    writeLostBytesValue(lostBytes_item, _oprot)
    _oprot.writeFieldEnd()
  }

  @inline private def writeLostBytesValue(lostBytes_item: Long, _oprot: TProtocol): Unit = {
    _oprot.writeI64(lostBytes_item)
  }

  /**
   * Codec under the name Immutable that forwards encode, decode and metadata to the companion, so
   * code that reaches a codec through this nested name gets the same behaviour.
   */
  object Immutable extends ThriftStructCodec3[DataCheckSummary] with Serializable {
    override def encode(_item: DataCheckSummary, _oproto: TProtocol): Unit = { _item.write(_oproto) }
    override def decode(_iprot: TProtocol): DataCheckSummary = DataCheckSummary.decode(_iprot)
    override lazy val metaData: ThriftStructMetaData[DataCheckSummary] = DataCheckSummary.metaData
  }

  /**
   * The default read-only implementation of DataCheckSummary.  You typically should not need to
   * directly reference this class; instead, use the DataCheckSummary.apply method to construct
   * new instances.
   */
  class Immutable(
      val processedBytes: Long,
      val lostBytes: Long,
      override val _passthroughFields: Map[Short, TFieldBlob])
    extends DataCheckSummary {
    /**
     * Auxiliary constructor for callers without unknown fields; both counts default to 0 and the
     * passthrough map is empty.
     */
    def this(
      processedBytes: Long = 0L,
      lostBytes: Long = 0L
    ) = this(
      processedBytes,
      lostBytes,
      scala.collection.Map.empty
    )
  }

  /**
   * Read-only instance produced by the lazy decoder. It keeps the bytes it was decoded
   * from, so writing it to a LazyTProtocol copies those bytes unchanged instead of
   * serializing the fields again.
   *
   * You typically should not need to directly reference this class; rely on the
   * `decode` method generated into the `ThriftStructCodec3` companion object instead.
   */
  private[this] class LazyImmutable(
      _proto: LazyTProtocol,
      _buf: Array[Byte],
      _start_offset: Int,
      _end_offset: Int,

      val processedBytes: Long,
      val lostBytes: Long,
      override val _passthroughFields: Map[Short, TFieldBlob])
    extends DataCheckSummary {

    /**
     * Only a LazyTProtocol target gets the raw copy of the saved range; copy, setField and
     * unsetField return an Immutable rather than changing this object, which keeps the range
     * describing these same values.
     */
    override def write(_oprot: TProtocol): Unit = {
      _oprot match {
        case i: LazyTProtocol =>
          i.writeRaw(
            _buf,
            _start_offset,
            _end_offset - _start_offset
          ) // Use raw writer method to bypass serialization (i.e. the "lazy" aspect)
        // Any other protocol gets the trait's field-by-field write.
        case _ => super.write(_oprot) // Fallback to regular serialization requiring full materialization
      }
    }

    /**
     * Cached after the first call; the counts and passthrough map are vals, so the hash cannot
     * change.
     */
    override lazy val hashCode: Int = super.hashCode
  }

  /**
   * This Proxy trait allows you to extend the DataCheckSummary trait
   * with additional state or behavior and implement the read-only methods from
   * DataCheckSummary using an underlying instance.
   *
   * This Proxy is a convenient way to extend or modify the basic instances created by the automatically-generated code
   * based on the declarative struct definitions in the `.thrift` file.
   */
  trait Proxy extends DataCheckSummary {
    /**
     * Supplies all three read-only members; write, equals, copy and the other trait methods then
     * work on the forwarded values.
     */
    protected def _underlying_DataCheckSummary: DataCheckSummary

    override def processedBytes: Long = _underlying_DataCheckSummary.processedBytes
    override def lostBytes: Long = _underlying_DataCheckSummary.lostBytes
    override def _passthroughFields: Map[Short, TFieldBlob] = _underlying_DataCheckSummary._passthroughFields
  }
}

trait DataCheckSummary
  extends ThriftStruct
  with Product2[Long, Long]
  with HasThriftStructCodec3[DataCheckSummary]
  with java.io.Serializable
{
  import DataCheckSummary._

  def processedBytes: Long
  def lostBytes: Long

  /**
   * Defaults to empty so implementations without unknown fields need not override it; Immutable
   * and LazyImmutable override it with their own map.
   */
  def _passthroughFields: Map[Short, TFieldBlob] = Map.empty
  /**
   * _1, _2 and productArity make the struct a Product2, which toString, hashCode and equals read.
   */
  def _1: Long = processedBytes
  def _2: Long = lostBytes

  def toTuple: scala.Tuple2[Long, Long] = {
    (
      processedBytes,
      lostBytes
    )
  }

  /**
   * Gets a field value encoded as a binary blob using TCompactProtocol.  If the specified field
   * is present in the passthrough map, that value is returned.  Otherwise, if the specified field
   * is known, the field is serialized and returned.
   */
  def getFieldBlob(_fieldId: Short): _root_.scala.Option[TFieldBlob] = {
    // Declared lazy so no buffer or protocol is built when the id is found in the passthrough map
    // or matches no known field.
    lazy val _buff = new TMemoryBuffer(32)
    lazy val _oprot = new TCompactProtocol(_buff)
    // Passthrough entries win, so a blob stored there is returned as-is even when its id is 3 or
    // 20.
    _passthroughFields.get(_fieldId) match {
      case blob: _root_.scala.Some[TFieldBlob] => blob
      case _root_.scala.None => {
        val _fieldOpt: _root_.scala.Option[TField] =
          _fieldId match {
            case 3 =>
              // Writes only the value in compact encoding, without a field header; the static
              // TField returned beside it supplies the id and type for the blob.
              DataCheckSummary.writeProcessedBytesValue(processedBytes, _oprot)
              _root_.scala.Some(DataCheckSummary.ProcessedBytesField)
            case 20 =>
              DataCheckSummary.writeLostBytesValue(lostBytes, _oprot)
              _root_.scala.Some(DataCheckSummary.LostBytesField)
            case _ => _root_.scala.None
          }
        _fieldOpt match {
          case _root_.scala.Some(_field) =>
            // Wraps the memory buffer's backing array as an owned Buf without copying it.
            val _data = Buf.ByteArray.Owned(_buff.getArray)
            _root_.scala.Some(TFieldBlob(_field, _data))
          case _root_.scala.None =>
            _root_.scala.None
        }
      }
    }
  }

  /**
   * Collects the TFieldBlobs of the given field ids into a map.
   */
  def getFieldBlobs(ids: TraversableOnce[Short]): Map[Short, TFieldBlob] =
    // Ids with no blob are dropped by flatMap, and a repeated id appears once in the map.
    ids.flatMap { id => getFieldBlob(id).map(id -> _) }.toMap

  /**
   * Sets a field using a TFieldBlob.  Unknown field ids are stored in `passthroughFields`;
   * the blob itself is not checked for validity.
   */
  def setField(_blob: TFieldBlob): DataCheckSummary = {
    // Starts from this instance's values so only the field named by the blob changes; the result
    // is a new Immutable.
    var processedBytes: Long = this.processedBytes
    var lostBytes: Long = this.lostBytes
    var _passthroughFields = this._passthroughFields
    _blob.id match {
      case 3 =>
        // For ids 3 and 20 the blob is decoded as an I64 from its own protocol and is not stored
        // in the passthrough map.
        processedBytes = DataCheckSummary.readProcessedBytesValue(_blob.read)
      case 20 =>
        lostBytes = DataCheckSummary.readLostBytesValue(_blob.read)
      // Any other id is added to the passthrough map, replacing an earlier blob with the same id.
      case _ => _passthroughFields += (_blob.id -> _blob)
    }
    new Immutable(
      processedBytes,
      lostBytes,
      _passthroughFields
    )
  }

  /**
   * If the field is known, it is reverted to its default value. The field id is also
   * removed from the `passthroughFields` map, if present.
   */
  def unsetField(_fieldId: Short): DataCheckSummary = {
    // Example: on processedBytes 100 and lostBytes 5, unsetField(20) gives 100 and 0;
    // unsetField(7) keeps both counts and only drops id 7 from the passthrough map.
    var processedBytes: Long = this.processedBytes
    var lostBytes: Long = this.lostBytes

    _fieldId match {
      case 3 =>
        processedBytes = 0L
      case 20 =>
        lostBytes = 0L
      case _ =>
    }
    new Immutable(
      processedBytes,
      lostBytes,
      _passthroughFields - _fieldId
    )
  }

  /**
   * Reverts processedBytes to its default value.
   */
  def unsetProcessedBytes: DataCheckSummary = unsetField(3)

  /**
   * Resets lostBytes to 0 through unsetField(20), leaving processedBytes and the unknown fields as
   * they are.
   */
  def unsetLostBytes: DataCheckSummary = unsetField(20)


  override def write(_oprot: TProtocol): Unit = {
    DataCheckSummary.validate(this)
    // Order on the wire is struct begin, id 3, id 20, each passthrough blob in map iteration
    // order, stop, then struct end; both counts are written every time, even when 0.
    _oprot.writeStructBegin(DataCheckSummary.Struct)
    DataCheckSummary.writeProcessedBytesField(processedBytes, _oprot)
    DataCheckSummary.writeLostBytesField(lostBytes, _oprot)
    if (_passthroughFields.nonEmpty) {
      _passthroughFields.values.foreach { _.write(_oprot) }
    }
    _oprot.writeFieldStop()
    _oprot.writeStructEnd()
  }

  def copy(
    processedBytes: Long = this.processedBytes,
    lostBytes: Long = this.lostBytes,
    _passthroughFields: Map[Short, TFieldBlob] = this._passthroughFields
  ): DataCheckSummary =
    // The result is an Immutable even when this is a LazyImmutable, so it is written field by
    // field rather than by raw copy.
    new Immutable(
      processedBytes,
      lostBytes,
      _passthroughFields
    )

  override def canEqual(other: Any): Boolean = other.isInstanceOf[DataCheckSummary]

  /**
   * Compares arity first, then the counts pairwise in order; passthrough fields are compared
   * separately in equals.
   */
  private def _equals(x: DataCheckSummary, y: DataCheckSummary): Boolean =
      x.productArity == y.productArity &&
      x.productIterator.sameElements(y.productIterator)

  /**
   * Instances with the same counts but different unknown fields are unequal, while hashCode reads
   * only the counts, so equal instances always hash alike.
   */
  override def equals(other: Any): Boolean =
    canEqual(other) &&
      _equals(this, other.asInstanceOf[DataCheckSummary]) &&
      _passthroughFields == other.asInstanceOf[DataCheckSummary]._passthroughFields

  override def hashCode(): Int = _root_.scala.runtime.ScalaRunTime._hashCode(this)

  override def toString(): String = _root_.scala.runtime.ScalaRunTime._toString(this)


  override def productArity: Int = 2

  /**
   * Index 0 is processedBytes and 1 is lostBytes; any other index throws IndexOutOfBoundsException
   * carrying the index as its message.
   */
  override def productElement(n: Int): Any = n match {
    case 0 => this.processedBytes
    case 1 => this.lostBytes
    case _ => throw new IndexOutOfBoundsException(n.toString)
  }

  /**
   * Used by toString, giving text like DataCheckSummary(100,5).
   */
  override def productPrefix: String = "DataCheckSummary"

  /**
   * Lets code holding only an instance reach the companion codec for encoding and decoding.
   */
  def _codec: ThriftStructCodec3[DataCheckSummary] = DataCheckSummary
}
