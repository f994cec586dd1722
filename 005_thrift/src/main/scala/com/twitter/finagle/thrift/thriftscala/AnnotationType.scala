/*
 * Maps integer codes and case-insensitive names to a closed set of annotation kinds, and keeps any
 * unrecognized code in a wrapper case class. get is the core lookup: it switches over codes 0 to 6
 * and returns cached Some instances. apply and getOrUnknown both build on get and differ only on a
 * miss: apply throws, while getOrUnknown wraps the code. valueOf does the same lookup by name, and
 * list gives the known members.
 */
package com.twitter.finagle.thrift.thriftscala

import com.twitter.scrooge.{
  ThriftEnum, ThriftEnumObject,
  EnumItemUnknown
}
import scala.collection.immutable.{Map => immutableMap}

sealed trait AnnotationType extends ThriftEnum with Serializable

object AnnotationType extends ThriftEnumObject[AnnotationType] {
  val annotations: immutableMap[String, String] = Map.empty

  case object Bool extends AnnotationType {
    val value: Int = 0
    val name: String = "Bool"
    val originalName: String = "BOOL"
    val annotations: immutableMap[String, String] = Map.empty
  }

  case object Bytes extends AnnotationType {
    val value: Int = 1
    val name: String = "Bytes"
    val originalName: String = "BYTES"
    val annotations: immutableMap[String, String] = Map.empty
  }

  case object I16 extends AnnotationType {
    val value: Int = 2
    val name: String = "I16"
    val originalName: String = "I16"
    val annotations: immutableMap[String, String] = Map.empty
  }

  case object I32 extends AnnotationType {
    val value: Int = 3
    val name: String = "I32"
    val originalName: String = "I32"
    val annotations: immutableMap[String, String] = Map.empty
  }

  case object I64 extends AnnotationType {
    val value: Int = 4
    val name: String = "I64"
    val originalName: String = "I64"
    val annotations: immutableMap[String, String] = Map.empty
  }

  case object Double extends AnnotationType {
    val value: Int = 5
    val name: String = "Double"
    val originalName: String = "DOUBLE"
    val annotations: immutableMap[String, String] = Map.empty
  }

  case object String extends AnnotationType {
    val value: Int = 6
    val name: String = "String"
    val originalName: String = "STRING"
    val annotations: immutableMap[String, String] = Map.empty
  }

  /**
   * Unknown sentinel value for the [[AnnotationType]] enum.
   */
  case class EnumUnknownAnnotationType(value: Int) extends AnnotationType with EnumItemUnknown {
    /**
     * The name carries the raw code, so value 9 gives "EnumUnknownAnnotationType9"; originalName
     * reuses that name because there is no declared name to report.
     */
    val name: String = "EnumUnknownAnnotationType" + value
    def originalName: String = name
    val annotations: Map[String, String] = Map.empty
  }

  // How to check if we have an unknown: `case EnumUnknownAnnotationType(v) => ...`

  // Optimized lookup
  private[this] val _SomeBool: Some[AnnotationType] = Some(Bool)
  /**
   * These Some wrappers are built once, so get and valueOf return a shared Option instead of
   * allocating one on each call.
   */
  private[this] val _SomeBytes: Some[AnnotationType] = Some(Bytes)
  private[this] val _SomeI16: Some[AnnotationType] = Some(I16)
  private[this] val _SomeI32: Some[AnnotationType] = Some(I32)
  private[this] val _SomeI64: Some[AnnotationType] = Some(I64)
  private[this] val _SomeDouble: Some[AnnotationType] = Some(Double)
  private[this] val _SomeString: Some[AnnotationType] = Some(String)

  /**
   * Strict decode: a code outside 0..6, such as -1 or 7, throws NoSuchElementException with the
   * code as its message.
   */
  def apply(value: Int): AnnotationType = get(value) match {
    case Some(enumValue) => enumValue
    case None => throw new NoSuchElementException(value.toString)
  }

  /**
   * Lenient decode: code 9 becomes EnumUnknownAnnotationType(9), so the number survives instead of
   * raising an error.
   */
  def getOrUnknown(value: Int): AnnotationType = get(value) match {
    case Some(enumValue) => enumValue
    case None => EnumUnknownAnnotationType(value)
  }

  /**
   * Each code from 0 to 6 matches the value field of one case object; every other code yields
   * None.
   */
  def get(value: Int): Option[AnnotationType] = {
    (value: @annotation.switch) match {
      case 0 => _SomeBool
      case 1 => _SomeBytes
      case 2 => _SomeI16
      case 3 => _SomeI32
      case 4 => _SomeI64
      case 5 => _SomeDouble
      case 6 => _SomeString
      case _ => None
    }
  }

  def valueOf(name: String): Option[AnnotationType] = {
    // Lowercasing makes "DOUBLE", "Double" and "double" all match, covering both name and
    // originalName; unknown-wrapper names match nothing and give None.
    name.toLowerCase match {
      case "bool" => _SomeBool
      case "bytes" => _SomeBytes
      case "i16" => _SomeI16
      case "i32" => _SomeI32
      case "i64" => _SomeI64
      case "double" => _SomeDouble
      case "string" => _SomeString
      case _ => None
    }
  }

  /**
   * Holds only the seven known members, ordered by their value; EnumUnknownAnnotationType is never
   * in this list.
   */
  lazy val list: List[AnnotationType] =
    List[AnnotationType](
      Bool,
      Bytes,
      I16,
      I32,
      I64,
      Double,
      String
    )

  /**
   * Wraps code 0 as an unknown, so it is not equal to Bool, even though Bool's value is also 0.
   */
  lazy val unsafeEmpty: AnnotationType =
    EnumUnknownAnnotationType(0)

}
