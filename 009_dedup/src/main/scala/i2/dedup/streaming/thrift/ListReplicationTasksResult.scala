/*
 * Defines the Thrift struct ListReplicationTasksResult, which carries a required int version
 * (field id 1, default 1) and three optional lists under ids 2, 3 and 12: activeTasks, processes
 * (nested ReplicationProcess structs) and pendingTasks. The companion object is the codec: decode
 * reads fields in a loop until STOP, keeps unknown field ids as raw passthrough blobs, and builds
 * either an Immutable or, for a LazyTProtocol, a LazyImmutable that remembers its source byte
 * range. The trait's write emits version, then each defined optional list, then the passthrough
 * blobs, then STOP. getFieldBlob, setField, unsetField and copy never mutate anything; the last
 * three return a new Immutable.
 */
package i2.dedup.streaming.thrift

import com.twitter.io.Buf
import com.twitter.scrooge.{
  HasThriftStructCodec3, LazyTProtocol,
  TFieldBlob, ThriftStruct, ThriftStructCodec3, ThriftStructFieldInfo,
  ThriftStructMetaData}
import org.apache.thrift.protocol._
import org.apache.thrift.transport.TMemoryBuffer
import scala.collection.immutable.{Map => immutable$Map}
import scala.collection.mutable.Builder
import scala.collection.mutable.{ArrayBuffer => mutable$ArrayBuffer}
import scala.collection.Map


object ListReplicationTasksResult extends ThriftStructCodec3[ListReplicationTasksResult] with Serializable {
  /**
   * Shared empty map used by both decoders when no unknown field ids were seen, so a decode with
   * none does not create a new map.
   */
  val NoPassthroughFields = immutable$Map.empty[Short, TFieldBlob]
  val Struct = new TStruct("ListReplicationTasksResult")
  /**
   * Field id 1 on the wire, typed I32; decoders reject id 1 with any other type.
   */
  val VersionField = new TField("version", TType.I32, 1)
  /**
   * Runtime type descriptors for each field, handed to fieldInfos so reflection over the struct
   * can see element types.
   */
  val VersionFieldManifest = implicitly[Manifest[Int]]
  val ActiveTasksField = new TField("activeTasks", TType.LIST, 2)
  val ActiveTasksFieldManifest = implicitly[Manifest[Seq[String]]]
  val ProcessesField = new TField("processes", TType.LIST, 3)
  val ProcessesFieldManifest = implicitly[Manifest[Seq[ReplicationProcess]]]
  /**
   * Ids 4 to 11 are not declared here, so a field arriving under any of them is treated as unknown
   * and kept in the passthrough map.
   */
  val PendingTasksField = new TField("pendingTasks", TType.LIST, 12)
  val PendingTasksFieldManifest = implicitly[Manifest[Seq[String]]]

  /**
   * Field information in declaration order.
   */
  lazy val fieldInfos: scala.List[ThriftStructFieldInfo] = scala.List[ThriftStructFieldInfo](
    new ThriftStructFieldInfo(
      VersionField,
      false,
      true,
      VersionFieldManifest,
      _root_.scala.None,
      _root_.scala.None,
      immutable$Map.empty[String, String],
      immutable$Map.empty[String, String],
      _root_.scala.Some(1), None
    ),
    new ThriftStructFieldInfo(
      ActiveTasksField,
      true,
      false,
      ActiveTasksFieldManifest,
      _root_.scala.None,
      _root_.scala.Some(implicitly[Manifest[String]]),
      immutable$Map.empty[String, String],
      immutable$Map.empty[String, String],
      _root_.scala.None, None
    ),
    new ThriftStructFieldInfo(
      ProcessesField,
      true,
      false,
      ProcessesFieldManifest,
      _root_.scala.None,
      _root_.scala.Some(implicitly[Manifest[ReplicationProcess]]),
      immutable$Map.empty[String, String],
      immutable$Map.empty[String, String],
      _root_.scala.None, None
    ),
    new ThriftStructFieldInfo(
      PendingTasksField,
      true,
      false,
      PendingTasksFieldManifest,
      _root_.scala.None,
      _root_.scala.Some(implicitly[Manifest[String]]),
      immutable$Map.empty[String, String],
      immutable$Map.empty[String, String],
      _root_.scala.None, None
    )
  )

  /**
   * No struct-level annotations are recorded for this struct.
   */
  lazy val structAnnotations: immutable$Map[String, String] =
    immutable$Map.empty[String, String]

  /**
   * Checks that the struct is a valid as a new instance.
   */
  def validate(_item: ListReplicationTasksResult): _root_.scala.Unit = {
  }

  /**
   * Removes fields with unknown ids.
   */
  def withoutPassthroughFields(original: ListReplicationTasksResult): ListReplicationTasksResult =
    // Rebuilds the struct with an empty passthrough map, through the constructor that supplies
    // Map.empty. It also strips unknown fields from every nested ReplicationProcess, so no level
    // keeps unknown data. The string lists are mapped element by element without change, and a
    // None list stays None.
    new Immutable(
      version = original.version,
      activeTasks =
        {
          val field = original.activeTasks
          field.map { field =>
            field.map { field =>
              field
            }
          }
        },
      processes =
        {
          val field = original.processes
          field.map { field =>
            field.map { field =>
              ReplicationProcess.withoutPassthroughFields(field)
            }
          }
        },
      pendingTasks =
        {
          val field = original.pendingTasks
          field.map { field =>
            field.map { field =>
              field
            }
          }
        }
    )

  /**
   * Encoding delegates to the instance's own write, so a LazyImmutable can take its raw-copy path.
   */
  override def encode(_item: ListReplicationTasksResult, _oproto: TProtocol): _root_.scala.Unit = {
    _item.write(_oproto)
  }

  /**
   * Same field loop as eagerDecode, but the result also records the protocol, its buffer and the
   * start and end offsets of this struct's bytes, so write can copy those bytes back unchanged.
   */
  private[this] def lazyDecode(_iprot: LazyTProtocol): ListReplicationTasksResult = {

    // Starts at the default 1, but the required check after the loop still throws if id 1 never
    // appears; the default alone never completes a decode.
    var version: _root_.scala.Int = 1
    var _got_version = false
    var activeTasks: _root_.scala.Option[Seq[String]] = _root_.scala.None
    var processes: _root_.scala.Option[Seq[ReplicationProcess]] = _root_.scala.None
    var pendingTasks: _root_.scala.Option[Seq[String]] = _root_.scala.None
    // Left null until the first unknown field id shows up, so a struct with only known fields
    // allocates no builder.
    var _passthroughFields: Builder[(Short, TFieldBlob), immutable$Map[Short, TFieldBlob]] = null
    var _done = false
    // Offset is taken before readStructBegin, so the saved range covers the whole struct encoding
    // through its STOP byte.
    val _start_offset = _iprot.offset

    _iprot.readStructBegin()
    while (!_done) {
      val _field = _iprot.readFieldBegin()
      // A STOP field marks the end of the struct and is the only way the loop ends normally.
      if (_field.`type` == TType.STOP) {
        _done = true
      } else {
        _field.id match {
          case 1 =>
            _field.`type` match {
              case TType.I32 =>
                // If id 1 appears twice, the later value wins, since each read simply overwrites
                // the local.
                version = readVersionValue(_iprot)
                _got_version = true
              case _actualType =>
                val _expectedType = TType.I32
                // A known id with the wrong wire type fails the whole decode instead of being
                // skipped or kept as passthrough.
                throw new TProtocolException(
                  "Received wrong type for field 'version' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
            }
          case 2 =>
            _field.`type` match {
              case TType.LIST =>
                activeTasks = _root_.scala.Some(readActiveTasksValue(_iprot))
              case _actualType =>
                val _expectedType = TType.LIST
                throw new TProtocolException(
                  "Received wrong type for field 'activeTasks' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
            }
          case 3 =>
            _field.`type` match {
              case TType.LIST =>
                processes = _root_.scala.Some(readProcessesValue(_iprot))
              case _actualType =>
                val _expectedType = TType.LIST
                throw new TProtocolException(
                  "Received wrong type for field 'processes' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
            }
          case 12 =>
            _field.`type` match {
              case TType.LIST =>
                pendingTasks = _root_.scala.Some(readPendingTasksValue(_iprot))
              case _actualType =>
                val _expectedType = TType.LIST
                throw new TProtocolException(
                  "Received wrong type for field 'pendingTasks' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
            }
          // Unknown ids are read into a TFieldBlob, which consumes the field's bytes so the loop
          // stays aligned. A repeated unknown id keeps only its last blob in the resulting map.
          case _ =>
            if (_passthroughFields == null)
              _passthroughFields = immutable$Map.newBuilder[Short, TFieldBlob]
            _passthroughFields += (_field.id -> TFieldBlob.read(_field, _iprot))
        }
        // Called only for real fields; the STOP branch ends without a matching readFieldEnd.
        _iprot.readFieldEnd()
      }
    }
    _iprot.readStructEnd()

    // Enforces the required field: a stream that lacks id 1 throws, even though the variable holds
    // the default 1.
    if (!_got_version) {
      throw new TProtocolException("Required field 'version' was not found in serialized data for struct ListReplicationTasksResult")
    }
    // The end offset is read after readStructEnd, so the range spans exactly this struct's bytes
    // within the shared buffer.
    new LazyImmutable(
      _iprot,
      _iprot.buffer,
      _start_offset,
      _iprot.offset,
      version,
      activeTasks,
      processes,
      pendingTasks,
      if (_passthroughFields == null)
        NoPassthroughFields
      else
        _passthroughFields.result()
    )
  }

  /**
   * Picks the decoder by protocol type: only a LazyTProtocol yields an instance that can re-emit
   * its original bytes; every other protocol gets a plain Immutable.
   */
  override def decode(_iprot: TProtocol): ListReplicationTasksResult =
    _iprot match {
      case i: LazyTProtocol => lazyDecode(i)
      case _ => eagerDecode(_iprot)
    }

  /**
   * Field loop that builds a plain Immutable; it has the same validation and passthrough rules as
   * lazyDecode but records no byte offsets.
   */
  private[thrift] def eagerDecode(_iprot: TProtocol): ListReplicationTasksResult = {
    var version: _root_.scala.Int = 1
    var _got_version = false
    var activeTasks: _root_.scala.Option[Seq[String]] = _root_.scala.None
    var processes: _root_.scala.Option[Seq[ReplicationProcess]] = _root_.scala.None
    var pendingTasks: _root_.scala.Option[Seq[String]] = _root_.scala.None
    var _passthroughFields: Builder[(Short, TFieldBlob), immutable$Map[Short, TFieldBlob]] = null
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
              case TType.I32 =>
                version = readVersionValue(_iprot)
                _got_version = true
              case _actualType =>
                val _expectedType = TType.I32
                throw new TProtocolException(
                  "Received wrong type for field 'version' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
            }
          case 2 =>
            _field.`type` match {
              case TType.LIST =>
                activeTasks = _root_.scala.Some(readActiveTasksValue(_iprot))
              case _actualType =>
                val _expectedType = TType.LIST
                throw new TProtocolException(
                  "Received wrong type for field 'activeTasks' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
            }
          case 3 =>
            _field.`type` match {
              case TType.LIST =>
                processes = _root_.scala.Some(readProcessesValue(_iprot))
              case _actualType =>
                val _expectedType = TType.LIST
                throw new TProtocolException(
                  "Received wrong type for field 'processes' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
            }
          case 12 =>
            _field.`type` match {
              case TType.LIST =>
                pendingTasks = _root_.scala.Some(readPendingTasksValue(_iprot))
              case _actualType =>
                val _expectedType = TType.LIST
                throw new TProtocolException(
                  "Received wrong type for field 'pendingTasks' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
            }
          case _ =>
            if (_passthroughFields == null)
              _passthroughFields = immutable$Map.newBuilder[Short, TFieldBlob]
            _passthroughFields += (_field.id -> TFieldBlob.read(_field, _iprot))
        }
        _iprot.readFieldEnd()
      }
    }
    _iprot.readStructEnd()

    if (!_got_version) {
      throw new TProtocolException("Required field 'version' was not found in serialized data for struct ListReplicationTasksResult")
    }
    // Unknown fields are handed to the constructor, so a later write sends them back out.
    new Immutable(
      version,
      activeTasks,
      processes,
      pendingTasks,
      if (_passthroughFields == null)
        NoPassthroughFields
      else
        _passthroughFields.result()
    )
  }

  /**
   * Instance built with all defaults: version 1 and all three lists None.
   */
  lazy val unsafeEmpty: ListReplicationTasksResult = ListReplicationTasksResult()

  /**
   * Defaults match the decoders: version 1, every list None, and no passthrough fields.
   */
  def apply(
    version: _root_.scala.Int = 1,
    activeTasks: _root_.scala.Option[Seq[String]] = _root_.scala.None,
    processes: _root_.scala.Option[Seq[ReplicationProcess]] = _root_.scala.None,
    pendingTasks: _root_.scala.Option[Seq[String]] = _root_.scala.None
  ): ListReplicationTasksResult =
    new Immutable(
      version,
      activeTasks,
      processes,
      pendingTasks
    )

  /**
   * Pattern matching always succeeds and yields the four fields in field-id order, without the
   * passthrough map.
   */
  def unapply(_item: ListReplicationTasksResult): _root_.scala.Option[scala.Tuple4[Int, Option[Seq[String]], Option[Seq[ReplicationProcess]], Option[Seq[String]]]] = _root_.scala.Some(_item.toTuple)


  /**
   * Reads only the I32 value; the field header has already been consumed by the caller.
   */
  @inline private[thrift] def readVersionValue(_iprot: TProtocol): _root_.scala.Int = {
    _iprot.readI32()
  }

  /**
   * Writes the id 1 header, the value and the field end; callers only need to supply the value.
   */
  @inline private def writeVersionField(version_item: Int, _oprot: TProtocol): _root_.scala.Unit = {
    _oprot.writeFieldBegin(VersionField)
    writeVersionValue(version_item, _oprot)
    _oprot.writeFieldEnd()
  }

  @inline private def writeVersionValue(version_item: Int, _oprot: TProtocol): _root_.scala.Unit = {
    _oprot.writeI32(version_item)
  }

  /**
   * Reads a list header, then exactly that many strings. An empty list returns Nil, so a present
   * but empty field decodes as Some(Nil), not None.
   */
  @inline private[thrift] def readActiveTasksValue(_iprot: TProtocol): Seq[String] = {
      val _list = _iprot.readListBegin()
      if (_list.size == 0) {
        _iprot.readListEnd()
        Nil
      } else {
        // Presized to the declared count so that appends do not grow the buffer.
        val _rv = new mutable$ArrayBuffer[String](_list.size)
        var _i = 0
        while (_i < _list.size) {
          val _list_element = {
            _iprot.readString()
          }
          _rv += _list_element
          _i += 1
        }
        // The list end must be read even after the last element to keep the protocol positioned
        // for the next field.
        _iprot.readListEnd()
        _rv
      }
  }

  @inline private def writeActiveTasksField(activeTasks_item: Seq[String], _oprot: TProtocol): _root_.scala.Unit = {
    _oprot.writeFieldBegin(ActiveTasksField)
    writeActiveTasksValue(activeTasks_item, _oprot)
    _oprot.writeFieldEnd()
  }

  /**
   * Writes only the list value with no field header; getFieldBlob relies on this to capture bare
   * value bytes.
   */
  @inline private def writeActiveTasksValue(activeTasks_item: Seq[String], _oprot: TProtocol): _root_.scala.Unit = {
    // The element count goes out before the elements, so the sequence's size must match what is
    // written next.
    _oprot.writeListBegin(new TList(TType.STRING, activeTasks_item.size))
    activeTasks_item match {
      // Indexed sequences are walked by index; any other Seq falls back to foreach. Both paths
      // write the same bytes.
      case activeTasks_item: IndexedSeq[String] =>
        var _i = 0
        val _size = activeTasks_item.size
        while (_i < _size) {
          val activeTasks_item_element = activeTasks_item(_i)
          _oprot.writeString(activeTasks_item_element)
          _i += 1
        }
      case activeTasks_item =>
        activeTasks_item.foreach { activeTasks_item_element =>
          _oprot.writeString(activeTasks_item_element)
        }
    }
    _oprot.writeListEnd()
  }

  /**
   * Each element is decoded by ReplicationProcess's own codec from the same protocol, so the
   * nested struct's fields, including its unknown ones, are consumed in place.
   */
  @inline private[thrift] def readProcessesValue(_iprot: TProtocol): Seq[ReplicationProcess] = {
      val _list = _iprot.readListBegin()
      if (_list.size == 0) {
        _iprot.readListEnd()
        Nil
      } else {
        val _rv = new mutable$ArrayBuffer[ReplicationProcess](_list.size)
        var _i = 0
        while (_i < _list.size) {
          val _list_element = {
            ReplicationProcess.decode(_iprot)
          }
          _rv += _list_element
          _i += 1
        }
        _iprot.readListEnd()
        _rv
      }
  }

  @inline private def writeProcessesField(processes_item: Seq[ReplicationProcess], _oprot: TProtocol): _root_.scala.Unit = {
    _oprot.writeFieldBegin(ProcessesField)
    writeProcessesValue(processes_item, _oprot)
    _oprot.writeFieldEnd()
  }

  /**
   * Each process writes itself, so a nested instance can use its own write path.
   */
  @inline private def writeProcessesValue(processes_item: Seq[ReplicationProcess], _oprot: TProtocol): _root_.scala.Unit = {
    _oprot.writeListBegin(new TList(TType.STRUCT, processes_item.size))
    processes_item match {
      case processes_item: IndexedSeq[ReplicationProcess] =>
        var _i = 0
        val _size = processes_item.size
        while (_i < _size) {
          val processes_item_element = processes_item(_i)
          processes_item_element.write(_oprot)
          _i += 1
        }
      case processes_item =>
        processes_item.foreach { processes_item_element =>
          processes_item_element.write(_oprot)
        }
    }
    _oprot.writeListEnd()
  }

  /**
   * Same shape as readActiveTasksValue, for id 12: an empty list becomes Some(Nil) at the call
   * site.
   */
  @inline private[thrift] def readPendingTasksValue(_iprot: TProtocol): Seq[String] = {
      val _list = _iprot.readListBegin()
      if (_list.size == 0) {
        _iprot.readListEnd()
        Nil
      } else {
        val _rv = new mutable$ArrayBuffer[String](_list.size)
        var _i = 0
        while (_i < _list.size) {
          val _list_element = {
            _iprot.readString()
          }
          _rv += _list_element
          _i += 1
        }
        _iprot.readListEnd()
        _rv
      }
  }

  @inline private def writePendingTasksField(pendingTasks_item: Seq[String], _oprot: TProtocol): _root_.scala.Unit = {
    _oprot.writeFieldBegin(PendingTasksField)
    writePendingTasksValue(pendingTasks_item, _oprot)
    _oprot.writeFieldEnd()
  }

  /**
   * Same as writeActiveTasksValue but for pendingTasks; it writes no field header.
   */
  @inline private def writePendingTasksValue(pendingTasks_item: Seq[String], _oprot: TProtocol): _root_.scala.Unit = {
    _oprot.writeListBegin(new TList(TType.STRING, pendingTasks_item.size))
    pendingTasks_item match {
      case pendingTasks_item: IndexedSeq[String] =>
        var _i = 0
        val _size = pendingTasks_item.size
        while (_i < _size) {
          val pendingTasks_item_element = pendingTasks_item(_i)
          _oprot.writeString(pendingTasks_item_element)
          _i += 1
        }
      case pendingTasks_item =>
        pendingTasks_item.foreach { pendingTasks_item_element =>
          _oprot.writeString(pendingTasks_item_element)
        }
    }
    _oprot.writeListEnd()
  }


  /**
   * Codec object for Immutable; encode, decode and metadata all defer to the companion, so both
   * decode to the same kinds of instance.
   */
  object Immutable extends ThriftStructCodec3[ListReplicationTasksResult] with Serializable {
    override def encode(_item: ListReplicationTasksResult, _oproto: TProtocol): _root_.scala.Unit = { _item.write(_oproto) }
    override def decode(_iprot: TProtocol): ListReplicationTasksResult = ListReplicationTasksResult.decode(_iprot)
    override lazy val metaData: ThriftStructMetaData[ListReplicationTasksResult] = ListReplicationTasksResult.metaData
  }

  /**
   * The default read-only implementation of ListReplicationTasksResult.  You typically should not need to
   * directly reference this class; instead, use the ListReplicationTasksResult.apply method to construct
   * new instances.
   */
  class Immutable(
      val version: _root_.scala.Int,
      val activeTasks: _root_.scala.Option[Seq[String]],
      val processes: _root_.scala.Option[Seq[ReplicationProcess]],
      val pendingTasks: _root_.scala.Option[Seq[String]],
      override val _passthroughFields: immutable$Map[Short, TFieldBlob])
    extends ListReplicationTasksResult {
    /**
     * Convenience constructor with the same defaults as apply and no passthrough fields.
     */
    def this(
      version: _root_.scala.Int = 1,
      activeTasks: _root_.scala.Option[Seq[String]] = _root_.scala.None,
      processes: _root_.scala.Option[Seq[ReplicationProcess]] = _root_.scala.None,
      pendingTasks: _root_.scala.Option[Seq[String]] = _root_.scala.None
    ) = this(
      version,
      activeTasks,
      processes,
      pendingTasks,
      Map.empty
    )
  }

  /**
   * Another Immutable that keeps the backing byte array, so that it can be written back
   * unchanged to a LazyTProtocol.
   */
  private[this] class LazyImmutable(
      _proto: LazyTProtocol,
      _buf: Array[Byte],
      _start_offset: Int,
      _end_offset: Int,
      override val version: _root_.scala.Int,
      override val activeTasks: _root_.scala.Option[Seq[String]],
      override val processes: _root_.scala.Option[Seq[ReplicationProcess]],
      override val pendingTasks: _root_.scala.Option[Seq[String]],
      override val _passthroughFields: immutable$Map[Short, TFieldBlob])
    extends ListReplicationTasksResult {

    /**
     * On a LazyTProtocol the stored bytes are copied verbatim, skipping field-by-field encoding;
     * any other protocol re-encodes through the trait's write.
     */
    override def write(_oprot: TProtocol): _root_.scala.Unit = {
      _oprot match {
        // Length is end minus start; for example, offsets 10 and 42 copy 32 bytes starting at
        // index 10 of the source buffer.
        case i: LazyTProtocol => i.writeRaw(_buf, _start_offset, _end_offset - _start_offset)
        case _ => super.write(_oprot)
      }
    }

    /**
     * Hash is computed once on first use and cached; the instance never changes.
     */
    override lazy val hashCode: _root_.scala.Int = super.hashCode
  }

  /**
   * Prefer the companion object's 'apply' for constructing new instances. This trait can be useful
   * when wrapping or extending the ListReplicationTasksResult trait.
   */
  trait Proxy extends ListReplicationTasksResult {
    /**
     * Every accessor below reads from this instance, so the proxy always reflects the wrapped
     * struct's current values.
     */
    protected def _underlying_ListReplicationTasksResult: ListReplicationTasksResult
    override def version: _root_.scala.Int = _underlying_ListReplicationTasksResult.version
    override def activeTasks: _root_.scala.Option[Seq[String]] = _underlying_ListReplicationTasksResult.activeTasks
    override def processes: _root_.scala.Option[Seq[ReplicationProcess]] = _underlying_ListReplicationTasksResult.processes
    override def pendingTasks: _root_.scala.Option[Seq[String]] = _underlying_ListReplicationTasksResult.pendingTasks
    /**
     * Unknown fields are forwarded too, so writing through a proxy keeps them.
     */
    override def _passthroughFields: immutable$Map[Short, TFieldBlob] = _underlying_ListReplicationTasksResult._passthroughFields
  }
}

/**
 * Prefer the companion object's 'apply' for constructing new instances. This trait can be useful
 * when wrapping or extending the ListReplicationTasksResult trait.
 */
trait ListReplicationTasksResult
  extends ThriftStruct
  with scala.Product4[Int, Option[Seq[String]], Option[Seq[ReplicationProcess]], Option[Seq[String]]]
  with HasThriftStructCodec3[ListReplicationTasksResult]
  with java.io.Serializable
{
  import ListReplicationTasksResult._

  /**
   * Abstract accessors; Immutable, LazyImmutable and Proxy each supply them.
   */
  def version: _root_.scala.Int
  def activeTasks: _root_.scala.Option[Seq[String]]
  def processes: _root_.scala.Option[Seq[ReplicationProcess]]
  def pendingTasks: _root_.scala.Option[Seq[String]]

  /**
   * Defaults to empty; implementations that decode unknown fields override it.
   */
  def _passthroughFields: immutable$Map[Short, TFieldBlob] = immutable$Map.empty

  /**
   * The Product4 slots follow field-id order: 1, 2, 3, then 12.
   */
  def _1: Int = version

  def _2: _root_.scala.Option[Seq[String]] = activeTasks

  def _3: _root_.scala.Option[Seq[ReplicationProcess]] = processes

  def _4: _root_.scala.Option[Seq[String]] = pendingTasks

  /**
   * Holds the four field values only; unknown fields are not included.
   */
  def toTuple: _root_.scala.Tuple4[Int, Option[Seq[String]], Option[Seq[ReplicationProcess]], Option[Seq[String]]] = {
    (
      version,
      activeTasks,
      processes,
      pendingTasks
    )
  }


  /**
   * Gets a field value encoded as a binary blob using TCompactProtocol.  If the specified field
   * is present in the passthrough map, that value is returned.  Otherwise, if the specified field
   * is known and set, then the field is serialized and returned.
   */
  def getFieldBlob(_fieldId: Short): _root_.scala.Option[TFieldBlob] = {
    // Lazy so that no buffer or protocol is created when the answer comes from the passthrough map
    // or the id yields nothing.
    lazy val _buff = new TMemoryBuffer(32)
    lazy val _oprot = new TCompactProtocol(_buff)
    // A stored unknown blob under this id takes priority over the known fields.
    _passthroughFields.get(_fieldId) match {
      case blob: _root_.scala.Some[TFieldBlob] => blob
      case _root_.scala.None => {
        val _fieldOpt: _root_.scala.Option[TField] =
          _fieldId match {
            // Version is always serialized, since it has a value even when not set explicitly.
            case 1 =>
              writeVersionValue(version, _oprot)
              _root_.scala.Some(ListReplicationTasksResult.VersionField)
            case 2 =>
              if (activeTasks.isDefined) {
                writeActiveTasksValue(activeTasks.get, _oprot)
                _root_.scala.Some(ListReplicationTasksResult.ActiveTasksField)
              } else {
                _root_.scala.None
              }
            case 3 =>
              if (processes.isDefined) {
                writeProcessesValue(processes.get, _oprot)
                _root_.scala.Some(ListReplicationTasksResult.ProcessesField)
              } else {
                _root_.scala.None
              }
            case 12 =>
              if (pendingTasks.isDefined) {
                writePendingTasksValue(pendingTasks.get, _oprot)
                _root_.scala.Some(ListReplicationTasksResult.PendingTasksField)
              } else {
                _root_.scala.None
              }
            // Ids that are neither known nor stored as passthrough give None.
            case _ => _root_.scala.None
          }
        _fieldOpt match {
          case _root_.scala.Some(_field) =>
            // The blob holds the buffer's backing array, containing just the value bytes written
            // above, with no field header.
            val _data = Buf.ByteArray.Owned(_buff.getArray)
            _root_.scala.Some(TFieldBlob(_field, _data))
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
   * field, the blob is decoded and the field is set to the decoded value.  If the field
   * is unknown, then the blob will be stored in _passthroughFields.
   */
  def setField(_blob: TFieldBlob): ListReplicationTasksResult = {
    // Starts from copies of the current values and changes only the one field the blob names; the
    // receiver is left untouched.
    var version: _root_.scala.Int = this.version
    var activeTasks: _root_.scala.Option[Seq[String]] = this.activeTasks
    var processes: _root_.scala.Option[Seq[ReplicationProcess]] = this.processes
    var pendingTasks: _root_.scala.Option[Seq[String]] = this.pendingTasks
    var _passthroughFields = this._passthroughFields
    _blob.id match {
      case 1 =>
        version = readVersionValue(_blob.read)
      case 2 =>
        activeTasks = _root_.scala.Some(readActiveTasksValue(_blob.read))
      case 3 =>
        processes = _root_.scala.Some(readProcessesValue(_blob.read))
      case 12 =>
        pendingTasks = _root_.scala.Some(readPendingTasksValue(_blob.read))
      case _ =>
        // An unknown id is stored as passthrough, replacing any blob already held under that id.
        _passthroughFields += (_blob.id -> _blob)
    }
    // The result is always a plain Immutable, so a LazyImmutable loses its raw-copy path after
    // setField.
    new ListReplicationTasksResult.Immutable(
      version,
      activeTasks,
      processes,
      pendingTasks,
      _passthroughFields
    )
  }

  /**
   * If the specified field is optional, it is set to None.  Otherwise, if the field is
   * known, it is reverted to its default value; if the field is unknown, it is removed
   * from the passthroughFields map, if present.
   */
  def unsetField(_fieldId: Short): ListReplicationTasksResult = {
    // Optional fields go to None, version goes back to 1, and an unknown id is dropped from the
    // passthrough map; the receiver itself is unchanged.
    var version: _root_.scala.Int = this.version
    var activeTasks: _root_.scala.Option[Seq[String]] = this.activeTasks
    var processes: _root_.scala.Option[Seq[ReplicationProcess]] = this.processes
    var pendingTasks: _root_.scala.Option[Seq[String]] = this.pendingTasks

    _fieldId match {
      case 1 =>
        // The required field cannot be absent, so unsetting it restores the default 1.
        version = 1
      case 2 =>
        activeTasks = _root_.scala.None
      case 3 =>
        processes = _root_.scala.None
      case 12 =>
        pendingTasks = _root_.scala.None
      case _ =>
    }
    // The id is removed from the passthrough map for every id, including known ones, where it
    // usually has no effect.
    new ListReplicationTasksResult.Immutable(
      version,
      activeTasks,
      processes,
      pendingTasks,
      _passthroughFields - _fieldId
    )
  }

  /**
   * If the specified field is optional, it is set to None.  Otherwise, if the field is
   * known, it is reverted to its default value; if the field is unknown, it is removed
   * from the passthroughFields map, if present.
   */
  def unsetVersion: ListReplicationTasksResult = unsetField(1)

  /**
   * Shortcuts that call unsetField with the matching wire id; note that unsetPendingTasks uses 12,
   * not 4.
   */
  def unsetActiveTasks: ListReplicationTasksResult = unsetField(2)

  def unsetProcesses: ListReplicationTasksResult = unsetField(3)

  def unsetPendingTasks: ListReplicationTasksResult = unsetField(12)


  /**
   * Writes version first, then each defined list in id order, then unknown fields, then STOP. For
   * example, version 2 with only pendingTasks set writes id 1, then id 12, then STOP.
   */
  override def write(_oprot: TProtocol): _root_.scala.Unit = {
    // Validation has no checks, so every instance can be written.
    ListReplicationTasksResult.validate(this)
    _oprot.writeStructBegin(Struct)
    writeVersionField(version, _oprot)
    // None means the field is omitted from the output, whereas Some(Nil) writes a list with zero
    // elements.
    if (activeTasks.isDefined) writeActiveTasksField(activeTasks.get, _oprot)
    if (processes.isDefined) writeProcessesField(processes.get, _oprot)
    if (pendingTasks.isDefined) writePendingTasksField(pendingTasks.get, _oprot)
    if (_passthroughFields.nonEmpty) {
      // Unknown fields follow all known ones, in the map's iteration order rather than by id.
      _passthroughFields.values.foreach { _.write(_oprot) }
    }
    // The STOP marker is what ends a reader's field loop.
    _oprot.writeFieldStop()
    _oprot.writeStructEnd()
  }

  /**
   * Every parameter defaults to the current value, so copy() with no arguments gives an equal
   * Immutable that keeps the passthrough map.
   */
  def copy(
    version: _root_.scala.Int = this.version,
    activeTasks: _root_.scala.Option[Seq[String]] = this.activeTasks,
    processes: _root_.scala.Option[Seq[ReplicationProcess]] = this.processes,
    pendingTasks: _root_.scala.Option[Seq[String]] = this.pendingTasks,
    _passthroughFields: immutable$Map[Short, TFieldBlob] = this._passthroughFields
  ): ListReplicationTasksResult =
    new Immutable(
      version,
      activeTasks,
      processes,
      pendingTasks,
      _passthroughFields
    )

  /**
   * Any implementation of the trait can be equal to any other, whether Immutable, LazyImmutable or
   * Proxy.
   */
  override def canEqual(other: scala.Any): Boolean = other.isInstanceOf[ListReplicationTasksResult]

  /**
   * Compares the four field values in order; unknown fields are checked separately by equals.
   */
  private def _equals(x: ListReplicationTasksResult, y: ListReplicationTasksResult): Boolean =
      x.productArity == y.productArity &&
      x.productIterator.sameElements(y.productIterator)

  /**
   * Two instances are equal only if their four fields and their passthrough maps both match; an
   * extra unknown field makes them unequal.
   */
  override def equals(other: scala.Any): Boolean =
    canEqual(other) &&
      _equals(this, other.asInstanceOf[ListReplicationTasksResult]) &&
        _passthroughFields == other.asInstanceOf[ListReplicationTasksResult]._passthroughFields

  /**
   * Hashes only the four product elements, so equal instances always hash alike even though the
   * passthrough map is not included.
   */
  override def hashCode: Int = _root_.scala.runtime.ScalaRunTime._hashCode(this)

  /**
   * Renders as the prefix followed by the four field values, leaving out passthrough fields.
   */
  override def toString: String = _root_.scala.runtime.ScalaRunTime._toString(this)


  /**
   * Counts the four known fields only.
   */
  override def productArity: Int = 4

  /**
   * Indexes are positions, not wire ids: productElement(3) returns pendingTasks (id 12), and 4 or
   * more throws IndexOutOfBoundsException.
   */
  override def productElement(n: Int): Any = n match {
    case 0 => this.version
    case 1 => this.activeTasks
    case 2 => this.processes
    case 3 => this.pendingTasks
    case _ => throw new IndexOutOfBoundsException(n.toString)
  }

  /**
   * Prefix used by toString and the runtime hashing helper.
   */
  override def productPrefix: String = "ListReplicationTasksResult"

  /**
   * Every instance reports the companion as its codec, whatever the implementing class.
   */
  def _codec: ThriftStructCodec3[ListReplicationTasksResult] = ListReplicationTasksResult
}
