package i2.dedup.db

import i2.dedup.Hashable
import i2.dedup.db.MainIndex._
import i2.dedup.repo2.PageReference

object MainIndex {
  /**
   * If looking up a hash results in a forward hash being found -- a instance
   * of collision with another hash -- then the lookup will have to be restarted.
   * This type is a *hint* for an implementation about where to restart the lookup.
   */
  type RetryToken = Int

  type HashReader = Long => Array[Byte]

  type LookupResult = Option[(PageReference, RetryToken)]
}

/**
 * Main Index main index (ha!) is responsible for mapping hashes from
 * the hash tree to the actual page references in the storage data file.
 */
trait MainIndex {
  def add(h: Hashable, reference: PageReference)
         (implicit reader: HashReader)

  def drop(h: Hashable, reference: PageReference)

  def clean(f: Long => Boolean): Long

  def lookup(h: Hashable): LookupResult

  /**
   * The token is only a hint about where to restart after a forward hash is met.
   */
  def lookup(h: Hashable, retry: RetryToken): LookupResult
}
