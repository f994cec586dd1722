package com.bytedance.redis;

/**
 * Settings of a RedisPool: the conf file that lists the cluster's servers, a 2 s connect timeout and
 * the commons-pool2 default JedisPool sizes.
 */
public class RedisConfig {
    private final String filePath;
    private final String cluster;

    public RedisConfig(String filePath, String cluster) {
        this.filePath = filePath;
        this.cluster = cluster;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getCluster() {
        return cluster;
    }

    public int getTimeout() {
        return 2000;
    }

    public int getMaxIdleConnections() {
        return 8;
    }

    public int getMinIdleConnections() {
        return 0;
    }

    public int getMaxTotalConnections() {
        return 8;
    }

    public long getMaxWaitMillis() {
        return -1;
    }
}
