/*
 * Serializes and deserializes a Thrift struct with three required fields (uuid, label, stat) and
 * two optional ones (path, maxPages), and keeps field ids it does not recognise so they survive a
 * round trip. The companion object is the codec: decode picks a lazy path for a LazyTProtocol and
 * an eager path for any other protocol. The eager path builds an Immutable from fully read values.
 * The lazy path builds a LazyImmutable that stores only byte offsets, decodes strings and numbers
 * on first access, and can write its original bytes back unchanged. The trait supplies writing
 * (after validating required fields), copy-style updates that return a new Immutable, and equality
 * over the five values plus the kept unknown fields.
 */
package i2.dedup.streaming.thrift;

import com.twitter.io.Buf
import com.twitter.scrooge.{
  HasThriftStructCodec3, LazyTProtocol, TFieldBlob, ThriftStruct, ThriftStructCodec3,
  ThriftStructFieldInfo, ThriftStructMetaData}
import org.apache.thrift.protocol._
import org.apache.thrift.transport.TMemoryBuffer
import scala.collection.immutable.{
  Map => ImmutableMap}
import scala.collection.mutable.Builder

/**
 * Field ids are 1, 2, 3, 10 and 11. A field with any other id, such as 4 through 9, is not an
 * error when decoding; it is kept as a passthrough blob. The ids and wire types below are what
 * both decoders match on, so changing one breaks reading of data already encoded with the old
 * value.
 */
object RepositoryInfo extends ThriftStructCodec3[RepositoryInfo] with Serializable {
  /**
   * Shared empty map that the decoders return when no unknown field was seen, so a builder is only
   * created once an unknown id actually appears.
   */
  val NoPassthroughFields = ImmutableMap.empty[Short, TFieldBlob]
  val Struct = new TStruct("RepositoryInfo")
  val UuidField = new TField("uuid", TType.STRING, 1)
  val UuidFieldManifest = implicitly[Manifest[String]]
  val LabelField = new TField("label", TType.STRING, 2)
  val LabelFieldManifest = implicitly[Manifest[String]]
  val PathField = new TField("path", TType.STRING, 3)
  val PathFieldManifest = implicitly[Manifest[String]]
  /**
   * The stat field is a nested struct, so both decoders read it in full rather than recording an
   * offset for it.
   */
  val StatField = new TField("stat", TType.STRUCT, 10)
  val StatFieldManifest = implicitly[Manifest[RepositoryStat]]
  val MaxPagesField = new TField("maxPages", TType.I64, 11)
  val MaxPagesFieldManifest = implicitly[Manifest[Long]]

  /**
   * Field information in declaration order.
   */
  lazy val fieldInfos: scala.List[ThriftStructFieldInfo] = scala.List(
    new ThriftStructFieldInfo(
      UuidField,
      false,
      true,
      UuidFieldManifest,
      _root_.scala.None,
      _root_.scala.None,
      ImmutableMap.empty[String, String],
      ImmutableMap.empty[String, String],
      _root_.scala.None, None
    ),
    new ThriftStructFieldInfo(
      LabelField,
      false,
      true,
      LabelFieldManifest,
      _root_.scala.None,
      _root_.scala.None,
      ImmutableMap.empty[String, String],
      ImmutableMap.empty[String, String],
      _root_.scala.None, None
    ),
    new ThriftStructFieldInfo(
      PathField,
      true,
      false,
      PathFieldManifest,
      _root_.scala.None,
      _root_.scala.None,
      ImmutableMap.empty[String, String],
      ImmutableMap.empty[String, String],
      _root_.scala.None, None
    ),
    new ThriftStructFieldInfo(
      StatField,
      false,
      true,
      StatFieldManifest,
      _root_.scala.None,
      _root_.scala.None,
      ImmutableMap.empty[String, String],
      ImmutableMap.empty[String, String],
      _root_.scala.None, None
    ),
    new ThriftStructFieldInfo(
      MaxPagesField,
      true,
      false,
      MaxPagesFieldManifest,
      _root_.scala.None,
      _root_.scala.None,
      ImmutableMap.empty[String, String],
      ImmutableMap.empty[String, String],
      _root_.scala.None, None
    )
  )

  lazy val structAnnotations: ImmutableMap[String, String] =
    ImmutableMap.empty[String, String]

  /**
   * Checks that all required fields are set. Throws a [[org.apache.thrift.protocol.TProtocolException]] if
   * one of them is null.
   */
  def validate(_item: RepositoryInfo): Unit = {
    // Only uuid, label and stat are checked; path and maxPages are Options, so None is valid.
    // write calls this before emitting anything, so an instance that fails the check writes no
    // bytes at all.
    if (_item.uuid == null) throw new TProtocolException("Required field uuid cannot be null")
    if (_item.label == null) throw new TProtocolException("Required field label cannot be null")
    if (_item.stat == null) throw new TProtocolException("Required field stat cannot be null")
  }

  /**
   * Rebuilds the struct through the five-argument constructor, which sets passthrough to
   * Map.empty, and strips the nested stat as well through RepositoryStat's own
   * withoutPassthroughFields. All other values are carried over as they are.
   */
  def withoutPassthroughFields(original: RepositoryInfo): RepositoryInfo =
    new Immutable(
      uuid =
        {
          val field = original.uuid
          field
        },
      label =
        {
          val field = original.label
          field
        },
      path =
        {
          val field = original.path
          field.map { field => field }
        },
      stat =
        {
          val field = original.stat
          RepositoryStat.withoutPassthroughFields(field)
        },
      maxPages =
        {
          val field = original.maxPages
          field.map { field => field }
        }
    )

  /**
   * Delegates to the instance's write, so encoding goes through the same required-field check.
   */
  override def encode(_item: RepositoryInfo, _oproto: TProtocol): Unit = {
    _item.write(_oproto)
  }

  /**
   * Instead of decoding values, this records where each string or i64 payload starts in the
   * protocol's buffer, with -1 meaning "not present". The nested stat is decoded immediately. The
   * offset is captured before readStructBegin, so the struct's bytes run from this start offset to
   * the offset reached after readStructEnd.
   */
  private[this] def lazyDecode(_iprot: LazyTProtocol): RepositoryInfo = {

    var uuidOffset: Int = -1
    var _got_uuid = false
    var labelOffset: Int = -1
    var _got_label = false
    var pathOffset: Int = -1
    var stat: RepositoryStat = null
    var _got_stat = false
    var maxPagesOffset: Int = -1
    // Stays null until the first unknown field id, avoiding a builder allocation in the common
    // case.
    var _passthroughFields: Builder[(Short, TFieldBlob), ImmutableMap[Short, TFieldBlob]] = null
    var _done = false
    val _start_offset = _iprot.offset

    _iprot.readStructBegin()
    while (!_done) {
      val _field = _iprot.readFieldBegin()
      // A STOP field marks the end of the struct; every other field, known or unknown, is consumed
      // and followed by readFieldEnd.
      if (_field.`type` == TType.STOP) {
        _done = true
      } else {
        _field.id match {
          case 1 =>
            _field.`type` match {
              case TType.STRING =>
                // Records where the string payload starts and moves the protocol past it. A
                // repeated id overwrites the earlier offset, so the last occurrence wins.
                uuidOffset = _iprot.offsetSkipString
                _got_uuid = true
              case _actualType =>
                val _expectedType = TType.STRING
                throw new TProtocolException(
                  "Received wrong type for field 'uuid' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
            }
          case 2 =>
            _field.`type` match {
              case TType.STRING =>
                labelOffset = _iprot.offsetSkipString
                _got_label = true
              case _actualType =>
                val _expectedType = TType.STRING
                throw new TProtocolException(
                  "Received wrong type for field 'label' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
            }
          case 3 =>
            _field.`type` match {
              case TType.STRING =>
                pathOffset = _iprot.offsetSkipString
              case _actualType =>
                val _expectedType = TType.STRING
                throw new TProtocolException(
                  "Received wrong type for field 'path' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
            }
          case 10 =>
            _field.`type` match {
              case TType.STRUCT =>
                stat = readStatValue(_iprot)
                _got_stat = true
              case _actualType =>
                val _expectedType = TType.STRUCT
                throw new TProtocolException(
                  "Received wrong type for field 'stat' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
            }
          case 11 =>
            _field.`type` match {
              case TType.I64 =>
                maxPagesOffset = _iprot.offsetSkipI64
              case _actualType =>
                val _expectedType = TType.I64
                throw new TProtocolException(
                  "Received wrong type for field 'maxPages' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
            }
          // Unknown ids are read as raw TFieldBlobs, whatever their type, so write can emit them
          // again later. A repeated unknown id keeps the last blob, because the map builder
          // replaces earlier entries.
          case _ =>
            if (_passthroughFields == null)
              _passthroughFields = ImmutableMap.newBuilder[Short, TFieldBlob]
            _passthroughFields += (_field.id -> TFieldBlob.read(_field, _iprot))
        }
        _iprot.readFieldEnd()
      }
    }
    _iprot.readStructEnd()

    // Presence checks happen only after the whole struct has been consumed, so a missing required
    // field is reported even when it appears nowhere in the data.
    if (!_got_uuid)
      throw new TProtocolException("Required field 'uuid' was not found in serialized data for struct RepositoryInfo")
    if (!_got_label)
      throw new TProtocolException("Required field 'label' was not found in serialized data for struct RepositoryInfo")
    if (!_got_stat)
      throw new TProtocolException("Required field 'stat' was not found in serialized data for struct RepositoryInfo")
    // At this point _iprot.offset is just past the struct end, which together with _start_offset
    // bounds the bytes that LazyImmutable.write can copy back.
    new LazyImmutable(
      _iprot,
      _iprot.buffer,
      _start_offset,
      _iprot.offset,
      uuidOffset,
      labelOffset,
      pathOffset,
      stat,
      maxPagesOffset,
      if (_passthroughFields == null)
        NoPassthroughFields
      else
        _passthroughFields.result()
    )
  }

  /**
   * Only a LazyTProtocol exposes the buffer and offsets that lazyDecode needs; any other protocol
   * is read eagerly.
   */
  override def decode(_iprot: TProtocol): RepositoryInfo =
    _iprot match {
      case i: LazyTProtocol => lazyDecode(i)
      case i => eagerDecode(i)
    }

  /**
   * Same field loop as lazyDecode, but each value is read at once. path and maxPages become Some
   * only when their field appears. A repeated field overwrites the earlier value.
   */
  private[thrift] def eagerDecode(_iprot: TProtocol): RepositoryInfo = {
    var uuid: String = null
    var _got_uuid = false
    var label: String = null
    var _got_label = false
    var path: _root_.scala.Option[String] = _root_.scala.None
    var stat: RepositoryStat = null
    var _got_stat = false
    var maxPages: _root_.scala.Option[Long] = _root_.scala.None
    var _passthroughFields: Builder[(Short, TFieldBlob), ImmutableMap[Short, TFieldBlob]] = null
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
                uuid = readUuidValue(_iprot)
                _got_uuid = true
              case _actualType =>
                val _expectedType = TType.STRING
                throw new TProtocolException(
                  "Received wrong type for field 'uuid' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
            }
          case 2 =>
            _field.`type` match {
              case TType.STRING =>
                label = readLabelValue(_iprot)
                _got_label = true
              case _actualType =>
                val _expectedType = TType.STRING
                throw new TProtocolException(
                  "Received wrong type for field 'label' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
            }
          case 3 =>
            _field.`type` match {
              case TType.STRING =>
                path = _root_.scala.Some(readPathValue(_iprot))
              case _actualType =>
                val _expectedType = TType.STRING
                throw new TProtocolException(
                  "Received wrong type for field 'path' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
            }
          case 10 =>
            _field.`type` match {
              case TType.STRUCT =>
                stat = readStatValue(_iprot)
                _got_stat = true
              case _actualType =>
                val _expectedType = TType.STRUCT
                throw new TProtocolException(
                  "Received wrong type for field 'stat' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
            }
          case 11 =>
            _field.`type` match {
              case TType.I64 =>
                maxPages = _root_.scala.Some(readMaxPagesValue(_iprot))
              case _actualType =>
                val _expectedType = TType.I64
                throw new TProtocolException(
                  "Received wrong type for field 'maxPages' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
            }
          case _ =>
            if (_passthroughFields == null)
              _passthroughFields = ImmutableMap.newBuilder[Short, TFieldBlob]
            _passthroughFields += (_field.id -> TFieldBlob.read(_field, _iprot))
        }
        _iprot.readFieldEnd()
      }
    }
    _iprot.readStructEnd()

    if (!_got_uuid)
      throw new TProtocolException("Required field 'uuid' was not found in serialized data for struct RepositoryInfo")
    if (!_got_label)
      throw new TProtocolException("Required field 'label' was not found in serialized data for struct RepositoryInfo")
    if (!_got_stat)
      throw new TProtocolException("Required field 'stat' was not found in serialized data for struct RepositoryInfo")
    new Immutable(
      uuid,
      label,
      path,
      stat,
      maxPages,
      if (_passthroughFields == null)
        NoPassthroughFields
      else
        _passthroughFields.result()
    )
  }

  /**
   * uuid, label and stat have no defaults; path and maxPages default to None. No validation runs
   * here, so a null required value is accepted until write is called.
   */
  def apply(
    uuid: String,
    label: String,
    path: _root_.scala.Option[String] = _root_.scala.None,
    stat: RepositoryStat,
    maxPages: _root_.scala.Option[Long] = _root_.scala.None
  ): RepositoryInfo =
    new Immutable(
      uuid,
      label,
      path,
      stat,
      maxPages
    )

  /**
   * Always returns Some, so pattern matching on a non-null RepositoryInfo never fails. The tuple
   * order follows toTuple.
   */
  def unapply(_item: RepositoryInfo): _root_.scala.Option[(String, String, _root_.scala.Option[String], RepositoryStat, _root_.scala.Option[Long])] = _root_.scala.Some(_item.toTuple)


  /**
   * Each field has three helpers. A read helper reads just the payload. A write helper writes just
   * the payload. A field helper wraps the payload in the field header. getFieldBlob uses the
   * payload-only writers because TFieldBlob carries the header separately.
   */
  @inline private[thrift] def readUuidValue(_iprot: TProtocol): String = {
    _iprot.readString()
  }

  @inline private def writeUuidField(uuid_item: String, _oprot: TProtocol): Unit = {
    _oprot.writeFieldBegin(UuidField)
    writeUuidValue(uuid_item, _oprot)
    _oprot.writeFieldEnd()
  }

  @inline private def writeUuidValue(uuid_item: String, _oprot: TProtocol): Unit = {
    _oprot.writeString(uuid_item)
  }

  @inline private[thrift] def readLabelValue(_iprot: TProtocol): String = {
    _iprot.readString()
  }

  @inline private def writeLabelField(label_item: String, _oprot: TProtocol): Unit = {
    _oprot.writeFieldBegin(LabelField)
    writeLabelValue(label_item, _oprot)
    _oprot.writeFieldEnd()
  }

  @inline private def writeLabelValue(label_item: String, _oprot: TProtocol): Unit = {
    _oprot.writeString(label_item)
  }

  @inline private[thrift] def readPathValue(_iprot: TProtocol): String = {
    _iprot.readString()
  }

  @inline private def writePathField(path_item: String, _oprot: TProtocol): Unit = {
    _oprot.writeFieldBegin(PathField)
    writePathValue(path_item, _oprot)
    _oprot.writeFieldEnd()
  }

  @inline private def writePathValue(path_item: String, _oprot: TProtocol): Unit = {
    _oprot.writeString(path_item)
  }

  /**
   * Delegates to RepositoryStat's codec on the same protocol, so the nested struct is also read
   * lazily or eagerly depending on the protocol type.
   */
  @inline private[thrift] def readStatValue(_iprot: TProtocol): RepositoryStat = {
    RepositoryStat.decode(_iprot)
  }

  @inline private def writeStatField(stat_item: RepositoryStat, _oprot: TProtocol): Unit = {
    _oprot.writeFieldBegin(StatField)
    writeStatValue(stat_item, _oprot)
    _oprot.writeFieldEnd()
  }

  @inline private def writeStatValue(stat_item: RepositoryStat, _oprot: TProtocol): Unit = {
    stat_item.write(_oprot)
  }

  @inline private[thrift] def readMaxPagesValue(_iprot: TProtocol): Long = {
    _iprot.readI64()
  }

  @inline private def writeMaxPagesField(maxPages_item: Long, _oprot: TProtocol): Unit = {
    _oprot.writeFieldBegin(MaxPagesField)
    writeMaxPagesValue(maxPages_item, _oprot)
    _oprot.writeFieldEnd()
  }

  @inline private def writeMaxPagesValue(maxPages_item: Long, _oprot: TProtocol): Unit = {
    _oprot.writeI64(maxPages_item)
  }


  /**
   * Codec registered under the name Immutable; every operation defers to the companion, so it
   * encodes and decodes exactly as RepositoryInfo does.
   */
  object Immutable extends ThriftStructCodec3[RepositoryInfo] with Serializable {
    override def encode(_item: RepositoryInfo, _oproto: TProtocol): Unit = { _item.write(_oproto) }
    override def decode(_iprot: TProtocol): RepositoryInfo = RepositoryInfo.decode(_iprot)
    override lazy val metaData: ThriftStructMetaData[RepositoryInfo] = RepositoryInfo.metaData
  }

  /**
   * The default read-only implementation of RepositoryInfo.  You typically should not need to
   * directly reference this class; instead, use the RepositoryInfo.apply method to construct
   * new instances.
   */
  class Immutable(
      val uuid: String,
      val label: String,
      val path: _root_.scala.Option[String],
      val stat: RepositoryStat,
      val maxPages: _root_.scala.Option[Long],
      override val _passthroughFields: ImmutableMap[Short, TFieldBlob])
    extends RepositoryInfo {
    /**
     * Convenience constructor for building values directly: starts with no passthrough fields and
     * mirrors apply's defaults.
     */
    def this(
      uuid: String,
      label: String,
      path: _root_.scala.Option[String] = _root_.scala.None,
      stat: RepositoryStat,
      maxPages: _root_.scala.Option[Long] = _root_.scala.None
    ) = this(
      uuid,
      label,
      path,
      stat,
      maxPages,
      Map.empty
    )
  }

  /**
   * This Immutable variant is used when lazy-decoding structs.
   */
  private[this] class LazyImmutable(
    _proto: LazyTProtocol,
    _buf: Array[Byte],
    _start_offset: Int,
    _end_offset: Int,
    uuidOffset: Int,
    labelOffset: Int,
    pathOffset: Int,
    val stat: RepositoryStat,
    maxPagesOffset: Int,
    override val _passthroughFields: ImmutableMap[Short, TFieldBlob])
    extends RepositoryInfo {

    /**
     * With a LazyTProtocol output, the original encoded bytes are copied verbatim; for example,
     * start 100 and end 160 writes 60 bytes. This skips validation and ignores how the fields are
     * currently set. Any other protocol falls back to the trait's field-by-field write.
     */
    override def write(_oprot: TProtocol): Unit = {
      _oprot match {
        case i: LazyTProtocol => i.writeRaw(_buf, _start_offset, _end_offset - _start_offset)
        case _ => super.write(_oprot)
      }
    }

    /**
     * Decoded from the retained buffer on first access and then cached. The -1 to null branch only
     * applies to absent fields; lazyDecode already rejects a missing uuid or label, so instances
     * it builds always have offsets for both.
     */
    lazy val uuid: String =
      if (uuidOffset == -1)
        null
      else {
        _proto.decodeString(_buf, uuidOffset)
      }
    lazy val label: String =
      if (labelOffset == -1)
        null
      else {
        _proto.decodeString(_buf, labelOffset)
      }
    /**
     * An absent path (offset -1) yields None; otherwise the string is decoded once from the
     * buffer.
     */
    lazy val path: _root_.scala.Option[String] =
      if (pathOffset == -1)
        _root_.scala.None
      else {
        _root_.scala.Some(_proto.decodeString(_buf, pathOffset))
      }
    /**
     * Same scheme for the i64 maxPages: -1 gives None, otherwise the value is decoded from the
     * buffer at that offset on first access.
     */
    lazy val maxPages: _root_.scala.Option[Long] =
      if (maxPagesOffset == -1)
        _root_.scala.None
      else {
        _root_.scala.Some(_proto.decodeI64(_buf, maxPagesOffset))
      }

    /**
     * Override the super hash code to make it a lazy val rather than def.
     */
    override lazy val hashCode: Int = super.hashCode()
  }

  /**
   * Delegates all fields to an underlying RepositoryInfo.
   */
  trait Proxy extends RepositoryInfo {
    /**
     * The concrete proxy supplies the instance to forward to; every accessor, including the
     * passthrough map, reads from it on each call rather than keeping its own values.
     */
    protected def _underlying_RepositoryInfo: RepositoryInfo
    override def uuid: String = _underlying_RepositoryInfo.uuid
    override def label: String = _underlying_RepositoryInfo.label
    override def path: _root_.scala.Option[String] = _underlying_RepositoryInfo.path
    override def stat: RepositoryStat = _underlying_RepositoryInfo.stat
    override def maxPages: _root_.scala.Option[Long] = _underlying_RepositoryInfo.maxPages
    override def _passthroughFields = _underlying_RepositoryInfo._passthroughFields
  }
}

/**
 * The Product5 element order (uuid, label, path, stat, maxPages) drives equals, hashCode and
 * toString, and matches the tuple that unapply returns.
 */
trait RepositoryInfo
  extends ThriftStruct
  with scala.Product5[String, String, _root_.scala.Option[String], RepositoryStat, _root_.scala.Option[Long]]
  with HasThriftStructCodec3[RepositoryInfo]
  with java.io.Serializable
{
  import RepositoryInfo._

  def uuid: String
  def label: String
  def path: _root_.scala.Option[String]
  def stat: RepositoryStat
  def maxPages: _root_.scala.Option[Long]

  /**
   * Empty by default; Immutable and LazyImmutable override it with the unknown fields collected
   * while decoding or set through setField.
   */
  def _passthroughFields: ImmutableMap[Short, TFieldBlob] = ImmutableMap.empty

  def _1: String = uuid
  def _2: String = label
  def _3: _root_.scala.Option[String] = path
  def _4: RepositoryStat = stat
  def _5: _root_.scala.Option[Long] = maxPages

  /**
   * Supplies the tuple that unapply returns.
   */
  def toTuple: (String, String, _root_.scala.Option[String], RepositoryStat, _root_.scala.Option[Long]) =
    (uuid, label, path, stat, maxPages)

  /**
   * Gets a field value encoded as a binary blob using TCompactProtocol.  If the specified field
   * is present in the passthrough map, that value is returned.  Otherwise, if the specified field
   * is known and set, then the field is serialized and returned.
   */
  def getFieldBlob(_fieldId: Short): _root_.scala.Option[TFieldBlob] = {
    // Declared lazy so that no buffer or protocol is created when the answer comes from the
    // passthrough map or the field is unset. Values are written with TCompactProtocol, so the
    // blob's payload is compact-encoded whatever protocol the struct was read from.
    lazy val _buff = new TMemoryBuffer(32)
    lazy val _oprot = new TCompactProtocol(_buff)
    // A passthrough entry for the id takes precedence over serializing a known field.
    _passthroughFields.get(_fieldId) match {
      case blob: _root_.scala.Some[_] => blob
      case _root_.scala.None => {
        val _fieldOpt: _root_.scala.Option[TField] =
          _fieldId match {
            case 1 =>
              // An unset required field (null) or an optional field that is None produces no blob.
              if (uuid ne null) {
                writeUuidValue(uuid, _oprot)
                _root_.scala.Some(RepositoryInfo.UuidField)
              } else {
                _root_.scala.None
              }
            case 2 =>
              if (label ne null) {
                writeLabelValue(label, _oprot)
                _root_.scala.Some(RepositoryInfo.LabelField)
              } else {
                _root_.scala.None
              }
            case 3 =>
              if (path.isDefined) {
                writePathValue(path.get, _oprot)
                _root_.scala.Some(RepositoryInfo.PathField)
              } else {
                _root_.scala.None
              }
            case 10 =>
              if (stat ne null) {
                writeStatValue(stat, _oprot)
                _root_.scala.Some(RepositoryInfo.StatField)
              } else {
                _root_.scala.None
              }
            case 11 =>
              if (maxPages.isDefined) {
                writeMaxPagesValue(maxPages.get, _oprot)
                _root_.scala.Some(RepositoryInfo.MaxPagesField)
              } else {
                _root_.scala.None
              }
            // An id that is neither known nor present in the passthrough map gives None.
            case _ => _root_.scala.None
          }
        _fieldOpt match {
          case _root_.scala.Some(_field) =>
            // Pairs the field header with the bytes just written to the memory buffer.
            _root_.scala.Some(TFieldBlob(_field, Buf.ByteArray.Owned(_buff.getArray())))
          case _root_.scala.None =>
            _root_.scala.None
        }
      }
    }
  }

  /**
   * Collects TCompactProtocol-encoded field values according to `getFieldBlob` into a map.
   */
  def getFieldBlobs(ids: TraversableOnce[Short]): ImmutableMap[Short, TFieldBlob] =
    (ids flatMap { id => getFieldBlob(id) map { id -> _ } }).toMap

  /**
   * Sets a field using a TCompactProtocol-encoded binary blob.  If the field is a known
   * field, the blob is decoded and the field is set to the decoded value.  If the field
   * is unknown, the blob is stored in _passthroughFields.
   */
  def setField(_blob: TFieldBlob): RepositoryInfo = {
    // Starts from this instance's current values and replaces only the field named by the blob's
    // id, decoding the blob's payload with the matching read helper. The result is always a new
    // Immutable, and this instance is left unchanged. An unknown id is added to passthrough,
    // replacing any existing blob with that id.
    var uuid: String = this.uuid
    var label: String = this.label
    var path: _root_.scala.Option[String] = this.path
    var stat: RepositoryStat = this.stat
    var maxPages: _root_.scala.Option[Long] = this.maxPages
    var _passthroughFields = this._passthroughFields
    _blob.id match {
      case 1 => uuid = readUuidValue(_blob.read)
      case 2 => label = readLabelValue(_blob.read)
      case 3 => path = _root_.scala.Some(readPathValue(_blob.read))
      case 10 => stat = readStatValue(_blob.read)
      case 11 => maxPages = _root_.scala.Some(readMaxPagesValue(_blob.read))
      case _ => _passthroughFields += (_blob.id -> _blob)
    }
    new Immutable(
      uuid,
      label,
      path,
      stat,
      maxPages,
      _passthroughFields
    )
  }

  /**
   * Optional fields are set to None and required fields to null; the field id is also
   * removed from the passthroughFields map, if present.
   */
  def unsetField(_fieldId: Short): RepositoryInfo = {
    // Required fields become null and optional ones None, so unsetting uuid, label or stat yields
    // an instance whose write will throw from validate.
    var uuid: String = this.uuid
    var label: String = this.label
    var path: _root_.scala.Option[String] = this.path
    var stat: RepositoryStat = this.stat
    var maxPages: _root_.scala.Option[Long] = this.maxPages

    // An unrecognised id leaves all five fields as they are; the only effect is removing that id
    // from passthrough below.
    _fieldId match {
      case 1 => uuid = null
      case 2 => label = null
      case 3 => path = _root_.scala.None
      case 10 => stat = null
      case 11 => maxPages = _root_.scala.None
      case _ =>
    }
    // The id is removed from passthrough in every case, including known ids, which normally have
    // no passthrough entry.
    new Immutable(
      uuid,
      label,
      path,
      stat,
      maxPages,
      _passthroughFields - _fieldId
    )
  }

  /**
   * The unset helpers pass the fixed field ids 1, 2, 3, 10 and 11 to unsetField.
   */
  def unsetUuid: RepositoryInfo = unsetField(1)

  def unsetLabel: RepositoryInfo = unsetField(2)

  def unsetPath: RepositoryInfo = unsetField(3)

  def unsetStat: RepositoryInfo = unsetField(10)

  def unsetMaxPages: RepositoryInfo = unsetField(11)


  /**
   * Validation runs first, so any throw happens before writeStructBegin. Known fields are written
   * in id order, then the passthrough blobs in the map's iteration order, then the STOP marker
   * that decoders rely on to end their loop.
   */
  override def write(_oprot: TProtocol): Unit = {
    RepositoryInfo.validate(this)
    _oprot.writeStructBegin(Struct)
    if (uuid ne null) writeUuidField(uuid, _oprot)
    if (label ne null) writeLabelField(label, _oprot)
    if (path.isDefined) writePathField(path.get, _oprot)
    if (stat ne null) writeStatField(stat, _oprot)
    if (maxPages.isDefined) writeMaxPagesField(maxPages.get, _oprot)
    if (_passthroughFields.nonEmpty) {
      _passthroughFields.values.foreach { _.write(_oprot) }
    }
    _oprot.writeFieldStop()
    _oprot.writeStructEnd()
  }

  /**
   * Default arguments read this instance's accessors, so calling copy on a LazyImmutable decodes
   * every lazy field. The result is a plain Immutable, which no longer writes the original bytes
   * verbatim.
   */
  def copy(
    uuid: String = this.uuid,
    label: String = this.label,
    path: _root_.scala.Option[String] = this.path,
    stat: RepositoryStat = this.stat,
    maxPages: _root_.scala.Option[Long] = this.maxPages,
    _passthroughFields: ImmutableMap[Short, TFieldBlob] = this._passthroughFields
  ): RepositoryInfo =
    new Immutable(
      uuid,
      label,
      path,
      stat,
      maxPages,
      _passthroughFields
    )

  /**
   * Any RepositoryInfo qualifies, so an Immutable and a LazyImmutable holding the same values
   * compare equal.
   */
  override def canEqual(other: Any): Boolean = other.isInstanceOf[RepositoryInfo]

  /**
   * Compares the five product elements pairwise in order, using each element's own equals,
   * including RepositoryStat's for stat.
   */
  private def _equals(x: RepositoryInfo, y: RepositoryInfo): Boolean =
    x.productArity == y.productArity && x.productIterator.sameElements(y.productIterator)
  /**
   * Passthrough maps must also match. hashCode ignores them, so values that differ only in unknown
   * fields are unequal but share a hash code, which the equals/hashCode contract allows.
   */
  override def equals(other: Any): Boolean =
    canEqual(other) &&
      _equals(this, other.asInstanceOf[RepositoryInfo]) &&
      _passthroughFields == other.asInstanceOf[RepositoryInfo]._passthroughFields

  /**
   * Hash code computed from the product elements.
   */
  override def hashCode(): Int = scala.runtime.ScalaRunTime._hashCode(this)
  /**
   * Renders productPrefix followed by the five elements in product order, for example
   * RepositoryInfo(u1,main,None,...,Some(5)).
   */
  override def toString(): String = scala.runtime.ScalaRunTime._toString(this)
  override def productArity: Int = 5
  /**
   * Indices 0 to 4 map to the fields in declaration order; any other index throws
   * IndexOutOfBoundsException with the index as its message.
   */
  override def productElement(n: Int): Any = n match {
    case 0 => this.uuid
    case 1 => this.label
    case 2 => this.path
    case 3 => this.stat
    case 4 => this.maxPages
    case _ => throw new IndexOutOfBoundsException(n.toString)
  }
  override def productPrefix: String = "RepositoryInfo"
  /**
   * Returns the companion object, so encoding through this struct's codec goes through the same
   * lazy or eager decode dispatch.
   */
  def _codec: ThriftStructCodec3[RepositoryInfo] = RepositoryInfo
}
