/*
 * Defines five integer-coded modes in the Scrooge Thrift enum style, plus a case that carries any
 * other code. apply, get and getOrUnknown map codes 0 to 4 to the singleton cases and differ only
 * on other codes: apply throws, get returns empty, getOrUnknown wraps the code. valueOf matches
 * names regardless of case, and list gives the cases in code order.
 */
package i2.dedup.streaming.thrift
import com.twitter.scrooge.ThriftEnum

sealed trait GcRecreateMode extends ThriftEnum with Serializable
case object GcRecreateMode {
  val annotations = Map.empty[String, String]
  case object None extends GcRecreateMode {
    val value: Int = 0
    val name: String = "None"
    val originalName: String = "None"
    val annotations = Map.empty[String, String]
  }

  /**
   * These cached Some values let get and valueOf return one shared instance per case instead of
   * allocating on every call.
   */
  private[this] val _SomeNone = _root_.scala.Some(GcRecreateMode.None)

  case object All extends GcRecreateMode {
    val value: Int = 1
    val name: String = "All"
    val originalName: String = "All"
    val annotations = Map.empty[String, String]
  }

  private[this] val _SomeAll = _root_.scala.Some(GcRecreateMode.All)

  case object File extends GcRecreateMode {
    val value: Int = 2
    val name: String = "File"
    val originalName: String = "File"
    val annotations = Map.empty[String, String]
  }

  private[this] val _SomeFile = _root_.scala.Some(GcRecreateMode.File)

  case object Older extends GcRecreateMode {
    val value: Int = 3
    val name: String = "Older"
    val originalName: String = "Older"
    val annotations = Map.empty[String, String]
  }

  private[this] val _SomeOlder = _root_.scala.Some(GcRecreateMode.Older)

  case object Last extends GcRecreateMode {
    val value: Int = 4
    val name: String = "Last"
    val originalName: String = "Last"
    val annotations = Map.empty[String, String]
  }

  private[this] val _SomeLast = _root_.scala.Some(GcRecreateMode.Last)

  /**
   * Keeps a code outside 0 to 4 so decoding can go on; for example, 7 gets the name
   * "EnumUnknownGcRecreateMode7".
   */
  case class EnumUnknownGcRecreateMode(value: Int) extends GcRecreateMode {
    val name: String = "EnumUnknownGcRecreateMode" + value
    def originalName: String = name
    val annotations: Map[String, String] = Map.empty
  }
  /**
   * Its code is 0, but it is an unknown wrapper and does not equal the None mode, which also has
   * value 0.
   */
  lazy val unsafeEmpty: GcRecreateMode = EnumUnknownGcRecreateMode(0)

  def apply(value: Int): GcRecreateMode = value match {
    case 0 => None
    case 1 => All
    case 2 => File
    case 3 => Older
    case 4 => Last
    // For example, apply(9) throws with the message "9".
    case _ => throw new NoSuchElementException(value.toString)
  }

  def getOrUnknown(value: Int): GcRecreateMode = {
    get(value) match {
      case scala.Some(e) => e
      // Written as scala.None because plain None inside this object names the None mode.
      case scala.None => EnumUnknownGcRecreateMode(value)
    }
  }

  def get(value: Int): scala.Option[GcRecreateMode] = value match {
    case 0 => _SomeNone
    case 1 => _SomeAll
    case 2 => _SomeFile
    case 3 => _SomeOlder
    case 4 => _SomeLast
    case _ => scala.None
  }

  /**
   * valueOf("OLDER") lower-cases to "older" and gives Some(Older), while an unmatched name gives
   * scala.None.
   */
  def valueOf(name: String): scala.Option[GcRecreateMode] = name.toLowerCase match {
    case "none" => _SomeNone
    case "all" => _SomeAll
    case "file" => _SomeFile
    case "older" => _SomeOlder
    case "last" => _SomeLast
    case _ => scala.None
  }

  lazy val list: List[GcRecreateMode] = _root_.scala.List[GcRecreateMode](
    GcRecreateMode.None,
    GcRecreateMode.All,
    GcRecreateMode.File,
    GcRecreateMode.Older,
    GcRecreateMode.Last
  )
}
