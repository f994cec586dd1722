package i2.dedup.streaming.thrift

import com.twitter.io.Buf
import com.twitter.scrooge.{HasThriftStructCodec3, LazyTProtocol, TFieldBlob, ThriftStruct, ThriftStructCodec3, ThriftStructFieldInfo, ThriftStructMetaData}
import org.apache.thrift.protocol._
import org.apache.thrift.transport.TMemoryBuffer
import scala.collection.immutable.{Map => immutable$Map}
import scala.collection.mutable.Builder
import scala.collection.Map


/**
 * Companion codec; each decode, encode and construction path in this file goes through it, and the
 * trait's _codec points back here.
 */
object S3DataFilesComponentStatus extends ThriftStructCodec3[S3DataFilesComponentStatus] with Serializable {
  /**
   * One shared empty map, used whenever a decode meets no unknown fields, so that no builder is
   * allocated in that case.
   */
  val NoPassthroughFields = immutable$Map.empty[Short, TFieldBlob]
  val Struct = new TStruct("S3DataFilesComponentStatus")
  /**
   * Wire descriptors: ids 1 to 4 here must agree with the id cases in both decode loops,
   * getFieldBlob, setField, unsetField and productElement; current is STRING and the other three
   * are I32.
   */
  val CurrentField = new TField("current", TType.STRING, 1)
  /**
   * Type manifests paired with each descriptor; fieldInfos uses them to describe the field types.
   */
  val CurrentFieldManifest = implicitly[Manifest[String]]
  val PercentageField = new TField("percentage", TType.I32, 2)
  val PercentageFieldManifest = implicitly[Manifest[Int]]
  val DoneField = new TField("done", TType.I32, 3)
  val DoneFieldManifest = implicitly[Manifest[Int]]
  val TodoField = new TField("todo", TType.I32, 4)
  val TodoFieldManifest = implicitly[Manifest[Int]]
  /**
   * Field information in declaration order.
   */
  lazy val fieldInfos: scala.List[ThriftStructFieldInfo] = scala.List[ThriftStructFieldInfo](
    new ThriftStructFieldInfo(
      CurrentField,
      false,
      true,
      CurrentFieldManifest,
      _root_.scala.None,
      _root_.scala.None,
      immutable$Map.empty[String, String],
      immutable$Map.empty[String, String],
      _root_.scala.None, None
    ),
    new ThriftStructFieldInfo(
      PercentageField,
      false,
      true,
      PercentageFieldManifest,
      _root_.scala.None,
      _root_.scala.None,
      immutable$Map.empty[String, String],
      immutable$Map.empty[String, String],
      _root_.scala.None, None
    ),
    new ThriftStructFieldInfo(
      DoneField,
      false,
      true,
      DoneFieldManifest,
      _root_.scala.None,
      _root_.scala.None,
      immutable$Map.empty[String, String],
      immutable$Map.empty[String, String],
      _root_.scala.None, None
    ),
    new ThriftStructFieldInfo(
      TodoField,
      false,
      true,
      TodoFieldManifest,
      _root_.scala.None,
      _root_.scala.None,
      immutable$Map.empty[String, String],
      immutable$Map.empty[String, String],
      _root_.scala.None, None
    )
  )

  /**
   * The struct carries no annotations, so this is always the empty map.
   */
  lazy val structAnnotations: immutable$Map[String, String] =
    immutable$Map.empty[String, String]

  /**
   * Only current can be null, since the other fields are primitive Ints; write calls this first,
   * so any instance whose current is null (for example after unsetCurrent) fails to serialize with
   * this exception.
   */
  def validate(_item: S3DataFilesComponentStatus) {
    if (_item.current == null) throw new TProtocolException("Required field current cannot be null")
  }

  /**
   * Rebuilds the same four values in an Immutable whose passthrough map is empty (the
   * four-argument constructor), dropping any unknown fields kept from decoding.
   */
  def withoutPassthroughFields(original: S3DataFilesComponentStatus): S3DataFilesComponentStatus =
    new Immutable(
      current = original.current,
      percentage = original.percentage,
      done = original.done,
      todo = original.todo
    )

  /**
   * Delegates to the instance's own write, so a LazyImmutable can take its raw-copy path.
   */
  override def encode(_item: S3DataFilesComponentStatus, _oproto: TProtocol) { _item.write(_oproto) }

  /**
   * Single pass over the struct's fields that reads the three Ints at once but only records where
   * the current string sits, so its characters are decoded later and only if asked for.
   */
  private[this] def lazyDecode(_iprot: LazyTProtocol): S3DataFilesComponentStatus = {

    // -1 means the string has not been seen; after the required-field checks below it is always a
    // real offset when LazyImmutable is built.
    var currentOffset: Int = -1
    var _got_current = false
    var percentage: Int = 0
    var _got_percentage = false
    var done: Int = 0
    var _got_done = false
    var todo: Int = 0
    var _got_todo = false
    // Left null until the first unknown field id shows up, so the common case allocates nothing.
    var _passthroughFields: Builder[(Short, TFieldBlob), immutable$Map[Short, TFieldBlob]] = null
    var _done = false
    // Start of this struct in the buffer; together with the offset after readStructEnd it marks
    // the exact byte span that LazyImmutable.write can copy back out.
    val _start_offset = _iprot.offset

    _iprot.readStructBegin()
    while (!_done) {
      val _field = _iprot.readFieldBegin()
      // A STOP field ends the struct; the fields before it may arrive in any order.
      if (_field.`type` == TType.STOP) {
        _done = true
      } else {
        _field.id match {
          case 1 => { // current
            _field.`type` match {
              case TType.STRING => {
                // Stores the string's position and moves past it without decoding it; if the field
                // appears twice, the later offset wins.
                currentOffset = _iprot.offsetSkipString
                _got_current = true
              }
              // A known id with the wrong wire type is a hard error rather than being skipped or
              // kept as passthrough.
              case _actualType => {
                val _expectedType = TType.STRING
                throw new TProtocolException(
                  "Received wrong type for field 'current' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
              }
            }
          }
          case 2 => { // percentage
            _field.`type` match {
              case TType.I32 => {
                // If field 2 repeats, the last value read is the one kept; the same holds for
                // fields 3 and 4.
                percentage = readPercentageValue(_iprot)
                _got_percentage = true
              }
              case _actualType => {
                val _expectedType = TType.I32
                throw new TProtocolException(
                  "Received wrong type for field 'percentage' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
              }
            }
          }
          case 3 => { // done
            _field.`type` match {
              case TType.I32 => {
                done = readDoneValue(_iprot)
                _got_done = true
              }
              case _actualType => {
                val _expectedType = TType.I32
                throw new TProtocolException(
                  "Received wrong type for field 'done' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
              }
            }
          }
          case 4 => { // todo
            _field.`type` match {
              case TType.I32 => {
                todo = readTodoValue(_iprot)
                _got_todo = true
              }
              case _actualType => {
                val _expectedType = TType.I32
                throw new TProtocolException(
                  "Received wrong type for field 'todo' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
              }
            }
          }
          // Any id outside 1 to 4 is read whole into a TFieldBlob; a repeated unknown id replaces
          // the earlier blob in the map.
          case _ => {
            if (_passthroughFields == null)
              _passthroughFields = immutable$Map.newBuilder[Short, TFieldBlob]
            _passthroughFields += (_field.id -> TFieldBlob.read(_field, _iprot))
          }
        }
        _iprot.readFieldEnd()
      }
    }
    _iprot.readStructEnd()

    // Presence is checked only after STOP, so field order on the wire does not matter, but a
    // struct missing any of the four fields is rejected.
    if (!_got_current)
      throw new TProtocolException("Required field 'current' was not found in serialized data for struct S3DataFilesComponentStatus")
    if (!_got_percentage)
      throw new TProtocolException("Required field 'percentage' was not found in serialized data for struct S3DataFilesComponentStatus")
    if (!_got_done)
      throw new TProtocolException("Required field 'done' was not found in serialized data for struct S3DataFilesComponentStatus")
    if (!_got_todo)
      throw new TProtocolException("Required field 'todo' was not found in serialized data for struct S3DataFilesComponentStatus")
    // Hands over the protocol and its backing array with the start and end offsets, so the
    // instance can decode current later and re-emit its exact bytes.
    new LazyImmutable(
      _iprot,
      _iprot.buffer,
      _start_offset,
      _iprot.offset,
      currentOffset,
      percentage,
      done,
      todo,
      if (_passthroughFields == null)
        NoPassthroughFields
      else
        _passthroughFields.result()
    )
  }

  /**
   * Picks the lazy path only when the protocol is a LazyTProtocol; every other protocol gets a
   * fully decoded Immutable.
   */
  override def decode(_iprot: TProtocol): S3DataFilesComponentStatus =
    _iprot match {
      case i: LazyTProtocol => lazyDecode(i)
      case _ => eagerDecode(_iprot)
    }

  /**
   * Same loop and rules as lazyDecode, but the current string is read in full right away, so the
   * result keeps no reference to the protocol or buffer.
   */
  private[thrift] def eagerDecode(_iprot: TProtocol): S3DataFilesComponentStatus = {
    var current: String = null
    var _got_current = false
    var percentage: Int = 0
    var _got_percentage = false
    var done: Int = 0
    var _got_done = false
    var todo: Int = 0
    var _got_todo = false
    var _passthroughFields: Builder[(Short, TFieldBlob), immutable$Map[Short, TFieldBlob]] = null
    var _done = false

    _iprot.readStructBegin()
    while (!_done) {
      val _field = _iprot.readFieldBegin()
      if (_field.`type` == TType.STOP) {
        _done = true
      } else {
        _field.id match {
          case 1 => { // current
            _field.`type` match {
              case TType.STRING => {
                // Unlike the lazy path, the string value itself is read here.
                current = readCurrentValue(_iprot)
                _got_current = true
              }
              case _actualType => {
                val _expectedType = TType.STRING
                throw new TProtocolException(
                  "Received wrong type for field 'current' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
              }
            }
          }
          case 2 => { // percentage
            _field.`type` match {
              case TType.I32 => {
                percentage = readPercentageValue(_iprot)
                _got_percentage = true
              }
              case _actualType => {
                val _expectedType = TType.I32
                throw new TProtocolException(
                  "Received wrong type for field 'percentage' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
              }
            }
          }
          case 3 => { // done
            _field.`type` match {
              case TType.I32 => {
                done = readDoneValue(_iprot)
                _got_done = true
              }
              case _actualType => {
                val _expectedType = TType.I32
                throw new TProtocolException(
                  "Received wrong type for field 'done' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
              }
            }
          }
          case 4 => { // todo
            _field.`type` match {
              case TType.I32 => {
                todo = readTodoValue(_iprot)
                _got_todo = true
              }
              case _actualType => {
                val _expectedType = TType.I32
                throw new TProtocolException(
                  "Received wrong type for field 'todo' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
              }
            }
          }
          case _ => {
            if (_passthroughFields == null)
              _passthroughFields = immutable$Map.newBuilder[Short, TFieldBlob]
            _passthroughFields += (_field.id -> TFieldBlob.read(_field, _iprot))
          }
        }
        _iprot.readFieldEnd()
      }
    }
    _iprot.readStructEnd()

    if (!_got_current)
      throw new TProtocolException("Required field 'current' was not found in serialized data for struct S3DataFilesComponentStatus")
    if (!_got_percentage)
      throw new TProtocolException("Required field 'percentage' was not found in serialized data for struct S3DataFilesComponentStatus")
    if (!_got_done)
      throw new TProtocolException("Required field 'done' was not found in serialized data for struct S3DataFilesComponentStatus")
    if (!_got_todo)
      throw new TProtocolException("Required field 'todo' was not found in serialized data for struct S3DataFilesComponentStatus")
    // The passthrough map is empty unless unknown ids were met; for example a struct with ids 1 to
    // 4 plus id 7 yields an Immutable whose passthrough map holds only key 7.
    new Immutable(
      current,
      percentage,
      done,
      todo,
      if (_passthroughFields == null)
        NoPassthroughFields
      else
        _passthroughFields.result()
    )
  }

  /**
   * Builds an Immutable with no passthrough fields; no null check runs here, so a null current is
   * only caught later, when write calls validate.
   */
  def apply(
    current: String,
    percentage: Int,
    done: Int,
    todo: Int
  ): S3DataFilesComponentStatus =
    new Immutable(
      current,
      percentage,
      done,
      todo
    )

  /**
   * Always succeeds and returns the four fields in declaration order, which lets instances be
   * matched like a four-field case class.
   */
  def unapply(_item: S3DataFilesComponentStatus): _root_.scala.Option[scala.Tuple4[String, Int, Int, Int]] = _root_.scala.Some(_item.toTuple)


  /**
   * Per-field helpers: each write...Field wraps the bare write...Value in field begin and end
   * markers, while getFieldBlob uses only the value writers and setField uses the readers.
   */
  @inline private[thrift] def readCurrentValue(_iprot: TProtocol): String = {
    _iprot.readString()
  }

  /**
   * Writes the field header with id 1 and type STRING, then the value, then the field end marker.
   */
  @inline private def writeCurrentField(current_item: String, _oprot: TProtocol) {
    _oprot.writeFieldBegin(CurrentField)
    writeCurrentValue(current_item, _oprot)
    _oprot.writeFieldEnd()
  }

  @inline private def writeCurrentValue(current_item: String, _oprot: TProtocol) {
    _oprot.writeString(current_item)
  }

  @inline private[thrift] def readPercentageValue(_iprot: TProtocol): Int = {
    _iprot.readI32()
  }

  /**
   * Writes the header for id 2, then the 32-bit value.
   */
  @inline private def writePercentageField(percentage_item: Int, _oprot: TProtocol) {
    _oprot.writeFieldBegin(PercentageField)
    writePercentageValue(percentage_item, _oprot)
    _oprot.writeFieldEnd()
  }

  @inline private def writePercentageValue(percentage_item: Int, _oprot: TProtocol) {
    _oprot.writeI32(percentage_item)
  }

  @inline private[thrift] def readDoneValue(_iprot: TProtocol): Int = {
    _iprot.readI32()
  }

  /**
   * Field 3 follows the same header, value and end sequence as field 2.
   */
  @inline private def writeDoneField(done_item: Int, _oprot: TProtocol) {
    _oprot.writeFieldBegin(DoneField)
    writeDoneValue(done_item, _oprot)
    _oprot.writeFieldEnd()
  }

  @inline private def writeDoneValue(done_item: Int, _oprot: TProtocol) {
    _oprot.writeI32(done_item)
  }

  @inline private[thrift] def readTodoValue(_iprot: TProtocol): Int = {
    _iprot.readI32()
  }

  /**
   * Field 4 follows the same sequence.
   */
  @inline private def writeTodoField(todo_item: Int, _oprot: TProtocol) {
    _oprot.writeFieldBegin(TodoField)
    writeTodoValue(todo_item, _oprot)
    _oprot.writeFieldEnd()
  }

  @inline private def writeTodoValue(todo_item: Int, _oprot: TProtocol) {
    _oprot.writeI32(todo_item)
  }


  /**
   * Lets Immutable serve as a codec too, with every call delegated to the companion, so both
   * decode through the same lazy or eager choice.
   */
  object Immutable extends ThriftStructCodec3[S3DataFilesComponentStatus] with Serializable {
    override def encode(_item: S3DataFilesComponentStatus, _oproto: TProtocol) { _item.write(_oproto) }
    override def decode(_iprot: TProtocol): S3DataFilesComponentStatus = S3DataFilesComponentStatus.decode(_iprot)
    override lazy val metaData: ThriftStructMetaData[S3DataFilesComponentStatus] = S3DataFilesComponentStatus.metaData
  }

  /**
   * The default read-only implementation of S3DataFilesComponentStatus.  You typically should not need to
   * directly reference this class; instead, use the S3DataFilesComponentStatus.apply method to construct
   * new instances.
   */
  class Immutable(
      val current: String,
      val percentage: Int,
      val done: Int,
      val todo: Int,
      override val _passthroughFields: immutable$Map[Short, TFieldBlob])
    extends S3DataFilesComponentStatus {
    /**
     * Convenience constructor that starts with an empty passthrough map; apply,
     * withoutPassthroughFields and setField rely on it or on the five-argument form.
     */
    def this(
      current: String,
      percentage: Int,
      done: Int,
      todo: Int
    ) = this(
      current,
      percentage,
      done,
      todo,
      Map.empty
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
      currentOffset: Int,
      val percentage: Int,
      val done: Int,
      val todo: Int,
      override val _passthroughFields: immutable$Map[Short, TFieldBlob])
    extends S3DataFilesComponentStatus {

    /**
     * Re-emits the original bytes untouched when the target is also a LazyTProtocol, which keeps
     * passthrough fields and skips re-encoding; any other protocol gets a normal field-by-field
     * write with validation.
     */
    override def write(_oprot: TProtocol) {
      _oprot match {
        // Length is the end offset minus the start offset, for example 120 - 40 = 80 bytes copied
        // from the buffer.
        case i: LazyTProtocol => i.writeRaw(_buf, _start_offset, _end_offset - _start_offset)
        case _ => super.write(_oprot)
      }
    }

    /**
     * Decoded from the kept buffer on first access and then cached; the buffer must not change
     * after decoding, or this would read different bytes.
     */
    lazy val current: String =
      if (currentOffset == -1)
        null
      else {
        _proto.decodeString(_buf, currentOffset)
      }

    /**
     * Caches the hash code as a lazy val. Instances of this private class are only
     * built from decoded data, so the values it is computed from do not change.
     */
    override lazy val hashCode = super.hashCode
  }

  /**
   * This Proxy trait allows you to extend the S3DataFilesComponentStatus trait with additional state or
   * behavior and implement the read-only methods from S3DataFilesComponentStatus using an underlying
   * instance.
   */
  trait Proxy extends S3DataFilesComponentStatus {
    /**
     * Implementers supply this instance; each accessor below forwards to it, including the
     * passthrough map.
     */
    protected def _underlying_S3DataFilesComponentStatus: S3DataFilesComponentStatus
    override def current: String = _underlying_S3DataFilesComponentStatus.current
    override def percentage: Int = _underlying_S3DataFilesComponentStatus.percentage
    override def done: Int = _underlying_S3DataFilesComponentStatus.done
    override def todo: Int = _underlying_S3DataFilesComponentStatus.todo
    override def _passthroughFields = _underlying_S3DataFilesComponentStatus._passthroughFields
  }
}

/**
 * Shared behavior for every variant: tuple and product views, field-blob access, update methods
 * that return new Immutable instances, and serialization.
 */
trait S3DataFilesComponentStatus
  extends ThriftStruct
  with scala.Product4[String, Int, Int, Int]
  with HasThriftStructCodec3[S3DataFilesComponentStatus]
  with java.io.Serializable
{
  import S3DataFilesComponentStatus._

  def current: String
  def percentage: Int
  def done: Int
  def todo: Int

  /**
   * Empty by default; Immutable and LazyImmutable override it with what decoding or copying
   * supplied.
   */
  def _passthroughFields: immutable$Map[Short, TFieldBlob] = immutable$Map.empty

  /**
   * Product4 accessors in declaration order, matching productElement indices 0 to 3.
   */
  def _1 = current
  def _2 = percentage
  def _3 = done
  def _4 = todo

  /**
   * Same order as unapply and the product view, so all three agree.
   */
  def toTuple: _root_.scala.Tuple4[String, Int, Int, Int] = {
    (
      current,
      percentage,
      done,
      todo
    )
  }


  /**
   * Gets a field value encoded as a binary blob using TCompactProtocol.  If the specified field
   * is present in the passthrough map, that value is returned.  Otherwise, if the specified field
   * is known and set, then the field is serialized and returned.
   */
  def getFieldBlob(_fieldId: Short): _root_.scala.Option[TFieldBlob] = {
    // The buffer and compact protocol are lazy, so they are only created when a known field
    // actually has to be serialized.
    lazy val _buff = new TMemoryBuffer(32)
    lazy val _oprot = new TCompactProtocol(_buff)
    // A passthrough entry for the id takes priority over any known field with that id.
    _passthroughFields.get(_fieldId) match {
      case blob: _root_.scala.Some[TFieldBlob] => blob
      case _root_.scala.None => {
        val _fieldOpt: _root_.scala.Option[TField] =
          _fieldId match {
            case 1 =>
              // A null current yields None instead of a blob; the three Int fields always produce
              // one.
              if (current ne null) {
                writeCurrentValue(current, _oprot)
                _root_.scala.Some(S3DataFilesComponentStatus.CurrentField)
              }
              else {
                _root_.scala.None
              }
            case 2 =>
              writePercentageValue(percentage, _oprot)
              _root_.scala.Some(S3DataFilesComponentStatus.PercentageField)
            case 3 =>
              writeDoneValue(done, _oprot)
              _root_.scala.Some(S3DataFilesComponentStatus.DoneField)
            case 4 =>
              writeTodoValue(todo, _oprot)
              _root_.scala.Some(S3DataFilesComponentStatus.TodoField)
            case _ => _root_.scala.None
          }
        _fieldOpt match {
          case _root_.scala.Some(_field) =>
            // Wraps the buffer's bytes as a blob tagged with the field's descriptor; ids outside 1
            // to 4 that are also absent from the passthrough map give None.
            _root_.scala.Some(TFieldBlob(_field, Buf.ByteArray.Owned(_buff.getArray())))
          case _root_.scala.None =>
            _root_.scala.None
        }
      }
    }
  }

  /**
   * Collects TCompactProtocol-encoded field values according to `getFieldBlob` into a map.
   */
  def getFieldBlobs(ids: TraversableOnce[Short]): immutable$Map[Short, TFieldBlob] =
    (ids flatMap { id => getFieldBlob(id) map { id -> _ } }).toMap

  /**
   * Sets a field using a TCompactProtocol-encoded binary blob.  If the field is a known
   * field, the blob is decoded and the resulting value is set to the correct ordinal field.
   * Otherwise, the value is added to the "passthrough" fields, which are serialized with the
   * object, but largely opaque to the Scrooge object.
   */
  def setField(_blob: TFieldBlob): S3DataFilesComponentStatus = {
    // Starts from this instance's current values and replaces just the one the blob's id names,
    // leaving this instance unchanged.
    var current: String = this.current
    var percentage: Int = this.percentage
    var done: Int = this.done
    var todo: Int = this.todo
    var _passthroughFields = this._passthroughFields
    _blob.id match {
      case 1 =>
        // Decodes the blob with the same reader the decoders use, so a blob of the wrong wire type
        // fails in the protocol read.
        current = readCurrentValue(_blob.read)
      case 2 =>
        percentage = readPercentageValue(_blob.read)
      case 3 =>
        done = readDoneValue(_blob.read)
      case 4 =>
        todo = readTodoValue(_blob.read)
      // An unknown id is added to, or replaces, the entry in the passthrough map instead of being
      // decoded.
      case _ => _passthroughFields += (_blob.id -> _blob)
    }
    new Immutable(
      current,
      percentage,
      done,
      todo,
      _passthroughFields
    )
  }

  /**
   * If the specified field is known, it is reverted to its default value.  In any case the
   * field id is removed from the passthroughFields map, if present.
   */
  def unsetField(_fieldId: Short): S3DataFilesComponentStatus = {
    // Resets one known field to its default: null for current, 0 for the Ints; an unknown id
    // leaves all four fields unchanged.
    var current: String = this.current
    var percentage: Int = this.percentage
    var done: Int = this.done
    var todo: Int = this.todo

    _fieldId match {
      case 1 =>
        // Resetting current to null means a later write of the result throws in validate.
        current = null
      case 2 =>
        percentage = 0
      case 3 =>
        done = 0
      case 4 =>
        todo = 0
      case _ =>
    }
    // The id is removed from the passthrough map in every case, so unsetting an unknown id drops
    // its blob.
    new Immutable(
      current,
      percentage,
      done,
      todo,
      _passthroughFields - _fieldId
    )
  }

  /**
   * Unsets the current field.  After unsetting, 'current' will return its default value.
   */
  def unsetCurrent: S3DataFilesComponentStatus = unsetField(1)

  /**
   * Sets percentage to 0, which is still written as a present field; for Ints the default cannot
   * be told apart from a real 0.
   */
  def unsetPercentage: S3DataFilesComponentStatus = unsetField(2)

  def unsetDone: S3DataFilesComponentStatus = unsetField(3)

  def unsetTodo: S3DataFilesComponentStatus = unsetField(4)


  /**
   * Validates first, then writes the known fields in id order, any passthrough blobs after them,
   * and finally the STOP marker that ends the decode loops.
   */
  override def write(_oprot: TProtocol) {
    S3DataFilesComponentStatus.validate(this)
    _oprot.writeStructBegin(Struct)
    // Skipped when current is null; validate has already thrown in that case, so the check is
    // never what omits the field.
    if (current ne null) writeCurrentField(current, _oprot)
    writePercentageField(percentage, _oprot)
    writeDoneField(done, _oprot)
    writeTodoField(todo, _oprot)
    // Passthrough blobs go out after the known fields, in the map's iteration order.
    if (_passthroughFields.nonEmpty) {
      _passthroughFields.values.foreach { _.write(_oprot) }
    }
    _oprot.writeFieldStop()
    _oprot.writeStructEnd()
  }

  /**
   * Any argument left out keeps this instance's value, including the passthrough map; the result
   * is always a fresh Immutable, even when copying a LazyImmutable.
   */
  def copy(
    current: String = this.current,
    percentage: Int = this.percentage,
    done: Int = this.done,
    todo: Int = this.todo,
    _passthroughFields: immutable$Map[Short, TFieldBlob] = this._passthroughFields
  ): S3DataFilesComponentStatus =
    new Immutable(
      current,
      percentage,
      done,
      todo,
      _passthroughFields
    )

  override def canEqual(other: Any): Boolean = other.isInstanceOf[S3DataFilesComponentStatus]

  /**
   * Compares the four fields position by position through the product view, so Immutable and
   * LazyImmutable holding the same values compare equal.
   */
  private def _equals(x: S3DataFilesComponentStatus, y: S3DataFilesComponentStatus): Boolean =
      x.productArity == y.productArity &&
      x.productIterator.sameElements(y.productIterator)

  /**
   * Also requires equal passthrough maps, so two records with the same four fields but different
   * unknown fields are not equal.
   */
  override def equals(other: Any): Boolean =
    canEqual(other) &&
      _equals(this, other.asInstanceOf[S3DataFilesComponentStatus]) &&
      _passthroughFields == other.asInstanceOf[S3DataFilesComponentStatus]._passthroughFields

  /**
   * Computed from the product elements only; records that differ only in passthrough fields hash
   * alike, which stays consistent with equals.
   */
  override def hashCode: Int = _root_.scala.runtime.ScalaRunTime._hashCode(this)

  override def toString: String = _root_.scala.runtime.ScalaRunTime._toString(this)


  override def productArity: Int = 4

  /**
   * Indices run 0 to 3 in declaration order; any other index, such as 4, throws
   * IndexOutOfBoundsException with message "4".
   */
  override def productElement(n: Int): Any = n match {
    case 0 => this.current
    case 1 => this.percentage
    case 2 => this.done
    case 3 => this.todo
    case _ => throw new IndexOutOfBoundsException(n.toString())
  }

  override def productPrefix: String = "S3DataFilesComponentStatus"

  /**
   * Points every instance back at the companion codec, whatever its concrete class.
   */
  def _codec: ThriftStructCodec3[S3DataFilesComponentStatus] = S3DataFilesComponentStatus
}
