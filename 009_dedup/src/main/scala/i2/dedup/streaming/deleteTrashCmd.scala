package i2.dedup.streaming

import java.util.Date
import com.twitter.concurrent.Broker
import com.twitter.util.{ Future, Promise }
import i2.dedup.streaming.repository.Repository
import i2.dedup.streaming.util.AsyncIO
import i2.dedup.util.Logging

/** Coordinates delete trash requests.
  *
  * Guarantees:
  *  - Linearized deletion requests.
  *  - Ensures a `DeleteRequest` will always complete with a result. (i.e. one request will not cancel the ensuing work)
  */
final class DeleteTrashCmd(repo: Repository) extends (Date => Future[Long]) with Logging  {
  require(repo != null)
  case class DeleteRequest(logfilesOlderThan: Date, promise: Promise[Long])
  private val broker = new Broker[DeleteRequest]
  // Registers the first receiver at construction; without it, no request would ever be taken.
  runBroker()

  override def apply(logfilesOlderThan: Date): Future[Long] = {
    val p = new Promise[Long]()
    val sendFuture = broker ! DeleteRequest(logfilesOlderThan, p)
    // Completes only after the request is handed over and its deletion has finished.
    sendFuture.flatMap { _ => p }
  }

  private[this] def runBroker() {
    // Each recv takes one message; re-registering only after the work finishes runs requests one
    // at a time.
    broker.recv { case request: DeleteRequest =>
      val result = doDeleteTrash(request.logfilesOlderThan)

      // Wait for the next request only once the current work has finished.
      result.ensure {
        // ensure fires on failure too, so a failed purge does not stall later requests.
        runBroker()
      }

      result.proxyTo(request.promise)
    }.sync()
  }

  private[this] def doDeleteTrash(logfilesOlderThan: Date): Future[Long] = {
    // This call is blocking, and may do a lot of disk I/O.
    AsyncIO.write {
      CommandTracer("deleteTrash")
      val (bytesFreed, logFilesDeleted, objectFilesDeleted) = repo.purge(logfilesOlderThan)
      logger.info(
        "purge() called: bytes freed: {} // # logfiles purged: {} // # objectfiles purged: {} // logfilesOlderThan: {}",
         bytesFreed, logFilesDeleted, objectFilesDeleted, logfilesOlderThan)
      bytesFreed
    } onFailure { e => logger.error("deleteTrash failed: " + e, e) }
  }
}
