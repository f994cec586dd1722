/*
 * Defines ActiveTask, a Thrift struct of seven required fields (two i64, one i32 and four bools)
 * with field ids 1 to 7, and the companion object that encodes and decodes it. decode picks
 * lazyDecode for a LazyTProtocol, which yields a LazyImmutable that keeps the byte range it was
 * read from, and eagerDecode for any other protocol, which yields a plain Immutable. Both decoders
 * keep field ids they do not know as TFieldBlob entries in _passthroughFields. write emits the
 * known fields in id order, then those blobs, then the stop marker. setField, unsetField and copy
 * never change an instance; each returns a new Immutable.
 */
package i2.dedup.streaming.thrift

import com.twitter.io.Buf
import com.twitter.scrooge.{
  HasThriftStructCodec3, LazyTProtocol, TFieldBlob, ThriftStruct,
  ThriftStructCodec3, ThriftStructFieldInfo, ThriftStructMetaData}
import org.apache.thrift.protocol._
import org.apache.thrift.transport.TMemoryBuffer
import scala.collection.immutable.{Map => immutable$Map}
import scala.collection.mutable.Builder
import scala.collection.Map


/**
 * Companion object that acts as the codec for ActiveTask. It also holds the field descriptors and
 * the per-field read and write helpers that the trait below reaches through its import.
 */
object ActiveTask extends ThriftStructCodec3[ActiveTask] with Serializable {
  /**
   * One shared empty map, given to decoded instances that met no unknown field, so that no builder
   * result is allocated in the common case.
   */
  val NoPassthroughFields = immutable$Map.empty[Short, TFieldBlob]
  /**
   * Struct descriptor passed to writeStructBegin by write.
   */
  val Struct = new TStruct("ActiveTask")
  /**
   * Each TField pairs a field name with its wire type and id. The decoders check incoming fields
   * against these same ids and types, so a change here must be matched in both decode loops, in
   * getFieldBlob, setField and unsetField.
   */
  val BackupNumField = new TField("backupNum", TType.I64, 1)
  /**
   * Each Manifest records the Scala type of the field beside it, for the fieldInfos metadata list.
   */
  val BackupNumFieldManifest = implicitly[Manifest[Long]]
  val RestoreNumField = new TField("restoreNum", TType.I64, 2)
  val RestoreNumFieldManifest = implicitly[Manifest[Long]]
  val ReplicationNumField = new TField("replicationNum", TType.I32, 3)
  val ReplicationNumFieldManifest = implicitly[Manifest[Int]]
  val GcNumField = new TField("gcNum", TType.BOOL, 4)
  val GcNumFieldManifest = implicitly[Manifest[Boolean]]
  val FsckNumField = new TField("fsckNum", TType.BOOL, 5)
  val FsckNumFieldManifest = implicitly[Manifest[Boolean]]
  val RepairNumField = new TField("repairNum", TType.BOOL, 6)
  val RepairNumFieldManifest = implicitly[Manifest[Boolean]]
  val SnapshotNumField = new TField("snapshotNum", TType.BOOL, 7)
  val SnapshotNumFieldManifest = implicitly[Manifest[Boolean]]

  /**
   * Field information in declaration order.
   */
  lazy val fieldInfos: scala.List[com.twitter.scrooge.ThriftStructFieldInfo] = scala.List[ThriftStructFieldInfo](
    new ThriftStructFieldInfo(
      BackupNumField,
      false,
      true,
      BackupNumFieldManifest,
      None,
      None,
      immutable$Map.empty,
      immutable$Map.empty,
      None, None
    ),
    new ThriftStructFieldInfo(
      RestoreNumField,
      false,
      true,
      RestoreNumFieldManifest,
      None,
      None,
      immutable$Map.empty,
      immutable$Map.empty,
      None, None
    ),
    new ThriftStructFieldInfo(
      ReplicationNumField,
      false,
      true,
      ReplicationNumFieldManifest,
      None,
      None,
      immutable$Map.empty,
      immutable$Map.empty,
      None, None
    ),
    new ThriftStructFieldInfo(
      GcNumField,
      false,
      true,
      GcNumFieldManifest,
      None,
      None,
      immutable$Map.empty,
      immutable$Map.empty,
      None, None
    ),
    new ThriftStructFieldInfo(
      FsckNumField,
      false,
      true,
      FsckNumFieldManifest,
      None,
      None,
      immutable$Map.empty,
      immutable$Map.empty,
      None, None
    ),
    new ThriftStructFieldInfo(
      RepairNumField,
      false,
      true,
      RepairNumFieldManifest,
      None,
      None,
      immutable$Map.empty,
      immutable$Map.empty,
      None, None
    ),
    new ThriftStructFieldInfo(
      SnapshotNumField,
      false,
      true,
      SnapshotNumFieldManifest,
      None,
      None,
      immutable$Map.empty,
      immutable$Map.empty,
      None, None
    )
  )

  /**
   * The struct has no annotations, so this map is empty.
   */
  lazy val structAnnotations: immutable$Map[String, String] =
    immutable$Map[String, String](
    )

  /**
   * write calls this before it emits any bytes. With an empty body it accepts every instance.
   * Required-field presence is checked only while decoding.
   */
  def validate(_item: ActiveTask) {
  }

  /**
   * Rebuilds the value through the seven-argument Immutable constructor, which supplies an empty
   * passthrough map. The result drops every unknown field, and when the original is a
   * LazyImmutable it also drops that instance's captured raw bytes.
   */
  def withoutPassthroughFields(original: ActiveTask): ActiveTask =
    new Immutable(
      backupNum = original.backupNum,
      restoreNum = original.restoreNum,
      replicationNum = original.replicationNum,
      gcNum = original.gcNum,
      fsckNum = original.fsckNum,
      repairNum = original.repairNum,
      snapshotNum = original.snapshotNum
    )

  /**
   * Delegates to the item's own write, so a LazyImmutable still gets its raw-copy path when
   * encoded through the codec.
   */
  override def encode(_item: ActiveTask, _oproto: TProtocol) { _item.write(_oproto) }

  /**
   * Decodes like eagerDecode, but also records the offsets before and after the struct. This lets
   * the returned LazyImmutable write its original bytes back unchanged.
   */
  private[this] def lazyDecode(_iprot: LazyTProtocol): ActiveTask = {

    // Each field has a value variable with a zero default and a _got flag. The defaults never
    // reach the result, because any field still unflagged after the loop causes an exception.
    var backupNum: Long = 0L
    var _got_backupNum = false
    var restoreNum: Long = 0L
    var _got_restoreNum = false
    var replicationNum: Int = 0
    var _got_replicationNum = false
    var gcNum: Boolean = false
    var _got_gcNum = false
    var fsckNum: Boolean = false
    var _got_fsckNum = false
    var repairNum: Boolean = false
    var _got_repairNum = false
    var snapshotNum: Boolean = false
    var _got_snapshotNum = false
    // Stays null until the first unknown field id appears, so a payload with only known fields
    // never allocates a builder.
    var _passthroughFields: Builder[(Short, TFieldBlob), immutable$Map[Short, TFieldBlob]] = null
    var _done = false
    // Taken before readStructBegin, so the captured range covers the struct from its first byte.
    val _start_offset = _iprot.offset

    _iprot.readStructBegin()
    // Reads one field header per pass until a STOP header appears. If an id is repeated, the later
    // value overwrites the earlier one and its flag stays set.
    while (!_done) {
      val _field = _iprot.readFieldBegin()
      if (_field.`type` == TType.STOP) {
        _done = true
      } else {
        _field.id match {
          // A known id must arrive with its declared wire type. For example, field 1 arriving as
          // I32 throws a TProtocolException naming i64 as expected, rather than being read with
          // the wrong reader.
          case 1 => { /* backupNum */
            _field.`type` match {
              case TType.I64 => {
                backupNum = readBackupNumValue(_iprot)
                _got_backupNum = true
              }
              case _actualType => {
                val _expectedType = TType.I64
                throw new TProtocolException(
                  "Received wrong type for field 'backupNum' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
              }
            }
          }
          case 2 => { /* restoreNum */
            _field.`type` match {
              case TType.I64 => {
                restoreNum = readRestoreNumValue(_iprot)
                _got_restoreNum = true
              }
              case _actualType => {
                val _expectedType = TType.I64
                throw new TProtocolException(
                  "Received wrong type for field 'restoreNum' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
              }
            }
          }
          case 3 => { /* replicationNum */
            _field.`type` match {
              case TType.I32 => {
                replicationNum = readReplicationNumValue(_iprot)
                _got_replicationNum = true
              }
              case _actualType => {
                val _expectedType = TType.I32
                throw new TProtocolException(
                  "Received wrong type for field 'replicationNum' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
              }
            }
          }
          case 4 => { /* gcNum */
            _field.`type` match {
              case TType.BOOL => {
                gcNum = readGcNumValue(_iprot)
                _got_gcNum = true
              }
              case _actualType => {
                val _expectedType = TType.BOOL
                throw new TProtocolException(
                  "Received wrong type for field 'gcNum' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
              }
            }
          }
          case 5 => { /* fsckNum */
            _field.`type` match {
              case TType.BOOL => {
                fsckNum = readFsckNumValue(_iprot)
                _got_fsckNum = true
              }
              case _actualType => {
                val _expectedType = TType.BOOL
                throw new TProtocolException(
                  "Received wrong type for field 'fsckNum' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
              }
            }
          }
          case 6 => { /* repairNum */
            _field.`type` match {
              case TType.BOOL => {
                repairNum = readRepairNumValue(_iprot)
                _got_repairNum = true
              }
              case _actualType => {
                val _expectedType = TType.BOOL
                throw new TProtocolException(
                  "Received wrong type for field 'repairNum' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
              }
            }
          }
          case 7 => { /* snapshotNum */
            _field.`type` match {
              case TType.BOOL => {
                snapshotNum = readSnapshotNumValue(_iprot)
                _got_snapshotNum = true
              }
              case _actualType => {
                val _expectedType = TType.BOOL
                throw new TProtocolException(
                  "Received wrong type for field 'snapshotNum' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
              }
            }
          }
          // Unknown ids are captured whole as a TFieldBlob, so they survive a decode and write
          // round trip. If an unknown id repeats, the later blob replaces the earlier entry in the
          // built map.
          case _ => {
            if (_passthroughFields == null)
              _passthroughFields = immutable$Map.newBuilder[Short, TFieldBlob]
            _passthroughFields += (_field.id -> TFieldBlob.read(_field, _iprot))
          }
        }
        // Called after every non-stop field, unknown ones included, to keep the protocol's field
        // framing balanced.
        _iprot.readFieldEnd()
      }
    }
    _iprot.readStructEnd()

    // The checks run only after the whole struct is read, in id order, so the first missing field
    // is the one reported. A struct holding only STOP fails on backupNum; one carrying ids 1 to 6
    // but not 7 fails on snapshotNum.
    if (!_got_backupNum)
      throw new TProtocolException("Required field 'backupNum' was not found in serialized data for struct ActiveTask")
    if (!_got_restoreNum)
      throw new TProtocolException("Required field 'restoreNum' was not found in serialized data for struct ActiveTask")
    if (!_got_replicationNum)
      throw new TProtocolException("Required field 'replicationNum' was not found in serialized data for struct ActiveTask")
    if (!_got_gcNum)
      throw new TProtocolException("Required field 'gcNum' was not found in serialized data for struct ActiveTask")
    if (!_got_fsckNum)
      throw new TProtocolException("Required field 'fsckNum' was not found in serialized data for struct ActiveTask")
    if (!_got_repairNum)
      throw new TProtocolException("Required field 'repairNum' was not found in serialized data for struct ActiveTask")
    if (!_got_snapshotNum)
      throw new TProtocolException("Required field 'snapshotNum' was not found in serialized data for struct ActiveTask")
    // Passes the protocol's buffer along with the start offset and the offset after readStructEnd.
    // For example, start 10 and end 42 mark 32 bytes that write can later copy back as they are.
    new LazyImmutable(
      _iprot,
      _iprot.buffer,
      _start_offset,
      _iprot.offset,
      backupNum,
      restoreNum,
      replicationNum,
      gcNum,
      fsckNum,
      repairNum,
      snapshotNum,
      if (_passthroughFields == null) NoPassthroughFields else _passthroughFields.result()
    )
  }

  /**
   * Only a LazyTProtocol exposes the buffer and offsets that lazy decoding needs. Every other
   * protocol goes through eagerDecode.
   */
  override def decode(_iprot: TProtocol): ActiveTask =
    _iprot match {
      case i: LazyTProtocol => lazyDecode(i)
      case i => eagerDecode(i)
    }

  /**
   * Same field loop, type checks and required-field checks as lazyDecode, but it keeps no offsets
   * and returns a plain Immutable. It is visible to the whole thrift package.
   */
  private[thrift] def eagerDecode(_iprot: TProtocol): ActiveTask = {
    var backupNum: Long = 0L
    var _got_backupNum = false
    var restoreNum: Long = 0L
    var _got_restoreNum = false
    var replicationNum: Int = 0
    var _got_replicationNum = false
    var gcNum: Boolean = false
    var _got_gcNum = false
    var fsckNum: Boolean = false
    var _got_fsckNum = false
    var repairNum: Boolean = false
    var _got_repairNum = false
    var snapshotNum: Boolean = false
    var _got_snapshotNum = false
    var _passthroughFields: Builder[(Short, TFieldBlob), immutable$Map[Short, TFieldBlob]] = null
    var _done = false

    // No start offset is taken here, since the result does not keep its source bytes.
    _iprot.readStructBegin()
    while (!_done) {
      val _field = _iprot.readFieldBegin()
      if (_field.`type` == TType.STOP) {
        _done = true
      } else {
        _field.id match {
          case 1 => { /* backupNum */
            _field.`type` match {
              case TType.I64 => {
                backupNum = readBackupNumValue(_iprot)
                _got_backupNum = true
              }
              case _actualType => {
                val _expectedType = TType.I64
                throw new TProtocolException(
                  "Received wrong type for field 'backupNum' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
              }
            }
          }
          case 2 => { /* restoreNum */
            _field.`type` match {
              case TType.I64 => {
                restoreNum = readRestoreNumValue(_iprot)
                _got_restoreNum = true
              }
              case _actualType => {
                val _expectedType = TType.I64
                throw new TProtocolException(
                  "Received wrong type for field 'restoreNum' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
              }
            }
          }
          case 3 => { /* replicationNum */
            _field.`type` match {
              case TType.I32 => {
                replicationNum = readReplicationNumValue(_iprot)
                _got_replicationNum = true
              }
              case _actualType => {
                val _expectedType = TType.I32
                throw new TProtocolException(
                  "Received wrong type for field 'replicationNum' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
              }
            }
          }
          case 4 => { /* gcNum */
            _field.`type` match {
              case TType.BOOL => {
                gcNum = readGcNumValue(_iprot)
                _got_gcNum = true
              }
              case _actualType => {
                val _expectedType = TType.BOOL
                throw new TProtocolException(
                  "Received wrong type for field 'gcNum' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
              }
            }
          }
          case 5 => { /* fsckNum */
            _field.`type` match {
              case TType.BOOL => {
                fsckNum = readFsckNumValue(_iprot)
                _got_fsckNum = true
              }
              case _actualType => {
                val _expectedType = TType.BOOL
                throw new TProtocolException(
                  "Received wrong type for field 'fsckNum' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
              }
            }
          }
          case 6 => { /* repairNum */
            _field.`type` match {
              case TType.BOOL => {
                repairNum = readRepairNumValue(_iprot)
                _got_repairNum = true
              }
              case _actualType => {
                val _expectedType = TType.BOOL
                throw new TProtocolException(
                  "Received wrong type for field 'repairNum' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
              }
            }
          }
          case 7 => { /* snapshotNum */
            _field.`type` match {
              case TType.BOOL => {
                snapshotNum = readSnapshotNumValue(_iprot)
                _got_snapshotNum = true
              }
              case _actualType => {
                val _expectedType = TType.BOOL
                throw new TProtocolException(
                  "Received wrong type for field 'snapshotNum' (expected=%s, actual=%s).".format(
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
    // Required fields are checked only once the struct has been read to its end.
    _iprot.readStructEnd()

    if (!_got_backupNum)
      throw new TProtocolException("Required field 'backupNum' was not found in serialized data for struct ActiveTask")
    if (!_got_restoreNum)
      throw new TProtocolException("Required field 'restoreNum' was not found in serialized data for struct ActiveTask")
    if (!_got_replicationNum)
      throw new TProtocolException("Required field 'replicationNum' was not found in serialized data for struct ActiveTask")
    if (!_got_gcNum)
      throw new TProtocolException("Required field 'gcNum' was not found in serialized data for struct ActiveTask")
    if (!_got_fsckNum)
      throw new TProtocolException("Required field 'fsckNum' was not found in serialized data for struct ActiveTask")
    if (!_got_repairNum)
      throw new TProtocolException("Required field 'repairNum' was not found in serialized data for struct ActiveTask")
    if (!_got_snapshotNum)
      throw new TProtocolException("Required field 'snapshotNum' was not found in serialized data for struct ActiveTask")
    // Unknown fields go into the eight-argument constructor, so they are written out again by
    // write.
    new Immutable(
      backupNum,
      restoreNum,
      replicationNum,
      gcNum,
      fsckNum,
      repairNum,
      snapshotNum,
      if (_passthroughFields == null) NoPassthroughFields else _passthroughFields.result()
    )
  }

  /**
   * Builds an instance from the seven values with an empty passthrough map. No validation is
   * applied.
   */
  def apply(
    backupNum: Long,
    restoreNum: Long,
    replicationNum: Int,
    gcNum: Boolean,
    fsckNum: Boolean,
    repairNum: Boolean,
    snapshotNum: Boolean
  ): ActiveTask =
    new Immutable(
      backupNum,
      restoreNum,
      replicationNum,
      gcNum,
      fsckNum,
      repairNum,
      snapshotNum
    )

  /**
   * Always returns Some, so a pattern such as ActiveTask(b, r, n, g, f, p, s) matches every
   * instance, ignoring passthrough fields.
   */
  def unapply(_item: ActiveTask): Option[scala.Tuple7[Long, Long, Int, Boolean, Boolean, Boolean, Boolean]] =
    Some(_item.toTuple)


  /**
   * The read helpers are visible to the package because both decoders and setField use them. Each
   * one reads a bare value with no field header.
   */
  @inline private[thrift] def readBackupNumValue(_iprot: TProtocol): Long = {
    _iprot.readI64()
  }

  /**
   * Wraps the value in a field header and end marker for write. getFieldBlob instead calls the
   * Value helper directly, because a blob holds only the bare value.
   */
  @inline private def writeBackupNumField(backupNum_item: Long, _oprot: TProtocol) {
    _oprot.writeFieldBegin(BackupNumField)
    writeBackupNumValue(backupNum_item, _oprot)
    _oprot.writeFieldEnd()
  }

  @inline private def writeBackupNumValue(backupNum_item: Long, _oprot: TProtocol) {
    _oprot.writeI64(backupNum_item)
  }

  @inline private[thrift] def readRestoreNumValue(_iprot: TProtocol): Long = {
    _iprot.readI64()
  }

  @inline private def writeRestoreNumField(restoreNum_item: Long, _oprot: TProtocol) {
    _oprot.writeFieldBegin(RestoreNumField)
    writeRestoreNumValue(restoreNum_item, _oprot)
    _oprot.writeFieldEnd()
  }

  @inline private def writeRestoreNumValue(restoreNum_item: Long, _oprot: TProtocol) {
    _oprot.writeI64(restoreNum_item)
  }

  /**
   * Field 3 is the only i32 field, so it alone uses readI32 and writeI32.
   */
  @inline private[thrift] def readReplicationNumValue(_iprot: TProtocol): Int = {
    _iprot.readI32()
  }

  @inline private def writeReplicationNumField(replicationNum_item: Int, _oprot: TProtocol) {
    _oprot.writeFieldBegin(ReplicationNumField)
    writeReplicationNumValue(replicationNum_item, _oprot)
    _oprot.writeFieldEnd()
  }

  @inline private def writeReplicationNumValue(replicationNum_item: Int, _oprot: TProtocol) {
    _oprot.writeI32(replicationNum_item)
  }

  /**
   * Fields 4 to 7 all share the bool wire type and differ only in their TField descriptor.
   */
  @inline private[thrift] def readGcNumValue(_iprot: TProtocol): Boolean = {
    _iprot.readBool()
  }

  @inline private def writeGcNumField(gcNum_item: Boolean, _oprot: TProtocol) {
    _oprot.writeFieldBegin(GcNumField)
    writeGcNumValue(gcNum_item, _oprot)
    _oprot.writeFieldEnd()
  }

  @inline private def writeGcNumValue(gcNum_item: Boolean, _oprot: TProtocol) {
    _oprot.writeBool(gcNum_item)
  }

  @inline private[thrift] def readFsckNumValue(_iprot: TProtocol): Boolean = {
    _iprot.readBool()
  }

  @inline private def writeFsckNumField(fsckNum_item: Boolean, _oprot: TProtocol) {
    _oprot.writeFieldBegin(FsckNumField)
    writeFsckNumValue(fsckNum_item, _oprot)
    _oprot.writeFieldEnd()
  }

  @inline private def writeFsckNumValue(fsckNum_item: Boolean, _oprot: TProtocol) {
    _oprot.writeBool(fsckNum_item)
  }

  @inline private[thrift] def readRepairNumValue(_iprot: TProtocol): Boolean = {
    _iprot.readBool()
  }

  @inline private def writeRepairNumField(repairNum_item: Boolean, _oprot: TProtocol) {
    _oprot.writeFieldBegin(RepairNumField)
    writeRepairNumValue(repairNum_item, _oprot)
    _oprot.writeFieldEnd()
  }

  @inline private def writeRepairNumValue(repairNum_item: Boolean, _oprot: TProtocol) {
    _oprot.writeBool(repairNum_item)
  }

  @inline private[thrift] def readSnapshotNumValue(_iprot: TProtocol): Boolean = {
    _iprot.readBool()
  }

  @inline private def writeSnapshotNumField(snapshotNum_item: Boolean, _oprot: TProtocol) {
    _oprot.writeFieldBegin(SnapshotNumField)
    writeSnapshotNumValue(snapshotNum_item, _oprot)
    _oprot.writeFieldEnd()
  }

  @inline private def writeSnapshotNumValue(snapshotNum_item: Boolean, _oprot: TProtocol) {
    _oprot.writeBool(snapshotNum_item)
  }


  /**
   * Codec object for the Immutable class. It forwards decoding and metadata to ActiveTask, so
   * decoding through it may still return a LazyImmutable.
   */
  object Immutable extends ThriftStructCodec3[ActiveTask] with Serializable {
    override def encode(_item: ActiveTask, _oproto: TProtocol) { _item.write(_oproto) }
    override def decode(_iprot: TProtocol): ActiveTask = ActiveTask.decode(_iprot)
    override lazy val metaData: ThriftStructMetaData[ActiveTask] = ActiveTask.metaData
  }

  /**
   * The default read-only implementation of ActiveTask.  You typically should not need to
   * directly reference this class; instead, use the ActiveTask.apply method to construct
   * new instances.
   */
  class Immutable(
      val backupNum: Long,
      val restoreNum: Long,
      val replicationNum: Int,
      val gcNum: Boolean,
      val fsckNum: Boolean,
      val repairNum: Boolean,
      val snapshotNum: Boolean,
      override val _passthroughFields: immutable$Map[Short, TFieldBlob])
    extends ActiveTask {
    /**
     * Convenience constructor used by apply and withoutPassthroughFields. It fills the passthrough
     * map with an empty one.
     */
    def this(
      backupNum: Long,
      restoreNum: Long,
      replicationNum: Int,
      gcNum: Boolean,
      fsckNum: Boolean,
      repairNum: Boolean,
      snapshotNum: Boolean
    ) = this(
      backupNum,
      restoreNum,
      replicationNum,
      gcNum,
      fsckNum,
      repairNum,
      snapshotNum,
      Map.empty
    )
  }

  /**
   * An Immutable that keeps the serialized bytes it was decoded from, so that writing
   * to a LazyTProtocol copies them back unchanged.
   */
  private[this] class LazyImmutable(
      _proto: LazyTProtocol,
      _buf: Array[Byte],
      _start_offset: Int,
      _end_offset: Int,
      val backupNum: Long,
      val restoreNum: Long,
      val replicationNum: Int,
      val gcNum: Boolean,
      val fsckNum: Boolean,
      val repairNum: Boolean,
      val snapshotNum: Boolean,
      override val _passthroughFields: immutable$Map[Short, TFieldBlob])
    extends ActiveTask {

    /**
     * The raw copy writes _end_offset minus _start_offset bytes. Any protocol other than a
     * LazyTProtocol gets the ordinary field-by-field encoding from ActiveTask.write.
     */
    override def write(_oprot: TProtocol) {
      _oprot match {
        case i: LazyTProtocol => i.writeRaw(_buf, _start_offset, _end_offset - _start_offset)
        case _ => super.write(_oprot)
      }
    }

    /**
     * Caches the hash code; instances are only built from serialized data, so their
     * contents never change.
     */
    override lazy val hashCode = super.hashCode
  }

  /**
   * This Proxy trait allows you to extend the ActiveTask trait with additional state or
   * behavior and implement the read-only methods from ActiveTask using an underlying
   * instance.
   */
  trait Proxy extends ActiveTask {
    /**
     * A subclass supplies this instance, and every accessor below, the passthrough map included,
     * reads from it. Equality and hashing therefore follow the underlying values.
     */
    protected def _underlying_ActiveTask: ActiveTask
    override def backupNum: Long = _underlying_ActiveTask.backupNum
    override def restoreNum: Long = _underlying_ActiveTask.restoreNum
    override def replicationNum: Int = _underlying_ActiveTask.replicationNum
    override def gcNum: Boolean = _underlying_ActiveTask.gcNum
    override def fsckNum: Boolean = _underlying_ActiveTask.fsckNum
    override def repairNum: Boolean = _underlying_ActiveTask.repairNum
    override def snapshotNum: Boolean = _underlying_ActiveTask.snapshotNum
    override def _passthroughFields = _underlying_ActiveTask._passthroughFields
  }
}

/**
 * Read-only interface shared by Immutable, LazyImmutable and Proxy. Product7 gives ScalaRunTime
 * the element order it uses for hashCode and toString.
 */
trait ActiveTask
  extends ThriftStruct
  with scala.Product7[Long, Long, Int, Boolean, Boolean, Boolean, Boolean]
  with HasThriftStructCodec3[ActiveTask]
  with java.io.Serializable
{
  import ActiveTask._

  /**
   * Accessors are declared in field-id order, which is also the order of _1 to _7 and of
   * productElement.
   */
  def backupNum: Long
  def restoreNum: Long
  def replicationNum: Int
  def gcNum: Boolean
  def fsckNum: Boolean
  def repairNum: Boolean
  def snapshotNum: Boolean

  /**
   * Defaults to empty. Immutable, LazyImmutable and Proxy override it to carry the fields captured
   * during decoding or added by setField.
   */
  def _passthroughFields: immutable$Map[Short, TFieldBlob] = immutable$Map.empty

  /**
   * Tuple-style accessors required by Product7, one per field in id order.
   */
  def _1 = backupNum
  def _2 = restoreNum
  def _3 = replicationNum
  def _4 = gcNum
  def _5 = fsckNum
  def _6 = repairNum
  def _7 = snapshotNum

  /**
   * Used by unapply, and gives all seven values in id order.
   */
  def toTuple: scala.Tuple7[Long, Long, Int, Boolean, Boolean, Boolean, Boolean] = {
    (
      backupNum,
      restoreNum,
      replicationNum,
      gcNum,
      fsckNum,
      repairNum,
      snapshotNum
    )
  }

  /**
   * Gets a field value encoded as a binary blob using TCompactProtocol.  If the specified field
   * is present in the passthrough map, that value is returned.  Otherwise, if the specified field
   * is known, it is lazily encoded to a binary blob and returned.  If the field is unknown and
   * not present in the passthrough map, None is returned.
   */
  def getFieldBlob(_fieldId: Short): Option[TFieldBlob] = {
    // Both are lazy, so a lookup answered from the passthrough map, or an unknown id, never
    // allocates a buffer.
    lazy val _buff = new TMemoryBuffer(32)
    lazy val _oprot = new TCompactProtocol(_buff)
    // The passthrough map is consulted first. An entry there, even under a known id passed in
    // through copy, takes precedence over encoding the current field value.
    _passthroughFields.get(_fieldId) orElse {
      // Each known id writes its bare value into the compact buffer and returns its descriptor.
      // Any other id yields None.
      val _fieldOpt: Option[TField] =
        _fieldId match {
          case 1 =>
            writeBackupNumValue(backupNum, _oprot)
            Some(ActiveTask.BackupNumField)
          case 2 =>
            writeRestoreNumValue(restoreNum, _oprot)
            Some(ActiveTask.RestoreNumField)
          case 3 =>
            writeReplicationNumValue(replicationNum, _oprot)
            Some(ActiveTask.ReplicationNumField)
          case 4 =>
            writeGcNumValue(gcNum, _oprot)
            Some(ActiveTask.GcNumField)
          case 5 =>
            writeFsckNumValue(fsckNum, _oprot)
            Some(ActiveTask.FsckNumField)
          case 6 =>
            writeRepairNumValue(repairNum, _oprot)
            Some(ActiveTask.RepairNumField)
          case 7 =>
            writeSnapshotNumValue(snapshotNum, _oprot)
            Some(ActiveTask.SnapshotNumField)
          case _ => None
      }
      _fieldOpt match {
        case Some(_field) =>
          // Wraps the buffer's backing array as the blob data for the field descriptor selected
          // above.
          val _data = Buf.ByteArray.Owned(_buff.getArray)
          Some(TFieldBlob(_field, _data))
        case None =>
          None
      }
    }
  }

  /**
   * Collects TCompactProtocol-encoded field values according to `getFieldBlob(Short)` into a map.
   */
  def getFieldBlobs(ids: TraversableOnce[Short]): immutable$Map[Short, TFieldBlob] =
    (ids flatMap { id => getFieldBlob(id) map (id -> _) }).toMap

  /**
   * Sets a field using a TCompactProtocol-encoded binary blob.  If the field is a known
   * field, the blob is decoded and the field is set to the decoded value.  If the field
   * is unknown, the blob is stored in _passthroughFields.
   */
  def setField(_blob: TFieldBlob): ActiveTask = {
    // Starts from this instance's values, replaces the one named by the blob's id, and returns a
    // fresh Immutable, leaving this instance unchanged. A LazyImmutable receiver therefore loses
    // its raw bytes in the result.
    var backupNum: Long = this.backupNum
    var restoreNum: Long = this.restoreNum
    var replicationNum: Int = this.replicationNum
    var gcNum: Boolean = this.gcNum
    var fsckNum: Boolean = this.fsckNum
    var repairNum: Boolean = this.repairNum
    var snapshotNum: Boolean = this.snapshotNum
    var _passthroughFields = this._passthroughFields
    // Known ids decode the blob's data with the same Value reader the decoders use. A blob whose
    // data does not hold that type fails inside the reader.
    _blob.id match {
      case 1 => backupNum = readBackupNumValue(_blob.read)
      case 2 => restoreNum = readRestoreNumValue(_blob.read)
      case 3 => replicationNum = readReplicationNumValue(_blob.read)
      case 4 => gcNum = readGcNumValue(_blob.read)
      case 5 => fsckNum = readFsckNumValue(_blob.read)
      case 6 => repairNum = readRepairNumValue(_blob.read)
      case 7 => snapshotNum = readSnapshotNumValue(_blob.read)
      // Unknown ids are added to the copied passthrough map, and a blob with an id already present
      // replaces the old entry.
      case _ => _passthroughFields += (_blob.id -> _blob)
    }
    new Immutable(
      backupNum,
      restoreNum,
      replicationNum,
      gcNum,
      fsckNum,
      repairNum,
      snapshotNum,
      _passthroughFields
    )
  }

  /**
   * If the field is known, it is reverted to its default value; the field id is also
   * removed from the passthroughFields map, if present.
   */
  def unsetField(_fieldId: Short): ActiveTask = {
    // All seven fields are required primitives, so unsetting one cannot remove it. Instead it
    // resets the value to zero or false, which write still emits. For example, unsetField(3)
    // returns a copy whose replicationNum is 0.
    var backupNum: Long = this.backupNum
    var restoreNum: Long = this.restoreNum
    var replicationNum: Int = this.replicationNum
    var gcNum: Boolean = this.gcNum
    var fsckNum: Boolean = this.fsckNum
    var repairNum: Boolean = this.repairNum
    var snapshotNum: Boolean = this.snapshotNum

    // An id outside 1 to 7 leaves every value unchanged.
    _fieldId match {
      case 1 => backupNum = 0L
      case 2 => restoreNum = 0L
      case 3 => replicationNum = 0
      case 4 => gcNum = false
      case 5 => fsckNum = false
      case 6 => repairNum = false
      case 7 => snapshotNum = false
      case _ => // unknown field
    }
    // The id is removed from the passthrough map whatever it is, so unsetField also drops unknown
    // fields.
    new Immutable(
      backupNum,
      restoreNum,
      replicationNum,
      gcNum,
      fsckNum,
      repairNum,
      snapshotNum,
      _passthroughFields - _fieldId
    )
  }

  /**
   * Each wrapper passes its field's fixed id to unsetField.
   */
  def unsetBackupNum: ActiveTask = unsetField(1)

  def unsetRestoreNum: ActiveTask = unsetField(2)

  def unsetReplicationNum: ActiveTask = unsetField(3)

  def unsetGcNum: ActiveTask = unsetField(4)

  def unsetFsckNum: ActiveTask = unsetField(5)

  def unsetRepairNum: ActiveTask = unsetField(6)

  def unsetSnapshotNum: ActiveTask = unsetField(7)


  /**
   * Fields are always written in id order 1 to 7. Passthrough blobs follow in the map's iteration
   * order, so unknown fields always come after known ones in the output.
   */
  override def write(_oprot: TProtocol) {
    ActiveTask.validate(this)
    _oprot.writeStructBegin(Struct)
    writeBackupNumField(backupNum, _oprot)
    writeRestoreNumField(restoreNum, _oprot)
    writeReplicationNumField(replicationNum, _oprot)
    writeGcNumField(gcNum, _oprot)
    writeFsckNumField(fsckNum, _oprot)
    writeRepairNumField(repairNum, _oprot)
    writeSnapshotNumField(snapshotNum, _oprot)
    // Each blob writes its own field header and value, so no framing is added here.
    if (_passthroughFields.nonEmpty) {
      _passthroughFields.values.foreach { _.write(_oprot) }
    }
    // The stop marker ends the field list. Both decoders loop until they reach it.
    _oprot.writeFieldStop()
    _oprot.writeStructEnd()
  }

  /**
   * Any argument left out keeps this instance's value, including the passthrough map. The result
   * is always an Immutable.
   */
  def copy(
    backupNum: Long = this.backupNum,
    restoreNum: Long = this.restoreNum,
    replicationNum: Int = this.replicationNum,
    gcNum: Boolean = this.gcNum,
    fsckNum: Boolean = this.fsckNum,
    repairNum: Boolean = this.repairNum,
    snapshotNum: Boolean = this.snapshotNum,
    _passthroughFields: immutable$Map[Short, TFieldBlob] = this._passthroughFields
  ): ActiveTask =
    new Immutable(
      backupNum,
      restoreNum,
      replicationNum,
      gcNum,
      fsckNum,
      repairNum,
      snapshotNum,
      _passthroughFields
    )

  /**
   * Any ActiveTask implementation is comparable, so a LazyImmutable and an Immutable holding the
   * same values can be equal.
   */
  override def canEqual(other: Any): Boolean = other.isInstanceOf[ActiveTask]

  /**
   * Compares the seven product elements pairwise in id order. Arity is fixed at 7 for every
   * implementation.
   */
  private def _equals(x: ActiveTask, y: ActiveTask): Boolean =
      x.productArity == y.productArity &&
      x.productIterator.sameElements(y.productIterator)

  /**
   * Two instances are equal only if all seven values and their passthrough maps are equal. The
   * implementation class and any captured bytes are not compared.
   */
  override def equals(other: Any): Boolean =
    canEqual(other) &&
      _equals(this, other.asInstanceOf[ActiveTask]) &&
      _passthroughFields == other.asInstanceOf[ActiveTask]._passthroughFields

  /**
   * Hashes the product prefix and the seven values but not the passthrough map. This stays
   * consistent with equals, because equal instances have equal values.
   */
  override def hashCode: Int = _root_.scala.runtime.ScalaRunTime._hashCode(this)

  /**
   * Renders the prefix and values in order; for example, values 1, 2, 3, true, false, false, true
   * print as ActiveTask(1,2,3,true,false,false,true).
   */
  override def toString: String = _root_.scala.runtime.ScalaRunTime._toString(this)

  /**
   * Fixed at 7, the number of struct fields. _equals relies on it.
   */
  override def productArity = 7

  /**
   * Positions are zero-based while field ids start at 1, so element 0 is field 1, backupNum. Any
   * index outside 0 to 6 throws IndexOutOfBoundsException.
   */
  override def productElement(n: Int): Any = n match {
    case 0 => this.backupNum
    case 1 => this.restoreNum
    case 2 => this.replicationNum
    case 3 => this.gcNum
    case 4 => this.fsckNum
    case 5 => this.repairNum
    case 6 => this.snapshotNum
    case _ => throw new IndexOutOfBoundsException(n.toString())
  }

  /**
   * Used as the name in toString and as part of the product hash.
   */
  override def productPrefix: String = "ActiveTask"

  /**
   * Returns the companion object, so generic code holding an instance can reach its encoder and
   * decoder.
   */
  def _codec: ThriftStructCodec3[ActiveTask] = ActiveTask
}
