/*
 * Scribe Thrift service definition with a single method, Log, which sends a sequence of LogEntry
 * and returns a ResultCode. It provides the wire codecs for Log's argument and result structs,
 * several client-side shapes of the service and the implicit builders that wire a byte-level
 * client into them. It also defines the server Filter that decodes requests, records per-method
 * stats and encodes replies. On the client, a MethodPerEndpoint call wraps the messages in
 * Log.Args and forwards them to a per-endpoint Service. On the server, requests flow through
 * Filter.log in the order stats, protocol-error handling, then decode/encode. Both structs keep
 * field ids they do not know as passthrough fields and write them back when re-encoded.
 */
package com.twitter.finagle.thrift.scribe.thriftscala

import com.twitter.finagle.{Filter => FinagleFilter, Service, SimpleFilter, SourcedException}
import com.twitter.finagle.context.Contexts
import com.twitter.finagle.service.{ReqRep, ResponseClass, ResponseClassifier}
import com.twitter.finagle.stats.{NullStatsReceiver, StatsReceiver}
import com.twitter.finagle.thrift.service.{
  Filterable,
  MethodPerEndpointBuilder,
  ReqRepMethodPerEndpointBuilder,
  ReqRepServicePerEndpointBuilder,
  ServicePerEndpointBuilder,
  ThriftReqRepServicePerEndpoint,
  ThriftServicePerEndpoint
}
import com.twitter.finagle.thrift.{
  GeneratedThriftService,
  Headers,
  MethodMetadata,
  Protocols,
  RichClientParam,
  RichServerParam,
  ServerToReqRep,
  ServiceIfaceBuilder,
  ThriftClientRequest,
  ThriftMethodStats,
  ThriftService,
  ToThriftService
}
import com.twitter.finagle.tracing.Trace
import com.twitter.io.Buf
import com.twitter.scrooge.{
  Request => ScroogeRequest,
  Response => ScroogeResponse,
  InvalidFieldsException,
  ProtocolExceptionResponse,
  RichResponse,
  StructBuilder,
  StructBuilderFactory,
  SuccessfulResponse,
  TFieldBlob,
  TReusableBuffer,
  ThriftException,
  ThriftExceptionResponse,
  ThriftMethod,
  ThriftMethodIface,
  ThriftResponse,
  ThriftStruct,
  ThriftStructField,
  ThriftStructFieldInfo,
  ThriftStructMetaData,
  ValidatingThriftStruct,
  ValidatingThriftStructCodec3
}
import com.twitter.scrooge.internal.{ApplicationExceptions, TProtocols}
import com.twitter.util.{Closable, Future, Return, Throw, Throwables}
import org.apache.thrift.TApplicationException
import org.apache.thrift.protocol.{
  TField,
  TMessage,
  TMessageType,
  TProtocol,
  TProtocolException,
  TProtocolFactory,
  TStruct,
  TType
}
import scala.collection.mutable.Builder
import scala.reflect.{ClassTag, classTag}

/**
 * `methods` holds just Log, matching the single lookup done by `unsafeBuildFromMethods` and the
 * builders below.
 */
object Scribe extends GeneratedThriftService {
  val annotations: Map[String, String] = Map.empty[String, String]
  val methods: Set[ThriftMethod] = Set[ThriftMethod](Log)

  /**
   * One Finagle Service per method, taking decoded Args and answering with the plain ResultCode;
   * `filtered` re-wraps through the companion's `apply` so that filtering produces the immutable
   * implementation.
   */
  trait ServicePerEndpoint extends ToThriftService with Filterable[ServicePerEndpoint] {
    def log: Service[Log.Args, Log.SuccessType]

    def withLog(log: Service[Log.Args, Log.SuccessType]): ServicePerEndpoint = this

    def filtered(filter: FinagleFilter.TypeAgnostic): ServicePerEndpoint =
      ServicePerEndpoint(log).filtered(filter)

    /**
     * Adapts this shape to MethodPerEndpoint, so callers can use `log(messages)` instead of
     * building Log.Args themselves.
     */
    def toThriftService: ThriftService = MethodPerEndpoint(this)

    def asClosable: Closable = Closable.nop
  }

  /**
   * Same layout as ServicePerEndpoint, but requests and responses are Scrooge wrappers that also
   * carry header values next to the args and result.
   */
  trait ReqRepServicePerEndpoint extends ToThriftService with Filterable[ReqRepServicePerEndpoint] {
    def log: Service[ScroogeRequest[Log.Args], ScroogeResponse[Log.SuccessType]]

    def withLog(log: Service[ScroogeRequest[Log.Args], ScroogeResponse[Log.SuccessType]]): ReqRepServicePerEndpoint = this

    def filtered(filter: FinagleFilter.TypeAgnostic): ReqRepServicePerEndpoint =
      ReqRepServicePerEndpoint(log).filtered(filter)

    def toThriftService: ThriftService = ReqRepMethodPerEndpoint(this)

    def asClosable: Closable = Closable.nop
  }

  /**
   * Older service-per-method shape whose `toThriftService` goes through MethodIface; that adapter
   * does not override `asClosable`.
   */
  trait BaseServiceIface extends ToThriftService {
    def log: Service[Log.Args, Log.SuccessType]

    def toThriftService: ThriftService = new MethodIface(this)
  }

  object ServicePerEndpoint {

    /**
     * Creates an instance of [[ServicePerEndpoint]] from the given service.
     *
     * @param log implementation for the `log` function of the Thrift service
     */
    def apply(
      log: Service[Log.Args, Log.SuccessType]
    ): ServicePerEndpoint =
      new ServicePerEndpointImpl(log)

    /**
     * Immutable: `withLog` and `filtered` both return a new instance and leave the receiver
     * unchanged.
     */
    private final class ServicePerEndpointImpl(
      override val log: Service[Log.Args, Log.SuccessType]
    ) extends ServicePerEndpoint {
      override def withLog(log: Service[Log.Args, Log.SuccessType]): ServicePerEndpoint =
        new ServicePerEndpointImpl(log)

      override def filtered(filter: FinagleFilter.TypeAgnostic): ServicePerEndpoint =
        // The new filter is placed in front of the current service, so `filtered(a).filtered(b)`
        // runs b, then a, then the original log service.
        new ServicePerEndpointImpl(filter.toFilter.andThen(log))

      /**
       * Closing this endpoint closes the log service it wraps.
       */
      override def asClosable: Closable = Closable.all(log)
    }
  }

  object ReqRepServicePerEndpoint {

    /**
     * Creates an instance of [[ReqRepServicePerEndpoint]] from the given service.
     *
     * @param log implementation for the `log` function of the Thrift service
     */
    def apply(
      log: Service[ScroogeRequest[Log.Args], ScroogeResponse[Log.SuccessType]]
    ): ReqRepServicePerEndpoint =
      new ReqRepServicePerEndpointImpl(log)

    private final class ReqRepServicePerEndpointImpl(
      override val log: Service[ScroogeRequest[Log.Args], ScroogeResponse[Log.SuccessType]]
    ) extends ReqRepServicePerEndpoint {
      override def withLog(log: Service[ScroogeRequest[Log.Args], ScroogeResponse[Log.SuccessType]]): ReqRepServicePerEndpoint =
        new ReqRepServicePerEndpointImpl(log)

      override def filtered(filter: FinagleFilter.TypeAgnostic): ReqRepServicePerEndpoint =
        new ReqRepServicePerEndpointImpl(filter.toFilter.andThen(log))

      override def asClosable: Closable = Closable.all(log)
    }
  }

  /**
   * Takes services keyed by method descriptor, such as those collected for the whole service;
   * without a Log entry it throws IllegalArgumentException listing the keys it did get. The cast
   * is unchecked because of type erasure, so a service with the wrong request or response types
   * only fails when it is called.
   */
  def unsafeBuildFromMethods(methods: Map[ThriftMethod, Service[ScroogeRequest[_], ScroogeResponse[_]]]): ReqRepServicePerEndpoint = {
    val logOpt = methods.get(Log)
    if (logOpt.isEmpty) throw new IllegalArgumentException(String.format("No implementation found for method Log in %s", methods.keySet))
    val log = logOpt.get.asInstanceOf[Service[ScroogeRequest[Log.Args], ScroogeResponse[Log.SuccessType]]]
    ReqRepServicePerEndpoint(log)
  }

  /**
   * Case class form of the per-method services; `filtered` uses `copy`, so the filter is prepended
   * to `log` while everything else stays the same.
   */
  case class ServiceIface(
    log: Service[Log.Args, Log.SuccessType]
  ) extends Scribe.BaseServiceIface with Filterable[ServiceIface] {
    def filtered(filter: FinagleFilter.TypeAgnostic): ServiceIface = copy(
      log = filter.toFilter.andThen(log)
    )
  }

  /**
   * Implicit builders used by Finagle's client construction: each wraps the byte-level client
   * service in a ThriftServicePerEndpoint for Log, configured by the same RichClientParam.
   */
  implicit object ServicePerEndpointBuilder
      extends ServicePerEndpointBuilder[ServicePerEndpoint]
  {
    override def serviceClass: Class[ServicePerEndpoint] = classOf[ServicePerEndpoint]

    def servicePerEndpoint(
      thriftService: Service[ThriftClientRequest, Array[Byte]],
      clientParam: RichClientParam
    ): ServicePerEndpoint = ServicePerEndpoint(
      ThriftServicePerEndpoint(Log, thriftService, clientParam)
    )
  }

  implicit object ReqRepServicePerEndpointBuilder
      extends ReqRepServicePerEndpointBuilder[ReqRepServicePerEndpoint]
  {
    override def serviceClass: Class[ReqRepServicePerEndpoint] = classOf[ReqRepServicePerEndpoint]

    def servicePerEndpoint(
      thriftService: Service[ThriftClientRequest, Array[Byte]],
      clientParam: RichClientParam
    ): ReqRepServicePerEndpoint = ReqRepServicePerEndpoint(
      ThriftReqRepServicePerEndpoint(Log, thriftService, clientParam)
    )
  }

  implicit object ServiceIfaceBuilder
      extends ServiceIfaceBuilder[ServiceIface]
  {
    override def serviceClass: Class[ServiceIface] = classOf[ServiceIface]

    /**
     * Same wiring as the builders above, producing the case-class ServiceIface shape instead.
     */
    def newServiceIface(
      binaryService: Service[ThriftClientRequest, Array[Byte]],
      clientParam: RichClientParam
    ): ServiceIface = ServiceIface(
      log = ThriftServicePerEndpoint(Log, binaryService, clientParam)
    )
  }

  /**
   * Method descriptor for Log: it bundles the argument and result codecs, the function and service
   * type aliases and the fixed names used on the wire and in stats.
   */
  object Log extends ThriftMethodIface with ThriftMethod {

    /**
     * Codec and metadata for the `log_args` struct, whose only field is `messages`, with field id
     * 1.
     */
    object Args extends ValidatingThriftStructCodec3[Args] with StructBuilderFactory[Args] with Serializable {
      val Struct: TStruct = new TStruct("log_args")
      val MessagesField: TField = new TField("messages", TType.LIST, 1)
      val MessagesFieldManifest: Manifest[scala.collection.Seq[LogEntry]] = manifest[scala.collection.Seq[LogEntry]]

      /**
       * Field information in declaration order.
       */
      lazy val fieldInfos: List[ThriftStructFieldInfo] = List[ThriftStructFieldInfo](
        new ThriftStructFieldInfo(
          MessagesField,
          false,
          false,
          MessagesFieldManifest,
          None,
          Some(manifest[LogEntry]),
          Map.empty[String, String],
          Map.empty[String, String],
          None,
          Option(Nil)
        )
      )

      /**
       * Derived from `fieldInfos` on first use and passed to every ArgsStructBuilder created by
       * either `newBuilder`.
       */
      lazy val nullableIndices: Set[Int] = StructBuilder.nullableIndices(fieldInfos)

      val structAnnotations: Map[String, String] = Map.empty[String, String]

      /**
       * Runtime class tags, one per field in the same order as `fieldInfos`, that the struct
       * builder uses for its slots.
       */
      private val fieldTypes: IndexedSeq[ClassTag[_]] = IndexedSeq[ClassTag[_]](
        classTag[scala.collection.Seq[LogEntry]]
      )

      private[this] val structFields: Seq[ThriftStructField[Args]] = Seq[ThriftStructField[Args]](
        new ThriftStructField[Args](
          MessagesField,
          Some(MessagesFieldManifest),
          classOf[Args]) {
          // Returns `messages` cast to whatever type the caller asks for; the cast is unchecked.
          def getValue[R](struct: Args): R = struct.messages.asInstanceOf[R]
        }
      )

      override lazy val metaData: ThriftStructMetaData[Args] =
        ThriftStructMetaData(this, structFields, fieldInfos, Nil, structAnnotations)

      def validate(_item: Args): Unit = {
      }

      import com.twitter.scrooge.validation.Issue
      /**
       * Gathers the issues reported for the `messages` field into an immutable list.
       */
      def validateNewInstance(item: Args): Seq[Issue] = {
        import scala.collection.mutable
        val buf = mutable.ListBuffer.empty[Issue]
        buf ++= validateField(item.messages)
        buf.toList
      }

      def validateInstanceValue(
          item: Args
        ): Set[com.twitter.scrooge.thrift_validation.ThriftValidationViolation] = {
        import scala.collection.mutable
        val violations = mutable.Set.empty[com.twitter.scrooge.thrift_validation.ThriftValidationViolation]
        violations ++= validateFieldValue("messages", item.messages, fieldInfos.apply(0).fieldAnnotations, None)
        violations.toSet
      }

      /**
       * Rebuilds the struct with each LogEntry stripped of its own unknown fields; the
       * two-argument-free constructor also gives the new Args an empty passthrough map.
       */
      def withoutPassthroughFields(original: Args): Args =
        new Args(
          {
            val field = original.messages
            field.map { field =>
              LogEntry.withoutPassthroughFields(field)
            }
          }
        )

      /**
       * A placeholder with an empty message list and no passthrough fields; it is built on first
       * access and then shared.
       */
      lazy val unsafeEmpty: Args = {
        val messages: scala.collection.Seq[LogEntry] = Nil
        new Args(messages, TProtocols.NoPassthroughFields)
      }

      /**
       * No base instance is given, so `build` fails unless every field slot was set.
       */
      def newBuilder(): StructBuilder[Args] = new ArgsStructBuilder(None, fieldTypes, nullableIndices)

      override def encode(_item: Args, _oproto: TProtocol): Unit = {
        _item.write(_oproto)
      }

      override def decode(_iprot: TProtocol): Args = decodeInternal(_iprot, false)

      /**
       * Reads fields until the STOP marker. Id 1 must be a LIST and is decoded as LogEntry values;
       * any other id is kept raw as a passthrough field. A missing id 1 leaves `messages` as Nil,
       * and a repeated id 1 keeps the last list read.
       */
      private[this] def decodeInternal(_iprot: TProtocol, lazily: Boolean): Args = {
        var messages: scala.collection.Seq[LogEntry] = Nil
        // Stays null until the first unknown field, so the usual case allocates no map builder.
        var _passthroughFields: Builder[(Short, TFieldBlob), Map[Short, TFieldBlob]] = null
        var _done = false

        _iprot.readStructBegin()
        while (!_done) {
          val _field = _iprot.readFieldBegin()
          val _fieldType = _field.`type`
          if (_fieldType == TType.STOP) {
            _done = true
          } else {
            _field.id match {
              case 1 =>
                TProtocols.validateFieldType(TType.LIST, _fieldType, "messages")
                messages = readMessagesValue(_iprot)
              case _ =>
                _passthroughFields = TProtocols.readPassthroughField(_iprot, _field, _passthroughFields)
            }
            // Every field read is closed with readFieldEnd, whether it was decoded or kept as
            // passthrough, so the protocol stays in step for the next readFieldBegin.
            _iprot.readFieldEnd()
          }
        }
        _iprot.readStructEnd()

        val _passthroughFieldsResult =
          // A null builder means no unknown field was seen, so the shared empty passthrough map is
          // used.
          if (_passthroughFields == null) TProtocols.NoPassthroughFields
          else _passthroughFields.result()
        new Args(
          messages,
          _passthroughFieldsResult
        )
      }

      /**
       * Builds Args with no passthrough fields; also used by the client adapters and by the struct
       * builders.
       */
      def apply(
        messages: scala.collection.Seq[LogEntry] = Nil
      ): Args =
        new Args(
          messages
        )

      def unapply(_item: Args): Option[scala.collection.Seq[LogEntry]] = Some(_item.messages)

      /**
       * Each list element is decoded with LogEntry.decode, reading from the same protocol as the
       * enclosing struct.
       */
      private[thriftscala] def readMessagesValue(_iprot: TProtocol): scala.collection.Seq[LogEntry] = {
        TProtocols().readList(_iprot, { (_iprot: TProtocol) => LogEntry.decode(_iprot) })
      }

      private def writeMessagesValue(_oprot: TProtocol, _value: scala.collection.Seq[LogEntry]): Unit = {
        // Writes the list with element type STRUCT and encodes each entry with its own `write`.
        TProtocols().writeList(_oprot, _value, TType.STRUCT, { (proto: TProtocol, elem: LogEntry) =>
          elem.write(proto)
        })
      }
    }

    /**
     * Decoded Log arguments; `_passthroughFields` holds raw fields with unknown ids so they are
     * written back out unchanged.
     */
    class Args(
        val messages: scala.collection.Seq[LogEntry],
        val _passthroughFields: Map[Short, TFieldBlob])
      extends ThriftStruct
      with Product1[scala.collection.Seq[LogEntry]]
      with ValidatingThriftStruct[Args]
      with Serializable {
      import Args._

      def this(
        messages: scala.collection.Seq[LogEntry] = Nil
      ) = this(
        messages,
        Map.empty
      )

      def _1: scala.collection.Seq[LogEntry] = messages

      /**
       * A null `messages` is written as a struct without field 1, which this codec reads back as
       * Nil. Passthrough fields are written after the known field, and then the struct is closed
       * by finishWritingStruct.
       */
      override def write(_oprot: TProtocol): Unit = {
        Args.validate(this)
        _oprot.writeStructBegin(Struct)
        if (messages ne null) {
          _oprot.writeFieldBegin(MessagesField)
          writeMessagesValue(_oprot, messages)
          _oprot.writeFieldEnd()
        }
        TProtocols.finishWritingStruct(_oprot, _passthroughFields)
      }

      /**
       * Passthrough fields are kept by default, so a copy re-encodes with the same unknown fields.
       */
      def copy(
        messages: scala.collection.Seq[LogEntry] = this.messages,
        _passthroughFields: Map[Short, TFieldBlob] = this._passthroughFields
      ): Args =
        new Args(
          messages,
          _passthroughFields
        )

      override def canEqual(other: Any): Boolean = other.isInstanceOf[Args]

      /**
       * Equality needs matching product elements and matching passthrough maps: two Args with the
       * same messages but different unknown fields are not equal. The hash uses only the product
       * elements, so equal values still hash alike.
       */
      private[this] def _equals(other: Args): Boolean =
        (this eq other) || (
          this.productArity == other.productArity &&
            this.productIterator.sameElements(other.productIterator) &&
            this._passthroughFields == other._passthroughFields)

      override def equals(other: Any): Boolean =
        canEqual(other) && _equals(other.asInstanceOf[Args])

      override def hashCode(): Int = _root_.scala.runtime.ScalaRunTime._hashCode(this)

      override def toString(): String = _root_.scala.runtime.ScalaRunTime._toString(this)

      override def productPrefix: String = "Args"

      def _codec: ValidatingThriftStructCodec3[Args] = Args

      /**
       * The builder starts from this instance, so slots left unset keep this struct's values.
       */
      def newBuilder(): StructBuilder[Args] = new ArgsStructBuilder(Some(this), fieldTypes, nullableIndices)
    }

    private[thriftscala] class ArgsStructBuilder(instance: Option[Args], fieldTypes: IndexedSeq[ClassTag[_]], nullableIndices: Set[Int])
        extends StructBuilder[Args](fieldTypes, nullableIndices) {

      /**
       * With a base instance, an unset slot keeps the base value and a set slot is unwrapped and
       * cast. Without one, any unset slot throws InvalidFieldsException. Either way the result is
       * built through `Args.apply`, so it carries no passthrough fields.
       */
      def build(): Args = {
        val _fieldArray = fieldArray
        if (instance.isDefined) {
          val instanceValue: Args = instance.get
          Args(
            if (_fieldArray(0) == null) instanceValue.messages
            else StructBuilder.unwrapExplicitNull(_fieldArray(0)).asInstanceOf[scala.collection.Seq[LogEntry]]
          )
        } else {
          if (_fieldArray.contains(null)) throw new InvalidFieldsException(structBuildError("Args"))
          Args(
            StructBuilder.unwrapExplicitNull(_fieldArray(0)).asInstanceOf[scala.collection.Seq[LogEntry]]
          )
        }
      }
    }

    /**
     * The plain value a successful Log call returns.
     */
    type SuccessType = ResultCode

    object Result extends ValidatingThriftStructCodec3[Result] with StructBuilderFactory[Result] with Serializable {
      val Struct: TStruct = new TStruct("log_result")
      /**
       * Both describe field 0: the ENUM form is used in the metadata, while `write` uses the I32
       * form because Thrift puts enum values on the wire as 32-bit integers.
       */
      val SuccessField: TField = new TField("success", TType.ENUM, 0)
      val SuccessFieldI32: TField = new TField("success", TType.I32, 0)
      val SuccessFieldManifest: Manifest[ResultCode] = manifest[ResultCode]

      /**
       * Field information in declaration order.
       */
      lazy val fieldInfos: List[ThriftStructFieldInfo] = List[ThriftStructFieldInfo](
        new ThriftStructFieldInfo(
          SuccessField,
          true,
          false,
          SuccessFieldManifest,
          None,
          None,
          Map.empty[String, String],
          Map.empty[String, String],
          None,
          Option(ResultCode.unsafeEmpty)
        )
      )

      lazy val nullableIndices: Set[Int] = StructBuilder.nullableIndices(fieldInfos)

      val structAnnotations: Map[String, String] = Map.empty[String, String]

      /**
       * The single slot is typed as Option[ResultCode], matching the `success` field.
       */
      private val fieldTypes: IndexedSeq[ClassTag[_]] = IndexedSeq[ClassTag[_]](
        classTag[Option[ResultCode]]
      )

      private[this] val structFields: Seq[ThriftStructField[Result]] = Seq[ThriftStructField[Result]](
        new ThriftStructField[Result](
          SuccessField,
          Some(SuccessFieldManifest),
          classOf[Result]) {
          def getValue[R](struct: Result): R = struct.success.asInstanceOf[R]
        }
      )

      override lazy val metaData: ThriftStructMetaData[Result] =
        ThriftStructMetaData(this, structFields, fieldInfos, Nil, structAnnotations)

      def validate(_item: Result): Unit = {
      }

      import com.twitter.scrooge.validation.Issue
      def validateNewInstance(item: Result): Seq[Issue] = {
        import scala.collection.mutable
        val buf = mutable.ListBuffer.empty[Issue]
        buf ++= validateField(item.success)
        buf.toList
      }

      def validateInstanceValue(
          item: Result
        ): Set[com.twitter.scrooge.thrift_validation.ThriftValidationViolation] = {
        import scala.collection.mutable
        val violations = mutable.Set.empty[com.twitter.scrooge.thrift_validation.ThriftValidationViolation]
        violations ++= validateFieldValue("success", item.success, fieldInfos.apply(0).fieldAnnotations, None)
        violations.toSet
      }

      def withoutPassthroughFields(original: Result): Result =
        new Result(
          original.success
        )

      /**
       * A placeholder with no success value and no passthrough fields; it is built on first access
       * and then shared.
       */
      lazy val unsafeEmpty: Result = {
        val success: Option[ResultCode] = None
        new Result(success, TProtocols.NoPassthroughFields)
      }

      def newBuilder(): StructBuilder[Result] = new ResultStructBuilder(None, fieldTypes, nullableIndices)

      override def encode(_item: Result, _oproto: TProtocol): Unit = {
        _item.write(_oproto)
      }

      override def decode(_iprot: TProtocol): Result = decodeInternal(_iprot, false)

      /**
       * Field 0 must have an enum-compatible type and is read as an i32, then converted with
       * ResultCode.getOrUnknown. Other ids become passthrough fields. If field 0 is absent,
       * `success` stays None, which the client deserializer reports as a missing result.
       */
      private[this] def decodeInternal(_iprot: TProtocol, lazily: Boolean): Result = {
        var success: Option[ResultCode] = None
        var _passthroughFields: Builder[(Short, TFieldBlob), Map[Short, TFieldBlob]] = null
        var _done = false

        _iprot.readStructBegin()
        while (!_done) {
          val _field = _iprot.readFieldBegin()
          val _fieldType = _field.`type`
          if (_fieldType == TType.STOP) {
            _done = true
          } else {
            _field.id match {
              case 0 =>
                TProtocols.validateEnumFieldType(_fieldType, "success")
                success = Some(ResultCode.getOrUnknown(_iprot.readI32()))
              case _ =>
                _passthroughFields = TProtocols.readPassthroughField(_iprot, _field, _passthroughFields)
            }
            _iprot.readFieldEnd()
          }
        }
        _iprot.readStructEnd()

        val _passthroughFieldsResult =
          if (_passthroughFields == null) TProtocols.NoPassthroughFields
          else _passthroughFields.result()
        new Result(
          success,
          _passthroughFieldsResult
        )
      }

      /**
       * Builds a Result with no passthrough fields; the server serde stage uses it as
       * `Result(success = Some(code))`.
       */
      def apply(
        success: Option[ResultCode] = None
      ): Result =
        new Result(
          success
        )

      def unapply(_item: Result): Option[Option[ResultCode]] = Some(_item.success)
    }

    /**
     * Decoded reply of Log. It has only a success slot, so `exceptionFields` is empty and any
     * failure must come from the transport or from a TApplicationException reply.
     */
    class Result(
        val success: Option[ResultCode],
        val _passthroughFields: Map[Short, TFieldBlob])
      extends ThriftResponse[ResultCode]
      with ThriftStruct
      with Product1[Option[ResultCode]]
      with ValidatingThriftStruct[Result]
      with Serializable {
      import Result._

      def this(
        success: Option[ResultCode] = None
      ) = this(
        success,
        Map.empty
      )

      def _1: Option[ResultCode] = success

      def successField: Option[ResultCode] = success
      def exceptionFields: Iterable[Option[ThriftException]] = Nil

      /**
       * The success field is written only when defined: for Some(code) the code's integer `value`
       * goes out as i32 field 0, while None yields a struct with only passthrough fields.
       */
      override def write(_oprot: TProtocol): Unit = {
        Result.validate(this)
        _oprot.writeStructBegin(Struct)
        if (success.isDefined) {
          _oprot.writeFieldBegin(SuccessFieldI32)
          _oprot.writeI32(success.get.value)
          _oprot.writeFieldEnd()
        }
        TProtocols.finishWritingStruct(_oprot, _passthroughFields)
      }

      def copy(
        success: Option[ResultCode] = this.success,
        _passthroughFields: Map[Short, TFieldBlob] = this._passthroughFields
      ): Result =
        new Result(
          success,
          _passthroughFields
        )

      override def canEqual(other: Any): Boolean = other.isInstanceOf[Result]

      private[this] def _equals(other: Result): Boolean =
        (this eq other) || (
          this.productArity == other.productArity &&
            this.productIterator.sameElements(other.productIterator) &&
            this._passthroughFields == other._passthroughFields)

      override def equals(other: Any): Boolean =
        canEqual(other) && _equals(other.asInstanceOf[Result])

      override def hashCode(): Int = _root_.scala.runtime.ScalaRunTime._hashCode(this)

      override def toString(): String = _root_.scala.runtime.ScalaRunTime._toString(this)

      override def productPrefix: String = "Result"

      def _codec: ValidatingThriftStructCodec3[Result] = Result

      def newBuilder(): StructBuilder[Result] = new ResultStructBuilder(Some(this), fieldTypes, nullableIndices)
    }

    private[thriftscala] class ResultStructBuilder(instance: Option[Result], fieldTypes: IndexedSeq[ClassTag[_]], nullableIndices: Set[Int])
        extends StructBuilder[Result](fieldTypes, nullableIndices) {

      /**
       * Same fallback rules as ArgsStructBuilder, except that the set slot is cast directly to
       * Option[ResultCode] without unwrapping; an unset slot with no base instance throws
       * InvalidFieldsException.
       */
      def build(): Result = {
        val _fieldArray = fieldArray
        if (instance.isDefined) {
          val instanceValue: Result = instance.get
          Result(
            if (_fieldArray(0) == null) instanceValue.success
            else _fieldArray(0).asInstanceOf[Option[ResultCode]]
          )
        } else {
          if (_fieldArray.contains(null)) throw new InvalidFieldsException(structBuildError("Result"))
          Result(
            _fieldArray(0).asInstanceOf[Option[ResultCode]]
          )
        }
      }
    }

    val annotations: Map[String, String] = Map.empty[String, String]

    /**
     * Function and service shapes for Log; the two converters below lift a plain function into a
     * Service with Service.mk so it can be used as an endpoint.
     */
    type FunctionType = Args => Future[ResultCode]
    type ReqRepFunctionType = ScroogeRequest[Args] => Future[ScroogeResponse[ResultCode]]
    type ServicePerEndpointServiceType = Service[Args, SuccessType]
    type ReqRepServicePerEndpointServiceType = Service[ScroogeRequest[Args], ScroogeResponse[SuccessType]]

    def toServicePerEndpointService(f: FunctionType): ServicePerEndpointServiceType =
      Service.mk { (args: Args) => f(args) }
    def toReqRepServicePerEndpointService(f: ReqRepFunctionType): ReqRepServicePerEndpointServiceType =
      Service.mk { (request: ScroogeRequest[Args]) => f(request) }

    /**
     * "Log" is the method name written in message headers and used as the stats scope; `oneway` is
     * false, so every call expects a reply.
     */
    val name: String = "Log"
    val serviceName: String = "Scribe"
    val argsCodec: Args.type = Args
    val responseCodec: Result.type = Result
    val oneway: Boolean = false
  }

  /**
   * Alternative names for the Log argument and result codecs and types.
   */
  val log$args = Log.Args
  type log$args = Log.Args

  val log$result = Log.Result
  type log$result = Log.Result

  /**
   * The plain-method form of the service: `log` takes the messages directly, defaults to an empty
   * list and returns the ResultCode.
   */
  trait MethodPerEndpoint extends ThriftService {
    def log(messages: scala.collection.Seq[LogEntry] = Nil): Future[ResultCode]

    def asClosable: Closable = Closable.nop
  }

  object MethodPerEndpoint {
    def apply(servicePerEndpoint: ServicePerEndpoint): MethodPerEndpoint =
      // The constructor is protected, so the anonymous subclass created here is what lets `apply`
      // instantiate it.
      new MethodPerEndpointImpl(servicePerEndpoint) {}

    class MethodPerEndpointImpl protected (servicePerEndpoint: ServicePerEndpoint)
      extends MethodPerEndpoint {
      def log(messages: scala.collection.Seq[LogEntry] = Nil): Future[ResultCode] =
        servicePerEndpoint.log(Log.Args(messages))

      override def asClosable: Closable = servicePerEndpoint.asClosable
    }
  }

  object ReqRepMethodPerEndpoint {
    def apply(servicePerEndpoint: ReqRepServicePerEndpoint): MethodPerEndpoint =
      new ReqRepMethodPerEndpointImpl(servicePerEndpoint) {}

    class ReqRepMethodPerEndpointImpl protected (servicePerEndpoint: ReqRepServicePerEndpoint)
      extends MethodPerEndpoint {
      /**
       * Header values come from the local request context when present, or a fresh set otherwise.
       * They travel in the ScroogeRequest next to the args, and the Scrooge response is turned
       * back into a plain ResultCode or failure by transformResult.
       */
      def log(messages: scala.collection.Seq[LogEntry] = Nil): Future[ResultCode] = {
        val requestCtx = Contexts.local.getOrElse(Headers.Request.Key, () => Headers.Request.newValues)
        val scroogeRequest = ScroogeRequest(requestCtx.values, Log.Args(messages))
        servicePerEndpoint.log(scroogeRequest)
          .transform(result => ThriftReqRepServicePerEndpoint.transformResult(result))
      }

      override def asClosable: Closable = servicePerEndpoint.asClosable
    }
  }

  /**
   * Forwards each call as Log.Args to the given service-per-method interface; closing uses the
   * no-op `asClosable` inherited from MethodPerEndpoint.
   */
  class MethodIface(serviceIface: BaseServiceIface) extends MethodPerEndpoint {
    def log(messages: scala.collection.Seq[LogEntry] = Nil): Future[ResultCode] =
      serviceIface.log(Log.Args(messages))
  }

  /**
   * Implicit converters that turn a per-endpoint service into the method-per-endpoint form,
   * choosing the plain or ReqRep adapter.
   */
  implicit object MethodPerEndpointBuilder
      extends MethodPerEndpointBuilder[ServicePerEndpoint, MethodPerEndpoint]
  {
    def methodPerEndpoint(servicePerEndpoint: ServicePerEndpoint): MethodPerEndpoint =
      MethodPerEndpoint(servicePerEndpoint)
  }

  implicit object ReqRepMethodPerEndpointBuilder
      extends ReqRepMethodPerEndpointBuilder[ReqRepServicePerEndpoint, MethodPerEndpoint]
  {
    def methodPerEndpoint(servicePerEndpoint: ReqRepServicePerEndpoint): MethodPerEndpoint =
      ReqRepMethodPerEndpoint(servicePerEndpoint)
  }

  /**
   * Concrete client that exposes the Scribe$FinagleClient implementation as a MethodPerEndpoint.
   */
  class FinagledClient(
    service: Service[ThriftClientRequest, Array[Byte]],
    clientParam: RichClientParam
  ) extends Scribe$FinagleClient(service, clientParam)
    with MethodPerEndpoint
  {
    def this(
      service: Service[ThriftClientRequest, Array[Byte]],
      protocolFactory: TProtocolFactory = Protocols.binaryFactory(),
      serviceName: String = "Scribe",
      stats: StatsReceiver = NullStatsReceiver,
      responseClassifier: ResponseClassifier = ResponseClassifier.Default
    ) =
      this(service,
        RichClientParam(
          protocolFactory = protocolFactory,
          serviceName = serviceName,
          clientStats = stats,
          responseClassifier = responseClassifier
        )
      )

    /**
     * This overload takes no classifier, so the RichClientParam default is used.
     */
    def this(
      service: Service[ThriftClientRequest, Array[Byte]],
      protocolFactory: TProtocolFactory,
      serviceName: String,
      stats: StatsReceiver
    ) = this(service, RichClientParam(protocolFactory, serviceName, clientStats = stats))
  }

  /**
   * Concrete server service; the extra constructor needs only a protocol factory and an optional
   * name.
   */
  class FinagledService(
    iface: MethodPerEndpoint,
    serverParam: RichServerParam
  ) extends Scribe$FinagleService(iface, serverParam)
  {
    def this(
      iface: MethodPerEndpoint,
      protocolFactory: TProtocolFactory,
      serviceName: String = "Scribe"
    ) = this(iface, RichServerParam(protocolFactory, serviceName))
  }

  /**
   * Server-side helpers for Log: error and reply encoding, stats recording and the filter chain
   * that turns raw protocol input into reply bytes. Its settings are read from `serverParam` on
   * each use.
   */
  class Filter(serverParam: RichServerParam) {
    private[this] def protocolFactory: TProtocolFactory = serverParam.restrictedProtocolFactory
    private[this] def serviceName: String = serverParam.serviceName
    private[this] def responseClassifier: ResponseClassifier = serverParam.responseClassifier
    private[this] def stats: StatsReceiver = serverParam.serverStats
    /**
     * Per-endpoint counters are kept only when enabled and when the stats receiver is not the null
     * receiver.
     */
    private[this] def perEndpointStats: Boolean = serverParam.perEndpointStats && !stats.isNull

    /**
     * A buffer bounded by the configured maximum size; `exception` and `reply` both take it and
     * reset it in `finally`, whether or not encoding succeeds.
     */
    private[this] val tlReusableBuffer: TReusableBuffer =
      TReusableBuffer(maxThriftBufferSize = serverParam.maxThriftBufferSize)

    /**
     * Encodes a Thrift EXCEPTION message that carries a TApplicationException with the given code
     * and text under the caller's name and sequence id. The returned Buf covers bytes 0 to length
     * of the buffer's backing array.
     */
    private[thriftscala] def exception(name: String, seqid: Int, code: Int, message: String): Buf = {
      val x = new TApplicationException(code, message)
      val memoryBuffer = tlReusableBuffer.get()
      try {
        val oprot = protocolFactory.getProtocol(memoryBuffer)

        oprot.writeMessageBegin(new TMessage(name, TMessageType.EXCEPTION, seqid))
        x.write(oprot)
        oprot.writeMessageEnd()
        oprot.getTransport().flush()
        Buf.ByteArray.Shared(
          memoryBuffer.getArray(),
          0,
          memoryBuffer.length()
        )
      } finally {
        tlReusableBuffer.reset()
      }
    }

    /**
     * Encodes a REPLY message around `result`. When the current trace is actively recording, the
     * time spent serializing is added as "srv/response_serialization_ns".
     */
    private[this] def reply(name: String, seqid: Int, result: ThriftStruct): Buf = {
      val memoryBuffer = tlReusableBuffer.get()
      try {
        val oprot = protocolFactory.getProtocol(memoryBuffer)
        val start = System.nanoTime()

        oprot.writeMessageBegin(new TMessage(name, TMessageType.REPLY, seqid))
        result.write(oprot)
        oprot.writeMessageEnd()
        val trace = Trace()
        if (trace.isActivelyTracing) {
          trace.recordBinary("srv/response_serialization_ns", System.nanoTime() - start)
        }
        oprot.getTransport().flush()
        Buf.ByteArray.Shared(
          memoryBuffer.getArray(),
          0,
          memoryBuffer.length()
        )
      } finally {
        tlReusableBuffer.reset()
      }
    }

    /**
     * Puts the request/response pair in the server context, then classifies it, falling back to
     * the default classifier where the configured one is not defined. Successful counts a success;
     * Failed counts a failure and, for a Throw, also a counter named after the exception chain.
     * Any other class counts nothing.
     */
    private[this] def recordResponse(reqRep: ReqRep, methodStats: ThriftMethodStats): Unit = {
      ServerToReqRep.setCtx(reqRep)
      val classified = responseClassifier.applyOrElse(reqRep, ResponseClassifier.Default)
      classified match {
        case _: ResponseClass.Successful =>
          methodStats.successCounter.incr()
        case _: ResponseClass.Failed =>
          methodStats.failuresCounter.incr()
          if (reqRep.response.isThrow) {
            methodStats.failuresScope.counter(Throwables.mkString(reqRep.response.throwable): _*).incr()
          }
        case _ =>
      }
    }

    /**
     * Counters go under the service name and then the method name, for example "Scribe/Log", or
     * under the method name alone when the service name is empty. With per-endpoint stats off, the
     * null stats object records nothing. Each request is counted on entry.
     */
    final protected def perMethodStatsFilter(
      method: ThriftMethod
    ): FinagleFilter[(TProtocol, Int), Array[Byte], (TProtocol, Int), RichResponse[method.Args, method.Result]] = {
      val methodStats =
        if (perEndpointStats) {
          ThriftMethodStats(
            (if (serviceName != "") stats.scope(serviceName) else stats).scope(method.name)
          )
        } else {
          ThriftMethodStats.Null
        }

      new FinagleFilter[(TProtocol, Int), Array[Byte], (TProtocol, Int), RichResponse[method.Args, method.Result]] {
        def apply(
          req: (TProtocol, Int),
          service: Service[(TProtocol, Int), RichResponse[method.Args, method.Result]]
        ): Future[Array[Byte]] = {
          methodStats.requestsCounter.incr()
          // A completed response is classified by its kind and then always answered with its
          // serialized bytes, so protocol errors and Thrift exceptions still reach the client as
          // replies. A failed future is recorded against the raw request and passed on as a
          // failure.
          service(req).transform { response =>
            if (response.isReturn) {
              val value = response.apply()
              value match {
                case succResp: SuccessfulResponse[method.Args, method.Result] =>
                  // Success responses built by the serde stage always hold Some(code), so the
                  // `get` here has a value.
                  recordResponse(ReqRep(succResp.input, Return(succResp.result.successField.get)), methodStats)
                case protExResp: ProtocolExceptionResponse[method.Args, method.Result] =>
                  recordResponse(ReqRep(protExResp.input, Throw(protExResp.exception)), methodStats)
                case thriftExResp: ThriftExceptionResponse[method.Args, method.Result] =>
                  // A ThriftException is tagged with the service name; any other exception is
                  // recorded as a missing result for the service.
                  val rep: Throwable = thriftExResp.ex match {
                    case ex: ThriftException =>
                      SourcedException.setServiceName(ex.asInstanceOf[Throwable], serviceName)
                    case _ =>
                      ApplicationExceptions.missingResult(serviceName)
                  }
                  recordResponse(ReqRep(thriftExResp.input, Throw(rep)), methodStats)
                case _ =>
              }
              Future.value(Buf.ByteArray.Owned.extract(value.response))
            } else {
              recordResponse(ReqRep(req, response), methodStats)
              Future.const(response.asInstanceOf[Throw[Array[Byte]]])
            }
          }
        }
      }
    }

    /**
     * The order is required. Stats sit outermost, so protocol errors are counted after being
     * turned into replies. The protocol-error stage wraps the serde stage, so failures while
     * decoding the arguments reach it.
     */
    val log: FinagleFilter[(TProtocol, Int), Array[Byte], Log.Args, Log.SuccessType] = {
      val statsFilter = perMethodStatsFilter(Log)

      // A protocol error while reading the request is answered with a PROTOCOL_ERROR reply.
      val protocolExnFilter = new SimpleFilter[(TProtocol, Int), RichResponse[Log.Args, Log.Result]] {
        def apply(
          request: (TProtocol, Int),
          service: Service[(TProtocol, Int), RichResponse[Log.Args, Log.Result]]
        ): Future[RichResponse[Log.Args, Log.Result]] = {
          val iprot = request._1
          val seqid = request._2
          val res = service(request)
          res.transform { resTry =>
            if (resTry.isThrow && resTry.throwable.isInstanceOf[TProtocolException]) {
              val underlyingException = resTry.throwable
              // The request message is finished before the error reply is built, keeping the
              // protocol's reads in step.
              iprot.readMessageEnd()
              // No args could be decoded, so the input is null; the reply bytes come from
              // `exception` with PROTOCOL_ERROR and the original error's message.
              Future.value(
                ProtocolExceptionResponse[Log.Args, Log.Result](
                  null,
                  exception("Log", seqid, TApplicationException.PROTOCOL_ERROR, underlyingException.getMessage),
                  new TApplicationException(TApplicationException.PROTOCOL_ERROR, underlyingException.getMessage)
                )
              )
            } else {
              // Results that are not protocol errors, including other failures, pass through
              // unchanged.
              res
            }
          }
        }
      }

      val serdeFilter = new FinagleFilter[(TProtocol, Int), RichResponse[Log.Args, Log.Result], Log.Args, Log.SuccessType] {
        def apply(
          request: (TProtocol, Int),
          service: Service[Log.Args, Log.SuccessType]
        ): Future[RichResponse[Log.Args, Log.Result]] = {
          val iprot = request._1
          val seqid = request._2
          val start = System.nanoTime()
          // The arguments and the message end must be read before the user service runs; the
          // decode time is recorded only when the trace is actively recording.
          val args = Log.Args.decode(iprot)
          iprot.readMessageEnd()
          val trace = Trace()
          if (trace.isActivelyTracing) {
            trace.recordBinary("srv/request_deserialization_ns", System.nanoTime() - start)
          }
          // MethodMetadata for Log is set in the local context only while the user service call
          // runs.
          Contexts.local.let(
            MethodMetadata.Key,
            MethodMetadata(Log)
          ) {
            service(args)
          }.transform { resTry =>
            if (resTry.isReturn) {
              // The returned code becomes `Result(Some(code))`; the response keeps the decoded
              // args, the encoded reply bytes and the result, which the stats stage uses.
              val methodResult = Log.Result(success = Some(resTry.apply()))
              Future.value(
                SuccessfulResponse[Log.Args, Log.Result](
                  args,
                  reply("Log", seqid, methodResult),
                  methodResult
                )
              )
            } else {
              // A failure from the user service stays a failed future with no reply bytes, and the
              // stats stage records it as a Throw.
              Future.const(resTry.asInstanceOf[Throw[RichResponse[Log.Args, Log.Result]]])
            }
          }
        }
      }

      statsFilter.andThen(protocolExnFilter).andThen(serdeFilter)
    }
  }
}
