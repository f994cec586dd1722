package com.bytedance.springdb

/**
  * Springdb 客户端
  */

import com.bytedance.common.{BDClient, BytesUtil, PersistentService}
import com.bytedance.conf.{ClusterCategory, Conf}
import com.twitter.finagle.redis.Client
import com.twitter.finagle.redis.Redis
import com.twitter.util.{Await, Future}
import org.jboss.netty.buffer.ChannelBuffer

import scala.util.{Failure, Success, Try}

/**
  * 客户端构造方法
  * @param hosts 服务器地址="ip1:port1, ip2:port2, ..., ipn:portn"
  * @param table 使用的表名
  * @param concurrency 单机读写springdb的并行度
  * @param workerCount 发送请求或者接收并处理请求的线程数
  */
class SpringdbClient(
    val hosts: String,
    val table: String,
    val concurrency: Int,
    val workerCount: Int,
    val requestTimeout: Long,
    val connectTimeout: Long
) extends Serializable with BytesUtil with BDClient {
  private val client: Client = {
    val builder = getBuilder
      .stack(new Redis())
    val factory = builder.buildFactory()
    val svc = new PersistentService(factory)
    Client(svc)
  }

  override def name: String = "springdb"
  /**
   * 5 * 1024 * 1024 = 5242880 bytes, the largest value the set methods will send.
   */
  override def defaultValueSize: Int = 5 * 1024 * 1024

  /**
    * 转化为db实际存储的key
    *
    * 转化规则: 如果没有设置表名, 即table为空字符串, 则key' = key; 否则key' = "[" + table_name + "]" + key
    * @param key 用户指定的key
    * @return 数据库存储的key'
    */
  def getRealKey(key:String):String = if (table.length > 0) "[" + table + "]" + key else key

  /* Non-Transaction interfaces */

  /**
    * 从springdb中获取key对应的数据
    * @param key 键
    * @return 返回值: Success(Some(value: Array\[Byte\]))表示查找成功; Success(None)表示key不存在; Failure(exception)表示查找失败
    */
  def get(key: String): Try[Option[Array[Byte]]] = {
    val future = client.get(string2ChannleBuffer(getRealKey(key)))
    // Await.result blocks with no timeout here and throws on a failed future, which Try turns into
    // Failure. A missing key stays Success(None).
    Try(Await.result(future).map(_.array()))
  }

  /**
    * 异步从springdb获取key对应的数据
    * @param key 键
    * @param callback 回调函数
    * @return future<weak>与执行结果绑定的 future
    */
  def getWithCallback(key:String)(callback: Try[Option[Array[Byte]]] => Unit) = {
    val future = client.get(string2ChannleBuffer(getRealKey(key)))
    future.onSuccess { bufferOpt =>
      // The Try catches errors from array(), so the callback still receives a Failure instead of
      // being skipped.
      callback(Try(bufferOpt.map(_.array())))
    }.onFailure { t =>
      callback(Failure(t))
    }
  }

  /**
    * 批量获取数据
    * @param keys 要批量获取的key
    * @return 和key列表顺序对应的数据或是异常
    */
  def mget(keys: Iterable[String]): Try[Seq[Option[Array[Byte]]]] = {
    val future = client.mGet(keys.toSeq.map(key => getRealKey(key)))
    // Results keep the order of the keys, with None for each missing key.
    Try(Await.result(future).map(_.map(_.array())))
  }

  /**
    * 异步批量获取数据
    * @param keys 要批量获取的key
    * @param callback 回调函数
    * @return 和key列表对应的数据或是异常
    */
  def mgetWithCallbak(keys: Iterable[String])(callback: Try[Seq[Option[Array[Byte]]]] => Unit): Future[Seq[Option[ChannelBuffer]]] = {
    val future = client.mGet(keys.toSeq.map(key => getRealKey(key)))
    future.onSuccess { results =>
      callback(Try(results.map(bufOpt => bufOpt.map(buf => buf.array()))))
    }.onFailure { t =>
      callback(Failure(t))
    }
  }

  /**
    * 将一个key-value对写入springdb
    * @param key 键
    * @param value 值
    * @return 是否成功
    */
  def set(key:String, value:Array[Byte]): Try[Unit] = {
    // Oversized values are never sent. The limit is inclusive, so a value of exactly 5242880 bytes
    // is written.
    if (value.length > defaultValueSize)  genValueSizeFailure(value.length)
    else {
      val future = client.set(getRealKey(key), value)
      Try(Await.result(future))
    }
  }

  /**
    * 异步set一个key-value
    * @param key 键
    * @param value 值
    * @param callback 操作结束后的回调函数
    * @return future 返回值
    */
  def setWithCallback(key: String, value: Array[Byte])(callback: Try[Unit] => Unit) = {
    // When the value is too large, the callback runs on the caller's thread before any request is
    // made.
    if (value.length > defaultValueSize) callback(genValueSizeFailure(value.length))
    else {
      client.set(getRealKey(key), value).onSuccess { res =>
        callback(Success(res))
      } onFailure { t =>
        callback(Failure(t))
      }
    }
  }

  /**
    * 写入一条有过期时间的数据
    * @param key 键
    * @param value 值
    * @param expiredTimeout 过期时间(second)
    * @return 是否写入成功
    */
  def setEx(key: String, value: Array[Byte], expiredTimeout: Long): Try[Unit] = {
    if (value.length > defaultValueSize) genValueSizeFailure(value.length)
    else {
      // Finagle takes the expiry in seconds, between the key and the value.
      val future = client.setEx(getRealKey(key), expiredTimeout, value)
      Try(Await.result(future))
    }
  }

  /**
    * 异步写入一条有过期时间的数据
    * @param key 键
    * @param value 值
    * @param expireTimeout 过期时间(second)
    * @param callback 回调函数
    * @return 返回值
    */
  def setExWithCallback(key:String, value:Array[Byte], expireTimeout: Long)(callback: Try[Unit] => Unit) = {
    if (value.length > defaultValueSize) callback(genValueSizeFailure(value.length))
    else {
      client.setEx(getRealKey(key), expireTimeout, value) onSuccess { res =>
        callback(Success(res))
      } onFailure { t =>
        callback(Failure(t))
      }
    }
  }

  /**
    * 批量set, 超过 defaultValueSize 的值会被忽略
    * @param kvs key-value对
    */
  def mset(kvs: Map[String, Array[Byte]]): Try[Unit] = {
    // Oversized entries are dropped without notice, and the result can still be Success. Callers
    // cannot tell which keys were skipped.
    val filteredKV = kvs.filter(_._2.length <= defaultValueSize)
    val future = client.mSet(filteredKV.map(kv => (string2ChannleBuffer(getRealKey(kv._1)), bytes2ChannelBuffer(kv._2))))
    Try(Await.result(future))
  }

  /**
    * 异步批量set
    * @param kvs key-value map
    * @param callback 回调函数
    * @return future绑定的操作
    */
  def msetWithCallback(kvs: Map[String, Array[Byte]])(callback: Try[Unit] => Unit) ={
    val filteredKV = kvs.filter(_._2.length <= defaultValueSize)
    client.mSet(filteredKV.map(kv => (string2ChannleBuffer(getRealKey(kv._1)), bytes2ChannelBuffer(kv._2)))).onSuccess { res =>
      callback(Success(res))
    } onFailure { t =>
      callback(Failure(t))
    }
  }
}

/**
  * SpringdbClient的伴生对象
  */
object SpringdbClient extends Serializable {
  /**
   * Builds the local sandbox client without reading any config.
   */
  def apply(): SpringdbClient = new SpringdbClient(
    hosts = "localhost:6379",
    table = "sandbox",
    concurrency = 100,
    workerCount = 10,
    requestTimeout = 100,
    connectTimeout = 50
  )

  /**
    * 默认的构造函数
    * @param cluster 集群名
    * @param table 表名
    * @param concurrency 单机读写springdb的并行度
    * @param workerCount 发送请求或者接收并处理请求的线程数
    * @return 一个配置好的SpringdbClient实例
    */
  def apply(cluster:String, table:String, concurrency:Int = 100, workerCount:Int = 10, requestTimeout: Long = 100, connectTimeout: Long = 50): SpringdbClient = {
    // For cluster "c", the hosts are read from "c_servers" and the tables from "c_tables".
    val conf = new Conf("/opt/tiger/ss_conf/ss/springdb.conf")
    val serversKey = cluster + "_servers"
    val tablesKey = cluster + "_tables"
    // Returns None when the cluster has no hosts or its table list lacks the table. The fallback
    // then ignores the caller's concurrency, worker count and timeouts.
    conf.getServerHosts(serversKey, ClusterCategory.springdb).map { hosts =>
      (hosts, conf.getList[String](tablesKey).filter(x => x == table))
    }.filter(_._2.length > 0) match {
      // The list was filtered for equality with the requested table, so its first element is that
      // table. The config only confirms that the table exists under this cluster.
      case Some(pair) => new SpringdbClient(pair._1, pair._2(0), concurrency, workerCount, requestTimeout, connectTimeout)
      // 配置中找不到集群或表时使用本地的默认客户端
      case None => new SpringdbClient(
        hosts = "localhost:6379",
        table = "sandbox",
        concurrency = 100,
        workerCount = 10,
        requestTimeout = 100,
        connectTimeout = 50
      )
    }
  }
}
