package i2.dedup.streaming

import i2.dedup.util._
import java.io.IOException
import java.nio.file.{Path, StandardOpenOption}
import java.nio.channels.{OverlappingFileLockException, FileChannel}

/** Allows to grab a lock on repository. The lock is based on OS-level whole-file lock. */
object RepositoryLock extends Logging {

  sealed trait Lock {
    def unlock: Unit
  }

  def apply(filename: Path): Either[Throwable, Lock] = {
    try {
      val c = FileChannel.open(filename,
        StandardOpenOption.CREATE,
        StandardOpenOption.READ,
        StandardOpenOption.WRITE)
      // tryLock returns null when another process holds the lock. OverlappingFileLockException
      // means this JVM already holds it. Both cases report RepoLockedException. Only an I/O error
      // closes the channel here: closing it after an OverlappingFileLockException would release
      // the lock this JVM holds.
      val lock = try c.tryLock() catch { case e: IOException => c.close(); throw e }
      if (lock eq null) {
        // if lock can not be created, then FileLock object will be null
        c.close()
        Left(RepoLockedException)
      } else Right(new Lock {
        // The finally closes the channel even if release throws.
        def unlock = try lock.release() finally c.close()
      })
    } catch {
      case e: OverlappingFileLockException => Left(RepoLockedException)
      // Any other failure is returned as Left rather than thrown.
      case e: Throwable =>
        logger.debug(f"Failed to handle lock file $filename: ", e)
        Left(e)
    }
  }
}
