/*
 * Errors of the repository: DataException and its subclasses mark bytes that are no valid chunk,
 * CorruptionException adds the repository offset to a cause, and the others report data files or
 * writes that failed.
 */
package i2.dedup.repo2

import java.io.IOException
import java.nio.file.{FileSystemException, NoSuchFileException}

/** Bytes of a data file that don't form a valid chunk. */
class DataException(msg: String) extends RuntimeException(msg)

/**
 * DefaultFormatter.parse throws it when a header's bytesOnPage is negative or exceeds the bytes
 * after the header.
 */
class IllegalChunkSizeException(val len: Int) extends DataException(s"Illegal chunk size $len")

class IllegalChunkTypeException(val ctype: Byte) extends DataException(s"Illegal chunk type $ctype")

class IllegalMagicException(msg: String) extends DataException(msg)

/** A data exception at a repository offset. */
class CorruptionException(val offset: Long, cause: Throwable)
  extends RuntimeException(s"Corrupt data at offset $offset: ${cause.getMessage}", cause)

class DataFileNotFoundException(file: String, other: String, reason: String)
  extends NoSuchFileException(file, other, reason)

class DataFileNotReadableException(file: String, reason: String) extends FileSystemException(file, null, reason)

class IncompleteWriteException(msg: String) extends IOException(msg)
