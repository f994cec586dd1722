package i2.dedup.streaming.thrift

import com.twitter.finagle.SourcedException
import com.twitter.io.Buf
import com.twitter.scrooge.{HasThriftStructCodec3, TFieldBlob, ThriftStruct, ThriftStructCodec3, ThriftStructFieldInfo, ThriftException}
import org.apache.thrift.protocol._
import org.apache.thrift.transport.TMemoryBuffer
import scala.collection.immutable.{Map => ImmutableMap}
import scala.collection.mutable.Builder

object ObjectNotFound extends ThriftStructCodec3[ObjectNotFound] {
  val NoPassthroughFields = ImmutableMap.empty[Short, TFieldBlob]
  val Struct = new TStruct("ObjectNotFound")
  val ObjectIdField = new TField("objectId", TType.STRING, 1)
  val ObjectIdFieldManifest = implicitly[Manifest[String]]

  /**
   * Field information in declaration order.
   */
  lazy val fieldInfos: scala.List[ThriftStructFieldInfo] = scala.List[ThriftStructFieldInfo](
    new ThriftStructFieldInfo(
      ObjectIdField,
      false,
      false,
      ObjectIdFieldManifest,
      _root_.scala.None,
      _root_.scala.None,
      ImmutableMap[String, String](
      ),
      ImmutableMap[String, String](
      ),
      _root_.scala.None, None
    )
  )

  lazy val structAnnotations: ImmutableMap[String, String] =
    ImmutableMap[String, String](
    )

  /**
   * Checks that all required fields are non-null.
   */
  def validate(_item: ObjectNotFound) {
  }

  /**
   * Keeps objectId but drops every unknown field blob.
   */
  def withoutPassthroughFields(original: ObjectNotFound): ObjectNotFound =
    new ObjectNotFound(
      objectId =
        {
          val field = original.objectId
          field
        }
    )

  override def encode(_item: ObjectNotFound, _oproto: TProtocol) { _item.write(_oproto) }

  override def decode(_iprot: TProtocol): ObjectNotFound =
  {
    var objectId: String = null
    // Stays null until an unknown field id shows up, so the usual decode shares
    // NoPassthroughFields instead of building an empty map.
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
              case TType.STRING =>
                objectId = readObjectIdValue(_iprot)
              // A field 1 of any type but STRING aborts decoding rather than being skipped or kept
              // as passthrough.
              case _actualType =>
                val _expectedType = TType.STRING
                throw new TProtocolException(
                  "Received wrong type for field 'objectId' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
            }
          // Unknown ids are kept as raw blobs so that write sends them on unchanged.
          case _ =>
            if (_passthroughFields == null)
              _passthroughFields = ImmutableMap.newBuilder[Short, TFieldBlob]
            _passthroughFields += (_field.id -> TFieldBlob.read(_field, _iprot))
        }
        // Called for every field read but not for the STOP marker, which ends the loop first.
        _iprot.readFieldEnd()
      }
    }
    _iprot.readStructEnd()
    new ObjectNotFound(
      objectId,
      if (_passthroughFields == null)
        NoPassthroughFields
      else
        _passthroughFields.result()
    )
  }

  lazy val unsafeEmpty: ObjectNotFound = ObjectNotFound("empty")

  def apply(
    objectId: String
  ): ObjectNotFound =
    new ObjectNotFound(
      objectId
    )

  def unapply(_item: ObjectNotFound): _root_.scala.Option[String] = _root_.scala.Some(_item.objectId)


  @inline private[thrift] def readObjectIdValue(_iprot: TProtocol): String = {
    _iprot.readString()
  }

  @inline private def writeObjectIdField(objectId_item: String, _oprot: TProtocol) {
    _oprot.writeFieldBegin(ObjectIdField)
    writeObjectIdValue(objectId_item, _oprot)
    _oprot.writeFieldEnd()
  }

  @inline private def writeObjectIdValue(objectId_item: String, _oprot: TProtocol) {
    _oprot.writeString(objectId_item)
  }
}

class ObjectNotFound(
  val objectId: String,
  val _passthroughFields: ImmutableMap[Short, TFieldBlob])
extends Exception with ThriftException with SourcedException with ThriftStruct with _root_.scala.Product1[String] with HasThriftStructCodec3[ObjectNotFound]
{
  /**
   * Starts with no passthrough fields.
   */
  def this(
    objectId: String
  ) = this(
    objectId,
    Map.empty
  )

  def _1 = objectId

  import ObjectNotFound._

  def _codec: ThriftStructCodec3[ObjectNotFound] = ObjectNotFound

  /**
   * Gets a field value encoded as a binary blob using TCompactProtocol.  If the specified field
   * is present in the passthrough map, that value is returned.  Otherwise, if the specified field
   * is known and not null, then the field is serialized and returned.
   */
  def getFieldBlob(_fieldId: Short): _root_.scala.Option[TFieldBlob] = {
    // The buffer and protocol are lazy, so a passthrough hit or an unknown id allocates nothing;
    // only serialising objectId creates them.
    lazy val _buff = new TMemoryBuffer(32)
    lazy val _oprot = new TCompactProtocol(_buff)
    // A passthrough blob for the id wins over the typed field.
    _passthroughFields.get(_fieldId) orElse {
      val _fieldOpt = _fieldId match {
        case 1 =>
          if (objectId ne null) {
            // Only the value goes into the buffer, not a field header; the header travels in the
            // TFieldBlob as ObjectIdField.
            writeObjectIdValue(objectId, _oprot)
            _root_.scala.Some[TField](ObjectNotFound.ObjectIdField)
          } else {
            _root_.scala.None
          }
        case _ =>
          _root_.scala.None
      }
      _fieldOpt match {
        case _root_.scala.Some(_field) =>
          // The blob wraps the buffer's backing array without copying it.
          val _data = Buf.ByteArray.Owned(_buff.getArray)
          _root_.scala.Some(new TFieldBlob(_field, _data))
        case _root_.scala.None =>
          _root_.scala.None
      }
    }
  }

  /**
   * Gets the blobs of the given field ids as by getFieldBlob; ids without a blob are left out.
   */
  def getFieldBlobs(ids: TraversableOnce[Short]): ImmutableMap[Short, TFieldBlob] =
    (ids flatMap { id => getFieldBlob(id) map { id -> _ } }).toMap

  /**
   * Sets a field using a TFieldBlob. Any unrecognized field IDs will be stored in an internal
   * map of passthrough fields and serialized on the wire as part of this struct.
   *
   * @note use of this method may result in an invalid struct (from the perspective of the thrift
   *       spec), for example if a required field is unset.  Maintainers must ensure that
   *       invariants encoded in [[validate()]] are preserved before the struct is serialized.
   *
   * @return a new instance of the struct with the relevant field updated, or if the field id
   *         was unrecognized, with the field stored as an opaque blob in the internal
   *         passthrough fields map.
   */
  def setField(_blob: TFieldBlob): ObjectNotFound = {
    var objectId = this.objectId
    var _passthroughFields = this._passthroughFields
    _blob.id match {
      case 1 =>
        objectId = readObjectIdValue(_blob.read)
      case _ =>
        // Adding a blob whose id is already in the map replaces the earlier blob.
        _passthroughFields += (_blob.id -> _blob)
    }
    new ObjectNotFound(
      objectId,
      _passthroughFields
    )
  }

  /**
   * If the field is known, it is set to null; any internal passthrough field blob with the
   * relevant id is removed.
   *
   * @return a new instance of the struct with the relevant field cleared and any internal
   *         passthrough field blob with the relevant id removed.
   */
  def unsetField(_fieldId: Short): ObjectNotFound = {
    var objectId = this.objectId

    // The id is also removed from the passthrough map below, so a blob stored under id 1 is
    // cleared as well.
    _fieldId match {
      case 1 =>
        objectId = null
      case _ =>
    }
    new ObjectNotFound(
      objectId,
      _passthroughFields - _fieldId
    )
  }

  def unsetObjectId: ObjectNotFound = unsetField(1)


  override def write(_oprot: TProtocol) {
    ObjectNotFound.validate(this)
    _oprot.writeStructBegin(Struct)
    // A null objectId is left off the wire entirely, so decoding that output gives null again.
    if (objectId ne null) writeObjectIdField(objectId, _oprot)
    // Passthrough fields always follow the known field, in the map's iteration order.
    if (_passthroughFields.nonEmpty) {
      _passthroughFields.values foreach { _.write(_oprot) }
    }
    // The stop marker must come last; the reader ends the struct at the first STOP.
    _oprot.writeFieldStop()
    _oprot.writeStructEnd()
  }

  def copy(
    objectId: String = this.objectId,
    _passthroughFields: ImmutableMap[Short, TFieldBlob] = this._passthroughFields
  ): ObjectNotFound =
    new ObjectNotFound(
      objectId,
      _passthroughFields
    )

  override def canEqual(other: Any): Boolean = other.isInstanceOf[ObjectNotFound]

  private def _equals(x: ObjectNotFound, y: ObjectNotFound): Boolean =
      x.productArity == y.productArity &&
      x.productIterator.sameElements(y.productIterator)

  /**
   * Two values with the same objectId but different passthrough fields are not equal. hashCode
   * uses only objectId, so such values share a hash code, which equals still allows.
   */
  override def equals(other: Any): Boolean =
    canEqual(other) &&
      _equals(this, other.asInstanceOf[ObjectNotFound]) &&
        _passthroughFields == other.asInstanceOf[ObjectNotFound]._passthroughFields

  override def hashCode(): Int = _root_.scala.runtime.ScalaRunTime._hashCode(this)

  override def toString(): String = _root_.scala.runtime.ScalaRunTime._toString(this)

  /**
   * A null objectId gives the message "null" rather than a null message.
   */
  override def getMessage(): String = String.valueOf(objectId)

  override def productArity: Int = 1

  override def productElement(n: Int): Any = n match {
    case 0 => this.objectId
    case _ => throw new IndexOutOfBoundsException(n.toString)
  }

  override def productPrefix: String = "ObjectNotFound"
}
