/*
 * Tallies chunk outcomes for a recovery simulation and turns them into a SimulateRecoverResult,
 * which lists the failed byte ranges as ObjectRegion entries. Callers report each chunk through
 * okChunk or errorChunk, and consecutive errors are merged into one region.
 */
package i2.dedup.streaming.recovery

import i2.dedup.streaming.thrift.{ObjectRegion, SimulateRecoverResult}

/** Accumulates state during simulation */
final class SimulateCtx {
  private[this] var okChunks = 0l
  private[this] var errorChunks = 0l
  private[this] var okBytes = 0l
  private[this] var errorBytes = 0l
  private[this] val startTime = System.currentTimeMillis()
  /**
   * Newest region first; result reverses it into the order the regions were reported.
   */
  private[this] var failedRegions = List.empty[ObjectRegion]
  private[this] var contErrors: Int = 0

  def result(): SimulateRecoverResult = {
    SimulateRecoverResult(okBytes, okChunks,
      errorBytes32 = i32(errorBytes), errorChunks32 = i32(errorChunks),
      errorBytes = errorBytes, errorChunks = errorChunks,
      failedRegions = failedRegions.reverse,
      elapsedMs = System.currentTimeMillis - startTime)
  }

  def okChunk(length: Int): Unit = {
    okChunks += 1
    okBytes += length
    contErrors = 0
  }

  /**
   * An error that follows another extends the latest region: an error at offset 100 of length 10,
   * then one of length 5, gives one region at 100 of length 15.
   */
  def errorChunk(offset: Long, length: Long): Unit = {
    errorChunks += 1
    errorBytes += length
    contErrors += 1

    if (contErrors >= 2) {
      val head = failedRegions.head
      val len = head.length + length
      val head2 = head.copy(length = len, length32 = i32(len))
      failedRegions = head2 :: failedRegions.tail
    }
    else {
      val region = ObjectRegion(offset, i32(length), length)
      failedRegions = region :: failedRegions
    }
  }

  // Clamps a long value to the Int range for the 32-bit thrift fields
  private def i32(l: Long): Some[Int] = Some((l min Int.MaxValue).toInt)
}
