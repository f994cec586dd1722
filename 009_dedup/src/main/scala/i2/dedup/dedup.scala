/*
 * Type aliases: Int page identifiers and Long chunk references.
 */
package i2

package object dedup {
  type PageId = Int
  type ChunkRef = Long
}
