/*
 * Defines the FsckRequest Thrift struct and the codec in its companion object that reads and
 * writes it over any TProtocol. The struct has a required i64 requestId and five optional fields:
 * an i64 threshold, a nested FsckIncrementalInfo struct, two enums carried as i32, and a list of
 * strings. decode picks lazyDecode for a LazyTProtocol and eagerDecode otherwise. Both walk the
 * fields until STOP, keep unknown field ids as raw TFieldBlob passthrough entries, and throw if
 * requestId never appeared. Values are immutable: setField, unsetField and copy return new
 * Immutable instances, and write emits the known fields, then the passthrough blobs, so unknown
 * fields survive a round trip.
 */
package i2.dedup.streaming.thrift {
import com.twitter.io.Buf
import com.twitter.scrooge.{
  HasThriftStructCodec3, LazyTProtocol, TFieldBlob, ThriftStruct, ThriftStructCodec3, ThriftStructFieldInfo,
  ThriftStructMetaData}
import org.apache.thrift.protocol._
import org.apache.thrift.transport.TMemoryBuffer
import scala.collection.immutable.{Map => immutable$Map}
import scala.collection.mutable.Builder
import scala.collection.mutable.{ArrayBuffer => mutable$ArrayBuffer}


object FsckRequest extends ThriftStructCodec3[FsckRequest] with Serializable {
  /**
   * Shared empty map handed to every decoded instance that met no unknown field ids, so the
   * decoders never have to build a map in that common case.
   */
  val NoPassthroughFields = immutable$Map.empty[Short, TFieldBlob]
  val Struct = new TStruct("FsckRequest")
  /**
   * Field ids are 1 and 10 through 14. Any incoming field with another id, including 2 through 9,
   * falls into the decoders' default branch and is kept as a passthrough blob instead of being
   * rejected.
   */
  val RequestIdField = new TField("requestId", TType.I64, 1)
  val RequestIdFieldManifest = implicitly[Manifest[Long]]
  val AutopurgeThresholdField = new TField("autopurgeThreshold", TType.I64, 10)
  val AutopurgeThresholdFieldManifest = implicitly[Manifest[Long]]
  val IncrementalField = new TField("incremental", TType.STRUCT, 11)
  val IncrementalFieldManifest = implicitly[Manifest[FsckIncrementalInfo]]

  /**
   * Two TField descriptors share id 12. The ENUM-typed one is listed in fieldInfos and returned by
   * getFieldBlob. The I32-typed one is used by writeDataCheckStateField, so the field header on
   * the wire carries a plain i32 type; the decoders accept either type.
   */
  val DataCheckStateField = new TField("dataCheckState", TType.ENUM, 12)
  val DataCheckStateFieldI32 = new TField("dataCheckState", TType.I32, 12)
  val DataCheckStateFieldManifest = implicitly[Manifest[FsckDataCheck]]
  
  /**
   * Declared as a LIST; writeFsckObjectsListValue writes the elements with element type STRING.
   */
  val FsckObjectsListField = new TField("fsckObjectsList", TType.LIST, 13)
  val FsckObjectsListFieldManifest = implicitly[Manifest[Seq[String]]]
  
  /**
   * Same split as id 12: the ENUM descriptor serves the metadata, and the I32 descriptor is what
   * the writer puts in the field header.
   */
  val FsckMetaDataCheckField = new TField("fsckMetaDataCheck", TType.ENUM, 14)
  val FsckMetaDataCheckFieldI32 = new TField("fsckMetaDataCheck", TType.I32, 14)
  val FsckMetaDataCheckFieldManifest = implicitly[Manifest[FsckMetaDataCheck]]

  /**
   * Per-field metadata in id order. The two flags after each TField mark the field as optional and
   * as required, so only requestId is required. The list entry also carries a String manifest for
   * its elements.
   */
  lazy val fieldInfos: scala.List[ThriftStructFieldInfo] = scala.List(
    new ThriftStructFieldInfo(
      RequestIdField,
      false,
      true,
      RequestIdFieldManifest,
      None,
      None,
      immutable$Map.empty[String, String],
      immutable$Map.empty[String, String],
      None, None
    ),
    new ThriftStructFieldInfo(
      AutopurgeThresholdField,
      true,
      false,
      AutopurgeThresholdFieldManifest,
      None,
      None,
      immutable$Map.empty[String, String],
      immutable$Map.empty[String, String],
      None, None
    ),
    new ThriftStructFieldInfo(
      IncrementalField,
      true,
      false,
      IncrementalFieldManifest,
      None,
      None,
      immutable$Map.empty[String, String],
      immutable$Map.empty[String, String],
      None, None
    ),    
    new ThriftStructFieldInfo(
      DataCheckStateField,
      true,
      false,
      DataCheckStateFieldManifest,
      None,
      None,
      immutable$Map.empty,
      immutable$Map.empty,
      None, None
    ),    
    new ThriftStructFieldInfo(
      FsckObjectsListField,
      true,
      false,
      FsckObjectsListFieldManifest,
      None,
      Some(implicitly[Manifest[String]]),
      immutable$Map.empty,
      immutable$Map.empty,
      None, None
    ),    
    new ThriftStructFieldInfo(
      FsckMetaDataCheckField,
      true,
      false,
      FsckMetaDataCheckFieldManifest,
      None,
      None,
      immutable$Map.empty,
      immutable$Map.empty,
      None, None
    )        
  )

  lazy val structAnnotations: immutable$Map[String, String] =
    immutable$Map.empty[String, String]

  def validate(_item: FsckRequest) {
  }
  /**
   * Rebuilds the request with an empty passthrough map, taken from Immutable's auxiliary
   * constructor. The nested incremental struct is stripped recursively. The other maps are
   * identity copies of the same values. On a LazyImmutable, reading autopurgeThreshold here forces
   * its deferred decode.
   */
  def withoutPassthroughFields(original: FsckRequest): FsckRequest =
    new Immutable(
      requestId =
        original.requestId,
      autopurgeThreshold =
        original.autopurgeThreshold.map { field =>
          field
        },
      incremental =
        original.incremental.map {field =>
          FsckIncrementalInfo.withoutPassthroughFields(field)
        }, 
      dataCheckState = 
        original.dataCheckState.map { field =>
          field
        },          
      fsckObjectsList = 
        original.fsckObjectsList.map { field =>
          field.map { field => field }
        },          
      fsckMetaDataCheck = 
        original.fsckMetaDataCheck.map { field =>
          field
        }                  
    )

  override def encode(_item: FsckRequest, _oproto: TProtocol) {
    _item.write(_oproto)
  }

  /**
   * Decodes like eagerDecode, but does not materialize autopurgeThreshold. It records only that
   * field's byte offset and returns a LazyImmutable that also remembers the struct's start and end
   * offsets in the backing buffer, so the value can be decoded on demand and the bytes re-emitted
   * unchanged.
   */
  private[this] def lazyDecode(_iprot: LazyTProtocol): FsckRequest = {

    var requestId: Long = 0L
    var _got_requestId = false
    // -1 means the field was absent. When the field is seen, this holds the buffer offset of its
    // i64 value. If id 10 appears twice, the later offset wins.
    var autopurgeThresholdOffset: Int = -1
    var incremental : scala.Option[FsckIncrementalInfo] = scala.None
    var dataCheckState : scala.Option[FsckDataCheck] = scala.None
    var fsckObjectsList: scala.Option[Seq[String]] = scala.None
    var fsckMetaDataCheck : scala.Option[FsckMetaDataCheck] = scala.None  

    // Stays null until the first unknown field id arrives, which keeps maps from being built for
    // inputs that have none.
    var _passthroughFields: Builder[(Short, TFieldBlob), immutable$Map[Short, TFieldBlob]] = null
    var _done = false
    // Captured before readStructBegin so that the raw span later given to LazyImmutable covers the
    // whole struct encoding.
    val _start_offset = _iprot.offset

    _iprot.readStructBegin()
    while (!_done) {
      val _field = _iprot.readFieldBegin()
      if (_field.`type` == TType.STOP) {
        _done = true
      } else {
        _field.id match {
          case 1 => { // requestId
            _field.`type` match {
              case TType.I64 => {
                requestId = readRequestIdValue(_iprot)
                _got_requestId = true
              }
              case _actualType => {
                val _expectedType = TType.I64
                throw new TProtocolException(
                  "Received wrong type for field 'requestId' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
              }
            }
          }
          case 10 => { // autopurgeThreshold
            _field.`type` match {
              case TType.I64 => {

                // Skips over the eight-byte value without decoding it and keeps its offset.
                // LazyImmutable.autopurgeThreshold decodes it from that offset on first access.
                autopurgeThresholdOffset = _iprot.offsetSkipI64()
              }
              case _actualType => {
                val _expectedType = TType.I64
                throw new TProtocolException(
                  "Received wrong type for field 'autopurgeThreshold' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
              }
            }
          }
          case 11 => { // incremental
            _field.`type` match {
              case TType.STRUCT => {                
                incremental = scala.Some(readIncrementalValue(_iprot))
              }
              case _actualType => {
                val _expectedType = TType.STRUCT
                throw new TProtocolException(
                  "Received wrong type for field 'incremental' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
              }
            }
          }       
          case 12 => { // DataCheck (enum)
            _field.`type` match {
              // Accepts both I32 and ENUM field types, because writers may tag the enum with
              // either; the value is read as an i32 in both cases.
              case TType.I32 | TType.ENUM => {                
                dataCheckState = scala.Some(readDataCheckStateValue(_iprot))
              }
              case _actualType => {
                val _expectedType = TType.ENUM
                throw new TProtocolException(
                  "Received wrong type for field 'dataCheckState' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
              }
            }
          }       
          case 13 => { // fsckObjectsList
            _field.`type` match {
              case TType.LIST => {                
                fsckObjectsList  = scala.Some(readFsckObjectsListValue(_iprot))
              }
              case _actualType => {
                val _expectedType = TType.LIST
                throw new TProtocolException(
                  "Received wrong type for field 'fsckObjectsList' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
              }
            }
          }              
          case 14 => { // FsckMetaDataCheck (enum)
            _field.`type` match {
              case TType.I32 | TType.ENUM => {                
                fsckMetaDataCheck = scala.Some(readFsckMetaDataCheckValue(_iprot))
              }
              case _actualType => {
                val _expectedType = TType.ENUM
                throw new TProtocolException(
                  "Received wrong type for field 'fsckMetaDataCheck' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
              }
            }
          }                    

          // Unknown ids are read whole into a TFieldBlob keyed by id. A repeated unknown id keeps
          // the blob seen last.
          case _ => {
            if (_passthroughFields == null)
              _passthroughFields = immutable$Map.newBuilder[Short, TFieldBlob]
            _passthroughFields += (_field.id -> TFieldBlob.read(_field, _iprot))
          }
        }
        // Called for every non-STOP field, known or unknown, after its value has been consumed.
        _iprot.readFieldEnd()
      }
    }
    _iprot.readStructEnd()

    // Only requestId is enforced. A struct that contains just a STOP byte fails here, whereas
    // missing optional fields simply stay None or -1.
    if (!_got_requestId) throw new TProtocolException("Required field 'requestId' was not found in serialized data for struct FsckRequest")
    new LazyImmutable(
      _iprot,
      _iprot.buffer,
      _start_offset,
      _iprot.offset,
      requestId,
      autopurgeThresholdOffset,
      incremental,
      dataCheckState,
      fsckObjectsList,
      fsckMetaDataCheck,
      if (_passthroughFields == null)
        NoPassthroughFields
      else
        _passthroughFields.result()
    )
  }

  /**
   * Chooses the decoder from the runtime protocol type: a LazyTProtocol gets offset-tracking lazy
   * decoding, and any other protocol is decoded eagerly into an Immutable.
   */
  override def decode(_iprot: TProtocol): FsckRequest =
    _iprot match {
      case i: LazyTProtocol => lazyDecode(i)
      case i => eagerDecode(i)
    }

  /**
   * Reads every field fully and returns an Immutable. When a known id occurs more than once, the
   * later value replaces the earlier one. A known id with the wrong wire type raises
   * TProtocolException, naming the expected and actual types.
   */
  private[thrift] def eagerDecode(_iprot: TProtocol): FsckRequest = {
    var requestId: Long = 0L
    var _got_requestId = false
    var autopurgeThreshold: scala.Option[Long] = scala.None
    var incremental : scala.Option[FsckIncrementalInfo] = scala.None
    var dataCheckState : scala.Option[FsckDataCheck] = scala.None
    var fsckObjectsList: scala.Option[Seq[String]] = scala.None
    var fsckMetaDataCheck : scala.Option[FsckMetaDataCheck] = scala.None    
    var _passthroughFields: Builder[(Short, TFieldBlob), immutable$Map[Short, TFieldBlob]] = null
    var _done = false

    _iprot.readStructBegin()
    while (!_done) {
      val _field = _iprot.readFieldBegin()
      if (_field.`type` == TType.STOP) {
        _done = true
      } else {
        _field.id match {
          case 1 => { // requestId
            _field.`type` match {
              case TType.I64 => {
                requestId = readRequestIdValue(_iprot)
                _got_requestId = true
              }
              case _actualType => {
                val _expectedType = TType.I64
                throw new TProtocolException(
                  "Received wrong type for field 'requestId' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
              }
            }
          }
          case 10 => { // autopurgeThreshold
            _field.`type` match {
              case TType.I64 => {
                // Unlike lazyDecode, the threshold is read straight away and wrapped in Some.
                autopurgeThreshold = scala.Some(readAutopurgeThresholdValue(_iprot))
              }
              case _actualType => {
                val _expectedType = TType.I64
                throw new TProtocolException(
                  "Received wrong type for field 'autopurgeThreshold' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
              }
            }
          }
          case 11 => { // incremental
            _field.`type` match {
              case TType.STRUCT => {
                incremental = scala.Some(readIncrementalValue(_iprot))
              }
              case _actualType => {
                val _expectedType = TType.STRUCT
                throw new TProtocolException(
                  "Received wrong type for field 'incremental' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
              }
            }
          }
          case 12 => { // DataCheck (enum)
            _field.`type` match {
              case TType.I32 | TType.ENUM => {                
                dataCheckState = scala.Some(readDataCheckStateValue(_iprot))
              }
              case _actualType => {
                val _expectedType = TType.ENUM
                throw new TProtocolException(
                  "Received wrong type for field 'dataCheckState' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
              }
            }
          }       
          case 13 => { // fsckObjectsList
            _field.`type` match {
              case TType.LIST => {                
                fsckObjectsList  = scala.Some(readFsckObjectsListValue(_iprot))
              }
              case _actualType => {
                val _expectedType = TType.LIST
                throw new TProtocolException(
                  "Received wrong type for field 'fsckObjectsList' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
              }
            }
          }              
          case 14 => { // FsckMetaDataCheck (enum)
            _field.`type` match {
              case TType.I32 | TType.ENUM => {                
                fsckMetaDataCheck = scala.Some(readFsckMetaDataCheckValue(_iprot))
              }
              case _actualType => {
                val _expectedType = TType.ENUM
                throw new TProtocolException(
                  "Received wrong type for field 'fsckMetaDataCheck' (expected=%s, actual=%s).".format(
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

    // Same required-field check as the lazy path, so both decoders reject the same inputs.
    if (!_got_requestId) throw new TProtocolException("Required field 'requestId' was not found in serialized data for struct FsckRequest")
    new Immutable(
      requestId,
      autopurgeThreshold,
      incremental,
      dataCheckState,
      fsckObjectsList,
      fsckMetaDataCheck,            
      if (_passthroughFields == null)
        NoPassthroughFields
      else
        _passthroughFields.result()
    )
  }

  /**
   * A request with requestId 0 and every optional field None, built on first use and then reused.
   */
  lazy val unsafeEmpty: FsckRequest = FsckRequest(0L)

  /**
   * Only requestId must be given; each optional field defaults to None, and the result has no
   * passthrough fields.
   */
  def apply(
    requestId: Long,
    autopurgeThreshold: scala.Option[Long] = scala.None,
    incremental : scala.Option[FsckIncrementalInfo] = scala.None,
    dataCheckState : scala.Option[FsckDataCheck] = scala.None,
    fsckObjectsList: scala.Option[Seq[String]] = scala.None,
    fsckMetaDataCheck : scala.Option[FsckMetaDataCheck] = scala.None      
  ): FsckRequest =
    new Immutable(
      requestId,
      autopurgeThreshold,
      incremental,
      dataCheckState,    
      fsckObjectsList,
      fsckMetaDataCheck      
    )

  /**
   * Extracts all six fields, in the order of the Product6 accessors, through toTuple; it never
   * returns None.
   */
  def unapply(_item: FsckRequest): scala.Option[ (Long, scala.Option[Long], 
      scala.Option[FsckIncrementalInfo], scala.Option[FsckDataCheck], 
      scala.Option[Seq[String]], 
      scala.Option[FsckMetaDataCheck]) ] = scala.Some(_item.toTuple)


  @inline private[thrift] def readRequestIdValue(_iprot: TProtocol): Long = {
    _iprot.readI64()
  }

  /**
   * Each write…Field method brackets its value between writeFieldBegin and writeFieldEnd. The
   * matching write…Value method writes the bare value, which getFieldBlob uses to encode a field
   * without a header.
   */
  @inline private def writeRequestIdField(requestId_item: Long, _oprot: TProtocol) {
    _oprot.writeFieldBegin(RequestIdField)
    writeRequestIdValue(requestId_item, _oprot)
    _oprot.writeFieldEnd()
  }

  @inline private def writeRequestIdValue(requestId_item: Long, _oprot: TProtocol) {
    _oprot.writeI64(requestId_item)
  }

  @inline private[thrift] def readAutopurgeThresholdValue(_iprot: TProtocol): Long = {
    _iprot.readI64()
  }

  @inline private def writeAutopurgeThresholdField(autopurgeThreshold_item: Long, _oprot: TProtocol) {
    _oprot.writeFieldBegin(AutopurgeThresholdField)
    writeAutopurgeThresholdValue(autopurgeThreshold_item, _oprot)
    _oprot.writeFieldEnd()
  }

  @inline private def writeAutopurgeThresholdValue(autopurgeThreshold_item: Long, _oprot: TProtocol) {
    _oprot.writeI64(autopurgeThreshold_item)
  }
  
  /**
   * Delegates to FsckIncrementalInfo's codec, so the nested struct's own rules about required
   * fields and passthrough fields apply inside it.
   */
  @inline private[thrift] def readIncrementalValue(_iprot: TProtocol): FsckIncrementalInfo= {
    FsckIncrementalInfo.decode(_iprot)
  }

  @inline private def writeIncrementalField(incremental_item: FsckIncrementalInfo, _oprot: TProtocol) {
    _oprot.writeFieldBegin(IncrementalField)
    writeIncrementalValue(incremental_item, _oprot)
    _oprot.writeFieldEnd()
  }

  @inline private def writeIncrementalValue(incremental_item: FsckIncrementalInfo, _oprot: TProtocol) {
    incremental_item.write(_oprot)  
  }

  /**
   * Reads the enum as an i32 and maps it through FsckDataCheck.getOrUnknown. Writing reverses this
   * with the enum's value.
   */
  @inline private[thrift] def readDataCheckStateValue(_iprot: TProtocol): FsckDataCheck= {
    FsckDataCheck.getOrUnknown(_iprot.readI32())
  }

  @inline private def writeDataCheckStateField(dataCheckState_item: FsckDataCheck, _oprot: TProtocol) {
    _oprot.writeFieldBegin(DataCheckStateFieldI32)
    writeDataCheckStateValue(dataCheckState_item, _oprot)
    _oprot.writeFieldEnd()
  }

  @inline private def writeDataCheckStateValue(dataCheckState_item: FsckDataCheck, _oprot: TProtocol) {
    _oprot.writeI32(dataCheckState_item.value)  
  }

  /**
   * An empty list still consumes its list end marker and yields Nil. Otherwise the strings go into
   * an ArrayBuffer presized to the declared count. Exactly that many strings are read, for example
   * three reads for a list header of size 3, before readListEnd.
   */
  @inline private[thrift] def readFsckObjectsListValue(_iprot: TProtocol): Seq[String] = {
      val _list = _iprot.readListBegin()
      if (_list.size == 0) {
        _iprot.readListEnd()
        Nil
      } else {
        val _rv = new mutable$ArrayBuffer[String](_list.size)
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

  @inline private def writeFsckObjectsListField(fsckObjectsList_item: Seq[String], _oprot: TProtocol) {
    _oprot.writeFieldBegin(FsckObjectsListField)
    writeFsckObjectsListValue(fsckObjectsList_item, _oprot)
    _oprot.writeFieldEnd()
  }

  @inline private def writeFsckObjectsListValue(fsckObjectsList_item: Seq[String], _oprot: TProtocol) {
    // The declared size is taken before iterating, so the sequence must report its length
    // accurately; the header and the element count written must agree.
    _oprot.writeListBegin(new TList(TType.STRING, fsckObjectsList_item.size))
    fsckObjectsList_item match {
      // An ArrayBuffer produced by readFsckObjectsListValue is an IndexedSeq and takes this
      // branch. Nil and other linear sequences take the foreach branch.
      case _: IndexedSeq[_] =>
        // indexed access avoids building a closure for random-access sequences
        var _i = 0
        val _size = fsckObjectsList_item.size
        while (_i < _size) {
          val fsckObjectsList_item_element = fsckObjectsList_item(_i)
          _oprot.writeString(fsckObjectsList_item_element)
          _i += 1
        }
      case _ =>
        fsckObjectsList_item.foreach { fsckObjectsList_item_element =>
          _oprot.writeString(fsckObjectsList_item_element)
        }
    }
    _oprot.writeListEnd()
  }

  /**
   * Same i32-to-enum mapping as readDataCheckStateValue, via FsckMetaDataCheck.getOrUnknown.
   */
  @inline private[thrift] def readFsckMetaDataCheckValue(_iprot: TProtocol): FsckMetaDataCheck= {
    FsckMetaDataCheck.getOrUnknown(_iprot.readI32())
  }

  @inline private def writeFsckMetaDataCheckField(fsckMetaDataCheck_item: FsckMetaDataCheck, _oprot: TProtocol) {
    _oprot.writeFieldBegin(FsckMetaDataCheckFieldI32)
    writeFsckMetaDataCheckValue(fsckMetaDataCheck_item, _oprot)
    _oprot.writeFieldEnd()
  }

  @inline private def writeFsckMetaDataCheckValue(fsckMetaDataCheck_item: FsckMetaDataCheck, _oprot: TProtocol) {
    _oprot.writeI32(fsckMetaDataCheck_item.value)  
  }  

  /**
   * A codec object for the concrete class that delegates encoding to the instance's write method,
   * and decoding and metadata to the companion. Encoding and decoding therefore behave exactly as
   * with FsckRequest itself.
   */
  object Immutable extends ThriftStructCodec3[FsckRequest] with Serializable {
    override def encode(_item: FsckRequest, _oproto: TProtocol) { _item.write(_oproto) }
    override def decode(_iprot: TProtocol): FsckRequest = FsckRequest.decode(_iprot)
    override lazy val metaData: ThriftStructMetaData[FsckRequest] = FsckRequest.metaData
  }

  /**
   * The eagerly materialized representation. Decoding, apply, copy, setField and unsetField all
   * produce this class.
   */
  class Immutable(
    val requestId: Long,
    val autopurgeThreshold: scala.Option[Long],
    val incremental : scala.Option[FsckIncrementalInfo],
    val dataCheckState: scala.Option[FsckDataCheck],
    val fsckObjectsList: scala.Option[Seq[String]],
    val fsckMetaDataCheck: scala.Option[FsckMetaDataCheck],
    override val _passthroughFields: immutable$Map[Short, TFieldBlob])
    extends FsckRequest {
    /**
     * Auxiliary constructor used by apply and withoutPassthroughFields. It fills in an empty
     * passthrough map, so instances built this way never carry unknown fields.
     */
    def this(
      requestId: Long,
      autopurgeThreshold: scala.Option[Long] = scala.None,
      incremental: scala.Option[FsckIncrementalInfo] = scala.None,
      dataCheckState : scala.Option[FsckDataCheck] = scala.None,
      fsckObjectsList: scala.Option[Seq[String]] = scala.None,
      fsckMetaDataCheck: scala.Option[FsckMetaDataCheck] = scala.None              ) = this(
      requestId,
      autopurgeThreshold,
      incremental,
      dataCheckState,
      fsckObjectsList,
      fsckMetaDataCheck,                                        
      immutable$Map.empty[Short, TFieldBlob]
    )
  }

  /**
   * This is another Immutable, this however keeps autopurgeThreshold as a lazy value that is lazily decoded
   * from the backing array byte on read.
   */
  private[this] class LazyImmutable(
    _proto: LazyTProtocol,
    _buf: Array[Byte],
    _start_offset: Int,
    _end_offset: Int,
    val requestId: Long,
    autopurgeThresholdOffset: Int,
    val incremental: scala.Option[FsckIncrementalInfo],
    val dataCheckState : scala.Option[FsckDataCheck],
    val fsckObjectsList: scala.Option[Seq[String]],
    val fsckMetaDataCheck : scala.Option[FsckMetaDataCheck],    
    override val _passthroughFields: immutable$Map[Short, TFieldBlob])
    extends FsckRequest {

    /**
     * If the target is also a LazyTProtocol, the original bytes are copied verbatim. For a struct
     * decoded from offsets 100 to 160, that is 60 bytes starting at 100, passthrough fields
     * included, with nothing re-encoded and without calling validate. Any other protocol gets the
     * normal field-by-field write from the trait.
     */
    override def write(_oprot: TProtocol) {
      _oprot match {
        case i: LazyTProtocol => i.writeRaw(_buf, _start_offset, _end_offset - _start_offset)
        case _ => super.write(_oprot)
      }
    }

    /**
     * Decoded from the backing buffer the first time it is read and cached afterwards. The offset
     * -1 set by lazyDecode for an absent field yields None.
     */
    lazy val autopurgeThreshold: scala.Option[Long] = if (autopurgeThresholdOffset == -1)
      scala.None
    else {
      scala.Some(_proto.decodeI64(_buf, autopurgeThresholdOffset))
    }

    /**
     * Computed once and cached. Because the trait's hashCode hashes all six product elements, the
     * first hash also forces the lazy autopurgeThreshold decode.
     */
    override lazy val hashCode = super.hashCode
  }

  /**
   * This Proxy trait allows you to extend the FsckRequest trait with additional state or
   * behavior and implement the read-only methods from FsckRequest using an underlying
   * instance.
   */
  trait Proxy extends FsckRequest {
    /**
     * Implementers supply this instance; every field accessor, and the passthrough map, read
     * through it.
     */
    protected def _underlying_FsckRequest: FsckRequest
    override def requestId: Long = _underlying_FsckRequest.requestId
    override def autopurgeThreshold: scala.Option[Long] = _underlying_FsckRequest.autopurgeThreshold
    override def incremental: scala.Option[FsckIncrementalInfo] = _underlying_FsckRequest.incremental
    override def dataCheckState: scala.Option[FsckDataCheck]  = _underlying_FsckRequest.dataCheckState
    override def fsckObjectsList: scala.Option[Seq[String]] = _underlying_FsckRequest.fsckObjectsList
    override def fsckMetaDataCheck: scala.Option[FsckMetaDataCheck]  = _underlying_FsckRequest.fsckMetaDataCheck
    override def _passthroughFields = _underlying_FsckRequest._passthroughFields
  }
}

/**
 * Common interface of all representations. Its six accessors double as the Product6 elements, so
 * hashing, equality, toString and tuple extraction all use the same field order: requestId,
 * autopurgeThreshold, incremental, dataCheckState, fsckObjectsList, fsckMetaDataCheck.
 */
trait FsckRequest
  extends ThriftStruct
  with scala.Product6[Long, scala.Option[Long], 
  scala.Option[FsckIncrementalInfo], scala.Option[FsckDataCheck], scala.Option[Seq[String]], 
  scala.Option[FsckMetaDataCheck]]
  with HasThriftStructCodec3[FsckRequest]
  with java.io.Serializable
{
  import FsckRequest._

  def requestId: Long
  def autopurgeThreshold: scala.Option[Long]
  def incremental: scala.Option[FsckIncrementalInfo]
  def dataCheckState: scala.Option[FsckDataCheck]
  def fsckObjectsList: scala.Option[Seq[String]]
  def fsckMetaDataCheck: scala.Option[FsckMetaDataCheck]  

  /**
   * Defaults to empty. Immutable, LazyImmutable and Proxy override it with the map gathered at
   * decode time or passed in.
   */
  def _passthroughFields: immutable$Map[Short, TFieldBlob] = immutable$Map.empty

  def _1: Long = requestId
  def _2: scala.Option[Long] = autopurgeThreshold
  def _3: scala.Option[FsckIncrementalInfo] = incremental
  def _4: scala.Option[FsckDataCheck] = dataCheckState
  def _5: scala.Option[Seq[String]] = fsckObjectsList
  def _6: scala.Option[FsckMetaDataCheck] = fsckMetaDataCheck  

  /**
   * Used by unapply; the tuple order matches productElement indices 0 to 5.
   */
  def toTuple: (Long, scala.Option[Long], scala.Option[FsckIncrementalInfo], scala.Option[FsckDataCheck],
      scala.Option[Seq[String]], scala.Option[FsckMetaDataCheck]) = {
    (
      requestId,
      autopurgeThreshold,
      incremental,
      dataCheckState,
      fsckObjectsList,
      fsckMetaDataCheck
    )
  }

  /**
   * Gets a field value encoded as a binary blob using TCompactProtocol.  If the specified field
   * is present in the passthrough map, that value is returned.  Otherwise, if the specified field
   * is known and is required or not None, then the field is serialized and returned.
   */
  def getFieldBlob(_fieldId: Short): scala.Option[TFieldBlob] = {
    // Both are lazy, so a buffer and a protocol are only allocated when a known, present field
    // actually has to be encoded.
    lazy val _buff = new TMemoryBuffer(32)
    lazy val _oprot = new TCompactProtocol(_buff)
    // A passthrough entry with the requested id takes precedence over a known field of the same
    // id.
    _passthroughFields.get(_fieldId) match {
      case blob: scala.Some[TFieldBlob] => blob
      case scala.None => {
        val _fieldOpt: scala.Option[TField] =
          _fieldId match {
            case 1 =>
              // requestId is required, so it is always encoded, even when it holds the default 0.
              if (true) {
                writeRequestIdValue(requestId, _oprot)
                scala.Some(FsckRequest.RequestIdField)
              } else {
                scala.None
              }
            case 10 =>
              if (autopurgeThreshold.isDefined) {
                writeAutopurgeThresholdValue(autopurgeThreshold.get, _oprot)
                scala.Some(FsckRequest.AutopurgeThresholdField)
              } else {
                scala.None
              }
            case 11 =>
              // incremental
              if (incremental.isDefined) {
                writeIncrementalValue(incremental.get, _oprot)
                scala.Some(FsckRequest.IncrementalField)
              } else {
                scala.None
              }

            case 12 =>
              // DataCheck
              if (dataCheckState.isDefined) {
                writeDataCheckStateValue(dataCheckState.get, _oprot)
                // The blob is tagged with the ENUM-typed descriptor for id 12, although write uses
                // the I32-typed one.
                scala.Some(FsckRequest.DataCheckStateField)
              } else {
                scala.None
              }

            case 13 =>
              // FsckObjectsList
              if (fsckObjectsList.isDefined) {
                writeFsckObjectsListValue(fsckObjectsList.get, _oprot)
                scala.Some(FsckRequest.FsckObjectsListField)
              } else {
                scala.None
              }              
            case 14 =>
              // FsckMetaDataCheck
              if (fsckMetaDataCheck.isDefined) {
                writeFsckMetaDataCheckValue(fsckMetaDataCheck.get, _oprot)
                scala.Some(FsckRequest.FsckMetaDataCheckField)
              } else {
                scala.None
              }                            

            // Ids that are neither known nor in the passthrough map produce None, as do optional
            // fields that are None.
            case _ => scala.None
          }
        _fieldOpt match {
          case scala.Some(_field) =>
            // Wraps the buffer's backing array without copying it. The blob holds only the value
            // bytes written by the matching write…Value call; the field header is not included.
            scala.Some(TFieldBlob(_field, Buf.ByteArray.Owned(_buff.getArray())))
          case scala.None =>
            scala.None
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
   * Sets a field using a TCompactProtocol-encoded binary blob.  If the field
   * is a known field, the blob is decoded and the representation field is set to the decoded value.
   * If the field is unknown, it is stored in the passthroughFields map, all of which are
   * serialized when this struct is serialized.
   */
  def setField(_blob: TFieldBlob): FsckRequest = {
    // Starts from a copy of every current field. Only the one matched by the blob's id is
    // replaced, and the result is a fresh Immutable.
    var requestId: Long = this.requestId
    var autopurgeThreshold: scala.Option[Long] = this.autopurgeThreshold
    var incremental : scala.Option[FsckIncrementalInfo] = this.incremental
    var dataCheckState : scala.Option[FsckDataCheck] = this.dataCheckState
    var fsckObjectsList: scala.Option[Seq[String]] = this.fsckObjectsList
    var fsckMetaDataCheck : scala.Option[FsckMetaDataCheck] = this.fsckMetaDataCheck    
    var _passthroughFields = this._passthroughFields
    _blob.id match {
      case 1 => {
        // The blob is decoded with the same read…Value helpers the decoders use. A blob whose
        // bytes do not match the field's type fails in that helper.
        requestId = readRequestIdValue(_blob.read)
      }
      case 10 => {
        autopurgeThreshold = scala.Some(readAutopurgeThresholdValue(_blob.read))
      }
      case 11 => {
        incremental = scala.Some(readIncrementalValue(_blob.read))
      }         
      case 12 => {
        dataCheckState = scala.Some(readDataCheckStateValue(_blob.read))
      }        
      case 13 => {
        fsckObjectsList  = scala.Some(readFsckObjectsListValue(_blob.read))
      }              
      case 14 => {
        fsckMetaDataCheck = scala.Some(readFsckMetaDataCheckValue(_blob.read))
      }              
      // Adding to the immutable map produces a new map held in this local. An existing entry with
      // the same id is replaced, and the original instance's map is left untouched.
      case _ => _passthroughFields += (_blob.id -> _blob)
    }
    new Immutable(
      requestId,
      autopurgeThreshold,
      incremental,
      dataCheckState,
      fsckObjectsList,
      fsckMetaDataCheck,    
      _passthroughFields
    )
  }

  /**
   * If the specified field is optional, it is set to None.  Otherwise, if the field is
   * known, it is reverted to its default value; if the field is unknown, it is removed from the
   * passthroughFields map, if present.
   */
  def unsetField(_fieldId: Short): FsckRequest = {
    // Unsetting requestId resets it to 0L rather than removing it, because the field is required
    // and is always written.
    var requestId: Long = this.requestId
    var autopurgeThreshold: scala.Option[Long] = this.autopurgeThreshold
    var incremental : scala.Option[FsckIncrementalInfo] = this.incremental
    var dataCheckState : scala.Option[FsckDataCheck] = this.dataCheckState
    var fsckObjectsList: scala.Option[Seq[String]] = this.fsckObjectsList
    var fsckMetaDataCheck : scala.Option[FsckMetaDataCheck] = this.fsckMetaDataCheck
        
    _fieldId match {
      case 1 => requestId = 0L
      case 10 => autopurgeThreshold = scala.None
      case 11 => incremental = scala.None
      case 12 => dataCheckState = scala.None
      case 13 => fsckObjectsList = scala.None
      case 14 => fsckMetaDataCheck = scala.None      
      // Unknown ids leave every known field as is; only the passthrough removal below has an
      // effect for them.
      case _ =>
    }
    // The id is removed from the passthrough map for every id, known or not. Removing an id that
    // is not present leaves the map unchanged.
    new Immutable(
      requestId,
      autopurgeThreshold,
      incremental,
      dataCheckState,
      fsckObjectsList,
      fsckMetaDataCheck,
      _passthroughFields - _fieldId
    )
  }

  /**
   * Each of these shorthands calls unsetField with the matching field id.
   */
  def unsetRequestId: FsckRequest = unsetField(1)

  def unsetAutopurgeThreshold: FsckRequest = unsetField(10)

  def unsetIncremental: FsckRequest = unsetField(11)

  def unsetDataCheckState: FsckRequest = unsetField(12)

  def unsetFsckObjectsList: FsckRequest = unsetField(13)

  def unsetFsckMetaDataCheck: FsckRequest = unsetField(14)

  /**
   * Writes requestId unconditionally, then each optional field only when defined, in ascending id
   * order. Passthrough blobs follow in the map's iteration order, and then the STOP marker. A
   * decoder reading the output sees unknown ids after all known ones.
   */
  override def write(_oprot: TProtocol) {
    FsckRequest.validate(this)
    _oprot.writeStructBegin(Struct)
    writeRequestIdField(requestId, _oprot)
    if (autopurgeThreshold.isDefined) writeAutopurgeThresholdField(autopurgeThreshold.get, _oprot)
    // incremental
    if (incremental.isDefined) writeIncrementalField(incremental.get, _oprot)
    // DataCheckState    
    if (dataCheckState.isDefined) writeDataCheckStateField(dataCheckState.get, _oprot)
    // fsckObjectsList
    if (fsckObjectsList.isDefined) writeFsckObjectsListField(fsckObjectsList.get, _oprot)
    // FsckMetaDataCheck    
    if (fsckMetaDataCheck.isDefined) writeFsckMetaDataCheckField(fsckMetaDataCheck.get, _oprot)
    
    // Unknown fields are written back out, so data this struct does not model survives decode and
    // re-encode.
    if (_passthroughFields.nonEmpty) {
      _passthroughFields.values.foreach { _.write(_oprot) }
    }
    _oprot.writeFieldStop()
    _oprot.writeStructEnd()
  }

  /**
   * Always builds an Immutable, even from a LazyImmutable. Because the default arguments read
   * every accessor, copying a lazy instance forces its threshold decode.
   */
  def copy(
    requestId: Long = this.requestId,
    autopurgeThreshold: scala.Option[Long] = this.autopurgeThreshold,
    incremental: scala.Option[FsckIncrementalInfo] = this.incremental,
    dataCheckState: scala.Option[FsckDataCheck] = this.dataCheckState,    
    fsckObjectsList: scala.Option[Seq[String]] = this.fsckObjectsList,
    fsckMetaDataCheck: scala.Option[FsckMetaDataCheck] = this.fsckMetaDataCheck,    
    _passthroughFields: immutable$Map[Short, TFieldBlob] = this._passthroughFields
  ): FsckRequest =
    new Immutable(
      requestId,
      autopurgeThreshold,
      incremental,
      dataCheckState,      
      fsckObjectsList,
      fsckMetaDataCheck,      
      _passthroughFields
    )

  /**
   * Accepts any FsckRequest, so an Immutable, a LazyImmutable and a Proxy with the same field
   * values compare equal.
   */
  override def canEqual(other: Any): Boolean = other.isInstanceOf[FsckRequest]

  /**
   * Compares the six product elements pairwise in order; Options and sequences compare by their
   * own equality.
   */
  private def _equals(x: FsckRequest, y: FsckRequest): Boolean =
      x.productArity == y.productArity &&
      x.productIterator.sameElements(y.productIterator)

  /**
   * Equality also requires identical passthrough maps. hashCode ignores them, which still keeps
   * equal values with equal hashes.
   */
  override def equals(other: Any): Boolean =
    canEqual(other) &&
      _equals(this, other.asInstanceOf[FsckRequest]) &&
        _passthroughFields == other.asInstanceOf[FsckRequest]._passthroughFields

  /**
   * Hashes the product elements together with productPrefix through the Scala runtime helper;
   * passthrough fields are not part of the hash.
   */
  override def hashCode(): Int = scala.runtime.ScalaRunTime._hashCode(this)

  override def toString(): String = scala.runtime.ScalaRunTime._toString(this)


  override def productArity: Int = 6

  /**
   * Indices are zero-based. Anything outside 0 to 5, for example 6, throws
   * IndexOutOfBoundsException carrying the index as its message.
   */
  override def productElement(n: Int): Any = n match {
    case 0 => this.requestId
    case 1 => this.autopurgeThreshold
    case 2 => this.incremental
    case 3 => this.dataCheckState    
    case 4 => this.fsckObjectsList
    case 5 => this.fsckMetaDataCheck    
    case _ => throw new IndexOutOfBoundsException(n.toString())
  }

  override def productPrefix: String = "FsckRequest"

  /**
   * Ties every instance back to the companion codec, so generic code holding only a FsckRequest
   * can still encode and decode it.
   */
  def _codec: ThriftStructCodec3[FsckRequest] = FsckRequest
}
}
