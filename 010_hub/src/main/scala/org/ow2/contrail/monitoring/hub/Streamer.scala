package org.ow2.contrail.monitoring.hub

import com.twitter.finagle.Service
import com.twitter.finagle.http.{Request => HttpRequest, Response => HttpResponse, Status}
import com.twitter.finagle.kestrel.ReadMessage
import com.twitter.io.{Buf, Pipe}
import com.twitter.util.{Future, Return, Throw}

import org.slf4j.LoggerFactory

/**
 * GET /{route} answers with one long-lived chunked response carrying the route's items as they come,
 * each unchanged as one chunk. An item is acked once it is written; when the client has gone, the read
 * handle is closed without the ack, so Kestrel keeps the item.
 */
class Streamer extends Service[HttpRequest, HttpResponse] {
  private val log = LoggerFactory.getLogger(getClass)

  def apply(request: HttpRequest): Future[HttpResponse] = {
    val route = request.path.stripPrefix("/")
    val rh = Metric(route).readHandle
    val pipe = new Pipe[Buf]

    def loop() {
      com.twitter.concurrent.Offer.select(
        rh.messages { case ReadMessage(bytes, ack) =>
          val chunk = new Array[Byte](bytes.readableBytes)
          bytes.getBytes(bytes.readerIndex, chunk)
          pipe.write(Buf.ByteArray.Owned(chunk)) respond {
            case Return(_) => ack(); loop()
            case Throw(err) => log.info("Stream of {} ended: {}", route: Any, err.toString: Any); rh.close()
          }
        },
        rh.error { err => pipe.fail(err) }
      )
    }
    loop()
    Future.value(HttpResponse(request.version, Status.Ok, pipe))
  }
}
