/*
 * Reads the DDL header of each repository log file on the AsyncIO read path and returns DdlInfo
 * keyed by file name. Results are cached per log offset in a TrieMap, and each entry is tagged
 * with the pass number that last saw it. Entries not seen in the current pass are evicted, so the
 * cache tracks the current file list.
 */
package i2.dedup.streaming.server.controller

import java.nio.file.NoSuchFileException
import java.util.concurrent.atomic.AtomicInteger

import com.twitter.util.Future
import i2.dedup.repo2.{Constants, Encryption}
import i2.dedup.streaming.repository.{MetadataRepository, Repository}
import i2.dedup.streaming.thrift.DdlInfo
import i2.dedup.streaming.util.AsyncIO

import scala.collection.concurrent.TrieMap

object DdlInfoController extends Controller {
  class DdlInfoHolder(val ddl: DdlInfo, var iter: Int)
  /**
   * Incremented once per call; its value marks which cache entries the current pass touched.
   */
  val iterations = new AtomicInteger()

  var ddlMap = TrieMap.empty[Long, DdlInfoHolder]

  def apply(repo2: Repository with MetadataRepository): Future[Map[String, DdlInfo]] = {
    AsyncIO.read {
      val current = iterations.incrementAndGet()
      val res = repo2.listLogFiles(countSize = false).flatMap { case (offset, logFile) =>
        try {
          val p = logFile.path
          val file = p.getFileName.toString

          // Only finished DDLs are served from the cache, and their tag is refreshed. Unfinished
          // or uncached ones are read from disk again on every call.
          ddlMap.get(offset) match {
            case Some(ddlInfoHolder) if ddlInfoHolder.ddl.isDdlFinished =>
              ddlInfoHolder.iter = current
              Some(file -> ddlInfoHolder.ddl)
            case _ =>
              val pswdHashHexStr = Encryption.getPasswordHashFromDDL(p)
              val DDLVersion = Encryption.getDDLVersion(p)

              val ddlInfo = DdlInfo(version = 1,
                ddlName = file,
                path = logFile.path.toString,
                isDdlFinished = Encryption.isDdlHeaderWritten(p),
                isPswdHashExists = !pswdHashHexStr.isEmpty,
                encryptionHash = pswdHashHexStr,
                isHashActive = Encryption.compareWithActiveHash(pswdHashHexStr),
                ddlVersion = Some(DDLVersion),
                ddlVerDecoded =
                  Some(Integer.parseInt("%02X".format(Constants.DDL_VERSION_MAJ), 16).toString() +
                    "." + Integer.parseInt("%02X".format(Constants.DDL_VERSION_MIN), 16).toString()))

              ddlMap.put(offset, new DdlInfoHolder(ddlInfo, current))
              Some(file -> ddlInfo)
          }
        } catch {
          // A file that vanished between listing and reading is left out of the result and dropped
          // from the cache.
          case ex: NoSuchFileException =>
            logger.warn(s"Dll ${logFile.path} is missing at the point, could be rewritten with GC")
            ddlMap.remove(offset)
            None
        }
      }
      // Sweep: any offset whose tag differs from current was not listed in this pass and is
      // removed.
      ddlMap.foreach { case (offset, ddlInfoHolder) =>
        if (ddlInfoHolder.iter != current) {
          ddlMap.remove(offset)
        }
      }
      res
    }
  }
}
