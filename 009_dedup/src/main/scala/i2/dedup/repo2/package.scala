package i2.dedup

package object repo2 {
  /** Page numbers of the repository; -1 stands for none. */
  type PageId = Long
  /** A main-index value: `pageOffset << 12 | entryIndex`. */
  type PageReference = Long
  /** A 20-byte SHA-1 of a chunk. */
  type ChunkHash = Array[Byte]
}
