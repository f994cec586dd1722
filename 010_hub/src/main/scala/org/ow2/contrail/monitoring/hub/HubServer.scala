package org.ow2.contrail.monitoring.hub

import java.net.InetSocketAddress

import com.twitter.finagle.builder.ServerBuilder
import com.twitter.finagle.Service
import com.twitter.finagle.http.{RichHttp, Http}
import com.twitter.finagle.stream.Stream

import org.jboss.netty._
import handler.codec.http.{HttpRequest, HttpResponseStatus, HttpResponse}

import org.slf4j.LoggerFactory

import Hub.config.server._

object HubServer {
  private val log = LoggerFactory.getLogger(getClass)

  def main(args: Array[String]) {
    //REST API
    val handle = new HandleExceptions
    val respond = new Respond

    // Composed so each request passes through handle first and then reaches respond.
    val myService: Service[HttpRequest, HttpResponse] = handle andThen respond

    ServerBuilder()
        .codec(RichHttp[HttpRequest](Http()))
        .bindTo(new InetSocketAddress(restPort))
        .name("monitoring-hub-rest")
        .build(myService)
    log.info("REST server started on port {}", restPort)

    //Streamer
    val streamer = new Streamer
    // This listens on its own port, separate from the REST API, and uses the streaming codec so
    // the streamer can push chunks over one long-lived response.
    ServerBuilder()
        .codec(Stream())
        .bindTo(new InetSocketAddress(streamerPort))
        .name("monitoring-hub-streamer")
        .build(streamer)
    log.info("Streamer server started on port {}", streamerPort)
  }

  // Custom responses as case classes, for pattern matching

  case class StatusResponse(status: HttpResponseStatus)
  case class StringResponse(content: String)
  case class JsonResponse(content: String)
}
