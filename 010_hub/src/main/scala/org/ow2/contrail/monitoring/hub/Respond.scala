/*
 * Answers the hub's REST requests in two stages. route matches the method and the path segments,
 * and yields a Future of one of HubServer's response markers. apply then turns that marker into an
 * HTTP response: a bare status, or 200 with a text or JSON body. The lookups of a single offer go
 * through withOffer, which turns a null from Offer.get into 404, so the handlers only ever see an
 * existing offer.
 */
package org.ow2.contrail.monitoring.hub

import com.codahale.jerkson.Json
import com.twitter.finagle.Service
import com.twitter.finagle.http.{Request => HttpRequest, Response => HttpResponse, Method, Status}
import com.twitter.util.Future

import org.jboss.netty.buffer.ChannelBuffers
import org.jboss.netty.util.CharsetUtil.UTF_8

import HubServer.{StatusResponse, StringResponse, JsonResponse}

/**
 * The REST API over Offer and Metric:
 *   GET    /offers/unsubscribed
 *   GET    /offers/{provId}/{provRoute}
 *   PUT    /offers/{provId}/{provRoute}?federRoute=..&sub=true|false
 *   DELETE /offers/{provId}/{provRoute}
 *   GET    /offers/{provId}/{provRoute}/listen   (answers once the offer is subscribed)
 *   POST   /metrics/{route}                      (the body is the item)
 *   GET    /metrics/{route}                      (takes one item, waiting for it)
 */
class Respond extends Service[HttpRequest, HttpResponse] {
  def apply(request: HttpRequest): Future[HttpResponse] =
    route(request) map {
      case StatusResponse(status) => HttpResponse(request.version, status)
      case StringResponse(content) => ok(request, "text/plain", content)
      case JsonResponse(content) => ok(request, "application/json", content)
    }

  private def ok(request: HttpRequest, contentType: String, content: String) = {
    val response = HttpResponse(request.version, Status.Ok)
    response.setContentType(contentType)
    response.contentString = content
    response
  }

  /**
   * Splitting "/offers/a/b" on "/" gives "", "offers", "a", "b", and drop(1) removes the leading
   * empty segment. Java's split drops trailing empty strings, so "/offers/a/b/" matches the same
   * case.
   */
  private def route(request: HttpRequest): Future[Any] =
    (request.method, request.path.split("/").toList.drop(1)) match {
      case (Method.Get, List("offers", "unsubscribed")) =>
        Offer.unsubscribed map { offers =>
          // A null list from Offer.unsubscribed is answered with 500, not with a JSON null.
          if (offers == null) StatusResponse(Status.InternalServerError) else JsonResponse(Json.generate(offers))
        }
      case (Method.Get, List("offers", provId, provRoute)) =>
        withOffer(provId, provRoute) { offer => Future.value(JsonResponse(offer.toJson)) }
      case (Method.Put, List("offers", provId, provRoute)) =>
        // toBoolean accepts only true or false, in any letter case. Other text, such as the test's
        // "maybe", throws here, before any future exists.
        val offer = Offer(provId, provRoute, request.getParam("federRoute"), request.getParam("sub").toBoolean)
        offer.save map { _ => StatusResponse(Status.Ok) }
      case (Method.Delete, List("offers", provId, provRoute)) =>
        withOffer(provId, provRoute) { offer => offer.remove map { _ => StatusResponse(Status.Ok) } }
      case (Method.Get, List("offers", provId, provRoute, "listen")) =>
        withOffer(provId, provRoute) { offer => offer.listen map { done => JsonResponse(Json.generate(done)) } }
      case (Method.Post, List("metrics", route)) =>
        // The body is stored as UTF-8 bytes, and the 200 below does not wait for add to finish.
        Metric(route).add(ChannelBuffers.copiedBuffer(request.contentString, UTF_8))
        Future.value(StatusResponse(Status.Ok))
      case (Method.Get, List("metrics", route)) =>
        // The response is held until getSingle's future completes with an item.
        Metric(route).getSingle map { item => StringResponse(item) }
      case _ =>
        Future.value(StatusResponse(Status.NotFound))
    }

  /**
   * A null from Offer.get answers 404 without calling f. Otherwise the reply is whatever f's
   * future gives.
   */
  private def withOffer(provId: String, provRoute: String)(f: Offer => Future[Any]): Future[Any] =
    Offer.get(provId, provRoute) flatMap { offer =>
      if (offer == null) Future.value(StatusResponse(Status.NotFound)) else f(offer)
    }
}
