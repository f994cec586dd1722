/*
 * UpgradeReply is a Thrift struct with no declared fields, so decoding keeps every incoming field
 * as a passthrough blob keyed by field id, and writing emits those blobs after the struct header;
 * unknown fields therefore survive a decode and encode. Decoding runs through decodeInternal,
 * which returns a LazyImmutable holding the raw byte range when the protocol is a LazyTProtocol,
 * and a plain Immutable otherwise. The trait reads and edits blobs by returning new Immutable
 * copies. Equality compares only the passthrough maps.
 */
package com.twitter.finagle.thrift.thriftscala

import scala.reflect.ClassTag

object UpgradeReply extends com.twitter.scrooge.ValidatingThriftStructCodec3[UpgradeReply] with com.twitter.scrooge.StructBuilderFactory[UpgradeReply] with scala.Serializable {
  /**
   * Header that write emits before the passthrough fields.
   */
  val Struct = new org.apache.thrift.protocol.TStruct("UpgradeReply")


  /**
   * Empty, so nullableIndices is empty and metaData lists no fields.
   */
  val fieldInfos: scala.List[com.twitter.scrooge.ThriftStructFieldInfo] = scala.List[com.twitter.scrooge.ThriftStructFieldInfo](
  )
  lazy val nullableIndices : scala.collection.immutable.Set[Int] = com.twitter.scrooge.StructBuilder.nullableIndices(fieldInfos)
  val structAnnotations: scala.collection.immutable.Map[String, String] = Map(
  )

  private val fieldTypes: IndexedSeq[ClassTag[_]] = IndexedSeq(
    )

  private[this] val structFields: scala.Seq[com.twitter.scrooge.ThriftStructField[UpgradeReply]] = Seq()

  override lazy val metaData: com.twitter.scrooge.ThriftStructMetaData[UpgradeReply] =
    com.twitter.scrooge.ThriftStructMetaData(UpgradeReply, structFields, fieldInfos, scala.Nil, structAnnotations)

  /**
   * With no fields there is nothing to check, and write calls this before every encode, so it
   * returns without throwing.
   */
  def validate(_item: UpgradeReply): _root_.scala.Unit = {
  }

  def validateNewInstance(item: UpgradeReply): scala.Seq[com.twitter.scrooge.validation.Issue] = {
    import scala.collection.mutable.ListBuffer

    val buf = ListBuffer.empty[com.twitter.scrooge.validation.Issue]

    buf.toList
  }

  def validateInstanceValue(item: UpgradeReply): scala.collection.immutable.Set[com.twitter.scrooge.thrift_validation.ThriftValidationViolation] = {
    val violations = scala.collection.mutable.Set.empty[com.twitter.scrooge.thrift_validation.ThriftValidationViolation]
    violations.toSet
  }

  /**
   * The no-argument form uses the auxiliary constructor's empty map, so every blob of original is
   * dropped.
   */
  def withoutPassthroughFields(original: UpgradeReply): UpgradeReply =
    new Immutable(
    )

  lazy val unsafeEmpty: UpgradeReply =
    new Immutable(com.twitter.scrooge.internal.TProtocols.NoPassthroughFields)

  def newBuilder(): com.twitter.scrooge.StructBuilder[UpgradeReply] = new UpgradeReplyStructBuilder(
    None,
    fieldTypes,
    nullableIndices
  )

  /**
   * Delegates to write, so a LazyImmutable written to a LazyTProtocol is copied as raw bytes.
   */
  override def encode(_item: UpgradeReply, _oproto: org.apache.thrift.protocol.TProtocol): _root_.scala.Unit = {
    _item.write(_oproto)
  }

  /**
   * The lazy path is taken only when the protocol is a LazyTProtocol, because decodeInternal casts
   * it to read offsets and the buffer.
   */
  override def decode(_iprot: org.apache.thrift.protocol.TProtocol): UpgradeReply =
    _iprot match {
      case i: com.twitter.scrooge.LazyTProtocol => decodeInternal(i, true)
      case i => decodeInternal(i, false)
    }

  /**
   * Forces a plain Immutable even when the protocol is lazy.
   */
  private[thriftscala] def eagerDecode(_iprot: org.apache.thrift.protocol.TProtocol): UpgradeReply =
    decodeInternal(_iprot, false)

  private[this] def decodeInternal(_iprot: org.apache.thrift.protocol.TProtocol, lazily: Boolean): UpgradeReply = {
    // Stays null until the first field arrives, so a struct with no fields allocates no builder;
    // null is mapped to NoPassthroughFields further down.
    var _passthroughFields: scala.collection.mutable.Builder[(Short, com.twitter.scrooge.TFieldBlob), scala.collection.immutable.Map[Short, com.twitter.scrooge.TFieldBlob]] = null
    var _done = false
    // the start offset is only tracked when decoding lazily
    val _start_offset = if (lazily) _iprot.asInstanceOf[com.twitter.scrooge.LazyTProtocol].offset else -1

    _iprot.readStructBegin()
    // Reads fields until STOP. With no declared ids, each field takes the default case, so a field
    // with id 3 is stored as a blob under key 3.
    while (!_done) {
      val _field = _iprot.readFieldBegin()
      if (_field.`type` == org.apache.thrift.protocol.TType.STOP) {
        _done = true
      } else {
        _field.id match {
          case _ =>
            _passthroughFields = com.twitter.scrooge.internal.TProtocols.readPassthroughField(_iprot, _field, _passthroughFields)
        }
        _iprot.readFieldEnd()
      }
    }
    _iprot.readStructEnd()

    val _passthroughFieldsResult =
      if (_passthroughFields == null)
        com.twitter.scrooge.internal.TProtocols.NoPassthroughFields
      else
        _passthroughFields.result()

    // The lazy protocol's offset now sits after readStructEnd, so together with _start_offset it
    // marks the whole encoded struct.
    if (lazily) {
      val _lazyProt = _iprot.asInstanceOf[com.twitter.scrooge.LazyTProtocol]
      new LazyImmutable(
        _lazyProt,
        _lazyProt.buffer,
        _start_offset,
        _lazyProt.offset,
        _passthroughFieldsResult
      )
    } else {
      new Immutable(
        _passthroughFieldsResult
      )
    }
  }

  def apply(
  ): UpgradeReply =
    new Immutable(
    )

  /**
   * There are no fields to extract, so any UpgradeReply matches.
   */
  def unapply(_item: UpgradeReply): _root_.scala.Boolean = true

  /**
   * Codec whose methods all forward to the UpgradeReply companion.
   */
  object Immutable extends com.twitter.scrooge.ThriftStructCodec3[UpgradeReply] with scala.Serializable {
    override def encode(_item: UpgradeReply, _oproto: org.apache.thrift.protocol.TProtocol): _root_.scala.Unit = { _item.write(_oproto) }
    override def decode(_iprot: org.apache.thrift.protocol.TProtocol): UpgradeReply = UpgradeReply.decode(_iprot)
    override lazy val metaData: com.twitter.scrooge.ThriftStructMetaData[UpgradeReply] = UpgradeReply.metaData
  }

  /**
   * The default read-only implementation of UpgradeReply.  You typically should not need to
   * directly reference this class; instead, use the UpgradeReply.apply method to construct
   * new instances.
   */
  class Immutable(
    override val _passthroughFields: scala.collection.immutable.Map[Short, com.twitter.scrooge.TFieldBlob])
  extends UpgradeReply {
    /**
     * Used by apply and withoutPassthroughFields to build an instance with no passthrough fields.
     */
    def this() = this(Map.empty[Short, com.twitter.scrooge.TFieldBlob])
  }

  /**
   * This is another Immutable, this however keeps the backing byte array so that it can be
   * written back raw to a LazyTProtocol.
   */
  private[this] class LazyImmutable(
      _proto: com.twitter.scrooge.LazyTProtocol,
      _buf: Array[Byte],
      _start_offset: Int,
      _end_offset: Int,
      override val _passthroughFields: scala.collection.immutable.Map[Short, com.twitter.scrooge.TFieldBlob])
    extends UpgradeReply {

    /**
     * For example, with offsets 10 and 14 it writes the 4 bytes at index 10 of the kept buffer;
     * other protocols rebuild the struct from _passthroughFields through super.write.
     */
    override def write(_oprot: org.apache.thrift.protocol.TProtocol): Unit = {
      _oprot match {
        case i: com.twitter.scrooge.LazyTProtocol => i.writeRaw(_buf, _start_offset, _end_offset - _start_offset)
        case _ => super.write(_oprot)
      }
    }

    /**
     * Computed once per instance and then cached.
     */
    override lazy val hashCode: Int = super.hashCode
  }

}

trait UpgradeReply
  extends com.twitter.scrooge.ThriftStruct
  with scala.Product
  with com.twitter.scrooge.ValidatingThriftStruct[UpgradeReply]
  with java.io.Serializable
{
  import UpgradeReply._

  def _passthroughFields: scala.collection.immutable.Map[Short, com.twitter.scrooge.TFieldBlob] = Map.empty[Short, com.twitter.scrooge.TFieldBlob]
  /**
   * Passthrough blobs are checked first; with no declared fields, any other id gives None.
   */
  def getFieldBlob(_fieldId: Short): _root_.scala.Option[com.twitter.scrooge.TFieldBlob] = {
    val passedthroughValue = _passthroughFields.get(_fieldId)
    if (passedthroughValue.isDefined) {
      passedthroughValue
    } else {
      _fieldId match {
        case _ => None
      }
    }
  }

  /**
   * Ids with no blob are left out. For ids 1 and 2 with only 2 stored, the result is Map(2 ->
   * blob).
   */
  def getFieldBlobs(ids: TraversableOnce[Short]): Map[Short, com.twitter.scrooge.TFieldBlob] = {
    ids.flatMap(id => getFieldBlob(id).map(fieldBlob => (id, fieldBlob))).toMap[Short, com.twitter.scrooge.TFieldBlob]
  }

  /**
   * The blob goes in under its own id, replacing any entry with that id. The result is a new
   * Immutable, so a LazyImmutable's raw bytes are not carried over.
   */
  def setField(_blob: com.twitter.scrooge.TFieldBlob): UpgradeReply = {
    var _passthroughFields = this._passthroughFields
    _blob.read match {
      case _ => _passthroughFields += (_blob.id -> _blob)
    }
    new Immutable(
      _passthroughFields
    )
  }

  /**
   * Removing an id that is not present gives an equal copy.
   */
  def unsetField(_fieldId: Short): UpgradeReply = {
    var _passthroughFields = this._passthroughFields
    _fieldId match {
      case _ => _passthroughFields -= _fieldId
    }
    new Immutable(
      _passthroughFields
    )
  }

  def unsetFields(_fieldIds: Set[Short]): UpgradeReply = {
    new Immutable(
      _passthroughFields -- _fieldIds
    )
  }

  /**
   * Validation runs before any bytes are written. The passthrough map is then handed to
   * finishWritingStruct to complete the struct after its header.
   */
  override def write(_oprot: org.apache.thrift.protocol.TProtocol): _root_.scala.Unit = {
    UpgradeReply.validate(this)
    _oprot.writeStructBegin(Struct)
    com.twitter.scrooge.internal.TProtocols.finishWritingStruct(_oprot, _passthroughFields)
  }


  /**
   * Passthrough fields are the only thing that can be replaced.
   */
  def copy(
    _passthroughFields: scala.collection.immutable.Map[Short, com.twitter.scrooge.TFieldBlob] = this._passthroughFields
  ): UpgradeReply =
    new Immutable(
      _passthroughFields
    )

  override def canEqual(other: Any): Boolean = other.isInstanceOf[UpgradeReply]

  /**
   * Arity is 0 and both iterators are empty, so apart from the eq shortcut, equality depends only
   * on the passthrough maps.
   */
  private[this] def _equals(other: UpgradeReply): Boolean =
    (this eq other) || (
      this.productArity == other.productArity &&
      this.productIterator.sameElements(other.productIterator) &&
      this._passthroughFields == other._passthroughFields
    )

  /**
   * canEqual is checked only on this side before the cast.
   */
  override def equals(other: Any): Boolean =
    canEqual(other) &&
      _equals(other.asInstanceOf[UpgradeReply])

  /**
   * There are zero product elements, so every UpgradeReply gets the same hash and passthrough
   * fields do not affect it; this still agrees with equals.
   */
  override def hashCode(): Int = {
    _root_.scala.runtime.ScalaRunTime._hashCode(this)
  }

  override def toString(): String = {
    _root_.scala.runtime.ScalaRunTime._toString(this)
  }


  override def productArity: Int = 0

  /**
   * There are no elements, so every index throws.
   */
  override def productElement(n: Int): Any = n match {
    case _ => throw new IndexOutOfBoundsException(n.toString())
  }

  override def productPrefix: String = "UpgradeReply"

  def _codec: com.twitter.scrooge.ValidatingThriftStructCodec3[UpgradeReply] = UpgradeReply
  /**
   * Seeds the builder with this instance, but build ignores it.
   */
  def newBuilder(): com.twitter.scrooge.StructBuilder[UpgradeReply] = new UpgradeReplyStructBuilder(
    Some(this),
    fieldTypes = UpgradeReply.fieldTypes,
    nullableIndices = UpgradeReply.nullableIndices
  )
}

private[thriftscala] class UpgradeReplyStructBuilder(
  instance: Option[UpgradeReply],
  fieldTypes: IndexedSeq[ClassTag[_]],
  nullableIndices: Set[Int])
extends com.twitter.scrooge.StructBuilder[UpgradeReply](fieldTypes, nullableIndices) {
  /**
   * Ignores the instance and any builder state and always returns an empty Immutable.
   */
  override def build(): UpgradeReply = {
    UpgradeReply()
  }
}
