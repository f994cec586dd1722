/*
 * Defines a Thrift struct with four required fields and its codec: a map from string to
 * DedupImageHeader, and three lists of S3FileMeta. Decoding goes through decode. It picks
 * lazyDecode for a LazyTProtocol, which keeps the source byte range so LazyImmutable can replay
 * it, and eagerDecode otherwise. Both read fields by id, keep unknown ids as passthrough blobs and
 * fail if any of the four is missing. Encoding runs through the trait's write, which validates,
 * writes the four fields in id order and then any passthrough blobs. Instances never change: copy,
 * setField and unsetField return new Immutable values, and Proxy lets a wrapper delegate every
 * accessor to another instance.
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
import scala.collection.mutable.{
  ArrayBuffer => mutable$ArrayBuffer, HashMap => mutable$HashMap}
import scala.collection.Map


/**
 * Companion that serves as the codec. decode builds instances from a protocol, encode hands off to
 * the instance's own write, and the per-field read and write helpers below are shared by both
 * decoders and by the trait's getFieldBlob, setField and write.
 */
object S3DownloadObjectsResult extends ThriftStructCodec3[S3DownloadObjectsResult] {
  /**
   * Shared empty map given to every decoded instance that saw no unknown field ids, so a builder
   * is only created when an extra id actually appears.
   */
  val NoPassthroughFields = immutable$Map.empty[Short, TFieldBlob]
  /**
   * Struct and field descriptors used on encode. The ids 1 to 4 and the wire types MAP and LIST
   * are what the decoders match against, so changing an id or type here without changing the
   * matching cases breaks round-tripping.
   */
  val Struct = new TStruct("S3DownloadObjectsResult")
  val PublishedField = new TField("published", TType.MAP, 1)
  /**
   * Runtime type descriptors for each field's Scala type, referenced by the field metadata list
   * below.
   */
  val PublishedFieldManifest = implicitly[Manifest[Map[String, DedupImageHeader]]]
  val DownloadedAlreadyExistsField = new TField("downloadedAlreadyExists", TType.LIST, 2)
  val DownloadedAlreadyExistsFieldManifest = implicitly[Manifest[Seq[S3FileMeta]]]
  val DownloadedNotPublishedErrorField = new TField("downloadedNotPublishedError", TType.LIST, 3)
  val DownloadedNotPublishedErrorFieldManifest = implicitly[Manifest[Seq[S3FileMeta]]]
  val NotDownloadedErrorField = new TField("notDownloadedError", TType.LIST, 4)
  val NotDownloadedErrorFieldManifest = implicitly[Manifest[Seq[S3FileMeta]]]

  /**
   * Field information in declaration order.
   */
  lazy val fieldInfos: scala.List[ThriftStructFieldInfo] = scala.List[ThriftStructFieldInfo](
    new ThriftStructFieldInfo(
      PublishedField,
      false,
      true,
      PublishedFieldManifest,
      Some(implicitly[Manifest[String]]),
      Some(implicitly[Manifest[DedupImageHeader]]),
      immutable$Map.empty[String, String],
      immutable$Map.empty[String, String],
      None, None
    ),
    new ThriftStructFieldInfo(
      DownloadedAlreadyExistsField,
      false,
      true,
      DownloadedAlreadyExistsFieldManifest,
      None,
      Some(implicitly[Manifest[S3FileMeta]]),
      immutable$Map.empty[String, String],
      immutable$Map.empty[String, String],
      None, None
    ),
    new ThriftStructFieldInfo(
      DownloadedNotPublishedErrorField,
      false,
      true,
      DownloadedNotPublishedErrorFieldManifest,
      None,
      Some(implicitly[Manifest[S3FileMeta]]),
      immutable$Map.empty[String, String],
      immutable$Map.empty[String, String],
      None, None
    ),
    new ThriftStructFieldInfo(
      NotDownloadedErrorField,
      false,
      true,
      NotDownloadedErrorFieldManifest,
      None,
      Some(implicitly[Manifest[S3FileMeta]]),
      immutable$Map.empty[String, String],
      immutable$Map.empty[String, String],
      None, None
    )
  )

  /**
   * No struct-level annotations are carried; this map is always empty.
   */
  lazy val structAnnotations: immutable$Map[String, String] =
    immutable$Map.empty[String, String]

  /**
   * Checks that all required fields are non-null.
   */
  def validate(_item: S3DownloadObjectsResult): Unit = {
    // Only null is rejected. Empty maps and lists pass, which is why the empty defaults used by
    // apply and unsetField still validate.
    if (_item.published == null) throw new TProtocolException("Required field published cannot be null")
    if (_item.downloadedAlreadyExists == null) throw new TProtocolException("Required field downloadedAlreadyExists cannot be null")
    if (_item.downloadedNotPublishedError == null) throw new TProtocolException("Required field downloadedNotPublishedError cannot be null")
    if (_item.notDownloadedError == null) throw new TProtocolException("Required field notDownloadedError cannot be null")
  }

  /**
   * Rebuilds the struct with empty passthrough at every level. Map keys are kept, while each
   * DedupImageHeader value and each S3FileMeta element is stripped through its own codec. The top
   * level gets an empty passthrough map from the four-argument Immutable constructor.
   */
  def withoutPassthroughFields(original: S3DownloadObjectsResult): S3DownloadObjectsResult =
    new Immutable(
      published =
        {
          val field = original.published
          // Keys pass through unchanged and only values are rebuilt, so a map with keys a and b
          // still has exactly a and b.
          field.map { case (elem0, elem1) => (elem0, {
            val field = elem1
            DedupImageHeader.withoutPassthroughFields(field)
          }) }
        },
      downloadedAlreadyExists =
        {
          val field = original.downloadedAlreadyExists
          field.map { field =>
            S3FileMeta.withoutPassthroughFields(field)
          }
        },
      downloadedNotPublishedError =
        {
          val field = original.downloadedNotPublishedError
          field.map { field =>
            S3FileMeta.withoutPassthroughFields(field)
          }
        },
      notDownloadedError =
        {
          val field = original.notDownloadedError
          field.map { field =>
            S3FileMeta.withoutPassthroughFields(field)
          }
        }
    )

  /**
   * Encoding is left entirely to the instance, which lets a LazyImmutable substitute its raw-byte
   * copy here.
   */
  override def encode(_item: S3DownloadObjectsResult, _oproto: TProtocol): Unit = {
    _item.write(_oproto)
  }

  /**
   * Reads the same wire format as eagerDecode but returns a LazyImmutable that remembers where in
   * the protocol's buffer the struct began and ended. Every field is still fully decoded into
   * typed values; only the write-back path differs.
   */
  private[this] def lazyDecode(_iprot: LazyTProtocol): S3DownloadObjectsResult = {

    // Each field starts at its empty default with a flag cleared. The flag, not the value, proves
    // the field appeared, since an empty collection on the wire looks the same as the default.
    var published: Map[String, DedupImageHeader] = Map[String, DedupImageHeader]()
    var _got_published = false
    var downloadedAlreadyExists: Seq[S3FileMeta] = Seq[S3FileMeta]()
    var _got_downloadedAlreadyExists = false
    var downloadedNotPublishedError: Seq[S3FileMeta] = Seq[S3FileMeta]()
    var _got_downloadedNotPublishedError = false
    var notDownloadedError: Seq[S3FileMeta] = Seq[S3FileMeta]()
    var _got_notDownloadedError = false
    // Left null until the first unknown field id, so structs without extras allocate no builder.
    var _passthroughFields: Builder[(Short, TFieldBlob), immutable$Map[Short, TFieldBlob]] = null
    var _done = false
    // Offset taken before readStructBegin, so the range up to the offset after readStructEnd
    // covers the whole encoded struct. For example, start 100 and end 160 mark a 60-byte slice.
    val _start_offset = _iprot.offset

    _iprot.readStructBegin()
    // Fields may arrive in any order, and the loop ends only at a STOP field. A known id seen
    // twice simply overwrites the earlier value.
    while (!_done) {
      val _field = _iprot.readFieldBegin()
      if (_field.`type` == TType.STOP) {
        _done = true
      } else {
        _field.id match {
          case 1 =>
            _field.`type` match {
              // Field id 1 must be a MAP. Any other wire type aborts decoding with the expected
              // and actual type names, leaving the rest of the struct unread.
              case TType.MAP =>
                published = readPublishedValue(_iprot)
                _got_published = true
              case _actualType =>
                val _expectedType = TType.MAP
                throw new TProtocolException(
                  "Received wrong type for field 'published' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
            }
          // Field id 2 must be a LIST of structs; a mismatch aborts the same way.
          case 2 =>
            _field.`type` match {
              case TType.LIST =>
                downloadedAlreadyExists = readDownloadedAlreadyExistsValue(_iprot)
                _got_downloadedAlreadyExists = true
              case _actualType =>
                val _expectedType = TType.LIST
                throw new TProtocolException(
                  "Received wrong type for field 'downloadedAlreadyExists' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
            }
          // Field id 3, also a LIST, with the same type check.
          case 3 =>
            _field.`type` match {
              case TType.LIST =>
                downloadedNotPublishedError = readDownloadedNotPublishedErrorValue(_iprot)
                _got_downloadedNotPublishedError = true
              case _actualType =>
                val _expectedType = TType.LIST
                throw new TProtocolException(
                  "Received wrong type for field 'downloadedNotPublishedError' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
            }
          // Field id 4, also a LIST, with the same type check.
          case 4 =>
            _field.`type` match {
              case TType.LIST =>
                notDownloadedError = readNotDownloadedErrorValue(_iprot)
                _got_notDownloadedError = true
              case _actualType =>
                val _expectedType = TType.LIST
                throw new TProtocolException(
                  "Received wrong type for field 'notDownloadedError' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
            }
          // Unknown ids are kept verbatim as blobs keyed by id, so a struct carrying, say, field 7
          // survives a decode and re-encode. A repeated unknown id keeps the last blob.
          case _ =>
            if (_passthroughFields == null)
              _passthroughFields = immutable$Map.newBuilder[Short, TFieldBlob]
            _passthroughFields += (_field.id -> TFieldBlob.read(_field, _iprot))
        }
        // readFieldEnd runs after every field, including passthrough ones, so the protocol is
        // positioned at the next field header.
        _iprot.readFieldEnd()
      }
    }
    _iprot.readStructEnd()

    // Presence is checked only after the whole struct is consumed. When several fields are absent,
    // only the first in id order is named in the exception.
    if (!_got_published)
      throw new TProtocolException("Required field 'published' was not found in serialized data for struct S3DownloadObjectsResult")
    if (!_got_downloadedAlreadyExists)
      throw new TProtocolException("Required field 'downloadedAlreadyExists' was not found in serialized data for struct S3DownloadObjectsResult")
    if (!_got_downloadedNotPublishedError)
      throw new TProtocolException("Required field 'downloadedNotPublishedError' was not found in serialized data for struct S3DownloadObjectsResult")
    if (!_got_notDownloadedError)
      throw new TProtocolException("Required field 'notDownloadedError' was not found in serialized data for struct S3DownloadObjectsResult")
    // Passes the protocol, its buffer and both offsets so write can replay the exact bytes instead
    // of re-encoding.
    new LazyImmutable(
      _iprot,
      _iprot.buffer,
      _start_offset,
      _iprot.offset,
      published,
      downloadedAlreadyExists,
      downloadedNotPublishedError,
      notDownloadedError,
      if (_passthroughFields == null)
        NoPassthroughFields
      else
        _passthroughFields.result()
    )
  }

  /**
   * Chooses the decoding path by protocol type. Only a LazyTProtocol yields the byte-retaining
   * LazyImmutable; any other protocol yields a plain Immutable.
   */
  override def decode(_iprot: TProtocol): S3DownloadObjectsResult =
    _iprot match {
      case i: LazyTProtocol => lazyDecode(i)
      case i => eagerDecode(i)
    }

  /**
   * Same loop, type checks and presence checks as lazyDecode, without offset tracking. The result
   * holds only decoded values and passthrough blobs.
   */
  private[thrift] def eagerDecode(_iprot: TProtocol): S3DownloadObjectsResult = {
    var published: Map[String, DedupImageHeader] = Map[String, DedupImageHeader]()
    var _got_published = false
    var downloadedAlreadyExists: Seq[S3FileMeta] = Seq[S3FileMeta]()
    var _got_downloadedAlreadyExists = false
    var downloadedNotPublishedError: Seq[S3FileMeta] = Seq[S3FileMeta]()
    var _got_downloadedNotPublishedError = false
    var notDownloadedError: Seq[S3FileMeta] = Seq[S3FileMeta]()
    var _got_notDownloadedError = false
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
              case TType.MAP =>
                published = readPublishedValue(_iprot)
                _got_published = true
              case _actualType =>
                val _expectedType = TType.MAP
                throw new TProtocolException(
                  "Received wrong type for field 'published' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
            }
          case 2 =>
            _field.`type` match {
              case TType.LIST =>
                downloadedAlreadyExists = readDownloadedAlreadyExistsValue(_iprot)
                _got_downloadedAlreadyExists = true
              case _actualType =>
                val _expectedType = TType.LIST
                throw new TProtocolException(
                  "Received wrong type for field 'downloadedAlreadyExists' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
            }
          case 3 =>
            _field.`type` match {
              case TType.LIST =>
                downloadedNotPublishedError = readDownloadedNotPublishedErrorValue(_iprot)
                _got_downloadedNotPublishedError = true
              case _actualType =>
                val _expectedType = TType.LIST
                throw new TProtocolException(
                  "Received wrong type for field 'downloadedNotPublishedError' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
            }
          case 4 =>
            _field.`type` match {
              case TType.LIST =>
                notDownloadedError = readNotDownloadedErrorValue(_iprot)
                _got_notDownloadedError = true
              case _actualType =>
                val _expectedType = TType.LIST
                throw new TProtocolException(
                  "Received wrong type for field 'notDownloadedError' (expected=%s, actual=%s).".format(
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

    if (!_got_published)
      throw new TProtocolException("Required field 'published' was not found in serialized data for struct S3DownloadObjectsResult")
    if (!_got_downloadedAlreadyExists)
      throw new TProtocolException("Required field 'downloadedAlreadyExists' was not found in serialized data for struct S3DownloadObjectsResult")
    if (!_got_downloadedNotPublishedError)
      throw new TProtocolException("Required field 'downloadedNotPublishedError' was not found in serialized data for struct S3DownloadObjectsResult")
    if (!_got_notDownloadedError)
      throw new TProtocolException("Required field 'notDownloadedError' was not found in serialized data for struct S3DownloadObjectsResult")
    // Uses the five-argument constructor so any collected passthrough blobs are kept on the
    // result.
    new Immutable(
      published,
      downloadedAlreadyExists,
      downloadedNotPublishedError,
      notDownloadedError,
      if (_passthroughFields == null)
        NoPassthroughFields
      else
        _passthroughFields.result()
    )
  }

  /**
   * Instance with all four fields empty, built once on first access and then shared. It passes
   * validate, since empty collections are not null.
   */
  lazy val unsafeEmpty: S3DownloadObjectsResult = S3DownloadObjectsResult()

  /**
   * Every parameter defaults to an empty collection, so S3DownloadObjectsResult() is valid.
   * Passthrough is always empty for instances made here.
   */
  def apply(
    published: Map[String, DedupImageHeader] = Map[String, DedupImageHeader](),
    downloadedAlreadyExists: Seq[S3FileMeta] = Seq[S3FileMeta](),
    downloadedNotPublishedError: Seq[S3FileMeta] = Seq[S3FileMeta](),
    notDownloadedError: Seq[S3FileMeta] = Seq[S3FileMeta]()
  ): S3DownloadObjectsResult =
    new Immutable(
      published,
      downloadedAlreadyExists,
      downloadedNotPublishedError,
      notDownloadedError
    )

  /**
   * Always returns Some, so a pattern like S3DownloadObjectsResult(a, b, c, d) matches any
   * non-null instance.
   */
  def unapply(_item: S3DownloadObjectsResult): Option[scala.Tuple4[Map[String, DedupImageHeader], Seq[S3FileMeta], Seq[S3FileMeta], Seq[S3FileMeta]]] =
    Some(_item.toTuple)


  /**
   * Reads a map header, then exactly size pairs of a string key followed by a nested
   * DedupImageHeader struct. A zero size returns an empty immutable Map; otherwise a mutable
   * HashMap is filled and returned typed as a general Map. A key repeated on the wire keeps its
   * last value, so 3 entries with one duplicated key yield 2.
   */
  @inline private[thrift] def readPublishedValue(_iprot: TProtocol): Map[String, DedupImageHeader] = {
    val _map = _iprot.readMapBegin()
    if (_map.size == 0) {
      _iprot.readMapEnd()
      Map.empty[String, DedupImageHeader]
    } else {
      val _rv = new mutable$HashMap[String, DedupImageHeader]
      var _i = 0
      while (_i < _map.size) {
        val _key = {
          _iprot.readString()
        }
        val _value = {
          DedupImageHeader.decode(_iprot)
        }
        _rv(_key) = _value
        _i += 1
      }
      _iprot.readMapEnd()
      _rv
    }
  }

  /**
   * Field header, value, field end: the three steps must stay in this order for the stream to
   * parse.
   */
  @inline private def writePublishedField(published_item: Map[String, DedupImageHeader], _oprot: TProtocol): Unit = {
    _oprot.writeFieldBegin(PublishedField)
    writePublishedValue(published_item, _oprot)
    _oprot.writeFieldEnd()
  }

  /**
   * Writes the element count from the map size first, then each entry as a string key followed by
   * the value's own struct encoding. This header-less body is also what getFieldBlob captures.
   */
  @inline private def writePublishedValue(published_item: Map[String, DedupImageHeader], _oprot: TProtocol): Unit = {
    _oprot.writeMapBegin(new TMap(TType.STRING, TType.STRUCT, published_item.size))
    published_item.foreach { case (published_item_key, published_item_value) =>
      _oprot.writeString(published_item_key)
      published_item_value.write(_oprot)
    }
    _oprot.writeMapEnd()
  }

  /**
   * Reads the list header and exactly that many S3FileMeta structs in wire order. An empty list
   * returns Nil; otherwise the result is an ArrayBuffer presized to the count, so a count of 4
   * reads 4 structs.
   */
  @inline private[thrift] def readDownloadedAlreadyExistsValue(_iprot: TProtocol): Seq[S3FileMeta] = {
    val _list = _iprot.readListBegin()
    if (_list.size == 0) {
      _iprot.readListEnd()
      Nil
    } else {
      val _rv = new mutable$ArrayBuffer[S3FileMeta](_list.size)
      var _i = 0
      while (_i < _list.size) {
        val _elem4 =
          {
            S3FileMeta.decode(_iprot)
          }
        _rv += _elem4
        _i += 1
      }
      _iprot.readListEnd()
      _rv
    }
  }

  /**
   * Wraps the list body in the field 2 header and field end.
   */
  @inline private def writeDownloadedAlreadyExistsField(downloadedAlreadyExists_item: Seq[S3FileMeta], _oprot: TProtocol): Unit = {
    _oprot.writeFieldBegin(DownloadedAlreadyExistsField)
    writeDownloadedAlreadyExistsValue(downloadedAlreadyExists_item, _oprot)
    _oprot.writeFieldEnd()
  }

  /**
   * Writes the count from size first, then each element's struct encoding in sequence order, so
   * the count always matches the number of elements written.
   */
  @inline private def writeDownloadedAlreadyExistsValue(downloadedAlreadyExists_item: Seq[S3FileMeta], _oprot: TProtocol): Unit = {
    _oprot.writeListBegin(new TList(TType.STRUCT, downloadedAlreadyExists_item.size))
    downloadedAlreadyExists_item match {
      case _: IndexedSeq[_] =>
        // indexed access avoids creating an iterator
        var _i = 0
        val _size = downloadedAlreadyExists_item.size
        while (_i < _size) {
          val downloadedAlreadyExists_item_element = downloadedAlreadyExists_item(_i)
          downloadedAlreadyExists_item_element.write(_oprot)
          _i += 1
        }
      // Non-indexed sequences such as a linked List use foreach, because positional access would
      // walk the list from its head for every element.
      case _ =>
        downloadedAlreadyExists_item.foreach { downloadedAlreadyExists_item_element =>
          downloadedAlreadyExists_item_element.write(_oprot)
        }
    }
    _oprot.writeListEnd()
  }

  /**
   * Same shape as the field 2 reader, for field 3: Nil when empty, else a presized ArrayBuffer.
   */
  @inline private[thrift] def readDownloadedNotPublishedErrorValue(_iprot: TProtocol): Seq[S3FileMeta] = {
    val _list = _iprot.readListBegin()
    if (_list.size == 0) {
      _iprot.readListEnd()
      Nil
    } else {
      val _rv = new mutable$ArrayBuffer[S3FileMeta](_list.size)
      var _i = 0
      while (_i < _list.size) {
        val _elem5 =
          {
            S3FileMeta.decode(_iprot)
          }
        _rv += _elem5
        _i += 1
      }
      _iprot.readListEnd()
      _rv
    }
  }

  /**
   * Wraps the list body in the field 3 header and field end.
   */
  @inline private def writeDownloadedNotPublishedErrorField(downloadedNotPublishedError_item: Seq[S3FileMeta], _oprot: TProtocol): Unit = {
    _oprot.writeFieldBegin(DownloadedNotPublishedErrorField)
    writeDownloadedNotPublishedErrorValue(downloadedNotPublishedError_item, _oprot)
    _oprot.writeFieldEnd()
  }

  /**
   * Same indexed-or-foreach split as the field 2 writer, here for field 3.
   */
  @inline private def writeDownloadedNotPublishedErrorValue(downloadedNotPublishedError_item: Seq[S3FileMeta], _oprot: TProtocol): Unit = {
    _oprot.writeListBegin(new TList(TType.STRUCT, downloadedNotPublishedError_item.size))
    downloadedNotPublishedError_item match {
      case _: IndexedSeq[_] =>
        var _i = 0
        val _size = downloadedNotPublishedError_item.size
        while (_i < _size) {
          val downloadedNotPublishedError_item_element = downloadedNotPublishedError_item(_i)
          downloadedNotPublishedError_item_element.write(_oprot)
          _i += 1
        }
      case _ =>
        downloadedNotPublishedError_item.foreach { downloadedNotPublishedError_item_element =>
          downloadedNotPublishedError_item_element.write(_oprot)
        }
    }
    _oprot.writeListEnd()
  }

  /**
   * Same shape as the field 2 reader, for field 4.
   */
  @inline private[thrift] def readNotDownloadedErrorValue(_iprot: TProtocol): Seq[S3FileMeta] = {
    val _list = _iprot.readListBegin()
    if (_list.size == 0) {
      _iprot.readListEnd()
      Nil
    } else {
      val _rv = new mutable$ArrayBuffer[S3FileMeta](_list.size)
      var _i = 0
      while (_i < _list.size) {
        val _elem6 =
          {
            S3FileMeta.decode(_iprot)
          }
        _rv += _elem6
        _i += 1
      }
      _iprot.readListEnd()
      _rv
    }
  }

  /**
   * Wraps the list body in the field 4 header and field end.
   */
  @inline private def writeNotDownloadedErrorField(notDownloadedError_item: Seq[S3FileMeta], _oprot: TProtocol): Unit = {
    _oprot.writeFieldBegin(NotDownloadedErrorField)
    writeNotDownloadedErrorValue(notDownloadedError_item, _oprot)
    _oprot.writeFieldEnd()
  }

  /**
   * Same indexed-or-foreach split as the field 2 writer, here for field 4.
   */
  @inline private def writeNotDownloadedErrorValue(notDownloadedError_item: Seq[S3FileMeta], _oprot: TProtocol): Unit = {
    _oprot.writeListBegin(new TList(TType.STRUCT, notDownloadedError_item.size))
    notDownloadedError_item match {
      case _: IndexedSeq[_] =>
        var _i = 0
        val _size = notDownloadedError_item.size
        while (_i < _size) {
          val notDownloadedError_item_element = notDownloadedError_item(_i)
          notDownloadedError_item_element.write(_oprot)
          _i += 1
        }
      case _ =>
        notDownloadedError_item.foreach { notDownloadedError_item_element =>
          notDownloadedError_item_element.write(_oprot)
        }
    }
    _oprot.writeListEnd()
  }


  /**
   * Codec object paired with the Immutable class. It forwards encode, decode and metadata to the
   * companion, so both codecs behave identically.
   */
  object Immutable extends ThriftStructCodec3[S3DownloadObjectsResult] {
    override def encode(_item: S3DownloadObjectsResult, _oproto: TProtocol): Unit = { _item.write(_oproto) }
    override def decode(_iprot: TProtocol): S3DownloadObjectsResult = S3DownloadObjectsResult.decode(_iprot)
    override lazy val metaData: ThriftStructMetaData[S3DownloadObjectsResult] = S3DownloadObjectsResult.metaData
  }

  /**
   * The default read-only implementation of S3DownloadObjectsResult.  You typically should not need to
   * directly reference this class; instead, use the S3DownloadObjectsResult.apply method to construct
   * new instances.
   */
  class Immutable(
      val published: Map[String, DedupImageHeader],
      val downloadedAlreadyExists: Seq[S3FileMeta],
      val downloadedNotPublishedError: Seq[S3FileMeta],
      val notDownloadedError: Seq[S3FileMeta],
      override val _passthroughFields: immutable$Map[Short, TFieldBlob])
    extends S3DownloadObjectsResult {
    /**
     * Four-argument form used by apply and withoutPassthroughFields; it fixes the passthrough map
     * to empty.
     */
    def this(
      published: Map[String, DedupImageHeader] = Map[String, DedupImageHeader](),
      downloadedAlreadyExists: Seq[S3FileMeta] = Seq[S3FileMeta](),
      downloadedNotPublishedError: Seq[S3FileMeta] = Seq[S3FileMeta](),
      notDownloadedError: Seq[S3FileMeta] = Seq[S3FileMeta]()
    ) = this(
      published,
      downloadedAlreadyExists,
      downloadedNotPublishedError,
      notDownloadedError,
      immutable$Map.empty[Short, TFieldBlob]
    )
  }

  /**
   * This is another Immutable, this however keeps the backing byte array so that it can be
   * written out again unchanged to a LazyTProtocol.
   */
  private[this] class LazyImmutable(
      _proto: LazyTProtocol,
      _buf: Array[Byte],
      _start_offset: Int,
      _end_offset: Int,
      val published: Map[String, DedupImageHeader],
      val downloadedAlreadyExists: Seq[S3FileMeta],
      val downloadedNotPublishedError: Seq[S3FileMeta],
      val notDownloadedError: Seq[S3FileMeta],
      override val _passthroughFields: immutable$Map[Short, TFieldBlob])
    extends S3DownloadObjectsResult {

    /**
     * When the target is a LazyTProtocol, the stored byte range is copied as is, skipping validate
     * and field encoding; offsets 100 and 160 write 60 bytes. Any other protocol falls back to the
     * normal field-by-field write.
     */
    override def write(_oprot: TProtocol): Unit = {
      _oprot match {
        case i: LazyTProtocol => i.writeRaw(_buf, _start_offset, _end_offset - _start_offset)
        case _ => super.write(_oprot)
      }
    }

    /**
     * The hash over the four fields is computed once per instance and then reused, since the
     * stored values never change.
     */
    override lazy val hashCode: Int = super.hashCode
  }

  /**
   * This Proxy trait allows you to extend the S3DownloadObjectsResult trait with additional state or
   * behavior and implement the read-only methods from S3DownloadObjectsResult using an underlying
   * instance.
   */
  trait Proxy extends S3DownloadObjectsResult {
    /**
     * Concrete wrappers supply the instance to delegate to. Every accessor below, passthrough
     * included, reads from it, so the proxy's equality, hashing and write reflect that instance.
     */
    protected def _underlying_S3DownloadObjectsResult: S3DownloadObjectsResult
    override def published: Map[String, DedupImageHeader] = _underlying_S3DownloadObjectsResult.published
    override def downloadedAlreadyExists: Seq[S3FileMeta] = _underlying_S3DownloadObjectsResult.downloadedAlreadyExists
    override def downloadedNotPublishedError: Seq[S3FileMeta] = _underlying_S3DownloadObjectsResult.downloadedNotPublishedError
    override def notDownloadedError: Seq[S3FileMeta] = _underlying_S3DownloadObjectsResult.notDownloadedError
    override def _passthroughFields = _underlying_S3DownloadObjectsResult._passthroughFields
  }

}

/**
 * Prefer to use the constructor S3DownloadObjectsResult.apply for creating new instances instead of this trait.
 */
trait S3DownloadObjectsResult
  extends ThriftStruct
  with scala.Product4[Map[String, DedupImageHeader], Seq[S3FileMeta], Seq[S3FileMeta], Seq[S3FileMeta]]
  with HasThriftStructCodec3[S3DownloadObjectsResult]
  with java.io.Serializable
{
  import S3DownloadObjectsResult._

  /**
   * Abstract accessors for field ids 1 to 4. Immutable and LazyImmutable back them with
   * constructor values, and Proxy forwards them.
   */
  def published: Map[String, DedupImageHeader]
  def downloadedAlreadyExists: Seq[S3FileMeta]
  def downloadedNotPublishedError: Seq[S3FileMeta]
  def notDownloadedError: Seq[S3FileMeta]

  /**
   * Default empty passthrough; the concrete classes override it with whatever decoding or setField
   * collected.
   */
  def _passthroughFields: immutable$Map[Short, TFieldBlob] = immutable$Map.empty[Short, TFieldBlob]
  /**
   * Product positions 1 to 4 line up with field ids 1 to 4.
   */
  def _1 = published
  def _2 = downloadedAlreadyExists
  def _3 = downloadedNotPublishedError
  def _4 = notDownloadedError

  /**
   * Snapshot of the four fields used by unapply; passthrough fields are not part of it.
   */
  def toTuple: scala.Tuple4[Map[String, DedupImageHeader], Seq[S3FileMeta], Seq[S3FileMeta], Seq[S3FileMeta]] = {
    (
      published,
      downloadedAlreadyExists,
      downloadedNotPublishedError,
      notDownloadedError
    )
  }

  /**
   * Gets a field value encoded as a binary blob using TCompactProtocol.  If the specified field
   * is present in the passthrough map, that value is returned.  Otherwise, if the specified field
   * is known and not null, then the field is serialized and returned.
   */
  def getFieldBlob(_fieldId: Short): Option[TFieldBlob] = {
    // Both are lazy, so nothing is allocated when the id is found in passthrough or is unknown.
    // They are first forced by a value writer for a known id.
    lazy val _buff = new TMemoryBuffer(32)
    lazy val _oprot = new TCompactProtocol(_buff)
    // Passthrough wins over declared fields: a blob stored under id 2 is returned even though
    // field 2 is also a declared field.
    _passthroughFields.get(_fieldId) orElse {
      val _fieldOpt: Option[TField] =
        _fieldId match {
          case 1 =>
            // Only the value is written, without a field header. The descriptor returned alongside
            // supplies the header when the bytes become a TFieldBlob.
            if (published ne null) {
              writePublishedValue(published, _oprot)
              Some(PublishedField)
            } else {
              None
            }
          case 2 =>
            if (downloadedAlreadyExists ne null) {
              writeDownloadedAlreadyExistsValue(downloadedAlreadyExists, _oprot)
              Some(DownloadedAlreadyExistsField)
            } else {
              None
            }
          case 3 =>
            if (downloadedNotPublishedError ne null) {
              writeDownloadedNotPublishedErrorValue(downloadedNotPublishedError, _oprot)
              Some(DownloadedNotPublishedErrorField)
            } else {
              None
            }
          case 4 =>
            if (notDownloadedError ne null) {
              writeNotDownloadedErrorValue(notDownloadedError, _oprot)
              Some(NotDownloadedErrorField)
            } else {
              None
            }
          // Ids outside 1 to 4 that are not in passthrough give None.
          case _ => None
        }
      _fieldOpt match {
        case Some(_field) =>
          // Builds the blob from the buffer's array together with the descriptor chosen above.
          val _data = Buf.ByteArray.Owned(_buff.getArray)
          Some(TFieldBlob(_field, _data))
        case None =>
          None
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
   * is a known field, the blob is decoded and the resulting typed value is set.
   * If the field is unknown, the blob is added to the `_passthroughFields`.
   */
  def setField(_blob: TFieldBlob): S3DownloadObjectsResult = {
    // Starts from the current values and replaces only the field named by the blob. The blob is
    // decoded with the same readers the decoders use, so a malformed blob throws the same
    // TProtocolException.
    var published: Map[String, DedupImageHeader] = this.published
    var downloadedAlreadyExists: Seq[S3FileMeta] = this.downloadedAlreadyExists
    var downloadedNotPublishedError: Seq[S3FileMeta] = this.downloadedNotPublishedError
    var notDownloadedError: Seq[S3FileMeta] = this.notDownloadedError
    var _passthroughFields = this._passthroughFields
    _blob.id match {
      case 1 =>
        published = readPublishedValue(_blob.read)
      case 2 =>
        downloadedAlreadyExists = readDownloadedAlreadyExistsValue(_blob.read)
      case 3 =>
        downloadedNotPublishedError = readDownloadedNotPublishedErrorValue(_blob.read)
      case 4 =>
        notDownloadedError = readNotDownloadedErrorValue(_blob.read)
      // Unknown ids are added to a local copy of the passthrough map, replacing any earlier blob
      // with that id; this instance is left as it was.
      case _ => _passthroughFields += (_blob.id -> _blob)
    }
    // Returns a new Immutable even when the source was a LazyImmutable, so the result is
    // re-encoded field by field on write.
    new Immutable(
      published,
      downloadedAlreadyExists,
      downloadedNotPublishedError,
      notDownloadedError,
      _passthroughFields
    )
  }

  /**
   * If the field is known, it is reverted to its default (empty) value.  The field id
   * is also removed from the `passthroughFields` map, if present.
   */
  def unsetField(_fieldId: Short): S3DownloadObjectsResult = {
    // Known ids reset to empty collections rather than null. All four fields are required, and
    // write would fail validate on a null.
    var published: Map[String, DedupImageHeader] = this.published
    var downloadedAlreadyExists: Seq[S3FileMeta] = this.downloadedAlreadyExists
    var downloadedNotPublishedError: Seq[S3FileMeta] = this.downloadedNotPublishedError
    var notDownloadedError: Seq[S3FileMeta] = this.notDownloadedError

    _fieldId match {
      case 1 =>
        published = Map[String, DedupImageHeader]()
      case 2 =>
        downloadedAlreadyExists = Seq[S3FileMeta]()
      case 3 =>
        downloadedNotPublishedError = Seq[S3FileMeta]()
      case 4 =>
        notDownloadedError = Seq[S3FileMeta]()
      // Unknown ids change no typed field; only their passthrough entry is dropped below.
      case _ =>
    }
    // The id is removed from passthrough on every call, known or not, so unsetField(9) on a struct
    // carrying passthrough field 9 drops it.
    new Immutable(
      published,
      downloadedAlreadyExists,
      downloadedNotPublishedError,
      notDownloadedError,
      _passthroughFields - _fieldId
    )
  }

  /**
   * Unsets the published field of this struct.
   */
  def unsetPublished: S3DownloadObjectsResult = unsetField(1)

  /**
   * Unsets the downloadedAlreadyExists field of this struct.
   */
  def unsetDownloadedAlreadyExists: S3DownloadObjectsResult = unsetField(2)

  /**
   * Unsets the downloadedNotPublishedError field of this struct.
   */
  def unsetDownloadedNotPublishedError: S3DownloadObjectsResult = unsetField(3)

  /**
   * Unsets the notDownloadedError field of this struct.
   */
  def unsetNotDownloadedError: S3DownloadObjectsResult = unsetField(4)

  /**
   * Validates first, so a null field throws before any byte is written. It then writes fields in
   * id order 1 to 4, each passthrough blob with its own header, and finally the STOP marker that
   * ends the decoders' loop.
   */
  override def write(_oprot: TProtocol): Unit = {
    S3DownloadObjectsResult.validate(this)
    _oprot.writeStructBegin(Struct)
    if (published ne null) writePublishedField(published, _oprot)
    if (downloadedAlreadyExists ne null) writeDownloadedAlreadyExistsField(downloadedAlreadyExists, _oprot)
    if (downloadedNotPublishedError ne null) writeDownloadedNotPublishedErrorField(downloadedNotPublishedError, _oprot)
    if (notDownloadedError ne null) writeNotDownloadedErrorField(notDownloadedError, _oprot)
    if (_passthroughFields.nonEmpty) {
      // Passthrough blobs follow the declared fields in the map's iteration order. The decoders
      // accept fields in any order, so no sorting is needed.
      _passthroughFields.values.foreach { _.write(_oprot) }
    }
    _oprot.writeFieldStop()
    _oprot.writeStructEnd()
  }

  /**
   * Every argument defaults to the current value, passthrough included, so copy(published = m)
   * keeps unknown fields. The result is always a plain Immutable.
   */
  def copy(
    published: Map[String, DedupImageHeader] = this.published,
    downloadedAlreadyExists: Seq[S3FileMeta] = this.downloadedAlreadyExists,
    downloadedNotPublishedError: Seq[S3FileMeta] = this.downloadedNotPublishedError,
    notDownloadedError: Seq[S3FileMeta] = this.notDownloadedError,
    _passthroughFields: immutable$Map[Short, TFieldBlob] = this._passthroughFields
  ): S3DownloadObjectsResult =
    new Immutable(
      published,
      downloadedAlreadyExists,
      downloadedNotPublishedError,
      notDownloadedError,
      _passthroughFields
    )

  /**
   * Any implementation qualifies, so an Immutable, a LazyImmutable and a Proxy with the same
   * contents compare equal.
   */
  override def canEqual(other: Any): Boolean = other.isInstanceOf[S3DownloadObjectsResult]

  /**
   * Compares the four product elements in order, using each element's own equality.
   */
  private def _equals(x: S3DownloadObjectsResult, y: S3DownloadObjectsResult): Boolean =
      x.productArity == y.productArity &&
      x.productIterator.sameElements(y.productIterator)

  /**
   * Passthrough maps must also match, so two structs that differ only in an unknown field are
   * unequal.
   */
  override def equals(other: Any): Boolean =
    canEqual(other) &&
      _equals(this, other.asInstanceOf[S3DownloadObjectsResult]) &&
      _passthroughFields == other.asInstanceOf[S3DownloadObjectsResult]._passthroughFields

  /**
   * Hashes the product elements and prefix only, leaving passthrough out. Equal structs still hash
   * alike, since equality requires matching elements.
   */
  override def hashCode(): Int = scala.runtime.ScalaRunTime._hashCode(this)

  /**
   * Renders the prefix and the four fields; passthrough is not shown.
   */
  override def toString(): String = scala.runtime.ScalaRunTime._toString(this)


  override def productArity: Int = 4

  /**
   * Indices are zero-based, one below the field ids, so element 0 is field 1. Any index outside 0
   * to 3 throws.
   */
  override def productElement(n: Int): Any = n match {
    case 0 => this.published
    case 1 => this.downloadedAlreadyExists
    case 2 => this.downloadedNotPublishedError
    case 3 => this.notDownloadedError
    case _ => throw new IndexOutOfBoundsException(n.toString())
  }

  override def productPrefix: String = "S3DownloadObjectsResult"

  /**
   * Links each instance back to the companion codec.
   */
  def _codec: ThriftStructCodec3[S3DownloadObjectsResult] = S3DownloadObjectsResult
}
