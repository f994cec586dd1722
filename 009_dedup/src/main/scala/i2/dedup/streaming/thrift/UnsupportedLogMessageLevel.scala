/*
 * Defines a Thrift exception with no declared fields, so its only data is a map of unrecognized
 * fields kept as raw blobs by field id. The companion object is the codec. decode reads fields
 * until a STOP marker and stores each one as a passthrough blob. encode delegates to the
 * instance's write, which emits those blobs and then a STOP. Instances are immutable: setField,
 * unsetField and copy all return new objects. Equality checks the product elements, of which there
 * are none, and then the passthrough map.
 */
package i2.dedup.streaming.thrift

object UnsupportedLogMessageLevel extends com.twitter.scrooge.ThriftStructCodec3[UnsupportedLogMessageLevel] with Serializable {
  val NoPassthroughFields: Map[Short, com.twitter.scrooge.TFieldBlob] = Map.empty[Short, com.twitter.scrooge.TFieldBlob]
  val Struct: org.apache.thrift.protocol.TStruct = new org.apache.thrift.protocol.TStruct("UnsupportedLogMessageLevel")

  lazy val fieldInfos: List[com.twitter.scrooge.ThriftStructFieldInfo] = List[com.twitter.scrooge.ThriftStructFieldInfo](
  )
  lazy val structAnnotations: Map[String, String] =
    Map[String, String](
    )

  /**
   * Checks that all required fields are non-null.
   */
  def validate(_item: UnsupportedLogMessageLevel): Unit = {
  }

  /**
   * Returns a copy of the struct without any passthrough fields.
   */
  def withoutPassthroughFields(original: UnsupportedLogMessageLevel): UnsupportedLogMessageLevel =
    new UnsupportedLogMessageLevel()

  override def encode(_item: UnsupportedLogMessageLevel, _oproto: org.apache.thrift.protocol.TProtocol): Unit = { _item.write(_oproto) }

  override def decode(_iprot: org.apache.thrift.protocol.TProtocol): UnsupportedLogMessageLevel = {
    var _done = false
    // The builder stays null until the first field arrives, so a message with no fields reuses the
    // shared NoPassthroughFields map instead of building a new one.
    var _passthroughFields: scala.collection.mutable.Builder[(Short, com.twitter.scrooge.TFieldBlob), Map[Short, com.twitter.scrooge.TFieldBlob]] = null
    _iprot.readStructBegin()
    while (!_done) {
      val _field: org.apache.thrift.protocol.TField = _iprot.readFieldBegin()
      if (_field.`type` == org.apache.thrift.protocol.TType.STOP) {
        _done = true
      } else {
        _field.id match {
          // With no declared fields, every id lands here. TFieldBlob.read captures the field's raw
          // value so write can send it back unchanged; input fields 1 and 3 give a map keyed 1 and
          // 3.
          case _ =>
            if (_passthroughFields == null)
              _passthroughFields = Map.newBuilder[Short, com.twitter.scrooge.TFieldBlob]
            _passthroughFields += (_field.id -> com.twitter.scrooge.TFieldBlob.read(_field, _iprot))
        }
        // Each field must be closed before the next header is read, to match readFieldBegin.
        _iprot.readFieldEnd()
      }
    }
    _iprot.readStructEnd()

    new UnsupportedLogMessageLevel(
      if (_passthroughFields == null)
        NoPassthroughFields
      else
        _passthroughFields.result()
    )
  }

  lazy val unsafeEmpty: UnsupportedLogMessageLevel = UnsupportedLogMessageLevel()

  def apply(
  ): UnsupportedLogMessageLevel =
    new UnsupportedLogMessageLevel(
    )

  /**
   * The extractor matches any instance because there are no fields to extract.
   */
  def unapply(_item: UnsupportedLogMessageLevel) = true
}


class UnsupportedLogMessageLevel(
  val _passthroughFields: Map[Short, com.twitter.scrooge.TFieldBlob]
) extends Exception
  with com.twitter.scrooge.ThriftException
  with com.twitter.finagle.SourcedException
  with com.twitter.scrooge.ThriftStruct
  with scala.Product
  with com.twitter.scrooge.HasThriftStructCodec3[UnsupportedLogMessageLevel]
  with java.io.Serializable
{
  def this() = this(Map.empty[Short, com.twitter.scrooge.TFieldBlob])

  def getFieldBlob(_fieldId: Short): Option[com.twitter.scrooge.TFieldBlob] = _passthroughFields.get(_fieldId)

  /**
   * Ids with no stored blob are dropped, so asking for ids 1 and 2 when only 2 is stored gives a
   * map with key 2 alone.
   */
  def getFieldBlobs(ids: TraversableOnce[Short]): Map[Short, com.twitter.scrooge.TFieldBlob] = {
    ids.flatMap { id =>
      getFieldBlob(id).map { field =>
        id -> field
      }
    }.toMap
  }

  /**
   * Adding to the immutable map held in the local var builds a new map, and this instance keeps
   * its own. A blob whose id is already present replaces the old entry.
   */
  def setField(_blob: com.twitter.scrooge.TFieldBlob): UnsupportedLogMessageLevel = {
    var _passthroughFields = this._passthroughFields
    _passthroughFields += (_blob.id -> _blob)
    new UnsupportedLogMessageLevel(_passthroughFields)
  }

  /**
   * Removing an id that is not present leaves an equal map but still returns a new instance.
   */
  def unsetField(_fieldId: Short): UnsupportedLogMessageLevel = {
    var _passthroughFields = this._passthroughFields
    _passthroughFields -= (_fieldId)
    new UnsupportedLogMessageLevel(_passthroughFields)
  }

  override def write(_oprot: org.apache.thrift.protocol.TProtocol): Unit = {
    UnsupportedLogMessageLevel.validate(this)
    _oprot.writeStructBegin(UnsupportedLogMessageLevel.Struct)
    if (_passthroughFields.nonEmpty) {
      // Blobs are written in the map's iteration order, which need not match the order in which
      // they were read.
      _passthroughFields.values.foreach { _.write(_oprot) }
    }
    // The STOP marker ends the struct, and decode's loop depends on it to finish.
    _oprot.writeFieldStop()
    _oprot.writeStructEnd()
  }

  def copy(
    _passthroughFields: Map[Short, com.twitter.scrooge.TFieldBlob] = this._passthroughFields
  ): UnsupportedLogMessageLevel =
    new UnsupportedLogMessageLevel(
      _passthroughFields
    )

  override def canEqual(other: Any): Boolean = other.isInstanceOf[UnsupportedLogMessageLevel]

  private def _equals(x: UnsupportedLogMessageLevel, y: UnsupportedLogMessageLevel): Boolean =
    x.productArity == y.productArity &&
      x.productIterator.sameElements(y.productIterator)

  /**
   * Because productArity is 0, the _equals check passes for any two instances, so equality comes
   * down to comparing the passthrough maps.
   */
  override def equals(other: Any): Boolean =
    canEqual(other) &&
      _equals(this, other.asInstanceOf[UnsupportedLogMessageLevel]) &&
      _passthroughFields == other.asInstanceOf[UnsupportedLogMessageLevel]._passthroughFields

  /**
   * The hash comes from the product view, which has no elements, so it does not depend on the
   * passthrough map.
   */
  override def hashCode(): Int = _root_.scala.runtime.ScalaRunTime._hashCode(this)

  override def toString(): String = _root_.scala.runtime.ScalaRunTime._toString(this)


  override def productArity: Int = 0

  /**
   * With an arity of 0, every index is out of range.
   */
  override def productElement(n: Int): Any = throw new IndexOutOfBoundsException(n.toString)

  override def productPrefix: String = "UnsupportedLogMessageLevel"

  def _codec: com.twitter.scrooge.ThriftStructCodec3[UnsupportedLogMessageLevel] = UnsupportedLogMessageLevel
}
