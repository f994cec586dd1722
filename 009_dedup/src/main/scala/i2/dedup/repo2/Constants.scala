package i2.dedup.repo2

/**
 * Layout of the data files (`%019d.ddl`): a HDR_SIZE header region holding the file's chunk
 * directory, the ddl version and the password hash, then pages of chunks. A repository offset is
 * `logfileId << LOGFILE_OFFSET_SHIFT | offsetInFile`.
 */
object Constants {
  /** A data file may grow to 2 GiB, so the offset inside it takes 31 bits. */
  val LOGFILE_OFFSET_SHIFT: Int = 32
  val LOGFILE_OFFSET_MASK: Long = (1L << LOGFILE_OFFSET_SHIFT) - 1

  /** Data starts here; below it the header chunk, the version bytes and the password hash. */
  val HDR_SIZE: Int = 131072

  /** Hex SHA-1 of the repository password, as `Encryption.getHash` gives it. */
  val PSWD_HASH_SIZE: Int = 40

  val DDL_VERSION_MAJ: Byte = 2
  val DDL_VERSION_MIN: Byte = 0

  /** Pages per data file: its chunk directory (27 + 33 + 37 per page) must fit the header region. */
  val LOGFILE_CAPACITY: Int = 2048

  val ZERO_LEADID: Array[Byte] = new Array[Byte](20)

  /** Largest chunk payload, and largest data a chunk holds. */
  val MAX_CHUNK_SIZE: Int = 65536

  /** Bytes of chunk data a replication request carries at most. */
  val REPLICATION_BUFFER: Int = 4 * 1024 * 1024
}
