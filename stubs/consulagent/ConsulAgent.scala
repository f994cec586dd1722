/*
 * Keeps an in-memory service registry and serves it over HTTP on 127.0.0.1. Registrations fill
 * instances, TTL passes push out passingUntil, and every lookup endpoint lists only instances with
 * no TTL or whose check passed within its TTL. Both maps are read and written only under the
 * agent's lock.
 */
package consulagent

import java.net.{InetSocketAddress, URLDecoder}
import java.nio.charset.StandardCharsets
import java.util.concurrent.Executors

import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.module.scala.DefaultScalaModule
import com.sun.net.httpserver.{HttpExchange, HttpServer}

import scala.collection.mutable

/**
 * Stand-in for the local Consul agent that part 001 talks to (com.bytedance.consul.Discovery,
 * http://127.0.0.1:2280/v1). It keeps its own in-memory registry and answers the endpoints the
 * callers use:
 *   GET  /v1/agent/self                 {"Config":{"Datacenter":..,"Domain":..}}
 *   PUT  /v1/agent/service/register     {ID,Name,Port,Tags:["k:v"],Check:{TTL:"120s"}}; the node
 *                                       address is this agent's (127.0.0.1), the TTL check
 *                                       "service:<ID>" starts critical
 *   GET  /v1/agent/check/pass/<checkId> marks the TTL check passing for one TTL (404 if unknown)
 *   GET  /v1/lookup/name?name=N         [{"host","port","tags"}] of the instances of N whose check passes
 *   GET  /v1/lookup/uri?uri=U           "consul://N/rest" as a JSON string "N://h1,h2/rest"
 *   PUT  /v1/lookup/conf                a JSON map; each "consul:N" value becomes "h1:p1,h2:p2"
 * Started as the README says: main class consulagent.ConsulAgent [port] (default 2280).
 */
class ConsulAgent(port: Int, nodeAddress: String = "127.0.0.1") {
  private case class Instance(id: String, name: String, port: Int, tags: Map[String, String], ttlMs: Option[Long])

  private val mapper = new ObjectMapper().registerModule(DefaultScalaModule)
  private val instances = mutable.LinkedHashMap[String, Instance]()
  // check id -> time (ms) until which the check passes
  private val passingUntil = mutable.Map[String, Long]()

  private val server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0)
  server.setExecutor(Executors.newCachedThreadPool())
  server.createContext("/v1/", (ex: HttpExchange) => try handle(ex) finally ex.close())

  def start(): ConsulAgent = { server.start(); this }
  def stop(): Unit = server.stop(0)

  private def handle(ex: HttpExchange): Unit = {
    val method = ex.getRequestMethod
    val path = ex.getRequestURI.getPath.stripPrefix("/v1")
    val params = Option(ex.getRequestURI.getRawQuery).toSeq.flatMap(_.split("&")).map(_.split("=", 2)).collect {
      case Array(k, v) => URLDecoder.decode(k, "UTF-8") -> URLDecoder.decode(v, "UTF-8")
    }.toMap
    lazy val body = new String(ex.getRequestBody.readAllBytes(), StandardCharsets.UTF_8)
    (method, path) match {
      case ("GET", "/agent/self") =>
        // Always reports datacenter dc1 and domain consul., where a real agent returns its
        // configured values and much more besides.
        reply(ex, 200, Map("Config" -> Map("Datacenter" -> "dc1", "Domain" -> "consul.")))
      case ("PUT", "/agent/service/register") =>
        register(mapper.readValue(body, classOf[Map[String, Any]]))
        reply(ex, 200, "")
      case ("GET" | "PUT", p) if p.startsWith("/agent/check/pass/") =>
        if (pass(p.stripPrefix("/agent/check/pass/"))) reply(ex, 200, "")
        else reply(ex, 404, "CheckID does not have associated TTL")
      case ("GET", "/lookup/name") =>
        reply(ex, 200, lookup(params.getOrElse("name", "")).map { i =>
          Map("host" -> nodeAddress, "port" -> i.port, "tags" -> i.tags)
        })
      case ("GET", "/lookup/uri") =>
        reply(ex, 200, translateUri(params.getOrElse("uri", "")))
      case ("PUT", "/lookup/conf") =>
        reply(ex, 200, mapper.readValue(body, classOf[Map[String, String]]).map { case (k, v) =>
          k -> (if (v.startsWith("consul:")) hostPorts(v.stripPrefix("consul:")) else v)
        })
      case (m, p) if Set("/agent/service/register", "/lookup/conf")(p) || p.startsWith("/agent/self") =>
        reply(ex, 405, s"method $m not allowed")
      case _ =>
        reply(ex, 404, s"no such endpoint: $method $path")
    }
  }

  private def register(reg: Map[String, Any]): Unit = synchronized {
    val name = reg("Name").toString
    val port = reg("Port").toString.toInt
    val id = reg.get("ID").map(_.toString).getOrElse(name)
    val tags = reg.get("Tags").toSeq.flatMap(_.asInstanceOf[Seq[Any]]).map(_.toString.split(":", 2)).map {
      case Array(k, v) => k -> v
      case Array(k) => k -> ""
    }.toMap
    val ttl = reg.get("Check").flatMap(_.asInstanceOf[Map[String, Any]].get("TTL")).map(t => parseDuration(t.toString))
    instances(id) = Instance(id, name, port, tags, ttl)
    passingUntil -= s"service:$id"
  }

  private def pass(checkId: String): Boolean = synchronized {
    instances.values.find(i => s"service:${i.id}" == checkId && i.ttlMs.isDefined) match {
      case Some(i) => passingUntil(checkId) = System.currentTimeMillis + i.ttlMs.get; true
      case None => false
    }
  }

  private def lookup(name: String): Seq[Instance] = synchronized {
    val now = System.currentTimeMillis
    instances.values.filter(i => i.name == name &&
      (i.ttlMs.isEmpty || passingUntil.get(s"service:${i.id}").exists(_ >= now))).toList
  }

  private def hostPorts(name: String): String = lookup(name).map(i => s"$nodeAddress:${i.port}").mkString(",")

  private def translateUri(uri: String): String = {
    val Uri = "consul://([^/?]+)(.*)".r
    uri match {
      case Uri(name, rest) => s"$name://${lookup(name).map(_ => nodeAddress).distinct.mkString(",")}$rest"
      case other => other
    }
  }

  /**
   * Takes only one whole number with a unit of ms, s, m or h and throws MatchError on anything
   * else, whereas Consul accepts Go durations such as 1m30s or 1.5s.
   */
  private def parseDuration(s: String): Long = {
    val D = "(\\d+)(ms|s|m|h)".r
    s match {
      case D(n, "ms") => n.toLong
      case D(n, "s") => n.toLong * 1000
      case D(n, "m") => n.toLong * 60000
      case D(n, "h") => n.toLong * 3600000
    }
  }

  private def reply(ex: HttpExchange, code: Int, value: Any): Unit = {
    val bytes = (value match {
      case s: String if code != 200 || s.isEmpty => s
      case v => mapper.writeValueAsString(v)
    }).getBytes(StandardCharsets.UTF_8)
    ex.getResponseHeaders.set("Content-Type", "application/json")
    ex.sendResponseHeaders(code, if (bytes.isEmpty) -1 else bytes.length)
    if (bytes.nonEmpty) ex.getResponseBody.write(bytes)
  }
}

object ConsulAgent {
  def main(args: Array[String]): Unit = {
    val port = args.headOption.map(_.toInt).getOrElse(2280)
    new ConsulAgent(port).start()
    println(s"Consul agent stand-in listening on 127.0.0.1:$port")
  }
}
