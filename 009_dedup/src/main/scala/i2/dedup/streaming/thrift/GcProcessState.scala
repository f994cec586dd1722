/*
 * Defines a closed set of four process states, each with a fixed integer code from 0 to 3, as a
 * Thrift enum. Integer codes map back to states in three ways: apply throws on an unknown code,
 * get returns None, and getOrUnknown wraps the code in EnumUnknownGcProcessState. valueOf looks up
 * states by name without regard to case. Cached Some instances are shared by get and valueOf.
 */
package i2.dedup.streaming.thrift

sealed trait GcProcessState extends com.twitter.scrooge.ThriftEnum with Serializable

case object GcProcessState {
  val annotations: Map[String, String] = {
    Map.empty[String, String]
  }

  case object Stopped extends GcProcessState {
    val originalName: String = "Stopped"
    val name: String = "Stopped"
    val value: Int = 0
    val annotations: Map[String, String] = {
      Map.empty[String, String]
    }
  }

  /**
   * get and valueOf return these prebuilt Some values, so a lookup does not allocate a new Option.
   */
  private[this] val _SomeStopped = _root_.scala.Some(GcProcessState.Stopped)

  case object Running extends GcProcessState {
    val originalName: String = "Running"
    val name: String = "Running"
    val value: Int = 1
    val annotations: Map[String, String] = {
      Map.empty[String, String]
    }
  }

  private[this] val _SomeRunning = _root_.scala.Some(GcProcessState.Running)

  case object ShutdownRequested extends GcProcessState {
    val originalName: String = "ShutdownRequested"
    val name: String = "ShutdownRequested"
    val value: Int = 2
    val annotations: Map[String, String] = {
      Map.empty[String, String]
    }
  }

  private[this] val _SomeShutdownRequested = _root_.scala.Some(GcProcessState.ShutdownRequested)

  case object Aborted extends GcProcessState {
    val originalName: String = "Aborted"
    val name: String = "Aborted"
    val value: Int = 3
    val annotations: Map[String, String] = {
      Map.empty[String, String]
    }
  }

  private[this] val _SomeAborted = _root_.scala.Some(GcProcessState.Aborted)

  /**
   * Holds codes outside 0–3 instead of failing. For example, code 7 gives the name
   * "EnumUnknownGcProcessState7".
   */
  case class EnumUnknownGcProcessState(value: Int) extends GcProcessState {
    val name: String = "EnumUnknownGcProcessState" + value
    def originalName: String = name
    val annotations: Map[String, String] = Map.empty
  }
  /**
   * Builds the unknown wrapper with code 0, not Stopped, even though Stopped also has value 0.
   */
  lazy val unsafeEmpty: GcProcessState = EnumUnknownGcProcessState(0)

  def apply(value: Int): GcProcessState = value match {
    case 0 => Stopped
    case 1 => Running
    case 2 => ShutdownRequested
    case 3 => Aborted
    case _ => throw new NoSuchElementException(value.toString)
  }

  /**
   * Reuses get, so codes 0–3 give the shared case objects and any other code gives a new wrapper.
   */
  def getOrUnknown(value: Int): GcProcessState = get(value) match {
    case Some(e) => e
    case None => EnumUnknownGcProcessState(value)
  }

  def get(value: Int): Option[GcProcessState] = value match {
    case 0 => _SomeStopped
    case 1 => _SomeRunning
    case 2 => _SomeShutdownRequested
    case 3 => _SomeAborted
    case _ => _root_.scala.None
  }

  /**
   * Lowercases the input first, so "RUNNING" and "running" both give Running. Unmatched names give
   * None.
   */
  def valueOf(name: String): _root_.scala.Option[GcProcessState] = name.toLowerCase match {
    case "stopped" => _SomeStopped
    case "running" => _SomeRunning
    case "shutdownrequested" => _SomeShutdownRequested
    case "aborted" => _SomeAborted
    case _ => _root_.scala.None
  }

  /**
   * Holds only the four known states, in the order of their codes 0 through 3.
   */
  lazy val list: List[GcProcessState] = List(
    Stopped,
    Running,
    ShutdownRequested,
    Aborted
  )
}
