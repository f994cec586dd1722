/*
 * A Thrift exception struct that declares no fields of its own but still round-trips its data:
 * every field read from the wire is kept by id as a raw blob in _passthroughFields and written
 * back unchanged. The companion's decode collects those blobs into the map, and write emits them
 * between the struct header and the stop marker. setField, unsetField and copy build new instances
 * rather than changing this one. Equality compares the passthrough maps, since the product view
 * has no elements.
 */
package i2.dedup.streaming.thrift
import com.twitter.io.Buf
import com.twitter.scrooge.{HasThriftStructCodec3, TFieldBlob, ThriftStruct, ThriftStructCodec3, ThriftStructFieldInfo}
import org.apache.thrift.protocol._
import org.apache.thrift.transport.TMemoryBuffer
import com.twitter.finagle.SourcedException
class TooManySessionsException(
  val _passthroughFields: Map[Short, TFieldBlob])
extends Exception with _root_.com.twitter.scrooge.ThriftException with SourcedException with ThriftStruct with Product with HasThriftStructCodec3[TooManySessionsException] with java.io.Serializable
{
  def this() = this(Map.empty)
  
  /**
   * A blob stored under the id is returned as is; otherwise the match over declared fields has
   * only a wildcard, so any other id yields None and the lazy buffer and protocol are never built.
   */
  def getFieldBlob(_fieldId: Short): Option[TFieldBlob] = {
    lazy val _buff = new TMemoryBuffer(32)
    lazy val _oprot = new TCompactProtocol(_buff)
    _passthroughFields.get(_fieldId) match {
      case blob: Some[TFieldBlob] => blob
      case None => {
        // this struct declares no fields, so only passthrough blobs can be returned
        val _fieldOpt: Option[TField] =
          _fieldId match {
            case _ => None
          }
        _fieldOpt match {
          case Some(_field) =>
            Some(new TFieldBlob(_field, Buf.ByteArray.Owned(_buff.getArray())))
          case None =>
            None
        }
      }
    }
  }
  
  /**
   * Ids with no stored blob are dropped, and a repeated id ends up as a single entry in the
   * resulting map.
   */
  def getFieldBlobs(ids: TraversableOnce[Short]): Map[Short, TFieldBlob] =
    (ids flatMap { id => getFieldBlob(id) map { id -> _ } }).toMap
  
  /**
   * A blob with an id already present replaces the old one, so setting id 3 twice keeps only the
   * second blob.
   */
  def setField(_blob: TFieldBlob): TooManySessionsException = new TooManySessionsException(_passthroughFields + (_blob.id -> _blob))
  def unsetField(_fieldId: Short): TooManySessionsException = new TooManySessionsException(_passthroughFields - _fieldId)
  
  override def write(_oprot: TProtocol) {
    TooManySessionsException.validate(this)
    _oprot.writeStructBegin(TooManySessionsException.Struct)
    if (_passthroughFields.nonEmpty) {
      // Blobs are written in the map's iteration order, which need not be sorted by id.
      _passthroughFields.values foreach { _.write(_oprot) }
    }
    // The stop marker is what lets decode's loop see TType.STOP and end.
    _oprot.writeFieldStop()
    _oprot.writeStructEnd()
  }
  
  
  def copy(
    _passthroughFields: Map[Short, TFieldBlob] = this._passthroughFields
  ): TooManySessionsException = new TooManySessionsException(
    _passthroughFields
  )
  
  override def canEqual(other: Any): Boolean = other.isInstanceOf[TooManySessionsException]
  
  private def _equals(x: TooManySessionsException, y: TooManySessionsException): Boolean =
    // With productArity 0 this check holds for any two instances, so equals rests on the
    // passthrough maps alone.
    x.productArity == y.productArity &&
    x.productIterator.sameElements(y.productIterator)
  override def equals(other: Any): Boolean =
    canEqual(other) &&
    _equals(this, other.asInstanceOf[TooManySessionsException]) &&
      _passthroughFields == other.asInstanceOf[TooManySessionsException]._passthroughFields
  
  override def hashCode(): Int = scala.runtime.ScalaRunTime._hashCode(this)
  override def toString(): String = scala.runtime.ScalaRunTime._toString(this)
  
  
  override def productArity: Int = 0
  /**
   * There are no elements, so every index throws.
   */
  override def productElement(n: Int): Any = throw new IndexOutOfBoundsException(n.toString())
  override def productPrefix: String = "TooManySessionsException"
  
  
  def _codec: ThriftStructCodec3[TooManySessionsException] = TooManySessionsException
}

object TooManySessionsException extends ThriftStructCodec3[TooManySessionsException] with Serializable {
  val NoPassthroughFields: Map[Short, TFieldBlob] = Map.empty
  val Struct = new TStruct("TooManySessionsException")
  
  
  lazy val fieldInfos: List[ThriftStructFieldInfo] = List[ThriftStructFieldInfo](
  )
  lazy val structAnnotations: Map[String, String] =
    Map[String, String](
    )
  
  def validate(_item: TooManySessionsException) {
  }
  
  /**
   * The original is not read; the result always has an empty passthrough map.
   */
  def withoutPassthroughFields(original: TooManySessionsException): TooManySessionsException =
    new TooManySessionsException(
    )
  
  override def encode(_item: TooManySessionsException, _oproto: TProtocol) { _item.write(_oproto) }
  override def decode(_iprot: TProtocol): TooManySessionsException =
    {
      // The builder stays null until the first field arrives, so a struct with no fields gets the
      // shared NoPassthroughFields map.
      var _passthroughFields: scala.collection.mutable.Builder[(Short, TFieldBlob), Map[Short, TFieldBlob]] = null
      var _done = false
      
      _iprot.readStructBegin()
      while (!_done) {
        val _field = _iprot.readFieldBegin()
        if (_field.`type` == TType.STOP) {
          _done = true
        } else {
          _field.id match {
            case _ => {
              if (_passthroughFields == null) _passthroughFields = Map.newBuilder[Short, TFieldBlob]
              // TFieldBlob.read consumes the field's value, so the next readFieldBegin starts at
              // the following field header.
              _passthroughFields += (_field.id -> TFieldBlob.read(_field, _iprot))
            }
          }
          _iprot.readFieldEnd()
        }
      }
      _iprot.readStructEnd()
      new TooManySessionsException(
        if (_passthroughFields == null) NoPassthroughFields else _passthroughFields.result()
      )
    }
  
  lazy val unsafeEmpty: TooManySessionsException = TooManySessionsException()

  def apply(
  ): TooManySessionsException = new TooManySessionsException(
  )
  
  /**
   * Always true, so the pattern TooManySessionsException() matches any instance whatever blobs it
   * holds.
   */
  def unapply(_item: TooManySessionsException): Boolean = true
}
