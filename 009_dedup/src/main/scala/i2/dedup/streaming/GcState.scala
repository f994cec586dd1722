package i2.dedup.streaming

import i2.dedup.streaming.thrift.GcProcessState

/** The states a GC progress meter reports; `processState` gives each its thrift form. */
object GcState extends Enumeration {
  val running, stopped, aborted = Value

  def processState(state: Value): GcProcessState = state match {
    case `running` => GcProcessState.Running
    case `stopped` => GcProcessState.Stopped
    case `aborted` => GcProcessState.Aborted
  }
}
