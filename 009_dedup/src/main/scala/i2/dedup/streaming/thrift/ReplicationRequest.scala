/*
 * Defines a Thrift struct with six fields (wire ids 1, 2, 3, 4, 5 and 10) and the codec that reads
 * and writes it. Encoding goes through the struct's own write. Decoding takes one of two paths. A
 * LazyTProtocol input records offsets into the input buffer and yields a LazyImmutable, which
 * decodes strings and booleans on first access and can copy its original bytes back out unchanged.
 * Any other protocol reads every value eagerly into an Immutable. Both decoders keep unknown field
 * ids as passthrough blobs so they survive a decode-then-write round trip, and the trait's
 * setField, unsetField and copy return new Immutable instances instead of changing the receiver.
 */
package i2.dedup.streaming.thrift

import com.twitter.io.Buf
import com.twitter.scrooge.{
  HasThriftStructCodec3,
  LazyTProtocol,
  TFieldBlob, ThriftStruct, ThriftStructCodec3, ThriftStructFieldInfo,
  ThriftStructMetaData}
import org.apache.thrift.protocol._
import scala.collection.immutable.{Map => ImmutableMap}
import scala.collection.mutable.Builder
import scala.collection.Map


object ReplicationRequest extends ThriftStructCodec3[ReplicationRequest] with Serializable {
  /**
   * Shared empty map that the decoders return when no unknown field was seen, so a map builder is
   * only allocated after the first unknown id.
   */
  val NoPassthroughFields = ImmutableMap.empty[Short, TFieldBlob]
  val Struct = new TStruct("ReplicationRequest")
  /**
   * The decoders, getFieldBlob, setField and unsetField dispatch on these numeric ids, not on the
   * names. The ids run 1 to 5 and then jump to 10 for oid.
   */
  val VersionField = new TField("version", TType.I32, 1)
  /**
   * The manifests record each field's Scala type for the field metadata list below.
   */
  val VersionFieldManifest = implicitly[Manifest[Int]]
  val HostnameField = new TField("hostname", TType.STRING, 2)
  val HostnameFieldManifest = implicitly[Manifest[String]]
  val PortField = new TField("port", TType.I32, 3)
  val PortFieldManifest = implicitly[Manifest[Int]]
  val ForceOverwriteField = new TField("forceOverwrite", TType.BOOL, 4)
  val ForceOverwriteFieldManifest = implicitly[Manifest[Boolean]]
  val UseTLSField = new TField("useTLS", TType.BOOL, 5)
  val UseTLSFieldManifest = implicitly[Manifest[Boolean]]
  val OidField = new TField("oid", TType.STRING, 10)
  val OidFieldManifest = implicitly[Manifest[String]]

  /**
   * Field information in declaration order.
   */
  lazy val fieldInfos: scala.List[ThriftStructFieldInfo] = scala.List[ThriftStructFieldInfo](
    new ThriftStructFieldInfo(
      VersionField,
      false,
      true,
      VersionFieldManifest,
      None,
      None,
      ImmutableMap.empty[String, String],
      ImmutableMap.empty[String, String],
      Some(1), None
    ),
    new ThriftStructFieldInfo(
      HostnameField,
      false,
      true,
      HostnameFieldManifest,
      None,
      None,
      ImmutableMap.empty[String, String],
      ImmutableMap.empty[String, String],
      None, None
    ),
    new ThriftStructFieldInfo(
      PortField,
      false,
      true,
      PortFieldManifest,
      None,
      None,
      ImmutableMap.empty[String, String],
      ImmutableMap.empty[String, String],
      None, None
    ),
    new ThriftStructFieldInfo(
      ForceOverwriteField,
      true,
      false,
      ForceOverwriteFieldManifest,
      None,
      None,
      ImmutableMap.empty[String, String],
      ImmutableMap.empty[String, String],
      None, None
    ),
    new ThriftStructFieldInfo(
      UseTLSField,
      true,
      false,
      UseTLSFieldManifest,
      None,
      None,
      ImmutableMap.empty[String, String],
      ImmutableMap.empty[String, String],
      None, None
    ),
    new ThriftStructFieldInfo(
      OidField,
      false,
      true,
      OidFieldManifest,
      None,
      None,
      ImmutableMap.empty[String, String],
      ImmutableMap.empty[String, String],
      None, None
    )
  )

  /**
   * The struct declares no annotations, so this is always empty.
   */
  lazy val structAnnotations: ImmutableMap[String, String] =
    ImmutableMap.empty[String, String]

  /**
   * Checks that all required fields are non-null.
   */
  def validate(_item: ReplicationRequest): Unit = {
    // Only the two String fields are checked. The Int fields cannot be null, and the Option fields
    // are not required. write calls this before it emits anything, so a null hostname or oid fails
    // before the struct header is written.
    if (_item.hostname == null) throw new TProtocolException("Required field hostname cannot be null")
    if (_item.oid == null) throw new TProtocolException("Required field oid cannot be null")
  }

  /**
   * Returns a copy of the struct with the same field values.
   * Does not copy passthrough fields.
   */
  def withoutPassthroughFields(original: ReplicationRequest): ReplicationRequest =
    // Goes through the secondary Immutable constructor, which fills the passthrough map with
    // Map.empty. All six known values carry over as they are, and unknown-id blobs are dropped.
    new Immutable(
      version =
        {
          val field = original.version
          field
        },
      hostname =
        {
          val field = original.hostname
          field
        },
      port =
        {
          val field = original.port
          field
        },
      forceOverwrite =
        {
          val field = original.forceOverwrite
          // The Option is carried over with the same contents; None stays None.
          field.map { field =>
            field
          }
        },
      useTLS =
        {
          val field = original.useTLS
          field.map { field =>
            field
          }
        },
      oid =
        {
          val field = original.oid
          field
        }
    )

  /**
   * Delegates to the struct's own write, so validation and LazyImmutable's raw-bytes shortcut both
   * apply when encoding through the codec.
   */
  override def encode(_item: ReplicationRequest, _oproto: TProtocol): Unit = {
    _item.write(_oproto)
  }

  /**
   * Runs the same field loop as eagerDecode but keeps only offsets for string and bool fields,
   * with -1 meaning absent. The Int fields are read at once because they are stored as values.
   */
  private[this] def lazyDecode(_iprot: LazyTProtocol): ReplicationRequest = {
    // These defaults match apply's defaults. A value that is never read cannot reach the result,
    // because a missing version or port throws after the loop.
    var version: _root_.scala.Int = 1
    var _got_version = false
    var hostnameOffset: Int = -1
    var _got_hostname = false
    var port: _root_.scala.Int = 0
    var _got_port = false
    var forceOverwriteOffset: Int = -1
    var useTLSOffset: Int = -1
    var oidOffset: Int = -1
    var _got_oid = false
    // Stays null until the first unknown id, so the common case allocates no builder.
    var _passthroughFields: Builder[(Short, TFieldBlob), ImmutableMap[Short, TFieldBlob]] = null
    var _done = false
    // Taken before readStructBegin, so the span from here to the offset after readStructEnd covers
    // the whole encoded struct for LazyImmutable.write to replay.
    val _start_offset = _iprot.offset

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
                // Records where the string starts and moves the protocol past it.
                // LazyImmutable.hostname decodes the string from this offset on first access.
                hostnameOffset = _iprot.offsetSkipString
                _got_hostname = true
              case _actualType =>
                val _expectedType = TType.STRING
                throw new TProtocolException(
                  "Received wrong type for field 'hostname' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
            }
          case 3 =>
            _field.`type` match {
              case TType.I32 =>
                port = readPortValue(_iprot)
                _got_port = true
              case _actualType =>
                val _expectedType = TType.I32
                throw new TProtocolException(
                  "Received wrong type for field 'port' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
            }
          case 4 =>
            _field.`type` match {
              case TType.BOOL =>
                // forceOverwrite is optional, so there is no _got flag. If the field never
                // appears, its offset stays -1 and the accessor yields None.
                forceOverwriteOffset = _iprot.offsetSkipBool
              case _actualType =>
                val _expectedType = TType.BOOL
                throw new TProtocolException(
                  "Received wrong type for field 'forceOverwrite' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
            }
          case 5 =>
            _field.`type` match {
              case TType.BOOL =>
                useTLSOffset = _iprot.offsetSkipBool
              case _actualType =>
                val _expectedType = TType.BOOL
                throw new TProtocolException(
                  "Received wrong type for field 'useTLS' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
            }
          case 10 =>
            _field.`type` match {
              case TType.STRING =>
                oidOffset = _iprot.offsetSkipString
                _got_oid = true
              case _actualType =>
                val _expectedType = TType.STRING
                throw new TProtocolException(
                  "Received wrong type for field 'oid' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
            }
          // An unknown id is captured whole as a TFieldBlob keyed by its id. If the same unknown
          // id appears twice, the resulting map keeps the later blob.
          case _ =>
            if (_passthroughFields == null)
              _passthroughFields = ImmutableMap.newBuilder[Short, TFieldBlob]
            _passthroughFields += (_field.id -> TFieldBlob.read(_field, _iprot))
        }
        // readFieldEnd runs for known and unknown fields alike, keeping the protocol's field state
        // balanced.
        _iprot.readFieldEnd()
      }
    }
    _iprot.readStructEnd()

    // Required fields are checked only after the whole struct has been read, in the order version,
    // hostname, port, oid. For example, input carrying hostname, port and oid but no id 1 fails
    // with the 'version' message.
    if (!_got_version) throw new TProtocolException("Required field 'version' was not found in serialized data for struct ReplicationRequest")
    if (!_got_hostname) throw new TProtocolException("Required field 'hostname' was not found in serialized data for struct ReplicationRequest")
    if (!_got_port) throw new TProtocolException("Required field 'port' was not found in serialized data for struct ReplicationRequest")
    if (!_got_oid) throw new TProtocolException("Required field 'oid' was not found in serialized data for struct ReplicationRequest")
    // _iprot.offset here is already past the stop marker and struct end, so end minus start is the
    // full byte length of this struct.
    new LazyImmutable(
      _iprot,
      _iprot.buffer,
      _start_offset,
      _iprot.offset,
      version,
      hostnameOffset,
      port,
      forceOverwriteOffset,
      useTLSOffset,
      oidOffset,
      if (_passthroughFields == null)
        NoPassthroughFields
      else
        _passthroughFields.result()
    )
  }

  /**
   * Picks the lazy path only when the protocol is a LazyTProtocol; every other protocol gets the
   * eager decoder.
   */
  override def decode(_iprot: TProtocol): ReplicationRequest =
    _iprot match {
      case i: LazyTProtocol => lazyDecode(i)
      case _ => eagerDecode(_iprot)
    }

  /**
   * Reads every field value immediately. If a known id appears more than once, the later value
   * overwrites the earlier one.
   */
  private[thrift] def eagerDecode(_iprot: TProtocol): ReplicationRequest = {
    var version: _root_.scala.Int = 1
    var _got_version = false
    var hostname: String = null
    var _got_hostname = false
    var port: _root_.scala.Int = 0
    var _got_port = false
    // Optional booleans start as None and become Some only when their field is present in the
    // input.
    var forceOverwrite: Option[_root_.scala.Boolean] = None
    var useTLS: Option[_root_.scala.Boolean] = None
    var oid: String = null
    var _got_oid = false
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
                hostname = readHostnameValue(_iprot)
                _got_hostname = true
              case _actualType =>
                val _expectedType = TType.STRING
                throw new TProtocolException(
                  "Received wrong type for field 'hostname' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
            }
          case 3 =>
            _field.`type` match {
              case TType.I32 =>
                port = readPortValue(_iprot)
                _got_port = true
              case _actualType =>
                val _expectedType = TType.I32
                throw new TProtocolException(
                  "Received wrong type for field 'port' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
            }
          case 4 =>
            _field.`type` match {
              case TType.BOOL =>
                forceOverwrite = Some(readForceOverwriteValue(_iprot))
              case _actualType =>
                val _expectedType = TType.BOOL
                throw new TProtocolException(
                  "Received wrong type for field 'forceOverwrite' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
            }
          case 5 =>
            _field.`type` match {
              case TType.BOOL =>
                useTLS = Some(readUseTLSValue(_iprot))
              case _actualType =>
                val _expectedType = TType.BOOL
                throw new TProtocolException(
                  "Received wrong type for field 'useTLS' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
            }
          case 10 =>
            _field.`type` match {
              case TType.STRING =>
                oid = readOidValue(_iprot)
                _got_oid = true
              case _actualType =>
                val _expectedType = TType.STRING
                throw new TProtocolException(
                  "Received wrong type for field 'oid' (expected=%s, actual=%s).".format(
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

    // Same required-field checks and order as the lazy path, so both decoders reject the same
    // inputs.
    if (!_got_version) throw new TProtocolException("Required field 'version' was not found in serialized data for struct ReplicationRequest")
    if (!_got_hostname) throw new TProtocolException("Required field 'hostname' was not found in serialized data for struct ReplicationRequest")
    if (!_got_port) throw new TProtocolException("Required field 'port' was not found in serialized data for struct ReplicationRequest")
    if (!_got_oid) throw new TProtocolException("Required field 'oid' was not found in serialized data for struct ReplicationRequest")
    // Builds the seven-argument Immutable so that the collected passthrough blobs are kept.
    new Immutable(
      version,
      hostname,
      port,
      forceOverwrite,
      useTLS,
      oid,
      if (_passthroughFields == null)
        NoPassthroughFields
      else
        _passthroughFields.result()
    )
  }

  /**
   * Filler values that pass validate, since both strings are non-null; version takes its default
   * of 1 and both options are None.
   */
  lazy val unsafeEmpty: ReplicationRequest = ReplicationRequest(hostname = "empty", port = 0, oid = "empty")

  /**
   * No validation happens at construction. A null hostname or oid is accepted here and only
   * rejected when the struct is written.
   */
  def apply(
    version: _root_.scala.Int = 1,
    hostname: String,
    port: _root_.scala.Int,
    forceOverwrite: Option[_root_.scala.Boolean] = None,
    useTLS: Option[_root_.scala.Boolean] = None,
    oid: String
  ): ReplicationRequest =
    new Immutable(
      version,
      hostname,
      port,
      forceOverwrite,
      useTLS,
      oid
    )

  /**
   * Always returns Some. The extracted tuple holds the six known values and leaves out passthrough
   * fields.
   */
  def unapply(_item: ReplicationRequest): Option[(_root_.scala.Int, String, _root_.scala.Int, Option[_root_.scala.Boolean], Option[_root_.scala.Boolean], String)] = Some(_item.toTuple)


  /**
   * The read helpers are package-visible so that the decoders and setField can share them, while
   * the write helpers stay private.
   */
  @inline private[thrift] def readVersionValue(_iprot: TProtocol): _root_.scala.Int = {
    _iprot.readI32()
  }

  /**
   * Writes the full field: the header carrying id 1 and type I32, then the value, then the field
   * end.
   */
  @inline private def writeVersionField(version_item: _root_.scala.Int, _oprot: TProtocol): Unit = {
    _oprot.writeFieldBegin(VersionField)
    writeVersionValue(version_item, _oprot)
    _oprot.writeFieldEnd()
  }

  /**
   * Writes the bare value with no header. getFieldBlob relies on this to produce a blob body.
   */
  @inline private def writeVersionValue(version_item: _root_.scala.Int, _oprot: TProtocol): Unit = {
    _oprot.writeI32(version_item)
  }


  /**
   * Reads a string value after its field header has been consumed; the lazy path uses
   * offsetSkipString instead.
   */
  @inline private[thrift] def readHostnameValue(_iprot: TProtocol): String = {
    _iprot.readString()
  }

  @inline private def writeHostnameField(hostname_item: String, _oprot: TProtocol): Unit = {
    _oprot.writeFieldBegin(HostnameField)
    writeHostnameValue(hostname_item, _oprot)
    _oprot.writeFieldEnd()
  }

  @inline private def writeHostnameValue(hostname_item: String, _oprot: TProtocol): Unit = {
    _oprot.writeString(hostname_item)
  }


  /**
   * No range check is applied, so any 32-bit value is accepted as a port, including 0 and
   * negatives.
   */
  @inline private[thrift] def readPortValue(_iprot: TProtocol): _root_.scala.Int = {
    _iprot.readI32()
  }

  @inline private def writePortField(port_item: _root_.scala.Int, _oprot: TProtocol): Unit = {
    _oprot.writeFieldBegin(PortField)
    writePortValue(port_item, _oprot)
    _oprot.writeFieldEnd()
  }

  @inline private def writePortValue(port_item: _root_.scala.Int, _oprot: TProtocol): Unit = {
    _oprot.writeI32(port_item)
  }


  /**
   * Reads the bare boolean. Callers wrap it in Some because the field is optional.
   */
  @inline private[thrift] def readForceOverwriteValue(_iprot: TProtocol): _root_.scala.Boolean = {
    _iprot.readBool()
  }

  @inline private def writeForceOverwriteField(forceOverwrite_item: _root_.scala.Boolean, _oprot: TProtocol): Unit = {
    _oprot.writeFieldBegin(ForceOverwriteField)
    writeForceOverwriteValue(forceOverwrite_item, _oprot)
    _oprot.writeFieldEnd()
  }

  @inline private def writeForceOverwriteValue(forceOverwrite_item: _root_.scala.Boolean, _oprot: TProtocol): Unit = {
    _oprot.writeBool(forceOverwrite_item)
  }


  @inline private[thrift] def readUseTLSValue(_iprot: TProtocol): _root_.scala.Boolean = {
    _iprot.readBool()
  }

  @inline private def writeUseTLSField(useTLS_item: _root_.scala.Boolean, _oprot: TProtocol): Unit = {
    _oprot.writeFieldBegin(UseTLSField)
    writeUseTLSValue(useTLS_item, _oprot)
    _oprot.writeFieldEnd()
  }

  @inline private def writeUseTLSValue(useTLS_item: _root_.scala.Boolean, _oprot: TProtocol): Unit = {
    _oprot.writeBool(useTLS_item)
  }


  /**
   * Same read as hostname; oid is the field stored under wire id 10.
   */
  @inline private[thrift] def readOidValue(_iprot: TProtocol): String = {
    _iprot.readString()
  }

  @inline private def writeOidField(oid_item: String, _oprot: TProtocol): Unit = {
    _oprot.writeFieldBegin(OidField)
    writeOidValue(oid_item, _oprot)
    _oprot.writeFieldEnd()
  }

  /**
   * Writes oid's value alone; writeOidField adds the header for id 10 around it.
   */
  @inline private def writeOidValue(oid_item: String, _oprot: TProtocol): Unit = {
    _oprot.writeString(oid_item)
  }




  /**
   * Lets Immutable itself serve as a codec. Encoding goes through the item's write, and decoding
   * and metadata come from the companion, so results may be LazyImmutable.
   */
  object Immutable extends ThriftStructCodec3[ReplicationRequest] with Serializable {
    override def encode(_item: ReplicationRequest, _oproto: TProtocol): Unit = { _item.write(_oproto) }
    override def decode(_iprot: TProtocol): ReplicationRequest = ReplicationRequest.decode(_iprot)
    override lazy val metaData: ThriftStructMetaData[ReplicationRequest] = ReplicationRequest.metaData
  }

  /**
   * The default read-only implementation of ReplicationRequest.  You typically should not need to
   * directly reference this class; instead, use the ReplicationRequest.apply method to construct
   * new instances.
   */
  class Immutable(
      val version: _root_.scala.Int,
      val hostname: String,
      val port: _root_.scala.Int,
      val forceOverwrite: Option[_root_.scala.Boolean],
      val useTLS: Option[_root_.scala.Boolean],
      val oid: String,
      override val _passthroughFields: ImmutableMap[Short, TFieldBlob])
    extends ReplicationRequest {
    /**
     * Convenience constructor that uses apply's defaults and supplies an empty passthrough map.
     */
    def this(
      version: _root_.scala.Int = 1,
      hostname: String,
      port: _root_.scala.Int,
      forceOverwrite: Option[_root_.scala.Boolean] = None,
      useTLS: Option[_root_.scala.Boolean] = None,
      oid: String
    ) = this(
      version,
      hostname,
      port,
      forceOverwrite,
      useTLS,
      oid,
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
      val version: _root_.scala.Int,
      hostnameOffset: Int,
      val port: _root_.scala.Int,
      forceOverwriteOffset: Int,
      useTLSOffset: Int,
      oidOffset: Int,
      override val _passthroughFields: ImmutableMap[Short, TFieldBlob])
    extends ReplicationRequest {

    /**
     * When the output is also a LazyTProtocol, the original input bytes are copied out as they
     * are, skipping both validate and field-by-field encoding. Any other protocol re-encodes
     * through the trait's write, which forces the lazy fields.
     */
    override def write(_oprot: TProtocol): Unit = {
      _oprot match {
        case i: LazyTProtocol => i.writeRaw(_buf, _start_offset, _end_offset - _start_offset)
        case _ => super.write(_oprot)
      }
    }

    /**
     * Decoded once, on first access, from the recorded offset. An offset of -1 yields null,
     * matching an absent string in the eager path.
     */
    lazy val hostname: String = if (hostnameOffset == -1)
      null
    else {
      _proto.decodeString(_buf, hostnameOffset)
    }
    /**
     * An offset of -1 gives None; otherwise the boolean at that offset is decoded and wrapped in
     * Some.
     */
    lazy val forceOverwrite: Option[_root_.scala.Boolean] = if (forceOverwriteOffset == -1)
      None
    else {Some(_proto.decodeBool(_buf, forceOverwriteOffset))
    }
    lazy val useTLS: Option[_root_.scala.Boolean] = if (useTLSOffset == -1)
      None
    else {Some(_proto.decodeBool(_buf, useTLSOffset))
    }
    /**
     * Same lazy string rule as hostname, using the offset recorded for id 10.
     */
    lazy val oid: String = if (oidOffset == -1)
      null
    else {
      _proto.decodeString(_buf, oidOffset)
    }

    /**
     * Override the super hash code to make it a lazy val rather than def.
     *
     * The class is private and only built from serialized data, so caching
     * the hash code here is safe.
     */
    override lazy val hashCode: Int = super.hashCode
  }

  /**
   * This Proxy trait allows you to extend the ReplicationRequest trait with additional state or
   * behavior and implement the read-only methods from ReplicationRequest using an underlying
   * instance.
   */
  trait Proxy extends ReplicationRequest {
    /**
     * Subclasses supply the wrapped instance. Every accessor below forwards to it, including the
     * passthrough map, so write, equals and getFieldBlob behave as they would for the wrapped
     * value.
     */
    protected def _underlying_ReplicationRequest: ReplicationRequest
    override def version: _root_.scala.Int = _underlying_ReplicationRequest.version
    override def hostname: String = _underlying_ReplicationRequest.hostname
    override def port: _root_.scala.Int = _underlying_ReplicationRequest.port
    override def forceOverwrite: Option[_root_.scala.Boolean] = _underlying_ReplicationRequest.forceOverwrite
    override def useTLS: Option[_root_.scala.Boolean] = _underlying_ReplicationRequest.useTLS
    override def oid: String = _underlying_ReplicationRequest.oid
    override def _passthroughFields = _underlying_ReplicationRequest._passthroughFields
  }
}

/**
 * Product6 orders its elements by wire id (1, 2, 3, 4, 5, 10), and equality, hashing and toString
 * all go through that order.
 */
trait ReplicationRequest
  extends ThriftStruct
  with scala.Product6[_root_.scala.Int, String, _root_.scala.Int, Option[_root_.scala.Boolean], Option[_root_.scala.Boolean], String]
  with HasThriftStructCodec3[ReplicationRequest]
  with Serializable
{
  import ReplicationRequest._

  def version: _root_.scala.Int
  def hostname: String
  def port: _root_.scala.Int
  def forceOverwrite: Option[_root_.scala.Boolean]
  def useTLS: Option[_root_.scala.Boolean]
  def oid: String

  /**
   * Defaults to empty; Immutable and LazyImmutable override it with the map they were built with.
   */
  def _passthroughFields: ImmutableMap[Short, TFieldBlob] = ImmutableMap.empty

  /**
   * _1 through _6 follow the same order as productElement and toTuple.
   */
  def _1: _root_.scala.Int = version
  def _2: String = hostname
  def _3: _root_.scala.Int = port
  def _4: Option[_root_.scala.Boolean] = forceOverwrite
  def _5: Option[_root_.scala.Boolean] = useTLS
  def _6: String = oid

  /**
   * Holds only the six known values; passthrough blobs are not part of the tuple.
   */
  def toTuple: _root_.scala.Tuple6[_root_.scala.Int, String, _root_.scala.Int, Option[_root_.scala.Boolean], Option[_root_.scala.Boolean], String] = {
    (
      version,
      hostname,
      port,
      forceOverwrite,
      useTLS,
      oid
    )
  }

  /**
   * Checks the passthrough map first. Otherwise it encodes just that field's value with
   * TCompactProtocol into an in-memory buffer and pairs it with the field's TField. Because both
   * vals are lazy, the buffer is created only when a known field has a value. For example, id 4
   * with forceOverwrite None gives None, while Some(true) gives a blob for ForceOverwriteField.
   */
  def getFieldBlob(_fieldId: Short): Option[TFieldBlob] = {
    lazy val _buff = new org.apache.thrift.transport.TMemoryBuffer(32)
    lazy val _oprot = new org.apache.thrift.protocol.TCompactProtocol(_buff)
    _passthroughFields.get(_fieldId) orElse {
      val _fieldOpt: _root_.scala.Option[TField] =
        _fieldId match {
          case 1 =>
            // The Int fields have no absent state, so ids 1 and 3 always produce a blob.
            if (true) {
              writeVersionValue(version, _oprot)
              _root_.scala.Some[TField](ReplicationRequest.VersionField)
            }
            else {
              _root_.scala.None
            }
          case 2 =>
            // A null string means the field is absent, so no blob is produced for it.
            if (hostname ne null) {
              writeHostnameValue(hostname, _oprot)
              _root_.scala.Some[TField](ReplicationRequest.HostnameField)
            }
            else {
              _root_.scala.None
            }
          case 3 =>
            if (true) {
              writePortValue(port, _oprot)
              _root_.scala.Some[TField](ReplicationRequest.PortField)
            }
            else {
              _root_.scala.None
            }
          case 4 =>
            if (forceOverwrite.isDefined) {
              writeForceOverwriteValue(forceOverwrite.get, _oprot)
              _root_.scala.Some[TField](ReplicationRequest.ForceOverwriteField)
            }
            else {
              _root_.scala.None
            }
          case 5 =>
            if (useTLS.isDefined) {
              writeUseTLSValue(useTLS.get, _oprot)
              _root_.scala.Some[TField](ReplicationRequest.UseTLSField)
            }
            else {
              _root_.scala.None
            }
          case 10 =>
            if (oid ne null) {
              writeOidValue(oid, _oprot)
              _root_.scala.Some[TField](ReplicationRequest.OidField)
            }
            else {
              _root_.scala.None
            }
          // An id that is neither known nor in the passthrough map yields None.
          case _ => _root_.scala.None
        }
      _fieldOpt match {
        case _root_.scala.Some(_field) =>
          val _data = Buf.ByteArray.Owned(_buff.getArray)
          _root_.scala.Some(TFieldBlob(_field, _data))
        case _root_.scala.None =>
          _root_.scala.None
      }
    }
  }

  /**
   * Ids with no blob are dropped from the result, and a repeated id appears once in the map.
   */
  def getFieldBlobs(ids: TraversableOnce[Short]): ImmutableMap[Short, TFieldBlob] =
    ids.flatMap { id => getFieldBlob(id).map {id -> _} }.toMap

  /**
   * Decodes the blob with the protocol it supplies. A known id replaces that one value, and an
   * optional field becomes Some. Any other id is added to the passthrough map, replacing an
   * earlier blob with the same id. The receiver is left unchanged. For example, a blob with id 3
   * holding the I32 8080 returns a copy whose port is 8080.
   */
  def setField(_blob: TFieldBlob): ReplicationRequest = {
    var version: _root_.scala.Int = this.version
    var hostname: String = this.hostname
    var port: _root_.scala.Int = this.port
    var forceOverwrite: Option[_root_.scala.Boolean] = this.forceOverwrite
    var useTLS: Option[_root_.scala.Boolean] = this.useTLS
    var oid: String = this.oid
    var _passthroughFields = this._passthroughFields
    _blob.id match {
      case 1 =>
        version = readVersionValue(_blob.read)
      case 2 =>
        hostname = readHostnameValue(_blob.read)
      case 3 =>
        port = readPortValue(_blob.read)
      case 4 =>
        forceOverwrite = Some(readForceOverwriteValue(_blob.read))
      case 5 =>
        useTLS = Some(readUseTLSValue(_blob.read))
      case 10 =>
        oid = readOidValue(_blob.read)
      case _ => _passthroughFields += (_blob.id -> _blob)
    }
    new Immutable(
      version,
      hostname,
      port,
      forceOverwrite,
      useTLS,
      oid,
      _passthroughFields
    )
  }

  /**
   * Resets the chosen field to its decoder default: version to 1, port to 0, strings to null and
   * options to None. The id is also removed from the passthrough map in every case. Unsetting
   * hostname or oid gives a value that write will reject through validate.
   */
  def unsetField(_fieldId: Short): ReplicationRequest = {
    var version: _root_.scala.Int = this.version
    var hostname: String = this.hostname
    var port: _root_.scala.Int = this.port
    var forceOverwrite: Option[_root_.scala.Boolean] = this.forceOverwrite
    var useTLS: Option[_root_.scala.Boolean] = this.useTLS
    var oid: String = this.oid

    _fieldId match {
      case 1 =>
        version = 1
      case 2 =>
        hostname = null
      case 3 =>
        port = 0
      case 4 =>
        forceOverwrite = None
      case 5 =>
        useTLS = None
      case 10 =>
        oid = null
      // Ids outside the known six only lose their passthrough entry; the other fields stay as they
      // were.
      case _ =>
    }
    new Immutable(
      version,
      hostname,
      port,
      forceOverwrite,
      useTLS,
      oid,
      _passthroughFields - _fieldId
    )
  }

  def unsetVersion: ReplicationRequest = unsetField(1)

  def unsetHostname: ReplicationRequest = unsetField(2)

  def unsetPort: ReplicationRequest = unsetField(3)

  def unsetForceOverwrite: ReplicationRequest = unsetField(4)

  def unsetUseTLS: ReplicationRequest = unsetField(5)

  def unsetOid: ReplicationRequest = unsetField(10)


  /**
   * Validates first, then writes version and port unconditionally. The other fields are written
   * only when present. Passthrough blobs follow the known fields, in the map's iteration order,
   * before the stop marker.
   */
  override def write(_oprot: TProtocol): Unit = {
    ReplicationRequest.validate(this)
    _oprot.writeStructBegin(Struct)
    writeVersionField(version, _oprot)
    if (hostname ne null) writeHostnameField(hostname, _oprot)
    writePortField(port, _oprot)
    if (forceOverwrite.isDefined) writeForceOverwriteField(forceOverwrite.get, _oprot)
    if (useTLS.isDefined) writeUseTLSField(useTLS.get, _oprot)
    if (oid ne null) writeOidField(oid, _oprot)
    if (_passthroughFields.nonEmpty) {
      _passthroughFields.values.foreach { _.write(_oprot) }
    }
    _oprot.writeFieldStop()
    _oprot.writeStructEnd()
  }

  /**
   * Like apply, copy performs no validation; a null string only fails when the result is written.
   */
  def copy(
    version: _root_.scala.Int = this.version,
    hostname: String = this.hostname,
    port: _root_.scala.Int = this.port,
    forceOverwrite: Option[_root_.scala.Boolean] = this.forceOverwrite,
    useTLS: Option[_root_.scala.Boolean] = this.useTLS,
    oid: String = this.oid,
    _passthroughFields: ImmutableMap[Short, TFieldBlob] = this._passthroughFields
  ): ReplicationRequest =
    new Immutable(
      version,
      hostname,
      port,
      forceOverwrite,
      useTLS,
      oid,
      _passthroughFields
    )

  /**
   * Any ReplicationRequest counts as comparable, so Immutable, LazyImmutable and Proxy instances
   * compare by value.
   */
  override def canEqual(other: Any): _root_.scala.Boolean = other.isInstanceOf[ReplicationRequest]

  /**
   * Compares the six product elements pairwise, in order. equals then also requires equal
   * passthrough maps.
   */
  private def _equals(x: ReplicationRequest, y: ReplicationRequest): _root_.scala.Boolean = x.productArity == y.productArity && x.productIterator.sameElements(y.productIterator)
  override def equals(other: Any): _root_.scala.Boolean =
    canEqual(other) &&
      _equals(this, other.asInstanceOf[ReplicationRequest]) &&
      this._passthroughFields == other.asInstanceOf[ReplicationRequest]._passthroughFields

  /**
   * The hash covers only the six product elements. Two values that differ only in passthrough
   * blobs are unequal but share a hash, which is still consistent with equals.
   */
  override def hashCode(): _root_.scala.Int = _root_.scala.runtime.ScalaRunTime._hashCode(this)

  /**
   * Renders the prefix and the elements in order, e.g.
   * ReplicationRequest(1,h,9000,None,Some(true),x).
   */
  override def toString(): String = _root_.scala.runtime.ScalaRunTime._toString(this)


  override def productArity: _root_.scala.Int = 6

  /**
   * Index 0 to 5 maps to wire ids 1, 2, 3, 4, 5 and 10; any other index throws
   * IndexOutOfBoundsException.
   */
  override def productElement(n: _root_.scala.Int): Any = n match {
    case 0 => this.version
    case 1 => this.hostname
    case 2 => this.port
    case 3 => this.forceOverwrite
    case 4 => this.useTLS
    case 5 => this.oid
    case _ => throw new IndexOutOfBoundsException(n.toString())
  }

  override def productPrefix: String = "ReplicationRequest"

  /**
   * Points back at the companion object, so encoding and decoding through any instance use the
   * codec above.
   */
  def _codec: ThriftStructCodec3[ReplicationRequest] = ReplicationRequest
}
