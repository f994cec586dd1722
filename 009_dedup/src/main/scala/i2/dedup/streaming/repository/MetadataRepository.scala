package i2.dedup.streaming.repository

import java.nio.ByteBuffer

import i2.dedup.streaming.thrift.{DedupImageHeader, ObjectMetadata}

/**
 * Object headers are keyed by string id. MetadataCache wraps one and calls it before changing its
 * own map.
 */
trait MetadataRepository {
  /** List object by ids */
  def listObjectIds: Set[String]

  /** Check whether object exists */
  def existsObject(id: String): Boolean

  /** Get object or return exception */
  def getObject(id: String): DedupImageHeader

  /** Update object or create if missing */
  def updateObject(id: String, hdr: DedupImageHeader): Unit

  /** Update only one key in kv dict */
  def updateObjectKv(id: String, key: String, value: ByteBuffer): DedupImageHeader

  /** Delete object if exists */
  def deleteObject(id: String, objStats: ObjectMetadata = null): Unit
}
