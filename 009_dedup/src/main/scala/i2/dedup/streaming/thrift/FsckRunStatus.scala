/*
 * Models a Thrift enum for the status of an fsck run: four known cases with integer codes 0, 1, 2
 * and 4, plus a case class that wraps any other code. The companion object turns codes or names
 * into cases. It throws, returns an Option, or wraps unknown codes, depending on which method is
 * used.
 */
package i2.dedup.streaming.thrift

/** Represents the status of a fsck run */
case object FsckRunStatus {

  val annotations: Map[String, String] = Map.empty

  /**
   * Code 3 is not listed, so apply(3) throws NoSuchElementException.
   */
  def apply(value: Int): FsckRunStatus = value match {
    case 0 => FsckRunStatus.Stopped
    case 1 => FsckRunStatus.Running
    case 2 => FsckRunStatus.StoppedExternally
    case 4 => FsckRunStatus.StoppedAbnormally
    case _ => throw new NoSuchElementException(value.toString)
  }

  /**
   * Unknown codes are wrapped rather than rejected. For example, 3 yields
   * EnumUnknownFsckRunStatus(3), whose name is "EnumUnknownFsckRunStatus3".
   */
  def getOrUnknown(value: Int): FsckRunStatus = get(value) match {
    case Some(e) => e
    case None => EnumUnknownFsckRunStatus(value)
  }

  /**
   * Returns the Some instances built once below, so a lookup does not allocate a new Option.
   */
  def get(value: Int): Option[FsckRunStatus] = value match {
    case 0 => _SomeStopped
    case 1 => _SomeRunning
    case 2 => _SomeStoppedExternally
    case 4 => _SomeStoppedAbnormally
    case _ => None
  }

  /**
   * The name is lower-cased before matching, so "RUNNING" and "Running" both give Running.
   */
  def valueOf(name: String): Option[FsckRunStatus] = name.toLowerCase match {
    case "stopped" => _SomeStopped
    case "running" => _SomeRunning
    case "stoppedexternally" => _SomeStoppedExternally
    case "stoppedabnormally" => _SomeStoppedAbnormally
    case _ => None
  }

  /**
   * Holds only the four known cases and never unknown wrappers.
   */
  lazy val list: List[FsckRunStatus] = List(Stopped, Running, StoppedExternally, StoppedAbnormally)
  case object Stopped extends FsckRunStatus {
    val value: Int = 0
    val name: String = "Stopped"
    val originalName: String = "Stopped"
    val annotations: Map[String, String] = Map.empty
  }

  private[this] val _SomeStopped = Some(Stopped)

  case object Running extends FsckRunStatus {
    val value: Int = 1
    val name: String = "Running"
    val originalName: String = "Running"
    val annotations: Map[String, String] = Map.empty
  }

  private[this] val _SomeRunning = Some(Running)

  case object StoppedExternally extends FsckRunStatus {
    val value: Int = 2
    val name: String = "StoppedExternally"
    val originalName: String = "StoppedExternally"
    val annotations: Map[String, String] = Map.empty
  }

  private[this] val _SomeStoppedExternally = Some(StoppedExternally)

  case object StoppedAbnormally extends FsckRunStatus {
    val value: Int = 4
    val name: String = "StoppedAbnormally"
    val originalName: String = "StoppedAbnormally"
    val annotations: Map[String, String] = Map.empty
  }

  private[this] val _SomeStoppedAbnormally = Some(StoppedAbnormally)
  /**
   * Unrecognized enum value.
   */
  case class EnumUnknownFsckRunStatus(value: Int) extends FsckRunStatus {
    val name: String = "EnumUnknownFsckRunStatus" + value
    def originalName: String = name
    val annotations: Map[String, String] = Map.empty
  }
  /**
   * This holds code 0 but is not equal to Stopped, because it is the unknown wrapper.
   */
  lazy val unsafeEmpty: FsckRunStatus = EnumUnknownFsckRunStatus(0)

}

/**
 * Being sealed, all subtypes sit in this file, so matches on the trait can be checked for
 * exhaustiveness.
 */
sealed trait FsckRunStatus extends com.twitter.scrooge.ThriftEnum with Serializable
