package com.bytedance.redis;

import redis.clients.jedis.JedisCommands;

/**
 * The redis commands the library meters: PipelineHandler reports a call metric for each pipeline
 * method bearing one of these names.
 */
public interface RedisCommand extends JedisCommands {
}
