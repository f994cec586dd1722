/*
 * Streams a deduplicated image back to a client chunk by chunk, loading each chunk through the
 * caching engine and copying its decrypted or decompressed bytes into a caller's buffer. A
 * position is held in two parts: the RecoveryInfo at a chunk boundary, plus skipBytes still to
 * drop inside that chunk, which recover consumes before copying. skip chooses one of three seek
 * strategies and always uses the read-through one when the header's byte total differs from the
 * recovery info size. Seeks return copies, while recover updates ri, skipBytes and currentPos in
 * place.
 */
package i2.dedup.streaming.recovery

import java.nio.ByteBuffer

import i2.dedup.repo2.Chunk._
import i2.dedup.repo2._
import i2.dedup.streaming.thrift.DedupImageHeader

import i2.dedup.streaming.{ ClientSessionLogging, ClientSession }
import i2.dedup.streaming.server.DedupServerInstance

case class RecoverContext(private var ri:RecoveryInfo,
                          private val engine:CachingRecoverEngine,
                          protected val sess:ClientSession,
                          skipMode: String,
                          eof:Boolean = false, var currentPos:Long = 0L) extends ClientSessionLogging {

  /**
   * Bytes still to drop from the chunk at the read position; being a body field, copy resets it to
   * zero, so every seek sets it on the returned copy.
   */
  private var skipBytes = 0L

  def skip(bytes:Long, dedupImageHeader: DedupImageHeader): RecoverContext = {
    debug("Seek request: DedupImageHeader size: "+dedupImageHeader.stat.totalBytes+", RI size: "+ri.size+", skipMode: "+skipMode)
    if (dedupImageHeader.stat.totalBytes != ri.size) skip_slow(bytes)
    else skipMode match {
      case "old"  => skip_old(bytes)
      case "new"  => skip_new(bytes)
      case "slow" => skip_slow(bytes)
    }
  }

  def skip_old(bytes:Long):RecoverContext = {
    require(0L <= bytes)
    assert(0L <= skipBytes)

    debug("Seek request: current position: %d skip: %d".format(ri.readOffset, bytes))

    // Example: readOffset 100, pending 5, skip 20 gives 125, clamped to 0..size; if seek lands on
    // a chunk starting at 120, skipBytes becomes 5.
    val requestedOffset = ri.readOffset + skipBytes + bytes
    val newPosition = ri.size min (0L max requestedOffset)
    val ri2 = ri.seek(newPosition).asInstanceOf[RecoveryInfo.RI]

    assert(ri2.readOffset <= newPosition)

    val skipBytes2 = newPosition - ri2.readOffset
    val result = copy(ri = ri2, eof = (newPosition == ri2.size))
    result.skipBytes = skipBytes2

    debug(s"Seek finished. newPosition=$newPosition,skipBytes=${result.skipBytes},readOffset=${ri2.readOffset}")

    result
  }

  def skip_new(bytes:Long):RecoverContext = {
    require(0L <= bytes)
    assert(0L <= skipBytes)

    debug(s"Seek request: current position: $currentPos[+$skipBytes] skip: $bytes")

    val requestedOffset = currentPos + skipBytes + bytes
    val newPosition = ri.size min (0L max requestedOffset)
    // The cast assumes seek returns the RI implementation, whose needsSlow flag is read and
    // cleared below.
    var ri2 = ri.seek(newPosition).asInstanceOf[RecoveryInfo.RI]

    // Compares against currentPos before it is reset to the chunk boundary the seek reached.
    assert(currentPos <= newPosition)

    var lastBytesReaded = 0

    currentPos = ri2.readOffset
    if (ri2.needsSlow) {
      ri2.needsSlow = false
      ri2.stepUpCount = 0
      // Reads forward until a chunk reaches newPosition; subtracting its length afterwards leaves
      // currentPos at that chunk's start. Example: 4096-byte chunks from 0 toward 10000 stop at
      // 12288, back off to 8192, leaving skipBytes 1808.
      ri2 = ri2.read { case (hash, pageId, length) =>
        lastBytesReaded = length
        currentPos += length
        currentPos < newPosition  // read while there is more data to skip
      }.asInstanceOf[RecoveryInfo.RI]
      currentPos -= lastBytesReaded
    }

    val skipBytes2 = newPosition - currentPos
    val result = copy(ri = ri2, eof = (currentPos == ri2.size))
    result.skipBytes = skipBytes2

    debug(s"Seek finished. newPosition=$newPosition,skipBytes=${result.skipBytes},readOffset=$currentPos")

    result
  }

  def skip_slow(bytes:Long):RecoverContext = {
    require(0L <= bytes)
    assert(0L <= skipBytes)

    debug("Seek request: current position: %d skip: %d".format(currentPos, bytes))

    var lastBytesReaded = 0

    val requestedOffset = currentPos + skipBytes + bytes
    val newPosition = ri.size min (0L max requestedOffset)
    // Does not seek; walks chunks forward from ri's current state, tracking the position only in
    // currentPos.
    val ri2 = ri.read { case (hash, pageId, length) =>
      lastBytesReaded = length
      currentPos += length
      currentPos < newPosition  // read while there is more data to skip
    }

    currentPos -= lastBytesReaded

    val skipBytes2 = newPosition - currentPos
    val result = copy(ri = ri2, eof = (currentPos == ri2.size))
    result.skipBytes = skipBytes2

    debug(s"Seek finished. newPosition=$newPosition,skipBytes=${result.skipBytes},readOffset=$currentPos")

    result
  }

  def cleanup() = engine.cleanup()

  def offset():Long = ri.readOffset

  /**
   * Resets currentPos as well, since the new and slow skips measure from it rather than from ri.
   */
  def rewind:RecoverContext = copy(ri = ri.seek(0L), eof = false, currentPos = 0L)

  // Copies chunk data into `into`, first dropping the pending skipBytes of the current chunk
  final def recover(into:ByteBuffer):(ByteBuffer, RecoverContext) = {

    assert(skipBytes >= 0L)

    // Returning true moves on to the next chunk; returning false stops with this chunk still
    // current, so the next call rereads it.
    val ri2 = ri.read { case (hash, pageId, length) =>
      val tempBuffer = ByteBuffer.allocate(Constants.MAX_CHUNK_SIZE)
      readChunk(tempBuffer, hash, pageId)
      tempBuffer.flip()

      assert(tempBuffer.remaining == tempBuffer.limit())
      assert(tempBuffer.position() == 0)

      (skipBytes > 0L || into.remaining() > 0) && {

        assert(skipBytes < tempBuffer.limit())

        // Example: 4096-byte chunk, skipBytes 1000, 500 bytes free copies 500 and raises skipBytes
        // to 1500; with 5000 free it copies 3096, clears skipBytes and advances currentPos by
        // 4096.
        val advancableBytes = tempBuffer.limit() - skipBytes
        val bytesCopied = (into.remaining().toLong min advancableBytes)

        tempBuffer.position(skipBytes.toInt)
        tempBuffer.limit(skipBytes.toInt + bytesCopied.toInt)

        into.put(tempBuffer)

        if (bytesCopied < advancableBytes) {
          skipBytes += bytesCopied
        } else {
          skipBytes = 0L
        }

        if (bytesCopied == advancableBytes) {
          // Here the limit is skipBytes plus bytesCopied, which equals the whole chunk length.
          currentPos += tempBuffer.limit()
          true
        } else {
          false
        }
      }
    }

    ri = ri2

    // Only the returned copy carries eof; this instance keeps its old flag.
    if (ri.size == ri.readOffset) {
      (into, copy(eof = true))
    }
    else
      (into, this)
  }

  /**
   * Loads the chunk only to report the bytesInData field of its type.
   */
  private def readChunkBytesInData(hash:Array[Byte], pageId:PageId):Int = {
    val decompressBuffer = ByteBuffer.allocate(Constants.MAX_CHUNK_SIZE)
    decompressBuffer.clear()
    engine.readChunk(decompressBuffer, hash, pageId) match {
      case c:Raw => c.bytesInData
      case c:Compressed => c.bytesInData
      case c:Data => c.bytesInData
      case x => throw new IllegalChunkTypeException(ctype(x))
    }
  }

  private def readChunk(into:ByteBuffer, hash:Array[Byte], pageId:PageId) {
    val decompressBuffer = ByteBuffer.allocate(Constants.MAX_CHUNK_SIZE)
    decompressBuffer.clear()
    val offset = engine.chunkOffset(pageId, hash)
    // The high bits of the chunk offset give the log file id; shifting back and padding to 19
    // digits forms the .ddl name used as key into the crypt map.
    val ofileId = offset >>> Constants.LOGFILE_OFFSET_SHIFT
    val ofileName = "%019d.ddl".format(ofileId << Constants.LOGFILE_OFFSET_SHIFT)
    engine.readChunk(decompressBuffer, hash, pageId) match {
      case c:Raw => into.put(decrypt(c, DedupServerInstance.ddlCryptMap.getOrElse(ofileName, "")).payload)
      case c:Compressed => decompressBody(into, c, DedupServerInstance.ddlCryptMap.getOrElse(ofileName, ""))
      // Data chunks are copied without any key lookup.
      case c:Data => into.put(dataChunkGet(c))
      case x => throw new IllegalChunkTypeException(ctype(x))
    }
  }
}
