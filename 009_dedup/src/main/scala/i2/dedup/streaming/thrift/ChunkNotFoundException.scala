/*
 * Defines a Thrift exception that carries a binary checksum as field 1 and an integer page id as
 * field 2, along with the companion codec that reads and writes it over any TProtocol. decode
 * reads fields until STOP and fills the known ids after checking their wire types. It keeps
 * unknown ids as raw TFieldBlob entries, which write sends again after the known fields, so
 * unknown data survives a decode and encode round trip. Instances never change: setField,
 * unsetField and copy each build a new object. The per-field read and write helpers let
 * getFieldBlob and setField move a single field as a compact-protocol blob.
 */
package i2.dedup.streaming.thrift

import com.twitter.finagle.SourcedException
import com.twitter.scrooge.{HasThriftStructCodec3, TFieldBlob, ThriftException, ThriftStruct, ThriftStructCodec3, ThriftStructFieldInfo}
import org.apache.thrift.protocol._
import org.apache.thrift.transport.TMemoryBuffer
import com.twitter.io.Buf
import java.nio.ByteBuffer
import scala.collection.immutable
import scala.collection.mutable.Builder

object ChunkNotFoundException extends ThriftStructCodec3[ChunkNotFoundException] with Serializable {
  /**
   * A shared empty map, so decoding a message with no unknown fields needs no builder.
   */
  val NoPassthroughFields = immutable.Map.empty[Short, TFieldBlob]
  val Struct = new TStruct("ChunkNotFoundException")
  val ChecksumField = new TField("checksum", TType.STRING, 1)
  val ChecksumFieldManifest = implicitly[Manifest[ByteBuffer]]
  val PageIdField = new TField("pageId", TType.I32, 2)
  val PageIdFieldManifest = implicitly[Manifest[Int]]

  /**
   * Describes the two known fields in id order, each with no default value and no annotations.
   */
  lazy val fieldInfos: List[ThriftStructFieldInfo] = List[ThriftStructFieldInfo](
    new ThriftStructFieldInfo(
      ChecksumField,
      false,
      false,
      ChecksumFieldManifest,
      None,
      None,
      immutable.Map.empty[String, String],
      immutable.Map.empty[String, String],
      None, None
    ),
    new ThriftStructFieldInfo(
      PageIdField,
      false,
      false,
      PageIdFieldManifest,
      None,
      None,
      immutable.Map.empty[String, String],
      immutable.Map.empty[String, String],
      None, None
    )
  )

  lazy val structAnnotations: immutable.Map[String, String] =
    immutable.Map.empty[String, String]

  /**
   * Checks that all required fields are non-null.
   */
  def validate(_item: ChunkNotFoundException): Unit = {
  }

  /**
   * Keeps checksum and pageId but drops every passthrough entry, so a later write emits only
   * fields 1 and 2.
   */
  def withoutPassthroughFields(original: ChunkNotFoundException): ChunkNotFoundException =
    new ChunkNotFoundException(
      checksum = original.checksum,
      pageId = original.pageId
    )

  override def encode(_item: ChunkNotFoundException, _oproto: TProtocol): Unit = {
    _item.write(_oproto)
  }

  override def decode(_iprot: TProtocol): ChunkNotFoundException = {
    // These starting values are what an absent field decodes to: a null checksum and a pageId of
    // 0, the same as unsafeEmpty and unsetField.
    var checksum: ByteBuffer = null
    var pageId: Int = 0
    // The builder is created only when the first unknown id arrives.
    var _passthroughFields: Builder[(Short, TFieldBlob), immutable.Map[Short, TFieldBlob]] = null
    var _done = false

    _iprot.readStructBegin()
    while (!_done) {
      val _field = _iprot.readFieldBegin()
      // The STOP marker ends the loop, and readFieldEnd is not called for it.
      if (_field.`type` == TType.STOP) {
        _done = true
      } else {
        // If an id repeats on the wire, the last value wins, both for the known vars and for the
        // passthrough builder.
        _field.id match {
          case 1 =>
            _field.`type` match {
              case TType.STRING =>
                checksum = readChecksumValue(_iprot)
              // A known id with the wrong wire type throws and aborts the whole decode rather than
              // skipping the field.
              case _actualType =>
                val _expectedType = TType.STRING
                throw new TProtocolException(
                  "Received wrong type for field 'checksum' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
            }
          case 2 =>
            _field.`type` match {
              case TType.I32 =>
                pageId = readPageIdValue(_iprot)
              case _actualType =>
                val _expectedType = TType.I32
                throw new TProtocolException(
                  "Received wrong type for field 'pageId' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
            }
          case _ =>
            if (_passthroughFields == null)
              _passthroughFields = immutable.Map.newBuilder[Short, TFieldBlob]
            // TFieldBlob.read consumes the field's value bytes, which keeps the protocol
            // positioned at the next field header.
            _passthroughFields += (_field.id -> TFieldBlob.read(_field, _iprot))
        }
        _iprot.readFieldEnd()
      }
    }
    _iprot.readStructEnd()

    new ChunkNotFoundException(
      checksum,
      pageId,
      if (_passthroughFields == null)
        NoPassthroughFields
      else
        _passthroughFields.result()
    )
  }

  /**
   * Has the same field values that decode produces for a struct that contains only STOP.
   */
  lazy val unsafeEmpty: ChunkNotFoundException = ChunkNotFoundException(null, 0)

  def apply(
    checksum: ByteBuffer,
    pageId: Int
  ): ChunkNotFoundException =
    new ChunkNotFoundException(
      checksum,
      pageId
    )

  /**
   * Always returns Some, so extractor patterns on this type never fail.
   */
  def unapply(_item: ChunkNotFoundException): Option[(ByteBuffer, Int)] = Some(_item.toTuple)

  @inline private[thrift] def readChecksumValue(_iprot: TProtocol): ByteBuffer = {
    _iprot.readBinary()
  }

  /**
   * Writes the field header, the value and the field end, and is called only from write.
   */
  @inline private def writeChecksumField(checksum_item: ByteBuffer, _oprot: TProtocol): Unit = {
    _oprot.writeFieldBegin(ChecksumField)
    writeChecksumValue(checksum_item, _oprot)
    _oprot.writeFieldEnd()
  }

  /**
   * Writes the bare value with no header, which is the form getFieldBlob stores in a blob.
   */
  @inline private def writeChecksumValue(checksum_item: ByteBuffer, _oprot: TProtocol): Unit = {
    _oprot.writeBinary(checksum_item)
  }

  @inline private[thrift] def readPageIdValue(_iprot: TProtocol): Int = {
    _iprot.readI32()
  }

  @inline private def writePageIdField(pageId_item: Int, _oprot: TProtocol): Unit = {
    _oprot.writeFieldBegin(PageIdField)
    writePageIdValue(pageId_item, _oprot)
    _oprot.writeFieldEnd()
  }

  @inline private def writePageIdValue(pageId_item: Int, _oprot: TProtocol): Unit = {
    _oprot.writeI32(pageId_item)
  }
}

/**
 * The field _passthroughFields maps each unknown field id to its raw blob, so those fields are not
 * lost.
 */
class ChunkNotFoundException(
    val checksum: ByteBuffer,
    val pageId: Int,
    val _passthroughFields: immutable.Map[Short, TFieldBlob])
  extends Exception
  with ThriftException
  with SourcedException
  with ThriftStruct
  with Product2[ByteBuffer, Int]
  with HasThriftStructCodec3[ChunkNotFoundException]
  with java.io.Serializable
{
  import ChunkNotFoundException._

  /**
   * Builds an instance with no passthrough fields, as apply and the copy-free helpers do.
   */
  def this(
    checksum: ByteBuffer,
    pageId: Int
  ) = this(
    checksum,
    pageId,
    scala.collection.Map.empty
  )

  def _1: ByteBuffer = checksum
  def _2: Int = pageId

  def toTuple: (ByteBuffer, Int) = (checksum, pageId)

  /**
   * Gets a field value encoded as a binary blob using TCompactProtocol.  If the specified field
   * is present in the passthrough map, that value is returned.  Otherwise, if the specified field
   * is known and set, then the field is serialized and returned.
   */
  def getFieldBlob(_fieldId: Short): Option[TFieldBlob] = {
    // Both are lazy, so the buffer is allocated only when a known field is actually serialized.
    lazy val _buff = new TMemoryBuffer(32)
    lazy val _oprot = new TCompactProtocol(_buff)
    _passthroughFields.get(_fieldId) match {
      // A passthrough entry takes priority: if the map holds id 1, that blob is returned even when
      // checksum is set.
      case blob: Some[TFieldBlob] => blob
      case None => {
        val _fieldOpt: Option[TField] =
          _fieldId match {
            case 1 =>
              // A null checksum yields None, while id 2 always yields a blob because an Int has no
              // unset state, so a pageId of 0 still serializes.
              if (checksum ne null) {
                writeChecksumValue(checksum, _oprot)
                Some(ChunkNotFoundException.ChecksumField)
              } else {
                None
              }
            case 2 =>
              writePageIdValue(pageId, _oprot)
              Some(ChunkNotFoundException.PageIdField)
            case _ => None
          }
        _fieldOpt match {
          case Some(_field) =>
            // The blob holds only the value bytes, as written by the write*Value helpers, with no
            // field header.
            val _data = Buf.ByteArray.Owned(_buff.getArray)
            Some(TFieldBlob(_field, _data))
          case None =>
            None
        }
      }
    }
  }

  /**
   * Collects TCompactProtocol-encoded field values according to `getFieldBlob` into a map.
   */
  def getFieldBlobs(ids: TraversableOnce[Short]): immutable.Map[Short, TFieldBlob] =
    (ids flatMap { id => getFieldBlob(id) map { id -> _ } }).toMap

  /**
   * Sets a field using a TCompactProtocol-encoded binary blob.  If the field is a known
   * field, the blob is decoded and the field is set to the decoded value.  If the field
   * is unknown, then the blob will be stored in _passthroughFields.
   */
  def setField(_blob: TFieldBlob): ChunkNotFoundException = {
    var checksum: ByteBuffer = this.checksum
    var pageId: Int = this.pageId
    // This is an immutable map, so += below builds a new map and leaves this instance untouched.
    var _passthroughFields = this._passthroughFields
    _blob.id match {
      case 1 =>
        checksum = readChecksumValue(_blob.read)
      case 2 =>
        pageId = readPageIdValue(_blob.read)
      // Only unknown ids go into passthrough; ids 1 and 2 are decoded from the blob's compact
      // encoding into fields.
      case _ => _passthroughFields += (_blob.id -> _blob)
    }
    new ChunkNotFoundException(
      checksum,
      pageId,
      _passthroughFields
    )
  }

  /**
   * If the specified field is known, it is reverted to its default value; the field is
   * also removed from the _passthroughFields map, if present.
   */
  def unsetField(_fieldId: Short): ChunkNotFoundException = {
    var checksum: ByteBuffer = this.checksum
    var pageId: Int = this.pageId

    // An unknown id leaves both fields as they are, but the id is still removed from passthrough
    // below.
    _fieldId match {
      case 1 =>
        checksum = null
      case 2 =>
        pageId = 0
      case _ =>
    }
    new ChunkNotFoundException(
      checksum,
      pageId,
      _passthroughFields - _fieldId
    )
  }

  def unsetChecksum: ChunkNotFoundException = unsetField(1)

  def unsetPageId: ChunkNotFoundException = unsetField(2)


  override def write(_oprot: TProtocol): Unit = {
    ChunkNotFoundException.validate(this)
    _oprot.writeStructBegin(Struct)
    // A null checksum is left off the wire, while pageId is always written.
    if (checksum ne null) writeChecksumField(checksum, _oprot)
    writePageIdField(pageId, _oprot)
    // Passthrough blobs follow the known fields in the map's iteration order, each written with
    // its own header.
    if (_passthroughFields.nonEmpty) {
      _passthroughFields.values.foreach { _.write(_oprot) }
    }
    // The STOP marker is what ends the field loop in decode.
    _oprot.writeFieldStop()
    _oprot.writeStructEnd()
  }

  def copy(
    checksum: ByteBuffer = this.checksum,
    pageId: Int = this.pageId,
    _passthroughFields: immutable.Map[Short, TFieldBlob] = this._passthroughFields
  ): ChunkNotFoundException =
    new ChunkNotFoundException(
      checksum,
      pageId,
      _passthroughFields
    )

  override def canEqual(other: Any): Boolean = other.isInstanceOf[ChunkNotFoundException]

  private def _equals(x: ChunkNotFoundException, y: ChunkNotFoundException): Boolean =
      x.productArity == y.productArity &&
      x.productIterator.sameElements(y.productIterator)

  /**
   * Compares checksum and pageId as product elements and then the passthrough maps. hashCode uses
   * only the product elements, so two objects that differ only in unknown fields are unequal but
   * hash alike.
   */
  override def equals(other: Any): Boolean =
    canEqual(other) &&
      _equals(this, other.asInstanceOf[ChunkNotFoundException]) &&
      _passthroughFields == other.asInstanceOf[ChunkNotFoundException]._passthroughFields

  override def hashCode(): Int = _root_.scala.runtime.ScalaRunTime._hashCode(this)

  override def toString(): String = _root_.scala.runtime.ScalaRunTime._toString(this)


  override def productArity: Int = 2

  /**
   * Index 0 is checksum and index 1 is pageId, and equals, hashCode and toString rely on this
   * order; any other index throws.
   */
  override def productElement(n: Int): Any = n match {
    case 0 => this.checksum
    case 1 => this.pageId
    case _ => throw new IndexOutOfBoundsException(n.toString())
  }

  override def productPrefix: String = "ChunkNotFoundException"

  /**
   * Lets code that holds only the struct reach the companion codec to encode or decode it.
   */
  def _codec: ThriftStructCodec3[ChunkNotFoundException] = ChunkNotFoundException
}
