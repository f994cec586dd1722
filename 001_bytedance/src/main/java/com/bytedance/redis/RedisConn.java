/*
 * Mutable holder pairing a JedisPool with the host and port it connects to; RedisPool creates one
 * per reachable server and keys it by that server's "host:port" entry.
 */
package com.bytedance.redis;

import redis.clients.jedis.HostAndPort;
import redis.clients.jedis.JedisPool;

public class RedisConn {
    private JedisPool jedisPool;
    private HostAndPort hostAndPort;

    public RedisConn(JedisPool jedisPool, HostAndPort hostAndPort) {
        this.jedisPool = jedisPool;
        this.hostAndPort = hostAndPort;
    }

    public JedisPool getJedisPool() {
        return jedisPool;
    }

    public void setJedisPool(JedisPool jedisPool) {
        this.jedisPool = jedisPool;
    }

    public HostAndPort getHostAndPort() {
        return hostAndPort;
    }

    public void setHostAndPort(HostAndPort hostAndPort) {
        this.hostAndPort = hostAndPort;
    }
}
