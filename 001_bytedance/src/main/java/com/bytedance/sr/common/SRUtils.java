/*
 * Builds key strings by joining fixed "sr_" prefixes with application, container, region or
 * cluster identifiers; a null argument is written as the text null.
 */
package com.bytedance.sr.common;

public class SRUtils {
    public static String buildApplicationMetaKey(String applicationID) {
        return "sr_application_meta_" + applicationID;
    }

    public static String buildContainerResourcesHistoryKey(String containerID) {
        return "sr_container_resources_hour_history_" + containerID;
    }


    /**
     * Gives the same key as the three-string overload: region cn, cluster c1 and name job give
     * sr_cn_c1_application_history_job.
     */
    public static String buildApplicationHistoryKey(ApplicationInfo appinfo) {
        return String.format("sr_%s_%s_application_history_%s",
                appinfo.getRegion(),
                appinfo.getCluster(),
                appinfo.getApplicationName()
                );
    }

    public static String buildApplicationHistoryKey(String region, String cluster, String applicationName) {
        return String.format("sr_%s_%s_application_history_%s",
                region,
                cluster,
                applicationName
        );
    }

    /**
     * Differs from the container key only in its prefix, so one ID yields distinct keys for the
     * two.
     */
    public static String buildApplicationResourcesHistoryKey(String applicationID) {
        return "sr_application_resources_hour_history_" + applicationID;
    }

    public static String buildApplicationMaxContainerResourcesHistoryKey(String applicationID) {
        return "sr_application_max_container_resources_hour_history_" + applicationID;
    }
}
