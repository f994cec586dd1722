/*
 * Wraps a Jedis Pipeline in a cglib subclass proxy that times calls and reports them to a
 * MetricClient. getProxyInstance builds a fresh proxy whose callback is this handler, so every
 * proxy shares one metric client and backend name. intercept runs the real Pipeline method first,
 * then, if the method's name matches a name of RedisCommand, records the elapsed milliseconds
 * under the upper-cased name, e.g. get taking 3 ms becomes "GET", 3.
 */
package com.bytedance.redis;

import com.bytedance.metric.MetricClient;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import net.sf.cglib.proxy.Enhancer;
import net.sf.cglib.proxy.MethodInterceptor;
import net.sf.cglib.proxy.MethodProxy;

import redis.clients.jedis.Pipeline;

// A proxy class to monitor Redis performance for pipeline commands
public class PipelineHandler implements MethodInterceptor {
    private MetricClient metricClient;
    private String backend;
    private Map<String, Integer> methodMap;

    public PipelineHandler(MetricClient metricClient, String backend) {
        this.metricClient = metricClient;
        this.backend = backend;
        initMethodMap();
    }

    public Pipeline getProxyInstance() {
        Enhancer enhancer = new Enhancer();
        enhancer.setSuperclass(Pipeline.class);
        enhancer.setCallback(this);
        return (Pipeline) enhancer.create();
    }

    private void initMethodMap() {
        // The map works as a name set: every name from RedisCommand.class.getMethods() maps to 1,
        // so overloads share one entry.
        methodMap = new HashMap<>();
        Method[] methods = RedisCommand.class.getMethods();
        for (Method method: methods) {
            methodMap.put(method.getName(), 1);
        }
    }

    @Override
    public Object intercept(Object o, Method method, Object[] objects, MethodProxy methodProxy) throws Throwable {
        long startTime = System.currentTimeMillis();
        // The metric is recorded only after invokeSuper returns, so a call that throws passes on
        // with no metric.
        Object result = methodProxy.invokeSuper(o, objects);

        if (methodMap.containsKey(method.getName())) {
            metricClient.addCallMertics(method.getName().toUpperCase(), System.currentTimeMillis() - startTime, true, backend);
        }
        return result;
    }
}
