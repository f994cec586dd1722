/*
 * Defines a Thrift struct with two binary fields, key (id 1) and value (id 2), together with its
 * codec companion, two immutable implementations and a builder. Decoding reads field headers until
 * STOP and stores any unrecognised field id as a passthrough blob, which write later emits after
 * the known fields. When the input is a LazyTProtocol, the decoded instance remembers the byte
 * range it came from, so writing to another LazyTProtocol copies those bytes as they are. The
 * trait's editing methods (setField, unsetField, unsetFields, copy) each build a new Immutable
 * rather than changing the receiver.
 */
package com.twitter.finagle.thrift.thriftscala

import com.twitter.io.Buf
import com.twitter.scrooge.{
  InvalidFieldsException,
  LazyTProtocol,
  StructBuilder, StructBuilderFactory,
  TFieldBlob, ThriftStruct, ThriftStructField, ValidatingThriftStruct,
  ValidatingThriftStructCodec3, ThriftStructCodec3, ThriftStructFieldInfo,
  ThriftStructMetaData}
import com.twitter.scrooge.internal.TProtocols
import java.nio.ByteBuffer
import org.apache.thrift.protocol._
import org.apache.thrift.transport.TMemoryBuffer
import scala.collection.mutable.Builder
import scala.reflect.{ClassTag, classTag}

object RequestContext extends ValidatingThriftStructCodec3[RequestContext] with StructBuilderFactory[RequestContext] with scala.Serializable {
  val Struct = new TStruct("RequestContext")
  /**
   * Both fields use wire type STRING and are read and written as raw binary into ByteBuffer; the
   * ids 1 and 2 are the ones matched in decodeInternal, getFieldBlob, setField and unsetField.
   */
  val KeyField = new TField("key", TType.STRING, 1)
  val KeyFieldManifest = manifest[ByteBuffer]
  val ValueField = new TField("value", TType.STRING, 2)
  val ValueFieldManifest = manifest[ByteBuffer]

  /**
   * Field information in declaration order.
   */
  lazy val fieldInfos: scala.List[ThriftStructFieldInfo] = scala.List[ThriftStructFieldInfo](
    new ThriftStructFieldInfo(
      KeyField,
      false,
      false,
      KeyFieldManifest,
      _root_.scala.None,
      _root_.scala.None,
      Map.empty[String, String],
      Map.empty[String, String],
      None,
      Option(null)
    ),
    new ThriftStructFieldInfo(
      ValueField,
      false,
      false,
      ValueFieldManifest,
      _root_.scala.None,
      _root_.scala.None,
      Map.empty[String, String],
      Map.empty[String, String],
      None,
      Option(null)
    )
  )

  lazy val nullableIndices: Set[Int] = StructBuilder.nullableIndices(fieldInfos)

  val structAnnotations: Map[String, String] =
    Map.empty[String, String]

  /**
   * Order must match fieldInfos, because the builder treats slot 0 as key and slot 1 as value.
   */
  private val fieldTypes: IndexedSeq[ClassTag[_]] = IndexedSeq(classTag[ByteBuffer], classTag[ByteBuffer])

  /**
   * getValue hands back the stored field as it is, so it yields null for an unset field.
   */
  private[this] val structFields: Seq[ThriftStructField[RequestContext]] = Seq(
    new ThriftStructField[RequestContext](
      KeyField,
      _root_.scala.Some(KeyFieldManifest),
      classOf[RequestContext]) {
        override def getValue[R](struct: RequestContext): R = struct.key.asInstanceOf[R]
    },
    new ThriftStructField[RequestContext](
      ValueField,
      _root_.scala.Some(ValueFieldManifest),
      classOf[RequestContext]) {
        override def getValue[R](struct: RequestContext): R = struct.value.asInstanceOf[R]
    }
  )

  override lazy val metaData: ThriftStructMetaData[RequestContext] =
    ThriftStructMetaData(this, structFields, fieldInfos, Nil, structAnnotations)

  /**
   * Makes no checks, so write, which calls this first, accepts instances whose fields are null.
   */
  def validate(_item: RequestContext): _root_.scala.Unit = {
  }

  /**
   * Checks that all required fields are non-null.
   */
  override def validateNewInstance(item: RequestContext): scala.Seq[com.twitter.scrooge.validation.Issue] = {
    import com.twitter.scrooge.validation.Issue
    // Issues are gathered key first, then value, and returned as an immutable list.
    val issues = scala.collection.mutable.ListBuffer.empty[Issue]

    issues ++= validateField(item.key)
    issues ++= validateField(item.value)

    issues.toList
  }

  /**
   * Collects the violations of the field values against their field annotations.
   */
  override def validateInstanceValue(item: RequestContext): Set[com.twitter.scrooge.thrift_validation.ThriftValidationViolation] = {
    val violations = scala.collection.mutable.Set.empty[com.twitter.scrooge.thrift_validation.ThriftValidationViolation]

    // The fieldInfos indices 0 and 1 rely on declaration order; reordering fieldInfos would pair
    // each field with the wrong annotations.
    violations ++= validateFieldValue("key", item.key, fieldInfos(0).fieldAnnotations, _root_.scala.None)
    violations ++= validateFieldValue("value", item.value, fieldInfos(1).fieldAnnotations, _root_.scala.None)
    violations.toSet
  }

  /**
   * Uses the two-argument constructor, so the copy keeps both known fields but has an empty
   * passthrough map.
   */
  def withoutPassthroughFields(original: RequestContext): RequestContext =
    new Immutable(
      key =
        {
          val field = original.key
          field
        },
      value =
        {
          val field = original.value
          field
        }
    )

  /**
   * Both fields are null; since write skips null fields, encoding this emits neither key nor
   * value.
   */
  lazy val unsafeEmpty: RequestContext = {
    val key: ByteBuffer = null
    val value: ByteBuffer = null

    new Immutable(
      key,
      value,
      TProtocols.NoPassthroughFields
    )
  }

  /**
   * No base instance is given, so build throws unless both slots have been set.
   */
  def newBuilder(): StructBuilder[RequestContext] = new RequestContextStructBuilder(_root_.scala.None, fieldTypes, nullableIndices)

  override def encode(_item: RequestContext, _oproto: TProtocol): _root_.scala.Unit = {
    _item.write(_oproto)
  }

  /**
   * Only a LazyTProtocol input produces a LazyImmutable; any other protocol produces a plain
   * Immutable.
   */
  override def decode(_iprot: TProtocol): RequestContext =
    _iprot match {
      case iprot: LazyTProtocol => decodeInternal(iprot, true /* lazily */)
      case _ => decodeInternal(_iprot, false /* lazily */)
    }

  /**
   * Forces a plain Immutable even when the protocol is a LazyTProtocol, so the result holds no
   * reference to the read buffer.
   */
  private[thriftscala] def eagerDecode(_iprot: TProtocol): RequestContext =
    decodeInternal(_iprot, false /* lazily */)

  private[this] def decodeInternal(_iprot: TProtocol, lazily: Boolean): RequestContext = {
    var key: ByteBuffer = null
    var value: ByteBuffer = null
    // Stays null until the first unknown field arrives, so the common case allocates no map
    // builder.
    var _passthroughFields: Builder[(Short, TFieldBlob), Map[Short, TFieldBlob]] = null
    var _done = false
    // The offset is taken before readStructBegin, so the recorded range covers the whole struct;
    // -1 marks the eager case, where it is unused.
    val _start_offset = lazily match {
      case true => _iprot.asInstanceOf[LazyTProtocol].offset
      case _ => -1
    }

    _iprot.readStructBegin()
    while (!_done) {
      val _field = _iprot.readFieldBegin()
      if (_field.`type` == TType.STOP) {
        _done = true
      } else {
        _field.id match {
          case 1 =>
            // Rejects a field with id 1 whose wire type is not STRING before reading it as binary.
            TProtocols.validateFieldType(TType.STRING, _field.`type`, "key")
            key = _iprot.readBinary()
          case 2 =>
            TProtocols.validateFieldType(TType.STRING, _field.`type`, "value")
            value = _iprot.readBinary()
          case _ =>
            // Any id other than 1 or 2 is read whole and kept as a blob keyed by its id. For
            // example, an id 5 field survives a decode and write round trip.
            _passthroughFields = TProtocols.readPassthroughField(_iprot, _field, _passthroughFields)
        }
        // Must follow every non-STOP field, including passthrough ones, so the protocol stays
        // aligned for the next readFieldBegin.
        _iprot.readFieldEnd()
      }
    }
    _iprot.readStructEnd()

    val _passthroughFieldsResult =
      if (_passthroughFields == null)
        TProtocols.NoPassthroughFields
      else
        _passthroughFields.result()

    // The end offset is read after readStructEnd, so _end_offset minus _start_offset is the exact
    // encoded length of this struct.
    if (lazily) {
      new LazyImmutable(
        _iprot.asInstanceOf[LazyTProtocol],
        _iprot.asInstanceOf[LazyTProtocol].buffer,
        _start_offset,
        _iprot.asInstanceOf[LazyTProtocol].offset,
        key,
        value,
        _passthroughFieldsResult
      )
    } else new Immutable(
      key,
      value,
      _passthroughFieldsResult
    )
  }

  /**
   * Instances built here carry an empty passthrough map.
   */
  def apply(
    key: ByteBuffer,
    value: ByteBuffer
  ): RequestContext =
    new Immutable(
      key,
      value
    )

  /**
   * Always returns Some, so the pattern RequestContext(k, v) matches every instance.
   */
  def unapply(_item: RequestContext): _root_.scala.Option[_root_.scala.Tuple2[ByteBuffer, ByteBuffer]] = _root_.scala.Some(_item.toTuple)


  /**
   * Delegates every operation to the companion, so decoding through Immutable still returns a
   * LazyImmutable when given a LazyTProtocol.
   */
  object Immutable extends ThriftStructCodec3[RequestContext] with scala.Serializable {
    override def encode(_item: RequestContext, _oproto: TProtocol): _root_.scala.Unit = { _item.write(_oproto) }
    override def decode(_iprot: TProtocol): RequestContext = RequestContext.decode(_iprot)
    override lazy val metaData: ThriftStructMetaData[RequestContext] = RequestContext.metaData
  }

  /**
   * The default read-only implementation of RequestContext.  You typically should not need to
   * directly reference this class; instead, use the RequestContext trait with the RequestContext.apply
   * factory method to create a read-only instance.
   * When using as a Pattern (unapply), use the "case class continuation" form:
   * case RequestContext(_) => ...
   */
  class Immutable(
    val key: ByteBuffer,
    val value: ByteBuffer,
    override val _passthroughFields: Map[Short, TFieldBlob]
  )
  extends RequestContext {
    /**
     * Convenience form that supplies an empty passthrough map.
     */
    def this(
      key: ByteBuffer,
      value: ByteBuffer
    ) = this(
      key,
      value,
      Map.empty
    )
  }

  /**
   * This is another Immutable, this however keeps track of the TProtocol and the position of the
   * data in the buffer so that it can use that buffer to re-serialize data when possible
   */
  private[this] class LazyImmutable(
    _proto: LazyTProtocol,
    _buf: Array[Byte],
    _start_offset: Int,
    _end_offset: Int,
    val key: ByteBuffer,
    val value: ByteBuffer,
    override val _passthroughFields: Map[Short, TFieldBlob])
    extends RequestContext {

    /**
     * The struct is immutable, so the saved bytes still match its fields and can be copied as they
     * are. For any other protocol, the trait's field-by-field write re-encodes the struct.
     */
    override def write(_oprot: org.apache.thrift.protocol.TProtocol): Unit = {
      if (_oprot.isInstanceOf[LazyTProtocol])
        _oprot.asInstanceOf[LazyTProtocol].writeRaw(_buf, _start_offset, _end_offset - _start_offset)
      else super.write(_oprot)
    }

    /**
     * Computed once on first use and then reused.
     */
    override lazy val hashCode = super.hashCode
  }
}

trait RequestContext
  extends ThriftStruct
  with scala.Product2[ByteBuffer, ByteBuffer]
  with ValidatingThriftStruct[RequestContext]
  with java.io.Serializable
{
  import RequestContext._

  def key: ByteBuffer
  def value: ByteBuffer

  /**
   * Empty here; Immutable and LazyImmutable override it with the map captured at decode or edit
   * time.
   */
  def _passthroughFields: Map[Short, TFieldBlob] = Map.empty
  def _1 = key
  def _2 = value

  def toTuple: _root_.scala.Tuple2[ByteBuffer, ByteBuffer] = _root_.scala.Tuple2[ByteBuffer, ByteBuffer](
    key,
    value
  )

  /**
   * Gets a field value encoded as a binary blob using TCompactProtocol.  If the specified field
   * is present in the passthrough map, that value is returned.  Otherwise, if the specified field
   * is known and set, then the field is serialized and returned.
   */
  def getFieldBlob(_fieldId: Short): _root_.scala.Option[TFieldBlob] = {
    // Both are lazy, so no buffer is allocated when the id is found in the passthrough map or
    // names an unset or unknown field.
    lazy val _buff = new TMemoryBuffer(32)
    lazy val _oprot = new TCompactProtocol(_buff)
    // The passthrough map is consulted first. Decoding and setField only store ids other than 1
    // and 2 there, so known fields fall through to serialisation.
    _passthroughFields.get(_fieldId) orElse {
      val _fieldOpt: _root_.scala.Option[TField] =
        _fieldId match {
          // For a non-null key, the result is a blob tagged with KeyField whose bytes are the
          // compact-protocol binary encoding of key.
          case 1 =>
            if (key ne null) {
              _oprot.writeBinary(key)
              _root_.scala.Some(RequestContext.KeyField)
            } else {
              _root_.scala.None
            }
          case 2 =>
            if (value ne null) {
              _oprot.writeBinary(value)
              _root_.scala.Some(RequestContext.ValueField)
            } else {
              _root_.scala.None
            }
          case _ => _root_.scala.None
        }
      _fieldOpt.map(TFieldBlob(_, Buf.ByteArray.Owned(_buff.getArray)))
    }
  }

  /**
   * Collects TCompactProtocol-encoded field values according to `getFieldBlob` into a map.
   */
  def getFieldBlobs(ids: TraversableOnce[Short]): Map[Short, TFieldBlob] =
    (ids flatMap { id => getFieldBlob(id) map { id -> _ } }).toMap

  /**
   * Sets a field using a TCompactProtocol-encoded binary blob.  If the field is a known
   * field, the blob is decoded and the resulting typed value is set.  If the field is
   * unknown, the blob is placed in the passthrough fields structure, in which case it will
   * be emitted in the binary encoding of this object.
   */
  def setField(_blob: TFieldBlob): RequestContext = {
    // Copies the current values so that only the field named by the blob changes in the new
    // instance.
    var key: ByteBuffer = this.key
    var value: ByteBuffer = this.value
    var _passthroughFields = this._passthroughFields
    // The blob supplies its own protocol positioned at the value, so readBinary reads just that
    // field.
    val _iprot = _blob.read
    _blob.id match {
      case 1 =>
        key = _iprot.readBinary()
      case 2 =>
        value = _iprot.readBinary()
      // An unknown id is added to the passthrough map, replacing any existing blob with the same
      // id.
      case _ => _passthroughFields += (_blob.id -> _blob)
    }
    new Immutable(
      key,
      value,
      _passthroughFields
    )
  }

  /**
   * If the specified field is known, it is cleared.  If the field is unknown, it is removed
   * from the `passthroughFields` map, if present.
   */
  def unsetField(_fieldId: Short): RequestContext = {
    var key: ByteBuffer = this.key
    var value: ByteBuffer = this.value

    // Known ids are cleared by setting them to null; the passthrough removal below applies to
    // every id and is a no-op when the id is absent.
    _fieldId match {
      case 1 =>
        key = null
      case 2 =>
        value = null
      case _ =>
    }
    new Immutable(
      key,
      value,
      _passthroughFields - _fieldId
    )
  }

  /**
   * The specified fields that are known are cleared.  Unknown fields are removed from the
   * `passthroughFields` map, if present.
   */
  def unsetFields(_fieldIds: Set[Short]): RequestContext = {
    // For example, Set(1, 7) yields a null key, keeps value, and drops passthrough entry 7 if
    // present.
    new Immutable(
      if (_fieldIds.contains(1)) {
        null
      } else {
        key
      },
      if (_fieldIds.contains(2)) {
        null
      } else {
        value
      },
      _passthroughFields -- _fieldIds
    )
  }

  def unsetKey: RequestContext = unsetField(1)
  def unsetValue: RequestContext = unsetField(2)

  /**
   * Null fields are left out of the output entirely, and passthrough blobs are written after the
   * known fields.
   */
  override def write(_oprot: TProtocol): _root_.scala.Unit = {
    validate(this)
    _oprot.writeStructBegin(Struct)
    if (key ne null) {
      _oprot.writeFieldBegin(KeyField)
      _oprot.writeBinary(key)
      _oprot.writeFieldEnd()
    }
    if (value ne null) {
      _oprot.writeFieldBegin(ValueField)
      _oprot.writeBinary(value)
      _oprot.writeFieldEnd()
    }
    TProtocols.finishWritingStruct(_oprot, _passthroughFields)
  }

  /**
   * Defaults keep every current value, so copy(key = k) changes only key and keeps passthrough
   * fields.
   */
  def copy(
    key: ByteBuffer = this.key,
    value: ByteBuffer = this.value,
    _passthroughFields: Map[Short, TFieldBlob] = this._passthroughFields
  ): RequestContext =
    new Immutable(
      key,
      value,
      _passthroughFields
    )

  override def canEqual(other: Any): Boolean = other.isInstanceOf[RequestContext]

  /**
   * productIterator yields key then value, and ByteBuffer equality compares the remaining bytes,
   * so two instances with equal contents and equal passthrough maps are equal even if they are
   * different implementations.
   */
  private[this] def _equals(other: RequestContext): Boolean =
    (this eq other) || (
      this.productArity == other.productArity &&
        productIterator.sameElements(other.productIterator) &&
        _passthroughFields == other._passthroughFields)

  override def equals(other: Any): Boolean =
    canEqual(other) &&
      _equals(other.asInstanceOf[RequestContext] /* We have proven equivalence via canEqual */)

  /**
   * Hashes only the product elements, key and value, so passthrough fields do not affect the hash;
   * equal instances still hash alike.
   */
  override def hashCode(): Int = _root_.scala.runtime.ScalaRunTime._hashCode(this)

  override def toString(): String = _root_.scala.runtime.ScalaRunTime._toString(this)


  override def productPrefix: String = "RequestContext"

  def _codec: ValidatingThriftStructCodec3[RequestContext] = RequestContext

  /**
   * Seeds the builder with this instance, so any slot left unset keeps this instance's value.
   */
  def newBuilder(): StructBuilder[RequestContext] = new RequestContextStructBuilder(_root_.scala.Some(this), fieldTypes, nullableIndices)
}

private[thriftscala] class RequestContextStructBuilder(instance: _root_.scala.Option[RequestContext], fieldTypes: IndexedSeq[ClassTag[_]], nullableIndices: Set[Int])
    extends StructBuilder[RequestContext](fieldTypes, nullableIndices) {

  /**
   * Copies the builder's slot array into a local before reading it.
   */
  def build(): RequestContext = {
    val _fieldArray = fieldArray // shadow variable
    // A null slot means the field was never set and falls back to the base instance; a set slot is
    // unwrapped with unwrapExplicitNull before the cast.
    if (instance.isDefined) {
      val instanceValue = instance.get
      RequestContext(
        if (_fieldArray(0) == null) instanceValue.key else StructBuilder.unwrapExplicitNull(_fieldArray(0)).asInstanceOf[ByteBuffer],
        if (_fieldArray(1) == null) instanceValue.value else StructBuilder.unwrapExplicitNull(_fieldArray(1)).asInstanceOf[ByteBuffer]
      )
    } else {
      // without a base instance every field has to be set
      if (_fieldArray.contains(null)) throw new InvalidFieldsException(structBuildError("RequestContext"))
      // Reached only when both slots are non-null, after the contains(null) check above.
      RequestContext(
        StructBuilder.unwrapExplicitNull(_fieldArray(0)).asInstanceOf[ByteBuffer],
        StructBuilder.unwrapExplicitNull(_fieldArray(1)).asInstanceOf[ByteBuffer]
      )
    }
  }
}
