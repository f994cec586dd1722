/*
 * Models a closed Thrift enumeration of three encryption process states, Off, On and Broken, with
 * integer values 0, 1 and 2, plus a case class that carries any other integer. Callers turn
 * integers or names into states through apply, get, getOrUnknown and valueOf. get and valueOf
 * return shared Some instances, and getOrUnknown builds on get so that unrecognised integers
 * become an unknown-state value instead of an error.
 */
package i2.dedup.streaming.thrift

import com.twitter.scrooge.ThriftEnum
import scala.collection.immutable.{Map => immutable$Map}

sealed trait EncryptionProcessState extends ThriftEnum with Serializable

case object EncryptionProcessState {
case object Off extends i2.dedup.streaming.thrift.EncryptionProcessState { val value = 0; val name = "Off"; val originalName = "Off"; val annotations: immutable$Map[_root_.java.lang.String, _root_.java.lang.String] = immutable$Map.empty }
/**
 * Built once and returned by get and valueOf, so a lookup allocates no new Option.
 */
private[this] val _SomeOff = _root_.scala.Some(i2.dedup.streaming.thrift.EncryptionProcessState.Off)
case object On extends i2.dedup.streaming.thrift.EncryptionProcessState { val value = 1; val name = "On"; val originalName = "On"; val annotations: immutable$Map[_root_.java.lang.String, _root_.java.lang.String] = immutable$Map.empty }
private[this] val _SomeOn = _root_.scala.Some(i2.dedup.streaming.thrift.EncryptionProcessState.On)
case object Broken extends i2.dedup.streaming.thrift.EncryptionProcessState { val value = 2; val name = "Broken"; val originalName = "Broken"; val annotations: immutable$Map[_root_.java.lang.String, _root_.java.lang.String] = immutable$Map.empty }
private[this] val _SomeBroken = _root_.scala.Some(i2.dedup.streaming.thrift.EncryptionProcessState.Broken)

/**
 * Keeps an integer outside 0 to 2. For example, 7 gives the name
 * "EnumUnknownEncryptionProcessState7", and originalName returns that same string.
 */
case class EnumUnknownEncryptionProcessState(value: Int) extends i2.dedup.streaming.thrift.EncryptionProcessState {
  val name: String = "EnumUnknownEncryptionProcessState" + value
  def originalName: String = name
  val annotations: Map[String, String] = Map.empty
}

  /**
   * Strict lookup: apply(3) or any value outside 0 to 2 throws NoSuchElementException, with the
   * value as its message.
   */
  def apply(value: Int): i2.dedup.streaming.thrift.EncryptionProcessState = value match {
    case 0 => i2.dedup.streaming.thrift.EncryptionProcessState.Off
    case 1 => i2.dedup.streaming.thrift.EncryptionProcessState.On
    case 2 => i2.dedup.streaming.thrift.EncryptionProcessState.Broken
    case _ => throw new NoSuchElementException(value.toString)
  }

  /**
   * Never throws: getOrUnknown(5) gives EnumUnknownEncryptionProcessState(5).
   */
  def getOrUnknown(value: Int): i2.dedup.streaming.thrift.EncryptionProcessState = get(value).getOrElse(EnumUnknownEncryptionProcessState(value))

  def get(value: Int): _root_.scala.Option[i2.dedup.streaming.thrift.EncryptionProcessState] = value match {
    case 0 => _SomeOff
    case 1 => _SomeOn
    case 2 => _SomeBroken
    case _ => _root_.scala.None
  }

  /**
   * Lowercases the name first, so "BROKEN" gives Some(Broken). An unmatched name gives None, not
   * an unknown-state value.
   */
  def valueOf(name: String): _root_.scala.Option[i2.dedup.streaming.thrift.EncryptionProcessState] = name.toLowerCase match {
    case "off" => _SomeOff
    case "on" => _SomeOn
    case "broken" => _SomeBroken
    case _ => _root_.scala.None
  }

  /**
   * Holds only the three named states, in value order.
   */
  lazy val list: List[i2.dedup.streaming.thrift.EncryptionProcessState] = List[i2.dedup.streaming.thrift.EncryptionProcessState](
    Off,
    On,
    Broken
  )
  val annotations: immutable$Map[_root_.java.lang.String, _root_.java.lang.String] = immutable$Map.empty
}
