/*
 * Keeps one Jedis pool per reachable Redis server and hands out connections from a randomly chosen
 * one. Server addresses arrive as host:port strings, either from a config-file cluster entry when
 * the config names a cluster, or from service discovery by service name otherwise. The constructor
 * builds the shared pool settings first, then probes each server with a test write and builds
 * pools only for those that answer. updateServer re-reads the list under the write lock, closing
 * pools for servers that vanished or stopped answering and adding new ones, while getConnection
 * picks a server under the read lock.
 */
package com.bytedance.sr.common.SRRedisPool;

import com.bytedance.commons.conf.Conf;
import com.bytedance.commons.consul.Discovery;
import com.bytedance.commons.consul.ServiceNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.commons.lang3.RandomUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.pool2.impl.GenericObjectPoolConfig;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import redis.clients.jedis.HostAndPort;
import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.exceptions.JedisConnectionException;

public class SRRedisPool {
    private static Logger logger = LoggerFactory.getLogger(SRRedisPool.class);

    /**
     * Per instance, so pools built by this instance always use its own settings.
     */
    private GenericObjectPoolConfig genericObjectPoolConfig;

    private Conf conf;

    private String cluster;

    /**
     * Used for random selection; every entry is also a value in ipMap, so the two must be changed
     * together.
     */
    private List<RedisConn> connectionPool;
    /**
     * Readers are getConnection calls and the writer is updateConnectionPool; initConnectionPool
     * fills the collections in the constructor without taking it.
     */
    private ReadWriteLock readWriteLock;
    /**
     * Keyed by the raw host:port string exactly as getServers returned it, so refreshes match
     * servers by string comparison.
     */
    private Map<String, RedisConn> ipMap;

    private int timeout;

    private RedisConfig redisConfig;

    private Discovery discovery;

    /**
     * Builds a RedisConfig from the service name alone and constructs the pool, which contacts
     * every listed server before returning.
     */
    public static SRRedisPool buildRedisPool(String serviceName) {
        RedisConfig redisConfig = new RedisConfig(serviceName);
        return new SRRedisPool(redisConfig);
    }

    public SRRedisPool(RedisConfig redisConfig) {
        this.redisConfig = redisConfig;

        // A non-empty cluster selects the config file as the address source; otherwise conf stays
        // null, and getServers takes that null as the signal to use discovery.
        if (!StringUtils.isEmpty((redisConfig.getCluster()))) {
            this.conf = new Conf(redisConfig.getFilePath());
            this.cluster = redisConfig.getCluster();
        } else {
            this.discovery = new Discovery();
        }

        this.timeout = redisConfig.getTimeout();

        this.connectionPool = new ArrayList<>();
        this.readWriteLock = new ReentrantReadWriteLock();
        this.ipMap = new HashMap<>();
        // The pool settings must exist before initConnectionPool, because every JedisPool is built
        // from genericObjectPoolConfig.
        initConf(redisConfig);

        initConnectionPool();
    }


    /**
     * initialize GenericObjectPoolConfig
     */
    private void initConf(RedisConfig redisConfig) {
        genericObjectPoolConfig = new GenericObjectPoolConfig();
        genericObjectPoolConfig.setMaxIdle(redisConfig.getMaxIdleConnections());
        genericObjectPoolConfig.setMinIdle(redisConfig.getMinIdleConnections());
        genericObjectPoolConfig.setMaxTotal(redisConfig.getMaxTotalConnections());
        genericObjectPoolConfig.setMaxWaitMillis(redisConfig.getMaxWaitMillis());
    }


    private String[] getServers() {
        if (conf != null) {
            // The cluster entry is a comma-separated list, for example "a:6379,b:6379" yields two
            // entries; the pieces are not trimmed.
            return conf.getServers(cluster).split(",");
        } else {
            // Discovery nodes are formatted as host:port so both sources produce the same key form
            // stored in ipMap.
            List<ServiceNode> nodes = discovery.translateOne(redisConfig.getServiceName());
            String[] ret = new String[nodes.size()];
            for (int i = 0; i < nodes.size(); i++) {
                ret[i] = nodes.get(i).getHost() + ":" + nodes.get(i).getPort();
            }
            return ret;
        }
    }

    /**
     * Initialize connection pool
     */
    private void initConnectionPool() {
        String[] serversInfo = getServers();
        // At construction an empty address list is fatal, unlike a refresh, which keeps the
        // current pools.
        if (serversInfo.length < 1) {
            logger.error("redis addrs not found!");
            throw new IllegalStateException("redis addrs not found!");
        }

        for (String info : serversInfo) {
            String[] infoSplit = info.split(":");
            // Each entry must split into exactly two parts on ':', so a missing port aborts
            // construction; a non-numeric port makes Integer.valueOf throw NumberFormatException
            // too.
            if (infoSplit.length != 2) {
                logger.error("Format server info error in: {}", info);
                throw new NumberFormatException("Format server info error in: " + info);
            }
            String host = infoSplit[0];
            int port = Integer.valueOf(infoSplit[1]);

            // Servers that fail the ping are skipped without error; a later refresh pings them
            // again and may add them. If none answer, construction still succeeds with an empty
            // list.
            if (ping(host, port)) {
                JedisPool jedisPool = new JedisPool(genericObjectPoolConfig, host, port, timeout);
                HostAndPort hostAndPort = new HostAndPort(host, port);
                RedisConn redisConn = new RedisConn(jedisPool, hostAndPort);
                connectionPool.add(redisConn);
                ipMap.put(info, redisConn);
            }
        }
    }

    /**
     * Update connection pool from the current server list
     */
    private void updateConnectionPool() {
        String[] serversInfo = getServers();
        if (serversInfo.length < 1) {
            logger.error("Cluster {} not found!", cluster);
            return;
        }

        // The write lock keeps getConnection from picking from the lists while entries are removed
        // or added.
        readWriteLock.writeLock().lock();
        try {
            // Used only as a set of the freshly listed entries; the stored value 1 is never read.
            Map<String, Integer> currentServerMap = new HashMap<>();
            for (String info : serversInfo) {
                currentServerMap.put(info, 1);
            }

            //remove servers
            if (!currentServerMap.keySet().containsAll(ipMap.keySet())) {
                // Drops entries whose key is absent from the fresh list; removing through the
                // iterator keeps iteration over ipMap valid. Runs when an entry is no longer listed.
                Iterator<String> keyIterator = ipMap.keySet().iterator();
                while (keyIterator.hasNext()) {
                    String key = keyIterator.next();
                    if (!currentServerMap.containsKey(key)) {
                        // ipMap.get(key) must still find the entry for both the list removal and
                        // the close, so the iterator removal comes last.
                        connectionPool.remove(ipMap.get(key));
                        ipMap.get(key).getJedisPool().close();
                        keyIterator.remove();
                    }
                }
            }

            //add servers
            for (String info : serversInfo) {
                String[] infoSplit = info.split(":");
                // A malformed entry returns early, leaving later entries unprocessed while
                // removals already done stay in effect.
                if (infoSplit.length != 2) {
                    logger.error("Format server info error in: {}", info);
                    return;
                }
                String host = infoSplit[0];
                int port = Integer.valueOf(infoSplit[1]);

                // Known servers are pinged again too, so one that no longer answers is dropped in
                // the branch below even though it is still listed.
                if (ping(host, port)) {
                    if (!ipMap.containsKey(info)) {
                        JedisPool jedisPool = new JedisPool(genericObjectPoolConfig, host, port, timeout);
                        HostAndPort hostAndPort = new HostAndPort(host, port);
                        RedisConn redisConn = new RedisConn(jedisPool, hostAndPort);
                        ipMap.put(info, redisConn);
                        connectionPool.add(redisConn);
                    }
                    //if unreachable, remove
                } else if (ipMap.containsKey(info)) {
                    connectionPool.remove(ipMap.get(info));
                    ipMap.get(info).getJedisPool().close();
                    ipMap.remove(info);
                }
            }
        } catch (Exception e) {
            // Failures are logged and rethrown; the finally block still releases the lock.
            logger.error(e.toString());
            throw new IllegalStateException("Update connection pool failed", e);
        } finally {
            readWriteLock.writeLock().unlock();
        }

    }


    /**
     * connection test
     *
     * @return if success, return true; else return false.
     */
    private boolean ping(String host, int port) {
        // Probes the server by writing "1" to test_key; only a JedisConnectionException counts as
        // unreachable, and other exceptions reach the caller.
        Jedis jedis = new Jedis(host, port, this.timeout);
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
     * Close all Jedis Connection
     */
    public void close() {
        // Closes each pool but leaves the entries in connectionPool and ipMap, and takes no lock.
        for (RedisConn redisConn : connectionPool) {
            JedisPool jedisPool = redisConn.getJedisPool();
            jedisPool.close();
        }
    }

    /**
     * return a jedis connection randomly
     */
    protected RedisConn getConnection() {
        // RandomUtils.nextInt(0, size) gives an index in [0, size); with an empty list the lookup
        // throws, the exception is logged and null is returned.
        readWriteLock.readLock().lock();
        RedisConn redisConn = null;
        try {
            int num = RandomUtils.nextInt(0, connectionPool.size());
            redisConn = connectionPool.get(num);
        } catch (Exception e) {
            logger.error(e.toString());
            return redisConn;
        } finally {
            readWriteLock.readLock().unlock();
        }

        return redisConn;
    }


    protected void updateServer() {
        // Exceptions from the refresh arrive wrapped in IllegalStateException, and then the
        // success message is not logged.
        updateConnectionPool();
        logger.info("Update connection pool successfully");
    }

    public Jedis getResource() {
        // Borrows a Jedis from the chosen server's pool; the caller closes it to hand it back, and
        // a null from getConnection makes this chain throw NullPointerException.
        return this.getConnection().getJedisPool().getResource();
    }

}
