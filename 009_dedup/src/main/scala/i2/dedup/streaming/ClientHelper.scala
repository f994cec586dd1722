/*
 * Opens a one-connection Thrift client to the dedup service on the given port, optionally over TLS
 * without certificate checks, runs the caller's request and closes the connection once the request
 * completes. withClient turns failures into a return code passed to the mixer's exit, then still
 * fails the result.
 */
package i2.dedup.streaming

import java.net.InetSocketAddress

import com.twitter.finagle.builder.ClientBuilder
import com.twitter.finagle.{ConnectionFailedException, Failure, Thrift, WriteException}
import com.twitter.util.{Await, Future}
import i2.dedup.streaming.thrift.DedupService
import i2.dedup.util.Logging
import org.apache.thrift.protocol.TBinaryProtocol

private[streaming] trait ClientHelper extends Logging {

  protected def withClientUnsafe[A](port: Int, useTLS: Boolean = false)(fn: (DedupService.FinagledClient) => Future[A]): Future[A] = {
    // Both builders are lazy, so only the one picked by useTLS is ever built.
    lazy val serviceSimple =
      ClientBuilder()
        .hosts(new InetSocketAddress(port))
        .stack(Thrift.client)
        .hostConnectionLimit(1)
        .build()

    lazy val serviceTLS = ClientBuilder()
      .hosts(new InetSocketAddress(port))
      .stack(Thrift.client)
      .hostConnectionLimit(1)
      .tlsWithoutValidation()
      .build()

    val service = if (useTLS) {
      serviceTLS
    } else {
      serviceSimple
    }

    val client = new DedupService.FinagledClient(service, new TBinaryProtocol.Factory())

    val res = fn(client)

    // Runs on success or failure, and Await blocks this callback until the connection is closed.
    res ensure {
      Await.result(service.close())
    }
  }

  def withClient[A](port: Int, useTLS: Boolean = false)(fn: (DedupService.FinagledClient) => Future[A]): Future[A] = {
    // rescue, not onFailure: the call's result waits for the exit, so no caller acts on the failure before it
    withClientUnsafe(port, useTLS)(fn) rescue { case e =>
      e match {
        // A write or connect failure, bare or wrapped in Failure, means nothing is listening on
        // the port.
        case _: WriteException | _: ConnectionFailedException | Failure(Some(_: ConnectionFailedException)) =>
          logger.info("SEP DeDup server is not running")
          exit(ReturnCode.NotRunning)
        case _ =>
          logger.error(s"Failed to query server for status $e", e)
          exit(ReturnCode.OtherError)
      }
      // Returning the original error means callers still see the failure after exit.
      Future.exception(e)
    }
  }

  protected def exit(rc: ReturnCode.RC): Unit
}
