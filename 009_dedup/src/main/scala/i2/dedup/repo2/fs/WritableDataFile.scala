/*
 * Builds a new append-only data file. It creates the file fresh, reserves a header region of
 * HDR_SIZE bytes, and appends page records (block plus body) after that region. `_position` tracks
 * the logical end of the data, and each record's offset is registered with the ChunkDirFormatter.
 * Every append is read back and validated; if validation fails, the page is rewritten from
 * `bodyCopy`. `finish` writes the formatter's header at offset 0 and closes the channel, so the
 * instance cannot be used afterwards. `repairHeader` rewrites the same header layout on an
 * existing file.
 */
package i2.dedup.repo2.fs

import java.io.IOException
import java.nio.ByteBuffer
import java.nio.channels.FileChannel
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.StandardOpenOption._

import i2.dedup.repo2.Constants._
import i2.dedup.repo2._
import i2.dedup.util.Logging

final class WritableDataFile(ofdir: ChunkDirFormatter, path: Path) extends Logging {
  import GeneralEventer._
  import WritableDataFile._
  
  // This check raises a specific exception before `open`. CREATE_NEW in OpenOptions would also
  // refuse an existing file.
  if(Files.exists(path))
    throw new ObjectFileExists(path.toAbsolutePath.toString)
  
  private[this] val channel = FileChannel.open(path, OpenOptions:_*)
  
  /**
   * Logical end of the data. It starts right after the header and only advances once an append has
   * been accepted.
   */
  private[this] var _position = HDR_SIZE.toLong
  
  channel.position(_position)

  /**
   * Reads the last PSWD_HASH_SIZE bytes of the header region with a positional read. Errors are
   * only logged, so the result may be partly or wholly left as zero bytes. The channel position is
   * restored afterwards.
   */
  def getDdlPasswordHash(): Array[Byte] = {
    val channelPosition = channel.position
    val pswdHash = new Array[Byte](PSWD_HASH_SIZE)
    val buf = ByteBuffer.wrap(pswdHash)    
    try {
      if(channelPosition >= HDR_SIZE) {
        channel.read(buf, HDR_SIZE - PSWD_HASH_SIZE)
      }
    } catch {
      case e: Throwable => logger.info(s"getDdlPasswordHash() error: ", e)
    }

    channel.position(channelPosition)
    buf.array()
  }
  
  /**
   * With MAX_SIZE of 2,147,483,648, a `_position` of 2,147,483,000 plus 700 bytes gives
   * 2,147,483,700, so the result is false. The formatter must also accept another entry.
   */
  def canAppend(bytes: Int) = _position + bytes <= MAX_SIZE && ofdir.canAppend
  
  def position = _position
  
  /**
   * Header layout: the formatter header starts at offset 0, the two DDL version bytes sit just
   * before the hash, and the hash fills the final PSWD_HASH_SIZE bytes of the header region.
   * Returns the logical length and publishes DataFilePersisted.
   */
  def finish(pswdHash: Array[Byte]) = {
    val (_, header) = ofdir.finish(0L, ZERO_LEADID)
    
    assert(header.remaining <= HDR_SIZE)
    
    channel.write(header, 0L)
    channel.force(false)

    val bufDdlVer = ByteBuffer
      .allocate(2)
      .put(DDL_VERSION_MAJ)
      .put(DDL_VERSION_MIN)
      .flip()

    channel.write(bufDdlVer, HDR_SIZE - PSWD_HASH_SIZE - 2)    

    val buf = ByteBuffer.wrap(pswdHash)
    channel.write(buf, HDR_SIZE - PSWD_HASH_SIZE)

    val pos = channel.position
    channel.force(false)
    channel.close()
    
    logger.info(s"finish(pswdHash): ${path} last position: ${pos}"
      + s" calculated position: ${position}")

    publishEvent(DataFilePersisted(path))
    
    _position
  }

  /**
   * Same as the hashed variant, but writes neither version bytes nor a hash and publishes no
   * event.
   */
  def finish() = {
    val (_, header) = ofdir.finish(0L, ZERO_LEADID)
    assert(header.remaining <= HDR_SIZE)
    channel.write(header, 0L)
    
    val pos = channel.position
    channel.force(false)
    channel.close()
    
    logger.info(s"finish(pswdHash): ${path} last position: ${pos}"
      + s" calculated position: ${position}")
    
    _position
  }

  /**
   * True only while no record has been appended.
   */
  def canTruncate: Boolean = _position == HDR_SIZE
  
  def truncate() = {
    if(!canTruncate)
      throw new RuntimeException("truncate() called on non-empty object file")
    
    // Drops any bytes written past the header. Forcing with metadata makes the new size durable.
    channel.truncate(HDR_SIZE)
    channel.position(HDR_SIZE)
    val flushMetadata = true
    channel.force(flushMetadata)
    
    if(channel.position() != HDR_SIZE)
      throw new IOException("Failed to flush object file")
    
    _position = HDR_SIZE
  }
  
  /**
   * Returns the offset where the record starts. For example, with `_position` 10,000, a 16-byte
   * block and a 4,080-byte body, the result is 10,000 and the next record starts at 14,096.
   */
  def append(hash: Array[Byte], pageId: PageId, ctype: ChunkType.Type, block: ByteBuffer, body: ByteBuffer,
             bodyCopy: ByteBuffer = ByteBuffer.allocate(0)) = {
    val result = _position
    val thisSize = block.remaining + body.remaining
    
    if( ! canAppend(thisSize))
      throw new RuntimeException(s"append(pageId: ${pageId}) called on full object file")
    
    // NOTE: body is changed after this call!
    channel.write(Array(block.duplicate(), body))

    // A gathering write may be partial. Truncating back to `_position` removes the fragment so the
    // file ends on a record boundary.
    if (channel.position() != _position + thisSize) {
      channel.truncate(_position)
      throw new IncompleteWriteException(
        "Incomplete write. Expected position to be %d but is in fact %d. pageId: %d"
          .format(_position + thisSize, channel.position(), pageId))
    } else try {
      var lastWrittenPage = ByteBuffer.allocate(thisSize)
      // Reads the record back from disk at its offset. If `validatePageBody` throws, control falls
      // to the generic Throwable case below. A short read is only logged, and the record is still
      // kept.
      val bytesReaded = channel.read(lastWrittenPage, _position)

      if (thisSize == bytesReaded) {
        val chunksValidated = DefaultFormatter.validatePageBody(lastWrittenPage, pageId)
        logger.debug(s"append(pageId: ${pageId}): Page ${pageId} successfully validated " +
          s"${chunksValidated - 1} chunks")
      } else {
        logger.error(s"append(pageId: ${pageId}): Readed ${bytesReaded} bytes, expected ${thisSize} to be read")        
      }
      channel.force(false)
    } catch {
      // I/O failures during read-back are logged and swallowed, so the record is still registered.
      case readBackIoFailure @ (
        _:IllegalArgumentException |
        _:java.nio.channels.NonWritableChannelException |
        _:java.nio.channels.ClosedChannelException |
        _:java.nio.channels.AsynchronousCloseException |
        _:java.nio.channels.ClosedByInterruptException |
        _:IOException) => {
          logger.error(s"append(pageId: ${pageId}): ${readBackIoFailure.getMessage}")
        }
      case e: Throwable => {
        // Validation of the written page failed: check the copy and rewrite the page from it
        logger.error(s"append(pageId: ${pageId}): ${e.getMessage}")
        
        logger.info(s"append(pageId: ${pageId}): perform additional page body check")
        try {
          // `bodyCopy` is validated first. If it is bad too, the record is removed and the error
          // propagates.
          val chunksValidated = DefaultFormatter.validatePageBody(bodyCopy, pageId)
          logger.debug(s"append(pageId: ${pageId}): Page ${pageId} (bodyCopy data) " +
            s"successfully validated ${chunksValidated} chunks")
        } catch {
          case e: Throwable => {
            channel.truncate(_position)
            logger.error(s"append(pageId: ${pageId}): ${e.getMessage}")
            throw e
          }
        }
        
        // Truncating also moves the channel position back to `_position` when it lies beyond it,
        // so the rewrite lands at the record's offset.
        channel.truncate(_position)      
        
        // NOTE: body is changed after this call!
        channel.write(Array(block.duplicate(), bodyCopy))

        if (channel.position() != _position + thisSize) {
          channel.truncate(_position)
          throw new IncompleteWriteException(
            "Incomplete write. Expected position to be %d but is in fact %d. pageId: %d"
              .format(_position + thisSize, channel.position(), pageId))
        }

        try {
          var lastWrittenPage = ByteBuffer.allocate(thisSize)
          val bytesReaded = channel.read(lastWrittenPage, _position)
          if (thisSize == bytesReaded) {
            val chunksValidated = DefaultFormatter.validatePageBody(lastWrittenPage, pageId)
            logger.debug(s"append(pageId: ${pageId}): Page ${pageId} successfully validated " +
              s"${chunksValidated - 1} chunks")
          } else {
            logger.error(s"append(pageId: ${pageId}): Readed ${bytesReaded} bytes," +
              s" expected ${thisSize} to be read")
          }
          channel.force(false)
        } catch {
          case readBackIoFailure @ (
            _:IllegalArgumentException |
            _:java.nio.channels.NonWritableChannelException |
            _:java.nio.channels.ClosedChannelException |
            _:java.nio.channels.AsynchronousCloseException |
            _:java.nio.channels.ClosedByInterruptException |
            _:IOException) => {
              logger.error(s"append(pageId: ${pageId}): ${readBackIoFailure.getMessage}")
            }
          case e: Throwable => {
            channel.truncate(_position)
            logger.error(s"append(pageId: ${pageId}): ${e.getMessage}")
            throw e
          }
        }
      }
    }

    // Registration happens only after the record has been written and either validated or its
    // read-back failure logged.
    ofdir.append(hash, pageId, _position, ctype)
    _position += thisSize
    
    result
  }
}

object WritableDataFile {
  // 2 GiB
  private val MAX_SIZE = Int.MaxValue.toLong + 1

  /**
   * Writes the same layout as `finish(pswdHash)` to an existing file. The channel is closed in any
   * case, but the event is published only if no write threw.
   */
  def repairHeader(path: Path, header: ByteBuffer, pswdHash: Array[Byte]): Unit = {
    val channel = FileChannel.open(path, WRITE)
    try {
      channel.write(header, 0L)
      channel.force(false)

      val bufDdlVer = ByteBuffer
        .allocate(2)
        .put(DDL_VERSION_MAJ)
        .put(DDL_VERSION_MIN)
        .flip()

      channel.write(bufDdlVer, HDR_SIZE - PSWD_HASH_SIZE - 2)

      val buf = ByteBuffer.wrap(pswdHash)
      channel.write(buf, HDR_SIZE - PSWD_HASH_SIZE)

      channel.force(false)
    } finally channel.close()
    GeneralEventer.publishEvent(GeneralEventer.DataFilePersisted(path, None, true))
  }

  class ObjectFileExists(path: String) extends IOException(s"Data File already exists: ${path}")
  
  /**
   * SYNC makes every write reach storage before returning; CREATE_NEW refuses existing files.
   */
  final lazy val OpenOptions = Seq(READ, WRITE, CREATE_NEW, SYNC)
}
