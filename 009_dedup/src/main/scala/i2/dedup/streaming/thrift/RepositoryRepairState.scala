/*
 * Defines a four-state enumeration for a repository repair process. It maps the integer codes 0–3
 * and case-insensitive names to singleton case objects. Integer lookup comes in three forms: apply
 * throws on an unknown code, get returns an Option, and getOrUnknown wraps an unknown code in a
 * placeholder that keeps the raw value. Cached Some instances let get and valueOf return results
 * without allocating on each call.
 */
package i2.dedup.streaming.thrift

import com.twitter.scrooge.ThriftEnum

sealed trait RepositoryRepairState extends ThriftEnum with Serializable
case object RepositoryRepairState  {
  val annotations: Map[String, String] = Map.empty

  case object Stopped extends RepositoryRepairState {
    val value: Int = 0
    val name: String = "Stopped"
    val originalName: String = "Stopped"
    val annotations: Map[String, String] = Map.empty
  }
  
  /**
   * Carries codes outside 0–3 so they are not lost; getOrUnknown(7) yields an instance whose value
   * is 7 and whose name is "EnumUnknownRepositoryRepairState7".
   */
  case class EnumUnknownRepositoryRepairState(value: Int) extends RepositoryRepairState {
    val name: String = s"EnumUnknownRepositoryRepairState$value"
    def originalName: String = name
    val annotations: Map[String, String] = Map.empty
  }
  /**
   * Placeholder with code 0, which is not equal to Stopped even though both report value 0.
   */
  lazy val unsafeEmpty: RepositoryRepairState = EnumUnknownRepositoryRepairState(0)
  private[this] val _SomeStopped = Some(Stopped)
  
  case object Running extends RepositoryRepairState {
    val value: Int = 1
    val name: String = "Running"
    val originalName: String = "Running"
    val annotations: Map[String, String] = Map.empty
  }
  private[this] val _SomeRunning = Some(Running)
  
  case object ShutdownRequested extends RepositoryRepairState {
    val value: Int = 2
    val name: String = "ShutdownRequested"
    val originalName: String = "ShutdownRequested"
    val annotations: Map[String, String] = Map.empty
  }
  private[this] val _SomeShutdownRequested = Some(ShutdownRequested)
  
  case object Aborted extends RepositoryRepairState {
    val value: Int = 3
    val name: String = "Aborted"
    val originalName: String = "Aborted"
    val annotations: Map[String, String] = Map.empty
  }
  private[this] val _SomeAborted = Some(Aborted)
  
  
  
  /**
   * Strict lookup: any code other than 0–3, such as -1, throws NoSuchElementException.
   */
  def apply(value: Int): RepositoryRepairState = value match {
    case 0 => Stopped
    case 1 => Running
    case 2 => ShutdownRequested
    case 3 => Aborted
    case _ => throw new NoSuchElementException(value.toString)
  }
  
  def getOrUnknown(value: Int): RepositoryRepairState = get(value) match {
    case Some(e) => e
    case None => EnumUnknownRepositoryRepairState(value)
  }
  
  def get(value: Int): Option[RepositoryRepairState] = value match {
    case 0 => _SomeStopped
    case 1 => _SomeRunning
    case 2 => _SomeShutdownRequested
    case 3 => _SomeAborted
    case _ => None
  }
  
  /**
   * Lowercases the input, so "SHUTDOWNREQUESTED" and "ShutdownRequested" both match; any
   * unrecognised name gives None.
   */
  def valueOf(name: String): Option[RepositoryRepairState] = name.toLowerCase match {
    case "stopped" => _SomeStopped
    case "running" => _SomeRunning
    case "shutdownrequested" => _SomeShutdownRequested
    case "aborted" => _SomeAborted
    case _ => None
  }
  
  /**
   * Known states in code order; unknown values never appear here.
   */
  lazy val list: List[RepositoryRepairState] =
    List[RepositoryRepairState](Stopped, Running, ShutdownRequested, Aborted)
}
