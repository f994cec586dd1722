/*
 * Defines a Thrift exception struct with one string field, objectId (field id 1), and a companion
 * codec that reads and writes it over a TProtocol. decode walks the fields until STOP, reads field
 * 1 as a string, and stores any other field id as a raw TFieldBlob, so unknown fields survive a
 * decode/write round trip. write emits objectId when it is non-null, then re-emits those stored
 * blobs. Instances are immutable: setField, unsetField and copy each build a new instance.
 * Equality compares objectId and the passthrough map.
 */
package i2.dedup.streaming.thrift

import com.twitter.finagle.SourcedException
import com.twitter.io.Buf
import com.twitter.scrooge.{
  HasThriftStructCodec3, TFieldBlob, ThriftException, ThriftStruct, ThriftStructCodec3, ThriftStructFieldInfo}
import org.apache.thrift.protocol._
import org.apache.thrift.transport.TMemoryBuffer
import scala.collection.immutable.Map
import scala.collection.mutable.Builder

object ObjectExistsException extends ThriftStructCodec3[ObjectExistsException] with Serializable {
  /**
   * Shared empty map that decode uses when it met no unknown fields, so no builder result is
   * created.
   */
  val NoPassthroughFields = Map.empty[Short, TFieldBlob]
  val Struct = new TStruct("ObjectExistsException")
  val ObjectIdField = new TField("objectId", TType.STRING, 1)
  val ObjectIdFieldManifest = implicitly[Manifest[String]]

  lazy val fieldInfos: scala.List[ThriftStructFieldInfo] = scala.List[ThriftStructFieldInfo](
    new ThriftStructFieldInfo(
      ObjectIdField,
      false,
      false,
      ObjectIdFieldManifest,
      None,
      None,
      Map.empty[String, String],
      Map.empty[String, String],
      None, None
    )
  )

  lazy val structAnnotations: Map[String, String] = Map.empty[String, String]

  /**
   * Accepts every instance, including one whose objectId is null; write calls it before encoding
   * anything.
   */
  def validate(_item: ObjectExistsException) {}

  /**
   * Keeps only objectId; the one-argument constructor fills the passthrough map with an empty map.
   */
  def withoutPassthroughFields(original: ObjectExistsException): ObjectExistsException =
    new ObjectExistsException(
      objectId =
        {
          val field = original.objectId
          field
        }
    )

  override def encode(_item: ObjectExistsException, _oproto: TProtocol) { _item.write(_oproto) }

  override def decode(_iprot: TProtocol): ObjectExistsException = {
    // Stays null when the input has no field 1; if field 1 appears twice, the last value read
    // wins.
    var objectId: String = null
    // Created only on the first unknown field; still null at the end means none was seen.
    var _passthroughFields: Builder[(Short, TFieldBlob), Map[Short, TFieldBlob]] = null
    var _done = false
    _iprot.readStructBegin()
    while (!_done) {
      val _field = _iprot.readFieldBegin()
      if (_field.`type` == TType.STOP) {
        _done = true
      } else {
        _field.id match {
          case 1 => { // objectId
            _field.`type` match {
              case TType.STRING => {
                objectId = readObjectIdValue(_iprot)
              }
              // A field 1 whose wire type is not STRING aborts the whole decode instead of being
              // skipped.
              case _actualType => {
                val _expectedType = TType.STRING
                throw new TProtocolException(
                  "Received wrong type for field 'objectId' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
              }
            }
          }
          // Any other id, for example a field 2 from a wider schema, is kept as a blob;
          // TFieldBlob.read takes the field's value off the protocol before readFieldEnd. A
          // repeated id keeps the later blob.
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
    new ObjectExistsException(
      objectId,
      if (_passthroughFields == null)
        NoPassthroughFields
      else
        _passthroughFields.result()
    )
  }

  /**
   * Placeholder instance whose objectId is the literal text "empty".
   */
  lazy val unsafeEmpty: ObjectExistsException = ObjectExistsException("empty")

  def apply(
    objectId: String
  ): ObjectExistsException =
    new ObjectExistsException(
      objectId
    )

  def unapply(_item: ObjectExistsException): Option[String] = Some(_item.objectId)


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

class ObjectExistsException(
    val objectId: String,
    val _passthroughFields: Map[Short, TFieldBlob])
  extends Exception
  with ThriftException
  with SourcedException
  with ThriftStruct
  with Product1[String]
  with HasThriftStructCodec3[ObjectExistsException]
  with java.io.Serializable
{
  import ObjectExistsException._

  def this(
    objectId: String
  ) = this(
    objectId,
    scala.collection.Map.empty
  )

  def _1 = objectId

  /**
   * Looks in the passthrough map first. For id 1 it serializes objectId with TCompactProtocol into
   * a memory buffer and wraps the bytes with ObjectIdField. The buffer and protocol are lazy, so
   * they are built only on that path. A null objectId or any other id gives None.
   */
  def getFieldBlob(_fieldId: Short): Option[TFieldBlob] = {
    lazy val _buff = new TMemoryBuffer(32)
    lazy val _oprot = new TCompactProtocol(_buff)
    _passthroughFields.get(_fieldId) orElse {
      val _fieldOpt: Option[TField] =
        _fieldId match {
          case 1 => {
            if (objectId ne null) {
              writeObjectIdValue(objectId, _oprot)
              Some(ObjectExistsException.ObjectIdField)
            } else {
              None
            }
          }
          case _ => None
        }
      _fieldOpt match {
        case Some(_field) =>
          Some(TFieldBlob(_field, Buf.ByteArray.Owned(_buff.getArray())))
        case None =>
          None
      }
    }
  }

  def getFieldBlobs(ids: TraversableOnce[Short]): Map[Short, TFieldBlob] =
    (ids flatMap { id => getFieldBlob(id) map { id -> _ } }).toMap

  /**
   * For id 1, the blob's value is decoded as a string and replaces objectId; the blob itself is
   * not kept. Any other id is added to the passthrough map and replaces an earlier blob with the
   * same id.
   */
  def setField(_blob: TFieldBlob): ObjectExistsException = {
    var objectId: String = this.objectId
    var _passthroughFields = this._passthroughFields
    _blob.id match {
      case 1 => {
        objectId = readObjectIdValue(_blob.read)
      }
      case _ => _passthroughFields += (_blob.id -> _blob)
    }
    new ObjectExistsException(
      objectId,
      _passthroughFields
    )
  }

  /**
   * Id 1 sets objectId to null, so write then omits it. Every id is also removed from the
   * passthrough map; an id that is absent changes nothing.
   */
  def unsetField(_fieldId: Short): ObjectExistsException = {
    var objectId: String = this.objectId

    _fieldId match {
      case 1 => objectId = null
      case _ =>
    }
    new ObjectExistsException(
      objectId,
      _passthroughFields - _fieldId
    )
  }

  def unsetObjectId: ObjectExistsException = unsetField(1)


  /**
   * Order is struct begin, field 1, passthrough blobs in map iteration order, then the STOP marker
   * and struct end.
   */
  override def write(_oprot: TProtocol) {
    ObjectExistsException.validate(this)
    _oprot.writeStructBegin(Struct)
    if (objectId ne null) writeObjectIdField(objectId, _oprot)
    if (_passthroughFields.nonEmpty) {
      _passthroughFields.values.foreach { _.write(_oprot) }
    }
    _oprot.writeFieldStop()
    _oprot.writeStructEnd()
  }

  def copy(
    objectId: String = this.objectId,
    _passthroughFields: Map[Short, TFieldBlob] = this._passthroughFields
  ): ObjectExistsException =
    new ObjectExistsException(
      objectId,
      _passthroughFields
    )

  override def canEqual(other: Any): Boolean = other.isInstanceOf[ObjectExistsException]

  private def _equals(x: ObjectExistsException, y: ObjectExistsException): Boolean =
      x.productArity == y.productArity &&
      x.productIterator.sameElements(y.productIterator)

  /**
   * Two instances with the same objectId but different passthrough blobs are not equal; hashCode
   * uses only objectId, so equal instances still hash alike.
   */
  override def equals(other: Any): Boolean =
    canEqual(other) &&
      _equals(this, other.asInstanceOf[ObjectExistsException]) &&
      _passthroughFields == other.asInstanceOf[ObjectExistsException]._passthroughFields
  override def hashCode(): Int = scala.runtime.ScalaRunTime._hashCode(this)
  override def toString(): String = scala.runtime.ScalaRunTime._toString(this)

  /**
   * A null objectId yields the text "null" rather than a null message.
   */
  override def getMessage(): String = String.valueOf(objectId)

  override def productArity: Int = 1

  /**
   * Only index 0, objectId, exists, matching productArity 1.
   */
  override def productElement(n: Int): Any = n match {
      case 0 => this.objectId
    case _ => throw new IndexOutOfBoundsException(n.toString)
  }

  override def productPrefix: String = "ObjectExistsException"

  /**
   * Points each instance back at the companion object as its codec.
   */
  def _codec: ThriftStructCodec3[ObjectExistsException] = ObjectExistsException
}
