/*
 * Wraps a downstream HTTP service so that both a synchronous throw and a failed future are logged
 * with the request's method and URI, and are then answered with a status 500 response built for
 * the same HTTP version.
 */
package org.ow2.contrail.monitoring.hub

import com.twitter.finagle.{Service, SimpleFilter}
import com.twitter.finagle.http.{Request => HttpRequest, Response => HttpResponse, Status}
import com.twitter.util.Future

import org.slf4j.LoggerFactory

/**
 * A call that throws or fails becomes a 500 whose body is the error's message.
 */
class HandleExceptions extends SimpleFilter[HttpRequest, HttpResponse] {
  private val log = LoggerFactory.getLogger(getClass)

  def apply(request: HttpRequest, service: Service[HttpRequest, HttpResponse]): Future[HttpResponse] =
    // Future(...) turns a throw inside service(request) into a failed future, and flatten joins it
    // with the service's own future, so handle sees both kinds of failure.
    Future(service(request)).flatten handle {
      case err: Throwable =>
        log.error("Error handling " + request.method + " " + request.uri, err)
        val response = HttpResponse(request.version, Status.InternalServerError)
        // getMessage may be null, and Option turns that into an empty body.
        response.contentString = Option(err.getMessage).getOrElse("")
        response
    }
}
