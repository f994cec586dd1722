// Stand-in: finagle-kestrel's memcache-protocol client (Finagle 6), which has no Scala 2.12 build: the
// calls the monitoring hub (010/011) makes. Reads are Kestrel reliable reads (open, then close/open
// once the item is acked); a read handle closed with an item not acked drops its connection, so the
// server puts the item back.
package com.twitter.finagle.kestrel

import com.twitter.concurrent.{Broker, Offer}
import com.twitter.finagle.{Backoff, Service, ServiceFactory, Status}
import com.twitter.finagle.kestrel.protocol._
import com.twitter.util.{Future, Return, Throw, Time, Timer}
import org.jboss.netty.buffer.ChannelBuffer

case class ReadMessage(bytes: ChannelBuffer, ack: Offer[Unit])

abstract class ReadHandle {
  val messages: Offer[ReadMessage]
  val error: Offer[Throwable]
  def close()
}

object ReadHandle {
  def apply(_messages: Offer[ReadMessage], _error: Offer[Throwable], closeOf: Offer[Unit]): ReadHandle =
    new ReadHandle {
      val messages = _messages
      val error = _error
      def close() { closeOf.sync() }
    }
}

object ReadClosedException extends Exception("the read handle was closed")
object OutOfRetriesException extends Exception("the read was retried the most times its backoffs allow")

class Client(factory: ServiceFactory[Command, Response]) {
  private[this] var writer: Future[Service[Command, Response]] = null

  /** Sets go over one connection, so they reach the queue in call order. */
  def set(queueName: String, value: ChannelBuffer, expiry: Time = Time.epoch): Future[Response] = {
    val service = synchronized {
      if (writer == null || writer.poll.exists(t => t.isThrow || t.get.status == Status.Closed))
        writer = factory()
      writer
    }
    service flatMap { _(Set(queueName, expiry, value)) }
  }

  def read(queueName: String): ReadHandle = {
    val error = new Broker[Throwable]
    val messages = new Broker[ReadMessage]
    val close = new Broker[Unit]

    def recv(service: Service[Command, Response], command: Command) {
      val reply = service(command)
      Offer.select(
        reply.toOffer {
          case Return(Values(Seq(Value(_, item)))) =>
            val ack = new Broker[Unit]
            messages ! ReadMessage(item, ack.send(()))
            Offer.select(
              ack.recv { _ => recv(service, CloseAndOpen(queueName, None)) },
              close.recv { _ => service.close(); error ! ReadClosedException }
            )
          case Return(Values(Seq())) => recv(service, Open(queueName, None))
          case Return(other) => service.close(); error ! new IllegalStateException("invalid reply: " + other)
          case Throw(t) => service.close(); error ! t
        },
        close.recv { _ => service.close(); error ! ReadClosedException }
      )
    }

    factory() respond {
      case Return(service) => recv(service, Open(queueName, None))
      case Throw(t) => error ! t
    }
    ReadHandle(messages.recv, error.recv, close.send(()))
  }

  /** A read that opens again after each error, waiting out the next backoff, until they run out. */
  def readReliably(queueName: String, timer: Timer, retryBackoffs: () => Backoff): ReadHandle = {
    val error = new Broker[Throwable]
    val messages = new Broker[ReadMessage]
    val close = new Broker[Unit]

    def loop(handle: ReadHandle, backoffs: Backoff) {
      Offer.select(
        handle.messages { m =>
          messages ! m
          loop(handle, retryBackoffs())
        },
        handle.error { _ =>
          if (backoffs.isExhausted) error ! OutOfRetriesException
          else timer.schedule(backoffs.duration.fromNow) { loop(read(queueName), backoffs.next) }
        },
        close.recv { _ =>
          handle.close()
          error ! ReadClosedException
        }
      )
    }

    loop(read(queueName), retryBackoffs())
    ReadHandle(messages.recv, error.recv, close.send(()))
  }

  def close() {
    synchronized { if (writer != null) writer onSuccess { _.close() } }
    factory.close()
  }
}

object Client {
  def apply(factory: ServiceFactory[Command, Response]): Client = new Client(factory)
}
