package i2.dedup.db

import java.nio.{ByteOrder, ByteBuffer}
import i2.dedup.{GCUtil, DirectAllocator}
import i2.dedup.util.Logging
import scala.collection.mutable.ArrayBuffer

/**
 * Collection of one or more ByteBuffers that expose data as if
 * it was one contiguous ByteBuffer.
 */
trait BufferSet {
  def totalBytes: Long

  def putShort(idx: Long, v: Short): BufferSet
  def putLong(idx: Long, v: Long): BufferSet

  def getLong(idx: Long): Long
  def getShort(idx: Long): Short

  def segments: Seq[ByteBuffer]
}

object BufferSet extends Logging {
  implicit object Args extends BufferSetArgs {
    override val segmentSize: Long = 0x7FFF8000L
  }

  /** Allocates a buffer set of the given `size`. The following holds
    * about the returned buffer set:
    *
    * 1) BufferSet.totalBytes >= size
    * 2) The set contains ceil(size / segmentSize) buffers
    * 3) All buffers except the last one have the capacity of exactly
    *    `segmentSize` and the last buffer has the capacity of
    *    `size % segmentSize`
    * 4) All buffers have the limit equal to their capacity.
    */
  def apply(size: Long)(implicit bsArgs: BufferSetArgs): BufferSet = {
    require(bsArgs.segmentSize % 40960L == 0)
    require(bsArgs.segmentSize <= Int.MaxValue)

    logger.info("Trying to allocate buffer set for {} megabytes", size / 1000 / 1000)
    // A size within segmentSize fits in an Int, because segmentSize is at most Int.MaxValue.
    if (size <= bsArgs.segmentSize) {
      singleBufferSet(size)
    } else {
      multiBufferSet(size, bsArgs)
    }
  }

  /**
   * Safely casts the given BufferSet to one of the
   * instances in the package and deallocates it.
   */
  def unsafeFree(bs: BufferSet): Boolean = bs match {
    // Slices from segments and split share this memory, so they must not be used once this
    // returns.
    case m: MultiBufferSet =>
      m.segments.foreach(GCUtil.freeBuffer)
      true
    case s: SingleBufferSet =>
      s.segments.foreach(GCUtil.freeBuffer)
      true
    case _ =>
      logger.warn("Illegal instance of type {} received in unsafeFree", bs.getClass)
      false
  }

  /**
   * Split will traverse all `BufferSet`s segments and divide them
   * to pieces not larger then `maxSegmentSize`. This is useful
   * in scenarios where underlying code can not digest large buffers.
   *
   * New buffers will share the underlying memory but will have independent
   * position, limit and capacity.
   *
   * @param bs the original `BufferSet`
   * @param maxSegmentSize the maximum size of the segment
   * @return a BufferSet where all buffers are smaller or equal to the `maxSegmentSize`
   */
  def split(bs: BufferSet, maxSegmentSize: Int): BufferSet = {

    val origSegments = bs.segments
    val segsPerSeg = (bs.segments.head.capacity() / maxSegmentSize) + 1
    val buffers = new ArrayBuffer[ByteBuffer](origSegments.length * segsPerSeg)

    for (buffer <- origSegments) {
      for (offset <- 0 until buffer.capacity by maxSegmentSize) {
        // Offsets are computed from capacity, so each source buffer must start at 0 and expose its
        // full capacity.
        require(buffer.position() == 0)
        require(buffer.limit() == buffer.capacity())

        // create an independent buffer so while it shares
        // the same space as the original one it has independent
        // position, limits, ...
        val b = buffer.duplicate()
        b.position(offset)
        // With capacity 10 and maxSegmentSize 4, offsets 0, 4 and 8 give slices of 4, 4 and 2
        // bytes.
        b.limit(offset + b.remaining.min(maxSegmentSize))
        // slice() resets byte order to big-endian, so little-endian is set again; MultiBufferSet
        // asserts every buffer is little-endian.
        buffers += b.slice.order(ByteOrder.LITTLE_ENDIAN)
      }
    }

    // maxSegmentSize becomes the index divisor, so every original segment but the last should be a
    // multiple of it.
    new MultiBufferSet(buffers.toArray, maxSegmentSize, bs.totalBytes)
  }

  private[this] def singleBufferSet(bytes: Long): SingleBufferSet = {
    new SingleBufferSet(allocateBuffer(bytes.toInt))
  }

  private[this] def multiBufferSet(bytes: Long, bsArgs: BufferSetArgs): MultiBufferSet = {
    new MultiBufferSet(allocateBuffers(bytes, bsArgs), bsArgs.segmentSize, bytes)
  }

  private[this] def allocateBuffers(bytes: Long, bsArgs: BufferSetArgs): Array[ByteBuffer] = {
    val (length, lastBufferSize) = bufferCount(bytes, bsArgs)
    logger.info("Allocating {} byte buffers", length)
    val buffers = new Array[ByteBuffer](length)
    for (idx <- 0 until length - 1) {
      buffers(idx) = allocateBuffer(bsArgs.segmentSize.toInt)
    }
    buffers(length - 1) = allocateBuffer(lastBufferSize)
    buffers
  }

  private[this] def bufferCount(bytes: Long, bsArgs: BufferSetArgs): (Int, Int) = {
    // With segmentSize 100, 250 bytes give (3, 50) and 300 bytes give (3, 100); an exact multiple
    // gets a full last buffer.
    bytes % bsArgs.segmentSize match {
      case 0L => ((bytes / bsArgs.segmentSize).toInt, bsArgs.segmentSize.toInt)
      case n => ((bytes / bsArgs.segmentSize).toInt + 1, n.toInt)
    }
  }

  private[this] def allocateBuffer(bytes: Int): ByteBuffer = {
    // A zero size ends up here and is rejected.
    require(bytes > 0)
    logger.info("Allocating byte buffer for {} megabytes", bytes / 1000 / 1000)
    val b = DirectAllocator.allocate(bytes)
    b.order(ByteOrder.LITTLE_ENDIAN)
    b
  }
}

/**
 * A data holding class, just groups the BufferSet settings. Any
 * BufferSet implementation must honor this settings.
 */
trait BufferSetArgs {
  def segmentSize: Long
}

private final class SingleBufferSet(buffer: ByteBuffer)
  extends BufferSet {

  require(buffer.order == ByteOrder.LITTLE_ENDIAN)

  final override def putShort(idx: Long, v: Short): SingleBufferSet = {
    buffer.putShort(idx.toInt, v)
    this
  }

  final override def putLong(idx: Long, v: Long): SingleBufferSet = {
    buffer.putLong(idx.toInt, v)
    this
  }

  final override def getLong(idx: Long): Long = {
    buffer.getLong(idx.toInt)
  }

  final override def getShort(idx: Long): Short = {
    buffer.getShort(idx.toInt)
  }

  override def segments: Seq[ByteBuffer] = {
    val b2 = buffer.slice()
    b2.order(ByteOrder.LITTLE_ENDIAN)
    Seq(b2)
  }

  /**
   * A freshly allocated buffer has position 0, so this equals its capacity.
   */
  override val totalBytes: Long = buffer.remaining()
}

private final class MultiBufferSet(buffers: Array[ByteBuffer],
                                   segmentSize: Long,
                                   override val totalBytes: Long)
  extends BufferSet {

  {
    // sanity check
    for (buffer <- buffers) {
      assert(buffer.order == ByteOrder.LITTLE_ENDIAN)
      assert(buffer.position() == 0)
      assert(buffer.remaining <= segmentSize)
    }
  }

  /**
   * Get the ByteBuffer that hosts `idx`
   */
  private[this] def b(idx: Long): ByteBuffer = {
    // Every buffer before the last must hold exactly segmentSize bytes for this mapping to hold.
    // With segmentSize 100, idx 250 maps to buffer 2, offset 50.
    buffers((idx / segmentSize).toInt)
  }

  /**
   * Get the intra-ByteBuffer index for `idx`
   */
  private[this] def i(idx: Long): Int = {
    (idx % segmentSize).toInt
  }

  /**
   * A value must not straddle a segment boundary: a long at idx 96 with segmentSize 100 overflows
   * buffer 0 and throws. Because segmentSize is a multiple of 8, 8-byte-aligned indexes never
   * straddle.
   */
  def putShort(idx: Long, v: Short): MultiBufferSet = {
    b(idx).putShort(i(idx), v)
    this
  }

  def putLong(idx: Long, v: Long): MultiBufferSet = {
    b(idx).putLong(i(idx), v)
    this
  }

  def getLong(idx: Long): Long = {
    b(idx).getLong(i(idx))
  }

  def getShort(idx: Long): Short = {
    b(idx).getShort(i(idx))
  }

  def segments: Seq[ByteBuffer] = {
    buffers.map { buffer =>
      val s = buffer.slice()
      s.order(ByteOrder.LITTLE_ENDIAN)
      s
    }
  }
}
