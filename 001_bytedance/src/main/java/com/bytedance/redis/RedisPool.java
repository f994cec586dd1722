/*
 * Keeps one JedisPool per reachable Redis server listed for a cluster in a Conf file and hands out
 * a randomly chosen one. The constructor builds the shared pool settings, then pings each
 * "host:port" entry and creates pools for those that answer. updateServer later re-reads the list
 * and, under the write lock, closes pools for dropped or unreachable servers and adds pools for
 * new reachable ones, while getConnection picks under the read lock. connectionPool and ipMap hold
 * the same RedisConn objects and are changed together.
 */
package com.bytedance.redis;

import com.bytedance.commons.conf.Conf;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.commons.lang3.RandomUtils;
import org.apache.commons.pool2.impl.GenericObjectPoolConfig;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import redis.clients.jedis.HostAndPort;
import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.exceptions.JedisConnectionException;

public class RedisPool {
    private static Logger logger = LoggerFactory.getLogger(RedisClient.class);
    /**
     * Per instance, so pools built by this instance always use its own settings.
     */
    private GenericObjectPoolConfig genericObjectPoolConfig;

    /**
     * The list serves random picks by index; ipMap, keyed by the exact server entry string, serves
     * membership checks.
     */
    private List<RedisConn> connectionPool;
    private Conf conf;

    private final String cluster;
    private Map<String, RedisConn> ipMap;
    private ReadWriteLock readWriteLock;
    private int timeout;  // connect timeout

    public RedisPool(RedisConfig redisConfig) {
        conf = new Conf(redisConfig.getFilePath());
        cluster = redisConfig.getCluster();
        timeout = redisConfig.getTimeout();

        connectionPool = new ArrayList<>();
        readWriteLock = new ReentrantReadWriteLock();
        ipMap = new HashMap<>();

        // initConf must run first, because initConnectionPool builds each JedisPool from
        // genericObjectPoolConfig, which is null until then.
        initConf(redisConfig);
        initConnectionPool(cluster);
    }

    // init redis config
    private void initConf(RedisConfig redisConfig) {
        genericObjectPoolConfig = new GenericObjectPoolConfig();
        genericObjectPoolConfig.setMaxIdle(redisConfig.getMaxIdleConnections());
        genericObjectPoolConfig.setMinIdle(redisConfig.getMinIdleConnections());
        genericObjectPoolConfig.setMaxTotal(redisConfig.getMaxTotalConnections());
        genericObjectPoolConfig.setMaxWaitMillis(redisConfig.getMaxWaitMillis());

    }

    // init replication connection when startup
    private void initConnectionPool(String cluster) {
        // get servers hosts
        String[] serversInfo = conf.getServers(cluster).split(",");

        if (serversInfo.length < 1) {
            logger.error("Cluster {} not found!", cluster);
            throw new IllegalStateException(String.format("Cluster %s not found!", cluster));
        }

        //loop servers info to connect server
        for (String info : serversInfo) {
            String[] infoSplit = info.split(":");

            // Each entry must split into exactly two parts, such as "redis-a:6379"; a bare host or
            // extra colons throw here, and a non-numeric port makes Integer.valueOf throw, failing
            // the constructor.
            if (infoSplit.length != 2) {
                logger.error("Format server info error in: {}", info);
                throw new NumberFormatException("Format server info error in: " + info);
            }

            String host = infoSplit[0];
            int port = Integer.valueOf(infoSplit[1]);

            // Servers that fail the ping are skipped with a warning, so the pool can start with
            // fewer servers than listed, or none.
            if (ping(host, port)) {
                JedisPool jedisPool = new JedisPool(genericObjectPoolConfig, host, port, timeout);
                HostAndPort hostAndPort = new HostAndPort(host, port);
                RedisConn redisConn = new RedisConn(jedisPool, hostAndPort);
                connectionPool.add(redisConn);
                ipMap.put(info, redisConn);
            }
        }
    }

    // update replication connection when update server
    private void updateConnectionPool() {
        String[] serversInfo = conf.getServers(cluster).split(",");

        // Unlike startup, this case only logs and returns, leaving existing pools as they are.
        if (serversInfo.length < 1) {
            logger.error("Cluster {} not found!", cluster);
            return;
        }

        readWriteLock.writeLock().lock();
        try {
            Map<String, Integer> currentServerMap = new HashMap<>();

            // add current servers info
            for (String info : serversInfo) {
                currentServerMap.put(info, 1);
            }

            // Check if there's server out of cluster
            if (!currentServerMap.keySet().containsAll(ipMap.keySet())) {
                // Iterates over a copy of the keys because entries leave ipMap inside the loop;
                // each dropped server's pool is closed before removal.
                for (String key : new ArrayList<>(ipMap.keySet())) {
                    if (!currentServerMap.containsKey(key)) {
                        ipMap.get(key).getJedisPool().close();
                        connectionPool.remove(ipMap.get(key));
                        ipMap.remove(key);
                    }
                }
            }

            //loop servers info to connect server
            for (String info : serversInfo) {
                String[] infoSplit = info.split(":");

                // Returns at the first malformed entry; changes already made stay, and later
                // entries wait for the next update.
                if (infoSplit.length != 2) {
                    logger.error("Format server info error in: {}", info);
                    return;
                }

                String host = infoSplit[0];
                int port = Integer.valueOf(infoSplit[1]);

                // Reachable and new gets a pool, reachable and known is kept, unreachable and
                // known is closed and dropped, unreachable and unknown is ignored.
                if (ping(host, port)) {
                    if (!ipMap.containsKey(info)) {
                        JedisPool jedisPool = new JedisPool(genericObjectPoolConfig, host, port, timeout);
                        HostAndPort hostAndPort = new HostAndPort(host, port);
                        RedisConn redisConn = new RedisConn(jedisPool, hostAndPort);
                        ipMap.put(info, redisConn);
                        connectionPool.add(redisConn);
                    }
                } else {
                    if (ipMap.containsKey(info)) {
                        ipMap.get(info).getJedisPool().close();
                        connectionPool.remove(ipMap.get(info));
                        ipMap.remove(info);
                    }
                }
            }

        } catch (Exception e) {
            // Any failure, such as a non-numeric port, is rethrown as IllegalStateException; the
            // finally block still releases the write lock.
            logger.error(e.toString());
            throw new IllegalStateException("Update connection pool failed", e);
        } finally {
            readWriteLock.writeLock().unlock();
        }
    }

    /**
     * A server counts as reachable when writing "1" to test_key succeeds; only
     * JedisConnectionException yields false, other errors reach the caller.
     */
    private boolean ping (String host, int port) {
        Jedis jedis = new Jedis(host, port, timeout);
        try {
            jedis.set("test_key", "1");
            jedis.close();
            return true;
        } catch (JedisConnectionException e) {
            logger.warn(String.format("%s:%d out of connect", host, port));
            jedis.close();
            return false;
        } finally {
            jedis.close();
        }

    }

    /**
     * Runs without the lock and leaves connectionPool and ipMap filled.
     */
    protected void close() {
        for (RedisConn redisConn: connectionPool) {
            JedisPool jedisPool = redisConn.getJedisPool();
            jedisPool.close();
        }
    }

    // get a random connection from pool
    protected RedisConn getConnection() {
        // With an empty list the lookup throws, the error is logged and null is returned, so
        // callers must handle null.
        readWriteLock.readLock().lock();

        RedisConn redisConn = null;
        try{
            int num = RandomUtils.nextInt(0, connectionPool.size());
            redisConn = connectionPool.get(num);
        } catch (Exception e) {
            logger.error(e.toString());
        } finally {
            readWriteLock.readLock().unlock();
        }
        return redisConn;
    }

    protected void updateServer() {
        updateConnectionPool();
        // Logged whenever updateConnectionPool returns normally, including its early returns on an
        // empty list or a malformed entry.
        logger.info("Update connection pool successfully");
    }
}
