/*
 * Models index states as a Thrift enum with codes 0 to 2, plus a wrapper for any other code.
 * Integer lookups go three ways: apply throws, get returns None, and getOrUnknown wraps the code;
 * valueOf matches names ignoring case. Shared Some values are returned for known states.
 */
package i2.dedup.streaming.thrift

import com.twitter.scrooge.ThriftEnum

sealed trait IndexState extends ThriftEnum with Serializable

case object IndexState {
  val annotations: Map[String, String] = Map.empty

  case object FatalError extends IndexState {
    val value: Int = 0
    val name: String = "FatalError"
    val originalName: String = "FatalError"
    val annotations: Map[String, String] = Map.empty
  }

  /**
   * Carries any code outside 0 to 2; for example, code 7 gets the name "EnumUnknownIndexState7".
   */
  case class EnumUnknownIndexState(value: Int) extends IndexState {
    val name: String = "EnumUnknownIndexState" + value
    def originalName: String = name
    val annotations: Map[String, String] = Map.empty
  }

  private[this] val _SomeFatalError = Some(FatalError)

  case object Ok extends IndexState {
    val value: Int = 1
    val name: String = "Ok"
    val originalName: String = "Ok"
    val annotations: Map[String, String] = Map.empty
  }

  private[this] val _SomeOk = Some(Ok)

  case object Rebuilding extends IndexState {
    val value: Int = 2
    val name: String = "Rebuilding"
    val originalName: String = "Rebuilding"
    val annotations: Map[String, String] = Map.empty
  }

  private[this] val _SomeRebuilding = Some(Rebuilding)

  /**
   * Throws NoSuchElementException for an unknown code, unlike get and getOrUnknown.
   */
  def apply(value: Int): IndexState = value match {
    case 0 => IndexState.FatalError
    case 1 => IndexState.Ok
    case 2 => IndexState.Rebuilding
    case _ => throw new NoSuchElementException(value.toString)
  }

  def getOrUnknown(value: Int): IndexState = get(value) match {
    case Some(e) => e
    case None => EnumUnknownIndexState(value)
  }

  def get(value: Int): Option[IndexState] = value match {
    case 0 => _SomeFatalError
    case 1 => _SomeOk
    case 2 => _SomeRebuilding
    case _ => None
  }

  /**
   * Lowercases the input first, so "OK" and "ok" both give Ok; an unknown name gives None, not a
   * wrapper.
   */
  def valueOf(name: String): Option[IndexState] = name.toLowerCase match {
    case "fatalerror" => _SomeFatalError
    case "ok" => _SomeOk
    case "rebuilding" => _SomeRebuilding
    case _ => None
  }

  /**
   * Holds only the known states, in code order.
   */
  lazy val list: List[IndexState] = _root_.scala.List[IndexState](
    FatalError,
    Ok,
    Rebuilding
  )
}
