/*
 * Groups the hub's settings into one immutable value, covering REST and streamer ports plus Redis,
 * Kestrel and RabbitMQ connection details, with the companion object holding fallback values.
 */
package org.ow2.contrail.monitoring.hub

@serializable case class HubConfig(server: ServerConfig, redis: RedisConfig, kestrel: KestrelConfig,
                                   rabbit: RabbitConfig) {}

@serializable case class ServerConfig(restPort: Int, streamerPort: Int) {}

@serializable case class RedisConfig(host: String, port: Int) {}

@serializable case class KestrelConfig(host: String, port: Int) {}

@serializable case class RabbitConfig(enabled: Boolean, host: String, port: Int, exchange: String, username: String,
                                      password: String, virtualHost: String) {}

@serializable object HubConfig {
    /**
     * Every backend points at localhost, and RabbitMQ starts enabled with exchange "hub" and
     * virtual host "/".
     */
    val default = HubConfig(
        ServerConfig(8342, 8343),
        RedisConfig("localhost", 6379),
        KestrelConfig("localhost", 22133),
        RabbitConfig(true, "localhost", 5672, "hub", "", "", "/")
    )
}
