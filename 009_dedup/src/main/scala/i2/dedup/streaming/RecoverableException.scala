/*
 * Recognises exceptions that should start automatic data recovery, through an extractor used in
 * patterns such as case DataRecovery(e). Missing chunks, pages and page files, and missing or
 * unreadable data files, all match.
 */
package i2.dedup.streaming

import i2.dedup.repo2.{DataFileNotFoundException, DataFileNotReadableException}
import i2.dedup.streaming.repository.PageNotFoundException
import i2.dedup.streaming.thrift.{ChunkNotFoundException, PageFileNotFoundException}

object RecoverableException {
  /** Determines, which exception should trigger the automatic data recovery process. */
  object DataRecovery {
    def unapply(e: Throwable): Option[Throwable] = e match {
        case e: ChunkNotFoundException => Some(e)
        case e: PageNotFoundException => Some(e)
        case e: PageFileNotFoundException => Some(e)
        case e: DataFileNotFoundException => Some(e)
        case e: DataFileNotReadableException => Some(e)
        // Any other throwable gives None, so the pattern does not match.
        case _ => None
      }
  }
}
