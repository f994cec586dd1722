package com.bytedance.sr.common.SRRedisPool;

import com.bytedance.sr.common.ConfigConstants;

/**
 * SRRedisPool settings for a service name: no cluster is named, so SRRedisPool finds the servers
 * through Consul discovery.
 */
public class RedisConfig extends com.bytedance.redis.RedisConfig {
    private final String serviceName;

    public RedisConfig(String serviceName) {
        super(ConfigConstants.SR_COMMON_REDIS_CONSUL_CONF_VAL, "");
        this.serviceName = serviceName;
    }

    public String getServiceName() {
        return serviceName;
    }
}
