/*
 * Tests the generated kestrel FinagleClient against an in-process kestrel thrift server on a free
 * loopback port. A new server and client are built for each test, so every queue starts empty, and
 * each Future is awaited for at most 10 s. Covers ordered put and get, expiry, reliable reads with
 * confirm and abort, auto-abort, peek counters, flushing, deletion, and status.
 */
package com.twitter.finagle.kestrel.net.lag.kestrel.thriftscala

import java.net.{InetAddress, InetSocketAddress}
import java.nio.ByteBuffer

import com.twitter.finagle.{ListeningServer, Thrift}
import com.twitter.finagle.stats.NullStatsReceiver
import com.twitter.util.{Await, Future}
import org.apache.thrift.protocol.TBinaryProtocol
import org.junit.Assert._
import org.junit.{After, Before, Test}
import kestrel.{KestrelThrift, Queues}

class FinagleClientTest {
  private var server: ListeningServer = _
  private var client: FinagleClient = _

  @Before def start(): Unit = {
    // Port 0 binds an ephemeral port, which is then read back from boundAddress for the client.
    server = KestrelThrift.serve(new Queues, new InetSocketAddress(InetAddress.getLoopbackAddress, 0))
    val port = server.boundAddress.asInstanceOf[InetSocketAddress].getPort
    // The client wraps a raw Finagle thrift service with the binary protocol, and
    // NullStatsReceiver records no stats.
    client = new FinagleClient(Thrift.client.newService(s"127.0.0.1:$port"), new TBinaryProtocol.Factory(),
      "kestrel", NullStatsReceiver)
  }

  @After def stop(): Unit = {
    // Closes the client's underlying service before the server.
    client.service.close()
    server.close()
  }

  private def await[T](f: Future[T]): T = Await.result(f, com.twitter.util.Duration.fromSeconds(10))
  private def buf(s: String) = ByteBuffer.wrap(s.getBytes("UTF-8"))
  /**
   * Copies the remaining bytes through a duplicate, so the item's buffer position is untouched,
   * and decodes them as UTF-8.
   */
  private def str(b: ByteBuffer) = { val a = new Array[Byte](b.remaining); b.duplicate().get(a); new String(a, "UTF-8") }
  private def data(items: Seq[Item]) = items.map(i => str(i.data))

  @Test def putThenGetInOrderAndEmptyQueueGivesNothing(): Unit = {
    assertEquals(3, await(client.put("q", Seq(buf("a"), buf("b"), buf("c")))))
    val first = await(client.get("q", 2))
    assertEquals(Seq("a", "b"), data(first))
    // A get without autoAbortMsec returns items with id 0, where transactional reads below get
    // non-zero ids.
    assertEquals(Seq(0L, 0L), first.map(_.id))
    assertEquals(Seq("c"), data(await(client.get("q", 5))))
    // When no timeout is given, an empty queue answers with an empty Seq rather than an error.
    assertEquals(Nil, await(client.get("q", 5)))
  }

  @Test def expiredItemsAreDropped(): Unit = {
    // The item expires after 50 ms, so after the 120 ms sleep it is gone before any read.
    await(client.put("q", Seq(buf("old")), expirationMsec = 50))
    Thread.sleep(120)
    assertEquals(Nil, await(client.get("q", 1)))
  }

  @Test def reliableReadConfirmedIsGoneAbortedComesBack(): Unit = {
    await(client.put("q", Seq(buf("a"), buf("b"))))
    // A positive autoAbortMsec opens a transaction per item. The ids are then non-zero, and peek
    // counts two open transactions.
    val open = await(client.get("q", 2, autoAbortMsec = 60000))
    assertEquals(Seq("a", "b"), data(open))
    assertTrue(open.forall(_.id != 0L))
    assertEquals(2, await(client.peek("q")).openTransactions)
    // confirm and abort return how many ids they matched. Confirming a removes it, aborting b puts
    // it back, and aborting the already confirmed id matches nothing.
    assertEquals(1, await(client.confirm("q", Set(open(0).id))))
    assertEquals(1, await(client.abort("q", Set(open(1).id))))
    assertEquals(0, await(client.abort("q", Set(open(0).id))))
    assertEquals(Seq("b"), data(await(client.get("q", 5))))
    assertEquals(0, await(client.peek("q")).openTransactions)
  }

  @Test def unconfirmedReadIsAbortedAfterItsTimeoutAndWakesAWaitingGet(): Unit = {
    await(client.put("q", Seq(buf("x"))))
    // The first read is never confirmed. After 200 ms it is aborted and x returns to the queue,
    // where the second get, waiting up to 5 s, receives it.
    assertEquals(Seq("x"), data(await(client.get("q", 1, autoAbortMsec = 200))))
    assertEquals(Seq("x"), data(await(client.get("q", 1, timeoutMsec = 5000))))
  }

  @Test def peekReportsCounts(): Unit = {
    await(client.put("q", Seq(buf("abc"), buf("de"))))
    val info = await(client.peek("q"))
    assertEquals(Some("abc"), info.headItem.map(str))
    // Two items whose payloads total 3 + 2 = 5 bytes, with no waiters and no open transactions.
    assertEquals((2L, 5L, 0, 0), (info.items, info.bytes, info.waiters, info.openTransactions))
  }

  @Test def flushQueueFlushAllAndDeleteQueue(): Unit = {
    await(client.put("a", Seq(buf("1"))))
    await(client.put("b", Seq(buf("2"), buf("3"))))
    await(client.put("c", Seq(buf("4"))))
    // Holds c's only item in an open transaction, so the later checks show what flush and delete
    // do to it.
    await(client.get("c", 1, autoAbortMsec = 60000))
    await(client.flushQueue("a"))
    assertEquals((0L, 2L), (await(client.peek("a")).items, await(client.peek("b")).items))
    await(client.flushAllQueues())
    assertEquals(0L, await(client.peek("b")).items)
    // flushAllQueues empties queued items but leaves c's open transaction. Only deleteQueue clears
    // it.
    assertEquals(1, await(client.peek("c")).openTransactions)
    await(client.deleteQueue("c"))
    assertEquals(0, await(client.peek("c")).openTransactions)
  }

  @Test def statusAndVersion(): Unit = {
    // The server starts Up, and setStatus changes what currentStatus then reports.
    assertEquals(Status.Up, await(client.currentStatus()))
    await(client.setStatus(Status.ReadOnly))
    assertEquals(Status.ReadOnly, await(client.currentStatus()))
    assertEquals(KestrelThrift.Version, await(client.getVersion()))
  }
}
