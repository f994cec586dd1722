/*
 * Contract for indexing a page's chunk hashes under Long references, dropping and cleaning them,
 * and looking a hash up to get its reference with a retry token.
 */
package i2.dedup.streaming.indexing

import i2.dedup.Hashable
import i2.dedup.repo2.PageDirectory

trait Strategy {
  type PageReference = Long
  type RetryToken = Int
  type LookupResult = Option[(PageReference, RetryToken)]
  type HashReader = Long => Array[Byte]

  def index(offset: Long, dir: PageDirectory)(implicit reader: HashReader): Unit

  def drop(offset: Long, dir: PageDirectory): Unit

  def clean(f: Long => Boolean): Long

  def lookup(h: Hashable): LookupResult

  def lookup(h: Hashable, retry: RetryToken): LookupResult
}
