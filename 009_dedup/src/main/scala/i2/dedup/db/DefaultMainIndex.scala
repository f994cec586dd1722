package i2.dedup.db

import java.util.concurrent.TimeUnit

import scala.annotation.tailrec

import i2.dedup._
import i2.dedup.metric.Instrumentation
import i2.dedup.util._

object BufferSetTooBigException
  extends IllegalArgumentException("Given BufferSet is too big")

/**
 * MainIndex that uses open-addressing with double hashing as collision resolution.
 *
 * The index is backed by a BufferSet. Each entry consists of 10 bytes:
 *
 *  +-------------------+----------------+
 *  | signature [short] | pageRef [long] |
 *  +-------------------+----------------+
 * 
 * The first two bytes are the signature. Since it can be
 * computed from the shorthashes, it is redundant. But it allows us to skip most
 * collisions with just one main memory access.
 *
 * Deletion simply clears the matching entry.
 * 
 * Another clue: The term "size" always refers to the actual number of entries. The term 
 * "space" refers to the number of bytes this all takes up. This might be confusing, because
 * the API of ByteBuffer uses "capacity" to refer to its size (in bytes).
 */
private object DefaultMainIndex extends Instrumentation {

  /**
   * Special idx to indicate that the hash is already in the index.
   */
  private val COLLISION = -2
  
  /**
   * Special idx to indicate that no free slot was found.
   */
  private val IS_FULL = -1
  
  /**
   * An all-zero entry marks a free slot. Because add() rejects pageRef 0, a stored entry never
   * equals it, and clearing a slot writes exactly this value.
   */
  private val Null: (Short, Long) = (0, 0)
  
  /**
   * The maximum number of bytes the given BufferSet may have. If it is larger, the iteration
   * in clean() might fail, because the index is not able to represent the larger number of
   * addresses.
   */
  val MaxBufferSetSize: Long = Int.MaxValue.toLong * 10
  
  // Metrics  
  private lazy val misses = declMeter("lookup", "misses") 
  private lazy val drops = declMeter("drop") 
  private lazy val cleans = declMeter("clean")
  private lazy val hashReaderLatency = declTimer("hash-reader-latency")
  
  private lazy val inserts = declMeter("add", "inserts") 
  private lazy val collisions = declMeter("add", "collisions") 
  private lazy val fulls = declMeter("add", "fulls") 
  private lazy val lookups = declMeter("lookup", "successfull")
  private lazy val cuckoos = declHistogram("add", "cuckoos")
  private lazy val lookupRetriesHist = declHistogram("lookup", "retries")  
  private lazy val indexLookups = declHistogram("lookups")
  
  override protected def metricBasename: String = "mainindex"
}

/**
 * @param bs A BufferSet holding all bytes which should be usable by the index
 * @param maxLookupRetries Number of slots probed per hash.
 * @param maxCuckooRetries Set this to 0 to disable the cuckoo strategy.
 */
final class DefaultMainIndex(bs: BufferSet, maxLookupRetries: Int, maxCuckooRetries: Int) extends MainIndex with Logging {
  import i2.dedup.db.DefaultMainIndex._

  // Capping the bytes at Int.MaxValue * 10 keeps the slot count within Int.MaxValue.
  if (bs.totalBytes > MaxBufferSetSize)
    throw BufferSetTooBigException
  bs.segments.foreach(b => logger.debug(s"Available segment: $b"))

  /**
   * Each slot takes 10 bytes, so trailing bytes that don't fill a whole slot go unused; 1005 bytes
   * give 100 slots.
   */
  private[this] val size: Long = bs.totalBytes / 10

  // With more than one segment, signature and slot are computed in Int arithmetic.
  private[this] val smallMode: Boolean = bs.segments.size > 1

  /**
   * Adds the given mapping to the index. Does nothing, if the Hashable is already in the index.
   */
  override def add(h: Hashable, pageRef: Long)(implicit reader: MainIndex.HashReader) {
    // A pageRef of 0 would make the entry look like a free slot.
    require(pageRef != 0)
    
    var idx = findFreeIdx(h, 0)
    // Cuckoo displacement is tried only when every probed slot was occupied, never for a duplicate
    // hash.
    if (idx == IS_FULL && maxCuckooRetries > 0)
      idx = cuckoo(h, reader, 0)

    if (idx == IS_FULL)
      hashIsFull(h, idx)
    else if (idx == COLLISION)
      duplicateHash(h)
    else {
      inserts.mark()
      store(idx, pageRef, signature(h, idx))
    }
  }
  
  protected def hashIsFull(h: Hashable, idx: Long) {
    fulls.mark()
    logger.warn("Cannot add hash %02x%02x%02x%02x (idx=%d sig=%d) to index. Index is full".format(
      h.value(0), h.value(1), h.value(2), h.value(3),
      idx, signature(h, idx)))
  }
  
  private[this] def duplicateHash(h: Hashable) {
    collisions.mark()
    val hv = h.value
    logger.debug("Not indexing duplicate hash: h=%02x%02x%02x%02x%02x".format(hv(0), hv(1), hv(2), hv(3), hv(4)))
  }
  
  def drop(h: Hashable, pageRef: Long) {
    assert(pageRef != 0)
    
    drops.mark()
    drop(h, pageRef, 0)
  }

  /**
   * @param f Called with the page reference of every slot. Returning true
   *          clears that slot.
   *          
   * @return number of dropped entries
   */
  def clean(f: Long => Boolean): Long = {
    cleans.mark()

    var result = 0L
    var idx = 0L
    while (idx < size) {
      // The offset skips the 2-byte signature to read the pageRef.
      if (f(bs.getLong(idx * 10 + 2))) {
        store(idx, 0, 0)
        result += 1
      }
      idx += 1
    }
    result
  }

  /**
   * Probes the slots of the given hash and clears the entry that matches
   * both the signature and the pageRef.
   */
  @tailrec
  private def drop(h: Hashable, pageRef: Long, iteration: Int) {
    if (iteration >= maxLookupRetries) {
      logHashNotFound(h.value)
    } else {
      val idx = lh(h, iteration)

      val refSig = signature(h, idx)
      val (sig, chunkRef) = load(idx)
      // Both fields must match, so an entry of another hash that happens to share the signature is
      // left alone.
      if (sig != refSig || chunkRef != pageRef) {
        drop(h, pageRef, iteration + 1)
      } else {
        // Finally found the correct entry.
        store(idx, 0, 0)
      }
    }
  }

  final override def lookup(h: Hashable): MainIndex.LookupResult = lookup(h, 0)
  
  @tailrec
  final override def lookup(h: Hashable, iteration: MainIndex.RetryToken): MainIndex.LookupResult = {
    require(iteration >= 0)

    if (iteration >= maxLookupRetries) {
      misses.mark()
      None
    } else {
      val idx = lh(h, iteration)

      val refSig = signature(h, idx)
      val (sig, chunkRef) = load(idx)
      // A cleared slot has signature 0, which a hash may also produce for this index; the zero-ref
      // check keeps an empty slot from being returned.
      if (sig != refSig || chunkRef == 0) {
        // Try again
        lookup(h, iteration + 1)
      } else {
        // Finally found the correct entry.
        lookups.mark()
        lookupRetriesHist.update(iteration)
        // The second value is a retry token: passing it back to lookup resumes probing at the
        // following slot.
        Some(chunkRef, iteration + 1)
      }
    }
  }

  /**
   * Finds a free slot for the given hash
   * @return Either idx of the free slot or IS_FULL or COLLISION
   */
  @tailrec
  private def findFreeIdx(h: Hashable, iteration: Int): Long = {
    if (iteration >= maxLookupRetries) {
      // lookup and drop probe only the first maxLookupRetries slots
      indexLookups.update(iteration)
      return IS_FULL
    }
    val idx = lh(h, iteration)
    val entry = load(idx)

    if (entry == Null) {
      indexLookups.update(iteration + 1)
      idx
    } else if (entry._1 == signature(h, idx)) {
      // Equal signatures indicate that the hashes are equal.
      // Not adding because we don't support deduplication of the same content
      indexLookups.update(iteration + 1)
      COLLISION
    } else {
      // Try next slot
      findFreeIdx(h, iteration + 1)
    }
  }

  /**
   * Moves an occupying entry to another slot.
   * @return idx of the freed slot or IS_FULL
   */
  @tailrec
  private def cuckoo(h: Hashable, reader: MainIndex.HashReader, iteration: Int): Long = {
    val idx = lh(h, iteration)
    val (_, chunkRef) = load(idx)

    // The reader turns the occupant's pageRef back into its full hash, which is needed to compute
    // that entry's own probe sequence.
    val rawHash = callReader(reader, chunkRef)
    val h2 = new ShaHash(rawHash)
    val cuckooIdx = findFreeSlot(h2, 0)
    if (cuckooIdx >= 0) {
      // The signature depends on the slot index, so a moved entry must be re-signed for its new
      // slot.
      store(cuckooIdx, chunkRef, signature(h2, cuckooIdx))
      cuckoos.update(iteration)
      // The occupant has already been copied elsewhere, so the caller may overwrite this slot.
      idx
    } else {
      // At most maxCuckooRetries occupants are tried before giving up.
      if (iteration + 1 == maxCuckooRetries) {
        // No free slot found
        cuckoos.update(maxCuckooRetries)
        IS_FULL
      } else {
        cuckoo(h, reader, iteration + 1)
      }
    }
  }
  
  /**
   * Finds a free slot in the probe sequence of an entry that is already stored; its own occupied
   * slot is never returned.
   * @return Either idx of the free slot or IS_FULL
   */
  @tailrec
  private[this] def findFreeSlot(h: Hashable, iteration: Int): Long = {
    if (iteration >= maxLookupRetries) IS_FULL
    else if (load(lh(h, iteration)) == Null) lh(h, iteration)
    else findFreeSlot(h, iteration + 1)
  }

  private[this] def callReader(reader: MainIndex.HashReader, chunkRef: Long): Array[Byte] = {
    val start = System.currentTimeMillis
    val result = reader.apply(chunkRef)
    val end = System.currentTimeMillis
    hashReaderLatency.update(end - start, TimeUnit.MILLISECONDS)
    result
  }

  private def signature(h: Hashable, idx: Long): Short = {
    // The upper bits of the sum become the 16-bit signature stored in front of the pageRef.
    if (smallMode)
      ((h.shorthash1 + idx.toInt * h.shorthash2) >> 16).toShort
    else
      ((h.shorthash1 + idx * h.shorthash2) >> 16).toShort
  }
  
  private def lh(h: Hashable, iteration: Int): Long = {
    // The remainder lies between -size and size, so abs maps it into [0, size); with size 10, -25
    // gives -5 and then slot 5.
    if (smallMode)
      ((h.shorthash1 + iteration * h.shorthash2) % size).abs
    else
      ((h.shorthash1 + iteration.toLong * h.shorthash2) % size).abs
  }

  private[this] def store(idx: Long, pageRef: Long, signature: Short) {
    bs.putShort(idx * 10, signature).putLong(idx * 10 + 2, pageRef)
  }

  private[this] def load(idx: Long): (Short, Long) = {
    val sig = bs.getShort(idx * 10)
    val ref = bs.getLong(idx * 10 + 2)
    (sig, ref)
  }
  
  private[this] def logHashNotFound(hash: Array[Byte]) {
    logger.trace("drop(): Hash not found: %x%x%x%x%x%x".format(hash(0), hash(1), hash(2), hash(3), hash(4), hash(5)))
  }
}
