package i2.dedup.streaming.newgc

import java.util.Arrays

import i2.dedup.ShaHash
import i2.dedup.db.MainIndex
import i2.dedup.repo2.PageId
import i2.dedup.streaming.repository.{PageNotFoundException, RepositoryHandle}

/**
 * Which page holds each hash-tree node now (nodes move when GC or replication rewrites pages).
 * An entry refers to `pageId << 12 | entry index`, read back through `handle`; a lookup follows at
 * most `retries` entries whose signature matches but whose hash differs.
 */
final class GcIndex(handle: RepositoryHandle, retries: Int, index: MainIndex) {
  private[this] val buffer = handle.newPageHeaderBuffer

  private[this] implicit val reader: MainIndex.HashReader = ref => hashAt(ref >>> 12, (ref & 0xfff).toInt).orNull

  private[this] def hashAt(pageId: PageId, i: Int): Option[Array[Byte]] = synchronized {
    buffer.clear()
    // A page GC dropped leaves its entries behind; they match no hash.
    try handle.readPage(buffer, pageId).filter(_.length > i).map(_.getHash(i))
    catch { case _: PageNotFoundException => None }
  }

  def store(pageId: PageId, hash: Array[Byte]): Unit = synchronized {
    buffer.clear()
    handle.readPage(buffer, pageId).foreach { dir =>
      val i = (0 until dir.length).indexWhere(j => Arrays.equals(dir.getHash(j), hash))
      if (i >= 0) {
        val h = new ShaHash(hash)
        find(hash).foreach(ref => index.drop(h, ref))
        index.add(h, pageId << 12 | i)
      }
    }
  }

  def lookup(hash: Array[Byte]): Option[PageId] = synchronized(find(hash).map(_ >>> 12))

  private[this] def find(hash: Array[Byte]): Option[Long] = {
    val h = new ShaHash(hash)
    var result = index.lookup(h)
    var n = 0
    while (result.exists { case (ref, _) => !Arrays.equals(reader(ref), hash) } && n < retries) {
      result = index.lookup(h, result.get._2)
      n += 1
    }
    result.filter { case (ref, _) => Arrays.equals(reader(ref), hash) }.map(_._1)
  }
}
