/*
 * Defines the Thrift struct LogEntry, which has two string fields: category (id 1) and message (id
 * 2). decodeInternal handles decoding in one of two ways. If the protocol is a LazyTProtocol, it
 * records buffer offsets and builds a LazyImmutable that decodes each string on first access and
 * can write its original bytes back unchanged. Otherwise it reads the strings at once into an
 * Immutable. Field ids it does not know are kept as passthrough blobs and written back after the
 * known fields. The update methods (setField, unsetField, copy) and LogEntryStructBuilder all
 * return new Immutable instances instead of changing the current one.
 */
package com.twitter.finagle.thrift.scribe.thriftscala

import com.twitter.io.Buf
import com.twitter.scrooge.{
  TFieldBlob,
  LazyTProtocol,
  ThriftStruct,
  ThriftStructCodec3,
  ThriftStructFieldInfo,
  ThriftStructMetaData,
  ValidatingThriftStruct,
  ValidatingThriftStructCodec3,
  ThriftStructField,
  StructBuilderFactory,
  StructBuilder,
  InvalidFieldsException
}
import com.twitter.scrooge.internal.TProtocols
import com.twitter.scrooge.thrift_validation.ThriftValidationViolation
import org.apache.thrift.protocol._
import org.apache.thrift.transport.TMemoryBuffer
import scala.collection.immutable
import scala.collection.mutable.Builder
import scala.reflect.{ClassTag, classTag}

object LogEntry extends ValidatingThriftStructCodec3[LogEntry] with StructBuilderFactory[LogEntry] with scala.Serializable {
  val Struct = new TStruct("LogEntry")
  val CategoryField = new TField("category", TType.STRING, 1)
  val CategoryFieldManifest = manifest[String]
  val MessageField = new TField("message", TType.STRING, 2)
  val MessageFieldManifest = manifest[String]

  /**
   * The list order matters: index 0 is category and index 1 is message. validateInstanceValue
   * looks up annotations by these positions, and fieldTypes uses the same order.
   */
  lazy val fieldInfos: scala.List[ThriftStructFieldInfo] = scala.List(
    new ThriftStructFieldInfo(
      CategoryField,
      false,
      false,
      CategoryFieldManifest,
      _root_.scala.None,
      _root_.scala.None,
      Map.empty,
      Map.empty,
      _root_.scala.None,
      _root_.scala.Option("empty")
    ),
    new ThriftStructFieldInfo(
      MessageField,
      false,
      false,
      MessageFieldManifest,
      _root_.scala.None,
      _root_.scala.None,
      Map.empty,
      Map.empty,
      _root_.scala.None,
      _root_.scala.Option("empty")
    )
  )

  /**
   * Derived from fieldInfos and passed to every builder this file creates, so the builder knows
   * which field slots may hold an explicit null.
   */
  lazy val nullableIndices: Set[Int] = StructBuilder.nullableIndices(fieldInfos)

  val structAnnotations: immutable.Map[String, String] = immutable.Map.empty[String, String]

  /**
   * Class tags for the builder's field slots, in the same index order as fieldInfos (0 = category,
   * 1 = message).
   */
  private val fieldTypes: IndexedSeq[ClassTag[_]] = IndexedSeq[ClassTag[_]](
    classTag[String],
    classTag[String]
  )

  // Only needed to build the metadata below
  private[this] val structFields: Seq[ThriftStructField[LogEntry]] = Seq[ThriftStructField[LogEntry]](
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

  override lazy val metaData: ThriftStructMetaData[LogEntry] =
    ThriftStructMetaData(this, structFields, fieldInfos, Nil, structAnnotations)

  def apply(
    category: String,
    message: String
  ): LogEntry = new Immutable(
    category,
    message
  )

  /**
   * Always returns Some, so the pattern LogEntry(c, m) matches any instance, including one whose
   * fields are null.
   */
  def unapply(_item: LogEntry): _root_.scala.Option[scala.Tuple2[String, String]] = _root_.scala.Some(_item.toTuple)

  /**
   * Contains no checks. write calls this first, so write never rejects an instance on validation
   * grounds.
   */
  def validate(_item: LogEntry): _root_.scala.Unit = {
  }

  /**
   * Gathers issues from each field in declaration order. The result is empty when validateField
   * reports nothing for either value.
   */
  def validateNewInstance(item: LogEntry): scala.Seq[com.twitter.scrooge.validation.Issue] = {
    val buf = scala.collection.mutable.ListBuffer.empty[com.twitter.scrooge.validation.Issue]
    buf ++= validateField(item.category)
    buf ++= validateField(item.message)
    buf.toList
  }

  /**
   * Annotations are read by position 0 and 1, so reordering fieldInfos would pair a field with the
   * wrong annotations. Duplicate violations collapse into a single entry because the result is a
   * Set.
   */
  def validateInstanceValue(item: LogEntry): Set[ThriftValidationViolation] = {
    val violations = scala.collection.mutable.Set.empty[ThriftValidationViolation]
    violations ++= validateFieldValue("category", item.category, fieldInfos.apply(0).fieldAnnotations, _root_.scala.None)
    violations ++= validateFieldValue("message", item.message, fieldInfos.apply(1).fieldAnnotations, _root_.scala.None)
    violations.toSet
  }

  /**
   * Coerce to a new instance without any passthrough fields.
   */
  def withoutPassthroughFields(original: LogEntry): LogEntry =
    // The two-argument constructor supplies an empty passthrough map; that is how unknown fields
    // are dropped here.
    new Immutable(
      category = original.category,
      message = original.message
    )

  /**
   * Built once, on first use. Both fields hold the literal "empty" rather than null, so write
   * emits both of them.
   */
  lazy val unsafeEmpty: LogEntry = {
    val category: String = "empty"
    val message: String = "empty"

    new Immutable(
      category,
      message,
      TProtocols.NoPassthroughFields
    )
  }

  /**
   * No base instance is given, so build() throws unless both fields were set on the builder.
   */
  def newBuilder(): StructBuilder[LogEntry] = new LogEntryStructBuilder(_root_.scala.None, fieldTypes, nullableIndices)

  override def encode(_item: LogEntry, _oproto: TProtocol): _root_.scala.Unit = {
    _item.write(_oproto)
  }

  /**
   * The lazy path is taken only when the protocol is a LazyTProtocol. Any other protocol reads the
   * strings eagerly.
   */
  override def decode(_iprot: TProtocol): LogEntry =
    if (_iprot.isInstanceOf[LazyTProtocol])
      decodeInternal(_iprot, true)
    else
      decodeInternal(_iprot, false)

  /**
   * Forces eager reading even on a LazyTProtocol. The result is a plain Immutable that does not
   * hold on to the input buffer.
   */
  private[thriftscala] def eagerDecode(_iprot: TProtocol): LogEntry =
    decodeInternal(_iprot, false)

  private[this] def decodeInternal(_iprot: TProtocol, lazily: Boolean): LogEntry = {
    // An offset of -1 or a null value means the field was absent. LazyImmutable turns -1 back into
    // null, so a missing field reads as null on both paths.
    var categoryOffset: Int = -1
    var category: String = null
    var messageOffset: Int = -1
    var message: String = null
    // Stays null until the first unknown field arrives, so structs that carry only fields 1 and 2
    // never allocate a map builder.
    var _passthroughFields: Builder[(Short, TFieldBlob), immutable.Map[Short, TFieldBlob]] = null
    var _done = false
    // Captured before readStructBegin, so the raw span kept by LazyImmutable covers the whole
    // encoded struct.
    val _start_offset = if (lazily) _iprot.asInstanceOf[LazyTProtocol].offset else -1

    _iprot.readStructBegin()
    while (!_done) {
      val _field = _iprot.readFieldBegin()
      // A STOP field ends the loop without a matching readFieldEnd call.
      if (_field.`type` == TType.STOP) {
        _done = true
      } else {
        _field.id match {
          case 1 =>
            // Checks that the wire type for id 1 is STRING before reading it as a string.
            TProtocols.validateFieldType(TType.STRING, _field.`type`, "category")
            if (lazily) {
              // Records where the string starts and moves past it without decoding it.
              categoryOffset = _iprot.asInstanceOf[LazyTProtocol].offsetSkipString
            } else {
              category = _iprot.readString()
            }
          case 2 =>
            TProtocols.validateFieldType(TType.STRING, _field.`type`, "message")
            if (lazily) {
              messageOffset = _iprot.asInstanceOf[LazyTProtocol].offsetSkipString
            } else {
              message = _iprot.readString()
            }
          case _ =>
            // Any other id is captured as a raw blob keyed by its id, so it can be written back
            // unchanged.
            _passthroughFields = TProtocols.readPassthroughField(_iprot, _field, _passthroughFields)
        }
        _iprot.readFieldEnd()
      }
    }
    _iprot.readStructEnd()

    // Example: input with fields 1, 2 and 5 gives a one-entry map for id 5. Input with only fields
    // 1 and 2 gives NoPassthroughFields.
    val _passthroughFieldsResult =
      if (_passthroughFields == null)
        TProtocols.NoPassthroughFields
      else
        _passthroughFields.result()

    if (lazily) {
      val _lazyProt = _iprot.asInstanceOf[LazyTProtocol]
      // The end offset is read after readStructEnd, so the span from start to end includes the
      // closing bytes of the struct.
      new LazyImmutable(
        _lazyProt,
        _lazyProt.buffer,
        _start_offset,
        _lazyProt.offset,
        categoryOffset,
        messageOffset,
        _passthroughFieldsResult
      )
    } else {
  
      new Immutable(
        category,
        message,
        _passthroughFieldsResult
      )
    }
  }

  /**
   * The default read-only implementation of LogEntry.  You typically should not need to
   * directly reference this class; consider using the [[LogEntry]] companion
   * object's `apply` method to construct new instances, or the
   * [[com.twitter.scrooge.ThriftStruct]] companion object's `decode`
   * method for decoding.
   */
  object Immutable extends ThriftStructCodec3[LogEntry] with scala.Serializable {
    /**
     * Delegates to LogEntry for decoding and metadata, so both codecs decode in the same way.
     */
    override def encode(_item: LogEntry, _oproto: TProtocol): _root_.scala.Unit = { _item.write(_oproto) }
    override def decode(_iprot: TProtocol): LogEntry = LogEntry.decode(_iprot)
    override lazy val metaData: ThriftStructMetaData[LogEntry] = LogEntry.metaData
  }

  /**
   * Holds the values as given. Fields may be null after a decode that lacked them, after
   * unsetField, or when a builder sets an explicit null.
   */
  class Immutable(
    val category: String,
    val message: String,
    override val _passthroughFields: immutable.Map[Short, TFieldBlob]
  ) extends LogEntry {
    /**
     * Uses an empty passthrough map.
     */
    def this(
      category: String,
      message: String
    ) = this(
      category,
      message,
      immutable.Map.empty[Short, TFieldBlob]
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
    override val _passthroughFields: immutable.Map[Short, TFieldBlob]
  ) extends LogEntry {
    /**
     * When the target is a LazyTProtocol, the original bytes are copied verbatim: for example,
     * start 10 and end 42 copies 32 bytes, with no validate call and no re-encoding. Any other
     * protocol goes through the trait's field-by-field write, which forces the lazy strings to
     * decode.
     */
    override def write(_oprot: TProtocol): _root_.scala.Unit = {
      _oprot match {
        case i: LazyTProtocol => i.writeRaw(_buf, _start_offset, _end_offset - _start_offset)
        case _ => super.write(_oprot)
      }
    }

    /**
     * Decoded on first access and cached. The instance keeps a reference to _buf, so the whole
     * input array stays reachable for as long as the instance does.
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
     * Override the super hash code to make it a lazy val rather than def.
     *
     * Instances of this class are only built from serialized data, so the
     * hash code cannot change once computed and can be cached.
     */
    override lazy val hashCode: Int = super.hashCode
  }
}

trait LogEntry
  extends ThriftStruct
  with scala.Product2[String, String]
  with ValidatingThriftStruct[LogEntry]
  with java.io.Serializable
{
  import LogEntry._

  def category: String
  def message: String

  /**
   * The default is empty. Both Immutable and LazyImmutable override it with the map decoded or
   * passed in.
   */
  def _passthroughFields: immutable.Map[Short, TFieldBlob] = immutable.Map.empty
  def _1: String = category
  def _2: String = message

  def toTuple: scala.Tuple2[String, String] = scala.Tuple2[String, String](
    category,
    message
  )

  /**
   * Gets a field value encoded as a binary blob using TCompactProtocol.  If the specified field
   * is present in the passthrough map, that value is returned.  Otherwise, if the specified field
   * is known and not empty, it is serialized and returned.
   */
  def getFieldBlob(_fieldId: Short): _root_.scala.Option[TFieldBlob] = {
    // A passthrough entry for the id takes precedence over the known field of the same id.
    val passedthroughValue = _passthroughFields.get(_fieldId)
    if (passedthroughValue.isDefined) {
      passedthroughValue
    } else {
      // Only the string value (length prefix and bytes) is encoded here. The TField header is
      // carried separately inside the TFieldBlob.
      val _buff = new TMemoryBuffer(32)
      val _oprot = new TCompactProtocol(_buff)

      val _fieldOpt: _root_.scala.Option[TField] =
        _fieldId match {
          case 1 =>
            // A null field gives None, so getFieldBlob(1) returns None when category is unset.
            if (category ne null) {
              _oprot.writeString(category)
              _root_.scala.Some(LogEntry.CategoryField)
            } else _root_.scala.None
          case 2 =>
            if (message ne null) {
              _oprot.writeString(message)
              _root_.scala.Some(LogEntry.MessageField)
            } else _root_.scala.None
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
  def getFieldBlobs(ids: TraversableOnce[Short]): immutable.Map[Short, TFieldBlob] =
    (ids flatMap { id => getFieldBlob(id) map { fieldBlob => (id, fieldBlob) } }).toMap

  /**
   * Sets a field using a TCompactProtocol-encoded binary blob.  If the field
   * is a known field, the blob is decoded and the field is set to the decoded value.
   * If the field is unknown, it is placed in the passthrough fields structure, which is
   * accessible via the `_passthroughFields` method
   */
  def setField(_blob: TFieldBlob): LogEntry = {
    // Starts from the current values, so only the targeted field changes and the passthrough
    // entries are carried over.
    var category: String = this.category
    var message: String = this.message
    var _passthroughFields = this._passthroughFields
    // The blob's bytes are read as a single string for ids 1 and 2.
    val _iprot = _blob.read
    _blob.id match {
      case 1 =>
        category = _iprot.readString()
      case 2 =>
        message = _iprot.readString()
      // An unknown id is added to the map, replacing any existing entry for that id.
      case _ => _passthroughFields += ((_blob.id, _blob))
    }
    new Immutable(
      category,
      message,
      _passthroughFields
    )
  }

  /**
   * Returns a copy with the specified field set to null and removed
   * from the passthrough fields.
   */
  def unsetField(_fieldId: Short): LogEntry = {
    var category: String = this.category
    var message: String = this.message

    // Setting a field to null makes write omit it. The passthrough entry is removed in every case:
    // unsetField(7) keeps both strings and only drops passthrough id 7.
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

  /**
   * Returns a copy with the specified fields set to null and removed
   * from the passthrough fields.
   */
  def unsetFields(_fieldIds: Set[Short]): LogEntry = {

    // Example: unsetFields(Set(1, 9)) nulls category, keeps message, and removes passthrough id 9.
    new Immutable(
      if (_fieldIds(1)) null else this.category,
      if (_fieldIds(2)) null else this.message,
      _passthroughFields -- _fieldIds
    )
  }

  def unsetCategory: LogEntry = unsetField(1)
  def unsetMessage: LogEntry = unsetField(2)

  override def write(_oprot: TProtocol): _root_.scala.Unit = {
    // validate runs before any bytes are written, followed by the known fields in id order and
    // then the passthrough map.
    LogEntry.validate(this)
    _oprot.writeStructBegin(Struct)
    // A null field is left out of the output, so decoding that output yields null again.
    if (category ne null) {
      _oprot.writeFieldBegin(CategoryField)
      _oprot.writeString(category)
      _oprot.writeFieldEnd()
    }
    if (message ne null) {
      _oprot.writeFieldBegin(MessageField)
      _oprot.writeString(message)
      _oprot.writeFieldEnd()
    }
    TProtocols.finishWritingStruct(_oprot, _passthroughFields)
  }

  /**
   * Passthrough fields are kept unless a replacement map is passed in.
   */
  def copy(
    category: String = this.category,
    message: String = this.message,
    _passthroughFields: immutable.Map[Short, TFieldBlob] = this._passthroughFields
  ): LogEntry =
    new Immutable(
      category,
      message,
      _passthroughFields
    )

  override def canEqual(other: Any): Boolean = other.isInstanceOf[LogEntry]

  /**
   * Compares category and message through productIterator, then compares the passthrough maps. For
   * a LazyImmutable this forces both strings to decode. Because canEqual accepts any LogEntry, an
   * Immutable and a LazyImmutable with the same contents are equal.
   */
  private[this] def _equals(other: LogEntry): Boolean =
    (this eq other) || (
      this.productArity == other.productArity &&
        this.productIterator.sameElements(other.productIterator) &&
        this._passthroughFields == other._passthroughFields
    )

  override def equals(other: Any): Boolean =
    canEqual(other) && _equals(other.asInstanceOf[LogEntry])

  /**
   * Uses productPrefix and the two field values but not the passthrough map. Objects that are
   * equal still share a hash code.
   */
  override def hashCode(): Int = {
    _root_.scala.runtime.ScalaRunTime._hashCode(this)
  }

  override def toString(): String = _root_.scala.runtime.ScalaRunTime._toString(this)

  override def productPrefix: String = "LogEntry"

  def _codec: ValidatingThriftStructCodec3[LogEntry] = LogEntry

  /**
   * Seeds the builder with this instance, so any slot left unset keeps this instance's value.
   */
  def newBuilder(): StructBuilder[LogEntry] =
    new LogEntryStructBuilder(Some(this), LogEntry.fieldTypes, LogEntry.nullableIndices)
}

private[thriftscala] class LogEntryStructBuilder(instance: Option[LogEntry], fieldTypes: IndexedSeq[ClassTag[_]], nullableIndices: Set[Int]) extends StructBuilder[LogEntry](fieldTypes, nullableIndices) {
  /**
   * With a base instance, null slots inherit the base values, and unwrapExplicitNull lets a slot
   * that was deliberately set to null come out as null. Without a base instance, any null slot
   * throws. In both branches LogEntry.apply is used, so the result carries no passthrough fields.
   */
  def build(): LogEntry = {
    val _fieldArray = fieldArray

    if (instance.isDefined) {
      val instanceValue = instance.get
      LogEntry(
        if (_fieldArray(0) != null) StructBuilder.unwrapExplicitNull(_fieldArray(0)).asInstanceOf[String] else instanceValue.category,
        if (_fieldArray(1) != null) StructBuilder.unwrapExplicitNull(_fieldArray(1)).asInstanceOf[String] else instanceValue.message
      )
    } else {
      if (_fieldArray.contains(null)) throw new InvalidFieldsException(structBuildError("LogEntry"))
      LogEntry(
        StructBuilder.unwrapExplicitNull(_fieldArray(0)).asInstanceOf[String],
        StructBuilder.unwrapExplicitNull(_fieldArray(1)).asInstanceOf[String]
      )
    }
  }
}
