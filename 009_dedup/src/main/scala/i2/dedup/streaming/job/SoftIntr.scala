package i2.dedup.streaming.job

/**
 * A stop request that a running job checks at its own pace.
 */
class SoftIntr {
  @volatile private[this] var stopScheduled = false

  def scheduleStop(): Unit = stopScheduled = true

  def isStopScheduled: Boolean = stopScheduled
}
