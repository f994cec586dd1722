/*
 * Encodes, decodes and rebuilds a Thrift struct that carries a required version number (default
 * 2), three optional cut-off values and an optional list of FsckObjectCheckCommand entries. decode
 * picks one of two paths by protocol class. With a LazyTProtocol it builds a LazyImmutable that
 * keeps the input bytes, and with any other protocol it builds an Immutable. Both paths loop over
 * fields by id, throw on a wrong wire type or a missing version, and keep unknown ids as
 * passthrough blobs that write emits again. Every updating method (setField, unsetField, copy,
 * withoutPassthroughFields) returns a new Immutable and leaves the receiver untouched. The ids 3,
 * 1, 2, 10 and 20 recur in the TField constants, both decode loops, getFieldBlob, setField and
 * unsetField, so changing one id means changing all of them together.
 */
package i2.dedup.streaming.thrift

import com.twitter.io.Buf
import com.twitter.scrooge.{TFieldBlob, ThriftStruct, _}
import org.apache.thrift.protocol._
import org.apache.thrift.transport.TMemoryBuffer
import scala.collection.immutable.{Map => ImmutableMap}
import scala.collection.mutable.{ArrayBuffer, Builder}
import scala.collection.Map



object FsckIncrementalInfo extends ThriftStructCodec3[FsckIncrementalInfo] with Serializable {
  /**
   * Shared empty map given to instances that saw no unknown ids, so a decode only allocates a map
   * builder when an unknown id actually appears.
   */
  val NoPassthroughFields = ImmutableMap.empty[Short, TFieldBlob]
  val Struct = new TStruct("FsckIncrementalInfo")
  /**
   * Version has id 3 even though write emits it first; decoders match by id, so write order and id
   * order need not agree.
   */
  val VersionField = new TField("version", TType.I32, 3)
  val VersionFieldManifest = implicitly[Manifest[Int]]
  val LimitDataSinceField = new TField("limitDataSince", TType.STRUCT, 1)
  val LimitDataSinceFieldManifest = implicitly[Manifest[RepositorySnapshot]]
  val LimitObjectsSinceField = new TField("limitObjectsSince", TType.I64, 2)
  val LimitObjectsSinceFieldManifest = implicitly[Manifest[Long]]
  val LimitMetadataSinceField = new TField("limitMetadataSince", TType.STRUCT, 10)
  val LimitMetadataSinceFieldManifest = implicitly[Manifest[RepositorySnapshot]]
  val ObjectCommandsField = new TField("objectCommands", TType.LIST, 20)
  val ObjectCommandsFieldManifest = implicitly[Manifest[Seq[FsckObjectCheckCommand]]]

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
      ImmutableMap.empty[String, String],
      ImmutableMap.empty[String, String],
      Some(2), None
    ),

    new ThriftStructFieldInfo(
      LimitDataSinceField,
      true,
      false,
      LimitDataSinceFieldManifest,
      _root_.scala.None,
      _root_.scala.None,
      ImmutableMap.empty[String, String],
      ImmutableMap.empty[String, String],
      _root_.scala.None, None
    ),

    new ThriftStructFieldInfo(
      LimitObjectsSinceField,
      true,
      false,
      LimitObjectsSinceFieldManifest,
      _root_.scala.None,
      _root_.scala.None,
      ImmutableMap.empty[String, String],
      ImmutableMap.empty[String, String],
      _root_.scala.None, None
    ),

    new ThriftStructFieldInfo(
      LimitMetadataSinceField,
      true,
      false,
      LimitMetadataSinceFieldManifest,
      _root_.scala.None,
      _root_.scala.None,
      ImmutableMap.empty[String, String],
      ImmutableMap.empty[String, String],
      _root_.scala.None, None
    ),

    new ThriftStructFieldInfo(
      ObjectCommandsField,
      true,
      false,
      ObjectCommandsFieldManifest,
      _root_.scala.None,
      _root_.scala.Some(implicitly[Manifest[FsckObjectCheckCommand]]),
      ImmutableMap.empty[String, String],
      ImmutableMap.empty[String, String],
      _root_.scala.None, None
    )
  )

  /**
   * The struct carries no annotations, so callers reading metadata get an empty map.
   */
  lazy val structAnnotations: ImmutableMap[String, String] =
    ImmutableMap.empty[String, String]

  /**
   * write calls this before encoding, but its body is empty, so write performs no checks; a
   * missing version can only surface on the decoding side.
   */
  def validate(_item: FsckIncrementalInfo) {
  }

  /**
   * Codec under the Immutable name that delegates to the companion, so its decode can still return
   * the lazy form when handed a LazyTProtocol.
   */
  object Immutable extends ThriftStructCodec3[FsckIncrementalInfo] with Serializable {
    override def encode(_item: FsckIncrementalInfo, _oproto: TProtocol): Unit = { _item.write(_oproto) }
    override def decode(_iprot: TProtocol): FsckIncrementalInfo = FsckIncrementalInfo.decode(_iprot)
    override lazy val metaData: ThriftStructMetaData[FsckIncrementalInfo] = FsckIncrementalInfo.metaData
  }

  /**
   * The default read-only implementation of FsckIncrementalInfo.  You typically should not need to
   * directly reference this class; instead, use the FsckIncrementalInfo.apply method to construct
   * new instances.
   */
  class Immutable(
    val version: Int,
    val limitDataSince: _root_.scala.Option[RepositorySnapshot],
    val limitObjectsSince: _root_.scala.Option[Long],
    val limitMetadataSince: _root_.scala.Option[RepositorySnapshot],
    val objectCommands: _root_.scala.Option[Seq[FsckObjectCheckCommand]],
    override val _passthroughFields: ImmutableMap[Short, TFieldBlob])
  extends FsckIncrementalInfo {
    /**
     * Auxiliary constructor used by apply and withoutPassthroughFields; it fills in an empty
     * passthrough map, and its default version of 2 matches the default listed in fieldInfos.
     */
    def this(
      version: Int = 2,
      limitDataSince: _root_.scala.Option[RepositorySnapshot] = _root_.scala.None,
      limitObjectsSince: _root_.scala.Option[Long] = _root_.scala.None,
      limitMetadataSince: _root_.scala.Option[RepositorySnapshot] = _root_.scala.None,
      objectCommands: _root_.scala.Option[Seq[FsckObjectCheckCommand]] = _root_.scala.None
    ) = this(
      version,
      limitDataSince,
      limitObjectsSince,
      limitMetadataSince,
      objectCommands,
      Map.empty
    )
  }

  /**
   * Another immutable implementation, which keeps limitObjectsSince as a lazy value that is
   * decoded from the backing byte array on first read.
   */
  private[this] class LazyImmutable(
    _proto: LazyTProtocol,
    _buf: Array[Byte],
    _start_offset: Int,
    _end_offset: Int,
    val version: Int,
    val limitDataSince: _root_.scala.Option[RepositorySnapshot],
    limitObjectsSinceOffset: Int,
    val limitMetadataSince: _root_.scala.Option[RepositorySnapshot],
    val objectCommands: _root_.scala.Option[Seq[FsckObjectCheckCommand]],
    override val _passthroughFields: ImmutableMap[Short, TFieldBlob])
  extends FsckIncrementalInfo {

    /**
     * With a LazyTProtocol output, the bytes read for this struct are copied verbatim, passthrough
     * fields included. For example, a struct decoded from offset 100 to 140 writes those 40 bytes
     * without re-encoding. Any other protocol falls back to field-by-field writing, which forces
     * limitObjectsSince to decode.
     */
    override def write(_oprot: TProtocol): Unit = {
      _oprot match {
        case i: LazyTProtocol => i.writeRaw(_buf, _start_offset, _end_offset - _start_offset)
        case _ => super.write(_oprot)
      }
    }

    /**
     * -1 is the sentinel lazyDecode leaves when field 2 never arrived. Otherwise the offset points
     * at the value inside _buf, which is decoded on first read and then held by the lazy val.
     */
    lazy val limitObjectsSince: _root_.scala.Option[Long] =
      if (limitObjectsSinceOffset == -1)
        None
      else {
        Some(_proto.decodeI64(_buf, limitObjectsSinceOffset))
      }


    /**
     * The hash code is cached, since instances of this class are only built from decoded data.
     */
    override lazy val hashCode = super.hashCode
  }

  /**
   * This is a Proxy-style class that wraps an existing FsckIncrementalInfo-like struct
   * to make new behavior or values.
   */
  trait Proxy extends FsckIncrementalInfo {
    /**
     * The wrapped instance. Every accessor below reads through to it on each call, so the
     * inherited write, copy, equals and toString all see the wrapped values.
     */
    protected def _underlying_FsckIncrementalInfo: FsckIncrementalInfo
    override def version: Int = _underlying_FsckIncrementalInfo.version
    override def limitDataSince: _root_.scala.Option[RepositorySnapshot] = _underlying_FsckIncrementalInfo.limitDataSince
    override def limitObjectsSince: _root_.scala.Option[Long] = _underlying_FsckIncrementalInfo.limitObjectsSince
    override def limitMetadataSince: _root_.scala.Option[RepositorySnapshot] = _underlying_FsckIncrementalInfo.limitMetadataSince
    override def objectCommands: _root_.scala.Option[Seq[FsckObjectCheckCommand]] = _underlying_FsckIncrementalInfo.objectCommands
    /**
     * Unknown fields of the wrapped struct are delegated too, so they survive a write through the
     * proxy.
     */
    override def _passthroughFields = _underlying_FsckIncrementalInfo._passthroughFields
  }

  /**
   * Rebuilds the struct with empty passthrough maps at every level. Nested RepositorySnapshot
   * values and each FsckObjectCheckCommand element are stripped as well, None stays None, and an
   * empty list stays empty.
   */
  def withoutPassthroughFields(original: FsckIncrementalInfo): FsckIncrementalInfo =
    new Immutable(
      version =
        {
          val field = original.version
          field
        },
      limitDataSince =
        {
          val field = original.limitDataSince
          field.map { field =>
            RepositorySnapshot.withoutPassthroughFields(field)
          }
        },
      limitObjectsSince =
        {
          // A Long has no passthrough data, so the value is carried over unchanged.
          val field = original.limitObjectsSince
          field.map { field =>
            field
          }
        },
      limitMetadataSince =
        {
          val field = original.limitMetadataSince
          field.map { field =>
            RepositorySnapshot.withoutPassthroughFields(field)
          }
        },
      objectCommands =
        {
          val field = original.objectCommands
          // The outer map runs over the Option and the inner map over the list elements, so the
          // Some/None shape and the element order are both preserved.
          field.map { field =>
            field.map { field =>
              FsckObjectCheckCommand.withoutPassthroughFields(field)
            }
          }
        }
    )

  /**
   * Delegates to the item's own write so that the raw-copy path of LazyImmutable and any Proxy
   * override take effect.
   */
  override def encode(_item: FsckIncrementalInfo, _oproto: TProtocol): Unit = {
    _item.write(_oproto)
  }

  /**
   * Same loop as eagerDecode, except that field 2 records only an offset. The result holds
   * whatever array _iprot.buffer returns plus start and end offsets, so later writes and the first
   * read of limitObjectsSince depend on those bytes staying as they were.
   */
  private[this] def lazyDecode(_iprot: LazyTProtocol): FsckIncrementalInfo = {

    // The 2 here is only a placeholder: _got_version tracks whether id 3 arrived, because a value
    // of 2 could not tell absence apart from an explicit 2.
    var version: Int = 2
    var _got_version = false
    var limitDataSince: _root_.scala.Option[RepositorySnapshot] = _root_.scala.None
    var _limitObjectsSinceOffset: Int = -1
    var limitMetadataSince: _root_.scala.Option[RepositorySnapshot] = _root_.scala.None
    var objectCommands: _root_.scala.Option[Seq[FsckObjectCheckCommand]] = _root_.scala.None

    // Stays null until the first unknown id, so a struct with only known fields gets the shared
    // NoPassthroughFields.
    var _passthroughFields: Builder[(Short, TFieldBlob), ImmutableMap[Short, TFieldBlob]] = null
    var _done = false
    // Captured before readStructBegin so that the raw slice LazyImmutable writes starts at the
    // beginning of this struct.
    val _start_offset = _iprot.offset

    _iprot.readStructBegin()
    while (!_done) {
      val _field = _iprot.readFieldBegin()
      // A STOP header ends the loop; its id is not examined.
      if (_field.`type` == TType.STOP) {
        _done = true
      } else {
        _field.id match {
          // A known id arriving with an unexpected wire type throws rather than being skipped, so
          // the whole decode fails.
          case 1 =>
            _field.`type` match {
              case TType.STRUCT =>
                limitDataSince = {
                  Some(readLimitDataSinceValue(_iprot))
                }
              case _actualType =>
                val _expectedType = TType.STRUCT
                throw new TProtocolException(
                  "Received wrong type for field 'limitDataSince' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
            }
          case 2 =>
            _field.`type` match {
              case TType.I64 =>
                // only the offset is kept; the value is decoded on first access
                _limitObjectsSinceOffset = _iprot.offsetSkipI64
              case _actualType =>
                val _expectedType = TType.I64
                throw new TProtocolException(
                  "Received wrong type for field 'limitObjectsSince' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
            }
          // A repeated id 3 simply overwrites the earlier value; the same applies to every known
          // id in this loop.
          case 3 =>
            _field.`type` match {
              case TType.I32 =>
                version = {
                  readVersionValue(_iprot)
                }
                _got_version = true
              case _actualType =>
                val _expectedType = TType.I32
                throw new TProtocolException(
                  "Received wrong type for field 'version' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
            }
          case 10 =>
            _field.`type` match {
              case TType.STRUCT =>
                limitMetadataSince = {
                  Some(readLimitMetadataSinceValue(_iprot))
                }
              case _actualType =>
                val _expectedType = TType.STRUCT
                throw new TProtocolException(
                  "Received wrong type for field 'limitMetadataSince' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
            }
          // The list elements themselves are decoded in readObjectCommandsValue.
          case 20 =>
            _field.`type` match {
              case TType.LIST =>
                objectCommands = {
                  Some(readObjectCommandsValue(_iprot))
                }
              case _actualType =>
                val _expectedType = TType.LIST
                throw new TProtocolException(
                  "Received wrong type for field 'objectCommands' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
            }
          // Unknown ids are stored as raw blobs, together with their wire type, so write can
          // reproduce them. If an unknown id repeats, the later blob replaces the earlier one in
          // the map.
          case _ =>
            if (_passthroughFields == null)
              _passthroughFields = ImmutableMap.newBuilder[Short, TFieldBlob]
            _passthroughFields += (_field.id -> TFieldBlob.read(_field, _iprot))
          }
          // Called after each field, known or unknown, to keep the protocol's field framing
          // balanced.
          _iprot.readFieldEnd()
        }
      }
      _iprot.readStructEnd()

      // Checked only after the whole struct is read, so field order does not matter; for example,
      // version arriving after id 20 still passes.
      if (!_got_version) {
        throw new TProtocolException("Required field 'version' was not found in serialized data for struct FsckIncrementalInfo")
      }
      // The end offset is read after readStructEnd, so the stored slice includes the STOP marker
      // and forms a complete struct on its own.
      new LazyImmutable(
      _iprot,
      _iprot.buffer,
      _start_offset,
      _iprot.offset,
      version,
      limitDataSince,
      _limitObjectsSinceOffset,
      limitMetadataSince,
      objectCommands,
      if (_passthroughFields == null) NoPassthroughFields else _passthroughFields.result()
    )
  }

  /**
   * Dispatches on the runtime class of the protocol: only LazyTProtocol takes the offset-keeping
   * path.
   */
  override def decode(_iprot: TProtocol): FsckIncrementalInfo =
    _iprot match {
      case i: LazyTProtocol => lazyDecode(i)
      case i => eagerDecode(i)
    }

  /**
   * Materializes every value immediately and returns an Immutable that keeps no reference to the
   * input protocol or its buffer.
   */
  private[thrift] def eagerDecode(_iprot: TProtocol): FsckIncrementalInfo = {
    var version: Int = 2
    var _got_version = false
    var limitDataSince: _root_.scala.Option[RepositorySnapshot] = _root_.scala.None
    // Unlike the lazy path, limitObjectsSince is held here as an already decoded value.
    var limitObjectsSince: _root_.scala.Option[Long] = _root_.scala.None
    var limitMetadataSince: _root_.scala.Option[RepositorySnapshot] = _root_.scala.None
    var objectCommands: _root_.scala.Option[Seq[FsckObjectCheckCommand]] = _root_.scala.None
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
              case TType.STRUCT =>
                limitDataSince = {
                  Some(readLimitDataSinceValue(_iprot))
                }
              case _actualType =>
                val _expectedType = TType.STRUCT
                throw new TProtocolException(
                  "Received wrong type for field 'limitDataSince' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
              }
            case 2 =>
              _field.`type` match {
                case TType.I64 =>
                  limitObjectsSince = {
                    Some(readLimitObjectsSinceValue(_iprot))
                  }
                case _actualType =>
                  val _expectedType = TType.I64
                  throw new TProtocolException(
                    "Received wrong type for field 'limitObjectsSince' (expected=%s, actual=%s).".format(
                      ttypeToString(_expectedType),
                      ttypeToString(_actualType)
                    )
                  )
                }
            case 3 =>
              _field.`type` match {
                case TType.I32 =>
                  version = {
                    readVersionValue(_iprot)
                  }
                  _got_version = true
                case _actualType =>
                  val _expectedType = TType.I32
                  throw new TProtocolException(
                    "Received wrong type for field 'version' (expected=%s, actual=%s).".format(
                      ttypeToString(_expectedType),
                      ttypeToString(_actualType)
                    )
                  )
                }
            case 10 =>
              _field.`type` match {
                case TType.STRUCT =>
                  limitMetadataSince = {
                    Some(readLimitMetadataSinceValue(_iprot))
                  }
                case _actualType =>
                  val _expectedType = TType.STRUCT
                  throw new TProtocolException(
                    "Received wrong type for field 'limitMetadataSince' (expected=%s, actual=%s).".format(
                      ttypeToString(_expectedType),
                      ttypeToString(_actualType)
                    )
                  )
                }
            case 20 =>
              _field.`type` match {
                case TType.LIST =>
                  objectCommands = {
                    Some(readObjectCommandsValue(_iprot))
                  }
                case _actualType =>
                  val _expectedType = TType.LIST
                  throw new TProtocolException(
                    "Received wrong type for field 'objectCommands' (expected=%s, actual=%s).".format(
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

        if (!_got_version) {
          throw new TProtocolException("Required field 'version' was not found in serialized data for struct FsckIncrementalInfo")
        }
    // Missing optional fields stay None, and the passthrough map is either the shared empty map or
    // the collected unknown blobs.
    new Immutable(
      version,
      limitDataSince,
      limitObjectsSince,
      limitMetadataSince,
      objectCommands,
      if (_passthroughFields == null) NoPassthroughFields else _passthroughFields.result()
    )
  }

  /**
   * Main construction entry: version defaults to 2, every optional field to None, and the
   * passthrough map to empty.
   */
  def apply(
    version: Int = 2,
    limitDataSince: _root_.scala.Option[RepositorySnapshot] = _root_.scala.None,
    limitObjectsSince: _root_.scala.Option[Long] = _root_.scala.None,
    limitMetadataSince: _root_.scala.Option[RepositorySnapshot] = _root_.scala.None,
    objectCommands: _root_.scala.Option[Seq[FsckObjectCheckCommand]] = _root_.scala.None
  ): FsckIncrementalInfo =
    new Immutable(
      version,
      limitDataSince,
      limitObjectsSince,
      limitMetadataSince,
      objectCommands
    )

  /**
   * Always returns Some, so an extractor pattern with five parts matches any instance; passthrough
   * fields are not part of the tuple.
   */
  def unapply(_item: FsckIncrementalInfo): _root_.scala.Option[scala.Tuple5[Int, _root_.scala.Option[RepositorySnapshot], _root_.scala.Option[Long], _root_.scala.Option[RepositorySnapshot], _root_.scala.Option[Seq[FsckObjectCheckCommand]]]] = _root_.scala.Some(_item.toTuple)


  /**
   * The read*Value helpers read only the value; the caller has already consumed the field header.
   */
  @inline private[thrift] def readVersionValue(_iprot: TProtocol): Int = {
    _iprot.readI32()
  }

  /**
   * write*Field wraps the value in a field header and end marker, while write*Value writes the
   * bare value. getFieldBlob uses only the latter because TFieldBlob keeps the header separately.
   */
  @inline private def writeVersionField(version_item: Int, _oprot: TProtocol): Unit = {
    _oprot.writeFieldBegin(VersionField)
    writeVersionValue(version_item, _oprot)
    _oprot.writeFieldEnd()
  }

  @inline private def writeVersionValue(version_item: Int, _oprot: TProtocol): Unit = {
    _oprot.writeI32(version_item)
  }


  /**
   * Delegates to RepositorySnapshot.decode, so a nested snapshot follows the same lazy-or-eager
   * choice as the outer struct.
   */
  @inline private[thrift] def readLimitDataSinceValue(_iprot: TProtocol): RepositorySnapshot = {
    RepositorySnapshot.decode(_iprot)
  }

  @inline private def writeLimitDataSinceField(limitDataSince_item: RepositorySnapshot, _oprot: TProtocol): Unit = {
    _oprot.writeFieldBegin(LimitDataSinceField)
    writeLimitDataSinceValue(limitDataSince_item, _oprot)
    _oprot.writeFieldEnd()
  }

  @inline private def writeLimitDataSinceValue(limitDataSince_item: RepositorySnapshot, _oprot: TProtocol): Unit = {
    limitDataSince_item.write(_oprot)
  }


  @inline private[thrift] def readLimitObjectsSinceValue(_iprot: TProtocol): Long = {
    _iprot.readI64()
  }

  @inline private def writeLimitObjectsSinceField(limitObjectsSince_item: Long, _oprot: TProtocol): Unit = {
    _oprot.writeFieldBegin(LimitObjectsSinceField)
    writeLimitObjectsSinceValue(limitObjectsSince_item, _oprot)
    _oprot.writeFieldEnd()
  }

  @inline private def writeLimitObjectsSinceValue(limitObjectsSince_item: Long, _oprot: TProtocol): Unit = {
    _oprot.writeI64(limitObjectsSince_item)
  }


  @inline private[thrift] def readLimitMetadataSinceValue(_iprot: TProtocol): RepositorySnapshot = {
    RepositorySnapshot.decode(_iprot)
  }

  @inline private def writeLimitMetadataSinceField(limitMetadataSince_item: RepositorySnapshot, _oprot: TProtocol): Unit = {
    _oprot.writeFieldBegin(LimitMetadataSinceField)
    writeLimitMetadataSinceValue(limitMetadataSince_item, _oprot)
    _oprot.writeFieldEnd()
  }

  @inline private def writeLimitMetadataSinceValue(limitMetadataSince_item: RepositorySnapshot, _oprot: TProtocol): Unit = {
    limitMetadataSince_item.write(_oprot)
  }

  /**
   * Reads the list header, then exactly that many struct elements. An empty list returns Nil
   * without allocating a buffer; otherwise the ArrayBuffer is sized up front, so a header size of
   * 3 gives capacity 3 and three decode calls. The element type in the header is not checked.
   */
  @inline private[thrift] def readObjectCommandsValue(_iprot: TProtocol): Seq[FsckObjectCheckCommand] = {
        val _list = _iprot.readListBegin()
      if (_list.size == 0) {
        _iprot.readListEnd()
        Nil
      } else {
        val _rv = new ArrayBuffer[FsckObjectCheckCommand](_list.size)
        var _i = 0
        while (_i < _list.size) {
          _rv += {
              FsckObjectCheckCommand.decode(_iprot)
            }
          _i += 1
        }
        _iprot.readListEnd()
        _rv
      }
  }

  @inline private def writeObjectCommandsField(objectCommands_item: Seq[FsckObjectCheckCommand], _oprot: TProtocol): Unit = {
    _oprot.writeFieldBegin(ObjectCommandsField)
    writeObjectCommandsValue(objectCommands_item, _oprot)
    _oprot.writeFieldEnd()
  }

  /**
   * The header declares STRUCT elements and a count taken from size before any element is written,
   * so a reader expects exactly that many structs to follow.
   */
  @inline private def writeObjectCommandsValue(objectCommands_item: Seq[FsckObjectCheckCommand], _oprot: TProtocol): Unit = {
    _oprot.writeListBegin(new TList(TType.STRUCT, objectCommands_item.size))
    objectCommands_item match {
              // IndexedSeq inputs use an index loop; other sequences such as List use foreach,
              // where indexed access would walk the list for every element.
              case _: IndexedSeq[_] =>
          var _i = 0
          val _size = objectCommands_item.size
          while (_i < _size) {
            val objectCommands_item_element = objectCommands_item(_i)
            objectCommands_item_element.write(_oprot)
            _i += 1
          }
              case _ => objectCommands_item.foreach { objectCommands_item_element =>
          objectCommands_item_element.write(_oprot)
        }
      }
    _oprot.writeListEnd()
  }

}

/**
 * Prefer to use the [[FsckIncrementalInfo$]] `apply` method to construct new instances.
 * 
 * And to define new instances, consider using [[FsckIncrementalInfo$.Immutable]] or creating an
 * implementation of the [[FsckIncrementalInfo]] trait that better suits your needs.
 */
trait FsckIncrementalInfo
  extends ThriftStruct
  with scala.Product5[Int, _root_.scala.Option[RepositorySnapshot], _root_.scala.Option[Long], _root_.scala.Option[RepositorySnapshot], _root_.scala.Option[Seq[FsckObjectCheckCommand]]]
  with HasThriftStructCodec3[FsckIncrementalInfo]
  with java.io.Serializable
{
  import FsckIncrementalInfo._

  /**
   * Abstract accessors. Immutable supplies them as constructor vals, LazyImmutable decodes one on
   * demand, and Proxy forwards them.
   */
  def version: Int
  def limitDataSince: _root_.scala.Option[RepositorySnapshot]
  def limitObjectsSince: _root_.scala.Option[Long]
  def limitMetadataSince: _root_.scala.Option[RepositorySnapshot]
  def objectCommands: _root_.scala.Option[Seq[FsckObjectCheckCommand]]

  /**
   * Defaults to empty; Immutable and LazyImmutable override it with the map they were built with.
   */
  def _passthroughFields: ImmutableMap[Short, TFieldBlob] = ImmutableMap.empty

  /**
   * Product5 view in declaration order (version first), not id order; equals, hashCode and
   * toString all read values through this view.
   */
  def _1: Int = version
  def _2: _root_.scala.Option[RepositorySnapshot] = limitDataSince
  def _3: _root_.scala.Option[Long] = limitObjectsSince
  def _4: _root_.scala.Option[RepositorySnapshot] = limitMetadataSince
  def _5: _root_.scala.Option[Seq[FsckObjectCheckCommand]] = objectCommands

  /**
   * Backs unapply; holds the five field values without the passthrough map.
   */
  def toTuple: _root_.scala.Tuple5[Int, _root_.scala.Option[RepositorySnapshot], _root_.scala.Option[Long], _root_.scala.Option[RepositorySnapshot], _root_.scala.Option[Seq[FsckObjectCheckCommand]]] = {
    (
      version,
      limitDataSince,
      limitObjectsSince,
      limitMetadataSince,
      objectCommands
    )
  }

  /**
   * Gets a field value encoded as a binary blob using TCompactProtocol.  If the specified field
   * is present in the passthrough map, that value is returned.  Otherwise, if the specified field
   * is known and set, then the field is serialized and returned.
   */
  def getFieldBlob(_fieldId: Short): _root_.scala.Option[TFieldBlob] = {
    // Lazy so that a lookup satisfied from the passthrough map allocates no buffer or protocol; 32
    // is only the starting capacity of the growable buffer.
    lazy val _buff = new TMemoryBuffer(32)
    lazy val _oprot = new TCompactProtocol(_buff)
    // The passthrough map is checked first, so a stored blob for the id is returned exactly as it
    // was received.
    _passthroughFields.get(_fieldId) match {
      case blob: _root_.scala.Some[TFieldBlob] => blob
      case _root_.scala.None => {
        val _fieldOpt: _root_.scala.Option[TField] =
          _fieldId match {
            // Version is a required Int, so id 3 always yields a blob; each optional field yields
            // None when unset, as does any unknown id.
            case 3 =>
              writeVersionValue(version, _oprot)
              _root_.scala.Some(FsckIncrementalInfo.VersionField)
            case 1 =>
              if (limitDataSince.isDefined) {
                writeLimitDataSinceValue(limitDataSince.get, _oprot)
                _root_.scala.Some(FsckIncrementalInfo.LimitDataSinceField)
              } else _root_.scala.None
            case 2 =>
              if (limitObjectsSince.isDefined) {
                writeLimitObjectsSinceValue(limitObjectsSince.get, _oprot)
                _root_.scala.Some(FsckIncrementalInfo.LimitObjectsSinceField)
              } else _root_.scala.None
            case 10 =>
              if (limitMetadataSince.isDefined) {
                writeLimitMetadataSinceValue(limitMetadataSince.get, _oprot)
                _root_.scala.Some(FsckIncrementalInfo.LimitMetadataSinceField)
              } else _root_.scala.None
            case 20 =>
              if (objectCommands.isDefined) {
                writeObjectCommandsValue(objectCommands.get, _oprot)
                _root_.scala.Some(FsckIncrementalInfo.ObjectCommandsField)
              } else _root_.scala.None
            case _ => _root_.scala.None
          }
        // Pairs the field's TField header with the compact-encoded value bytes written into the
        // buffer.
        _fieldOpt.map(field => TFieldBlob(field, Buf.ByteArray.Owned(_buff.getArray())))
      }
    }
  }

  /**
   * Collects TCompactProtocol-encoded field values according to `getFieldBlob` into a map.
   */
  def getFieldBlobs(ids: TraversableOnce[Short]): ImmutableMap[Short, TFieldBlob] =
    (ids flatMap { id => getFieldBlob(id).map { id -> _ } }).toMap

  /**
   * Sets a field using a TCompactProtocol-encoded binary blob.  If the field is a known
   * field, the blob is decoded and the field is set to the decoded value.  If the field
   * is unknown, then the blob will be stored in _passthroughFields.
   */
  def setField(_blob: TFieldBlob): FsckIncrementalInfo = {
    // Copies every current value into locals, replaces the one named by the blob's id, and builds
    // a new Immutable, so the receiver is unchanged.
    var version: Int = this.version
    var limitDataSince: _root_.scala.Option[RepositorySnapshot] = this.limitDataSince
    var limitObjectsSince: _root_.scala.Option[Long] = this.limitObjectsSince
    var limitMetadataSince: _root_.scala.Option[RepositorySnapshot] = this.limitMetadataSince
    var objectCommands: _root_.scala.Option[Seq[FsckObjectCheckCommand]] = this.objectCommands
    var _passthroughFields = this._passthroughFields
    _blob.id match {
      case 3 =>
        // _blob.read yields a protocol positioned on the blob's value, which the same read helpers
        // used by decode consume.
        version = readVersionValue(_blob.read)
      case 1 =>
        limitDataSince = _root_.scala.Some(readLimitDataSinceValue(_blob.read))
      case 2 =>
        limitObjectsSince = _root_.scala.Some(readLimitObjectsSinceValue(_blob.read))
      case 10 =>
        limitMetadataSince = _root_.scala.Some(readLimitMetadataSinceValue(_blob.read))
      case 20 =>
        objectCommands = _root_.scala.Some(readObjectCommandsValue(_blob.read))
      case _ =>
        // An unknown id is added to the passthrough map, replacing any blob already stored under
        // that id; known ids leave the map as it was.
        _passthroughFields += (_blob.id -> _blob)
    }
    new Immutable(
      version,
      limitDataSince,
      limitObjectsSince,
      limitMetadataSince,
      objectCommands,
      _passthroughFields
    )
  }

  /**
   * If the specified field is optional, it is set to None.  Otherwise, if the field is
   * known, it is reverted to its default value; if the field is unknown, it is removed
   * from the passthroughFields map, if present.
   */
  def unsetField(_fieldId: Short): FsckIncrementalInfo = {
    // Builds a new instance in the same way as setField, with one field cleared instead of set.
    var version: Int = this.version
    var limitDataSince: _root_.scala.Option[RepositorySnapshot] = this.limitDataSince
    var limitObjectsSince: _root_.scala.Option[Long] = this.limitObjectsSince
    var limitMetadataSince: _root_.scala.Option[RepositorySnapshot] = this.limitMetadataSince
    var objectCommands: _root_.scala.Option[Seq[FsckObjectCheckCommand]] = this.objectCommands

    _fieldId match {
      case 3 =>
        // The required version reverts to its default of 2 rather than becoming absent.
        version = 2
      case 1 =>
        limitDataSince = _root_.scala.None
      case 2 =>
        limitObjectsSince = _root_.scala.None
      case 10 =>
        limitMetadataSince = _root_.scala.None
      case 20 =>
        objectCommands = _root_.scala.None
      // An unknown id leaves every known field as it is; only the passthrough removal below
      // applies to it.
      case _ =>
    }
    // The removal runs for every id, so unsetting an unknown id drops its stored blob; for a known
    // id, the map normally has no entry to remove.
    new Immutable(
      version,
      limitDataSince,
      limitObjectsSince,
      limitMetadataSince,
      objectCommands,
      _passthroughFields - _fieldId
    )
  }

  /**
   * If the specified field is optional, it is set to None.  Otherwise, if the field is
   * known, it is reverted to its default value; if the field is unknown, it is removed
   * from the passthroughFields map, if present.
   */
  def unsetVersion: FsckIncrementalInfo = unsetField(3)

  /**
   * Each of these helpers passes its field's fixed id, matching the ids in the TField constants.
   */
  def unsetLimitDataSince: FsckIncrementalInfo = unsetField(1)

  def unsetLimitObjectsSince: FsckIncrementalInfo = unsetField(2)

  def unsetLimitMetadataSince: FsckIncrementalInfo = unsetField(10)

  def unsetObjectCommands: FsckIncrementalInfo = unsetField(20)


  /**
   * Emits version, then ids 1, 2, 10 and 20 when they are set, then the passthrough blobs, then
   * STOP.
   */
  override def write(_oprot: TProtocol): Unit = {
    FsckIncrementalInfo.validate(this)
    _oprot.writeStructBegin(Struct)
    writeVersionField(version, _oprot)
    if (limitDataSince.isDefined) writeLimitDataSinceField(limitDataSince.get, _oprot)
    if (limitObjectsSince.isDefined) writeLimitObjectsSinceField(limitObjectsSince.get, _oprot)
    if (limitMetadataSince.isDefined) writeLimitMetadataSinceField(limitMetadataSince.get, _oprot)
    if (objectCommands.isDefined) writeObjectCommandsField(objectCommands.get, _oprot)
    // Each blob writes its own header and value; their order follows the map's iteration order,
    // not the ids.
    if (_passthroughFields.nonEmpty) {
      _passthroughFields.values.foreach { _.write(_oprot) }
    }
    // The STOP marker is what ends the read loop in both decoders, so it must come after every
    // field.
    _oprot.writeFieldStop()
    _oprot.writeStructEnd()
  }

  /**
   * Every parameter defaults to the current value, including the passthrough map, so copy keeps
   * unknown fields unless told otherwise.
   */
  def copy(
    version: Int = this.version,
    limitDataSince: _root_.scala.Option[RepositorySnapshot] = this.limitDataSince,
    limitObjectsSince: _root_.scala.Option[Long] = this.limitObjectsSince,
    limitMetadataSince: _root_.scala.Option[RepositorySnapshot] = this.limitMetadataSince,
    objectCommands: _root_.scala.Option[Seq[FsckObjectCheckCommand]] = this.objectCommands,
    _passthroughFields: ImmutableMap[Short, TFieldBlob] = this._passthroughFields
  ): FsckIncrementalInfo =
    new Immutable(
      version,
      limitDataSince,
      limitObjectsSince,
      limitMetadataSince,
      objectCommands,
      _passthroughFields
    )

  /**
   * Any implementation can equal another; for example, a LazyImmutable and an Immutable with the
   * same values and passthrough fields compare equal.
   */
  override def canEqual(other: Any): Boolean = other.isInstanceOf[FsckIncrementalInfo]

  /**
   * Compares product elements pairwise, which forces the lazy limitObjectsSince of a
   * LazyImmutable.
   */
  private def _equals(x: FsckIncrementalInfo, y: FsckIncrementalInfo): Boolean =
      x.productArity == y.productArity &&
      x.productIterator.sameElements(y.productIterator)

  /**
   * Passthrough maps must also match, although hashCode ignores them; two structs that differ only
   * in unknown fields are therefore unequal but share a hash, which is consistent.
   */
  override def equals(other: Any): Boolean =
    canEqual(other) &&
      _equals(this, other.asInstanceOf[FsckIncrementalInfo]) &&
      _passthroughFields == other.asInstanceOf[FsckIncrementalInfo]._passthroughFields

  override def hashCode(): Int = _root_.scala.runtime.ScalaRunTime._hashCode(this)

  override def toString(): String = _root_.scala.runtime.ScalaRunTime._toString(this)

  /**
   * Must stay in step with the five cases in productElement and the order of toTuple.
   */
  override def productArity: Int = 5

  /**
   * Any index outside 0 to 4, including a negative one, throws IndexOutOfBoundsException.
   */
  override def productElement(n: Int): Any = n match {
    case 0 => this.version
    case 1 => this.limitDataSince
    case 2 => this.limitObjectsSince
    case 3 => this.limitMetadataSince
    case 4 => this.objectCommands
    case _ => throw new IndexOutOfBoundsException(n.toString())
  }

  override def productPrefix: String = "FsckIncrementalInfo"

  /**
   * Links each instance back to the companion codec, so generic code can encode or decode it
   * without naming the type.
   */
  def _codec: ThriftStructCodec3[FsckIncrementalInfo] = FsckIncrementalInfo
}
