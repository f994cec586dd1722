/*
 * Tests the generated thrift bindings in isolation. A DedupService.FinagledService is served on
 * loopback through Finagle's Thrift server, and a FinagledClient built with ClientBuilder and the
 * binary protocol calls it. The service is a java.lang.reflect.Proxy whose handler answers four
 * methods from a fixed status struct and a shared map, and throws for every other method. The
 * tests check a nested struct round trip, a key-value write and read, and a declared exception
 * arriving as its own type.
 */
package i2.dedup.streaming.thrift

import java.lang.reflect.{InvocationHandler, Method, Proxy}
import java.net.{InetAddress, InetSocketAddress}
import java.nio.ByteBuffer
import java.nio.charset.StandardCharsets.UTF_8
import java.util.concurrent.ConcurrentHashMap

import com.twitter.finagle.Thrift
import com.twitter.finagle.builder.ClientBuilder
import com.twitter.util.{Await, Future}
import org.apache.thrift.protocol.TBinaryProtocol
import org.junit.Assert._
import org.junit.Test

/**
 * The generated DedupService served by FinagledService on loopback and called through FinagledClient, built as
 * i2.dedup.streaming.ClientHelper builds it.
 */
class DedupServiceTest {
  private val status = ServerStatus(version = 1, indexState = IndexState.Ok, serverSoftwareVersion = "1.0",
    gcProcessState = GcProcessState.Running,
    lastGcResult = GCStatResult(startTimestamp = 5L, state = Some(GcProcessState.Running),
      stat = Some(GCStat(1, 2, 3L, 4L, 5L))),
    repositories = Seq(RepositoryInfo(uuid = "u", label = "l", stat = RepositoryStat(maxPageId = 7, deletedBytes = 0L))))

  /** The methods a test calls; every other one fails, as the generated interface has 85 of them. */
  private def iface(kv: ConcurrentHashMap[String, Array[Byte]]): DedupService.MethodPerEndpoint = {
    val handler = new InvocationHandler {
      def invoke(proxy: Any, m: Method, args: Array[AnyRef]): AnyRef =
        // Default interface methods run their own bodies through invokeDefault, so only abstract
        // methods reach the match.
        if (m.isDefault) InvocationHandler.invokeDefault(proxy, m, args: _*)
        else (m.getName, if (args == null) Seq() else args.toSeq) match {
          case ("getServerStatus", _) => Future.value(status)
          case ("kvSet1", Seq(key: String, value: ByteBuffer)) =>
            // Copies the buffer's remaining bytes into an array, the form the map stores.
            val bytes = new Array[Byte](value.remaining)
            value.get(bytes)
            kv.put(key, bytes)
            Future.Done
          // A missing key yields null from the map, which Option turns into None.
          case ("kvGet", Seq(key: String)) => Future.value(KvGetResult(Option(kv.get(key)).map(ByteBuffer.wrap)))
          case ("getObjectMetadata", Seq(oid: String)) => Future.exception(new ObjectNotFound(oid))
          // Any other method fails, with its name as the message.
          case (name, _) => Future.exception(new UnsupportedOperationException(name))
        }
    }
    Proxy.newProxyInstance(getClass.getClassLoader, Array(classOf[DedupService.MethodPerEndpoint]), handler)
      .asInstanceOf[DedupService.MethodPerEndpoint]
  }

  private def withClient[A](kv: ConcurrentHashMap[String, Array[Byte]])(fn: DedupService.FinagledClient => A): A = {
    // Port 0 lets the OS choose; boundAddress then gives the port the client must use.
    val server = Thrift.server.serve(new InetSocketAddress(InetAddress.getLoopbackAddress, 0),
      new DedupService.FinagledService(iface(kv), new TBinaryProtocol.Factory()))
    val port = server.boundAddress.asInstanceOf[InetSocketAddress].getPort
    val service = ClientBuilder()
      .hosts(new InetSocketAddress(InetAddress.getLoopbackAddress, port))
      .stack(Thrift.client)
      .hostConnectionLimit(1)
      .build()
    // The client and the server are both closed even when fn throws.
    try fn(new DedupService.FinagledClient(service, new TBinaryProtocol.Factory()))
    finally {
      Await.result(service.close())
      Await.result(server.close())
    }
  }

  @Test def getServerStatusReturnsTheCommittedStructWithNestedGeneratedOnes(): Unit =
    withClient(new ConcurrentHashMap()) { client =>
      assertEquals(status, Await.result(client.getServerStatus()))
    }

  @Test def kvSet1ThenKvGetReturnTheValueAsKvGetResult(): Unit = {
    val kv = new ConcurrentHashMap[String, Array[Byte]]()
    withClient(kv) { client =>
      Await.result(client.kvSet1("k", ByteBuffer.wrap("value".getBytes(UTF_8))))
      assertEquals("value", new String(kv.get("k"), UTF_8))
      val got = Await.result(client.kvGet("k")).value.get
      assertEquals("value", UTF_8.decode(got).toString)
      assertEquals(None, Await.result(client.kvGet("missing")).value)
    }
  }

  @Test def declaredExceptionReachesTheClientAsItself(): Unit =
    withClient(new ConcurrentHashMap()) { client =>
      try {
        Await.result(client.getObjectMetadata("oid-1"))
        fail("ObjectNotFound expected")
      } catch {
        // The exception carries the requested id in its objectId field.
        case e: ObjectNotFound => assertEquals("oid-1", e.objectId)
      }
    }
}
