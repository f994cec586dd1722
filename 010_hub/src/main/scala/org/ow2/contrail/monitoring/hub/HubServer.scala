/*
 * Starts two Finagle HTTP servers on ports taken from the hub configuration: a REST server where
 * each request goes through HandleExceptions and then Respond, and a streaming server backed by
 * Streamer. main then blocks on both servers. The nested case classes are response kinds meant for
 * pattern matching.
 */
package org.ow2.contrail.monitoring.hub

import java.net.InetSocketAddress

import com.twitter.finagle.Service
import com.twitter.util.Await
import com.twitter.finagle.Http

import org.jboss.netty._
import com.twitter.finagle.http.{Request => HttpRequest, Status => HttpResponseStatus, Response => HttpResponse}

import org.slf4j.LoggerFactory

import Hub.config.server._

object HubServer {
  private val log = LoggerFactory.getLogger(getClass)

  def main(args: Array[String]) {
    //REST API
    val handle = new HandleExceptions
    val respond = new Respond

    // handle comes first, so it wraps respond and sees every request before respond does.
    val restService: Service[HttpRequest, HttpResponse] = handle andThen respond

    val rest = Http.server
        .withLabel("monitoring-hub-rest")
        .serve(new InetSocketAddress(restPort), restService)
    log.info("REST server started on port {}", restPort)

    //Streamer
    val streamer = new Streamer
    val stream = Http.server
        .withStreaming(enabled = true)
        .withLabel("monitoring-hub-streamer")
        .serve(new InetSocketAddress(streamerPort), streamer)
    log.info("Streamer server started on port {}", streamerPort)
    // Finagle's threads are daemons: main keeps the process up while the servers run.
    Await.all(rest, stream)
  }

  // Custom responses as case classes, for pattern matching

  case class StatusResponse(status: HttpResponseStatus)
  case class StringResponse(content: String)
  case class JsonResponse(content: String)
}
