/*
 * Converts between integers, names and a Thrift enum of two known result codes, Ok (0) and
 * TryLater (1), with a case class that carries any other integer. Callers choose a strict,
 * optional or lenient lookup.
 */
package com.twitter.finagle.exception.thrift

import com.twitter.scrooge.ThriftEnum

sealed trait ResultCode extends ThriftEnum with Serializable
case object ResultCode {
  /**
   * Strict lookup, so apply(2) throws NoSuchElementException("2").
   */
  def apply(value: Int): ResultCode = value match {
    case 0 => ResultCode.Ok
    case 1 => ResultCode.TryLater
    case _ => throw new NoSuchElementException(value.toString)
  }

  def get(value: Int): Option[ResultCode] = value match {
    case 0 => Some(ResultCode.Ok)
    case 1 => Some(ResultCode.TryLater)
    case _ => None
  }

  /**
   * Never throws: get(5) is None, so this returns EnumUnknownResultCode(5), whose name is
   * "EnumUnknownResultCode5".
   */
  def getOrUnknown(value: Int): ResultCode = get(value) match {
    case Some(code) => code
    case None => EnumUnknownResultCode(value)
  }

  /**
   * Lowercases the input and compares it with name, not originalName, so "TRY_LATER" yields None.
   */
  def valueOf(name: String): Option[ResultCode] = name.toLowerCase match {
    case "ok" => Some(ResultCode.Ok)
    case "trylater" => Some(ResultCode.TryLater)
    case _ => None
  }

  case object Ok extends ResultCode {
    val value: Int = 0
    val name: String = "Ok"
    val originalName: String = "OK"
    val annotations: Map[String, String] = Map.empty
  }

  case object TryLater extends ResultCode {
    val value: Int = 1
    val name: String = "TryLater"
    val originalName: String = "TRY_LATER"
    val annotations: Map[String, String] = Map.empty
  }

  case class EnumUnknownResultCode(value: Int) extends ResultCode {
    val name: String = "EnumUnknownResultCode" + value
    def originalName: String = name
    val annotations: Map[String, String] = Map.empty
  }

  /**
   * Contains only the two known codes.
   */
  lazy val list: List[ResultCode] = List(Ok,TryLater)
}
