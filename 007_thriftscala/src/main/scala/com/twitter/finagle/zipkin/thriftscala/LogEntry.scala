/*
 * Defines a Thrift struct holding two optional strings, `category` (id 1) and `message` (id 2),
 * and the codec that reads and writes it. Decoding is either eager, building an `Immutable` from a
 * plain `TProtocol`, or lazy for a `LazyTProtocol`, where `LazyImmutable` keeps byte offsets and
 * decodes each string only on first access. Field ids the struct does not know are kept as raw
 * `TFieldBlob` passthrough entries and written back after the known fields, so they survive a
 * decode and re-encode. Instances are read-only: `setField`, `unsetField`, `copy` and the builder
 * always return new `Immutable` values.
 */
package com.twitter.finagle.zipkin.thriftscala

import com.twitter.io.Buf
import com.twitter.scrooge.{
InvalidFieldsException,
LazyTProtocol,
StructBuilder,
StructBuilderFactory,
TFieldBlob,
ThriftStruct,
ThriftStructCodec3,
ThriftStructField,
ThriftStructFieldInfo,
ThriftStructMetaData,
ValidatingThriftStruct,
ValidatingThriftStructCodec3
}
import org.apache.thrift.protocol._
import org.apache.thrift.transport.TMemoryBuffer
import scala.collection.immutable.{Map => ImmutableMap}
import scala.collection.mutable.Builder
import scala.reflect.{ClassTag, classTag}

object LogEntry extends ValidatingThriftStructCodec3[LogEntry] with StructBuilderFactory[LogEntry] with java.io.Serializable {
  /**
   * Shared empty map handed to every decoded instance that carried no unknown fields, so a map is
   * built only when one is needed.
   */
  val NoPassthroughFields = ImmutableMap.empty[Short, TFieldBlob]
  val Struct = new TStruct("LogEntry")
  /**
   * Ids 1 and 2 must stay in step with the `case 1`/`case 2` branches in both decoders and in
   * `getFieldBlob`, `setField`, `unsetField` and `productElement`.
   */
  val CategoryField = new TField("category", TType.STRING, 1)
  val CategoryFieldManifest = implicitly[Manifest[String]]
  val MessageField = new TField("message", TType.STRING, 2)
  val MessageFieldManifest = implicitly[Manifest[String]]

  /**
   * Field information in declaration order.
   */
  lazy val fieldInfos: scala.List[ThriftStructFieldInfo] = scala.List(
    new ThriftStructFieldInfo(
      CategoryField,
      false,
      false,
      CategoryFieldManifest,
      _root_.scala.None,
      _root_.scala.None,
      ImmutableMap.empty[String, String],
      ImmutableMap.empty[String, String],
      None,
      None
    ),
    new ThriftStructFieldInfo(
      MessageField,
      false,
      false,
      MessageFieldManifest,
      _root_.scala.None,
      _root_.scala.None,
      ImmutableMap.empty[String, String],
      ImmutableMap.empty[String, String],
      None,
      None
    )
  )

  lazy val structAnnotations: ImmutableMap[String, String] =
    ImmutableMap.empty[String, String]

  /**
   * Order here fixes the builder's slot indices: slot 0 holds `category` and slot 1 holds
   * `message`, as read back in `LogEntryStructBuilder.build`.
   */
  private val fieldTypes: IndexedSeq[ClassTag[_]] = IndexedSeq[ClassTag[_]](
    classTag[String],
    classTag[String]
  )

  /**
   * Accessors used by the metadata to read a field reflectively; each `getValue` casts the string
   * to the caller's `R` without a check.
   */
  private[this] val structFields: Seq[ThriftStructField[LogEntry]] = Seq(
    new ThriftStructField[LogEntry](
      CategoryField,
      _root_.scala.Some(CategoryFieldManifest),
      classOf[LogEntry]) {
        override def getValue[R](struct: LogEntry): R = struct.category.asInstanceOf[R]
    },
    new ThriftStructField[LogEntry](
      MessageField,
      _root_.scala.Some(MessageFieldManifest),
      classOf[LogEntry]) {
        override def getValue[R](struct: LogEntry): R = struct.message.asInstanceOf[R]
    }
  )

  /**
   * Lazy so that it is built only on first use, after `fieldInfos` and `structFields` are in
   * place.
   */
  override lazy val metaData: ThriftStructMetaData[LogEntry] =
    ThriftStructMetaData[LogEntry](this, structFields, fieldInfos, Seq(), structAnnotations)

  /**
   * Checks that all required fields are non-null.
   */
  def validate(_item: LogEntry): _root_.scala.Unit = {
  }

  import com.twitter.scrooge.validation.Issue

  /**
   * Runs `validateField` on each field in declaration order and returns all issues found as an
   * immutable list, which is empty when none are reported.
   */
  def validateNewInstance(item: LogEntry): scala.Seq[Issue] = {
    val buf = scala.collection.mutable.ListBuffer.empty[Issue]
    buf ++= validateField(item.category)
    buf ++= validateField(item.message)
    buf.toList
  }

  /**
   * `fieldInfos(0)` and `fieldInfos(1)` rely on declaration order, so the annotations passed for
   * each field must come from its own entry.
   */
  def validateInstanceValue(item: LogEntry): Set[com.twitter.scrooge.thrift_validation.ThriftValidationViolation] =
    validateFieldValue("category", item.category, fieldInfos(0).fieldAnnotations, None) ++
      validateFieldValue("message", item.message, fieldInfos(1).fieldAnnotations, None)

  /**
   * Keeps both known values but drops every passthrough entry. For example, an entry decoded with
   * an unknown field 5 comes back without field 5, so a later `write` does not emit it.
   */
  def withoutPassthroughFields(original: LogEntry): LogEntry =
    new Immutable(
      category =
        {
          val field = original.category
          field
        },
      message =
        {
          val field = original.message
          field
        }
    )

  /**
   * With no instance to fall back on, `build()` throws unless both slots have been set to non-null
   * values.
   */
  def newBuilder(): StructBuilder[LogEntry] = new LogEntryStructBuilder(None, fieldTypes)

  override def encode(_item: LogEntry, _oproto: TProtocol): _root_.scala.Unit = {
    _item.write(_oproto)
  }

  /**
   * Makes a single pass over the struct and stores only where each string starts, not its decoded
   * value. An offset of -1 means the field was absent. `_start_offset` is taken before
   * `readStructBegin`, so the saved range spans the whole encoded struct.
   */
  private[this] def lazyDecode(_iprot: LazyTProtocol): LogEntry = {

    var _done = false

    var categoryOffset: Int = -1
    var messageOffset: Int = -1

    // Left null until the first unknown field appears, so the common case allocates no builder and
    // ends up sharing `NoPassthroughFields`.
    var _passthroughFields: Builder[(Short, TFieldBlob), ImmutableMap[Short, TFieldBlob]] = null

    val _start_offset = _iprot.offset

    _iprot.readStructBegin()
    // Reads fields until the STOP marker. If a known id appears twice, the later offset overwrites
    // the earlier one.
    while (!_done) {
      val _field = _iprot.readFieldBegin()
      if (_field.`type` == TType.STOP) {
        _done = true
      } else {
        _field.id match {
          case 1 =>
            _field.`type` match {
              case TType.STRING => {
                // Records the string's position and moves the protocol past it without decoding,
                // so an unread field costs no string allocation.
                categoryOffset = _iprot.offsetSkipString
              }
              case _actualType =>
                val _expectedType = TType.STRING
                // A known id carrying the wrong wire type aborts the whole decode, rather than
                // skipping the field or storing it as passthrough.
                throw new TProtocolException(
                  "Received wrong type for field 'category' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
            }
          case 2 =>
            _field.`type` match {
              case TType.STRING => {
                messageOffset = _iprot.offsetSkipString
              }
              case _actualType =>
                val _expectedType = TType.STRING
                throw new TProtocolException(
                  "Received wrong type for field 'message' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
            }
          case _ =>
            if (_passthroughFields == null)
              _passthroughFields = ImmutableMap.newBuilder[Short, TFieldBlob]
            // Captures the unknown field's raw value so that `write` can emit it again unchanged.
            _passthroughFields += (_field.id -> TFieldBlob.read(_field, _iprot))
        }
        _iprot.readFieldEnd()
      }
    }
    _iprot.readStructEnd()

    // The end offset is read after `readStructEnd`, so `_buf` between the start and end offsets
    // holds exactly this struct's bytes, which `LazyImmutable.write` can copy back out.
    new LazyImmutable(
      _iprot,
      _iprot.buffer,
      _start_offset,
      _iprot.offset,
      categoryOffset,
      messageOffset,
      if (_passthroughFields == null)
        NoPassthroughFields
      else
        _passthroughFields.result()
    )
  }

  /**
   * Picks the lazy path only when the protocol is a `LazyTProtocol`; any other protocol decodes
   * every string at once.
   */
  override def decode(_iprot: TProtocol): LogEntry =
    _iprot match {
      case i: LazyTProtocol => lazyDecode(i)
      case _ => eagerDecode(_iprot)
    }

  /**
   * A field missing from the input stays null, matching the lazy path's -1 offset. As in the lazy
   * path, a repeated known id keeps its last value.
   */
  private[thriftscala] def eagerDecode(_iprot: TProtocol): LogEntry = {
    var category: String = null
    var message: String = null
    var _passthroughFields: Builder[(Short, TFieldBlob), ImmutableMap[Short, TFieldBlob]] = null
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
              case TType.STRING =>
                category = readCategoryValue(_iprot)
              case _actualType =>
                val _expectedType = TType.STRING
                throw new TProtocolException(
                  "Received wrong type for field 'category' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
            }
          case 2 =>
            _field.`type` match {
              case TType.STRING =>
                message = readMessageValue(_iprot)
              case _actualType =>
                val _expectedType = TType.STRING
                throw new TProtocolException(
                  "Received wrong type for field 'message' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
            }
          case _ =>
            if (_passthroughFields == null)
              _passthroughFields = ImmutableMap.newBuilder[Short, TFieldBlob]
            _passthroughFields += (_field.id -> TFieldBlob.read(_field, _iprot))
        }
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

  /**
   * Builds an instance with no passthrough fields; either argument may be null, which marks that
   * field as unset.
   */
  def apply(
    category: String,
    message: String
  ): LogEntry =
    new Immutable(
      category,
      message
    )

  /**
   * Always returns `Some`, even when one or both fields are null.
   */
  def unapply(_item: LogEntry): _root_.scala.Option[(String, String)] =
    _root_.scala.Some(_item.toTuple)

  @inline private[thriftscala] def readCategoryValue(_iprot: TProtocol): String =
    _iprot.readString()

  /**
   * Writes the field header, then the value, then the field end; the caller skips this call
   * entirely for a null value.
   */
  @inline private def writeCategoryField(category_item: String, _oprot: TProtocol): _root_.scala.Unit = {
    _oprot.writeFieldBegin(CategoryField)
    writeCategoryValue(category_item, _oprot)
    _oprot.writeFieldEnd()
  }

  @inline private def writeCategoryValue(category_item: String, _oprot: TProtocol): _root_.scala.Unit = {
    _oprot.writeString(category_item)
  }

  @inline private[thriftscala] def readMessageValue(_iprot: TProtocol): String =
    _iprot.readString()

  @inline private def writeMessageField(message_item: String, _oprot: TProtocol): _root_.scala.Unit = {
    _oprot.writeFieldBegin(MessageField)
    writeMessageValue(message_item, _oprot)
    _oprot.writeFieldEnd()
  }

  @inline private def writeMessageValue(message_item: String, _oprot: TProtocol): _root_.scala.Unit = {
    _oprot.writeString(message_item)
  }

  /**
   * Codec for the `Immutable` class; it delegates decoding and metadata to the companion, so both
   * decode the same way.
   */
  object Immutable extends ThriftStructCodec3[LogEntry] with java.io.Serializable {
    override def encode(_item: LogEntry, _oproto: TProtocol): _root_.scala.Unit = {
      _item.write(_oproto)
    }
    override def decode(_iprot: TProtocol): LogEntry = LogEntry.decode(_iprot)
    override lazy val metaData: ThriftStructMetaData[LogEntry] = LogEntry.metaData
  }

  /**
   * The default read-only implementation of LogEntry.  You typically should not need to
   * directly reference this class; instead, use the LogEntry.apply method to construct
   * new instances.
   */
  class Immutable(
      val category: String,
      val message: String,
      override val _passthroughFields: ImmutableMap[Short, TFieldBlob])
    extends LogEntry {
    /**
     * Convenience constructor for instances with no passthrough fields.
     */
    def this(
      category: String,
      message: String
    ) = this(
      category,
      message,
      ImmutableMap.empty
    )
  }

  /**
   * This is another Immutable, this however keeps strings as lazy values that are lazily decoded from the backing
   * array byte on read.
   */
  private[this] class LazyImmutable(
      _proto: LazyTProtocol,
      _buf: Array[Byte],
      _start_offset: Int,
      _end_offset: Int,
      categoryOffset: Int,
      messageOffset: Int,
      override val _passthroughFields: ImmutableMap[Short, TFieldBlob])
    extends LogEntry {

    /**
     * On a lazy protocol the original bytes, passthrough fields included, are copied out verbatim
     * without re-encoding. On any other protocol the trait's `write` re-encodes, which forces both
     * lazy strings to decode.
     */
    override def write(_oprot: TProtocol): Unit = {
      _oprot match {
        case i: LazyTProtocol => i.writeRaw(_buf, _start_offset, _end_offset - _start_offset)
        case _ => super.write(_oprot)
      }
    }

    /**
     * Decoded at most once, on first access; a -1 offset yields null, just as an absent field does
     * on the eager path.
     */
    lazy val category: String =
      if (categoryOffset == -1)
        null
      else {
        _proto.decodeString(_buf, categoryOffset)
      }
    lazy val message: String =
      if (messageOffset == -1)
        null
      else {
        _proto.decodeString(_buf, messageOffset)
      }

    /**
     * Override the super hash code to make it a lazy val rather than def, so it is
     * computed only once. Instances of this class are only created by deserialization,
     * so their contents do not change.
     */
    override lazy val hashCode = super.hashCode
  }

  /**
   * This Proxy trait allows you to extend the LogEntry trait with additional state or
   * behavior and implement the read-only methods from LogEntry using an underlying
   * instance.
   */
  trait Proxy extends LogEntry {
    /**
     * Subclasses supply the wrapped instance; every read-only accessor, passthrough fields
     * included, forwards to it.
     */
    protected def _underlying_LogEntry: LogEntry
    override def category: String = _underlying_LogEntry.category
    override def message: String = _underlying_LogEntry.message
    override def _passthroughFields = _underlying_LogEntry._passthroughFields
  }
}

/**
 * Common interface for both implementations. Equality, hashing and `toString` are defined through
 * the two-element product view, so an `Immutable` and a `LazyImmutable` holding the same values
 * compare equal.
 */
trait LogEntry
  extends ThriftStruct
  with _root_.scala.Product2[String, String]
  with ValidatingThriftStruct[LogEntry]
  with java.io.Serializable
{
  import LogEntry._

  def category: String
  def message: String

  /**
   * Empty unless an implementation overrides it with fields captured during decode or added by
   * `setField`.
   */
  def _passthroughFields: ImmutableMap[Short, TFieldBlob] = ImmutableMap.empty

  def _1 = category
  def _2 = message

  /**
   * Either element of the tuple may be null when that field is unset.
   */
  def toTuple: (String, String) = (
    category,
    message
  )

  /**
   * Gets a field value encoded as a binary blob using TCompactProtocol.  If the specified field
   * is present in the passthrough map, that value is returned.  Otherwise, if the specified field
   * is known and set, then the field is serialized and returned.
   */
  def getFieldBlob(_fieldId: Short): _root_.scala.Option[TFieldBlob] = {
    // Lazy so that the buffer and protocol are created only when a known, set field has to be
    // encoded.
    lazy val _buff = new TMemoryBuffer(32)
    lazy val _oprot = new TCompactProtocol(_buff)
    _passthroughFields.get(_fieldId) match {
      // A passthrough entry with the requested id is returned as it is and takes precedence over
      // the known field with that id.
      case blob: _root_.scala.Some[TFieldBlob] => blob
      case _root_.scala.None => {
        val _fieldOpt: _root_.scala.Option[TField] =
          _fieldId match {
            case 1 =>
              // A null value counts as unset, so the result is `None` and nothing is encoded.
              if (category ne null) {
                writeCategoryValue(category, _oprot)
                _root_.scala.Some(LogEntry.CategoryField)
              } else {
                _root_.scala.None
              }
            case 2 =>
              if (message ne null) {
                writeMessageValue(message, _oprot)
                _root_.scala.Some(LogEntry.MessageField)
              } else {
                _root_.scala.None
              }
            case _ => _root_.scala.None
          }
        _fieldOpt match {
          case _root_.scala.Some(_field) =>
            // The blob pairs the known field's header with the bytes just written to `_buff` by
            // the compact protocol.
            _root_.scala.Some(TFieldBlob(_field, Buf.ByteArray.Owned(_buff.getArray)))
          case _root_.scala.None =>
            _root_.scala.None
        }
      }
    }
  }

  /**
   * Collects TCompactProtocol-encoded field values according to `getFieldBlob` into a map.
   */
  def getFieldBlobs(ids: TraversableOnce[Short]): ImmutableMap[Short, TFieldBlob] =
    (ids flatMap { id => getFieldBlob(id) map { id -> _ } }).toMap

  /**
   * Sets a field using a TCompactProtocol-encoded binary blob.  If the field is a known
   * field, the blob is decoded and the resulting typed value is used in the returned copy.
   * If the field is not known, the blob is placed into the passthrough fields
   * structure, where it can be accessed by `getFieldBlob`
   */
  def setField(_blob: TFieldBlob): LogEntry = {
    // Starts from the current values, so only the field named by the blob changes in the returned
    // copy.
    var category: String = this.category
    var message: String = this.message
    var _passthroughFields = this._passthroughFields
    _blob.id match {
      case 1 =>
        // Decodes the blob's bytes as a string for `category` and leaves passthrough untouched.
        // For an unknown id such as 7, the blob is added to the passthrough map and replaces any
        // earlier entry with id 7.
        category = readCategoryValue(_blob.read)
      case 2 =>
        message = readMessageValue(_blob.read)
      case _ =>
        _passthroughFields += (_blob.id -> _blob)
    }
    new Immutable(
      category,
      message,
      _passthroughFields
    )
  }

  /**
   * If the specified field is known, it is set to null.  The field id is also removed
   * from the passthroughFields map, if present.
   */
  def unsetField(_fieldId: Short): LogEntry = {
    // Known ids become null. Every id, known or not, is also removed from the passthrough map, so
    // `unsetField(9)` drops a stored field 9.
    var category: String = this.category
    var message: String = this.message

    _fieldId match {
      case 1 =>
        category = null
      case 2 =>
        message = null
      case _ =>
    }
    new Immutable(
      category,
      message,
      _passthroughFields - _fieldId
    )
  }

  def unsetCategory: LogEntry = unsetField(1)
  def unsetMessage: LogEntry = unsetField(2)

  /**
   * Writes the known fields in id order, skipping null ones, then every passthrough blob in the
   * map's iteration order, and finally the STOP marker. `validate` runs first, but with no
   * required fields it checks nothing.
   */
  override def write(_oprot: TProtocol): _root_.scala.Unit = {
    LogEntry.validate(this)
    _oprot.writeStructBegin(Struct)
    if (category ne null) writeCategoryField(category, _oprot)
    if (message ne null) writeMessageField(message, _oprot)
    if (_passthroughFields.nonEmpty) {
      _passthroughFields.values.foreach { _.write(_oprot) }
    }
    _oprot.writeFieldStop()
    _oprot.writeStructEnd()
  }

  /**
   * Any argument left out keeps the current value; passing null for a string unsets that field in
   * the copy.
   */
  def copy(
    category: String = this.category,
    message: String = this.message,
    _passthroughFields: ImmutableMap[Short, TFieldBlob] = this._passthroughFields
  ): LogEntry =
    new Immutable(
      category,
      message,
      _passthroughFields
    )

  override def canEqual(other: Any): Boolean = other.isInstanceOf[LogEntry]

  /**
   * Compares the two product elements in order and then the passthrough maps, so two entries that
   * differ only in unknown fields are not equal.
   */
  private def _equals(x: LogEntry, y: LogEntry): Boolean =
      x.productArity == y.productArity &&
      x.productIterator.sameElements(y.productIterator) &&
      x._passthroughFields == y._passthroughFields

  override def equals(other: Any): Boolean =
    canEqual(other) &&
      _equals(this, other.asInstanceOf[LogEntry])

  /**
   * The hash is taken over the product prefix and elements only, so passthrough fields do not
   * affect it; entries that are equal therefore still hash alike.
   */
  override def hashCode(): Int = _root_.scala.runtime.ScalaRunTime._hashCode(this)

  override def toString(): String = _root_.scala.runtime.ScalaRunTime._toString(this)


  override def productArity: Int = 2

  /**
   * Index 0 is `category` and index 1 is `message`, matching `productArity` of 2; any other index
   * throws.
   */
  override def productElement(n: Int): Any = n match {
    case 0 => this.category
    case 1 => this.message
    case _ => throw new IndexOutOfBoundsException(n.toString())
  }

  override def productPrefix: String = "LogEntry"

  def _codec: ValidatingThriftStructCodec3[LogEntry] = LogEntry

  /**
   * Seeds the builder with this instance, so `build()` falls back to this instance's values for
   * any slot left unset.
   */
  def newBuilder(): StructBuilder[LogEntry] = new LogEntryStructBuilder(Some(this), fieldTypes)
}

/**
 * The empty set passed to `StructBuilder` reflects that this struct has no fields with default
 * values.
 */
private[thriftscala] class LogEntryStructBuilder(instance: Option[LogEntry], fieldTypes: IndexedSeq[ClassTag[_]])
  extends StructBuilder[LogEntry](fieldTypes, Set.empty) {

  /**
   * Builds through `LogEntry.apply`, so the result never carries passthrough fields, even when it
   * starts from an instance that had some.
   */
  def build(): LogEntry = {
    instance match {
      // Null slots fall back to the instance's values, so a field cannot be cleared to null
      // through the builder.
      case _root_.scala.Some(i) =>
        LogEntry(
          if (fieldArray(0) == null) i.category else fieldArray(0).asInstanceOf[String],
          if (fieldArray(1) == null) i.message else fieldArray(1).asInstanceOf[String]
        )
      // With no instance, any unset slot fails the build. For example, setting only slot 0
      // (`category`) leaves slot 1 null and throws `InvalidFieldsException`.
      case _root_.scala.None if fieldArray.contains(null) =>
        throw new InvalidFieldsException(structBuildError("LogEntry"))
      case _root_.scala.None =>
        LogEntry(
          fieldArray(0).asInstanceOf[String], // category
          fieldArray(1).asInstanceOf[String] // message
        )
    }
  }
}
