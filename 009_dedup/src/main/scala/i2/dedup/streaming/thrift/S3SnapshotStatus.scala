/*
 * Defines a Thrift record with a required string `state` and five optional fields (`name`,
 * `forceStart`, a nested `S3Snapshot`, `error` and a string list `waitingForUpload`), together
 * with its codec. `decode` sends a `LazyTProtocol` to `lazyDecode`, which records byte offsets and
 * builds a `LazyImmutable` that decodes scalars on first access; any other protocol goes to
 * `eagerDecode`, which builds an `Immutable`. Encoding goes through the trait's `write`, which
 * validates `state`, writes each set field, then replays unknown-id fields kept in
 * `_passthroughFields`, so such fields survive a decode/encode round trip. `setField`,
 * `unsetField` and `copy` never mutate; each returns a new `Immutable`.
 */
package i2.dedup.streaming.thrift

import com.twitter.io.Buf
import com.twitter.scrooge.{
  HasThriftStructCodec3,
  LazyTProtocol,
  TFieldBlob,
  ThriftStruct,
  ThriftStructCodec3,
  ThriftStructFieldInfo,
  ThriftStructMetaData
}
import org.apache.thrift.protocol._
import org.apache.thrift.transport.TMemoryBuffer
import scala.collection.mutable.{
  Builder,
  ArrayBuffer}

/**
 * Companion codec, holding the wire field descriptors and the per-field read/write helpers that
 * the decoders, `write`, `getFieldBlob` and `setField` all share.
 */
object S3SnapshotStatus extends ThriftStructCodec3[S3SnapshotStatus] {
  /**
   * Shared empty map used when decoding meets no unknown field ids, so the common case builds no
   * passthrough map.
   */
  val NoPassthroughFields = Map.empty[Short, TFieldBlob]
  val Struct = new TStruct("S3SnapshotStatus")
  /**
   * Field ids 1 to 6 declared here are the wire identity of each field; the same numbers are
   * hard-coded in the decode matches, `getFieldBlob`, `setField` and `unsetField`, so they must
   * change together or stored data will decode into the wrong fields.
   */
  val StateField = new TField("state", TType.STRING, 1)
  val StateFieldManifest = implicitly[Manifest[String]]
  val NameField = new TField("name", TType.STRING, 2)
  val NameFieldManifest = implicitly[Manifest[String]]
  val ForceStartField = new TField("forceStart", TType.BOOL, 3)
  val ForceStartFieldManifest = implicitly[Manifest[Boolean]]
  val SnapshotField = new TField("snapshot", TType.STRUCT, 4)
  val SnapshotFieldManifest = implicitly[Manifest[S3Snapshot]]
  val ErrorField = new TField("error", TType.STRING, 5)
  val ErrorFieldManifest = implicitly[Manifest[String]]
  /**
   * The manifest below covers only the outer `Seq`; the element type `String` is supplied
   * separately in the matching `fieldInfos` entry.
   */
  val WaitingForUploadField = new TField("waitingForUpload", TType.LIST, 6)
  val WaitingForUploadFieldManifest = implicitly[Manifest[Seq[String]]]
  
  /**
   * Field information in declaration order.
   */
  lazy val fieldInfos: scala.List[ThriftStructFieldInfo] = scala.List[ThriftStructFieldInfo](
    new ThriftStructFieldInfo(
      StateField,
      false,
      true,
      StateFieldManifest,
      None,
      None,
      Map.empty,
      Map.empty,
      None, None
    ),
    new ThriftStructFieldInfo(
      NameField,
      true,
      false,
      NameFieldManifest,
      None,
      None,
      Map.empty,
      Map.empty,
      None, None
    ),
    new ThriftStructFieldInfo(
      ForceStartField,
      true,
      false,
      ForceStartFieldManifest,
      None,
      None,
      Map.empty,
      Map.empty,
      None, None
    ),
    new ThriftStructFieldInfo(
      SnapshotField,
      true,
      false,
      SnapshotFieldManifest,
      None,
      None,
      Map.empty,
      Map.empty,
      None, None
    ),
    new ThriftStructFieldInfo(
      ErrorField,
      true,
      false,
      ErrorFieldManifest,
      None,
      None,
      Map.empty,
      Map.empty,
      None, None
    ),
    new ThriftStructFieldInfo(
      WaitingForUploadField,
      true,
      false,
      WaitingForUploadFieldManifest,
      None,
      _root_.scala.Some(implicitly[Manifest[String]]),
      Map.empty,
      Map.empty,
      None, None
    )
  )
  
  /**
   * No struct-level annotations exist for this type, so the map is always empty.
   */
  lazy val structAnnotations: Map[String, String] =
    Map.empty[String, String]
  
  /**
   * Checks that all required fields are non-null.
   */
  def validate(_item: S3SnapshotStatus): Unit = {
    // Only `state` is checked; the five optional fields may be `None`. `write` calls this first,
    // so an instance with a null `state` (for example after `unsetState`) throws before any bytes
    // are written.
    if (_item.state == null) throw new TProtocolException("Required field state cannot be null")
  }
  
  /**
   * Rebuilds the record with an empty passthrough map and recurses into the nested snapshot, so
   * unknown fields are dropped at every level, not just the top one.
   */
  def withoutPassthroughFields(original: S3SnapshotStatus): S3SnapshotStatus =
    new Immutable(
      state =
        original.state,
      name =
        {
          val field = original.name
          // The identity `map` just carries the optional value over unchanged; only the snapshot
          // field below needs a real transformation.
          field.map { field => field }
        },
      forceStart =
        {
          val field = original.forceStart
          field.map { field => field }
        },
      snapshot =
        {
          val field = original.snapshot
          // The nested struct has its own passthrough fields, so they are stripped through its
          // companion's version of this method.
          field.map { field => S3Snapshot.withoutPassthroughFields(field) }
        },
      error =
        {
          val field = original.error
          field.map { field => field }
        },
      waitingForUpload =
        {
          val field = original.waitingForUpload
          field.map { field =>
            // The outer `map` handles the `Option`, the inner one walks the list elements; strings
            // have no passthrough data, so each element is kept as is.
            field.map { field => field }
          }
        }
    )
  
  /**
   * Encoding is delegated to the instance's own `write`, so validation and passthrough replay
   * happen there and not in the codec.
   */
  override def encode(_item: S3SnapshotStatus, _oproto: TProtocol): Unit = {
    _item.write(_oproto)
  }
  
  /**
   * Scans the struct once, keeping only the start offsets of the string and bool fields so they
   * can be decoded later on demand. The struct and list fields are decoded at once, because their
   * values are passed straight into `LazyImmutable`.
   */
  private[this] def lazyDecode(_iprot: LazyTProtocol): S3SnapshotStatus = {
  
    // An offset of -1 means the field was not present; `LazyImmutable` maps -1 to null or `None`.
    var stateOffset: Int = -1
    var _got_state = false
    var nameOffset: Int = -1
    var forceStartOffset: Int = -1
    var snapshot: Option[S3Snapshot] = None
    var errorOffset: Int = -1
    var waitingForUpload: Option[Seq[String]] = None
    // Stays null until the first unknown field id is seen, so records with only known fields
    // allocate no builder.
    var _passthroughFields: Builder[(Short, TFieldBlob), Map[Short, TFieldBlob]] = null
    var _done = false
    // The offset before `readStructBegin` marks the first byte of this struct; with the end offset
    // taken after `readStructEnd`, `LazyImmutable.write` can copy the exact original byte range.
    val _start_offset = _iprot.offset
  
    _iprot.readStructBegin()
    while (!_done) {
      val _field = _iprot.readFieldBegin()
      // A STOP field ends the struct; it carries no id or value, so `readFieldEnd` is not called
      // for it.
      if (_field.`type` == TType.STOP) {
        _done = true
      } else {
        // A repeated id simply overwrites the earlier offset or value, so the last occurrence
        // wins.
        _field.id match {
          case 1 => { // state
            _field.`type` match {
              case TType.STRING => {
                // Records where the string starts and moves the read position past it without
                // building a `String`.
                stateOffset = _iprot.offsetSkipString
                _got_state = true
              }
              // A known id arriving with the wrong wire type is rejected outright instead of being
              // skipped or stored as passthrough.
              case actualType => {
                val expectedType = TType.STRING
                throw new TProtocolException(
                  "Received wrong type for field 'state' (expected=%s, actual=%s).".format(
                    ttypeToString(expectedType),
                    ttypeToString(actualType)
                  )
                )
              }
            }
          }
          case 2 => { // name
            _field.`type` match {
              case TType.STRING => {
                nameOffset = _iprot.offsetSkipString
              }
              case actualType => {
                val expectedType = TType.STRING
                throw new TProtocolException(
                  "Received wrong type for field 'name' (expected=%s, actual=%s).".format(
                    ttypeToString(expectedType),
                    ttypeToString(actualType)
                  )
                )
              }
            }
          }
          case 3 => { // forceStart
            _field.`type` match {
              case TType.BOOL => {
                // Bool fields are deferred the same way as strings; only the offset is kept and
                // `decodeBool` reads it later.
                forceStartOffset = _iprot.offsetSkipBool
              }
              case actualType => {
                val expectedType = TType.BOOL
                throw new TProtocolException(
                  "Received wrong type for field 'forceStart' (expected=%s, actual=%s).".format(
                    ttypeToString(expectedType),
                    ttypeToString(actualType)
                  )
                )
              }
            }
          }
          case 4 => { // snapshot
            _field.`type` match {
              case TType.STRUCT => {
                // The nested struct is fully decoded now through `S3Snapshot.decode`, which
                // receives the same lazy protocol.
                snapshot = Some(readSnapshotValue(_iprot))
              }
              case actualType => {
                val expectedType = TType.STRUCT
                throw new TProtocolException(
                  "Received wrong type for field 'snapshot' (expected=%s, actual=%s).".format(
                    ttypeToString(expectedType),
                    ttypeToString(actualType)
                  )
                )
              }
            }
          }
          case 5 => { // error
            _field.`type` match {
              case TType.STRING => {
                errorOffset = _iprot.offsetSkipString
              }
              case actualType => {
                val expectedType = TType.STRING
                throw new TProtocolException(
                  "Received wrong type for field 'error' (expected=%s, actual=%s).".format(
                    ttypeToString(expectedType),
                    ttypeToString(actualType)
                  )
                )
              }
            }
          }
          case 6 => { // waitingForUpload
            _field.`type` match {
              case TType.LIST => {
                // The list is materialised immediately through `readWaitingForUploadValue`, which
                // consumes its header, elements and end marker.
                waitingForUpload = Some(readWaitingForUploadValue(_iprot))
              }
              case actualType => {
                val expectedType = TType.LIST
                throw new TProtocolException(
                  "Received wrong type for field 'waitingForUpload' (expected=%s, actual=%s).".format(
                    ttypeToString(expectedType),
                    ttypeToString(actualType)
                  )
                )
              }
            }
          }
          // Any id other than 1 to 6 is captured whole as a `TFieldBlob` so that `write` can emit
          // it again unchanged.
          case _ => {
            if (_passthroughFields == null)
              _passthroughFields = Map.newBuilder[Short, TFieldBlob]
            // The map builder replaces an earlier entry with the same key, so a repeated unknown
            // id keeps only its last blob.
            _passthroughFields += (_field.id -> TFieldBlob.read(_field, _iprot))
          }
        }
        _iprot.readFieldEnd()
      }
    }
    _iprot.readStructEnd()
  
    // The required-field check runs only after the whole struct is consumed, so a record missing
    // `state` fails even if every other field read correctly.
    if (!_got_state) throw new TProtocolException("Required field 'state' was not found in serialized data for struct S3SnapshotStatus")
    // `_iprot.offset` now sits just past the struct's end, giving the end of the raw byte range
    // copied by `LazyImmutable.write`.
    new LazyImmutable(
      _iprot,
      _iprot.buffer,
      _start_offset,
      _iprot.offset,
      stateOffset,
      nameOffset,
      forceStartOffset,
      snapshot,
      errorOffset,
      waitingForUpload,
      if (_passthroughFields == null)
        NoPassthroughFields
      else
        _passthroughFields.result()
    )
  }
  
  /**
   * The decode path is chosen by the runtime protocol type: only a `LazyTProtocol` can hand out
   * offsets into a backing array, so every other protocol takes the eager path.
   */
  override def decode(_iprot: TProtocol): S3SnapshotStatus =
    _iprot match {
      case i: LazyTProtocol => lazyDecode(i)
      case i => eagerDecode(i)
    }
  /**
   * Same field loop as `lazyDecode`, but every known field is fully read into a value at once, and
   * the result is a plain `Immutable`.
   */
  private[thrift] def eagerDecode(_iprot: TProtocol): S3SnapshotStatus = {
    // `state` uses null rather than an `Option` because it is required; `_got_state` tracks
    // whether it appeared, separately from the value.
    var state: String = null
    var _got_state = false
    var name: Option[String] = None
    var forceStart: Option[Boolean] = None
    var snapshot: Option[S3Snapshot] = None
    var error: Option[String] = None
    var waitingForUpload: Option[Seq[String]] = None
    var _passthroughFields: Builder[(Short, TFieldBlob), Map[Short, TFieldBlob]] = null
    var _done = false
  
    _iprot.readStructBegin()
    while (!_done) {
      val _field = _iprot.readFieldBegin()
      if (_field.`type` == TType.STOP) {
        _done = true
      } else {
        _field.id match {
          case 1 => { // state
            _field.`type` match {
              case TType.STRING => {
                state = readStateValue(_iprot)
                _got_state = true
              }
              case actualType => {
                val expectedType = TType.STRING
                throw new TProtocolException(
                  "Received wrong type for field 'state' (expected=%s, actual=%s).".format(
                    ttypeToString(expectedType),
                    ttypeToString(actualType)
                  )
                )
              }
            }
          }
          case 2 => { // name
            _field.`type` match {
              case TType.STRING => {
                name = Some(readNameValue(_iprot))
              }
              case actualType => {
                val expectedType = TType.STRING
                throw new TProtocolException(
                  "Received wrong type for field 'name' (expected=%s, actual=%s).".format(
                    ttypeToString(expectedType),
                    ttypeToString(actualType)
                  )
                )
              }
            }
          }
          case 3 => { // forceStart
            _field.`type` match {
              case TType.BOOL => {
                forceStart = Some(readForceStartValue(_iprot))
              }
              case actualType => {
                val expectedType = TType.BOOL
                throw new TProtocolException(
                  "Received wrong type for field 'forceStart' (expected=%s, actual=%s).".format(
                    ttypeToString(expectedType),
                    ttypeToString(actualType)
                  )
                )
              }
            }
          }
          case 4 => { // snapshot
            _field.`type` match {
              case TType.STRUCT => {
                snapshot = Some(readSnapshotValue(_iprot))
              }
              case actualType => {
                val expectedType = TType.STRUCT
                throw new TProtocolException(
                  "Received wrong type for field 'snapshot' (expected=%s, actual=%s).".format(
                    ttypeToString(expectedType),
                    ttypeToString(actualType)
                  )
                )
              }
            }
          }
          case 5 => { // error
            _field.`type` match {
              case TType.STRING => {
                error = Some(readErrorValue(_iprot))
              }
              case actualType => {
                val expectedType = TType.STRING
                throw new TProtocolException(
                  "Received wrong type for field 'error' (expected=%s, actual=%s).".format(
                    ttypeToString(expectedType),
                    ttypeToString(actualType)
                  )
                )
              }
            }
          }
          case 6 => { // waitingForUpload
            _field.`type` match {
              case TType.LIST => {
                waitingForUpload = Some(readWaitingForUploadValue(_iprot))
              }
              case actualType => {
                val expectedType = TType.LIST
                throw new TProtocolException(
                  "Received wrong type for field 'waitingForUpload' (expected=%s, actual=%s).".format(
                    ttypeToString(expectedType),
                    ttypeToString(actualType)
                  )
                )
              }
            }
          }
          case _ => {
            if (_passthroughFields == null)
              _passthroughFields = Map.newBuilder[Short, TFieldBlob]
            _passthroughFields += (_field.id -> TFieldBlob.read(_field, _iprot))
          }
        }
        _iprot.readFieldEnd()
      }
    }
    _iprot.readStructEnd()
  
    // Checked after the loop for the same reason as in `lazyDecode`: the field may appear anywhere
    // in the struct.
    if (!_got_state) throw new TProtocolException("Required field 'state' was not found in serialized data for struct S3SnapshotStatus")
    new Immutable(
      state,
      name,
      forceStart,
      snapshot,
      error,
      waitingForUpload,
      if (_passthroughFields == null)
        NoPassthroughFields
      else
        _passthroughFields.result()
    )
  }
  
  /**
   * A placeholder record whose `state` is the literal "empty" and whose optional fields are all
   * `None`; it passes `validate` because `state` is non-null.
   */
  lazy val unsafeEmpty: S3SnapshotStatus = S3SnapshotStatus("empty")

  /**
   * Builds an `Immutable` with no passthrough fields. No validation happens here, so a null
   * `state` is accepted until `write` is called.
   */
  def apply(
    state: String,
    name: Option[String] = None,
    forceStart: Option[Boolean] = None,
    snapshot: Option[S3Snapshot] = None,
    error: Option[String] = None,
    waitingForUpload: Option[Seq[String]] = None
  ): S3SnapshotStatus =
    new Immutable(
      state,
      name,
      forceStart,
      snapshot,
      error,
      waitingForUpload
    )
  
  /**
   * Always returns `Some`, so pattern matching with this extractor never fails on a non-null
   * record; passthrough fields are not part of the tuple.
   */
  def unapply(_item: S3SnapshotStatus): _root_.scala.Option[scala.Tuple6[String, Option[String], Option[Boolean], Option[S3Snapshot], Option[String], Option[Seq[String]]]] = _root_.scala.Some(_item.toTuple)
  
  
  /**
   * Each field has a value reader, a value writer and a field writer. The field writer adds the
   * field header around the value; `getFieldBlob` calls the value writers alone because a
   * `TFieldBlob` carries its header separately.
   */
  @inline private[thrift] def readStateValue(_iprot: TProtocol): String = {
    _iprot.readString()
  }
  
  @inline private def writeStateField(state_item: String, _oprot: TProtocol): Unit = {
    _oprot.writeFieldBegin(StateField)
    writeStateValue(state_item, _oprot)
    _oprot.writeFieldEnd()
  }
  
  @inline private def writeStateValue(state_item: String, _oprot: TProtocol): Unit = {
    _oprot.writeString(state_item)
  }
  
  @inline private[thrift] def readNameValue(_iprot: TProtocol): String = {
    _iprot.readString()
  }
  
  @inline private def writeNameField(name_item: String, _oprot: TProtocol): Unit = {
    _oprot.writeFieldBegin(NameField)
    writeNameValue(name_item, _oprot)
    _oprot.writeFieldEnd()
  }
  
  @inline private def writeNameValue(name_item: String, _oprot: TProtocol): Unit = {
    _oprot.writeString(name_item)
  }
  
  /**
   * Reads a bare bool with no field header; `setField` and `eagerDecode` rely on the header having
   * been handled elsewhere.
   */
  @inline private[thrift] def readForceStartValue(_iprot: TProtocol): Boolean = {
    _iprot.readBool()
  }
  
  @inline private def writeForceStartField(forceStart_item: Boolean, _oprot: TProtocol): Unit = {
    _oprot.writeFieldBegin(ForceStartField)
    writeForceStartValue(forceStart_item, _oprot)
    _oprot.writeFieldEnd()
  }
  
  @inline private def writeForceStartValue(forceStart_item: Boolean, _oprot: TProtocol): Unit = {
    _oprot.writeBool(forceStart_item)
  }
  
  /**
   * Nested struct values reuse the snapshot's own codec, so its lazy or eager choice follows the
   * protocol type passed in.
   */
  @inline private[thrift] def readSnapshotValue(_iprot: TProtocol): S3Snapshot = {
    S3Snapshot.decode(_iprot)
  }
  
  @inline private def writeSnapshotField(snapshot_item: S3Snapshot, _oprot: TProtocol): Unit = {
    _oprot.writeFieldBegin(SnapshotField)
    writeSnapshotValue(snapshot_item, _oprot)
    _oprot.writeFieldEnd()
  }
  
  /**
   * The nested struct writes its own begin, fields, stop and end markers, so only the field header
   * and footer are added around it.
   */
  @inline private def writeSnapshotValue(snapshot_item: S3Snapshot, _oprot: TProtocol): Unit = {
    snapshot_item.write(_oprot)
  }
  
  @inline private[thrift] def readErrorValue(_iprot: TProtocol): String = {
    _iprot.readString()
  }
  
  @inline private def writeErrorField(error_item: String, _oprot: TProtocol): Unit = {
    _oprot.writeFieldBegin(ErrorField)
    writeErrorValue(error_item, _oprot)
    _oprot.writeFieldEnd()
  }
  
  @inline private def writeErrorValue(error_item: String, _oprot: TProtocol): Unit = {
    _oprot.writeString(error_item)
  }
  
  /**
   * Reads the list header, then exactly that many strings. An empty list returns `Nil` without
   * allocating; otherwise the buffer is pre-sized, so a header of size 3 gives a buffer of
   * capacity 3 filled by three `readString` calls.
   */
  @inline private[thrift] def readWaitingForUploadValue(_iprot: TProtocol): Seq[String] = {
    val _list = _iprot.readListBegin()
    if (_list.size == 0) {
      // The end marker must be consumed even for an empty list, so the protocol stays aligned for
      // the next field.
      _iprot.readListEnd()
      Nil
    } else {
      val _rv = new ArrayBuffer[String](_list.size)
      var _i = 0
      while (_i < _list.size) {
        _rv += {
          _iprot.readString()
        }
        _i += 1
      }
      _iprot.readListEnd()
      _rv
    }
  }
  
  @inline private def writeWaitingForUploadField(waitingForUpload_item: Seq[String], _oprot: TProtocol): Unit = {
    _oprot.writeFieldBegin(WaitingForUploadField)
    writeWaitingForUploadValue(waitingForUpload_item, _oprot)
    _oprot.writeFieldEnd()
  }
  
  /**
   * The header carries the element count, so `size` is taken up front; an `IndexedSeq` is walked
   * by index, any other `Seq` through `foreach`, which keeps linked lists from costing a linear
   * `apply` per element.
   */
  @inline private def writeWaitingForUploadValue(waitingForUpload_item: Seq[String], _oprot: TProtocol): Unit = {
    _oprot.writeListBegin(new TList(TType.STRING, waitingForUpload_item.size))
    waitingForUpload_item match {
      case _: IndexedSeq[_] => {
        var _i = 0
        val _size = waitingForUpload_item.size
        while (_i < _size) {
          val waitingForUpload_item_element = waitingForUpload_item(_i)
          _oprot.writeString(waitingForUpload_item_element)
          _i += 1
        }
      }
      case _ => waitingForUpload_item.foreach { waitingForUpload_item_element =>
        _oprot.writeString(waitingForUpload_item_element)
      }
    }
    _oprot.writeListEnd()
  }
  
  
  /**
   * Lets `Immutable` be used where a codec is expected; every operation simply forwards to the
   * companion.
   */
  object Immutable extends ThriftStructCodec3[S3SnapshotStatus] {
    override def encode(_item: S3SnapshotStatus, _oproto: TProtocol): Unit = { _item.write(_oproto) }
    override def decode(_iprot: TProtocol): S3SnapshotStatus = S3SnapshotStatus.decode(_iprot)
    override lazy val metaData: ThriftStructMetaData[S3SnapshotStatus] = S3SnapshotStatus.metaData
  }
  
  /**
   * The default read-only implementation of S3SnapshotStatus.  You typically should not need to
   * directly reference this class; instead, use the S3SnapshotStatus.apply method to construct
   * new instances.
   */
  class Immutable(
    val state: String,
    val name: Option[String],
    val forceStart: Option[Boolean],
    val snapshot: Option[S3Snapshot],
    val error: Option[String],
    val waitingForUpload: Option[Seq[String]],
    override val _passthroughFields: Map[Short, TFieldBlob])
  extends S3SnapshotStatus {
    /**
     * Convenience constructor that starts with an empty passthrough map, so records built directly
     * carry no unknown fields.
     */
    def this(
      state: String,
      name: Option[String] = None,
      forceStart: Option[Boolean] = None,
      snapshot: Option[S3Snapshot] = None,
      error: Option[String] = None,
      waitingForUpload: Option[Seq[String]] = None
    ) = this(
      state,
      name,
      forceStart,
      snapshot,
      error,
      waitingForUpload,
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
    stateOffset: Int,
    nameOffset: Int,
    forceStartOffset: Int,
    override val snapshot: Option[S3Snapshot],
    errorOffset: Int,
    override val waitingForUpload: Option[Seq[String]],
    override val _passthroughFields: Map[Short, TFieldBlob])
  extends S3SnapshotStatus {
    /**
     * When the target is also a `LazyTProtocol`, the original bytes are copied verbatim: with a
     * start offset of 10 and an end of 50, 40 bytes are written. This includes any passthrough
     * fields and does not call `validate`; decoding already required `state`.
     */
    override def write(_oprot: TProtocol): Unit = {
      _oprot match {
        case i: LazyTProtocol => i.writeRaw(_buf, _start_offset, _end_offset - _start_offset)
        // Any other protocol re-encodes field by field through the trait's `write`, which forces
        // each lazy value.
        case _ => super.write(_oprot)
      }
    }
  
    /**
     * Each lazy value decodes from the backing array on first access and is cached afterwards.
     * `lazyDecode` only builds this class once `state` has been seen, so its offset is set
     * whenever an instance exists.
     */
    lazy val state: String =
      if (stateOffset == -1)
        null
      else {
        _proto.decodeString(_buf, stateOffset)
      }
    lazy val name: Option[String] =
      if (nameOffset == -1)
        None
      else {
        Some(_proto.decodeString(_buf, nameOffset))
      }
    /**
     * Same scheme as the string fields: -1 gives `None`, otherwise the bool is decoded from the
     * recorded offset.
     */
    lazy val forceStart: Option[Boolean] =
      if (forceStartOffset == -1)
        None
      else {
        Some(_proto.decodeBool(_buf, forceStartOffset))
      }
    lazy val error: Option[String] =
      if (errorOffset == -1)
        None
      else {
        Some(_proto.decodeString(_buf, errorOffset))
      }
  
    /**
     * Override the super hash code to make it a lazy val rather than def.
     */
    override lazy val hashCode: Int = super.hashCode
  }
  
  /**
   * This Proxy trait allows you to extend the S3SnapshotStatus trait with additional state or
   * behavior and implement the read-only methods from S3SnapshotStatus using an underlying
   * instance.
   */
  trait Proxy extends S3SnapshotStatus {
    /**
     * Implementations supply the wrapped record; every field accessor below reads through it on
     * each call.
     */
    protected def _underlying_S3SnapshotStatus: S3SnapshotStatus
    override def state: String = _underlying_S3SnapshotStatus.state
    override def name: Option[String] = _underlying_S3SnapshotStatus.name
    override def forceStart: Option[Boolean] = _underlying_S3SnapshotStatus.forceStart
    override def snapshot: Option[S3Snapshot] = _underlying_S3SnapshotStatus.snapshot
    override def error: Option[String] = _underlying_S3SnapshotStatus.error
    override def waitingForUpload: Option[Seq[String]] = _underlying_S3SnapshotStatus.waitingForUpload
    /**
     * Passthrough fields are forwarded too, so writing a proxy still replays the unknown fields of
     * the wrapped record.
     */
    override def _passthroughFields = _underlying_S3SnapshotStatus._passthroughFields
  }
}

/**
 * Common read-only interface for `Immutable`, `LazyImmutable` and `Proxy`; all shared behaviour
 * (write, copy, blob access, equality) is defined here in terms of the six abstract accessors.
 */
trait S3SnapshotStatus
  extends ThriftStruct
  with scala.Product6[String, Option[String], Option[Boolean], Option[S3Snapshot], Option[String], Option[Seq[String]]]
  with HasThriftStructCodec3[S3SnapshotStatus]
  with java.io.Serializable
{
  import S3SnapshotStatus._
  
  def state: String
  def name: Option[String]
  def forceStart: Option[Boolean]
  def snapshot: Option[S3Snapshot]
  def error: Option[String]
  def waitingForUpload: Option[Seq[String]]
  
  /**
   * Defaults to empty; only the concrete classes built from decoding or `setField` carry a
   * non-empty map.
   */
  def _passthroughFields: Map[Short, TFieldBlob] = Map.empty
  
  /**
   * The `Product6` positions follow the field order, so `_1` is field id 1 (`state`) and `_6` is
   * field id 6.
   */
  def _1: String = state
  def _2: Option[String] = name
  def _3: Option[Boolean] = forceStart
  def _4: Option[S3Snapshot] = snapshot
  def _5: Option[String] = error
  def _6: Option[Seq[String]] = waitingForUpload
  
  /**
   * Packs the six known fields in id order for `unapply`; passthrough fields are left out.
   */
  def toTuple: _root_.scala.Tuple6[String, Option[String], Option[Boolean], Option[S3Snapshot], Option[String], Option[Seq[String]]] = {
    (
      state,
      name,
      forceStart,
      snapshot,
      error,
      waitingForUpload
    )
  }
  
  /**
   * Gets a field value encoded as a binary blob using TCompactProtocol.  If the specified field
   * is present in the passthrough map, that value is returned.  Otherwise, if the specified field
   * is known and set, then the field is serialized and returned.
   */
  def getFieldBlob(_fieldId: Short): _root_.scala.Option[TFieldBlob] = {
    // Both are lazy, so no buffer is allocated when the id is found in the passthrough map or
    // names an unset field.
    lazy val _buff = new TMemoryBuffer(32)
    lazy val _oprot = new TCompactProtocol(_buff)
    // A stored blob is returned first, before any known-field handling; this is how unknown fields
    // are read back.
    _passthroughFields.get(_fieldId) match {
      case blob: _root_.scala.Some[TFieldBlob] => blob
      case _root_.scala.None => {
        val _fieldOpt: _root_.scala.Option[TField] =
          _fieldId match {
            case 1 =>
              // Field 1 uses a null check because it is a bare `String`; ids 2 to 6 test
              // `isDefined` on their `Option`.
              if (state ne null) {
                writeStateValue(state, _oprot)
                _root_.scala.Some(S3SnapshotStatus.StateField)
              } else {
                _root_.scala.None
              }
            case 2 =>
              if (name.isDefined) {
                writeNameValue(name.get, _oprot)
                _root_.scala.Some(S3SnapshotStatus.NameField)
              } else {
                _root_.scala.None
              }
            case 3 =>
              if (forceStart.isDefined) {
                writeForceStartValue(forceStart.get, _oprot)
                _root_.scala.Some(S3SnapshotStatus.ForceStartField)
              } else {
                _root_.scala.None
              }
            case 4 =>
              if (snapshot.isDefined) {
                writeSnapshotValue(snapshot.get, _oprot)
                _root_.scala.Some(S3SnapshotStatus.SnapshotField)
              } else {
                _root_.scala.None
              }
            case 5 =>
              if (error.isDefined) {
                writeErrorValue(error.get, _oprot)
                _root_.scala.Some(S3SnapshotStatus.ErrorField)
              } else {
                _root_.scala.None
              }
            case 6 =>
              if (waitingForUpload.isDefined) {
                writeWaitingForUploadValue(waitingForUpload.get, _oprot)
                _root_.scala.Some(S3SnapshotStatus.WaitingForUploadField)
              } else {
                _root_.scala.None
              }
            // Unknown ids not in the passthrough map yield `None`, as do known fields that are
            // unset.
            case _ => _root_.scala.None
          }
        _fieldOpt match {
          case _root_.scala.Some(_field) =>
            // Reached only after a value writer has filled the buffer; the `TField` returned above
            // becomes the blob's header.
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
  def getFieldBlobs(ids: TraversableOnce[Short]): Map[Short, TFieldBlob] =
    (ids flatMap { id => getFieldBlob(id) map { id -> _ } }).toMap
  
  /**
   * Sets a field using a TCompactProtocol-encoded binary blob.  If the field is a known
   * field, the blob is decoded and the field is set to the decoded value.  If the field
   * is unknown, then the blob will be stored in _passthroughFields.
   */
  def setField(_blob: TFieldBlob): S3SnapshotStatus = {
    // Starts from the current values (forcing lazy ones) and replaces at most one, so the result
    // differs from `this` only in the blob's field.
    var state: String = this.state
    var name: Option[String] = this.name
    var forceStart: Option[Boolean] = this.forceStart
    var snapshot: Option[S3Snapshot] = this.snapshot
    var error: Option[String] = this.error
    var waitingForUpload: Option[Seq[String]] = this.waitingForUpload
    var _passthroughFields = this._passthroughFields
    _blob.id match {
      // `_blob.read` gives a protocol over the blob's bytes positioned at the value, matching the
      // bare value readers.
      case 1 => state = readStateValue(_blob.read)
      case 2 => name = Some(readNameValue(_blob.read))
      case 3 => forceStart = Some(readForceStartValue(_blob.read))
      case 4 => snapshot = Some(readSnapshotValue(_blob.read))
      case 5 => error = Some(readErrorValue(_blob.read))
      case 6 => waitingForUpload = Some(readWaitingForUploadValue(_blob.read))
      // An unknown id adds or replaces the entry for that id in the passthrough map; the known
      // fields are untouched.
      case _ => _passthroughFields += (_blob.id -> _blob)
    }
    new Immutable(
      state,
      name,
      forceStart,
      snapshot,
      error,
      waitingForUpload,
      _passthroughFields
    )
  }
  
  /**
   * If the specified field is optional, it is set to None.  Otherwise, if the field is
   * known, it is reverted to its default value; if the field is unknown, it is removed
   * from the passthroughFields map, if present.
   */
  def unsetField(_fieldId: Short): S3SnapshotStatus = {
    // Ids 2 to 6 become `None`; id 1 becomes null, so a record with `state` unset throws in
    // `validate` if written.
    var state: String = this.state
    var name: Option[String] = this.name
    var forceStart: Option[Boolean] = this.forceStart
    var snapshot: Option[S3Snapshot] = this.snapshot
    var error: Option[String] = this.error
    var waitingForUpload: Option[Seq[String]] = this.waitingForUpload
  
    _fieldId match {
      case 1 => state = null
      case 2 => name = None
      case 3 => forceStart = None
      case 4 => snapshot = None
      case 5 => error = None
      case 6 => waitingForUpload = None
      case _ =>
    }
    // The passthrough entry for the id is always removed as well; removing an id that is absent
    // leaves the map unchanged.
    new Immutable(
      state,
      name,
      forceStart,
      snapshot,
      error,
      waitingForUpload,
      _passthroughFields - _fieldId
    )
  }
  /**
   * If the specified field is an optional field, it is set to None.
   * Otherwise, if the field is known, it is reverted to its default value;
   * if the field is unknown, it is removed from the passthroughFields map, if present.
   */
  def unsetState: S3SnapshotStatus = unsetField(1)
  
  /**
   * Each of these passes its field's fixed id to `unsetField`, so they follow the same id
   * numbering.
   */
  def unsetName: S3SnapshotStatus = unsetField(2)
  
  def unsetForceStart: S3SnapshotStatus = unsetField(3)
  
  def unsetSnapshot: S3SnapshotStatus = unsetField(4)
  
  def unsetError: S3SnapshotStatus = unsetField(5)
  
  def unsetWaitingForUpload: S3SnapshotStatus = unsetField(6)
  
  
  /**
   * Known fields are written in id order 1 to 6, then passthrough fields, then the STOP marker;
   * unset optional fields produce no bytes at all.
   */
  override def write(_oprot: TProtocol): Unit = {
    // Validation must come before `writeStructBegin`; otherwise a failure would leave a
    // half-written struct on the protocol.
    validate(this)
    _oprot.writeStructBegin(Struct)
    if (state ne null) writeStateField(state, _oprot)
    if (name.isDefined) writeNameField(name.get, _oprot)
    if (forceStart.isDefined) writeForceStartField(forceStart.get, _oprot)
    if (snapshot.isDefined) writeSnapshotField(snapshot.get, _oprot)
    if (error.isDefined) writeErrorField(error.get, _oprot)
    if (waitingForUpload.isDefined) writeWaitingForUploadField(waitingForUpload.get, _oprot)
    if (_passthroughFields.nonEmpty) {
      // Each stored blob writes its own header and value, reproducing the unknown field as it was
      // read.
      _passthroughFields.values.foreach { _.write(_oprot) }
    }
    _oprot.writeFieldStop()
    _oprot.writeStructEnd()
  }
  
  /**
   * Unnamed arguments default to the current values, including the passthrough map, so a copy
   * keeps unknown fields unless a map is passed explicitly.
   */
  def copy(
    state: String = this.state,
    name: Option[String] = this.name,
    forceStart: Option[Boolean] = this.forceStart,
    snapshot: Option[S3Snapshot] = this.snapshot,
    error: Option[String] = this.error,
    waitingForUpload: Option[Seq[String]] = this.waitingForUpload,
    _passthroughFields: Map[Short, TFieldBlob] = this._passthroughFields
  ): S3SnapshotStatus =
    new Immutable(
      state,
      name,
      forceStart,
      snapshot,
      error,
      waitingForUpload,
      _passthroughFields
    )
  
  override def canEqual(other: Any): Boolean = other.isInstanceOf[S3SnapshotStatus]
  
  /**
   * Compares the six product elements in order, so an `Immutable` and a `LazyImmutable` holding
   * the same values compare equal.
   */
  private def _equals(x: S3SnapshotStatus, y: S3SnapshotStatus): Boolean =
      x.productArity == y.productArity &&
      x.productIterator.sameElements(y.productIterator)
  
  /**
   * Passthrough maps must also match, so two records with equal known fields but different unknown
   * fields are not equal.
   */
  override def equals(other: Any): Boolean =
    canEqual(other) &&
      _equals(this, other.asInstanceOf[S3SnapshotStatus]) &&
      _passthroughFields == other.asInstanceOf[S3SnapshotStatus]._passthroughFields
  
  /**
   * Hashes the product elements and prefix only; passthrough fields are left out, which still
   * keeps equal records hashing alike because `equals` checks a superset.
   */
  override def hashCode: Int = _root_.scala.runtime.ScalaRunTime._hashCode(this)
  
  override def toString: String = _root_.scala.runtime.ScalaRunTime._toString(this)
  
  
  /**
   * The arity counts only the six known fields; `_passthroughFields` is not a product element.
   */
  override def productArity: Int = 6
  
  /**
   * Indices here are 0-based while Thrift ids are 1-based: element 0 is `state` (id 1) and element
   * 5 is `waitingForUpload` (id 6).
   */
  override def productElement(n: Int): Any = n match {
    case 0 => this.state
    case 1 => this.name
    case 2 => this.forceStart
    case 3 => this.snapshot
    case 4 => this.error
    case 5 => this.waitingForUpload
    case _ => throw new IndexOutOfBoundsException(n.toString())
  }
  
  override def productPrefix: String = "S3SnapshotStatus"
  
  /**
   * Returns the companion object, which serves both as the codec and as the source of `metaData`.
   */
  def _codec: ThriftStructCodec3[S3SnapshotStatus] = S3SnapshotStatus
}
