/*
 * Stops and starts per-session dedup engines through an EngineTracker. StopEngine sends an End
 * message carrying a fresh promise to the session's broker and returns that promise, so the caller
 * receives the final DedupStats once the message is answered. If that promise fails with
 * DiskSpaceTooLowException, StopEngine writes a shutdown message to the status file and exits the
 * process. NewEngine refuses to run during emergency state. Otherwise it builds an Engine over a
 * new repository handle and new stats, passes both to the caller's callback, and then tracks the
 * broker.
 */
package i2.dedup.streaming.server.controller

import com.twitter.util.Future
import com.twitter.util.Promise
import i2.dedup.repo2.fs.DiskSpaceTooLowException
import i2.dedup.streaming.ClientSession
import i2.dedup.streaming.DedupStats
import i2.dedup.streaming.End
import i2.dedup.streaming.MessageLevel
import i2.dedup.streaming.engine.DefaultStatsHandle
import i2.dedup.streaming.engine.Engine
import i2.dedup.streaming.engine.EngineTracker
import i2.dedup.streaming.indexing.MainIndexStrategy
import i2.dedup.streaming.repository.MetadataRepository
import i2.dedup.streaming.repository.PageTracker
import i2.dedup.streaming.repository.Repository
import i2.dedup.streaming.server.DedupServerInstance
import i2.dedup.streaming.thrift.Si3EmergencyStateException

object EngineController {
  object StopEngine extends Controller {
    def apply(engineTracker: EngineTracker)(sess: ClientSession, userCanceled: Boolean): Future[DedupStats] = {
      val result = new Promise[DedupStats]
      // Nothing in this method completes result; it reaches the broker inside the End message
      // through stopEngine.
      val msg = End(result = result, userCanceled)

      engineTracker.stopEngine(sess.broker, msg)

      // This handler only reacts to the failure; the caller still receives result itself.
      result.onFailure {
        case e: DiskSpaceTooLowException =>
          DedupServerInstance.si3StatusFile.get.setShutdownMessage(MessageLevel.Error, e.message)
          logger.error(s"Disk too low, exiting")
          Future(sys.exit(0))
      }

      result
    }
  }

  object NewEngine extends Controller {
    def apply(
      engineTracker: EngineTracker,
      repo2: Repository with MetadataRepository,
      mainIS: MainIndexStrategy
    )(sess: ClientSession, pageTracker: PageTracker)
             (cb: (DedupStats, Engine) => Unit): Future[Unit] = {

      // The exception is thrown directly, not returned as a failed future, and no engine or stats
      // are allocated.
      DedupServerInstance.emergencyState.foreach { msg =>
        logger.error(s"Recover is not possible. $msg")
        throw new Si3EmergencyStateException(msg)
      }

      val stats = new DedupStats
      val engine = allocateEngine(repo2, mainIS)(stats, sess, pageTracker)

      // Because cb runs inside Future, an exception from it yields a failed future and track is
      // never called.
      Future(cb(stats, engine)).flatMap { _ =>
        engineTracker.track(sess.broker)
      }
    }

    private[this] def allocateEngine(
      repo2: Repository with MetadataRepository,
      mainIS: MainIndexStrategy
    )(objStats: DedupStats, sess: ClientSession, pageTracker: PageTracker): Engine = {
      val statsHandle = new DefaultStatsHandle(objStats)
      val repoHandle = repo2.newHandle
      new Engine(repoHandle, statsHandle, mainIS, pageTracker, sess = Some(sess))
    }
  }
}
