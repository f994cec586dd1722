/*
 * Defines the repository contract: it hands out read-write and read-only handles, takes full or
 * incremental snapshots, lists log files, repairs ranges, flushes, purges and reports Stats. The
 * Repo alias joins it with MetadataRepository.
 */
package i2.dedup.streaming.repository

import java.util.Date
import com.twitter.util.{Future => TwitterFuture}
import i2.dedup.db.MainIndex
import i2.dedup.repo2.fs.FsBackingStore
import i2.dedup.repo2._
import i2.dedup.streaming.job.SoftIntr

import scala.collection.immutable.{TreeMap, Seq}

object Repository {
  type Repo = Repository with MetadataRepository
  sealed case class Stats(
    label: String,
    uuid: String,
    path: String,
    size: Long,
    trash: Long,
    newBytes: Long,
    totalBytes: Long,
    objCount: Int)
}

trait Repository { repo =>

  def newHandle: RepositoryHandle

  def newReadonlyHandle: ReadonlyRepositoryHandle

  def affectedRange(offset: Long): DataRange

  def listLogFiles(
    skipCurrent: Boolean = false,
    countSize: Boolean = true): TreeMap[Long, FsBackingStore.Logfile]

  def repair(range: DataRange): RepairReport

  def flush()

  def needFlush(threshold: Long): Boolean

  def close()

  def purge(logfilesOlderThan: Date): (Long, Int, Int)

  def stats(): Repository.Stats

  def fullSnapshot: Snapshot

  def incrementalSnapshot(startOffset: Long): Snapshot

  @throws[PageNotFoundException]
  def isPageCovered(range: DataRange, pageId: PageId): Boolean

  def getPageOffset(pageId: PageId): Option[Long]

  type DirtyPages = Seq[PageId]
  /**
   * Dirty pages travel to the sweep together with a chunk filter and the main index.
   */
  type SweepInput = (DirtyPages, MetadataRewriter.ChunkFilter, MainIndex)
  type PageLockFun = PageId => Boolean

  /**
   * Garbage collection is split into two future-returning steps: markStep gets the interrupt and a
   * PageLockFun and yields a SweepInput with a MarkResult. Only markStep can supply a MarkResult,
   * so sweepStep, which gets it along with a GCKaczmarekTask, depends on the mark step.
   */
  def performGC[MarkResult, SweepResult](
    intr: SoftIntr,
    markStep: (SoftIntr, PageLockFun) => TwitterFuture[(SweepInput, MarkResult)])
   (sweepStep: (MarkResult, GCKaczmarekTask) => TwitterFuture[SweepResult])
  : TwitterFuture[SweepResult]
}
