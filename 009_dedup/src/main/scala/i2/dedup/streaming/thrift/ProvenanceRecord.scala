/*
 * Defines the ProvenanceRecord Thrift struct, which has a required version (default 1), a required
 * uuid and six optional fields, along with a companion object that serves as its codec. decode
 * sends a LazyTProtocol to lazyDecode, which records byte offsets and builds a LazyImmutable; that
 * class decodes most fields on first access and can rewrite its original bytes verbatim. Any other
 * protocol goes to eagerDecode, which builds an Immutable. Field ids the struct does not know are
 * kept as TFieldBlob passthrough fields, carried through copy, setField and unsetField, and
 * written back after the known fields. Each update method returns a fresh Immutable and leaves the
 * receiver unchanged.
 */
package i2.dedup.streaming.thrift

import com.twitter.io.Buf
import com.twitter.scrooge.{
  HasThriftStructCodec3, LazyTProtocol, TFieldBlob, ThriftStruct, ThriftStructCodec3, ThriftStructFieldInfo,
  ThriftStructMetaData}
import java.nio.ByteBuffer
import org.apache.thrift.protocol._
import scala.collection.immutable.{Map => immutable$Map}
import scala.collection.mutable.Builder

/**
 * Codec and factory for ProvenanceRecord. The TField constants below fix each field's name, wire
 * type and id, and write and both decoders must agree with them.
 */
object ProvenanceRecord extends ThriftStructCodec3[ProvenanceRecord] with Serializable {
  /**
   * Shared empty map given to decoded records that carried no unknown fields, so no builder is
   * allocated in that case.
   */
  val NoPassthroughFields = immutable$Map.empty[Short, TFieldBlob]
  val Struct = new TStruct("ProvenanceRecord")
  /**
   * Known ids are 1 to 6, then 10 and 11. A field arriving with id 7, 8 or 9 is not matched here,
   * so either decoder keeps it as a passthrough blob.
   */
  val VersionField = new TField("version", TType.I32, 1)
  /**
   * Each manifest records a field's Scala type and is passed into fieldInfos.
   */
  val VersionFieldManifest = implicitly[Manifest[Int]]
  val UuidField = new TField("uuid", TType.STRING, 2)
  val UuidFieldManifest = implicitly[Manifest[String]]
  val HostnameField = new TField("hostname", TType.STRING, 3)
  val HostnameFieldManifest = implicitly[Manifest[String]]
  val PortField = new TField("port", TType.I32, 4)
  val PortFieldManifest = implicitly[Manifest[Int]]
  val TimestampField = new TField("timestamp", TType.I64, 5)
  val TimestampFieldManifest = implicitly[Manifest[Long]]
  val SoftwareVersionField = new TField("softwareVersion", TType.STRING, 6)
  val SoftwareVersionFieldManifest = implicitly[Manifest[String]]
  val TreeHashField = new TField("treeHash", TType.STRING, 10)
  /**
   * treeHash is a STRING on the wire but typed ByteBuffer here, so it is handled with readBinary
   * and writeBinary and never decoded as text.
   */
  val TreeHashFieldManifest = implicitly[Manifest[ByteBuffer]]
  val TreePageIdField = new TField("treePageId", TType.I64, 11)
  val TreePageIdFieldManifest = implicitly[Manifest[Long]]
  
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
      immutable$Map.empty[String, String],
      immutable$Map.empty[String, String],
      _root_.scala.Some(1), None
    ),
    new ThriftStructFieldInfo(
      UuidField,
      false,
      true,
      UuidFieldManifest,
      _root_.scala.None,
      _root_.scala.None,
      immutable$Map.empty[String, String],
      immutable$Map.empty[String, String],
      _root_.scala.None, None
    ),
    new ThriftStructFieldInfo(
      HostnameField,
      true,
      false,
      HostnameFieldManifest,
      _root_.scala.None,
      _root_.scala.None,
      immutable$Map.empty[String, String],
      immutable$Map.empty[String, String],
      _root_.scala.None, None
    ),
    new ThriftStructFieldInfo(
      PortField,
      true,
      false,
      PortFieldManifest,
      _root_.scala.None,
      _root_.scala.None,
      immutable$Map.empty[String, String],
      immutable$Map.empty[String, String],
      _root_.scala.None, None
    ),
    new ThriftStructFieldInfo(
      TimestampField,
      true,
      false,
      TimestampFieldManifest,
      _root_.scala.None,
      _root_.scala.None,
      immutable$Map.empty[String, String],
      immutable$Map.empty[String, String],
      _root_.scala.None, None
    ),
    new ThriftStructFieldInfo(
      SoftwareVersionField,
      true,
      false,
      SoftwareVersionFieldManifest,
      _root_.scala.None,
      _root_.scala.None,
      immutable$Map.empty[String, String],
      immutable$Map.empty[String, String],
      _root_.scala.None, None
    ),
    new ThriftStructFieldInfo(
      TreeHashField,
      true,
      false,
      TreeHashFieldManifest,
      _root_.scala.None,
      _root_.scala.None,
      immutable$Map.empty[String, String],
      immutable$Map.empty[String, String],
      _root_.scala.None, None
    ),
    new ThriftStructFieldInfo(
      TreePageIdField,
      true,
      false,
      TreePageIdFieldManifest,
      _root_.scala.None,
      _root_.scala.None,
      immutable$Map.empty[String, String],
      immutable$Map.empty[String, String],
      _root_.scala.None, None
    )
  )
  
  /**
   * The struct declares no annotations, so this is always the empty map.
   */
  lazy val structAnnotations: immutable$Map[String, String] =
    immutable$Map.empty[String, String]
  
  /**
   * Checks that the struct is a valid as a new instance. If there are any missing required or
   * construtor-only fields, throws a TProtocolException.
   * 
   * @param _item - the struct to validate
   */
  def validate(_item: ProvenanceRecord) {
    // Only uuid is checked, because version is an Int and cannot be null and the optional fields
    // may be None. write calls this first, so a record whose uuid was cleared, for instance by
    // unsetUuid, throws here before any bytes are written.
    if (_item.uuid == null) throw new TProtocolException("Required field uuid cannot be null")
  }
  
  /**
   * Rebuilds the record through the Immutable constructor that supplies an empty passthrough map,
   * so unknown fields are dropped and every known field is kept. On a LazyImmutable this reads
   * each lazy field, which forces its decoding.
   */
  def withoutPassthroughFields(original: ProvenanceRecord): ProvenanceRecord =
    new Immutable(
      version =
        {
          val _field = original.version
          _field
        },
      uuid =
        {
          val _field = original.uuid
          _field
        },
      hostname =
        {
          val _field = original.hostname
          // Mapping with the identity keeps None as None and Some as Some of the same value.
          _field.map { field => field }
        },
      port =
        {
          val _field = original.port
          _field.map { field => field }
        },
      timestamp =
        {
          val _field = original.timestamp
          _field.map { field => field }
        },
      softwareVersion =
        {
          val _field = original.softwareVersion
          _field.map { field => field }
        },
      treeHash =
        {
          val _field = original.treeHash
          _field.map { field => field }
        },
      treePageId =
        {
          val _field = original.treePageId
          _field.map { field => field }
        }
    )
  
  /**
   * Encoding delegates to the record's own write, so a LazyImmutable can copy its raw bytes when
   * the target is a LazyTProtocol.
   */
  override def encode(_item: ProvenanceRecord, _oproto: TProtocol) { _item.write(_oproto) }
  
  /**
   * Makes a single pass that stores where each field's value starts in the input buffer instead of
   * decoding it, with -1 marking a field not seen. version is read at once as an Int and treeHash
   * is read as binary right away, so only uuid, hostname, port, timestamp, softwareVersion and
   * treePageId stay undecoded until asked for.
   */
  private[this] def lazyDecode(_iprot: LazyTProtocol): ProvenanceRecord = {
  
    // version starts at its default of 1, but _got_version must still be set, so the default never
    // stands in for a missing field.
    var version: Int = 1
    var _got_version = false
    var uuidOffset: Int = -1
    var _got_uuid = false
    var hostnameOffset: Int = -1
    var portOffset: Int = -1
    var timestampOffset: Int = -1
    var softwareVersionOffset: Int = -1
    var treeHash: Option[ByteBuffer] = None
    var treePageIdOffset: Int = -1
    // Stays null until the first unknown field id appears, so records without such fields share
    // NoPassthroughFields.
    var _passthroughFields: Builder[(Short, TFieldBlob), immutable$Map[Short, TFieldBlob]] = null
    var _done = false
    // Taken before readStructBegin so the saved span covers the whole struct, which lets
    // LazyImmutable.write copy it back unchanged.
    val _start_offset = _iprot.offset
  
    _iprot.readStructBegin()
    while (!_done) {
      val _field = _iprot.readFieldBegin()
      // A STOP field ends the struct. Field order on the wire is not fixed, and a repeated id
      // overwrites the earlier offset or value.
      if (_field.`type` == TType.STOP) {
        _done = true
      } else {
        _field.id match {
          case 1 => {
            _field.`type` match {
              case TType.I32 => {
                version = readVersionValue(_iprot)
                _got_version = true
              }
              // A known id with the wrong wire type aborts the whole decode; such a field is
              // neither skipped nor kept as passthrough.
              case _actualType => {
                val _expectedType = TType.I32
                throw new TProtocolException(
                  "Received wrong type for field 'version' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
              }
            }
          }
          case 2 => {
            _field.`type` match {
              case TType.STRING => {
                // offsetSkipString returns where the string begins and moves past it, and
                // LazyImmutable.uuid decodes the text from that offset later.
                uuidOffset = _iprot.offsetSkipString
                _got_uuid = true
              }
              case _actualType => {
                val _expectedType = TType.STRING
                throw new TProtocolException(
                  "Received wrong type for field 'uuid' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
              }
            }
          }
          case 3 => {
            _field.`type` match {
              case TType.STRING => {
                hostnameOffset = _iprot.offsetSkipString
              }
              case _actualType => {
                val _expectedType = TType.STRING
                throw new TProtocolException(
                  "Received wrong type for field 'hostname' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
              }
            }
          }
          case 4 => {
            _field.`type` match {
              case TType.I32 => {
                // Numeric fields are also only skipped here, and the stored offset lets decodeI32
                // or decodeI64 read them on demand.
                portOffset = _iprot.offsetSkipI32
              }
              case _actualType => {
                val _expectedType = TType.I32
                throw new TProtocolException(
                  "Received wrong type for field 'port' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
              }
            }
          }
          case 5 => {
            _field.`type` match {
              case TType.I64 => {
                timestampOffset = _iprot.offsetSkipI64
              }
              case _actualType => {
                val _expectedType = TType.I64
                throw new TProtocolException(
                  "Received wrong type for field 'timestamp' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
              }
            }
          }
          case 6 => {
            _field.`type` match {
              case TType.STRING => {
                softwareVersionOffset = _iprot.offsetSkipString
              }
              case _actualType => {
                val _expectedType = TType.STRING
                throw new TProtocolException(
                  "Received wrong type for field 'softwareVersion' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
              }
            }
          }
          case 10 => {
            _field.`type` match {
              case TType.STRING => {
                {
                  // The binary value is read now and not skipped by offset, which is why treeHash
                  // is a plain val on LazyImmutable.
                  treeHash = Some(readTreeHashValue(_iprot))
                }
              }
              case _actualType => {
                val _expectedType = TType.STRING
                throw new TProtocolException(
                  "Received wrong type for field 'treeHash' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
              }
            }
          }
          case 11 => {
            _field.`type` match {
              case TType.I64 => {
                treePageIdOffset = _iprot.offsetSkipI64
              }
              case _actualType => {
                val _expectedType = TType.I64
                throw new TProtocolException(
                  "Received wrong type for field 'treePageId' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
              }
            }
          }
          // An unknown id is read whole into a TFieldBlob keyed by its id, and if the same unknown
          // id repeats, the last blob wins in the built map.
          case _ => {
            if (_passthroughFields == null)
              _passthroughFields = immutable$Map.newBuilder[Short, TFieldBlob]
            _passthroughFields += (_field.id -> TFieldBlob.read(_field, _iprot))
          }
        }
        _iprot.readFieldEnd()
      }
    }
    _iprot.readStructEnd()
  
    // Checked only after the loop because required fields may appear anywhere before STOP. A
    // missing version throws even though the field has a default of 1.
    if (!_got_version) throw new TProtocolException("Required field 'version' was not found in serialized data for struct ProvenanceRecord")
    if (!_got_uuid) throw new TProtocolException("Required field 'uuid' was not found in serialized data for struct ProvenanceRecord")
    // The end offset is taken after readStructEnd, so the span holds the full encoded struct,
    // including unknown fields and the STOP marker. For example, start 40 and end 104 give 64
    // bytes for write to copy.
    new LazyImmutable(
      _iprot,
      _iprot.buffer,
      _start_offset,
      _iprot.offset,
      version,
      uuidOffset,
      hostnameOffset,
      portOffset,
      timestampOffset,
      softwareVersionOffset,
      treeHash,
      treePageIdOffset,
      if (_passthroughFields == null)
        NoPassthroughFields
      else
        _passthroughFields.result()
    )
  }
  
  /**
   * Only a LazyTProtocol can hand out offsets into its buffer, so every other protocol goes
   * through eagerDecode.
   */
  override def decode(_iprot: TProtocol): ProvenanceRecord =
    _iprot match {
      case i: LazyTProtocol => lazyDecode(i)
      case i => eagerDecode(i)
    }
  
  /**
   * Runs the same field loop as lazyDecode but decodes each value as it is met and builds an
   * Immutable. version starts at 1 and uuid at null, and both must be seen or a TProtocolException
   * is thrown.
   */
  private[thrift] def eagerDecode(_iprot: TProtocol): ProvenanceRecord = {
    var version: Int = 1
    var _got_version = false
    var uuid: String = null
    var _got_uuid = false
    var hostname: Option[String] = None
    // Optional fields start as None and become Some only when their id appears in the input.
    var port: Option[Int] = None
    var timestamp: Option[Long] = None
    var softwareVersion: Option[String] = None
    var treeHash: Option[ByteBuffer] = None
    var treePageId: Option[Long] = None
    var _passthroughFields: Builder[(Short, TFieldBlob), immutable$Map[Short, TFieldBlob]] = null
    var _done = false
  
    _iprot.readStructBegin()
    while (!_done) {
      val _field = _iprot.readFieldBegin()
      if (_field.`type` == TType.STOP) {
        _done = true
      } else {
        _field.id match {
          case 1 => {
            _field.`type` match {
              case TType.I32 => {
                version = readVersionValue(_iprot)
                _got_version = true
              }
              case _actualType => {
                val _expectedType = TType.I32
                throw new TProtocolException(
                  "Received wrong type for field 'version' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
              }
            }
          }
          case 2 => {
            _field.`type` match {
              case TType.STRING => {
                uuid = readUuidValue(_iprot)
                _got_uuid = true
              }
              case _actualType => {
                val _expectedType = TType.STRING
                throw new TProtocolException(
                  "Received wrong type for field 'uuid' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
              }
            }
          }
          case 3 => {
            _field.`type` match {
              case TType.STRING => {
                hostname = Some(readHostnameValue(_iprot))
              }
              case _actualType => {
                val _expectedType = TType.STRING
                throw new TProtocolException(
                  "Received wrong type for field 'hostname' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
              }
            }
          }
          case 4 => {
            _field.`type` match {
              case TType.I32 => {
                port = Some(readPortValue(_iprot))
              }
              case _actualType => {
                val _expectedType = TType.I32
                throw new TProtocolException(
                  "Received wrong type for field 'port' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
              }
            }
          }
          case 5 => {
            _field.`type` match {
              case TType.I64 => {
                timestamp = Some(readTimestampValue(_iprot))
              }
              case _actualType => {
                val _expectedType = TType.I64
                throw new TProtocolException(
                  "Received wrong type for field 'timestamp' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
              }
            }
          }
          case 6 => {
            _field.`type` match {
              case TType.STRING => {
                softwareVersion = Some(readSoftwareVersionValue(_iprot))
              }
              case _actualType => {
                val _expectedType = TType.STRING
                throw new TProtocolException(
                  "Received wrong type for field 'softwareVersion' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
              }
            }
          }
          case 10 => {
            _field.`type` match {
              case TType.STRING => {
                treeHash = Some(readTreeHashValue(_iprot))
              }
              case _actualType => {
                val _expectedType = TType.STRING
                throw new TProtocolException(
                  "Received wrong type for field 'treeHash' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
              }
            }
          }
          case 11 => {
            _field.`type` match {
              case TType.I64 => {
                treePageId = Some(readTreePageIdValue(_iprot))
              }
              case _actualType => {
                val _expectedType = TType.I64
                throw new TProtocolException(
                  "Received wrong type for field 'treePageId' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
              }
            }
          }
          // Blobs collected here survive into the Immutable and are written back by write after
          // the known fields.
          case _ => {
            if (_passthroughFields == null)
              _passthroughFields = immutable$Map.newBuilder[Short, TFieldBlob]
            _passthroughFields += (_field.id -> TFieldBlob.read(_field, _iprot))
          }
        }
        _iprot.readFieldEnd()
      }
    }
    _iprot.readStructEnd()
  
    if (!_got_version) throw new TProtocolException("Required field 'version' was not found in serialized data for struct ProvenanceRecord")
    if (!_got_uuid) throw new TProtocolException("Required field 'uuid' was not found in serialized data for struct ProvenanceRecord")
    // The passthrough argument is the builder's result, or the shared empty map when no unknown
    // ids were seen.
    new Immutable(
      version,
      uuid,
      hostname,
      port,
      timestamp,
      softwareVersion,
      treeHash,
      treePageId,
      if (_passthroughFields == null)
        NoPassthroughFields
      else
        _passthroughFields.result()
    )
  }
  
  /**
   * Public factory in which uuid has no default, version defaults to 1 and the rest default to
   * None. The result never carries passthrough fields.
   */
  def apply(
    version: Int = 1,
    uuid: String,
    hostname: Option[String] = None,
    port: Option[Int] = None,
    timestamp: Option[Long] = None,
    softwareVersion: Option[String] = None,
    treeHash: Option[ByteBuffer] = None,
    treePageId: Option[Long] = None
  ): ProvenanceRecord =
    new Immutable(
      version,
      uuid,
      hostname,
      port,
      timestamp,
      softwareVersion,
      treeHash,
      treePageId
    )
  
  /**
   * Always returns Some, so matching on ProvenanceRecord(...) cannot fail. It extracts the eight
   * fields in id order and ignores passthrough fields.
   */
  def unapply(_item: ProvenanceRecord): _root_.scala.Option[scala.Tuple8[Int, String, Option[String], Option[Int], Option[Long], Option[String], Option[ByteBuffer], Option[Long]]] =
    _root_.scala.Some(_item.toTuple)
  
  
  /**
   * Each field has one read helper and two write helpers. The Value form writes just the payload
   * and is used by getFieldBlob, while the Field form wraps it in writeFieldBegin and
   * writeFieldEnd for write.
   */
  @inline private[thrift] def readVersionValue(_iprot: TProtocol): Int = {
    _iprot.readI32()
  }
  
  @inline private def writeVersionField(version_item: Int, _oprot: TProtocol) {
    _oprot.writeFieldBegin(VersionField)
    writeVersionValue(version_item, _oprot)
    _oprot.writeFieldEnd()
  }
  
  @inline private def writeVersionValue(version_item: Int, _oprot: TProtocol) {
    _oprot.writeI32(version_item)
  }
  
  @inline private[thrift] def readUuidValue(_iprot: TProtocol): String = {
    _iprot.readString()
  }
  
  @inline private def writeUuidField(uuid_item: String, _oprot: TProtocol) {
    _oprot.writeFieldBegin(UuidField)
    writeUuidValue(uuid_item, _oprot)
    _oprot.writeFieldEnd()
  }
  
  @inline private def writeUuidValue(uuid_item: String, _oprot: TProtocol) {
    _oprot.writeString(uuid_item)
  }
  
  @inline private[thrift] def readHostnameValue(_iprot: TProtocol): String = {
    _iprot.readString()
  }
  
  @inline private def writeHostnameField(hostname_item: String, _oprot: TProtocol) {
    _oprot.writeFieldBegin(HostnameField)
    writeHostnameValue(hostname_item, _oprot)
    _oprot.writeFieldEnd()
  }
  
  @inline private def writeHostnameValue(hostname_item: String, _oprot: TProtocol) {
    _oprot.writeString(hostname_item)
  }
  
  @inline private[thrift] def readPortValue(_iprot: TProtocol): Int = {
    _iprot.readI32()
  }
  
  @inline private def writePortField(port_item: Int, _oprot: TProtocol) {
    _oprot.writeFieldBegin(PortField)
    writePortValue(port_item, _oprot)
    _oprot.writeFieldEnd()
  }
  
  @inline private def writePortValue(port_item: Int, _oprot: TProtocol) {
    _oprot.writeI32(port_item)
  }
  
  @inline private[thrift] def readTimestampValue(_iprot: TProtocol): Long = {
    _iprot.readI64()
  }
  
  @inline private def writeTimestampField(timestamp_item: Long, _oprot: TProtocol) {
    _oprot.writeFieldBegin(TimestampField)
    writeTimestampValue(timestamp_item, _oprot)
    _oprot.writeFieldEnd()
  }
  
  @inline private def writeTimestampValue(timestamp_item: Long, _oprot: TProtocol) {
    _oprot.writeI64(timestamp_item)
  }
  
  @inline private[thrift] def readSoftwareVersionValue(_iprot: TProtocol): String = {
    _iprot.readString()
  }
  
  @inline private def writeSoftwareVersionField(softwareVersion_item: String, _oprot: TProtocol) {
    _oprot.writeFieldBegin(SoftwareVersionField)
    writeSoftwareVersionValue(softwareVersion_item, _oprot)
    _oprot.writeFieldEnd()
  }
  
  @inline private def writeSoftwareVersionValue(softwareVersion_item: String, _oprot: TProtocol) {
    _oprot.writeString(softwareVersion_item)
  }
  
  /**
   * Reads treeHash with readBinary, so the value stays as bytes in a ByteBuffer and is not turned
   * into a String.
   */
  @inline private[thrift] def readTreeHashValue(_iprot: TProtocol): ByteBuffer = {
    _iprot.readBinary()
  }
  
  @inline private def writeTreeHashField(treeHash_item: ByteBuffer, _oprot: TProtocol) {
    _oprot.writeFieldBegin(TreeHashField)
    writeTreeHashValue(treeHash_item, _oprot)
    _oprot.writeFieldEnd()
  }
  
  @inline private def writeTreeHashValue(treeHash_item: ByteBuffer, _oprot: TProtocol) {
    _oprot.writeBinary(treeHash_item)
  }
  
  @inline private[thrift] def readTreePageIdValue(_iprot: TProtocol): Long = {
    _iprot.readI64()
  }
  
  @inline private def writeTreePageIdField(treePageId_item: Long, _oprot: TProtocol) {
    _oprot.writeFieldBegin(TreePageIdField)
    writeTreePageIdValue(treePageId_item, _oprot)
    _oprot.writeFieldEnd()
  }
  
  @inline private def writeTreePageIdValue(treePageId_item: Long, _oprot: TProtocol) {
    _oprot.writeI64(treePageId_item)
  }
  
  
  /**
   * Codec object for the Immutable class that defers decode and metaData to the companion, so
   * decoding through it can still yield a LazyImmutable.
   */
  object Immutable extends ThriftStructCodec3[ProvenanceRecord] with Serializable {
    override def encode(_item: ProvenanceRecord, _oproto: TProtocol) { _item.write(_oproto) }
    override def decode(_iprot: TProtocol): ProvenanceRecord = ProvenanceRecord.decode(_iprot)
    override lazy val metaData: ThriftStructMetaData[ProvenanceRecord] = ProvenanceRecord.metaData
  }
  
  /**
   * The default read-only implementation of ProvenanceRecord.  You typically should not need to
   * directly reference this class; consider using the ProvenanceRecord companion object's apply
   * method to create an instance of this class.
   */
  class Immutable(
      val version: Int,
      val uuid: String,
      val hostname: Option[String],
      val port: Option[Int],
      val timestamp: Option[Long],
      val softwareVersion: Option[String],
      val treeHash: Option[ByteBuffer],
      val treePageId: Option[Long],
      override val _passthroughFields: immutable$Map[Short, TFieldBlob])
  extends ProvenanceRecord {
    /**
     * Constructor without a passthrough argument, used by apply and withoutPassthroughFields; it
     * fills in an empty map.
     */
    def this(
      version: Int = 1,
      uuid: String,
      hostname: Option[String] = None,
      port: Option[Int] = None,
      timestamp: Option[Long] = None,
      softwareVersion: Option[String] = None,
      treeHash: Option[ByteBuffer] = None,
      treePageId: Option[Long] = None
    ) = this(
      version,
      uuid,
      hostname,
      port,
      timestamp,
      softwareVersion,
      treeHash,
      treePageId,
      immutable$Map.empty[Short, TFieldBlob]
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
    val version: Int,
    uuidOffset: Int,
    hostnameOffset: Int,
    portOffset: Int,
    timestampOffset: Int,
    softwareVersionOffset: Int,
    val treeHash: Option[ByteBuffer],
    treePageIdOffset: Int,
    override val _passthroughFields: immutable$Map[Short, TFieldBlob])
  extends ProvenanceRecord {
  
    /**
     * When the target is also a LazyTProtocol, the original bytes are copied unchanged, which
     * skips validate and re-encoding. Any other protocol gets the trait's field-by-field write,
     * which reads every lazy field.
     */
    override def write(_oprot: TProtocol) {
      _oprot match {
        case i: LazyTProtocol => i.writeRaw(_buf, _start_offset, _end_offset - _start_offset)
        case _ => super.write(_oprot)
      }
    }
  
    /**
     * Decoded from the buffer on first access and then cached. lazyDecode only builds this class
     * after uuid was seen, so the offset is set and the null branch does not arise from it.
     */
    lazy val uuid: String = if (uuidOffset == -1) null else {
      _proto.decodeString(_buf, uuidOffset)
    }
    /**
     * The -1 marker from lazyDecode becomes None, and any other offset is decoded once and wrapped
     * in Some.
     */
    lazy val hostname: Option[String] = if (hostnameOffset == -1) None else {
      Some(_proto.decodeString(_buf, hostnameOffset))
    }
    lazy val port: Option[Int] = if (portOffset == -1) None else {
      Some(_proto.decodeI32(_buf, portOffset))
    }
    lazy val timestamp: Option[Long] = if (timestampOffset == -1) None else {
      Some(_proto.decodeI64(_buf, timestampOffset))
    }
    lazy val softwareVersion: Option[String] = if (softwareVersionOffset == -1) None else {
      Some(_proto.decodeString(_buf, softwareVersionOffset))
    }
    lazy val treePageId: Option[Long] = if (treePageIdOffset == -1) None else {
      Some(_proto.decodeI64(_buf, treePageIdOffset))
    }
  
    /**
     * Override the super hash code to make it a lazy val rather than def.
     * 
     * Calculating the hash code can be expensive, caching it where possible
     * can provide significant performance wins. (Key in a hash map for instance)
     * Usually not safe to cache if the growth of a cycle is possible, but since
     * we are immutable, it is safe here.
     */
    override lazy val hashCode: Int = super.hashCode
  }
  
  /**
   * This Proxy trait allows you to extend the ProvenanceRecord trait with additional state or
   * behavior and implement the read-only methods from ProvenanceRecord using an underlying
   * instance.
   */
  trait Proxy extends ProvenanceRecord {
    /**
     * Subclasses supply the wrapped record, and every accessor below, passthrough fields included,
     * forwards to it, so write, equals and copy from the trait work on its values.
     */
    protected def _underlying_ProvenanceRecord: ProvenanceRecord
    override def version: Int = _underlying_ProvenanceRecord.version
    override def uuid: String = _underlying_ProvenanceRecord.uuid
    override def hostname: Option[String] = _underlying_ProvenanceRecord.hostname
    override def port: Option[Int] = _underlying_ProvenanceRecord.port
    override def timestamp: Option[Long] = _underlying_ProvenanceRecord.timestamp
    override def softwareVersion: Option[String] = _underlying_ProvenanceRecord.softwareVersion
    override def treeHash: Option[ByteBuffer] = _underlying_ProvenanceRecord.treeHash
    override def treePageId: Option[Long] = _underlying_ProvenanceRecord.treePageId
    override def _passthroughFields = _underlying_ProvenanceRecord._passthroughFields
  }
}

/**
 * Read-only record. Concrete classes supply the eight accessors, and this trait builds
 * serialization, blob access, copying and equality on top of them.
 */
trait ProvenanceRecord
  extends ThriftStruct
  with scala.Product8[Int, String, Option[String], Option[Int], Option[Long], Option[String], Option[ByteBuffer], Option[Long]]
  with HasThriftStructCodec3[ProvenanceRecord]
  with java.io.Serializable
{
  import ProvenanceRecord._
  
  def version: Int
  def uuid: String
  def hostname: Option[String]
  def port: Option[Int]
  def timestamp: Option[Long]
  def softwareVersion: Option[String]
  def treeHash: Option[ByteBuffer]
  def treePageId: Option[Long]
  
  /**
   * Empty by default; Immutable and LazyImmutable override it with the unknown fields kept from
   * decoding or setField.
   */
  def _passthroughFields: immutable$Map[Short, TFieldBlob] = immutable$Map.empty
  /**
   * Product positions follow field order, from _1 as version through _8 as treePageId, matching
   * toTuple and productElement.
   */
  def _1: Int = version
  def _2: String = uuid
  def _3: Option[String] = hostname
  def _4: Option[Int] = port
  def _5: Option[Long] = timestamp
  def _6: Option[String] = softwareVersion
  def _7: Option[ByteBuffer] = treeHash
  def _8: Option[Long] = treePageId
  
  /**
   * Uses the same order as _1 to _8, and unapply returns this tuple.
   */
  def toTuple: _root_.scala.Tuple8[Int, String, Option[String], Option[Int], Option[Long], Option[String], Option[ByteBuffer], Option[Long]] = {
    (
      version,
      uuid,
      hostname,
      port,
      timestamp,
      softwareVersion,
      treeHash,
      treePageId
    )
  }
  
  /**
   * Returns the kept passthrough blob for the id if there is one. Otherwise it encodes the known
   * field's value alone with TCompactProtocol into a fresh memory buffer. An absent optional
   * field, a null uuid or an id outside 1 to 6, 10 and 11 yields None.
   */
  def getFieldBlob(_fieldId: Short): _root_.scala.Option[TFieldBlob] = {
    // Both are lazy, so no buffer is made when the answer comes from the passthrough map or the id
    // is unknown.
    lazy val _buff = new org.apache.thrift.transport.TMemoryBuffer(32)
    lazy val _oprot = new TCompactProtocol(_buff)
    _passthroughFields.get(_fieldId) match {
      case blob: _root_.scala.Some[TFieldBlob] => blob
      case _root_.scala.None => {
        val _fieldOpt: _root_.scala.Option[TField] =
          _fieldId match {
            case 1 =>
              // version is an Int with no unset state, so id 1 always produces a blob.
              if (true) {
                writeVersionValue(version, _oprot)
                _root_.scala.Some(ProvenanceRecord.VersionField)
              } else {
                _root_.scala.None
              }
            case 2 =>
              if (uuid ne null) {
                writeUuidValue(uuid, _oprot)
                _root_.scala.Some(ProvenanceRecord.UuidField)
              } else {
                _root_.scala.None
              }
            case 3 =>
              if (hostname.isDefined) {
                writeHostnameValue(hostname.get, _oprot)
                _root_.scala.Some(ProvenanceRecord.HostnameField)
              } else {
                _root_.scala.None
              }
            case 4 =>
              if (port.isDefined) {
                writePortValue(port.get, _oprot)
                _root_.scala.Some(ProvenanceRecord.PortField)
              } else {
                _root_.scala.None
              }
            case 5 =>
              if (timestamp.isDefined) {
                writeTimestampValue(timestamp.get, _oprot)
                _root_.scala.Some(ProvenanceRecord.TimestampField)
              } else {
                _root_.scala.None
              }
            case 6 =>
              if (softwareVersion.isDefined) {
                writeSoftwareVersionValue(softwareVersion.get, _oprot)
                _root_.scala.Some(ProvenanceRecord.SoftwareVersionField)
              } else {
                _root_.scala.None
              }
            case 10 =>
              if (treeHash.isDefined) {
                writeTreeHashValue(treeHash.get, _oprot)
                _root_.scala.Some(ProvenanceRecord.TreeHashField)
              } else {
                _root_.scala.None
              }
            case 11 =>
              if (treePageId.isDefined) {
                writeTreePageIdValue(treePageId.get, _oprot)
                _root_.scala.Some(ProvenanceRecord.TreePageIdField)
              } else {
                _root_.scala.None
              }
            case _ => _root_.scala.None
          }
        _fieldOpt match {
          case _root_.scala.Some(_field) =>
            // Owned wraps the buffer's backing array directly, without a copy.
            _root_.scala.Some(TFieldBlob(_field, Buf.ByteArray.Owned(_buff.getArray())))
          case _root_.scala.None =>
            _root_.scala.None
        }
      }
    }
  }
  
  /**
   * Ids with no blob are left out, and a repeated id appears once in the resulting map.
   */
  def getFieldBlobs(ids: TraversableOnce[Short]): immutable$Map[Short, TFieldBlob] =
    (ids flatMap { id => getFieldBlob(id) map { id -> _ } }).toMap
  
  /**
   * Decodes the blob's value for a known id and places it in a fresh Immutable; any other id is
   * added to the passthrough map or replaces its entry there. The receiver stays unchanged, and
   * even a LazyImmutable yields an Immutable.
   */
  def setField(_blob: TFieldBlob): ProvenanceRecord = {
    var version: Int = this.version
    var uuid: String = this.uuid
    var hostname: Option[String] = this.hostname
    var port: Option[Int] = this.port
    var timestamp: Option[Long] = this.timestamp
    var softwareVersion: Option[String] = this.softwareVersion
    var treeHash: Option[ByteBuffer] = this.treeHash
    var treePageId: Option[Long] = this.treePageId
    var _passthroughFields = this._passthroughFields
    _blob.id match {
      case 1 => version = readVersionValue(_blob.read)
      case 2 => uuid = readUuidValue(_blob.read)
      case 3 => hostname = Some(readHostnameValue(_blob.read))
      case 4 => port = Some(readPortValue(_blob.read))
      case 5 => timestamp = Some(readTimestampValue(_blob.read))
      case 6 => softwareVersion = Some(readSoftwareVersionValue(_blob.read))
      case 10 => treeHash = Some(readTreeHashValue(_blob.read))
      case 11 => treePageId = Some(readTreePageIdValue(_blob.read))
      // += on this immutable map builds a new map and rebinds the local var.
      case _ => _passthroughFields += (_blob.id -> _blob)
    }
    new Immutable(
      version,
      uuid,
      hostname,
      port,
      timestamp,
      softwareVersion,
      treeHash,
      treePageId,
      _passthroughFields
    )
  }
  
  /**
   * Shortcuts for unsetField whose numbers must match the TField ids in the companion.
   */
  def unsetVersion: ProvenanceRecord = unsetField(1)
  def unsetUuid: ProvenanceRecord = unsetField(2)
  def unsetHostname: ProvenanceRecord = unsetField(3)
  def unsetPort: ProvenanceRecord = unsetField(4)
  def unsetTimestamp: ProvenanceRecord = unsetField(5)
  def unsetSoftwareVersion: ProvenanceRecord = unsetField(6)
  def unsetTreeHash: ProvenanceRecord = unsetField(10)
  def unsetTreePageId: ProvenanceRecord = unsetField(11)
  
  /**
   * Returns an Immutable with the field set back to its empty state: version to its default 1,
   * uuid to null and optional fields to None. The id is also removed from the passthrough map, so
   * an unknown id is dropped there. An id matching neither leaves the values as they were.
   */
  def unsetField(_fieldId: Short): ProvenanceRecord = {
    var version: Int = this.version
    var uuid: String = this.uuid
    var hostname: Option[String] = this.hostname
    var port: Option[Int] = this.port
    var timestamp: Option[Long] = this.timestamp
    var softwareVersion: Option[String] = this.softwareVersion
    var treeHash: Option[ByteBuffer] = this.treeHash
    var treePageId: Option[Long] = this.treePageId
  
    _fieldId match {
      case 1 => version = 1
      // A record with a null uuid can be built, but validate makes write throw on it.
      case 2 => uuid = null
      case 3 => hostname = None
      case 4 => port = None
      case 5 => timestamp = None
      case 6 => softwareVersion = None
      case 10 => treeHash = None
      case 11 => treePageId = None
      case _ => // noop
    }
    new Immutable(
      version,
      uuid,
      hostname,
      port,
      timestamp,
      softwareVersion,
      treeHash,
      treePageId,
      _passthroughFields - _fieldId
    )
  }
  
  /**
   * After validate, fields are written in id order, with optional ones only when set. Passthrough
   * blobs follow in the map's iteration order, and STOP then ends the struct.
   */
  override def write(_oprot: TProtocol) {
    validate(this)
    _oprot.writeStructBegin(Struct)
    writeVersionField(version, _oprot)
    if (uuid ne null) writeUuidField(uuid, _oprot)
    if (hostname.isDefined) writeHostnameField(hostname.get, _oprot)
    if (port.isDefined) writePortField(port.get, _oprot)
    if (timestamp.isDefined) writeTimestampField(timestamp.get, _oprot)
    if (softwareVersion.isDefined) writeSoftwareVersionField(softwareVersion.get, _oprot)
    if (treeHash.isDefined) writeTreeHashField(treeHash.get, _oprot)
    if (treePageId.isDefined) writeTreePageIdField(treePageId.get, _oprot)
    if (_passthroughFields.nonEmpty) {
      // Each blob writes its own field header and bytes, so unknown fields go out as they arrived.
      _passthroughFields.values foreach { _.write(_oprot) }
    }
    _oprot.writeFieldStop()
    _oprot.writeStructEnd()
  }
  
  /**
   * Named-parameter copy that returns an Immutable; passthrough fields carry over unless a new map
   * is given.
   */
  def copy(
    version: Int = this.version,
    uuid: String = this.uuid,
    hostname: Option[String] = this.hostname,
    port: Option[Int] = this.port,
    timestamp: Option[Long] = this.timestamp,
    softwareVersion: Option[String] = this.softwareVersion,
    treeHash: Option[ByteBuffer] = this.treeHash,
    treePageId: Option[Long] = this.treePageId,
    _passthroughFields: immutable$Map[Short, TFieldBlob] = this._passthroughFields
  ): ProvenanceRecord =
    // Always builds an Immutable, even from a LazyImmutable or a Proxy, so raw-byte rewriting is
    // lost after a copy.
    new Immutable(
      version,
      uuid,
      hostname,
      port,
      timestamp,
      softwareVersion,
      treeHash,
      treePageId,
      _passthroughFields
    )
  
  /**
   * Any ProvenanceRecord qualifies, so an Immutable and a LazyImmutable holding the same values
   * compare equal.
   */
  override def canEqual(other: Any): Boolean = other.isInstanceOf[ProvenanceRecord]
  
  /**
   * Compares the eight product elements in order. treeHash is compared with ByteBuffer.equals,
   * which looks only at the remaining bytes.
   */
  private def _equals(x: ProvenanceRecord, y: ProvenanceRecord): Boolean =
      x.productArity == y.productArity &&
      x.productIterator.sameElements(y.productIterator)
  
  /**
   * Equality also requires equal passthrough maps, so two records that differ only in unknown
   * fields are not equal.
   */
  override def equals(other: Any): Boolean =
    canEqual(other) &&
      _equals(this, other.asInstanceOf[ProvenanceRecord]) &&
        _passthroughFields == other.asInstanceOf[ProvenanceRecord]._passthroughFields
  
  /**
   * The hash covers only the eight product elements. Equal records still hash alike, because
   * equality requires equal elements.
   */
  override def hashCode(): Int = _root_.scala.runtime.ScalaRunTime._hashCode(this)
  
  override def toString(): String = _root_.scala.runtime.ScalaRunTime._toString(this)
  
  
  /**
   * Must stay in step with productElement, which accepts indexes 0 to 7.
   */
  override def productArity: Int = 8
  
  override def productElement(n: Int): Any = n match {
    case 0 => this.version
    case 1 => this.uuid
    case 2 => this.hostname
    case 3 => this.port
    case 4 => this.timestamp
    case 5 => this.softwareVersion
    case 6 => this.treeHash
    case 7 => this.treePageId
    // Any index outside 0 to 7 throws; for example, productElement(8) raises
    // IndexOutOfBoundsException("8").
    case _ => throw new IndexOutOfBoundsException(n.toString())
  }
  
  override def productPrefix: String = "ProvenanceRecord"
  
  /**
   * Links each instance to the companion codec, as HasThriftStructCodec3 requires.
   */
  def _codec: ThriftStructCodec3[ProvenanceRecord] = ProvenanceRecord
}
