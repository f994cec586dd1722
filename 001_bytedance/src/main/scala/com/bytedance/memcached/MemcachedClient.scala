/*
 * Wraps a Finagle memcached client in blocking and callback-style get, multi-get and set calls
 * that hand back raw byte arrays. One client is built per instance from the inherited builder and
 * shared by all calls. Blocking calls wrap Await in a Try, and callback calls route the future's
 * outcome into a Try. The companion reads hosts for a cluster from a config file.
 */
package com.bytedance.memcached

import com.bytedance.common._
import com.bytedance.conf.{ClusterCategory, Conf}
import com.twitter.finagle.memcached.Client
import com.twitter.finagle.memcached.protocol.text.Memcached
import com.twitter.util.{Await, Time}

import scala.util.{Failure, Success, Try}

class MemcachedClient(
  val hosts: String,
  val concurrency: Int,
  val workerCount: Int,
  val requestTimeout: Long,
  val connectTimeout: Long
) extends Serializable with BytesUtil with BDClient {
  override def name: String = "mc"

  override def defaultValueSize: Int = 1048576

  /**
   * Built once at construction: the memcached stack is layered onto the inherited builder, and its
   * factory is wrapped before reaching the Finagle Client.
   */
  private val client = {
    val builder = getBuilder.stack(Memcached())
    val factory = builder.buildFactory()
    val svc = new PersistentService(factory)
    Client(svc)
  }

  // blocking get
  def get(key: String): Try[Option[Array[Byte]]] = {
    val future = client.get(key)
    // Await.result with no timeout blocks until the future settles; an error becomes Failure, and
    // a miss becomes Success(None).
    Try(Await.result(future).map(_.array()))
  }

  // nonblocking get
  def getWithCallback(key: String)(callback: Try[Option[Array[Byte]]] => Unit) = {
    client.get(key).onSuccess {
      bufferOption =>
        callback(Success(
          bufferOption.map(buf => buf.array())
        ))
    }.onFailure {
      case t =>
        callback(Failure(t))
    }
  }

  // blocking mget
  def mget(keys: Iterable[String]): Try[Map[String, Array[Byte]]] = {
    val future = client.get(keys)
    // Keys that miss are absent from the returned map.
    Try(Await.result(future).mapValues(_.array()))
  }

  // unblocking mget
  def mgetWithCallback(keys: Iterable[String])
             (callback: Try[Map[String, Array[Byte]]] => Unit) = {
    client.get(keys).onSuccess { resMap =>
      callback(Success(
        resMap.mapValues(_.array())
      ))
    }.onFailure(t => callback(Failure(t)))
  }

  // set
  def set(key: String, value: Array[Byte], expiredTimeout: Option[Long] = None): Try[Unit] = {
    // Values over 1048576 bytes (1 MiB) fail before any network call, as a 2,000,000-byte array
    // would.
    if (value.length > defaultValueSize) {
      genValueSizeFailure(value.length)
    } else {
      val expiry = expiredTimeout match {
        // Expiry is absolute: a timeout of 5000 means five seconds of wall-clock time from now,
        // and None uses Time.Top.
        case Some(timeout) => Time.fromMilliseconds(System.currentTimeMillis() + timeout)
        case None => Time.Top
      }
      // Flags are always written as 0.
      val future = client.set(key, 0, expiry, bytes2ChannelBuffer(value))
      Try(Await.result(future))
    }
  }

  // set with callback
  def setWithCallback(key: String, value: Array[Byte], expiredTimeout: Option[Long] = None)
                     (callback: Try[Unit] => Unit) = {
    if (value.length > defaultValueSize) {
      callback(genValueSizeFailure(value.length))
    } else {
      val expiry = expiredTimeout match {
        case Some(timeout) => Time.fromMilliseconds(System.currentTimeMillis() + timeout)
        case None => Time.Top
      }
      client.set(key, 0, expiry, bytes2ChannelBuffer(value)).onSuccess {
        _ =>
          callback(Success(Unit))
      }.onFailure { t =>
        callback(Failure(t))
      }
    }
  }
}

object MemcachedClient {
  def apply(): MemcachedClient = new MemcachedClient(
    "localhost:11211",
    100,
    10,
    250L,
    100L
  )

  def apply(cluster: String, timeout: Long = 100L) = {
    val conf = new Conf("/opt/tiger/ss_conf/ss/memcache.conf")
    // The filter turns an empty host string into None, so a blank entry falls back to localhost,
    // and that fallback uses 250 rather than the caller's timeout.
    conf.getServerHosts(cluster, ClusterCategory.memcache).filter(_.length > 0) match {
      case Some(hosts) => new MemcachedClient(
        hosts,
        100,
        10,
        timeout,
        100L
      )
      case None => new MemcachedClient(
        "localhost:11211",
        100,
        10,
        250L,
        100L
      )
    }
  }
}
