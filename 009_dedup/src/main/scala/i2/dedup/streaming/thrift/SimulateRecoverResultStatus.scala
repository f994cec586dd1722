/*
 * Defines a fixed set of four integer-coded status values for a Thrift enum, plus a case class
 * that carries any other integer. Integer lookups all go through get, which returns shared,
 * pre-built Option instances. Built on get, apply throws on an unknown code, while getOrUnknown
 * wraps it instead. valueOf matches names without regard to case, and list holds the four known
 * values in code order.
 */
package i2.dedup.streaming.thrift

sealed trait SimulateRecoverResultStatus extends _root_.com.twitter.scrooge.ThriftEnum with Serializable

case object SimulateRecoverResultStatus {
  val annotations: Map[java.lang.String, java.lang.String] = Map.empty
  case object Ok extends SimulateRecoverResultStatus {
    val value: Int = 1
    val name: String = "Ok"
    val originalName: String = "Ok"
    val annotations: Map[java.lang.String, java.lang.String] = Map.empty
  }

  /**
   * Keeps an unrecognized code rather than failing; for example, code 7 gives the name
   * "EnumUnknownSimulateRecoverResultStatus7".
   */
  case class EnumUnknownSimulateRecoverResultStatus(value: Int) extends SimulateRecoverResultStatus {
    val name: String = "EnumUnknownSimulateRecoverResultStatus" + value
    def originalName: String = name
    val annotations: Map[String, String] = Map.empty
  }
  /**
   * Code 0 matches no known case, so this is always an unknown wrapper, never Ok.
   */
  lazy val unsafeEmpty: SimulateRecoverResultStatus = EnumUnknownSimulateRecoverResultStatus(0)

  /**
   * The cached Some values let get and valueOf return results without allocating a new Option each
   * call.
   */
  private[this] val _SomeOk = Some(Ok)

  case object DataProblem extends SimulateRecoverResultStatus {
    val value: Int = 2
    val name: String = "DataProblem"
    val originalName: String = "DataProblem"
    val annotations: Map[java.lang.String, java.lang.String] = Map.empty
  }

  private[this] val _SomeDataProblem = Some(DataProblem)

  case object StoppedByUser extends SimulateRecoverResultStatus {
    val value: Int = 3
    val name: String = "StoppedByUser"
    val originalName: String = "StoppedByUser"
    val annotations: Map[java.lang.String, java.lang.String] = Map.empty
  }

  private[this] val _SomeStoppedByUser = Some(StoppedByUser)

  case object InternalError extends SimulateRecoverResultStatus {
    val value: Int = 4
    val name: String = "InternalError"
    val originalName: String = "InternalError"
    val annotations: Map[java.lang.String, java.lang.String] = Map.empty
  }

  private[this] val _SomeInternalError = Some(InternalError)

  /**
   * For example, apply(9) throws NoSuchElementException with the message "9".
   */
  def apply(value: Int): SimulateRecoverResultStatus = get(value).getOrElse(throw new NoSuchElementException(value.toString))

  def getOrUnknown(value: Int): SimulateRecoverResultStatus = get(value).getOrElse(EnumUnknownSimulateRecoverResultStatus(value))

  def get(value: Int): Option[SimulateRecoverResultStatus] = value match {
    case 1 => _SomeOk
    case 2 => _SomeDataProblem
    case 3 => _SomeStoppedByUser
    case 4 => _SomeInternalError
    case _ => None
  }

  /**
   * The name is lowercased before matching, so "dataPROBLEM" gives DataProblem; an unknown name
   * gives None, not a wrapper.
   */
  def valueOf(name: String): Option[SimulateRecoverResultStatus] = name.toLowerCase match {
    case "ok" => _SomeOk
    case "dataproblem" => _SomeDataProblem
    case "stoppedbyuser" => _SomeStoppedByUser
    case "internalerror" => _SomeInternalError
    case _ => None
  }

  /**
   * Holds only the four named values; unknown wrappers are never included.
   */
  lazy val list: List[SimulateRecoverResultStatus] = List(Ok, DataProblem, StoppedByUser, InternalError)
}
