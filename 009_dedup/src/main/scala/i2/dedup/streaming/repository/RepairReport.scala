/*
 * Tallies a repair run: bytes lost, plus offsets of lost-and-found and replacement pages.
 */
package i2.dedup.streaming.repository

case class RepairReport(bytesLost:Long,chunksLostAndFound:Seq[Long],newPages:Seq[Long]) {
  /**
   * Adds bytesLost and appends the other report's offsets after this one's.
   */
  def merge(r:RepairReport) = copy(
    bytesLost = bytesLost+r.bytesLost,
    chunksLostAndFound = chunksLostAndFound++r.chunksLostAndFound,
    newPages = newPages ++ r.newPages)
}
