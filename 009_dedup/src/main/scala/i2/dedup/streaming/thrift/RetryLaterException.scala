/*
 * RetryLaterException is a Thrift exception struct with one optional i32 field, backOffForMs
 * (field id 1), that keeps any other fields it reads. The companion object decodes from a
 * TProtocol field by field until STOP, keeping fields with unknown ids as raw TFieldBlobs. The
 * class writes the known field, then those kept blobs, so unknown data survives a decode and
 * re-encode. Instances are immutable: setField, unsetField and copy each return a new exception.
 * getFieldBlob returns a kept blob or re-serializes field 1 with TCompactProtocol.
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


object RetryLaterException extends ThriftStructCodec3[RetryLaterException] with Serializable {
  /**
   * Shared empty map used when decode meets no unknown field, so no builder is allocated in that
   * common case.
   */
  val NoPassthroughFields = ImmutableMap.empty[Short, TFieldBlob]
  val Struct = new TStruct("RetryLaterException")
  /**
   * Field id 1 with wire type I32; decode and getFieldBlob dispatch on this id.
   */
  val BackOffForMsField = new TField("backOffForMs", TType.I32, 1)
  val BackOffForMsFieldManifest = implicitly[Manifest[Int]]

  /**
   * Field metadata for the single field: its TField, its Int manifest and empty annotation maps.
   */
  lazy val fieldInfos: scala.List[ThriftStructFieldInfo] = scala.List[ThriftStructFieldInfo](
    new ThriftStructFieldInfo(
      BackOffForMsField,
      true,
      false,
      BackOffForMsFieldManifest,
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
   * Called by write before encoding; it has no checks, so it never throws.
   */
  def validate(_item: RetryLaterException): Unit = {
  }

  /**
   * Rebuilds from backOffForMs alone, so every passthrough field is dropped.
   */
  def withoutPassthroughFields(original: RetryLaterException): RetryLaterException =
    new RetryLaterException(
      backOffForMs = original.backOffForMs.map { field => field }
    )

  override def encode(_item: RetryLaterException, _oproto: TProtocol): Unit = {
    _item.write(_oproto)
  }

  /**
   * Loops readFieldBegin until a STOP field. For example, field 1 as I32 value 500 followed by
   * unknown field 7 yields backOffForMs = Some(500) and a passthrough map holding only id 7.
   */
  override def decode(_iprot: TProtocol): RetryLaterException = {
    var backOffForMs: _root_.scala.Option[Int] = _root_.scala.None
    // Stays null until the first unknown field, so the builder is only created when one is
    // actually seen.
    var _passthroughFields: Builder[(Short, TFieldBlob), ImmutableMap[Short, TFieldBlob]] = null
    var _done = false

    _iprot.readStructBegin()
    while (!_done) {
      val _field = _iprot.readFieldBegin()
      if (_field.`type` == TType.STOP) {
        _done = true
      } else {
        _field.id match {
          case 1 => { // backOffForMs
            _field.`type` match {
              // Any wire type other than I32 for id 1 aborts decoding with TProtocolException
              // instead of being skipped.
              case TType.I32 => {
                backOffForMs = _root_.scala.Some(readBackOffForMsValue(_iprot))
              }
              case _actualType => {
                val _expectedType = TType.I32
                throw new TProtocolException(
                  "Received wrong type for field 'backOffForMs' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
              }
            }
          }
          // Unknown ids are read whole into TFieldBlob so write can emit them again; a repeated id
          // replaces its earlier entry once the map is built.
          case _ => {
            if (_passthroughFields == null)
              _passthroughFields = ImmutableMap.newBuilder[Short, TFieldBlob]
            _passthroughFields += (_field.id -> TFieldBlob.read(_field, _iprot))
          }
        }
        // readFieldEnd is only paired with non-STOP fields; the STOP marker has no end call.
        _iprot.readFieldEnd()
      }
    }
    _iprot.readStructEnd()

    new RetryLaterException(
      backOffForMs,
      if (_passthroughFields == null)
        NoPassthroughFields
      else
        _passthroughFields.result()
    )
  }

  /**
   * Instance with backOffForMs = None and no passthrough fields.
   */
  lazy val unsafeEmpty: RetryLaterException = RetryLaterException()

  def apply(
    backOffForMs: _root_.scala.Option[Int] = _root_.scala.None
  ): RetryLaterException =
    new RetryLaterException(
      backOffForMs
    )

  /**
   * Always Some; the inner Option is None when the field is unset.
   */
  def unapply(_item: RetryLaterException): _root_.scala.Option[_root_.scala.Option[Int]] = _root_.scala.Some(_item.backOffForMs)


  @inline private[thrift] def readBackOffForMsValue(_iprot: TProtocol): Int = {
    _iprot.readI32()
  }

  @inline private def writeBackOffForMsField(backOffForMs_item: Int, _oprot: TProtocol): Unit = {
    _oprot.writeFieldBegin(BackOffForMsField)
    writeBackOffForMsValue(backOffForMs_item, _oprot)
    _oprot.writeFieldEnd()
  }

  @inline private def writeBackOffForMsValue(backOffForMs_item: Int, _oprot: TProtocol): Unit = {
    _oprot.writeI32(backOffForMs_item)
  }
}

/**
 * Prefer the companion object's [[i2.dedup.streaming.thrift.RetryLaterException.apply]]
 * for construction if you don't need to specify passthrough fields
 */
class RetryLaterException(
    val backOffForMs: _root_.scala.Option[Int],
    val _passthroughFields: ImmutableMap[Short, TFieldBlob])
  extends Exception
  with ThriftException
  with SourcedException
  with ThriftStruct
  with Product1[_root_.scala.Option[Int]]
  with HasThriftStructCodec3[RetryLaterException]
  with java.io.Serializable
{
  import RetryLaterException._

  def this(
    backOffForMs: _root_.scala.Option[Int] = _root_.scala.None
  ) = this(
    backOffForMs,
    Map.empty
  )

  def _1: _root_.scala.Option[Int] = backOffForMs

  /**
   * Gets a field value encoded as a binary blob using TCompactProtocol.  If the specified field
   * is present in the passthrough map, that value is returned.  Otherwise, if the specified field
   * is known and set, then the field is serialized and returned.
   */
  def getFieldBlob(_fieldId: Short): _root_.scala.Option[TFieldBlob] = {
    // Lazy, so the buffer and protocol are only allocated when field 1 must be serialized; a
    // passthrough hit or an unset field skips them.
    lazy val _buff = new TMemoryBuffer(32)
    lazy val _oprot = new TCompactProtocol(_buff)
    _passthroughFields.get(_fieldId) match {
      // A passthrough entry for the id takes precedence over the typed field.
      case blob: _root_.scala.Some[TFieldBlob] => blob
      case _root_.scala.None => {
        val _fieldOpt: _root_.scala.Option[TField] =
          _fieldId match {
            case 1 => {
              if (backOffForMs.isDefined) _root_.scala.Some({
                // Writes only the value, without a field header, into the buffer; the TField is
                // returned separately to pair with the bytes.
                writeBackOffForMsValue(backOffForMs.get, _oprot)
                BackOffForMsField
              }) else _root_.scala.None
            }
            case _ => _root_.scala.None
          }
        _fieldOpt match {
          case _root_.scala.Some(_field) => {
            // Owned wraps the buffer's backing array without copying it.
            val _data = Buf.ByteArray.Owned(_buff.getArray)
            _root_.scala.Some(TFieldBlob(_field, _data))
          }
          case _root_.scala.None => _root_.scala.None
        }
      }
    }
  }

  /**
   * Collects TCompactProtocol-encoded field values according to `getFieldBlob` into a map.
   */
  def getFieldBlobs(ids: TraversableOnce[Short]): ImmutableMap[Short, TFieldBlob] =
    (ids flatMap { id => getFieldBlob(id) map { id -> _ } }).toMap

  /**
   * Sets a field using a TCompactProtocol-encoded binary blob.  If the field is a known
   * field, the blob is decoded and the resulting typed value is set conventionally.  Otherwise,
   * the value is attached to the object's passthroughFields map, which may be accessed using
   * the getFieldBlob(s) methods.
   */
  def setField(_blob: TFieldBlob): RetryLaterException = {
    // Starts from the current values so that only the blob's field changes. A blob with id 1 is
    // decoded as I32 and sets backOffForMs. Any other id is stored in the passthrough map,
    // replacing an existing entry for that id.
    var backOffForMs: _root_.scala.Option[Int] = this.backOffForMs
    var _passthroughFields = this._passthroughFields
    _blob.id match {
      case 1 => backOffForMs = _root_.scala.Some(readBackOffForMsValue(_blob.read))
      case _ => _passthroughFields += (_blob.id -> _blob)
    }
    new RetryLaterException(
      backOffForMs,
      _passthroughFields
    )
  }

  /**
   * If the specified field is optional, it is set to None.  Otherwise, if the field is
   * known, it is reverted to its default value; if the field is unknown, it is removed
   * from the passthroughFields map, if present.
   */
  def unsetField(_fieldId: Short): RetryLaterException = {
    // Id 1 clears the typed field. The passthrough map loses the given id in every case, which has
    // no effect when the id is absent.
    var backOffForMs: _root_.scala.Option[Int] = this.backOffForMs

    _fieldId match {
      case 1 => backOffForMs = _root_.scala.None
      case _ =>
    }
    new RetryLaterException(
      backOffForMs,
      _passthroughFields - _fieldId
    )
  }

  /**
   * Sets the optional backOffForMs field to None.
   */
  def unsetBackOffForMs: RetryLaterException = unsetField(1)


  /**
   * Order matters for the wire format: struct begin, field 1 only if defined, then the passthrough
   * blobs in map iteration order, then the STOP marker and struct end.
   */
  override def write(_oprot: TProtocol): Unit = {
    RetryLaterException.validate(this)
    _oprot.writeStructBegin(Struct)
    if (backOffForMs.isDefined) writeBackOffForMsField(backOffForMs.get, _oprot)
    if (_passthroughFields.nonEmpty) {
      _passthroughFields.values.foreach { _.write(_oprot) }
    }
    _oprot.writeFieldStop()
    _oprot.writeStructEnd()
  }

  def copy(
    backOffForMs: _root_.scala.Option[Int] = this.backOffForMs,
    _passthroughFields: ImmutableMap[Short, TFieldBlob] = this._passthroughFields
  ): RetryLaterException =
    new RetryLaterException(
      backOffForMs,
      _passthroughFields
    )

  override def canEqual(other: Any): Boolean = other.isInstanceOf[RetryLaterException]

  /**
   * Compares the product elements, here just backOffForMs; equals adds the passthrough comparison.
   */
  private def _equals(x: RetryLaterException, y: RetryLaterException): Boolean =
      x.productArity == y.productArity &&
      x.productIterator.sameElements(y.productIterator)

  override def equals(other: Any): Boolean =
    canEqual(other) &&
      _equals(this, other.asInstanceOf[RetryLaterException]) &&
      _passthroughFields == other.asInstanceOf[RetryLaterException]._passthroughFields

  /**
   * Hashes the product prefix and elements only, ignoring passthrough fields; instances that are
   * equal still get equal hashes.
   */
  override def hashCode(): Int = _root_.scala.runtime.ScalaRunTime._hashCode(this)

  override def toString(): String = _root_.scala.runtime.ScalaRunTime._toString(this)


  override def productArity: Int = 1

  /**
   * Only index 0 exists, matching productArity of 1.
   */
  override def productElement(n: Int): Any = n match {
    case 0 => this.backOffForMs
    case _ => throw new IndexOutOfBoundsException(n.toString)
  }

  override def productPrefix: String = "RetryLaterException"

  /**
   * Ties each instance back to the companion codec for encode and decode.
   */
  def _codec: ThriftStructCodec3[RetryLaterException] = RetryLaterException
}
