/*
 * Represents a Thrift struct of ten fields and converts it to and from a Thrift TProtocol. The ten
 * fields are two plain 64-bit ids, optional ids and flags, a sampling flag, a nested ClientId, a
 * list of RequestContext values, a destination string and an optional list of Delegation values.
 * The companion object holds the field descriptors and metadata. It decodes either eagerly into
 * Immutable or, when given a LazyTProtocol, into LazyImmutable, which keeps byte offsets and
 * decodes optional primitive and string fields on first access. The RequestHeader trait supplies
 * the shared behavior: write emits known fields in ascending id order and then the passthrough
 * fields, while setField, unsetField and copy each build a new Immutable and leave the receiver
 * unchanged. Field ids this code does not recognise are kept as raw blobs, so they survive a
 * decode followed by an encode.
 */
package com.twitter.finagle.thrift.thriftscala

import com.twitter.io._
import com.twitter.scrooge.{
  LazyTProtocol, StructBuilder, StructBuilderFactory, TFieldBlob, ThriftStruct, ThriftStructCodec3,
  ThriftStructField, ThriftStructFieldInfo, ThriftStructMetaData, ValidatingThriftStruct,
  ValidatingThriftStructCodec3}
import com.twitter.scrooge.internal.TProtocols
import com.twitter.scrooge.thrift_validation.ThriftValidationViolation
import com.twitter.scrooge.validation.Issue
import org.apache.thrift.protocol._
import org.apache.thrift.transport.TMemoryBuffer
import scala.collection.mutable.{Builder, ListBuffer}
import scala.reflect.{ClassTag, classTag}

/**
 * Companion that acts as the codec and the builder factory. Each TField pairs a wire name and type
 * with a fixed field id, and the matching manifest records the Scala type for metadata.
 */
object RequestHeader extends ValidatingThriftStructCodec3[RequestHeader] with StructBuilderFactory[RequestHeader] with Serializable {
  val Struct = new TStruct("RequestHeader")
  /**
   * These ids must match the case labels in decodeInternal, getFieldBlob, setField and unsetField.
   * If one changes without the others, a value is read into the wrong field or falls through to
   * the passthrough branch.
   */
  val TraceIdField = new TField("trace_id", TType.I64, 1)
  val TraceIdFieldManifest = manifest[Long]
  val SpanIdField = new TField("span_id", TType.I64, 2)
  val SpanIdFieldManifest = manifest[Long]
  val ParentSpanIdField = new TField("parent_span_id", TType.I64, 3)
  val ParentSpanIdFieldManifest = manifest[Long]
  /**
   * Id 4 is not declared, so a field arriving with id 4 is handled by the passthrough branch of
   * decodeInternal and kept as a raw blob.
   */
  val SampledField = new TField("sampled", TType.BOOL, 5)
  val SampledFieldManifest = manifest[Boolean]
  val ClientIdField = new TField("client_id", TType.STRUCT, 6)
  val ClientIdFieldManifest = manifest[com.twitter.finagle.thrift.thriftscala.ClientId]
  val FlagsField = new TField("flags", TType.I64, 7)
  val FlagsFieldManifest = manifest[Long]
  /**
   * contexts is a bare Seq rather than an Option. It defaults to Nil and, unlike the other
   * collection, is never absent on an instance.
   */
  val ContextsField = new TField("contexts", TType.LIST, 8)
  val ContextsFieldManifest = manifest[Seq[com.twitter.finagle.thrift.thriftscala.RequestContext]]
  val DestField = new TField("dest", TType.STRING, 9)
  val DestFieldManifest = manifest[String]
  /**
   * delegations is a list wrapped in Option, so unlike contexts it can be None and then is left
   * out of write.
   */
  val DelegationsField = new TField("delegations", TType.LIST, 10)
  val DelegationsFieldManifest = manifest[Seq[com.twitter.finagle.thrift.thriftscala.Delegation]]
  val TraceIdHighField = new TField("trace_id_high", TType.I64, 11)
  val TraceIdHighFieldManifest = manifest[Long]
  /**
   * Field information in declaration order.
   */
  lazy val fieldInfos: scala.List[ThriftStructFieldInfo] = scala.List(
    new ThriftStructFieldInfo(
      TraceIdField,
      false,
      false,
      TraceIdFieldManifest,
      None,
      None,
      Map.empty[String, String],
      Map.empty[String, String],
      None,
      Option(0)
    ),
    new ThriftStructFieldInfo(
      SpanIdField,
      false,
      false,
      SpanIdFieldManifest,
      None,
      None,
      Map.empty[String, String],
      Map.empty[String, String],
      None,
      Option(0)
    ),
    new ThriftStructFieldInfo(
      ParentSpanIdField,
      true,
      false,
      ParentSpanIdFieldManifest,
      None,
      None,
      Map.empty[String, String],
      Map.empty[String, String],
      None,
      Option(0)
    ),
    new ThriftStructFieldInfo(
      SampledField,
      true,
      false,
      SampledFieldManifest,
      None,
      None,
      Map.empty[String, String],
      Map.empty[String, String],
      None,
      Option(false)
    ),
    new ThriftStructFieldInfo(
      ClientIdField,
      true,
      false,
      ClientIdFieldManifest,
      None,
      None,
      Map.empty[String, String],
      Map.empty[String, String],
      None,
      Option(com.twitter.finagle.thrift.thriftscala.ClientId.unsafeEmpty)
    ),
    new ThriftStructFieldInfo(
      FlagsField,
      true,
      false,
      FlagsFieldManifest,
      None,
      None,
      Map.empty[String, String],
      Map.empty[String, String],
      None,
      Option(0)
    ),
    new ThriftStructFieldInfo(
      ContextsField,
      false,
      false,
      ContextsFieldManifest,
      None,
      Some(manifest[com.twitter.finagle.thrift.thriftscala.RequestContext]),
      Map.empty[String, String],
      Map.empty[String, String],
      None,
      Option(Nil)
    ),
    new ThriftStructFieldInfo(
      DestField,
      true,
      false,
      DestFieldManifest,
      None,
      None,
      Map.empty[String, String],
      Map.empty[String, String],
      None,
      Option("empty")
    ),
    new ThriftStructFieldInfo(
      DelegationsField,
      true,
      false,
      DelegationsFieldManifest,
      None,
      Some(manifest[com.twitter.finagle.thrift.thriftscala.Delegation]),
      Map.empty[String, String],
      Map.empty[String, String],
      None,
      Option(null)
    ),
    new ThriftStructFieldInfo(
      TraceIdHighField,
      true,
      false,
      TraceIdHighFieldManifest,
      None,
      None,
      Map.empty[String, String],
      Map.empty[String, String],
      None,
      Option(0)
    )
  )

  /**
   * Lazy because it is derived from the lazy fieldInfos. newBuilder passes it, together with
   * fieldTypes, to every RequestHeaderStructBuilder.
   */
  lazy val nullableIndices: Set[Int] = StructBuilder.nullableIndices(fieldInfos)

  val structAnnotations: Map[String, String] =
    Map.empty[String, String]

  /**
   * Runtime class tags listed in the same order as fieldInfos and the constructor parameters.
   * Optional fields appear as Option types, while the two ids appear as bare Long and contexts as
   * a bare Seq. Index i here must describe the same field as index i of fieldInfos.
   */
  private val fieldTypes: IndexedSeq[ClassTag[_]] = IndexedSeq[ClassTag[_]](
    classTag[Long],
    classTag[Long],
    classTag[Option[Long]],
    classTag[Option[Boolean]],
    classTag[Option[com.twitter.finagle.thrift.thriftscala.ClientId]],
    classTag[Option[Long]],
    classTag[Seq[com.twitter.finagle.thrift.thriftscala.RequestContext]],
    classTag[Option[String]],
    classTag[Option[Seq[com.twitter.finagle.thrift.thriftscala.Delegation]]],
    classTag[Option[Long]]
  )

  /**
   * One accessor per field, in declaration order. Each reads the value straight off an instance
   * and casts it to the caller's type R. The cast is unchecked, so R must be the field's real
   * type, which is an Option for the optional fields.
   */
  private[this] val structFields: Seq[ThriftStructField[RequestHeader]] = Seq[ThriftStructField[RequestHeader]](
    new ThriftStructField[RequestHeader](
      TraceIdField,
      Some(TraceIdFieldManifest),
      classOf[RequestHeader]) {
        override def getValue[R](struct: RequestHeader): R = struct.traceId.asInstanceOf[R]
    },
    new ThriftStructField[RequestHeader](
      SpanIdField,
      Some(SpanIdFieldManifest),
      classOf[RequestHeader]) {
        override def getValue[R](struct: RequestHeader): R = struct.spanId.asInstanceOf[R]
    },
    new ThriftStructField[RequestHeader](
      ParentSpanIdField,
      Some(ParentSpanIdFieldManifest),
      classOf[RequestHeader]) {
        override def getValue[R](struct: RequestHeader): R = struct.parentSpanId.asInstanceOf[R]
    },
    new ThriftStructField[RequestHeader](
      SampledField,
      Some(SampledFieldManifest),
      classOf[RequestHeader]) {
        override def getValue[R](struct: RequestHeader): R = struct.sampled.asInstanceOf[R]
    },
    new ThriftStructField[RequestHeader](
      ClientIdField,
      Some(ClientIdFieldManifest),
      classOf[RequestHeader]) {
        override def getValue[R](struct: RequestHeader): R = struct.clientId.asInstanceOf[R]
    },
    new ThriftStructField[RequestHeader](
      FlagsField,
      Some(FlagsFieldManifest),
      classOf[RequestHeader]) {
        override def getValue[R](struct: RequestHeader): R = struct.flags.asInstanceOf[R]
    },
    new ThriftStructField[RequestHeader](
      ContextsField,
      Some(ContextsFieldManifest),
      classOf[RequestHeader]) {
        override def getValue[R](struct: RequestHeader): R = struct.contexts.asInstanceOf[R]
    },
    new ThriftStructField[RequestHeader](
      DestField,
      Some(DestFieldManifest),
      classOf[RequestHeader]) {
        override def getValue[R](struct: RequestHeader): R = struct.dest.asInstanceOf[R]
    },
    new ThriftStructField[RequestHeader](
      DelegationsField,
      Some(DelegationsFieldManifest),
      classOf[RequestHeader]) {
        override def getValue[R](struct: RequestHeader): R = struct.delegations.asInstanceOf[R]
    },
    new ThriftStructField[RequestHeader](
      TraceIdHighField,
      Some(TraceIdHighFieldManifest),
      classOf[RequestHeader]) {
        override def getValue[R](struct: RequestHeader): R = struct.traceIdHigh.asInstanceOf[R]
    }
  )

  /**
   * Lazy so that fieldInfos and structFields are in place when it is first read. It bundles this
   * codec, the accessors, the field infos and the empty struct annotation map.
   */
  override lazy val metaData: ThriftStructMetaData[RequestHeader] =
    ThriftStructMetaData(this, structFields, fieldInfos, Nil, structAnnotations)

  def validate(_item: RequestHeader): Unit = {
    /* NoOp */
  }

  /**
   * Runs validateField on each of the ten values in declaration order and appends whatever issues
   * come back. An instance that produces no issues yields an empty list.
   */
  def validateNewInstance(item: RequestHeader): scala.Seq[Issue] = {
    val buf = ListBuffer.empty[Issue]

    buf ++= validateField(item.traceId)
    buf ++= validateField(item.spanId)
    buf ++= validateField(item.parentSpanId)
    buf ++= validateField(item.sampled)
    buf ++= validateField(item.clientId)
    buf ++= validateField(item.flags)
    buf ++= validateField(item.contexts)
    buf ++= validateField(item.dest)
    buf ++= validateField(item.delegations)
    buf ++= validateField(item.traceIdHigh)
    buf.toList
  }

  /**
   * Looks up each field's annotations by position in fieldInfos, so the indices 0 to 9 must stay
   * in step with that list's order. Results are gathered in a mutable set, so identical violations
   * are kept only once.
   */
  def validateInstanceValue(item: RequestHeader): Set[ThriftValidationViolation] = {
    val violations = scala.collection.mutable.Set.empty[ThriftValidationViolation]

    violations ++= validateFieldValue("trace_id", item.traceId, fieldInfos.apply(0).fieldAnnotations, None)
    violations ++= validateFieldValue("span_id", item.spanId, fieldInfos.apply(1).fieldAnnotations, None)
    violations ++= validateFieldValue("parent_span_id", item.parentSpanId, fieldInfos.apply(2).fieldAnnotations, None)
    violations ++= validateFieldValue("sampled", item.sampled, fieldInfos.apply(3).fieldAnnotations, None)
    violations ++= validateFieldValue("client_id", item.clientId, fieldInfos.apply(4).fieldAnnotations, None)
    violations ++= validateFieldValue("flags", item.flags, fieldInfos.apply(5).fieldAnnotations, None)
    violations ++= validateFieldValue("contexts", item.contexts, fieldInfos.apply(6).fieldAnnotations, None)
    violations ++= validateFieldValue("dest", item.dest, fieldInfos.apply(7).fieldAnnotations, None)
    violations ++= validateFieldValue("delegations", item.delegations, fieldInfos.apply(8).fieldAnnotations, None)
    violations ++= validateFieldValue("trace_id_high", item.traceIdHigh, fieldInfos.apply(9).fieldAnnotations, None)
    violations.toSet
  }

  // Returns a shallow copy of the passed RequestHeader with all passthrough fields
  // (including those in nested structs and collections) removed.
  def withoutPassthroughFields(
    original: com.twitter.finagle.thrift.thriftscala.RequestHeader
  ): com.twitter.finagle.thrift.thriftscala.RequestHeader =
    // Scalar and optional primitive fields are copied as they are, while the nested structs are
    // rebuilt through their own withoutPassthroughFields. No passthrough map is passed, which
    // selects the secondary constructor and gives the copy an empty one.
    new Immutable(
      traceId =
        original.traceId,
      spanId =
        original.spanId,
      parentSpanId =
        original.parentSpanId,
      sampled =
        original.sampled,
      clientId =
        original.clientId.map { field =>
          com.twitter.finagle.thrift.thriftscala.ClientId.withoutPassthroughFields(field)
        },
      flags =
        original.flags,
      contexts =
        original.contexts.map { field =>
          com.twitter.finagle.thrift.thriftscala.RequestContext.withoutPassthroughFields(field)
        },
      dest =
        original.dest,
      delegations =
        original.delegations.map { field =>
          // The outer map walks the Option and the inner map walks each Delegation in the list.
          // None stays None, and an empty list stays empty.
          field.map { field =>
            com.twitter.finagle.thrift.thriftscala.Delegation.withoutPassthroughFields(field)
          }
        },
      traceIdHigh =
        original.traceIdHigh
    )

  /**
   * Both ids are 0, every Option field is None and contexts is Nil. Being a lazy val, it is built
   * on first use and the same instance is returned afterwards.
   */
  lazy val unsafeEmpty: RequestHeader = {
    val traceId: Long = 0L
    val spanId: Long = 0L
    val parentSpanId: Option[Long] = None
    val sampled: Option[Boolean] = None
    val clientId: Option[com.twitter.finagle.thrift.thriftscala.ClientId] = None
    val flags: Option[Long] = None
    val contexts: Seq[com.twitter.finagle.thrift.thriftscala.RequestContext] = Nil
    val dest: Option[String] = None
    val delegations: Option[Seq[com.twitter.finagle.thrift.thriftscala.Delegation]] = None
    val traceIdHigh: Option[Long] = None

    new Immutable(
      traceId,
      spanId,
      parentSpanId,
      sampled,
      clientId,
      flags,
      contexts,
      dest,
      delegations,
      traceIdHigh,
      TProtocols.NoPassthroughFields
    )
  }

  /**
   * Starts the builder from no existing instance (None), unlike the trait's newBuilder, which
   * seeds it with the receiver.
   */
  def newBuilder(): StructBuilder[RequestHeader] =
    new RequestHeaderStructBuilder(None, fieldTypes, nullableIndices)

  override def encode(_item: RequestHeader, _oproto: TProtocol): Unit = {
    _item.write(_oproto)
  }

  /**
   * A LazyTProtocol takes the lazy path, which records buffer offsets instead of reading optional
   * primitive and string values. Any other protocol is read eagerly.
   */
  override def decode(_iprot: TProtocol): RequestHeader =
    _iprot match {
      case i: LazyTProtocol => decodeInternal(i, lazily = true)
      case i => decodeInternal(i, lazily = false)
    }

  /**
   * Forces the eager path even when the protocol is a LazyTProtocol, so the result is always an
   * Immutable holding fully read values.
   */
  private[thriftscala] def eagerDecode(_iprot: TProtocol): RequestHeader =
    decodeInternal(_iprot, lazily = false)

  /**
   * Reads fields in whatever order they arrive until the STOP marker. A repeated id overwrites the
   * earlier value. Ids 1 and 2 that never arrive stay at 0L, because nothing here checks for their
   * presence. Each Offset variable starts at -1, which LazyImmutable treats as absent.
   */
  private[this] def decodeInternal(_iprot: TProtocol, lazily: Boolean): RequestHeader = {
      var traceId: Long = 0L
      var spanId: Long = 0L
      var parent_span_idOffset: Int = -1
      var parentSpanId: Option[Long] = None
      var sampledOffset: Int = -1
      var sampled: Option[Boolean] = None
      var clientId: Option[com.twitter.finagle.thrift.thriftscala.ClientId] = None
      var flagsOffset: Int = -1
      var flags: Option[Long] = None
      var contexts: Seq[com.twitter.finagle.thrift.thriftscala.RequestContext] = Nil
      var destOffset: Int = -1
      var dest: Option[String] = None
      var delegations: Option[Seq[com.twitter.finagle.thrift.thriftscala.Delegation]] = None
      var trace_id_highOffset: Int = -1
      var traceIdHigh: Option[Long] = None
      // Stays null until the first unrecognised field arrives, so a struct without any unknown
      // fields never allocates a builder.
      var _passthroughFields: Builder[(Short, TFieldBlob), Map[Short, TFieldBlob]] = null
      var _done = false
      // Records where the struct starts, before readStructBegin consumes anything. Together with
      // the offset after readStructEnd, this bounds the exact bytes that LazyImmutable.write
      // copies back out.
      val _start_offset = lazily match {
        case true => _iprot.asInstanceOf[LazyTProtocol].offset
        case false => -1
      }

      _iprot.readStructBegin()
      while (!_done) {
        val _field = _iprot.readFieldBegin()
        val _fieldType = _field.`type`
        if (_fieldType == TType.STOP) {
          _done = true
        } else {
          _field.id match {
            case 1 => { // traceId
              // Each known id checks its wire type against the expected TType before reading any
              // value.
              TProtocols.validateFieldType(TType.I64, _fieldType, "traceId")
              traceId = _iprot.readI64()
            }
            case 2 => { // spanId
              TProtocols.validateFieldType(TType.I64, _fieldType, "spanId")
              spanId = _iprot.readI64()
            }
            case 3 => { // parentSpanId
              TProtocols.validateFieldType(TType.I64, _fieldType, "parentSpanId")
              // In lazy mode the value is skipped and only its buffer offset is kept;
              // LazyImmutable.parentSpanId decodes it later. In eager mode it is read now and
              // wrapped in Some.
              if (lazily) {
                parent_span_idOffset = _iprot.asInstanceOf[LazyTProtocol].offsetSkipI64
              } else {
                parentSpanId = Some(_iprot.readI64())
              }
            }
            case 5 => { // sampled
              TProtocols.validateFieldType(TType.BOOL, _fieldType, "sampled")
              if (lazily) {
                sampledOffset = _iprot.asInstanceOf[LazyTProtocol].offsetSkipBool
              } else {
                sampled = Some(_iprot.readBool())
              }
            }
            // Struct and list fields are decoded immediately in both modes. Only the optional
            // primitive and string fields are ever deferred.
            case 6 => { // clientId
              TProtocols.validateFieldType(TType.STRUCT, _fieldType, "clientId")
              clientId = Some(com.twitter.finagle.thrift.thriftscala.ClientId.decode(_iprot))
            }
            case 7 => { // flags
              TProtocols.validateFieldType(TType.I64, _fieldType, "flags")
              if (lazily) {
                flagsOffset = _iprot.asInstanceOf[LazyTProtocol].offsetSkipI64
              } else {
                flags = Some(_iprot.readI64())
              }
            }
            case 8 => { // contexts
              TProtocols.validateFieldType(TType.LIST, _fieldType, "contexts")
              // Replaces the default Nil. If id 8 appears twice, only the last list is kept.
              contexts = readContextsValue(_iprot)
            }
            case 9 => { // dest
              TProtocols.validateFieldType(TType.STRING, _fieldType, "dest")
              if (lazily) {
                destOffset = _iprot.asInstanceOf[LazyTProtocol].offsetSkipString
              } else {
                dest = Some(_iprot.readString())
              }
            }
            case 10 => { // delegations
              TProtocols.validateFieldType(TType.LIST, _fieldType, "delegations")
              delegations = Some(readDelegationsValue(_iprot))
            }
            case 11 => { // traceIdHigh
              TProtocols.validateFieldType(TType.I64, _fieldType, "traceIdHigh")
              if (lazily) {
                trace_id_highOffset = _iprot.asInstanceOf[LazyTProtocol].offsetSkipI64
              } else {
                traceIdHigh = Some(_iprot.readI64())
              }
            }
            // Any other id, including 4, is captured as a raw field blob. The result is stored
            // back into the variable because the builder passed in may still be null.
            case _ => {
              _passthroughFields = TProtocols.readPassthroughField(_iprot, _field, _passthroughFields)
            }
          }
          // Closes the field on every non-STOP path, including the passthrough path, so the next
          // readFieldBegin starts at the following field.
          _iprot.readFieldEnd()
        }
      }
      _iprot.readStructEnd()

      // With no unknown fields, the NoPassthroughFields value is used instead of building a new
      // map.
      val _passthroughFieldsResult =
        if (_passthroughFields == null)
          TProtocols.NoPassthroughFields
        else
          _passthroughFields.result()
      // The lazy result keeps the protocol and its buffer so deferred fields can be decoded later.
      // _lazyProt.offset, read after readStructEnd, marks the struct's end.
      if (lazily) {
        val _lazyProt = _iprot.asInstanceOf[LazyTProtocol]
        new LazyImmutable(
          _lazyProt,
          _lazyProt.buffer,
          _start_offset,
          _lazyProt.offset,
          traceId,
          spanId,
          parent_span_idOffset,
          sampledOffset,
          clientId,
          flagsOffset,
          contexts,
          destOffset,
          delegations,
          trace_id_highOffset,
          _passthroughFieldsResult
        )
      } else {
        new Immutable(
          traceId,
          spanId,
          parentSpanId,
          sampled,
          clientId,
          flags,
          contexts,
          dest,
          delegations,
          traceIdHigh,
          _passthroughFieldsResult
        )
      }
  }

  /**
   * Builds an Immutable through the secondary constructor, so the result has an empty passthrough
   * map. Only traceId and spanId have no default. For example, RequestHeader(1L, 2L) gives
   * parentSpanId None and contexts Nil.
   */
  def apply(
    traceId: Long,
    spanId: Long,
    parentSpanId: Option[Long] = None,
    sampled: Option[Boolean] = None,
    clientId: Option[com.twitter.finagle.thrift.thriftscala.ClientId] = None,
    flags: Option[Long] = None,
    contexts: Seq[com.twitter.finagle.thrift.thriftscala.RequestContext] = Nil,
    dest: Option[String] = None,
    delegations: Option[Seq[com.twitter.finagle.thrift.thriftscala.Delegation]] = None,
    traceIdHigh: Option[Long] = None
  ): RequestHeader =
    new Immutable(
      traceId,
      spanId,
      parentSpanId,
      sampled,
      clientId,
      flags,
      contexts,
      dest,
      delegations,
      traceIdHigh
    )

  /**
   * Always returns Some with the ten values in declaration order, so a RequestHeader(...) pattern
   * matches any instance.
   */
  def unapply(_item: RequestHeader): _root_.scala.Option[scala.Tuple10[Long, Long, Option[Long], Option[Boolean], Option[com.twitter.finagle.thrift.thriftscala.ClientId], Option[Long], Seq[com.twitter.finagle.thrift.thriftscala.RequestContext], Option[String], Option[Seq[com.twitter.finagle.thrift.thriftscala.Delegation]], Option[Long]]] = {
    _root_.scala.Some(_item.toTuple)
  }

  /**
   * Reads a list header and decodes each element as a RequestContext. decodeInternal uses it, and
   * so does setField when reading from a blob's protocol.
   */
  private[thriftscala] def readContextsValue(_iprot: TProtocol): Seq[com.twitter.finagle.thrift.thriftscala.RequestContext] = {
    TProtocols().readList(_iprot, { _iprot =>
      com.twitter.finagle.thrift.thriftscala.RequestContext.decode(_iprot)
    })
  }

  /**
   * Writes a list declared as STRUCT elements, and each element writes itself. write and
   * getFieldBlob share this helper so both produce the same encoding.
   */
  private def writeContextsValue(_oprot: TProtocol, _value: Seq[com.twitter.finagle.thrift.thriftscala.RequestContext]): Unit = {
    TProtocols().writeList(_oprot, _value, TType.STRUCT, {
      (proto: TProtocol, elem: com.twitter.finagle.thrift.thriftscala.RequestContext) =>
        elem.write(proto)
    })
  }

  /**
   * Same list reading as for contexts, but each element is decoded as a Delegation. The caller
   * wraps the result in Some.
   */
  private[thriftscala] def readDelegationsValue(_iprot: TProtocol): Seq[com.twitter.finagle.thrift.thriftscala.Delegation] = {
    TProtocols().readList(_iprot, { _iprot =>
      com.twitter.finagle.thrift.thriftscala.Delegation.decode(_iprot)
    })
  }

  private def writeDelegationsValue(_oprot: TProtocol, _value: Seq[com.twitter.finagle.thrift.thriftscala.Delegation]): Unit = {
    TProtocols().writeList(_oprot, _value, TType.STRUCT, {
      (proto: TProtocol, elem: com.twitter.finagle.thrift.thriftscala.Delegation) =>
        elem.write(proto)
    })
  }

  /**
   * Codec that forwards encode, decode and metaData to the RequestHeader companion. Decoding
   * through it can therefore still return a LazyImmutable.
   */
  object Immutable extends ThriftStructCodec3[RequestHeader] with Serializable {
    override def encode(_item: RequestHeader, _oproto: TProtocol): Unit = { _item.write(_oproto) }
    override def decode(_iprot: TProtocol): RequestHeader = RequestHeader.decode(_iprot)
    override lazy val metaData: ThriftStructMetaData[RequestHeader] = RequestHeader.metaData
  }

  /**
   * The default read-only implementation of RequestHeader.  You typically should not need to
   * directly reference this class; consider using the [[RequestHeader$ companion object]]`.apply`
   * to construct an instance.
   */
  class Immutable(
    val traceId: Long,
    val spanId: Long,
    val parentSpanId: Option[Long],
    val sampled: Option[Boolean],
    val clientId: Option[com.twitter.finagle.thrift.thriftscala.ClientId],
    val flags: Option[Long],
    val contexts: Seq[com.twitter.finagle.thrift.thriftscala.RequestContext],
    val dest: Option[String],
    val delegations: Option[Seq[com.twitter.finagle.thrift.thriftscala.Delegation]],
    val traceIdHigh: Option[Long],
    override val _passthroughFields: Map[Short, TFieldBlob])
  extends RequestHeader {
    /**
     * Takes the ten field values without a passthrough map and supplies an empty Map. apply and
     * withoutPassthroughFields build their instances through this constructor.
     */
    def this(
      traceId: Long,
      spanId: Long,
      parentSpanId: Option[Long] = None,
      sampled: Option[Boolean] = None,
      clientId: Option[com.twitter.finagle.thrift.thriftscala.ClientId] = None,
      flags: Option[Long] = None,
      contexts: Seq[com.twitter.finagle.thrift.thriftscala.RequestContext] = Nil,
      dest: Option[String] = None,
      delegations: Option[Seq[com.twitter.finagle.thrift.thriftscala.Delegation]] = None,
      traceIdHigh: Option[Long] = None
    ) = this(
      traceId,
      spanId,
      parentSpanId,
      sampled,
      clientId,
      flags,
      contexts,
      dest,
      delegations,
      traceIdHigh,
      Map.empty[Short, TFieldBlob]
    )

  }

  /**
   * Read-only implementation created by the lazy deserializer. It overrides
   * ThriftStruct.write to avoid a re-serialization step, and decodes optional
   * primitive fields from the underlying buffer on first access.
   */
  private[this] class LazyImmutable(
    _proto: LazyTProtocol,
    _buf: Array[Byte],
    _start_offset: Int,
    _end_offset: Int,
    override val traceId: Long,
    override val spanId: Long,
    parent_span_idOffset: Int,
    sampledOffset: Int,
    override val clientId: Option[com.twitter.finagle.thrift.thriftscala.ClientId],
    flagsOffset: Int,
    override val contexts: Seq[com.twitter.finagle.thrift.thriftscala.RequestContext],
    destOffset: Int,
    override val delegations: Option[Seq[com.twitter.finagle.thrift.thriftscala.Delegation]],
    trace_id_highOffset: Int,
    override val _passthroughFields: Map[Short, TFieldBlob])
  extends RequestHeader {

    /**
     * Only a LazyTProtocol output receives the raw bytes between _start_offset and _end_offset;
     * any other protocol re-encodes field by field through the trait's write. The raw copy matches
     * this instance because nothing changes a LazyImmutable after decoding: setField, unsetField
     * and copy all return an Immutable instead.
     */
    override def write(_oprot: org.apache.thrift.protocol.TProtocol): Unit = {
      _oprot match {
        case i: LazyTProtocol => i.writeRaw(_buf, _start_offset, _end_offset - _start_offset)
        case _ => super.write(_oprot)
      }
    }

    /**
     * An offset of -1 means the field was absent on the wire. Otherwise the value is decoded from
     * _buf on first access, and the lazy val caches it for later reads.
     */
    override lazy val parentSpanId: Option[Long] =
      if (parent_span_idOffset == -1)
        None
      else {
        Some(_proto.decodeI64(_buf, parent_span_idOffset))
      }
    /**
     * Same pattern as parentSpanId, but decodes a boolean at sampledOffset.
     */
    override lazy val sampled: Option[Boolean] =
      if (sampledOffset == -1)
        None
      else {
        Some(_proto.decodeBool(_buf, sampledOffset))
      }
    /**
     * Same pattern for flags, decoding a 64-bit integer at flagsOffset.
     */
    override lazy val flags: Option[Long] =
      if (flagsOffset == -1)
        None
      else {
        Some(_proto.decodeI64(_buf, flagsOffset))
      }
    /**
     * Decodes the string from _buf when first read, so it sees whatever bytes _buf holds at that
     * moment rather than at decode time.
     */
    override lazy val dest: Option[String] =
      if (destOffset == -1)
        None
      else {
        Some(_proto.decodeString(_buf, destOffset))
      }
    /**
     * Same pattern for traceIdHigh, with -1 again meaning absent.
     */
    override lazy val traceIdHigh: Option[Long] =
      if (trace_id_highOffset == -1)
        None
      else {
        Some(_proto.decodeI64(_buf, trace_id_highOffset))
      }

    /**
     * Override the super hash code to make it a lazy val rather than def,
     * so it is computed only once for this immutable instance.
     */
    override lazy val hashCode: Int = super.hashCode
  }
}

/**
 * Shared behavior for Immutable and LazyImmutable. The field accessors are abstract, and the
 * Product10 view (_1 to _10) is what equals, hashCode and toString read through.
 */
trait RequestHeader
  extends ThriftStruct
  with scala.Product10[Long, Long, Option[Long], Option[Boolean], Option[com.twitter.finagle.thrift.thriftscala.ClientId], Option[Long], Seq[com.twitter.finagle.thrift.thriftscala.RequestContext], Option[String], Option[Seq[com.twitter.finagle.thrift.thriftscala.Delegation]], Option[Long]]
  with ValidatingThriftStruct[RequestHeader]
  with java.io.Serializable
{
  import RequestHeader._

  def traceId: Long
  def spanId: Long
  def parentSpanId: Option[Long]
  def sampled: Option[Boolean]
  def clientId: Option[com.twitter.finagle.thrift.thriftscala.ClientId]
  def flags: Option[Long]
  def contexts: Seq[com.twitter.finagle.thrift.thriftscala.RequestContext]
  def dest: Option[String]
  def delegations: Option[Seq[com.twitter.finagle.thrift.thriftscala.Delegation]]
  def traceIdHigh: Option[Long]

  /**
   * Defaults to an empty map; both implementations override it with the map supplied at decode or
   * construction time.
   */
  def _passthroughFields: Map[Short, TFieldBlob] = Map.empty[Short, TFieldBlob]

  /**
   * _1 to _10 follow declaration order, the same order used by toTuple, unapply and fieldInfos.
   * Equality, hashing and toString all read the fields through these positions.
   */
  def _1: Long = traceId
  def _2: Long = spanId
  def _3: Option[Long] = parentSpanId
  def _4: Option[Boolean] = sampled
  def _5: Option[com.twitter.finagle.thrift.thriftscala.ClientId] = clientId
  def _6: Option[Long] = flags
  def _7: Seq[com.twitter.finagle.thrift.thriftscala.RequestContext] = contexts
  def _8: Option[String] = dest
  def _9: Option[Seq[com.twitter.finagle.thrift.thriftscala.Delegation]] = delegations
  def _10: Option[Long] = traceIdHigh

  /**
   * Builds the tuple that unapply returns, in the same order as _1 to _10.
   */
  def toTuple: scala.Tuple10[Long, Long, Option[Long], Option[Boolean], Option[com.twitter.finagle.thrift.thriftscala.ClientId], Option[Long], Seq[com.twitter.finagle.thrift.thriftscala.RequestContext], Option[String], Option[Seq[com.twitter.finagle.thrift.thriftscala.Delegation]], Option[Long]] = {
    (
      traceId,
      spanId,
      parentSpanId,
      sampled,
      clientId,
      flags,
      contexts,
      dest,
      delegations,
      traceIdHigh
    )
  }

  /**
   * Gets a field value encoded as a binary blob using TCompactProtocol.  If the specified field
   * is present in the passthrough map, that value is returned.  Otherwise, if the specified field
   * is known and set, then the field is serialized and returned.
   */
  def getFieldBlob(_fieldId: Short): _root_.scala.Option[TFieldBlob] = {
    // A blob stored under the id takes precedence over a known field, so an id present in both
    // places returns the stored blob.
    val passedthroughValue = _passthroughFields.get(_fieldId)
    if (passedthroughValue.isDefined) {
      passedthroughValue
    } else {
      // Encodes into a fresh in-memory buffer with TCompactProtocol, starting at 32 bytes of
      // capacity, regardless of which protocol the struct was decoded from.
      val _buff = new TMemoryBuffer(32)
      val _oprot = new TCompactProtocol(_buff)

      val _fieldOpt: _root_.scala.Option[TField] =
        _fieldId match {
          case 1 =>
            if (true) {
              _oprot.writeI64(traceId)
              _root_.scala.Some(RequestHeader.TraceIdField)
            } else {
              _root_.scala.None
            }
          case 2 =>
            if (true) {
              _oprot.writeI64(spanId)
              _root_.scala.Some(RequestHeader.SpanIdField)
            } else {
              _root_.scala.None
            }
          // Optional fields return None when unset. The result is therefore None both for unknown
          // ids and for known ids that hold no value, such as parentSpanId None for id 3.
          case 3 =>
            if (parentSpanId.isDefined) {
              _oprot.writeI64(parentSpanId.get)
              _root_.scala.Some(RequestHeader.ParentSpanIdField)
            } else {
              _root_.scala.None
            }
          case 5 =>
            if (sampled.isDefined) {
              _oprot.writeBool(sampled.get)
              _root_.scala.Some(RequestHeader.SampledField)
            } else {
              _root_.scala.None
            }
          case 6 =>
            if (clientId.isDefined) {
              clientId.get.write(_oprot)
              _root_.scala.Some(RequestHeader.ClientIdField)
            } else {
              _root_.scala.None
            }
          case 7 =>
            if (flags.isDefined) {
              _oprot.writeI64(flags.get)
              _root_.scala.Some(RequestHeader.FlagsField)
            } else {
              _root_.scala.None
            }
          case 8 =>
            // contexts is not an Option, so it is encoded whenever it is non-null. Nil therefore
            // still yields a blob holding an empty list.
            if (contexts ne null) {
              writeContextsValue(_oprot, contexts)
              _root_.scala.Some(RequestHeader.ContextsField)
            } else {
              _root_.scala.None
            }
          case 9 =>
            if (dest.isDefined) {
              _oprot.writeString(dest.get)
              _root_.scala.Some(RequestHeader.DestField)
            } else {
              _root_.scala.None
            }
          case 10 =>
            if (delegations.isDefined) {
              writeDelegationsValue(_oprot, delegations.get)
              _root_.scala.Some(RequestHeader.DelegationsField)
            } else {
              _root_.scala.None
            }
          case 11 =>
            if (traceIdHigh.isDefined) {
              _oprot.writeI64(traceIdHigh.get)
              _root_.scala.Some(RequestHeader.TraceIdHighField)
            } else {
              _root_.scala.None
            }
          case _ => _root_.scala.None
        }
      if (_fieldOpt.isDefined) {
        // The returned blob pairs the field's TField descriptor with the bytes written into _buff.
        _root_.scala.Some(new TFieldBlob(_fieldOpt.get, Buf.ByteArray.Owned(_buff.getArray)))
      } else {
        _root_.scala.None
      }
    }
  }

  /**
   * Collects TCompactProtocol-encoded field values according to `getFieldBlob` into a map.
   */
  def getFieldBlobs(ids: TraversableOnce[Short]): Map[Short, TFieldBlob] =
    (ids flatMap { id => getFieldBlob(id) map { fieldBlob => (id, fieldBlob) } }).toMap

  /**
   * Sets a field using a TCompactProtocol-encoded binary blob.  If the field is a known
   * field, the blob is decoded and the field is set to the decoded value.  If the field
   * is unknown, then the blob will be stored in _passthroughFields.
   */
  def setField(_blob: TFieldBlob): RequestHeader = {
    // Copies every current value, replaces only the one matching _blob.id, and builds a new
    // Immutable, leaving the receiver unchanged. For example, a blob with id 9 sets dest to Some
    // of the decoded string and keeps all other fields.
    var traceId: Long = this.traceId
    var spanId: Long = this.spanId
    var parentSpanId: Option[Long] = this.parentSpanId
    var sampled: Option[Boolean] = this.sampled
    var clientId: Option[com.twitter.finagle.thrift.thriftscala.ClientId] = this.clientId
    var flags: Option[Long] = this.flags
    var contexts: Seq[com.twitter.finagle.thrift.thriftscala.RequestContext] = this.contexts
    var dest: Option[String] = this.dest
    var delegations: Option[Seq[com.twitter.finagle.thrift.thriftscala.Delegation]] = this.delegations
    var traceIdHigh: Option[Long] = this.traceIdHigh
    var _passthroughFields = this._passthroughFields
    // Reads through the blob's own protocol, so the blob must carry just the field's value in the
    // same encoding that getFieldBlob writes.
    val _iprot = _blob.read
    _blob.id match {
      case 1 =>
        traceId = _iprot.readI64()
      case 2 =>
        spanId = _iprot.readI64()
      case 3 =>
        parentSpanId = Some(_iprot.readI64())
      case 5 =>
        sampled = Some(_iprot.readBool())
      case 6 =>
        clientId = Some(com.twitter.finagle.thrift.thriftscala.ClientId.decode(_iprot))
      case 7 =>
        flags = Some(_iprot.readI64())
      case 8 =>
        contexts = readContextsValue(_iprot)
      case 9 =>
        dest = Some(_iprot.readString())
      case 10 =>
        delegations = Some(readDelegationsValue(_iprot))
      case 11 =>
        traceIdHigh = Some(_iprot.readI64())
      // Unrecognised ids are added to the passthrough map. Map + replaces any earlier blob that
      // has the same id.
      case _ => _passthroughFields += ((_blob.id, _blob))
    }
    new Immutable(
      traceId,
      spanId,
      parentSpanId,
      sampled,
      clientId,
      flags,
      contexts,
      dest,
      delegations,
      traceIdHigh,
      _passthroughFields
    )
  }

  /**
   * If the specified field is optional, it is set to None.  Otherwise, if the field is
   * known, it is reverted to its default value; if the field is unknown, it is removed
   * from the passthroughFields map, if present.
   */
  def unsetField(_fieldId: Short): RequestHeader = {
    // Ids 1 and 2 reset to 0L and id 8 resets to Nil, because those fields are not Options. The
    // passthrough entry for _fieldId is removed in every case, so unsetting a known id also drops
    // any blob stored under it.
    var traceId: Long = this.traceId
    var spanId: Long = this.spanId
    var parentSpanId: Option[Long] = this.parentSpanId
    var sampled: Option[Boolean] = this.sampled
    var clientId: Option[com.twitter.finagle.thrift.thriftscala.ClientId] = this.clientId
    var flags: Option[Long] = this.flags
    var contexts: Seq[com.twitter.finagle.thrift.thriftscala.RequestContext] = this.contexts
    var dest: Option[String] = this.dest
    var delegations: Option[Seq[com.twitter.finagle.thrift.thriftscala.Delegation]] = this.delegations
    var traceIdHigh: Option[Long] = this.traceIdHigh

    _fieldId match {
      case 1 => traceId = 0L
      case 2 => spanId = 0L
      case 3 => parentSpanId = None
      case 5 => sampled = None
      case 6 => clientId = None
      case 7 => flags = None
      case 8 => contexts = Nil
      case 9 => dest = None
      case 10 => delegations = None
      case 11 => traceIdHigh = None
      // An unrecognised id changes no known field; only the passthrough removal below applies.
      case _ =>
    }
    new Immutable(
      traceId,
      spanId,
      parentSpanId,
      sampled,
      clientId,
      flags,
      contexts,
      dest,
      delegations,
      traceIdHigh,
      _passthroughFields - _fieldId
    )
  }

  /**
   * If the specified fields are optional, they are set to None.
   * Otherwise, if the field is known, it is reverted to its default value;
   * if the field is unknown, it is removed from the `passthroughFields` map, if present.
   */
  def unsetFields(_fieldIds: Set[Short]): RequestHeader = new Immutable(
    if (_fieldIds(1)) 0L else this.traceId,
    if (_fieldIds(2)) 0L else this.spanId,
    if (_fieldIds(3)) None else this.parentSpanId,
    if (_fieldIds(5)) None else this.sampled,
    if (_fieldIds(6)) None else this.clientId,
    if (_fieldIds(7)) None else this.flags,
    if (_fieldIds(8)) Nil else this.contexts,
    if (_fieldIds(9)) None else this.dest,
    if (_fieldIds(10)) None else this.delegations,
    if (_fieldIds(11)) None else this.traceIdHigh,
    _passthroughFields -- _fieldIds
  )

  /**
   * Each unset helper is unsetField called with that field's fixed id. For example, unsetTraceId
   * gives a header whose traceId is 0 and whose other values are unchanged.
   */
  def unsetTraceId: RequestHeader = unsetField(1)

  def unsetSpanId: RequestHeader = unsetField(2)

  def unsetParentSpanId: RequestHeader = unsetField(3)

  def unsetSampled: RequestHeader = unsetField(5)

  def unsetClientId: RequestHeader = unsetField(6)

  def unsetFlags: RequestHeader = unsetField(7)

  def unsetContexts: RequestHeader = unsetField(8)

  def unsetDest: RequestHeader = unsetField(9)

  def unsetDelegations: RequestHeader = unsetField(10)

  def unsetTraceIdHigh: RequestHeader = unsetField(11)

  /**
   * Writes the two ids unconditionally and each optional field only when defined, in ascending id
   * order. finishWritingStruct then closes the struct, and the passthrough map is handed to it.
   */
  override def write(_oprot: TProtocol): Unit = {
    RequestHeader.validate(this)
    _oprot.writeStructBegin(Struct)
    _oprot.writeFieldBegin(TraceIdField)
    _oprot.writeI64(traceId)
    _oprot.writeFieldEnd()
    _oprot.writeFieldBegin(SpanIdField)
    _oprot.writeI64(spanId)
    _oprot.writeFieldEnd()
    if (parentSpanId.isDefined) {
      _oprot.writeFieldBegin(ParentSpanIdField)
      _oprot.writeI64(parentSpanId.get)
      _oprot.writeFieldEnd()
    }
    if (sampled.isDefined) {
      _oprot.writeFieldBegin(SampledField)
      _oprot.writeBool(sampled.get)
      _oprot.writeFieldEnd()
    }
    if (clientId.isDefined) {
      _oprot.writeFieldBegin(ClientIdField)
      clientId.get.write(_oprot)
      _oprot.writeFieldEnd()
    }
    if (flags.isDefined) {
      _oprot.writeFieldBegin(FlagsField)
      _oprot.writeI64(flags.get)
      _oprot.writeFieldEnd()
    }
    // The check is for null, not emptiness, so a header decoded without id 8 (contexts Nil) still
    // writes an empty contexts list when re-encoded.
    if (contexts ne null) {
      _oprot.writeFieldBegin(ContextsField)
      writeContextsValue(_oprot, contexts)
      _oprot.writeFieldEnd()
    }
    if (dest.isDefined) {
      _oprot.writeFieldBegin(DestField)
      _oprot.writeString(dest.get)
      _oprot.writeFieldEnd()
    }
    if (delegations.isDefined) {
      _oprot.writeFieldBegin(DelegationsField)
      writeDelegationsValue(_oprot, delegations.get)
      _oprot.writeFieldEnd()
    }
    if (traceIdHigh.isDefined) {
      _oprot.writeFieldBegin(TraceIdHighField)
      _oprot.writeI64(traceIdHigh.get)
      _oprot.writeFieldEnd()
    }
    TProtocols.finishWritingStruct(_oprot, _passthroughFields)
  }

  /**
   * Every parameter defaults to the current value, so copy(dest = Some(x)) changes one field and
   * carries the passthrough map over. The result is always an Immutable, even when called on a
   * LazyImmutable.
   */
  def copy(
    traceId: Long = this.traceId,
    spanId: Long = this.spanId,
    parentSpanId: Option[Long] = this.parentSpanId,
    sampled: Option[Boolean] = this.sampled,
    clientId: Option[com.twitter.finagle.thrift.thriftscala.ClientId] = this.clientId,
    flags: Option[Long] = this.flags,
    contexts: Seq[com.twitter.finagle.thrift.thriftscala.RequestContext] = this.contexts,
    dest: Option[String] = this.dest,
    delegations: Option[Seq[com.twitter.finagle.thrift.thriftscala.Delegation]] = this.delegations,
    traceIdHigh: Option[Long] = this.traceIdHigh,
    _passthroughFields: Map[Short, TFieldBlob] = this._passthroughFields
  ): RequestHeader =
    new Immutable(
      traceId,
      spanId,
      parentSpanId,
      sampled,
      clientId,
      flags,
      contexts,
      dest,
      delegations,
      traceIdHigh,
      _passthroughFields
    )

  /**
   * Accepts any RequestHeader, so an Immutable and a LazyImmutable holding the same values can
   * compare equal.
   */
  override def canEqual(other: Any): Boolean = other.isInstanceOf[RequestHeader]

  /**
   * Reference identity ends the check early. Otherwise all ten product elements are compared in
   * order and the passthrough maps must also match, so two headers that differ only in an unknown
   * field are unequal.
   */
  private[this] def _equals(other: RequestHeader): Boolean =
    (this eq other) || (
      this.productArity == other.productArity &&
      this.productIterator.sameElements(other.productIterator) &&
      this._passthroughFields == other._passthroughFields
    )

  override def equals(other: Any): Boolean =
    canEqual(other) &&
    _equals(other.asInstanceOf[RequestHeader])

  /**
   * Hashes the product elements and leaves the passthrough map out. This fits equals, which
   * requires those same elements to match.
   */
  override def hashCode(): Int = {
    _root_.scala.runtime.ScalaRunTime._hashCode(this)
  }

  /**
   * Prints "RequestHeader" followed by the ten values in declaration order; passthrough fields are
   * not shown.
   */
  override def toString(): String = {
    _root_.scala.runtime.ScalaRunTime._toString(this)
  }

  override def productPrefix: String = "RequestHeader"

  /**
   * Returns the companion object as this instance's validating codec.
   */
  def _codec: ValidatingThriftStructCodec3[RequestHeader] = RequestHeader

  /**
   * Seeds the builder with the receiver, unlike the companion's newBuilder, which starts from
   * None. The companion's private fieldTypes is reachable here, and the same nullableIndices are
   * passed.
   */
  def newBuilder(): StructBuilder[RequestHeader] =
    new RequestHeaderStructBuilder(_root_.scala.Some(this), RequestHeader.fieldTypes, RequestHeader.nullableIndices)
}
