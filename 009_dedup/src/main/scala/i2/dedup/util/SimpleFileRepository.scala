package i2.dedup.util

import java.nio.charset.StandardCharsets
import java.nio.file.{Files, Path}
import java.util.Date

import com.twitter.util.Future

/**
 * Keeps one timestamp per key, each in a file named after the key under `dir`.
 */
class SimpleFileRepository(dir: Path) extends Logging {

  def getTimestamp(key: String): Future[Option[Date]] = Future {
    val f = dir.resolve(key)
    if (Files.exists(f))
      Some(new Date(new String(Files.readAllBytes(f), StandardCharsets.UTF_8).trim.toLong))
    else
      None
  }

  def setTimestamp(key: String, date: Date): Future[Unit] = Future {
    Files.createDirectories(dir)
    Files.write(dir.resolve(key), date.getTime.toString.getBytes(StandardCharsets.UTF_8))
  }
}
