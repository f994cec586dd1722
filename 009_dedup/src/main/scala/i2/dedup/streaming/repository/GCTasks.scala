/*
 * Declares the contract for a garbage-collection task over backing-store snapshots, called
 * logfiles here, together with the result types it reports. An implementation returns the logfiles
 * through logfiles. It gives a byte-level CheckResult for one logfile, cleans one logfile against
 * an index Strategy and optimizes metadata against that index. CleanResult and AllCleanResult each
 * provide merge, so results from several calls can be folded into one total.
 */
package i2.dedup.streaming.repository

import i2.dedup.repo2.BackingStoreSnapshot
import i2.dedup.streaming.indexing.Strategy
import i2.dedup.streaming.repository.GCKaczmarekTask.{AllCleanResult, CheckResult, OptimizeResult}

trait GCKaczmarekTask {

  def optimizeMetadata(index: Strategy): OptimizeResult

  def logfiles: Seq[BackingStoreSnapshot]

  def checkLogfile(s: BackingStoreSnapshot): CheckResult

  /**
   * Reports metadata and raw-data effects separately in one AllCleanResult; needEncrypt is passed
   * straight through to the implementation.
   */
  def cleanLogfile(s: BackingStoreSnapshot, index: Strategy, needEncrypt: Boolean): AllCleanResult
}

object GCKaczmarekTask {

  trait CleanResult {
    def overwrittenAndDeleted: Long

    def prunedPageBytes: Long

    def droppedChunkBytes: Long

    def copiedBytes: Long
    def fullCopiedBytes: Long

    def lockedBytes: Long

    def compressedBytes: Long

    /**
     * Combining rules are left to each implementation; AllCleanResult.merge depends on this to add
     * up totals.
     */
    def merge(l: CleanResult): CleanResult

    /**
     * The leading "##" and key=value pairs keep each result on one line in a fixed order.
     */
    override def toString: String =
      s"##CleanResult(overwrittenAndDeleted=$overwrittenAndDeleted,prunedPageBytes=$prunedPageBytes," +
      s"compressedBytes=$compressedBytes,droppedChunkBytes=$droppedChunkBytes,copiedBytes=$copiedBytes," +
      s"fullCopiedBytes=$fullCopiedBytes," +
      s"locked=$lockedBytes)"
  }

  final case class AllCleanResult(metadata: CleanResult, rawdata: CleanResult) {
    /**
     * Merges metadata with metadata and rawdata with rawdata, so the two categories never mix when
     * results are totalled.
     */
    def merge(l: AllCleanResult) = AllCleanResult(this.metadata.merge(l.metadata),
                                                  this.rawdata.merge(l.rawdata))
  }

  trait OptimizeResult {

    def cleanResult: CleanResult

    def totalPages: Long

    def totalChunks: Long

    def keptChunks: Long

    def lockProblems: Long

    def droppedPages: Long

    def garbageProduced: Long

    override def toString: String =
      s"##OptimizeResult(totalPages=$totalPages,totalChunks=$totalChunks,keptChunks=$keptChunks," +
      s"lockProblems=$lockProblems,droppedPages=$droppedPages,garbageProduced=$garbageProduced)"

  }

  /**
   * Three byte totals for one logfile, as returned by checkLogfile.
   */
  final case class CheckResult(bytesDeletable: Long,
                               bytesReferenced: Long,
                               bytesLocked: Long) {
    override def toString =
      s"##CheckResult(bytesDeletable=$bytesDeletable,bytesReferenced=$bytesReferenced,bytesLocked=$bytesLocked)"
  }
}
