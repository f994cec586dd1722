/*
 * Defines the EncryptionSummary Thrift struct and its codec, with a required integer version
 * (default 1), an optional EncryptionProcessState, two optional strings and an optional map from
 * string to DdlInfo. decode sends a LazyTProtocol to lazyDecode, which keeps the struct's byte
 * span and only the offsets of its strings, and sends any other protocol to eagerDecode, which
 * reads every value at once. Field ids that neither decoder knows are kept as raw TFieldBlob
 * entries in _passthroughFields and written back after the known fields. Instances are read-only:
 * copy, setField and unsetField each build a new Immutable instead of changing the receiver.
 */
package i2.dedup.streaming.thrift

import com.twitter.io.Buf
import com.twitter.scrooge.{HasThriftStructCodec3, TFieldBlob, ThriftStruct, LazyTProtocol}
import org.apache.thrift.protocol._
import org.apache.thrift.transport.TMemoryBuffer
import scala.collection.immutable.{Map => immutable$Map}
import scala.collection.mutable.Builder
import scala.collection.mutable.{HashMap => mutable$HashMap}
import scala.collection.Map

/**
 * Companion and codec: holds the field descriptors, the two decode paths, per-field read/write
 * helpers, and the concrete Immutable, LazyImmutable and Proxy implementations.
 */
object EncryptionSummary extends com.twitter.scrooge.ThriftStructCodec3[EncryptionSummary] {
  /**
   * One shared empty map, handed to decoded instances that met no unknown field ids, so they need
   * no builder.
   */
  val NoPassthroughFields = immutable$Map.empty[Short, TFieldBlob]
  val Struct = new TStruct("EncryptionSummary")
  val VersionField = new TField("version", TType.I32, 2)
  val VersionFieldManifest = implicitly[Manifest[Int]]
  /**
   * Field 3 has two descriptors, one typed ENUM and one typed I32. writeProcessStateField uses the
   * I32 one, getFieldBlob and fieldInfos use the ENUM one, and both decoders accept either wire
   * type.
   */
  val ProcessStateField = new TField("processState", TType.ENUM, 3)
  val ProcessStateFieldI32 = new TField("processState", TType.I32, 3)
  val ProcessStateFieldManifest = implicitly[Manifest[EncryptionProcessState]]
  val StatusMsgField = new TField("statusMsg", TType.STRING, 4)
  val StatusMsgFieldManifest = implicitly[Manifest[String]]
  val DdlInfoField = new TField("ddlInfo", TType.MAP, 5)
  val DdlInfoFieldManifest = implicitly[Manifest[Map[String, DdlInfo]]]
  /**
   * Field id 1 belongs to encryptionStat even though it is declared last; ids and declaration
   * order differ throughout this struct.
   */
  val EncryptionStatField = new TField("encryptionStat", TType.STRING, 1)
  val EncryptionStatFieldManifest = implicitly[Manifest[String]]

  /**
   * Field information in declaration order.
   */
  lazy val fieldInfos: scala.List[com.twitter.scrooge.ThriftStructFieldInfo] = scala.List[com.twitter.scrooge.ThriftStructFieldInfo](
    new com.twitter.scrooge.ThriftStructFieldInfo(
      VersionField,
      false,
      true,
      VersionFieldManifest,
      None,
      None,
      immutable$Map.empty[String, String],
      immutable$Map.empty[String, String],
      Some[Int](1), None
    ),
    new com.twitter.scrooge.ThriftStructFieldInfo(
      ProcessStateField,
      true,
      false,
      ProcessStateFieldManifest,
      None,
      None,
      immutable$Map.empty[String, String],
      immutable$Map.empty[String, String],
      None, None
    ),
    new com.twitter.scrooge.ThriftStructFieldInfo(
      StatusMsgField,
      true,
      false,
      StatusMsgFieldManifest,
      None,
      None,
      immutable$Map.empty[String, String],
      immutable$Map.empty[String, String],
      None, None
    ),
    new com.twitter.scrooge.ThriftStructFieldInfo(
      DdlInfoField,
      true,
      false,
      DdlInfoFieldManifest,
      _root_.scala.Some(implicitly[Manifest[String]]),
      _root_.scala.Some(implicitly[Manifest[DdlInfo]]),
      immutable$Map.empty[String, String],
      immutable$Map.empty[String, String],
      None, None
    ),
    new com.twitter.scrooge.ThriftStructFieldInfo(
      EncryptionStatField,
      true,
      false,
      EncryptionStatFieldManifest,
      None,
      None,
      immutable$Map.empty[String, String],
      immutable$Map.empty[String, String],
      None, None
    )
  )

  /**
   * No annotations are attached to this struct, so an empty map is returned.
   */
  lazy val structAnnotations: immutable$Map[String, String] = immutable$Map.empty[String, String]

  /**
   * Validates the struct; there are no nullable required fields to check.
   */
  def validate(_item: EncryptionSummary): Unit = {
  }

  /**
   * Rebuilds the struct from its five known fields through the five-argument constructor, which
   * gives an empty passthrough map. Each DdlInfo value in ddlInfo is stripped as well, so unknown
   * fields are removed at the nested level too.
   */
  def withoutPassthroughFields(original: EncryptionSummary): EncryptionSummary =
    new Immutable(
      version =
        original.version,
      processState =
        {
          val field = original.processState
          field.map { field =>
            field
          }
        },
      statusMsg =
        {
          val field = original.statusMsg
          field.map { field =>
            field
          }
        },
      ddlInfo =
        {
          val field = original.ddlInfo
          field.map { field =>
            // Only the map's values are rebuilt. Keys are kept as they are, and an absent ddlInfo
            // stays None.
            field.map { case (key, value) => (key, DdlInfo.withoutPassthroughFields(value)) }
          }
        },
      encryptionStat =
        {
          val field = original.encryptionStat
          field.map { field =>
            field
          }
        }
    )

  /**
   * Delegates to the instance's own write, so a LazyImmutable can copy its original bytes straight
   * to a LazyTProtocol.
   */
  override def encode(_item: EncryptionSummary, _oproto: TProtocol): Unit = {
    _item.write(_oproto)
  }

  /**
   * Reads version, processState and ddlInfo right away. For the two string fields it records only
   * where each one starts in the buffer, leaving decoding to LazyImmutable on first access. An
   * offset of -1 means the field was absent.
   */
  private[this] def lazyDecode(_iprot: LazyTProtocol): EncryptionSummary = {

    // The offset is taken before readStructBegin, so the span from here to the final offset covers
    // the whole struct, and LazyImmutable.write copies exactly that span.
    var _start_offset: Int = _iprot.offset
    // The default of 1 never reaches the result when field 2 is missing, because the _got_version
    // check below throws first.
    var version: Int = 1
    var _got_version = false
    var processState: Option[EncryptionProcessState] = None
    var statusMsgOffset: Int = -1
    var ddlInfo: Option[Map[String, DdlInfo]] = None
    var encryptionStatOffset: Int = -1
    // Stays null until the first unknown field id appears, so most decodes never allocate a
    // builder.
    var _passthroughFields: Builder[(Short, TFieldBlob), immutable$Map[Short, TFieldBlob]] = null
    var _done = false

    _iprot.readStructBegin()
    while (!_done) {
      val _field = _iprot.readFieldBegin()
      // A STOP field ends the struct. If a known id appears twice, the later occurrence overwrites
      // the variable, so the last value wins.
      if (_field.`type` == TType.STOP) {
        _done = true
      } else {
        _field.id match {
          case 1 => { // encryptionStat
            _field.`type` match {
              case TType.STRING => {
                // offsetSkipString moves past the string without decoding it and returns its
                // position, which lazy statusMsg/encryptionStat later decode.
                encryptionStatOffset = _iprot.offsetSkipString
              }
              case _actualType => {
                val _expectedType = TType.STRING
                throw new TProtocolException(
                  "Received wrong type for field 'encryptionStat' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
              }
            }
          }
          case 2 => { // version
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
          case 3 => { // processState
            _field.`type` match {
              // ENUM and I32 headers are read the same way, as an i32 converted through
              // readProcessStateValue.
              case TType.ENUM => {
                processState = Some(readProcessStateValue(_iprot))
              }
              case TType.I32 => {
                processState = Some(readProcessStateValue(_iprot))
              }
              case _actualType => {
                // The error text names ENUM as the expected type even though I32 is also accepted.
                val _expectedType = TType.ENUM
                throw new TProtocolException(
                  "Received wrong type for field 'processState' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
              }
            }
          }
          case 4 => { // statusMsg
            _field.`type` match {
              case TType.STRING => {
                statusMsgOffset = _iprot.offsetSkipString
              }
              case _actualType => {
                val _expectedType = TType.STRING
                throw new TProtocolException(
                  "Received wrong type for field 'statusMsg' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
              }
            }
          }
          case 5 => { // ddlInfo
            _field.`type` match {
              case TType.MAP => {
                ddlInfo = Some(readDdlInfoValue(_iprot))
              }
              case _actualType => {
                val _expectedType = TType.MAP
                throw new TProtocolException(
                  "Received wrong type for field 'ddlInfo' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
              }
            }
          }
          // Any other id is captured whole as a TFieldBlob under its id. If an id repeats, a later
          // += for the same key replaces the earlier entry.
          case _ => {
            if (_passthroughFields == null)
              _passthroughFields = immutable$Map.newBuilder[Short, TFieldBlob]
            _passthroughFields += (_field.id -> com.twitter.scrooge.TFieldBlob.read(_field, _iprot))
          }
        }
        _iprot.readFieldEnd()
      }
    }
    _iprot.readStructEnd()

    // Version is the only field that must be present. For example, a payload that holds only field
    // 1 ends in this exception rather than an instance.
    if (!_got_version) throw new TProtocolException("Required field 'version' was not found in serialized data for struct EncryptionSummary")
    // After readStructEnd, _iprot.offset marks the struct's end. This instance keeps a reference
    // to the protocol and to its whole buffer, not a copy of the slice.
    new LazyImmutable(
      _iprot,
      _iprot.buffer,
      _start_offset,
      _iprot.offset,
      version,
      processState,
      statusMsgOffset,
      ddlInfo,
      encryptionStatOffset,
      if (_passthroughFields == null) NoPassthroughFields else _passthroughFields.result()
    )
  }

  /**
   * Chooses the decode path by the protocol's runtime type. Both paths apply the same field rules
   * and the same version check.
   */
  override def decode(_iprot: TProtocol): EncryptionSummary =
    _iprot match {
      case i: LazyTProtocol => lazyDecode(i)
      case i => eagerDecode(i)
    }

  /**
   * Same loop as lazyDecode, except that strings are read into values at once and the result is a
   * plain Immutable with no link to the input buffer.
   */
  private[thrift] def eagerDecode(_iprot: TProtocol): EncryptionSummary = {
    var version: Int = 1
    var _got_version = false
    var processState: Option[EncryptionProcessState] = None
    var statusMsg: Option[String] = None
    var ddlInfo: Option[Map[String, DdlInfo]] = None
    var encryptionStat: Option[String] = None
    var _passthroughFields: Builder[(Short, TFieldBlob), immutable$Map[Short, TFieldBlob]] = null
    var _done = false

    _iprot.readStructBegin()
    while (!_done) {
      val _field = _iprot.readFieldBegin()
      if (_field.`type` == TType.STOP) {
        _done = true
      } else {
        _field.id match {
          case 1 => { // encryptionStat
            _field.`type` match {
              case TType.STRING => {
                encryptionStat = Some(readEncryptionStatValue(_iprot))
              }
              case _actualType => {
                val _expectedType = TType.STRING
                throw new TProtocolException(
                  "Received wrong type for field 'encryptionStat' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
              }
            }
          }
          case 2 => { // version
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
          case 3 => { // processState
            _field.`type` match {
              case TType.ENUM => {
                processState = Some(readProcessStateValue(_iprot))
              }
              case TType.I32 => {
                processState = Some(readProcessStateValue(_iprot))
              }
              case _actualType => {
                val _expectedType = TType.ENUM
                throw new TProtocolException(
                  "Received wrong type for field 'processState' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
              }
            }
          }
          case 4 => { // statusMsg
            _field.`type` match {
              case TType.STRING => {
                statusMsg = Some(readStatusMsgValue(_iprot))
              }
              case _actualType => {
                val _expectedType = TType.STRING
                throw new TProtocolException(
                  "Received wrong type for field 'statusMsg' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
              }
            }
          }
          case 5 => { // ddlInfo
            _field.`type` match {
              case TType.MAP => {
                ddlInfo = Some(readDdlInfoValue(_iprot))
              }
              case _actualType => {
                val _expectedType = TType.MAP
                throw new TProtocolException(
                  "Received wrong type for field 'ddlInfo' (expected=%s, actual=%s).".format(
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
            _passthroughFields += (_field.id -> com.twitter.scrooge.TFieldBlob.read(_field, _iprot))
          }
        }
        _iprot.readFieldEnd()
      }
    }
    _iprot.readStructEnd()

    // As in lazyDecode, a struct without field 2 is rejected even though a default of 1 exists.
    if (!_got_version) throw new TProtocolException("Required field 'version' was not found in serialized data for struct EncryptionSummary")
    new Immutable(
      version,
      processState,
      statusMsg,
      ddlInfo,
      encryptionStat,
      if (_passthroughFields == null) NoPassthroughFields else _passthroughFields.result()
    )
  }

  /**
   * Builds an instance without passthrough fields. Omitted arguments give version 1 and None for
   * every optional field.
   */
  def apply(
    version: Int = 1,
    processState: Option[EncryptionProcessState] = None,
    statusMsg: Option[String] = None,
    ddlInfo: Option[Map[String, DdlInfo]] = None,
    encryptionStat: Option[String] = None
  ): EncryptionSummary =
    new Immutable(
      version,
      processState,
      statusMsg,
      ddlInfo,
      encryptionStat
    )

  /**
   * Always returns Some. The tuple follows product order (version, processState, statusMsg,
   * ddlInfo, encryptionStat), not field-id order.
   */
  def unapply(_item: EncryptionSummary): Option[scala.Tuple5[Int, Option[EncryptionProcessState], Option[String], Option[Map[String, DdlInfo]], Option[String]]] = Some(_item.toTuple)


  @inline private[thrift] def readVersionValue(_iprot: TProtocol): Int = {
    _iprot.readI32()
  }

  @inline private def writeVersionField(version_item: Int, _oprot: TProtocol): Unit = {
    _oprot.writeFieldBegin(VersionField)
    writeVersionValue(version_item, _oprot)
    _oprot.writeFieldEnd()
  }

  @inline private def writeVersionValue(version_item: Int, _oprot: TProtocol): Unit = {
    _oprot.writeI32(version_item)
  }

  /**
   * The enum's integer value is read and turned into an EncryptionProcessState by getOrUnknown.
   */
  @inline private[thrift] def readProcessStateValue(_iprot: TProtocol): EncryptionProcessState = {
    EncryptionProcessState.getOrUnknown(_iprot.readI32())
  }

  /**
   * Writes the header with the I32 type, so the decoders' I32 branch is the one taken when reading
   * back.
   */
  @inline private def writeProcessStateField(processState_item: EncryptionProcessState, _oprot: TProtocol): Unit = {
    _oprot.writeFieldBegin(ProcessStateFieldI32)
    writeProcessStateValue(processState_item, _oprot)
    _oprot.writeFieldEnd()
  }

  @inline private def writeProcessStateValue(processState_item: EncryptionProcessState, _oprot: TProtocol): Unit = {
    // Only the enum's integer value goes on the wire.
    _oprot.writeI32(processState_item.value)
  }

  @inline private[thrift] def readStatusMsgValue(_iprot: TProtocol): String = {
    _iprot.readString()
  }

  @inline private def writeStatusMsgField(statusMsg_item: String, _oprot: TProtocol): Unit = {
    _oprot.writeFieldBegin(StatusMsgField)
    writeStatusMsgValue(statusMsg_item, _oprot)
    _oprot.writeFieldEnd()
  }

  @inline private def writeStatusMsgValue(statusMsg_item: String, _oprot: TProtocol): Unit = {
    _oprot.writeString(statusMsg_item)
  }

  /**
   * Reads a map header and then size pairs of key string and DdlInfo struct. A duplicate key keeps
   * the later value. The non-empty result is a mutable HashMap exposed as scala.collection.Map.
   */
  @inline private[thrift] def readDdlInfoValue(_iprot: TProtocol): Map[String, DdlInfo] = {
    val _map = _iprot.readMapBegin()
    // readMapEnd is still called for an empty map so that the protocol's begin/end calls stay
    // paired.
    if (_map.size == 0) {
      _iprot.readMapEnd()
      Map.empty[String, DdlInfo]
    } else {
      val _rv = new mutable$HashMap[String, DdlInfo]
      var _i = 0
      // The loop count comes only from the header's size. For example, size 3 reads three
      // key/value pairs whatever follows.
      while (_i < _map.size) {
        val _key = _iprot.readString()
        val _value = DdlInfo.decode(_iprot)
        _rv(_key) = _value
        _i += 1
      }
      _iprot.readMapEnd()
      _rv
    }
  }

  @inline private def writeDdlInfoField(ddlInfo_item: Map[String, DdlInfo], _oprot: TProtocol): Unit = {
    _oprot.writeFieldBegin(DdlInfoField)
    writeDdlInfoValue(ddlInfo_item, _oprot)
    _oprot.writeFieldEnd()
  }

  /**
   * The header declares STRING keys, STRUCT values and the map's size. Entries are written in the
   * map's iteration order, each key followed by its value's own write.
   */
  @inline private def writeDdlInfoValue(ddlInfo_item: Map[String, DdlInfo], _oprot: TProtocol): Unit = {
    _oprot.writeMapBegin(new TMap(TType.STRING, TType.STRUCT, ddlInfo_item.size))
    ddlInfo_item.foreach { case (key, value) =>
      _oprot.writeString(key)
      value.write(_oprot)
    }
    _oprot.writeMapEnd()
  }

  @inline private[thrift] def readEncryptionStatValue(_iprot: TProtocol): String = {
    _iprot.readString()
  }

  @inline private def writeEncryptionStatField(encryptionStat_item: String, _oprot: TProtocol): Unit = {
    _oprot.writeFieldBegin(EncryptionStatField)
    writeEncryptionStatValue(encryptionStat_item, _oprot)
    _oprot.writeFieldEnd()
  }

  @inline private def writeEncryptionStatValue(encryptionStat_item: String, _oprot: TProtocol): Unit = {
    _oprot.writeString(encryptionStat_item)
  }


  /**
   * Codec object for Immutable. It forwards encode, decode and metadata to the main companion, so
   * decoding through it may still give a LazyImmutable.
   */
  object Immutable extends com.twitter.scrooge.ThriftStructCodec3[EncryptionSummary] {
    override def encode(_item: EncryptionSummary, _oproto: TProtocol): Unit = { _item.write(_oproto) }
    override def decode(_iprot: TProtocol): EncryptionSummary = EncryptionSummary.decode(_iprot)
    override lazy val metaData: com.twitter.scrooge.ThriftStructMetaData[EncryptionSummary] = EncryptionSummary.metaData
  }

  /**
   * The default read-only implementation of EncryptionSummary.  You typically should not need to
   * directly reference this class; instead, use the EncryptionSummary.apply method to construct
   * new instances.
   */
  class Immutable(
    val version: Int,
    val processState: Option[EncryptionProcessState],
    val statusMsg: Option[String],
    val ddlInfo: Option[Map[String, DdlInfo]],
    val encryptionStat: Option[String],
    override val _passthroughFields: immutable$Map[Short, TFieldBlob])
  extends EncryptionSummary {
    /**
     * Convenience constructor that fills _passthroughFields with an empty map. apply and
     * withoutPassthroughFields use it.
     */
    def this(
      version: Int = 1,
      processState: Option[EncryptionProcessState] = None,
      statusMsg: Option[String] = None,
      ddlInfo: Option[Map[String, DdlInfo]] = None,
      encryptionStat: Option[String] = None
    ) = this(
      version,
      processState,
      statusMsg,
      ddlInfo,
      encryptionStat,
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
    val version: Int,
    val processState: Option[EncryptionProcessState],
    statusMsgOffset: Int,
    val ddlInfo: Option[Map[String, DdlInfo]],
    encryptionStatOffset: Int,
    override val _passthroughFields: immutable$Map[Short, TFieldBlob])
  extends EncryptionSummary {

    /**
     * Writing to a LazyTProtocol copies the original bytes from _start_offset up to _end_offset
     * unchanged, including any passthrough fields. Any other protocol falls back to the trait's
     * field-by-field write.
     */
    override def write(_oprot: TProtocol): Unit = {
      _oprot match {
        case i: LazyTProtocol => i.writeRaw(_buf, _start_offset, _end_offset - _start_offset)
        case _ => super.write(_oprot)
      }
    }

    /**
     * Decoded from the shared buffer on first access and then cached. The -1 offset set by
     * lazyDecode when field 4 was absent yields None.
     */
    lazy val statusMsg: Option[String] =
      if (statusMsgOffset == -1)
        None
      else {
        Some(_proto.decodeString(_buf, statusMsgOffset))
      }
    /**
     * Same scheme for field 1: -1 means absent, otherwise the string is decoded once from its
     * recorded offset.
     */
    lazy val encryptionStat: Option[String] =
      if (encryptionStatOffset == -1)
        None
      else {
        Some(_proto.decodeString(_buf, encryptionStatOffset))
      }

    /**
     * Caches the hash code in a lazy val. This is safe here because instances
     * are only built from serialized data and hold no mutable references.
     */
    override lazy val hashCode = super.hashCode
  }

  /**
   * This Proxy trait allows you to extend the EncryptionSummary trait with additional state or
   * behavior and implement the read-only methods from EncryptionSummary using an underlying
   * instance.
   */
  trait Proxy extends EncryptionSummary {
    /**
     * The implementor supplies this instance, and every field accessor below reads from it.
     */
    protected def _underlying_EncryptionSummary: EncryptionSummary
    override def version: Int = _underlying_EncryptionSummary.version
    override def processState: Option[EncryptionProcessState] = _underlying_EncryptionSummary.processState
    override def statusMsg: Option[String] = _underlying_EncryptionSummary.statusMsg
    override def ddlInfo: Option[Map[String, DdlInfo]] = _underlying_EncryptionSummary.ddlInfo
    override def encryptionStat: Option[String] = _underlying_EncryptionSummary.encryptionStat
    /**
     * Passthrough fields are forwarded too, so a proxy writes and compares the underlying
     * instance's unknown fields.
     */
    override def _passthroughFields = _underlying_EncryptionSummary._passthroughFields
  }
}

/**
 * Common read-only view shared by Immutable, LazyImmutable and Proxy. It carries serialization,
 * field-level get/set/unset, copy, and equality over the five product elements plus passthrough
 * fields.
 */
trait EncryptionSummary
  extends ThriftStruct
  with Product5[Int, Option[EncryptionProcessState], Option[String], Option[Map[String, DdlInfo]], Option[String]]
  with HasThriftStructCodec3[EncryptionSummary]
  with java.io.Serializable
{
  import EncryptionSummary._

  def version: Int
  def processState: Option[EncryptionProcessState]
  def statusMsg: Option[String]
  def ddlInfo: Option[Map[String, DdlInfo]]
  def encryptionStat: Option[String]

  /**
   * Default for implementations that keep no unknown fields. Immutable and LazyImmutable override
   * it with their constructor value.
   */
  def _passthroughFields: immutable$Map[Short, TFieldBlob] = immutable$Map.empty

  /**
   * Product order puts version first and encryptionStat (field id 1) last. equals, hashCode,
   * toString and toTuple all follow this order.
   */
  def _1 = version
  def _2 = processState
  def _3 = statusMsg
  def _4 = ddlInfo
  def _5 = encryptionStat

  def toTuple: scala.Tuple5[Int, Option[EncryptionProcessState], Option[String], Option[Map[String, DdlInfo]], Option[String]] = {
    (
      version,
      processState,
      statusMsg,
      ddlInfo,
      encryptionStat
    )
  }

  /**
   * Returns a blob for one field id. A passthrough entry comes first; otherwise a present known
   * field's value is encoded, without a field header, in TCompactProtocol into a fresh memory
   * buffer. An absent optional field or an unknown id gives None.
   */
  def getFieldBlob(_fieldId: Short): Option[TFieldBlob] = {
    // Both values are lazy, so the buffer and protocol are created only when a known field is
    // actually encoded.
    lazy val _buff = new TMemoryBuffer(32)
    lazy val _oprot = new TCompactProtocol(_buff)
    _passthroughFields.get(_fieldId) match {
      case blob: Some[TFieldBlob] => blob
      case None => {
        val _fieldOpt: Option[TField] = _fieldId match {
          // Version is always present, so id 2 always produces a blob.
          case 2 =>
            if (true) {
              writeVersionValue(version, _oprot)
              Some(EncryptionSummary.VersionField)
            } else {
              None
            }
          // Uses the ENUM descriptor here, although write uses the I32 one.
          case 3 =>
            if (processState.isDefined) {
              writeProcessStateValue(processState.get, _oprot)
              Some(EncryptionSummary.ProcessStateField)
            } else {
              None
            }
          case 4 =>
            if (statusMsg.isDefined) {
              writeStatusMsgValue(statusMsg.get, _oprot)
              Some(EncryptionSummary.StatusMsgField)
            } else {
              None
            }
          case 5 =>
            if (ddlInfo.isDefined) {
              writeDdlInfoValue(ddlInfo.get, _oprot)
              Some(EncryptionSummary.DdlInfoField)
            } else {
              None
            }
          case 1 =>
            if (encryptionStat.isDefined) {
              writeEncryptionStatValue(encryptionStat.get, _oprot)
              Some(EncryptionSummary.EncryptionStatField)
            } else {
              None
            }
          case _ => None
        }
          _fieldOpt match {
            case Some(_field) =>
              // The blob pairs the chosen descriptor with the buffer's array, and that array is
              // passed on without a copy.
              Some(TFieldBlob(_field, Buf.ByteArray.Owned(_buff.getArray())))
            case None =>
              None
         }
      }
    }
  }

  /**
   * Ids with no blob are dropped. A repeated id gives a single map entry.
   */
  def getFieldBlobs(ids: TraversableOnce[Short]): immutable$Map[Short, TFieldBlob] =
    (ids flatMap { id => getFieldBlob(id) map (id -> _) }).toMap

  /**
   * Decodes the blob's value with the same read helper that the decoders use and returns a new
   * Immutable with that one field replaced. An id outside 1 to 5 is added to, or replaces, the
   * passthrough entry with the same id, and the receiver is left unchanged.
   */
  def setField(_blob: TFieldBlob): EncryptionSummary = {
    var version: Int = this.version
    var processState: Option[EncryptionProcessState] = this.processState
    var statusMsg: Option[String] = this.statusMsg
    var ddlInfo: Option[Map[String, DdlInfo]] = this.ddlInfo
    var encryptionStat: Option[String] = this.encryptionStat
    var _passthroughFields = this._passthroughFields
    _blob.id match {
      case 2 => {
        version = readVersionValue(_blob.read)
      }
      case 3 => {
        processState = Some(readProcessStateValue(_blob.read))
      }
      case 4 => {
        statusMsg = Some(readStatusMsgValue(_blob.read))
      }
      case 5 => {
        ddlInfo = Some(readDdlInfoValue(_blob.read))
      }
      case 1 => {
        encryptionStat = Some(readEncryptionStatValue(_blob.read))
      }
      // Adding to an immutable map makes a new map, so the receiver's _passthroughFields is not
      // affected.
      case _ => { _passthroughFields += (_blob.id -> _blob) }
    }
    new Immutable(
      version,
      processState,
      statusMsg,
      ddlInfo,
      encryptionStat,
      _passthroughFields
    )
  }

  /**
   * Returns a new Immutable with the given field cleared and any passthrough entry for that id
   * removed. For an id matching nothing, the result equals the receiver.
   */
  def unsetField(_fieldId: Short): EncryptionSummary = {
    var version: Int = this.version
    var processState: Option[EncryptionProcessState] = this.processState
    var statusMsg: Option[String] = this.statusMsg
    var ddlInfo: Option[Map[String, DdlInfo]] = this.ddlInfo
    var encryptionStat: Option[String] = this.encryptionStat

    _fieldId match {
      case 2 => {
        // The required version cannot be absent, so unsetting it restores the default of 1.
        version = 1
      }
      case 3 => {
        processState = None
      }
      case 4 => {
        statusMsg = None
      }
      case 5 => {
        ddlInfo = None
      }
      case 1 => {
        encryptionStat = None
      }
      case _ =>
    }
    new Immutable(
      version,
      processState,
      statusMsg,
      ddlInfo,
      encryptionStat,
      this._passthroughFields - _fieldId
    )
  }

  /**
   * Unsets the version field of this struct.
   */
  def unsetVersion: EncryptionSummary = unsetField(2)

  /**
   * Unsets the processState field of this struct.
   */
  def unsetProcessState: EncryptionSummary = unsetField(3)

  /**
   * Unsets the statusMsg field of this struct.
   */
  def unsetStatusMsg: EncryptionSummary = unsetField(4)

  /**
   * Unsets the ddlInfo field of this struct.
   */
  def unsetDdlInfo: EncryptionSummary = unsetField(5)

  /**
   * Unsets the encryptionStat field of this struct.
   */
  def unsetEncryptionStat: EncryptionSummary = unsetField(1)

  /**
   * Writes version always, then each present optional field in the order 3, 4, 5, 1, then every
   * passthrough blob, then STOP. The validate call is a no-op for this struct.
   */
  override def write(_oprot: TProtocol): Unit = {
    EncryptionSummary.validate(this)
    _oprot.writeStructBegin(Struct)
    writeVersionField(version, _oprot)
    if (processState.isDefined) writeProcessStateField(processState.get, _oprot)
    if (statusMsg.isDefined) writeStatusMsgField(statusMsg.get, _oprot)
    if (ddlInfo.isDefined) writeDdlInfoField(ddlInfo.get, _oprot)
    if (encryptionStat.isDefined) writeEncryptionStatField(encryptionStat.get, _oprot)
    if (_passthroughFields.nonEmpty) {
      // Passthrough blobs are written in the map's iteration order after all known fields, not
      // merged by id.
      _passthroughFields.values.foreach { _.write(_oprot) }
    }
    _oprot.writeFieldStop()
    _oprot.writeStructEnd()
  }

  /**
   * Any argument left out keeps the receiver's value, passthrough fields included, and the result
   * is always an Immutable.
   */
  def copy(
    version: Int = this.version,
    processState: Option[EncryptionProcessState] = this.processState,
    statusMsg: Option[String] = this.statusMsg,
    ddlInfo: Option[Map[String, DdlInfo]] = this.ddlInfo,
    encryptionStat: Option[String] = this.encryptionStat,
    _passthroughFields: immutable$Map[Short, TFieldBlob] = this._passthroughFields
  ): EncryptionSummary =
    new Immutable(
      version,
      processState,
      statusMsg,
      ddlInfo,
      encryptionStat,
      _passthroughFields
    )

  override def canEqual(other: Any): Boolean = other.isInstanceOf[EncryptionSummary]

  /**
   * Compares the five product elements pairwise, in order.
   */
  private def _equals(x: EncryptionSummary, y: EncryptionSummary): Boolean =
      x.productArity == y.productArity &&
      x.productIterator.sameElements(y.productIterator)

  /**
   * Two instances are equal only if their known fields and their passthrough maps are both equal,
   * so a difference in unknown fields alone makes them unequal.
   */
  override def equals(other: Any): Boolean =
    canEqual(other) &&
      _equals(this, other.asInstanceOf[EncryptionSummary]) &&
      _passthroughFields == other.asInstanceOf[EncryptionSummary]._passthroughFields

  /**
   * The hash covers the product elements only and leaves out passthrough fields. Equal instances
   * still get equal hashes, because equality also needs matching product elements.
   */
  override def hashCode: Int = _root_.scala.runtime.ScalaRunTime._hashCode(this)

  /**
   * Prints productPrefix followed by the five elements in product order.
   */
  override def toString: String = _root_.scala.runtime.ScalaRunTime._toString(this)


  override def productArity: Int = 5

  /**
   * Valid indices run from 0 to 4 in product order, so index 4 is encryptionStat (field id 1). Any
   * other index throws IndexOutOfBoundsException.
   */
  override def productElement(n: Int): Any = n match {
    case 0 => this.version
    case 1 => this.processState
    case 2 => this.statusMsg
    case 3 => this.ddlInfo
    case 4 => this.encryptionStat
    case _ => throw new IndexOutOfBoundsException(n.toString)
  }

  override def productPrefix: String = "EncryptionSummary"

  /**
   * Every implementation uses the companion as its codec, so encoding and decoding go through the
   * same decode dispatch.
   */
  def _codec: com.twitter.scrooge.ThriftStructCodec3[EncryptionSummary] = EncryptionSummary
}
