/*
 * Builds process-wide connections to Redis, Kestrel and, if enabled, RabbitMQ from one JSON
 * config. The config is read once from the file named by the hub.config system property. The
 * clients and the Rabbit factory are built from it the first time each object is touched. RabbitMQ
 * sends run on a pool of 50 threads, and each send opens and closes its own sender.
 */
package org.ow2.contrail.monitoring.hub

import com.twitter.util.FuturePool
import java.util.concurrent.Executors
import org.slf4j._
import com.twitter.finagle.builder.ClientBuilder
import com.twitter.finagle.kestrel.protocol.Kestrel
import com.twitter.finagle.redis
import org.ow2.contrail.monitoring.hub.util.RedisClient
import com.codahale.jerkson.Json

object Hub {
	private val log = LoggerFactory.getLogger(Hub.getClass)
	
	val config = {
		// Read config from a JSON config file
		val configFile = System.getProperty("hub.config")
		try {
			val content = scala.io.Source.fromFile(configFile).mkString
			val cfg = Json.parse[HubConfig](content)
			log.info("Loaded config file {}", configFile)
			cfg
		} catch {
			// Any Throwable from reading or parsing lands here, so startup goes on with
			// HubConfig.default.
			case err: Throwable =>
				log.info("Could not read config file {} ({})", configFile: Any, err.toString: Any)
				HubConfig.default
		}
	}
	
	val redisClient = {
		val host =  "%s:%d".format(config.redis.host, config.redis.port)
		new RedisClient(ClientBuilder()
		  .hosts(host)
		  .hostConnectionLimit(10)
		  .stack(new redis.Redis())
		  .build())
	}

	object kestrel {
		val host = "%s:%d".format(
			Hub.config.kestrel.host,
			Hub.config.kestrel.port
		)
		/**
		 * Each call builds a new factory with one connection, while client below is built once and
		 * shared with up to 10 connections.
		 */
		def clientForReading = {
			com.twitter.finagle.kestrel.Client(ClientBuilder()
			  .stack(Kestrel())
			  .hosts(host)
			  .hostConnectionLimit(1)
			  .buildFactory())
		}
		val client = {
			com.twitter.finagle.kestrel.Client(ClientBuilder()
			  .stack(Kestrel())
			  .hosts(host)
			  .hostConnectionLimit(10)
			  .buildFactory())
		}
		def clientForWriting = client
	}
	
	object rabbit {
		val r = Hub.config.rabbit
		val factory = {
			if (r.enabled) {
				val fac = new com.rabbitmq.client.ConnectionFactory()
				// Empty strings leave the factory's own default credentials in place.
				if (r.username != "") fac.setUsername(r.username)
				if (r.password != "") fac.setPassword(r.password)
				fac.setVirtualHost(r.virtualHost)
				fac.setRequestedHeartbeat(0)
				fac.setHost(r.host)
				fac.setPort(r.port)
				Some(fac)
			} else {
				None
			}
		}
		val sendPool = FuturePool(Executors.newFixedThreadPool(50))
		/**
		 * With Rabbit disabled the factory is None and the message is silently dropped. Otherwise
		 * the send returns at once and failures are only logged.
		 */
		def !(msg: Any) {
			factory.map(f => sendPool {
				val sender = new RabbitSender(f, r.exchange)
				try {
					sender ! msg
				} finally {
					sender.close
				}
			} onFailure(err => {
				log.error("Could not send message to RabbitMQ", err)
			}))
		}
	}
}
