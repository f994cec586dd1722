/*
 * Holds an estimate result as plain fields copied from a Resources message; EstimaterClient
 * returns one per successful call. The no-argument constructor and the setters allow building or
 * filling one without a message. toString gives a readable dump, and toJsonString renders the same
 * values through fastjson.
 */
package com.bytedance.sr.estimater.client;

import com.alibaba.fastjson.JSON;
import com.bytedance.sr.estimater.service.Resources;

public class ResourcesUsage {
    private long durtion;
    private double cpuTotalVcores;
    private double memTotalMB;
    private double memJvmCapMB;
    private double memJvmUsedMB;
    private double memNonJvmUsedMB;

    /**
     * Leaves every field at zero, for callers that fill it through the setters.
     */
    public ResourcesUsage() {
    }

    public ResourcesUsage(Resources resources) {
        // Copies each value straight from the message with no unit conversion; durtion takes the
        // window in minutes that the message reports.
        durtion = resources.getDurationMin();
        cpuTotalVcores = resources.getCpuTotalVcores();
        memTotalMB = resources.getMemTotalMB();
        memJvmCapMB = resources.getMemJvmCapMB();
        memJvmUsedMB = resources.getMemJvmUsedMB();
        memNonJvmUsedMB = resources.getMemNonJvmUsedMB();
    }

    public long getDurtion() {
        return durtion;
    }

    public void setDurtion(long durtion) {
        this.durtion = durtion;
    }

    public double getCpuTotalVcores() {
        return cpuTotalVcores;
    }

    public void setCpuTotalVcores(double cpuTotalVcores) {
        this.cpuTotalVcores = cpuTotalVcores;
    }

    public double getMemTotalMB() {
        return memTotalMB;
    }

    public void setMemTotalMB(double memTotalMB) {
        this.memTotalMB = memTotalMB;
    }

    public double getMemJvmCapMB() {
        return memJvmCapMB;
    }

    public void setMemJvmCapMB(double memJvmCapMB) {
        this.memJvmCapMB = memJvmCapMB;
    }

    public double getMemJvmUsedMB() {
        return memJvmUsedMB;
    }

    public void setMemJvmUsedMB(double memJvmUsedMB) {
        this.memJvmUsedMB = memJvmUsedMB;
    }

    public double getMemNonJvmUsedMB() {
        return memNonJvmUsedMB;
    }

    public void setMemNonJvmUsedMB(double memNonJvmUsedMB) {
        this.memNonJvmUsedMB = memNonJvmUsedMB;
    }

    @Override
    public String toString() {
        return "ResourcesUsage{" +
                "durtion=" + durtion +
                ", cpuTotalVcores=" + cpuTotalVcores +
                ", memTotalMB=" + memTotalMB +
                ", memJvmCapMB=" + memJvmCapMB +
                ", memJvmUsedMB=" + memJvmUsedMB +
                ", memNonJvmUsedMB=" + memNonJvmUsedMB +
                '}';
    }

    /**
     * fastjson serializes through the public getters, so the JSON keys follow the getter names,
     * including durtion as spelled.
     */
    public String toJsonString() {
        return JSON.toJSONString(this);
    }
}
