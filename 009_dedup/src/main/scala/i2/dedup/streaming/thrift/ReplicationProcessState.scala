/*
 * Maps a four-state replication status between the Thrift integer codes 0 to 3 and case objects
 * implementing scrooge's ThriftEnum. Integers decode strictly through apply, optionally through
 * get, or leniently through getOrUnknown, which keeps an unrecognized code in a carrier case;
 * names decode case-insensitively through valueOf.
 */
package i2.dedup.streaming.thrift

import com.twitter.scrooge.ThriftEnum

sealed trait ReplicationProcessState extends ThriftEnum with Serializable

case object ReplicationProcessState {
  val annotations: Map[String, String] = Map.empty

  case object Waiting extends ReplicationProcessState {
    val value: Int = 0
    val name: String = "Waiting"
    val originalName: String = "Waiting"
    val annotations: Map[String, String] = Map.empty
  }

  case object Running extends ReplicationProcessState {
    val value: Int = 1
    val name: String = "Running"
    val originalName: String = "Running"
    val annotations: Map[String, String] = Map.empty
  }

  case object FinishedOk extends ReplicationProcessState {
    val value: Int = 2
    val name: String = "FinishedOk"
    val originalName: String = "FinishedOk"
    val annotations: Map[String, String] = Map.empty
  }

  case object AbortedByUser extends ReplicationProcessState {
    val value: Int = 3
    val name: String = "AbortedByUser"
    val originalName: String = "AbortedByUser"
    val annotations: Map[String, String] = Map.empty
  }

  /**
   * Carries any code outside 0 to 3 so it is not lost; for example value 7 gives the name
   * "EnumUnknownReplicationProcessState7", and originalName returns that same string.
   */
  case class EnumUnknownReplicationProcessState(value: Int) extends ReplicationProcessState {
    val name: String = "EnumUnknownReplicationProcessState" + value
    def originalName: String = name
    val annotations: Map[String, String] = Map.empty
  }

  /**
   * Shared Option instances let get and valueOf return a result without allocating a new Some on
   * each call.
   */
  private[this] val _SomeWaiting = Some(Waiting)
  private[this] val _SomeRunning = Some(Running)
  private[this] val _SomeFinishedOk = Some(FinishedOk)
  private[this] val _SomeAbortedByUser = Some(AbortedByUser)

  /**
   * Strict decoding: any code outside 0 to 3 throws, so apply(4) throws NoSuchElementException
   * with the message "4".
   */
  def apply(value: Int): ReplicationProcessState = {
    value match {
      case 0 => Waiting
      case 1 => Running
      case 2 => FinishedOk
      case 3 => AbortedByUser
      case _ => throw new NoSuchElementException(value.toString)
    }
  }

  /**
   * Never throws: getOrUnknown(9) returns EnumUnknownReplicationProcessState(9) instead of None or
   * an exception.
   */
  def getOrUnknown(value: Int): ReplicationProcessState = {
    get(value) match {
      case Some(e) => e
      case None => EnumUnknownReplicationProcessState(value)
    }
  }

  def get(value: Int): Option[ReplicationProcessState] = {
    value match {
      case 0 => _SomeWaiting
      case 1 => _SomeRunning
      case 2 => _SomeFinishedOk
      case 3 => _SomeAbortedByUser
      case _ => None
    }
  }

  /**
   * The input is lowercased before matching, so "RUNNING" and "running" both give Some(Running).
   */
  def valueOf(name: String): Option[ReplicationProcessState] = {
    name.toLowerCase match {
      case "waiting" => _SomeWaiting
      case "running" => _SomeRunning
      case "finishedok" => _SomeFinishedOk
      case "abortedbyuser" => _SomeAbortedByUser
      case _ => None
    }
  }

  /**
   * Holds only the four known states in code order 0 to 3; unknown carriers never appear here.
   */
  lazy val list: List[ReplicationProcessState] = List[ReplicationProcessState](
    Waiting,
    Running,
    FinishedOk,
    AbortedByUser
  )
}
