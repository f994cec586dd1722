package com.bytedance.redis;

/**
 * Settings of a RedisPool: the conf file that lists the cluster's servers, the connect timeout and
 * the JedisPool sizes (the commons-pool2 defaults unless given).
 */
public class RedisConfig {
    private final String filePath;
    private final String cluster;
    private final int timeout;  // connect timeout, ms
    private final int maxIdleConnections;
    private final int minIdleConnections;
    private final int maxTotalConnections;
    private final long maxWaitMillis;

    public RedisConfig(String filePath, String cluster) {
        this(filePath, cluster, 2000, 8, 0, 8, -1);
    }

    public RedisConfig(String filePath, String cluster, int timeout, int maxIdleConnections,
                       int minIdleConnections, int maxTotalConnections, long maxWaitMillis) {
        this.filePath = filePath;
        this.cluster = cluster;
        this.timeout = timeout;
        this.maxIdleConnections = maxIdleConnections;
        this.minIdleConnections = minIdleConnections;
        this.maxTotalConnections = maxTotalConnections;
        this.maxWaitMillis = maxWaitMillis;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getCluster() {
        return cluster;
    }

    public int getTimeout() {
        return timeout;
    }

    public int getMaxIdleConnections() {
        return maxIdleConnections;
    }

    public int getMinIdleConnections() {
        return minIdleConnections;
    }

    public int getMaxTotalConnections() {
        return maxTotalConnections;
    }

    public long getMaxWaitMillis() {
        return maxWaitMillis;
    }
}
