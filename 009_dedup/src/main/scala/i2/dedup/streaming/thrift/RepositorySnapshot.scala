/*
 * Defines a Thrift struct that holds a version number, a maxOffset, a cdate and an optional list
 * of RepositorySnapshotObject entries, together with the codec that reads and writes it. Decoding
 * reads field headers until a STOP marker and dispatches on field ids 1, 2, 3 and 11. It rejects a
 * known id that arrives with the wrong wire type, keeps unknown ids as raw passthrough blobs, and
 * throws if any of the first three ids never appeared. decode chooses a lazy path for
 * LazyTProtocol, which returns an instance that remembers the byte range it came from, or an eager
 * path that returns a plain Immutable. The trait's write emits fields in id order and then the
 * passthrough blobs; its setters and copy build a new Immutable and leave the receiver as it was.
 */
package i2.dedup.streaming.thrift

import com.twitter.io.Buf
import com.twitter.scrooge.{
  HasThriftStructCodec3, LazyTProtocol,
  TFieldBlob, ThriftStruct, ThriftStructCodec3, ThriftStructFieldInfo,
  ThriftStructMetaData}
import org.apache.thrift.protocol._
import org.apache.thrift.transport.TMemoryBuffer
import scala.collection.mutable.{ArrayBuffer, Builder}


/**
 * The companion object is the codec, and it holds the wire field descriptors (name, type, id) that
 * decoding, write and getFieldBlob all share.
 */
object RepositorySnapshot extends ThriftStructCodec3[RepositorySnapshot] with Serializable {
  /**
   * Decoders return this shared empty map when they met no unknown field, so they build no map in
   * the usual case.
   */
  val NoPassthroughFields: scala.collection.immutable.Map[Short, TFieldBlob] =
    scala.collection.immutable.Map.empty[Short, TFieldBlob]
  val Struct = new TStruct("RepositorySnapshot")
  /**
   * The numeric ids, not the names, identify fields on the wire, so changing an id or type here
   * makes bytes written earlier decode into passthrough or fail with a type error.
   */
  val VersionField = new TField("version", TType.I32, 1)
  val VersionFieldManifest = implicitly[Manifest[Int]]
  val MaxOffsetField = new TField("maxOffset", TType.I64, 2)
  val MaxOffsetFieldManifest = implicitly[Manifest[Long]]
  val CdateField = new TField("cdate", TType.I64, 3)
  val CdateFieldManifest = implicitly[Manifest[Long]]
  /**
   * Because objects uses id 11, any field arriving with an id from 4 to 10 is treated as unknown
   * and kept as a passthrough blob.
   */
  val ObjectsField = new TField("objects", TType.LIST, 11)
  val ObjectsFieldManifest = implicitly[Manifest[Seq[RepositorySnapshotObject]]]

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
      Map.empty[String, String],
      Map.empty[String, String],
      _root_.scala.Some(1), None
    ),
    new ThriftStructFieldInfo(
      MaxOffsetField,
      false,
      true,
      MaxOffsetFieldManifest,
      _root_.scala.None,
      _root_.scala.None,
      Map.empty[String, String],
      Map.empty[String, String],
      _root_.scala.None, None
    ),
    new ThriftStructFieldInfo(
      CdateField,
      false,
      true,
      CdateFieldManifest,
      _root_.scala.None,
      _root_.scala.None,
      Map.empty[String, String],
      Map.empty[String, String],
      _root_.scala.None, None
    ),
    new ThriftStructFieldInfo(
      ObjectsField,
      true,
      false,
      ObjectsFieldManifest,
      _root_.scala.None,
      _root_.scala.Some(implicitly[Manifest[RepositorySnapshotObject]]),
      Map.empty[String, String],
      Map.empty[String, String],
      _root_.scala.None, None
    )
  )

  lazy val structAnnotations: Map[String, String] =
    Map.empty[String, String]

  /**
   * This struct has no checks; validation always succeeds.
   */
  def validate(_item: RepositorySnapshot): Unit = {
  }

  /**
   * Drops unknown fields at every level by going through the four-argument Immutable constructor,
   * which supplies an empty passthrough map. Each nested object is stripped the same way, and a
   * None objects stays None.
   */
  def withoutPassthroughFields(original: RepositorySnapshot): RepositorySnapshot =
    new Immutable(
      version =
        original.version,
      maxOffset =
        original.maxOffset,
      cdate =
        original.cdate,
      objects =
        original.objects.map { field =>
          // The outer map walks the Option and this inner map walks the Seq, so each element is
          // stripped individually.
          field.map { field =>
            RepositorySnapshotObject.withoutPassthroughFields(field)
          }
        }
    )

  /**
   * Delegates to the item's own write so that a LazyImmutable can copy its original bytes instead
   * of re-encoding them.
   */
  override def encode(_item: RepositorySnapshot, _oproto: TProtocol): Unit = {
    _item.write(_oproto)
  }

  /**
   * The lazy decode path: it parses every field just like eagerDecode, but also records where the
   * struct's bytes start and end in the protocol buffer.
   */
  private[this] def lazyDecode(_iprot: LazyTProtocol): RepositorySnapshot = {

    // These defaults are only placeholders, because the required checks after the loop throw
    // whenever fields 1, 2 or 3 were not read.
    var version: Int = 1
    var _got_version = false
    var maxOffset: Long = 0L
    var _got_maxOffset = false
    var cdate: Long = 0L
    var _got_cdate = false
    var objects: _root_.scala.Option[Seq[RepositorySnapshotObject]] = _root_.scala.None
    // The builder stays null until the first unknown field, so a struct with only known fields
    // allocates no builder.
    var _passthroughFields: Builder[(Short, TFieldBlob), scala.collection.immutable.Map[Short, TFieldBlob]] = null
    var _done = false
    // The offset is captured before readStructBegin, so the recorded range covers the whole struct
    // through its STOP byte.
    val _start_offset = _iprot.offset

    _iprot.readStructBegin()
    // Fields may arrive in any order. If an id repeats, the later value overwrites the earlier
    // one; for example, two version fields 3 then 5 leave version = 5.
    while (!_done) {
      val _field = _iprot.readFieldBegin()
      if (_field.`type` == TType.STOP) {
        _done = true
      } else {
        _field.id match {
          case 1 =>
            _field.`type` match {
              case TType.I32 =>
                version = readVersionValue(_iprot)
                _got_version = true
              // A wrong wire type for a known id raises an exception rather than skipping the
              // field, so one mistyped field aborts the whole decode.
              case _actualType =>
                val _expectedType = TType.I32
                throw new TProtocolException(
                  "Received wrong type for field 'version' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
            }
          case 2 =>
            _field.`type` match {
              case TType.I64 =>
                maxOffset = readMaxOffsetValue(_iprot)
                _got_maxOffset = true
              case _actualType =>
                val _expectedType = TType.I64
                throw new TProtocolException(
                  "Received wrong type for field 'maxOffset' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
            }
          case 3 =>
            _field.`type` match {
              case TType.I64 =>
                cdate = readCdateValue(_iprot)
                _got_cdate = true
              case _actualType =>
                val _expectedType = TType.I64
                throw new TProtocolException(
                  "Received wrong type for field 'cdate' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
            }
          case 11 =>
            _field.`type` match {
              case TType.LIST =>
                objects = _root_.scala.Some(readObjectsValue(_iprot))
              case _actualType =>
                val _expectedType = TType.LIST
                throw new TProtocolException(
                  "Received wrong type for field 'objects' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
            }
          // An unknown id is read as a TFieldBlob that keeps its header and raw value, so write
          // can emit it again unchanged.
          case _ =>
            if (_passthroughFields == null)
              _passthroughFields = scala.collection.immutable.Map.newBuilder[Short, TFieldBlob]
            _passthroughFields += (_field.id -> TFieldBlob.read(_field, _iprot))
        }
        _iprot.readFieldEnd()
      }
    }
    _iprot.readStructEnd()

    // Presence is checked only after the STOP marker, so a missing required field is reported
    // after the entire struct has been consumed.
    if (!_got_version) throw new TProtocolException("Required field 'version' was not found in serialized data for struct RepositorySnapshot")
    if (!_got_maxOffset) throw new TProtocolException("Required field 'maxOffset' was not found in serialized data for struct RepositorySnapshot")
    if (!_got_cdate) throw new TProtocolException("Required field 'cdate' was not found in serialized data for struct RepositorySnapshot")
    // The protocol, its buffer and the start and end offsets let LazyImmutable.write copy the
    // exact source bytes back out.
    new LazyImmutable(
      _iprot,
      _iprot.buffer,
      _start_offset,
      _iprot.offset,
      version,
      maxOffset,
      cdate,
      objects,
      if (_passthroughFields == null)
        NoPassthroughFields
      else
        _passthroughFields.result()
    )
  }

  /**
   * The runtime protocol type alone decides between the lazy and eager paths, and both paths
   * produce equal field values.
   */
  override def decode(_iprot: TProtocol): RepositorySnapshot =
    _iprot match {
      case i: LazyTProtocol => lazyDecode(i)
      case i => eagerDecode(i)
    }

  /**
   * Uses the same field loop as lazyDecode but keeps no byte range. Any change to field handling
   * must be made in both methods, or the two paths will disagree.
   */
  private[thrift] def eagerDecode(_iprot: TProtocol): RepositorySnapshot = {
    var version: Int = 1
    var _got_version = false
    var maxOffset: Long = 0L
    var _got_maxOffset = false
    var cdate: Long = 0L
    var _got_cdate = false
    var objects: _root_.scala.Option[Seq[RepositorySnapshotObject]] = _root_.scala.None
    var _passthroughFields: Builder[(Short, TFieldBlob), scala.collection.immutable.Map[Short, TFieldBlob]] = null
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
                version = readVersionValue(_iprot)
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
          case 2 =>
            _field.`type` match {
              case TType.I64 =>
                maxOffset = readMaxOffsetValue(_iprot)
                _got_maxOffset = true
              case _actualType =>
                val _expectedType = TType.I64
                throw new TProtocolException(
                  "Received wrong type for field 'maxOffset' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
            }
          case 3 =>
            _field.`type` match {
              case TType.I64 =>
                cdate = readCdateValue(_iprot)
                _got_cdate = true
              case _actualType =>
                val _expectedType = TType.I64
                throw new TProtocolException(
                  "Received wrong type for field 'cdate' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
            }
          case 11 =>
            _field.`type` match {
              case TType.LIST =>
                objects = _root_.scala.Some(readObjectsValue(_iprot))
              case _actualType =>
                val _expectedType = TType.LIST
                throw new TProtocolException(
                  "Received wrong type for field 'objects' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
            }
          case _ =>
            if (_passthroughFields == null)
              _passthroughFields = scala.collection.immutable.Map.newBuilder[Short, TFieldBlob]
            _passthroughFields += (_field.id -> TFieldBlob.read(_field, _iprot))
        }
        _iprot.readFieldEnd()
      }
    }
    _iprot.readStructEnd()

    if (!_got_version) throw new TProtocolException("Required field 'version' was not found in serialized data for struct RepositorySnapshot")
    if (!_got_maxOffset) throw new TProtocolException("Required field 'maxOffset' was not found in serialized data for struct RepositorySnapshot")
    if (!_got_cdate) throw new TProtocolException("Required field 'cdate' was not found in serialized data for struct RepositorySnapshot")
    new Immutable(
      version,
      maxOffset,
      cdate,
      objects,
      if (_passthroughFields == null)
        NoPassthroughFields
      else
        _passthroughFields.result()
    )
  }

  /**
   * Builds version 1, maxOffset 0, cdate 0 and objects None, and only on first access.
   */
  lazy val unsafeEmpty: RepositorySnapshot = RepositorySnapshot(maxOffset = 0L, cdate = 0L)

  /**
   * Builds an Immutable with no passthrough fields, so version defaults to 1 and objects defaults
   * to None.
   */
  def apply(
    version: Int = 1,
    maxOffset: Long,
    cdate: Long,
    objects: _root_.scala.Option[Seq[RepositorySnapshotObject]] = _root_.scala.None
  ): RepositorySnapshot =
    new Immutable(
      version,
      maxOffset,
      cdate,
      objects
    )

  /**
   * Always returns Some, so pattern matching on RepositorySnapshot(v, m, c, o) never falls through
   * for a non-null value.
   */
  def unapply(_item: RepositorySnapshot): _root_.scala.Option[scala.Tuple4[Int, Long, Long, _root_.scala.Option[Seq[RepositorySnapshotObject]]]] =
    _root_.scala.Some(_item.toTuple)


  /**
   * The read helpers are visible within the thrift package because both decoders and setField use
   * them.
   */
  @inline private[thrift] def readVersionValue(_iprot: TProtocol): Int = {
    _iprot.readI32()
  }

  /**
   * Each write helper emits the field header, then the value, then the field end, which matches
   * what the decoders expect.
   */
  @inline private def writeVersionField(version_item: Int, _oprot: TProtocol): Unit = {
    _oprot.writeFieldBegin(VersionField)
    writeVersionValue(version_item, _oprot)
    _oprot.writeFieldEnd()
  }

  @inline private def writeVersionValue(version_item: Int, _oprot: TProtocol): Unit = {
    _oprot.writeI32(version_item)
  }

  @inline private[thrift] def readMaxOffsetValue(_iprot: TProtocol): Long = {
    _iprot.readI64()
  }

  @inline private def writeMaxOffsetField(maxOffset_item: Long, _oprot: TProtocol): Unit = {
    _oprot.writeFieldBegin(MaxOffsetField)
    writeMaxOffsetValue(maxOffset_item, _oprot)
    _oprot.writeFieldEnd()
  }

  @inline private def writeMaxOffsetValue(maxOffset_item: Long, _oprot: TProtocol): Unit = {
    _oprot.writeI64(maxOffset_item)
  }

  @inline private[thrift] def readCdateValue(_iprot: TProtocol): Long = {
    _iprot.readI64()
  }

  @inline private def writeCdateField(cdate_item: Long, _oprot: TProtocol): Unit = {
    _oprot.writeFieldBegin(CdateField)
    writeCdateValue(cdate_item, _oprot)
    _oprot.writeFieldEnd()
  }

  @inline private def writeCdateValue(cdate_item: Long, _oprot: TProtocol): Unit = {
    _oprot.writeI64(cdate_item)
  }

  /**
   * An empty list returns Nil without allocating a buffer. Otherwise the buffer is pre-sized to
   * the declared count and each element is decoded in order; for example, a size of 3 makes
   * exactly three RepositorySnapshotObject.decode calls.
   */
  @inline private[thrift] def readObjectsValue(_iprot: TProtocol): Seq[RepositorySnapshotObject] = {
    val _list = _iprot.readListBegin()
    if (_list.size == 0) {
      _iprot.readListEnd()
      Nil
    } else {
      val _rv = new ArrayBuffer[RepositorySnapshotObject](_list.size)
      var _i = 0
      while (_i < _list.size) {
        _rv += {
              RepositorySnapshotObject.decode(_iprot)
            }
        _i += 1
      }
      _iprot.readListEnd()
      _rv
    }
  }

  @inline private def writeObjectsField(objects_item: Seq[RepositorySnapshotObject], _oprot: TProtocol): Unit = {
    _oprot.writeFieldBegin(ObjectsField)
    writeObjectsValue(objects_item, _oprot)
    _oprot.writeFieldEnd()
  }

  /**
   * The list header records STRUCT elements and the count before any element is written.
   * IndexedSeq input is walked by index, and any other Seq is walked with foreach so that a List
   * is not indexed in quadratic time.
   */
  @inline private def writeObjectsValue(objects_item: Seq[RepositorySnapshotObject], _oprot: TProtocol): Unit = {
    _oprot.writeListBegin(new TList(TType.STRUCT, objects_item.size))
    objects_item match {
      case _: IndexedSeq[_] =>
        var _i = 0
        val _size = objects_item.size
        while (_i < _size) {
          val objects_item_element = objects_item(_i)
          objects_item_element.write(_oprot)
          _i += 1
        }
      case _ =>
        objects_item.foreach { objects_item_element: RepositorySnapshotObject =>
          objects_item_element.write(_oprot)
        }
    }
    _oprot.writeListEnd()
  }


  /**
   * This codec object only forwards encode, decode and metaData to the companion, so it behaves
   * identically.
   */
  object Immutable extends ThriftStructCodec3[RepositorySnapshot] with Serializable {
    override def encode(_item: RepositorySnapshot, _oproto: TProtocol): Unit = { _item.write(_oproto) }
    override def decode(_iprot: TProtocol): RepositorySnapshot = RepositorySnapshot.decode(_iprot)
    override lazy val metaData: ThriftStructMetaData[RepositorySnapshot] = RepositorySnapshot.metaData
  }

  /**
   * The default read-only implementation of RepositorySnapshot.  You typically should not need to
   * directly reference this class; instead, use the RepositorySnapshot.apply method to construct
   * new instances.
   */
  class Immutable(
      val version: Int,
      val maxOffset: Long,
      val cdate: Long,
      val objects: _root_.scala.Option[Seq[RepositorySnapshotObject]],
      override val _passthroughFields: scala.collection.immutable.Map[Short, TFieldBlob])
    extends RepositorySnapshot {
    /**
     * This auxiliary constructor supplies an empty passthrough map; apply and
     * withoutPassthroughFields both rely on it.
     */
    def this(
      version: Int = 1,
      maxOffset: Long,
      cdate: Long,
      objects: _root_.scala.Option[Seq[RepositorySnapshotObject]] = _root_.scala.None
    ) = this(
      version,
      maxOffset,
      cdate,
      objects,
      scala.collection.Map.empty
    )
  }

  /**
   * Another Immutable that keeps the backing bytes it was decoded from, so that writing to a
   * LazyTProtocol copies them back raw.
   */
  private[this] class LazyImmutable(
      _proto: LazyTProtocol,
      _buf: Array[Byte],
      _start_offset: Int,
      _end_offset: Int,
      val version: Int,
      val maxOffset: Long,
      val cdate: Long,
      val objects: _root_.scala.Option[Seq[RepositorySnapshotObject]],
      override val _passthroughFields: scala.collection.immutable.Map[Short, TFieldBlob])
    extends RepositorySnapshot {

    /**
     * When writing to a LazyTProtocol, copies the bytes from start to end offset verbatim,
     * including any passthrough fields. For example, a start of 10 and an end of 58 copy 48 bytes.
     * Any other protocol gets a field-by-field re-encode.
     */
    override def write(_oprot: TProtocol): Unit = {
      _oprot match {
        case i: LazyTProtocol => i.writeRaw(_buf, _start_offset, _end_offset - _start_offset)
        case _ => super.write(_oprot)
      }
    }

    /**
     * Every field is an immutable val, so the hash is computed once and cached on first use.
     */
    override lazy val hashCode: Int = super.hashCode
  }

  /**
   * This Proxy trait allows you to extend the RepositorySnapshot trait with additional state or
   * behavior and implement the read-only methods from RepositorySnapshot using an underlying
   * instance.
   */
  trait Proxy extends RepositorySnapshot {
    /**
     * Implementors supply the instance that every field accessor below reads through.
     */
    protected def _underlying_RepositorySnapshot: RepositorySnapshot
    override def version: Int = _underlying_RepositorySnapshot.version
    override def maxOffset: Long = _underlying_RepositorySnapshot.maxOffset
    override def cdate: Long = _underlying_RepositorySnapshot.cdate
    override def objects: _root_.scala.Option[Seq[RepositorySnapshotObject]] = _underlying_RepositorySnapshot.objects
    /**
     * Forwarding the passthrough map as well means write and equals on a proxy also carry the
     * underlying instance's unknown fields.
     */
    override def _passthroughFields = _underlying_RepositorySnapshot._passthroughFields
  }
}

trait RepositorySnapshot
  extends ThriftStruct
  with scala.Product4[Int, Long, Long, _root_.scala.Option[Seq[RepositorySnapshotObject]]]
  with HasThriftStructCodec3[RepositorySnapshot]
  with java.io.Serializable
{
  import RepositorySnapshot._

  def version: Int
  def maxOffset: Long
  def cdate: Long
  def objects: _root_.scala.Option[Seq[RepositorySnapshotObject]]

  /**
   * This default is empty; Immutable and LazyImmutable override it with the map they were built
   * with.
   */
  def _passthroughFields: scala.collection.immutable.Map[Short, TFieldBlob] = Map.empty

  /**
   * These Product4 accessors map positions 1 to 4 onto the four known fields; passthrough fields
   * are not included.
   */
  def _1: Int = version
  def _2: Long = maxOffset
  def _3: Long = cdate
  def _4: _root_.scala.Option[Seq[RepositorySnapshotObject]] = objects

  /**
   * unapply uses this tuple, and it omits passthrough fields.
   */
  def toTuple: _root_.scala.Tuple4[Int, Long, Long, _root_.scala.Option[Seq[RepositorySnapshotObject]]] = {
    (
      version,
      maxOffset,
      cdate,
      objects
    )
  }


  /**
   * Gets a field value encoded as a binary blob using TCompactProtocol.  If the specified field
   * is present in the passthrough map, that value is returned.  Otherwise, if the specified field
   * is known and has a value, then the field is serialized and returned.
   */
  def getFieldBlob(_fieldId: Short): _root_.scala.Option[TFieldBlob] = {
    // The buffer and protocol are lazy, so they are created only when a known field actually has
    // to be serialized, and never on a passthrough hit.
    lazy val _buff = new TMemoryBuffer(32)
    lazy val _oprot = new TCompactProtocol(_buff)
    // A blob stored in the passthrough map for this id is returned exactly as stored, before any
    // known-field handling.
    _passthroughFields.get(_fieldId) match {
      case blob: _root_.scala.Some[TFieldBlob] => blob
      case _root_.scala.None => {
        val _fieldOpt: _root_.scala.Option[TField] =
          _fieldId match {
            case 1 =>
              if (true) {
                writeVersionValue(version, _oprot)
                _root_.scala.Some(RepositorySnapshot.VersionField)
              } else {
                _root_.scala.None
              }
            case 2 =>
              if (true) {
                writeMaxOffsetValue(maxOffset, _oprot)
                _root_.scala.Some(RepositorySnapshot.MaxOffsetField)
              } else {
                _root_.scala.None
              }
            case 3 =>
              if (true) {
                writeCdateValue(cdate, _oprot)
                _root_.scala.Some(RepositorySnapshot.CdateField)
              } else {
                _root_.scala.None
              }
            // objects yields a blob only when it is defined; for None the result is None, as it is
            // for an unknown id.
            case 11 =>
              if (objects.isDefined) {
                writeObjectsValue(objects.get, _oprot)
                _root_.scala.Some(RepositorySnapshot.ObjectsField)
              } else {
                _root_.scala.None
              }
            case _ => _root_.scala.None
          }
        _fieldOpt match {
          case _root_.scala.Some(_field) =>
            // The returned blob wraps the memory buffer's backing array as its data.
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
  def getFieldBlobs(ids: TraversableOnce[Short]): Map[Short, TFieldBlob] =
    (ids flatMap { id => getFieldBlob(id) map { id -> _ } }).toMap

  /**
   * Sets a field using a TCompactProtocol-encoded binary blob.  If the field is a known
   * field, the blob is decoded and the resulting field is set to the decoded value.  If the
   * field is unknown, the blob is stored in _passthroughFields.
   */
  def setField(_blob: TFieldBlob): RepositorySnapshot = {
    // Copies the current values into locals, replaces the one matching the blob id with the value
    // decoded from the blob, and returns a new Immutable; the receiver is not modified.
    var version: Int = this.version
    var maxOffset: Long = this.maxOffset
    var cdate: Long = this.cdate
    var objects: _root_.scala.Option[Seq[RepositorySnapshotObject]] = this.objects
    var _passthroughFields = this._passthroughFields
    _blob.id match {
      case 1 =>
        version = readVersionValue(_blob.read)
      case 2 =>
        maxOffset = readMaxOffsetValue(_blob.read)
      case 3 =>
        cdate = readCdateValue(_blob.read)
      case 11 =>
        objects = _root_.scala.Some(readObjectsValue(_blob.read))
      // An unknown id adds its blob to the passthrough map, replacing any existing entry for the
      // same id.
      case _ => _passthroughFields += (_blob.id -> _blob)
    }
    new Immutable(
      version,
      maxOffset,
      cdate,
      objects,
      _passthroughFields
    )
  }

  /**
   * Unsets a field.  If the field is a known field, the resulting field will be set
   * to its default value.  If the field is an unknown field, it is removed from the
   * passthroughFields map, if present.
   */
  def unsetField(_fieldId: Short): RepositorySnapshot = {
    // Known ids revert to their defaults: version to 1, maxOffset and cdate to 0 (casting null to
    // Long gives 0L), and objects to None. The id is also removed from the passthrough map, which
    // has no effect for known ids.
    var version: Int = this.version
    var maxOffset: Long = this.maxOffset
    var cdate: Long = this.cdate
    var objects: _root_.scala.Option[Seq[RepositorySnapshotObject]] = this.objects

    _fieldId match {
      case 1 =>
        version = 1
      case 2 =>
        maxOffset = null.asInstanceOf[Long]
      case 3 =>
        cdate = null.asInstanceOf[Long]
      case 11 =>
        objects = _root_.scala.None
      case _ =>
    }
    new Immutable(
      version,
      maxOffset,
      cdate,
      objects,
      _passthroughFields - _fieldId
    )
  }

  /**
   * If the specified field is optional, it is set to None.  Otherwise, if the field is
   * known, it is reverted to its default value; if the field is unknown, it is removed
   * from the `passthroughFields` map, if present.
   */
  def unsetVersion: RepositorySnapshot = unsetField(1)

  /**
   * Resets maxOffset to 0.
   */
  def unsetMaxOffset: RepositorySnapshot = unsetField(2)

  /**
   * Resets cdate to 0.
   */
  def unsetCdate: RepositorySnapshot = unsetField(3)

  /**
   * Sets objects back to None.
   */
  def unsetObjects: RepositorySnapshot = unsetField(11)


  /**
   * Writes fields 1, 2 and 3 every time and field 11 only when it is defined. Each passthrough
   * blob then writes its own header, in the map's iteration order, and the STOP marker closes the
   * struct.
   */
  override def write(_oprot: TProtocol): Unit = {
    RepositorySnapshot.validate(this)
    _oprot.writeStructBegin(Struct)
    writeVersionField(version, _oprot)
    writeMaxOffsetField(maxOffset, _oprot)
    writeCdateField(cdate, _oprot)
    if (objects.isDefined) writeObjectsField(objects.get, _oprot)
    if (_passthroughFields.nonEmpty) {
      _passthroughFields.values.foreach { _.write(_oprot) }
    }
    _oprot.writeFieldStop()
    _oprot.writeStructEnd()
  }

  /**
   * Any field can be replaced, including the passthrough map, and the result is always a new
   * Immutable.
   */
  def copy(
    version: Int = this.version,
    maxOffset: Long = this.maxOffset,
    cdate: Long = this.cdate,
    objects: _root_.scala.Option[Seq[RepositorySnapshotObject]] = this.objects,
    _passthroughFields: scala.collection.immutable.Map[Short, TFieldBlob] = this._passthroughFields
  ): RepositorySnapshot =
    new Immutable(
      version,
      maxOffset,
      cdate,
      objects,
      _passthroughFields
    )

  /**
   * Accepts any RepositorySnapshot, so an Immutable, a LazyImmutable and a Proxy compare equal
   * when their contents match.
   */
  override def canEqual(other: Any): Boolean = other.isInstanceOf[RepositorySnapshot]

  /**
   * Compares the four product elements in order with ==, so objects lists are compared element by
   * element inside their Option.
   */
  private def _equals(x: RepositorySnapshot, y: RepositorySnapshot): Boolean =
      x.productArity == y.productArity &&
      x.productIterator.sameElements(y.productIterator)

  /**
   * Two values that differ only in their passthrough maps are unequal, yet they still have the
   * same hashCode, because the hash covers only the product elements.
   */
  override def equals(other: Any): Boolean =
    canEqual(other) &&
      _equals(this, other.asInstanceOf[RepositorySnapshot]) &&
      _passthroughFields == other.asInstanceOf[RepositorySnapshot]._passthroughFields

  override def hashCode: Int = _root_.scala.runtime.ScalaRunTime._hashCode(this)

  override def toString: String = _root_.scala.runtime.ScalaRunTime._toString(this)


  /**
   * The arity is 4 because passthrough fields are not product elements, so toString and hashCode
   * ignore them.
   */
  override def productArity: Int = 4

  /**
   * Indexes 0 to 3 follow field order; any other index throws IndexOutOfBoundsException.
   */
  override def productElement(n: Int): Any = n match {
    case 0 => this.version
    case 1 => this.maxOffset
    case 2 => this.cdate
    case 3 => this.objects
    case _ => throw new IndexOutOfBoundsException(n.toString)
  }

  override def productPrefix: String = "RepositorySnapshot"

  /**
   * Every instance reports the companion object as its codec, whichever subclass it is.
   */
  def _codec: ThriftStructCodec3[RepositorySnapshot] = RepositorySnapshot
}
