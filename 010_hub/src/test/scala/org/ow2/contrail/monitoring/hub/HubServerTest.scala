/*
 * Runs the whole hub end to end. It starts a Kestrel server in the test's own process, writes a
 * JSON config naming it and two free ports, and starts HubServer.main on a background thread. It
 * then polls until the REST port answers. The tests drive the hub over plain HttpURLConnection
 * through call and open, and read RabbitMQ directly to check what the hub published.
 */
package org.ow2.contrail.monitoring.hub

import java.io.{File, InputStream}
import java.net.{HttpURLConnection, ServerSocket, URL}
import java.nio.charset.StandardCharsets.UTF_8
import java.nio.file.Files

import scala.concurrent.{Await, Future}
import scala.concurrent.ExecutionContext.Implicits.global
import scala.concurrent.duration._

import com.rabbitmq.client.ConnectionFactory
import kestrel.{MemcacheServer, Queues}
import org.junit.Assert._
import org.junit.{BeforeClass, Test}

/**
 * The hub started from its main, against redis-server and RabbitMQ on 127.0.0.1 (.ci/run starts them) and
 * the Kestrel stand-in started here.
 */
object HubServerTest {
  /**
   * Port 0 makes the OS pick an unused port. Closing the socket frees it for the hub to bind.
   */
  private def freePort() = { val s = new ServerSocket(0); try s.getLocalPort finally s.close() }
  val restPort = freePort()
  val streamerPort = freePort()

  /**
   * The hub.config property must be set before main starts, because that is how the hub finds the
   * temp config file.
   */
  @BeforeClass def startHub(): Unit = {
    val kestrelPort = new MemcacheServer(new Queues, 0).start().port
    val config = File.createTempFile("hub", ".json")
    config.deleteOnExit()
    Files.write(config.toPath, s"""{"server": {"restPort": $restPort, "streamerPort": $streamerPort},
      "redis": {"host": "127.0.0.1", "port": 6379}, "kestrel": {"host": "127.0.0.1", "port": $kestrelPort},
      "rabbit": {"enabled": true, "host": "127.0.0.1", "port": 5672, "exchange": "hub", "username": "",
      "password": "", "virtualHost": "/"}}""".getBytes(UTF_8))
    System.setProperty("hub.config", config.getPath)
    // Making the thread a daemon keeps the hub's main from holding the JVM open after the tests.
    val main = new Thread(() => HubServer.main(Array()))
    main.setDaemon(true)
    main.start()
    val deadline = System.currentTimeMillis + 30000
    // call returns any HTTP status, even 404 for "/", without throwing, so only a refused or
    // broken connection counts as not started. Polling stops after 30 s even when the hub never
    // came up.
    while (scala.util.Try(call("GET", "/")).isFailure && System.currentTimeMillis < deadline) Thread.sleep(100)
  }

  def open(method: String, path: String, port: Int = restPort): HttpURLConnection = {
    val c = new URL(s"http://127.0.0.1:$port$path").openConnection().asInstanceOf[HttpURLConnection]
    c.setRequestMethod(method)
    c
  }

  /**
   * A body is sent only when it is non-null, which also makes the request carry output.
   */
  def call(method: String, path: String, body: String = null): (Int, String) = {
    val c = open(method, path)
    if (body != null) { c.setDoOutput(true); c.getOutputStream.write(body.getBytes(UTF_8)) }
    val status = c.getResponseCode
    // At status 400 and above getInputStream throws, so the error stream is read instead. It can
    // be null, which gives "".
    val in: InputStream = if (status < 400) c.getInputStream else c.getErrorStream
    (status, if (in == null) "" else new String(in.readAllBytes(), UTF_8))
  }
}

class HubServerTest {
  import HubServerTest._

  /**
   * JUnit builds a new instance for each test, so every test gets its own provider id. Keys left
   * in redis or queues by earlier runs therefore don't collide with it.
   */
  private val provId = "p" + System.nanoTime

  @Test def offerLifecycle(): Unit = {
    val path = s"/offers/$provId/cpu.load"
    val id = s"hub:offer:$provId:cpu.load"
    assertEquals(200, call("PUT", path + "?federRoute=f1&sub=false")._1)
    val (status, json) = call("GET", path)
    assertEquals(200, status)
    val offer = com.codahale.jerkson.Json.parse[Offer](json)
    assertEquals((id, provId, "cpu.load", "f1", false), (offer.id, offer.provId, offer.provRoute, offer.federRoute, offer.sub))
    assertTrue(call("GET", "/offers/unsubscribed")._2.contains(id))

    // listen runs in the background. Still being open after 300 ms shows that it waits until the
    // offer is subscribed.
    val listen = Future(call("GET", path + "/listen"))
    Thread.sleep(300)
    assertFalse(listen.isCompleted)
    assertEquals(200, call("PUT", path + "?federRoute=f1&sub=true")._1)
    // "true" is the JSON the listen response gives for done once the PUT with sub=true has saved
    // the offer.
    assertEquals((200, "true"), Await.result(listen, 10.seconds))
    assertFalse(call("GET", "/offers/unsubscribed")._2.contains(id))

    // A removed offer leaves the unsubscribed list, not a null in it.
    def nulls = "null".r.findAllIn(call("GET", "/offers/unsubscribed")._2).size
    // Other offers may already hold nulls, so the test compares counts instead of looking for
    // none.
    val nullsBefore = nulls
    assertEquals(200, call("PUT", path + "?federRoute=f1&sub=false")._1)
    assertEquals(200, call("DELETE", path)._1)
    assertEquals(404, call("GET", path)._1)
    // The second DELETE finds no offer, so withOffer answers 404.
    assertEquals(404, call("DELETE", path)._1)
    assertFalse(call("GET", "/offers/unsubscribed")._2.contains(id))
    assertEquals(nullsBefore, nulls)
  }

  /**
   * Posts "a" and "b", then takes them back in order, and checks that a third GET on the empty
   * route waits. It also checks that each item was published to the fanout exchange with the route
   * as its routing key.
   */
  @Test def metricItemsAreTakenOnceInOrderAndPublished(): Unit = {
    val route = provId + ".cpu"
    val factory = new ConnectionFactory()
    factory.setHost("127.0.0.1")
    val conn = factory.newConnection()
    try {
      val channel = conn.createChannel()
      // The exchange is declared the same way as the hub declares it, fanout and durable, so the
      // hub's publishes reach this test's server-named queue.
      channel.exchangeDeclare("hub", "fanout", true)
      val queue = channel.queueDeclare().getQueue
      channel.queueBind(queue, "hub", "")

      assertEquals(200, call("POST", s"/metrics/$route", "a")._1)
      assertEquals(200, call("POST", s"/metrics/$route", "b")._1)
      assertEquals((200, "a"), call("GET", s"/metrics/$route"))
      assertEquals((200, "b"), call("GET", s"/metrics/$route"))
      val third = Future(call("GET", s"/metrics/$route"))
      Thread.sleep(500)
      assertFalse(third.isCompleted)

      val published = (1 to 2).map { _ =>
        // basicGet with auto-ack is polled every 50 ms for up to 5 s. If nothing arrives, got
        // stays null and reading its envelope fails the test.
        var got = channel.basicGet(queue, true)
        val deadline = System.currentTimeMillis + 5000
        while (got == null && System.currentTimeMillis < deadline) { Thread.sleep(50); got = channel.basicGet(queue, true) }
        (got.getEnvelope.getRoutingKey, new String(got.getBody, UTF_8))
      }
      // the hub publishes each item from a thread pool, so the exchange may see them in either order
      assertEquals(Set(route -> "a", route -> "b"), published.toSet)
    } finally conn.close()
  }

  /**
   * Opening the stream before posting lets its read handle receive the items as they come.
   */
  @Test def streamerSendsItemsInOrderAndLeavesTheRestWhenTheClientGoes(): Unit = {
    val route = provId + ".stream"
    val stream = open("GET", "/" + route, streamerPort)
    assertEquals(200, stream.getResponseCode)
    val in = stream.getInputStream
    Seq("w2;", "w3;", "w4;") foreach { item => call("POST", s"/metrics/$route", item) }
    // The three items are 3 bytes each, so 9 bytes hold all of them. read may return fewer bytes,
    // hence the loop.
    val received = new Array[Byte](9)
    var n = 0
    while (n < 9) n += in.read(received, n, 9 - n)
    assertEquals("w2;w3;w4;", new String(received, UTF_8))
    stream.disconnect()

    // The pause gives the streamer time to see the closed client. If it then takes w5, its write
    // fails and it closes the handle without acking, so the GET below must still get w5.
    Thread.sleep(300)
    call("POST", s"/metrics/$route", "w5;")
    assertEquals((200, "w5;"), Await.result(Future(call("GET", s"/metrics/$route")), 10.seconds))
  }

  /**
   * POST to /offers/unsubscribed matches no case, so it gives 404.
   */
  @Test def unknownPathIsNotFoundAndAFailedCallIsAnError(): Unit = {
    assertEquals(404, call("GET", "/nothing/here")._1)
    assertEquals(404, call("POST", "/offers/unsubscribed")._1)
    // The 500 body is the message of the exception thrown by toBoolean, carried through
    // HandleExceptions.
    assertEquals((500, "For input string: \"maybe\""), call("PUT", s"/offers/$provId/x?sub=maybe"))
  }
}
