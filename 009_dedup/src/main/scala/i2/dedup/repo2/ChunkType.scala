package i2.dedup.repo2

/** The type byte of a chunk header. */
object ChunkType {
  type Type = Byte

  /** A page directory, or the chunk directory of a data file's header. */
  val Page: Type = 1
  /** A node of an object's hash tree: a chunk directory. */
  val Refs: Type = 2
  /** Data as is (encrypted when the header says so). */
  val Raw: Type = 3
  /** Deflated data (encrypted when the header says so). */
  val Compressed: Type = 4
  /** Deflated data encrypted with the repository password. */
  val Data: Type = 5
}
