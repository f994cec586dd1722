/*
 * Builds a Finagle ClientBuilder for a named client from settings that the mixing class supplies.
 * It also provides a mutable host set that publishes each add or removal as a spool of cluster
 * changes. getBuilder parses the hosts string into a DynamicCluster and passes the builder only
 * that cluster's current snapshot of addresses. Later add or del calls extend the change stream
 * but not that host list.
 */
package com.bytedance.common

import com.twitter.concurrent.{NamedPoolThreadFactory, Spool}
import com.twitter.finagle.builder.{Cluster, ClientBuilder}
import com.twitter.util.{Duration, Return, Promise}
import java.net.SocketAddress
import com.twitter.finagle.netty4.param.WorkerPool
import java.util.concurrent.Executors

private[bytedance] trait BDClient {

  def name: String
  def concurrency: Int
  def requestTimeout: Long
  def connectTimeout: Long
  def hosts: String
  def workerCount: Int

  def getBuilder = {
    // hosts is a comma-separated list of "host:port" entries
    val cluster = new DynamicCluster[SocketAddress](hosts.split(",") map { host =>
      val pair = host.split(":")
      new java.net.InetSocketAddress(pair(0), pair(1).toInt)
    })

    var builder = ClientBuilder()
      .name(name)
      .hostConnectionLimit(concurrency)
      .hostConnectionCoresize(concurrency)
      .requestTimeout(Duration.fromMilliseconds(requestTimeout))
      .tcpConnectTimeout(Duration.fromMilliseconds(connectTimeout))
      .hosts(cluster.snap._1.map(_.asInstanceOf[java.net.InetSocketAddress]))
      .failFast(true)

    // With workerCount zero or less, the builder keeps its default worker pool. Otherwise the
    // client gets workerCount IO threads named after it.
    if(workerCount > 0) {
      builder = builder.configured(
        new WorkerPool(
          Executors.newCachedThreadPool(new NamedPoolThreadFactory(s"${name}IO")),
          workerCount
        )
      )
    }

    builder
  }
}

private[bytedance] class DynamicCluster[U](initial: Seq[U]) extends Cluster[U] {
  def this() = this(Seq())

  var set = initial.toSet
  var tail = new Promise[Spool[Cluster.Change[U]]]

  def add(f: U) = synchronized {
    set += f
    performChange(Cluster.Add(f))
  }
  def del(f: U) = synchronized {
    set -= f
    performChange(Cluster.Rem(f))
  }

  /**
   * Completes the pending tail with this change followed by a fresh promise, which becomes the new
   * tail, so each change extends the spool by exactly one element.
   */
  private[this] def performChange(change: Cluster.Change[U]) = synchronized {
    val newTail = new Promise[Spool[Cluster.Change[U]]]
    tail() = Return(change *:: newTail)
    tail = newTail
  }

  def snap: (Seq[U], Promise[Spool[Cluster.Change[U]]]) = (set.toSeq, tail)
}
