/*
 * Maps the integer codes 2, 4 and 6, and names in any letter case, to the three log levels Debug,
 * Info and Error. For any other code, apply throws, while get and valueOf return None.
 * getOrUnknown instead wraps an unmatched code in EnumUnknownLogMessageLevel, which keeps the
 * number.
 */
package i2.dedup.streaming.thrift

import com.twitter.scrooge.ThriftEnum

sealed trait LogMessageLevel extends ThriftEnum with Serializable

case object LogMessageLevel {
  val annotations: Map[java.lang.String, java.lang.String] = Map.empty

  case object Debug extends LogMessageLevel {
    val value: Int = 2
    val name: String = "Debug"
    val originalName: String = "Debug"
    val annotations: Map[java.lang.String, java.lang.String] = Map.empty
  }

  /**
   * Carries a code that matches no known level, and its name is built from that code: value 9
   * gives "EnumUnknownLogMessageLevel9".
   */
  case class EnumUnknownLogMessageLevel(value: Int) extends LogMessageLevel {
    val name: java.lang.String = "EnumUnknownLogMessageLevel" + value
    def originalName: java.lang.String = name
    val annotations: Map[String, String] = Map.empty
  }
  /**
   * Code 0 matches none of the known levels, so this is always the unknown case.
   */
  lazy val unsafeEmpty: LogMessageLevel = EnumUnknownLogMessageLevel(0)

  /**
   * get and valueOf return these same Some instances on every match.
   */
  private[this] val _SomeDebug = Some(Debug)
  case object Info extends LogMessageLevel {
    val value: Int = 4
    val name: String = "Info"
    val originalName: String = "Info"
    val annotations: Map[java.lang.String, java.lang.String] = Map.empty
  }

  private[this] val _SomeInfo = Some(Info)
  case object Error extends LogMessageLevel {
    val value: Int = 6
    val name: String = "Error"
    val originalName: String = "Error"
    val annotations: Map[java.lang.String, java.lang.String] = Map.empty
  }

  private[this] val _SomeError = Some(Error)

  /**
   * For any code other than 2, 4 or 6 this throws NoSuchElementException, with the code as its
   * message.
   */
  def apply(value: Int): LogMessageLevel = {
    value match {
      case 2 => Debug
      case 4 => Info
      case 6 => Error
      case _ => throw new NoSuchElementException(value.toString)
    }
  }

  /**
   * Never throws: 4 gives Info, and 5 gives EnumUnknownLogMessageLevel(5).
   */
  def getOrUnknown(value: Int): LogMessageLevel = {
    get(value) match {
      case Some(e) => e
      case None => EnumUnknownLogMessageLevel(value)
    }
  }

  def get(value: Int): Option[LogMessageLevel] = {
    value match {
      case 2 => _SomeDebug
      case 4 => _SomeInfo
      case 6 => _SomeError
      case _ => None
    }
  }

  /**
   * The name is lowercased before matching, so "INFO" and "Info" both give Info.
   */
  def valueOf(name: java.lang.String): Option[LogMessageLevel] = {
    name.toLowerCase match {
      case "debug" => _SomeDebug
      case "info" => _SomeInfo
      case "error" => _SomeError
      case _ => None
    }
  }

  /**
   * Holds only the known levels, in ascending code order, and never any unknown value.
   */
  lazy val list: List[LogMessageLevel] = List[LogMessageLevel](
    Debug,
    Info,
    Error
  )
}
