/*
 * Holds the controllers for repository repair. State reads the repositoryRepairIntr handle. Start
 * gathers .ddl logfiles from the sources, keeps those numbered within a range, sorts them, and
 * launches RepositoryRepair only when no other task is running. Stop asks a repair that holds a
 * handle to stop.
 */
package i2.dedup.streaming.server.controller

import java.nio.file.{Files, Path, Paths}

import com.twitter.util.Future
import i2.dedup.streaming.indexing.MainIndexStrategy
import i2.dedup.streaming.repair.{RepositoryRepair, RepositoryRepairProgressMeter}
import i2.dedup.streaming.repository.{MetadataRepository, Repository}
import i2.dedup.streaming.thrift.{RepositoryRepairSourcesOrder, RepositoryRepairState}
import i2.dedup.streaming.util.DebugTimeout
import i2.dedup.streaming.{ServerPlumbing, TaskManager}

import scala.collection.JavaConverters._

object RepositoryRepairController {
  object State extends Controller {
    def apply(plumbing: ServerPlumbing with TaskManager): RepositoryRepairState =
      plumbing.repositoryRepairIntr.get() match {
        case None =>
          RepositoryRepairState.Stopped

        // A handle whose stop is already scheduled reports ShutdownRequested, checked before the
        // plain Running case.
        case Some(intr) if intr.isStopScheduled =>
          RepositoryRepairState.ShutdownRequested

        case Some(_) =>
          RepositoryRepairState.Running
      }
  }

  object Start extends Controller {
    def apply(repositoryRepairProgressMeter: RepositoryRepairProgressMeter,
              repository: Repository with MetadataRepository, mainIS: MainIndexStrategy,
              plumbing: ServerPlumbing with TaskManager, order: RepositoryRepairSourcesOrder, isFullScan: Boolean,
              range: Option[String], repairSources: String): Future[Option[Future[Unit]]] = {
      // First run of digits in a logfile name
      def getNumberFromLogfile(str: String) = {
        val regex = """([0-9]+)""".r
        // For example, "repair-0042.ddl" gives 42, and a name with no digits gives None.
        val number = regex findFirstIn str
        number.map(_.toLong)
      }
      // A directory source expands to its *.ddl entries, and any other source is kept as a single
      // path.
      val repairLogfiles = repairSources.split(",")
        .flatMap { s =>
          val path = Paths.get(s)
          if (Files.exists(path) && Files.isDirectory(path)) {
            val stream = Files.newDirectoryStream(path, "*.ddl")
            try stream.asScala.toList finally stream.close()
          } else {
            List(path)
          }
        }
        // keep only logfiles whose number lies within the "from-to" range
        .filter { s =>
          // With no range given, the bounds are 0 and Long.MaxValue. For example, "10-20" keeps
          // file 15 and drops file 21 and any name without digits. A range with no "-", or with
          // non-numeric bounds, throws.
          val r = range.getOrElse("0-" + Long.MaxValue).split("-")
          val from = r(0).toLong
          val to = r(1).toLong
          val n = getNumberFromLogfile(s.getFileName.toString)
          n.isDefined && from <= n.get && n.get <= to
        }
        .toList
      val repairLogfilesSorted = repairLogfiles
        .sortWith((path1, path2) => {
          val a = getNumberFromLogfile(path1.getFileName.toString)
          val b = getNumberFromLogfile(path2.getFileName.toString)
          if (!a.isDefined || !b.isDefined) {
            true
          } else {
            // Asc orders by logfile number rising, and Desc orders by number falling.
            order match {
              case RepositoryRepairSourcesOrder.Asc => a.get < b.get
              case RepositoryRepairSourcesOrder.Desc => a.get > b.get
              case _ => true
            }
          }
        })
      DebugTimeout {
        // If another task is running, the result is None. Otherwise the result holds the repair's
        // completion Future, whose failure is logged apart from a failure to start.
        if (!plumbing.isSomethingRunning) {
          plumbing
            .startRepositoryRepair({
                val (intr, f) = RepositoryRepair(repositoryRepairProgressMeter,
                  repository, mainIS, isFullScan = isFullScan,
                  repairLogfilesSorted)
                f.onFailure(e => logger.error(s"Repository repair failed: $e", e))
                (intr, f.unit)
              })
            .map(Some(_))
        } else {
          Future.value(None)
        }
      } onFailure {e =>
        logger.error(s"Failed to start repository repair. Error=$e", e)
      }
    }
  }

  object Stop extends Controller {
    def apply(plumbing: ServerPlumbing with TaskManager): Future[Boolean] =
      DebugTimeout {
        plumbing.repositoryRepairIntr.get() match {
          // Returns false when no handle is held. Otherwise it returns true once
          // stopRepositoryRepair completes.
          case None => Future.value(false)
          case Some(_) => plumbing.stopRepositoryRepair.map(_ => true)
        }
      } onFailure {e =>
        logger.error(s"Failed to stop repository repair: $e", e)
      }
  }
}
