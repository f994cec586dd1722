/*
 * Defines the RepositoryStat Thrift struct, made of six required counters under field ids 1–6 and
 * three optional ones under ids 7–9, and the companion codec that reads and writes it through a
 * TProtocol. Decoding takes one of two paths. For a LazyTProtocol, lazyDecode reads the required
 * fields at once, records only the byte offsets of the optional ones and builds a LazyImmutable
 * that can copy its source bytes back out unchanged. For any other protocol, eagerDecode reads
 * every field into an Immutable. Both paths throw on a wire type that disagrees with the field id
 * or on a missing required field, and they keep unknown ids as TFieldBlob passthrough entries that
 * write emits after the known fields. The update methods copy, setField and unsetField never
 * mutate; each returns a new Immutable.
 */
package i2.dedup.streaming.thrift

import com.twitter.io.Buf
import com.twitter.scrooge.{
  HasThriftStructCodec3,
  LazyTProtocol,
  TFieldBlob, ThriftStruct, ThriftStructCodec3, ThriftStructFieldInfo, ThriftStructMetaData}
import org.apache.thrift.protocol._
import org.apache.thrift.transport.TMemoryBuffer
import scala.collection.immutable.{Map => ImmutableMap}
import scala.collection.mutable.Builder
import scala.collection.Map


/**
 * Companion codec: encode, decode, apply and unapply all go through this object, and its field
 * descriptors and read/write helpers are shared with the trait below through `import
 * RepositoryStat._`.
 */
object RepositoryStat extends ThriftStructCodec3[RepositoryStat] with Serializable {
  /**
   * One shared empty passthrough map, used when decoding meets no unknown field, so that case
   * never allocates a map builder.
   */
  val NoPassthroughFields = ImmutableMap.empty[Short, TFieldBlob]
  /**
   * Struct descriptor handed to writeStructBegin; only its name is carried.
   */
  val Struct = new TStruct("RepositoryStat")
  /**
   * Each TField pairs a name, a wire type and an id. The id must match the case numbers in
   * lazyDecode, eagerDecode, getFieldBlob, setField and unsetField, because those dispatch on the
   * number and not on this object.
   */
  val MaxPageIdField = new TField("maxPageId", TType.I32, 1)
  /**
   * Manifests record the Scala value type of each field for the fieldInfos metadata; Int goes with
   * TType.I32 fields and Long with TType.I64 fields.
   */
  val MaxPageIdFieldManifest = implicitly[Manifest[Int]]
  val TotalPagesField = new TField("totalPages", TType.I32, 2)
  val TotalPagesFieldManifest = implicitly[Manifest[Int]]
  val DeletedPagesField = new TField("deletedPages", TType.I32, 3)
  val DeletedPagesFieldManifest = implicitly[Manifest[Int]]
  val NettoBytesField = new TField("nettoBytes", TType.I64, 4)
  val NettoBytesFieldManifest = implicitly[Manifest[Long]]
  val DeletedBytesField = new TField("deletedBytes", TType.I64, 5)
  val DeletedBytesFieldManifest = implicitly[Manifest[Long]]
  val DuplicateBytesField = new TField("duplicateBytes", TType.I64, 6)
  val DuplicateBytesFieldManifest = implicitly[Manifest[Long]]
  /**
   * Ids 7–9 are the optional fields: write emits them only when their Option is defined, and
   * decoding leaves them None or unread when absent.
   */
  val BruttoBytesField = new TField("bruttoBytes", TType.I64, 7)
  val BruttoBytesFieldManifest = implicitly[Manifest[Long]]
  val ObjectsCountField = new TField("objectsCount", TType.I32, 8)
  val ObjectsCountFieldManifest = implicitly[Manifest[Int]]
  val TotalBytesField = new TField("totalBytes", TType.I64, 9)
  val TotalBytesFieldManifest = implicitly[Manifest[Long]]

  /**
   * Field information in declaration order.
   */
  lazy val fieldInfos: scala.List[ThriftStructFieldInfo] = scala.List[ThriftStructFieldInfo](
    new ThriftStructFieldInfo(
      MaxPageIdField,
      false,
      true,
      MaxPageIdFieldManifest,
      _root_.scala.None,
      _root_.scala.None,
      ImmutableMap[String, String](),
      ImmutableMap[String, String](),
      Some(0), None
    ),
    new ThriftStructFieldInfo(
      TotalPagesField,
      false,
      true,
      TotalPagesFieldManifest,
      _root_.scala.None,
      _root_.scala.None,
      ImmutableMap[String, String](),
      ImmutableMap[String, String](),
      Some(0), None
    ),
    new ThriftStructFieldInfo(
      DeletedPagesField,
      false,
      true,
      DeletedPagesFieldManifest,
      _root_.scala.None,
      _root_.scala.None,
      ImmutableMap[String, String](),
      ImmutableMap[String, String](),
      Some(0), None
    ),
    new ThriftStructFieldInfo(
      NettoBytesField,
      false,
      true,
      NettoBytesFieldManifest,
      _root_.scala.None,
      _root_.scala.None,
      ImmutableMap[String, String](),
      ImmutableMap[String, String](),
      Some(0L), None
    ),
    new ThriftStructFieldInfo(
      DeletedBytesField,
      false,
      true,
      DeletedBytesFieldManifest,
      _root_.scala.None,
      _root_.scala.None,
      ImmutableMap[String, String](),
      ImmutableMap[String, String](),
      _root_.scala.None, None
    ),
    new ThriftStructFieldInfo(
      DuplicateBytesField,
      false,
      true,
      DuplicateBytesFieldManifest,
      _root_.scala.None,
      _root_.scala.None,
      ImmutableMap[String, String](),
      ImmutableMap[String, String](),
      Some(0L), None
    ),
    new ThriftStructFieldInfo(
      BruttoBytesField,
      true,
      false,
      BruttoBytesFieldManifest,
      _root_.scala.None,
      _root_.scala.None,
      ImmutableMap[String, String](),
      ImmutableMap[String, String](),
      _root_.scala.None, None
    ),
    new ThriftStructFieldInfo(
      ObjectsCountField,
      true,
      false,
      ObjectsCountFieldManifest,
      _root_.scala.None,
      _root_.scala.None,
      ImmutableMap[String, String](),
      ImmutableMap[String, String](),
      _root_.scala.None, None
    ),
    new ThriftStructFieldInfo(
      TotalBytesField,
      true,
      false,
      TotalBytesFieldManifest,
      _root_.scala.None,
      _root_.scala.None,
      ImmutableMap[String, String](),
      ImmutableMap[String, String](),
      _root_.scala.None, None
    )
  )

  /**
   * No struct-level annotations are attached, so metadata consumers see an empty map.
   */
  lazy val structAnnotations: ImmutableMap[String, String] =
    ImmutableMap[String, String]()

  /**
   * Checks that all required fields are non-null.
   */
  def validate(_item: RepositoryStat) {
  }

  /**
   * Rebuilds the record through Immutable's nine-argument constructor, which supplies an empty
   * passthrough map; any unknown fields kept from decoding are therefore dropped, and a later
   * write emits only ids 1–9. For example, a record decoded with an extra field 12 comes back
   * without it, while fields 1–9 keep their values.
   */
  def withoutPassthroughFields(original: RepositoryStat): RepositoryStat =
    // The `map { field => field }` calls on the Options are identity maps, so the optional values
    // pass through unchanged.
    new Immutable(
      maxPageId =
        original.maxPageId,
      totalPages =
        original.totalPages,
      deletedPages =
        original.deletedPages,
      nettoBytes =
        original.nettoBytes,
      deletedBytes =
        original.deletedBytes,
      duplicateBytes =
        original.duplicateBytes,
      bruttoBytes =
        original.bruttoBytes.map { field => field },
      objectsCount =
        original.objectsCount.map { field => field },
      totalBytes =
        original.totalBytes.map { field => field }
    )

  /**
   * Delegates to the record's own write, so the runtime class decides the output path; a
   * LazyImmutable written to a LazyTProtocol copies its raw bytes.
   */
  override def encode(_item: RepositoryStat, _oproto: TProtocol) { _item.write(_oproto) }

  /**
   * Reads required fields eagerly but keeps only offsets for optional ones, so their values are
   * decoded later and only if accessed. The returned LazyImmutable keeps the protocol, its buffer
   * and the struct's start and end offsets.
   */
  private[this] def lazyDecode(_iprot: LazyTProtocol): RepositoryStat = {

    // Each required field starts at zero with a `_got_` flag set to false; the flag, not the
    // value, proves the field arrived, because zero is also a valid wire value.
    var maxPageId: Int = 0
    var _got_maxPageId = false
    var totalPages: Int = 0
    var _got_totalPages = false
    var deletedPages: Int = 0
    var _got_deletedPages = false
    var nettoBytes: Long = 0L
    var _got_nettoBytes = false
    var deletedBytes: Long = 0L
    var _got_deletedBytes = false
    var duplicateBytes: Long = 0L
    var _got_duplicateBytes = false


    // -1 means the optional field was not on the wire; otherwise the value is the position of the
    // encoded value inside `_iprot.buffer`, where LazyImmutable will later decode it.
    var bruttoBytesOffset: Int = -1
    var objectsCountOffset: Int = -1
    var totalBytesOffset: Int = -1
    // Stays null until the first unknown field id, so records with no extra fields skip building a
    // map.
    var _passthroughFields: Builder[(Short, TFieldBlob), ImmutableMap[Short, TFieldBlob]] = null
    var _done = false
    // Taken before readStructBegin, so the range from here to the final offset covers the whole
    // encoded struct, including its stop marker.
    val _start_offset = _iprot.offset

    // Reads field headers until the STOP type; field order on the wire does not matter, and a
    // repeated id simply overwrites the earlier value or offset.
    _iprot.readStructBegin()
    while (!_done) {
      val _field = _iprot.readFieldBegin()
      if (_field.`type` == TType.STOP) {
        _done = true
      } else {
        // Dispatch is by numeric field id, as listed in the TField constants above.
        _field.id match {
          case 1 =>
            _field.`type` match {
              case TType.I32 =>
                maxPageId = readMaxPageIdValue(_iprot)
                _got_maxPageId = true
              // Any wire type other than the expected one aborts decoding with a
              // TProtocolException naming both types; nothing is skipped or converted.
              case _actualType =>
                val _expectedType = TType.I32
                throw new TProtocolException(
                  "Received wrong type for field 'maxPageId' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
            }
          case 2 =>
            _field.`type` match {
              case TType.I32 =>
                totalPages = readTotalPagesValue(_iprot)
                _got_totalPages = true
              case _actualType =>
                val _expectedType = TType.I32
                throw new TProtocolException(
                  "Received wrong type for field 'totalPages' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
            }
          case 3 =>
            _field.`type` match {
              case TType.I32 =>
                deletedPages = readDeletedPagesValue(_iprot)
                _got_deletedPages = true
              case _actualType =>
                val _expectedType = TType.I32
                throw new TProtocolException(
                  "Received wrong type for field 'deletedPages' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
            }
          case 4 =>
            _field.`type` match {
              case TType.I64 =>
                nettoBytes = readNettoBytesValue(_iprot)
                _got_nettoBytes = true
              case _actualType =>
                val _expectedType = TType.I64
                throw new TProtocolException(
                  "Received wrong type for field 'nettoBytes' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
            }
          case 5 =>
            _field.`type` match {
              case TType.I64 =>
                deletedBytes = readDeletedBytesValue(_iprot)
                _got_deletedBytes = true
              case _actualType =>
                val _expectedType = TType.I64
                throw new TProtocolException(
                  "Received wrong type for field 'deletedBytes' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
            }
          case 6 =>
            _field.`type` match {
              case TType.I64 =>
                duplicateBytes = readDuplicateBytesValue(_iprot)
                _got_duplicateBytes = true
              case _actualType =>
                val _expectedType = TType.I64
                throw new TProtocolException(
                  "Received wrong type for field 'duplicateBytes' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
            }
          case 7 =>
            _field.`type` match {
              case TType.I64 =>
                // offsetSkipI64 returns where the value starts and moves the protocol past it
                // without building a Long, so an unread optional costs only the skip.
                bruttoBytesOffset = _iprot.offsetSkipI64()
              case _actualType =>
                val _expectedType = TType.I64
                throw new TProtocolException(
                  "Received wrong type for field 'bruttoBytes' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
            }
          case 8 =>
            _field.`type` match {
              case TType.I32 =>
                // Same as bruttoBytes but for a 32-bit value: the offset is stored and the bytes
                // are skipped.
                objectsCountOffset = _iprot.offsetSkipI32()
              case _actualType =>
                val _expectedType = TType.I32
                throw new TProtocolException(
                  "Received wrong type for field 'objectsCount' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
            }
          case 9 =>
            _field.`type` match {
              case TType.I64 =>
                totalBytesOffset = _iprot.offsetSkipI64()
              case _actualType =>
                val _expectedType = TType.I64
                throw new TProtocolException(
                  "Received wrong type for field 'totalBytes' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
            }
          // Unknown ids are read whole as TFieldBlob and kept; a repeated unknown id is added to
          // the builder again, and in the resulting immutable map the last value wins.
          case _ =>
            if (_passthroughFields == null)
              _passthroughFields = ImmutableMap.newBuilder[Short, TFieldBlob]
            _passthroughFields += (_field.id -> TFieldBlob.read(_field, _iprot))
        }
        // Closes every non-STOP field, including unknown ones, so the protocol stays aligned for
        // the next header.
        _iprot.readFieldEnd()
      }
    }
    // After this call, `_iprot.offset` marks the end of the struct and is used as the end of the
    // raw byte range.
    _iprot.readStructEnd()

    // The required-field checks run in id order, so when several fields are missing, the exception
    // names the lowest id among them.
    if (!_got_maxPageId)
      throw new TProtocolException("Required field 'maxPageId' was not found in serialized data for struct RepositoryStat")
    if (!_got_totalPages)
      throw new TProtocolException("Required field 'totalPages' was not found in serialized data for struct RepositoryStat")
    if (!_got_deletedPages)
      throw new TProtocolException("Required field 'deletedPages' was not found in serialized data for struct RepositoryStat")
    if (!_got_nettoBytes)
      throw new TProtocolException("Required field 'nettoBytes' was not found in serialized data for struct RepositoryStat")
    if (!_got_deletedBytes)
      throw new TProtocolException("Required field 'deletedBytes' was not found in serialized data for struct RepositoryStat")
    if (!_got_duplicateBytes)
      throw new TProtocolException("Required field 'duplicateBytes' was not found in serialized data for struct RepositoryStat")
    // The start and end offsets let write copy the original bytes verbatim, and the three offsets
    // drive the lazy optional accessors.
    new LazyImmutable(
      _iprot,
      _iprot.buffer,
      _start_offset,
      _iprot.offset,
      maxPageId,
      totalPages,
      deletedPages,
      nettoBytes,
      deletedBytes,
      duplicateBytes,
      bruttoBytesOffset,
      objectsCountOffset,
      totalBytesOffset,
      if (_passthroughFields == null)
  NoPassthroughFields
      else
  _passthroughFields.result()
    )
  }

  /**
   * Chooses the decoding path by protocol class: only a LazyTProtocol gets offset-based lazy
   * decoding, and any other TProtocol is decoded fully.
   */
  override def decode(_iprot: TProtocol): RepositoryStat =
    _iprot match {
      case i: LazyTProtocol => lazyDecode(i)
      case i => eagerDecode(i)
    }

  /**
   * Reads every field, optional ones included, into plain values and returns an Immutable with no
   * link back to the input buffer.
   */
  private[thrift] def eagerDecode(_iprot: TProtocol): RepositoryStat = {
    var maxPageId: Int = 0
    var _got_maxPageId = false
    var totalPages: Int = 0
    var _got_totalPages = false
    var deletedPages: Int = 0
    var _got_deletedPages = false
    var nettoBytes: Long = 0L
    var _got_nettoBytes = false
    var deletedBytes: Long = 0L
    var _got_deletedBytes = false
    var duplicateBytes: Long = 0L
    var _got_duplicateBytes = false
    // Optional fields start as None and become Some only when their id appears with the right
    // type.
    var bruttoBytes: _root_.scala.Option[Long] = _root_.scala.None
    var objectsCount: _root_.scala.Option[Int] = _root_.scala.None
    var totalBytes: _root_.scala.Option[Long] = _root_.scala.None
    var _passthroughFields: Builder[(Short, TFieldBlob), ImmutableMap[Short, TFieldBlob]] = null
    var _done = false

    _iprot.readStructBegin()
    while (!_done) {
      val _field = _iprot.readFieldBegin()
      // A STOP header ends the loop; nothing after it in this struct is read.
      if (_field.`type` == TType.STOP) {
        _done = true
      } else {
        _field.id match {
          case 1 =>
            _field.`type` match {
              case TType.I32 =>
                maxPageId = readMaxPageIdValue(_iprot)
                _got_maxPageId = true
              case _actualType =>
                val _expectedType = TType.I32
                throw new TProtocolException(
                  "Received wrong type for field 'maxPageId' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
            }
          case 2 =>
            _field.`type` match {
              case TType.I32 =>
                totalPages = readTotalPagesValue(_iprot)
                _got_totalPages = true
              case _actualType =>
                val _expectedType = TType.I32
                throw new TProtocolException(
                  "Received wrong type for field 'totalPages' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
            }
          case 3 =>
            _field.`type` match {
              case TType.I32 =>
                deletedPages = readDeletedPagesValue(_iprot)
                _got_deletedPages = true
              case _actualType =>
                val _expectedType = TType.I32
                throw new TProtocolException(
                  "Received wrong type for field 'deletedPages' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
            }
          case 4 =>
            _field.`type` match {
              case TType.I64 =>
                nettoBytes = readNettoBytesValue(_iprot)
                _got_nettoBytes = true
              case _actualType =>
                val _expectedType = TType.I64
                throw new TProtocolException(
                  "Received wrong type for field 'nettoBytes' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
            }
          case 5 =>
            _field.`type` match {
              case TType.I64 =>
                deletedBytes = readDeletedBytesValue(_iprot)
                _got_deletedBytes = true
              case _actualType =>
                val _expectedType = TType.I64
                throw new TProtocolException(
                  "Received wrong type for field 'deletedBytes' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
            }
          case 6 =>
            _field.`type` match {
              case TType.I64 =>
                duplicateBytes = readDuplicateBytesValue(_iprot)
                _got_duplicateBytes = true
              case _actualType =>
                val _expectedType = TType.I64
                throw new TProtocolException(
                  "Received wrong type for field 'duplicateBytes' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
            }
          case 7 =>
            _field.`type` match {
              case TType.I64 =>
                // The value is decoded at once here, unlike lazyDecode, which only records where
                // it sits.
                bruttoBytes = _root_.scala.Some(readBruttoBytesValue(_iprot))
              case _actualType =>
                val _expectedType = TType.I64
                throw new TProtocolException(
                  "Received wrong type for field 'bruttoBytes' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
            }
          case 8 =>
            _field.`type` match {
              case TType.I32 =>
                objectsCount = _root_.scala.Some(readObjectsCountValue(_iprot))
              case _actualType =>
                val _expectedType = TType.I32
                throw new TProtocolException(
                  "Received wrong type for field 'objectsCount' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
            }
          case 9 =>
            _field.`type` match {
              case TType.I64 =>
                totalBytes = _root_.scala.Some(readTotalBytesValue(_iprot))
              case _actualType =>
                val _expectedType = TType.I64
                throw new TProtocolException(
                  "Received wrong type for field 'totalBytes' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
            }
          // Unknown ids become passthrough blobs so a later write can emit them again.
          case _ =>
            if (_passthroughFields == null)
              _passthroughFields = ImmutableMap.newBuilder[Short, TFieldBlob]
            _passthroughFields += (_field.id -> TFieldBlob.read(_field, _iprot))
        }
        // Called after each field, unknown ones included, before the next header is read.
        _iprot.readFieldEnd()
      }
    }
    _iprot.readStructEnd()

    // Same ordered required-field checks as in lazyDecode; optional fields are never checked.
    if (!_got_maxPageId)
      throw new TProtocolException("Required field 'maxPageId' was not found in serialized data for struct RepositoryStat")
    if (!_got_totalPages)
      throw new TProtocolException("Required field 'totalPages' was not found in serialized data for struct RepositoryStat")
    if (!_got_deletedPages)
      throw new TProtocolException("Required field 'deletedPages' was not found in serialized data for struct RepositoryStat")
    if (!_got_nettoBytes)
      throw new TProtocolException("Required field 'nettoBytes' was not found in serialized data for struct RepositoryStat")
    if (!_got_deletedBytes)
      throw new TProtocolException("Required field 'deletedBytes' was not found in serialized data for struct RepositoryStat")
    if (!_got_duplicateBytes)
      throw new TProtocolException("Required field 'duplicateBytes' was not found in serialized data for struct RepositoryStat")
    // The ten-argument primary constructor carries either the shared empty map or the built
    // passthrough map.
    new Immutable(
      maxPageId,
      totalPages,
      deletedPages,
      nettoBytes,
      deletedBytes,
      duplicateBytes,
      bruttoBytes,
      objectsCount,
      totalBytes,
      if (_passthroughFields == null)
        NoPassthroughFields
      else
        _passthroughFields.result()
    )
  }

  /**
   * Factory with zero defaults for the required counters and None for the optional ones, except
   * deletedBytes, which has no default and must always be passed; for example,
   * `RepositoryStat(deletedBytes = 5L)` yields zeros for ids 1–4 and 6, 5 for deletedBytes, and
   * None for ids 7–9.
   */
  def apply(
    maxPageId: Int = 0,
    totalPages: Int = 0,
    deletedPages: Int = 0,
    nettoBytes: Long = 0L,
    deletedBytes: Long,
    duplicateBytes: Long = 0L,
    bruttoBytes: _root_.scala.Option[Long] = _root_.scala.None,
    objectsCount: _root_.scala.Option[Int] = _root_.scala.None,
    totalBytes: _root_.scala.Option[Long] = _root_.scala.None
  ): RepositoryStat =
    // Uses the nine-argument constructor, so records built here start with no passthrough fields.
    new Immutable(
      maxPageId,
      totalPages,
      deletedPages,
      nettoBytes,
      deletedBytes,
      duplicateBytes,
      bruttoBytes,
      objectsCount,
      totalBytes
    )

  /**
   * Pattern-match support; the tuple order is field id order 1–9, as produced by toTuple.
   */
  def unapply(_item: RepositoryStat): _root_.scala.Option[_root_.scala.Tuple9[Int, Int, Int, Long, Long, Long, _root_.scala.Option[Long], _root_.scala.Option[Int], _root_.scala.Option[Long]]] = _root_.scala.Some(_item.toTuple)


  /**
   * The read helpers are package-visible because decoding and setField both use them; each one
   * reads a bare value with no field header.
   */
  @inline private[thrift] def readMaxPageIdValue(_iprot: TProtocol): Int = {
    _iprot.readI32()
  }

  /**
   * Writes a complete field (header, value, end); write uses these `...Field` helpers.
   */
  @inline private def writeMaxPageIdField(maxPageId_item: Int, _oprot: TProtocol) {
    _oprot.writeFieldBegin(MaxPageIdField)
    writeMaxPageIdValue(maxPageId_item, _oprot)
    _oprot.writeFieldEnd()
  }

  /**
   * Writes only the value with no header; getFieldBlob uses the `...Value` form because a
   * TFieldBlob stores the TField separately from its bytes.
   */
  @inline private def writeMaxPageIdValue(maxPageId_item: Int, _oprot: TProtocol) {
    _oprot.writeI32(maxPageId_item)
  }

  @inline private[thrift] def readTotalPagesValue(_iprot: TProtocol): Int = {
    _iprot.readI32()
  }

  @inline private def writeTotalPagesField(totalPages_item: Int, _oprot: TProtocol) {
    _oprot.writeFieldBegin(TotalPagesField)
    writeTotalPagesValue(totalPages_item, _oprot)
    _oprot.writeFieldEnd()
  }

  @inline private def writeTotalPagesValue(totalPages_item: Int, _oprot: TProtocol) {
    _oprot.writeI32(totalPages_item)
  }

  @inline private[thrift] def readDeletedPagesValue(_iprot: TProtocol): Int = {
    _iprot.readI32()
  }

  @inline private def writeDeletedPagesField(deletedPages_item: Int, _oprot: TProtocol) {
    _oprot.writeFieldBegin(DeletedPagesField)
    writeDeletedPagesValue(deletedPages_item, _oprot)
    _oprot.writeFieldEnd()
  }

  @inline private def writeDeletedPagesValue(deletedPages_item: Int, _oprot: TProtocol) {
    _oprot.writeI32(deletedPages_item)
  }

  @inline private[thrift] def readNettoBytesValue(_iprot: TProtocol): Long = {
    _iprot.readI64()
  }

  @inline private def writeNettoBytesField(nettoBytes_item: Long, _oprot: TProtocol) {
    _oprot.writeFieldBegin(NettoBytesField)
    writeNettoBytesValue(nettoBytes_item, _oprot)
    _oprot.writeFieldEnd()
  }

  @inline private def writeNettoBytesValue(nettoBytes_item: Long, _oprot: TProtocol) {
    _oprot.writeI64(nettoBytes_item)
  }

  @inline private[thrift] def readDeletedBytesValue(_iprot: TProtocol): Long = {
    _iprot.readI64()
  }

  @inline private def writeDeletedBytesField(deletedBytes_item: Long, _oprot: TProtocol) {
    _oprot.writeFieldBegin(DeletedBytesField)
    writeDeletedBytesValue(deletedBytes_item, _oprot)
    _oprot.writeFieldEnd()
  }

  @inline private def writeDeletedBytesValue(deletedBytes_item: Long, _oprot: TProtocol) {
    _oprot.writeI64(deletedBytes_item)
  }

  @inline private[thrift] def readDuplicateBytesValue(_iprot: TProtocol): Long = {
    _iprot.readI64()
  }

  @inline private def writeDuplicateBytesField(duplicateBytes_item: Long, _oprot: TProtocol) {
    _oprot.writeFieldBegin(DuplicateBytesField)
    writeDuplicateBytesValue(duplicateBytes_item, _oprot)
    _oprot.writeFieldEnd()
  }

  @inline private def writeDuplicateBytesValue(duplicateBytes_item: Long, _oprot: TProtocol) {
    _oprot.writeI64(duplicateBytes_item)
  }

  /**
   * Reader for the first optional field; callers wrap the result in Some, so an absent field is
   * never read here.
   */
  @inline private[thrift] def readBruttoBytesValue(_iprot: TProtocol): Long = {
    _iprot.readI64()
  }

  /**
   * Reached only when bruttoBytes is defined, since write tests isDefined first.
   */
  @inline private def writeBruttoBytesField(bruttoBytes_item: Long, _oprot: TProtocol) {
    _oprot.writeFieldBegin(BruttoBytesField)
    writeBruttoBytesValue(bruttoBytes_item, _oprot)
    _oprot.writeFieldEnd()
  }

  @inline private def writeBruttoBytesValue(bruttoBytes_item: Long, _oprot: TProtocol) {
    _oprot.writeI64(bruttoBytes_item)
  }

  @inline private[thrift] def readObjectsCountValue(_iprot: TProtocol): Int = {
    _iprot.readI32()
  }

  @inline private def writeObjectsCountField(objectsCount_item: Int, _oprot: TProtocol) {
    _oprot.writeFieldBegin(ObjectsCountField)
    writeObjectsCountValue(objectsCount_item, _oprot)
    _oprot.writeFieldEnd()
  }

  @inline private def writeObjectsCountValue(objectsCount_item: Int, _oprot: TProtocol) {
    _oprot.writeI32(objectsCount_item)
  }

  @inline private[thrift] def readTotalBytesValue(_iprot: TProtocol): Long = {
    _iprot.readI64()
  }

  /**
   * As with the other optional writers, this runs only when totalBytes is Some.
   */
  @inline private def writeTotalBytesField(totalBytes_item: Long, _oprot: TProtocol) {
    _oprot.writeFieldBegin(TotalBytesField)
    writeTotalBytesValue(totalBytes_item, _oprot)
    _oprot.writeFieldEnd()
  }

  @inline private def writeTotalBytesValue(totalBytes_item: Long, _oprot: TProtocol) {
    _oprot.writeI64(totalBytes_item)
  }


  /**
   * Codec object for the Immutable class; it reuses RepositoryStat's decode (so lazy or eager
   * selection still applies) and its metadata.
   */
  object Immutable extends ThriftStructCodec3[RepositoryStat] with Serializable {
    override def encode(_item: RepositoryStat, _oproto: TProtocol) { _item.write(_oproto) }
    override def decode(_iprot: TProtocol): RepositoryStat = RepositoryStat.decode(_iprot)
    override lazy val metaData: ThriftStructMetaData[RepositoryStat] = RepositoryStat.metaData
  }

  /**
   * The default read-only implementation of RepositoryStat.  You typically should not need to
   * directly reference this class; instead, use the RepositoryStat.apply method to construct
   * new instances.
   */
  class Immutable(
      val maxPageId: Int,
      val totalPages: Int,
      val deletedPages: Int,
      val nettoBytes: Long,
      val deletedBytes: Long,
      val duplicateBytes: Long,
      val bruttoBytes: _root_.scala.Option[Long],
      val objectsCount: _root_.scala.Option[Int],
      val totalBytes: _root_.scala.Option[Long],
      override val _passthroughFields: ImmutableMap[Short, TFieldBlob])
    extends RepositoryStat {
    /**
     * Convenience constructor matching apply's parameters; it fills the passthrough map with an
     * empty map so callers need not pass one.
     */
    def this(
      maxPageId: Int = 0,
      totalPages: Int = 0,
      deletedPages: Int = 0,
      nettoBytes: Long = 0L,
      deletedBytes: Long,
      duplicateBytes: Long = 0L,
      bruttoBytes: _root_.scala.Option[Long] = _root_.scala.None,
      objectsCount: _root_.scala.Option[Int] = _root_.scala.None,
      totalBytes: _root_.scala.Option[Long] = _root_.scala.None
    ) = this(
      maxPageId,
      totalPages,
      deletedPages,
      nettoBytes,
      deletedBytes,
      duplicateBytes,
      bruttoBytes,
      objectsCount,
      totalBytes,
      Map.empty
    )
  }

  /**
   * This Immutable implementation is specialized for when a record is being lazily-decoded.
   * Note that in this situation, the _passthroughFields member variable is redundant, since
   * we can just skip the undecoded fields and then re-read them directly in the output proto
   * if we're being written out.
   */
  private[this] class LazyImmutable(
      _proto: LazyTProtocol,
      _buf: Array[Byte],
      _start_offset: Int,
      _end_offset: Int,
      override val maxPageId: Int,
      override val totalPages: Int,
      override val deletedPages: Int,
      override val nettoBytes: Long,
      override val deletedBytes: Long,
      override val duplicateBytes: Long,
      bruttoBytesOffset: Int,
      objectsCountOffset: Int,
      totalBytesOffset: Int,
      override val _passthroughFields: ImmutableMap[Short, TFieldBlob])
    extends RepositoryStat {

    /**
     * When the target is a LazyTProtocol, the bytes between the start and end offsets are copied
     * as they are, with no re-encoding; this also reproduces unknown fields, since they lie inside
     * that range. Any other protocol falls back to the trait's field-by-field write.
     */
    override def write(_oprot: TProtocol) {
      _oprot match {
        case i: LazyTProtocol => i.writeRaw(_buf, _start_offset, _end_offset - _start_offset)
        case _ => super.write(_oprot)
      }
    }

    /**
     * Decoded from the shared buffer at the stored offset on first access and then cached; -1
     * gives None without touching the buffer.
     */
    lazy val bruttoBytes: _root_.scala.Option[Long] = if (bruttoBytesOffset == -1) None else {      val _bruttoBytes = _proto.decodeI64(_buf, bruttoBytesOffset)
      Some(_bruttoBytes)
    }
    /**
     * 32-bit counterpart of bruttoBytes, decoded with decodeI32 at its recorded offset.
     */
    lazy val objectsCount: _root_.scala.Option[Int] = if (objectsCountOffset == -1) None else {      val _objectsCount = _proto.decodeI32(_buf, objectsCountOffset)
      Some(_objectsCount)
    }
    /**
     * Same lazy scheme as the other two optional fields.
     */
    lazy val totalBytes: _root_.scala.Option[Long] = if (totalBytesOffset == -1) None else {      val _totalBytes = _proto.decodeI64(_buf, totalBytesOffset)
      Some(_totalBytes)
    }

    /**
     * The hash is computed once and cached. Computing it reads every product element, which forces
     * all three lazy optional fields to decode.
     */
    override lazy val hashCode: Int = super.hashCode()
  }

  /**
   * Forwards every field accessor and the passthrough map to a wrapped record. A subclass supplies
   * `_underlying_RepositoryStat` and can override selected accessors to change what write, equals
   * and the other trait methods see.
   */
  trait Proxy extends RepositoryStat {
    protected def _underlying_RepositoryStat: RepositoryStat
    override def maxPageId: Int = _underlying_RepositoryStat.maxPageId
    override def totalPages: Int = _underlying_RepositoryStat.totalPages
    override def deletedPages: Int = _underlying_RepositoryStat.deletedPages
    override def nettoBytes: Long = _underlying_RepositoryStat.nettoBytes
    override def deletedBytes: Long = _underlying_RepositoryStat.deletedBytes
    override def duplicateBytes: Long = _underlying_RepositoryStat.duplicateBytes
    override def bruttoBytes: _root_.scala.Option[Long] = _underlying_RepositoryStat.bruttoBytes
    override def objectsCount: _root_.scala.Option[Int] = _underlying_RepositoryStat.objectsCount
    override def totalBytes: _root_.scala.Option[Long] = _underlying_RepositoryStat.totalBytes
    override def _passthroughFields = _underlying_RepositoryStat._passthroughFields
  }
}

/**
 * Read-only view of the struct. The members here work only through the nine abstract accessors and
 * `_passthroughFields`, so Immutable, LazyImmutable and Proxy share the same serialization, update
 * and equality behaviour.
 */
trait RepositoryStat
  extends ThriftStruct
  with scala.Product9[Int, Int, Int, Long, Long, Long, _root_.scala.Option[Long], _root_.scala.Option[Int], _root_.scala.Option[Long]]
  with HasThriftStructCodec3[RepositoryStat]
  with java.io.Serializable
{
  import RepositoryStat._

  def maxPageId: Int
  def totalPages: Int
  def deletedPages: Int
  def nettoBytes: Long
  def deletedBytes: Long
  def duplicateBytes: Long
  def bruttoBytes: _root_.scala.Option[Long]
  def objectsCount: _root_.scala.Option[Int]
  def totalBytes: _root_.scala.Option[Long]

  /**
   * Empty unless an implementation overrides it with fields decoded from unknown ids.
   */
  def _passthroughFields: ImmutableMap[Short, TFieldBlob] = ImmutableMap.empty

  /**
   * The Product9 slots follow field ids 1–9 in order; productElement below uses the same order
   * starting from index 0.
   */
  def _1 = maxPageId
  def _2 = totalPages
  def _3 = deletedPages
  def _4 = nettoBytes
  def _5 = deletedBytes
  def _6 = duplicateBytes
  def _7 = bruttoBytes
  def _8 = objectsCount
  def _9 = totalBytes

  /**
   * Snapshot of the nine fields in id order, used by unapply.
   */
  def toTuple: _root_.scala.Tuple9[Int, Int, Int, Long, Long, Long, _root_.scala.Option[Long], _root_.scala.Option[Int], _root_.scala.Option[Long]] = {
    (
      maxPageId,
      totalPages,
      deletedPages,
      nettoBytes,
      deletedBytes,
      duplicateBytes,
      bruttoBytes,
      objectsCount,
      totalBytes
    )
  }

  /**
   * Gets a field value encoded as a binary blob using TCompactProtocol.  If the specified field
   * is present in the passthrough map, that value is returned.  Otherwise, if the specified field
   * is known and has a value, then the field is serialized and returned.
   */
  def getFieldBlob(_fieldId: Short): _root_.scala.Option[TFieldBlob] = {
    // Both are lazy, so no buffer is allocated when the id is found in the passthrough map or
    // names an absent or unknown field.
    lazy val _buff = new TMemoryBuffer(32)
    lazy val _oprot = new TCompactProtocol(_buff)
    // Passthrough entries take precedence, so a blob stored under a known id would be returned
    // instead of the field's own value.
    _passthroughFields.get(_fieldId) match {
      case blob: _root_.scala.Some[TFieldBlob] => blob
      case _root_.scala.None =>
        val _fieldOpt: _root_.scala.Option[TField] =
          _fieldId match {
            case 1 =>
              writeMaxPageIdValue(maxPageId, _oprot)
              _root_.scala.Some(MaxPageIdField)
            case 2 =>
              writeTotalPagesValue(totalPages, _oprot)
              _root_.scala.Some(TotalPagesField)
            case 3 =>
              writeDeletedPagesValue(deletedPages, _oprot)
              _root_.scala.Some(DeletedPagesField)
            case 4 =>
              writeNettoBytesValue(nettoBytes, _oprot)
              _root_.scala.Some(NettoBytesField)
            case 5 =>
              writeDeletedBytesValue(deletedBytes, _oprot)
              _root_.scala.Some(DeletedBytesField)
            case 6 =>
              writeDuplicateBytesValue(duplicateBytes, _oprot)
              _root_.scala.Some(DuplicateBytesField)
            // An optional field set to None yields no blob, and nothing is written to the buffer.
            case 7 =>
              if (bruttoBytes.isDefined) {
                writeBruttoBytesValue(bruttoBytes.get, _oprot)
                _root_.scala.Some(BruttoBytesField)
              } else {
                _root_.scala.None
              }
            case 8 =>
              if (objectsCount.isDefined) {
                writeObjectsCountValue(objectsCount.get, _oprot)
                _root_.scala.Some(ObjectsCountField)
              } else {
                _root_.scala.None
              }
            case 9 =>
              if (totalBytes.isDefined) {
                writeTotalBytesValue(totalBytes.get, _oprot)
                _root_.scala.Some(TotalBytesField)
              } else {
                _root_.scala.None
              }
            // Ids outside 1–9 that are not in the passthrough map yield None.
            case _ => _root_.scala.None
          }
        _fieldOpt match {
          case _root_.scala.Some(_field) =>
            // Pairs the field's TField with the compact-encoded bytes taken from the buffer's
            // backing array.
            _root_.scala.Some(TFieldBlob(_field, Buf.ByteArray.Owned(_buff.getArray)))
          case _root_.scala.None =>
            _root_.scala.None
        }
    }
  }

  /**
   * Collects the blobs of the given field ids (see getFieldBlob) into a map; ids without a
   * blob are left out.
   */
  def getFieldBlobs(ids: TraversableOnce[Short]): ImmutableMap[Short, TFieldBlob] =
    (ids flatMap { id => getFieldBlob(id) map { id -> _ } }).toMap

  /**
   * Returns a copy with the field decoded from the TFieldBlob set; blobs of unknown fields
   * are added to _passthroughFields.
   */
  def setField(_blob: TFieldBlob): RepositoryStat = {
    // Starts from the current values, so only the field named by the blob changes in the returned
    // copy.
    var maxPageId: Int = this.maxPageId
    var totalPages: Int = this.totalPages
    var deletedPages: Int = this.deletedPages
    var nettoBytes: Long = this.nettoBytes
    var deletedBytes: Long = this.deletedBytes
    var duplicateBytes: Long = this.duplicateBytes
    var bruttoBytes: _root_.scala.Option[Long] = this.bruttoBytes
    var objectsCount: _root_.scala.Option[Int] = this.objectsCount
    var totalBytes: _root_.scala.Option[Long] = this.totalBytes
    // Rebinding `+=` on this immutable map builds a new map, leaving this record's own map
    // unchanged.
    var _passthroughFields = this._passthroughFields
    _blob.id match {
      case 1 =>
        // `_blob.read` yields a protocol over the blob's stored value, which the matching read
        // helper decodes.
        maxPageId = readMaxPageIdValue(_blob.read)
      case 2 =>
        totalPages = readTotalPagesValue(_blob.read)
      case 3 =>
        deletedPages = readDeletedPagesValue(_blob.read)
      case 4 =>
        nettoBytes = readNettoBytesValue(_blob.read)
      case 5 =>
        deletedBytes = readDeletedBytesValue(_blob.read)
      case 6 =>
        duplicateBytes = readDuplicateBytesValue(_blob.read)
      case 7 =>
        // Setting an optional field always makes it Some, even if it was None before.
        bruttoBytes = _root_.scala.Some(readBruttoBytesValue(_blob.read))
      case 8 =>
        objectsCount = _root_.scala.Some(readObjectsCountValue(_blob.read))
      case 9 =>
        totalBytes = _root_.scala.Some(readTotalBytesValue(_blob.read))
      // An unknown id is added to the passthrough map; if the id is already there, the new blob
      // replaces the old one.
      case _ => _passthroughFields += (_blob.id -> _blob)
    }
    // Always returns a fresh Immutable, even when the source was lazy or a Proxy.
    new Immutable(
      maxPageId,
      totalPages,
      deletedPages,
      nettoBytes,
      deletedBytes,
      duplicateBytes,
      bruttoBytes,
      objectsCount,
      totalBytes,
      _passthroughFields
    )
  }

  /**
   * If the specified field is optional, it is set to None.  Otherwise, if the field is
   * known, it is reverted to its default value; if the field is unknown, it is removed
   * from the passthroughFields map, if present.
   */
  def unsetField(_fieldId: Short): RepositoryStat = {
    // Required fields (1–6) are reset to zero and optional ones (7–9) to None; other fields keep
    // their values.
    var maxPageId: Int = this.maxPageId
    var totalPages: Int = this.totalPages
    var deletedPages: Int = this.deletedPages
    var nettoBytes: Long = this.nettoBytes
    var deletedBytes: Long = this.deletedBytes
    var duplicateBytes: Long = this.duplicateBytes
    var bruttoBytes: _root_.scala.Option[Long] = this.bruttoBytes
    var objectsCount: _root_.scala.Option[Int] = this.objectsCount
    var totalBytes: _root_.scala.Option[Long] = this.totalBytes

    _fieldId match {
      case 1 =>
        maxPageId = 0
      case 2 =>
        totalPages = 0
      case 3 =>
        deletedPages = 0
      case 4 =>
        nettoBytes = 0L
      case 5 =>
        deletedBytes = 0L
      case 6 =>
        duplicateBytes = 0L
      case 7 =>
        bruttoBytes = _root_.scala.None
      case 8 =>
        objectsCount = _root_.scala.None
      case 9 =>
        totalBytes = _root_.scala.None
      // An unknown id changes no known field; only the passthrough removal below applies.
      case _ =>
    }
    // The id is removed from the passthrough map in every case, so `unsetField(42)` drops a kept
    // unknown field 42 and leaves everything else as it was.
    new Immutable(
      maxPageId,
      totalPages,
      deletedPages,
      nettoBytes,
      deletedBytes,
      duplicateBytes,
      bruttoBytes,
      objectsCount,
      totalBytes,
      _passthroughFields - _fieldId
    )
  }

  /**
   * Each of these shortcuts calls unsetField with the id listed in the TField constants.
   */
  def unsetMaxPageId: RepositoryStat = unsetField(1)

  def unsetTotalPages: RepositoryStat = unsetField(2)

  def unsetDeletedPages: RepositoryStat = unsetField(3)

  def unsetNettoBytes: RepositoryStat = unsetField(4)

  def unsetDeletedBytes: RepositoryStat = unsetField(5)

  def unsetDuplicateBytes: RepositoryStat = unsetField(6)

  /**
   * For an optional field this makes the Option None, so write will omit it.
   */
  def unsetBruttoBytes: RepositoryStat = unsetField(7)

  def unsetObjectsCount: RepositoryStat = unsetField(8)

  def unsetTotalBytes: RepositoryStat = unsetField(9)


  /**
   * Writes in a fixed order: required fields 1–6 always, optional 7–9 only when defined, then
   * passthrough blobs, then the STOP marker and the struct end.
   */
  override def write(_oprot: TProtocol) {
    RepositoryStat.validate(this)
    _oprot.writeStructBegin(Struct)
      writeMaxPageIdField(maxPageId, _oprot)
      writeTotalPagesField(totalPages, _oprot)
      writeDeletedPagesField(deletedPages, _oprot)
      writeNettoBytesField(nettoBytes, _oprot)
      writeDeletedBytesField(deletedBytes, _oprot)
      writeDuplicateBytesField(duplicateBytes, _oprot)
      if (bruttoBytes.isDefined) writeBruttoBytesField(bruttoBytes.get, _oprot)
      if (objectsCount.isDefined) writeObjectsCountField(objectsCount.get, _oprot)
      if (totalBytes.isDefined) writeTotalBytesField(totalBytes.get, _oprot)
    // Unknown fields go after the known ones, in the passthrough map's iteration order, and each
    // blob writes its own header.
    if (_passthroughFields.nonEmpty) {
      _passthroughFields.values.foreach { _.write(_oprot) }
    }
    _oprot.writeFieldStop()
    _oprot.writeStructEnd()
  }

  /**
   * Every parameter defaults to the current value. The result is always an Immutable, so copying a
   * LazyImmutable decodes its optional fields and loses the raw-byte write path.
   */
  def copy(
    maxPageId: Int = this.maxPageId,
    totalPages: Int = this.totalPages,
    deletedPages: Int = this.deletedPages,
    nettoBytes: Long = this.nettoBytes,
    deletedBytes: Long = this.deletedBytes,
    duplicateBytes: Long = this.duplicateBytes,
    bruttoBytes: _root_.scala.Option[Long] = this.bruttoBytes,
    objectsCount: _root_.scala.Option[Int] = this.objectsCount,
    totalBytes: _root_.scala.Option[Long] = this.totalBytes,
    _passthroughFields: ImmutableMap[Short, TFieldBlob] = this._passthroughFields
  ): RepositoryStat =
    new Immutable(
      maxPageId,
      totalPages,
      deletedPages,
      nettoBytes,
      deletedBytes,
      duplicateBytes,
      bruttoBytes,
      objectsCount,
      totalBytes,
      _passthroughFields
    )

  /**
   * Any RepositoryStat implementation can be compared with any other, so an Immutable and a
   * LazyImmutable with the same data are equal.
   */
  override def canEqual(other: Any): Boolean = other.isInstanceOf[RepositoryStat]

  /**
   * Compares the nine product elements pairwise in order; Option fields match only when both are
   * None or both are Some with the same value.
   */
  private def _equals(x: RepositoryStat, y: RepositoryStat): Boolean =
      x.productArity == y.productArity &&
      x.productIterator.sameElements(y.productIterator)

  /**
   * Passthrough maps must also be equal, so two records with identical fields 1–9 differ if only
   * one carries an unknown field 10.
   */
  override def equals(other: Any): Boolean =
    canEqual(other) &&
      _equals(this, other.asInstanceOf[RepositoryStat]) &&
      _passthroughFields == other.asInstanceOf[RepositoryStat]._passthroughFields

  /**
   * Hashes the nine product elements only; passthrough fields are ignored, which keeps equal
   * records hashing alike.
   */
  override def hashCode(): Int = scala.runtime.ScalaRunTime._hashCode(this)

  /**
   * Renders as the prefix plus the elements, for example `RepositoryStat(3,10,1,...)`.
   */
  override def toString(): String = scala.runtime.ScalaRunTime._toString(this)


  /**
   * Fixed at nine, matching Product9 and the cases in productElement.
   */
  override def productArity: Int = 9

  /**
   * Indices 0–8 map to field ids 1–9; any other index throws IndexOutOfBoundsException carrying
   * the index.
   */
  override def productElement(n: Int): Any = n match {
    case 0 => this.maxPageId
    case 1 => this.totalPages
    case 2 => this.deletedPages
    case 3 => this.nettoBytes
    case 4 => this.deletedBytes
    case 5 => this.duplicateBytes
    case 6 => this.bruttoBytes
    case 7 => this.objectsCount
    case 8 => this.totalBytes
    case _ => throw new IndexOutOfBoundsException(n.toString)
  }

  /**
   * Used by toString as the name printed before the element list.
   */
  override def productPrefix: String = "RepositoryStat"

  /**
   * Links every instance back to the companion codec for generic encoding and decoding.
   */
  def _codec: ThriftStructCodec3[RepositoryStat] = RepositoryStat
}
