/*
 * Read-only accessors shared by the Resources message and its builder: one integer duration plus
 * five double CPU and memory figures.
 */
package com.bytedance.sr.estimater.service;

import com.google.protobuf.MessageOrBuilder;

public interface ResourcesOrBuilder extends
        // @@protoc_insertion_point(interface_extends:Resources)
        MessageOrBuilder {

    int getDurationMin();

    double getCpuTotalVcores();

    double getMemTotalMB();

    double getMemJvmCapMB();

    double getMemJvmUsedMB();

    double getMemNonJvmUsedMB();
}
