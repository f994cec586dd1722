/*
 * Scala bindings for the Scribe Thrift service, whose single method Log takes a list of LogEntry
 * and returns a ResultCode. Log holds the argument and result structs with their codecs, builders
 * and validation. Several client interfaces wrap one another: ServicePerEndpoint and
 * ReqRepServicePerEndpoint hold one Finagle Service for Log, and MethodPerEndpoint turns either
 * into a plain log(messages) call. The implicit builders create these from a byte-level client
 * service. On the server, Filter builds the chain for Log: the per-method stats filter, then the
 * protocol-error filter, then the filter that decodes the arguments, calls the method and encodes
 * the reply.
 */
package com.twitter.finagle.thrift.scribe.thriftscala

import com.twitter.finagle.{Service, SimpleFilter, SourcedException}
import com.twitter.finagle.context.Contexts
import com.twitter.finagle.service.{ReqRep, ResponseClass, ResponseClassifier}
import com.twitter.finagle.stats.{NullStatsReceiver, StatsReceiver}
import com.twitter.finagle.thrift.{GeneratedThriftService, Headers, MethodMetadata, Protocols, RichClientParam, RichServerParam, ServerToReqRep, ThriftClientRequest, ThriftMethodStats, ThriftService, ToThriftService}
import com.twitter.finagle.thrift.service.{Filterable, ThriftReqRepServicePerEndpoint, ThriftServicePerEndpoint}
import com.twitter.finagle.tracing.Trace
import com.twitter.io.Buf
import com.twitter.scrooge.{InvalidFieldsException, ProtocolExceptionResponse, Request, Response, RichResponse, StructBuilder, StructBuilderFactory, SuccessfulResponse, TFieldBlob, TReusableBuffer, ThriftException, ThriftExceptionResponse, ThriftMethod, ThriftMethodIface, ThriftResponse, ThriftStruct, ThriftStructField, ThriftStructFieldInfo, ThriftStructMetaData, ValidatingThriftStruct, ValidatingThriftStructCodec3}
import com.twitter.scrooge.internal.{ApplicationExceptions, TProtocols}
import com.twitter.scrooge.thrift_validation.ThriftValidationViolation
import com.twitter.scrooge.validation.Issue
import com.twitter.util.{Closable, Future, Return, Throw, Throwables}
import org.apache.thrift.TApplicationException
import org.apache.thrift.protocol.{TField, TMessage, TMessageType, TProtocol, TProtocolException, TProtocolFactory, TStruct, TType}
import scala.collection.immutable
import scala.collection.mutable.{Builder, ListBuffer}
import scala.reflect.{ClassTag, classTag}
import scala.runtime.ScalaRunTime

object Scribe extends GeneratedThriftService {

  val annotations: immutable.Map[String, String] = immutable.Map.empty[String, String]

  /**
   * Contains exactly one method descriptor, Log.
   */
  val methods: immutable.Set[ThriftMethod] = immutable.Set[ThriftMethod](Log)

  /**
   * Fails fast with IllegalArgumentException listing the supplied keys when Log is missing. The
   * Log entry is cast to the typed service without any check, so a service of the wrong shape
   * fails only when called.
   */
  def unsafeBuildFromMethods(methods: immutable.Map[ThriftMethod, Service[Request[_], Response[_]]]): ReqRepServicePerEndpoint = {
    val logOpt = methods.get(Log)
    if (logOpt.isEmpty) {
      throw new IllegalArgumentException(String.format("No implementation found for method Log in %s", methods.keySet))
    }
    ReqRepServicePerEndpoint(
      log = logOpt.get.asInstanceOf[Service[Request[Log.Args], Response[ResultCode]]]
    )
  }

  // Aliases for the argument and result structs of the Log method.
  val log$args = Log.Args
  type log$args = Log.Args
  val log$result = Log.Result
  type log$result = Log.Result

  /**
   * Client view with one typed Service per method, taking Log.Args and yielding the ResultCode
   * directly.
   */
  trait ServicePerEndpoint extends ToThriftService with Filterable[ServicePerEndpoint] {

    def log: Service[Log.Args, ResultCode]

    /**
     * The trait default returns this unchanged; ServicePerEndpointImpl overrides it to return a
     * new instance holding the given service.
     */
    def withLog(log: Service[Log.Args, ResultCode]): ServicePerEndpoint = this

    /**
     * Copies the current log service into the default implementation and applies the filter there,
     * so any subclass can be filtered.
     */
    def filtered(filter: _root_.com.twitter.finagle.Filter.TypeAgnostic): ServicePerEndpoint =
      ServicePerEndpoint(log).filtered(filter)

    /**
     * Wraps this as a MethodPerEndpoint, so callers can use log(messages) instead of building
     * Log.Args.
     */
    override def toThriftService: ThriftService = MethodPerEndpoint(this)

    def asClosable: Closable = Closable.nop
  }

  /**
   * Same as ServicePerEndpoint but each call takes a scrooge Request and returns a Response, which
   * carry header values alongside the args and result.
   */
  trait ReqRepServicePerEndpoint extends ToThriftService with Filterable[ReqRepServicePerEndpoint] {

    def log: Service[Request[Log.Args], Response[ResultCode]]

    def withLog(log: Service[Request[Log.Args], Response[ResultCode]]): ReqRepServicePerEndpoint = this

    def filtered(filter: _root_.com.twitter.finagle.Filter.TypeAgnostic): ReqRepServicePerEndpoint =
      ReqRepServicePerEndpoint(log).filtered(filter)

    override def toThriftService: ThriftService = ReqRepMethodPerEndpoint(this)

    def asClosable: Closable = Closable.nop
  }

  /**
   * Older interface; toThriftService adapts it through MethodIface.
   */
  trait BaseServiceIface extends ToThriftService {
    def log: Service[Log.Args, ResultCode]

    override def toThriftService: ThriftService = new MethodIface(this)
  }

  object ServicePerEndpoint {

    def apply(
      log: Service[Log.Args, ResultCode]
    ): ServicePerEndpoint =
      // Returns an immutable value; withLog and filtered each create a new instance.
      new ServicePerEndpointImpl(
        log
      )

    /**
     * The default immutable implementation of ServicePerEndpoint.
     * Encodes each method in its own Service.
     */
    final private class ServicePerEndpointImpl(
      override val log: Service[Log.Args, ResultCode]
    ) extends ServicePerEndpoint {

      override def withLog(log: Service[Log.Args, ResultCode]): ServicePerEndpoint =
        new ServicePerEndpointImpl(log)

      override def filtered(filter: _root_.com.twitter.finagle.Filter.TypeAgnostic): ServicePerEndpoint =
        // Converts the type-agnostic filter to one for Log.Args/ResultCode and puts it in front of
        // log, so the most recently applied filter runs first.
        new ServicePerEndpointImpl(filter.toFilter[Log.Args, ResultCode].andThen(log))

      /**
       * Closing this closes the held log service.
       */
      override def asClosable: Closable = Closable.all(log)
    }

  }

  object ReqRepServicePerEndpoint {

    def apply(
      log: Service[Request[Log.Args], Response[ResultCode]]
    ): ReqRepServicePerEndpoint =
      new ReqRepServicePerEndpointImpl(
        log
      )

    /**
     * The default immutable implementation of ReqRepServicePerEndpoint.
     * Encodes each method in its own Service.
     */
    final private class ReqRepServicePerEndpointImpl(
      override val log: Service[Request[Log.Args], Response[ResultCode]]
    ) extends ReqRepServicePerEndpoint {

      /**
       * Same immutable pattern as ServicePerEndpointImpl, with Request/Response types.
       */
      override def withLog(log: Service[Request[Log.Args], Response[ResultCode]]): ReqRepServicePerEndpoint =
        new ReqRepServicePerEndpointImpl(log)

      override def filtered(filter: _root_.com.twitter.finagle.Filter.TypeAgnostic): ReqRepServicePerEndpoint =
        new ReqRepServicePerEndpointImpl(filter.toFilter[Request[Log.Args], Response[ResultCode]].andThen(log))

      override def asClosable: Closable = Closable.all(log)
    }

  }

  case class ServiceIface(
    log: Service[Log.Args, ResultCode]
  ) extends BaseServiceIface with Filterable[ServiceIface] {
    def filtered(filter: _root_.com.twitter.finagle.Filter.TypeAgnostic): ServiceIface =
      // The case-class copy keeps this instance unchanged and returns one whose log runs through
      // the filter.
      copy(filter.toFilter[Log.Args, ResultCode].andThen(log))
  }

  /**
   * The default ServicePerEndpoint builder for the client;
   */
  implicit object ServicePerEndpointBuilder
    extends _root_.com.twitter.finagle.thrift.service.ServicePerEndpointBuilder[ServicePerEndpoint] {

    override def serviceClass: Class[ServicePerEndpoint] = classOf[ServicePerEndpoint]

    def servicePerEndpoint(
      thriftService: Service[ThriftClientRequest, Array[Byte]],
      clientParam: RichClientParam
    ): ServicePerEndpoint =
      // ThriftServicePerEndpoint adapts the byte-level client service for Log using the client
      // params.
      ServicePerEndpoint(
        log = ThriftServicePerEndpoint(Log, thriftService, clientParam)
      )

  }

  /**
   * The default ReqRepServicePerEndpoint builder for the client;
   */
  implicit object ReqRepServicePerEndpointBuilder
    extends _root_.com.twitter.finagle.thrift.service.ReqRepServicePerEndpointBuilder[ReqRepServicePerEndpoint] {

    override def serviceClass: Class[ReqRepServicePerEndpoint] = classOf[ReqRepServicePerEndpoint]

    def servicePerEndpoint(
      thriftService: Service[ThriftClientRequest, Array[Byte]],
      clientParam: RichClientParam
    ): ReqRepServicePerEndpoint =
      // Same as above, but building a Request/Response-typed Log service.
      ReqRepServicePerEndpoint(
        log = ThriftReqRepServicePerEndpoint(Log, thriftService, clientParam)
      )

  }

  /**
   * The default ServiceIface builder for the client;
   */
  implicit object ServiceIfaceBuilder extends _root_.com.twitter.finagle.thrift.ServiceIfaceBuilder[ServiceIface] {

    override def serviceClass: Class[ServiceIface] = classOf[ServiceIface]

    def newServiceIface(
      binaryService: Service[ThriftClientRequest, Array[Byte]],
      clientParam: RichClientParam
    ): ServiceIface =
      // Builds the older ServiceIface the same way as ServicePerEndpointBuilder.
      new ServiceIface(
        log = ThriftServicePerEndpoint(Log, binaryService, clientParam)
      )

  }

  /**
   * Describes the Log method for the generic Thrift machinery: its argument and result structs,
   * their codecs, and the function and service types used to adapt implementations.
   */
  object Log extends ThriftMethodIface with ThriftMethod {

    /**
     * Container for the parameters to the Log method.
     */
    object Args extends ValidatingThriftStructCodec3[Args] with StructBuilderFactory[Args] with Serializable {
      /**
       * On the wire the arguments are struct "log_args" with a single list field "messages" of id
       * 1.
       */
      val Struct = new TStruct("log_args")
      val MessagesField = new TField("messages", TType.LIST, 1)
      /**
       * The list elements are LogEntry structs, as the fieldInfos entry below states.
       */
      val MessagesFieldManifest = implicitly[Manifest[Seq[LogEntry]]]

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
          Some(implicitly[Manifest[LogEntry]]),
          immutable.Map.empty[String, String],
          immutable.Map.empty[String, String],
          None,
          Option(Nil)
        )
      )

      /**
       * Derived lazily from fieldInfos; StructBuilder uses it to decide which slots may hold an
       * explicit null.
       */
      lazy val nullableIndices: Set[Int] = StructBuilder.nullableIndices(fieldInfos)

      val structAnnotations: immutable.Map[String, String] = immutable.Map.empty[String, String]

      /**
       * One ClassTag per field slot, in the same order as fieldInfos; the builder checks slot
       * values against these.
       */
      private val fieldTypes: IndexedSeq[ClassTag[_]] = IndexedSeq[ClassTag[_]](classTag[Seq[LogEntry]])

      private[this] val structFields: Seq[ThriftStructField[Args]] =
        List[ThriftStructField[Args]](
          new ThriftStructField[Args](
            MessagesField,
            Some(MessagesFieldManifest),
            classOf[Args]
          ) {
            def getValue[R](struct: Args): R =
              struct.messages.asInstanceOf[R]
          }
        )

      /**
       * The fields of this struct in order.
       */
      override lazy val metaData: ThriftStructMetaData[Args] =
        ThriftStructMetaData(
          this,
          structFields,
          fieldInfos,
          Nil,
          structAnnotations
        )

      /**
       * Has no checks, so the call in write never throws for Args.
       */
      def validate(_item: Args): Unit = {
      }

      /**
       * Collects the validation issues of each field.
       */
      def validateNewInstance(item: Args): Seq[Issue] = {
        val buf = new ListBuffer[Issue]()
        buf ++= validateField(item.messages)
        buf.toList
      }

      /**
       * Checks messages against the field annotations in fieldInfos(0); the result is a Set, so
       * identical violations collapse into one.
       */
      def validateInstanceValue(item: Args): Set[ThriftValidationViolation] = {
        val violations = scala.collection.mutable.Set.empty[ThriftValidationViolation]
        violations ++= validateFieldValue("messages", item.messages, fieldInfos(0).fieldAnnotations, None)
        violations.toSet
      }

      /**
       * Strips unknown fields from the Args and from every LogEntry in messages, returning new
       * objects.
       */
      def withoutPassthroughFields(original: Args): Args =
        new Args(
          original.messages.map { field =>
            LogEntry.withoutPassthroughFields(field)
          }
        )

      /**
       * An Args with an empty message list and no passthrough fields.
       */
      lazy val unsafeEmpty: Args = {
        val messages: Seq[LogEntry] = Nil
        new Args(messages, TProtocols.NoPassthroughFields)
      }

      /**
       * Starts with no instance, so build() requires every slot to be set.
       */
      def newBuilder(): StructBuilder[Args] = new ArgsStructBuilder(None, fieldTypes, nullableIndices)

      override def encode(_item: Args, _oproto: TProtocol): Unit = {
        _item.write(_oproto)
      }

      override def decode(_iprot: TProtocol): Args = decodeInternal(_iprot, false)

      /**
       * Reads fields until STOP. Field id 1 must have type LIST, otherwise validateFieldType
       * throws, and it is then decoded as a list of LogEntry. Any other id is stored as a
       * passthrough blob, so an unknown field 5 comes back out when the Args is written again. If
       * field 1 never arrives, messages stays Nil.
       */
      private[this] def decodeInternal(_iprot: TProtocol, lazily: Boolean): Args = {
        var messages: Seq[LogEntry] = Nil
        var _passthroughFields: Builder[(Short, TFieldBlob), immutable.Map[Short, TFieldBlob]] = null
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
                // The passthrough builder is created on the first unknown field only;
                // readPassthroughField returns it for the next round.
                _passthroughFields = TProtocols.readPassthroughField(_iprot, _field, _passthroughFields)
            }
            _iprot.readFieldEnd()
          }
        }
        _iprot.readStructEnd()
        val _passthroughFieldsResult =
          // A null builder means no unknown fields arrived, so the shared empty map is used.
          if (_passthroughFields eq null) TProtocols.NoPassthroughFields
          else _passthroughFields.result()
        new Args(messages, _passthroughFieldsResult)
      }

      def apply(
        messages: Seq[LogEntry] = Nil
      ): Args =
        new Args(
          messages
        )

      def unapply(_item: Args): Option[Seq[LogEntry]] = Some(_item.messages)

      private[thriftscala] def readMessagesValue(_iprot: TProtocol): Seq[LogEntry] =
        // Each element is decoded with LogEntry.decode; an error in any element aborts the whole
        // Args decode.
        TProtocols().readList(_iprot, _iprot => LogEntry.decode(_iprot))

      private def writeMessagesValue(_oprot: TProtocol, _value: Seq[LogEntry]): Unit =
        // Writes the list header with element type STRUCT, then each LogEntry in order.
        TProtocols().writeList(_oprot, _value, TType.STRUCT, { (proto: TProtocol, elem: LogEntry) =>
          elem.write(proto)
        })
    }

    /**
     * Prefer the companion object's 'apply' for constructing Args
     * as this constructor's signature may change over time.
     */
    class Args(
        val messages: Seq[LogEntry],
        val _passthroughFields: immutable.Map[Short, TFieldBlob])
      extends ThriftStruct
      with Product1[Seq[LogEntry]]
      with ValidatingThriftStruct[Args]
      with java.io.Serializable
    {
      import Args._

      /**
       * Construct a new Args with no passthrough fields.
       */
      def this(
        messages: Seq[LogEntry] = Nil
      ) = this(
        messages,
        immutable.Map.empty[Short, TFieldBlob]
      )

      def _1: Seq[LogEntry] = messages

      /**
       * Validates first, so a failing validation writes nothing. messages is written only when
       * non-null, which means a null list leaves out field 1 entirely. finishWritingStruct then
       * writes the passthrough fields and ends the struct.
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

      def copy(
        messages: Seq[LogEntry] = this.messages,
        _passthroughFields: immutable.Map[Short, TFieldBlob] = this._passthroughFields
      ): Args =
        new Args(
          messages,
          _passthroughFields
        )

      override def canEqual(other: Any): Boolean = other.isInstanceOf[Args]

      /**
       * Compares messages and the passthrough fields; two Args with the same messages but
       * different unknown fields are not equal.
       */
      private[this] def _equals(other: Args): Boolean =
        (this eq other) ||
          (this.productArity == other.productArity &&
            this.productIterator.sameElements(other.productIterator) &&
            this._passthroughFields == other._passthroughFields)

      override def equals(other: Any): Boolean =
        canEqual(other) && _equals(other.asInstanceOf[Args])

      /**
       * ScalaRunTime._hashCode hashes the product elements only, so passthrough fields do not
       * change the hash; equal values still hash alike.
       */
      override def hashCode(): Int = ScalaRunTime._hashCode(this)

      override def toString(): String = ScalaRunTime._toString(this)

      override def productPrefix: String = "Args"

      def _codec: ValidatingThriftStructCodec3[Args] = Args

      /**
       * Starts from this instance, so slots left unset in the builder keep this Args' values.
       */
      def newBuilder(): StructBuilder[Args] = new ArgsStructBuilder(Some(this), fieldTypes, nullableIndices)
    }

    /**
     * The [[com.twitter.scrooge.StructBuilder]] for the Args struct.
     */
    private[thriftscala] class ArgsStructBuilder(instance: Option[Args],
      fieldTypes: IndexedSeq[ClassTag[_]],
      nullableIndices: Set[Int])
        extends StructBuilder[Args](fieldTypes, nullableIndices) {
      /**
       * Decode the fields in the array and construct the Args.
       */
      def build(): Args = {
        // fieldArray has one slot, for messages. When an instance is given, a null slot keeps the
        // instance's messages, and an explicitly set null is unwrapped and stored as null. When
        // there is no instance, any unset slot makes build throw InvalidFieldsException.
        val _fieldArray = fieldArray
        if (instance.isDefined) {
          val instanceValue = instance.get
          Args(
            if (_fieldArray(0) == null) instanceValue.messages
            else StructBuilder.unwrapExplicitNull(_fieldArray(0)).asInstanceOf[Seq[LogEntry]]
          )
        } else {
          if (_fieldArray.contains(null))
            throw new InvalidFieldsException(structBuildError("Args"))
          Args(
            StructBuilder.unwrapExplicitNull(_fieldArray(0)).asInstanceOf[Seq[LogEntry]]
          )
        }
      }
    }

    /**
     * The value a successful Log call yields, and what Result.success wraps.
     */
    type SuccessType = ResultCode

    object Result extends ValidatingThriftStructCodec3[Result] with StructBuilderFactory[Result] with Serializable {
      val Struct = new TStruct("log_result")
      /**
       * Both descriptors share id 0. SuccessField declares the field as ENUM in the metadata, and
       * write sends it as I32 carrying the enum's integer value.
       */
      val SuccessField = new TField("success", TType.ENUM, 0)
      /**
       * Used only by write, so the wire type is I32.
       */
      val SuccessFieldI32 = new TField("success", TType.I32, 0)
      val SuccessFieldManifest = implicitly[Manifest[ResultCode]]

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
          immutable.Map.empty[String, String],
          immutable.Map.empty[String, String],
          None,
          Option(ResultCode.unsafeEmpty)
        )
      )

      lazy val nullableIndices: Set[Int] = StructBuilder.nullableIndices(fieldInfos)

      val structAnnotations: immutable.Map[String, String] = immutable.Map.empty[String, String]

      /**
       * The single slot holds an Option[ResultCode], since success may be absent.
       */
      private val fieldTypes: IndexedSeq[ClassTag[_]] = IndexedSeq[ClassTag[_]](classTag[Option[ResultCode]])

      private[this] val structFields: Seq[ThriftStructField[Result]] =
        List[ThriftStructField[Result]](
          new ThriftStructField[Result](
            SuccessField,
            Some(SuccessFieldManifest),
            classOf[Result]
          ) {
            def getValue[R](struct: Result): R =
              struct.success.asInstanceOf[R]
          }
        )

      /**
       * The fields of this struct in order.
       */
      override lazy val metaData: ThriftStructMetaData[Result] =
        ThriftStructMetaData(
          this,
          structFields,
          fieldInfos,
          Nil,
          structAnnotations
        )

      /**
       * Has no checks, so the call in Result.write never throws.
       */
      def validate(_item: Result): Unit = {
      }

      /**
       * Collects the validation issues of each field.
       */
      def validateNewInstance(item: Result): Seq[Issue] = {
        val buf = new ListBuffer[Issue]()
        buf ++= validateField(item.success)
        buf.toList
      }

      def validateInstanceValue(item: Result): Set[ThriftValidationViolation] = {
        val violations = scala.collection.mutable.Set.empty[ThriftValidationViolation]
        violations ++= validateFieldValue("success", item.success, fieldInfos(0).fieldAnnotations, None)
        violations.toSet
      }

      /**
       * Keeps only success and drops every passthrough field; a new Result is returned.
       */
      def withoutPassthroughFields(original: Result): Result =
        new Result(
          success = original.success
        )

      /**
       * A Result with success = None and no passthrough fields.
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
       * Reads fields until STOP. Id 0 must carry an enum-compatible type, as checked by
       * validateEnumFieldType, and is read as an I32. Other ids become passthrough blobs. A reply
       * without field 0 leaves success as None, which the client turns into a missing-result
       * error.
       */
      private[this] def decodeInternal(_iprot: TProtocol, lazily: Boolean): Result = {
        var success: Option[ResultCode] = None
        var _passthroughFields: Builder[(Short, TFieldBlob), immutable.Map[Short, TFieldBlob]] = null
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
                // getOrUnknown maps an integer with no known ResultCode to an unknown value
                // instead of failing the decode.
                success = Some(ResultCode.getOrUnknown(_iprot.readI32()))
              case _ =>
                _passthroughFields = TProtocols.readPassthroughField(_iprot, _field, _passthroughFields)
            }
            _iprot.readFieldEnd()
          }
        }
        _iprot.readStructEnd()
        val _passthroughFieldsResult =
          if (_passthroughFields eq null) TProtocols.NoPassthroughFields
          else _passthroughFields.result()
        new Result(success, _passthroughFieldsResult)
      }

      def apply(
        success: Option[ResultCode] = None
      ): Result =
        new Result(
          success
        )

      def unapply(_item: Result): Option[Option[ResultCode]] = Some(_item.success)
    }

    /**
     * Prefer the companion object's 'apply' for constructing Result
     * as this constructor's signature may change over time.
     */
    class Result(
        val success: Option[ResultCode],
        val _passthroughFields: immutable.Map[Short, TFieldBlob])
      extends ThriftResponse[ResultCode]
      with ThriftStruct
      with Product1[Option[ResultCode]]
      with ValidatingThriftStruct[Result]
      with java.io.Serializable
    {
      import Result._

      /**
       * Construct a new Result with no passthrough fields.
       */
      def this(
        success: Option[ResultCode] = None
      ) = this(
        success,
        immutable.Map.empty[Short, TFieldBlob]
      )

      def _1: Option[ResultCode] = success

      def successField: Option[ResultCode] = success

      /**
       * Log declares no exceptions, so a Result carries at most a success value.
       */
      def exceptionFields: Iterable[Option[ThriftException]] = Nil

      /**
       * A Result with success = None writes an empty struct apart from passthrough fields.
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
        _passthroughFields: immutable.Map[Short, TFieldBlob] = this._passthroughFields
      ): Result =
        new Result(
          success,
          _passthroughFields
        )

      override def canEqual(other: Any): Boolean = other.isInstanceOf[Result]

      private[this] def _equals(other: Result): Boolean =
        (this eq other) ||
          (this.productArity == other.productArity &&
            this.productIterator.sameElements(other.productIterator) &&
            this._passthroughFields == other._passthroughFields)

      override def equals(other: Any): Boolean =
        canEqual(other) && _equals(other.asInstanceOf[Result])

      override def hashCode(): Int = ScalaRunTime._hashCode(this)

      override def toString(): String = ScalaRunTime._toString(this)

      override def productPrefix: String = "Result"

      def _codec: ValidatingThriftStructCodec3[Result] = Result

      def newBuilder(): StructBuilder[Result] = new ResultStructBuilder(Some(this), fieldTypes, nullableIndices)
    }

    /**
     * The [[com.twitter.scrooge.StructBuilder]] for the Result struct.
     */
    private[thriftscala] class ResultStructBuilder(instance: Option[Result],
      fieldTypes: IndexedSeq[ClassTag[_]],
      nullableIndices: Set[Int])
        extends StructBuilder[Result](fieldTypes, nullableIndices) {
      /**
       * Decode the fields in the array and construct the Result.
       */
      def build(): Result = {
        // Unlike Args.build, the slot value is cast directly to Option[ResultCode] with no
        // explicit-null unwrapping. With an instance, a null slot keeps the instance's success;
        // without one, an unset slot throws InvalidFieldsException.
        val _fieldArray = fieldArray
        if (instance.isDefined) {
          val instanceValue = instance.get
          Result(
            if (_fieldArray(0) == null) instanceValue.success
            else _fieldArray(0).asInstanceOf[Option[ResultCode]]
          )
        } else {
          if (_fieldArray.contains(null))
            throw new InvalidFieldsException(structBuildError("Result"))
          Result(
            _fieldArray(0).asInstanceOf[Option[ResultCode]]
          )
        }
      }
    }

    val annotations: immutable.Map[String, String] = immutable.Map.empty[String, String]

    /**
     * Signatures a Log implementation can take: a plain function from Args, or one over a scrooge
     * Request/Response; the two service aliases are their Finagle Service forms.
     */
    type FunctionType = Args => Future[ResultCode]
    type ReqRepFunctionType = Request[Args] => Future[Response[ResultCode]]
    type ServicePerEndpointServiceType = Service[Args, SuccessType]
    type ReqRepServicePerEndpointServiceType = Service[Request[Args], Response[SuccessType]]

    /**
     * Convert the FunctionType to ServicePerEndpointServiceType.
     */
    def toServicePerEndpointService(f: FunctionType): ServicePerEndpointServiceType =
      // Service.mk wraps the function as a Service, calling f once per request.
      Service.mk { (args: Args) => f(args) }

    /**
     * Convert the ReqRepFunctionType to ReqRepServicePerEndpointServiceType.
     */
    def toReqRepServicePerEndpointService(f: ReqRepFunctionType): ReqRepServicePerEndpointServiceType =
      Service.mk { (request: Request[Args]) => f(request) }

    val name: String = "Log"
    val serviceName: String = "Scribe"
    val argsCodec: Args.type = Args
    val responseCodec: Result.type = Result
    /**
     * Log is not oneway, so every call expects a reply struct.
     */
    val oneway: Boolean = false
  }

  /**
   * The plain per-call interface that clients call and servers implement. Its asClosable closes
   * nothing unless an implementation overrides it.
   */
  trait MethodPerEndpoint extends ThriftService {
    def log(messages: Seq[LogEntry] = Nil): Future[ResultCode]

    def asClosable: Closable = Closable.nop
  }

  object MethodPerEndpoint {

    def apply(servicePerEndpoint: ServicePerEndpoint): MethodPerEndpoint = {
      // The empty braces create an anonymous subclass, which is what allows calling the protected
      // constructor here.
      new MethodPerEndpointImpl(servicePerEndpoint) {}
    }

    class MethodPerEndpointImpl protected (servicePerEndpoint: ServicePerEndpoint) extends MethodPerEndpoint {
      def log(messages: Seq[LogEntry] = Nil): Future[ResultCode] = {
        // Builds Log.Args from the messages and hands them to the underlying per-endpoint service.
        servicePerEndpoint.log.apply(Log.Args(messages))
      }

      /**
       * Closing this closes the wrapped per-endpoint service.
       */
      override def asClosable: Closable = {
        servicePerEndpoint.asClosable
      }
    }
  }

  object ReqRepMethodPerEndpoint {

    def apply(servicePerEndpoint: ReqRepServicePerEndpoint): MethodPerEndpoint = {
      new ReqRepMethodPerEndpointImpl(servicePerEndpoint) {}
    }

    class ReqRepMethodPerEndpointImpl protected (servicePerEndpoint: ReqRepServicePerEndpoint) extends MethodPerEndpoint {
      def log(messages: Seq[LogEntry] = Nil): Future[ResultCode] = {
        // Reuses request header values already set in the local context, or creates fresh ones
        // when none are set, and sends them with the args.
        val requestCtx = Contexts.local.getOrElse(
          Headers.Request.Key,
          () => Headers.Request.newValues)
        val scroogeRequest = Request(requestCtx.values, Log.Args(messages))
        // transformResult turns the scrooge Response back into a plain ResultCode or a failure for
        // the caller.
        servicePerEndpoint.log.apply(scroogeRequest).transform { result =>
          ThriftReqRepServicePerEndpoint.transformResult(result)
        }
      }

      override def asClosable: Closable = {
        servicePerEndpoint.asClosable
      }
    }
  }

  class MethodIface(serviceIface: BaseServiceIface) extends MethodPerEndpoint {
    def log(messages: Seq[LogEntry] = Nil): Future[ResultCode] = {
      // Builds the args exactly like MethodPerEndpointImpl, but adds no asClosable override, so
      // closing it does nothing.
      serviceIface.log.apply(Log.Args(messages))
    }
  }

  /**
   * The default MethodPerEndpoint builder for the client;
   */
  implicit object MethodPerEndpointBuilder
    extends _root_.com.twitter.finagle.thrift.service.MethodPerEndpointBuilder[ServicePerEndpoint, MethodPerEndpoint] {
    def methodPerEndpoint(servicePerEndpoint: ServicePerEndpoint): MethodPerEndpoint =
      // Wraps a ServicePerEndpoint in the default MethodPerEndpoint implementation.
      MethodPerEndpoint(servicePerEndpoint)
  }

  /**
   * The default ReqRepMethodPerEndpoint builder for the client;
   */
  implicit object ReqRepMethodPerEndpointBuilder
    extends _root_.com.twitter.finagle.thrift.service.ReqRepMethodPerEndpointBuilder[ReqRepServicePerEndpoint, MethodPerEndpoint] {
    def methodPerEndpoint(servicePerEndpoint: ReqRepServicePerEndpoint): MethodPerEndpoint =
      // Wraps a ReqRepServicePerEndpoint in the request-aware MethodPerEndpoint implementation.
      ReqRepMethodPerEndpoint(servicePerEndpoint)
  }

  /**
   * Adds only constructors to Scribe$FinagleClient; log and the stats come from the parent.
   */
  class FinagledClient(
    service: Service[ThriftClientRequest, Array[Byte]],
    clientParam: RichClientParam
  ) extends Scribe$FinagleClient(
    service,
    clientParam
  ) with MethodPerEndpoint {
    def this(
      service: Service[ThriftClientRequest, Array[Byte]],
      protocolFactory: TProtocolFactory = Protocols.binaryFactory(),
      serviceName: String = "Scribe",
      stats: StatsReceiver = NullStatsReceiver,
      responseClassifier: ResponseClassifier = ResponseClassifier.Default
    ) = this(
      service,
      RichClientParam(
        protocolFactory = protocolFactory,
        serviceName = serviceName,
        clientStats = stats,
        responseClassifier = responseClassifier
      )
    )

    /**
     * The response classifier is left to RichClientParam's own default.
     */
    def this(
      service: Service[ThriftClientRequest, Array[Byte]],
      protocolFactory: TProtocolFactory,
      serviceName: String,
      stats: StatsReceiver
    ) = this(
      service,
      RichClientParam(
        protocolFactory = protocolFactory,
        serviceName = serviceName,
        clientStats = stats
      )
    )
  }

  /**
   * Adds only a constructor to Scribe$FinagleService; routing and the filters come from the
   * parent.
   */
  class FinagledService(
    iface: MethodPerEndpoint,
    serverParam: RichServerParam
  ) extends Scribe$FinagleService(
    iface,
    serverParam
  ) {
    /**
     * Only the protocol factory and service name are set; the other server settings keep
     * RichServerParam's defaults.
     */
    def this(
      iface: MethodPerEndpoint,
      protocolFactory: TProtocolFactory,
      serviceName: String = "Scribe"
    ) = this(
      iface,
      RichServerParam(
        protocolFactory = protocolFactory,
        serviceName = serviceName
      )
    )
  }

  /**
   * Server-side encoding and statistics for the Scribe methods. It encodes replies and exception
   * messages into one reusable buffer, records per-method counters, and assembles the filter chain
   * for Log. The route registered in Scribe$FinagleService uses it.
   */
  class Filter(
    serverParam: RichServerParam
  ) {
    private[this] def protocolFactory: TProtocolFactory = serverParam.restrictedProtocolFactory

    private[this] def serviceName: String = serverParam.serviceName

    private[this] def responseClassifier: ResponseClassifier = serverParam.responseClassifier

    private[this] def stats: StatsReceiver = serverParam.serverStats

    /**
     * Per-method counters are kept only when enabled in serverParam and the stats receiver is not
     * the null receiver.
     */
    private[this] def perEndpointStats: Boolean = serverParam.perEndpointStats && !stats.isNull

    /**
     * Shared by reply and exception, and sized by serverParam.maxThriftBufferSize.
     */
    private[this] val tlReusableBuffer: TReusableBuffer =
      TReusableBuffer(maxThriftBufferSize = serverParam.maxThriftBufferSize)

    /**
     * Encodes an EXCEPTION message carrying a TApplicationException with the given code and text,
     * under the caller's name and seqid. It returns a Buf over bytes 0 to length of the buffer's
     * array. The buffer is reset in finally, whether encoding succeeds or throws.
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
        Buf.ByteArray.Shared(memoryBuffer.getArray(), 0, memoryBuffer.length())
      } finally {
        tlReusableBuffer.reset()
      }
    }

    /**
     * Same as exception but encodes a REPLY with the result struct, tagging
     * srv/response_serialization_ns with the write time when the request is traced.
     */
    private[this] def reply(name: String, seqid: Int, result: ThriftStruct): Buf = {
      val memoryBuffer = tlReusableBuffer.get()
      try {
        val oprot = protocolFactory.getProtocol(memoryBuffer)
        val start = System.nanoTime
        oprot.writeMessageBegin(new TMessage(name, TMessageType.REPLY, seqid))
        result.write(oprot)
        oprot.writeMessageEnd()
        val trace = Trace()
        if (trace.isActivelyTracing) {
          trace.recordBinary("srv/response_serialization_ns", System.nanoTime - start)
        }
        oprot.getTransport().flush()
        Buf.ByteArray.Shared(memoryBuffer.getArray(), 0, memoryBuffer.length())
      } finally {
        tlReusableBuffer.reset()
      }
    }

    /**
     * First stores the request/response pair in the server context, then classifies it. Pairs the
     * configured classifier does not match fall back to ResponseClassifier.Default. Successful
     * increments success. Failed increments failures, plus, for a thrown response, a counter under
     * failuresScope named by Throwables.mkString of the throwable. Any other class changes no
     * counter.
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

    // Counts requests and records how each response was classified.
    final protected def perMethodStatsFilter(
      method: ThriftMethod
    ): _root_.com.twitter.finagle.Filter[(TProtocol, Int), Array[Byte], (TProtocol, Int), RichResponse[method.Args, method.Result]] = {
      // Counters sit under the service-name scope, if non-empty, and then the method name, e.g.
      // Scribe/Log/requests. When disabled, the Null stats make every increment a no-op.
      val methodStats =
        if (perEndpointStats) {
          ThriftMethodStats((if (serviceName != "") stats.scope(serviceName) else stats).scope(method.name))
        } else {
          ThriftMethodStats.Null
        }

      new _root_.com.twitter.finagle.Filter[(TProtocol, Int), Array[Byte], (TProtocol, Int), RichResponse[method.Args, method.Result]] {
        def apply(
          req: (TProtocol, Int),
          service: Service[(TProtocol, Int), RichResponse[method.Args, method.Result]]
        ): Future[Array[Byte]] = {
          // Counted before the call, so a request whose decoding or handling fails still shows up
          // in requests.
          methodStats.requestsCounter.incr()
          service(req).transform { response =>
            if (response.isReturn) {
              val value = response()
              value match {
                case succResp: SuccessfulResponse[method.Args, method.Result] =>
                  // successField.get holds because serdeFilter builds SuccessfulResponse only from
                  // Some(value).
                  recordResponse(ReqRep(succResp.input, Return(succResp.result.successField.get)), methodStats)
                case protExResp: ProtocolExceptionResponse[method.Args, method.Result] =>
                  recordResponse(ReqRep(protExResp.input, Throw(protExResp.exception)), methodStats)
                case thriftExResp: ThriftExceptionResponse[method.Args, method.Result] =>
                  val rep: Throwable = thriftExResp.ex match {
                    // ThriftException values are tagged with the service name for classification;
                    // any other value is recorded as a missingResult failure.
                    case ex: ThriftException => SourcedException.setServiceName(ex, serviceName)
                    case _ => ApplicationExceptions.missingResult(serviceName)
                  }
                  recordResponse(ReqRep(thriftExResp.input, Throw(rep)), methodStats)
              }
              // The encoded bytes are returned in every successful-future case; a protocol error
              // therefore reaches the client as an exception message, not a failed future.
              Future.value(Buf.ByteArray.Owned.extract(value.response))
            } else {
              // A failed future, e.g. the implementation failing, is recorded with the raw
              // (protocol, seqid) pair as input and stays failed.
              recordResponse(ReqRep(req, response), methodStats)
              Future.const(response.asInstanceOf[Throw[Array[Byte]]])
            }
          }
        }
      }
    }

    val log: _root_.com.twitter.finagle.Filter[(TProtocol, Int), Array[Byte], Log.Args, Log.SuccessType] = {
      // Order matters: the stats filter must see the protocol-error filter's output, and that
      // filter must wrap decoding so it can catch TProtocolException from it.
      val statsFilter = perMethodStatsFilter(Log)

      // Turns protocol errors raised while decoding into an exception reply.
      val protocolExnFilter = new SimpleFilter[(TProtocol, Int), RichResponse[Log.Args, Log.Result]] {
        def apply(
          request: (TProtocol, Int),
          service: Service[(TProtocol, Int), RichResponse[Log.Args, Log.Result]]
        ): Future[RichResponse[Log.Args, Log.Result]] = {
          val iprot = request._1
          val seqid = request._2
          val res = service(request)
          res.transform { resTry =>
            // Only a TProtocolException is converted; any other failure passes through unchanged.
            // The input is null because the args could not be decoded. The reply is an encoded
            // PROTOCOL_ERROR exception carrying the original message.
            if (resTry.isThrow && resTry.throwable.isInstanceOf[TProtocolException]) {
              val underlyingException = resTry.throwable
              // Finishes reading the message before the error reply is produced.
              iprot.readMessageEnd()
              Future.value(
                ProtocolExceptionResponse[Log.Args, Log.Result](
                  null,
                  exception("Log", seqid, TApplicationException.PROTOCOL_ERROR, underlyingException.getMessage),
                  new TApplicationException(TApplicationException.PROTOCOL_ERROR, underlyingException.getMessage)))
            } else {
              res
            }
          }
        }
      }

      // Decodes the arguments, calls the method and encodes its reply.
      val serdeFilter = new _root_.com.twitter.finagle.Filter[(TProtocol, Int), RichResponse[Log.Args, Log.Result], Log.Args, Log.SuccessType] {
        def apply(
          request: (TProtocol, Int),
          service: Service[Log.Args, Log.SuccessType]
        ): Future[RichResponse[Log.Args, Log.Result]] = {
          val iprot = request._1
          val seqid = request._2
          val start = System.nanoTime
          // A malformed argument struct throws here, and the protocol-error filter turns that into
          // the PROTOCOL_ERROR reply.
          val args = Log.Args.decode(iprot)
          iprot.readMessageEnd()
          val trace = Trace()
          if (trace.isActivelyTracing) {
            // The recorded value is the time spent decoding the args and the message end.
            trace.recordBinary("srv/request_deserialization_ns", System.nanoTime - start)
          }
          // MethodMetadata for Log is visible in the local context only while the implementation's
          // call runs.
          Contexts.local.let(MethodMetadata.Key, MethodMetadata(Log)) {
            service(args)
          }.transform { resTry =>
            if (resTry.isReturn) {
              // A returned ResultCode, e.g. some value v, becomes Result(Some(v)), which is
              // encoded as the REPLY together with this request's seqid.
              val methodResult = Log.Result(Some(resTry()))
              Future.value(
                SuccessfulResponse[Log.Args, Log.Result](
                  args,
                  reply("Log", seqid, methodResult),
                  methodResult))
            } else {
              // A failure from the implementation stays a failed future and is not encoded into an
              // exception reply.
              Future.const(resTry.asInstanceOf[Throw[RichResponse[Log.Args, Log.Result]]])
            }
          }
        }
      }

      // Requests pass stats, then protocol-error handling, then decoding, then the method;
      // responses come back through them in reverse order.
      statsFilter.andThen(protocolExnFilter).andThen(serdeFilter)
    }
  }
}
