/*
 * Defines the Scribe Thrift service and its single method, Log. It contains the interface
 * Scribe[MM], the argument and result structs of Log with their codecs, and the adapters between
 * per-method Finagle services and method-style interfaces. On the client side, builders wrap a
 * byte-level service with ThriftServicePerEndpoint or ThriftReqRepServicePerEndpoint, and
 * MethodPerEndpoint or ReqRepMethodPerEndpoint turn those back into plain log calls. On the server
 * side, Filter layers stats recording, protocol-error handling and decoding/encoding around a user
 * service and produces Thrift reply bytes. Struct fields with unknown ids are kept as passthrough
 * blobs and written back out on encode.
 */
package com.twitter.finagle.zipkin.thriftscala

import com.twitter.finagle.{Service, SimpleFilter, SourcedException}
import com.twitter.finagle.exception.thrift.ResultCode
import com.twitter.finagle.context.Contexts
import com.twitter.finagle.service.{ReqRep, ResponseClass, ResponseClassifier}
import com.twitter.finagle.stats.{Counter, NullStatsReceiver, StatsReceiver}
import com.twitter.finagle.thrift.service.{Filterable, ThriftServicePerEndpoint, ThriftReqRepServicePerEndpoint}
import com.twitter.finagle.thrift.{
  GeneratedThriftService, Headers, MethodMetadata, Protocols, RichClientParam, RichServerParam,
  ServerToReqRep, ThriftClientRequest, ThriftService, ToThriftService}
import com.twitter.io.Buf
import com.twitter.scrooge.{
  ProtocolExceptionResponse, Request, Response, RichResponse, SuccessfulResponse,
  TFieldBlob, ThriftStruct, ThriftMethod, ThriftExceptionResponse, ThriftResponse,
  TReusableBuffer, ThriftException, ThriftStructFieldInfo, ValidatingThriftStruct,
  ValidatingThriftStructCodec3}
import com.twitter.scrooge.validation.Issue
import com.twitter.util.{Closable, Future, Return, Throw, Throwables}
import org.apache.thrift.protocol._
import org.apache.thrift.TApplicationException
import scala.collection.immutable.{Map => immutable$Map}
import scala.collection.mutable.{ArrayBuffer, ListBuffer}

/**
 * MM is the result wrapper, for example Future, for clients and servers that return
 * asynchronously.
 */
trait Scribe[+MM[_]] extends ThriftService {

  def log(messages: scala.collection.Seq[LogEntry] = scala.collection.Seq.empty[LogEntry]): MM[ResultCode]

  /**
   * By default there is nothing to close; implementations holding a service override this.
   */
  def asClosable: Closable = Closable.nop
}

object Scribe extends GeneratedThriftService {

  val annotations: immutable$Map[String, String] = immutable$Map.empty

  /**
   * Log is the only method of this service.
   */
  val methods: Set[ThriftMethod] = Set(
    Log)

  /**
   * One Finagle service per Thrift method, typed on argument and result structs. In this base
   * trait withLog and filtered return this unchanged. Only the implementation built by the
   * companion's apply replaces the service or applies a filter.
   */
  trait ServicePerEndpoint
    extends ToThriftService
    with Filterable[ServicePerEndpoint]
  {
    def log: Service[Log.Args, Log.SuccessType]

    def withLog(log: Service[Log.Args, Log.SuccessType]): ServicePerEndpoint = this

    def filtered(filter: _root_.com.twitter.finagle.Filter.TypeAgnostic): ServicePerEndpoint = this

    /**
     * Presents these per-method services as method calls, where log(messages) becomes a call to
     * the log service.
     */
    def toThriftService: ThriftService = MethodPerEndpoint(this)

    def asClosable: Closable = Closable.nop
  }

  object ServicePerEndpoint {
    def apply(log: Service[Log.Args, Log.SuccessType]): ServicePerEndpoint =
      new ServicePerEndpointImpl(log)

    private final class ServicePerEndpointImpl(
      override val log: Service[Log.Args, Log.SuccessType])
      extends ServicePerEndpoint {

      override def withLog(log: Service[Log.Args, Log.SuccessType]): ServicePerEndpoint =
        new ServicePerEndpointImpl(log)

      override def filtered(filter: _root_.com.twitter.finagle.Filter.TypeAgnostic): ServicePerEndpoint =
        // The new filter is placed outside the existing service and a new instance is returned;
        // the receiver is left as it was.
        new ServicePerEndpointImpl(filter.toFilter.andThen(log))

      /**
       * Closing this closes the log service.
       */
      override def asClosable: Closable = Closable.all(log)
    }
  }

  /**
   * Like ServicePerEndpoint, but requests carry headers and results come wrapped in scrooge
   * Response values.
   */
  trait ReqRepServicePerEndpoint
    extends ToThriftService
    with Filterable[ReqRepServicePerEndpoint]
  {
    def log: Service[Request[Log.Args], Response[Log.SuccessType]]

    def withLog(log: Service[Request[Log.Args], Response[Log.SuccessType]]): ReqRepServicePerEndpoint = this

    def filtered(filter: _root_.com.twitter.finagle.Filter.TypeAgnostic): ReqRepServicePerEndpoint = this

    def toThriftService: ThriftService = ReqRepMethodPerEndpoint(this)

    def asClosable: Closable = Closable.nop
  }

  object ReqRepServicePerEndpoint {
    def apply(log: Service[Request[Log.Args], Response[Log.SuccessType]]): ReqRepServicePerEndpoint =
      new ReqRepServicePerEndpointImpl(log)

    private final class ReqRepServicePerEndpointImpl(
      override val log: Service[Request[Log.Args], Response[Log.SuccessType]])
      extends ReqRepServicePerEndpoint {

      override def withLog(log: Service[Request[Log.Args], Response[Log.SuccessType]]): ReqRepServicePerEndpoint =
        new ReqRepServicePerEndpointImpl(log)

      override def filtered(filter: _root_.com.twitter.finagle.Filter.TypeAgnostic): ReqRepServicePerEndpoint =
        new ReqRepServicePerEndpointImpl(filter.toFilter.andThen(log))

      override def asClosable: Closable = Closable.all(log)
    }
  }

  /**
   * Builds a ReqRepServicePerEndpoint from a map keyed by method descriptor. The Log entry is cast
   * without a check, and entries for other methods are ignored. If Log is absent, this throws
   * IllegalArgumentException listing the keys that were given.
   */
  def unsafeBuildFromMethods(
    methods: immutable$Map[ThriftMethod, Service[Request[_], Response[_]]]
  ): ReqRepServicePerEndpoint = methods.get(Log) match {
    case Some(impl) =>
      ReqRepServicePerEndpoint(
        impl.asInstanceOf[Service[Request[Log.Args], Response[Log.SuccessType]]]
      )
    case _ =>
      throw new IllegalArgumentException(s"No implementation found for method Log in ${methods.keySet}")
  }

  /**
   * Case class holding the Log service. filtered copies it with the filter wrapped around log.
   */
  case class ServiceIface(
    log: Service[Log.Args, Log.SuccessType])
    extends BaseServiceIface
    with Filterable[ServiceIface]
  {
    def filtered(filter: _root_.com.twitter.finagle.Filter.TypeAgnostic): ServiceIface =
      copy(
        log = filter.toFilter.andThen(log)
      )
  }

  /**
   * Implicit builder that wraps a byte-level Thrift client service into a Log service, using Log's
   * codecs and the client parameters.
   */
  implicit object ServicePerEndpointBuilder
    extends _root_.com.twitter.finagle.thrift.service.ServicePerEndpointBuilder[ServicePerEndpoint] {

    def servicePerEndpoint(
      thriftService: Service[ThriftClientRequest, Array[Byte]],
      clientParam: RichClientParam
    ): ServicePerEndpoint = ServicePerEndpoint(
      log = ThriftServicePerEndpoint(
        Log,
        thriftService,
        clientParam
      )
    )
  }

  /**
   * Same as ServicePerEndpointBuilder, but builds the header-carrying ReqRep form.
   */
  implicit object ReqRepServicePerEndpointBuilder
    extends _root_.com.twitter.finagle.thrift.service.ReqRepServicePerEndpointBuilder[ReqRepServicePerEndpoint] {

    def servicePerEndpoint(
      thriftService: Service[ThriftClientRequest, Array[Byte]],
      clientParam: RichClientParam
    ): ReqRepServicePerEndpoint = ReqRepServicePerEndpoint(
      log = ThriftReqRepServicePerEndpoint(
        Log,
        thriftService,
        clientParam
      )
    )
  }

  /**
   * toThriftService exposes the Log service as plain method calls through MethodIface.
   */
  trait BaseServiceIface extends ToThriftService {
    def log: Service[Log.Args, Log.SuccessType]
    def toThriftService: ThriftService = new MethodIface(this)
  }

  /**
   * Builds a ServiceIface whose log service comes from ThriftServicePerEndpoint over the
   * byte-level service.
   */
  implicit object ServiceIfaceBuilder
    extends _root_.com.twitter.finagle.thrift.ServiceIfaceBuilder[ServiceIface] {
    def newServiceIface(
      binaryService: Service[ThriftClientRequest, Array[Byte]],
      clientParam: RichClientParam
    ): ServiceIface = ServiceIface(
      log = ThriftServicePerEndpoint(Log, binaryService, clientParam)
    )
  }

  /**
   * Descriptor for the Log method: its name, codecs, service types and conversion helpers.
   */
  object Log extends ThriftMethod {

    /**
     * Codec for the Log argument struct "log_args", whose only field is messages.
     */
    object Args extends ValidatingThriftStructCodec3[Args] with Serializable {
      val NoPassthroughFields =  immutable$Map.empty[Short, TFieldBlob]
      val Struct = new TStruct("log_args")
      /**
       * Field id 1, carried on the wire as a LIST.
       */
      val MessagesField = new TField("messages", TType.LIST, 1)
      val MessagesFieldManifest = implicitly[Manifest[Seq[LogEntry]]]
  
      /**
       * Field information in declaration order.
       */
      lazy val fieldInfos: scala.List[ThriftStructFieldInfo] = scala.List[ThriftStructFieldInfo](
        new ThriftStructFieldInfo(
          MessagesField,
          false,
          false,
          MessagesFieldManifest,
          None,
          Some(implicitly[Manifest[LogEntry]]),
          immutable$Map.empty[String, String],
          immutable$Map.empty[String, String],
          None,
          None
        )
      )
  
      lazy val structAnnotations: immutable$Map[String, String] =
        immutable$Map.empty[String, String]
  
      /**
       * Checks that all required fields are non-null.
       */
      def validate(_item: Args): Unit = {
      }

      /**
       * Collects the validation issues of the struct's fields.
       */
      def validateNewInstance(item: Args): scala.Seq[Issue] = {
        val buf = ListBuffer[Issue]()
        buf ++= validateField(item.messages)
        buf.toList
      }

      /**
       * Checks the messages value against its field annotations, which are empty here.
       */
      def validateInstanceValue(item: Args): Set[com.twitter.scrooge.thrift_validation.ThriftValidationViolation] =
        validateFieldValue("messages", item.messages, fieldInfos(0).fieldAnnotations, None)
  
      /**
       * Strips unknown fields at every level: each LogEntry is stripped as well, and the new Args
       * gets an empty passthrough map.
       */
      def withoutPassthroughFields(original: Args): Args =
        new Args(
          messages =
            {
              val field = original.messages
              field.map { field =>
                LogEntry.withoutPassthroughFields(field)
              }
            }
        )
  
      override def encode(_item: Args, _oproto: TProtocol): Unit = {
        _item.write(_oproto)
      }
  
      /**
       * Reads fields until STOP. Field 1 must be a LIST, or a TProtocolException is thrown. Any
       * other id is saved as a TFieldBlob. If field 1 is absent, messages stays an empty Seq. If
       * field 1 appears twice, the later value wins.
       */
      override def decode(_iprot: TProtocol): Args = {
        var messages: Seq[LogEntry] = Seq.empty[LogEntry]
        // The builder is created only when the first unknown field appears. When there are none,
        // every decoded Args shares NoPassthroughFields.
        var _passthroughFields: _root_.scala.collection.mutable.Builder[(Short, TFieldBlob), immutable$Map[Short, TFieldBlob]] = null
        var _done = false
  
        _iprot.readStructBegin()
        while (!_done) {
          val _field = _iprot.readFieldBegin()
          if (_field.`type` == TType.STOP) {
            _done = true
          } else {
            _field.id match {
              case 1 =>
                _field.`type` match {
                  case TType.LIST =>
                    messages = readMessagesValue(_iprot)
                  case _actualType =>
                    val _expectedType = TType.LIST
                    throw new TProtocolException(
                      "Received wrong type for field 'messages' (expected=%s, actual=%s).".format(
                        ttypeToString(_expectedType),
                        ttypeToString(_actualType)
                      )
                    )
                }
              case _ =>
                // unknown fields are kept as passthrough blobs
                if (_passthroughFields == null)
                  _passthroughFields = immutable$Map.newBuilder[Short, TFieldBlob]
                // Reading the blob consumes the field's value, so the stream stays aligned for the
                // next readFieldBegin.
                _passthroughFields += (_field.id -> TFieldBlob.read(_field, _iprot))
            }
            _iprot.readFieldEnd()
          }
        }
        _iprot.readStructEnd()
  
        new Args(
          messages,
          if (_passthroughFields == null)
            NoPassthroughFields
          else
            _passthroughFields.result()
        )
      }
  
      def apply(
        messages: Seq[LogEntry] = Seq.empty[LogEntry]
      ): Args = new Args(
        messages
      )
  
      def unapply(_item: Args): Option[Seq[LogEntry]] = Some(_item.messages)

      /**
       * An empty list returns Nil without allocating. Otherwise an ArrayBuffer is presized to the
       * declared count; a list header of size 3 gives capacity 3 and exactly three LogEntry.decode
       * calls.
       */
      @inline private[thriftscala] def readMessagesValue(_iprot: TProtocol): Seq[LogEntry] = {
        val _list = _iprot.readListBegin()
        if (_list.size == 0) {
          _iprot.readListEnd()
          Nil
        } else {
          val _rv = new ArrayBuffer[LogEntry](_list.size)
          var _i = 0
          while (_i < _list.size) {
            _rv += {
                LogEntry.decode(_iprot)
            }
            _i += 1
          }
          _iprot.readListEnd()
          _rv
        }
      }

      @inline private def writeMessagesField(messages_item: Seq[LogEntry], _oprot: TProtocol): Unit = {
        _oprot.writeFieldBegin(MessagesField)
        writeMessagesValue(messages_item, _oprot)
        _oprot.writeFieldEnd()
      }

      @inline private def writeMessagesValue(messages_item: Seq[LogEntry], _oprot: TProtocol): Unit = {
        // The list header gives the element type, STRUCT, and the count before any element is
        // written. A reader presizes its buffer from this count.
        _oprot.writeListBegin(new TList(TType.STRUCT, messages_item.size))
        messages_item match {
          // Indexed sequences are walked by position so that no iterator is allocated. Other
          // sequences use foreach.
          case _: IndexedSeq[_] =>
            // indexed access avoids allocating an iterator
            var _i = 0
            val _size = messages_item.size
            while (_i < _size) {
              val messages_item_element = messages_item(_i)
              messages_item_element.write(_oprot)
              _i += 1
            }
          case _ =>
            messages_item.foreach { messages_item_element =>
              messages_item_element.write(_oprot)
            }
        }
        _oprot.writeListEnd()
      }
    }
  
    /**
     * Argument struct for Log. It holds the messages plus unknown fields kept from decoding, so
     * that they are written back out on encode.
     */
    class Args(
        val messages: Seq[LogEntry],
        val _passthroughFields: immutable$Map[Short, TFieldBlob])
      extends ThriftStruct
      with Product1[Seq[LogEntry]]
      with ValidatingThriftStruct[Args]
      with java.io.Serializable
    {
      import Args._

      /**
       * Builds Args with no passthrough fields.
       */
      def this(
        messages: Seq[LogEntry] = Seq.empty[LogEntry]
      ) = this(
        messages,
        Map.empty[Short, TFieldBlob]
      )
  
      def _1: Seq[LogEntry] = messages
  
      /**
       * A null messages value is skipped entirely. Passthrough blobs are written after the known
       * field and before the STOP marker.
       */
      override def write(_oprot: TProtocol): Unit = {
        Args.validate(this)
        _oprot.writeStructBegin(Struct)
        if (messages ne null) writeMessagesField(messages, _oprot)
        if (_passthroughFields.nonEmpty) {
          _passthroughFields.values.foreach { _.write(_oprot) }
        }
        _oprot.writeFieldStop()
        _oprot.writeStructEnd()
      }
  
      def copy(
        messages: Seq[LogEntry] = this.messages,
        _passthroughFields: immutable$Map[Short, TFieldBlob] = this._passthroughFields
      ): Args =
        new Args(
          messages,
          _passthroughFields
        )
  
      override def canEqual(other: Any): Boolean = other.isInstanceOf[Args]

      /**
       * Equality covers both messages and the passthrough map. Two Args with the same messages but
       * different unknown fields are not equal.
       */
      private def _equals(x: Args, y: Args): Boolean =
        x.productArity == y.productArity &&
          x.productIterator.sameElements(y.productIterator) &&
          x._passthroughFields == y._passthroughFields
  
      override def equals(other: Any): Boolean =
        canEqual(other) &&
          _equals(this, other.asInstanceOf[Args])
  
      /**
       * The hash is taken over the product element, messages, only. Equal instances therefore
       * always hash the same.
       */
      override def hashCode(): Int = _root_.scala.runtime.ScalaRunTime._hashCode(this)
  
      override def toString(): String = _root_.scala.runtime.ScalaRunTime._toString(this)
  
      override def productArity: Int = 1
  
      override def productElement(n: Int): Any = n match {
        case 0 => this.messages
        case _ => throw new IndexOutOfBoundsException(n.toString)
      }
  
      override def productPrefix: String = "Args"

      def _codec: ValidatingThriftStructCodec3[Args] = Args
    }

    type SuccessType = ResultCode

    /**
     * Codec for the Log result struct "log_result". Its only field is success, with id 0.
     */
    object Result extends ValidatingThriftStructCodec3[Result] with Serializable {
      val NoPassthroughFields =  immutable$Map.empty[Short, TFieldBlob]
      val Struct = new TStruct("log_result")
      /**
       * Metadata gives this field the type ENUM. Writing uses SuccessFieldI32, so it goes on the
       * wire as I32, and decode accepts either type.
       */
      val SuccessField = new TField("success", TType.ENUM, 0)
      val SuccessFieldI32 = new TField("success", TType.I32, 0)
      val SuccessFieldManifest = implicitly[Manifest[ResultCode]]
  
      /**
       * Field information in declaration order.
       */
      lazy val fieldInfos: scala.List[ThriftStructFieldInfo] = scala.List[ThriftStructFieldInfo](
        new ThriftStructFieldInfo(
          SuccessField,
          true,
          false,
          SuccessFieldManifest,
          None,
          None,
          immutable$Map.empty[String, String],
          immutable$Map.empty[String, String],
          None,
          None
        )
      )
  
      lazy val structAnnotations: immutable$Map[String, String] =
        immutable$Map.empty[String, String]
  
      /**
       * Checks that all required fields are non-null.
       */
      def validate(_item: Result): Unit = {
      }

      /**
       * Collects the validation issues of the struct's fields.
       */
      def validateNewInstance(item: Result): scala.Seq[Issue] = {
        // Gathers validation issues from the success value into an immutable list.
        val buf = ListBuffer[Issue]()
        buf ++= validateField(item.success)
        buf.toList
      }

      def validateInstanceValue(item: Result): Set[com.twitter.scrooge.thrift_validation.ThriftValidationViolation] =
        validateFieldValue("success", item.success, fieldInfos(0).fieldAnnotations, None)
  
      /**
       * Keeps the success value and drops all unknown fields.
       */
      def withoutPassthroughFields(original: Result): Result =
        new Result(
          success =
            {
              val field = original.success
              field.map { field =>
                field
              }
            }
        )
  
      override def encode(_item: Result, _oproto: TProtocol): Unit = {
        _item.write(_oproto)
      }
  
      /**
       * Reads fields until STOP. Field 0 must be I32 or ENUM, or a TProtocolException naming ENUM
       * as expected is thrown. Other ids are kept as passthrough blobs. A reply with no field 0
       * decodes to success = None.
       */
      override def decode(_iprot: TProtocol): Result = {
        var success: Option[ResultCode] = None
        var _passthroughFields: _root_.scala.collection.mutable.Builder[(Short, TFieldBlob), immutable$Map[Short, TFieldBlob]] = null
        var _done = false
  
        _iprot.readStructBegin()
        while (!_done) {
          val _field = _iprot.readFieldBegin()
          if (_field.`type` == TType.STOP) {
            _done = true
          } else {
            _field.id match {
              case 0 =>
                _field.`type` match {
                  case TType.I32 | TType.ENUM =>
                    success = Some(readSuccessValue(_iprot))
                  case _actualType =>
                    val _expectedType = TType.ENUM
                    throw new TProtocolException(
                      "Received wrong type for field 'success' (expected=%s, actual=%s).".format(
                        ttypeToString(_expectedType),
                        ttypeToString(_actualType)
                      )
                    )
                }
              case _ =>
                // unknown fields are kept as passthrough blobs
                if (_passthroughFields == null)
                  // The builder is created only on the first unknown field. When there are none,
                  // the shared empty map is used.
                  _passthroughFields = immutable$Map.newBuilder[Short, TFieldBlob]
                _passthroughFields += (_field.id -> TFieldBlob.read(_field, _iprot))
            }
            _iprot.readFieldEnd()
          }
        }
        _iprot.readStructEnd()
  
        new Result(
          success,
          if (_passthroughFields == null)
            NoPassthroughFields
          else
            _passthroughFields.result()
        )
      }
  
      def apply(
        success: Option[ResultCode] = None
      ): Result = new Result(
        success
      )
  
      def unapply(_item: Result): Option[Option[ResultCode]] = Some(_item.success)

      /**
       * The enum is read as a plain i32 and mapped through ResultCode.getOrUnknown.
       */
      @inline private[thriftscala] def readSuccessValue(_iprot: TProtocol): ResultCode = {
        ResultCode.getOrUnknown(_iprot.readI32())
      }
      @inline private def writeSuccessField(success_item: ResultCode, _oprot: TProtocol): Unit = {
        _oprot.writeFieldBegin(SuccessFieldI32)
        writeSuccessValue(success_item, _oprot)
        _oprot.writeFieldEnd()
      }
      @inline private def writeSuccessValue(success_item: ResultCode, _oprot: TProtocol): Unit = {
        // The enum is written as its integer value.
        _oprot.writeI32(success_item.value)
      }
    }
  
    /**
     * Result struct for Log. successField reports success, and exceptionFields is an empty Seq.
     */
    class Result(
        val success: Option[ResultCode],
        val _passthroughFields: immutable$Map[Short, TFieldBlob])
      extends ThriftResponse[ResultCode]
      with ThriftStruct
      with Product1[Option[ResultCode]]
      with ValidatingThriftStruct[Result]
      with java.io.Serializable
    {
      import Result._

      def this(
        success: Option[ResultCode] = None
      ) = this(
        success,
        Map.empty[Short, TFieldBlob]
      )
  
      def _1: Option[ResultCode] = success

      def successField: Option[ResultCode] = success
      def exceptionFields: scala.Iterable[Option[ThriftException]] = Seq.empty
  
      override def write(_oprot: TProtocol): Unit = {
        Result.validate(this)
        _oprot.writeStructBegin(Struct)
        // With success None, only the STOP marker is written. A client decoding that reply reports
        // a missing result.
        if (success.isDefined) writeSuccessField(success.get, _oprot)
        if (_passthroughFields.nonEmpty) {
          _passthroughFields.values.foreach { _.write(_oprot) }
        }
        _oprot.writeFieldStop()
        _oprot.writeStructEnd()
      }
  
      def copy(
        success: Option[ResultCode] = this.success,
        _passthroughFields: immutable$Map[Short, TFieldBlob] = this._passthroughFields
      ): Result =
        new Result(
          success,
          _passthroughFields
        )
  
      override def canEqual(other: Any): Boolean = other.isInstanceOf[Result]

      /**
       * Equality covers success and the passthrough map; the hash covers success only.
       */
      private def _equals(x: Result, y: Result): Boolean =
        x.productArity == y.productArity &&
          x.productIterator.sameElements(y.productIterator) &&
          x._passthroughFields == y._passthroughFields
  
      override def equals(other: Any): Boolean =
        canEqual(other) &&
          _equals(this, other.asInstanceOf[Result])
  
      override def hashCode(): Int = _root_.scala.runtime.ScalaRunTime._hashCode(this)
  
      override def toString(): String = _root_.scala.runtime.ScalaRunTime._toString(this)
  
      override def productArity: Int = 1
  
      override def productElement(n: Int): Any = n match {
        case 0 => this.success
        case _ => throw new IndexOutOfBoundsException(n.toString)
      }
  
      override def productPrefix: String = "Result"

      def _codec: ValidatingThriftStructCodec3[Result] = Result
    }

    val annotations: immutable$Map[String, String] = immutable$Map.empty

    /**
     * Function shapes accepted by the conversion helpers below. The plain form returns ResultCode,
     * and the ReqRep form returns Response[ResultCode].
     */
    type FunctionType = Args => Future[ResultCode]
    type ReqRepFunctionType = Request[Args] => Future[Response[ResultCode]]

    type ServiceIfaceServiceType = Service[Args, SuccessType]
    type ServicePerEndpointServiceType = Service[Args, SuccessType]
    type ReqRepServicePerEndpointServiceType = Service[Request[Args], Response[SuccessType]]

    /**
     * Each helper wraps the function in a Service with Service.mk and adds no other behaviour.
     */
    def toServiceIfaceService(f: FunctionType): ServiceIfaceServiceType =
      Service.mk { args: Args => f(args) }

    def toServicePerEndpointService(f: FunctionType): ServicePerEndpointServiceType =
      Service.mk { args: Args => f(args) }

    def toReqRepServicePerEndpointService(f: ReqRepFunctionType): ReqRepServicePerEndpointServiceType =
      Service.mk { request: Request[Args] => f(request) }

    val name: String = "Log"
    val serviceName: String = "Scribe"

    val argsCodec = Args
    val responseCodec = Result
    /**
     * Not oneway: every Log call waits for a reply message.
     */
    val oneway: Boolean = false
  }

  // Java-friendly aliases for the Log codecs and structs
  val log$args = Log.Args
  /**
   * Aliases under the names log$args and log$result, pointing at the same codecs and struct types.
   */
  type log$args = Log.Args

  val log$result = Log.Result
  type log$result = Log.Result

  /**
   * Method-style client interface over Future; log returns the decoded ResultCode.
   */
  trait MethodPerEndpoint extends Scribe[Future] {
    def log(messages: scala.collection.Seq[LogEntry] = scala.collection.Seq.empty[LogEntry]): Future[ResultCode]
  }

  /**
   * A [[Scribe.MethodPerEndpoint]] that implements each method
   * in terms of the passed in [[Scribe.ServicePerEndpoint]].
   */
  object MethodPerEndpoint {
    def apply(servicePerEndpoint: Scribe.ServicePerEndpoint): Scribe.MethodPerEndpoint =
      // The implementation's constructor is protected, so an anonymous subclass is created here.
      new MethodPerEndpointImpl(servicePerEndpoint) {}

    class MethodPerEndpointImpl protected (servicePerEndpoint: Scribe.ServicePerEndpoint)
      extends Scribe.MethodPerEndpoint {

      def log(messages: scala.collection.Seq[LogEntry] = scala.collection.Seq.empty[LogEntry]): Future[ResultCode] = {
        // Packs the messages into Args and calls the per-endpoint Log service, which yields the
        // ResultCode.
        servicePerEndpoint.log(Log.Args(messages))
      }

      override def asClosable: Closable = servicePerEndpoint.asClosable
    }
  }

  object ReqRepMethodPerEndpoint {
    def apply(servicePerEndpoint: Scribe.ReqRepServicePerEndpoint): Scribe.MethodPerEndpoint =
      new ReqRepMethodPerEndpointImpl(servicePerEndpoint) {}

    class ReqRepMethodPerEndpointImpl protected (servicePerEndpoint: Scribe.ReqRepServicePerEndpoint)
      extends Scribe.MethodPerEndpoint {

      def log(messages: scala.collection.Seq[LogEntry] = scala.collection.Seq.empty[LogEntry]): Future[ResultCode] = {
        // Request headers are taken from the local context, or fresh ones are made when none are
        // set. transformResult then turns the scrooge Response back into the plain ResultCode.
        val requestCtx = Contexts.local.getOrElse(Headers.Request.Key, () => Headers.Request.newValues)
        val scroogeRequest = Request(requestCtx.values, Log.Args(messages))
        servicePerEndpoint.log(scroogeRequest).transform(ThriftReqRepServicePerEndpoint.transformResult(_))
      }

      override def asClosable: Closable = servicePerEndpoint.asClosable
    }
  }

  /**
   * Concrete client combining Scribe$FinagleClient's encoding and stats with the FutureIface and
   * MethodPerEndpoint types.
   */
  class FinagledClient(
    service: Service[ThriftClientRequest, Array[Byte]],
    clientParam: RichClientParam
  ) extends Scribe$FinagleClient(service, clientParam)
    with FutureIface
    with MethodPerEndpoint {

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
     * Builds the RichClientParam without a responseClassifier argument, so RichClientParam's own
     * default applies.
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
   * Server adapter that uses Scribe$FinagleService's dispatch with the given server parameters.
   */
  class FinagledService(
    iface: Scribe[Future],
    serverParam: RichServerParam
  ) extends Scribe$FinagleService(iface, serverParam) {

    /**
     * Only protocol factory and service name are given; every other RichServerParam setting keeps
     * its default.
     */
    def this(
      iface: Scribe[Future],
      protocolFactory: TProtocolFactory,
      serviceName: String = "Scribe"
    ) = this(iface, RichServerParam(protocolFactory, serviceName))
  }

  trait FutureIface extends Scribe[Future] {
    def log(messages: scala.collection.Seq[LogEntry] = scala.collection.Seq.empty[LogEntry]): Future[ResultCode]
  }

  /**
   * Implicit builder that presents a ServicePerEndpoint as method calls through MethodPerEndpoint.
   */
  implicit object MethodPerEndpointBuilder
    extends _root_.com.twitter.finagle.thrift.service.MethodPerEndpointBuilder[ServicePerEndpoint, MethodPerEndpoint] {

    def methodPerEndpoint(
      servicePerEndpoint: ServicePerEndpoint
    ): MethodPerEndpoint = MethodPerEndpoint(servicePerEndpoint)
  }

  /**
   * Implicit builder that presents a ReqRepServicePerEndpoint as method calls, carrying headers
   * from the local context.
   */
  implicit object ReqRepMethodPerEndpointBuilder
    extends _root_.com.twitter.finagle.thrift.service.ReqRepMethodPerEndpointBuilder[ReqRepServicePerEndpoint, MethodPerEndpoint] {

    def methodPerEndpoint(
      servicePerEndpoint: ReqRepServicePerEndpoint
    ): MethodPerEndpoint =
      ReqRepMethodPerEndpoint(servicePerEndpoint)
  }

  /**
   * An alternative interface backed completely by a [[BaseServiceIface]].
   */
  class MethodIface(serviceIface: BaseServiceIface) extends FutureIface {
    /**
     * Wraps messages in Args and calls the Log service of the backing ServiceIface.
     */
    def log(messages: scala.collection.Seq[LogEntry] = scala.collection.Seq.empty[LogEntry]): Future[ResultCode] =
      serviceIface.log(Log.Args(messages))
  }

  /**
   * Server-side filters for Log, built from the server parameters. Encoding of replies and error
   * messages goes through one reusable buffer per Filter instance.
   */
  class Filter(serverParam: RichServerParam) {

    private[this] def protocolFactory: TProtocolFactory = serverParam.restrictedProtocolFactory
    private[this] def serviceName: String = serverParam.serviceName
    private[this] def responseClassifier: ResponseClassifier = serverParam.responseClassifier
    private[this] def stats: StatsReceiver = serverParam.serverStats
    /**
     * Per-endpoint counters are kept only when enabled in the parameters and the stats receiver is
     * not a null receiver.
     */
    private[this] def perEndpointStats: Boolean = serverParam.perEndpointStats && !stats.isNull
    private[this] def maxReusableBufferSize: Int = serverParam.maxThriftBufferSize

    private[this] val tlReusableBuffer: TReusableBuffer =
      TReusableBuffer(maxThriftBufferSize = maxReusableBufferSize)

    /**
     * Encodes a TApplicationException with the given code and message as an EXCEPTION message
     * carrying the caller's sequence id. It returns the written range of the buffer, and the
     * buffer is reset afterwards.
     */
    private[thriftscala] def exception(
      name: String, seqid: Int, code: Int, message: String
    ): Buf = {
      val x = new TApplicationException(code, message)
      val memoryBuffer = tlReusableBuffer.get()
      try {
        val oprot = protocolFactory.getProtocol(memoryBuffer)
        oprot.writeMessageBegin(new TMessage(name, TMessageType.EXCEPTION, seqid))
        x.write(oprot)
        oprot.writeMessageEnd()
        oprot.getTransport().flush()
        Buf.ByteArray.Shared(memoryBuffer.getArray, 0, memoryBuffer.length)
      } finally {
        tlReusableBuffer.reset()
      }
    }
    
    /**
     * Encodes a result struct as a REPLY message carrying the request's sequence id. The time
     * spent writing the message is recorded on the trace as srv/response_serialization_ns; the
     * flush is not included.
     */
    private def reply(
      name: String, seqid: Int, result: ThriftStruct
    ): Buf = {
      val memoryBuffer = tlReusableBuffer.get()
      try {
        val oprot = protocolFactory.getProtocol(memoryBuffer)
    
        val start = System.nanoTime()
        oprot.writeMessageBegin(new TMessage(name, TMessageType.REPLY, seqid))
        result.write(oprot)
        oprot.writeMessageEnd()
        com.twitter.finagle.tracing.Trace.recordBinary(
          "srv/response_serialization_ns", System.nanoTime() - start)
    
        oprot.getTransport().flush()
        Buf.ByteArray.Shared(memoryBuffer.getArray, 0, memoryBuffer.length)
      } finally {
        tlReusableBuffer.reset()
      }
    }

    /**
     * Builds the four counters under the given scope: requests, success, failures, and a failures
     * scope for per-exception counters.
     */
    private object ThriftMethodStats {
      def apply(stats: StatsReceiver): ThriftMethodStats = new ThriftMethodStats(
        stats.counter("requests"),
        stats.counter("success"),
        stats.counter("failures"),
        stats.scope("failures"))
    }

    private case class ThriftMethodStats(
      requestsCounter: Counter,
      successCounter: Counter,
      failuresCounter: Counter,
      failuresScope: StatsReceiver)

    private def missingResult(name: String): TApplicationException =
      new TApplicationException(
        TApplicationException.MISSING_RESULT,
        name + " failed: unknown result")

    /**
     * Sets the service name in place on a SourcedException. Other throwables, or an empty name,
     * are returned unchanged.
     */
    private def setServiceName(ex: Throwable): Throwable = serviceName match {
      case "" => ex
      case _ => ex match {
        case srcEx: SourcedException =>
          srcEx.serviceName = serviceName
          srcEx
        case _ => ex
      }
    }

    /**
     * The scope is rebuilt on each call. With service name "Scribe", Log requests are counted at
     * Scribe/Log/requests; with an empty name, at Log/requests.
     */
    private def recordRequest(method: ThriftMethod): Unit = {
      if (perEndpointStats) {
        val scope = serviceName match {
          case "" => stats
          case _ => stats.scope(serviceName)
        }
        val methodStats = ThriftMethodStats(scope.scope(method.name))
        methodStats.requestsCounter.incr()
      }
    }

    private def recordResponse(reqRep: ReqRep, method: ThriftMethod): Unit = {
      // The request/response pair is published to the server context on every call, even when
      // per-endpoint stats are off.
      ServerToReqRep.setCtx(reqRep)
      if (perEndpointStats) {
        val scope = serviceName match {
          case "" => stats
          case _ => stats.scope(serviceName)
        }
        val methodStats = ThriftMethodStats(scope.scope(method.name))
        // If the configured classifier is not defined for this pair, ResponseClassifier.Default
        // decides whether it counts as success or failure.
        val responseClass = responseClassifier.applyOrElse(reqRep, ResponseClassifier.Default)
        responseClass match {
          case ResponseClass.Successful(_) =>
            methodStats.successCounter.incr()
          case ResponseClass.Failed(_) =>
            methodStats.failuresCounter.incr()
            reqRep.response match {
              case Throw(ex) =>
                // Failures that carry a Throwable also increment a counter named by the
                // exception's cause chain under the failures scope.
                methodStats.failuresScope.counter(Throwables.mkString(ex): _*).incr()
              case _ =>
            }
        }
      }
    }

    /**
     * Outermost filter. It counts the request, runs the rest of the chain, records the classified
     * outcome and returns the encoded reply bytes. A RichResponse is turned into bytes whatever
     * its kind. A failed future is recorded against the raw (protocol, seqid) request and passed
     * on as a failure.
     */
    protected final def perMethodStatsFilter(
      method: ThriftMethod
    ): _root_.com.twitter.finagle.Filter[(TProtocol, Int), Array[Byte], (TProtocol, Int), RichResponse[method.Args, method.Result]] =
      new _root_.com.twitter.finagle.Filter[(TProtocol, Int), Array[Byte], (TProtocol, Int), RichResponse[method.Args, method.Result]] {
        def apply(
          req: (TProtocol, Int),
          service: Service[(TProtocol, Int), RichResponse[method.Args, method.Result]]
        ): Future[Array[Byte]] = {
          recordRequest(method)
          service(req).transform {
            case Return(value) =>
              value match {
                case SuccessfulResponse(args, _, result) =>
                  // serdeFilter builds SuccessfulResponse only with success = Some(value), so get
                  // finds a value here.
                  recordResponse(ReqRep(args, Return(result.successField.get)), method)
                case ProtocolExceptionResponse(args, _, exp) =>
                  recordResponse(ReqRep(args, Throw(exp)), method)
                case ThriftExceptionResponse(args, _, ex) =>
                  val rep = ex match {
                    case e: Throwable => setServiceName(e)
                    // A ThriftException that is not a Throwable is recorded as a missing-result
                    // failure.
                    case _ => missingResult(serviceName)
                  }
                  recordResponse(ReqRep(args, Throw(rep)), method)
              }
              // Success, protocol error and Thrift exception all reply with the bytes already
              // encoded in the RichResponse.
              Future.value(Buf.ByteArray.Owned.extract(value.response))
            case t @ Throw(_) =>
              recordResponse(ReqRep(req, t), method)
              Future.const(t.cast[Array[Byte]])
          }
        }
      }

    val log: _root_.com.twitter.finagle.Filter[(TProtocol, Int), Array[Byte], Log.Args, Log.SuccessType] = {
      val statsFilter = perMethodStatsFilter(Log)

      // turns protocol errors raised while decoding into exception replies
      val protocolExnFilter = new SimpleFilter[(TProtocol, Int), RichResponse[Log.Args, Log.Result]] {
        def apply(
          request: (TProtocol, Int),
          service: Service[(TProtocol, Int), RichResponse[Log.Args, Log.Result]]
        ): Future[RichResponse[Log.Args, Log.Result]] = {
          val iprot = request._1
          val seqid = request._2
          val res = service(request)
          res.transform {
            case Throw(e: TProtocolException) =>
              // Finishes the message that decoding left partly read, then replies with a
              // PROTOCOL_ERROR carrying the same sequence id. Args is null because it was never
              // decoded.
              iprot.readMessageEnd()
              Future.value(
                ProtocolExceptionResponse(
                  null,
                  exception("Log", seqid, TApplicationException.PROTOCOL_ERROR, e.getMessage),
                  new TApplicationException(TApplicationException.PROTOCOL_ERROR, e.getMessage)))
            case _ =>
              res
          }
        }
      }

      val serdeFilter = new _root_.com.twitter.finagle.Filter[(TProtocol, Int), RichResponse[Log.Args, Log.Result], Log.Args, Log.SuccessType] {
        def apply(
          request: (TProtocol, Int),
          service: Service[Log.Args, Log.SuccessType]
        ): Future[RichResponse[Log.Args, Log.Result]] = {
          val iprot = request._1
          val seqid = request._2
          val start = System.nanoTime()
          // The whole message is read before the user service runs. Only decoding is timed, as
          // srv/request_deserialization_ns.
          val args = Log.Args.decode(iprot)
          iprot.readMessageEnd()
          com.twitter.finagle.tracing.Trace.recordBinary(
            "srv/request_deserialization_ns", System.nanoTime() - start)
          // MethodMetadata for Log is visible in the local context only while the user service
          // call starts.
          val res = Contexts.local.let(
            MethodMetadata.Key,
            MethodMetadata(Log)
          ) {
            service(args)
          }
          res.transform {
            case Return(value) =>
              // The user's ResultCode is wrapped as Result(success = Some(value)) and encoded as
              // the REPLY for this sequence id.
              val methodResult = Log.Result(success = Some(value))
              Future.value(
                SuccessfulResponse(
                  args,
                  reply("Log", seqid, methodResult),
                  methodResult))
            // A failure from the user service, or a TProtocolException from decoding, travels up
            // as a failed future. protocolExnFilter and statsFilter then see it.
            case t @ Throw(_) =>
              Future.const(t.cast[RichResponse[Log.Args, Log.Result]])
          }
        }
      }

      // Order of the chain, outer to inner: stats, protocol-error conversion, decode/encode, then
      // the user service. Stats therefore also see protocol errors that were converted into
      // replies.
      statsFilter.andThen(protocolExnFilter).andThen(serdeFilter)
    }
  }
}
