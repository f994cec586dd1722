/*
 * Holds a Thrift struct of seven counters and the codec that reads and writes it over any
 * TProtocol. It has five fields that are always written, Int and Long, and two optional Long
 * fields. decode picks lazyDecode for a LazyTProtocol and eagerDecode for any other protocol.
 * lazyDecode reads the fixed fields at once, records only buffer offsets for fields 6 and 7, and
 * returns a LazyImmutable that can re-emit its original bytes; eagerDecode returns a plain
 * Immutable. Field ids outside 1..7 are kept as TFieldBlob passthrough entries and written back
 * after the known fields. copy, setField and unsetField never modify the receiver; each returns a
 * new Immutable.
 */
package i2.dedup.streaming.thrift

import com.twitter.io.Buf
import com.twitter.scrooge.{
  HasThriftStructCodec3, TFieldBlob, LazyTProtocol, ThriftStruct, ThriftStructCodec3,
  ThriftStructFieldInfo, ThriftStructMetaData
}
import scala.collection.immutable
import scala.collection.mutable.Builder
import org.apache.thrift.protocol._
import org.apache.thrift.transport.TMemoryBuffer

/**
 * Codec plus field descriptors: each TField pairs the wire name, Thrift type and field id that
 * lazyDecode, eagerDecode and write dispatch on, so changing an id or type here changes the wire
 * format.
 */
object GCStat extends ThriftStructCodec3[GCStat] with Serializable {
  /**
   * Shared empty map handed out whenever decoding meets no unknown field id, so most decoded
   * instances build no passthrough map at all.
   */
  val NoPassthroughFields = Map.empty[Short, TFieldBlob]
  val Struct = new TStruct("GCStat")
  /**
   * Fields 1 and 2 travel as I32, fields 3 through 7 as I64; the Manifest beside each TField gives
   * the Scala type used in fieldInfos.
   */
  val PagesPrunedField = new TField("pagesPruned", TType.I32, 1)
  val PagesPrunedFieldManifest = implicitly[Manifest[Int]]
  val PagesGCdField = new TField("pagesGCd", TType.I32, 2)
  val PagesGCdFieldManifest = implicitly[Manifest[Int]]
  val PagesIgnoredField = new TField("pagesIgnored", TType.I64, 3)
  val PagesIgnoredFieldManifest = implicitly[Manifest[Long]]
  val BytesWrittenField = new TField("bytesWritten", TType.I64, 4)
  val BytesWrittenFieldManifest = implicitly[Manifest[Long]]
  val BytesGCdField = new TField("bytesGCd", TType.I64, 5)
  val BytesGCdFieldManifest = implicitly[Manifest[Long]]
  /**
   * Fields 6 and 7 are the ones whose fieldInfos entry has its first boolean set to true; they are
   * held as Option[Long] and written only when Some.
   */
  val PagesGCd64Field = new TField("pagesGCd64", TType.I64, 6)
  val PagesGCd64FieldManifest = implicitly[Manifest[Long]]
  val PagesPruned64Field = new TField("pagesPruned64", TType.I64, 7)
  val PagesPruned64FieldManifest = implicitly[Manifest[Long]]

  /**
   * Field information in declaration order.
   */
  lazy val fieldInfos: scala.List[ThriftStructFieldInfo] = scala.List[ThriftStructFieldInfo](
    new ThriftStructFieldInfo(
      PagesPrunedField,
      false,
      false,
      PagesPrunedFieldManifest,
      None,
      None,
      Map.empty,
      Map.empty,
      None, None
    ),
    new ThriftStructFieldInfo(
      PagesGCdField,
      false,
      false,
      PagesGCdFieldManifest,
      None,
      None,
      Map.empty,
      Map.empty,
      None, None
    ),
    new ThriftStructFieldInfo(
      PagesIgnoredField,
      false,
      false,
      PagesIgnoredFieldManifest,
      None,
      None,
      Map.empty,
      Map.empty,
      None, None
    ),
    new ThriftStructFieldInfo(
      BytesWrittenField,
      false,
      false,
      BytesWrittenFieldManifest,
      None,
      None,
      Map.empty,
      Map.empty,
      None, None
    ),
    new ThriftStructFieldInfo(
      BytesGCdField,
      false,
      false,
      BytesGCdFieldManifest,
      None,
      None,
      Map.empty,
      Map.empty,
      None, None
    ),
    new ThriftStructFieldInfo(
      PagesGCd64Field,
      true,
      false,
      PagesGCd64FieldManifest,
      None,
      None,
      Map.empty,
      Map.empty,
      None, None
    ),
    new ThriftStructFieldInfo(
      PagesPruned64Field,
      true,
      false,
      PagesPruned64FieldManifest,
      None,
      None,
      Map.empty,
      Map.empty,
      None, None
    )
  )

  lazy val structAnnotations: Map[String, String] =
    Map.empty

  /**
   * Checks that all required fields are non-null; this struct has none to check.
   */
  def validate(_item: GCStat): Unit = {
  }

  /**
   * Rebuilds the struct from its seven known fields through the secondary Immutable constructor,
   * which supplies an empty map, so every unknown field collected by decoding or setField is
   * dropped. The Option fields keep their values unchanged.
   */
  def withoutPassthroughFields(original: GCStat): GCStat =
    new Immutable(
      pagesPruned =
        {
          val field = original.pagesPruned
          field
        },
      pagesGCd =
        {
          val field = original.pagesGCd
          field
        },
      pagesIgnored =
        {
          val field = original.pagesIgnored
          field
        },
      bytesWritten =
        {
          val field = original.bytesWritten
          field
        },
      bytesGCd =
        {
          val field = original.bytesGCd
          field
        },
      pagesGCd64 =
        {
          val field = original.pagesGCd64
          field.map { field => field }
        },
      pagesPruned64 =
        {
          val field = original.pagesPruned64
          field.map { field => field }
        }
    )

  /**
   * Delegates to the instance's own write, which lets a LazyImmutable copy its raw bytes when the
   * target is a LazyTProtocol.
   */
  override def encode(_item: GCStat, _oproto: TProtocol): Unit = {
    _item.write(_oproto)
  }

  /**
   * Reads one struct from a LazyTProtocol. The five fixed fields are decoded immediately, while
   * the two optional I64 fields only have their buffer offset recorded, so their values are
   * decoded later inside LazyImmutable. The struct's start and end offsets are kept so the
   * instance can be written back byte for byte.
   */
  private[this] def lazyDecode(_iprot: LazyTProtocol): GCStat = {

    // A fixed field absent from the input keeps this zero default; nothing checks that fixed
    // fields were present.
    var pagesPruned: Int = 0
    var pagesGCd: Int = 0
    var pagesIgnored: Long = 0L
    var bytesWritten: Long = 0L
    var bytesGCd: Long = 0L
    // -1 marks an optional field that never appeared; LazyImmutable turns it into None without
    // touching the buffer.
    var _pagesGCd64Offset: Int = -1
    var _pagesPruned64Offset: Int = -1

    // The builder is created only on the first unknown field id, so input with only known ids
    // allocates nothing and ends with NoPassthroughFields.
    var _passthroughFields: Builder[(Short, TFieldBlob), Map[Short, TFieldBlob]] = null
    var _done = false
    // Captured before readStructBegin so the range from this offset to the final offset spans the
    // whole encoded struct.
    val _start_offset = _iprot.offset

    _iprot.readStructBegin()
    // Runs until the STOP marker. Fields may arrive in any order, and a repeated id overwrites the
    // earlier value or offset.
    while (!_done) {
      val _field = _iprot.readFieldBegin()
      if (_field.`type` == TType.STOP) {
        _done = true
      } else {
        _field.id match {
          case 1 =>
            _field.`type` match {
              case TType.I32 =>
                pagesPruned = readPagesPrunedValue(_iprot)
              // A known id with the wrong wire type is rejected, not skipped: field 1 sent as I64
              // throws TProtocolException naming both the expected and actual types.
              case _actualType =>
                val _expectedType = TType.I32
                throw new TProtocolException(
                  "Received wrong type for field 'pagesPruned' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
              }
          case 2 =>
            _field.`type` match {
              case TType.I32 =>
                pagesGCd = readPagesGCdValue(_iprot)
              case _actualType =>
                val _expectedType = TType.I32
                throw new TProtocolException(
                  "Received wrong type for field 'pagesGCd' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
              }
          case 3 =>
            _field.`type` match {
              case TType.I64 =>
                pagesIgnored = readPagesIgnoredValue(_iprot)
              case _actualType =>
                val _expectedType = TType.I64
                throw new TProtocolException(
                  "Received wrong type for field 'pagesIgnored' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
              }
          case 4 =>
            _field.`type` match {
              case TType.I64 =>
                bytesWritten = readBytesWrittenValue(_iprot)
              case _actualType =>
                val _expectedType = TType.I64
                throw new TProtocolException(
                  "Received wrong type for field 'bytesWritten' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
              }
          case 5 =>
            _field.`type` match {
              case TType.I64 =>
                bytesGCd = readBytesGCdValue(_iprot)
              case _actualType =>
                val _expectedType = TType.I64
                throw new TProtocolException(
                  "Received wrong type for field 'bytesGCd' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
              }
          case 6 =>
            _field.`type` match {
              case TType.I64 =>
                // offsetSkipI64 moves past the value and returns where it starts, so the Long is
                // decoded only if pagesGCd64 is later read.
                _pagesGCd64Offset = _iprot.offsetSkipI64()
              case _actualType =>
                val _expectedType = TType.I64
                throw new TProtocolException(
                  "Received wrong type for field 'pagesGCd64' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
              }
          case 7 =>
            _field.`type` match {
              case TType.I64 =>
                _pagesPruned64Offset = _iprot.offsetSkipI64()
              case _actualType =>
                val _expectedType = TType.I64
                throw new TProtocolException(
                  "Received wrong type for field 'pagesPruned64' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
              }
          // Any other id is read whole into a TFieldBlob keyed by its id; if the same unknown id
          // appears twice, the later blob replaces the earlier one in the built map.
          case _ =>
            if (_passthroughFields == null)
              _passthroughFields = Map.newBuilder[Short, TFieldBlob]
            _passthroughFields += (_field.id -> TFieldBlob.read(_field, _iprot))
        }
        // Each non-STOP field is closed before the next readFieldBegin, keeping the protocol's
        // reads paired.
        _iprot.readFieldEnd()
      }
    }
    _iprot.readStructEnd()

    // _iprot.offset now points just past the struct, giving the end of the raw slice that
    // LazyImmutable.write reuses.
    new LazyImmutable(
      _iprot,
      _iprot.buffer,
      _start_offset,
      _iprot.offset,
      pagesPruned,
      pagesGCd,
      pagesIgnored,
      bytesWritten,
      bytesGCd,
      _pagesGCd64Offset,
      _pagesPruned64Offset,
      if (_passthroughFields == null)
        NoPassthroughFields
      else
        _passthroughFields.result()
    )
  }

  /**
   * Chooses the decoding path by protocol class: only a LazyTProtocol gets deferred optional
   * fields and raw rewriting; every other protocol is decoded in full.
   */
  override def decode(_iprot: TProtocol): GCStat =
    _iprot match {
      case i: LazyTProtocol => lazyDecode(i)
      case i => eagerDecode(i)
    }

  /**
   * Uses the same field loop as lazyDecode, but reads fields 6 and 7 immediately into Some; an
   * optional field that never appears stays None. The result is an Immutable holding no reference
   * to the input buffer.
   */
  private[thrift] def eagerDecode(_iprot: TProtocol): GCStat = {
    var pagesPruned: Int = 0
    var pagesGCd: Int = 0
    var pagesIgnored: Long = 0L
    var bytesWritten: Long = 0L
    var bytesGCd: Long = 0L
    var pagesGCd64: _root_.scala.Option[Long] = None
    var pagesPruned64: _root_.scala.Option[Long] = None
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
              case TType.I32 =>
                pagesPruned = readPagesPrunedValue(_iprot)
              case _actualType =>
                val _expectedType = TType.I32
                throw new TProtocolException(
                  "Received wrong type for field 'pagesPruned' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
            }
          case 2 =>
            _field.`type` match {
              case TType.I32 =>
                pagesGCd = readPagesGCdValue(_iprot)
              case _actualType =>
                val _expectedType = TType.I32
                throw new TProtocolException(
                  "Received wrong type for field 'pagesGCd' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
            }
          case 3 =>
            _field.`type` match {
              case TType.I64 =>
                pagesIgnored = readPagesIgnoredValue(_iprot)
              case _actualType =>
                val _expectedType = TType.I64
                throw new TProtocolException(
                  "Received wrong type for field 'pagesIgnored' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
            }
          case 4 =>
            _field.`type` match {
              case TType.I64 =>
                bytesWritten = readBytesWrittenValue(_iprot)
              case _actualType =>
                val _expectedType = TType.I64
                throw new TProtocolException(
                  "Received wrong type for field 'bytesWritten' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
            }
          case 5 =>
            _field.`type` match {
              case TType.I64 =>
                bytesGCd = readBytesGCdValue(_iprot)
              case _actualType =>
                val _expectedType = TType.I64
                throw new TProtocolException(
                  "Received wrong type for field 'bytesGCd' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
            }
          case 6 =>
            _field.`type` match {
              case TType.I64 =>
                pagesGCd64 = Some(readPagesGCd64Value(_iprot))
              case _actualType =>
                val _expectedType = TType.I64
                throw new TProtocolException(
                  "Received wrong type for field 'pagesGCd64' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
            }
          case 7 =>
            _field.`type` match {
              case TType.I64 =>
                pagesPruned64 = Some(readPagesPruned64Value(_iprot))
              case _actualType =>
                val _expectedType = TType.I64
                throw new TProtocolException(
                  "Received wrong type for field 'pagesPruned64' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
            }
          // Unknown ids are collected exactly as in lazyDecode, keyed by id with the later
          // duplicate winning.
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
      pagesPruned,
      pagesGCd,
      pagesIgnored,
      bytesWritten,
      bytesGCd,
      pagesGCd64,
      pagesPruned64,
      if (_passthroughFields == null)
        NoPassthroughFields
      else
        _passthroughFields.result()
    )
  }

  /**
   * All fixed fields are zero and both optional fields are None, the same values that input
   * holding only a STOP decodes to.
   */
  lazy val unsafeEmpty: GCStat = GCStat(0, 0, 0L, 0L, 0L)

  /**
   * Builds an Immutable with an empty passthrough map. The optional fields default to None, so
   * GCStat(1, 2, 3L, 4L, 5L) writes only fields 1 to 5.
   */
  def apply(
    pagesPruned: Int,
    pagesGCd: Int,
    pagesIgnored: Long,
    bytesWritten: Long,
    bytesGCd: Long,
    pagesGCd64: _root_.scala.Option[Long] = None,
    pagesPruned64: _root_.scala.Option[Long] = None
  ): GCStat =
    new Immutable(
      pagesPruned,
      pagesGCd,
      pagesIgnored,
      bytesWritten,
      bytesGCd,
      pagesGCd64,
      pagesPruned64
    )

  /**
   * Always matches, exposing the seven fields in id order through toTuple; passthrough fields are
   * not part of the tuple.
   */
  def unapply(_item: GCStat): _root_.scala.Option[scala.Tuple7[Int, Int, Long, Long, Long, Option[Long], Option[Long]]] = _root_.scala.Some(_item.toTuple)

  /**
   * The read*Value helpers read only the bare value and serve decoding and setField alike. The
   * write*Field helpers wrap the value in field begin and end markers for write, while the
   * write*Value helpers emit the bare value that getFieldBlob captures.
   */
  @inline private[thrift] def readPagesPrunedValue(_iprot: TProtocol): Int = {
    _iprot.readI32()
  }

  @inline private def writePagesPrunedField(pagesPruned_item: Int, _oprot: TProtocol): Unit = {
    _oprot.writeFieldBegin(PagesPrunedField)
    writePagesPrunedValue(pagesPruned_item, _oprot)
    _oprot.writeFieldEnd()
  }

  @inline private def writePagesPrunedValue(pagesPruned_item: Int, _oprot: TProtocol): Unit = {
    _oprot.writeI32(pagesPruned_item)
  }

  @inline private[thrift] def readPagesGCdValue(_iprot: TProtocol): Int = {
    _iprot.readI32()
  }

  @inline private def writePagesGCdField(pagesGCd_item: Int, _oprot: TProtocol): Unit = {
    _oprot.writeFieldBegin(PagesGCdField)
    writePagesGCdValue(pagesGCd_item, _oprot)
    _oprot.writeFieldEnd()
  }

  @inline private def writePagesGCdValue(pagesGCd_item: Int, _oprot: TProtocol): Unit = {
    _oprot.writeI32(pagesGCd_item)
  }

  @inline private[thrift] def readPagesIgnoredValue(_iprot: TProtocol): Long = {
    _iprot.readI64()
  }

  @inline private def writePagesIgnoredField(pagesIgnored_item: Long, _oprot: TProtocol): Unit = {
    _oprot.writeFieldBegin(PagesIgnoredField)
    writePagesIgnoredValue(pagesIgnored_item, _oprot)
    _oprot.writeFieldEnd()
  }

  @inline private def writePagesIgnoredValue(pagesIgnored_item: Long, _oprot: TProtocol): Unit = {
    _oprot.writeI64(pagesIgnored_item)
  }

  @inline private[thrift] def readBytesWrittenValue(_iprot: TProtocol): Long = {
    _iprot.readI64()
  }

  @inline private def writeBytesWrittenField(bytesWritten_item: Long, _oprot: TProtocol): Unit = {
    _oprot.writeFieldBegin(BytesWrittenField)
    writeBytesWrittenValue(bytesWritten_item, _oprot)
    _oprot.writeFieldEnd()
  }

  @inline private def writeBytesWrittenValue(bytesWritten_item: Long, _oprot: TProtocol): Unit = {
    _oprot.writeI64(bytesWritten_item)
  }

  @inline private[thrift] def readBytesGCdValue(_iprot: TProtocol): Long = {
    _iprot.readI64()
  }

  @inline private def writeBytesGCdField(bytesGCd_item: Long, _oprot: TProtocol): Unit = {
    _oprot.writeFieldBegin(BytesGCdField)
    writeBytesGCdValue(bytesGCd_item, _oprot)
    _oprot.writeFieldEnd()
  }

  @inline private def writeBytesGCdValue(bytesGCd_item: Long, _oprot: TProtocol): Unit = {
    _oprot.writeI64(bytesGCd_item)
  }

  /**
   * Same I64 wire form as fields 3 to 5; only the id in the surrounding TField header tells them
   * apart.
   */
  @inline private[thrift] def readPagesGCd64Value(_iprot: TProtocol): Long = {
    _iprot.readI64()
  }

  @inline private def writePagesGCd64Field(pagesGCd64_item: Long, _oprot: TProtocol): Unit = {
    _oprot.writeFieldBegin(PagesGCd64Field)
    writePagesGCd64Value(pagesGCd64_item, _oprot)
    _oprot.writeFieldEnd()
  }

  @inline private def writePagesGCd64Value(pagesGCd64_item: Long, _oprot: TProtocol): Unit = {
    _oprot.writeI64(pagesGCd64_item)
  }

  @inline private[thrift] def readPagesPruned64Value(_iprot: TProtocol): Long = {
    _iprot.readI64()
  }

  @inline private def writePagesPruned64Field(pagesPruned64_item: Long, _oprot: TProtocol): Unit = {
    _oprot.writeFieldBegin(PagesPruned64Field)
    writePagesPruned64Value(pagesPruned64_item, _oprot)
    _oprot.writeFieldEnd()
  }

  @inline private def writePagesPruned64Value(pagesPruned64_item: Long, _oprot: TProtocol): Unit = {
    _oprot.writeI64(pagesPruned64_item)
  }


  /**
   * Codec facade for the Immutable class that forwards decoding and metadata to GCStat, so its
   * decode may also return a LazyImmutable.
   */
  object Immutable extends ThriftStructCodec3[GCStat] with Serializable {
    override def encode(_item: GCStat, _oproto: TProtocol): Unit = { _item.write(_oproto) }
    override def decode(_iprot: TProtocol): GCStat = GCStat.decode(_iprot)
    override lazy val metaData: ThriftStructMetaData[GCStat] = GCStat.metaData
  }

  /**
   * The default read-only implementation of GCStat.  You typically should not need to
   * directly reference this class; instead, use the GCStat.apply method to construct
   * new instances.
   */
  class Immutable(
    val pagesPruned: Int,
    val pagesGCd: Int,
    val pagesIgnored: Long,
    val bytesWritten: Long,
    val bytesGCd: Long,
    val pagesGCd64: _root_.scala.Option[Long],
    val pagesPruned64: _root_.scala.Option[Long],
    override val _passthroughFields: Map[Short, TFieldBlob])
  extends GCStat {
    /**
     * For callers with no passthrough data; it passes an empty map, and both apply and
     * withoutPassthroughFields construct through it.
     */
    def this(
      pagesPruned: Int,
      pagesGCd: Int,
      pagesIgnored: Long,
      bytesWritten: Long,
      bytesGCd: Long,
      pagesGCd64: _root_.scala.Option[Long] = None,
      pagesPruned64: _root_.scala.Option[Long] = None
    ) = this(
      pagesPruned,
      pagesGCd,
      pagesIgnored,
      bytesWritten,
      bytesGCd,
      pagesGCd64,
      pagesPruned64,
      scala.collection.Map.empty
    )
  }

  /**
   * This is another Immutable, this however keeps the optional fields as lazy values that are
   * decoded from the backing byte array on read.
   */
  private[this] class LazyImmutable(
    _proto: LazyTProtocol,
    _buf: Array[Byte],
    _start_offset: Int,
    _end_offset: Int,
    val pagesPruned: Int,
    val pagesGCd: Int,
    val pagesIgnored: Long,
    val bytesWritten: Long,
    val bytesGCd: Long,
    pagesGCd64Offset: Int,
    pagesPruned64Offset: Int,
    override val _passthroughFields: Map[Short, TFieldBlob])
  extends GCStat {

    /**
     * When the target is a LazyTProtocol, the bytes from start to end offset are copied unchanged
     * instead of encoding each field; a struct decoded from offsets 10 to 42 writes 32 raw bytes.
     * Any other protocol falls back to the trait's field-by-field write.
     */
    override def write(_oprot: TProtocol): Unit = {
      _oprot match {
        case i: LazyTProtocol => i.writeRaw(_buf, _start_offset, _end_offset - _start_offset)
        case _ => super.write(_oprot)
      }
    }

    /**
     * Decoded from _buf on first access and then cached, so the value reflects the buffer contents
     * at that moment. An offset of -1 gives None without reading the buffer.
     */
    lazy val pagesGCd64: _root_.scala.Option[Long] =
      if (pagesGCd64Offset == -1) None else Some(_proto.decodeI64(_buf, pagesGCd64Offset))
    lazy val pagesPruned64: _root_.scala.Option[Long] =
      if (pagesPruned64Offset == -1) None else Some(_proto.decodeI64(_buf, pagesPruned64Offset))

    /**
     * Computed once through the trait's hashCode, which reads both lazy optional fields, and then
     * cached for later calls.
     */
    override lazy val hashCode: Int = super.hashCode

  }

  /**
   * This Proxy trait allows you to extend the GCStat trait with additional state or
   * behavior and implement the read-only methods from GCStat using an underlying
   * instance.
   */
  trait Proxy extends GCStat {
    /**
     * Subclasses supply the wrapped instance; each accessor and the passthrough map read from it
     * on every call, and the trait's write, equality and copy work through these overrides.
     */
    protected def _underlying_GCStat: GCStat
    override def pagesPruned: Int = _underlying_GCStat.pagesPruned
    override def pagesGCd: Int = _underlying_GCStat.pagesGCd
    override def pagesIgnored: Long = _underlying_GCStat.pagesIgnored
    override def bytesWritten: Long = _underlying_GCStat.bytesWritten
    override def bytesGCd: Long = _underlying_GCStat.bytesGCd
    override def pagesGCd64: _root_.scala.Option[Long] = _underlying_GCStat.pagesGCd64
    override def pagesPruned64: _root_.scala.Option[Long] = _underlying_GCStat.pagesPruned64
    override def _passthroughFields = _underlying_GCStat._passthroughFields
  }
}

/**
 * Read-only view shared by Immutable, LazyImmutable and Proxy. Implementations supply the seven
 * accessors; serialization, equality, field-blob access and copying are all built on them here.
 */
trait GCStat
  extends ThriftStruct
  with scala.Product7[Int, Int, Long, Long, Long, Option[Long], Option[Long]]
  with HasThriftStructCodec3[GCStat]
  with java.io.Serializable
{
  import GCStat._

  def pagesPruned: Int
  def pagesGCd: Int
  def pagesIgnored: Long
  def bytesWritten: Long
  def bytesGCd: Long
  def pagesGCd64: _root_.scala.Option[Long]
  def pagesPruned64: _root_.scala.Option[Long]

  /**
   * By default there are no unknown fields; Immutable and LazyImmutable override this with the map
   * gathered at construction or decode time.
   */
  def _passthroughFields: Map[Short, TFieldBlob] = Map.empty

  /**
   * Product7 positions follow field ids in order, from _1 for id 1 to _7 for id 7.
   */
  def _1 = pagesPruned
  def _2 = pagesGCd
  def _3 = pagesIgnored
  def _4 = bytesWritten
  def _5 = bytesGCd
  def _6 = pagesGCd64
  def _7 = pagesPruned64

  def toTuple: _root_.scala.Tuple7[Int, Int, Long, Long, Long, Option[Long], Option[Long]] = {
    (
      pagesPruned,
      pagesGCd,
      pagesIgnored,
      bytesWritten,
      bytesGCd,
      pagesGCd64,
      pagesPruned64
    )
  }

  /**
   * Gets a field value encoded as a binary blob using TCompactProtocol.  If the specified field
   * is present in the passthrough map, that value is returned.  Otherwise, if the specified field
   * is known and either not optional or set, then the field is serialized and returned.
   */
  def getFieldBlob(_fieldId: Short): _root_.scala.Option[TFieldBlob] = {
    // The buffer and protocol are lazy, so a passthrough hit or an unknown id allocates nothing;
    // only writing a known field creates them.
    lazy val _buff = new TMemoryBuffer(32)
    lazy val _oprot = new TCompactProtocol(_buff)
    // The passthrough map is consulted first, so a blob stored there under a known id, for example
    // through copy, takes precedence over the struct's own value.
    _passthroughFields.get(_fieldId) orElse {
      val _fieldOpt: _root_.scala.Option[TField] =
        _fieldId match {
          case 1 =>
            if (true) {
              writePagesPrunedValue(pagesPruned, _oprot)
              _root_.scala.Some(GCStat.PagesPrunedField)
            } else {
              _root_.scala.None
            }
          case 2 =>
            if (true) {
              writePagesGCdValue(pagesGCd, _oprot)
              _root_.scala.Some(GCStat.PagesGCdField)
            } else {
              _root_.scala.None
            }
          case 3 =>
            if (true) {
              writePagesIgnoredValue(pagesIgnored, _oprot)
              _root_.scala.Some(GCStat.PagesIgnoredField)
            } else {
              _root_.scala.None
            }
          case 4 =>
            if (true) {
              writeBytesWrittenValue(bytesWritten, _oprot)
              _root_.scala.Some(GCStat.BytesWrittenField)
            } else {
              _root_.scala.None
            }
          case 5 =>
            if (true) {
              writeBytesGCdValue(bytesGCd, _oprot)
              _root_.scala.Some(GCStat.BytesGCdField)
            } else {
              _root_.scala.None
            }
          // An optional field yields a blob only when set; with pagesGCd64 = None the result is
          // None, the same as for an id outside 1..7.
          case 6 =>
            pagesGCd64 match {
              case _root_.scala.Some(pagesGCd64_item) =>
                writePagesGCd64Value(pagesGCd64_item, _oprot)
                _root_.scala.Some(GCStat.PagesGCd64Field)
              case _root_.scala.None =>
                _root_.scala.None
            }
          case 7 =>
            pagesPruned64 match {
              case _root_.scala.Some(pagesPruned64_item) =>
                writePagesPruned64Value(pagesPruned64_item, _oprot)
                _root_.scala.Some(GCStat.PagesPruned64Field)
              case _root_.scala.None =>
                _root_.scala.None
            }
          case _ => _root_.scala.None
        }
      _fieldOpt match {
        case _root_.scala.Some(_field) =>
          // Pairs the field header with the compact-encoded bytes just written to the buffer.
          val _data = Buf.ByteArray.Owned(_buff.getArray)
          _root_.scala.Some(TFieldBlob(_field, _data))
        case _root_.scala.None =>
          _root_.scala.None
      }
    }
  }

  /**
   * Collects TCompactProtocol-encoded field values according to `getFieldBlob` into a map.
   */
  def getFieldBlobs(ids: TraversableOnce[Short]): immutable.Map[Short, TFieldBlob] =
    (ids flatMap { id => getFieldBlob(id) map (id -> _) }).toMap

  /**
   * Sets a field using a TCompactProtocol-encoded binary blob.  If the field
   * is a known field, the blob is decoded and the field is set to the decoded value.
   * If the field is unknown, the blob is stored in _passthroughFields.
   */
  def setField(_blob: TFieldBlob): GCStat = {
    // Starts from this instance's values and replaces at most one, so the result differs from the
    // receiver only in the blob's field. The blob's compact bytes are read by the same value
    // readers the codecs use; a blob for id 6 holding 7 gives pagesGCd64 = Some(7).
    var pagesPruned: Int = this.pagesPruned
    var pagesGCd: Int = this.pagesGCd
    var pagesIgnored: Long = this.pagesIgnored
    var bytesWritten: Long = this.bytesWritten
    var bytesGCd: Long = this.bytesGCd
    var pagesGCd64: _root_.scala.Option[Long] = this.pagesGCd64
    var pagesPruned64: _root_.scala.Option[Long] = this.pagesPruned64
    var _passthroughFields = this._passthroughFields
    _blob.id match {
      case 1 =>
        pagesPruned = readPagesPrunedValue(_blob.read)
      case 2 =>
        pagesGCd = readPagesGCdValue(_blob.read)
      case 3 =>
        pagesIgnored = readPagesIgnoredValue(_blob.read)
      case 4 =>
        bytesWritten = readBytesWrittenValue(_blob.read)
      case 5 =>
        bytesGCd = readBytesGCdValue(_blob.read)
      case 6 =>
        pagesGCd64 = _root_.scala.Some(readPagesGCd64Value(_blob.read))
      case 7 =>
        pagesPruned64 = _root_.scala.Some(readPagesPruned64Value(_blob.read))
      // An unknown id is added to the passthrough map, replacing any earlier blob with that id.
      case _ => _passthroughFields += (_blob.id -> _blob)
    }
    new Immutable(
      pagesPruned,
      pagesGCd,
      pagesIgnored,
      bytesWritten,
      bytesGCd,
      pagesGCd64,
      pagesPruned64,
      _passthroughFields
    )
  }

  /**
   * If the specified field is optional, it is set to None.  Otherwise, if the field is
   * known, it is reverted to its default value; if the field is unknown, it is removed
   * from the passthroughFields map, if present.
   */
  def unsetField(_fieldId: Short): GCStat = {
    // Fixed fields revert to their zero defaults and optional ones to None, while an unknown id
    // changes no field. In every case the id is also removed from the passthrough map, so
    // unsetting id 9 drops a stored unknown field 9.
    var pagesPruned: Int = this.pagesPruned
    var pagesGCd: Int = this.pagesGCd
    var pagesIgnored: Long = this.pagesIgnored
    var bytesWritten: Long = this.bytesWritten
    var bytesGCd: Long = this.bytesGCd
    var pagesGCd64: _root_.scala.Option[Long] = this.pagesGCd64
    var pagesPruned64: _root_.scala.Option[Long] = this.pagesPruned64

    _fieldId match {
      case 1 =>
        pagesPruned = 0
      case 2 =>
        pagesGCd = 0
      case 3 =>
        pagesIgnored = 0L
      case 4 =>
        bytesWritten = 0L
      case 5 =>
        bytesGCd = 0L
      case 6 =>
        pagesGCd64 = _root_.scala.None
      case 7 =>
        pagesPruned64 = _root_.scala.None
      case _ =>
    }
    new Immutable(
      pagesPruned,
      pagesGCd,
      pagesIgnored,
      bytesWritten,
      bytesGCd,
      pagesGCd64,
      pagesPruned64,
      _passthroughFields - _fieldId
    )
  }

  /**
   * Named shortcuts that call unsetField with the matching field id.
   */
  def unsetPagesPruned: GCStat = unsetField(1)

  def unsetPagesGCd: GCStat = unsetField(2)

  def unsetPagesIgnored: GCStat = unsetField(3)

  def unsetBytesWritten: GCStat = unsetField(4)

  def unsetBytesGCd: GCStat = unsetField(5)

  def unsetPagesGCd64: GCStat = unsetField(6)

  def unsetPagesPruned64: GCStat = unsetField(7)

  /**
   * Writes fields in id order. The five fixed fields are always written, even when zero; the
   * optional fields only when Some; then the passthrough blobs and finally STOP. validate runs
   * first but checks nothing for this struct.
   */
  override def write(_oprot: TProtocol): Unit = {
    GCStat.validate(this)
    _oprot.writeStructBegin(Struct)
    writePagesPrunedField(pagesPruned, _oprot)
    writePagesGCdField(pagesGCd, _oprot)
    writePagesIgnoredField(pagesIgnored, _oprot)
    writeBytesWrittenField(bytesWritten, _oprot)
    writeBytesGCdField(bytesGCd, _oprot)
    pagesGCd64 match {
      case _root_.scala.Some(pagesGCd64_item) =>
        writePagesGCd64Field(pagesGCd64_item, _oprot)
      case _root_.scala.None =>
    }
    pagesPruned64 match {
      case _root_.scala.Some(pagesPruned64_item) =>
        writePagesPruned64Field(pagesPruned64_item, _oprot)
      case _root_.scala.None =>
    }
    // Passthrough blobs follow all known fields, emitted in the map's iteration order as complete
    // field entries.
    if (_passthroughFields.nonEmpty) {
      _passthroughFields.values foreach { _.write(_oprot) }
    }
    _oprot.writeFieldStop()
    _oprot.writeStructEnd()
  }

  /**
   * Arguments left out keep this instance's values, including the passthrough map. The result is
   * always an Immutable, even from a LazyImmutable, whose lazy optional fields are read as the
   * defaults are evaluated.
   */
  def copy(
    pagesPruned: Int = this.pagesPruned,
    pagesGCd: Int = this.pagesGCd,
    pagesIgnored: Long = this.pagesIgnored,
    bytesWritten: Long = this.bytesWritten,
    bytesGCd: Long = this.bytesGCd,
    pagesGCd64: _root_.scala.Option[Long] = this.pagesGCd64,
    pagesPruned64: _root_.scala.Option[Long] = this.pagesPruned64,
    _passthroughFields: Map[Short, TFieldBlob] = this._passthroughFields
  ): GCStat =
    new Immutable(
      pagesPruned,
      pagesGCd,
      pagesIgnored,
      bytesWritten,
      bytesGCd,
      pagesGCd64,
      pagesPruned64,
      _passthroughFields
    )

  override def canEqual(other: Any): Boolean = other.isInstanceOf[GCStat]

  /**
   * Compares the seven product elements in order, and Options compare by value, so a LazyImmutable
   * and an Immutable holding the same numbers are equal.
   */
  private def _equals(x: GCStat, y: GCStat): Boolean =
      x.productArity == y.productArity &&
      x.productIterator.sameElements(y.productIterator)

  /**
   * Also requires equal passthrough maps; hashCode ignores that map, which stays consistent
   * because equal objects then still have equal product elements.
   */
  override def equals(other: Any): Boolean =
    canEqual(other) &&
      _equals(this, other.asInstanceOf[GCStat]) &&
      _passthroughFields == other.asInstanceOf[GCStat]._passthroughFields

  /**
   * Mixes productPrefix and the seven product elements through ScalaRunTime; passthrough fields do
   * not affect the hash.
   */
  override def hashCode(): Int = _root_.scala.runtime.ScalaRunTime._hashCode(this)

  /**
   * Renders as GCStat(...) with the seven elements in id order.
   */
  override def toString(): String = _root_.scala.runtime.ScalaRunTime._toString(this)


  override def productArity: Int = 7

  /**
   * The index is zero-based, one below the Thrift field id: index 5 is field id 6, pagesGCd64. Any
   * index outside 0..6 throws.
   */
  override def productElement(n: Int): Any = n match {
    case 0 => this.pagesPruned
    case 1 => this.pagesGCd
    case 2 => this.pagesIgnored
    case 3 => this.bytesWritten
    case 4 => this.bytesGCd
    case 5 => this.pagesGCd64
    case 6 => this.pagesPruned64
    case _ => throw new IndexOutOfBoundsException(n.toString)
  }

  /**
   * The name that toString prints and that hashCode mixes in.
   */
  override def productPrefix: String = "GCStat"

  /**
   * Links each instance back to the companion codec, whose decode picks the lazy or eager path.
   */
  def _codec: ThriftStructCodec3[GCStat] = GCStat
}
