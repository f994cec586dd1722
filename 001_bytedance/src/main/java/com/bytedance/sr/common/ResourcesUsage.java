/*
 * Holds one resource sample: a time string plus CPU vcores and memory figures in MB. It converts
 * to and from JSON with fastjson through its getters and setters. update folds another sample in
 * by keeping, per numeric field, the larger value, so an instance can serve as a running peak.
 */
package com.bytedance.sr.common;

import com.alibaba.fastjson.JSON;

public class ResourcesUsage {
    private String time;
    private double cpuTotalVcores;
    private double memTotalMB;
    private double memJvmCapMB;
    private double memJvmUsedMB;
    private double memNonJvmUsedMB;

    /**
     * Leaves every number at 0.0 and time null; JSON parsing fills the fields through the setters.
     */
    public ResourcesUsage() {
    }

    public ResourcesUsage(String time, double cpuTotalVcores, double memTotalMB, double memJvmCapMB, double memJvmUsedMB, double memNonJvmUsedMB) {
        this.time = time;
        this.cpuTotalVcores = cpuTotalVcores;
        this.memTotalMB = memTotalMB;
        this.memJvmCapMB = memJvmCapMB;
        this.memJvmUsedMB = memJvmUsedMB;
        this.memNonJvmUsedMB = memNonJvmUsedMB;
    }

    /**
     * Fields absent from the JSON keep those defaults, so a string holding only memTotalMB gives
     * cpuTotalVcores 0.0.
     */
    public static ResourcesUsage fromJsonStr(String jsonStr) {
        return JSON.parseObject(jsonStr, ResourcesUsage.class);
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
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
                "time='" + time + '\'' +
                ", cpuTotalVcores=" + cpuTotalVcores +
                ", memTotalMB=" + memTotalMB +
                ", memJvmCapMB=" + memJvmCapMB +
                ", memJvmUsedMB=" + memJvmUsedMB +
                ", memNonJvmUsedMB=" + memNonJvmUsedMB +
                '}';
    }

    /**
     * Keys follow the getter names, such as cpuTotalVcores and memJvmUsedMB, so fromJsonStr reads
     * back the same shape.
     */
    public String toJsonStr() {
        return JSON.toJSONString(this);
    }

    /**
     * Each field is compared on its own, so the result can mix peaks from different samples: cpu
     * 2.0 and memTotalMB 4096 updated with cpu 1.5 and memTotalMB 5120 ends at 2.0 and 5120. time
     * is never changed, and a null argument throws NullPointerException.
     */
    public void update(ResourcesUsage newUsage) {
        if (newUsage.cpuTotalVcores > cpuTotalVcores) {
            cpuTotalVcores = newUsage.cpuTotalVcores;
        }

        if (newUsage.memTotalMB > memTotalMB) {
            memTotalMB = newUsage.memTotalMB;
        }

        if (newUsage.memJvmCapMB > memJvmCapMB) {
            memJvmCapMB = newUsage.memJvmCapMB;
        }

        if (newUsage.memJvmUsedMB > memJvmUsedMB) {
            memJvmUsedMB = newUsage.memJvmUsedMB;
        }

        if (newUsage.memNonJvmUsedMB > memNonJvmUsedMB) {
            memNonJvmUsedMB = newUsage.memNonJvmUsedMB;
        }
    }
}
