package com.bytedance.sr.common;

/**
 * Where an application runs and under which name; SRUtils builds its history key from these.
 */
public class ApplicationInfo {
    private String region;
    private String cluster;
    private String applicationName;

    public ApplicationInfo(String region, String cluster, String applicationName) {
        this.region = region;
        this.cluster = cluster;
        this.applicationName = applicationName;
    }

    public String getRegion() {
        return region;
    }

    public String getCluster() {
        return cluster;
    }

    public String getApplicationName() {
        return applicationName;
    }
}
