package i2.dedup.streaming

import com.twitter.util.Future
import java.nio.ByteBuffer

import i2.dedup.streaming.thrift.KvGetResult
import i2.dedup.streaming.thrift.KvListResult
import i2.dedup.streaming.repository.MetadataRepository

/** Object key-value store interface for a DedupServer.
  * Essentially a comprehensive key-value store for every object.
  * Support basic get/put calls to key-values, and one call to list all keys for a given specific object.
  */
trait ObjectKvStore {
  type KvMap = Map[String, ByteBuffer]

  def getObjectKey(oid: String, key: String): Option[ByteBuffer]
  def putObjectKey(oid: String, key: String, value: ByteBuffer): Unit

  def listAllObjectKeys(oid: String): Option[KvMap]
}

/** Implements ObjectKvStore interface by querying the repository. */
trait RepositoryObjectKvStore extends ObjectKvStore {

  // This self-type means the trait can only be mixed into a MetadataRepository, which supplies
  // getObject and updateObjectKv.
  _: MetadataRepository =>

  override def getObjectKey(oid: String, key: String): Option[ByteBuffer] = {
    // Returns None both when the object has no key-value map and when the key is absent, so
    // callers cannot tell these cases apart.
    getObject(oid).stat.kvs.flatMap { kvs =>
      kvs.get(key)
    }
  }

  override def putObjectKey(oid: String, key: String, value: ByteBuffer): Unit = {
    updateObjectKv(oid, key, value)
  }

  override def listAllObjectKeys(oid: String): Option[KvMap] = {
    // None means the object has no map at all, which is distinct from Some of an empty map.
    getObject(oid).stat.kvs.map { x => x.toMap }
  }
}

/** Interface to serve object key-value pairs. */
trait ObjectKvServerInterface {

  def oks: ObjectKvStore

  def objectKvSet1(oid: String, key: String, value: ByteBuffer): Future[Unit] = {
    // Future.apply runs the body at once on the calling thread and turns a thrown exception into a
    // failed Future.
    Future { oks.putObjectKey(oid, key, value) }
  }

  def objectKvGet(oid: String, key: String): Future[KvGetResult] = {
    Future { KvGetResult(oks.getObjectKey(oid, key)) }
  }

  def objectKvListAll(oid: String): Future[KvListResult] = {
    Future { KvListResult(oks.listAllObjectKeys(oid)) }
  }
}
