/*
 * Talks to a local agent's HTTP API under /v1 to look up and announce services and to resolve URIs
 * and config maps. Every call goes through makeRequest, which sends a GET when there is no body
 * and a JSON PUT otherwise. It decodes the reply with the shared Jackson mapper, or for Boolean
 * reports only whether the status was 200. Construction itself queries /agent/self, so the agent
 * must answer before any instance exists.
 */
package com.bytedance.consul

import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.module.scala.DefaultScalaModule
import scalaj.http.Http

import scala.language.implicitConversions
import scala.reflect.ClassTag
import scala.util._
import scalaz._, Scalaz._

class Discovery(
    agentHost: String = "127.0.0.1",
    agentPort: Int = 2280
) extends Serializable {
  import Discovery._

  val mapper = new ObjectMapper
  mapper.registerModule(DefaultScalaModule)

  /**
   * Filled at construction from the agent's Config section; this must come after the mapper setup
   * above, since getLocation uses the mapper.
   */
  val (dc, domain): (String, String) = getLocation

  private def getLocation(): (String, String) = {
    val resp = makeRequest[Map[String, Object]]("/agent/self")._1
    (resp("Config")("Datacenter"), resp("Config")("Domain"))
  }

  private def makeRequest[T: ClassTag](
      path: String,
      params: Map[String, String] = Map.empty,
      body: Object = null
  ): (T, Int) = {
    val http = Http(s"http://$agentHost:$agentPort/v1$path").params(params)
    val resp = body match {
      case null => http.method("GET").asString
      case _    => http.postData(mapper.writeValueAsString(body)).method("PUT").asString
    }
    val klazz = implicitly[scala.reflect.ClassTag[T]].runtimeClass
    // Boolean results skip body parsing, so a 404 yields (false, 404) instead of a decode attempt.
    if (klazz == classOf[Boolean]) {
      ((resp.code == 200).asInstanceOf[T], resp.code)
    } else {
      (mapper.readValue(resp.body, klazz).asInstanceOf[T], resp.code)
    }
  }

  def pass(checkId: String): Try[Boolean] = {
    Try(makeRequest[Boolean](s"/agent/check/pass/$checkId")._1)
  }

  def lookup(name: String): Seq[ServiceNode] = {
    makeRequest[Seq[Map[String, Object]]]("/lookup/name", Map("name" -> name))._1
      .map(mapper.convertValue(_, classOf[ServiceNode]))
  }

  case class RegisterCheck(TTL: String)
  case class ServiceRegister(ID: String, Name: String, Port: Int, Tags: Iterable[String], Check: RegisterCheck)

  val rnd = new scala.util.Random

  /**
    * Announce a service, return suggested TTL to callers.
    **/
  def announce(name: String, port: Int, tags: Map[String, String] = Map.empty,
               ttl: Int = 120): Int = {
    val service_id = s"${name}-${port}"
    val check_id = s"service:${service_id}"
    // A failed pass request throws here through get; false means the check is unknown or not
    // passing, so the service gets registered.
    pass(check_id).get match {
      case true =>
        /* service seems alive - no need for registering */
      case false =>
        val reg = ServiceRegister(service_id, name, port,
          tags.map(x => s"${x._1}:${x._2}"),
          RegisterCheck(s"${ttl}s"))
        makeRequest[Boolean](s"/agent/service/register", body = reg)
        // Marks the newly registered TTL check as passing right away.
        pass(check_id)
    }

    // randomize TTL
    val alpha = rnd.nextFloat * 0.5
    // alpha lies in [0, 0.5), so with ttl 120 the result falls between 0 and 59.
    return (alpha * ttl).toInt
  }

  /**
    * Input: arbitrary URI as String
    * Output: translated URI, e.g.
    *         input:  consul://couchbase/?timeout=1000ms&foo=bar
    *         output: couchbase://192.168.1.1,192.168.1.2/?timeout=1000ms&foo=bar
    **/
  def translate_uri(uri: String): String = {
    makeRequest[String]("/lookup/uri", Map("uri" -> uri))._1
  }

  /**
    * Input: a map with some k-v pairs being "KEY: consul://xxxx"
    * Output: a map with the same keys, non-consul k-v pairs passed as-is,
    *         and consul k-v pairs being translated to actual values
    **/
  def translate_conf(conf: Map[String, String]): Map[String, String] = {
    makeRequest[Map[String, String]]("/lookup/conf", body = conf)._1
  }
}

object Discovery extends Serializable {
  /**
   * These conversions let getLocation index nested Jackson-decoded maps and return the values as
   * strings.
   */
  implicit def obj2str(o: Object): String = o.toString
  implicit def obj2map(o: Object): Map[String, Object] = o.asInstanceOf[Map[String, Object]]
}
