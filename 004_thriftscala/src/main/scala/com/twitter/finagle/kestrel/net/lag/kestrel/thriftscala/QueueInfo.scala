/*
 * Defines a Thrift struct for a queue's state, holding an optional binary head item and six
 * numeric counters, together with the codec that moves it to and from a TProtocol. Reading goes
 * through QueueInfo.decode, which walks the fields until STOP, fills locals and builds an
 * Immutable. Writing goes through the trait's write, which the companion's encode calls. Field ids
 * not known here are kept as raw TFieldBlob values in _passthroughFields, so they survive a decode
 * and re-encode. The modifiers setField, unsetField and copy return a new Immutable and leave the
 * receiver unchanged, and Proxy lets another class forward every accessor to a wrapped instance.
 */
package com.twitter.finagle.kestrel.net.lag.kestrel.thriftscala

import com.twitter.scrooge.{
  TFieldBlob, ThriftStruct, ThriftStructCodec3, ThriftStructFieldInfo}
import java.nio.ByteBuffer
import java.util.Arrays
import org.apache.thrift.protocol._
import org.apache.thrift.transport.TMemoryBuffer
import scala.collection.mutable.Builder

object QueueInfo extends ThriftStructCodec3[QueueInfo] with Serializable {
  /**
   * Shared empty map given to decoded instances that carried no unknown fields, so decode need not
   * build one.
   */
  private val NoPassthroughFields = Map.empty[Short, TFieldBlob]
  /**
   * Struct descriptor that write passes to writeStructBegin before the fields.
   */
  val Struct = new TStruct("QueueInfo")
  /**
   * Each TField pairs a name with the Thrift type and id that decode matches on and write emits.
   * The ids run 1 to 7 and must stay stable, since Thrift peers match fields by id, not by name.
   * The Manifest beside each one records the field's Scala type for fieldInfos.
   */
  val HeadItemField = new TField("head_item", TType.STRING, 1)
  val HeadItemFieldManifest = implicitly[Manifest[ByteBuffer]]
  val ItemsField = new TField("items", TType.I64, 2)
  val ItemsFieldManifest = implicitly[Manifest[Long]]
  val BytesField = new TField("bytes", TType.I64, 3)
  val BytesFieldManifest = implicitly[Manifest[Long]]
  val JournalBytesField = new TField("journal_bytes", TType.I64, 4)
  val JournalBytesFieldManifest = implicitly[Manifest[Long]]
  val AgeField = new TField("age", TType.I64, 5)
  val AgeFieldManifest = implicitly[Manifest[Long]]
  val WaitersField = new TField("waiters", TType.I32, 6)
  val WaitersFieldManifest = implicitly[Manifest[Int]]
  val OpenTransactionsField = new TField("open_transactions", TType.I32, 7)
  val OpenTransactionsFieldManifest = implicitly[Manifest[Int]]

  /**
   * Field information in declaration order.
   */
  lazy val fieldInfos: scala.List[ThriftStructFieldInfo] = scala.List[ThriftStructFieldInfo](
    new ThriftStructFieldInfo(
      HeadItemField,
      true,
      HeadItemFieldManifest,
      None,
      None,
      Map.empty,
      Map.empty
    ),
    new ThriftStructFieldInfo(
      ItemsField,
      false,
      ItemsFieldManifest,
      None,
      None,
      Map.empty,
      Map.empty
    ),
    new ThriftStructFieldInfo(
      BytesField,
      false,
      BytesFieldManifest,
      None,
      None,
      Map.empty,
      Map.empty
    ),
    new ThriftStructFieldInfo(
      JournalBytesField,
      false,
      JournalBytesFieldManifest,
      None,
      None,
      Map.empty,
      Map.empty
    ),
    new ThriftStructFieldInfo(
      AgeField,
      false,
      AgeFieldManifest,
      None,
      None,
      Map.empty,
      Map.empty
    ),
    new ThriftStructFieldInfo(
      WaitersField,
      false,
      WaitersFieldManifest,
      None,
      None,
      Map.empty,
      Map.empty
    ),
    new ThriftStructFieldInfo(
      OpenTransactionsField,
      false,
      OpenTransactionsFieldManifest,
      None,
      None,
      Map.empty,
      Map.empty
    )
  )

  lazy val structAnnotations: Map[String, String] =
    Map.empty

  /**
   * Has an empty body, so the call from write adds no checks and throws nothing.
   */
  def validate(_item: QueueInfo) {
  }

  /**
   * Delegates to the instance's own write, so field order and framing are defined in one place.
   */
  override def encode(_item: QueueInfo, _oproto: TProtocol) { _item.write(_oproto) }

  /**
   * Each loop turn reads one field header, and a STOP type ends the loop before readFieldEnd is
   * called. Fields may arrive in any order, and a repeated id overwrites the earlier value. An id
   * absent from the input leaves its local at the starting value (None or 0), and no error is
   * raised.
   */
  override def decode(_iprot: TProtocol): QueueInfo = {
    var headItem: Option[ByteBuffer] = None
    var items: Long = 0L
    var bytes: Long = 0L
    var journalBytes: Long = 0L
    var age: Long = 0L
    var waiters: Int = 0
    var openTransactions: Int = 0
    // Stays null until an unknown id is seen, so structs with only known fields allocate no
    // builder and end up sharing NoPassthroughFields.
    var _passthroughFields: Builder[(Short, TFieldBlob), Map[Short, TFieldBlob]] = null
    var _done = false
    _iprot.readStructBegin()
    while (!_done) {
      val _field = _iprot.readFieldBegin()
      if (_field.`type` == TType.STOP) {
        _done = true
      } else {
        _field.id match {
          // A known id with the wrong wire type aborts the whole decode. For example, field 2 sent
          // as I32 throws a TProtocolException naming 'items' with expected=I64, actual=I32.
          case 1 =>
            _field.`type` match {
              case TType.STRING =>
                headItem = Some(readHeadItemValue(_iprot))
              case _actualType =>
                val _expectedType = TType.STRING
                throw new TProtocolException(
                  "Received wrong type for field 'headItem' (expected=%s, actual=%s).".format(
                    ttypeToHuman(_expectedType),
                    ttypeToHuman(_actualType)
                  )
                )
            }
          case 2 =>
            _field.`type` match {
              case TType.I64 =>
                items = readItemsValue(_iprot)
              case _actualType =>
                val _expectedType = TType.I64
                throw new TProtocolException(
                  "Received wrong type for field 'items' (expected=%s, actual=%s).".format(
                    ttypeToHuman(_expectedType),
                    ttypeToHuman(_actualType)
                  )
                )
            }
          case 3 =>
            _field.`type` match {
              case TType.I64 =>
                bytes = readBytesValue(_iprot)
              case _actualType =>
                val _expectedType = TType.I64
                throw new TProtocolException(
                  "Received wrong type for field 'bytes' (expected=%s, actual=%s).".format(
                    ttypeToHuman(_expectedType),
                    ttypeToHuman(_actualType)
                  )
                )
            }
          case 4 =>
            _field.`type` match {
              case TType.I64 =>
                journalBytes = readJournalBytesValue(_iprot)
              case _actualType =>
                val _expectedType = TType.I64
                throw new TProtocolException(
                  "Received wrong type for field 'journalBytes' (expected=%s, actual=%s).".format(
                    ttypeToHuman(_expectedType),
                    ttypeToHuman(_actualType)
                  )
                )
            }
          case 5 =>
            _field.`type` match {
              case TType.I64 =>
                age = readAgeValue(_iprot)
              case _actualType =>
                val _expectedType = TType.I64
                throw new TProtocolException(
                  "Received wrong type for field 'age' (expected=%s, actual=%s).".format(
                    ttypeToHuman(_expectedType),
                    ttypeToHuman(_actualType)
                  )
                )
            }
          case 6 =>
            _field.`type` match {
              case TType.I32 =>
                waiters = readWaitersValue(_iprot)
              case _actualType =>
                val _expectedType = TType.I32
                throw new TProtocolException(
                  "Received wrong type for field 'waiters' (expected=%s, actual=%s).".format(
                    ttypeToHuman(_expectedType),
                    ttypeToHuman(_actualType)
                  )
                )
            }
          case 7 =>
            _field.`type` match {
              case TType.I32 =>
                openTransactions = readOpenTransactionsValue(_iprot)
              case _actualType =>
                val _expectedType = TType.I32
                throw new TProtocolException(
                  "Received wrong type for field 'openTransactions' (expected=%s, actual=%s).".format(
                    ttypeToHuman(_expectedType),
                    ttypeToHuman(_actualType)
                  )
                )
            }
          // Unknown ids are not skipped but captured whole, header and value, as a TFieldBlob
          // keyed by id. If the same unknown id appears twice, the later blob replaces the earlier
          // one in the resulting map.
          case _ =>
            if (_passthroughFields == null)
              _passthroughFields = Map.newBuilder[Short, TFieldBlob]
            _passthroughFields += (_field.id -> TFieldBlob.read(_field, _iprot))
        }
        // Called after every non-STOP field, including captured ones, so the protocol's field
        // framing stays balanced.
        _iprot.readFieldEnd()
      }
    }
    _iprot.readStructEnd()

    // Uses the eight-argument constructor so the passthrough map carries over, whereas apply goes
    // through the seven-argument one, which supplies an empty map.
    new Immutable(
      headItem,
      items,
      bytes,
      journalBytes,
      age,
      waiters,
      openTransactions,
      if (_passthroughFields == null)
        NoPassthroughFields
      else
        _passthroughFields.result()
    )
  }

  /**
   * Builds a value with no passthrough fields. Only headItem has a default, so all six counters
   * must be given, for example QueueInfo(items = 3, bytes = 40, journalBytes = 40, age = 0,
   * waiters = 0, openTransactions = 0).
   */
  def apply(
    headItem: Option[ByteBuffer] = None,
    items: Long,
    bytes: Long,
    journalBytes: Long,
    age: Long,
    waiters: Int,
    openTransactions: Int
  ): QueueInfo =
    new Immutable(
      headItem,
      items,
      bytes,
      journalBytes,
      age,
      waiters,
      openTransactions
    )

  /**
   * Returns the item itself as the Product7, which works because the trait extends Product7.
   * Patterns then bind _1 to _7, and the passthrough map is not exposed.
   */
  def unapply(_item: QueueInfo): _root_.scala.Option[scala.Product7[Option[ByteBuffer], Long, Long, Long, Long, Int, Int]] = _root_.scala.Some(_item)


  /**
   * Reads the head item's bytes as a ByteBuffer; decode and setField both wrap the result in Some.
   */
  private def readHeadItemValue(_iprot: TProtocol): ByteBuffer = {
    _iprot.readBinary()
  }

  /**
   * Each write...Field helper frames its value with a field header and field end, while the
   * matching write...Value helper emits the bare value. getFieldBlob uses only the bare form
   * because TFieldBlob keeps the TField separately.
   */
  private def writeHeadItemField(headItem_item: ByteBuffer, _oprot: TProtocol) {
    _oprot.writeFieldBegin(HeadItemField)
    writeHeadItemValue(headItem_item, _oprot)
    _oprot.writeFieldEnd()
  }

  private def writeHeadItemValue(headItem_item: ByteBuffer, _oprot: TProtocol) {
    _oprot.writeBinary(headItem_item)
  }

  private def readItemsValue(_iprot: TProtocol): Long = {
    _iprot.readI64()
  }

  private def writeItemsField(items_item: Long, _oprot: TProtocol) {
    _oprot.writeFieldBegin(ItemsField)
    writeItemsValue(items_item, _oprot)
    _oprot.writeFieldEnd()
  }

  private def writeItemsValue(items_item: Long, _oprot: TProtocol) {
    _oprot.writeI64(items_item)
  }

  private def readBytesValue(_iprot: TProtocol): Long = {
    _iprot.readI64()
  }

  private def writeBytesField(bytes_item: Long, _oprot: TProtocol) {
    _oprot.writeFieldBegin(BytesField)
    writeBytesValue(bytes_item, _oprot)
    _oprot.writeFieldEnd()
  }

  private def writeBytesValue(bytes_item: Long, _oprot: TProtocol) {
    _oprot.writeI64(bytes_item)
  }

  private def readJournalBytesValue(_iprot: TProtocol): Long = {
    _iprot.readI64()
  }

  private def writeJournalBytesField(journalBytes_item: Long, _oprot: TProtocol) {
    _oprot.writeFieldBegin(JournalBytesField)
    writeJournalBytesValue(journalBytes_item, _oprot)
    _oprot.writeFieldEnd()
  }

  private def writeJournalBytesValue(journalBytes_item: Long, _oprot: TProtocol) {
    _oprot.writeI64(journalBytes_item)
  }

  private def readAgeValue(_iprot: TProtocol): Long = {
    _iprot.readI64()
  }

  private def writeAgeField(age_item: Long, _oprot: TProtocol) {
    _oprot.writeFieldBegin(AgeField)
    writeAgeValue(age_item, _oprot)
    _oprot.writeFieldEnd()
  }

  private def writeAgeValue(age_item: Long, _oprot: TProtocol) {
    _oprot.writeI64(age_item)
  }

  /**
   * Waiters and open transactions are 32-bit on the wire, unlike the four 64-bit counters, so
   * their values are limited to the Int range.
   */
  private def readWaitersValue(_iprot: TProtocol): Int = {
    _iprot.readI32()
  }

  private def writeWaitersField(waiters_item: Int, _oprot: TProtocol) {
    _oprot.writeFieldBegin(WaitersField)
    writeWaitersValue(waiters_item, _oprot)
    _oprot.writeFieldEnd()
  }

  private def writeWaitersValue(waiters_item: Int, _oprot: TProtocol) {
    _oprot.writeI32(waiters_item)
  }

  private def readOpenTransactionsValue(_iprot: TProtocol): Int = {
    _iprot.readI32()
  }

  private def writeOpenTransactionsField(openTransactions_item: Int, _oprot: TProtocol) {
    _oprot.writeFieldBegin(OpenTransactionsField)
    writeOpenTransactionsValue(openTransactions_item, _oprot)
    _oprot.writeFieldEnd()
  }

  private def writeOpenTransactionsValue(openTransactions_item: Int, _oprot: TProtocol) {
    _oprot.writeI32(openTransactions_item)
  }


  /**
   * Converts TType constants to human-readable output.
   */
  private def ttypeToHuman(byte: Byte) = byte match {
    // Used only to build decode's wrong-type messages; a type byte not listed here prints as
    // UNKNOWN.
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
    case _            => "UNKNOWN"
  }

  /**
   * Codec object for Immutable. Encoding goes through the instance's write and decoding reuses
   * QueueInfo.decode, so it behaves exactly like the QueueInfo companion.
   */
  object Immutable extends ThriftStructCodec3[QueueInfo] with Serializable {
    override def encode(_item: QueueInfo, _oproto: TProtocol) { _item.write(_oproto) }
    override def decode(_iprot: TProtocol): QueueInfo = QueueInfo.decode(_iprot)
  }

  /**
   * The default read-only implementation of QueueInfo.  You typically should not need to
   * directly reference this class; instead, use the QueueInfo.apply method to construct
   * new instances.
   */
  class Immutable(
    val headItem: Option[ByteBuffer],
    val items: Long,
    val bytes: Long,
    val journalBytes: Long,
    val age: Long,
    val waiters: Int,
    val openTransactions: Int,
    override val _passthroughFields: Map[Short, TFieldBlob]
  ) extends QueueInfo {
    /**
     * Secondary constructor for values without unknown fields; it fills _passthroughFields with an
     * empty map.
     */
    def this(
      headItem: Option[ByteBuffer] = None,
      items: Long,
      bytes: Long,
      journalBytes: Long,
      age: Long,
      waiters: Int,
      openTransactions: Int
    ) = this(
      headItem,
      items,
      bytes,
      journalBytes,
      age,
      waiters,
      openTransactions,
      Map.empty
    )
  }

  /**
   * This Proxy trait allows you to extend the QueueInfo trait with additional state or
   * behavior and implement the read-only methods from QueueInfo using an underlying
   * instance.
   */
  trait Proxy extends QueueInfo {
    /**
     * Subclasses supply the wrapped instance. Every accessor below, including _passthroughFields,
     * reads through it on each call rather than keeping a copy.
     */
    protected def _underlying_QueueInfo: QueueInfo
    override def headItem: Option[ByteBuffer] = _underlying_QueueInfo.headItem
    override def items: Long = _underlying_QueueInfo.items
    override def bytes: Long = _underlying_QueueInfo.bytes
    override def journalBytes: Long = _underlying_QueueInfo.journalBytes
    override def age: Long = _underlying_QueueInfo.age
    override def waiters: Int = _underlying_QueueInfo.waiters
    override def openTransactions: Int = _underlying_QueueInfo.openTransactions
    override def _passthroughFields: Map[Short, TFieldBlob] = _underlying_QueueInfo._passthroughFields
  }
}

/**
 * Information about a queue's state.
 */
trait QueueInfo
  extends ThriftStruct
  with scala.Product7[Option[ByteBuffer], Long, Long, Long, Long, Int, Int]
  with java.io.Serializable
{
  import QueueInfo._

  def headItem: Option[ByteBuffer]
  def items: Long
  def bytes: Long
  def journalBytes: Long
  def age: Long
  def waiters: Int
  def openTransactions: Int

  /**
   * Empty by default; Immutable overrides it with the map gathered by decode, setField or copy.
   */
  def _passthroughFields: Map[Short, TFieldBlob] = Map.empty
  /**
   * The _1 to _7 accessors back Product7 and so unapply, in the same order as field ids 1 to 7.
   */
  def _1 = headItem
  def _2 = items
  def _3 = bytes
  def _4 = journalBytes
  def _5 = age
  def _6 = waiters
  def _7 = openTransactions

  /**
   * Gets a field value encoded as a binary blob using TCompactProtocol.  If the specified field
   * is present in the passthrough map, that value is returned.  Otherwise, if the specified field
   * is known and either not optional or set, then the field is serialized and returned.
   */
  def getFieldBlob(_fieldId: Short): Option[TFieldBlob] = {
    // Both are lazy, so no buffer is allocated when the id is found in the passthrough map, is
    // unknown, or names an unset head item. The first write...Value call forces them.
    lazy val _buff = new TMemoryBuffer(32)
    lazy val _oprot = new TCompactProtocol(_buff)
    // Passthrough entries are checked first and returned exactly as stored, without re-encoding.
    _passthroughFields.get(_fieldId) orElse {
      val _fieldOpt: Option[TField] =
        _fieldId match {
          case 1 =>
            // An unset head item yields None rather than an empty blob. The six counters have no
            // unset state, so they always produce a blob.
            if (headItem.isDefined) {
              writeHeadItemValue(headItem.get, _oprot)
              Some(QueueInfo.HeadItemField)
            } else {
              None
            }
          case 2 =>
            writeItemsValue(items, _oprot)
            Some(QueueInfo.ItemsField)
          case 3 =>
            writeBytesValue(bytes, _oprot)
            Some(QueueInfo.BytesField)
          case 4 =>
            writeJournalBytesValue(journalBytes, _oprot)
            Some(QueueInfo.JournalBytesField)
          case 5 =>
            writeAgeValue(age, _oprot)
            Some(QueueInfo.AgeField)
          case 6 =>
            writeWaitersValue(waiters, _oprot)
            Some(QueueInfo.WaitersField)
          case 7 =>
            writeOpenTransactionsValue(openTransactions, _oprot)
            Some(QueueInfo.OpenTransactionsField)
          case _ => None
        }
      _fieldOpt match {
        case Some(_field) =>
          // getArray can return the buffer's whole backing array, which may be longer than what
          // was written, so only the first length bytes are copied. For example, items = 5 under
          // the compact protocol is zigzag-encoded to 10 and written as the single varint byte
          // 0x0A, giving a one-byte blob.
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
   * field, the blob is decoded and the field is set to the decoded value.  If the field
   * is unknown, then the blob will be stored in _passthroughFields.
   */
  def setField(_blob: TFieldBlob): QueueInfo = {
    // Starts from this instance's values and replaces only the one named by the blob id, so the
    // receiver is untouched. Known ids are decoded through _blob.read with the same helpers decode
    // uses; for example, a blob with id 6 holding the compact encoding of 2 sets waiters to 2. Any
    // other id is added to the passthrough map, replacing an existing blob with that id.
    var headItem: Option[ByteBuffer] = this.headItem
    var items: Long = this.items
    var bytes: Long = this.bytes
    var journalBytes: Long = this.journalBytes
    var age: Long = this.age
    var waiters: Int = this.waiters
    var openTransactions: Int = this.openTransactions
    var _passthroughFields = this._passthroughFields
    _blob.id match {
      case 1 =>
        headItem = Some(readHeadItemValue(_blob.read))
      case 2 =>
        items = readItemsValue(_blob.read)
      case 3 =>
        bytes = readBytesValue(_blob.read)
      case 4 =>
        journalBytes = readJournalBytesValue(_blob.read)
      case 5 =>
        age = readAgeValue(_blob.read)
      case 6 =>
        waiters = readWaitersValue(_blob.read)
      case 7 =>
        openTransactions = readOpenTransactionsValue(_blob.read)
      case _ => _passthroughFields += (_blob.id -> _blob)
    }
    new Immutable(
      headItem,
      items,
      bytes,
      journalBytes,
      age,
      waiters,
      openTransactions,
      _passthroughFields
    )
  }

  /**
   * If the specified field is optional, it is set to None.  Otherwise, if the field is
   * known, it is reverted to its default value; if the field is unknown, it is removed
   * from the `passthroughFields` map, if present.
   */
  def unsetField(_fieldId: Short): QueueInfo = {
    // Known ids fall back to the values decode leaves when a field is absent: None for the head
    // item and 0 for the counters. The id is also removed from the passthrough map in every case.
    // So unsetField(9) leaves all seven fields as they were and only drops a stored blob 9,
    // changing nothing if there is none.
    var headItem: Option[ByteBuffer] = this.headItem
    var items: Long = this.items
    var bytes: Long = this.bytes
    var journalBytes: Long = this.journalBytes
    var age: Long = this.age
    var waiters: Int = this.waiters
    var openTransactions: Int = this.openTransactions

    _fieldId match {
      case 1 =>
        headItem = None
      case 2 =>
        items = 0L
      case 3 =>
        bytes = 0L
      case 4 =>
        journalBytes = 0L
      case 5 =>
        age = 0L
      case 6 =>
        waiters = 0
      case 7 =>
        openTransactions = 0
      case _ =>
    }
    new Immutable(
      headItem,
      items,
      bytes,
      journalBytes,
      age,
      waiters,
      openTransactions,
      _passthroughFields - _fieldId
    )
  }

  /**
   * Sets the optional head item to None.
   */
  def unsetHeadItem: QueueInfo = unsetField(1)

  /**
   * For a counter, unsetting means resetting to 0; unsetItems gives items = 0, and write still
   * emits that field.
   */
  def unsetItems: QueueInfo = unsetField(2)

  def unsetBytes: QueueInfo = unsetField(3)

  def unsetJournalBytes: QueueInfo = unsetField(4)

  def unsetAge: QueueInfo = unsetField(5)

  def unsetWaiters: QueueInfo = unsetField(6)

  def unsetOpenTransactions: QueueInfo = unsetField(7)

  /**
   * Known fields are written in id order, with the head item only when defined. Then come the
   * passthrough blobs with their original ids and types, and finally the STOP marker that decode's
   * loop waits for.
   */
  override def write(_oprot: TProtocol) {
    QueueInfo.validate(this)
    _oprot.writeStructBegin(Struct)
    if (headItem.isDefined) writeHeadItemField(headItem.get, _oprot)
    writeItemsField(items, _oprot)
    writeBytesField(bytes, _oprot)
    writeJournalBytesField(journalBytes, _oprot)
    writeAgeField(age, _oprot)
    writeWaitersField(waiters, _oprot)
    writeOpenTransactionsField(openTransactions, _oprot)
    // Writing the passthrough blobs after the known fields means an unknown field read by decode
    // is sent on unchanged; the map's iteration order decides their relative order.
    _passthroughFields.values.foreach { _.write(_oprot) }
    _oprot.writeFieldStop()
    _oprot.writeStructEnd()
  }

  /**
   * Unlike apply, copy keeps this instance's passthrough fields unless a new map is passed, so
   * copy(items = 0) on a decoded value still re-emits its unknown fields.
   */
  def copy(
    headItem: Option[ByteBuffer] = this.headItem,
    items: Long = this.items,
    bytes: Long = this.bytes,
    journalBytes: Long = this.journalBytes,
    age: Long = this.age,
    waiters: Int = this.waiters,
    openTransactions: Int = this.openTransactions,
    _passthroughFields: Map[Short, TFieldBlob] = this._passthroughFields
  ): QueueInfo =
    new Immutable(
      headItem,
      items,
      bytes,
      journalBytes,
      age,
      waiters,
      openTransactions,
      _passthroughFields
    )

  /**
   * Accepts any QueueInfo, so an Immutable and a Proxy over equal contents compare equal.
   */
  override def canEqual(other: Any): Boolean = other.isInstanceOf[QueueInfo]

  /**
   * The product comparison covers only the seven elements, so the passthrough maps are compared
   * separately. headItem compares through ByteBuffer.equals, which looks only at the remaining
   * bytes.
   */
  override def equals(other: Any): Boolean =
    canEqual(other) && productIterator.sameElements(other.asInstanceOf[QueueInfo].productIterator) &&
      _passthroughFields == other.asInstanceOf[QueueInfo]._passthroughFields

  /**
   * Hashes only the seven product elements, not the passthrough map. Values that differ only in
   * passthrough fields are unequal yet share a hash, which equals permits.
   */
  override def hashCode(): Int = _root_.scala.runtime.ScalaRunTime._hashCode(this)

  /**
   * Prints productPrefix followed by the seven elements, for example
   * QueueInfo(None,3,40,40,0,0,0); passthrough fields do not appear.
   */
  override def toString(): String = _root_.scala.runtime.ScalaRunTime._toString(this)


  override def productArity: Int = 7

  /**
   * Indices start at 0 while field ids start at 1, so productElement(0) is headItem (id 1) and
   * productElement(6) is openTransactions (id 7). Any index outside 0 to 6 throws.
   */
  override def productElement(n: Int): Any = n match {
    case 0 => this.headItem
    case 1 => this.items
    case 2 => this.bytes
    case 3 => this.journalBytes
    case 4 => this.age
    case 5 => this.waiters
    case 6 => this.openTransactions
    case _ => throw new IndexOutOfBoundsException(n.toString)
  }

  override def productPrefix: String = "QueueInfo"
}
