package i2.dedup.repo2

import java.nio.file.{Files, Path}

import i2.dedup.util.Logging

/** Looks over the data files at boot and reports those that can't be read. */
class PageRemover extends Logging {
  def inspectLogFiles(paths: Iterable[Path]): Unit = paths.foreach { p =>
    if (!Files.isReadable(p)) logger.warn("Data file {} is not readable", p)
    else logger.debug("Data file {}: {} bytes", p, Files.size(p))
  }
}
