/*
 * Models a Thrift struct that declares no fields but keeps any fields it reads as passthrough
 * blobs keyed by field id, so unknown data survives a decode/encode round trip. Decoding reads
 * fields until STOP and stores each one in the passthrough map. When the protocol is a
 * LazyTProtocol, decoding also records the byte span, so that value can later write its original
 * bytes back. Writing validates, begins the struct and hands the passthrough map to TProtocols to
 * finish. The copy-style methods and the builder each produce a new Immutable.
 */
package com.twitter.finagle.thrift.thriftscala

import com.twitter.scrooge.{
  TFieldBlob,
  LazyTProtocol,
  StructBuilderFactory,
  ThriftStruct,
  ThriftStructCodec3,
  ValidatingThriftStruct,
  ValidatingThriftStructCodec3}
import org.apache.thrift.protocol._
import com.twitter.scrooge.internal.TProtocols
import scala.collection.mutable.Builder
import scala.reflect.ClassTag

/**
 * Companion object that acts as the struct's codec, builder factory and metadata holder, and is
 * the target of every decode.
 */
object ConnectionOptions extends ValidatingThriftStructCodec3[ConnectionOptions] with StructBuilderFactory[ConnectionOptions] with scala.Serializable {
  import scala.collection.mutable.ListBuffer
  
  val Struct = new TStruct("ConnectionOptions")
  val fieldInfos: scala.List[com.twitter.scrooge.ThriftStructFieldInfo] = scala.List[com.twitter.scrooge.ThriftStructFieldInfo](
  )
  lazy val nullableIndices: scala.collection.immutable.Set[Int] = com.twitter.scrooge.StructBuilder.nullableIndices(fieldInfos)

  /**
   * Checks that all required fields are non-null.
   */
  def validate(_item: ConnectionOptions): Unit = {
  }
      
  /**
   * Returns the validation issues of the given `item: ConnectionOptions`; this struct has no fields,
   * so there are none.
   */
  def validateNewInstance(item: ConnectionOptions): Seq[com.twitter.scrooge.validation.Issue] = {
    val buf = ListBuffer[com.twitter.scrooge.validation.Issue]()
    buf.toList
  }
        
  /**
   * No checks add to the mutable set, so the result is always an empty immutable Set.
   */
  def validateInstanceValue(item: ConnectionOptions): Set[com.twitter.scrooge.thrift_validation.ThriftValidationViolation] = {
    val violations = scala.collection.mutable.Set[com.twitter.scrooge.thrift_validation.ThriftValidationViolation]()
    violations.toSet
  }
  
  /**
   * The original is ignored, and the auxiliary no-argument constructor supplies an empty
   * passthrough map.
   */
  def withoutPassthroughFields(original: ConnectionOptions): ConnectionOptions =
    new Immutable(
    )

  lazy val unsafeEmpty: ConnectionOptions =
    new Immutable(
      com.twitter.scrooge.internal.TProtocols.NoPassthroughFields
    )

  /** Generates a [[com.twitter.scrooge.StructBuilder]] for the given [[ConnectionOptions]] */
  def newBuilder(): com.twitter.scrooge.StructBuilder[ConnectionOptions] =
    new ConnectionOptionsStructBuilder(None, fieldTypes, nullableIndices)

  override def encode(_item: ConnectionOptions, _oproto: TProtocol): Unit = {
    _item.write(_oproto)
  }

  /**
   * Lazy decoding is chosen only when the protocol is a LazyTProtocol; any other protocol is
   * decoded eagerly.
   */
  override def decode(_iprot: TProtocol): ConnectionOptions =
    _iprot match {
      case i: LazyTProtocol => decodeInternal(i, true)
      case i => decodeInternal(i, false)
    }

  /**
   * Forces eager decoding even when given a LazyTProtocol, so the result never holds a reference
   * to the protocol's buffer.
   */
  private[thriftscala] def eagerDecode(_iprot: TProtocol): ConnectionOptions =
    decodeInternal(_iprot, false)

  private[this] def decodeInternal(_iprot: TProtocol, lazily: Boolean): ConnectionOptions = {
    // Stays null until the first field arrives, so a struct with no fields allocates no builder;
    // each read is given the current builder and its return value is kept.
    var _passthroughFields: Builder[(Short, TFieldBlob), Map[Short, TFieldBlob]] = null
    var _done = false
    // The offset is taken before readStructBegin, so the recorded span covers the whole struct
    // encoding.
    val _start_offset = lazily match {
      case true => _iprot.asInstanceOf[LazyTProtocol].offset
      case _ => -1
    }

    _iprot.readStructBegin()
    while (!_done) {
      val _field = _iprot.readFieldBegin()
      // With no declared fields, every non-STOP field is stored as a passthrough blob; a repeated
      // id ends up under one key in the resulting Map.
      _field.`type` match {
        case TType.STOP =>
          _done = true
        case _ =>
          _passthroughFields = TProtocols.readPassthroughField(_iprot, _field, _passthroughFields)
          _iprot.readFieldEnd()
      }
    }
    _iprot.readStructEnd()

    // A null builder means no fields were read, and the shared NoPassthroughFields value is used.
    val _passthroughFieldsResult =
      if (_passthroughFields == null)
        TProtocols.NoPassthroughFields
      else
        _passthroughFields.result()

    // The end offset is read after readStructEnd. For example, a start of 10 and an end of 25 make
    // write copy 15 raw bytes.
    if (lazily) {
      val _lazyProt = _iprot.asInstanceOf[LazyTProtocol]
      new LazyImmutable(
        _lazyProt,
        _lazyProt.buffer,
        _start_offset,
        _lazyProt.offset,
        _passthroughFieldsResult
      )
    } else {
      new Immutable(
        _passthroughFieldsResult
      )
    }
  }

  /**
   * The default read-only implementation of ConnectionOptions.  You typically should not need to
   * directly reference this class; consider using the [[ConnectionOptions]]
   * companion object's `apply` method to construct an instance of this class.
   *
   */
  class Immutable(
    override val _passthroughFields: Map[Short, TFieldBlob])
  extends ConnectionOptions {
    def this() = this(Map.empty)
  }

  /**
   * An Immutable that keeps the raw bytes it was decoded from and writes them back unchanged
   * to a LazyTProtocol.
   */
  private[this] class LazyImmutable(
      _proto: LazyTProtocol,
      _buf: Array[Byte],
      _start_offset: Int,
      _end_offset: Int,
      override val _passthroughFields: Map[Short, TFieldBlob])
    extends ConnectionOptions {

    /**
     * Raw bytes are reused only for a LazyTProtocol target; any other protocol gets a
     * field-by-field write through the trait.
     */
    override def write(_oprot: TProtocol): Unit = {
      _oprot match {
        case i: LazyTProtocol => i.writeRaw(_buf, _start_offset, _end_offset - _start_offset)
        case _ => super.write(_oprot)
      }
    }

    /**
     * Cached on first use because the value is immutable.
     */
    override lazy val hashCode: Int = super.hashCode
  }

  override lazy val metaData: com.twitter.scrooge.ThriftStructMetaData[ConnectionOptions] =
    com.twitter.scrooge.ThriftStructMetaData(this, structFields, fieldInfos, scala.Nil, structAnnotations)

  /**
   * Codec that encodes through the struct's own `write` and decodes through the companion object.
   */
  object Immutable extends ThriftStructCodec3[ConnectionOptions] with scala.Serializable {
    /**
     * Encoding goes through the struct's own write, so a LazyImmutable can still emit its raw
     * bytes.
     */
    override def encode(_item: ConnectionOptions, _oproto: TProtocol): Unit = { _item.write(_oproto) }
    override def decode(_iprot: TProtocol): ConnectionOptions = ConnectionOptions.decode(_iprot)
    override lazy val metaData: com.twitter.scrooge.ThriftStructMetaData[ConnectionOptions] = ConnectionOptions.metaData
  }

  def apply(
  ): ConnectionOptions =
    new Immutable(
    )

  /**
   * There are no fields to extract, so every instance matches.
   */
  def unapply(_item: ConnectionOptions): Boolean = true

  private[this] val structFields: Seq[com.twitter.scrooge.ThriftStructField[ConnectionOptions]] = Seq(
  )

  private val fieldTypes = IndexedSeq[ClassTag[_]](  )

  val structAnnotations: scala.collection.immutable.Map[String, String] = scala.collection.immutable.Map[String, String](
  )

}

trait ConnectionOptions
  extends ThriftStruct
  with Product
  with ValidatingThriftStruct[ConnectionOptions]
  with java.io.Serializable
{
  import ConnectionOptions._

  /**
   * The default is empty; Immutable and LazyImmutable override it with the map they were given.
   */
  def _passthroughFields: Map[Short, TFieldBlob] = Map.empty
  def getFieldBlob(_fieldId: Short): Option[TFieldBlob] = {
    _passthroughFields.get(_fieldId)
  }

  /**
   * Ids with no stored blob are skipped, and duplicate ids collapse. Ids (1, 2) with only 1 stored
   * give Map(1 -> blob).
   */
  def getFieldBlobs(ids: TraversableOnce[Short]): Map[Short, TFieldBlob] = {
    ids.flatMap { id => getFieldBlob(id).map { id -> _ } }.toMap
  }

  /**
   * Every id falls into the passthrough map and replaces any blob already stored under the same
   * id; the map is immutable, so += rebinds only the local var.
   */
  def setField(_blob: TFieldBlob): ConnectionOptions = {
    var _passthroughFields = this._passthroughFields
    _blob.read
    _blob.id match {
      case _ => _passthroughFields += (_blob.id -> _blob)
    }
    new Immutable(
      _passthroughFields
    )
  }
  /**
   * An absent id leaves the map as it is, but a new Immutable is still returned, so a lazily
   * decoded value loses its raw-byte write path.
   */
  def unsetField(_fieldId: Short): ConnectionOptions = {
    var _passthroughFields = this._passthroughFields
    _passthroughFields -= (_fieldId)
    new Immutable(
      _passthroughFields
    )
  }

  def unsetFields(_fieldIds: Set[Short]): ConnectionOptions = {
    var _passthroughFields = this._passthroughFields
    _passthroughFields --= _fieldIds
    new Immutable(
      _passthroughFields
    )
  }

  /**
   * Validation runs before anything is written, so a failing check leaves the protocol untouched.
   */
  override def write(_oprot: TProtocol): Unit = {
    ConnectionOptions.validate(this)
    _oprot.writeStructBegin(Struct)
    _root_.com.twitter.scrooge.internal.TProtocols.finishWritingStruct(_oprot, _passthroughFields)
  }


  def copy(
    _passthroughFields: Map[Short, TFieldBlob] = this._passthroughFields
  ): ConnectionOptions =
    new Immutable(
      _passthroughFields
    )

  override def canEqual(other: Any): Boolean = other.isInstanceOf[ConnectionOptions]

  /**
   * With arity 0 the product iterators are empty, so equality comes down to reference identity or
   * equal passthrough maps.
   */
  private[this] def _equals(other: ConnectionOptions): Boolean =
    (this eq other) || (
    this.productArity == other.productArity &&
    this.productIterator.sameElements(other.productIterator) &&
    _passthroughFields == other._passthroughFields)

  override def equals(other: Any): Boolean =
    canEqual(other) &&
    _equals(other.asInstanceOf[ConnectionOptions])

  /**
   * Passthrough fields are not product elements, so they do not contribute to the hash.
   */
  override def hashCode(): Int = _root_.scala.runtime.ScalaRunTime._hashCode(this)

  override def toString(): String = _root_.scala.runtime.ScalaRunTime._toString(this)


  override def productArity: Int = 0

  /**
   * Arity is 0, so every index is out of range.
   */
  override def productElement(n: Int): Any = throw new IndexOutOfBoundsException(n.toString())

  override def productPrefix: String = "ConnectionOptions"

  def _codec: ValidatingThriftStructCodec3[ConnectionOptions] = ConnectionOptions

  /** Generates a [[com.twitter.scrooge.StructBuilder]] for this [[ConnectionOptions]] */
  def newBuilder(): com.twitter.scrooge.StructBuilder[ConnectionOptions] =
    // Passes this instance as the builder's starting point, unlike the companion's version, which
    // passes None.
    new ConnectionOptionsStructBuilder(Some(this), fieldTypes, nullableIndices)

}

/**
 * Builds a new [[ConnectionOptions]]; the struct has no fields to set.
 */
private[thriftscala] class ConnectionOptionsStructBuilder(instance: Option[ConnectionOptions], fieldTypes: IndexedSeq[ClassTag[_]], nullableIndices: Set[Int])
    extends com.twitter.scrooge.StructBuilder[ConnectionOptions](fieldTypes, nullableIndices) {

  /**
   * Ignores the builder's instance and any passthrough fields, and always returns a fresh empty
   * Immutable.
   */
  def build(): ConnectionOptions = ConnectionOptions.apply()
}
