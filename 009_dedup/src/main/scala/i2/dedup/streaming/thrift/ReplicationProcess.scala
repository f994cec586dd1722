/*
 * Defines the Thrift struct ReplicationProcess and the codec object that reads and writes it. Its
 * fields are version (id 1, default 1), id (2) and state (3), all required, plus optional req (10)
 * and stat (11). decode chooses a lazy path for a LazyTProtocol, which keeps offsets into the
 * input buffer and decodes id only when it is read, or an eager path that reads every value at
 * once. Both paths reject input that lacks a required field and keep unknown field ids as
 * passthrough blobs. The trait provides write, which validates and then emits fields in id order
 * followed by the passthrough blobs, and copy-style helpers that return a new Immutable.
 */
package i2.dedup.streaming.thrift

import com.twitter.io.Buf
import com.twitter.scrooge.{
  HasThriftStructCodec3,
  LazyTProtocol,
  TFieldBlob,
  ThriftStruct,
  ThriftStructCodec3,
  ThriftStructFieldInfo,
  ThriftStructMetaData
}
import org.apache.thrift.protocol._
import scala.collection.immutable.{Map => ImmutableMap}
import scala.collection.mutable.Builder

/**
 * Holds the field descriptors used by the read and write helpers, and the two decode paths that
 * decode dispatches between.
 */
object ReplicationProcess extends ThriftStructCodec3[ReplicationProcess] {
  val NoPassthroughFields = ImmutableMap.empty[Short, TFieldBlob]
  val Struct = new TStruct("ReplicationProcess")
  val VersionField = new TField("version", TType.I32, 1)
  val VersionFieldManifest = implicitly[Manifest[Int]]
  val IdField = new TField("id", TType.STRING, 2)
  val IdFieldManifest = implicitly[Manifest[String]]
  /**
   * Both descriptors carry id 3. The ENUM one appears in fieldInfos and in the blobs from
   * getFieldBlob, and the I32 one is the header that writeStateField emits.
   */
  val StateField = new TField("state", TType.ENUM, 3)
  val StateFieldI32 = new TField("state", TType.I32, 3)
  val StateFieldManifest = implicitly[Manifest[ReplicationProcessState]]
  val ReqField = new TField("req", TType.STRUCT, 10)
  val ReqFieldManifest = implicitly[Manifest[ReplicationRequest]]
  val StatField = new TField("stat", TType.STRUCT, 11)
  val StatFieldManifest = implicitly[Manifest[ReplicationStats]]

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
      ImmutableMap[String, String](),
      ImmutableMap[String, String](),
      Some(1.asInstanceOf[Int]), None
    ),
    new ThriftStructFieldInfo(
      IdField,
      false,
      true,
      IdFieldManifest,
      _root_.scala.None,
      _root_.scala.None,
      ImmutableMap[String, String](),
      ImmutableMap[String, String](),
      _root_.scala.None, None
    ),
    new ThriftStructFieldInfo(
      StateField,
      false,
      true,
      StateFieldManifest,
      _root_.scala.None,
      _root_.scala.None,
      ImmutableMap[String, String](),
      ImmutableMap[String, String](),
      _root_.scala.None, None
    ),
    new ThriftStructFieldInfo(
      ReqField,
      true,
      false,
      ReqFieldManifest,
      _root_.scala.None,
      _root_.scala.None,
      ImmutableMap[String, String](),
      ImmutableMap[String, String](),
      _root_.scala.None, None
    ),
    new ThriftStructFieldInfo(
      StatField,
      true,
      false,
      StatFieldManifest,
      _root_.scala.None,
      _root_.scala.None,
      ImmutableMap[String, String](),
      ImmutableMap[String, String](),
      _root_.scala.None, None
    )
  )

  lazy val structAnnotations: ImmutableMap[String, String] =
    ImmutableMap[String, String]()

  /**
   * Only id and state are checked, because version is a primitive Int and req and stat are
   * optional. write calls this first, so an instance whose id or state was cleared with unsetField
   * throws TProtocolException instead of writing.
   */
  def validate(_item: ReplicationProcess) {
    if (_item.id == null) throw new TProtocolException("Required field id cannot be null")
    if (_item.state == null) throw new TProtocolException("Required field state cannot be null")
  }

  /**
   * Rebuilds the struct with the five-argument constructor, which gives an empty passthrough map.
   * It also strips nested req and stat through their own codecs, so unknown fields are dropped at
   * every level.
   */
  def withoutPassthroughFields(original: ReplicationProcess): ReplicationProcess =
    new Immutable(
      version =
        original.version,
      id =
        original.id,
      state =
        original.state,
      req =
        original.req.map(ReplicationRequest.withoutPassthroughFields),
      stat =
        original.stat.map(ReplicationStats.withoutPassthroughFields)
    )

  /**
   * Delegates to the item's own write, so encoding runs validate and, for a lazily decoded
   * instance, may copy the raw bytes.
   */
  override def encode(_item: ReplicationProcess, _oproto: TProtocol) {
    _item.write(_oproto)
  }

  /**
   * Records where the struct starts before any reads, so that together with the offset after
   * readStructEnd the returned instance knows the exact byte range it came from.
   */
  private[this] def lazyDecode(_iprot: LazyTProtocol): ReplicationProcess = {
    // The default of 1 does not count as present: _got_version must still be set by a real field
    // 1, or decoding fails.
    var version: Int = 1
    var _got_version = false
    // -1 marks that no id string has been seen. Otherwise this holds the buffer offset where the
    // string starts, and the string is decoded later.
    var idOffset: Int = -1
    var _got_id = false
    var state: ReplicationProcessState = null
    var _got_state = false
    var req: Option[ReplicationRequest] = None
    var stat: Option[ReplicationStats] = None

    // The builder is created only when the first unknown field appears, so input with only known
    // fields allocates nothing and shares NoPassthroughFields.
    var _passthroughFields: Builder[(Short, TFieldBlob), ImmutableMap[Short, TFieldBlob]] = null
    var _done = false
    val _start_offset = _iprot.offset

    _iprot.readStructBegin()
    while (!_done) {
      val _field = _iprot.readFieldBegin()
      // A STOP field ends the loop without calling readFieldEnd, and no field follows it.
      if (_field.`type` == TType.STOP) {
        _done = true
      } else {
        _field.id match {
          case 1 =>
            _field.`type` match {
              case TType.I32 =>
                // If field 1 occurs twice, the later value overwrites the earlier one. The same
                // holds for every known field below.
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
              case TType.STRING =>
                // the string is decoded on first access of id
                idOffset = _iprot.offsetSkipString
                _got_id = true
              case _actualType =>
                val _expectedType = TType.STRING
                throw new TProtocolException(
                  "Received wrong type for field 'id' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
            }
          case 3 =>
            _field.`type` match {
              // Both I32 and ENUM are accepted because either wire type carries the value as an
              // i32. The error still reports ENUM as the expected type.
              case TType.I32 | TType.ENUM =>
                state = readStateValue(_iprot)
                _got_state = true
              case _actualType =>
                val _expectedType = TType.ENUM
                throw new TProtocolException(
                  "Received wrong type for field 'state' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
            }
          case 10 =>
            _field.`type` match {
              case TType.STRUCT =>
                req = Some(readReqValue(_iprot))
              case _actualType =>
                val _expectedType = TType.STRUCT
                throw new TProtocolException(
                  "Received wrong type for field 'req' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
            }
          case 11 =>
            _field.`type` match {
              case TType.STRUCT =>
                stat = Some(readStatValue(_iprot))
              case _actualType =>
                val _expectedType = TType.STRUCT
                throw new TProtocolException(
                  "Received wrong type for field 'stat' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
            }
          // TFieldBlob.read consumes the unknown value, so the reader stays aligned for the next
          // header. A second blob with the same id replaces the first in the built map.
          case _ =>
            if (_passthroughFields == null)
              _passthroughFields = ImmutableMap.newBuilder[Short, TFieldBlob]
            _passthroughFields += (_field.id -> TFieldBlob.read(_field, _iprot))
        }
        _iprot.readFieldEnd()
      }
    }
    _iprot.readStructEnd()

    // The required checks run only after the whole struct has been read, in the order version, id,
    // state, so only the first missing field is reported.
    if (!_got_version) throw new TProtocolException("Required field 'version' was not found in serialized data for struct ReplicationProcess")
    if (!_got_id) throw new TProtocolException("Required field 'id' was not found in serialized data for struct ReplicationProcess")
    if (!_got_state) throw new TProtocolException("Required field 'state' was not found in serialized data for struct ReplicationProcess")
    // The protocol and buffer are passed on so that LazyImmutable can decode id later and replay
    // the bytes from _start_offset to the current offset on write.
    new LazyImmutable(
      _iprot,
      _iprot.buffer,
      _start_offset,
      _iprot.offset,
      version,
      idOffset,
      state,
      req,
      stat,
      if (_passthroughFields == null)
        NoPassthroughFields
      else
        _passthroughFields.result()
    )
  }

  /**
   * Only a LazyTProtocol gets the offset-keeping path. Any other protocol is read eagerly.
   */
  override def decode(_iprot: TProtocol): ReplicationProcess =
    _iprot match {
      case i: LazyTProtocol => lazyDecode(i)
      case i => eagerDecode(i)
    }

  /**
   * Follows the same loop and checks as lazyDecode, but reads the id string right away and builds
   * a plain Immutable.
   */
  private[thrift] def eagerDecode(_iprot: TProtocol): ReplicationProcess = {
    var version: Int = 1
    var _got_version = false
    var id: String = null
    var _got_id = false
    var state: ReplicationProcessState = null
    var _got_state = false
    var req: Option[ReplicationRequest] = None
    var stat: Option[ReplicationStats] = None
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
              case TType.STRING =>
                id = readIdValue(_iprot)
                _got_id = true
              case _actualType =>
                val _expectedType = TType.STRING
                throw new TProtocolException(
                  "Received wrong type for field 'id' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
            }
          case 3 =>
            _field.`type` match {
              case TType.I32 | TType.ENUM =>
                state = readStateValue(_iprot)
                _got_state = true
              case _actualType =>
                val _expectedType = TType.ENUM
                throw new TProtocolException(
                  "Received wrong type for field 'state' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
            }
          case 10 =>
            _field.`type` match {
              case TType.STRUCT =>
                req = Some(readReqValue(_iprot))
              case _actualType =>
                val _expectedType = TType.STRUCT
                throw new TProtocolException(
                  "Received wrong type for field 'req' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
            }
          case 11 =>
            _field.`type` match {
              case TType.STRUCT =>
                stat = Some(readStatValue(_iprot))
              case _actualType =>
                val _expectedType = TType.STRUCT
                throw new TProtocolException(
                  "Received wrong type for field 'stat' (expected=%s, actual=%s).".format(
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

    if (!_got_version) throw new TProtocolException("Required field 'version' was not found in serialized data for struct ReplicationProcess")
    if (!_got_id) throw new TProtocolException("Required field 'id' was not found in serialized data for struct ReplicationProcess")
    if (!_got_state) throw new TProtocolException("Required field 'state' was not found in serialized data for struct ReplicationProcess")
    new Immutable(
      version,
      id,
      state,
      req,
      stat,
      if (_passthroughFields == null)
        NoPassthroughFields
      else
        _passthroughFields.result()
    )
  }

  /**
   * Built once on first access, with id set to "empty" and state wrapping the raw value 0 in
   * EnumUnknownReplicationProcessState. version takes the default 1.
   */
  lazy val unsafeEmpty: ReplicationProcess = ReplicationProcess(id = "empty", state = ReplicationProcessState.EnumUnknownReplicationProcessState(0))

  /**
   * id and state have no defaults, so every caller must supply them. The result always has an
   * empty passthrough map.
   */
  def apply(
    version: Int = 1,
    id: String,
    state: ReplicationProcessState,
    req: Option[ReplicationRequest] = None,
    stat: Option[ReplicationStats] = None
  ): ReplicationProcess =
    new Immutable(
      version,
      id,
      state,
      req,
      stat
    )

  /**
   * Always returns Some, so pattern matching on ReplicationProcess(...) never falls through for a
   * non-null instance.
   */
  def unapply(_item: ReplicationProcess): _root_.scala.Option[scala.Tuple5[Int, String, ReplicationProcessState, Option[ReplicationRequest], Option[ReplicationStats]]] = _root_.scala.Some(_item.toTuple)


  @inline private[thrift] def readVersionValue(_iprot: TProtocol): Int = {
    _iprot.readI32()
  }

  /**
   * The Field writers wrap a value in its header for write. The Value writers emit only the
   * payload and are reused by getFieldBlob, whose blobs store the header separately.
   */
  @inline private def writeVersionField(version_item: Int, _oprot: TProtocol) {
    _oprot.writeFieldBegin(VersionField)
    writeVersionValue(version_item, _oprot)
    _oprot.writeFieldEnd()
  }

  @inline private def writeVersionValue(version_item: Int, _oprot: TProtocol) {
    _oprot.writeI32(version_item)
  }

  @inline private[thrift] def readIdValue(_iprot: TProtocol): String = {
    _iprot.readString()
  }

  @inline private def writeIdField(id_item: String, _oprot: TProtocol) {
    _oprot.writeFieldBegin(IdField)
    writeIdValue(id_item, _oprot)
    _oprot.writeFieldEnd()
  }

  @inline private def writeIdValue(id_item: String, _oprot: TProtocol) {
    _oprot.writeString(id_item)
  }

  /**
   * Maps the raw i32 through ReplicationProcessState.getOrUnknown. writeStateValue sends back
   * state.value, so the state travels on the wire as its number.
   */
  @inline private[thrift] def readStateValue(_iprot: TProtocol): ReplicationProcessState = {
    ReplicationProcessState.getOrUnknown(_iprot.readI32())
  }

  @inline private def writeStateField(state_item: ReplicationProcessState, _oprot: TProtocol) {
    _oprot.writeFieldBegin(StateFieldI32)
    writeStateValue(state_item, _oprot)
    _oprot.writeFieldEnd()
  }

  @inline private def writeStateValue(state_item: ReplicationProcessState, _oprot: TProtocol) {
    _oprot.writeI32(state_item.value)
  }

  /**
   * Decodes the nested struct with its own codec, which reads up to the nested STOP and leaves the
   * reader at the next field header of this struct.
   */
  @inline private[thrift] def readReqValue(_iprot: TProtocol): ReplicationRequest = {
    ReplicationRequest.decode(_iprot)
  }

  @inline private def writeReqField(req_item: ReplicationRequest, _oprot: TProtocol) {
    _oprot.writeFieldBegin(ReqField)
    writeReqValue(req_item, _oprot)
    _oprot.writeFieldEnd()
  }

  @inline private def writeReqValue(req_item: ReplicationRequest, _oprot: TProtocol) {
    req_item.write(_oprot)
  }

  @inline private[thrift] def readStatValue(_iprot: TProtocol): ReplicationStats = {
    ReplicationStats.decode(_iprot)
  }

  @inline private def writeStatField(stat_item: ReplicationStats, _oprot: TProtocol) {
    _oprot.writeFieldBegin(StatField)
    writeStatValue(stat_item, _oprot)
    _oprot.writeFieldEnd()
  }

  @inline private def writeStatValue(stat_item: ReplicationStats, _oprot: TProtocol) {
    stat_item.write(_oprot)
  }


  /**
   * Codec companion for the Immutable class that forwards encode, decode and metaData to
   * ReplicationProcess.
   */
  object Immutable extends ThriftStructCodec3[ReplicationProcess] {
    override def encode(_item: ReplicationProcess, _oproto: TProtocol) { _item.write(_oproto) }
    override def decode(_iprot: TProtocol): ReplicationProcess = ReplicationProcess.decode(_iprot)
    override lazy val metaData: ThriftStructMetaData[ReplicationProcess] = ReplicationProcess.metaData
  }

  /**
   * Plain implementation that stores its values. setField, unsetField, copy and apply all return
   * this class.
   */
  class Immutable(
    val version: Int,
    val id: String,
    val state: ReplicationProcessState,
    val req: Option[ReplicationRequest],
    val stat: Option[ReplicationStats],
    override val _passthroughFields: ImmutableMap[Short, TFieldBlob])
  extends ReplicationProcess {
    /**
     * Convenience constructor with the same defaults as apply, and an empty passthrough map.
     */
    def this(
      version: Int = 1,
      id: String,
      state: ReplicationProcessState,
      req: Option[ReplicationRequest] = None,
      stat: Option[ReplicationStats] = None
    ) = this(
      version,
      id,
      state,
      req,
      stat,
      Map.empty
    )
  }

  /**
   * Instance backed by the decoded buffer; the id string is decoded lazily
   * and writing to a LazyTProtocol copies the original bytes unchanged.
   */
  private[this] class LazyImmutable(
    _proto: LazyTProtocol,
    _buf: Array[Byte],
    _start_offset: Int,
    _end_offset: Int,
    val version: Int,
    idOffset: Int,
    val state: ReplicationProcessState,
    val req: Option[ReplicationRequest],
    val stat: Option[ReplicationStats],
    override val _passthroughFields: ImmutableMap[Short, TFieldBlob])
  extends ReplicationProcess {

    /**
     * When both sides are LazyTProtocol, the decoded bytes are copied unchanged, with their
     * original field order and passthrough blobs, and validate is not run. Any other protocol
     * falls back to the trait's write, which validates and re-encodes.
     */
    override def write(_oprot: TProtocol) {
      _oprot match {
        case i: LazyTProtocol => i.writeRaw(_buf, _start_offset, _end_offset - _start_offset)
        case _ => super.write(_oprot)
      }
    }

    /**
     * idOffset is -1 only if no id was read. lazyDecode throws before building an instance in that
     * case, so an instance from decode always decodes the string from the buffer.
     */
    lazy val id: String =
      if (idOffset == -1) null
      else _proto.decodeString(_buf, idOffset)

    /**
     * Computing the hash reads every product element, which forces id to be decoded. The result is
     * cached because none of the values can change.
     */
    override lazy val hashCode: Int = super.hashCode
  }

  /**
   * This Proxy trait allows you to extend the ReplicationProcess trait with additional state or
   * behavior and implement the read-only methods from ReplicationProcess using an underlying
   * instance.
   */
  trait Proxy extends ReplicationProcess {
    /**
     * The wrapped instance that every accessor below forwards to.
     */
    protected def _underlying_ReplicationProcess: ReplicationProcess
    override def version: Int = _underlying_ReplicationProcess.version
    override def id: String = _underlying_ReplicationProcess.id
    override def state: ReplicationProcessState = _underlying_ReplicationProcess.state
    override def req: Option[ReplicationRequest] = _underlying_ReplicationProcess.req
    override def stat: Option[ReplicationStats] = _underlying_ReplicationProcess.stat
    /**
     * Forwarding the passthrough map as well means equals and write on a proxy see the unknown
     * fields of the underlying instance.
     */
    override def _passthroughFields: ImmutableMap[Short, TFieldBlob] = _underlying_ReplicationProcess._passthroughFields
  }
}

/**
 * Read-only view shared by Immutable, LazyImmutable and Proxy. Products, equality, hashing and
 * serialization are all built on the five accessors.
 */
trait ReplicationProcess
  extends ThriftStruct
  with Product5[Int, String, ReplicationProcessState, Option[ReplicationRequest], Option[ReplicationStats]]
  with HasThriftStructCodec3[ReplicationProcess]
  with java.io.Serializable
{
  import ReplicationProcess._

  def version: Int
  def id: String
  def state: ReplicationProcessState
  def req: Option[ReplicationRequest]
  def stat: Option[ReplicationStats]

  /**
   * Defaults to no unknown fields. Decoded and copied instances override this with their own map.
   */
  def _passthroughFields: ImmutableMap[Short, TFieldBlob] = ImmutableMap.empty[Short, TFieldBlob]
  def _1 = version
  def _2 = id
  def _3 = state
  def _4 = req
  def _5 = stat

  /**
   * Fixed order version, id, state, req, stat, matching _1 to _5 and productElement.
   */
  def toTuple: _root_.scala.Tuple5[Int, String, ReplicationProcessState, Option[ReplicationRequest], Option[ReplicationStats]] = {
    (
      version,
      id,
      state,
      req,
      stat
    )
  }

  /**
   * Gets a field value encoded as a binary blob using TCompactProtocol.  If the specified field
   * is present in the passthrough map, that value is returned.  Otherwise, if the specified field
   * is known and set, then the field is serialized and returned.
   */
  def getFieldBlob(_fieldId: Short): _root_.scala.Option[TFieldBlob] = {
    // These are lazy, so the buffer and compact protocol are created only when a known field is
    // actually serialized. A passthrough hit or an unset field allocates nothing.
    lazy val _buff = new org.apache.thrift.transport.TMemoryBuffer(32)
    lazy val _oprot = new org.apache.thrift.protocol.TCompactProtocol(_buff)
    // A stored passthrough blob for the id takes precedence over the field value of the same id.
    _passthroughFields.get(_fieldId) orElse {
      val _fieldOpt: _root_.scala.Option[TField] =
        _fieldId match {
          case 1 =>
            // version is a primitive, so field 1 always yields a blob.
            writeVersionValue(version, _oprot)
            _root_.scala.Some(ReplicationProcess.VersionField)
          case 2 =>
            if (id ne null) {
              writeIdValue(id, _oprot)
              _root_.scala.Some(ReplicationProcess.IdField)
            } else {
              _root_.scala.None
            }
          case 3 =>
            if (state ne null) {
              writeStateValue(state, _oprot)
              _root_.scala.Some(ReplicationProcess.StateField)
            } else {
              _root_.scala.None
            }
          case 10 =>
            if (req.isDefined) {
              writeReqValue(req.get, _oprot)
              _root_.scala.Some(ReplicationProcess.ReqField)
            } else {
              _root_.scala.None
            }
          case 11 =>
            if (stat.isDefined) {
              writeStatValue(stat.get, _oprot)
              _root_.scala.Some(ReplicationProcess.StatField)
            } else {
              _root_.scala.None
            }
          case _ => _root_.scala.None
        }
      _fieldOpt match {
        case _root_.scala.Some(_field) =>
          // Pairs the field descriptor with the compact-encoded payload that the Value helper
          // wrote into the buffer.
          _root_.scala.Some(TFieldBlob(_field, Buf.ByteArray.Owned(_buff.getArray)))
        case _root_.scala.None =>
          _root_.scala.None
      }
    }
  }

  /**
   * Collects TCompactProtocol-encoded field values according to `getFieldBlob` into a map.
   */
  def getFieldBlobs(ids: TraversableOnce[Short]): ImmutableMap[Short, TFieldBlob] =
    (ids flatMap { id => getFieldBlob(id) map { id -> _ }}).toMap

  /**
   * Replaces a single field with the value from the TFieldBlob, returning a new instance.
   */
  def setField(_blob: TFieldBlob): ReplicationProcess = {
    // Starts from the current values and replaces only the field named by the blob. For example, a
    // blob with id 10 yields a copy whose req is the decoded request and whose other fields are
    // unchanged.
    var version: Int = this.version
    var id: String = this.id
    var state: ReplicationProcessState = this.state
    var req: Option[ReplicationRequest] = this.req
    var stat: Option[ReplicationStats] = this.stat
    var _passthroughFields = this._passthroughFields
    _blob.id match {
      case 1 =>
        version = readVersionValue(_blob.read)
      case 2 =>
        id = readIdValue(_blob.read)
      case 3 =>
        state = readStateValue(_blob.read)
      case 10 =>
        req = Some(readReqValue(_blob.read))
      case 11 =>
        stat = Some(readStatValue(_blob.read))
      case _ =>
        // An unknown id is added to the passthrough map, replacing any blob already stored under
        // that id.
        _passthroughFields += _blob.id -> _blob
    }
    new Immutable(
      version,
      id,
      state,
      req,
      stat,
      _passthroughFields
    )
  }

  /**
   * If the specified field is optional, it is set to None.  Otherwise, if the field is
   * known, it is reverted to its default value; if the field is unknown, it is removed
   * from the passthroughFields map, if present.
   */
  def unsetField(_fieldId: Short): ReplicationProcess = {
    // Clears the named field: version goes back to its default of 1, id and state become null, and
    // req and stat become None. The result keeps every other value.
    var version: Int = this.version
    var id: String = this.id
    var state: ReplicationProcessState = this.state
    var req: Option[ReplicationRequest] = this.req
    var stat: Option[ReplicationStats] = this.stat

    _fieldId match {
      case 1 =>
        version = 1
      case 2 =>
        id = null
      case 3 =>
        state = null
      case 10 =>
        req = None
      case 11 =>
        stat = None
      // Unknown ids change no known field, but they are still removed from the passthrough map
      // below.
      case _ =>
    }
    // An id is removed from the passthrough map whether or not it is known. Clearing id or state
    // gives an instance that write will reject through validate.
    new Immutable(
      version,
      id,
      state,
      req,
      stat,
      _passthroughFields - _fieldId
    )
  }

  /**
   * Each of these helpers passes the field's wire id to unsetField.
   */
  def unsetVersion: ReplicationProcess = unsetField(1)

  def unsetId: ReplicationProcess = unsetField(2)

  def unsetState: ReplicationProcess = unsetField(3)

  def unsetReq: ReplicationProcess = unsetField(10)

  def unsetStat: ReplicationProcess = unsetField(11)


  /**
   * Validation comes before any output, so a failing instance writes nothing to _oprot.
   */
  override def write(_oprot: TProtocol) {
    ReplicationProcess.validate(this)
    _oprot.writeStructBegin(Struct)
    // version is always written, even when it equals the default of 1.
    writeVersionField(version, _oprot)
    if (id ne null) writeIdField(id, _oprot)
    if (state ne null) writeStateField(state, _oprot)
    if (req.isDefined) writeReqField(req.get, _oprot)
    if (stat.isDefined) writeStatField(stat.get, _oprot)
    // Each blob writes its own header and payload, after every known field and before the STOP
    // marker.
    if (_passthroughFields.nonEmpty) {
      _passthroughFields.values.foreach { _.write(_oprot) }
    }
    _oprot.writeFieldStop()
    _oprot.writeStructEnd()
  }

  /**
   * Every parameter defaults to the current value, so copy(id = "x") changes only id. The
   * passthrough map can also be replaced.
   */
  def copy(
    version: Int = this.version,
    id: String = this.id,
    state: ReplicationProcessState = this.state,
    req: Option[ReplicationRequest] = this.req,
    stat: Option[ReplicationStats] = this.stat,
    _passthroughFields: ImmutableMap[Short, TFieldBlob] = this._passthroughFields
  ): ReplicationProcess =
    new Immutable(
      version,
      id,
      state,
      req,
      stat,
      _passthroughFields
    )

  /**
   * Any ReplicationProcess can be compared, so an Immutable and a LazyImmutable with the same
   * values are equal.
   */
  override def canEqual(other: Any): Boolean = other.isInstanceOf[ReplicationProcess]

  /**
   * Compares the five product elements one by one: version, id, state, req, stat.
   */
  private def _equals(x: ReplicationProcess, y: ReplicationProcess): Boolean =
    x.productArity == y.productArity &&
    x.productIterator.sameElements(y.productIterator)

  /**
   * Equality also requires the same passthrough maps, so two instances that differ only in unknown
   * fields are not equal.
   */
  override def equals(other: Any): Boolean =
    canEqual(other) &&
      _equals(this, other.asInstanceOf[ReplicationProcess]) &&
      _passthroughFields == other.asInstanceOf[ReplicationProcess]._passthroughFields

  /**
   * Hashes the product prefix and the five elements but not the passthrough map. Equal instances
   * therefore still share a hash.
   */
  override def hashCode(): Int = _root_.scala.runtime.ScalaRunTime._hashCode(this)

  override def toString(): String = _root_.scala.runtime.ScalaRunTime._toString(this)


  override def productArity: Int = 5

  /**
   * The index is zero-based and runs 0 to 4. For example, productElement(1) returns id and
   * productElement(5) throws IndexOutOfBoundsException("5").
   */
  override def productElement(n: Int): Any = n match {
    case 0 => this.version
    case 1 => this.id
    case 2 => this.state
    case 3 => this.req
    case 4 => this.stat
    case _ => throw new IndexOutOfBoundsException(n.toString())
  }

  override def productPrefix: String = "ReplicationProcess"

  /**
   * Points back to the companion object, so generic code can encode and decode any instance
   * through HasThriftStructCodec3.
   */
  def _codec: ThriftStructCodec3[ReplicationProcess] = ReplicationProcess
}
