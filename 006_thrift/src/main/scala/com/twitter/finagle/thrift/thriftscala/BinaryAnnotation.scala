/*
 * Thrift struct for a binary annotation with four fields: a string key (id 1), a binary value (id
 * 2), an annotation type enum (id 3) and an optional host Endpoint struct (id 4). The companion
 * decodes from a protocol in one of two ways. With a LazyTProtocol it builds a LazyImmutable that
 * keeps the raw bytes and decodes the key on first use; otherwise it builds an Immutable with
 * every field read. Field ids the decoder does not know are kept as passthrough blobs and handed
 * back when writing. The trait supplies writing, per-field blob get, set and unset, copy, and
 * equality over the four fields plus the passthrough map.
 */
package com.twitter.finagle.thrift.thriftscala

import com.twitter.io.Buf
import com.twitter.scrooge.{
  LazyTProtocol,
  TFieldBlob, ThriftStruct, ThriftStructCodec3, ThriftStructField, ThriftStructFieldInfo, ThriftStructMetaData,
  StructBuilder, StructBuilderFactory, ValidatingThriftStruct, ValidatingThriftStructCodec3}
import com.twitter.scrooge.internal.TProtocols
import com.twitter.scrooge.thrift_validation.ThriftValidationViolation
import com.twitter.scrooge.validation.Issue
import org.apache.thrift.protocol._
import org.apache.thrift.transport.TMemoryBuffer
import java.nio.ByteBuffer
import scala.collection.mutable.Builder
import scala.collection.mutable.ListBuffer
import scala.reflect.{ClassTag, classTag}

/**
 * Companion acting as the codec, validator and builder factory; the TField constants below are
 * shared by decoding, writing and getFieldBlob.
 */
object BinaryAnnotation extends ValidatingThriftStructCodec3[BinaryAnnotation] with StructBuilderFactory[BinaryAnnotation] with Serializable {
  val Struct = new TStruct("BinaryAnnotation")
  val KeyField = new TField("key", TType.STRING, 1)
  val KeyFieldManifest = manifest[String]
  val ValueField = new TField("value", TType.STRING, 2)
  val ValueFieldManifest = manifest[ByteBuffer]
  /**
   * The enum field is declared with TType.ENUM for metadata, while write emits the I32 variant
   * below, so the wire header carries an i32 type under the same id 3.
   */
  val AnnotationTypeField = new TField("annotation_type", TType.ENUM, 3)
  val AnnotationTypeFieldI32 = new TField("annotation_type", TType.I32, 3)
  val AnnotationTypeFieldManifest = manifest[AnnotationType]
  val HostField = new TField("host", TType.STRUCT, 4)
  val HostFieldManifest = manifest[Endpoint]

  /**
   * Field information in declaration order.
   */
  lazy val fieldInfos: scala.List[ThriftStructFieldInfo] = scala.List[ThriftStructFieldInfo](
    new ThriftStructFieldInfo(
      KeyField,
      false,
      false,
      KeyFieldManifest,
      None,
      None,
      Map.empty[String, String],
      Map.empty[String, String],
      None,
      Option("empty")
    ),
    new ThriftStructFieldInfo(
      ValueField,
      false,
      false,
      ValueFieldManifest,
      None,
      None,
      Map.empty[String, String],
      Map.empty[String, String],
      None,
      Option(null)
    ),
    new ThriftStructFieldInfo(
      AnnotationTypeField,
      false,
      false,
      AnnotationTypeFieldManifest,
      None,
      None,
      Map.empty[String, String],
      Map.empty[String, String],
      None,
      Option(AnnotationType.unsafeEmpty)
    ),
    new ThriftStructFieldInfo(
      HostField,
      true,
      false,
      HostFieldManifest,
      None,
      None,
      Map.empty[String, String],
      Map.empty[String, String],
      None,
      Option(Endpoint.unsafeEmpty)
    )
  )

  /**
   * The struct carries no annotations, so metadata gets an empty map.
   */
  val structAnnotations: Map[String, String] =
    Map.empty[String, String]

  /**
   * Checks that the struct is a valid as a new instance. If there are any missing required or
   * construction required fields, return a non-empty list.
   */
  def validateNewInstance(item: BinaryAnnotation): scala.Seq[Issue] = {
    // Collects the issues for each field in declaration order and returns them as an immutable
    // list.
    val buf = ListBuffer.empty[Issue]
    buf ++= validateField(item.key)
    buf ++= validateField(item.value)
    buf ++= validateField(item.annotationType)
    buf ++= validateField(item.host)
    buf.toList
  }

  /**
   * Collects the validation violations of each field's value.
   */
  def validateInstanceValue(item: BinaryAnnotation): Set[ThriftValidationViolation] = {
    // Reads fieldInfos by position 0 to 3, so this order must stay in step with the fieldInfos
    // list. Reordering that list would check a field against another field's annotations.
    val violations = scala.collection.mutable.Set.empty[ThriftValidationViolation]
    violations ++= validateFieldValue("key", item.key, fieldInfos(0).fieldAnnotations, scala.None)
    violations ++= validateFieldValue("value", item.value, fieldInfos(1).fieldAnnotations, scala.None)
    violations ++= validateFieldValue("annotation_type", item.annotationType, fieldInfos(2).fieldAnnotations, scala.None)
    violations ++= validateFieldValue("host", item.host, fieldInfos(3).fieldAnnotations, scala.None)
    violations.toSet
  }

  /**
   * Builds a copy through the four-argument Immutable constructor, which supplies an empty
   * passthrough map. The host is stripped recursively, so unknown fields vanish at both levels.
   */
  def withoutPassthroughFields(original: BinaryAnnotation): BinaryAnnotation =
    new Immutable(
      key =
        original.key,
      value =
        original.value,
      annotationType =
        original.annotationType,
      host =
        original.host.map { field =>
          Endpoint.withoutPassthroughFields(field)
        }
    )

  /**
   * Performs no checks; write still calls it before encoding, so missing key, value or type never
   * stops a write.
   */
  def validate(_item: BinaryAnnotation): Unit = {
  }

  /**
   * One accessor per field in the same order as fieldInfos. getValue casts to whatever type the
   * caller asks for, with no runtime check.
   */
  private[this] val structFields: scala.Seq[ThriftStructField[BinaryAnnotation]] = scala.Seq[ThriftStructField[BinaryAnnotation]](
    new ThriftStructField[BinaryAnnotation](
      KeyField,
      Some(KeyFieldManifest),
      classOf[BinaryAnnotation]
    ) {
      def getValue[_R](struct: BinaryAnnotation): _R = struct.key.asInstanceOf[_R]
    },
    new ThriftStructField[BinaryAnnotation](
      ValueField,
      Some(ValueFieldManifest),
      classOf[BinaryAnnotation]
    ) {
      def getValue[_R](struct: BinaryAnnotation): _R = struct.value.asInstanceOf[_R]
    },
    new ThriftStructField[BinaryAnnotation](
      AnnotationTypeField,
      Some(AnnotationTypeFieldManifest),
      classOf[BinaryAnnotation]
    ) {
      def getValue[_R](struct: BinaryAnnotation): _R = struct.annotationType.asInstanceOf[_R]
    },
    new ThriftStructField[BinaryAnnotation](
      HostField,
      Some(HostFieldManifest),
      classOf[BinaryAnnotation]
    ) {
      def getValue[_R](struct: BinaryAnnotation): _R = struct.host.asInstanceOf[_R]
    }
  )

  /**
   * Combines this codec, the accessors, the field infos and the struct annotations; the Nil means
   * no unions are attached.
   */
  override lazy val metaData: ThriftStructMetaData[BinaryAnnotation] =
    ThriftStructMetaData(
      this,
      structFields,
      fieldInfos,
      scala.Nil,
      structAnnotations
    )

  /**
   * Reads fields until STOP and fills locals by field id. In lazy mode only the key's offset is
   * recorded and its text is left undecoded; value, type and host are always decoded immediately.
   * A field that never arrives stays null, or None for host, and is not rejected.
   */
  private[this] def decodeInternal(_iprot: TProtocol, lazily: Boolean): BinaryAnnotation  = {

    // A key offset of -1 means no key field was seen; LazyImmutable.key then yields null.
    var keyOffset = -1
    var _key: String = null
    var _value: ByteBuffer = null
    var _annotationType: AnnotationType = null
    var _host: Option[Endpoint] = None
    // Stays null until readPassthroughField meets the first unknown id. A null builder is later
    // mapped to NoPassthroughFields.
    var _passthroughFields: Builder[(Short, TFieldBlob), Map[Short, TFieldBlob]] = null
    var _done = false
    // The offset is taken before readStructBegin, so the raw slice kept by LazyImmutable covers
    // the whole struct. The cast holds because decode passes lazily=true only for a LazyTProtocol.
    val _start_offset = if (lazily) _iprot.asInstanceOf[LazyTProtocol].offset else -1

    _iprot.readStructBegin()
    while (!_done) {
      val _field = _iprot.readFieldBegin()
      _field.`type` match {
        case TType.STOP =>
          _done = true
        case _fieldType =>
          // If an id repeats in the input, the later occurrence overwrites the earlier one because
          // each local is simply reassigned.
          _field.id match {
            case 1 =>
              TProtocols.validateFieldType(TType.STRING, _fieldType, "key")
              if (lazily) {
                // Advances past the string and returns where it starts, so the key can be decoded
                // later from the same buffer.
                keyOffset = _iprot.asInstanceOf[LazyTProtocol].offsetSkipString
              } else {
                _key = _iprot.readString()
              }
            case 2 =>
              TProtocols.validateFieldType(TType.STRING, _fieldType, "value")
              _value = _iprot.readBinary()
            case 3 =>
              TProtocols.validateEnumFieldType(_fieldType, "annotationType")
              // The enum travels as a plain i32, which is mapped to an AnnotationType via
              // getOrUnknown.
              _annotationType = com.twitter.finagle.thrift.thriftscala.AnnotationType.getOrUnknown(_iprot.readI32())
            case 4 =>
              TProtocols.validateFieldType(TType.STRUCT, _fieldType, "host")
              _host = Some(Endpoint.decode(_iprot))
            case _ =>
              // The builder is reassigned because readPassthroughField may create it on the first
              // unknown field.
              _passthroughFields = TProtocols.readPassthroughField(_iprot, _field, _passthroughFields)
          }
          // Every non-STOP field is closed with readFieldEnd, whether it was known or passed
          // through.
          _iprot.readFieldEnd()
      }
    }
    _iprot.readStructEnd()

    val _passthroughFieldsResult: Map[Short, TFieldBlob] =
      if (_passthroughFields == null)
        TProtocols.NoPassthroughFields
      else
        _passthroughFields.result()

    if (lazily) {
      val _proto = _iprot.asInstanceOf[LazyTProtocol]

      // The end offset is read after readStructEnd, so the kept byte range runs from the struct's
      // start through its terminating stop.
      new LazyImmutable(
        _proto,
        _proto.buffer,
        _start_offset,
        _proto.offset,
        keyOffset,
        _value,
        _annotationType,
        _host,
        _passthroughFieldsResult
      )
    } else {
      new Immutable(
        _key,
        _value,
        _annotationType,
        _host,
        _passthroughFieldsResult
      )
    }
  }

  override def encode(_item: BinaryAnnotation, _oproto: TProtocol): Unit = {
    _item.write(_oproto)
  }

  /**
   * Chooses lazy or eager decoding from the protocol's runtime class alone.
   */
  override def decode(_iprot: TProtocol): BinaryAnnotation =
    _iprot match {
      case i: LazyTProtocol => decodeInternal(i, true)
      case i => decodeInternal(i, false)
    }

  /**
   * Forces a full decode even when given a LazyTProtocol.
   */
  private[thriftscala] def eagerDecode(_iprot: TProtocol): BinaryAnnotation = decodeInternal(_iprot, false)

  /**
   * Placeholder instance whose values match the defaults recorded in fieldInfos: the "empty" key,
   * a null value, the enum's placeholder and no host.
   */
  lazy val unsafeEmpty: BinaryAnnotation =
    new Immutable(
      key = "empty",
      value = null,
      annotationType = AnnotationType.unsafeEmpty,
      host = None,
      _passthroughFields = TProtocols.NoPassthroughFields
    )

  /**
   * The host defaults to None, and the auxiliary constructor supplies an empty passthrough map.
   */
  def apply(
    key: String,
    value: ByteBuffer,
    annotationType: AnnotationType,
    host: Option[Endpoint] = None
  ): BinaryAnnotation =
    new Immutable(
      key,
      value,
      annotationType,
      host
    )

  /**
   * Always succeeds, because every instance has the four components.
   */
  def unapply(_item: BinaryAnnotation): Option[(String, ByteBuffer, AnnotationType, Option[Endpoint])] = Some(_item.toTuple)

  /**
   * Builder with no starting instance; the class tags and nullable indices tell it the type and
   * nullability of each position.
   */
  def newBuilder(): StructBuilder[BinaryAnnotation] = new BinaryAnnotationStructBuilder(None, this.fieldTypes, this.nullableIndices)

  /**
   * Class tags in field id order. Position 3 is Option[Endpoint], not Endpoint, matching the host
   * accessor.
   */
  private val fieldTypes: IndexedSeq[ClassTag[_]] = IndexedSeq[ClassTag[_]](
    classTag[String],
    classTag[ByteBuffer],
    classTag[AnnotationType],
    classTag[Option[Endpoint]]
  )

  /**
   * Derived from fieldInfos; the host is the one entry marked optional there.
   */
  lazy val nullableIndices: Set[Int] = StructBuilder.nullableIndices(fieldInfos)

  /**
   * Immutable implementation of [[BinaryAnnotation]] that provides no
   * ability to lazily decode the underlying struct.
   */
  class Immutable(
      val key: String,
      val value: ByteBuffer,
      val annotationType: AnnotationType,
      val host: Option[Endpoint],
      override val _passthroughFields: Map[Short, TFieldBlob])
    extends BinaryAnnotation {
    /**
     * Convenience constructor that starts with no passthrough fields.
     */
    def this(
      key: String,
      value: ByteBuffer,
      annotationType: AnnotationType,
      host: Option[Endpoint] = None
    ) = this(
      key,
      value,
      annotationType,
      host,
      Map.empty
    )
  }

  /**
   * Instance of BinaryAnnotation that preserves the underlying [[Buf]]
   * representation of the struct, lazily decoding the struct as necessary.
   */
  private[this] class LazyImmutable(
      _proto: LazyTProtocol,
      _buf: Array[Byte],
      _start_offset: Int,
      _end_offset: Int,
      keyOffset: Int,
      override val value: ByteBuffer,
      override val annotationType: AnnotationType,
      override val host: Option[Endpoint],
      override val _passthroughFields: Map[Short, TFieldBlob])
    extends BinaryAnnotation {

    /**
     * A LazyTProtocol target receives the original bytes verbatim, from start offset for end minus
     * start bytes. Any other protocol re-encodes through the trait's write, which forces the key
     * to be decoded.
     */
    override def write(_oprot: TProtocol): Unit = {
      _oprot match {
        case i: LazyTProtocol => i.writeRaw(_buf, _start_offset, _end_offset - _start_offset)
        case _ => super.write(_oprot)
      }
    }

    /**
     * Decoded at most once, on first access; an absent key gives null rather than an error.
     */
    lazy val key: String =
      if (keyOffset == -1)
        null
      else {
        _proto.decodeString(_buf, keyOffset)
      }

    // Use the default hashcode (as we would for a regular case class)
    // since equality is defined nominally.
    override lazy val hashCode = super.hashCode()
  }

  /**
   * The default read-only implementation of BinaryAnnotation.  You typically should not need to
   * directly reference this class; consider using the [[BinaryAnnotation]]
   * companion object's `apply` method to construct an instance of this class.
   *
   */
  object Immutable extends ThriftStructCodec3[BinaryAnnotation] with Serializable {
    /**
     * Delegates to the companion, so Immutable and BinaryAnnotation share one decode path and one
     * metadata.
     */
    override def encode(_item: BinaryAnnotation, _oproto: TProtocol): Unit = { _item.write(_oproto) }
    override def decode(_iprot: TProtocol): BinaryAnnotation = BinaryAnnotation.decode(_iprot)
    override lazy val metaData: ThriftStructMetaData[BinaryAnnotation] = BinaryAnnotation.metaData
  }

}

/**
 * Product4 exposes the four fields positionally; equality, hashing and toString all work from
 * these product elements.
 */
trait BinaryAnnotation
  extends ThriftStruct
  with scala.Product4[String, ByteBuffer, AnnotationType, Option[Endpoint]]
  with ValidatingThriftStruct[BinaryAnnotation]
  with java.io.Serializable
{
  import BinaryAnnotation._

  def key: String
  def value: ByteBuffer
  def annotationType: AnnotationType
  def host: Option[Endpoint]

  /**
   * Base default is empty; Immutable and LazyImmutable override it with what decoding or
   * construction supplied.
   */
  def _passthroughFields: Map[Short, TFieldBlob] = Map.empty[Short, TFieldBlob]
  def _1 = key
  def _2 = value
  def _3 = annotationType
  def _4 = host

  def toTuple: (String, ByteBuffer, AnnotationType, Option[Endpoint]) = (
    key,
    value,
    annotationType,
    host
  )

  /**
   * Gets a field value encoded as a binary blob using TCompactProtocol.  If the specified field
   * is present in the passthrough map, that value is returned.  Otherwise, if the specified field
   * is known and set, then the field is serialized and returned.
   */
  def getFieldBlob(_fieldId: Short): scala.Option[TFieldBlob] = {
    // An entry in the passthrough map takes priority over the field's own value for the same id.
    val passedthroughValue = _passthroughFields.get(_fieldId)
    if (passedthroughValue.isDefined) {
      passedthroughValue
    } else {
      // Blobs are always encoded with TCompactProtocol, whatever protocol the struct was read
      // from. The 32-byte buffer is only an initial size.
      val _buff = new TMemoryBuffer(32)
      val _oprot = new TCompactProtocol(_buff)
      val _fieldOpt: scala.Option[TField] =
        _fieldId match {
          case 1 =>
            // A null key yields None, so unset fields produce no blob. The same check applies to
            // value and annotationType below.
            if (key ne null) {
              _oprot.writeString(key)
              scala.Some(BinaryAnnotation.KeyField)
            } else {
              scala.None
            }
          case 2 =>
            if (value ne null) {
              _oprot.writeBinary(value)
              scala.Some(BinaryAnnotation.ValueField)
            } else {
              scala.None
            }
          case 3 =>
            if (annotationType ne null) {
              // The enum is written as its numeric value with no field header; getFieldBlob writes
              // only the bare value.
              _oprot.writeI32(annotationType.value)
              scala.Some(BinaryAnnotation.AnnotationTypeField)
            } else {
              scala.None
            }
          case 4 =>
            if (host.isDefined) {
              // The host is written as a nested struct body, with the HostField descriptor carried
              // separately in the blob.
              host.get.write(_oprot)
              scala.Some(BinaryAnnotation.HostField)
            } else {
              scala.None
            }
          // Unknown ids that are not in the passthrough map give None.
          case _ => scala.None
        }
      if (_fieldOpt.isDefined) {
        scala.Some(new TFieldBlob(_fieldOpt.get, Buf.ByteArray.Owned(_buff.getArray())))
      } else {
        scala.None
      }
    }
  }

  /**
   * Collects TCompactProtocol-encoded field values according to `getFieldBlob` into a map.
   */
  def getFieldBlobs(ids: TraversableOnce[Short]): Map[Short, TFieldBlob] =
    (ids flatMap { id => getFieldBlob(id) map (id -> _) }).toMap

  /**
   * Sets a field using a TCompactProtocol-encoded binary blob.  If the field
   * is a known field, the blob is decoded and the field is set to the decoded value.
   * If the field is unknown, it is stored as a passthrough field.
   * Returns a new struct with the field set.
   */
  def setField(_blob: TFieldBlob): BinaryAnnotation = {
    // Starts from this instance's values and replaces only the field named by the blob. The result
    // is always a fresh Immutable, even when this is a LazyImmutable.
    var key = this.key
    var value = this.value
    var annotationType = this.annotationType
    var host = this.host
    var _passthroughFields = this._passthroughFields
    // The protocol returned by the blob reads its stored bytes. Known ids decode one value from
    // it, and unknown ids store the whole blob.
    val _iprot = _blob.read
    _blob.id match {
      case 1 =>
        key = _iprot.readString()
      case 2 =>
        value = _iprot.readBinary()
      case 3 =>
        annotationType = com.twitter.finagle.thrift.thriftscala.AnnotationType.getOrUnknown(_iprot.readI32())
      case 4 =>
        host = Some(Endpoint.decode(_iprot))
      // Adding an id that is already present replaces the earlier blob for it.
      case _ => _passthroughFields += (_blob.id -> _blob)
    }
    new Immutable(
      key,
      value,
      annotationType,
      host,
      _passthroughFields
    )
  }

  /**
   * Unsets the specified field: an optional field is set to None, any other field to null.
   */
  def unsetField(_fieldId: Short): BinaryAnnotation = {
    // For ids 1 to 4 the field is cleared, for example unsetField(4) turns Some(endpoint) into
    // None. Any passthrough entry with that id is removed as well; an unknown id only affects the
    // passthrough map.
    var key: String = this.key
    var value: ByteBuffer = this.value
    var annotationType: AnnotationType = this.annotationType
    var host: Option[Endpoint] = this.host

    _fieldId match {
      case 1 =>
        key = null
      case 2 =>
        value = null
      case 3 =>
        annotationType = null
      case 4 =>
        host = None
      case _ =>
    }
    new Immutable(
      key,
      value,
      annotationType,
      host,
      _passthroughFields - _fieldId
    )
  }

  /**
   * Unsets each of the specified fields: optional fields are set to None, any others to null.
   */
  def unsetFields(_fieldIds: Set[Short]): BinaryAnnotation = {
    // Same rules applied per id by set membership. For example, Set(1, 7) nulls the key and drops
    // passthrough entry 7, keeping everything else.
    new Immutable(
      if (_fieldIds(1)) null else this.key,
      if (_fieldIds(2)) null else this.value,
      if (_fieldIds(3)) null else this.annotationType,
      if (_fieldIds(4)) None else this.host,
      _passthroughFields -- _fieldIds
    )
  }

  /**
   * Shorthands for unsetField using the fixed ids 1 to 4.
   */
  def unsetKey: BinaryAnnotation = unsetField(1)
  def unsetValue: BinaryAnnotation = unsetField(2)
  def unsetAnnotationType: BinaryAnnotation = unsetField(3)
  def unsetHost: BinaryAnnotation = unsetField(4)

  /**
   * Writes the fields in id order, skipping any that are null or None. Passthrough fields and the
   * struct's end are left to finishWritingStruct.
   */
  override def write(_oprot: TProtocol): Unit = {
    BinaryAnnotation.validate(this)
    _oprot.writeStructBegin(Struct)
    if (key ne null) {
      _oprot.writeFieldBegin(KeyField)
      _oprot.writeString(key)
      _oprot.writeFieldEnd()
    }
    if (value ne null) {
      _oprot.writeFieldBegin(ValueField)
      _oprot.writeBinary(value)
      _oprot.writeFieldEnd()
    }
    if (annotationType ne null) {
      // The header uses the I32 variant of field 3, not the ENUM-typed descriptor.
      _oprot.writeFieldBegin(AnnotationTypeFieldI32)
      _oprot.writeI32(annotationType.value)
      _oprot.writeFieldEnd()
    }
    if (host.isDefined) {
      _oprot.writeFieldBegin(HostField)
      host.get.write(_oprot)
      _oprot.writeFieldEnd()
    }
    TProtocols.finishWritingStruct(_oprot, _passthroughFields)
  }

  /**
   * Each argument defaults to this instance's current value. On a LazyImmutable that forces the
   * key to be decoded, and the copy is always an eager Immutable.
   */
  def copy(
    key: String = this.key,
    value: ByteBuffer = this.value,
    annotationType: AnnotationType = this.annotationType,
    host: Option[com.twitter.finagle.thrift.thriftscala.Endpoint] = this.host,
    _passthroughFields: Map[Short, TFieldBlob] = this._passthroughFields
  ): BinaryAnnotation =
    new Immutable(
      key,
      value,
      annotationType,
      host,
      _passthroughFields
    )

  /**
   * Accepts any BinaryAnnotation, so an Immutable and a LazyImmutable with the same contents
   * compare equal.
   */
  override def canEqual(other: Any): Boolean = other.isInstanceOf[BinaryAnnotation]

  /**
   * Compares the four product elements in order and then the passthrough maps. The ByteBuffer
   * value is compared by its remaining bytes, following ByteBuffer.equals.
   */
  private[this] def _equals(other: BinaryAnnotation): Boolean =
    (this eq other) ||
      (this.productArity == other.productArity &&
        this.productIterator.sameElements(other.productIterator) &&
        this._passthroughFields == other._passthroughFields)

  override def equals(other: Any): Boolean =
    canEqual(other) &&
      _equals(other.asInstanceOf[BinaryAnnotation])

  /**
   * Hashes only the product elements, leaving out passthrough fields. This still agrees with
   * equals, because equal instances have equal elements.
   */
  override def hashCode(): Int = scala.runtime.ScalaRunTime._hashCode(this)

  override def toString(): String = scala.runtime.ScalaRunTime._toString(this)

  /**
   * Used by toString as the name printed before the field list.
   */
  override def productPrefix: String = "BinaryAnnotation"

  // ThriftStruct
  def _codec: ValidatingThriftStructCodec3[BinaryAnnotation] = BinaryAnnotation
  /**
   * Passes this instance as the builder's starting struct, together with the companion's class
   * tags and nullable indices.
   */
  def newBuilder(): StructBuilder[BinaryAnnotation] =
    new BinaryAnnotationStructBuilder(Some(this), BinaryAnnotation.fieldTypes, BinaryAnnotation.nullableIndices)
}
