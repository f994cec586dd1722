package i2.dedup.repo2.fs

import i2.dedup.repo2._
import i2.dedup.util.Logging
import java.io.IOException
import java.nio._
import java.nio.channels._
import java.nio.file._

object ReadonlyDataFile {
	
	@throws(classOf[DataFileNotFoundException])
	private def open(path: Path): FileChannel = try {
		FileChannel open (path, StandardOpenOption.READ)
	}
	catch {
		case exn: NoSuchFileException =>
			// Only a missing file is translated, keeping both file names and the message; other
			// IOExceptions from open propagate unchanged.
			throw new DataFileNotFoundException(exn.getFile, exn.getOtherFile, exn.getMessage)
	}
}

/** Read-only view of datafile. */
final class ReadonlyDataFile(buffer: ByteBuffer, dirBuffer: ByteBuffer, path: Path) extends Logging {
	import ReadonlyDataFile.open
	logger.trace("Opening file {}.", path)
	private[this] val channel = open(path)
	// Empty buffer and bufferOffset -1 make needsBufferFill true on the first read, so nothing is
	// parsed before a fill.
	buffer.position(0).limit(0)
	/** Variable for temp storage to avoid excessive allocations. */
	private[this] val hashBuffer = new Array[Byte](20)
	private[this] var bufferOffset: Long = -1l
	
	/** Provides the DataFileDirectory from the first data page. */
	def pageDirectory: ChunkDir = ofdir
	
	/** Flushes pending changes (if any) and closes the file. */
	def close(): Unit = {
		if (channel.isOpen) flush()
		channel.close()
	}
	
	/** Blocks until changes to file are commited to disk (or memory-mapped device). */
	def flush(): Unit = channel.force(false)
	
	/** Reading a chunk at specified offset.
	  *
	  * @param offset - absolute offset inside file.
	  * @param cb - callback, that is provided with instance of the chunk.
	  */
	def read[A](offset: Long, trueOffset: Long = 0l)(cb: Chunk.Type => A): A = {
		if (needsBufferFill(offset, trueOffset)) {
			fillBuffer(offset)
			// A second miss after refilling means the chunk runs past the end of file or past the
			// buffer.
			if (needsBufferFill(offset, trueOffset)) throw new DataException("")
		}
		// A read-only duplicate keeps parsing and the callback from moving the shared buffer's
		// position or limit.
		val b = buffer.asReadOnlyBuffer()
		b.position((offset - bufferOffset).toInt)
		cb(DefaultFormatter parse (b, hashBuffer))
	}
	
	/** Enumerates chunks in this file, passing them to cb along with the offsets.
	  *
	  * @param startOffset - offset of the first chunk in file.
	  * @param cb - function, that will be getting chunks along with their offsets.
	  */
	def enumerate(startOffset: Long, maxOffset: Long = Long.MaxValue)
	             (cb: (Long, Chunk.Type) => Unit): Unit = {
		val buffer = ByteBuffer allocate (1 << 17)
		// Bounded by the file size so enumeration stops at end of file.
		val max = maxOffset min channel.size()
		
		enumerateAll(startOffset, max, buffer, cb)
	}
	
	@annotation.tailrec
	final private[this] def enumerateAll(offset: Long, maxOffset: Long, b: ByteBuffer, cb: (Long, Chunk.Type) => Unit): Unit = {
		if (channel.isOpen && offset < maxOffset) {
			val rawSize = read(offset) { chunk =>
				val rawSize = DefaultFormatter rawChunkSize chunk.bytesOnPage
				cb(offset, chunk)
				rawSize
			}
			enumerateAll(offset + rawSize, maxOffset, b, cb)
		}
	}
	
	type RepairCallback = Either[(Long, Int, Throwable), (Long, Chunk.Type)] => Unit
	
	/** Enumerates all chunks int the file, so that corruption in one chunk does not prevent from reading others.
	  */
	def repairEnumerate(cb: RepairCallback): Unit =
		repairEnumerate(Constants.HDR_SIZE, cb)
	
	/** Enumerates chunks in the file, handling possible failures.
	  * Bad blocks, as well as good ones are passed to cb.
	  * Caller may decide to abort enumeration by throwing an exception from cb.
	  *
	  * @param offset starting point for enumeration
	  * @param cb callback to get events
	  */
	@annotation.tailrec
	final private[this] def repairEnumerate(offset: Long, cb: RepairCallback): Unit = {
		assert(channel.isOpen)
		
		if (offset < channel.size()) {
			val skip = tryReadChunk(offset, cb)
			// A skip is always measured inside the buffered bytes.
			assert(skip <= buffer.remaining(), s"Going to skip $skip more bytes then buffer remaining ${buffer.remaining()}")
			repairEnumerate(offset + skip, cb)
		}
	}
	
	private[this] def tryReadChunk(offset: Long, cb: RepairCallback): Int = try {
		if (needsBufferFill(offset)) fillBuffer(offset)
		read(offset) { chunk =>
			// A payload whose unpacked size differs from the declared size is reported as a bad
			// block instead of a good chunk.
			condAssertChecksum(chunk)
			val rawSize = DefaultFormatter rawChunkSize chunk.bytesOnPage
			cb(scala.Right((offset, chunk)))
			rawSize
		}
	}
	catch {
		case exn: DataException =>
			assert(offset < bufferOffset + buffer.remaining())
			val relOffset: Int = (offset - bufferOffset).toInt
			val b = buffer.asReadOnlyBuffer()
			b position (relOffset + 1)
			// Scanning starts one byte past the failed offset and skip is at least 1, so
			// enumeration always advances.
			val skip = 1 + DefaultFormatter.findPossibleChunkStart(b)
			cb(scala.Left((offset, skip, exn)))
			skip
	}
	
	private[this] def condAssertChecksum(chunk: Chunk.Type): Unit = chunk match {
		case p: Chunk.Compressed =>
			val raw = Chunk.decompress(p, ofileKey)
			if (p.bytesInData != raw.bytesInData)
				throw new DataException("Decompressed size is " + raw.bytesInData + ", expected " + p.bytesInData)
		case e: Chunk.Data =>
			val raw = Chunk.dataChunkGet(e)
			if (e.bytesInData != raw.remaining())
				throw new DataException("Decrypt and decompressed size is " + raw.remaining() + ", expected " + e.bytesInData)
		case _: Chunk.Raw | _: Chunk.Page | _: Chunk.Refs =>
	}
	
	private[this] lazy val ofdir = readDir()
	
	private[this] lazy val ofileKey = ""
	
	private[this] def readDir(): ChunkDir { val length: Int; val pageId: Long; val leadId: Array[Byte]; val flags: Byte } = {
		read(0) {
			case Chunk.Page(body, _) =>
				// dirBuffer is reused, so it is cleared before the copy and flipped so chunkDir
				// reads from its start.
				dirBuffer.clear()
				dirBuffer.put(body).flip()
				DefaultFormatter chunkDir dirBuffer
			
			// Offset 0 must hold a Page chunk.
			case c => throw new IllegalChunkTypeException(Chunk.ctype(c))
		}
	}
	
	private[this] def needsBufferFill(offset: Long, trueOffset: Long = 0l): Boolean = {
		offset < bufferOffset ||
		offset > (bufferOffset + buffer.remaining() - 6) || {
			val relative = (offset - bufferOffset).toInt
			val length = buffer getInt (relative + 2)
			val chunkSize = DefaultFormatter rawChunkSize length
			// A negative length or a chunk larger than the whole buffer can never fit, so
			// refilling would not help.
			if (length < 0 || chunkSize > buffer.capacity()) {
				logger error s"Illegal chunksize detected. [trueOffset=$trueOffset] ddl=${path.getFileName} offset=%d bufferOffset=%d chunkSize=%d".format(offset, bufferOffset, chunkSize)
				throw new IllegalChunkSizeException(length)
			}
			relative + chunkSize > buffer.remaining()
		}
	}
	
	private[this] def fillBuffer(offset: Long): Unit = {
		val readOffset = (offset & ~4096L)
		buffer.clear()
		try channel read (buffer, readOffset)
		catch {
			case exn: IOException =>
				logger.error("ReadonlyDataFile::fillBuffer", exn)
				throw new DataFileNotReadableException(path.toString, exn.getMessage)
		}
		// Near end of file fewer bytes may be read; after the flip, remaining counts only those.
		buffer.flip()
		bufferOffset = readOffset
	}
}
