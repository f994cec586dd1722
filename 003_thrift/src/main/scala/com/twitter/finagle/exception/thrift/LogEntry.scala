package com.twitter.finagle.exception.thrift

import com.twitter.scrooge.{
  TFieldBlob, ThriftStruct, ThriftStructCodec3, ThriftStructFieldInfo}
import java.util.Arrays
import org.apache.thrift.protocol._
import org.apache.thrift.transport.TMemoryBuffer
import scala.collection.mutable.Builder

object LogEntry extends ThriftStructCodec3[LogEntry] {
  private val NoPassthroughFields = Map.empty[Short, TFieldBlob]
  val Struct = new TStruct("LogEntry")
  val CategoryField = new TField("category", TType.STRING, 1)
  val CategoryFieldManifest = implicitly[Manifest[String]]
  val MessageField = new TField("message", TType.STRING, 2)
  val MessageFieldManifest = implicitly[Manifest[String]]

  /**
   * Field information in declaration order.
   */
  lazy val fieldInfos: List[ThriftStructFieldInfo] = List(
    new ThriftStructFieldInfo(
      CategoryField,
      false,
      CategoryFieldManifest,
      None,
      None,
      Map(),
      Map()
    ),
    new ThriftStructFieldInfo(
      MessageField,
      false,
      MessageFieldManifest,
      None,
      None,
      Map(),
      Map()
    )
  )

  lazy val structAnnotations: Map[String, String] =
    Map()

  /**
   * Checks that all required fields are non-null.
   */
  def validate(_item: LogEntry) {
  }

  override def encode(_item: LogEntry, _oproto: TProtocol) { _item.write(_oproto) }

  override def decode(_iprot: TProtocol): LogEntry = {
    var category: String = null
    var message: String = null
    // Fields missing from the input stay null, which write later treats as absent.
    var _passthroughFields: Builder[(Short, TFieldBlob), Map[Short, TFieldBlob]] = null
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
              case TType.STRING => {
                category = readCategoryValue(_iprot)
              }
              case _actualType =>
                val _expectedType = TType.STRING
                // A known id with the wrong wire type fails the whole decode instead of being
                // skipped or kept as passthrough.
                throw new TProtocolException(
                  "Received wrong type for field 'category' (expected=%s, actual=%s).".format(
                    ttypeToHuman(_expectedType),
                    ttypeToHuman(_actualType)
                  )
                )
            }
          case 2 =>
            _field.`type` match {
              case TType.STRING => {
                message = readMessageValue(_iprot)
              }
              case _actualType =>
                val _expectedType = TType.STRING
                throw new TProtocolException(
                  "Received wrong type for field 'message' (expected=%s, actual=%s).".format(
                    ttypeToHuman(_expectedType),
                    ttypeToHuman(_actualType)
                  )
                )
            }
          // Unknown field ids are kept as raw blobs so that write can emit them again and no data
          // is dropped when passing a newer struct through.
          case _ =>
            // The builder is created only on the first unknown field; otherwise every decoded
            // instance shares the one empty map.
            if (_passthroughFields == null)
              _passthroughFields = Map.newBuilder[Short, TFieldBlob]
            _passthroughFields += (_field.id -> TFieldBlob.read(_field, _iprot))
        }
        // Each field must be closed before the next readFieldBegin, including unknown ones that
        // TFieldBlob.read consumed.
        _iprot.readFieldEnd()
      }
    }
    _iprot.readStructEnd()
    new Immutable(
      category,
      message,
      if (_passthroughFields == null)
        NoPassthroughFields
      else
        _passthroughFields.result()
    )
  }

  def apply(
    category: String,
    message: String
  ): LogEntry = new Immutable(
    category,
    message
  )

  /**
   * Always Some, because every LogEntry is itself a Product2 of category and message.
   */
  def unapply(_item: LogEntry): Option[Product2[String, String]] = Some(_item)


  private def readCategoryValue(_iprot: TProtocol): String = {
    _iprot.readString()
  }

  private def writeCategoryField(category_item: String, _oprot: TProtocol) {
    _oprot.writeFieldBegin(CategoryField)
    writeCategoryValue(category_item, _oprot)
    _oprot.writeFieldEnd()
  }

  private def writeCategoryValue(category_item: String, _oprot: TProtocol) {
    _oprot.writeString(category_item)
  }

  private def readMessageValue(_iprot: TProtocol): String = {
    _iprot.readString()
  }

  private def writeMessageField(message_item: String, _oprot: TProtocol) {
    _oprot.writeFieldBegin(MessageField)
    writeMessageValue(message_item, _oprot)
    _oprot.writeFieldEnd()
  }

  private def writeMessageValue(message_item: String, _oprot: TProtocol) {
    _oprot.writeString(message_item)
  }

  /**
   * Names a Thrift type id for error messages.
   */
  private def ttypeToHuman(byte: Byte): String = {
    byte match {
      case TType.STOP   => "STOP"
      case TType.VOID   => "VOID"
      case TType.BOOL   => "BOOL"
      case TType.BYTE   => "BYTE"
      case TType.DOUBLE => "DOUBLE"
      case TType.I16    => "I16"
      case TType.I32    => "I32"
      case TType.I64    => "I64"
      case TType.STRING => "STRING"
      case TType.STRUCT => "STRUCT"
      case TType.MAP    => "MAP"
      case TType.SET    => "SET"
      case TType.LIST   => "LIST"
      case TType.ENUM   => "ENUM"
      // Any id not listed, including ones from newer protocol versions, is reported as UNKNOWN.
      case _            => "UNKNOWN"
    }
  }

  object Immutable extends ThriftStructCodec3[LogEntry] {
    override def encode(_item: LogEntry, _oproto: TProtocol) { _item.write(_oproto) }
    override def decode(_iprot: TProtocol): LogEntry = LogEntry.decode(_iprot)
  }

  /**
   * The default read-only implementation of LogEntry.  You typically should not need to
   * directly reference this class; instead, use the LogEntry.apply method to construct
   * new instances.
   */
  class Immutable(
    val category: String,
    val message: String,
    override val _passthroughFields: Map[Short, TFieldBlob]
  ) extends LogEntry {
    def this(
      category: String,
      message: String
    ) = this(
      category,
      message,
      Map.empty
    )
  }

  /**
   * This Proxy trait allows you to extend the LogEntry trait with additional state or
   * behavior and implement the read-only methods from LogEntry using an underlying
   * instance.
   */
  trait Proxy extends LogEntry {
    protected def _underlying_LogEntry: LogEntry
    override def category: String = _underlying_LogEntry.category
    override def message: String = _underlying_LogEntry.message
    /**
     * Passthrough fields are delegated too, so a proxy writes and compares the same unknown fields
     * as its underlying instance.
     */
    override def _passthroughFields = _underlying_LogEntry._passthroughFields
  }
}

trait LogEntry
  extends ThriftStruct
  with Product2[String, String]
  with java.io.Serializable
{
  import LogEntry._

  def category: String
  def message: String

  def _passthroughFields: Map[Short, TFieldBlob]
  def _1 = category
  def _2 = message

  /**
   * Gets a field value encoded as a binary blob using TCompactProtocol.  If the specified field
   * is present in the passthrough map, that value is returned.  Otherwise, if the specified field
   * is known and not null, then the field is serialized and returned.
   */
  def getFieldBlob(_fieldId: Short): Option[TFieldBlob] = {
    // The buffer and protocol are lazy so nothing is allocated when the passthrough map already
    // holds the id or the field is null or unknown.
    lazy val _buff = new TMemoryBuffer(32)
    lazy val _oprot = new TCompactProtocol(_buff)
    // A passthrough entry wins over a known field with the same id; a null known field yields None
    // rather than an empty blob.
    _passthroughFields.get(_fieldId) orElse {
      val _fieldOpt: Option[TField] =
        _fieldId match {
          case 1 =>
            if (category != null) {
              writeCategoryValue(category, _oprot)
              Some(CategoryField)
            } else {
              None
            }
          case 2 =>
            if (message != null) {
              writeMessageValue(message, _oprot)
              Some(MessageField)
            } else {
              None
            }
          case _ => None
        }
      _fieldOpt match {
        case Some(_field) =>
          // The buffer's backing array can be longer than what was written, so only the first
          // length bytes are copied; the copy also keeps the blob from sharing the buffer.
          val _data = Arrays.copyOfRange(_buff.getArray, 0, _buff.length)
          Some(TFieldBlob(_field, _data))
        case None =>
          None
      }
    }
  }

  /**
   * Collects TCompactProtocol-encoded field values according to `getFieldBlob` into a map.
   */
  def getFieldBlobs(ids: TraversableOnce[Short]): Map[Short, TFieldBlob] =
    (ids flatMap { id => getFieldBlob(id) map { id -> _ } }).toMap

  /**
   * Sets a field using a TCompactProtocol-encoded binary blob.  If the field is a known
   * field, the blob is decoded and the representation in the case class is updated.
   * If the field is not known, the blob is stored in a map of passthrough fields.
   */
  def setField(_blob: TFieldBlob): LogEntry = {
    var category: String = this.category
    var message: String = this.message
    var _passthroughFields: Map[Short, TFieldBlob] = this._passthroughFields
    _blob.id match {
      case 1 =>
        category = readCategoryValue(_blob.read)
      case 2 =>
        message = readMessageValue(_blob.read)
      // Adding to the map replaces any earlier blob with the same id.
      case _ => _passthroughFields += (_blob.id -> _blob)
    }
    new Immutable(
      category,
      message,
      _passthroughFields
    )
  }

  /**
   * If the specified field is optional, it is set to None.  Otherwise, if the field is
   * known, it is reverted to its default value; if the field is represented by a
   * field of a struct type, it is set to its builder's default value.  The specified
   * field is also removed from the map of passthrough fields.
   */
  def unsetField(_fieldId: Short): LogEntry = {
    var category: String = this.category
    var message: String = this.message

    _fieldId match {
      // Null marks the field as unset, so write omits it and getFieldBlob returns None.
      case 1 => category = null
      case 2 => message = null
      case _ =>
    }
    // The passthrough entry for this id is removed as well, so an unknown id can be cleared too.
    new Immutable(
      category,
      message,
      _passthroughFields - _fieldId
    )
  }

  def unsetCategory: LogEntry = unsetField(1)

  def unsetMessage: LogEntry = unsetField(2)


  override def write(_oprot: TProtocol) {
    LogEntry.validate(this)
    _oprot.writeStructBegin(Struct)
    if (category != null) {
      writeCategoryField(category, _oprot)
    }
    if (message != null) {
      writeMessageField(message, _oprot)
    }
    // Passthrough blobs go after the known fields and before the stop marker; their order follows
    // the map, not the id.
    _passthroughFields.values.foreach { _.write(_oprot) }
    _oprot.writeFieldStop()
    _oprot.writeStructEnd()
  }

  def copy(
    category: String = this.category,
    message: String = this.message,
    _passthroughFields: Map[Short, TFieldBlob] = this._passthroughFields
  ): LogEntry =
    new Immutable(
      category,
      message,
      _passthroughFields
    )

  override def canEqual(other: Any): Boolean = other.isInstanceOf[LogEntry]

  override def equals(other: Any): Boolean =
    // The product comparison covers only category and message, so passthrough fields are checked
    // here separately.
    canEqual(other) && productIterator.sameElements(other.asInstanceOf[LogEntry].productIterator) &&
      _passthroughFields == other.asInstanceOf[LogEntry]._passthroughFields

  /**
   * The hash ignores passthrough fields; instances that differ only in them still hash alike,
   * which keeps equal instances' hashes equal.
   */
  override def hashCode(): Int = _root_.scala.runtime.ScalaRunTime._hashCode(this)

  override def toString(): String = _root_.scala.runtime.ScalaRunTime._toString(this)

  override def productArity: Int = 2

  override def productElement(n: Int): Any = n match {
    case 0 => this.category
    case 1 => this.message
    // Only indices 0 and 1 are valid, matching productArity of 2.
    case _ => throw new IndexOutOfBoundsException(n.toString)
  }

  override def productPrefix: String = "LogEntry"
}
