/*
 * Defines a Thrift struct of four Int fields with ids 1, 2, 11 and 12, plus the codec that reads
 * it from and writes it to a TProtocol. Reading goes through decode. For a LazyTProtocol it uses
 * lazyDecode, and for any other protocol it uses eagerDecode. Both loop over fields until STOP,
 * require all four known ids, and keep any other id as a passthrough blob. Writing goes through
 * the trait's write, which emits the four fields in id order and then the passthrough blobs, so
 * unknown fields survive a read-write round trip. Instances never change: apply, copy, setField
 * and unsetField each build a new Immutable, while LazyImmutable also keeps its source byte range
 * and Proxy forwards to a wrapped instance.
 */
package i2.dedup.streaming.thrift

import com.twitter.io.Buf
import com.twitter.scrooge.{
  HasThriftStructCodec3, LazyTProtocol, TFieldBlob, ThriftStruct, ThriftStructCodec3,
  ThriftStructFieldInfo, ThriftStructMetaData}
import org.apache.thrift.protocol._
import org.apache.thrift.transport.TMemoryBuffer
import scala.collection.immutable.{Map => immutable$Map}
import scala.collection.mutable.Builder
import scala.collection.Map

/**
 * Codec and factory for the struct; the trait below calls its private read and write helpers
 * through an import.
 */
object RepositoryRepairResult extends ThriftStructCodec3[RepositoryRepairResult] {
  /**
   * Shared empty map that decoders return when no unknown field was read, so the common case
   * builds no map at all.
   */
  val NoPassthroughFields = immutable$Map.empty[Short, TFieldBlob]
  val Struct = new TStruct("RepositoryRepairResult")
  /**
   * Each descriptor holds the field name, the wire type I32 and the field id. The ids 1, 2, 11 and
   * 12 must match the cases in both decoders and in getFieldBlob, setField and unsetField.
   */
  val AllLogfilesCountField = new TField("allLogfilesCount", TType.I32, 1)
  /**
   * Type manifests handed to fieldInfos, one per field.
   */
  val AllLogfilesCountFieldManifest = implicitly[Manifest[Int]]
  val LogfilesProcessedCountField = new TField("logfilesProcessedCount", TType.I32, 2)
  val LogfilesProcessedCountFieldManifest = implicitly[Manifest[Int]]
  val AllMissingChunksCountField = new TField("allMissingChunksCount", TType.I32, 11)
  val AllMissingChunksCountFieldManifest = implicitly[Manifest[Int]]
  val FoundChunksCountField = new TField("foundChunksCount", TType.I32, 12)
  val FoundChunksCountFieldManifest = implicitly[Manifest[Int]]

  /**
   * Field information in declaration order.
   */
  lazy val fieldInfos: scala.List[ThriftStructFieldInfo] = scala.List[ThriftStructFieldInfo](
    new ThriftStructFieldInfo(
      AllLogfilesCountField,
      false,
      true,
      AllLogfilesCountFieldManifest,
      None,
      None,
      immutable$Map.empty[String, String],
      immutable$Map.empty[String, String],
      None, None
    ),
    new ThriftStructFieldInfo(
      LogfilesProcessedCountField,
      false,
      true,
      LogfilesProcessedCountFieldManifest,
      None,
      None,
      immutable$Map.empty[String, String],
      immutable$Map.empty[String, String],
      None, None
    ),
    new ThriftStructFieldInfo(
      AllMissingChunksCountField,
      false,
      true,
      AllMissingChunksCountFieldManifest,
      None,
      None,
      immutable$Map.empty[String, String],
      immutable$Map.empty[String, String],
      None, None
    ),
    new ThriftStructFieldInfo(
      FoundChunksCountField,
      false,
      true,
      FoundChunksCountFieldManifest,
      None,
      None,
      immutable$Map.empty[String, String],
      immutable$Map.empty[String, String],
      None, None
    )
  )

  lazy val structAnnotations: immutable$Map[String, String] =
    immutable$Map.empty[String, String]

  /**
   * Checks that all required fields are non-null.
   */
  def validate(_item: RepositoryRepairResult): Unit = {
  }

  /**
   * Builds an Immutable RepositoryRepairResult from the fields of the given one,
   * leaving out its passthrough fields.
   */
  def withoutPassthroughFields(original: RepositoryRepairResult): RepositoryRepairResult =
    // Copies the four counts into a new Immutable through its four-argument constructor, which
    // gives an empty passthrough map. Because equals also compares passthrough maps, the result
    // equals the original only when the original held no unknown fields.
    new Immutable(
      allLogfilesCount =
        {
          val field = original.allLogfilesCount
          field
        },
      logfilesProcessedCount =
        {
          val field = original.logfilesProcessedCount
          field
        },
      allMissingChunksCount =
        {
          val field = original.allMissingChunksCount
          field
        },
      foundChunksCount =
        {
          val field = original.foundChunksCount
          field
        }
    )

  /**
   * Delegates to the item's own write, so a LazyImmutable still takes its raw-copy path when
   * encoded through the codec.
   */
  override def encode(_item: RepositoryRepairResult, _oproto: TProtocol): Unit = {
    _item.write(_oproto)
  }

  /**
   * Same field loop as eagerDecode, but it also records where the struct starts and ends in the
   * protocol's buffer, so the result can later be written back as raw bytes.
   */
  private[this] def lazyDecode(_iprot: LazyTProtocol): RepositoryRepairResult = {

    var allLogfilesCount: Int = 0
    var _got_allLogfilesCount = false
    var logfilesProcessedCount: Int = 0
    var _got_logfilesProcessedCount = false
    var allMissingChunksCount: Int = 0
    var _got_allMissingChunksCount = false
    var foundChunksCount: Int = 0
    var _got_foundChunksCount = false
    // Left null until the first unknown field appears, so structs holding only known ids allocate
    // no builder.
    var _passthroughFields: Builder[(Short, TFieldBlob), immutable$Map[Short, TFieldBlob]] = null
    var _done = false
    // Taken before readStructBegin. With the offset read after readStructEnd, the range covers the
    // whole encoded struct, STOP marker included.
    val _start_offset = _iprot.offset

    _iprot.readStructBegin()
    while (!_done) {
      val _field = _iprot.readFieldBegin()
      // A STOP field ends the struct; it is the only way out of the loop other than an exception.
      if (_field.`type` == TType.STOP) {
        _done = true
      } else {
        // If an id arrives twice, the plain assignment keeps the later value.
        _field.id match {
          case 1 => { // allLogfilesCount
            _field.`type` match {
              case TType.I32 => {
                allLogfilesCount = readAllLogfilesCountValue(_iprot)
                _got_allLogfilesCount = true
              }
              // A known id with the wrong wire type fails the whole decode rather than being
              // skipped; for example, id 1 sent as a string throws.
              case _actualType => {
                val _expectedType = TType.I32
                throw new TProtocolException(
                  "Received wrong type for field 'allLogfilesCount' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
              }
            }
          }
          case 2 => { // logfilesProcessedCount
            _field.`type` match {
              case TType.I32 => {
                logfilesProcessedCount = readLogfilesProcessedCountValue(_iprot)
                _got_logfilesProcessedCount = true
              }
              case _actualType => {
                val _expectedType = TType.I32
                throw new TProtocolException(
                  "Received wrong type for field 'logfilesProcessedCount' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
              }
            }
          }
          case 11 => { // allMissingChunksCount
            _field.`type` match {
              case TType.I32 => {
                allMissingChunksCount = readAllMissingChunksCountValue(_iprot)
                _got_allMissingChunksCount = true
              }
              case _actualType => {
                val _expectedType = TType.I32
                throw new TProtocolException(
                  "Received wrong type for field 'allMissingChunksCount' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
              }
            }
          }
          case 12 => { // foundChunksCount
            _field.`type` match {
              case TType.I32 => {
                foundChunksCount = readFoundChunksCountValue(_iprot)
                _got_foundChunksCount = true
              }
              case _actualType => {
                val _expectedType = TType.I32
                throw new TProtocolException(
                  "Received wrong type for field 'foundChunksCount' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
              }
            }
          }
          // Any other id is read whole as a blob and kept by id; if that id repeats, the builder
          // keeps the later blob.
          case _ => {
            if (_passthroughFields == null)
              _passthroughFields = immutable$Map.newBuilder[Short, TFieldBlob]
            _passthroughFields += (_field.id -> TFieldBlob.read(_field, _iprot))
          }
        }
        // Called after every non-STOP field, known or unknown, so the protocol stays in step.
        _iprot.readFieldEnd()
      }
    }
    _iprot.readStructEnd()

    // A field left out of the stream fails the decode even though its local already holds 0.
    // Checks run in id order, so only the first missing field is reported.
    if (!_got_allLogfilesCount)
      throw new TProtocolException("Required field 'allLogfilesCount' was not found in serialized data for struct RepositoryRepairResult")
    if (!_got_logfilesProcessedCount)
      throw new TProtocolException("Required field 'logfilesProcessedCount' was not found in serialized data for struct RepositoryRepairResult")
    if (!_got_allMissingChunksCount)
      throw new TProtocolException("Required field 'allMissingChunksCount' was not found in serialized data for struct RepositoryRepairResult")
    if (!_got_foundChunksCount)
      throw new TProtocolException("Required field 'foundChunksCount' was not found in serialized data for struct RepositoryRepairResult")
    // Hands over the protocol's buffer together with the start and end offsets, so that
    // LazyImmutable.write can copy exactly this struct's bytes.
    new LazyImmutable(
      _iprot,
      _iprot.buffer,
      _start_offset,
      _iprot.offset,
      allLogfilesCount,
      logfilesProcessedCount,
      allMissingChunksCount,
      foundChunksCount,
      if (_passthroughFields == null)
        NoPassthroughFields
      else
        _passthroughFields.result()
    )
  }

  /**
   * Chooses by the runtime protocol class: only a LazyTProtocol gets the offset-tracking path, and
   * every other protocol is decoded eagerly.
   */
  override def decode(_iprot: TProtocol): RepositoryRepairResult =
    _iprot match {
      case i: LazyTProtocol => lazyDecode(i)
      case i => eagerDecode(i)
    }

  /**
   * Reads fields until STOP into locals and a flag per required field, then builds a plain
   * Immutable. It has the same type checks, passthrough handling and required-field checks as
   * lazyDecode.
   */
  private[thrift] def eagerDecode(_iprot: TProtocol): RepositoryRepairResult = {
    var allLogfilesCount: Int = 0
    var _got_allLogfilesCount = false
    var logfilesProcessedCount: Int = 0
    var _got_logfilesProcessedCount = false
    var allMissingChunksCount: Int = 0
    var _got_allMissingChunksCount = false
    var foundChunksCount: Int = 0
    var _got_foundChunksCount = false
    // Null until needed, as in lazyDecode.
    var _passthroughFields: Builder[(Short, TFieldBlob), immutable$Map[Short, TFieldBlob]] = null
    var _done = false

    _iprot.readStructBegin()
    while (!_done) {
      val _field = _iprot.readFieldBegin()
      if (_field.`type` == TType.STOP) {
        _done = true
      } else {
        _field.id match {
          case 1 => { // allLogfilesCount
            _field.`type` match {
              case TType.I32 => {
                allLogfilesCount = readAllLogfilesCountValue(_iprot)
                _got_allLogfilesCount = true
              }
              case _actualType => {
                val _expectedType = TType.I32
                throw new TProtocolException(
                  "Received wrong type for field 'allLogfilesCount' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
              }
            }
          }
          case 2 => { // logfilesProcessedCount
            _field.`type` match {
              case TType.I32 => {
                logfilesProcessedCount = readLogfilesProcessedCountValue(_iprot)
                _got_logfilesProcessedCount = true
              }
              case _actualType => {
                val _expectedType = TType.I32
                throw new TProtocolException(
                  "Received wrong type for field 'logfilesProcessedCount' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
              }
            }
          }
          case 11 => { // allMissingChunksCount
            _field.`type` match {
              case TType.I32 => {
                allMissingChunksCount = readAllMissingChunksCountValue(_iprot)
                _got_allMissingChunksCount = true
              }
              case _actualType => {
                val _expectedType = TType.I32
                throw new TProtocolException(
                  "Received wrong type for field 'allMissingChunksCount' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
              }
            }
          }
          case 12 => { // foundChunksCount
            _field.`type` match {
              case TType.I32 => {
                foundChunksCount = readFoundChunksCountValue(_iprot)
                _got_foundChunksCount = true
              }
              case _actualType => {
                val _expectedType = TType.I32
                throw new TProtocolException(
                  "Received wrong type for field 'foundChunksCount' (expected=%s, actual=%s).".format(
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

    // Missing required fields are reported here, in id order, after the whole struct has been
    // consumed.
    if (!_got_allLogfilesCount)
      throw new TProtocolException("Required field 'allLogfilesCount' was not found in serialized data for struct RepositoryRepairResult")
    if (!_got_logfilesProcessedCount)
      throw new TProtocolException("Required field 'logfilesProcessedCount' was not found in serialized data for struct RepositoryRepairResult")
    if (!_got_allMissingChunksCount)
      throw new TProtocolException("Required field 'allMissingChunksCount' was not found in serialized data for struct RepositoryRepairResult")
    if (!_got_foundChunksCount)
      throw new TProtocolException("Required field 'foundChunksCount' was not found in serialized data for struct RepositoryRepairResult")
    // No byte range is kept on this path, so the result re-encodes its fields when written.
    new Immutable(
      allLogfilesCount,
      logfilesProcessedCount,
      allMissingChunksCount,
      foundChunksCount,
      if (_passthroughFields == null)
        NoPassthroughFields
      else
        _passthroughFields.result()
    )
  }

  /**
   * A value with every count set to 0 and no passthrough fields, built once on first use.
   */
  lazy val unsafeEmpty: RepositoryRepairResult = RepositoryRepairResult(0, 0, 0, 0)

  /**
   * Builds an Immutable with an empty passthrough map.
   */
  def apply(
    allLogfilesCount: Int,
    logfilesProcessedCount: Int,
    allMissingChunksCount: Int,
    foundChunksCount: Int
  ): RepositoryRepairResult =
    new Immutable(
      allLogfilesCount,
      logfilesProcessedCount,
      allMissingChunksCount,
      foundChunksCount
    )

  /**
   * Always returns Some, so a pattern such as RepositoryRepairResult(a, b, c, d) matches every
   * instance, binding the counts in field order 1, 2, 11, 12.
   */
  def unapply(_item: RepositoryRepairResult): Option[scala.Tuple4[Int, Int, Int, Int]] = Some(_item.toTuple)

  /**
   * Reads only the value; the caller must already have consumed the field header, as the decoders
   * do, or be reading from a blob that holds just the value, as setField does.
   */
  @inline private[thrift] def readAllLogfilesCountValue(_iprot: TProtocol): Int = {
    _iprot.readI32()
  }

  /**
   * Writes the header, the value and the field end, in that order.
   */
  @inline private def writeAllLogfilesCountField(allLogfilesCount_item: Int, _oprot: TProtocol): Unit = {
    _oprot.writeFieldBegin(AllLogfilesCountField)
    writeAllLogfilesCountValue(allLogfilesCount_item, _oprot)
    _oprot.writeFieldEnd()
  }

  /**
   * Writes the bare value with no header. getFieldBlob uses it because a blob carries its field
   * descriptor separately.
   */
  @inline private def writeAllLogfilesCountValue(allLogfilesCount_item: Int, _oprot: TProtocol): Unit = {
    _oprot.writeI32(allLogfilesCount_item)
  }

  @inline private[thrift] def readLogfilesProcessedCountValue(_iprot: TProtocol): Int = {
    _iprot.readI32()
  }

  @inline private def writeLogfilesProcessedCountField(logfilesProcessedCount_item: Int, _oprot: TProtocol): Unit = {
    _oprot.writeFieldBegin(LogfilesProcessedCountField)
    writeLogfilesProcessedCountValue(logfilesProcessedCount_item, _oprot)
    _oprot.writeFieldEnd()
  }

  @inline private def writeLogfilesProcessedCountValue(logfilesProcessedCount_item: Int, _oprot: TProtocol): Unit = {
    _oprot.writeI32(logfilesProcessedCount_item)
  }

  @inline private[thrift] def readAllMissingChunksCountValue(_iprot: TProtocol): Int = {
    _iprot.readI32()
  }

  @inline private def writeAllMissingChunksCountField(allMissingChunksCount_item: Int, _oprot: TProtocol): Unit = {
    _oprot.writeFieldBegin(AllMissingChunksCountField)
    writeAllMissingChunksCountValue(allMissingChunksCount_item, _oprot)
    _oprot.writeFieldEnd()
  }

  @inline private def writeAllMissingChunksCountValue(allMissingChunksCount_item: Int, _oprot: TProtocol): Unit = {
    _oprot.writeI32(allMissingChunksCount_item)
  }

  @inline private[thrift] def readFoundChunksCountValue(_iprot: TProtocol): Int = {
    _iprot.readI32()
  }

  @inline private def writeFoundChunksCountField(foundChunksCount_item: Int, _oprot: TProtocol): Unit = {
    _oprot.writeFieldBegin(FoundChunksCountField)
    writeFoundChunksCountValue(foundChunksCount_item, _oprot)
    _oprot.writeFieldEnd()
  }

  @inline private def writeFoundChunksCountValue(foundChunksCount_item: Int, _oprot: TProtocol): Unit = {
    _oprot.writeI32(foundChunksCount_item)
  }

  /**
   * Codec companion for the Immutable class; it reuses the outer object's write, decode and
   * metadata, so it behaves the same.
   */
  object Immutable extends ThriftStructCodec3[RepositoryRepairResult] {
    override def encode(_item: RepositoryRepairResult, _oproto: TProtocol): Unit = { _item.write(_oproto) }
    override def decode(_iprot: TProtocol): RepositoryRepairResult = RepositoryRepairResult.decode(_iprot)
    override lazy val metaData: ThriftStructMetaData[RepositoryRepairResult] = RepositoryRepairResult.metaData
  }

  /**
   * The default read-only implementation of RepositoryRepairResult.  You typically should not need to
   * directly reference this class; instead, use the RepositoryRepairResult.apply method to construct
   * new instances.
   */
  class Immutable(
      val allLogfilesCount: Int,
      val logfilesProcessedCount: Int,
      val allMissingChunksCount: Int,
      val foundChunksCount: Int,
      override val _passthroughFields: immutable$Map[Short, TFieldBlob])
    extends RepositoryRepairResult {
    /**
     * Convenience constructor used by apply and withoutPassthroughFields; it fills the passthrough
     * map with an empty one.
     */
    def this(
      allLogfilesCount: Int,
      logfilesProcessedCount: Int,
      allMissingChunksCount: Int,
      foundChunksCount: Int
    ) = this(
      allLogfilesCount,
      logfilesProcessedCount,
      allMissingChunksCount,
      foundChunksCount,
      Map.empty
    )
  }

  /**
   * Immutable variant produced by decoding from a LazyTProtocol; it keeps the backing byte
   * range so that it can be written back raw to a LazyTProtocol.
   */
  private[this] class LazyImmutable(
      _proto: LazyTProtocol,
      _buf: Array[Byte],
      _start_offset: Int,
      _end_offset: Int,
      val allLogfilesCount: Int,
      val logfilesProcessedCount: Int,
      val allMissingChunksCount: Int,
      val foundChunksCount: Int,
      override val _passthroughFields: immutable$Map[Short, TFieldBlob])
    extends RepositoryRepairResult {

    /**
     * The raw copy happens only when the target is itself a LazyTProtocol. For example, with
     * offsets 10 and 34 it writes the 24 original bytes unchanged, passthrough fields included.
     * Any other protocol gets a field-by-field encoding through the trait's write.
     */
    override def write(_oprot: TProtocol): Unit = {
      _oprot match {
        case i: LazyTProtocol => i.writeRaw(_buf, _start_offset, _end_offset - _start_offset)
        case _ => super.write(_oprot)
      }
    }

    /**
     * Computed once and then reused, since every field is a val.
     */
    override lazy val hashCode: Int = super.hashCode
  }

  /**
   * This Proxy trait allows you to extend the RepositoryRepairResult trait with additional state or
   * behavior and implement the read-only methods from RepositoryRepairResult using an underlying
   * instance.
   */
  trait Proxy extends RepositoryRepairResult {
    /**
     * Supplied by the class that mixes in Proxy; every accessor below reads through it, so the
     * proxy reflects whatever that instance returns.
     */
    protected def _underlying_RepositoryRepairResult: RepositoryRepairResult
    override def allLogfilesCount: Int = _underlying_RepositoryRepairResult.allLogfilesCount
    override def logfilesProcessedCount: Int = _underlying_RepositoryRepairResult.logfilesProcessedCount
    override def allMissingChunksCount: Int = _underlying_RepositoryRepairResult.allMissingChunksCount
    override def foundChunksCount: Int = _underlying_RepositoryRepairResult.foundChunksCount
    override def _passthroughFields: immutable$Map[Short, TFieldBlob] = _underlying_RepositoryRepairResult._passthroughFields
  }
}

/**
 * Read-only view of the struct, shared by Immutable, LazyImmutable and Proxy. It also serves as a
 * Product4 whose elements are the four counts in field-id order.
 */
trait RepositoryRepairResult
  extends ThriftStruct
  with scala.Product4[Int, Int, Int, Int]
  with HasThriftStructCodec3[RepositoryRepairResult]
  with java.io.Serializable
{
  import RepositoryRepairResult._

  def allLogfilesCount: Int
  def logfilesProcessedCount: Int
  def allMissingChunksCount: Int
  def foundChunksCount: Int

  /**
   * Unknown fields read from the wire, keyed by field id. It is empty here, and Immutable and
   * LazyImmutable override it with the map they were built with.
   */
  def _passthroughFields: immutable$Map[Short, TFieldBlob] = immutable$Map.empty

  /**
   * Product accessors follow field-id order: _3 is field id 11 and _4 is field id 12.
   */
  def _1: Int = allLogfilesCount
  def _2: Int = logfilesProcessedCount
  def _3: Int = allMissingChunksCount
  def _4: Int = foundChunksCount

  /**
   * Used by unapply; the tuple follows the same order as the product accessors.
   */
  def toTuple: scala.Tuple4[Int, Int, Int, Int] = {
    (
      allLogfilesCount,
      logfilesProcessedCount,
      allMissingChunksCount,
      foundChunksCount
    )
  }

  /**
   * Gets a field value encoded as a binary blob using TCompactProtocol.  If the specified field
   * is present in the passthrough map, that value is returned.  Otherwise, if the specified field
   * is known, then the field is serialized and returned.
   */
  def getFieldBlob(_fieldId: Short): scala.Option[TFieldBlob] = {
    // Both are lazy, so nothing is allocated when the id is found in the passthrough map or is
    // unknown.
    lazy val _buff = new TMemoryBuffer(32)
    lazy val _oprot = new TCompactProtocol(_buff)
    // Passthrough entries win, so a blob stored by setField under an id is returned as stored.
    _passthroughFields.get(_fieldId) orElse {
      // Known ids write their current value into the buffer as TCompactProtocol and yield their
      // field descriptor; any other id yields None.
      val _fieldOpt: scala.Option[TField] =
        _fieldId match {
          case 1 =>
            writeAllLogfilesCountValue(allLogfilesCount, _oprot)
            Some(RepositoryRepairResult.AllLogfilesCountField)
          case 2 =>
            writeLogfilesProcessedCountValue(logfilesProcessedCount, _oprot)
            Some(RepositoryRepairResult.LogfilesProcessedCountField)
          case 11 =>
            writeAllMissingChunksCountValue(allMissingChunksCount, _oprot)
            Some(RepositoryRepairResult.AllMissingChunksCountField)
          case 12 =>
            writeFoundChunksCountValue(foundChunksCount, _oprot)
            Some(RepositoryRepairResult.FoundChunksCountField)
          case _ => None
        }
      // Pairs the descriptor with the buffer's backing array, which Buf.ByteArray.Owned wraps
      // without copying.
      _fieldOpt.map(TFieldBlob(_, Buf.ByteArray.Owned(_buff.getArray())))
    }
  }

  /**
   * Collects TCompactProtocol-encoded field values according to `getFieldBlob` into a map.
   */
  def getFieldBlobs(ids: TraversableOnce[Short]): immutable$Map[Short, TFieldBlob] =
    (ids flatMap { id => getFieldBlob(id) map { id -> _ } }).toMap

  /**
   * Sets a field using a TCompactProtocol-encoded binary blob.  If the field is a known
   * field, the blob is decoded and the field is set to the decoded value.  If the field
   * is unknown and passthrough fields are enabled, then the blob will be stored in
   * _passthroughFields.
   */
  def setField(_blob: TFieldBlob): RepositoryRepairResult = {
    // Starts from this instance's values so that only the field named by the blob changes.
    var allLogfilesCount: Int = this.allLogfilesCount
    var logfilesProcessedCount: Int = this.logfilesProcessedCount
    var allMissingChunksCount: Int = this.allMissingChunksCount
    var foundChunksCount: Int = this.foundChunksCount
    var _passthroughFields = this._passthroughFields
    // A known id decodes the blob's content as an Int. For example, a blob with id 11 holding 9,
    // applied to (5, 3, 7, 4), gives (5, 3, 9, 4).
    _blob.id match {
      case 1 => {
        allLogfilesCount = readAllLogfilesCountValue(_blob.read)
      }
      case 2 => {
        logfilesProcessedCount = readLogfilesProcessedCountValue(_blob.read)
      }
      case 11 => {
        allMissingChunksCount = readAllMissingChunksCountValue(_blob.read)
      }
      case 12 => {
        foundChunksCount = readFoundChunksCountValue(_blob.read)
      }
      // Any other id is added to the passthrough map, replacing any blob already stored under that
      // id.
      case _ => {
        _passthroughFields += (_blob.id -> _blob)
      }
    }
    // The result is always a new Immutable, even when this instance is a LazyImmutable, so no raw
    // byte range is carried over.
    new Immutable(
      allLogfilesCount,
      logfilesProcessedCount,
      allMissingChunksCount,
      foundChunksCount,
      _passthroughFields
    )
  }

  /**
   * If the specified field is optional, it is set to None.  Otherwise, if the field is
   * known, it is reverted to its default value; if the field is unknown, it is removed
   * from the passthroughFields map, if present.
   */
  def unsetField(_fieldId: Short): RepositoryRepairResult = {
    // Each field is a required Int, so resetting means setting it to 0; for example,
    // unsetField(11) on (5, 3, 7, 4) gives (5, 3, 0, 4).
    var allLogfilesCount: Int = this.allLogfilesCount
    var logfilesProcessedCount: Int = this.logfilesProcessedCount
    var allMissingChunksCount: Int = this.allMissingChunksCount
    var foundChunksCount: Int = this.foundChunksCount

    _fieldId match {
      case 1 => allLogfilesCount = 0
      case 2 => logfilesProcessedCount = 0
      case 11 => allMissingChunksCount = 0
      case 12 => foundChunksCount = 0
      // Unknown ids leave all four counts unchanged.
      case _ =>
    }
    // The id is removed from the passthrough map in every case; when no entry exists under it, the
    // map is left as it was.
    new Immutable(
      allLogfilesCount,
      logfilesProcessedCount,
      allMissingChunksCount,
      foundChunksCount,
      _passthroughFields - _fieldId
    )
  }

  /**
   * Each of these reverts one field to its default value.
   */
  def unsetAllLogfilesCount: RepositoryRepairResult = unsetField(1)

  def unsetLogfilesProcessedCount: RepositoryRepairResult = unsetField(2)

  def unsetAllMissingChunksCount: RepositoryRepairResult = unsetField(11)

  def unsetFoundChunksCount: RepositoryRepairResult = unsetField(12)


  /**
   * Writes in a fixed order: struct begin, the four fields in ascending id order, the passthrough
   * blobs, then STOP and struct end. The decoders need that final STOP to end their loop.
   */
  override def write(_oprot: TProtocol): Unit = {
    RepositoryRepairResult.validate(this)
    _oprot.writeStructBegin(Struct)
    writeAllLogfilesCountField(allLogfilesCount, _oprot)
    writeLogfilesProcessedCountField(logfilesProcessedCount, _oprot)
    writeAllMissingChunksCountField(allMissingChunksCount, _oprot)
    writeFoundChunksCountField(foundChunksCount, _oprot)
    // Passthrough blobs come out in the map's iteration order and carry their own headers, so they
    // read back under the same ids.
    if (_passthroughFields.nonEmpty) {
      _passthroughFields.values.foreach(_.write(_oprot))
    }
    _oprot.writeFieldStop()
    _oprot.writeStructEnd()
  }

  /**
   * Each parameter defaults to the current value. The result is always an Immutable, so copying a
   * LazyImmutable gives a value that re-encodes its fields when written.
   */
  def copy(
    allLogfilesCount: Int = this.allLogfilesCount,
    logfilesProcessedCount: Int = this.logfilesProcessedCount,
    allMissingChunksCount: Int = this.allMissingChunksCount,
    foundChunksCount: Int = this.foundChunksCount,
    _passthroughFields: immutable$Map[Short, TFieldBlob] = this._passthroughFields
  ): RepositoryRepairResult =
    new Immutable(
      allLogfilesCount,
      logfilesProcessedCount,
      allMissingChunksCount,
      foundChunksCount,
      _passthroughFields
    )

  /**
   * Any implementation of the trait may compare equal to any other, so an Immutable and a
   * LazyImmutable with the same contents are equal.
   */
  override def canEqual(other: Any): Boolean = other.isInstanceOf[RepositoryRepairResult]

  /**
   * Compares the four counts element by element through the product interface.
   */
  private def _equals(x: RepositoryRepairResult, y: RepositoryRepairResult): Boolean =
      x.productArity == y.productArity &&
      x.productIterator.sameElements(y.productIterator)

  /**
   * Equality needs matching counts and matching passthrough maps.
   */
  override def equals(other: Any): Boolean =
    canEqual(other) &&
      _equals(this, other.asInstanceOf[RepositoryRepairResult]) &&
      _passthroughFields == other.asInstanceOf[RepositoryRepairResult]._passthroughFields

  /**
   * Built only from the product prefix and the four counts, leaving out passthrough fields, so
   * values that are equal under equals also get equal hash codes.
   */
  override def hashCode(): Int = scala.runtime.ScalaRunTime._hashCode(this)

  /**
   * Renders the prefix and the counts in field order, for example RepositoryRepairResult(5,3,7,4).
   */
  override def toString(): String = scala.runtime.ScalaRunTime._toString(this)


  override def productArity: Int = 4

  /**
   * Product indices run from 0 to 3 and differ from wire ids: index 2 is field id 11 and index 3
   * is field id 12.
   */
  override def productElement(n: Int): Any = n match {
    case 0 => this.allLogfilesCount
    case 1 => this.logfilesProcessedCount
    case 2 => this.allMissingChunksCount
    case 3 => this.foundChunksCount
    // Any index outside 0 to 3, negative ones included, throws with that index as the message.
    case _ => throw new IndexOutOfBoundsException(n.toString)
  }

  override def productPrefix: String = "RepositoryRepairResult"

  /**
   * Points back to the companion codec, so generic Thrift code can encode and decode any instance
   * without knowing which class it is.
   */
  def _codec: ThriftStructCodec3[RepositoryRepairResult] = RepositoryRepairResult
}
