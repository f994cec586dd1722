/*
 * Models a three-valued Thrift enum, Off, On and Only, with wire codes 0, 1 and 2, plus a case
 * that carries any other code. Integer lookup goes through apply (throws), get (returns an Option)
 * or getOrUnknown (wraps unknown codes), and name lookup goes through valueOf.
 */
package i2.dedup.streaming.thrift

sealed trait FsckDataCheck extends com.twitter.scrooge.ThriftEnum with Serializable

case object FsckDataCheck {
  val annotations: Map[String, String] = Map.empty[String, String]

  case object Off extends FsckDataCheck { val value = 0; val name = "Off"; val originalName = "Off"; val annotations: Map[String, String] = Map.empty[String, String] }
  case object On extends FsckDataCheck { val value = 1; val name = "On"; val originalName = "On"; val annotations: Map[String, String] = Map.empty[String, String] }
  case object Only extends FsckDataCheck { val value = 2; val name = "Only"; val originalName = "Only"; val annotations: Map[String, String] = Map.empty[String, String] }
  /**
   * Keeps an unrecognized code instead of failing, so 7 gets the name "EnumUnknownFsckDataCheck7".
   */
  case class EnumUnknownFsckDataCheck(value: Int) extends FsckDataCheck { val name = "EnumUnknownFsckDataCheck" + value; def originalName = name; val annotations: Map[String, String] = Map.empty }

  def apply(value: Int): i2.dedup.streaming.thrift.FsckDataCheck = value match {
    case 0 => Off
    case 1 => On
    case 2 => Only
    // Any code outside 0 to 2 throws, with the code as the exception message.
    case _ => throw new NoSuchElementException(value.toString)
  }

  /**
   * Never throws, because it builds on get, so 5 becomes EnumUnknownFsckDataCheck(5).
   */
  def getOrUnknown(value: Int): i2.dedup.streaming.thrift.FsckDataCheck = get(value) match {
    case Some(e) => e
    case None => EnumUnknownFsckDataCheck(value)
  }

  def get(value: Int): Option[i2.dedup.streaming.thrift.FsckDataCheck] = value match {
    case 0 => _SomeOff
    case 1 => _SomeOn
    case 2 => _SomeOnly
    case _ => None
  }

  /**
   * Lowercases the name first, so "ON" and "On" both give On.
   */
  def valueOf(name: String): Option[i2.dedup.streaming.thrift.FsckDataCheck] = name.toLowerCase match {
    case "off" => _SomeOff
    case "on" => _SomeOn
    case "only" => _SomeOnly
    case _ => None
  }

  /**
   * get and valueOf reuse these, so every known lookup returns the same Some instance.
   */
  private[this] val _SomeOff = Some(Off)
  private[this] val _SomeOn = Some(On)
  private[this] val _SomeOnly = Some(Only)

  /**
   * Holds only the three known cases, in code order.
   */
  lazy val list: List[i2.dedup.streaming.thrift.FsckDataCheck] = {
    List(
      Off,
      On,
      Only
    )
  }
}
