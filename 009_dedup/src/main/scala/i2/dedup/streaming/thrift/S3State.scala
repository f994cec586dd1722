/*
 * Converts between the wire integers 0, 1 and 2, the case-insensitive names off, working and
 * error, and the three S3State members of this Scrooge Thrift enum. An unlisted integer makes
 * apply throw NoSuchElementException, makes get return None, and makes getOrUnknown return an
 * EnumUnknownS3State carrying the raw value.
 */
package i2.dedup.streaming.thrift

case object S3State {
  // Annotations for enum S3State
  val annotations: Map[String, String] = Map.empty

  case object Off extends S3State {
    val value = 0
    val name = "Off"
    val originalName = "Off"
    // Annotations for enum value S3State.Off
    val annotations: Map[String, String] = Map.empty
  }

  /**
   * Holds an integer value that matches none of the known members of this enum.
   */
  case class EnumUnknownS3State(value: Int) extends S3State {
    /**
     * An unlisted value 7 gets the name EnumUnknownS3State7.
     */
    val name: String = "EnumUnknownS3State" + value
    def originalName: String = name
    val annotations: Map[String, String] = Map.empty
  }

  /**
   * Shared Some values let get and valueOf return one Option per member instead of building a new
   * Some on each call.
   */
  private[this] val _SomeOff = Some(Off)
  case object Working extends S3State {
    val value = 1
    val name = "Working"
    val originalName = "Working"
    // Annotations for enum value S3State.Working
    val annotations: Map[String, String] = Map.empty
  }

  private[this] val _SomeWorking = Some(Working)
  case object Error extends S3State {
    val value = 2
    val name = "Error"
    val originalName = "Error"
    // Annotations for enum value S3State.Error
    val annotations: Map[String, String] = Map.empty
  }

  private[this] val _SomeError = Some(Error)

  def apply(value: Int): S3State = value match {
    case 0 => Off
    case 1 => Working
    case 2 => Error
    case _ => throw new NoSuchElementException(value.toString)
  }

  /**
   * Never throws: 5 yields EnumUnknownS3State(5).
   */
  def getOrUnknown(value: Int): S3State = get(value) match {
    case Some(e) => e
    case None => EnumUnknownS3State(value)
  }

  def get(value: Int): Option[S3State] = value match {
    case 0 => _SomeOff
    case 1 => _SomeWorking
    case 2 => _SomeError
    case _ => None
  }

  /**
   * Lowercasing first means "ERROR" and "Error" both match.
   */
  def valueOf(name: String): Option[S3State] = name.toLowerCase match {
    case "off" => _SomeOff
    case "working" => _SomeWorking
    case "error" => _SomeError
    case _ => None
  }

  /**
   * Holds only the known members, in value order.
   */
  lazy val list: List[S3State] = List[S3State](
    Off,
    Working,
    Error
  )
}

sealed trait S3State extends com.twitter.scrooge.ThriftEnum with Serializable
