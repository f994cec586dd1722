/*
 * Exposes a KvStore as Future-returning commands; each passes its name and arguments to
 * CommandTracer, then runs the store call inside the Future, so a store error fails that Future.
 */
package i2.dedup.streaming

import java.nio.ByteBuffer
import com.twitter.util.Future
import i2.dedup.streaming.thrift.{KvGetResult, KvListResult}

trait KvServerInterface {
  def kvs: KvStore

  def kvSet1(key: String, value: ByteBuffer): Future[Unit] = Future {
    CommandTracer("kvSet1", "key", key, "value", value)
    kvs.set(key, value)
  }

  def kvGet(key: String): Future[KvGetResult] = Future {
    CommandTracer("kvGet", "key", key)
    KvGetResult(kvs.get(key))
  }

  def kvClear(key: String): Future[KvGetResult] = Future {
    CommandTracer("kvClear", "key", key)
    KvGetResult(kvs.clear(key))
  }

  def kvListAll(): Future[KvListResult] = Future {
    CommandTracer("kvListAll")
    // The listing is wrapped in Some even when the store is empty.
    KvListResult(Some(kvs.all()))
  }
}
