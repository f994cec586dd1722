/*
 * Collects property-name keys and default values for Redis access and for the metadata and
 * resources collectors. Each *_KEY string names a setting; a matching *_VAL, where one exists,
 * gives its default, and keys without one have no default here.
 */
package com.bytedance.sr.common;

public class ConfigConstants {
    /**
     * 3600 * 24 = 86400 seconds, one day.
     */
    public final static int EXPIRE_TIME_SECONDS = 3600 * 24;  // 24 hours

    //SR common
    public final static String SR_COMMON_REDIS_CLUSTER_KEY = "sr.common.redis.cluster";
    public final static String SR_COMMON_REDIS_CONSUL_CONF_KEY = "sr.common.redis.consul.conf";
    /**
     * Default for SR_COMMON_REDIS_CONSUL_CONF_KEY, a fixed local file path; both Kafka consul conf
     * defaults below share a different path.
     */
    public final static String SR_COMMON_REDIS_CONSUL_CONF_VAL = "/opt/tiger/ss_conf/ss/redis.conf";
    public final static String SR_COMMON_REDIS_SERVICE_NAME_KEY = "sr.common.redis.service.name";


    //Collector Metadata
    public final static String SR_COLLECTOR_METADATA_KAFKA_TOPIC_KEY = "sr.collector.metadata.kafka.topic";
    public final static String SR_COLLECTOR_METADATA_KAFKA_CLUSTER_KEY = "sr.collector.metadata.kafka.cluster";
    public final static String SR_COLLECTOR_METADATA_KAFKA_CONSUMER_KEY = "sr.collector.metadata.kafka.consumer";
    public final static String SR_COLLECTOR_METADATA_KAFKA_CONSUL_CONF_KEY = "sr.collector.metadata.kafka.consul.conf";
    public final static String SR_COLLECTOR_METADATA_KAFKA_CONSUL_CONF_VAL = "/opt/tiger/ss_conf/ss/kafka.conf";
    public final static String SR_COLLECTOR_METADATA_PARALLELISM_KEY = "sr.collector.metadata.parallelism";
    /**
     * Default of 16, against 1000 for the resources parallelism below.
     */
    public final static int SR_COLLECTOR_METADATA_PARALLELISM_VAL = 16;

    //Collector Resources
    public final static String SR_COLLECTOR_RESOURCES_KAFKA_TOPIC_KEY = "sr.collector.resources.kafka.topic";
    public final static String SR_COLLECTOR_RESOURCES_KAFKA_CLUSTER_KEY = "sr.collector.resources.kafka.cluster";
    public final static String SR_COLLECTOR_RESOURCES_KAFKA_CONSUMER_KEY = "sr.collector.resources.kafka.consumer";
    public final static String SR_COLLECTOR_RESOURCES_KAFKA_CONSUL_CONF_KEY = "sr.collector.resources.kafka.consul.conf";
    public final static String SR_COLLECTOR_RESOURCES_KAFKA_CONSUL_CONF_VAL = "/opt/tiger/ss_conf/ss/kafka.conf";

    public final static String SR_COLLECTOR_RESOURCES_KAFKA_CONSUME_LATEST_KEY = "sr.collector.resources.kafka.consume.latest";
    /**
     * The only boolean default here, true.
     */
    public final static boolean SR_COLLECTOR_RESOURCES_KAFKA_CONSUME_LATEST_VAL = true;

    public final static String SR_COLLECTOR_RESOURCES_PARALLELISM_KEY = "sr.collector.resources.parallelism";
    public final static int SR_COLLECTOR_RESOURCES_PARALLELISM_VAL = 1000;

    public final static String SR_COLLECTOR_RESOURCES_UPDATE_INTERVAL_MS_KEY = "sr.collector.resources.update.interval.ms";
    /**
     * 30000 ms, thirty seconds.
     */
    public final static long SR_COLLECTOR_RESOURCES_UPDATE_INTERVAL_MS_VAL = 30000;  // 30 seconds

    public final static String SR_COLLECTOR_RESOURCES_DOWNSAMPLE_WINDOW_MS_KEY = "sr.collector.resources.downsample.window.ms";
    /**
     * 5 * 60 * 2 * 1000 = 600000 ms; the product is computed in int and fits before widening to
     * long.
     */
    public final static long SR_COLLECTOR_RESOURCES_DOWNSAMPLE_WINDOW_MS_VAL = 5 * 60 * 2 * 1000;  // 10 minutes

    public final static String SR_COLLECTOR_RESOURCES_DOWNSAMPLE_CPU_POINTS_MIN_KEY = "sr.collector.resources.downsample.cpu.points.min";
    /**
     * A count of 50, not a time value like its neighbours.
     */
    public final static int SR_COLLECTOR_RESOURCES_DOWNSAMPLE_CPU_POINTS_MIN_VAL = 50;

    public final static String SR_COLLECTOR_RESOURCES_STORE_HOURS_KEY = "sr.collector.resources.store.hours";
    /**
     * 24 * 7 = 168 hours.
     */
    public final static int SR_COLLECTOR_RESOURCES_STORE_HOURS_VAL = 24 * 7;  // seven days
}
