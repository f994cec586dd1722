/*
 * Converts between the Thrift wire integers 0, 1 and 2 and the Off, On and Only constants, either
 * by number or by case-insensitive name. The apply method throws on any other number, get and
 * valueOf return None for one, and getOrUnknown wraps it in an unknown case.
 */
package i2.dedup.streaming.thrift

import com.twitter.scrooge.ThriftEnum

sealed trait FsckMetaDataCheck extends ThriftEnum with Serializable

case object FsckMetaDataCheck {
  val annotations: Map[String, String] = Map.empty

  case object Off extends FsckMetaDataCheck {
    val value: Int = 0
    val name: String = "Off"
    val originalName: String = "Off"
    val annotations: Map[String, String] = Map.empty
  }

  case object On extends FsckMetaDataCheck {
    val value: Int = 1
    val name: String = "On"
    val originalName: String = "On"
    val annotations: Map[String, String] = Map.empty
  }

  case object Only extends FsckMetaDataCheck {
    val value: Int = 2
    val name: String = "Only"
    val originalName: String = "Only"
    val annotations: Map[String, String] = Map.empty
  }

  // Stands in for a wire value that has no known constant.
  case class EnumUnknownFsckMetaDataCheck(value: Int) extends FsckMetaDataCheck {
    /**
     * A wire value of 7 gets the name EnumUnknownFsckMetaDataCheck7, so each unknown number keeps
     * a distinct name.
     */
    val name: String = "EnumUnknownFsckMetaDataCheck" + value
    def originalName: String = name
    val annotations: Map[String, String] = Map.empty
  }

  def apply(value: Int): FsckMetaDataCheck = {
    value match {
      case 0 => Off
      case 1 => On
      case 2 => Only
      case _ => throw new NoSuchElementException(value.toString)
    }
  }

  /**
   * Never throws: for 5 it returns EnumUnknownFsckMetaDataCheck(5), keeping the number.
   */
  def getOrUnknown(value: Int): FsckMetaDataCheck = get(value) match {
    case Some(e) => e
    case None => EnumUnknownFsckMetaDataCheck(value)
  }

  def get(value: Int): Option[FsckMetaDataCheck] = {
    value match {
      case 0 => _SomeOff
      case 1 => _SomeOn
      case 2 => _SomeOnly
      case _ => None
    }
  }

  def valueOf(name: String): Option[FsckMetaDataCheck] = {
    // Lower-casing first lets On, ON and on all match; no name yields the unknown case.
    name.toLowerCase match {
      case "off" => _SomeOff
      case "on" => _SomeOn
      case "only" => _SomeOnly
      case _ => None
    }
  }

  lazy val list: List[FsckMetaDataCheck] =
    List(
      Off,
      On,
      Only
    )
  /**
   * Shared so get and valueOf return the same Some for a constant instead of allocating one on
   * each call.
   */
  private[this] val _SomeOff = Some(Off)
  private[this] val _SomeOn = Some(On)
  private[this] val _SomeOnly = Some(Only)
}
