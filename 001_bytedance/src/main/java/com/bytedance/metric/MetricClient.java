/*
 * Records per-command call metrics for a cache client under two naming schemes, both sent through
 * one CacheMetric in a fixed namespace. The constructor starts the collector, defines three
 * metrics under the caller's prefix, and defines four more under a frame prefix built from a fixed
 * root plus the psm value. Each addCallMertics call emits to both sets. The prefix metrics carry
 * cluster, caller, language and command tags. The frame metrics carry target, method and a
 * data-center label derived from the backend address.
 */
package com.bytedance.metric;

import com.bytedance.redis.RedisClient;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MetricClient {
    private static Logger logger = LoggerFactory.getLogger(RedisClient.class);
    private final String cluster;
    private final String psm;
    private final String frame;
    private final String prefix;
    private CacheMetric cacheMetric;
    private final static String LANG_VER = "java-1.8";
    private final static String METRICSNAME_PREFIX = "toutiao.service.thrift";
    private final static String SERVICENAME_PREFIX = "toutiao.redis";
    private final static String CLUSTERNAME_PREFIX = "redis";
    private final static String NAMESPACE = "redis";

    public MetricClient(String prefix, String cluster, String psm) {
        this.cluster = cluster;
        this.prefix = prefix;
        this.psm = psm;
        // frame is "<root>.<psm>" and serves as the prefix for the call.success and call.error
        // metrics defined below.
        this.frame = String.format("%s.%s", METRICSNAME_PREFIX, this.psm);

        cacheMetric = new CacheMetric(NAMESPACE);
        // Started in the constructor, so each MetricClient owns one running consumer thread until
        // stop is called.
        cacheMetric.start();
        cacheMetric.defineCounter("call.success.throughput", this.frame);
        cacheMetric.defineCounter("call.error.throughput", this.frame);
        cacheMetric.defineTimer("call.success.latency.us", this.frame);
        cacheMetric.defineTimer("call.error.latency.us", this.frame);

        cacheMetric.defineCounter("throughput", this.prefix);
        cacheMetric.defineCounter("error", this.prefix);
        cacheMetric.defineTimer("latency", this.prefix);
    }

    public void stop() {
        cacheMetric.stop();
        if (cacheMetric.isRunning()) {
            logger.error("Stop CacheMetric client failed");
            throw new IllegalStateException("Stop CacheMetric client failed");
        }
    }

    private Map<String, Object> getTags(String cmd) {
        Map<String, Object> tags = new HashMap<>();
        tags.put("cluster", this.cluster);
        tags.put("caller", this.psm);
        tags.put("lang", LANG_VER);
        // Command names are upper-cased, so "get" and "GET" produce the same tag value.
        tags.put("cmd", cmd.toUpperCase());
        return tags;
    }

    private Map<String, Object> getServiceTags(String cmd, String backend) {
        String dc = "None";
        if (backend.equals("") == false) {
            if (backend.startsWith("10.4")) {
                dc = "hy";
            } else if (backend.startsWith("10.6") || backend.startsWith("10.3")) {
                dc = "lf";
            }
        }
        Map<String, Object> tags = new HashMap<>();
        tags.put("to", this.psm);
        tags.put("method", cmd.toUpperCase());
        tags.put("to_dc", dc);
        return tags;
    }

    public void addCallMertics(String cmd, long latency, boolean isOk, String backend) {
        Map<String, Object> tags = this.getTags(cmd);
        cacheMetric.emit(String.format("%s.throughput", this.prefix), 1, tags);
        // A negative latency skips only the prefix latency timer; the frame latency emit below has
        // no such check.
        if (latency >= 0) {
            cacheMetric.emit(String.format("%s.latency", this.prefix), latency, tags);
        }
        if (isOk == false) {
            cacheMetric.emit(String.format("%s.error", this.prefix), 1, tags);
        }

        Map<String, Object> service_tags = this.getServiceTags(cmd, backend);
        // outcome picks which pair of frame metrics receives this call, e.g. a failed call goes to
        // frame.call.error.throughput and frame.call.error.latency.us.
        String outcome = isOk ? "success" : "error";
        cacheMetric.emit(String.format("%s.call.%s.throughput", this.frame, outcome), 1, service_tags);
        cacheMetric.emit(String.format("%s.call.%s.latency.us", this.frame, outcome), latency, service_tags);
    }
}
