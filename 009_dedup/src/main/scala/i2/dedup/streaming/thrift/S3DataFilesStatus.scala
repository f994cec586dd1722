/*
 * Holds a Thrift struct with four required numeric fields (two Int, two Long) and two optional
 * nested S3DataFilesComponentStatus values, together with the companion codec that reads and
 * writes it. Reading starts at decode, which sends a LazyTProtocol to lazyDecode and every other
 * protocol to eagerDecode. Both loop over field headers, route ids 1 to 6 to per-field read
 * helpers, keep unknown ids as passthrough blobs, and throw if any of ids 1 to 4 never arrived.
 * Writing starts at the trait's write, which emits the fields in id order through the companion's
 * private helpers, then any passthrough blobs. Immutable is the plain instance, LazyImmutable
 * keeps the decoded byte range so it can be re-emitted raw, and Proxy forwards every field to
 * another instance.
 */
package i2.dedup.streaming.thrift

import com.twitter.io.Buf
import com.twitter.scrooge.{
  HasThriftStructCodec3, LazyTProtocol, TFieldBlob, ThriftStruct,
  ThriftStructCodec3, ThriftStructFieldInfo, ThriftStructMetaData}
import org.apache.thrift.protocol._
import org.apache.thrift.transport.TMemoryBuffer
import scala.collection.immutable.{Map => immutable$Map}
import scala.collection.mutable.Builder
import scala.collection.Map


/**
 * The companion is the codec that every implementation shares: encode, decode, the field headers
 * and the read and write helpers live here, and the trait's write, getFieldBlob and setField call
 * back into them.
 */
object S3DataFilesStatus extends ThriftStructCodec3[S3DataFilesStatus] with Serializable {
  /**
   * Both decoders use this one empty map when they meet no unknown field id, so an instance with
   * no extra fields does not build a map of its own.
   */
  val NoPassthroughFields = immutable$Map.empty[Short, TFieldBlob]
  /**
   * Only writeStructBegin uses this struct descriptor; the binary and compact protocols do not put
   * the struct name on the wire, so only the field ids and types identify data.
   */
  val Struct = new TStruct("S3DataFilesStatus")
  /**
   * Each header holds the field's name, wire type and id. Ids 1 to 6 must stay in step with the id
   * cases in lazyDecode, eagerDecode, getFieldBlob, setField and unsetField, and with
   * productElement order, or values will be read into the wrong member.
   */
  val AliveDataFilesField = new TField("aliveDataFiles", TType.I32, 1)
  /**
   * The manifests give each field's runtime type to fieldInfos; fields 5 and 6 share the
   * S3DataFilesComponentStatus manifest because both hold that type.
   */
  val AliveDataFilesFieldManifest = implicitly[Manifest[Int]]
  val TotalDataFilesField = new TField("totalDataFiles", TType.I32, 2)
  val TotalDataFilesFieldManifest = implicitly[Manifest[Int]]
  /**
   * Fields 3 and 4 travel as I64 and fields 1 and 2 as I32, and the decoders reject a known id
   * that arrives with the other width.
   */
  val LastTimeSyncField = new TField("lastTimeSync", TType.I64, 3)
  val LastTimeSyncFieldManifest = implicitly[Manifest[Long]]
  val LastTimeFullSyncField = new TField("lastTimeFullSync", TType.I64, 4)
  val LastTimeFullSyncFieldManifest = implicitly[Manifest[Long]]
  /**
   * Fields 5 and 6 are nested structs, so their payload is a complete S3DataFilesComponentStatus
   * encoding with its own field headers and stop marker.
   */
  val UploadsField = new TField("uploads", TType.STRUCT, 5)
  val UploadsFieldManifest = implicitly[Manifest[S3DataFilesComponentStatus]]
  val DownloadsField = new TField("downloads", TType.STRUCT, 6)
  /**
   * In fieldInfos below, the second and third constructor arguments mark the first four entries as
   * required and not optional, and uploads and downloads as optional and not required, which
   * matches the decoders' missing-field checks and the Option types.
   */
  val DownloadsFieldManifest = implicitly[Manifest[S3DataFilesComponentStatus]]

  /**
   * Field information in declaration order.
   */
  lazy val fieldInfos: scala.List[ThriftStructFieldInfo] = scala.List[ThriftStructFieldInfo](
    new ThriftStructFieldInfo(
      AliveDataFilesField,
      false,
      true,
      AliveDataFilesFieldManifest,
      _root_.scala.None,
      _root_.scala.None,
      immutable$Map.empty[String, String],
      immutable$Map.empty[String, String],
      _root_.scala.None, None
    ),
    new ThriftStructFieldInfo(
      TotalDataFilesField,
      false,
      true,
      TotalDataFilesFieldManifest,
      _root_.scala.None,
      _root_.scala.None,
      immutable$Map.empty[String, String],
      immutable$Map.empty[String, String],
      _root_.scala.None, None
    ),
    new ThriftStructFieldInfo(
      LastTimeSyncField,
      false,
      true,
      LastTimeSyncFieldManifest,
      _root_.scala.None,
      _root_.scala.None,
      immutable$Map.empty[String, String],
      immutable$Map.empty[String, String],
      _root_.scala.None, None
    ),
    new ThriftStructFieldInfo(
      LastTimeFullSyncField,
      false,
      true,
      LastTimeFullSyncFieldManifest,
      _root_.scala.None,
      _root_.scala.None,
      immutable$Map.empty[String, String],
      immutable$Map.empty[String, String],
      _root_.scala.None, None
    ),
    new ThriftStructFieldInfo(
      UploadsField,
      true,
      false,
      UploadsFieldManifest,
      _root_.scala.None,
      _root_.scala.None,
      immutable$Map.empty[String, String],
      immutable$Map.empty[String, String],
      _root_.scala.None, None
    ),
    new ThriftStructFieldInfo(
      DownloadsField,
      true,
      false,
      DownloadsFieldManifest,
      _root_.scala.None,
      _root_.scala.None,
      immutable$Map.empty[String, String],
      immutable$Map.empty[String, String],
      _root_.scala.None, None
    )
  )

  /**
   * No annotations are attached at struct level, so this map is empty.
   */
  lazy val structAnnotations: immutable$Map[String, String] =
    immutable$Map.empty[String, String]

  /**
   * Checks that all required fields are non-null.
   */
  def validate(_item: S3DataFilesStatus): _root_.scala.Unit = {
  }

  /**
   * Rebuilds the value with an empty passthrough map and also strips unknown fields from any
   * nested uploads or downloads through that type's own withoutPassthroughFields; an absent nested
   * value stays None. The result is always an Immutable, so a LazyImmutable input loses its saved
   * bytes and is re-encoded field by field when next written.
   */
  def withoutPassthroughFields(
    original: S3DataFilesStatus
  ): S3DataFilesStatus =
    new Immutable(
      aliveDataFiles = original.aliveDataFiles,
      totalDataFiles = original.totalDataFiles,
      lastTimeSync = original.lastTimeSync,
      lastTimeFullSync = original.lastTimeFullSync,
      uploads = original.uploads.map(S3DataFilesComponentStatus.withoutPassthroughFields),
      downloads = original.downloads.map(S3DataFilesComponentStatus.withoutPassthroughFields)
    )

  /**
   * Delegates to the instance's own write, so a LazyImmutable passed here can still copy its
   * original bytes when the protocol is lazy.
   */
  override def encode(_item: S3DataFilesStatus, _oproto: TProtocol): _root_.scala.Unit = {
    _item.write(_oproto)
  }

  /**
   * Reads fields exactly as eagerDecode does but records the protocol offset before and after the
   * struct, so the returned LazyImmutable can later write the consumed bytes back instead of
   * re-encoding its fields.
   */
  private[this] def lazyDecode(_iprot: LazyTProtocol): S3DataFilesStatus = {

    // Each required field gets a value plus a _got flag; the zero starting values never reach the
    // result, because a flag still false after the loop throws.
    var aliveDataFiles: _root_.scala.Int = 0
    var _got_aliveDataFiles = false
    var totalDataFiles: _root_.scala.Int = 0
    var _got_totalDataFiles = false
    var lastTimeSync: _root_.scala.Long = 0L
    var _got_lastTimeSync = false
    var lastTimeFullSync: _root_.scala.Long = 0L
    var _got_lastTimeFullSync = false
    // Optional struct fields start as None and become Some only if their id appears in the input.
    var uploads: _root_.scala.Option[S3DataFilesComponentStatus] = _root_.scala.None
    var downloads: _root_.scala.Option[S3DataFilesComponentStatus] = _root_.scala.None
    // The builder stays null until the first unknown id, so input with only known fields allocates
    // nothing and ends with NoPassthroughFields.
    var _passthroughFields: Builder[(Short, TFieldBlob), immutable$Map[Short, TFieldBlob]] = null
    var _done = false
    // The start offset is taken before readStructBegin so the saved range begins at the first byte
    // of the struct's encoding.
    val _start_offset = _iprot.offset

    _iprot.readStructBegin()
    // Fields may arrive in any order; the loop ends only at the STOP marker, and a repeated known
    // id simply overwrites the earlier value.
    while (!_done) {
      val _field = _iprot.readFieldBegin()
      if (_field.`type` == TType.STOP) {
        _done = true
      } else {
        _field.id match {
          // A known id with the wrong wire type is rejected rather than skipped; for example,
          // field 1 sent as I64 throws a TProtocolException that names the expected and the
          // received type.
          case 1 => { // aliveDataFiles
            _field.`type` match {
              case TType.I32 => {
                aliveDataFiles = readAliveDataFilesValue(_iprot)
                _got_aliveDataFiles = true
              }
              case _actualType => {
                val _expectedType = TType.I32
                throw new TProtocolException(
                  "Received wrong type for field 'aliveDataFiles' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
              }
            }
          }
          case 2 => { // totalDataFiles
            _field.`type` match {
              case TType.I32 => {
                totalDataFiles = readTotalDataFilesValue(_iprot)
                _got_totalDataFiles = true
              }
              case _actualType => {
                val _expectedType = TType.I32
                throw new TProtocolException(
                  "Received wrong type for field 'totalDataFiles' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
              }
            }
          }
          case 3 => { // lastTimeSync
            _field.`type` match {
              case TType.I64 => {
                lastTimeSync = readLastTimeSyncValue(_iprot)
                _got_lastTimeSync = true
              }
              case _actualType => {
                val _expectedType = TType.I64
                throw new TProtocolException(
                  "Received wrong type for field 'lastTimeSync' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
              }
            }
          }
          case 4 => { // lastTimeFullSync
            _field.`type` match {
              case TType.I64 => {
                lastTimeFullSync = readLastTimeFullSyncValue(_iprot)
                _got_lastTimeFullSync = true
              }
              case _actualType => {
                val _expectedType = TType.I64
                throw new TProtocolException(
                  "Received wrong type for field 'lastTimeFullSync' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
              }
            }
          }
          // The nested value is read by readUploadsValue, which hands the same protocol to
          // S3DataFilesComponentStatus.decode, so the nested struct's bytes are consumed in place.
          case 5 => { // uploads
            _field.`type` match {
              case TType.STRUCT => {
                uploads = _root_.scala.Some(readUploadsValue(_iprot))
              }
              case _actualType => {
                val _expectedType = TType.STRUCT
                throw new TProtocolException(
                  "Received wrong type for field 'uploads' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
              }
            }
          }
          case 6 => { // downloads
            _field.`type` match {
              case TType.STRUCT => {
                downloads = _root_.scala.Some(readDownloadsValue(_iprot))
              }
              case _actualType => {
                val _expectedType = TType.STRUCT
                throw new TProtocolException(
                  "Received wrong type for field 'downloads' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
              }
            }
          }
          // An unknown id is captured whole, header and payload, as a TFieldBlob so write can emit
          // it again. If the same unknown id repeats, the map builder keeps the last blob.
          case _ => {
            if (_passthroughFields == null)
              _passthroughFields = immutable$Map.newBuilder[Short, TFieldBlob]
            _passthroughFields += (_field.id -> TFieldBlob.read(_field, _iprot))
          }
        }
        // readFieldEnd follows every field, passthrough ones included, so the protocol's state is
        // aligned before the next readFieldBegin.
        _iprot.readFieldEnd()
      }
    }
    _iprot.readStructEnd()

    // The required-field checks run only after readStructEnd, so even when one throws, the whole
    // struct has already been consumed from the input.
    if (!_got_aliveDataFiles)
      throw new TProtocolException("Required field 'aliveDataFiles' was not found in serialized data for struct S3DataFilesStatus")
    if (!_got_totalDataFiles)
      throw new TProtocolException("Required field 'totalDataFiles' was not found in serialized data for struct S3DataFilesStatus")
    if (!_got_lastTimeSync)
      throw new TProtocolException("Required field 'lastTimeSync' was not found in serialized data for struct S3DataFilesStatus")
    if (!_got_lastTimeFullSync)
      throw new TProtocolException("Required field 'lastTimeFullSync' was not found in serialized data for struct S3DataFilesStatus")
    // The end offset is read after readStructEnd, so the stored range from start to end covers the
    // struct's full encoding, stop marker included.
    new LazyImmutable(
      _iprot,
      _iprot.buffer,
      _start_offset,
      _iprot.offset,
      aliveDataFiles,
      totalDataFiles,
      lastTimeSync,
      lastTimeFullSync,
      uploads,
      downloads,
      if (_passthroughFields == null) NoPassthroughFields else _passthroughFields.result()
    )
  }

  /**
   * Chooses by the protocol's runtime class: only a LazyTProtocol yields a LazyImmutable, and
   * every other protocol, such as TBinaryProtocol or TCompactProtocol, yields an Immutable.
   */
  override def decode(_iprot: TProtocol): S3DataFilesStatus =
    _iprot match {
      case i: LazyTProtocol => lazyDecode(i)
      case _ => eagerDecode(_iprot)
    }

  /**
   * Runs the same field loop as lazyDecode without tracking offsets, and it is visible to the
   * package, while lazyDecode is private to this object.
   */
  private[thrift] def eagerDecode(_iprot: TProtocol): S3DataFilesStatus = {
    var aliveDataFiles: _root_.scala.Int = 0
    var _got_aliveDataFiles = false
    var totalDataFiles: _root_.scala.Int = 0
    var _got_totalDataFiles = false
    var lastTimeSync: _root_.scala.Long = 0L
    var _got_lastTimeSync = false
    var lastTimeFullSync: _root_.scala.Long = 0L
    var _got_lastTimeFullSync = false
    var uploads: _root_.scala.Option[S3DataFilesComponentStatus] = _root_.scala.None
    var downloads: _root_.scala.Option[S3DataFilesComponentStatus] = _root_.scala.None
    var _passthroughFields: Builder[(Short, TFieldBlob), immutable$Map[Short, TFieldBlob]] = null
    var _done = false

    _iprot.readStructBegin()
    while (!_done) {
      val _field = _iprot.readFieldBegin()
      if (_field.`type` == TType.STOP) {
        _done = true
      } else {
        _field.id match {
          case 1 => { // aliveDataFiles
            _field.`type` match {
              case TType.I32 => {
                aliveDataFiles = readAliveDataFilesValue(_iprot)
                _got_aliveDataFiles = true
              }
              case _actualType => {
                val _expectedType = TType.I32
                throw new TProtocolException(
                  "Received wrong type for field 'aliveDataFiles' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
              }
            }
          }
          case 2 => { // totalDataFiles
            _field.`type` match {
              case TType.I32 => {
                totalDataFiles = readTotalDataFilesValue(_iprot)
                _got_totalDataFiles = true
              }
              case _actualType => {
                val _expectedType = TType.I32
                throw new TProtocolException(
                  "Received wrong type for field 'totalDataFiles' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
              }
            }
          }
          case 3 => { // lastTimeSync
            _field.`type` match {
              case TType.I64 => {
                lastTimeSync = readLastTimeSyncValue(_iprot)
                _got_lastTimeSync = true
              }
              case _actualType => {
                val _expectedType = TType.I64
                throw new TProtocolException(
                  "Received wrong type for field 'lastTimeSync' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
              }
            }
          }
          case 4 => { // lastTimeFullSync
            _field.`type` match {
              case TType.I64 => {
                lastTimeFullSync = readLastTimeFullSyncValue(_iprot)
                _got_lastTimeFullSync = true
              }
              case _actualType => {
                val _expectedType = TType.I64
                throw new TProtocolException(
                  "Received wrong type for field 'lastTimeFullSync' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
              }
            }
          }
          case 5 => { // uploads
            _field.`type` match {
              case TType.STRUCT => {
                uploads = _root_.scala.Some(readUploadsValue(_iprot))
              }
              case _actualType => {
                val _expectedType = TType.STRUCT
                throw new TProtocolException(
                  "Received wrong type for field 'uploads' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
              }
            }
          }
          case 6 => { // downloads
            _field.`type` match {
              case TType.STRUCT => {
                downloads = _root_.scala.Some(readDownloadsValue(_iprot))
              }
              case _actualType => {
                val _expectedType = TType.STRUCT
                throw new TProtocolException(
                  "Received wrong type for field 'downloads' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
              }
            }
          }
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

    if (!_got_aliveDataFiles)
      throw new TProtocolException("Required field 'aliveDataFiles' was not found in serialized data for struct S3DataFilesStatus")
    if (!_got_totalDataFiles)
      throw new TProtocolException("Required field 'totalDataFiles' was not found in serialized data for struct S3DataFilesStatus")
    if (!_got_lastTimeSync)
      throw new TProtocolException("Required field 'lastTimeSync' was not found in serialized data for struct S3DataFilesStatus")
    if (!_got_lastTimeFullSync)
      throw new TProtocolException("Required field 'lastTimeFullSync' was not found in serialized data for struct S3DataFilesStatus")
    // The result gets the passthrough map built from unknown ids, or the shared empty map when
    // there were none.
    new Immutable(
      aliveDataFiles,
      totalDataFiles,
      lastTimeSync,
      lastTimeFullSync,
      uploads,
      downloads,
      if (_passthroughFields == null) NoPassthroughFields else _passthroughFields.result()
    )
  }

  /**
   * Fills all four required numbers with zero and leaves both optional fields None; it holds no
   * decoded data and is built only on first access.
   */
  lazy val unsafeEmpty: S3DataFilesStatus = S3DataFilesStatus(0, 0, 0L, 0L)

  /**
   * This is the public constructor: both optional fields default to None and no passthrough fields
   * are attached, so the value writes only the known fields that are set.
   */
  def apply(
    aliveDataFiles: _root_.scala.Int,
    totalDataFiles: _root_.scala.Int,
    lastTimeSync: _root_.scala.Long,
    lastTimeFullSync: _root_.scala.Long,
    uploads: _root_.scala.Option[S3DataFilesComponentStatus] = _root_.scala.None,
    downloads: _root_.scala.Option[S3DataFilesComponentStatus] = _root_.scala.None
  ): S3DataFilesStatus =
    new Immutable(
      aliveDataFiles,
      totalDataFiles,
      lastTimeSync,
      lastTimeFullSync,
      uploads,
      downloads
    )

  /**
   * The extractor for pattern matching always returns Some and ignores passthrough fields, so two
   * values that differ only in unknown fields match the same patterns.
   */
  def unapply(_item: S3DataFilesStatus): _root_.scala.Option[scala.Tuple6[_root_.scala.Int, _root_.scala.Int, _root_.scala.Long, _root_.scala.Long, _root_.scala.Option[S3DataFilesComponentStatus], _root_.scala.Option[S3DataFilesComponentStatus]]] =
    _root_.scala.Some(_item.toTuple)


  /**
   * Each field has three helpers: read*Value reads only the payload, write*Field wraps the payload
   * in a field header and field end, and write*Value writes only the payload, which getFieldBlob
   * relies on to build blobs without a header.
   */
  @inline private[thrift] def readAliveDataFilesValue(_iprot: TProtocol): _root_.scala.Int = {
    _iprot.readI32()
  }

  @inline private def writeAliveDataFilesField(aliveDataFiles_item: _root_.scala.Int, _oprot: TProtocol): _root_.scala.Unit = {
    _oprot.writeFieldBegin(AliveDataFilesField)
    writeAliveDataFilesValue(aliveDataFiles_item, _oprot)
    _oprot.writeFieldEnd()
  }

  @inline private def writeAliveDataFilesValue(aliveDataFiles_item: _root_.scala.Int, _oprot: TProtocol): _root_.scala.Unit = {
    _oprot.writeI32(aliveDataFiles_item)
  }


  /**
   * Same pattern as field 1: a plain I32 payload for totalDataFiles.
   */
  @inline private[thrift] def readTotalDataFilesValue(_iprot: TProtocol): _root_.scala.Int = {
    _iprot.readI32()
  }

  @inline private def writeTotalDataFilesField(totalDataFiles_item: _root_.scala.Int, _oprot: TProtocol): _root_.scala.Unit = {
    _oprot.writeFieldBegin(TotalDataFilesField)
    writeTotalDataFilesValue(totalDataFiles_item, _oprot)
    _oprot.writeFieldEnd()
  }

  @inline private def writeTotalDataFilesValue(totalDataFiles_item: _root_.scala.Int, _oprot: TProtocol): _root_.scala.Unit = {
    _oprot.writeI32(totalDataFiles_item)
  }


  /**
   * I64 payloads use readI64 and writeI64; on TCompactProtocol these become zigzag varints, so the
   * encoded length depends on the value, not on the type.
   */
  @inline private[thrift] def readLastTimeSyncValue(_iprot: TProtocol): _root_.scala.Long = {
    _iprot.readI64()
  }

  @inline private def writeLastTimeSyncField(lastTimeSync_item: _root_.scala.Long, _oprot: TProtocol): _root_.scala.Unit = {
    _oprot.writeFieldBegin(LastTimeSyncField)
    writeLastTimeSyncValue(lastTimeSync_item, _oprot)
    _oprot.writeFieldEnd()
  }

  @inline private def writeLastTimeSyncValue(lastTimeSync_item: _root_.scala.Long, _oprot: TProtocol): _root_.scala.Unit = {
    _oprot.writeI64(lastTimeSync_item)
  }


  /**
   * Same I64 pattern as field 3, for lastTimeFullSync.
   */
  @inline private[thrift] def readLastTimeFullSyncValue(_iprot: TProtocol): _root_.scala.Long = {
    _iprot.readI64()
  }

  @inline private def writeLastTimeFullSyncField(lastTimeFullSync_item: _root_.scala.Long, _oprot: TProtocol): _root_.scala.Unit = {
    _oprot.writeFieldBegin(LastTimeFullSyncField)
    writeLastTimeFullSyncValue(lastTimeFullSync_item, _oprot)
    _oprot.writeFieldEnd()
  }

  @inline private def writeLastTimeFullSyncValue(lastTimeFullSync_item: _root_.scala.Long, _oprot: TProtocol): _root_.scala.Unit = {
    _oprot.writeI64(lastTimeFullSync_item)
  }


  /**
   * Nested struct fields delegate reading to S3DataFilesComponentStatus.decode and writing to the
   * nested value's own write, so the nested encoding is not known to this struct.
   */
  @inline private[thrift] def readUploadsValue(_iprot: TProtocol): S3DataFilesComponentStatus = {
    S3DataFilesComponentStatus.decode(_iprot)
  }

  @inline private def writeUploadsField(uploads_item: S3DataFilesComponentStatus, _oprot: TProtocol): _root_.scala.Unit = {
    _oprot.writeFieldBegin(UploadsField)
    writeUploadsValue(uploads_item, _oprot)
    _oprot.writeFieldEnd()
  }

  @inline private def writeUploadsValue(uploads_item: S3DataFilesComponentStatus, _oprot: TProtocol): _root_.scala.Unit = {
    uploads_item.write(_oprot)
  }


  /**
   * Same nested-struct pattern as uploads, for field 6.
   */
  @inline private[thrift] def readDownloadsValue(_iprot: TProtocol): S3DataFilesComponentStatus = {
    S3DataFilesComponentStatus.decode(_iprot)
  }

  @inline private def writeDownloadsField(downloads_item: S3DataFilesComponentStatus, _oprot: TProtocol): _root_.scala.Unit = {
    _oprot.writeFieldBegin(DownloadsField)
    writeDownloadsValue(downloads_item, _oprot)
    _oprot.writeFieldEnd()
  }

  @inline private def writeDownloadsValue(downloads_item: S3DataFilesComponentStatus, _oprot: TProtocol): _root_.scala.Unit = {
    downloads_item.write(_oprot)
  }


  /**
   * Codec that encodes and decodes S3DataFilesStatus the same way as the companion object.
   */
  object Immutable extends ThriftStructCodec3[S3DataFilesStatus] with Serializable {
    /**
     * This codec object forwards encode, decode and metaData to the companion, so decoding through
     * it can still return a LazyImmutable on a lazy protocol.
     */
    override def encode(_item: S3DataFilesStatus, _oproto: TProtocol): _root_.scala.Unit = { _item.write(_oproto) }
    override def decode(_iprot: TProtocol): S3DataFilesStatus = S3DataFilesStatus.decode(_iprot)
    override lazy val metaData: ThriftStructMetaData[S3DataFilesStatus] = S3DataFilesStatus.metaData
  }

  /**
   * The default read-only implementation of S3DataFilesStatus.  You typically should not need to
   * directly reference this class; instead, use the S3DataFilesStatus.apply method to construct
   * new instances.
   */
  class Immutable(
      val aliveDataFiles: _root_.scala.Int,
      val totalDataFiles: _root_.scala.Int,
      val lastTimeSync: _root_.scala.Long,
      val lastTimeFullSync: _root_.scala.Long,
      val uploads: _root_.scala.Option[S3DataFilesComponentStatus],
      val downloads: _root_.scala.Option[S3DataFilesComponentStatus],
      override val _passthroughFields: immutable$Map[Short, TFieldBlob])
    extends S3DataFilesStatus {
    /**
     * The auxiliary constructor used by apply and withoutPassthroughFields sets the passthrough
     * map to empty, and the optional fields default to None.
     */
    def this(
      aliveDataFiles: _root_.scala.Int,
      totalDataFiles: _root_.scala.Int,
      lastTimeSync: _root_.scala.Long,
      lastTimeFullSync: _root_.scala.Long,
      uploads: _root_.scala.Option[S3DataFilesComponentStatus] = _root_.scala.None,
      downloads: _root_.scala.Option[S3DataFilesComponentStatus] = _root_.scala.None
    ) = this(
      aliveDataFiles,
      totalDataFiles,
      lastTimeSync,
      lastTimeFullSync,
      uploads,
      downloads,
      Map.empty
    )
  }

  /**
   * Immutable instance decoded from a LazyTProtocol.  It keeps the backing byte array so that
   * writing to a LazyTProtocol copies the original bytes instead of re-encoding the fields.
   */
  private[this] class LazyImmutable(
      _proto: LazyTProtocol,
      _buf: Array[Byte],
      _start_offset: Int,
      _end_offset: Int,
      override val aliveDataFiles: _root_.scala.Int,
      override val totalDataFiles: _root_.scala.Int,
      override val lastTimeSync: _root_.scala.Long,
      override val lastTimeFullSync: _root_.scala.Long,
      override val uploads: _root_.scala.Option[S3DataFilesComponentStatus],
      override val downloads: _root_.scala.Option[S3DataFilesComponentStatus],
      override val _passthroughFields: immutable$Map[Short, TFieldBlob])
    extends S3DataFilesStatus {

    /**
     * On a LazyTProtocol the saved bytes are written back as they are, with length end minus
     * start: offsets 10 and 42 give a 32-byte raw write. On any other protocol the trait's write
     * re-encodes the fields one by one.
     */
    override def write(_oprot: TProtocol): _root_.scala.Unit = {
      _oprot match {
        case i: LazyTProtocol => i.writeRaw(_buf, _start_offset, _end_offset - _start_offset)
        case _ => super.write(_oprot)
      }
    }

    // The structural hash code is computed once and cached.
    override lazy val hashCode = super.hashCode()
  }

  /**
   * This Proxy trait allows you to extend the S3DataFilesStatus trait with additional state or
   * behavior and implement the read-only methods from S3DataFilesStatus using an underlying
   * instance.
   */
  trait Proxy extends S3DataFilesStatus {
    /**
     * Implementers supply the wrapped instance; every accessor below, passthrough fields included,
     * reads from it on each call rather than caching.
     */
    protected def _underlying_S3DataFilesStatus: S3DataFilesStatus
    override def aliveDataFiles: _root_.scala.Int = _underlying_S3DataFilesStatus.aliveDataFiles
    override def totalDataFiles: _root_.scala.Int = _underlying_S3DataFilesStatus.totalDataFiles
    override def lastTimeSync: _root_.scala.Long = _underlying_S3DataFilesStatus.lastTimeSync
    override def lastTimeFullSync: _root_.scala.Long = _underlying_S3DataFilesStatus.lastTimeFullSync
    override def uploads: _root_.scala.Option[S3DataFilesComponentStatus] = _underlying_S3DataFilesStatus.uploads
    override def downloads: _root_.scala.Option[S3DataFilesComponentStatus] = _underlying_S3DataFilesStatus.downloads
    override def _passthroughFields = _underlying_S3DataFilesStatus._passthroughFields
  }
}

/**
 * This read-only view is shared by Immutable, LazyImmutable and Proxy. It is also a Product6 over
 * the six known fields, and that product drives equality, hashing, toString and unapply.
 */
trait S3DataFilesStatus
  extends ThriftStruct
  with scala.Product6[_root_.scala.Int, _root_.scala.Int, _root_.scala.Long, _root_.scala.Long, scala.Option[S3DataFilesComponentStatus], scala.Option[S3DataFilesComponentStatus]]
  with HasThriftStructCodec3[S3DataFilesStatus]
  with java.io.Serializable
{
  import S3DataFilesStatus._

  def aliveDataFiles: _root_.scala.Int
  def totalDataFiles: _root_.scala.Int
  def lastTimeSync: _root_.scala.Long
  def lastTimeFullSync: _root_.scala.Long
  def uploads: _root_.scala.Option[S3DataFilesComponentStatus]
  def downloads: _root_.scala.Option[S3DataFilesComponentStatus]

  /**
   * Defaults to empty; Immutable, LazyImmutable and Proxy override it with decoded, stored or
   * forwarded unknown fields.
   */
  def _passthroughFields: immutable$Map[Short, TFieldBlob] = immutable$Map.empty

  /**
   * The product accessors follow field id order, so _1 is field id 1 and _6 is field id 6.
   */
  def _1 = aliveDataFiles
  def _2 = totalDataFiles
  def _3 = lastTimeSync
  def _4 = lastTimeFullSync
  def _5 = uploads
  def _6 = downloads

  /**
   * The tuple holds only the six known fields; passthrough fields are left out.
   */
  def toTuple: _root_.scala.Tuple6[_root_.scala.Int, _root_.scala.Int, _root_.scala.Long, _root_.scala.Long, _root_.scala.Option[S3DataFilesComponentStatus], _root_.scala.Option[S3DataFilesComponentStatus]] =
    (aliveDataFiles, totalDataFiles, lastTimeSync, lastTimeFullSync, uploads, downloads)

  /**
   * Gets a field value encoded as a binary blob using TCompactProtocol.  If the specified field
   * is present in the passthrough map, that value is returned.  Otherwise, if the specified field
   * is known and set, then the field is serialized and returned.
   */
  def getFieldBlob(_fieldId: Short): _root_.scala.Option[TFieldBlob] = {
    // The buffer and protocol are lazy, so a lookup answered from the passthrough map, or one for
    // an absent or unknown id, creates neither.
    lazy val _buff = new TMemoryBuffer(32)
    lazy val _oprot = new TCompactProtocol(_buff)
    // A passthrough entry for the id is returned as it is, before any known field is looked at or
    // serialized.
    _passthroughFields.get(_fieldId) orElse {
      val _fieldOpt: _root_.scala.Option[TField] =
        _fieldId match {
          // Required fields always produce a blob. The payload is written without a field header:
          // aliveDataFiles 3 on the compact protocol becomes the single zigzag varint byte 6.
          case 1 =>
            if (true) {
              writeAliveDataFilesValue(aliveDataFiles, _oprot)
              _root_.scala.Some(S3DataFilesStatus.AliveDataFilesField)
            } else {
              _root_.scala.None
            }
          case 2 =>
            if (true) {
              writeTotalDataFilesValue(totalDataFiles, _oprot)
              _root_.scala.Some(S3DataFilesStatus.TotalDataFilesField)
            } else {
              _root_.scala.None
            }
          case 3 =>
            if (true) {
              writeLastTimeSyncValue(lastTimeSync, _oprot)
              _root_.scala.Some(S3DataFilesStatus.LastTimeSyncField)
            } else {
              _root_.scala.None
            }
          case 4 =>
            if (true) {
              writeLastTimeFullSyncValue(lastTimeFullSync, _oprot)
              _root_.scala.Some(S3DataFilesStatus.LastTimeFullSyncField)
            } else {
              _root_.scala.None
            }
          // An optional field that is absent gives None, so getFieldBlobs leaves its id out of the
          // map it builds.
          case 5 =>
            if (uploads.isDefined) {
              writeUploadsValue(uploads.get, _oprot)
              _root_.scala.Some(S3DataFilesStatus.UploadsField)
            } else {
              _root_.scala.None
            }
          case 6 =>
            if (downloads.isDefined) {
              writeDownloadsValue(downloads.get, _oprot)
              _root_.scala.Some(S3DataFilesStatus.DownloadsField)
            } else {
              _root_.scala.None
            }
          // Any id outside 1 to 6 that is not in the passthrough map gives None.
          case _ => _root_.scala.None
        }
      // The table's field header is paired with the serialized payload; each call has its own
      // buffer, so it holds only this one value.
      _fieldOpt.map(_field => TFieldBlob(_field, Buf.ByteArray.Owned(_buff.getArray())))
    }
  }

  /**
   * Collects TCompactProtocol-encoded field values according to `getFieldBlob` into a map.
   */
  def getFieldBlobs(ids: TraversableOnce[Short]): immutable$Map[Short, TFieldBlob] =
    (ids flatMap { id => getFieldBlob(id) map (id -> _) }).toMap

  /**
   * Sets a field using a TCompactProtocol-encoded binary blob.  If the field is a known
   * field, the blob is decoded and the resulting field is set.  Otherwise, the field is
   * preserved in a map of passthrough fields.
   */
  def setField(_blob: TFieldBlob): S3DataFilesStatus = {
    // Starts from this instance's values, replaces only the field named by the blob's id, and
    // returns a new Immutable; this instance is left unchanged.
    var aliveDataFiles: _root_.scala.Int = this.aliveDataFiles
    var totalDataFiles: _root_.scala.Int = this.totalDataFiles
    var lastTimeSync: _root_.scala.Long = this.lastTimeSync
    var lastTimeFullSync: _root_.scala.Long = this.lastTimeFullSync
    var uploads: _root_.scala.Option[S3DataFilesComponentStatus] = this.uploads
    var downloads: _root_.scala.Option[S3DataFilesComponentStatus] = this.downloads
    var _passthroughFields = this._passthroughFields
    _blob.id match {
      case 1 => aliveDataFiles = readAliveDataFilesValue(_blob.read)
      case 2 => totalDataFiles = readTotalDataFilesValue(_blob.read)
      case 3 => lastTimeSync = readLastTimeSyncValue(_blob.read)
      case 4 => lastTimeFullSync = readLastTimeFullSyncValue(_blob.read)
      // Setting a nested field always yields Some, replacing any earlier value or None.
      case 5 => uploads = _root_.scala.Some(readUploadsValue(_blob.read))
      case 6 => downloads = _root_.scala.Some(readDownloadsValue(_blob.read))
      // An unknown id is added to the passthrough map, or replaces an entry that already has the
      // same id.
      case _ => _passthroughFields += (_blob.id -> _blob)
    }
    new Immutable(
      aliveDataFiles,
      totalDataFiles,
      lastTimeSync,
      lastTimeFullSync,
      uploads,
      downloads,
      _passthroughFields
    )
  }

  /**
   * If the specified field is optional, it is set to None.  Otherwise, if the field is
   * known, it is reverted to its default value; if the field is unknown, it is removed
   * from the passthroughFields map, if present.
   */
  def unsetField(_fieldId: Short): S3DataFilesStatus = {
    // Copies every known field, resets just the one named by the id, and returns a new Immutable.
    var aliveDataFiles: _root_.scala.Int = this.aliveDataFiles
    var totalDataFiles: _root_.scala.Int = this.totalDataFiles
    var lastTimeSync: _root_.scala.Long = this.lastTimeSync
    var lastTimeFullSync: _root_.scala.Long = this.lastTimeFullSync
    var uploads: _root_.scala.Option[S3DataFilesComponentStatus] = this.uploads
    var downloads: _root_.scala.Option[S3DataFilesComponentStatus] = this.downloads

    _fieldId match {
      // Required fields have no absent state, so they go back to zero: unsetTotalDataFiles on a
      // value holding 7 gives 0, and write still emits field 2 with 0.
      case 1 => aliveDataFiles = 0
      case 2 => totalDataFiles = 0
      case 3 => lastTimeSync = 0L
      case 4 => lastTimeFullSync = 0L
      case 5 => uploads = _root_.scala.None
      case 6 => downloads = _root_.scala.None
      // An unknown id changes no known field; it is still removed from the passthrough map below.
      case _ =>
    }
    // The id is removed from the passthrough map for every id, known or not; removing a key that
    // is not there leaves the map unchanged.
    new Immutable(
      aliveDataFiles,
      totalDataFiles,
      lastTimeSync,
      lastTimeFullSync,
      uploads,
      downloads,
      _passthroughFields - _fieldId
    )
  }

  /**
   * Unsets the aliveDataFiles field of this struct.
   */
  def unsetAliveDataFiles: S3DataFilesStatus = unsetField(1)

  /**
   * Unsets the totalDataFiles field of this struct.
   */
  def unsetTotalDataFiles: S3DataFilesStatus = unsetField(2)

  /**
   * Unsets the lastTimeSync field of this struct.
   */
  def unsetLastTimeSync: S3DataFilesStatus = unsetField(3)

  /**
   * Unsets the lastTimeFullSync field of this struct.
   */
  def unsetLastTimeFullSync: S3DataFilesStatus = unsetField(4)

  /**
   * Unsets the uploads field of this struct.
   */
  def unsetUploads: S3DataFilesStatus = unsetField(5)

  /**
   * Unsets the downloads field of this struct.
   */
  def unsetDownloads: S3DataFilesStatus = unsetField(6)

  /**
   * Required fields are written in id order 1 to 4 with no conditions, then optional fields only
   * when defined, then passthrough blobs with their own headers, then the stop marker that ends
   * the decoders' loops.
   */
  override def write(_oprot: TProtocol): _root_.scala.Unit = {
    validate(this)
    _oprot.writeStructBegin(Struct)
    writeAliveDataFilesField(aliveDataFiles, _oprot)
    writeTotalDataFilesField(totalDataFiles, _oprot)
    writeLastTimeSyncField(lastTimeSync, _oprot)
    writeLastTimeFullSyncField(lastTimeFullSync, _oprot)
    if (uploads.isDefined) writeUploadsField(uploads.get, _oprot)
    if (downloads.isDefined) writeDownloadsField(downloads.get, _oprot)
    // Passthrough blobs go out in the map's iteration order, not by id; this is accepted because
    // the decoders take fields in any order.
    if (_passthroughFields.nonEmpty) {
      _passthroughFields.values.foreach { _.write(_oprot) }
    }
    _oprot.writeFieldStop()
    _oprot.writeStructEnd()
  }

  /**
   * copy always returns an Immutable, so a LazyImmutable loses its saved bytes; passthrough fields
   * are kept unless a new map is passed.
   */
  def copy(
    aliveDataFiles: _root_.scala.Int = this.aliveDataFiles,
    totalDataFiles: _root_.scala.Int = this.totalDataFiles,
    lastTimeSync: _root_.scala.Long = this.lastTimeSync,
    lastTimeFullSync: _root_.scala.Long = this.lastTimeFullSync,
    uploads: _root_.scala.Option[S3DataFilesComponentStatus] = this.uploads,
    downloads: _root_.scala.Option[S3DataFilesComponentStatus] = this.downloads,
    _passthroughFields: immutable$Map[Short, TFieldBlob] = this._passthroughFields
  ): S3DataFilesStatus =
    new Immutable(
      aliveDataFiles,
      totalDataFiles,
      lastTimeSync,
      lastTimeFullSync,
      uploads,
      downloads,
      _passthroughFields
    )

  /**
   * Any S3DataFilesStatus, whatever its concrete class, counts as comparable, so an Immutable and
   * a LazyImmutable with the same contents are equal.
   */
  override def canEqual(other: Any): Boolean = other.isInstanceOf[S3DataFilesStatus]

  /**
   * Compares the six known fields pairwise through the product iterator; the Options are compared
   * by content.
   */
  private def _equals(x: S3DataFilesStatus, y: S3DataFilesStatus): Boolean =
      x.productArity == y.productArity &&
      x.productIterator.sameElements(y.productIterator)

  /**
   * Equality also needs equal passthrough maps, while hashCode covers only the product fields, so
   * equal values still hash alike.
   */
  override def equals(other: Any): Boolean =
    canEqual(other) &&
      _equals(this, other.asInstanceOf[S3DataFilesStatus]) &&
      _passthroughFields == other.asInstanceOf[S3DataFilesStatus]._passthroughFields

  /**
   * The hash combines productPrefix with the six product elements; LazyImmutable computes it once
   * and caches it.
   */
  override def hashCode(): Int = scala.runtime.ScalaRunTime._hashCode(this)

  /**
   * Renders as S3DataFilesStatus(...) with the six known fields in id order; passthrough fields do
   * not appear.
   */
  override def toString(): _root_.scala.Predef.String = scala.runtime.ScalaRunTime._toString(this)


  /**
   * The arity counts only the six known fields, matching productElement and toTuple.
   */
  override def productArity: Int = 6

  /**
   * Index 0 maps to field id 1, so each index is one less than its id; any index outside 0 to 5
   * throws IndexOutOfBoundsException with the index as message.
   */
  override def productElement(n: Int): Any = n match {
    case 0 => this.aliveDataFiles
    case 1 => this.totalDataFiles
    case 2 => this.lastTimeSync
    case 3 => this.lastTimeFullSync
    case 4 => this.uploads
    case 5 => this.downloads
    case _ => throw new IndexOutOfBoundsException(n.toString())
  }

  /**
   * This prefix opens the toString output and also feeds into the hash.
   */
  override def productPrefix: _root_.scala.Predef.String = "S3DataFilesStatus"

  /**
   * The instance's codec is the companion itself, so encoding through _codec calls this instance's
   * write and decoding takes the lazy or eager path chosen by decode.
   */
  def _codec: ThriftStructCodec3[S3DataFilesStatus] = S3DataFilesStatus
}
