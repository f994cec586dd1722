package i2.dedup.streaming.repository

import java.io.IOException
import java.nio.ByteBuffer
import java.nio.channels.FileChannel
import java.nio.file._

import com.twitter.scrooge.CompactThriftSerializer
import i2.dedup.streaming.thrift.{PageHashHeader, PageHashParams}
import i2.dedup.util.Logging

/**
 * Entry points for persisting a page-hash index: one header plus a list of byte buffers, kept in a
 * single file.
 */
private[streaming] object PageHashDb extends Logging {
  /**
   * Returns the stored header only when its params equal the current ones; the caller's buffers
   * are then filled from the file. Any mismatch, unreadable header or exception yields None, which
   * callers treat as a need to rebuild.
   */
  def load(filename: Path, params: PageHashParams, db: Seq[ByteBuffer]): Option[PageHashHeader] = {
    try {
      val f = new PageHashDbFile(filename)

      try {
        f.readHeader match {
          case Some(hdr) =>
            if (hdr.params == params) {
              f.readDb(db)
              Some(hdr)
            } else {
              logger.info("!!! Stored parameters and current configuration do not match. Enforcing an index re-build.")
              None
            }

          case None =>
            None
        }

      } finally {
        f.close()
      }
    } catch {
      // A failure inside readDb also lands here, so some buffers may already be partly filled when
      // None is returned.
      case e: Throwable =>
        // TODO: be more specific on the caught exceptions
        logger.info("Failed to read header: " + e, e)
        None
    }
  }

  // Writes 'db' to filename using tmpFilename as a temporary file
  // During the write procedure, throttle(bytes) is called
  // at the end, the tmpFilename is /atomically/ moved into 'filename'
  def replace(filename: Path, tmpFilename: Path, header: PageHashHeader,
              db: Seq[ByteBuffer], throttle: Int => Unit) {
    // The temporary file is filled completely and forced to disk before the move, so the target
    // path switches in one step to a finished file.
    val f = new PageHashDbFile(tmpFilename)

    try {
      f.writeDb(db, throttle)
      f.writeHeader(header)
      f.flush()
    } finally {
      f.close()
    }

    // With ATOMIC_MOVE the move throws, rather than copying, where the file system cannot rename
    // atomically.
    Files.move(tmpFilename, filename, StandardCopyOption.ATOMIC_MOVE, StandardCopyOption.REPLACE_EXISTING)
  }
}

private object PageHashDbFile extends CompactThriftSerializer[PageHashHeader] {
  override val codec = PageHashHeader
  /**
   * Bytes reserved at the start of the file for the header; buffer data always starts at this
   * offset.
   */
  private val HDR_SIZE = 4096
}

private final class PageHashDbFile(filename: Path) {
  /**
   * Opened on first use; CREATE means a missing file is created empty, and reading its header then
   * gives None.
   */
  private[this] lazy val os = FileChannel.open(filename, StandardOpenOption.CREATE, StandardOpenOption.READ, StandardOpenOption.WRITE)

  def writeHeader(hdr: PageHashHeader) {
    val buf = ByteBuffer.wrap(PageHashDbFile.toBytes(hdr))
    // An encoded header larger than the reserved area would overwrite buffer data, so it is
    // rejected.
    if (buf.remaining() > PageHashDbFile.HDR_SIZE)
      throw new RuntimeException("Header too big")
    os.write(buf, 0)
  }

  def close() {
    if (os.isOpen) os.close()

  }

  def flush() {
    os.force(false)
  }

  def readHeader: Option[PageHashHeader] = {
    val buf = ByteBuffer.allocate(PageHashDbFile.HDR_SIZE)
    try {
      os.read(buf, 0)
      buf.flip()
      // The whole 4096-byte area is handed to the decoder; any decode or read failure becomes
      // None.
      val h = PageHashDbFile.fromBytes(buf.array())
      Some(h)
    } catch {
      case _: Throwable => None
    }
  }

  // Buffers are stored back to back, right after the fixed-size header area
  def writeDb(buffers: Seq[ByteBuffer], writeThrottle: (Int) => Unit) {
    // Two buffers of 1000 and 500 bytes land at offsets 4096 and 5096.
    var offset: Long = PageHashDbFile.HDR_SIZE

    buffers.foreach {
      buf =>
        val expected = buf.remaining()
        assert(expected > 0, "writeDb: empty buffer given!")
        val written = os.write(buf, offset)

        if (written != expected)
          throw new IOException("Failed to write Index. Only %d / %d written.".format(written, expected))

        offset += written
        writeThrottle(expected)
    }
  }

  def readDb(buffers: Seq[ByteBuffer]) {
    var offset: Long = PageHashDbFile.HDR_SIZE

    buffers.foreach {
      b =>
        val expected = b.remaining()
        // Each buffer's remaining size decides how much is read. A short read, for example from a
        // truncated file, aborts the load.
        val read = os.read(b, offset)
        if (read != expected)
          throw new IOException("Failed to read index. Only %d / %d read.".format(read, expected))

        offset += read
    }
  }
}
