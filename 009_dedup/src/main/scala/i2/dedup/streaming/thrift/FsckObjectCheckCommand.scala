/*
 * Defines the Thrift codec and value type for a struct with two required fields: a string oid (id
 * 1) and an enum cmd (id 2). Decoding goes through decode. For a LazyTProtocol it uses lazyDecode,
 * which keeps oid as an offset into the input buffer and decodes it on first access; for any other
 * protocol it uses eagerDecode. Both decoders reject wrong wire types and missing required fields,
 * and they keep unknown field ids as passthrough blobs. Encoding runs through the trait's write,
 * which validates first and then emits oid, cmd, the passthrough blobs and a stop field. setField,
 * unsetField and copy each return a new Immutable instead of changing the receiver.
 */
package i2.dedup.streaming.thrift

import com.twitter.io.Buf
import com.twitter.scrooge.{LazyTProtocol, TFieldBlob, ThriftStruct, ThriftStructCodec3, ThriftStructMetaData}
import org.apache.thrift.protocol._
import org.apache.thrift.transport.TMemoryBuffer
import scala.collection.mutable.Builder

object FsckObjectCheckCommand extends com.twitter.scrooge.ThriftStructCodec3[FsckObjectCheckCommand] with Serializable {

  /**
   * Both decoders share this map when no unknown ids were read, so the common case allocates no
   * builder.
   */
  val NoPassthroughFields = Map.empty[Short, TFieldBlob]

  val Struct = new TStruct("FsckObjectCheckCommand")
  val OidField = new TField("oid", TType.STRING, 1)
  val OidFieldManifest = implicitly[Manifest[String]]
  /**
   * There are two descriptors for id 2. CmdField declares ENUM and is the one reported by
   * fieldInfos and getFieldBlob. CmdFieldI32 is what writeCmdField emits, because the enum goes on
   * the wire as its i32 value. The decoders accept either I32 or ENUM for this id.
   */
  val CmdField = new TField("cmd", TType.ENUM, 2)
  val CmdFieldI32 = new TField("cmd", TType.I32, 2)

  val CmdFieldManifest = implicitly[Manifest[FsckObjectCheckCommandEnum]]

  /**
   * Field information in declaration order.
   */
  lazy val fieldInfos: scala.List[com.twitter.scrooge.ThriftStructFieldInfo] = scala.List[com.twitter.scrooge.ThriftStructFieldInfo](
    new com.twitter.scrooge.ThriftStructFieldInfo(
      OidField,
      false,
      true,
      OidFieldManifest,
      None,
      None,
      Map.empty,
      Map.empty,
      None, None
    ),
    new com.twitter.scrooge.ThriftStructFieldInfo(
      CmdField,
      false,
      true,
      CmdFieldManifest,
      None,
      None,
      Map.empty,
      Map.empty,
      None, None
    )
  )

  lazy val structAnnotations: Map[String, String] =
    Map.empty[String, String]

  /**
   * Throws TProtocolException when either required field is null. write calls this before emitting
   * anything, so an instance from unsetOid or unsetCmd cannot be serialized.
   */
  def validate(_item: FsckObjectCheckCommand): Unit = {
    if (_item.oid == null) throw new TProtocolException("Required field oid cannot be null")
    if (_item.cmd == null) throw new TProtocolException("Required field cmd cannot be null")
  }

  /**
   * Keeps only oid and cmd and drops every passthrough blob. For a LazyImmutable source, reading
   * original.oid here forces its lazy string decode.
   */
  def withoutPassthroughFields(original: FsckObjectCheckCommand): FsckObjectCheckCommand =
    new Immutable(
      original.oid,
      original.cmd
    )

  override def encode(_item: FsckObjectCheckCommand, _oproto: TProtocol) { _item.write(_oproto) }

  /**
   * Fields may arrive in any order. For oid, only the offset of the string in the buffer is
   * recorded and its bytes are skipped, while cmd is decoded at once. The offset taken before
   * readStructBegin and the offset after readStructEnd bound the whole struct's bytes, which
   * LazyImmutable.write later copies out verbatim.
   */
  private[this] def lazyDecode(_iprot: LazyTProtocol): FsckObjectCheckCommand = {

    // A value of -1 means no oid was seen. LazyImmutable would map it to null, but the
    // required-field check below throws before such an instance is built.
    var _oidOffset: Int = -1
    var _got_oid = false
    var _cmd: FsckObjectCheckCommandEnum = null
    var _got_cmd = false
    var _passthroughFields: Builder[(Short, TFieldBlob), Map[Short, TFieldBlob]] = null
    var _done = false
    val _start_offset = _iprot.offset

    _iprot.readStructBegin()
    while (!_done) {
      val _field = _iprot.readFieldBegin()
      if (_field.`type` == TType.STOP) {
        _done = true
      } else {
        _field.id match {
          case 1 => { // oid
            _field.`type` match {
              case TType.STRING => {
                // offsetSkipString moves past the string and returns where it starts; decodeString
                // reads it later from that position.
                _oidOffset = _iprot.offsetSkipString
                _got_oid = true
              }
              case _actualType => {
                val _expectedType = TType.STRING
                throw new TProtocolException(
                  "Received wrong type for field 'oid' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
              }
            }
          }
          case 2 => { // cmd
            _field.`type` match {
              // Either wire type is read as an i32 and converted through readCmdValue.
              case TType.I32 | TType.ENUM => {
                _cmd = readCmdValue(_iprot)
                _got_cmd = true
              }
              case _actualType => {
                val _expectedType = TType.ENUM
                throw new TProtocolException(
                  "Received wrong type for field 'cmd' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
              }
            }
          }
          // Unknown ids are kept as raw blobs so re-encoding carries them through. If an id
          // repeats, the later blob replaces the earlier one in the resulting map.
          case _ => {
            if (_passthroughFields == null)
              _passthroughFields = Map.newBuilder[Short, TFieldBlob]
            _passthroughFields += (_field.id -> TFieldBlob.read(_field, _iprot))
          }
        }
        _iprot.readFieldEnd()
      }
    }
    _iprot.readStructEnd()

    // The presence checks run only after the stop field and readStructEnd, so a missing field is
    // reported once the struct has been fully consumed.
    if (!_got_oid) throw new TProtocolException("Required field 'oid' was not found in serialized data for struct FsckObjectCheckCommand")
    if (!_got_cmd) throw new TProtocolException("Required field 'cmd' was not found in serialized data for struct FsckObjectCheckCommand")
    // The end offset is read after readStructEnd, so the saved range covers the stop byte too. For
    // example, a struct starting at 10 and ending at 42 keeps 32 bytes for the raw write.
    new LazyImmutable(
      _iprot,
      _iprot.buffer,
      _start_offset,
      _iprot.offset,
      _oidOffset,
      _cmd,
      if (_passthroughFields == null)
        NoPassthroughFields
      else
        _passthroughFields.result()
    )
  }

  /**
   * Dispatches on the runtime protocol class: only a LazyTProtocol gets the offset-based decode,
   * and every other protocol is decoded eagerly.
   */
  override def decode(_iprot: TProtocol): FsckObjectCheckCommand =
    _iprot match {
      case i: LazyTProtocol => lazyDecode(i)
      case i => eagerDecode(i)
    }

  /**
   * Runs the same field loop as lazyDecode but reads oid into a String immediately and builds a
   * plain Immutable.
   */
  private[thrift] def eagerDecode(_iprot: TProtocol): FsckObjectCheckCommand = {
    var oid: String = null
    var _got_oid = false
    var cmd: FsckObjectCheckCommandEnum = null
    var _got_cmd = false
    var _passthroughFields: Builder[(Short, TFieldBlob), Map[Short, TFieldBlob]] = null
    var _done = false

    _iprot.readStructBegin()
    while (!_done) {
      val _field = _iprot.readFieldBegin()
      if (_field.`type` == TType.STOP) {
        _done = true
      } else {
        _field.id match {
          case 1 => { // oid
            _field.`type` match {
              case TType.STRING => {
                oid = readOidValue(_iprot)
                _got_oid = true
              }
              case _actualType => {
                val _expectedType = TType.STRING
                throw new TProtocolException(
                  "Received wrong type for field 'oid' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
              }
            }
          }
          case 2 => { // cmd
            _field.`type` match {
              case TType.I32 | TType.ENUM => {
                cmd = readCmdValue(_iprot)
                _got_cmd = true
              }
              case _actualType => {
                val _expectedType = TType.ENUM
                throw new TProtocolException(
                  "Received wrong type for field 'cmd' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
              }
            }
          }
          case _ => {
            if (_passthroughFields == null)
              _passthroughFields = Map.newBuilder[Short, TFieldBlob]
            _passthroughFields += (_field.id -> TFieldBlob.read(_field, _iprot))
          }
        }
        _iprot.readFieldEnd()
      }
    }
    _iprot.readStructEnd()

    if (!_got_oid) throw new TProtocolException("Required field 'oid' was not found in serialized data for struct FsckObjectCheckCommand")
    if (!_got_cmd) throw new TProtocolException("Required field 'cmd' was not found in serialized data for struct FsckObjectCheckCommand")
    new Immutable(
      oid,
      cmd,
      if (_passthroughFields == null)
        NoPassthroughFields
      else
        _passthroughFields.result()
    )
  }

  /**
   * Builds an Immutable with no passthrough fields. Nulls are not checked here, only later by
   * validate when writing.
   */
  def apply(
    oid: String,
    cmd: FsckObjectCheckCommandEnum
  ): FsckObjectCheckCommand = new Immutable(
    oid,
    cmd
  )

  /**
   * Always returns Some, so an extractor match succeeds for any instance, even one with null
   * fields.
   */
  def unapply(_item: FsckObjectCheckCommand): Option[(String, FsckObjectCheckCommandEnum)] = Some(_item.toTuple)

  @inline private[thrift] def readOidValue(_iprot: TProtocol): String = {
    _iprot.readString()
  }

  @inline private def writeOidField(oid_item: String, _oprot: TProtocol) {
    _oprot.writeFieldBegin(OidField)
    writeOidValue(oid_item, _oprot)
    _oprot.writeFieldEnd()
  }

  @inline private def writeOidValue(oid_item: String, _oprot: TProtocol) {
    _oprot.writeString(oid_item)
  }

  /**
   * Reads an i32 and maps it through FsckObjectCheckCommandEnum.getOrUnknown.
   */
  @inline private[thrift] def readCmdValue(_iprot: TProtocol): FsckObjectCheckCommandEnum = {
    FsckObjectCheckCommandEnum.getOrUnknown(_iprot.readI32())
  }

  /**
   * The header uses CmdFieldI32, so the wire type is I32 even though fieldInfos declares ENUM.
   */
  @inline private def writeCmdField(cmd_item: FsckObjectCheckCommandEnum, _oprot: TProtocol) {
    _oprot.writeFieldBegin(CmdFieldI32)
    writeCmdValue(cmd_item, _oprot)
    _oprot.writeFieldEnd()
  }

  @inline private def writeCmdValue(cmd_item: FsckObjectCheckCommandEnum, _oprot: TProtocol) {
    _oprot.writeI32(cmd_item.value)
  }

  /**
   * Codec for the Immutable class. Encoding goes to the item's own write, and decode and metaData
   * go to the outer object, so decoding makes the same lazy or eager choice.
   */
  object Immutable extends com.twitter.scrooge.ThriftStructCodec3[FsckObjectCheckCommand] with Serializable {
    override def encode(_item: FsckObjectCheckCommand, _oproto: TProtocol) { _item.write(_oproto) }
    override def decode(_iprot: TProtocol): FsckObjectCheckCommand = FsckObjectCheckCommand.decode(_iprot)
    override lazy val metaData: ThriftStructMetaData[FsckObjectCheckCommand] = FsckObjectCheckCommand.metaData
  }

  /**
   * The default read-only implementation of FsckObjectCheckCommand.  You typically should not need to
   * directly reference this class; instead, use the FsckObjectCheckCommand.apply method to construct
   * new instances.
   */
  class Immutable(
      val oid: String,
      val cmd: FsckObjectCheckCommandEnum,
      override val _passthroughFields: Map[Short, TFieldBlob])
    extends FsckObjectCheckCommand {
    /**
     * Fills in an empty passthrough map; apply and withoutPassthroughFields build instances
     * through this constructor.
     */
    def this(
      oid: String,
      cmd: FsckObjectCheckCommandEnum
    ) = this(
      oid,
      cmd,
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
      oidOffset: Int,
      val cmd: FsckObjectCheckCommandEnum,
      override val _passthroughFields: Map[Short, TFieldBlob])
    extends FsckObjectCheckCommand {

    /**
     * On a LazyTProtocol, this copies the original serialized bytes between the saved offsets
     * instead of re-encoding, so validate is not run and the bytes hold whatever unknown fields
     * the input had. Any other protocol falls back to the trait's field-by-field write.
     */
    override def write(_oprot: TProtocol): Unit = {
      _oprot match {
        case i: LazyTProtocol => i.writeRaw(_buf, _start_offset, _end_offset - _start_offset)
        case _ => super.write(_oprot)
      }
    }

    /**
     * Decoded from the backing array on first access and cached afterwards. The bytes at oidOffset
     * must still be unchanged when that first read happens.
     */
    lazy val oid: String =
      if (oidOffset == -1)
        null
      else {
        _proto.decodeString(_buf, oidOffset)
      }

    /**
     * Overrides the super hash code to cache it in a lazy val rather than recompute it.
     */
    override lazy val hashCode: Int = super.hashCode
  }

  /**
   * This Proxy trait allows you to extend the FsckObjectCheckCommand trait with additional state or
   * behavior and implement the read-only methods from FsckObjectCheckCommand using an underlying
   * instance.
   */
  trait Proxy extends FsckObjectCheckCommand {
    /**
     * Implementers supply this instance, and oid, cmd and the passthrough fields are forwarded to
     * it. write, equals, copy and the rest come from the trait and use those forwarded values.
     */
    protected def _underlying_FsckObjectCheckCommand: FsckObjectCheckCommand
    override def oid: String = _underlying_FsckObjectCheckCommand.oid
    override def cmd: FsckObjectCheckCommandEnum = _underlying_FsckObjectCheckCommand.cmd
    override def _passthroughFields = _underlying_FsckObjectCheckCommand._passthroughFields
  }
}

/**
 * Read-only view of the struct as a Product2 of (oid, cmd). Equality, hashing, toString and the
 * tuple accessors are all built from those two elements.
 */
trait FsckObjectCheckCommand
  extends ThriftStruct
  with scala.Product2[String, FsckObjectCheckCommandEnum]
  with com.twitter.scrooge.HasThriftStructCodec3[FsckObjectCheckCommand]
  with java.io.Serializable
{
  import FsckObjectCheckCommand._

  def oid: String
  def cmd: FsckObjectCheckCommandEnum

  /**
   * Empty by default. Immutable and LazyImmutable override it with the map gathered at decode time
   * or supplied through setField and copy.
   */
  def _passthroughFields: Map[Short, TFieldBlob] = Map.empty

  def _1: String = oid
  def _2: FsckObjectCheckCommandEnum = cmd

  def toTuple: _root_.scala.Tuple2[String, FsckObjectCheckCommandEnum] = {
    (
      oid,
      cmd
    )
  }

  /**
   * Returns the stored passthrough blob for the id if there is one. Otherwise, for id 1 or 2 with
   * a non-null value, it encodes just the value with TCompactProtocol into a fresh buffer and
   * wraps it with that field's header. Other ids and null values give None. The buffer and
   * protocol are lazy, so they are created only when a known field is encoded.
   */
  def getFieldBlob(_fieldId: Short): _root_.scala.Option[TFieldBlob] = {
    lazy val _buff = new TMemoryBuffer(32)
    lazy val _oprot = new TCompactProtocol(_buff)
    _passthroughFields.get(_fieldId) match {
      case _root_.scala.Some(_blob) => _root_.scala.Some(_blob)
      case _root_.scala.None => {
        val _fieldOpt: _root_.scala.Option[TField] =
          _fieldId match {
            case 1 =>
              if (oid ne null) {
                writeOidValue(oid, _oprot)
                _root_.scala.Some(FsckObjectCheckCommand.OidField)
              }
              else _root_.scala.None
            case 2 =>
              if (cmd ne null) {
                writeCmdValue(cmd, _oprot)
                _root_.scala.Some(FsckObjectCheckCommand.CmdField)
              }
              else _root_.scala.None
            case _ => _root_.scala.None
          }
        _fieldOpt match {
          case _root_.scala.Some(_field) =>
            _root_.scala.Some(TFieldBlob(_field, Buf.ByteArray.Owned(_buff.getArray())))
          case _root_.scala.None =>
            _root_.scala.None
        }
      }
    }
  }

  /**
   * Ids that yield no blob are left out, and repeated ids collapse to one entry.
   */
  def getFieldBlobs(ids: TraversableOnce[Short]): Map[Short, TFieldBlob] =
    (ids flatMap { id => getFieldBlob(id) map (id -> _) }).toMap

  /**
   * For ids 1 and 2, the blob's payload is read as the field's new value. Any other id is added as
   * a passthrough entry or replaces one with the same id. The result is always an Immutable, so a
   * lazy source has its oid decoded here.
   */
  def setField(_blob: TFieldBlob): FsckObjectCheckCommand = {
    var oid: String = this.oid
    var cmd: FsckObjectCheckCommandEnum = this.cmd
    var _passthroughFields = this._passthroughFields
    _blob.id match {
      case 1 =>
        oid = readOidValue(_blob.read)
      case 2 =>
        cmd = readCmdValue(_blob.read)
      case _ => _passthroughFields += (_blob.id -> _blob)
    }
    new Immutable(
      oid,
      cmd,
      _passthroughFields
    )
  }

  /**
   * Clears oid or cmd to null for ids 1 and 2. For every id it also removes a passthrough entry
   * with that id. A result with a cleared required field fails validate when written.
   */
  def unsetField(_fieldId: Short): FsckObjectCheckCommand = {
    var oid: String = this.oid
    var cmd: FsckObjectCheckCommandEnum = this.cmd

    _fieldId match {
      case 1 => oid = null
      case 2 => cmd = null
      case _ =>
    }
    new Immutable(
      oid,
      cmd,
      _passthroughFields - _fieldId
    )
  }

  def unsetOid: FsckObjectCheckCommand = unsetField(1)

  def unsetCmd: FsckObjectCheckCommand = unsetField(2)


  /**
   * Writes in this order: validate, struct header, oid, cmd, the passthrough blobs in the map's
   * iteration order, then the stop field.
   */
  override def write(_oprot: TProtocol): Unit = {
    FsckObjectCheckCommand.validate(this)
    _oprot.writeStructBegin(Struct)
    if (oid ne null) writeOidField(oid, _oprot)
    if (cmd ne null) writeCmdField(cmd, _oprot)
    if (_passthroughFields.nonEmpty) {
      _passthroughFields.values.foreach { _.write(_oprot) }
    }
    _oprot.writeFieldStop()
    _oprot.writeStructEnd()
  }

  /**
   * Parameters default to the current values. The result is always an Immutable, so a lazy
   * instance loses its raw-byte write path.
   */
  def copy(
    oid: String = this.oid,
    cmd: FsckObjectCheckCommandEnum = this.cmd,
    _passthroughFields: Map[Short, TFieldBlob] = this._passthroughFields
  ): FsckObjectCheckCommand =
    new Immutable(
      oid,
      cmd,
      _passthroughFields
    )

  override def canEqual(other: Any): Boolean = other.isInstanceOf[FsckObjectCheckCommand]

  /**
   * Compares oid and cmd element by element. Passthrough fields are compared separately in equals.
   */
  private def _equals(x: FsckObjectCheckCommand, y: FsckObjectCheckCommand): Boolean =
      x.productArity == y.productArity &&
      x.productIterator.sameElements(y.productIterator)

  /**
   * canEqual accepts any implementation, so an Immutable and a LazyImmutable with the same content
   * are equal. Passthrough maps also take part, so the same oid and cmd with different unknown
   * fields compare unequal.
   */
  override def equals(other: Any): Boolean =
    canEqual(other) &&
      _equals(this, other.asInstanceOf[FsckObjectCheckCommand]) &&
      _passthroughFields == other.asInstanceOf[FsckObjectCheckCommand]._passthroughFields

  /**
   * Hashes only the product elements, oid and cmd. Because passthrough fields are left out, equal
   * instances still hash the same.
   */
  override def hashCode(): Int = _root_.scala.runtime.ScalaRunTime._hashCode(this)

  override def toString(): String = _root_.scala.runtime.ScalaRunTime._toString(this)


  override def productArity: Int = 2

  /**
   * Index 0 is oid and 1 is cmd, matching _1 and _2; any other index throws.
   */
  override def productElement(n: Int): Any = n match {
    case 0 => this.oid
    case 1 => this.cmd
    case _ => throw new IndexOutOfBoundsException(n.toString)
  }

  override def productPrefix: String = "FsckObjectCheckCommand"

  /**
   * Points back to the companion, so generic code reaches the same decode and metadata as
   * FsckObjectCheckCommand itself.
   */
  def _codec: ThriftStructCodec3[FsckObjectCheckCommand] = FsckObjectCheckCommand
}
