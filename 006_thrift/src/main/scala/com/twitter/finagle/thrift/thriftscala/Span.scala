/*
 * Defines the Thrift struct Span with ten fields. The companion object holds the field
 * descriptors, metadata, validation and the codec. The trait gives the shared field API, write,
 * copy, and field-level get, set and unset. Decoding reads fields by id until STOP and keeps any
 * unrecognised id as a passthrough blob, which write hands back to the protocol after the known
 * fields. When the input protocol is a LazyTProtocol, decoding builds a LazyImmutable instead of
 * an Immutable. It records buffer offsets for the string and optional fields, decodes them on
 * first access, and writes its original bytes back verbatim to another LazyTProtocol.
 */
package com.twitter.finagle.thrift.thriftscala

import com.twitter.finagle.thrift.thriftscala.{Annotation => Annotation_3}
import com.twitter.finagle.thrift.thriftscala.{BinaryAnnotation => BinaryAnnotation_3}
import com.twitter.finagle.thrift.thriftscala.{Span => Span_2}
import com.twitter.scrooge.{
  LazyTProtocol,
  TFieldBlob, ThriftStruct, ThriftStructField, ThriftStructMetaData,
  StructBuilderFactory, StructBuilder, ValidatingThriftStruct, ValidatingThriftStructCodec3}
import com.twitter.scrooge.internal.TProtocols
import com.twitter.scrooge.thrift_validation.ThriftValidationViolation
import org.apache.thrift.protocol._
import org.apache.thrift.transport.{TMemoryBuffer}
import scala.collection.mutable.{Builder, ListBuffer}
import scala.collection.mutable.{Set => mSet}
import scala.collection.{Seq => CollSeq, IndexedSeq}
import scala.reflect.{ClassTag, classTag}
import com.twitter.io.Buf

/**
 * Codec and factory for [[Span]] structs, with eager and lazy decoding.
 */
object Span extends ValidatingThriftStructCodec3[Span_2] with StructBuilderFactory[Span_2] with Serializable {
  /**
   * Struct descriptor passed to writeStructBegin in write; its name is what the protocol sees for
   * the struct.
   */
  val Struct = new TStruct("Span")

  /**
   * Wire descriptors pair each field name with its type and id. Ids run 1, 3, 4, 5, 6, 8, 9, 10,
   * 11 and 12, so ids 2 and 7 are not known fields here and fall into the passthrough branches of
   * decode and setField.
   */
  val TraceIdField = new TField("trace_id", TType.I64, 1)
  /**
   * Each manifest records the Scala type of its field and is reused by fieldInfos and by the
   * reflective accessors in structFields.
   */
  val TraceIdFieldManifest = implicitly[Manifest[Long]]

  val NameField = new TField("name", TType.STRING, 3)
  val NameFieldManifest = implicitly[Manifest[String]]

  val IdField = new TField("id", TType.I64, 4)
  val IdFieldManifest = implicitly[Manifest[Long]]

  val ParentIdField = new TField("parent_id", TType.I64, 5)
  val ParentIdFieldManifest = implicitly[Manifest[Long]]

  val AnnotationsField = new TField("annotations", TType.LIST, 6)
  val AnnotationsFieldManifest = implicitly[Manifest[Seq[Annotation_3]]]

  val BinaryAnnotationsField = new TField("binary_annotations", TType.LIST, 8)
  val BinaryAnnotationsFieldManifest = implicitly[Manifest[Seq[BinaryAnnotation_3]]]

  val DebugField = new TField("debug", TType.BOOL, 9)
  val DebugFieldManifest = implicitly[Manifest[Boolean]]

  val TimestampField = new TField("timestamp", TType.I64, 10)
  val TimestampFieldManifest = implicitly[Manifest[Long]]

  val DurationField = new TField("duration", TType.I64, 11)
  val DurationFieldManifest = implicitly[Manifest[Long]]

  val TraceIdHighField = new TField("trace_id_high", TType.I64, 12)
  val TraceIdHighFieldManifest = implicitly[Manifest[Long]]

  /**
   * Field information in declaration order.
   */
  lazy val fieldInfos: scala.List[com.twitter.scrooge.ThriftStructFieldInfo] = scala.List[com.twitter.scrooge.ThriftStructFieldInfo](
    new com.twitter.scrooge.ThriftStructFieldInfo(
      TraceIdField,
      false,
      false,
      TraceIdFieldManifest,
      _root_.scala.None,
      _root_.scala.None,
      Map.empty,
      Map.empty,
      None,
      _root_.scala.Option(0)
    ),
    new com.twitter.scrooge.ThriftStructFieldInfo(
      NameField,
      false,
      false,
      NameFieldManifest,
      _root_.scala.None,
      _root_.scala.None,
      Map.empty,
      Map.empty,
      None,
      _root_.scala.Option("empty")
    ),
    new com.twitter.scrooge.ThriftStructFieldInfo(
      IdField,
      false,
      false,
      IdFieldManifest,
      _root_.scala.None,
      _root_.scala.None,
      Map.empty,
      Map.empty,
      None,
      _root_.scala.Option(0)
    ),
    new com.twitter.scrooge.ThriftStructFieldInfo(
      ParentIdField,
      true,
      false,
      ParentIdFieldManifest,
      _root_.scala.None,
      _root_.scala.None,
      Map.empty,
      Map.empty,
      None,
      _root_.scala.Option(0)
    ),
    new com.twitter.scrooge.ThriftStructFieldInfo(
      AnnotationsField,
      false,
      false,
      AnnotationsFieldManifest,
      _root_.scala.None,
      _root_.scala.Some(implicitly[Manifest[Annotation_3]]),
      Map.empty,
      Map.empty,
      None,
      _root_.scala.Option(scala.Nil)
    ),
    new com.twitter.scrooge.ThriftStructFieldInfo(
      BinaryAnnotationsField,
      false,
      false,
      BinaryAnnotationsFieldManifest,
      _root_.scala.None,
      _root_.scala.Some(implicitly[Manifest[BinaryAnnotation_3]]),
      Map.empty,
      Map.empty,
      None,
      _root_.scala.Option(scala.Nil)
    ),
    new com.twitter.scrooge.ThriftStructFieldInfo(
      DebugField,
      false,
      false,
      DebugFieldManifest,
      _root_.scala.None,
      _root_.scala.None,
      Map.empty,
      Map.empty,
      None,
      _root_.scala.Option(false)
    ),
    new com.twitter.scrooge.ThriftStructFieldInfo(
      TimestampField,
      true,
      false,
      TimestampFieldManifest,
      _root_.scala.None,
      _root_.scala.None,
      Map.empty,
      Map.empty,
      None,
      _root_.scala.Option(0)
    ),
    new com.twitter.scrooge.ThriftStructFieldInfo(
      DurationField,
      true,
      false,
      DurationFieldManifest,
      _root_.scala.None,
      _root_.scala.None,
      Map.empty,
      Map.empty,
      None,
      _root_.scala.Option(0)
    ),
    new com.twitter.scrooge.ThriftStructFieldInfo(
      TraceIdHighField,
      true,
      false,
      TraceIdHighFieldManifest,
      _root_.scala.None,
      _root_.scala.None,
      Map.empty,
      Map.empty,
      None,
      _root_.scala.Option(0)
    )
  )

  /**
   * Derived once from fieldInfos by StructBuilder and handed to every SpanStructBuilder, so it
   * must follow the same field order as fieldTypes.
   */
  lazy val nullableIndices = StructBuilder.nullableIndices(fieldInfos)

  val structAnnotations: Map[String, String] = Map.empty[String, String]

  // runtime classes of the fields in declaration order, used by the struct builders
  private val fieldTypes: IndexedSeq[ClassTag[_]] =
    // Positions must line up one-to-one with fieldInfos. The four Option fields (parentId,
    // timestamp, duration, traceIdHigh) appear as classTag[Option[_]], and the two annotation
    // lists appear as generic sequences.
    IndexedSeq(
      classTag[Long],
      classTag[String],
      classTag[Long],
      classTag[Option[_]],
      classTag[CollSeq[_]],
      classTag[CollSeq[_]],
      classTag[Boolean],
      classTag[Option[_]],
      classTag[Option[_]],
      classTag[Option[_]]
    )

  /**
   * One reflective accessor per field, in declaration order, fed into metaData.
   */
  private[this] val structFields = scala.collection.Seq(

    new ThriftStructField[Span](
      TraceIdField,
      Some(TraceIdFieldManifest),
      classOf[Span]
    ) {
      // The cast to R is unchecked, so a caller asking for the wrong type only fails where the
      // value is later used.
      def getValue[R](struct: Span): R                  = struct.traceId.asInstanceOf[R] 
    },
    new ThriftStructField[Span](
      NameField,
      Some(NameFieldManifest),
      classOf[Span]
    ) {
      def getValue[R](struct: Span): R                  = struct.name.asInstanceOf[R] 
    },
    new ThriftStructField[Span](
      IdField,
      Some(IdFieldManifest),
      classOf[Span]
    ) {
      def getValue[R](struct: Span): R                  = struct.id.asInstanceOf[R] 
    },
    new ThriftStructField[Span](
      ParentIdField,
      Some(ParentIdFieldManifest),
      classOf[Span]
    ) {
      def getValue[R](struct: Span): R                  = struct.parentId.asInstanceOf[R] 
    },
    new ThriftStructField[Span](
      AnnotationsField,
      Some(AnnotationsFieldManifest),
      classOf[Span]
    ) {
      def getValue[R](struct: Span): R                  = struct.annotations.asInstanceOf[R] 
    },
    new ThriftStructField[Span](
      BinaryAnnotationsField,
      Some(BinaryAnnotationsFieldManifest),
      classOf[Span]
    ) {
      def getValue[R](struct: Span): R                  = struct.binaryAnnotations.asInstanceOf[R] 
    },
    new ThriftStructField[Span](
      DebugField,
      Some(DebugFieldManifest),
      classOf[Span]
    ) {
      def getValue[R](struct: Span): R                  = struct.debug.asInstanceOf[R] 
    },
    new ThriftStructField[Span](
      TimestampField,
      Some(TimestampFieldManifest),
      classOf[Span]
    ) {
      def getValue[R](struct: Span): R                  = struct.timestamp.asInstanceOf[R] 
    },
    new ThriftStructField[Span](
      DurationField,
      Some(DurationFieldManifest),
      classOf[Span]
    ) {
      def getValue[R](struct: Span): R                  = struct.duration.asInstanceOf[R] 
    },
    new ThriftStructField[Span](
      TraceIdHighField,
      Some(TraceIdHighFieldManifest),
      classOf[Span]
    ) {
      def getValue[R](struct: Span): R                  = struct.traceIdHigh.asInstanceOf[R] 
    }
  )

  /**
   * Built lazily from the accessors and fieldInfos; the empty list in third position is passed
   * where the other arguments carry field data, and structAnnotations is always empty.
   */
  override lazy val metaData: ThriftStructMetaData[Span_2] = ThriftStructMetaData(this, 
    structFields,
    fieldInfos,
    scala.Nil,
    structAnnotations)

  // no field of Span is required, so there is nothing to check
  def validate(_item: Span_2): Unit = {
  }

  /**
   * Runs validateField on every field in declaration order and appends each result to one buffer,
   * so the returned list keeps that order; an item with no issues yields an empty list.
   */
  def validateNewInstance(item: Span_2): scala.Seq[com.twitter.scrooge.validation.Issue] = {
    val buf: ListBuffer[com.twitter.scrooge.validation.Issue] = ListBuffer.empty
    buf ++= validateField(item.traceId)
    buf ++= validateField(item.name)
    buf ++= validateField(item.id)
    buf ++= validateField(item.parentId)
    buf ++= validateField(item.annotations)
    buf ++= validateField(item.binaryAnnotations)
    buf ++= validateField(item.debug)
    buf ++= validateField(item.timestamp)
    buf ++= validateField(item.duration)
    buf ++= validateField(item.traceIdHigh)
    buf.toList
  }

  /**
   * Indexes fieldInfos by position 0 to 9, which only works while fieldInfos keeps declaration
   * order. Results go into a set, so identical violations from different calls collapse into one.
   */
  def validateInstanceValue(item: Span_2): Set[ThriftValidationViolation] = {
    val _violations: mSet[ThriftValidationViolation] = mSet.empty
    _violations ++= validateFieldValue("trace_id", item.traceId, fieldInfos(0).fieldAnnotations, None)
    _violations ++= validateFieldValue("name", item.name, fieldInfos(1).fieldAnnotations, None)
    _violations ++= validateFieldValue("id", item.id, fieldInfos(2).fieldAnnotations, None)
    _violations ++= validateFieldValue("parent_id", item.parentId, fieldInfos(3).fieldAnnotations, None)
    _violations ++= validateFieldValue("annotations", item.annotations, fieldInfos(4).fieldAnnotations, None)
    _violations ++= validateFieldValue("binary_annotations", item.binaryAnnotations, fieldInfos(5).fieldAnnotations, None)
    _violations ++= validateFieldValue("debug", item.debug, fieldInfos(6).fieldAnnotations, None)
    _violations ++= validateFieldValue("timestamp", item.timestamp, fieldInfos(7).fieldAnnotations, None)
    _violations ++= validateFieldValue("duration", item.duration, fieldInfos(8).fieldAnnotations, None)
    _violations ++= validateFieldValue("trace_id_high", item.traceIdHigh, fieldInfos(9).fieldAnnotations, None)
    _violations.toSet
  }

  /**
   * Rebuilds the struct through the constructor without a passthrough map, which drops this
   * struct's unknown fields. It also maps every nested annotation and binary annotation through
   * their own withoutPassthroughFields, so unknown fields are stripped at every level.
   */
  def withoutPassthroughFields(original: Span_2): Span_2 =
    new Immutable(
      traceId =
        original.traceId,
      name =
        original.name,
      id =
        original.id,
      parentId =
        original.parentId,
      annotations =
        original.annotations.map { _annotations_item =>
          Annotation.withoutPassthroughFields(_annotations_item)
        },
      binaryAnnotations =
        original.binaryAnnotations.map { _binaryAnnotations_item =>
          BinaryAnnotation.withoutPassthroughFields(_binaryAnnotations_item)
        },
      debug =
        original.debug,
      timestamp =
        original.timestamp,
      duration =
        original.duration,
      traceIdHigh =
        original.traceIdHigh
    )

  /**
   * Uses the same default values that fieldInfos lists: zeroes, the name "empty", false, Nil and
   * None. It carries no passthrough fields.
   */
  lazy val unsafeEmpty: Span_2 =
    new Immutable(
      traceId = 0L,
      name = "empty",
      id = 0L,
      parentId = _root_.scala.None,
      annotations = _root_.scala.Nil,
      binaryAnnotations = _root_.scala.Nil,
      debug = false,
      timestamp = _root_.scala.None,
      duration = _root_.scala.None,
      traceIdHigh = _root_.scala.None,
      _passthroughFields = com.twitter.scrooge.internal.TProtocols.NoPassthroughFields
    )

  /**
   * The companion's builder starts with no existing instance, unlike the trait's newBuilder, which
   * seeds the builder with this.
   */
  def newBuilder(): StructBuilder[Span_2] = new SpanStructBuilder(None, fieldTypes, nullableIndices)

  override def encode(_item: Span_2, _oproto: TProtocol): Unit = {
    _item.write(_oproto)
  }

  /**
   * Only the runtime class of the protocol picks the mode: a LazyTProtocol gets offset-based
   * decoding and any other protocol gets full eager decoding.
   */
  override def decode(_iprot: TProtocol): Span_2 =
  if (_iprot.isInstanceOf[LazyTProtocol]) {
    decodeInternal(_iprot, lazily = true)
  } else {
    decodeInternal(_iprot, lazily = false)
  }

  /**
   * Forces eager decoding even when handed a LazyTProtocol, so every field is materialised
   * immediately.
   */
  private[thriftscala] def eagerDecode(_iprot: TProtocol): Span_2 = {
    decodeInternal(_iprot, lazily = false)
  }

  // when decoding lazily, name and the optional fields are kept as offsets into the buffer
  private[this] def decodeInternal(_iprot: TProtocol, lazily: Boolean): Span_2 = {
      // Absent fields keep these starting values. An eager decode with no name field therefore
      // yields name null, not "empty", and an offset of -1 marks a field that was never seen in
      // lazy mode.
      var traceId: Long = 0L
      var nameOffset: Int = -1
      var name: String = null
      var id: Long = 0L
      var parent_idOffset: Int = -1
      var parentId: _root_.scala.Option[Long] = _root_.scala.None
      var annotations: Seq[Annotation_3] = scala.Nil
      var binaryAnnotations: Seq[BinaryAnnotation_3] = scala.Nil
      var debug: Boolean = false
      var timestampOffset: Int = -1
      var timestamp: _root_.scala.Option[Long] = _root_.scala.None
      var durationOffset: Int = -1
      var duration: _root_.scala.Option[Long] = _root_.scala.None
      var trace_id_highOffset: Int = -1
      var traceIdHigh: _root_.scala.Option[Long] = _root_.scala.None
      // Stays null until the first unknown field arrives, so structs with only known ids never
      // allocate a builder.
      var _passthroughFields: Builder[(Short, TFieldBlob), Map[Short, TFieldBlob]] = null
      var _done = false
      // Captured before readStructBegin, so the raw range later written by LazyImmutable starts at
      // the struct's first byte.
      val _start_offset = if (lazily) _iprot.asInstanceOf[LazyTProtocol].offset else -1

      _iprot.readStructBegin()
      // Loops until the STOP marker. If a field id repeats, the later value simply overwrites the
      // earlier one.
      while (!_done) {
        val _field = _iprot.readFieldBegin()
        val _fieldType = _field.`type`
        if (_fieldType == TType.STOP) {
          _done = true
        } else {
          _field.id match {
            case 1 => { // traceId
              // The wire type is checked against I64 before any value bytes are read for this
              // field.
              TProtocols.validateFieldType(TType.I64, _fieldType, "traceId")
              traceId = _iprot.readI64()
            }
            case 3 => { // name
              TProtocols.validateFieldType(TType.STRING, _fieldType, "name")
              // In lazy mode the string is skipped and only its offset is kept, so no String is
              // allocated unless name is later read.
              if (lazily) {
                nameOffset = _iprot.asInstanceOf[LazyTProtocol].offsetSkipString
              } else {
                name = _iprot.readString()
              }
            }
            case 4 => { // id
              TProtocols.validateFieldType(TType.I64, _fieldType, "id")
              id = _iprot.readI64()
            }
            case 5 => { // parentId
              TProtocols.validateFieldType(TType.I64, _fieldType, "parentId")
              if (lazily) {
                parent_idOffset = _iprot.asInstanceOf[LazyTProtocol].offsetSkipI64
              } else {
                parentId = _root_.scala.Some(_iprot.readI64())
              }
            }
            case 6 => { // annotations
              TProtocols.validateFieldType(TType.LIST, _fieldType, "annotations")
              // Annotation lists are always decoded at once, even in lazy mode; only scalar and
              // string fields use the offset scheme.
              annotations = readAnnotationsValue(_iprot)
            }
            case 8 => { // binaryAnnotations
              TProtocols.validateFieldType(TType.LIST, _fieldType, "binaryAnnotations")
              binaryAnnotations = readBinaryAnnotationsValue(_iprot)
            }
            case 9 => { // debug
              TProtocols.validateFieldType(TType.BOOL, _fieldType, "debug")
              debug = _iprot.readBool()
            }
            case 10 => { // timestamp
              TProtocols.validateFieldType(TType.I64, _fieldType, "timestamp")
              if (lazily) {
                timestampOffset = _iprot.asInstanceOf[LazyTProtocol].offsetSkipI64
              } else {
                timestamp = _root_.scala.Some(_iprot.readI64())
              }
            }
            case 11 => { // duration
              TProtocols.validateFieldType(TType.I64, _fieldType, "duration")
              if (lazily) {
                durationOffset = _iprot.asInstanceOf[LazyTProtocol].offsetSkipI64
              } else {
                duration = _root_.scala.Some(_iprot.readI64())
              }
            }
            case 12 => { // traceIdHigh
              TProtocols.validateFieldType(TType.I64, _fieldType, "traceIdHigh")
              if (lazily) {
                trace_id_highOffset = _iprot.asInstanceOf[LazyTProtocol].offsetSkipI64
              } else {
                traceIdHigh = _root_.scala.Some(_iprot.readI64())
              }
            }
            case _ =>
              // Any id not matched above, for example 2 or 7, is captured whole as a passthrough
              // blob so write can send it back out.
              _passthroughFields = TProtocols.readPassthroughField(_iprot, _field, _passthroughFields)
          }
          // Each field must be closed before the next readFieldBegin, including passthrough
          // fields.
          _iprot.readFieldEnd()
        }
      }
      _iprot.readStructEnd()

      // A null builder means no unknown fields were seen, so the shared empty passthrough map is
      // used instead.
      val _passthroughFieldsResult =
        if (_passthroughFields == null)
          com.twitter.scrooge.internal.TProtocols.NoPassthroughFields
        else
          _passthroughFields.result()

      if (lazily) {
        val _lazyProt = _iprot.asInstanceOf[LazyTProtocol]
        // Hands over the buffer plus the start and current offsets so LazyImmutable can re-emit
        // the exact bytes. The five offset-tracked fields are passed as offsets, not values.
        new LazyImmutable(
          _lazyProt, 
          _lazyProt.buffer, 
          _start_offset, 
          _lazyProt.offset, 
          traceId, 
          nameOffset,
          id,
          parent_idOffset,
          annotations, 
          binaryAnnotations, 
          debug, 
          timestampOffset,
          durationOffset,
          trace_id_highOffset,
          _passthroughFieldsResult)
      } else {
        new Immutable(
          traceId,
          name,
          id,
          parentId,
          annotations,
          binaryAnnotations,
          debug,
          timestamp,
          duration,
          traceIdHigh,
          _passthroughFieldsResult)
      }
  }

  /**
   * traceId, name, id and debug have no defaults and must be supplied; the rest default to None or
   * Nil. Instances built here start with an empty passthrough map.
   */
  def apply(
    traceId: Long,
    name: String,
    id: Long,
    parentId: _root_.scala.Option[Long] = _root_.scala.None,
    annotations: Seq[Annotation_3] = scala.Nil,
    binaryAnnotations: Seq[BinaryAnnotation_3] = scala.Nil,
    debug: Boolean,
    timestamp: _root_.scala.Option[Long] = _root_.scala.None,
    duration: _root_.scala.Option[Long] = _root_.scala.None,
    traceIdHigh: _root_.scala.Option[Long] = _root_.scala.None
  ): Span_2 =
    new Immutable(
      traceId,
      name,
      id,
      parentId,
      annotations,
      binaryAnnotations,
      debug,
      timestamp,
      duration,
      traceIdHigh
    )

  /**
   * Never returns None, so a pattern on Span always matches and binds the ten fields in
   * declaration order.
   */
  def unapply(_item: Span_2): _root_.scala.Option[scala.Tuple10[Long, String, Long, _root_.scala.Option[Long], Seq[Annotation_3], Seq[BinaryAnnotation_3], Boolean, _root_.scala.Option[Long], _root_.scala.Option[Long], _root_.scala.Option[Long]]] = _root_.scala.Some(_item.toTuple)

  private[thriftscala] def readAnnotationsValue(_iprot: TProtocol): Seq[Annotation_3] = {
    // Each list element is decoded with Annotation.decode on the same protocol that is reading the
    // enclosing Span.
    TProtocols().readList(_iprot, { _iprot: TProtocol =>
      Annotation.decode(_iprot)
    })
  }

  private def writeAnnotationsValue(_oprot: TProtocol, _value: Seq[Annotation_3]): Unit = {
    // Elements are declared as STRUCT on the wire, and each one writes itself.
    TProtocols().writeList(_oprot, _value, TType.STRUCT, { (proto: TProtocol, elem: Annotation_3) =>
      elem.write(proto)
    })
  }

  private[thriftscala] def readBinaryAnnotationsValue(_iprot: TProtocol): Seq[BinaryAnnotation_3] = {
    TProtocols().readList(_iprot, { _iprot: TProtocol =>
      BinaryAnnotation.decode(_iprot)
    })
  }

  private def writeBinaryAnnotationsValue(_oprot: TProtocol, _value: Seq[BinaryAnnotation_3]): Unit = {
    TProtocols().writeList(_oprot, _value, TType.STRUCT, { (proto: TProtocol, elem: BinaryAnnotation_3) =>
      elem.write(proto)
    })
  }

  /**
   * Codec typed as Span rather than Span_2 that delegates encoding to the item and decoding and
   * metadata to the Span companion, so both codecs produce identical results.
   */
  object Immutable extends com.twitter.scrooge.ThriftStructCodec3[Span] with Serializable {
    override def encode(_item: Span, _oproto: org.apache.thrift.protocol.TProtocol): Unit = _item.write(_oproto)
    override def decode(_iprot: org.apache.thrift.protocol.TProtocol): Span = Span.decode(_iprot)
    override lazy val metaData: com.twitter.scrooge.ThriftStructMetaData[com.twitter.finagle.thrift.thriftscala.Span] = Span.metaData
  }

  /**
   * The default read-only implementation of Span_2.  You typically should not need to
   * directly reference this class; instead, use the Span_2.apply method to construct
   * new instances.
   */
  class Immutable(
      val traceId: Long,
      val name: String,
      val id: Long,
      val parentId: _root_.scala.Option[Long],
      val annotations: Seq[Annotation_3],
      val binaryAnnotations: Seq[BinaryAnnotation_3],
      val debug: Boolean,
      val timestamp: _root_.scala.Option[Long],
      val duration: _root_.scala.Option[Long],
      val traceIdHigh: _root_.scala.Option[Long],
      override val _passthroughFields: Map[Short, TFieldBlob])
    extends Span_2 {
    /**
     * Convenience constructor for callers with no passthrough data; it fills the passthrough map
     * with Map.empty.
     */
    def this(
      traceId: Long,
      name: String,
      id: Long,
      parentId: _root_.scala.Option[Long] = _root_.scala.None,
      annotations: Seq[Annotation_3] = scala.Nil,
      binaryAnnotations: Seq[BinaryAnnotation_3] = scala.Nil,
      debug: Boolean,
      timestamp: _root_.scala.Option[Long] = _root_.scala.None,
      duration: _root_.scala.Option[Long] = _root_.scala.None,
      traceIdHigh: _root_.scala.Option[Long] = _root_.scala.None
    ) = this(
      traceId,
      name,
      id,
      parentId,
      annotations,
      binaryAnnotations,
      debug,
      timestamp,
      duration,
      traceIdHigh,
      Map.empty
    )
  }

  /**
   * An immutable, lazy implementation of a Span that reads fields
   * out of an underlying Buffer.
   *
   * Fields are left in serialized form until they are actually used.
   * Once a field is deserialized, it is cached for future use.
   */
  private[this] class LazyImmutable(
    _proto: LazyTProtocol,
    _buf: Array[Byte],
    _start_offset: Int,
    _end_offset: Int,
    val traceId: Long, nameOffset: Int, val id: Long, parent_idOffset: Int, val annotations: Seq[Annotation_3], val binaryAnnotations: Seq[BinaryAnnotation_3], val debug: Boolean, timestampOffset: Int, durationOffset: Int, trace_id_highOffset: Int,
    override val _passthroughFields: Map[Short, TFieldBlob])
  extends Span_2 {

    /**
     * When the target is a LazyTProtocol, the original decoded byte range is copied verbatim,
     * including any passthrough fields. This path skips validate and ignores whether lazy fields
     * were ever read. Any other protocol falls back to the field-by-field write in the trait.
     */
    override def write(_oprot: TProtocol): Unit = {
      if (_oprot.isInstanceOf[LazyTProtocol]) {
        _oprot.asInstanceOf[LazyTProtocol].writeRaw(_buf, _start_offset, _end_offset - _start_offset)
      } else {
        super.write(_oprot)
      }
    }


    /**
     * Decoded from the buffer on first access and cached by lazy val; an offset of -1 means the
     * field was absent and gives null.
     */
    lazy val name: String = if (nameOffset == -1) null else {
      _proto.decodeString(_buf, nameOffset)
    }
    /**
     * Each optional field returns None for offset -1; otherwise the eight-byte value is decoded at
     * its offset once and cached.
     */
    lazy val parentId: _root_.scala.Option[Long] = if (parent_idOffset == -1) _root_.scala.None else {
      _root_.scala.Some(_proto.decodeI64(_buf, parent_idOffset))
    }
    lazy val timestamp: _root_.scala.Option[Long] = if (timestampOffset == -1) _root_.scala.None else {
      _root_.scala.Some(_proto.decodeI64(_buf, timestampOffset))
    }
    lazy val duration: _root_.scala.Option[Long] = if (durationOffset == -1) _root_.scala.None else {
      _root_.scala.Some(_proto.decodeI64(_buf, durationOffset))
    }
    lazy val traceIdHigh: _root_.scala.Option[Long] = if (trace_id_highOffset == -1) _root_.scala.None else {
      _root_.scala.Some(_proto.decodeI64(_buf, trace_id_highOffset))
    }

    /**
     * Cached after the first call. That first call reads every product element, so it forces all
     * lazy fields to decode.
     */
    override lazy val hashCode: Int = super.hashCode()
  }

}

/**
 * Common interface for Immutable and LazyImmutable. Every modifying method returns a new Immutable
 * and leaves the receiver unchanged.
 */
trait Span extends ThriftStruct
  with scala.Product10[Long, String, Long, _root_.scala.Option[Long], Seq[Annotation_3], Seq[BinaryAnnotation_3], Boolean, _root_.scala.Option[Long], _root_.scala.Option[Long], _root_.scala.Option[Long]]
  with ValidatingThriftStruct[Span_2]
  with java.io.Serializable
{
  import Span._

  def traceId: Long
  def name: String
  def id: Long
  def parentId: _root_.scala.Option[Long]
  def annotations: Seq[Annotation_3]
  def binaryAnnotations: Seq[BinaryAnnotation_3]
  def debug: Boolean
  def timestamp: _root_.scala.Option[Long]
  def duration: _root_.scala.Option[Long]
  def traceIdHigh: _root_.scala.Option[Long]

  /**
   * Defaults to empty; the concrete classes override it with the map gathered during decoding or
   * passed to the constructor.
   */
  def _passthroughFields: Map[Short, TFieldBlob] = Map.empty

  /**
   * Product elements _1 to _10 follow field declaration order; equals, hashCode, toString and
   * toTuple all depend on this order.
   */
  def _1: Long = traceId
  def _2: String = name
  def _3: Long = id
  def _4: _root_.scala.Option[Long] = parentId
  def _5: Seq[Annotation_3] = annotations
  def _6: Seq[BinaryAnnotation_3] = binaryAnnotations
  def _7: Boolean = debug
  def _8: _root_.scala.Option[Long] = timestamp
  def _9: _root_.scala.Option[Long] = duration
  def _10: _root_.scala.Option[Long] = traceIdHigh

  def toTuple: _root_.scala.Tuple10[Long, String, Long, _root_.scala.Option[Long], Seq[Annotation_3], Seq[BinaryAnnotation_3], Boolean, _root_.scala.Option[Long], _root_.scala.Option[Long], _root_.scala.Option[Long]] = {
    (
      traceId,
      name,
      id,
      parentId,
      annotations,
      binaryAnnotations,
      debug,
      timestamp,
      duration,
      traceIdHigh
    )
  }


  /**
   * A stored passthrough blob for the id is returned first. Otherwise the known field alone is
   * serialized with TCompactProtocol into a fresh memory buffer, whatever protocol the struct
   * normally uses. An absent field gives None, for example id 5 when parentId is None, and so does
   * an unknown id such as 7.
   */
  def getFieldBlob(_fieldId: Short): _root_.scala.Option[TFieldBlob] = {
    val passedthroughValue = _passthroughFields.get(_fieldId)
    if (passedthroughValue.isDefined) {
      passedthroughValue
    } else {
      val _buff = new TMemoryBuffer(32)
      val _oprot = new TCompactProtocol(_buff)

      val _fieldOpt: _root_.scala.Option[TField] = _fieldId match {
        case 1 =>
          _oprot.writeI64(traceId)
          _root_.scala.Some(TraceIdField)
        case 3 =>
          if (name ne null) {
            _oprot.writeString(name)
            _root_.scala.Some(NameField)
          } else {
            _root_.scala.None
          }
        case 4 =>
          _oprot.writeI64(id)
          _root_.scala.Some(IdField)
        case 5 =>
          if (parentId.isDefined) {
            _oprot.writeI64(parentId.get)
            _root_.scala.Some(ParentIdField)
          } else {
            _root_.scala.None
          }
        case 6 =>
          if (annotations ne null) {
            writeAnnotationsValue(_oprot, annotations)
            _root_.scala.Some(AnnotationsField)
          } else {
            _root_.scala.None
          }
        case 8 =>
          if (binaryAnnotations ne null) {
            writeBinaryAnnotationsValue(_oprot, binaryAnnotations)
            _root_.scala.Some(BinaryAnnotationsField)
          } else {
            _root_.scala.None
          }
        case 9 =>
          _oprot.writeBool(debug)
          _root_.scala.Some(DebugField)
        case 10 =>
          if (timestamp.isDefined) {
            _oprot.writeI64(timestamp.get)
            _root_.scala.Some(TimestampField)
          } else {
            _root_.scala.None
          }
        case 11 =>
          if (duration.isDefined) {
            _oprot.writeI64(duration.get)
            _root_.scala.Some(DurationField)
          } else {
            _root_.scala.None
          }
        case 12 =>
          if (traceIdHigh.isDefined) {
            _oprot.writeI64(traceIdHigh.get)
            _root_.scala.Some(TraceIdHighField)
          } else {
            _root_.scala.None
          }
        case _ => _root_.scala.None
      }
      if (_fieldOpt.isDefined) {
        _root_.scala.Some(TFieldBlob(_fieldOpt.get, Buf.ByteArray.Owned(_buff.getArray)))
      } else {
        _root_.scala.None
      }
    }
  }

  /**
   * Ids whose getFieldBlob is None are dropped, and a repeated id collapses to one map entry.
   */
  def getFieldBlobs(ids: TraversableOnce[Short]): Map[Short, TFieldBlob] =
    (ids.flatMap { id => getFieldBlob(id).map { fieldBlob => (id, fieldBlob) } }).toMap

  /**
   * Copies every current value, then overwrites only the field named by the blob's id by reading
   * the blob's own encoded bytes. Optional fields become Some. An unknown id is added to the
   * passthrough map, replacing any earlier blob with that id.
   */
  def setField(_blob: TFieldBlob): Span_2 = {
    var traceId: Long = this.traceId
    var name: String = this.name
    var id: Long = this.id
    var parentId: _root_.scala.Option[Long] = this.parentId
    var annotations: Seq[Annotation_3] = this.annotations
    var binaryAnnotations: Seq[BinaryAnnotation_3] = this.binaryAnnotations
    var debug: Boolean = this.debug
    var timestamp: _root_.scala.Option[Long] = this.timestamp
    var duration: _root_.scala.Option[Long] = this.duration
    var traceIdHigh: _root_.scala.Option[Long] = this.traceIdHigh
    var _passthroughFields = this._passthroughFields
    val _iprot = _blob.read
    _blob.id match {
      case 1 =>
        traceId = _iprot.readI64()
      case 3 =>
        name = _iprot.readString()
      case 4 =>
        id = _iprot.readI64()
      case 5 =>
        parentId = _root_.scala.Some(_iprot.readI64())
      case 6 =>
        annotations = readAnnotationsValue(_iprot)
      case 8 =>
        binaryAnnotations = readBinaryAnnotationsValue(_iprot)
      case 9 =>
        debug = _iprot.readBool()
      case 10 =>
        timestamp = _root_.scala.Some(_iprot.readI64())
      case 11 =>
        duration = _root_.scala.Some(_iprot.readI64())
      case 12 =>
        traceIdHigh = _root_.scala.Some(_iprot.readI64())
      case _ => _passthroughFields += (_blob.id -> _blob)
    }
    new Immutable(
      traceId,
      name,
      id,
      parentId,
      annotations,
      binaryAnnotations,
      debug,
      timestamp,
      duration,
      traceIdHigh,
      _passthroughFields
    )
  }

  /**
   * Resets the chosen field to its cleared value: 0L, null for name, Nil for lists, false for
   * debug, None for options. The id is also removed from the passthrough map. So unsetField(7)
   * leaves every typed field alone and only drops passthrough id 7.
   */
  def unsetField(_fieldId: Short): Span_2 = {
    var traceId: Long = this.traceId
    var name: String = this.name
    var id: Long = this.id
    var parentId: _root_.scala.Option[Long] = this.parentId
    var annotations: Seq[Annotation_3] = this.annotations
    var binaryAnnotations: Seq[BinaryAnnotation_3] = this.binaryAnnotations
    var debug: Boolean = this.debug
    var timestamp: _root_.scala.Option[Long] = this.timestamp
    var duration: _root_.scala.Option[Long] = this.duration
    var traceIdHigh: _root_.scala.Option[Long] = this.traceIdHigh

    _fieldId match {
      case 1 =>
        traceId = 0L
      case 3 =>
        name = null
      case 4 =>
        id = 0L
      case 5 =>
        parentId = _root_.scala.None
      case 6 =>
        annotations = scala.Nil
      case 8 =>
        binaryAnnotations = scala.Nil
      case 9 =>
        debug = false
      case 10 =>
        timestamp = _root_.scala.None
      case 11 =>
        duration = _root_.scala.None
      case 12 =>
        traceIdHigh = _root_.scala.None
      case _ =>
    }
    new Immutable(
      traceId,
      name,
      id,
      parentId,
      annotations,
      binaryAnnotations,
      debug,
      timestamp,
      duration,
      traceIdHigh,
      _passthroughFields - _fieldId
    )
  }

  /**
   * Clears every listed known id and removes all listed ids from passthrough in one construction.
   * For example, Set(3, 20) sets name to null and drops passthrough entry 20, and all other fields
   * stay the same.
   */
  def unsetFields(_fieldIds: Set[Short]): Span_2 = {
    new Immutable(
      if (_fieldIds(1)) 0L else this.traceId,
      if (_fieldIds(3)) null else this.name,
      if (_fieldIds(4)) 0L else this.id,
      if (_fieldIds(5)) _root_.scala.None else this.parentId,
      if (_fieldIds(6)) scala.Nil else this.annotations,
      if (_fieldIds(8)) scala.Nil else this.binaryAnnotations,
      if (_fieldIds(9)) false else this.debug,
      if (_fieldIds(10)) _root_.scala.None else this.timestamp,
      if (_fieldIds(11)) _root_.scala.None else this.duration,
      if (_fieldIds(12)) _root_.scala.None else this.traceIdHigh,
      _passthroughFields -- _fieldIds
    )
  }

  /**
   * Each named unset delegates to unsetField with that field's wire id.
   */
  def unsetTraceId: Span_2 = unsetField(1)

  def unsetName: Span_2 = unsetField(3)

  def unsetId: Span_2 = unsetField(4)

  def unsetParentId: Span_2 = unsetField(5)

  def unsetAnnotations: Span_2 = unsetField(6)

  def unsetBinaryAnnotations: Span_2 = unsetField(8)

  def unsetDebug: Span_2 = unsetField(9)

  def unsetTimestamp: Span_2 = unsetField(10)

  def unsetDuration: Span_2 = unsetField(11)

  def unsetTraceIdHigh: Span_2 = unsetField(12)

  /**
   * Runs the companion's validate first, then writes known fields in ascending id order. traceId,
   * id and debug are always written. name and both lists are skipped only when null, and each
   * option is skipped when None. The passthrough map is handed to TProtocols.finishWritingStruct
   * after all known fields.
   */
  override def write(_oprot: TProtocol): Unit = {
    Span.validate(this)
    _oprot.writeStructBegin(Struct)
    _oprot.writeFieldBegin(TraceIdField)
    _oprot.writeI64(traceId)
    _oprot.writeFieldEnd()
    if (name ne null) {
      _oprot.writeFieldBegin(NameField)
      _oprot.writeString(name)
      _oprot.writeFieldEnd()
    } else {
      // name is null so we don't write anything
    }
    _oprot.writeFieldBegin(IdField)
    _oprot.writeI64(id)
    _oprot.writeFieldEnd()
    if (parentId.isDefined) {
      _oprot.writeFieldBegin(ParentIdField)
      _oprot.writeI64(parentId.get)
      _oprot.writeFieldEnd()
    } else {
      // parentId is None so we don't write anything
    }
    if (annotations ne null) {
      _oprot.writeFieldBegin(AnnotationsField)
      writeAnnotationsValue(_oprot, annotations)
      _oprot.writeFieldEnd()
    } else {
      // annotations is null so we don't write anything
    }
    if (binaryAnnotations ne null) {
      _oprot.writeFieldBegin(BinaryAnnotationsField)
      writeBinaryAnnotationsValue(_oprot, binaryAnnotations)
      _oprot.writeFieldEnd()
    } else {
      // binaryAnnotations is null so we don't write anything
    }
    _oprot.writeFieldBegin(DebugField)
    _oprot.writeBool(debug)
    _oprot.writeFieldEnd()
    if (timestamp.isDefined) {
      _oprot.writeFieldBegin(TimestampField)
      _oprot.writeI64(timestamp.get)
      _oprot.writeFieldEnd()
    } else {
      // timestamp is None so we don't write anything
    }
    if (duration.isDefined) {
      _oprot.writeFieldBegin(DurationField)
      _oprot.writeI64(duration.get)
      _oprot.writeFieldEnd()
    } else {
      // duration is None so we don't write anything
    }
    if (traceIdHigh.isDefined) {
      _oprot.writeFieldBegin(TraceIdHighField)
      _oprot.writeI64(traceIdHigh.get)
      _oprot.writeFieldEnd()
    } else {
      // traceIdHigh is None so we don't write anything
    }
    TProtocols.finishWritingStruct(_oprot, _passthroughFields)
  }

  /**
   * Default arguments read the current values, so copying a LazyImmutable forces its lazy fields.
   * The result is an Immutable, which no longer has the raw-byte write path.
   */
  def copy(
    traceId: Long = this.traceId,
    name: String = this.name,
    id: Long = this.id,
    parentId: _root_.scala.Option[Long] = this.parentId,
    annotations: Seq[Annotation_3] = this.annotations,
    binaryAnnotations: Seq[BinaryAnnotation_3] = this.binaryAnnotations,
    debug: Boolean = this.debug,
    timestamp: _root_.scala.Option[Long] = this.timestamp,
    duration: _root_.scala.Option[Long] = this.duration,
    traceIdHigh: _root_.scala.Option[Long] = this.traceIdHigh,
    _passthroughFields: Map[Short, TFieldBlob] = this._passthroughFields
  ): Span =
    new Immutable(
      traceId,
      name,
      id,
      parentId,
      annotations,
      binaryAnnotations,
      debug,
      timestamp,
      duration,
      traceIdHigh,
      _passthroughFields
    )

  /**
   * Accepts any Span, so an Immutable and a LazyImmutable holding the same values can compare
   * equal.
   */
  override def canEqual(other: Any): Boolean = other.isInstanceOf[Span_2]

  /**
   * Reference equality short-circuits. Otherwise the ten product elements are compared in order
   * and the passthrough maps must also match.
   */
  private[this] def _equals(other: Span_2): Boolean =
    (this eq other) ||
      (productArity == other.productArity &&
        productIterator.sameElements(other.productIterator) &&
        _passthroughFields == other._passthroughFields)

  override def equals(other: Any): Boolean =
    canEqual(other) &&
      _equals(other.asInstanceOf[Span_2])

  /**
   * Hashes only the product elements, not passthrough fields; equal structs still hash the same
   * because equality also requires equal products.
   */
  override def hashCode(): Int = _root_.scala.runtime.ScalaRunTime._hashCode(this)

  /**
   * Renders as Span(...) with the ten values in declaration order, using productPrefix.
   */
  override def toString(): String = _root_.scala.runtime.ScalaRunTime._toString(this)

  override def productPrefix: String = "Span"

  def _codec: ValidatingThriftStructCodec3[Span_2] = Span

  /**
   * Seeds the builder with this instance, while the companion's newBuilder passes None.
   */
  def newBuilder(): StructBuilder[Span_2] = new SpanStructBuilder(Some(this),
       Span.fieldTypes, Span.nullableIndices)
}
