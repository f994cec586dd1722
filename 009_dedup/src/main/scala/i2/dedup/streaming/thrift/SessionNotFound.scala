/*
 * Carries an exception holding a single Int connection id, conid (field 1), as a Thrift struct
 * that can be thrown as a Thrift exception. The companion codec decodes it from any TProtocol,
 * keeping unrecognised field ids as raw passthrough blobs, and the instance's write encodes conid
 * first, then those blobs, so unknown fields survive a decode/encode round trip. The instance
 * methods getFieldBlob, setField and unsetField read or replace one field by id and return new
 * instances. Equality compares conid and the passthrough map.
 */
package i2.dedup.streaming.thrift

import com.twitter.finagle.SourcedException
import com.twitter.io.Buf
import com.twitter.scrooge.{
  HasThriftStructCodec3, TFieldBlob, ThriftException, ThriftStruct, ThriftStructCodec3, ThriftStructFieldInfo}

import org.apache.thrift.protocol._
import org.apache.thrift.transport.TMemoryBuffer
import scala.collection.immutable.{Map => ImmutableMap}
import scala.collection.mutable.Builder
import scala.collection.Map


object SessionNotFound extends ThriftStructCodec3[SessionNotFound] with Serializable {
  val NoPassthroughFields = ImmutableMap.empty[Short, TFieldBlob]
  val Struct = new TStruct("SessionNotFound")
  val ConidField = new TField("conid", TType.I32, 1)
  val ConidFieldManifest = implicitly[Manifest[Int]]

  /**
   * Field information in declaration order.
   */
  lazy val fieldInfos: scala.List[ThriftStructFieldInfo] = scala.List[ThriftStructFieldInfo](
    new ThriftStructFieldInfo(
      ConidField,
      false,
      false,
      ConidFieldManifest,
      _root_.scala.None,
      _root_.scala.None,
      ImmutableMap.empty[String, String],
      ImmutableMap.empty[String, String],
      _root_.scala.None, None
    )
  )

  lazy val structAnnotations: ImmutableMap[String, String] =
    ImmutableMap.empty[String, String]

  /**
   * Checks that all required fields are non-null.
   */
  def validate(_item: SessionNotFound) {
  }

  /**
   * Rebuilds the instance from conid alone, so every passthrough blob is dropped.
   */
  def withoutPassthroughFields(original: SessionNotFound): SessionNotFound =
    new SessionNotFound(
      conid =
        {
          val field = original.conid
          field
        }
    )

  override def encode(_item: SessionNotFound, _oproto: TProtocol) {
    _item.write(_oproto)
  }

  /**
   * Fields are read until STOP, so a missing conid stays 0, and a repeated field 1 keeps its last
   * value. For example, field 1 as I32 7 followed by an unknown field 5 yields conid 7 with
   * passthrough {5 -> blob}.
   */
  override def decode(_iprot: TProtocol): SessionNotFound = {
    var conid: _root_.scala.Int = 0
    // Stays null until the first unknown field, so the common case returns the shared empty map
    // without allocating a builder.
    var _passthroughFields: Builder[(Short, TFieldBlob), ImmutableMap[Short, TFieldBlob]] = null
    var _done = false
    _iprot.readStructBegin()
    while (!_done) {
      val _field = _iprot.readFieldBegin()
      if (_field.`type` == TType.STOP) {
        _done = true
      } else {
        _field.id match {
          case 1 => { /* conid */
            _field.`type` match {
              case _root_.org.apache.thrift.protocol.TType.I32 => {
                conid = readConidValue(_iprot)
              }
              case _actualType => {
                val _expectedType = TType.I32
                // Any type other than I32 under id 1 aborts the whole decode rather than skipping
                // the field.
                throw new TProtocolException(
                  "Received wrong type for field 'conid' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
              }
            }
          }
          case _ => { /* else => skip */
            if (_passthroughFields == null)
              _passthroughFields = ImmutableMap.newBuilder[Short, TFieldBlob]
            // TFieldBlob.read consumes the field's bytes so the loop stays aligned with the
            // stream. A later blob with the same id replaces an earlier one in the resulting map.
            _passthroughFields += (_field.id -> TFieldBlob.read(_field, _iprot))
          }
        }
        _iprot.readFieldEnd()
      }
    }
    _iprot.readStructEnd()
    new SessionNotFound(
      conid,
      if (_passthroughFields == null)
        NoPassthroughFields
      else
        _passthroughFields.result()
    )
  }

  /**
   * Uses 0, the same value decode falls back to when field 1 is absent.
   */
  lazy val unsafeEmpty: SessionNotFound = SessionNotFound(0)

  def apply(
    conid: _root_.scala.Int
  ): SessionNotFound =
    new SessionNotFound(
      conid
    )

  def unapply(_item: SessionNotFound): _root_.scala.Option[_root_.scala.Int] = _root_.scala.Some(_item.conid)


  @inline private[thrift] def readConidValue(_iprot: TProtocol): _root_.scala.Int = {
    _iprot.readI32()
  }

  @inline private def writeConidField(conid_item: _root_.scala.Int, _oprot: TProtocol) {
    _oprot.writeFieldBegin(ConidField)
    writeConidValue(conid_item, _oprot)
    _oprot.writeFieldEnd()
  }

  @inline private def writeConidValue(conid_item: _root_.scala.Int, _oprot: TProtocol) {
    _oprot.writeI32(conid_item)
  }
}

class SessionNotFound(
    val conid: _root_.scala.Int,
    val _passthroughFields: ImmutableMap[Short, TFieldBlob])
  extends Exception
  with ThriftException
  with SourcedException
  with ThriftStruct
  with scala.Product1[_root_.scala.Int]
  with HasThriftStructCodec3[SessionNotFound]
  with java.io.Serializable
{
  import SessionNotFound._

  def this(
    conid: _root_.scala.Int
  ) = this(
    conid,
    Map.empty
  )

  def _1 = conid

  /**
   * Passthrough blobs win over the typed field. For id 1 only, conid is written with the compact
   * protocol into a lazily created buffer, so the buffer is never allocated for a passthrough hit
   * or an unknown id.
   */
  def getFieldBlob(_fieldId: Short): _root_.scala.Option[TFieldBlob] = {
    lazy val _buff = new TMemoryBuffer(32)
    lazy val _oprot = new TCompactProtocol(_buff)
    _passthroughFields.get(_fieldId) match {
      case blob: Some[TFieldBlob] => blob
      case _root_.scala.None => {
        val _fieldOpt: _root_.scala.Option[TField] =
          _fieldId match {
            case 1 =>
              writeConidValue(conid, _oprot)
              _root_.scala.Some(SessionNotFound.ConidField)
            case _ =>
              _root_.scala.None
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
   * Ids with no blob are dropped, and a repeated id appears once.
   */
  def getFieldBlobs(ids: TraversableOnce[Short]): ImmutableMap[Short, TFieldBlob] =
    (ids flatMap { id => getFieldBlob(id) map { id -> _ } }).toMap

  /**
   * Returns a copy of this instance with the given field blob applied: a known field is
   * decoded into its value, any other id is kept as a passthrough field.
   */
  def setField(_blob: TFieldBlob): SessionNotFound = {
    // These start as copies of the current values, so the returned instance differs only in the
    // field named by the blob.
    var conid: _root_.scala.Int = this.conid
    var _passthroughFields = this._passthroughFields
    _blob.id match {
      case 1 =>
        conid = readConidValue(_blob.read)
      // Adding to the immutable map replaces any earlier blob with this id and leaves this
      // instance unchanged.
      case _ => _passthroughFields += (_blob.id -> _blob)
    }
    new SessionNotFound(
      conid,
      _passthroughFields
    )
  }

  /**
   * Returns a copy of this instance with the given field reset to its default and
   * removed from the passthrough fields.
   */
  def unsetField(_fieldId: Short): SessionNotFound = {
    var conid: _root_.scala.Int = this.conid

    _fieldId match {
      case 1 =>
        // 0 matches the decode default, so an unset conid is indistinguishable from one never
        // sent.
        conid = 0
      case _ =>
    }
    // The id is removed from the passthrough map in every case, so unsetField also discards an
    // unknown field.
    new SessionNotFound(
      conid,
      _passthroughFields - _fieldId
    )
  }

  def unsetConid: SessionNotFound = unsetField(1)


  /**
   * The output order is conid, then each passthrough blob in map iteration order, then STOP. This
   * lets a peer that knows more fields still read them back.
   */
  override def write(_oprot: TProtocol) {
    SessionNotFound.validate(this)
    _oprot.writeStructBegin(Struct)
    writeConidField(conid, _oprot)
    if (_passthroughFields.nonEmpty) {
          _passthroughFields.values.foreach(_.write(_oprot))
    }
    _oprot.writeFieldStop()
    _oprot.writeStructEnd()
  }

  def copy(
    conid: _root_.scala.Int = this.conid,
    _passthroughFields: ImmutableMap[Short, TFieldBlob] = this._passthroughFields
  ): SessionNotFound =
    new SessionNotFound(
      conid,
      _passthroughFields
    )

  override def canEqual(other: Any): Boolean = other.isInstanceOf[SessionNotFound]

  private def _equals(x: SessionNotFound, y: SessionNotFound): Boolean =
      x.productArity == y.productArity &&
      x.productIterator.sameElements(y.productIterator)

  /**
   * Both operands must be SessionNotFound, conid must match through the product elements, and the
   * passthrough maps must be equal.
   */
  override def equals(other: Any): Boolean =
    canEqual(other) &&
      _equals(this, other.asInstanceOf[SessionNotFound]) &&
      _passthroughFields == other.asInstanceOf[SessionNotFound]._passthroughFields

  /**
   * Hashes only the product element conid, so instances that differ only in passthrough fields
   * share a hash while still comparing unequal.
   */
  override def hashCode(): Int = _root_.scala.runtime.ScalaRunTime._hashCode(this)

  override def toString(): String = _root_.scala.runtime.ScalaRunTime._toString(this)


  override def productArity: Int = 1

  /**
   * Index 0 is the only valid element, matching productArity 1.
   */
  override def productElement(n: Int): Any = n match {
    case 0 => this.conid
    case _ => throw new IndexOutOfBoundsException(n.toString())
  }

  override def productPrefix: String = "SessionNotFound"

  // HasThriftStructCodec3
  def _codec: ThriftStructCodec3[SessionNotFound] = SessionNotFound
}
