/*
 * Exceptions for repository lookups; the two not-found exceptions increment their Metric counter
 * in the constructor, so each instance counts even if never thrown.
 */
package i2.dedup.streaming.repository

import java.nio.file.Path

import i2.dedup.repo2.PageId
import i2.dedup.streaming.ServerException

class RepoExistsException(path: Path) extends ServerException(s"A repository already exists at $path")

class PageNotFoundException(val pageId: PageId) extends ServerException(s"Page Not Found: $pageId") {
  Metric.pageNotFound.inc()
}

class ObjectNotFoundException(val oid: String) extends ServerException(s"Object Not Found: $oid") {
  Metric.objectNotFound.inc()
}
