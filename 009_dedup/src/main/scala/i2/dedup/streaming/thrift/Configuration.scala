/*
 * Defines a Thrift struct whose one required field is a map from string keys to string-to-string
 * maps, plus its codec for reading and writing it. `decode` picks a path by protocol type. A
 * `LazyTProtocol` yields a `LazyImmutable` that remembers the byte range it was read from, and any
 * other protocol yields an `Immutable`. Field ids other than 1 are kept as passthrough blobs and
 * written back after `configMap`. `setField`, `unsetField` and `copy` never change an instance;
 * each returns a new `Immutable`.
 */
package i2.dedup.streaming.thrift

import com.twitter.io.Buf
import com.twitter.scrooge.{
  HasThriftStructCodec3, LazyTProtocol, TFieldBlob, ThriftStruct,
  ThriftStructCodec3, ThriftStructFieldInfo, ThriftStructMetaData}
import org.apache.thrift.protocol._
import org.apache.thrift.transport.TMemoryBuffer
import scala.collection.immutable
import scala.collection.mutable
import scala.collection.mutable.Builder
import scala.collection.Map


object Configuration extends ThriftStructCodec3[Configuration] with Serializable {
  /**
   * Shared empty map, so decodes that meet no unknown field can skip building one.
   */
  val NoPassthroughFields: immutable.Map[Short, TFieldBlob] = immutable.Map.empty[Short, TFieldBlob]
  val Struct = new TStruct("Configuration")
  val ConfigMapField = new TField("configMap", TType.MAP, 1)
  /**
   * Manifest for the whole nested map type, used by the field metadata in `fieldInfos`.
   */
  val ConfigMapFieldManifest = implicitly[Manifest[Map[String, Map[String, String]]]]
  /**
   * Field information in declaration order.
   */
  lazy val fieldInfos: scala.List[ThriftStructFieldInfo] = scala.List[ThriftStructFieldInfo](
    new ThriftStructFieldInfo(
      ConfigMapField,
      false,
      true,
      ConfigMapFieldManifest,
      _root_.scala.Some(implicitly[Manifest[String]]),
      _root_.scala.Some(implicitly[Manifest[Map[String, String]]]),
      immutable.Map[String, String](),
      immutable.Map[String, String](),
      None, None
    )
  )

  lazy val structAnnotations: immutable.Map[String, String] =
    immutable.Map[String, String]()

  /**
   * Checks that all required fields are non-null.
   */
  def validate(_item: Configuration) {
    // Only a null map fails here, and an empty map passes. `write` calls this before emitting any
    // bytes, so a null `configMap` throws before the output is touched.
    if (_item.configMap == null) throw new TProtocolException("Required field configMap cannot be null")
  }

  /**
   * Rebuilds both map levels entry by entry and wraps the result with the one-argument `Immutable`
   * constructor. The copy therefore carries no passthrough fields, even if `original` had some.
   */
  def withoutPassthroughFields(original: Configuration): Configuration =
    new Immutable(
      configMap =
        {
          val field = original.configMap
          field.map { case (key, value) => {
            val newKey = key
            val newValue = {
              val field = value
              field.map { case (key, value) => {
                val newKey = key
                val newValue = value
                newKey -> newValue
              }}
            }
            newKey -> newValue
          }}
        }
    )

  override def encode(_item: Configuration, _oproto: TProtocol) { _item.write(_oproto) }

  /**
   * Mirrors `eagerDecode` but also records the protocol offset before and after the struct. The
   * resulting `LazyImmutable` can then write back exactly those bytes.
   */
  private[this] def lazyDecode(_iprot: LazyTProtocol): Configuration = {

    var configMap: Map[String, Map[String, String]] = Map[String, Map[String, String]]()
    var _got_configMap = false

    // Stays null until the first unknown field id is seen, so the common case allocates no
    // builder.
    var _passthroughFields: Builder[(Short, TFieldBlob), immutable.Map[Short, TFieldBlob]] = null
    var _done = false
    // Captured before `readStructBegin`, so the saved range starts at the struct's first byte.
    val _start_offset = _iprot.offset

    _iprot.readStructBegin()
    while (!_done) {
      val _field = _iprot.readFieldBegin()
      if (_field.`type` == TType.STOP) {
        _done = true
      } else {
        _field.id match {
          case 1 =>
            _field.`type` match {
              // A field 1 with any type other than MAP is an error; it is not skipped.
              case TType.MAP =>
                // If field 1 appears twice in the stream, the later value replaces the earlier
                // one.
                configMap = readConfigMapValue(_iprot)
                _got_configMap = true
              case _actualType =>
                val _expectedType = TType.MAP
                throw new TProtocolException(
                  "Received wrong type for field 'configMap' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
            }
          case _ =>
            if (_passthroughFields == null)
              _passthroughFields = immutable.Map.newBuilder[Short, TFieldBlob]
            // Unknown fields are read whole as blobs so they can be re-emitted. A repeated id
            // keeps its later blob.
            _passthroughFields += (_field.id -> TFieldBlob.read(_field, _iprot))
        }
        _iprot.readFieldEnd()
      }
    }
    _iprot.readStructEnd()

    // Presence is what counts: a field 1 holding an empty map satisfies the check.
    if (!_got_configMap) throw new TProtocolException("Required field 'configMap' was not found in serialized data for struct Configuration")
    new LazyImmutable(
      _iprot,
      _iprot.buffer,
      _start_offset,
      _iprot.offset,
      configMap,
      if (_passthroughFields == null)
        NoPassthroughFields
      else
        _passthroughFields.result()
    )
  }

  /**
   * Dispatches on the runtime protocol class. Only `LazyTProtocol` takes the offset-keeping path.
   */
  override def decode(_iprot: TProtocol): Configuration =
    _iprot match {
      case i: LazyTProtocol => lazyDecode(i)
      case i => eagerDecode(i)
    }

  /**
   * Same field loop as `lazyDecode`, but it keeps no offsets and builds a plain `Immutable`.
   */
  private[thrift] def eagerDecode(_iprot: TProtocol): Configuration = {
    var configMap: Map[String, Map[String, String]] = Map[String, Map[String, String]]()
    var _got_configMap = false

    var _passthroughFields: Builder[(Short, TFieldBlob), immutable.Map[Short, TFieldBlob]] = null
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
                configMap = readConfigMapValue(_iprot)
                _got_configMap = true
              case _actualType =>
                val _expectedType = TType.MAP
                throw new TProtocolException(
                  "Received wrong type for field 'configMap' (expected=%s, actual=%s).".format(
                    ttypeToString(_expectedType),
                    ttypeToString(_actualType)
                  )
                )
            }
          case _ =>
            if (_passthroughFields == null)
              _passthroughFields = immutable.Map.newBuilder[Short, TFieldBlob]
            _passthroughFields += (_field.id -> TFieldBlob.read(_field, _iprot))
        }
        _iprot.readFieldEnd()
      }
    }
    _iprot.readStructEnd()

    if (!_got_configMap) throw new TProtocolException("Required field 'configMap' was not found in serialized data for struct Configuration")
    new Immutable(
      configMap,
      if (_passthroughFields == null)
        NoPassthroughFields
      else
        _passthroughFields.result()
    )
  }

  /**
   * Built through `apply`'s default, so its `configMap` is empty rather than null and it passes
   * `validate`.
   */
  lazy val unsafeEmpty: Configuration = Configuration()

  /**
   * Performs no validation. A null map is accepted here and only rejected when the instance is
   * written.
   */
  def apply(
    configMap: Map[String, Map[String, String]] = Map[String, Map[String, String]]()
  ): Configuration =
    new Immutable(
      configMap
    )

  /**
   * Always returns `Some`, even when `configMap` is null.
   */
  def unapply(_item: Configuration): _root_.scala.Option[Map[String, Map[String, String]]] = _root_.scala.Some(_item.configMap)


  /**
   * Reads a map header, then the stated number of key/value pairs, and nests the same logic for
   * each inner map. On a duplicate key, the later pair overwrites: wire pairs a→{x→1} then a→{y→2}
   * give a→{y→2}.
   */
  @inline private[thrift] def readConfigMapValue(_iprot: TProtocol): Map[String, Map[String, String]] = {
    val _map = _iprot.readMapBegin()
    if (_map.size == 0) {
      // `readMapEnd` is still called for an empty map so the protocol's begin/end calls stay
      // balanced.
      _iprot.readMapEnd()
      Map[String, Map[String, String]]()
    } else {
      val _rv = new mutable.HashMap[String, Map[String, String]]
      var _i = 0
      while (_i < _map.size) {
        val _key = _iprot.readString()
        val _value = {
          val _map = _iprot.readMapBegin()
          if (_map.size == 0) {
            _iprot.readMapEnd()
            Map[String, String]()
          } else {
            val _rv = new mutable.HashMap[String, String]
            var _i = 0
            while (_i < _map.size) {
              val _key = _iprot.readString()
              val _value = _iprot.readString()
              _rv(_key) = _value
              _i += 1
            }
            _iprot.readMapEnd()
            _rv
          }
        }
        _rv(_key) = _value
        _i += 1
      }
      _iprot.readMapEnd()
      _rv
    }
  }

  /**
   * Wraps the value encoding in field id 1's header and footer. `getFieldBlob` calls
   * `writeConfigMapValue` directly because a blob holds only the value.
   */
  @inline private def writeConfigMapField(configMap_item: Map[String, Map[String, String]], _oprot: TProtocol) {
    _oprot.writeFieldBegin(ConfigMapField)
    writeConfigMapValue(configMap_item, _oprot)
    _oprot.writeFieldEnd()
  }

  @inline private def writeConfigMapValue(configMap_item: Map[String, Map[String, String]], _oprot: TProtocol) {
    // The header declares STRING keys and MAP values, with a count taken from `size`, which must
    // match the number of pairs written.
    _oprot.writeMapBegin(new TMap(TType.STRING, TType.MAP, configMap_item.size))
    configMap_item.foreach { case (configMap_item_key, configMap_item_value) =>
      _oprot.writeString(configMap_item_key);
      {
        _oprot.writeMapBegin(new TMap(TType.STRING, TType.STRING, configMap_item_value.size))
        configMap_item_value.foreach { case (configMap_item_value_key, configMap_item_value_value) =>
          _oprot.writeString(configMap_item_value_key)
          _oprot.writeString(configMap_item_value_value)
        }
        _oprot.writeMapEnd()
      }
    }
    _oprot.writeMapEnd()
  }

  /**
   * Codec that delegates every operation to the companion, so either object can decode or describe
   * instances.
   */
  object Immutable extends ThriftStructCodec3[Configuration] with Serializable {
    override def encode(_item: Configuration, _oproto: TProtocol) { _item.write(_oproto) }
    override def decode(_iprot: TProtocol): Configuration = Configuration.decode(_iprot)
    override lazy val metaData: ThriftStructMetaData[Configuration] = Configuration.metaData
  }

  /**
   * The default read-only implementation of Configuration.  You typically should not need to
   * directly reference this class; instead, use the Configuration.apply method to construct
   * new instances.
   */
  class Immutable(
      val configMap: Map[String, Map[String, String]],
      override val _passthroughFields: immutable.Map[Short, TFieldBlob])
    extends Configuration {
    /**
     * Convenience constructor that starts with no passthrough fields.
     */
    def this(
      configMap: Map[String, Map[String, String]] = Map[String, Map[String, String]]()
    ) = this(
      configMap,
      Map.empty
    )
  }


  /**
   * Read-only implementation built by lazy decoding; it keeps the backing byte range
   * and writes it back unchanged to a LazyTProtocol.
   */
  private[this] class LazyImmutable(
      _proto: LazyTProtocol,
      _buf: Array[Byte],
      _start_offset: Int,
      _end_offset: Int,
      val configMap: Map[String, Map[String, String]],
      override val _passthroughFields: immutable.Map[Short, TFieldBlob])
    extends Configuration {

    override def write(_oprot: TProtocol) {
      _oprot match {
        // Copies the original encoded bytes verbatim, passthrough fields included. For example,
        // offsets 10 and 42 emit 32 bytes. Any other protocol re-encodes the struct through the
        // normal path.
        case i: LazyTProtocol => i.writeRaw(_buf, _start_offset, _end_offset - _start_offset)
        case _ => super.write(_oprot)
      }
    }

    /**
     * Override the super hash code to make it a lazy val rather than def.
     */
    override lazy val hashCode: Int = super.hashCode
  }

  /**
   * This Proxy trait allows you to extend the Configuration trait with additional state or
   * behavior and implement the read-only methods from Configuration using an underlying
   * instance.
   */
  trait Proxy extends Configuration {
    /**
     * Each accessor reads from this instance on every call, so the proxy reflects whatever it
     * returns.
     */
    protected def _underlying_Configuration: Configuration
    override def configMap: Map[String, Map[String, String]] = _underlying_Configuration.configMap
    override def _passthroughFields = _underlying_Configuration._passthroughFields
  }
}

trait Configuration
  extends ThriftStruct
  with _root_.scala.Product1[Map[String, Map[String, String]]]
  with HasThriftStructCodec3[Configuration]
  with java.io.Serializable
{
  import Configuration._

  def configMap: Map[String, Map[String, String]]

  /**
   * Defaults to empty. `Immutable` and `LazyImmutable` override it with the map they were given.
   */
  def _passthroughFields: immutable.Map[Short, TFieldBlob] = immutable.Map.empty

  def _1 = configMap

  /**
   * Gets a field value encoded as a binary blob using TCompactProtocol.  If the specified field
   * is present in the passthrough map, that value is returned.  Otherwise, if the specified field
   * is known and non-null, then the field is serialized and returned.
   */
  def getFieldBlob(_fieldId: Short): _root_.scala.Option[TFieldBlob] = {
    // Lazy so the buffer and protocol are only allocated when field 1 actually has to be
    // serialized.
    lazy val _buff = new TMemoryBuffer(32)
    lazy val _oprot = new TCompactProtocol(_buff)
    // A stored passthrough blob for the id takes priority over encoding a known field.
    _passthroughFields.get(_fieldId) match {
      case blob: _root_.scala.Some[TFieldBlob] => blob
      case _root_.scala.None => {
        val _fieldOpt: _root_.scala.Option[TField] =
          _fieldId match {
            case 1 =>
              if (configMap ne null) {
                // Writes the map value with no field header, matching how `setField` reads a blob
                // back.
                writeConfigMapValue(configMap, _oprot)
                _root_.scala.Some(Configuration.ConfigMapField)
              } else {
                _root_.scala.None
              }
            case _ => _root_.scala.None
          }
        _fieldOpt match {
          case _root_.scala.Some(_field) =>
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
  def getFieldBlobs(ids: TraversableOnce[Short]): immutable.Map[Short, TFieldBlob] =
    (ids flatMap { id => getFieldBlob(id).map(id -> _) }).toMap

  /**
   * Sets a field using a TCompactProtocol-encoded binary blob.  If the field is a known
   * field, the blob is decoded and the field is set to the decoded value.  If the field
   * is unknown, then the blob will be stored in _passthroughFields.
   */
  def setField(_blob: TFieldBlob): Configuration = {
    var configMap: Map[String, Map[String, String]] = this.configMap
    var _passthroughFields = this._passthroughFields
    _blob.id match {
      case 1 =>
        // Decodes the blob's bytes as a nested map. The passthrough map is left as it was for id
        // 1.
        configMap = readConfigMapValue(_blob.read)
      // An existing blob with the same id is replaced.
      case _ => _passthroughFields += (_blob.id -> _blob)
    }
    new Immutable(
      configMap,
      _passthroughFields
    )
  }

  /**
   * If the specified field is known, it is reverted to its default value; if the field is
   * unknown, it is removed from the passthroughFields map, if present.
   */
  def unsetField(_fieldId: Short): Configuration = {
    var configMap: Map[String, Map[String, String]] = this.configMap

    _fieldId match {
      case 1 =>
        // Resets to an empty map rather than null, so the result still passes `validate`.
        configMap = Map[String, Map[String, String]]()
      case _ =>
    }
    new Immutable(
      configMap,
      _passthroughFields - _fieldId
    )
  }

  /**
   * Reverts configMap to its default (empty) value.
   */
  def unsetConfigMap: Configuration = unsetField(1)


  override def write(_oprot: TProtocol) {
    Configuration.validate(this)
    _oprot.writeStructBegin(Struct)
    if (configMap ne null) writeConfigMapField(configMap, _oprot)
    // Passthrough blobs go after field 1 and before the stop marker, in the map's iteration order.
    if (_passthroughFields.nonEmpty) {
      _passthroughFields.values.foreach { _.write(_oprot) }
    }
    _oprot.writeFieldStop()
    _oprot.writeStructEnd()
  }

  def copy(
    configMap: Map[String, Map[String, String]] = this.configMap,
    _passthroughFields: immutable.Map[Short, TFieldBlob] = this._passthroughFields
  ): Configuration =
    new Immutable(
      configMap,
      _passthroughFields
    )

  /**
   * Accepts any `Configuration`, so an `Immutable` and a `LazyImmutable` with the same contents
   * compare equal.
   */
  override def canEqual(other: Any): Boolean = other.isInstanceOf[Configuration]

  private def _equals(x: Configuration, y: Configuration): Boolean =
      x.productArity == y.productArity &&
      x.productIterator.sameElements(y.productIterator)

  /**
   * Compares `configMap` through the product elements and also requires equal passthrough maps.
   */
  override def equals(other: Any): Boolean =
    canEqual(other) &&
      _equals(this, other.asInstanceOf[Configuration]) &&
        _passthroughFields == other.asInstanceOf[Configuration]._passthroughFields

  /**
   * Hashes only the product elements and ignores passthrough fields. This stays consistent with
   * `equals`, since equal instances have equal `configMap` values.
   */
  override def hashCode: Int = _root_.scala.runtime.ScalaRunTime._hashCode(this)

  override def toString: String = _root_.scala.runtime.ScalaRunTime._toString(this)


  override def productArity: Int = 1

  /**
   * Index 0 is the only valid element, matching `productArity`.
   */
  override def productElement(n: Int): Any = n match {
    case 0 => this.configMap
    case _ => throw new IndexOutOfBoundsException(n.toString)
  }

  override def productPrefix: String = "Configuration"

  def _codec: ThriftStructCodec3[Configuration] = Configuration
}
