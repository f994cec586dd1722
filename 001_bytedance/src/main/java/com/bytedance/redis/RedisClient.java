package com.bytedance.redis;

/**
 * The redis library's client class; CacheMetric, MetricClient and RedisPool log under its name.
 */
public class RedisClient {
}
