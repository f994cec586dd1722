/*
 * Defines a Thrift struct holding a name, a size, an s3key and an optional list of S3FileMeta,
 * together with the companion codec that reads and writes it. decode picks one of two read paths.
 * For a LazyTProtocol it uses lazyDecode, which records only string offsets and yields a
 * LazyImmutable. For any other protocol it uses eagerDecode, which yields an Immutable. Both paths
 * reject data missing name, size or s3key and keep unknown field ids as passthrough blobs, which
 * write emits again after the known fields. copy, setField and unsetField each return a new
 * Immutable, and Proxy forwards every accessor to a wrapped instance.
 */
package i2.dedup.streaming.thrift

import com.twitter.io.Buf
import com.twitter.scrooge.{HasThriftStructCodec3, TFieldBlob, ThriftStruct, ThriftStructCodec3, ThriftStructMetaData, ThriftStructFieldInfo, LazyTProtocol}
import org.apache.thrift.protocol._
import org.apache.thrift.transport.TMemoryBuffer
import scala.collection.immutable.{Map => immutable$Map}
import scala.collection.mutable.Builder
import scala.collection.mutable.ArrayBuffer

/**
 * The companion serves as the codec and holds the field descriptors and per-field read and write
 * helpers. The decoders, the trait's write, getFieldBlob and setField all share these helpers.
 */
object S3Snapshot extends com.twitter.scrooge.ThriftStructCodec3[S3Snapshot] with Serializable {
  /**
   * One shared empty map is used whenever decoding meets no unknown field id, so most instances
   * need no map of their own.
   */
  val NoPassthroughFields = immutable$Map.empty[Short, TFieldBlob]
  val Struct = new TStruct("S3Snapshot")
  /**
   * Ids 1 to 4 must agree with the ids matched in both decoders, getFieldBlob, setField and
   * unsetField; changing one side alone breaks round trips.
   */
  val NameField = new TField("name", TType.STRING, 1)
  val NameFieldManifest = implicitly[Manifest[String]]
  val SizeField = new TField("size", TType.I64, 2)
  val SizeFieldManifest = implicitly[Manifest[Long]]
  val S3keyField = new TField("s3key", TType.STRING, 3)
  val S3keyFieldManifest = implicitly[Manifest[String]]
  val FilesField = new TField("files", TType.LIST, 4)
  /**
   * These manifests feed fieldInfos so reflective metadata knows each field's Scala type;
   * FilesField also gets an element manifest for S3FileMeta.
   */
  val FilesFieldManifest = implicitly[Manifest[Seq[S3FileMeta]]]

  /**
   * Field information in declaration order.
   */
  lazy val fieldInfos: scala.List[ThriftStructFieldInfo] = scala.List[ThriftStructFieldInfo](
    new ThriftStructFieldInfo(
      NameField,
      false,
      true,
      NameFieldManifest,
      _root_.scala.None,
      _root_.scala.None,
      immutable$Map.empty[String, String],
      immutable$Map.empty[String, String],
      None, None
    ),
    new ThriftStructFieldInfo(
      SizeField,
      false,
      true,
      SizeFieldManifest,
      _root_.scala.None,
      _root_.scala.None,
      immutable$Map.empty[String, String],
      immutable$Map.empty[String, String],
      None, None
    ),
    new ThriftStructFieldInfo(
      S3keyField,
      false,
      true,
      S3keyFieldManifest,
      _root_.scala.None,
      _root_.scala.None,
      immutable$Map.empty[String, String],
      immutable$Map.empty[String, String],
      None, None
    ),
    new ThriftStructFieldInfo(
      FilesField,
      false,
      false,
      FilesFieldManifest,
      _root_.scala.None,
      _root_.scala.Some(implicitly[Manifest[S3FileMeta]]),
      immutable$Map.empty[String, String],
      immutable$Map.empty[String, String],
      None, None
    )
  )

  /**
   * No annotations exist for this struct, so the map stays empty.
   */
  lazy val structAnnotations: immutable$Map[String, String] =
    immutable$Map.empty[String, String]

  /**
   * Checks that all required fields are non-null.
   */
  def validate(_item: S3Snapshot) {
    // size is a primitive Long and cannot be null, so only the two string references are checked
    // here. write calls this first, so an instance built with a null name, or reached by
    // unsetName, throws before any byte is written.
    if (_item.name == null) throw new TProtocolException("Required field name cannot be null")
    if (_item.s3key == null) throw new TProtocolException("Required field s3key cannot be null")
  }

  def withoutPassthroughFields(original: S3Snapshot): S3Snapshot =
    // The four-argument auxiliary constructor sets passthrough to an empty map, so unknown fields
    // are dropped at this level.
    new Immutable(
      name =
        original.name,
      size =
        original.size,
      s3key =
        original.s3key,
      files =
        original.files.map { field =>
          // Each nested file is stripped recursively, so no level of the result carries unknown
          // fields.
          S3FileMeta.withoutPassthroughFields(field)
        }
    )

  /**
   * Encoding calls the instance's own write, so LazyImmutable's raw-copy override also applies
   * through the codec.
   */
  override def encode(_item: S3Snapshot, _oproto: TProtocol) { _item.write(_oproto) }

  /**
   * Only size and files are decoded at once. For the two strings just their buffer offsets are
   * kept, so their decoding costs nothing unless they are read.
   */
  private[this] def lazyDecode(_iprot: LazyTProtocol): S3Snapshot = {

    // -1 means not seen; LazyImmutable maps -1 to null, though the required-field checks below
    // stop that case from getting through.
    var nameOffset: Int = -1
    var _got_name = false
    var size: Long = 0L
    var _got_size = false
    var s3keyOffset: Int = -1
    var _got_s3key = false
    // files is optional, so an absent field 4 leaves this empty sequence in place.
    var files: Seq[S3FileMeta] = Seq[S3FileMeta]()
    // The builder is created only on the first unknown id, so structs without extras allocate
    // nothing for it.
    var _passthroughFields: Builder[(Short, TFieldBlob), immutable$Map[Short, TFieldBlob]] = null
    var _done = false
    // The start is taken before readStructBegin so the stored range covers the whole struct, which
    // LazyImmutable.write copies back unchanged.
    val _start_offset = _iprot.offset

    _iprot.readStructBegin()
    while (!_done) {
      // Field headers are read one by one until a STOP header, so fields may arrive in any order.
      // A repeated id overwrites the earlier value.
      val _field = _iprot.readFieldBegin()
      if (_field.`type` == TType.STOP) {
        _done = true
      } else {
        _field.id match {
          case 1 => { // name
            _field.`type` match {
              case TType.STRING => {
                // offsetSkipString yields where the string sits and moves past it, so the text is
                // decoded only when the name is first read.
                nameOffset = _iprot.offsetSkipString
                _got_name = true
              }
              case _actualType => {
                val _expectedType = TType.STRING
                // A known id with the wrong wire type fails the whole decode instead of being
                // skipped or kept as passthrough.
                throw new TProtocolException(
                  "Received wrong type for field 'name' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
              }
            }
          }
          case 2 => { // size
            _field.`type` match {
              case TType.I64 => {
                size = readSizeValue(_iprot)
                _got_size = true
              }
              case _actualType => {
                val _expectedType = TType.I64
                throw new TProtocolException(
                  "Received wrong type for field 'size' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
              }
            }
          }
          case 3 => { // s3key
            _field.`type` match {
              case TType.STRING => {
                s3keyOffset = _iprot.offsetSkipString
                _got_s3key = true
              }
              case _actualType => {
                val _expectedType = TType.STRING
                throw new TProtocolException(
                  "Received wrong type for field 's3key' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
              }
            }
          }
          case 4 => { // files
            _field.`type` match {
              case TType.LIST => {
                // Field 4 sets no flag because it is optional and never checked after the loop.
                files = readFilesValue(_iprot)
              }
              case _actualType => {
                val _expectedType = TType.LIST
                throw new TProtocolException(
                  "Received wrong type for field 'files' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
              }
            }
          }
          // Any other id is read whole as a TFieldBlob so write can emit it again. If an id
          // repeats, the built map keeps the later blob.
          case _ => {
            if (_passthroughFields == null) _passthroughFields = immutable$Map.newBuilder[Short, TFieldBlob]
            _passthroughFields += (_field.id -> TFieldBlob.read(_field, _iprot))
          }
        }
        _iprot.readFieldEnd()
      }
    }
    _iprot.readStructEnd()

    // The checks run after the loop because only then is it known that a required field never
    // appeared.
    if (!_got_name) throw new TProtocolException(
      "Required field 'name' was not found in serialized data for struct S3Snapshot")
    if (!_got_size) throw new TProtocolException(
      "Required field 'size' was not found in serialized data for struct S3Snapshot")
    if (!_got_s3key) throw new TProtocolException(
      "Required field 's3key' was not found in serialized data for struct S3Snapshot")
    // The end offset is read after readStructEnd, so the saved byte range includes the STOP
    // marker.
    new LazyImmutable(
      _iprot,
      _iprot.buffer,
      _start_offset,
      _iprot.offset,
      nameOffset,
      size,
      s3keyOffset,
      files,
      if (_passthroughFields == null)
        NoPassthroughFields
      else
        _passthroughFields.result()
    )
  }

  /**
   * The choice depends only on the protocol's runtime class, so the same bytes decode to different
   * implementations that compare equal.
   */
  override def decode(_iprot: TProtocol): S3Snapshot =
    _iprot match {
      case i: LazyTProtocol => lazyDecode(i)
      case i => eagerDecode(i)
    }

  /**
   * This runs the same loop as lazyDecode but reads both strings at once, so the result needs no
   * backing buffer.
   */
  private[thrift] def eagerDecode(_iprot: TProtocol): S3Snapshot = {
    var name: String = null
    var _got_name = false
    var size: Long = 0L
    var _got_size = false
    var s3key: String = null
    var _got_s3key = false
    var files: Seq[S3FileMeta] = Seq[S3FileMeta]()
    var _passthroughFields: Builder[(Short, TFieldBlob), immutable$Map[Short, TFieldBlob]] = null
    var _done = false

    _iprot.readStructBegin()
    while (!_done) {
      val _field = _iprot.readFieldBegin()
      if (_field.`type` == TType.STOP) {
        _done = true
      } else {
        _field.id match {
          case 1 => { // name
            _field.`type` match {
              case TType.STRING => {
                // readNameValue is also used by setField, so both paths read the string the same
                // way.
                name = readNameValue(_iprot)
                _got_name = true
              }
              case _actualType => {
                val _expectedType = TType.STRING
                throw new TProtocolException(
                  "Received wrong type for field 'name' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
              }
            }
          }
          case 2 => { // size
            _field.`type` match {
              case TType.I64 => {
                size = readSizeValue(_iprot)
                _got_size = true
              }
              case _actualType => {
                val _expectedType = TType.I64
                throw new TProtocolException(
                  "Received wrong type for field 'size' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
              }
            }
          }
          case 3 => { // s3key
            _field.`type` match {
              case TType.STRING => {
                s3key = readS3keyValue(_iprot)
                _got_s3key = true
              }
              case _actualType => {
                val _expectedType = TType.STRING
                throw new TProtocolException(
                  "Received wrong type for field 's3key' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
              }
            }
          }
          case 4 => { // files
            _field.`type` match {
              case TType.LIST => {
                files = readFilesValue(_iprot)
              }
              case _actualType => {
                val _expectedType = TType.LIST
                throw new TProtocolException(
                  "Received wrong type for field 'files' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
              }
            }
          }
          case _ => {
            if (_passthroughFields == null) _passthroughFields = immutable$Map.newBuilder[Short, TFieldBlob]
            _passthroughFields += (_field.id -> TFieldBlob.read(_field, _iprot))
          }
        }
        _iprot.readFieldEnd()
      }
    }
    _iprot.readStructEnd()

    if (!_got_name) throw new TProtocolException(
      "Required field 'name' was not found in serialized data for struct S3Snapshot")
    if (!_got_size) throw new TProtocolException(
      "Required field 'size' was not found in serialized data for struct S3Snapshot")
    if (!_got_s3key) throw new TProtocolException(
      "Required field 's3key' was not found in serialized data for struct S3Snapshot")
    // The five-argument constructor keeps any collected passthrough fields.
    new Immutable(
      name,
      size,
      s3key,
      files,
      if (_passthroughFields == null)
        NoPassthroughFields
      else
        _passthroughFields.result()
    )
  }

  /**
   * The literal strings are non-null, so this instance passes validate and can be written.
   */
  lazy val unsafeEmpty: S3Snapshot = S3Snapshot("empty", 0L, "empty")

  /**
   * No validation happens at construction: null strings are accepted here and only rejected when
   * write calls validate. Passthrough starts empty.
   */
  def apply(
    name: String,
    size: Long,
    s3key: String,
    files: Seq[S3FileMeta] = Seq[S3FileMeta]()
  ): S3Snapshot =
    new Immutable(
      name,
      size,
      s3key,
      files
    )

  /**
   * This always returns Some, so a pattern such as S3Snapshot(n, s, k, f) matches every instance.
   */
  def unapply(_item: S3Snapshot): _root_.scala.Option[_root_.scala.Tuple4[String, Long, String, Seq[S3FileMeta]]] = _root_.scala.Some(_item.toTuple)

  /**
   * Reader helpers are package-visible because the trait's setField and both decoders call them.
   */
  @inline private[thrift] def readNameValue(_iprot: TProtocol): String = {
    _iprot.readString()
  }

  /**
   * The field writer adds the header and end around the value writer. getFieldBlob calls only the
   * value writer because TFieldBlob carries its own header.
   */
  @inline private def writeNameField(name_item: String, _oprot: TProtocol) {
    _oprot.writeFieldBegin(NameField)
    writeNameValue(name_item, _oprot)
    _oprot.writeFieldEnd()
  }

  @inline private def writeNameValue(name_item: String, _oprot: TProtocol) {
    _oprot.writeString(name_item)
  }

  /**
   * size is read with the protocol's plain 64-bit integer reader.
   */
  @inline private[thrift] def readSizeValue(_iprot: TProtocol): Long = {
    _iprot.readI64()
  }

  @inline private def writeSizeField(size_item: Long, _oprot: TProtocol) {
    _oprot.writeFieldBegin(SizeField)
    writeSizeValue(size_item, _oprot)
    _oprot.writeFieldEnd()
  }

  @inline private def writeSizeValue(size_item: Long, _oprot: TProtocol) {
    _oprot.writeI64(size_item)
  }

  @inline private[thrift] def readS3keyValue(_iprot: TProtocol): String = {
    _iprot.readString()
  }

  @inline private def writeS3keyField(s3key_item: String, _oprot: TProtocol) {
    _oprot.writeFieldBegin(S3keyField)
    writeS3keyValue(s3key_item, _oprot)
    _oprot.writeFieldEnd()
  }

  @inline private def writeS3keyValue(s3key_item: String, _oprot: TProtocol) {
    _oprot.writeString(s3key_item)
  }

  /**
   * The declared count drives the loop. For example, a header of size 3 gives a buffer sized 3,
   * three S3FileMeta.decode calls, then readListEnd. A count of 0 returns Nil without building a
   * buffer. The element type in the header is not checked.
   */
  @inline private[thrift] def readFilesValue(_iprot: TProtocol): Seq[S3FileMeta] = {
    val _list = _iprot.readListBegin()
    if (_list.size == 0) {
      _iprot.readListEnd()
      Nil
    } else {
      val _rv = new ArrayBuffer[S3FileMeta](_list.size)
      var _i = 0
      while (_i < _list.size) {
        _rv += {
          S3FileMeta.decode(_iprot)
        }
        _i += 1
      }
      _iprot.readListEnd()
      _rv
    }
  }

  /**
   * Used only by write, and only when files is not null.
   */
  @inline private def writeFilesField(files_item: Seq[S3FileMeta], _oprot: TProtocol) {
    _oprot.writeFieldBegin(FilesField)
    writeFilesValue(files_item, _oprot)
    _oprot.writeFieldEnd()
  }

  /**
   * The header declares STRUCT elements and the sequence size. Indexed sequences use an index
   * loop, and others use foreach, because indexing a List of n items would cost O(n) per step and
   * O(n²) overall.
   */
  @inline private def writeFilesValue(files_item: Seq[S3FileMeta], _oprot: TProtocol) {
    _oprot.writeListBegin(new TList(TType.STRUCT, files_item.size))
    files_item match {
      case _: IndexedSeq[_] => {
        var _i = 0
        val _size = files_item.size
        while (_i < _size) {
          files_item(_i).write(_oprot)
          _i += 1
        }
      }
      case _ => files_item.foreach(_.write(_oprot))
    }
    _oprot.writeListEnd()
  }

  /**
   * This codec delegates to the companion, so decoding through it can still return a LazyImmutable
   * when given a LazyTProtocol.
   */
  object Immutable extends com.twitter.scrooge.ThriftStructCodec3[S3Snapshot] with Serializable {
    override def encode(_item: S3Snapshot, _oproto: TProtocol) { _item.write(_oproto) }
    override def decode(_iprot: TProtocol): S3Snapshot = S3Snapshot.decode(_iprot)
    override lazy val metaData: ThriftStructMetaData[S3Snapshot] = S3Snapshot.metaData
  }

  /**
   * The default read-only implementation of S3Snapshot.  You typically should not need to
   * directly reference this class; instead, use the S3Snapshot.apply method to construct
   * new instances.
   */
  class Immutable(
    val name: String,
    val size: Long,
    val s3key: String,
    val files: Seq[S3FileMeta],
    override val _passthroughFields: immutable$Map[Short, TFieldBlob])
  extends S3Snapshot {
    /**
     * Omitting passthrough means an empty map; apply and withoutPassthroughFields build through
     * this constructor.
     */
    def this(
      name: String,
      size: Long,
      s3key: String,
      files: Seq[S3FileMeta] = Seq[S3FileMeta]()
    ) = this(
      name,
      size,
      s3key,
      files,
      Map.empty
    )
  }

  /**
   * This is another Immutable, this however keeps strings as lazy values that are lazily decoded from the backing
   * array byte on read.
   */
  private[this] class LazyImmutable(
      _proto: LazyTProtocol,
      _buf: Array[Byte],
      _start_offset: Int,
      _end_offset: Int,
      nameOffset: Int,
      val size: Long,
      s3keyOffset: Int,
      val files: Seq[S3FileMeta],
      override val _passthroughFields: immutable$Map[Short, TFieldBlob])
    extends S3Snapshot {

    /**
     * With a LazyTProtocol output, the original bytes are copied unchanged, so there is no
     * validate call and passthrough fields keep their encoded form. Any other output re-encodes
     * through the trait's write. copy and setField return Immutable, so a changed value never
     * takes the raw path.
     */
    override def write(_oprot: TProtocol) {
      _oprot match {
        case i: LazyTProtocol => i.writeRaw(_buf, _start_offset, _end_offset - _start_offset)
        case _ => super.write(_oprot)
      }
    }

    /**
     * The string is decoded from _buf on first access and then cached, so it depends on the
     * array's contents at that moment rather than at decode time.
     */
    lazy val name: String = if (nameOffset == -1)
      null.asInstanceOf[String]
    else {
      _proto.decodeString(_buf, nameOffset)
    }

    /**
     * This works like name: it is decoded on first use from the recorded offset, and -1 yields
     * null.
     */
    lazy val s3key: String = if (s3keyOffset == -1)
      null.asInstanceOf[String]
    else {
      _proto.decodeString(_buf, s3keyOffset)
    }

    /**
     * Caches the super hash code as a lazy val rather than recomputing it on each call.
     */
    override lazy val hashCode: Int = super.hashCode
  }

  /**
   * This Proxy trait allows you to extend the S3Snapshot trait with additional state or
   * behavior and implement the read-only methods from S3Snapshot using an underlying
   * instance.
   */
  trait Proxy extends S3Snapshot {
    /**
     * Implementers supply the wrapped instance; every accessor below reads through it on each
     * call, with no caching.
     */
    protected def _underlying_S3Snapshot: S3Snapshot
    override def name: String = _underlying_S3Snapshot.name
    override def size: Long = _underlying_S3Snapshot.size
    override def s3key: String = _underlying_S3Snapshot.s3key
    override def files: Seq[S3FileMeta] = _underlying_S3Snapshot.files
    /**
     * Passthrough is forwarded as well, so writing a proxy emits the wrapped instance's unknown
     * fields.
     */
    override def _passthroughFields: immutable$Map[Short, TFieldBlob] = _underlying_S3Snapshot._passthroughFields
  }
}

/**
 * Product4 lets equality, hashing and toString work generically over the four fields in
 * declaration order.
 */
trait S3Snapshot
  extends ThriftStruct
  with Product4[String, Long, String, Seq[S3FileMeta]]
  with HasThriftStructCodec3[S3Snapshot]
  with java.io.Serializable
{
  import S3Snapshot._

  def name: String
  def size: Long
  def s3key: String
  def files: Seq[S3FileMeta]

  /**
   * The default is empty; Immutable and LazyImmutable override it with the map they were built
   * with.
   */
  def _passthroughFields: immutable$Map[Short, TFieldBlob] = immutable$Map.empty

  def _1 = name
  def _2 = size
  def _3 = s3key
  def _4 = files

  /**
   * This gives the same four values in the same order as productElement and unapply.
   */
  def toTuple: _root_.scala.Tuple4[String, Long, String, Seq[S3FileMeta]] = {
    (
      name,
      size,
      s3key,
      files
    )
  }

  /**
   * Gets a field value encoded as a binary blob using TCompactProtocol.  If the specified field
   * is present in the passthrough map, that value is returned.  Otherwise, if the specified field
   * is known and set, then the field is serialized and returned.
   */
  def getFieldBlob(_fieldId: Short): _root_.scala.Option[TFieldBlob] = {
    // Lazy so the buffer and protocol exist only when a known field must be serialized; a
    // passthrough hit allocates neither.
    lazy val _buff = new TMemoryBuffer(32)
    lazy val _oprot = new TCompactProtocol(_buff)
    // The passthrough map is checked first, so a blob stored under an id takes priority over the
    // typed value for that id.
    _passthroughFields.get(_fieldId) match {
      case blob: _root_.scala.Some[TFieldBlob] => blob
      case _root_.scala.None => {
        val _fieldOpt: _root_.scala.Option[TField] =
          _fieldId match {
            case 1 =>
              if (name ne null) {
                writeNameValue(name, _oprot)
                _root_.scala.Some(S3Snapshot.NameField)
              } else {
                _root_.scala.None
              }
            // size is a Long with no null state, so id 2 always yields a blob.
            case 2 =>
              writeSizeValue(size, _oprot)
              _root_.scala.Some(S3Snapshot.SizeField)
            case 3 =>
              if (s3key ne null) {
                writeS3keyValue(s3key, _oprot)
                _root_.scala.Some(S3Snapshot.S3keyField)
              } else {
                _root_.scala.None
              }
            case 4 =>
              if (files ne null) {
                writeFilesValue(files, _oprot)
                _root_.scala.Some(S3Snapshot.FilesField)
              } else {
                _root_.scala.None
              }
            case _ => _root_.scala.None
          }
        _fieldOpt match {
          case _root_.scala.Some(_field) =>
            // The blob wraps the memory buffer's backing array directly, and the field header
            // travels beside the data.
            val _data = Buf.ByteArray.Owned(_buff.getArray)
            _root_.scala.Some(TFieldBlob(_field, _data))
          case _root_.scala.None =>
            _root_.scala.None
        }
      }
    }
  }

  /**
   * Collects TCompactProtocol-encoded field values according to `getFieldBlob` into a map.
   */
  def getFieldBlobs(ids: TraversableOnce[Short]): immutable$Map[Short, TFieldBlob] =
    (ids flatMap { id => getFieldBlob(id) map (id -> _) }).toMap

  /**
   * Sets a field using a TCompactProtocol-encoded binary blob.  If the field is a known
   * field, the blob is decoded and the resulting typed value is set via the setter.
   * If the field is not known, the blob is added to the passthrough fields.
   */
  def setField(_blob: TFieldBlob): S3Snapshot = {
    // The current values are copied into locals and one is replaced from the blob. The result is a
    // new Immutable, and this instance is unchanged. For example, a blob with id 2 replaces size,
    // while a blob with id 7 joins passthrough.
    var name: String = this.name
    var size: Long = this.size
    var s3key: String = this.s3key
    var files: Seq[S3FileMeta] = this.files
    var _passthroughFields = this._passthroughFields
    _blob.id match {
      case 1 => name = readNameValue(_blob.read)
      case 2 => size = readSizeValue(_blob.read)
      case 3 => s3key = readS3keyValue(_blob.read)
      case 4 => files = readFilesValue(_blob.read)
      // This rebinds the local to a new immutable map, replacing any existing blob under that id.
      case _ => _passthroughFields += (_blob.id -> _blob)
    }
    new Immutable(
      name,
      size,
      s3key,
      files,
      _passthroughFields
    )
  }

  /**
   * If the field is known, it is reverted to its default value.  In any case the field
   * is removed from the passthroughFields map, if present.
   */
  def unsetField(_fieldId: Short): S3Snapshot = {
    // Each known id resets to the same default the decoders start from: null strings, 0L, or an
    // empty list.
    var name: String = this.name
    var size: Long = this.size
    var s3key: String = this.s3key
    var files: Seq[S3FileMeta] = this.files

    _fieldId match {
      // A null name is allowed here but makes a later write throw in validate; unsetS3key behaves
      // the same way.
      case 1 => name = null
      case 2 => size = 0L
      case 3 => s3key = null
      case 4 => files = Seq[S3FileMeta]()
      case _ =>
    }
    // Removing from passthrough happens for every id, so a stored unknown field can be dropped
    // this way too.
    new Immutable(
      name,
      size,
      s3key,
      files,
      _passthroughFields - _fieldId
    )
  }

  /**
   * Unsets the name field of this struct.
   */
  def unsetName: S3Snapshot = unsetField(1)

  /**
   * Unsets the size field of this struct.
   */
  def unsetSize: S3Snapshot = unsetField(2)

  /**
   * Unsets the s3key field of this struct.
   */
  def unsetS3key: S3Snapshot = unsetField(3)

  /**
   * Unsets the files field of this struct.
   */
  def unsetFiles: S3Snapshot = unsetField(4)

  /**
   * The order is validate, then name, size, s3key, files, passthrough blobs in map iteration
   * order, and finally STOP. Unknown fields therefore always follow the known ones.
   */
  override def write(_oprot: TProtocol) {
    validate(this)
    _oprot.writeStructBegin(Struct)
    if (name ne null) writeNameField(name, _oprot)
    writeSizeField(size, _oprot)
    if (s3key ne null) writeS3keyField(s3key, _oprot)
    // A null files reference is simply omitted rather than rejected, since validate does not check
    // it.
    if (files ne null) writeFilesField(files, _oprot)
    if (_passthroughFields.nonEmpty) {
      _passthroughFields.values.foreach { _.write(_oprot) }
    }
    _oprot.writeFieldStop()
    _oprot.writeStructEnd()
  }

  /**
   * Passthrough is kept by default. The result is always an Immutable, so copying a LazyImmutable
   * gives up its raw write path.
   */
  def copy(
    name: String = this.name,
    size: Long = this.size,
    s3key: String = this.s3key,
    files: Seq[S3FileMeta] = this.files,
    _passthroughFields: immutable$Map[Short, TFieldBlob] = this._passthroughFields
  ): S3Snapshot =
    new Immutable(
      name,
      size,
      s3key,
      files,
      _passthroughFields
    )

  override def canEqual(other: Any): Boolean = other.isInstanceOf[S3Snapshot]

  /**
   * The four product fields are compared in order, and files uses ordinary Seq equality, so list
   * and buffer contents compare equal.
   */
  private def _equals(x: S3Snapshot, y: S3Snapshot): Boolean =
    x.productArity == y.productArity &&
    x.productIterator.sameElements(y.productIterator)

  /**
   * Equality also requires equal passthrough maps, while hashCode covers only product fields, so
   * equal instances still hash alike.
   */
  override def equals(other: Any): Boolean =
    other match {
      case that: S3Snapshot =>
        canEqual(other) &&
          _equals(this, that) &&
          _passthroughFields == that._passthroughFields
      case _ => false
    }

  override def hashCode(): Int = {
    _root_.scala.runtime.ScalaRunTime._hashCode(this)
  }

  override def toString(): String = {
    _root_.scala.runtime.ScalaRunTime._toString(this)
  }

  /**
   * This must match the cases in productElement and the Product4 parent.
   */
  override def productArity: Int = 4

  /**
   * Indexes are zero-based here, while Thrift ids start at 1: index 0 is field id 1, and so on.
   */
  override def productElement(n: Int): Any = n match {
    case 0 => this.name
    case 1 => this.size
    case 2 => this.s3key
    case 3 => this.files
    case _ => throw new IndexOutOfBoundsException(n.toString)
  }

  /**
   * This prefix starts toString output, so an instance renders as
   * S3Snapshot(name,size,s3key,files).
   */
  override def productPrefix: String = "S3Snapshot"

  // HasThriftStructCodec3
  override def _codec: ThriftStructCodec3[S3Snapshot] = S3Snapshot
}
