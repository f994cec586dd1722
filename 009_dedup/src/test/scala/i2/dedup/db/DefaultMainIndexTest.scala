package i2.dedup.db

import java.nio.ByteBuffer

import i2.dedup.ShaHash
import org.junit.Assert._
import org.junit.Test

class DefaultMainIndexTest {
  private def hash(i: Int) = ShaHash(ByteBuffer.allocate(4).putInt(0, i))

  /** Follows retry tokens past entries of other hashes that share a signature, as callers do. */
  private def find(index: MainIndex, h: ShaHash, ref: Long): Boolean = {
    var r = index.lookup(h)
    while (r.exists(_._1 != ref)) r = index.lookup(h, r.get._2)
    r.isDefined
  }

  private def occupied(bs: BufferSet, slots: Int) = (0 until slots).count(i => bs.getLong(i * 10L + 2) != 0)

  /** Fills 500 slots to 90 %, so that many entries need probing and some don't fit at all. */
  private def fill() = {
    val bs = BufferSet(500 * 10)(BufferSet.Args)
    val index = new DefaultMainIndex(bs, 4, 0)
    (1 to 450).foreach(i => index.add(hash(i), i)(_ => null))
    (bs, index)
  }

  @Test def everyStoredEntryIsFoundAndDropped(): Unit = {
    val (bs, index) = fill()
    val found = (1 to 450).filter(i => find(index, hash(i), i))
    assertTrue(found.size > 300)
    assertEquals(occupied(bs, 500), found.size)

    val (dropped, kept) = found.partition(_ % 3 == 0)
    dropped.foreach(i => index.drop(hash(i), i))
    assertTrue(dropped.forall(i => !find(index, hash(i), i)))
    assertTrue(kept.forall(i => find(index, hash(i), i)))
    assertEquals(kept.size, occupied(bs, 500))

    // a hash already in the index is not added a second time
    index.add(hash(kept.head), 7777L)(_ => null)
    assertFalse(find(index, hash(kept.head), 7777L))

    // a dropped slot takes a new entry again
    index.add(hash(dropped.head), 9999L)(_ => null)
    assertTrue(find(index, hash(dropped.head), 9999L))
  }

  @Test def cuckooMovesAnOccupantOnAlongItsOwnProbes(): Unit = {
    val (plain, _) = fill()
    val bs = BufferSet(500 * 10)(BufferSet.Args)
    val index = new DefaultMainIndex(bs, 4, 4)
    (1 to 450).foreach(i => index.add(hash(i), i)(ref => hash(ref.toInt).value))
    assertTrue(occupied(bs, 500) > occupied(plain, 500))
    // the moved entries are found in their new slots
    assertEquals(occupied(bs, 500), (1 to 450).count(i => find(index, hash(i), i)))
  }

  @Test def cleanDropsSelectedReferences(): Unit = {
    val (bs, index) = fill()
    val found = (1 to 450).filter(i => find(index, hash(i), i))
    // as GC does: drop every reference into a range of offsets
    val cleaned = index.clean(ref => ref > 225)
    assertEquals(found.count(_ > 225).toLong, cleaned)
    assertEquals(found.filter(_ <= 225), (1 to 450).filter(i => find(index, hash(i), i)))
  }
}
