package i2.dedup.repo2

import java.nio.ByteBuffer

/**
 * A cursor over the data chunks of an object, in object order. The object is a tree of chunk
 * directories (Refs chunks): an entry of ctype Refs names a child directory, any other entry a data
 * chunk. An entry's offset is the running total of data bytes in its directory up to and including
 * that entry, so a child's entries count from the child's own start.
 */
trait RecoveryInfo {
  /** Bytes of data of the whole object. */
  def size: Long

  /** Where the current data chunk starts in the object; `size` at the end. */
  def readOffset: Long

  /** Moves to the data chunk holding byte `pos` (to the end for `pos >= size`). */
  def seek(pos: Long): RecoveryInfo

  /**
   * Calls `cb(hash, pageId, length)` for the data chunks from the current one on, moving past each
   * one for which it answers true; at a false it stays on that chunk.
   */
  def read(cb: (Array[Byte], PageId, Int) => Boolean): RecoveryInfo
}

object RecoveryInfo {
  /** Reads the chunk directory `hash` of page `pageId` into the buffer given. */
  type Reader = (Array[Byte], PageId, ByteBuffer) => ChunkDir

  def apply(rootHash: Array[Byte], pageId: PageId, newBuffer: () => ByteBuffer, reader: Reader): RecoveryInfo =
    new RI(rootHash, pageId, newBuffer, reader)

  /** One directory of the tree, its entries copied out; `base` is where it starts in the object. */
  private final class Node(dir: ChunkDir, val base: Long) {
    val hashes = new Array[Array[Byte]](dir.length)
    val pageIds = new Array[PageId](dir.length)
    val ends = new Array[Long](dir.length)
    val types = new Array[ChunkType.Type](dir.length)
    var idx = 0

    {
      var i = 0
      dir.sample(1) { (hash, pageId, offset, ctype) =>
        hashes(i) = hash
        pageIds(i) = pageId
        ends(i) = offset
        types(i) = ctype
        i += 1
      }
    }

    def length = hashes.length
    def size: Long = if (length == 0) 0L else ends(length - 1)
    def start(i: Int): Long = base + (if (i == 0) 0L else ends(i - 1))
  }

  final class RI(rootHash: Array[Byte], rootPageId: PageId, newBuffer: () => ByteBuffer, reader: Reader)
    extends RecoveryInfo {

    /** Set where a seek could not place the cursor exactly (never by this walk: seeks are exact). */
    var needsSlow: Boolean = false
    /** Directories left upwards since the counter was last reset. */
    var stepUpCount: Int = 0

    private[this] lazy val buffer = newBuffer()
    private[this] val root = load(rootHash, rootPageId, 0L)
    /** The directories from the root down to the current data chunk. */
    private[this] var path: List[Node] = List(root)

    settle()

    def size: Long = root.size

    def readOffset: Long = path.head match {
      case n if n.idx < n.length => n.start(n.idx)
      case _ => size
    }

    def seek(pos: Long): RecoveryInfo = {
      root.idx = 0
      path = List(root)
      var done = false
      while (!done) {
        val n = path.head
        var i = 0
        while (i < n.length && n.base + n.ends(i) <= pos) i += 1
        n.idx = i
        if (i < n.length && n.types(i) == ChunkType.Refs) path = child(n) :: path
        else done = true
      }
      settle()
      this
    }

    def read(cb: (Array[Byte], PageId, Int) => Boolean): RecoveryInfo = {
      var go = true
      while (go && path.head.idx < path.head.length) {
        val n = path.head
        val i = n.idx
        val length = (n.base + n.ends(i) - n.start(i)).toInt
        go = cb(n.hashes(i), n.pageIds(i), length)
        if (go) {
          n.idx += 1
          settle()
        }
      }
      this
    }

    /**
     * Brings the cursor onto a data chunk: up past finished directories, down into directories;
     * at the end the root stays past its last entry.
     */
    private[this] def settle(): Unit = {
      var done = false
      while (!done) {
        val n = path.head
        if (n.idx >= n.length) {
          if (path.tail.isEmpty) done = true
          else {
            path = path.tail
            path.head.idx += 1
            stepUpCount += 1
          }
        } else if (n.types(n.idx) == ChunkType.Refs) {
          path = child(n) :: path
        } else done = true
      }
    }

    private[this] def child(n: Node): Node = load(n.hashes(n.idx), n.pageIds(n.idx), n.start(n.idx))

    private[this] def load(hash: Array[Byte], pageId: PageId, base: Long): Node = {
      buffer.clear()
      new Node(reader(hash, pageId, buffer), base)
    }
  }
}
