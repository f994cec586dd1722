/*
 * Defines the ServerStatus Thrift struct and the codec that converts it between Scala values and
 * Thrift protocol bytes. Decoding reads field headers in a loop and dispatches on field id to
 * per-field read helpers. Unrecognized ids are kept as raw passthrough blobs, and input missing
 * any required field is rejected. A LazyTProtocol gets a variant that stores some fields as buffer
 * offsets and decodes them on first access. Writing validates required fields, then emits each
 * present field through paired field/value helpers, then the passthroughs and a stop marker.
 * Instances are immutable: setField, unsetField and copy each build a new Immutable.
 */
package i2.dedup.streaming.thrift

import com.twitter.scrooge.{HasThriftStructCodec3, LazyTProtocol, TFieldBlob, ThriftStruct, ThriftStructCodec3, ThriftStructFieldInfo, ThriftStructMetaData}
import com.twitter.io.Buf
import org.apache.thrift.protocol._
import org.apache.thrift.transport.TMemoryBuffer
import scala.collection.mutable.{ArrayBuffer, Builder}

/**
 * Companion codec for the struct. decode chooses between a lazy and an eager reader based on the
 * protocol's runtime type, encode defers to the instance's own write, and apply builds the plain
 * Immutable implementation. It also holds the per-field read/write helpers that decoding, writing,
 * getFieldBlob and setField all share.
 */
object ServerStatus extends ThriftStructCodec3[ServerStatus] with Serializable {
  /**
   * Shared empty map handed to decoded instances when the input held no unknown field ids, so the
   * common case allocates no map builder at all.
   */
  val NoPassthroughFields = scala.collection.immutable.Map.empty[Short, TFieldBlob]
  /**
   * Struct descriptor passed to writeStructBegin at the start of every write.
   */
  val Struct = new TStruct("ServerStatus")
  /**
   * Field id 1, a 32-bit int. Each TField pairs a name, a wire type and an id, and the id is what
   * the decode loops match on, so changing an id here without changing the matching case breaks
   * round-tripping.
   */
  val VersionField = new TField("version", TType.I32, 1)
  /**
   * Manifests like this one are consumed only by fieldInfos to describe the field's Scala type.
   */
  val VersionFieldManifest = implicitly[Manifest[Int]]
  /**
   * Field id 2 declared with wire type ENUM. getFieldBlob tags its blob with this descriptor, and
   * the decoders accept ENUM as the wire type for this id.
   */
  val IndexStateField = new TField("indexState", TType.ENUM, 2)
  /**
   * Same id and name as IndexStateField but with wire type I32. writeIndexStateField emits this
   * header, and the decoders accept I32 as well as ENUM for id 2.
   */
  val IndexStateFieldI32 = new TField("indexState", TType.I32, 2)
  val IndexStateFieldManifest = implicitly[Manifest[i2.dedup.streaming.thrift.IndexState]]
  /**
   * Field id 3, a string; required, and the lazy decoder keeps it as a buffer offset until first
   * accessed.
   */
  val ServerSoftwareVersionField = new TField("serverSoftwareVersion", TType.STRING, 3)
  val ServerSoftwareVersionFieldManifest = implicitly[Manifest[String]]
  /**
   * Field id 4, a 64-bit integer; optional, so it surfaces as an Option.
   */
  val StartTimeField = new TField("startTime", TType.I64, 4)
  val StartTimeFieldManifest = implicitly[Manifest[Long]]
  /**
   * Field id 5, a list whose elements are written with wire type STRING by writeJvmArgsValue.
   */
  val JvmArgsField = new TField("jvmArgs", TType.LIST, 5)
  val JvmArgsFieldManifest = implicitly[Manifest[Seq[String]]]
  /**
   * Field ids 6, 7 and 8 are all optional 64-bit values, handled identically apart from their ids
   * and names.
   */
  val UsableSpaceField = new TField("usableSpace", TType.I64, 6)
  val UsableSpaceFieldManifest = implicitly[Manifest[Long]]
  val FreeSpaceField = new TField("freeSpace", TType.I64, 7)
  val FreeSpaceFieldManifest = implicitly[Manifest[Long]]
  val TotalSpaceField = new TField("totalSpace", TType.I64, 8)
  val TotalSpaceFieldManifest = implicitly[Manifest[Long]]
  /**
   * Field id 20. Ids jump from 8 to 20; the decoders only match the listed ids, and every other id
   * goes to the passthrough map.
   */
  val GcProcessStateField = new TField("gcProcessState", TType.ENUM, 20)
  /**
   * I32-typed twin of GcProcessStateField, used as the header when writing; decoding accepts both
   * types.
   */
  val GcProcessStateFieldI32 = new TField("gcProcessState", TType.I32, 20)
  val GcProcessStateFieldManifest = implicitly[Manifest[i2.dedup.streaming.thrift.GcProcessState]]
  /**
   * Field id 21, a nested struct decoded and encoded by the GCStatResult codec; required.
   */
  val LastGcResultField = new TField("lastGcResult", TType.STRUCT, 21)
  val LastGcResultFieldManifest = implicitly[Manifest[i2.dedup.streaming.thrift.GCStatResult]]
  /**
   * Field id 30, an optional enum with the same ENUM/I32 descriptor pair as the other enum fields.
   */
  val EncryptionProcessStateField = new TField("encryptionProcessState", TType.ENUM, 30)
  val EncryptionProcessStateFieldI32 = new TField("encryptionProcessState", TType.I32, 30)
  val EncryptionProcessStateFieldManifest = implicitly[Manifest[i2.dedup.streaming.thrift.EncryptionProcessState]]
  /**
   * Field id 31, an optional nested struct encoded by the EncryptionSummary codec.
   */
  val LastEncryptionResultField = new TField("lastEncryptionResult", TType.STRUCT, 31)
  val LastEncryptionResultFieldManifest = implicitly[Manifest[i2.dedup.streaming.thrift.EncryptionSummary]]
  /**
   * Field id 40, a list of RepositoryInfo structs. It is required, yet apply and the decoders
   * default it to an empty Seq.
   */
  val RepositoriesField = new TField("repositories", TType.LIST, 40)
  val RepositoriesFieldManifest = implicitly[Manifest[Seq[i2.dedup.streaming.thrift.RepositoryInfo]]]
  /**
   * Field id 50, an optional boolean; the lazy decoder keeps it as an offset.
   */
  val IsAnyMissingDataReportedField = new TField("isAnyMissingDataReported", TType.BOOL, 50)
  val IsAnyMissingDataReportedFieldManifest = implicitly[Manifest[Boolean]]
  /**
   * Field id 51, an optional nested struct encoded by the ActiveTask codec.
   */
  val ActiveTasksField = new TField("activeTasks", TType.STRUCT, 51)
  val ActiveTasksFieldManifest = implicitly[Manifest[i2.dedup.streaming.thrift.ActiveTask]]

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
      scala.collection.immutable.Map.empty[String, String],
      scala.collection.immutable.Map.empty[String, String],
      _root_.scala.None, None
    ),
    new ThriftStructFieldInfo(
      IndexStateField,
      false,
      true,
      IndexStateFieldManifest,
      _root_.scala.None,
      _root_.scala.None,
      scala.collection.immutable.Map.empty[String, String],
      scala.collection.immutable.Map.empty[String, String],
      _root_.scala.None, None
    ),
    new ThriftStructFieldInfo(
      ServerSoftwareVersionField,
      false,
      true,
      ServerSoftwareVersionFieldManifest,
      _root_.scala.None,
      _root_.scala.None,
      scala.collection.immutable.Map.empty[String, String],
      scala.collection.immutable.Map.empty[String, String],
      _root_.scala.None, None
    ),
    new ThriftStructFieldInfo(
      StartTimeField,
      true,
      false,
      StartTimeFieldManifest,
      _root_.scala.None,
      _root_.scala.None,
      scala.collection.immutable.Map.empty[String, String],
      scala.collection.immutable.Map.empty[String, String],
      _root_.scala.None, None
    ),
    new ThriftStructFieldInfo(
      JvmArgsField,
      true,
      false,
      JvmArgsFieldManifest,
      _root_.scala.None,
      _root_.scala.Some(implicitly[Manifest[String]]),
      scala.collection.immutable.Map.empty[String, String],
      scala.collection.immutable.Map.empty[String, String],
      _root_.scala.None, None
    ),
    new ThriftStructFieldInfo(
      UsableSpaceField,
      true,
      false,
      UsableSpaceFieldManifest,
      _root_.scala.None,
      _root_.scala.None,
      scala.collection.immutable.Map.empty[String, String],
      scala.collection.immutable.Map.empty[String, String],
      _root_.scala.None, None
    ),
    new ThriftStructFieldInfo(
      FreeSpaceField,
      true,
      false,
      FreeSpaceFieldManifest,
      _root_.scala.None,
      _root_.scala.None,
      scala.collection.immutable.Map.empty[String, String],
      scala.collection.immutable.Map.empty[String, String],
      _root_.scala.None, None
    ),
    new ThriftStructFieldInfo(
      TotalSpaceField,
      true,
      false,
      TotalSpaceFieldManifest,
      _root_.scala.None,
      _root_.scala.None,
      scala.collection.immutable.Map.empty[String, String],
      scala.collection.immutable.Map.empty[String, String],
      _root_.scala.None, None
    ),
    new ThriftStructFieldInfo(
      GcProcessStateField,
      false,
      true,
      GcProcessStateFieldManifest,
      _root_.scala.None,
      _root_.scala.None,
      scala.collection.immutable.Map.empty[String, String],
      scala.collection.immutable.Map.empty[String, String],
      _root_.scala.None, None
    ),
    new ThriftStructFieldInfo(
      LastGcResultField,
      false,
      true,
      LastGcResultFieldManifest,
      _root_.scala.None,
      _root_.scala.None,
      scala.collection.immutable.Map.empty[String, String],
      scala.collection.immutable.Map.empty[String, String],
      _root_.scala.None, None
    ),
    new ThriftStructFieldInfo(
      EncryptionProcessStateField,
      true,
      false,
      EncryptionProcessStateFieldManifest,
      _root_.scala.None,
      _root_.scala.None,
      scala.collection.immutable.Map.empty[String, String],
      scala.collection.immutable.Map.empty[String, String],
      _root_.scala.None, None
    ),
    new ThriftStructFieldInfo(
      LastEncryptionResultField,
      true,
      false,
      LastEncryptionResultFieldManifest,
      _root_.scala.None,
      _root_.scala.None,
      scala.collection.immutable.Map.empty[String, String],
      scala.collection.immutable.Map.empty[String, String],
      _root_.scala.None, None
    ),
    new ThriftStructFieldInfo(
      RepositoriesField,
      false,
      true,
      RepositoriesFieldManifest,
      _root_.scala.None,
      _root_.scala.Some(implicitly[Manifest[i2.dedup.streaming.thrift.RepositoryInfo]]),
      scala.collection.immutable.Map.empty[String, String],
      scala.collection.immutable.Map.empty[String, String],
      _root_.scala.Some(Seq[i2.dedup.streaming.thrift.RepositoryInfo]()), None
    ),
    new ThriftStructFieldInfo(
      IsAnyMissingDataReportedField,
      true,
      false,
      IsAnyMissingDataReportedFieldManifest,
      _root_.scala.None,
      _root_.scala.None,
      scala.collection.immutable.Map.empty[String, String],
      scala.collection.immutable.Map.empty[String, String],
      _root_.scala.None, None
    ),
    new ThriftStructFieldInfo(
      ActiveTasksField,
      true,
      false,
      ActiveTasksFieldManifest,
      _root_.scala.None,
      _root_.scala.None,
      scala.collection.immutable.Map.empty[String, String],
      scala.collection.immutable.Map.empty[String, String],
      _root_.scala.None, None
    )
  )

  /**
   * No struct-level annotations exist, so this is always the empty map; it is lazy like
   * fieldInfos.
   */
  lazy val structAnnotations: scala.collection.immutable.Map[String, String] =
    scala.collection.immutable.Map.empty[String, String]

  /**
   * Checks that all required fields are non-null.
   */
  def validate(_item: ServerStatus): Unit = {
    // Only reference-typed required fields are checked. version is an Int and has no null state,
    // and optional fields are Options, which this check does not inspect. The checks run in field
    // order, so the first null found determines the exception message.
    if (_item.indexState == null) throw new TProtocolException("Required field indexState cannot be null")
    if (_item.serverSoftwareVersion == null) throw new TProtocolException("Required field serverSoftwareVersion cannot be null")
    if (_item.gcProcessState == null) throw new TProtocolException("Required field gcProcessState cannot be null")
    if (_item.lastGcResult == null) throw new TProtocolException("Required field lastGcResult cannot be null")
    // An empty repositories Seq passes; only a null Seq fails, which is how a required list can
    // still default to empty.
    if (_item.repositories == null) throw new TProtocolException("Required field repositories cannot be null")
  }

  /**
   * Returns a copy with every unknown field dropped, here and recursively in each nested struct,
   * while keeping all known values. The result is always a plain Immutable, even when the input
   * was lazily decoded.
   */
  def withoutPassthroughFields(original: ServerStatus): ServerStatus =
    // Named arguments without _passthroughFields select Immutable's auxiliary constructor, which
    // supplies Map.empty for the passthrough map.
    new Immutable(
      version = original.version,
      indexState = original.indexState,
      serverSoftwareVersion = original.serverSoftwareVersion,
      startTime = {
        // Scalar Options pass through an identity map: None stays None and Some(x) becomes an
        // equal Some(x).
        val field = original.startTime
        field.map { field =>
          field
        }
      },
      jvmArgs = {
        val field = original.jvmArgs
        field.map { field =>
          // The inner identity map rebuilds the Seq of strings element for element; strings carry
          // no passthrough data to strip.
          field.map { field =>
            field
          }
        }
      },
      usableSpace = {
        val field = original.usableSpace
        field.map { field =>
          field
        }
      },
      freeSpace = {
        val field = original.freeSpace
        field.map { field =>
          field
        }
      },
      totalSpace = {
        val field = original.totalSpace
        field.map { field =>
          field
        }
      },
      gcProcessState = original.gcProcessState,
      lastGcResult = i2.dedup.streaming.thrift.GCStatResult.withoutPassthroughFields(original.lastGcResult),
      encryptionProcessState = {
        val field = original.encryptionProcessState
        field.map { field =>
          field
        }
      },
      lastEncryptionResult = {
        val field = original.lastEncryptionResult
        field.map { field =>
          // Nested structs inside Options are stripped by their own codec's
          // withoutPassthroughFields; None stays None.
          i2.dedup.streaming.thrift.EncryptionSummary.withoutPassthroughFields(field)
        }
      },
      repositories = {
        val field = original.repositories
        field.map { field =>
          // Each repository entry is stripped individually and list order is preserved; an empty
          // Seq maps to an empty Seq.
          i2.dedup.streaming.thrift.RepositoryInfo.withoutPassthroughFields(field)
        }
      },
      isAnyMissingDataReported = {
        val field = original.isAnyMissingDataReported
        field.map { field =>
          field
        }
      },
      activeTasks = {
        val field = original.activeTasks
        field.map { field =>
          // activeTasks gets the same treatment as lastEncryptionResult: stripped when present,
          // None otherwise.
          i2.dedup.streaming.thrift.ActiveTask.withoutPassthroughFields(field)
        }
      }
    )

  /**
   * Encoding is the instance's job, so a lazily decoded instance written to a LazyTProtocol can
   * replay its original bytes instead of re-encoding.
   */
  override def encode(_item: ServerStatus, _oproto: TProtocol): Unit = {
    _item.write(_oproto)
  }

  /**
   * Decoder for LazyTProtocol input. Enums, lists, nested structs and version are decoded
   * immediately. The string, the three space values, startTime and the boolean are only skipped,
   * with their start offsets recorded for LazyImmutable to decode on demand. Passthrough handling
   * and required-field checks are the same as in eagerDecode.
   */
  private[this] def lazyDecode(_iprot: LazyTProtocol): ServerStatus = {

    // Each required field has a _got_ flag because its holder's default (0, null or an empty Seq)
    // cannot tell absent apart from present.
    var version: _root_.scala.Int = 0
    var _got_version = false
    var indexState: i2.dedup.streaming.thrift.IndexState = null
    var _got_indexState = false
    // An offset of -1 means the field did not appear in the input; LazyImmutable maps -1 to null
    // or None.
    var serverSoftwareVersionOffset: Int = -1
    var _got_serverSoftwareVersion = false
    var startTimeOffset: Int = -1
    var jvmArgs: _root_.scala.Option[Seq[String]] = _root_.scala.None
    var usableSpaceOffset: Int = -1
    var freeSpaceOffset: Int = -1
    var totalSpaceOffset: Int = -1
    var gcProcessState: i2.dedup.streaming.thrift.GcProcessState = null
    var _got_gcProcessState = false
    var lastGcResult: i2.dedup.streaming.thrift.GCStatResult = null
    var _got_lastGcResult = false
    var encryptionProcessState: _root_.scala.Option[i2.dedup.streaming.thrift.EncryptionProcessState] = _root_.scala.None
    var lastEncryptionResult: _root_.scala.Option[i2.dedup.streaming.thrift.EncryptionSummary] = _root_.scala.None
    // Starts as an empty Seq, but _got_repositories must still become true, or decoding fails.
    var repositories: Seq[i2.dedup.streaming.thrift.RepositoryInfo] = Seq[i2.dedup.streaming.thrift.RepositoryInfo]()
    var _got_repositories = false
    var isAnyMissingDataReportedOffset: Int = -1
    var activeTasks: _root_.scala.Option[i2.dedup.streaming.thrift.ActiveTask] = _root_.scala.None
    // Stays null until the first unknown id, so inputs with only known fields never allocate a
    // builder.
    var _passthroughFields: Builder[(Short, TFieldBlob), scala.collection.immutable.Map[Short, TFieldBlob]] = null
    var _done = false
    // Captured before readStructBegin, so the byte range later handed to LazyImmutable covers the
    // whole struct for raw rewriting.
    val _start_offset = _iprot.offset

    _iprot.readStructBegin()
    // Reads field headers until a STOP header. If a known id appears twice, the later value or
    // offset overwrites the earlier one.
    while (!_done) {
      val _field = _iprot.readFieldBegin()
      if (_field.`type` == TType.STOP) {
        _done = true
      } else {
        // Each case checks the wire type before reading. A mismatch throws a TProtocolException
        // naming the expected and actual types rather than trying to skip the value.
        _field.id match {
          // version is decoded right away in both decoders, since an I32 costs no more to read
          // than to skip.
          case 1 => { // version
            _field.`type` match {
              case TType.I32 => {
                version = readVersionValue(_iprot)
                _got_version = true
              }
              case _actualType => {
                // Only the expected type feeds the message; the value itself is never consumed,
                // because the throw ends decoding.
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
          // Enum ids accept both I32 and ENUM wire types, matching the two descriptors declared
          // for each enum field.
          case 2 => { // indexState
            _field.`type` match {
              case TType.I32 | TType.ENUM => {
                indexState = readIndexStateValue(_iprot)
                _got_indexState = true
              }
              case _actualType => {
                val _expectedType = TType.ENUM
                throw new TProtocolException(
                  "Received wrong type for field 'indexState' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
              }
            }
          }
          // The string body is skipped rather than decoded; offsetSkipString returns where it
          // begins, and that offset is what serverSoftwareVersion later decodes from.
          case 3 => { // serverSoftwareVersion
            _field.`type` match {
              case TType.STRING => {
                serverSoftwareVersionOffset = _iprot.offsetSkipString()
                _got_serverSoftwareVersion = true
              }
              case _actualType => {
                val _expectedType = TType.STRING
                throw new TProtocolException(
                  "Received wrong type for field 'serverSoftwareVersion' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
              }
            }
          }
          // Optional offset fields have no _got_ flag, since a -1 offset already records absence.
          case 4 => { // startTime
            _field.`type` match {
              case TType.I64 => {
                startTimeOffset = _iprot.offsetSkipI64()
              }
              case _actualType => {
                val _expectedType = TType.I64
                throw new TProtocolException(
                  "Received wrong type for field 'startTime' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
              }
            }
          }
          // Lists are decoded eagerly even on the lazy path, because they are stored as values
          // rather than offsets.
          case 5 => { // jvmArgs
            _field.`type` match {
              case TType.LIST => {
                jvmArgs = {
                  val value = readJvmArgsValue(_iprot)
                  _root_.scala.Some[Seq[String]](value)
                }
              }
              case _actualType => {
                val _expectedType = TType.LIST
                throw new TProtocolException(
                  "Received wrong type for field 'jvmArgs' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
              }
            }
          }
          // usableSpace, freeSpace and totalSpace each record the offset of their 8-byte value and
          // skip past it.
          case 6 => { // usableSpace
            _field.`type` match {
              case TType.I64 => {
                usableSpaceOffset = _iprot.offsetSkipI64()
              }
              case _actualType => {
                val _expectedType = TType.I64
                throw new TProtocolException(
                  "Received wrong type for field 'usableSpace' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
              }
            }
          }
          case 7 => { // freeSpace
            _field.`type` match {
              case TType.I64 => {
                freeSpaceOffset = _iprot.offsetSkipI64()
              }
              case _actualType => {
                val _expectedType = TType.I64
                throw new TProtocolException(
                  "Received wrong type for field 'freeSpace' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
              }
            }
          }
          case 8 => { // totalSpace
            _field.`type` match {
              case TType.I64 => {
                totalSpaceOffset = _iprot.offsetSkipI64()
              }
              case _actualType => {
                val _expectedType = TType.I64
                throw new TProtocolException(
                  "Received wrong type for field 'totalSpace' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
              }
            }
          }
          // Same ENUM/I32 handling as indexState, but for id 20.
          case 20 => { // gcProcessState
            _field.`type` match {
              case TType.I32 | TType.ENUM => {
                gcProcessState = readGcProcessStateValue(_iprot)
                _got_gcProcessState = true
              }
              case _actualType => {
                val _expectedType = TType.ENUM
                throw new TProtocolException(
                  "Received wrong type for field 'gcProcessState' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
              }
            }
          }
          // Nested struct decoded fully through GCStatResult's codec on the same protocol.
          case 21 => { // lastGcResult
            _field.`type` match {
              case TType.STRUCT => {
                lastGcResult = readLastGcResultValue(_iprot)
                _got_lastGcResult = true
              }
              case _actualType => {
                val _expectedType = TType.STRUCT
                throw new TProtocolException(
                  "Received wrong type for field 'lastGcResult' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
              }
            }
          }
          // Optional enum wrapped in Some once read; absence leaves None.
          case 30 => { // encryptionProcessState
            _field.`type` match {
              case TType.I32 | TType.ENUM => {
                encryptionProcessState = {
                  val value = readEncryptionProcessStateValue(_iprot)
                  _root_.scala.Some[i2.dedup.streaming.thrift.EncryptionProcessState](value)
                }
              }
              case _actualType => {
                val _expectedType = TType.ENUM
                throw new TProtocolException(
                  "Received wrong type for field 'encryptionProcessState' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
              }
            }
          }
          case 31 => { // lastEncryptionResult
            _field.`type` match {
              case TType.STRUCT => {
                lastEncryptionResult = {
                  val value = readLastEncryptionResultValue(_iprot)
                  _root_.scala.Some[i2.dedup.streaming.thrift.EncryptionSummary](value)
                }
              }
              case _actualType => {
                val _expectedType = TType.STRUCT
                throw new TProtocolException(
                  "Received wrong type for field 'lastEncryptionResult' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
              }
            }
          }
          // Reading the list, even an empty one, sets the presence flag, so an explicitly empty
          // list satisfies the required check.
          case 40 => { // repositories
            _field.`type` match {
              case TType.LIST => {
                repositories = readRepositoriesValue(_iprot)
                _got_repositories = true
              }
              case _actualType => {
                val _expectedType = TType.LIST
                throw new TProtocolException(
                  "Received wrong type for field 'repositories' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
              }
            }
          }
          // The boolean is skipped and only its offset kept; decodeBool reads it on first access.
          case 50 => { // isAnyMissingDataReported
            _field.`type` match {
              case TType.BOOL => {
                isAnyMissingDataReportedOffset = _iprot.offsetSkipBool()
              }
              case _actualType => {
                val _expectedType = TType.BOOL
                throw new TProtocolException(
                  "Received wrong type for field 'isAnyMissingDataReported' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
              }
            }
          }
          // Optional nested struct decoded eagerly and wrapped in Some.
          case 51 => { // activeTasks
            _field.`type` match {
              case TType.STRUCT => {
                activeTasks = {
                  val value = readActiveTasksValue(_iprot)
                  _root_.scala.Some[i2.dedup.streaming.thrift.ActiveTask](value)
                }
              }
              case _actualType => {
                val _expectedType = TType.STRUCT
                throw new TProtocolException(
                  "Received wrong type for field 'activeTasks' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
              }
            }
          }
          // Any id not listed above, including ids a newer schema may add, is captured with its
          // header and value as a TFieldBlob so a later write can re-emit it. A repeated unknown
          // id keeps only the later blob in the resulting map.
          case _ => {
            if (_passthroughFields == null)
              _passthroughFields = scala.collection.immutable.Map.newBuilder[Short, TFieldBlob]
            _passthroughFields += (_field.id -> TFieldBlob.read(_field, _iprot))
          }
        }
        // Called after every field, known or passthrough, to keep the protocol's field state
        // balanced.
        _iprot.readFieldEnd()
      }
    }
    // The end offset is read after this call, so the raw range includes the struct's closing
    // bytes.
    _iprot.readStructEnd()

    // Presence is checked only after the whole struct has been consumed, in id order. For example,
    // input with ids 1, 2, 3, 20 and 40 but not 21 fails with the lastGcResult message.
    if (!_got_version)
      throw new TProtocolException("Required field 'version' was not found in serialized data for struct ServerStatus")
    if (!_got_indexState)
      throw new TProtocolException("Required field 'indexState' was not found in serialized data for struct ServerStatus")
    if (!_got_serverSoftwareVersion)
      throw new TProtocolException("Required field 'serverSoftwareVersion' was not found in serialized data for struct ServerStatus")
    if (!_got_gcProcessState)
      throw new TProtocolException("Required field 'gcProcessState' was not found in serialized data for struct ServerStatus")
    if (!_got_lastGcResult)
      throw new TProtocolException("Required field 'lastGcResult' was not found in serialized data for struct ServerStatus")
    if (!_got_repositories)
      throw new TProtocolException("Required field 'repositories' was not found in serialized data for struct ServerStatus")
    // The start and end offsets bound the raw bytes LazyImmutable can replay; field offsets point
    // into the same buffer, which the instance keeps referenced for its lifetime.
    new LazyImmutable(
      _iprot,
      _iprot.buffer,
      _start_offset,
      _iprot.offset,
      version,
      indexState,
      serverSoftwareVersionOffset,
      startTimeOffset,
      jvmArgs,
      usableSpaceOffset,
      freeSpaceOffset,
      totalSpaceOffset,
      gcProcessState,
      lastGcResult,
      encryptionProcessState,
      lastEncryptionResult,
      repositories,
      isAnyMissingDataReportedOffset,
      activeTasks,
      if (_passthroughFields == null)
        NoPassthroughFields
      else
        _passthroughFields.result()
    )
  }

  /**
   * Picks the reader from the protocol's runtime class: LazyTProtocol gets offset-based decoding,
   * and every other protocol gets full eager decoding.
   */
  override def decode(_iprot: TProtocol): ServerStatus =
    _iprot match {
      case i: LazyTProtocol => lazyDecode(i)
      case i => eagerDecode(i)
    }

  /**
   * Decodes every field into a value immediately, for protocols that cannot hand out buffer
   * offsets. The id dispatch, type checks, passthrough capture and required checks mirror
   * lazyDecode exactly.
   */
  private[thrift] def eagerDecode(_iprot: TProtocol): ServerStatus = {
    var version: _root_.scala.Int = 0
    var _got_version = false
    var indexState: i2.dedup.streaming.thrift.IndexState = null
    var _got_indexState = false
    // The string is read straight into a value here, so null means not yet seen until
    // _got_serverSoftwareVersion says otherwise.
    var serverSoftwareVersion: String = null
    var _got_serverSoftwareVersion = false
    var startTime: _root_.scala.Option[_root_.scala.Long] = _root_.scala.None
    var jvmArgs: _root_.scala.Option[Seq[String]] = _root_.scala.None
    var usableSpace: _root_.scala.Option[_root_.scala.Long] = _root_.scala.None
    var freeSpace: _root_.scala.Option[_root_.scala.Long] = _root_.scala.None
    var totalSpace: _root_.scala.Option[_root_.scala.Long] = _root_.scala.None
    var gcProcessState: i2.dedup.streaming.thrift.GcProcessState = null
    var _got_gcProcessState = false
    var lastGcResult: i2.dedup.streaming.thrift.GCStatResult = null
    var _got_lastGcResult = false
    var encryptionProcessState: _root_.scala.Option[i2.dedup.streaming.thrift.EncryptionProcessState] = _root_.scala.None
    var lastEncryptionResult: _root_.scala.Option[i2.dedup.streaming.thrift.EncryptionSummary] = _root_.scala.None
    var repositories: Seq[i2.dedup.streaming.thrift.RepositoryInfo] = Seq[i2.dedup.streaming.thrift.RepositoryInfo]()
    var _got_repositories = false
    var isAnyMissingDataReported: _root_.scala.Option[_root_.scala.Boolean] = _root_.scala.None
    var activeTasks: _root_.scala.Option[i2.dedup.streaming.thrift.ActiveTask] = _root_.scala.None
    var _passthroughFields: Builder[(Short, TFieldBlob), scala.collection.immutable.Map[Short, TFieldBlob]] = null
    var _done = false

    _iprot.readStructBegin()
    while (!_done) {
      val _field = _iprot.readFieldBegin()
      if (_field.`type` == TType.STOP) {
        _done = true
      } else {
        _field.id match {
          case 1 => { // version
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
          case 2 => { // indexState
            _field.`type` match {
              case TType.I32 | TType.ENUM => {
                indexState = readIndexStateValue(_iprot)
                _got_indexState = true
              }
              case _actualType => {
                val _expectedType = TType.ENUM
                throw new TProtocolException(
                  "Received wrong type for field 'indexState' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
              }
            }
          }
          case 3 => { // serverSoftwareVersion
            _field.`type` match {
              case TType.STRING => {
                // Unlike the lazy path, the string is materialised immediately through
                // readServerSoftwareVersionValue.
                serverSoftwareVersion = readServerSoftwareVersionValue(_iprot)
                _got_serverSoftwareVersion = true
              }
              case _actualType => {
                val _expectedType = TType.STRING
                throw new TProtocolException(
                  "Received wrong type for field 'serverSoftwareVersion' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
              }
            }
          }
          case 4 => { // startTime
            _field.`type` match {
              case TType.I64 => {
                startTime = {
                  // Optional scalars are decoded and wrapped in Some at once, where the lazy path
                  // only records an offset.
                  val value = readStartTimeValue(_iprot)
                  _root_.scala.Some[_root_.scala.Long](value)
                }
              }
              case _actualType => {
                val _expectedType = TType.I64
                throw new TProtocolException(
                  "Received wrong type for field 'startTime' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
              }
            }
          }
          case 5 => { // jvmArgs
            _field.`type` match {
              case TType.LIST => {
                jvmArgs = {
                  val value = readJvmArgsValue(_iprot)
                  _root_.scala.Some[Seq[String]](value)
                }
              }
              case _actualType => {
                val _expectedType = TType.LIST
                throw new TProtocolException(
                  "Received wrong type for field 'jvmArgs' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
              }
            }
          }
          case 6 => { // usableSpace
            _field.`type` match {
              case TType.I64 => {
                usableSpace = {
                  val value = readUsableSpaceValue(_iprot)
                  _root_.scala.Some[_root_.scala.Long](value)
                }
              }
              case _actualType => {
                val _expectedType = TType.I64
                throw new TProtocolException(
                  "Received wrong type for field 'usableSpace' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
              }
            }
          }
          case 7 => { // freeSpace
            _field.`type` match {
              case TType.I64 => {
                freeSpace = {
                  val value = readFreeSpaceValue(_iprot)
                  _root_.scala.Some[_root_.scala.Long](value)
                }
              }
              case _actualType => {
                val _expectedType = TType.I64
                throw new TProtocolException(
                  "Received wrong type for field 'freeSpace' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
              }
            }
          }
          case 8 => { // totalSpace
            _field.`type` match {
              case TType.I64 => {
                totalSpace = {
                  val value = readTotalSpaceValue(_iprot)
                  _root_.scala.Some[_root_.scala.Long](value)
                }
              }
              case _actualType => {
                val _expectedType = TType.I64
                throw new TProtocolException(
                  "Received wrong type for field 'totalSpace' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
              }
            }
          }
          case 20 => { // gcProcessState
            _field.`type` match {
              case TType.I32 | TType.ENUM => {
                gcProcessState = readGcProcessStateValue(_iprot)
                _got_gcProcessState = true
              }
              case _actualType => {
                val _expectedType = TType.ENUM
                throw new TProtocolException(
                  "Received wrong type for field 'gcProcessState' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
              }
            }
          }
          case 21 => { // lastGcResult
            _field.`type` match {
              case TType.STRUCT => {
                lastGcResult = readLastGcResultValue(_iprot)
                _got_lastGcResult = true
              }
              case _actualType => {
                val _expectedType = TType.STRUCT
                throw new TProtocolException(
                  "Received wrong type for field 'lastGcResult' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
              }
            }
          }
          case 30 => { // encryptionProcessState
            _field.`type` match {
              case TType.I32 | TType.ENUM => {
                encryptionProcessState = {
                  val value = readEncryptionProcessStateValue(_iprot)
                  _root_.scala.Some[i2.dedup.streaming.thrift.EncryptionProcessState](value)
                }
              }
              case _actualType => {
                val _expectedType = TType.ENUM
                throw new TProtocolException(
                  "Received wrong type for field 'encryptionProcessState' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
              }
            }
          }
          case 31 => { // lastEncryptionResult
            _field.`type` match {
              case TType.STRUCT => {
                lastEncryptionResult = {
                  val value = readLastEncryptionResultValue(_iprot)
                  _root_.scala.Some[i2.dedup.streaming.thrift.EncryptionSummary](value)
                }
              }
              case _actualType => {
                val _expectedType = TType.STRUCT
                throw new TProtocolException(
                  "Received wrong type for field 'lastEncryptionResult' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
              }
            }
          }
          case 40 => { // repositories
            _field.`type` match {
              case TType.LIST => {
                repositories = readRepositoriesValue(_iprot)
                _got_repositories = true
              }
              case _actualType => {
                val _expectedType = TType.LIST
                throw new TProtocolException(
                  "Received wrong type for field 'repositories' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
              }
            }
          }
          case 50 => { // isAnyMissingDataReported
            _field.`type` match {
              case TType.BOOL => {
                // The boolean is read now and wrapped in Some; absence leaves None.
                isAnyMissingDataReported = {
                  val value = readIsAnyMissingDataReportedValue(_iprot)
                  _root_.scala.Some[_root_.scala.Boolean](value)
                }
              }
              case _actualType => {
                val _expectedType = TType.BOOL
                throw new TProtocolException(
                  "Received wrong type for field 'isAnyMissingDataReported' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
              }
            }
          }
          case 51 => { // activeTasks
            _field.`type` match {
              case TType.STRUCT => {
                activeTasks = {
                  val value = readActiveTasksValue(_iprot)
                  _root_.scala.Some[i2.dedup.streaming.thrift.ActiveTask](value)
                }
              }
              case _actualType => {
                val _expectedType = TType.STRUCT
                throw new TProtocolException(
                  "Received wrong type for field 'activeTasks' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
              }
            }
          }
          case _ => {
            if (_passthroughFields == null)
              _passthroughFields = scala.collection.immutable.Map.newBuilder[Short, TFieldBlob]
            // As in the lazy path, unknown fields become TFieldBlobs keyed by id, with later
            // duplicates replacing earlier ones.
            _passthroughFields += (_field.id -> TFieldBlob.read(_field, _iprot))
          }
        }
        _iprot.readFieldEnd()
      }
    }
    _iprot.readStructEnd()

    if (!_got_version)
      throw new TProtocolException("Required field 'version' was not found in serialized data for struct ServerStatus")
    if (!_got_indexState)
      throw new TProtocolException("Required field 'indexState' was not found in serialized data for struct ServerStatus")
    if (!_got_serverSoftwareVersion)
      throw new TProtocolException("Required field 'serverSoftwareVersion' was not found in serialized data for struct ServerStatus")
    if (!_got_gcProcessState)
      throw new TProtocolException("Required field 'gcProcessState' was not found in serialized data for struct ServerStatus")
    if (!_got_lastGcResult)
      throw new TProtocolException("Required field 'lastGcResult' was not found in serialized data for struct ServerStatus")
    if (!_got_repositories)
      throw new TProtocolException("Required field 'repositories' was not found in serialized data for struct ServerStatus")
    // Built with the full constructor so any captured passthrough fields are preserved for
    // re-encoding.
    new Immutable(
      version,
      indexState,
      serverSoftwareVersion,
      startTime,
      jvmArgs,
      usableSpace,
      freeSpace,
      totalSpace,
      gcProcessState,
      lastGcResult,
      encryptionProcessState,
      lastEncryptionResult,
      repositories,
      isAnyMissingDataReported,
      activeTasks,
      if (_passthroughFields == null)
        NoPassthroughFields
      else
        _passthroughFields.result()
    )
  }

  /**
   * Placeholder instance that fills only the parameters apply requires: version 0, a string
   * "empty", and the listed indexState, gcProcessState and lastGcResult. Optional fields default
   * to None and repositories to an empty Seq. It is lazy, so it is built on first use.
   */
  lazy val unsafeEmpty: ServerStatus = ServerStatus(version = 0, indexState = IndexState.EnumUnknownIndexState(0), serverSoftwareVersion = "empty", gcProcessState = GcProcessState.unsafeEmpty, lastGcResult = GCStatResult.unsafeEmpty)

  /**
   * Required parameters have no defaults and must be named or given in position. Nothing is
   * validated here, so a null required field is accepted until write calls validate.
   */
  def apply(
    version: _root_.scala.Int,
    indexState: i2.dedup.streaming.thrift.IndexState,
    serverSoftwareVersion: String,
    startTime: _root_.scala.Option[_root_.scala.Long] = _root_.scala.None,
    jvmArgs: _root_.scala.Option[Seq[String]] = _root_.scala.None,
    usableSpace: _root_.scala.Option[_root_.scala.Long] = _root_.scala.None,
    freeSpace: _root_.scala.Option[_root_.scala.Long] = _root_.scala.None,
    totalSpace: _root_.scala.Option[_root_.scala.Long] = _root_.scala.None,
    gcProcessState: i2.dedup.streaming.thrift.GcProcessState,
    lastGcResult: i2.dedup.streaming.thrift.GCStatResult,
    encryptionProcessState: _root_.scala.Option[i2.dedup.streaming.thrift.EncryptionProcessState] = _root_.scala.None,
    lastEncryptionResult: _root_.scala.Option[i2.dedup.streaming.thrift.EncryptionSummary] = _root_.scala.None,
    repositories: Seq[i2.dedup.streaming.thrift.RepositoryInfo] = Seq[i2.dedup.streaming.thrift.RepositoryInfo](),
    isAnyMissingDataReported: _root_.scala.Option[_root_.scala.Boolean] = _root_.scala.None,
    activeTasks: _root_.scala.Option[i2.dedup.streaming.thrift.ActiveTask] = _root_.scala.None
  ): ServerStatus =
    // The auxiliary constructor adds an empty passthrough map.
    new Immutable(
      version,
      indexState,
      serverSoftwareVersion,
      startTime,
      jvmArgs,
      usableSpace,
      freeSpace,
      totalSpace,
      gcProcessState,
      lastGcResult,
      encryptionProcessState,
      lastEncryptionResult,
      repositories,
      isAnyMissingDataReported,
      activeTasks
    )

  /**
   * Always returns Some, so extractor patterns on this type never fall through; the tuple's order
   * is the field order of toTuple.
   */
  def unapply(_item: ServerStatus): _root_.scala.Option[scala.Tuple15[_root_.scala.Int, i2.dedup.streaming.thrift.IndexState, String, _root_.scala.Option[_root_.scala.Long], _root_.scala.Option[Seq[String]], _root_.scala.Option[_root_.scala.Long], _root_.scala.Option[_root_.scala.Long], _root_.scala.Option[_root_.scala.Long], i2.dedup.streaming.thrift.GcProcessState, i2.dedup.streaming.thrift.GCStatResult, _root_.scala.Option[i2.dedup.streaming.thrift.EncryptionProcessState], _root_.scala.Option[i2.dedup.streaming.thrift.EncryptionSummary], Seq[i2.dedup.streaming.thrift.RepositoryInfo], _root_.scala.Option[_root_.scala.Boolean], _root_.scala.Option[i2.dedup.streaming.thrift.ActiveTask]]] =
    _root_.scala.Some(_item.toTuple)

  /**
   * Read helpers take only the value, with no field header, so decoders and setField share them.
   */
  @inline private[thrift] def readVersionValue(_iprot: TProtocol): _root_.scala.Int = {
    _iprot.readI32()
  }

  /**
   * Field writers emit the header, delegate the value to the matching value writer, then close the
   * field. getFieldBlob calls the value writers alone to get header-less bytes.
   */
  @inline private def writeVersionField(version_item: _root_.scala.Int, _oprot: TProtocol): Unit = {
    _oprot.writeFieldBegin(VersionField)
    writeVersionValue(version_item, _oprot)
    _oprot.writeFieldEnd()
  }

  @inline private def writeVersionValue(version_item: _root_.scala.Int, _oprot: TProtocol): Unit = {
    _oprot.writeI32(version_item)
  }

  @inline private[thrift] def readIndexStateValue(_iprot: TProtocol): i2.dedup.streaming.thrift.IndexState = {
    // The raw int is mapped through IndexState.getOrUnknown, and writeIndexStateValue writes back
    // .value, so the integer is what crosses the wire in both directions.
    i2.dedup.streaming.thrift.IndexState.getOrUnknown(_iprot.readI32())
  }

  @inline private def writeIndexStateField(indexState_item: i2.dedup.streaming.thrift.IndexState, _oprot: TProtocol): Unit = {
    // The header uses the I32-typed descriptor, and both decoders accept that type for id 2.
    _oprot.writeFieldBegin(IndexStateFieldI32)
    writeIndexStateValue(indexState_item, _oprot)
    _oprot.writeFieldEnd()
  }

  @inline private def writeIndexStateValue(indexState_item: i2.dedup.streaming.thrift.IndexState, _oprot: TProtocol): Unit = {
    // Only the enum's integer value is written; the Scala object itself is never serialised.
    _oprot.writeI32(indexState_item.value)
  }

  @inline private[thrift] def readServerSoftwareVersionValue(_iprot: TProtocol): String = {
    // Strings are read through the protocol's own string decoding.
    _iprot.readString()
  }

  @inline private def writeServerSoftwareVersionField(serverSoftwareVersion_item: String, _oprot: TProtocol): Unit = {
    _oprot.writeFieldBegin(ServerSoftwareVersionField)
    writeServerSoftwareVersionValue(serverSoftwareVersion_item, _oprot)
    _oprot.writeFieldEnd()
  }

  @inline private def writeServerSoftwareVersionValue(serverSoftwareVersion_item: String, _oprot: TProtocol): Unit = {
    _oprot.writeString(serverSoftwareVersion_item)
  }

  @inline private[thrift] def readStartTimeValue(_iprot: TProtocol): _root_.scala.Long = {
    // startTime, usableSpace, freeSpace and totalSpace all share this plain readI64/writeI64
    // pattern.
    _iprot.readI64()
  }

  @inline private def writeStartTimeField(startTime_item: _root_.scala.Long, _oprot: TProtocol): Unit = {
    _oprot.writeFieldBegin(StartTimeField)
    writeStartTimeValue(startTime_item, _oprot)
    _oprot.writeFieldEnd()
  }

  @inline private def writeStartTimeValue(startTime_item: _root_.scala.Long, _oprot: TProtocol): Unit = {
    _oprot.writeI64(startTime_item)
  }

  /**
   * Reads a list header, then exactly that many strings. An empty list returns Nil without
   * allocating a buffer; otherwise an ArrayBuffer presized to the declared count collects the
   * elements. readListEnd runs on both branches so the protocol's list framing stays balanced.
   */
  @inline private[thrift] def readJvmArgsValue(_iprot: TProtocol): Seq[String] = {
    val _list = _iprot.readListBegin()
    if (_list.size == 0) {
      _iprot.readListEnd()
      Nil
    } else {
      // Presizing avoids regrowth, for example a declared size of 3 allocates room for exactly
      // three strings.
      val _rv = new ArrayBuffer[String](_list.size)
      var _i = 0
      while (_i < _list.size) {
        _rv += {
          _iprot.readString()
        }
        _i += 1
      }
      _iprot.readListEnd()
      // The ArrayBuffer is returned as the Seq itself, so eager and lazy decoding both produce
      // ArrayBuffer-backed lists whenever the list is non-empty.
      _rv
    }
  }

  @inline private def writeJvmArgsField(jvmArgs_item: Seq[String], _oprot: TProtocol): Unit = {
    _oprot.writeFieldBegin(JvmArgsField)
    writeJvmArgsValue(jvmArgs_item, _oprot)
    _oprot.writeFieldEnd()
  }

  /**
   * The list header carries the element count before any element is written, so the count must
   * match what the loop then writes. IndexedSeq inputs are walked by index; other Seqs use
   * foreach.
   */
  @inline private def writeJvmArgsValue(jvmArgs_item: Seq[String], _oprot: TProtocol): Unit = {
    // size is taken once up front; for a linked List this walks the list once before writing
    // begins.
    _oprot.writeListBegin(new TList(TType.STRING, jvmArgs_item.size))
    jvmArgs_item match {
      case jvmArgs_item: IndexedSeq[_] =>
        var _i = 0
        val _size = jvmArgs_item.size
        while (_i < _size) {
          val jvmArgs_item_element = jvmArgs_item(_i)
          _oprot.writeString(jvmArgs_item_element)
          _i += 1
        }
      case _ =>
        jvmArgs_item.foreach { jvmArgs_item_element =>
          _oprot.writeString(jvmArgs_item_element)
        }
    }
    _oprot.writeListEnd()
  }

  @inline private[thrift] def readUsableSpaceValue(_iprot: TProtocol): _root_.scala.Long = {
    _iprot.readI64()
  }

  @inline private def writeUsableSpaceField(usableSpace_item: _root_.scala.Long, _oprot: TProtocol): Unit = {
    _oprot.writeFieldBegin(UsableSpaceField)
    writeUsableSpaceValue(usableSpace_item, _oprot)
    _oprot.writeFieldEnd()
  }

  @inline private def writeUsableSpaceValue(usableSpace_item: _root_.scala.Long, _oprot: TProtocol): Unit = {
    _oprot.writeI64(usableSpace_item)
  }

  @inline private[thrift] def readFreeSpaceValue(_iprot: TProtocol): _root_.scala.Long = {
    _iprot.readI64()
  }

  @inline private def writeFreeSpaceField(freeSpace_item: _root_.scala.Long, _oprot: TProtocol): Unit = {
    _oprot.writeFieldBegin(FreeSpaceField)
    writeFreeSpaceValue(freeSpace_item, _oprot)
    _oprot.writeFieldEnd()
  }

  @inline private def writeFreeSpaceValue(freeSpace_item: _root_.scala.Long, _oprot: TProtocol): Unit = {
    _oprot.writeI64(freeSpace_item)
  }

  @inline private[thrift] def readTotalSpaceValue(_iprot: TProtocol): _root_.scala.Long = {
    _iprot.readI64()
  }

  @inline private def writeTotalSpaceField(totalSpace_item: _root_.scala.Long, _oprot: TProtocol): Unit = {
    _oprot.writeFieldBegin(TotalSpaceField)
    writeTotalSpaceValue(totalSpace_item, _oprot)
    _oprot.writeFieldEnd()
  }

  @inline private def writeTotalSpaceValue(totalSpace_item: _root_.scala.Long, _oprot: TProtocol): Unit = {
    _oprot.writeI64(totalSpace_item)
  }

  /**
   * Same getOrUnknown mapping as indexState, for the GC process state enum.
   */
  @inline private[thrift] def readGcProcessStateValue(_iprot: TProtocol): i2.dedup.streaming.thrift.GcProcessState = {
    i2.dedup.streaming.thrift.GcProcessState.getOrUnknown(_iprot.readI32())
  }

  @inline private def writeGcProcessStateField(gcProcessState_item: i2.dedup.streaming.thrift.GcProcessState, _oprot: TProtocol): Unit = {
    // Written with the I32 header, like the other enum fields.
    _oprot.writeFieldBegin(GcProcessStateFieldI32)
    writeGcProcessStateValue(gcProcessState_item, _oprot)
    _oprot.writeFieldEnd()
  }

  @inline private def writeGcProcessStateValue(gcProcessState_item: i2.dedup.streaming.thrift.GcProcessState, _oprot: TProtocol): Unit = {
    _oprot.writeI32(gcProcessState_item.value)
  }

  /**
   * Nested structs are decoded by their own codec against the same protocol, so any unknown fields
   * inside them are kept in their own passthrough maps.
   */
  @inline private[thrift] def readLastGcResultValue(_iprot: TProtocol): i2.dedup.streaming.thrift.GCStatResult = {
    i2.dedup.streaming.thrift.GCStatResult.decode(_iprot)
  }

  @inline private def writeLastGcResultField(lastGcResult_item: i2.dedup.streaming.thrift.GCStatResult, _oprot: TProtocol): Unit = {
    _oprot.writeFieldBegin(LastGcResultField)
    writeLastGcResultValue(lastGcResult_item, _oprot)
    _oprot.writeFieldEnd()
  }

  @inline private def writeLastGcResultValue(lastGcResult_item: i2.dedup.streaming.thrift.GCStatResult, _oprot: TProtocol): Unit = {
    // Nested structs serialise themselves, including their own start, fields and stop markers.
    lastGcResult_item.write(_oprot)
  }

  @inline private[thrift] def readEncryptionProcessStateValue(_iprot: TProtocol): i2.dedup.streaming.thrift.EncryptionProcessState = {
    // Same enum mapping for the encryption process state.
    i2.dedup.streaming.thrift.EncryptionProcessState.getOrUnknown(_iprot.readI32())
  }

  @inline private def writeEncryptionProcessStateField(encryptionProcessState_item: i2.dedup.streaming.thrift.EncryptionProcessState, _oprot: TProtocol): Unit = {
    _oprot.writeFieldBegin(EncryptionProcessStateFieldI32)
    writeEncryptionProcessStateValue(encryptionProcessState_item, _oprot)
    _oprot.writeFieldEnd()
  }

  @inline private def writeEncryptionProcessStateValue(encryptionProcessState_item: i2.dedup.streaming.thrift.EncryptionProcessState, _oprot: TProtocol): Unit = {
    _oprot.writeI32(encryptionProcessState_item.value)
  }

  @inline private[thrift] def readLastEncryptionResultValue(_iprot: TProtocol): i2.dedup.streaming.thrift.EncryptionSummary = {
    i2.dedup.streaming.thrift.EncryptionSummary.decode(_iprot)
  }

  @inline private def writeLastEncryptionResultField(lastEncryptionResult_item: i2.dedup.streaming.thrift.EncryptionSummary, _oprot: TProtocol): Unit = {
    _oprot.writeFieldBegin(LastEncryptionResultField)
    writeLastEncryptionResultValue(lastEncryptionResult_item, _oprot)
    _oprot.writeFieldEnd()
  }

  @inline private def writeLastEncryptionResultValue(lastEncryptionResult_item: i2.dedup.streaming.thrift.EncryptionSummary, _oprot: TProtocol): Unit = {
    lastEncryptionResult_item.write(_oprot)
  }

  /**
   * Same framing as readJvmArgsValue, except that each element is a whole RepositoryInfo struct
   * decoded by its codec. An empty list returns Nil.
   */
  @inline private[thrift] def readRepositoriesValue(_iprot: TProtocol): Seq[i2.dedup.streaming.thrift.RepositoryInfo] = {
    val _list = _iprot.readListBegin()
    if (_list.size == 0) {
      _iprot.readListEnd()
      Nil
    } else {
      // Presized to the declared element count; each element is read in order, so list order is
      // preserved.
      val _rv = new ArrayBuffer[i2.dedup.streaming.thrift.RepositoryInfo](_list.size)
      var _i = 0
      while (_i < _list.size) {
        _rv += {
          i2.dedup.streaming.thrift.RepositoryInfo.decode(_iprot)
        }
        _i += 1
      }
      _iprot.readListEnd()
      _rv
    }
  }

  @inline private def writeRepositoriesField(repositories_item: Seq[i2.dedup.streaming.thrift.RepositoryInfo], _oprot: TProtocol): Unit = {
    _oprot.writeFieldBegin(RepositoriesField)
    writeRepositoriesValue(repositories_item, _oprot)
    _oprot.writeFieldEnd()
  }

  /**
   * The header's element type is STRUCT and its count comes from repositories_item.size. Each
   * element then writes itself, indexed for IndexedSeq and via foreach otherwise.
   */
  @inline private def writeRepositoriesValue(repositories_item: Seq[i2.dedup.streaming.thrift.RepositoryInfo], _oprot: TProtocol): Unit = {
    _oprot.writeListBegin(new TList(TType.STRUCT, repositories_item.size))
    repositories_item match {
      case repositories_item: IndexedSeq[_] =>
        var _i = 0
        val _size = repositories_item.size
        while (_i < _size) {
          val repositories_item_element = repositories_item(_i)
          repositories_item_element.write(_oprot)
          _i += 1
        }
      case _ =>
        repositories_item.foreach { repositories_item_element =>
          repositories_item_element.write(_oprot)
        }
    }
    _oprot.writeListEnd()
  }

  @inline private[thrift] def readIsAnyMissingDataReportedValue(_iprot: TProtocol): _root_.scala.Boolean = {
    // Booleans use the protocol's native bool encoding on both the read and write sides.
    _iprot.readBool()
  }

  @inline private def writeIsAnyMissingDataReportedField(isAnyMissingDataReported_item: _root_.scala.Boolean, _oprot: TProtocol): Unit = {
    _oprot.writeFieldBegin(IsAnyMissingDataReportedField)
    writeIsAnyMissingDataReportedValue(isAnyMissingDataReported_item, _oprot)
    _oprot.writeFieldEnd()
  }

  @inline private def writeIsAnyMissingDataReportedValue(isAnyMissingDataReported_item: _root_.scala.Boolean, _oprot: TProtocol): Unit = {
    _oprot.writeBool(isAnyMissingDataReported_item)
  }

  @inline private[thrift] def readActiveTasksValue(_iprot: TProtocol): i2.dedup.streaming.thrift.ActiveTask = {
    // Same nested-struct pattern as lastGcResult, for the ActiveTask codec.
    i2.dedup.streaming.thrift.ActiveTask.decode(_iprot)
  }

  @inline private def writeActiveTasksField(activeTasks_item: i2.dedup.streaming.thrift.ActiveTask, _oprot: TProtocol): Unit = {
    _oprot.writeFieldBegin(ActiveTasksField)
    writeActiveTasksValue(activeTasks_item, _oprot)
    _oprot.writeFieldEnd()
  }

  @inline private def writeActiveTasksValue(activeTasks_item: i2.dedup.streaming.thrift.ActiveTask, _oprot: TProtocol): Unit = {
    activeTasks_item.write(_oprot)
  }


  /**
   * A codec object for Immutable that forwards decode, encode and metadata to the companion, so
   * decoding through it still honours the lazy/eager choice.
   */
  object Immutable extends ThriftStructCodec3[ServerStatus] with Serializable {
    override def encode(_item: ServerStatus, _oproto: TProtocol): Unit = { _item.write(_oproto) }
    override def decode(_iprot: TProtocol): ServerStatus = ServerStatus.decode(_iprot)
    /**
     * Metadata is shared with the companion rather than rebuilt.
     */
    override lazy val metaData: ThriftStructMetaData[ServerStatus] = ServerStatus.metaData
  }

  /**
   * The default read-only implementation of ServerStatus.  You typically should not need to
   * directly reference this class; instead, use the ServerStatus.apply method to construct
   * new instances.
   */
  class Immutable(
    val version: _root_.scala.Int,
    val indexState: i2.dedup.streaming.thrift.IndexState,
    val serverSoftwareVersion: String,
    val startTime: _root_.scala.Option[_root_.scala.Long],
    val jvmArgs: _root_.scala.Option[Seq[String]],
    val usableSpace: _root_.scala.Option[_root_.scala.Long],
    val freeSpace: _root_.scala.Option[_root_.scala.Long],
    val totalSpace: _root_.scala.Option[_root_.scala.Long],
    val gcProcessState: i2.dedup.streaming.thrift.GcProcessState,
    val lastGcResult: i2.dedup.streaming.thrift.GCStatResult,
    val encryptionProcessState: _root_.scala.Option[i2.dedup.streaming.thrift.EncryptionProcessState],
    val lastEncryptionResult: _root_.scala.Option[i2.dedup.streaming.thrift.EncryptionSummary],
    val repositories: Seq[i2.dedup.streaming.thrift.RepositoryInfo],
    val isAnyMissingDataReported: _root_.scala.Option[_root_.scala.Boolean],
    val activeTasks: _root_.scala.Option[i2.dedup.streaming.thrift.ActiveTask],
    override val _passthroughFields: scala.collection.immutable.Map[Short, TFieldBlob]
  ) extends ServerStatus {
    /**
     * Convenience constructor with the same defaults as apply, supplying an empty passthrough map.
     * apply and withoutPassthroughFields rely on it to start instances with no unknown fields.
     */
    def this(
      version: _root_.scala.Int,
      indexState: i2.dedup.streaming.thrift.IndexState,
      serverSoftwareVersion: String,
      startTime: _root_.scala.Option[_root_.scala.Long] = _root_.scala.None,
      jvmArgs: _root_.scala.Option[Seq[String]] = _root_.scala.None,
      usableSpace: _root_.scala.Option[_root_.scala.Long] = _root_.scala.None,
      freeSpace: _root_.scala.Option[_root_.scala.Long] = _root_.scala.None,
      totalSpace: _root_.scala.Option[_root_.scala.Long] = _root_.scala.None,
      gcProcessState: i2.dedup.streaming.thrift.GcProcessState,
      lastGcResult: i2.dedup.streaming.thrift.GCStatResult,
      encryptionProcessState: _root_.scala.Option[i2.dedup.streaming.thrift.EncryptionProcessState] = _root_.scala.None,
      lastEncryptionResult: _root_.scala.Option[i2.dedup.streaming.thrift.EncryptionSummary] = _root_.scala.None,
      repositories: Seq[i2.dedup.streaming.thrift.RepositoryInfo] = Seq[i2.dedup.streaming.thrift.RepositoryInfo](),
      isAnyMissingDataReported: _root_.scala.Option[_root_.scala.Boolean] = _root_.scala.None,
      activeTasks: _root_.scala.Option[i2.dedup.streaming.thrift.ActiveTask] = _root_.scala.None
    ) = this(
      version,
      indexState,
      serverSoftwareVersion,
      startTime,
      jvmArgs,
      usableSpace,
      freeSpace,
      totalSpace,
      gcProcessState,
      lastGcResult,
      encryptionProcessState,
      lastEncryptionResult,
      repositories,
      isAnyMissingDataReported,
      activeTasks,
      Map.empty
    )
  }

  /**
   * Read-only implementation produced by lazy decoding.  Some fields are kept as offsets
   * into the serialized buffer and decoded on first access; writing to a LazyTProtocol
   * copies the original bytes.
   */
  private[this] class LazyImmutable(
    _proto: LazyTProtocol,
    _buf: Array[Byte],
    _start_offset: Int,
    _end_offset: Int,
    val version: _root_.scala.Int,
    val indexState: i2.dedup.streaming.thrift.IndexState,
    serverSoftwareVersionOffset: Int,
    startTimeOffset: Int,
    val jvmArgs: _root_.scala.Option[Seq[String]],
    usableSpaceOffset: Int,
    freeSpaceOffset: Int,
    totalSpaceOffset: Int,
    val gcProcessState: i2.dedup.streaming.thrift.GcProcessState,
    val lastGcResult: i2.dedup.streaming.thrift.GCStatResult,
    val encryptionProcessState: _root_.scala.Option[i2.dedup.streaming.thrift.EncryptionProcessState],
    val lastEncryptionResult: _root_.scala.Option[i2.dedup.streaming.thrift.EncryptionSummary],
    val repositories: Seq[i2.dedup.streaming.thrift.RepositoryInfo],
    isAnyMissingDataReportedOffset: Int,
    val activeTasks: _root_.scala.Option[i2.dedup.streaming.thrift.ActiveTask],
    override val _passthroughFields: scala.collection.immutable.Map[Short, TFieldBlob]
  ) extends ServerStatus {

    /**
     * On a LazyTProtocol the original bytes are copied verbatim, so lazy fields are never forced
     * and validate does not run. Any other protocol falls back to the trait's field-by-field
     * write, which forces every lazy accessor.
     */
    override def write(_oprot: TProtocol): Unit = {
      _oprot match {
        // Length is end minus start; for example, offsets 100 and 160 replay 60 bytes covering the
        // whole struct, including its unknown fields.
        case i: LazyTProtocol => i.writeRaw(_buf, _start_offset, _end_offset - _start_offset)
        case _ => super.write(_oprot)
      }
    }

    /**
     * Decoded from the buffer on first access and cached, since lazy vals evaluate once.
     * lazyDecode throws before construction when field 3 is absent, so for decoded instances the
     * offset is set and the null branch is not taken.
     */
    lazy val serverSoftwareVersion: String = {
      if (serverSoftwareVersionOffset == -1) null
      else {
        _proto.decodeString(_buf, serverSoftwareVersionOffset)
      }
    }
    /**
     * -1 means the field was absent in the input, giving None; otherwise the 8 bytes at the offset
     * are decoded once and wrapped in Some.
     */
    lazy val startTime: _root_.scala.Option[_root_.scala.Long] = {
      if (startTimeOffset == -1) _root_.scala.None
      else {
        _root_.scala.Some(_proto.decodeI64(_buf, startTimeOffset))
      }
    }
    /**
     * usableSpace, freeSpace and totalSpace follow the startTime pattern with their own offsets.
     */
    lazy val usableSpace: _root_.scala.Option[_root_.scala.Long] = {
      if (usableSpaceOffset == -1) _root_.scala.None
      else {
        _root_.scala.Some(_proto.decodeI64(_buf, usableSpaceOffset))
      }
    }
    lazy val freeSpace: _root_.scala.Option[_root_.scala.Long] = {
      if (freeSpaceOffset == -1) _root_.scala.None
      else {
        _root_.scala.Some(_proto.decodeI64(_buf, freeSpaceOffset))
      }
    }
    lazy val totalSpace: _root_.scala.Option[_root_.scala.Long] = {
      if (totalSpaceOffset == -1) _root_.scala.None
      else {
        _root_.scala.Some(_proto.decodeI64(_buf, totalSpaceOffset))
      }
    }
    /**
     * Same offset-or-None pattern, decoding a boolean instead of a 64-bit value.
     */
    lazy val isAnyMissingDataReported: _root_.scala.Option[_root_.scala.Boolean] = {
      if (isAnyMissingDataReportedOffset == -1) _root_.scala.None
      else {
        _root_.scala.Some(_proto.decodeBool(_buf, isAnyMissingDataReportedOffset))
      }
    }

    /**
     * The hash code is computed once and cached, since the fields of this
     * class do not change after decoding.
     */
    override lazy val hashCode: Int = super.hashCode
  }

  /**
   * This Proxy trait allows you to extend the ServerStatus trait with additional state or
   * behavior and implement the read-only methods from ServerStatus using an underlying
   * instance.
   */
  trait Proxy extends ServerStatus {
    /**
     * The implementor supplies the wrapped instance. Every accessor reads through to it on each
     * call, so a Proxy reflects whatever the underlying instance returns.
     */
    protected def _underlying_ServerStatus: ServerStatus
    override def version: _root_.scala.Int = _underlying_ServerStatus.version
    override def indexState: i2.dedup.streaming.thrift.IndexState = _underlying_ServerStatus.indexState
    override def serverSoftwareVersion: String = _underlying_ServerStatus.serverSoftwareVersion
    override def startTime: _root_.scala.Option[_root_.scala.Long] = _underlying_ServerStatus.startTime
    override def jvmArgs: _root_.scala.Option[Seq[String]] = _underlying_ServerStatus.jvmArgs
    override def usableSpace: _root_.scala.Option[_root_.scala.Long] = _underlying_ServerStatus.usableSpace
    override def freeSpace: _root_.scala.Option[_root_.scala.Long] = _underlying_ServerStatus.freeSpace
    override def totalSpace: _root_.scala.Option[_root_.scala.Long] = _underlying_ServerStatus.totalSpace
    override def gcProcessState: i2.dedup.streaming.thrift.GcProcessState = _underlying_ServerStatus.gcProcessState
    override def lastGcResult: i2.dedup.streaming.thrift.GCStatResult = _underlying_ServerStatus.lastGcResult
    override def encryptionProcessState: _root_.scala.Option[i2.dedup.streaming.thrift.EncryptionProcessState] = _underlying_ServerStatus.encryptionProcessState
    override def lastEncryptionResult: _root_.scala.Option[i2.dedup.streaming.thrift.EncryptionSummary] = _underlying_ServerStatus.lastEncryptionResult
    override def repositories: Seq[i2.dedup.streaming.thrift.RepositoryInfo] = _underlying_ServerStatus.repositories
    override def isAnyMissingDataReported: _root_.scala.Option[_root_.scala.Boolean] = _underlying_ServerStatus.isAnyMissingDataReported
    override def activeTasks: _root_.scala.Option[i2.dedup.streaming.thrift.ActiveTask] = _underlying_ServerStatus.activeTasks
    /**
     * Forwarding the passthrough map keeps unknown fields in write, equals and getFieldBlob for
     * the proxy.
     */
    override def _passthroughFields = _underlying_ServerStatus._passthroughFields
  }
}

/**
 * Common interface of all implementations. Product15 exposes the fields positionally, and equals,
 * hashCode and toString are built on that positional view plus the passthrough map.
 */
trait ServerStatus
  extends ThriftStruct
  with _root_.scala.Product15[_root_.scala.Int, i2.dedup.streaming.thrift.IndexState, String, _root_.scala.Option[_root_.scala.Long], _root_.scala.Option[Seq[String]], _root_.scala.Option[_root_.scala.Long], _root_.scala.Option[_root_.scala.Long], _root_.scala.Option[_root_.scala.Long], i2.dedup.streaming.thrift.GcProcessState, i2.dedup.streaming.thrift.GCStatResult, _root_.scala.Option[i2.dedup.streaming.thrift.EncryptionProcessState], _root_.scala.Option[i2.dedup.streaming.thrift.EncryptionSummary], Seq[i2.dedup.streaming.thrift.RepositoryInfo], _root_.scala.Option[_root_.scala.Boolean], _root_.scala.Option[i2.dedup.streaming.thrift.ActiveTask]]
  with HasThriftStructCodec3[ServerStatus]
  with java.io.Serializable
{
  import ServerStatus._

  /**
   * Accessors are abstract so Immutable can store values while LazyImmutable computes some of them
   * from buffer offsets.
   */
  def version: _root_.scala.Int
  def indexState: i2.dedup.streaming.thrift.IndexState
  def serverSoftwareVersion: String
  def startTime: _root_.scala.Option[_root_.scala.Long]
  def jvmArgs: _root_.scala.Option[Seq[String]]
  def usableSpace: _root_.scala.Option[_root_.scala.Long]
  def freeSpace: _root_.scala.Option[_root_.scala.Long]
  def totalSpace: _root_.scala.Option[_root_.scala.Long]
  def gcProcessState: i2.dedup.streaming.thrift.GcProcessState
  def lastGcResult: i2.dedup.streaming.thrift.GCStatResult
  def encryptionProcessState: _root_.scala.Option[i2.dedup.streaming.thrift.EncryptionProcessState]
  def lastEncryptionResult: _root_.scala.Option[i2.dedup.streaming.thrift.EncryptionSummary]
  def repositories: Seq[i2.dedup.streaming.thrift.RepositoryInfo]
  def isAnyMissingDataReported: _root_.scala.Option[_root_.scala.Boolean]
  def activeTasks: _root_.scala.Option[i2.dedup.streaming.thrift.ActiveTask]

  /**
   * Defaults to empty. Immutable and LazyImmutable override it with the map captured at decode or
   * set time.
   */
  def _passthroughFields: scala.collection.immutable.Map[Short, TFieldBlob] = scala.collection.immutable.Map.empty[Short, TFieldBlob]
  /**
   * Positions 1 to 15 follow the field declaration order, which is also the order of toTuple,
   * unapply and productElement; productElement counts from 0.
   */
  def _1: _root_.scala.Int = version
  def _2: i2.dedup.streaming.thrift.IndexState = indexState
  def _3: String = serverSoftwareVersion
  def _4: _root_.scala.Option[_root_.scala.Long] = startTime
  def _5: _root_.scala.Option[Seq[String]] = jvmArgs
  def _6: _root_.scala.Option[_root_.scala.Long] = usableSpace
  def _7: _root_.scala.Option[_root_.scala.Long] = freeSpace
  def _8: _root_.scala.Option[_root_.scala.Long] = totalSpace
  def _9: i2.dedup.streaming.thrift.GcProcessState = gcProcessState
  def _10: i2.dedup.streaming.thrift.GCStatResult = lastGcResult
  def _11: _root_.scala.Option[i2.dedup.streaming.thrift.EncryptionProcessState] = encryptionProcessState
  def _12: _root_.scala.Option[i2.dedup.streaming.thrift.EncryptionSummary] = lastEncryptionResult
  def _13: Seq[i2.dedup.streaming.thrift.RepositoryInfo] = repositories
  def _14: _root_.scala.Option[_root_.scala.Boolean] = isAnyMissingDataReported
  def _15: _root_.scala.Option[i2.dedup.streaming.thrift.ActiveTask] = activeTasks

  /**
   * Evaluates every accessor, so on a lazily decoded instance it forces all deferred fields.
   */
  def toTuple: _root_.scala.Tuple15[_root_.scala.Int, i2.dedup.streaming.thrift.IndexState, String, _root_.scala.Option[_root_.scala.Long], _root_.scala.Option[Seq[String]], _root_.scala.Option[_root_.scala.Long], _root_.scala.Option[_root_.scala.Long], _root_.scala.Option[_root_.scala.Long], i2.dedup.streaming.thrift.GcProcessState, i2.dedup.streaming.thrift.GCStatResult, _root_.scala.Option[i2.dedup.streaming.thrift.EncryptionProcessState], _root_.scala.Option[i2.dedup.streaming.thrift.EncryptionSummary], Seq[i2.dedup.streaming.thrift.RepositoryInfo], _root_.scala.Option[_root_.scala.Boolean], _root_.scala.Option[i2.dedup.streaming.thrift.ActiveTask]] = {
    (
      version,
      indexState,
      serverSoftwareVersion,
      startTime,
      jvmArgs,
      usableSpace,
      freeSpace,
      totalSpace,
      gcProcessState,
      lastGcResult,
      encryptionProcessState,
      lastEncryptionResult,
      repositories,
      isAnyMissingDataReported,
      activeTasks
    )
  }

  /**
   * Gets a field value encoded as a binary blob using TCompactProtocol.  If the specified field
   * is present in the passthrough map, that value is returned.  Otherwise, if the specified field
   * is known and set, then the field is serialized and returned.
   */
  def getFieldBlob(_fieldId: Short): _root_.scala.Option[TFieldBlob] = {
    // Both are lazy, so the buffer and protocol are only allocated when a known, present field
    // actually has to be encoded; a passthrough hit or an unknown id allocates nothing.
    lazy val _buff = new TMemoryBuffer(32)
    lazy val _oprot = new TCompactProtocol(_buff)
    // The passthrough map is consulted first, so a blob stored for an id is returned as-is without
    // re-encoding.
    _passthroughFields.get(_fieldId) match {
      case blob: _root_.scala.Some[TFieldBlob] => blob
      case _root_.scala.None => {
        val _fieldOpt: _root_.scala.Option[TField] =
          _fieldId match {
            case 1 =>
              // version has no absent state, so id 1 always produces a blob, even for the default
              // 0.
              writeVersionValue(version, _oprot)
              _root_.scala.Some(ServerStatus.VersionField)
            case 2 =>
              // Required reference fields yield None only when null, which happens after
              // unsetField on them.
              if (indexState ne null) {
                writeIndexStateValue(indexState, _oprot)
                // The blob is tagged with the ENUM-typed descriptor, while write uses the
                // I32-typed one; the encoded value bytes are the same integer either way.
                _root_.scala.Some(ServerStatus.IndexStateField)
              }
              else _root_.scala.None
            case 3 =>
              if (serverSoftwareVersion ne null) {
                writeServerSoftwareVersionValue(serverSoftwareVersion, _oprot)
                _root_.scala.Some(ServerStatus.ServerSoftwareVersionField)
              }
              else _root_.scala.None
            case 4 =>
              // Optional fields produce a blob only when defined; None gives no blob.
              if (startTime.isDefined) {
                writeStartTimeValue(startTime.get, _oprot)
                _root_.scala.Some(ServerStatus.StartTimeField)
              }
              else _root_.scala.None
            case 5 =>
              if (jvmArgs.isDefined) {
                writeJvmArgsValue(jvmArgs.get, _oprot)
                _root_.scala.Some(ServerStatus.JvmArgsField)
              }
              else _root_.scala.None
            case 6 =>
              if (usableSpace.isDefined) {
                writeUsableSpaceValue(usableSpace.get, _oprot)
                _root_.scala.Some(ServerStatus.UsableSpaceField)
              }
              else _root_.scala.None
            case 7 =>
              if (freeSpace.isDefined) {
                writeFreeSpaceValue(freeSpace.get, _oprot)
                _root_.scala.Some(ServerStatus.FreeSpaceField)
              }
              else _root_.scala.None
            case 8 =>
              if (totalSpace.isDefined) {
                writeTotalSpaceValue(totalSpace.get, _oprot)
                _root_.scala.Some(ServerStatus.TotalSpaceField)
              }
              else _root_.scala.None
            case 20 =>
              if (gcProcessState ne null) {
                writeGcProcessStateValue(gcProcessState, _oprot)
                _root_.scala.Some(ServerStatus.GcProcessStateField)
              }
              else _root_.scala.None
            case 21 =>
              if (lastGcResult ne null) {
                writeLastGcResultValue(lastGcResult, _oprot)
                _root_.scala.Some(ServerStatus.LastGcResultField)
              }
              else _root_.scala.None
            case 30 =>
              if (encryptionProcessState.isDefined) {
                writeEncryptionProcessStateValue(encryptionProcessState.get, _oprot)
                _root_.scala.Some(ServerStatus.EncryptionProcessStateField)
              }
              else _root_.scala.None
            case 31 =>
              if (lastEncryptionResult.isDefined) {
                writeLastEncryptionResultValue(lastEncryptionResult.get, _oprot)
                _root_.scala.Some(ServerStatus.LastEncryptionResultField)
              }
              else _root_.scala.None
            case 40 =>
              // An empty repositories Seq still yields a blob holding a zero-length list.
              if (repositories ne null) {
                writeRepositoriesValue(repositories, _oprot)
                _root_.scala.Some(ServerStatus.RepositoriesField)
              }
              else _root_.scala.None
            case 50 =>
              if (isAnyMissingDataReported.isDefined) {
                writeIsAnyMissingDataReportedValue(isAnyMissingDataReported.get, _oprot)
                _root_.scala.Some(ServerStatus.IsAnyMissingDataReportedField)
              }
              else _root_.scala.None
            case 51 =>
              if (activeTasks.isDefined) {
                writeActiveTasksValue(activeTasks.get, _oprot)
                _root_.scala.Some(ServerStatus.ActiveTasksField)
              }
              else _root_.scala.None
            // Ids outside the schema and absent from the passthrough map give None.
            case _ => _root_.scala.None
          }
        // Only the value is encoded, with no field header. The TField travels alongside it, and
        // the byte array is wrapped without copying via Buf.ByteArray.Owned.
        _fieldOpt.map(_field => TFieldBlob(_field, Buf.ByteArray.Owned(_buff.getArray())))
      }
    }
  }

  /**
   * Collects TCompactProtocol-encoded field values according to `getFieldBlob` into a map.
   */
  def getFieldBlobs(ids: TraversableOnce[Short]): scala.collection.immutable.Map[Short, TFieldBlob] =
    (ids flatMap { id => getFieldBlob(id) map { id -> _ } }).toMap

  /**
   * Sets a field using a TCompactProtocol-encoded binary blob.  If the field
   * is a known field, the blob is decoded and the field is set to the decoded value.
   * If the field is unknown, the blob is stored in _passthroughFields.
   */
  def setField(_blob: TFieldBlob): ServerStatus = {
    // Every local starts from this instance's current value, so the result differs from this only
    // in the field named by the blob.
    var version: _root_.scala.Int = this.version
    var indexState: i2.dedup.streaming.thrift.IndexState = this.indexState
    var serverSoftwareVersion: String = this.serverSoftwareVersion
    var startTime: _root_.scala.Option[_root_.scala.Long] = this.startTime
    var jvmArgs: _root_.scala.Option[Seq[String]] = this.jvmArgs
    var usableSpace: _root_.scala.Option[_root_.scala.Long] = this.usableSpace
    var freeSpace: _root_.scala.Option[_root_.scala.Long] = this.freeSpace
    var totalSpace: _root_.scala.Option[_root_.scala.Long] = this.totalSpace
    var gcProcessState: i2.dedup.streaming.thrift.GcProcessState = this.gcProcessState
    var lastGcResult: i2.dedup.streaming.thrift.GCStatResult = this.lastGcResult
    var encryptionProcessState: _root_.scala.Option[i2.dedup.streaming.thrift.EncryptionProcessState] = this.encryptionProcessState
    var lastEncryptionResult: _root_.scala.Option[i2.dedup.streaming.thrift.EncryptionSummary] = this.lastEncryptionResult
    var repositories: Seq[i2.dedup.streaming.thrift.RepositoryInfo] = this.repositories
    var isAnyMissingDataReported: _root_.scala.Option[_root_.scala.Boolean] = this.isAnyMissingDataReported
    var activeTasks: _root_.scala.Option[i2.dedup.streaming.thrift.ActiveTask] = this.activeTasks
    var _passthroughFields = this._passthroughFields
    // The blob's id picks the read helper, which parses the blob's own bytes through _blob.read.
    // Optional fields come back wrapped in Some, and required ones are assigned directly.
    _blob.id match {
      case 1 => version = readVersionValue(_blob.read)
      case 2 => indexState = readIndexStateValue(_blob.read)
      case 3 => serverSoftwareVersion = readServerSoftwareVersionValue(_blob.read)
      case 4 => startTime = _root_.scala.Some(readStartTimeValue(_blob.read))
      case 5 => jvmArgs = _root_.scala.Some(readJvmArgsValue(_blob.read))
      case 6 => usableSpace = _root_.scala.Some(readUsableSpaceValue(_blob.read))
      case 7 => freeSpace = _root_.scala.Some(readFreeSpaceValue(_blob.read))
      case 8 => totalSpace = _root_.scala.Some(readTotalSpaceValue(_blob.read))
      case 20 => gcProcessState = readGcProcessStateValue(_blob.read)
      case 21 => lastGcResult = readLastGcResultValue(_blob.read)
      case 30 => encryptionProcessState = _root_.scala.Some(readEncryptionProcessStateValue(_blob.read))
      case 31 => lastEncryptionResult = _root_.scala.Some(readLastEncryptionResultValue(_blob.read))
      case 40 => repositories = readRepositoriesValue(_blob.read)
      case 50 => isAnyMissingDataReported = _root_.scala.Some(readIsAnyMissingDataReportedValue(_blob.read))
      case 51 => activeTasks = _root_.scala.Some(readActiveTasksValue(_blob.read))
      // An unknown id is stored in the passthrough map, replacing any earlier blob with the same
      // id.
      case _ => _passthroughFields += (_blob.id -> _blob)
    }
    // The result is always a plain Immutable, even when this was lazily decoded, so a later write
    // re-encodes fields instead of replaying raw bytes.
    new Immutable(
      version,
      indexState,
      serverSoftwareVersion,
      startTime,
      jvmArgs,
      usableSpace,
      freeSpace,
      totalSpace,
      gcProcessState,
      lastGcResult,
      encryptionProcessState,
      lastEncryptionResult,
      repositories,
      isAnyMissingDataReported,
      activeTasks,
      _passthroughFields
    )
  }

  /**
   * If the specified field is optional, it is set to None.  Otherwise, if the field is
   * known, it is reverted to its default value.  The field is also removed from the
   * passthroughFields map, if present.
   */
  def unsetField(_fieldId: Short): ServerStatus = {
    // Copies current values so only the targeted field changes.
    var version: _root_.scala.Int = this.version
    var indexState: i2.dedup.streaming.thrift.IndexState = this.indexState
    var serverSoftwareVersion: String = this.serverSoftwareVersion
    var startTime: _root_.scala.Option[_root_.scala.Long] = this.startTime
    var jvmArgs: _root_.scala.Option[Seq[String]] = this.jvmArgs
    var usableSpace: _root_.scala.Option[_root_.scala.Long] = this.usableSpace
    var freeSpace: _root_.scala.Option[_root_.scala.Long] = this.freeSpace
    var totalSpace: _root_.scala.Option[_root_.scala.Long] = this.totalSpace
    var gcProcessState: i2.dedup.streaming.thrift.GcProcessState = this.gcProcessState
    var lastGcResult: i2.dedup.streaming.thrift.GCStatResult = this.lastGcResult
    var encryptionProcessState: _root_.scala.Option[i2.dedup.streaming.thrift.EncryptionProcessState] = this.encryptionProcessState
    var lastEncryptionResult: _root_.scala.Option[i2.dedup.streaming.thrift.EncryptionSummary] = this.lastEncryptionResult
    var repositories: Seq[i2.dedup.streaming.thrift.RepositoryInfo] = this.repositories
    var isAnyMissingDataReported: _root_.scala.Option[_root_.scala.Boolean] = this.isAnyMissingDataReported
    var activeTasks: _root_.scala.Option[i2.dedup.streaming.thrift.ActiveTask] = this.activeTasks

    // Optional fields become None and version becomes 0. Required reference fields become null,
    // which makes a later write throw in validate. repositories becomes an empty Seq, which stays
    // writable. For example, unsetField(21) leaves lastGcResult null, and writing then fails with
    // the lastGcResult message.
    _fieldId match {
      case 1 => version = 0
      case 2 => indexState = null
      case 3 => serverSoftwareVersion = null
      case 4 => startTime = _root_.scala.None
      case 5 => jvmArgs = _root_.scala.None
      case 6 => usableSpace = _root_.scala.None
      case 7 => freeSpace = _root_.scala.None
      case 8 => totalSpace = _root_.scala.None
      case 20 => gcProcessState = null
      case 21 => lastGcResult = null
      case 30 => encryptionProcessState = _root_.scala.None
      case 31 => lastEncryptionResult = _root_.scala.None
      case 40 => repositories = Seq[i2.dedup.streaming.thrift.RepositoryInfo]()
      case 50 => isAnyMissingDataReported = _root_.scala.None
      case 51 => activeTasks = _root_.scala.None
      // Unknown ids change no known field; they only affect the passthrough map below.
      case _ => // no-op
    }
    // The id is also removed from the passthrough map; removing an absent key leaves the map
    // unchanged.
    new Immutable(
      version,
      indexState,
      serverSoftwareVersion,
      startTime,
      jvmArgs,
      usableSpace,
      freeSpace,
      totalSpace,
      gcProcessState,
      lastGcResult,
      encryptionProcessState,
      lastEncryptionResult,
      repositories,
      isAnyMissingDataReported,
      activeTasks,
      _passthroughFields - _fieldId
    )
  }

  // Each of these unsets a single field by its id; see unsetField.
  def unsetVersion: ServerStatus = unsetField(1)

  /**
   * Leaves indexState null, so the result cannot be written until indexState is set again.
   */
  def unsetIndexState: ServerStatus = unsetField(2)

  /**
   * Leaves serverSoftwareVersion null; write will reject the result.
   */
  def unsetServerSoftwareVersion: ServerStatus = unsetField(3)

  def unsetStartTime: ServerStatus = unsetField(4)

  def unsetJvmArgs: ServerStatus = unsetField(5)

  def unsetUsableSpace: ServerStatus = unsetField(6)

  def unsetFreeSpace: ServerStatus = unsetField(7)

  def unsetTotalSpace: ServerStatus = unsetField(8)

  /**
   * Leaves gcProcessState null; write will reject the result.
   */
  def unsetGcProcessState: ServerStatus = unsetField(20)

  /**
   * Leaves lastGcResult null; write will reject the result.
   */
  def unsetLastGcResult: ServerStatus = unsetField(21)

  def unsetEncryptionProcessState: ServerStatus = unsetField(30)

  def unsetLastEncryptionResult: ServerStatus = unsetField(31)

  /**
   * Resets to an empty list rather than null, so the result still passes validate.
   */
  def unsetRepositories: ServerStatus = unsetField(40)

  def unsetIsAnyMissingDataReported: ServerStatus = unsetField(50)

  def unsetActiveTasks: ServerStatus = unsetField(51)


  /**
   * validate runs before any bytes are written, so a null required field throws without emitting a
   * partial struct. Known fields then go out in ascending id order. For instance, an instance with
   * only the required fields and an empty repositories list writes ids 1, 2, 3, 20, 21 and 40,
   * then STOP.
   */
  override def write(_oprot: TProtocol): Unit = {
    ServerStatus.validate(this)
    _oprot.writeStructBegin(Struct)
    writeVersionField(version, _oprot)
    // After validate these null checks on required fields always pass; optional fields are written
    // only when defined.
    if (indexState ne null) writeIndexStateField(indexState, _oprot)
    if (serverSoftwareVersion ne null) writeServerSoftwareVersionField(serverSoftwareVersion, _oprot)
    if (startTime.isDefined) writeStartTimeField(startTime.get, _oprot)
    if (jvmArgs.isDefined) writeJvmArgsField(jvmArgs.get, _oprot)
    if (usableSpace.isDefined) writeUsableSpaceField(usableSpace.get, _oprot)
    if (freeSpace.isDefined) writeFreeSpaceField(freeSpace.get, _oprot)
    if (totalSpace.isDefined) writeTotalSpaceField(totalSpace.get, _oprot)
    if (gcProcessState ne null) writeGcProcessStateField(gcProcessState, _oprot)
    if (lastGcResult ne null) writeLastGcResultField(lastGcResult, _oprot)
    if (encryptionProcessState.isDefined) writeEncryptionProcessStateField(encryptionProcessState.get, _oprot)
    if (lastEncryptionResult.isDefined) writeLastEncryptionResultField(lastEncryptionResult.get, _oprot)
    // repositories is written even when empty, as a zero-count list, so a reader's required check
    // for id 40 is satisfied.
    if (repositories ne null) writeRepositoriesField(repositories, _oprot)
    if (isAnyMissingDataReported.isDefined) writeIsAnyMissingDataReportedField(isAnyMissingDataReported.get, _oprot)
    if (activeTasks.isDefined) writeActiveTasksField(activeTasks.get, _oprot)
    if (_passthroughFields.nonEmpty) {
      // Each stored blob writes its own header and value, after all known fields, in the map's
      // iteration order rather than by id.
      _passthroughFields.values.foreach(_.write(_oprot))
    }
    // The stop marker is what ends the decoders' field loops.
    _oprot.writeFieldStop()
    _oprot.writeStructEnd()
  }

  /**
   * Every parameter defaults to the current value, including the passthrough map, so unknown
   * fields survive a copy unless replaced explicitly. The result is always a plain Immutable.
   */
  def copy(
    version: _root_.scala.Int = this.version,
    indexState: i2.dedup.streaming.thrift.IndexState = this.indexState,
    serverSoftwareVersion: String = this.serverSoftwareVersion,
    startTime: _root_.scala.Option[_root_.scala.Long] = this.startTime,
    jvmArgs: _root_.scala.Option[Seq[String]] = this.jvmArgs,
    usableSpace: _root_.scala.Option[_root_.scala.Long] = this.usableSpace,
    freeSpace: _root_.scala.Option[_root_.scala.Long] = this.freeSpace,
    totalSpace: _root_.scala.Option[_root_.scala.Long] = this.totalSpace,
    gcProcessState: i2.dedup.streaming.thrift.GcProcessState = this.gcProcessState,
    lastGcResult: i2.dedup.streaming.thrift.GCStatResult = this.lastGcResult,
    encryptionProcessState: _root_.scala.Option[i2.dedup.streaming.thrift.EncryptionProcessState] = this.encryptionProcessState,
    lastEncryptionResult: _root_.scala.Option[i2.dedup.streaming.thrift.EncryptionSummary] = this.lastEncryptionResult,
    repositories: Seq[i2.dedup.streaming.thrift.RepositoryInfo] = this.repositories,
    isAnyMissingDataReported: _root_.scala.Option[_root_.scala.Boolean] = this.isAnyMissingDataReported,
    activeTasks: _root_.scala.Option[i2.dedup.streaming.thrift.ActiveTask] = this.activeTasks,
    _passthroughFields: scala.collection.immutable.Map[Short, TFieldBlob] = this._passthroughFields
  ): ServerStatus =
    new Immutable(
      version,
      indexState,
      serverSoftwareVersion,
      startTime,
      jvmArgs,
      usableSpace,
      freeSpace,
      totalSpace,
      gcProcessState,
      lastGcResult,
      encryptionProcessState,
      lastEncryptionResult,
      repositories,
      isAnyMissingDataReported,
      activeTasks,
      _passthroughFields
    )

  /**
   * Any ServerStatus implementation can compare equal to another, whether Immutable, lazy or a
   * Proxy.
   */
  override def canEqual(other: Any): Boolean = other.isInstanceOf[ServerStatus]

  /**
   * Compares the 15 product elements pairwise with ==, so an ArrayBuffer-backed Seq and a List
   * with equal elements count as equal.
   */
  private def _equals(x: ServerStatus, y: ServerStatus): Boolean =
      x.productArity == y.productArity &&
      x.productIterator.sameElements(y.productIterator)

  /**
   * Unknown fields take part in equality, so two instances that differ only in passthrough blobs
   * are not equal.
   */
  override def equals(other: Any): Boolean =
    canEqual(other) &&
      _equals(this, other.asInstanceOf[ServerStatus]) &&
      _passthroughFields == other.asInstanceOf[ServerStatus]._passthroughFields

  /**
   * Hashes productPrefix and the 15 elements but not the passthrough map. Equal instances
   * therefore still hash alike, since equality additionally requires equal passthroughs.
   */
  override def hashCode(): Int = scala.runtime.ScalaRunTime._hashCode(this)

  /**
   * Renders as the product prefix followed by the 15 element values in order; passthrough fields
   * are not shown.
   */
  override def toString(): String = scala.runtime.ScalaRunTime._toString(this)


  /**
   * Must match the number of cases in productElement and the arity of toTuple.
   */
  override def productArity: Int = 15

  /**
   * Zero-based and in declaration order; any index outside 0 to 14 throws
   * IndexOutOfBoundsException carrying the index.
   */
  override def productElement(n: Int): Any = n match {
    case 0 => this.version
    case 1 => this.indexState
    case 2 => this.serverSoftwareVersion
    case 3 => this.startTime
    case 4 => this.jvmArgs
    case 5 => this.usableSpace
    case 6 => this.freeSpace
    case 7 => this.totalSpace
    case 8 => this.gcProcessState
    case 9 => this.lastGcResult
    case 10 => this.encryptionProcessState
    case 11 => this.lastEncryptionResult
    case 12 => this.repositories
    case 13 => this.isAnyMissingDataReported
    case 14 => this.activeTasks
    case _ => throw new IndexOutOfBoundsException(n.toString)
  }

  /**
   * Used as the name in toString and as part of the hash seed.
   */
  override def productPrefix: String = "ServerStatus"

  /**
   * Points at the companion, so generic code holding only a ThriftStruct can reach this type's
   * codec.
   */
  def _codec: ThriftStructCodec3[ServerStatus] = ServerStatus
}
