/*
 * Wraps one MetricsCollector, running its send loop on a daemon thread, and forwards only values
 * whose full name was registered beforehand. Callers define each metric as timer, counter or store
 * under a prefix, then call start, then emit by the full "prefix.name" key. The kind stored for
 * that key picks the packet type the collector sends. emit throws when the collector is not
 * running or the name was never defined, so start must come before emit and every emitted name
 * must match a define call exactly.
 */
package com.bytedance.metric;

import com.bytedance.metrics.MetricsCollector;
import com.bytedance.metrics.UdpMetricsClient;
import com.bytedance.redis.RedisClient;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CacheMetric {
    private static Logger logger = LoggerFactory.getLogger(RedisClient.class);
    private MetricsCollector metricsCollector;
    /**
     * Keys are the full names built by the define methods, e.g. defineCounter("error", "svc")
     * stores "svc.error" mapped to "counter"; defining the same full name again replaces its kind.
     */
    private Map<String, String> defineMap;
    private final String nameSpace;

    public CacheMetric(String nameSpace) {
        this.nameSpace = nameSpace;
        // Without a host, packets go to the loopback address on the UDP client's default port.
        metricsCollector = new MetricsCollector("127.0.0.1", UdpMetricsClient.DEFAULT_PORT, this.nameSpace);
        defineMap = new HashMap<>();
    }

    public CacheMetric(String host, int port, String nameSpace) {
        this.nameSpace = nameSpace;
        metricsCollector = new MetricsCollector(host, port, this.nameSpace);
        defineMap = new HashMap<>();
    }

    public void start() {
        // A second start on a running collector throws instead of launching another consumer
        // thread.
        if (metricsCollector.isRunning() == false) {
            Thread th = new Thread(metricsCollector);
            th.setDaemon(true);
            th.start();
            // The collector reports running once its thread runs; emit refuses until then.
            while (!metricsCollector.isRunning()) Thread.yield();
            logger.info("Start cache metric client");
        } else {
            logger.error("Collector has started");
            throw new IllegalStateException("Collector has started");
        }
    }

    public void stop() {
        if (metricsCollector.isRunning()) {
            // Only clears the collector's running flag; its loop exits after the current poll or
            // park.
            metricsCollector.stop();
            logger.info("Stop the cache metric client");
        }
    }

    public boolean isRunning() {
        return metricsCollector.isRunning();
    }

    public void defineTimer(String name, String prefix) {
        defineMap.put(String.format("%s.%s", prefix, name), "timer");
    }

    public void defineCounter(String name, String prefix) {
        defineMap.put(String.format("%s.%s", prefix, name), "counter");
    }

    public void defineStore(String name, String prefix) {
        defineMap.put(String.format("%s.%s", prefix, name), "store");
    }

    public <T> void emit(String name, T value, Map<String, Object> tags) {
        if (metricsCollector.isRunning()) {
            if (defineMap.containsKey(name)) {
                metricsCollector.emit(defineMap.get(name), name, value, tags);
            } else {
                logger.error("{} is not define", name);
                throw new IllegalArgumentException(String.format("%s is not define", name));
            }
        } else {
            logger.error("Collector is not started");
            throw new IllegalStateException("Collector is not started");
        }
    }
}
