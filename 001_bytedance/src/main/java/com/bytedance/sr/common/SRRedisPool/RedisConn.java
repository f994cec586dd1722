/*
 * Holds a Jedis pool together with the host and port it connects to; SRRedisPool keeps one per
 * reachable server, and adds or closes them as the server list changes.
 */
package com.bytedance.sr.common.SRRedisPool;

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
