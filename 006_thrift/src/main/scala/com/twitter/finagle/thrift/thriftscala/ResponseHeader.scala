/*
 * Defines the Thrift struct that carries two lists, spans and contexts, along with its codec.
 * Decoding reads fields by id and keeps any unknown field as a raw blob. Input from a
 * LazyTProtocol yields a LazyImmutable that remembers its byte range, and any other input yields
 * an Immutable. Encoding goes through the trait's write, using the same per-field list helpers
 * that getFieldBlob and setField use. Instances are never mutated: setField, unsetField,
 * unsetFields and copy each return a new Immutable.
 */
package com.twitter.finagle.thrift.thriftscala

import com.twitter.io.Buf
import com.twitter.scrooge.{
  LazyTProtocol, TFieldBlob, ThriftStruct, ThriftStructCodec3, ThriftStructField, ThriftStructFieldInfo,
  StructBuilder, StructBuilderFactory, ThriftStructMetaData, ValidatingThriftStruct, ValidatingThriftStructCodec3}
import com.twitter.scrooge.internal.TProtocols
import org.apache.thrift.protocol._
import org.apache.thrift.transport.TMemoryBuffer
import scala.collection.immutable.{Map => immutable$Map}
import scala.collection.mutable.Builder
import scala.reflect.{ClassTag, classTag}

object ResponseHeader extends ValidatingThriftStructCodec3[ResponseHeader] with StructBuilderFactory[ResponseHeader] with Serializable {
  val Struct = new TStruct("ResponseHeader")
  /**
   * Field ids 1 and 2 are the keys matched in decodeInternal, getFieldBlob, setField and
   * unsetField, so changing an id here means changing those matches too.
   */
  val SpansField = new TField("spans", TType.LIST, 1)
  val SpansFieldManifest = manifest[Seq[Span]]
  val ContextsField = new TField("contexts", TType.LIST, 2)
  val ContextsFieldManifest = manifest[Seq[RequestContext]]

  /**
   * Field information in declaration order.
   */
  lazy val fieldInfos: scala.List[ThriftStructFieldInfo] = scala.List(
    new ThriftStructFieldInfo(
      SpansField,
      false,
      false,
      SpansFieldManifest,
      None,
      Some(manifest[Span]),
      immutable$Map.empty[String, String],
      immutable$Map.empty[String, String],
      None,
      Option(Nil)
    ),
    new ThriftStructFieldInfo(
      ContextsField,
      false,
      false,
      ContextsFieldManifest,
      None,
      Some(manifest[RequestContext]),
      immutable$Map.empty[String, String],
      immutable$Map.empty[String, String],
      None,
      Option(Nil)
    )
  )

  /**
   * Computed once from fieldInfos and passed to every builder made by either newBuilder.
   */
  lazy val nullableIndices: Set[Int] = StructBuilder.nullableIndices(fieldInfos)

  val structAnnotations: immutable$Map[String, String] =
    immutable$Map.empty[String, String]

  /**
   * Order must follow fieldInfos, so index 0 is spans and index 1 is contexts, because the builder
   * matches positions.
   */
  private val fieldTypes: IndexedSeq[ClassTag[_]] = IndexedSeq[ClassTag[_]](
    classTag[Seq[Span]],
    classTag[Seq[RequestContext]]
  )

  /**
   * getValue casts to the caller's type parameter, which is erased at runtime, so a wrong R only
   * fails where the value is later used.
   */
  private[this] val structFields: Seq[ThriftStructField[ResponseHeader]] = scala.List(
    new ThriftStructField[ResponseHeader](
      SpansField,
      Some(SpansFieldManifest),
      classOf[ResponseHeader]) {
        def getValue[R](struct: ResponseHeader): R = struct.spans.asInstanceOf[R]
    },
    new ThriftStructField[ResponseHeader](
      ContextsField,
      Some(ContextsFieldManifest),
      classOf[ResponseHeader]) {
        def getValue[R](struct: ResponseHeader): R = struct.contexts.asInstanceOf[R]
    }
  )

  override lazy val metaData: ThriftStructMetaData[ResponseHeader] =
    ThriftStructMetaData(this, structFields, fieldInfos, Nil, structAnnotations)

  /**
   * Checks that the struct is a valid as a new instance. If there are any missing required or
   * construction required fields, return a non-empty list.
   */
  def validateNewInstance(item: ResponseHeader): scala.Seq[com.twitter.scrooge.validation.Issue] = {
    // Issues from both fields are appended in declaration order, and an empty result means neither
    // field reported one.
    val buf = scala.collection.mutable.ListBuffer.empty[com.twitter.scrooge.validation.Issue]
    buf ++= validateField(item.spans)
    buf ++= validateField(item.contexts)
    buf.toList
  }

  /**
   * Validation run before writing; this struct has no required fields to check.
   */
  def validate(_item: ResponseHeader): _root_.scala.Unit = {
  }

  /**
   * Checks that the instance of the struct is valid across all field constraints
   */
  def validateInstanceValue(
    item: ResponseHeader
  ): scala.collection.immutable.Set[com.twitter.scrooge.thrift_validation.ThriftValidationViolation] = {
    val violations = scala.collection.mutable.Set.empty[com.twitter.scrooge.thrift_validation.ThriftValidationViolation]
    // fieldInfos(0) and fieldInfos(1) rely on the spans-then-contexts order of fieldInfos.
    violations ++= validateFieldValue("spans", item.spans, fieldInfos(0).fieldAnnotations, None)
    violations ++= validateFieldValue("contexts", item.contexts, fieldInfos(1).fieldAnnotations, None)
    violations.toSet
  }

  /**
   * The two-argument constructor gives the copy an empty passthrough map, and each element is
   * stripped in turn by its own codec, so unknown fields are dropped at every level.
   */
  def withoutPassthroughFields(original: ResponseHeader): ResponseHeader =
    new Immutable(
      spans =
        {
          val field = original.spans
          field.map { field =>
            Span.withoutPassthroughFields(field)
          }
        },
      contexts =
        {
          val field = original.contexts
          field.map { field =>
            RequestContext.withoutPassthroughFields(field)
          }
        }
    )

  /**
   * Both lists are Nil and there are no passthrough fields, matching the values a struct with no
   * fields on the wire decodes to.
   */
  lazy val unsafeEmpty: ResponseHeader = {
    val spans: Seq[Span] = Nil
    val contexts: Seq[RequestContext] = Nil
    new Immutable(
      spans,
      contexts,
      TProtocols.NoPassthroughFields
    )
  }

  def newBuilder(): StructBuilder[ResponseHeader] =
    new ResponseHeaderStructBuilder(None, fieldTypes, nullableIndices)

  override def encode(_item: ResponseHeader, _oproto: TProtocol): _root_.scala.Unit = {
    _item.write(_oproto)
  }

  /**
   * Only a LazyTProtocol gets the lazy path, which keeps the struct's original bytes for writing
   * them back later.
   */
  override def decode(_iprot: TProtocol): ResponseHeader =
    _iprot match {
      case i: LazyTProtocol => decodeInternal(i, true)
      case i => decodeInternal(i, false)
    }

  /**
   * Always builds a plain Immutable, even when the protocol is lazy.
   */
  private[thriftscala] def eagerDecode(_iprot: TProtocol): ResponseHeader = decodeInternal(_iprot, false)

  private[this] def decodeInternal(_iprot: TProtocol, lazily: _root_.scala.Boolean): ResponseHeader = {
      // Defaults of Nil mean a struct missing either field decodes to empty lists rather than
      // null.
      var spans: Seq[Span] = Nil
      var contexts: Seq[RequestContext] =  Nil
      // The builder stays null until the first unknown field arrives, so structs without one
      // allocate nothing; it is resolved after the loop.
      var _passthroughFields: Builder[(Short, TFieldBlob), immutable$Map[Short, TFieldBlob]] = null
      var _done = false
      // The offset is taken before readStructBegin, so the saved range covers the whole struct; -1
      // is never read on the eager path.
      val _start_offset = if (lazily) _iprot.asInstanceOf[LazyTProtocol].offset else -1

      _iprot.readStructBegin()
      while (!_done) {
        val _field = _iprot.readFieldBegin()
        val _fieldType = _field.`type`
        if (_fieldType == TType.STOP) {
          _done = true
        } else {
          _field.id match {
            case 1 =>
              // The wire type is checked against LIST before the list itself is read.
              TProtocols.validateFieldType(TType.LIST, _fieldType, "spans")
              spans = readSpansValue(_iprot)
            case 2 =>
              TProtocols.validateFieldType(TType.LIST, _fieldType, "contexts")
              contexts = readContextsValue(_iprot)
            case _ =>
              // Any other id, for example 3, is stored as a blob keyed by its id, so write can
              // emit it again through finishWritingStruct.
              _passthroughFields = TProtocols.readPassthroughField(_iprot, _field, _passthroughFields)
          }
          // readFieldEnd runs after every non-STOP field, whether it was known or passthrough.
          _iprot.readFieldEnd()
        }
      }
      _iprot.readStructEnd()

      val _passthroughFieldsResult =
        if (_passthroughFields == null)
          TProtocols.NoPassthroughFields
        else
          _passthroughFields.result()

      // The end offset is read after readStructEnd; with a start of 10 and an end of 42,
      // LazyImmutable later writes 32 raw bytes.
      if (lazily) {
        val _lazyProt = _iprot.asInstanceOf[LazyTProtocol]
        new LazyImmutable(
          _lazyProt,
          _lazyProt.buffer,
          _start_offset,
          _lazyProt.offset,
          spans,
          contexts,
          _passthroughFieldsResult
        )
      } else {
        new Immutable(
          spans,
          contexts,
          _passthroughFieldsResult
        )
      }
  }

  def apply(
    spans: Seq[Span] = Nil,
    contexts: Seq[RequestContext] = Nil
  ): ResponseHeader =
    // The two-argument constructor supplies an empty passthrough map.
    new Immutable(
      spans,
      contexts
    )

  /**
   * Always returns Some, so pattern matching on any ResponseHeader succeeds.
   */
  def unapply(_item: ResponseHeader): _root_.scala.Option[scala.Tuple2[Seq[Span], Seq[RequestContext]]] = _root_.scala.Some(_item.toTuple)

  /**
   * Each element is decoded with Span.decode; decodeInternal and setField both use this helper.
   */
  private[thriftscala] def readSpansValue(_iprot: TProtocol): Seq[Span] = {
    TProtocols().readList(_iprot, { _iprot =>
      Span.decode(_iprot)
    })
  }

  /**
   * Writes the list header with element type STRUCT, then each span; both write and getFieldBlob
   * use it.
   */
  private def writeSpansValue(_oprot: TProtocol, _value: Seq[Span]): _root_.scala.Unit = {
    TProtocols().writeList(_oprot, _value, TType.STRUCT, { (proto: TProtocol, elem: Span) =>
      elem.write(proto)
    })
  }

  private[thriftscala] def readContextsValue(_iprot: TProtocol): Seq[RequestContext] = {
    TProtocols().readList(_iprot, { _iprot =>
      RequestContext.decode(_iprot)
    })
  }

  private def writeContextsValue(_oprot: TProtocol, _value: Seq[RequestContext]): _root_.scala.Unit = {
    TProtocols().writeList(_oprot, _value, TType.STRUCT, { (proto: TProtocol, elem: RequestContext) =>
      elem.write(proto)
    })
  }

  /**
   * Every member delegates to the companion, so this codec encodes, decodes and describes exactly
   * like ResponseHeader.
   */
  object Immutable extends ThriftStructCodec3[ResponseHeader] with Serializable {
    override def encode(_item: ResponseHeader, _oproto: TProtocol): _root_.scala.Unit = {
      _item.write(_oproto)
    }
    override def decode(_iprot: TProtocol): ResponseHeader = ResponseHeader.decode(_iprot)
    override lazy val metaData: ThriftStructMetaData[ResponseHeader] = ResponseHeader.metaData
  }

  /**
   * The default read-only implementation of ResponseHeader.  You typically should not need to
   * directly reference this class; instead, use the ResponseHeader.apply method to construct
   * new instances.
   */
  class Immutable(
      val spans: Seq[Span],
      val contexts: Seq[RequestContext],
      override val _passthroughFields: immutable$Map[Short, TFieldBlob])
    extends ResponseHeader {
    /**
     * Used by apply and withoutPassthroughFields when there are no unknown fields to carry.
     */
    def this(
      spans: Seq[Span] = Nil,
      contexts: Seq[RequestContext] = Nil
    ) = this(
      spans,
      contexts,
      immutable$Map.empty[Short, TFieldBlob]
    )
  }

  /**
   * Instance decoded from a LazyTProtocol; writes its original bytes back when the
   * target protocol is also lazy.
   */
  private[this] class LazyImmutable(
      _proto: LazyTProtocol,
      _buf: Array[Byte],
      _start_offset: Int,
      _end_offset: Int,
      val spans: Seq[Span],
      val contexts: Seq[RequestContext],
      override val _passthroughFields: immutable$Map[Short, TFieldBlob])
    extends ResponseHeader {

    /**
     * When the target is also lazy, the saved bytes from the start offset to the end offset are
     * copied unchanged; any other protocol falls back to field-by-field encoding.
     */
    override def write(_oprot: TProtocol): _root_.scala.Unit = {
      _oprot match {
        case i: LazyTProtocol => i.writeRaw(_buf, _start_offset, _end_offset - _start_offset)
        case _ => super.write(_oprot)
      }
    }

    /**
     * Computed on first use and cached, which holds because every field is a val.
     */
    override lazy val hashCode: Int = super.hashCode
  }
}

import com.twitter.finagle.thrift.thriftscala.ResponseHeader._
/**
 * Both implementations supply spans and contexts, and this trait builds encoding, field edits,
 * equality and Product2 access on top of them.
 */
trait ResponseHeader
  extends ThriftStruct
  with _root_.scala.Product2[Seq[Span], Seq[RequestContext]]
  with ValidatingThriftStruct[ResponseHeader]
  with java.io.Serializable
{
  def spans: Seq[Span]
  def contexts: Seq[RequestContext]

  /**
   * Both Immutable and LazyImmutable override this with the map they were built with.
   */
  def _passthroughFields: immutable$Map[Short, TFieldBlob] = immutable$Map.empty

  def _1: Seq[Span] = spans
  def _2: Seq[RequestContext] = contexts

  def toTuple: scala.Tuple2[Seq[Span], Seq[RequestContext]] =
    scala.Tuple2(
      spans,
      contexts
    )

  /**
   * Gets a field value encoded as a binary blob using TCompactProtocol.  If the specified field
   * is present in the passthrough map, that value is returned.  Otherwise, if the specified field
   * is known and not optional and set to None, then the field is serialized and returned.
   */
  def getFieldBlob(_fieldId: Short): _root_.scala.Option[TFieldBlob] = {
    // The passthrough map is checked first, so a blob stored under id 1 or 2 via copy is returned
    // as stored instead of being re-encoded.
    val passedthroughValue = _passthroughFields.get(_fieldId)
    if (passedthroughValue.isDefined) {
      passedthroughValue
    } else {
      // Only the value is encoded into the buffer, in compact form and with no field header; the
      // matching TField travels separately inside the TFieldBlob.
      val _buff = new TMemoryBuffer(32)
      val _oprot = new TCompactProtocol(_buff)

      val _fieldOpt: _root_.scala.Option[TField] = _fieldId match {
        case 1 =>
          // Nil is not null, so this branch returns None only when a caller stored null through
          // apply or copy.
          if (spans ne null) {
            writeSpansValue(_oprot, spans)
            _root_.scala.Some(ResponseHeader.SpansField)
          } else {
            _root_.scala.None
          }
        case 2 =>
          if (contexts ne null) {
            writeContextsValue(_oprot, contexts)
            _root_.scala.Some(ResponseHeader.ContextsField)
          } else {
            _root_.scala.None
          }
        case _ => _root_.scala.None
      }
      if (_fieldOpt.isDefined) {
        _root_.scala.Some(new TFieldBlob(_fieldOpt.get, Buf.ByteArray.Owned(_buff.getArray)))
      } else {
        _root_.scala.None
      }
    }
  }

  /**
   * Collects TCompactProtocol-encoded field values according to `getFieldBlob` into a map.
   */
  def getFieldBlobs(ids: TraversableOnce[Short]): immutable$Map[Short, TFieldBlob] =
    (ids.flatMap { id => getFieldBlob(id).map { fieldBlob => (id, fieldBlob) } }).toMap

  /**
   * Sets a field using a TCompactProtocol-encoded binary blob.  If the field is a known
   * field, the blob is decoded and the field is set to the decoded value.  If the field
   * is unknown and passthrough fields are enabled, then the blob will be stored in
   * _passthroughFields.
   */
  def setField(_blob: TFieldBlob): ResponseHeader = {
    // Starting from the current values means only the field named by the blob changes.
    var spans: Seq[Span] = this.spans
    var contexts: Seq[RequestContext] = this.contexts
    var _passthroughFields = this._passthroughFields
    val _iprot = _blob.read

    _blob.id match {
      case 1 =>
        spans = readSpansValue(_iprot)
      case 2 =>
        contexts = readContextsValue(_iprot)
      // An unknown id adds or replaces its entry in the passthrough map, while known ids leave the
      // map untouched.
      case _ => _passthroughFields += ((_blob.id, _blob))
    }
    new Immutable(
      spans,
      contexts,
      _passthroughFields
    )
  }

  /**
   * If the specified field is optional, it is set to None.  Otherwise, if the field is
   * known, it is reverted to its default value; if the field is unknown, it is removed
   * from the passthroughFields map, if present.
   */
  def unsetField(_fieldId: Short): ResponseHeader = {
    // Known fields go back to Nil, and the passthrough entry for the id is removed whatever the id
    // is.
    var spans: Seq[Span] = this.spans
    var contexts: Seq[RequestContext] = this.contexts

    _fieldId match {
      case 1 =>
        spans = Nil
      case 2 =>
        contexts = Nil
      case _ =>
    }
    new Immutable(
      spans,
      contexts,
      _passthroughFields - _fieldId
    )
  }

  /**
   * Same as unsetField, for each of the given field ids.
   */
  def unsetFields(_fieldIds: Set[Short]): ResponseHeader = {
    // For example, Set(1, 5) clears spans, keeps contexts and removes passthrough entry 5.
    new Immutable(
      if (_fieldIds(1)) Nil else this.spans,
      if (_fieldIds(2)) Nil else this.contexts,
      _passthroughFields -- _fieldIds
    )
  }

  def unsetSpans: ResponseHeader = unsetField(1)

  def unsetContexts: ResponseHeader = unsetField(2)


  override def write(_oprot: TProtocol): _root_.scala.Unit = {
    // validate checks nothing for this struct, so this call never stops the write.
    ResponseHeader.validate(this)
    _oprot.writeStructBegin(Struct)
    // A null field is omitted from the output, while an empty list is still written as a
    // zero-length list.
    if (spans ne null) {
      _oprot.writeFieldBegin(SpansField)
      writeSpansValue(_oprot, spans)
      _oprot.writeFieldEnd()
    }
    if (contexts ne null) {
      _oprot.writeFieldBegin(ContextsField)
      writeContextsValue(_oprot, contexts)
      _oprot.writeFieldEnd()
    }
    // Unknown fields kept from decoding are handed to TProtocols.finishWritingStruct after the two
    // known fields.
    TProtocols.finishWritingStruct(_oprot, _passthroughFields)
  }

  def copy(
    spans: Seq[Span] = this.spans,
    contexts: Seq[RequestContext] = this.contexts,
    _passthroughFields: immutable$Map[Short, TFieldBlob] = this._passthroughFields
  ): ResponseHeader =
    // The result is always an Immutable, so a copy of a LazyImmutable no longer writes its
    // original bytes.
    new Immutable(
      spans,
      contexts,
      _passthroughFields
    )

  override def canEqual(other: Any): _root_.scala.Boolean = other.isInstanceOf[ResponseHeader]

  /**
   * The product elements spans and contexts are compared first, then the passthrough maps, so two
   * values that differ only in unknown fields are unequal.
   */
  private[this] def _equals(other: ResponseHeader): _root_.scala.Boolean =
    (this eq other) || (
      this.productArity == other.productArity &&
      this.productIterator.sameElements(other.productIterator) &&
      this._passthroughFields == other._passthroughFields
    )

  override def equals(other: Any): _root_.scala.Boolean =
    canEqual(other) && _equals(other.asInstanceOf[ResponseHeader])

  /**
   * The hash covers only the product elements, so equal values still hash alike even though equals
   * also checks passthrough fields.
   */
  override def hashCode(): Int = _root_.scala.runtime.ScalaRunTime._hashCode(this)

  override def toString(): _root_.scala.Predef.String = _root_.scala.runtime.ScalaRunTime._toString(this)

  /**
   * toString uses this prefix, giving output such as ResponseHeader(List(), List()).
   */
  override def productPrefix: _root_.scala.Predef.String = "ResponseHeader"

  def _codec: ValidatingThriftStructCodec3[ResponseHeader] = ResponseHeader

  def newBuilder(): StructBuilder[ResponseHeader] =
    // The builder is seeded with this instance, so fields left unset keep their current values.
    new ResponseHeaderStructBuilder(_root_.scala.Some(this), fieldTypes, nullableIndices)
}
