package i2.dedup.streaming.thrift

/**
 * The companion is itself the ThriftStructCodec3 for S3Status, and the trait's _codec returns this
 * object.
 */
object S3Status extends com.twitter.scrooge.ThriftStructCodec3[S3Status] with Serializable {
  /**
   * A single shared empty map that both decoders use when no unknown field id was seen, so no
   * builder has to be created in that case.
   */
  val NoPassthroughFields = Map.empty[Short, com.twitter.scrooge.TFieldBlob]
  /**
   * Struct descriptor that write passes to writeStructBegin.
   */
  val Struct = new org.apache.thrift.protocol.TStruct("S3Status")
  /**
   * Id 1 with type ENUM. getFieldBlob uses this header, while write uses StateFieldI32, so on the
   * wire state is sent as I32; both decoders accept either type for id 1.
   */
  val StateField = new org.apache.thrift.protocol.TField("state", org.apache.thrift.protocol.TType.ENUM, 1)
  /**
   * Header used by writeStateField, so an encoded state always has the I32 type tag.
   */
  val StateFieldI32 = new org.apache.thrift.protocol.TField("state", org.apache.thrift.protocol.TType.I32, 1)
  /**
   * These Manifest values carry each field's runtime type into fieldInfos.
   */
  val StateFieldManifest: Manifest[i2.dedup.streaming.thrift.S3State] = implicitly[Manifest[i2.dedup.streaming.thrift.S3State]]
  /**
   * Field ids 2 to 7 must match the case numbers in lazyDecode, eagerDecode, getFieldBlob,
   * setField and unsetField. productElement uses the same order, zero-based, so id 2 is element 1.
   */
  val MessageField = new org.apache.thrift.protocol.TField("message", org.apache.thrift.protocol.TType.STRING, 2)
  val MessageFieldManifest: Manifest[String] = implicitly[Manifest[String]]
  val BucketField = new org.apache.thrift.protocol.TField("bucket", org.apache.thrift.protocol.TType.STRING, 3)
  val BucketFieldManifest: Manifest[String] = implicitly[Manifest[String]]
  val PrefixField = new org.apache.thrift.protocol.TField("prefix", org.apache.thrift.protocol.TType.STRING, 4)
  val PrefixFieldManifest: Manifest[String] = implicitly[Manifest[String]]
  /**
   * readonly has the BOOL type tag; both decoders throw for any other type under id 5.
   */
  val ReadonlyField = new org.apache.thrift.protocol.TField("readonly", org.apache.thrift.protocol.TType.BOOL, 5)
  val ReadonlyFieldManifest: Manifest[Boolean] = implicitly[Manifest[Boolean]]
  /**
   * uploadParallelism (id 6) and uploadPartSize (id 7) have the I32 type tag and are read and
   * written as plain Int values.
   */
  val UploadParallelismField = new org.apache.thrift.protocol.TField("uploadParallelism", org.apache.thrift.protocol.TType.I32, 6)
  val UploadParallelismFieldManifest: Manifest[Int] = implicitly[Manifest[Int]]
  val UploadPartSizeField = new org.apache.thrift.protocol.TField("uploadPartSize", org.apache.thrift.protocol.TType.I32, 7)
  val UploadPartSizeFieldManifest: Manifest[Int] = implicitly[Manifest[Int]]

  /**
   * Field information in declaration order.
   */
  lazy val fieldInfos: scala.List[com.twitter.scrooge.ThriftStructFieldInfo] = scala.List[com.twitter.scrooge.ThriftStructFieldInfo](
    new com.twitter.scrooge.ThriftStructFieldInfo(
      StateField,
      false,
      true,
      StateFieldManifest,
      None,
      None,
      Map.empty[String, String],
      Map.empty[String, String],
      None, None
    ),
    new com.twitter.scrooge.ThriftStructFieldInfo(
      MessageField,
      true,
      false,
      MessageFieldManifest,
      None,
      None,
      Map.empty[String, String],
      Map.empty[String, String],
      None, None
    ),
    new com.twitter.scrooge.ThriftStructFieldInfo(
      BucketField,
      true,
      false,
      BucketFieldManifest,
      None,
      None,
      Map.empty[String, String],
      Map.empty[String, String],
      None, None
    ),
    new com.twitter.scrooge.ThriftStructFieldInfo(
      PrefixField,
      true,
      false,
      PrefixFieldManifest,
      None,
      None,
      Map.empty[String, String],
      Map.empty[String, String],
      None, None
    ),
    new com.twitter.scrooge.ThriftStructFieldInfo(
      ReadonlyField,
      true,
      false,
      ReadonlyFieldManifest,
      None,
      None,
      Map.empty[String, String],
      Map.empty[String, String],
      None, None
    ),
    new com.twitter.scrooge.ThriftStructFieldInfo(
      UploadParallelismField,
      true,
      false,
      UploadParallelismFieldManifest,
      None,
      None,
      Map.empty[String, String],
      Map.empty[String, String],
      None, None
    ),
    new com.twitter.scrooge.ThriftStructFieldInfo(
      UploadPartSizeField,
      true,
      false,
      UploadPartSizeFieldManifest,
      None,
      None,
      Map.empty[String, String],
      Map.empty[String, String],
      None, None
    )
  )

  /**
   * The struct has no annotations, so this map is always empty.
   */
  lazy val structAnnotations: Map[String, String] =
    Map.empty[String, String]

  /**
   * Checks that all required fields are non-null.
   */
  def validate(_item: S3Status): Unit = {
    // Only state is checked. write calls this first, so a null state throws before any byte is
    // written; the six optional fields are not inspected.
    if (_item.state == null) throw new org.apache.thrift.protocol.TProtocolException("Required field state cannot be null")
  }

  /**
   * Rebuilds the struct from its seven field values and drops every unknown-id blob, because the
   * seven-argument Immutable constructor sets the passthrough map to Map.empty.
   */
  def withoutPassthroughFields(original: S3Status): S3Status =
    // Each block below copies one field unchanged. For a LazyImmutable source, reading each
    // optional field forces its lazy decode, and the result no longer has the raw-bytes write
    // path.
    new Immutable(
      state =
        {
          val field = original.state
          field
        },
      message =
        {
          val field = original.message
          field.map { field =>
            field
          }
        },
      bucket =
        {
          val field = original.bucket
          field.map { field =>
            field
          }
        },
      prefix =
        {
          val field = original.prefix
          field.map { field =>
            field
          }
        },
      readonly =
        {
          val field = original.readonly
          field.map { field =>
            field
          }
        },
      uploadParallelism =
        {
          val field = original.uploadParallelism
          field.map { field =>
            field
          }
        },
      uploadPartSize =
        {
          val field = original.uploadPartSize
          field.map { field =>
            field
          }
        }
    )

  /**
   * Delegates to the item's own write, so a LazyImmutable copies its raw bytes when given a
   * LazyTProtocol.
   */
  override def encode(_item: S3Status, _oproto: org.apache.thrift.protocol.TProtocol): Unit = {
    _item.write(_oproto)
  }

  /**
   * State is read at once because it is required. For the other fields, the position of each value
   * is recorded and the value is skipped, and an offset of -1 means the field was absent. For
   * example, if bucket's value starts at offset 57, bucketOffset becomes 57 and the string is
   * decoded only when bucket is first read.
   */
  private[this] def lazyDecode(_iprot: com.twitter.scrooge.LazyTProtocol): S3Status = {

    // State starts as null, and the _got_state flag, not a null check, decides whether the
    // missing-field error is thrown after the loop.
    var state: i2.dedup.streaming.thrift.S3State = null
    var _got_state = false
    var messageOffset: Int = -1
    var bucketOffset: Int = -1
    var prefixOffset: Int = -1
    var readonlyOffset: Int = -1
    var uploadParallelismOffset: Int = -1
    var uploadPartSizeOffset: Int = -1
    // The builder is created only when the first unknown id appears, so a struct that holds only
    // known ids allocates no builder.
    var _passthroughFields: scala.collection.mutable.Builder[(Short, com.twitter.scrooge.TFieldBlob), Map[Short, com.twitter.scrooge.TFieldBlob]] = null
    var _done = false

    // Taken before readStructBegin so that the slice from this offset to the offset after
    // readStructEnd covers everything read for this struct; LazyImmutable.write copies that slice.
    val _start_offset = _iprot.offset

    _iprot.readStructBegin()
    // Field headers are read until a STOP header. Each other field's value must be fully read or
    // skipped before readFieldEnd, or the next header would be read from the middle of a value.
    while (!_done) {
      val _field = _iprot.readFieldBegin()
      // A STOP header ends the struct; no readFieldEnd is called for it.
      if (_field.`type` == org.apache.thrift.protocol.TType.STOP) {
        _done = true
      } else {
        _field.id match {
          // If id 1 appears twice, the later value replaces the earlier one.
          case 1 => { // state
            _field.`type` match {
              // Both I32 and ENUM are accepted for state because enums travel as i32 and write
              // tags state as I32.
              case org.apache.thrift.protocol.TType.I32 => {
                state = readStateValue(_iprot)
                _got_state = true
              }
              case org.apache.thrift.protocol.TType.ENUM => {
                state = readStateValue(_iprot)
                _got_state = true
              }
              // Any other type tag aborts the decode, and the exception message names the expected
              // and actual types.
              case _actualType =>
                val _expectedType = org.apache.thrift.protocol.TType.ENUM
                throw new org.apache.thrift.protocol.TProtocolException(
                  "Received wrong type for field 'state' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
            }
          }
          case 2 => { // message
            _field.`type` match {
              case org.apache.thrift.protocol.TType.STRING => {
                // offsetSkipString returns where the string value sits and moves past it, so the
                // string is not decoded here. A repeated id overwrites the offset, so the last
                // occurrence wins.
                messageOffset = _iprot.offsetSkipString
              }
              case _actualType =>
                val _expectedType = org.apache.thrift.protocol.TType.STRING
                throw new org.apache.thrift.protocol.TProtocolException(
                  "Received wrong type for field 'message' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
            }
          }
          case 3 => { // bucket
            _field.`type` match {
              case org.apache.thrift.protocol.TType.STRING => {
                bucketOffset = _iprot.offsetSkipString
              }
              case _actualType =>
                val _expectedType = org.apache.thrift.protocol.TType.STRING
                throw new org.apache.thrift.protocol.TProtocolException(
                  "Received wrong type for field 'bucket' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
            }
          }
          case 4 => { // prefix
            _field.`type` match {
              case org.apache.thrift.protocol.TType.STRING => {
                prefixOffset = _iprot.offsetSkipString
              }
              case _actualType =>
                val _expectedType = org.apache.thrift.protocol.TType.STRING
                throw new org.apache.thrift.protocol.TProtocolException(
                  "Received wrong type for field 'prefix' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
            }
          }
          case 5 => { // readonly
            _field.`type` match {
              case org.apache.thrift.protocol.TType.BOOL => {
                // Same pattern for a bool: its offset is recorded and the protocol moves past it.
                readonlyOffset = _iprot.offsetSkipBool
              }
              case _actualType =>
                val _expectedType = org.apache.thrift.protocol.TType.BOOL
                throw new org.apache.thrift.protocol.TProtocolException(
                  "Received wrong type for field 'readonly' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
            }
          }
          case 6 => { // uploadParallelism
            _field.`type` match {
              case org.apache.thrift.protocol.TType.I32 => {
                // Same pattern for an i32; LazyImmutable later decodes it with decodeI32.
                uploadParallelismOffset = _iprot.offsetSkipI32
              }
              case _actualType =>
                val _expectedType = org.apache.thrift.protocol.TType.I32
                throw new org.apache.thrift.protocol.TProtocolException(
                  "Received wrong type for field 'uploadParallelism' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
            }
          }
          case 7 => { // uploadPartSize
            _field.`type` match {
              case org.apache.thrift.protocol.TType.I32 => {
                uploadPartSizeOffset = _iprot.offsetSkipI32
              }
              case _actualType =>
                val _expectedType = org.apache.thrift.protocol.TType.I32
                throw new org.apache.thrift.protocol.TProtocolException(
                  "Received wrong type for field 'uploadPartSize' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
            }
          }
          // For an unknown id, TFieldBlob.read consumes the value with its header so that write
          // can re-emit it unchanged. If the same unknown id appears twice, the map keeps the
          // later blob.
          case _ => {
            if (_passthroughFields == null)
              _passthroughFields = Map.newBuilder[Short, com.twitter.scrooge.TFieldBlob]
            _passthroughFields += (_field.id -> com.twitter.scrooge.TFieldBlob.read(_field, _iprot))
          }
        }
        // readFieldEnd is reached for every known or unknown field; a wrong type has already
        // thrown before this point.
        _iprot.readFieldEnd()
      }
    }
    _iprot.readStructEnd()

    // The required check runs only after the whole struct is read, so state may appear anywhere
    // among the fields.
    if (!_got_state) throw new org.apache.thrift.protocol.TProtocolException("Required field 'state' was not found in serialized data for struct S3Status")
    // LazyImmutable receives the protocol, its buffer and the struct's start and end offsets (here
    // _iprot.offset is just past the struct), with state already decoded and offsets or -1 for the
    // rest.
    new LazyImmutable(
      _iprot,
      _iprot.buffer,
      _start_offset,
      _iprot.offset,
      state,
      messageOffset,
      bucketOffset,
      prefixOffset,
      readonlyOffset,
      uploadParallelismOffset,
      uploadPartSizeOffset,
      if (_passthroughFields == null) NoPassthroughFields else _passthroughFields.result()
    )
  }

  /**
   * The protocol's runtime class picks the path: a LazyTProtocol gets offset-based lazy decoding,
   * and every other TProtocol gets eager decoding.
   */
  override def decode(_iprot: org.apache.thrift.protocol.TProtocol): S3Status =
    _iprot match {
      case i: com.twitter.scrooge.LazyTProtocol => lazyDecode(i)
      case _ => eagerDecode(_iprot)
    }

  /**
   * Runs the same loop as lazyDecode, but every known value is read at once into an Option. A
   * repeated id overwrites the earlier value, and unknown ids become passthrough blobs.
   */
  private[thrift] def eagerDecode(_iprot: org.apache.thrift.protocol.TProtocol): S3Status = {
    var state: i2.dedup.streaming.thrift.S3State = null
    var _got_state = false
    var message: Option[String] = None
    var bucket: Option[String] = None
    var prefix: Option[String] = None
    var readonly: Option[Boolean] = None
    var uploadParallelism: Option[Int] = None
    var uploadPartSize: Option[Int] = None
    var _passthroughFields: scala.collection.mutable.Builder[(Short, com.twitter.scrooge.TFieldBlob), Map[Short, com.twitter.scrooge.TFieldBlob]] = null
    var _done = false

    _iprot.readStructBegin()
    while (!_done) {
      val _field = _iprot.readFieldBegin()
      if (_field.`type` == org.apache.thrift.protocol.TType.STOP) {
        _done = true
      } else {
        _field.id match {
          case 1 => { // state
            _field.`type` match {
              case org.apache.thrift.protocol.TType.I32 => {
                state = readStateValue(_iprot)
                _got_state = true
              }
              case org.apache.thrift.protocol.TType.ENUM => {
                state = readStateValue(_iprot)
                _got_state = true
              }
              case _actualType =>
                val _expectedType = org.apache.thrift.protocol.TType.ENUM
                throw new org.apache.thrift.protocol.TProtocolException(
                  "Received wrong type for field 'state' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
            }
          }
          case 2 => { // message
            _field.`type` match {
              case org.apache.thrift.protocol.TType.STRING => {
                message = Some(readMessageValue(_iprot))
              }
              case _actualType =>
                val _expectedType = org.apache.thrift.protocol.TType.STRING
                throw new org.apache.thrift.protocol.TProtocolException(
                  "Received wrong type for field 'message' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
            }
          }
          case 3 => { // bucket
            _field.`type` match {
              case org.apache.thrift.protocol.TType.STRING => {
                bucket = Some(readBucketValue(_iprot))
              }
              case _actualType =>
                val _expectedType = org.apache.thrift.protocol.TType.STRING
                throw new org.apache.thrift.protocol.TProtocolException(
                  "Received wrong type for field 'bucket' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
            }
          }
          case 4 => { // prefix
            _field.`type` match {
              case org.apache.thrift.protocol.TType.STRING => {
                prefix = Some(readPrefixValue(_iprot))
              }
              case _actualType =>
                val _expectedType = org.apache.thrift.protocol.TType.STRING
                throw new org.apache.thrift.protocol.TProtocolException(
                  "Received wrong type for field 'prefix' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
            }
          }
          case 5 => { // readonly
            _field.`type` match {
              case org.apache.thrift.protocol.TType.BOOL => {
                readonly = Some(readReadonlyValue(_iprot))
              }
              case _actualType =>
                val _expectedType = org.apache.thrift.protocol.TType.BOOL
                throw new org.apache.thrift.protocol.TProtocolException(
                  "Received wrong type for field 'readonly' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
            }
          }
          case 6 => { // uploadParallelism
            _field.`type` match {
              case org.apache.thrift.protocol.TType.I32 => {
                uploadParallelism = Some(readUploadParallelismValue(_iprot))
              }
              case _actualType =>
                val _expectedType = org.apache.thrift.protocol.TType.I32
                throw new org.apache.thrift.protocol.TProtocolException(
                  "Received wrong type for field 'uploadParallelism' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
            }
          }
          case 7 => { // uploadPartSize
            _field.`type` match {
              case org.apache.thrift.protocol.TType.I32 => {
                uploadPartSize = Some(readUploadPartSizeValue(_iprot))
              }
              case _actualType =>
                val _expectedType = org.apache.thrift.protocol.TType.I32
                throw new org.apache.thrift.protocol.TProtocolException(
                  "Received wrong type for field 'uploadPartSize' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
            }
          }
          case _ => {
            if (_passthroughFields == null)
              _passthroughFields = Map.newBuilder[Short, com.twitter.scrooge.TFieldBlob]
            _passthroughFields += (_field.id -> com.twitter.scrooge.TFieldBlob.read(_field, _iprot))
          }
        }
        _iprot.readFieldEnd()
      }
    }
    _iprot.readStructEnd()

    // A stream with no id 1 field throws here, even if every optional field was read.
    if (!_got_state) throw new org.apache.thrift.protocol.TProtocolException("Required field 'state' was not found in serialized data for struct S3Status")
    // Uses the eight-argument constructor so that the collected passthrough blobs are kept and
    // write re-emits them.
    new Immutable(
      state,
      message,
      bucket,
      prefix,
      readonly,
      uploadParallelism,
      uploadPartSize,
      if (_passthroughFields == null) NoPassthroughFields else _passthroughFields.result()
    )
  }

  /**
   * Built with a state value wrapped as EnumUnknownS3State(0) and every optional field None;
   * because state is non-null, validate accepts it when written.
   */
  lazy val unsafeEmpty: S3Status = S3Status(S3State.EnumUnknownS3State(0))

  /**
   * Optional fields default to None, and the seven-argument constructor leaves the passthrough map
   * empty.
   */
  def apply(
    state: i2.dedup.streaming.thrift.S3State,
    message: Option[String] = None,
    bucket: Option[String] = None,
    prefix: Option[String] = None,
    readonly: Option[Boolean] = None,
    uploadParallelism: Option[Int] = None,
    uploadPartSize: Option[Int] = None
  ): S3Status =
    new Immutable(
      state,
      message,
      bucket,
      prefix,
      readonly,
      uploadParallelism,
      uploadPartSize
    )

  /**
   * This always returns Some, so matching any S3Status succeeds, and the tuple is in field-id
   * order.
   */
  def unapply(_item: S3Status): Option[scala.Tuple7[i2.dedup.streaming.thrift.S3State, Option[String], Option[String], Option[String], Option[Boolean], Option[Int], Option[Int]]] =
    Some(_item.toTuple)


  /**
   * The i32 is turned into an S3State through S3State.getOrUnknown, so both decoders and setField
   * map the number the same way.
   */
  @inline private[thrift] def readStateValue(_iprot: org.apache.thrift.protocol.TProtocol): i2.dedup.streaming.thrift.S3State = {
    i2.dedup.streaming.thrift.S3State.getOrUnknown(_iprot.readI32())
  }

  /**
   * Writes the header with StateFieldI32 and then the enum's numeric value.
   */
  @inline private def writeStateField(state_item: i2.dedup.streaming.thrift.S3State, _oprot: org.apache.thrift.protocol.TProtocol): Unit = {
    _oprot.writeFieldBegin(StateFieldI32)
    writeStateValue(state_item, _oprot)
    _oprot.writeFieldEnd()
  }

  @inline private def writeStateValue(state_item: i2.dedup.streaming.thrift.S3State, _oprot: org.apache.thrift.protocol.TProtocol): Unit = {
    // Only the enum's value is written; the header is left to the caller.
    _oprot.writeI32(state_item.value)
  }

  /**
   * The read*Value helpers read a bare value with no header. Both decoders and setField use them,
   * so each field's wire form is defined only here.
   */
  @inline private[thrift] def readMessageValue(_iprot: org.apache.thrift.protocol.TProtocol): String = {
    val message_item = _iprot.readString()
    message_item
  }

  /**
   * The write*Field helpers wrap the matching write*Value in a field header and footer. write uses
   * the *Field form, while getFieldBlob uses the bare *Value form because TFieldBlob carries the
   * header separately.
   */
  @inline private def writeMessageField(message_item: String, _oprot: org.apache.thrift.protocol.TProtocol): Unit = {
    _oprot.writeFieldBegin(MessageField)
    writeMessageValue(message_item, _oprot)
    _oprot.writeFieldEnd()
  }

  @inline private def writeMessageValue(message_item: String, _oprot: org.apache.thrift.protocol.TProtocol): Unit = {
    _oprot.writeString(message_item)
  }

  @inline private[thrift] def readBucketValue(_iprot: org.apache.thrift.protocol.TProtocol): String = {
    val bucket_item = _iprot.readString()
    bucket_item
  }

  @inline private def writeBucketField(bucket_item: String, _oprot: org.apache.thrift.protocol.TProtocol): Unit = {
    _oprot.writeFieldBegin(BucketField)
    writeBucketValue(bucket_item, _oprot)
    _oprot.writeFieldEnd()
  }

  @inline private def writeBucketValue(bucket_item: String, _oprot: org.apache.thrift.protocol.TProtocol): Unit = {
    _oprot.writeString(bucket_item)
  }

  @inline private[thrift] def readPrefixValue(_iprot: org.apache.thrift.protocol.TProtocol): String = {
    val prefix_item = _iprot.readString()
    prefix_item
  }

  @inline private def writePrefixField(prefix_item: String, _oprot: org.apache.thrift.protocol.TProtocol): Unit = {
    _oprot.writeFieldBegin(PrefixField)
    writePrefixValue(prefix_item, _oprot)
    _oprot.writeFieldEnd()
  }

  @inline private def writePrefixValue(prefix_item: String, _oprot: org.apache.thrift.protocol.TProtocol): Unit = {
    _oprot.writeString(prefix_item)
  }

  @inline private[thrift] def readReadonlyValue(_iprot: org.apache.thrift.protocol.TProtocol): Boolean = {
    val readonly_item = _iprot.readBool()
    readonly_item
  }

  @inline private def writeReadonlyField(readonly_item: Boolean, _oprot: org.apache.thrift.protocol.TProtocol): Unit = {
    _oprot.writeFieldBegin(ReadonlyField)
    writeReadonlyValue(readonly_item, _oprot)
    _oprot.writeFieldEnd()
  }

  @inline private def writeReadonlyValue(readonly_item: Boolean, _oprot: org.apache.thrift.protocol.TProtocol): Unit = {
    _oprot.writeBool(readonly_item)
  }

  @inline private[thrift] def readUploadParallelismValue(_iprot: org.apache.thrift.protocol.TProtocol): Int = {
    val uploadParallelism_item = _iprot.readI32()
    uploadParallelism_item
  }

  @inline private def writeUploadParallelismField(uploadParallelism_item: Int, _oprot: org.apache.thrift.protocol.TProtocol): Unit = {
    _oprot.writeFieldBegin(UploadParallelismField)
    writeUploadParallelismValue(uploadParallelism_item, _oprot)
    _oprot.writeFieldEnd()
  }

  @inline private def writeUploadParallelismValue(uploadParallelism_item: Int, _oprot: org.apache.thrift.protocol.TProtocol): Unit = {
    _oprot.writeI32(uploadParallelism_item)
  }

  @inline private[thrift] def readUploadPartSizeValue(_iprot: org.apache.thrift.protocol.TProtocol): Int = {
    val uploadPartSize_item = _iprot.readI32()
    uploadPartSize_item
  }

  @inline private def writeUploadPartSizeField(uploadPartSize_item: Int, _oprot: org.apache.thrift.protocol.TProtocol): Unit = {
    _oprot.writeFieldBegin(UploadPartSizeField)
    writeUploadPartSizeValue(uploadPartSize_item, _oprot)
    _oprot.writeFieldEnd()
  }

  @inline private def writeUploadPartSizeValue(uploadPartSize_item: Int, _oprot: org.apache.thrift.protocol.TProtocol): Unit = {
    _oprot.writeI32(uploadPartSize_item)
  }


  /**
   * A codec object for the Immutable name that delegates decode to S3Status.decode and encode to
   * the item's write, and shares the companion's metaData.
   */
  object Immutable extends com.twitter.scrooge.ThriftStructCodec3[S3Status] with Serializable {
    override def encode(_item: S3Status, _oproto: org.apache.thrift.protocol.TProtocol): Unit = { _item.write(_oproto) }
    override def decode(_iprot: org.apache.thrift.protocol.TProtocol): S3Status = S3Status.decode(_iprot)
    override lazy val metaData: com.twitter.scrooge.ThriftStructMetaData[S3Status] = S3Status.metaData
  }

  /**
   * The default read-only implementation of S3Status.  You typically should not need to
   * directly reference this class; instead, use the S3Status.apply method to construct
   * new instances.
   */
  class Immutable(
      val state: i2.dedup.streaming.thrift.S3State,
      val message: Option[String],
      val bucket: Option[String],
      val prefix: Option[String],
      val readonly: Option[Boolean],
      val uploadParallelism: Option[Int],
      val uploadPartSize: Option[Int],
      override val _passthroughFields: Map[Short, com.twitter.scrooge.TFieldBlob])
    extends S3Status {
    /**
     * Convenience constructor that sets the passthrough map to Map.empty; apply and
     * withoutPassthroughFields use it.
     */
    def this(
      state: i2.dedup.streaming.thrift.S3State,
      message: Option[String] = None,
      bucket: Option[String] = None,
      prefix: Option[String] = None,
      readonly: Option[Boolean] = None,
      uploadParallelism: Option[Int] = None,
      uploadPartSize: Option[Int] = None
    ) = this(
      state,
      message,
      bucket,
      prefix,
      readonly,
      uploadParallelism,
      uploadPartSize,
      Map.empty
    )
  }

  /**
   * This is another Immutable, this however keeps the optional fields as lazy values that are
   * decoded from the backing byte array on read.
   */
  private[this] class LazyImmutable(
      _proto: com.twitter.scrooge.LazyTProtocol,
      _buf: Array[Byte],
      _start_offset: Int,
      _end_offset: Int,
      val state: i2.dedup.streaming.thrift.S3State,
      messageOffset: Int,
      bucketOffset: Int,
      prefixOffset: Int,
      readonlyOffset: Int,
      uploadParallelismOffset: Int,
      uploadPartSizeOffset: Int,
      override val _passthroughFields: Map[Short, com.twitter.scrooge.TFieldBlob])
    extends S3Status {

    /**
     * On a LazyTProtocol the original bytes are copied as-is; for example, start 100 and end 160
     * write 60 bytes, including any passthrough fields. This path skips validate, which is
     * consistent because lazyDecode already required state. Any other protocol re-encodes field by
     * field through the trait's write, which forces every lazy field.
     */
    override def write(_oprot: org.apache.thrift.protocol.TProtocol): Unit = {
      _oprot match {
        case i: com.twitter.scrooge.LazyTProtocol => i.writeRaw(_buf, _start_offset, _end_offset - _start_offset)
        case _ => super.write(_oprot)
      }
    }

    /**
     * Each optional field is decoded from _buf on first access and then cached. An offset of -1
     * gives None, and the decode uses whatever those bytes hold at that moment.
     */
    lazy val message: Option[String] =
      if (messageOffset == -1)
        None
      else {
        Some(_proto.decodeString(_buf, messageOffset))
      }
    lazy val bucket: Option[String] =
      if (bucketOffset == -1)
        None
      else {
        Some(_proto.decodeString(_buf, bucketOffset))
      }
    lazy val prefix: Option[String] =
      if (prefixOffset == -1)
        None
      else {
        Some(_proto.decodeString(_buf, prefixOffset))
      }
    /**
     * Bool and i32 fields follow the same offset pattern, using decodeBool and decodeI32.
     */
    lazy val readonly: Option[Boolean] =
      if (readonlyOffset == -1)
        None
      else {
        Some(_proto.decodeBool(_buf, readonlyOffset))
      }
    lazy val uploadParallelism: Option[Int] =
      if (uploadParallelismOffset == -1)
        None
      else {
        Some(_proto.decodeI32(_buf, uploadParallelismOffset))
      }
    lazy val uploadPartSize: Option[Int] =
      if (uploadPartSizeOffset == -1)
        None
      else {
        Some(_proto.decodeI32(_buf, uploadPartSizeOffset))
      }

    /**
     * The hash code is cached as a lazy val; instances of this class are only built
     * from serialized data, so their contents do not change.
     */
    override lazy val hashCode: Int = super.hashCode
  }

  /**
   * This Proxy trait allows you to extend the S3Status trait with additional state or
   * behavior and implement the read-only methods from S3Status using an underlying
   * instance.
   */
  trait Proxy extends S3Status {
    /**
     * A subclass supplies the wrapped instance. Every field accessor and the passthrough map
     * forward to it, so the inherited write, equals, copy and getFieldBlob all see the wrapped
     * values.
     */
    protected def _underlying_S3Status: S3Status
    override def state: i2.dedup.streaming.thrift.S3State = _underlying_S3Status.state
    override def message: Option[String] = _underlying_S3Status.message
    override def bucket: Option[String] = _underlying_S3Status.bucket
    override def prefix: Option[String] = _underlying_S3Status.prefix
    override def readonly: Option[Boolean] = _underlying_S3Status.readonly
    override def uploadParallelism: Option[Int] = _underlying_S3Status.uploadParallelism
    override def uploadPartSize: Option[Int] = _underlying_S3Status.uploadPartSize
    override def _passthroughFields = _underlying_S3Status._passthroughFields
  }
}

/**
 * The common interface of Immutable, LazyImmutable and Proxy. Equality, hashing and printing run
 * over the Product7 elements, which follow field-id order.
 */
trait S3Status
  extends com.twitter.scrooge.ThriftStruct
  with Product7[i2.dedup.streaming.thrift.S3State, Option[String], Option[String], Option[String], Option[Boolean], Option[Int], Option[Int]]
  with com.twitter.scrooge.HasThriftStructCodec3[S3Status]
  with java.io.Serializable
{
  import S3Status._

  def state: i2.dedup.streaming.thrift.S3State
  def message: Option[String]
  def bucket: Option[String]
  def prefix: Option[String]
  def readonly: Option[Boolean]
  def uploadParallelism: Option[Int]
  def uploadPartSize: Option[Int]

  /**
   * Empty by default. Immutable and LazyImmutable override it with the unknown-id blobs found
   * during decode or added by setField.
   */
  def _passthroughFields: Map[Short, com.twitter.scrooge.TFieldBlob] = Map.empty

  /**
   * These Product7 accessors follow field-id order: _1 is id 1 (state), and _7 is id 7
   * (uploadPartSize).
   */
  def _1 = state
  def _2 = message
  def _3 = bucket
  def _4 = prefix
  def _5 = readonly
  def _6 = uploadParallelism
  def _7 = uploadPartSize

  /**
   * unapply uses this tuple, so pattern matches see the fields in this order.
   */
  def toTuple: (i2.dedup.streaming.thrift.S3State, Option[String], Option[String], Option[String], Option[Boolean], Option[Int], Option[Int]) = {
    (
      state,
      message,
      bucket,
      prefix,
      readonly,
      uploadParallelism,
      uploadPartSize
    )
  }

  /**
   * Gets a field value encoded as a binary blob using TCompactProtocol.  If the specified field
   * is present in the passthrough map, that value is returned.  Otherwise, if the specified field
   * is known and set, then the field is serialized and returned.
   */
  def getFieldBlob(_fieldId: Short): Option[com.twitter.scrooge.TFieldBlob] = {
    // Both are lazy, so a passthrough hit or an unset field returns without allocating a buffer.
    // The 32-byte buffer grows as needed for long strings.
    lazy val _buff = new org.apache.thrift.transport.TMemoryBuffer(32)
    lazy val _oprot = new org.apache.thrift.protocol.TCompactProtocol(_buff)
    // A blob stored under this id in the passthrough map is returned as-is, before any known field
    // is checked.
    _passthroughFields.get(_fieldId) match {
      case blob: Some[com.twitter.scrooge.TFieldBlob] => blob
      case None => {
        val _fieldOpt: Option[org.apache.thrift.protocol.TField] =
          _fieldId match {
            case 1 =>
              // State is present whenever it is non-null. Its blob takes the ENUM-typed StateField
              // header, even though the value is written as i32.
              if (state ne null) {
                writeStateValue(state, _oprot)
                Some(S3Status.StateField)
              } else {
                None
              }
            case 2 =>
              // Each optional field gives a blob only when it is defined, so asking for an unset
              // field returns None.
              if (message.isDefined) {
                writeMessageValue(message.get, _oprot)
                Some(S3Status.MessageField)
              } else {
                None
              }
            case 3 =>
              if (bucket.isDefined) {
                writeBucketValue(bucket.get, _oprot)
                Some(S3Status.BucketField)
              } else {
                None
              }
            case 4 =>
              if (prefix.isDefined) {
                writePrefixValue(prefix.get, _oprot)
                Some(S3Status.PrefixField)
              } else {
                None
              }
            case 5 =>
              if (readonly.isDefined) {
                writeReadonlyValue(readonly.get, _oprot)
                Some(S3Status.ReadonlyField)
              } else {
                None
              }
            case 6 =>
              if (uploadParallelism.isDefined) {
                writeUploadParallelismValue(uploadParallelism.get, _oprot)
                Some(S3Status.UploadParallelismField)
              } else {
                None
              }
            case 7 =>
              if (uploadPartSize.isDefined) {
                writeUploadPartSizeValue(uploadPartSize.get, _oprot)
                Some(S3Status.UploadPartSizeField)
              } else {
                None
              }
            // An id that is neither known nor in the passthrough map gives None.
            case _ => None
          }
        // The blob wraps the buffer's array as an owned Buf, with the header chosen above.
        _fieldOpt.map(_field =>
          new com.twitter.scrooge.TFieldBlob(_field, com.twitter.io.Buf.ByteArray.Owned(_buff.getArray()))
        )
      }
    }
  }

  /**
   * Collects TCompactProtocol-encoded field values according to `getFieldBlob` into a map.
   */
  def getFieldBlobs(ids: TraversableOnce[Short]): Map[Short, com.twitter.scrooge.TFieldBlob] =
    // Ids for which getFieldBlob gives None are left out. If an id is repeated, the map keeps one
    // entry for it.
    ids.flatMap { id => getFieldBlob(id).map { id -> _ } }.toMap

  /**
   * Sets a field using a TCompactProtocol-encoded binary blob.  If the field
   * is a known field, the blob is decoded and the resulting typed value is set.
   * If the field is unknown, the blob is placed in the passthroughFields map, to
   * be included in the serialization of this object.
   */
  def setField(_blob: com.twitter.scrooge.TFieldBlob): S3Status = {
    // Starts from the current values, so only the blob's own field changes. The result is always a
    // new Immutable, even when this is a LazyImmutable or a Proxy.
    var state: i2.dedup.streaming.thrift.S3State = this.state
    var message: Option[String] = this.message
    var bucket: Option[String] = this.bucket
    var prefix: Option[String] = this.prefix
    var readonly: Option[Boolean] = this.readonly
    var uploadParallelism: Option[Int] = this.uploadParallelism
    var uploadPartSize: Option[Int] = this.uploadPartSize
    var _passthroughFields = this._passthroughFields
    _blob.id match {
      case 1 => {
        // The blob's value is decoded with the same read*Value helpers the decoders use, so a
        // setField with a state blob maps the number through getOrUnknown.
        state = readStateValue(_blob.read)
      }
      case 2 => {
        message = Some(readMessageValue(_blob.read))
      }
      case 3 => {
        bucket = Some(readBucketValue(_blob.read))
      }
      case 4 => {
        prefix = Some(readPrefixValue(_blob.read))
      }
      case 5 => {
        readonly = Some(readReadonlyValue(_blob.read))
      }
      case 6 => {
        uploadParallelism = Some(readUploadParallelismValue(_blob.read))
      }
      case 7 => {
        uploadPartSize = Some(readUploadPartSizeValue(_blob.read))
      }
      // An unknown id is added to the passthrough map, replacing any blob already stored under
      // that id, and write will re-emit it.
      case _ => _passthroughFields += (_blob.id -> _blob)
    }
    new Immutable(
      state,
      message,
      bucket,
      prefix,
      readonly,
      uploadParallelism,
      uploadPartSize,
      _passthroughFields
    )
  }

  /**
   * If the specified field is optional, it is set to None.  Otherwise, if the field is
   * known, it is reverted to its default value; if the field is unknown, it is removed
   * from the passthroughFields map, if present.
   */
  def unsetField(_fieldId: Short): S3Status = {
    // A known optional field becomes None, and state becomes null. The result is always a new
    // Immutable.
    var state: i2.dedup.streaming.thrift.S3State = this.state
    var message: Option[String] = this.message
    var bucket: Option[String] = this.bucket
    var prefix: Option[String] = this.prefix
    var readonly: Option[Boolean] = this.readonly
    var uploadParallelism: Option[Int] = this.uploadParallelism
    var uploadPartSize: Option[Int] = this.uploadPartSize

    // An unknown id changes no field here; its blob is removed from the passthrough map below.
    _fieldId match {
      case 1 => state = null
      case 2 => message = None
      case 3 => bucket = None
      case 4 => prefix = None
      case 5 => readonly = None
      case 6 => uploadParallelism = None
      case 7 => uploadPartSize = None
      case _ =>
    }
    // The passthrough map loses _fieldId for every id, known or not; removing an id that is not
    // present leaves the map unchanged.
    new Immutable(
      state,
      message,
      bucket,
      prefix,
      readonly,
      uploadParallelism,
      uploadPartSize,
      _passthroughFields - _fieldId
    )
  }

  /**
   * The result has a null state, so calling write on it throws from validate until state is set
   * again.
   */
  def unsetState: S3Status = unsetField(1)

  def unsetMessage: S3Status = unsetField(2)

  def unsetBucket: S3Status = unsetField(3)

  def unsetPrefix: S3Status = unsetField(4)

  def unsetReadonly: S3Status = unsetField(5)

  def unsetUploadParallelism: S3Status = unsetField(6)

  def unsetUploadPartSize: S3Status = unsetField(7)


  /**
   * Validates first, then writes ids 1 to 7 in order, each only when present. Passthrough blobs
   * follow in the map's iteration order, and the STOP marker closes the struct.
   */
  override def write(_oprot: org.apache.thrift.protocol.TProtocol): Unit = {
    validate(this)
    _oprot.writeStructBegin(Struct)
    if (state ne null) writeStateField(state, _oprot)
    if (message.isDefined) writeMessageField(message.get, _oprot)
    if (bucket.isDefined) writeBucketField(bucket.get, _oprot)
    if (prefix.isDefined) writePrefixField(prefix.get, _oprot)
    if (readonly.isDefined) writeReadonlyField(readonly.get, _oprot)
    if (uploadParallelism.isDefined) writeUploadParallelismField(uploadParallelism.get, _oprot)
    if (uploadPartSize.isDefined) writeUploadPartSizeField(uploadPartSize.get, _oprot)
    // Passthrough blobs are written after the known fields, so a decode reads the known fields
    // first.
    if (_passthroughFields.nonEmpty) {
      _passthroughFields.values.foreach(_.write(_oprot))
    }
    _oprot.writeFieldStop()
    _oprot.writeStructEnd()
  }

  /**
   * Every argument defaults to the current value. The result is always an Immutable, so copying a
   * LazyImmutable forces all its lazy fields and loses the raw-bytes write path.
   */
  def copy(
            state: i2.dedup.streaming.thrift.S3State = this.state,
            message: Option[String] = this.message,
            bucket: Option[String] = this.bucket,
            prefix: Option[String] = this.prefix,
            readonly: Option[Boolean] = this.readonly,
            uploadParallelism: Option[Int] = this.uploadParallelism,
            uploadPartSize: Option[Int] = this.uploadPartSize,
            _passthroughFields: Map[Short, com.twitter.scrooge.TFieldBlob] = this._passthroughFields
          ): S3Status =
    new Immutable(
      state,
      message,
      bucket,
      prefix,
      readonly,
      uploadParallelism,
      uploadPartSize,
      _passthroughFields
    )

  /**
   * Any S3Status can be equal to this one, whatever its implementing class, so an Immutable and a
   * LazyImmutable holding the same values compare equal.
   */
  override def canEqual(other: Any): Boolean = other.isInstanceOf[S3Status]

  /**
   * The arity check is always true here because productArity is fixed at 7. The elements are
   * compared pairwise, in order, with ==.
   */
  private def _equals(x: S3Status, y: S3Status): Boolean =
    x.productArity == y.productArity &&
      x.productIterator.sameElements(y.productIterator)

  /**
   * Two values are equal only when all seven fields and the passthrough maps match.
   */
  override def equals(other: Any): Boolean =
    canEqual(other) &&
      _equals(this, other.asInstanceOf[S3Status]) &&
      _passthroughFields == other.asInstanceOf[S3Status]._passthroughFields

  /**
   * The hash is computed from the seven product elements only. Passthrough maps are not hashed, so
   * values that differ only in unknown fields share a hash but are not equal.
   */
  override def hashCode(): Int = scala.runtime.ScalaRunTime._hashCode(this)

  /**
   * Prints as productPrefix followed by the seven elements, for example
   * S3Status(state,None,None,None,None,None,None) with the state rendered by its own toString.
   */
  override def toString(): String = scala.runtime.ScalaRunTime._toString(this)


  override def productArity: Int = 7

  /**
   * Indexes are zero-based and one less than the field id: n = 0 is state and n = 6 is
   * uploadPartSize, and n = 7 or a negative n throws IndexOutOfBoundsException.
   */
  override def productElement(n: Int): Any = n match {
    case 0 => this.state
    case 1 => this.message
    case 2 => this.bucket
    case 3 => this.prefix
    case 4 => this.readonly
    case 5 => this.uploadParallelism
    case 6 => this.uploadPartSize
    case _ => throw new IndexOutOfBoundsException(n.toString)
  }

  override def productPrefix: String = "S3Status"

  /**
   * Returns the companion, so code that holds only an S3Status can reach its encode and decode.
   */
  def _codec: com.twitter.scrooge.ThriftStructCodec3[S3Status] = S3Status
}
