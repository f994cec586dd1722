/*
 * Builds the protobuf file descriptor for eleven message types once, during class initialization,
 * and exposes a descriptor and a field accessor table for each type. The static block parses the
 * escaped serialized descriptor. An assigner callback stores the built root in the private
 * descriptor field. Only after that does the block read the message types by position to fill the
 * static pairs. None of this state changes after class initialization, so callers reach it through
 * getDescriptor or the package-private fields.
 */
package com.bytedance.sr.estimater.service;

/**
 * Declared final with a private constructor, so it only holds static members and is never
 * instantiated or subclassed.
 */
public final class EstimaterService {
    /**
     * Each message type gets one descriptor field and one accessor table field. Both are final and
     * are assigned exactly once, in positional order, in the static block below.
     */
    static final com.google.protobuf.Descriptors.Descriptor
            internal_static_Result_descriptor;
    static final com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
            internal_static_Result_fieldAccessorTable;
    static final com.google.protobuf.Descriptors.Descriptor
            internal_static_Resources_descriptor;
    static final com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
            internal_static_Resources_fieldAccessorTable;
    static final com.google.protobuf.Descriptors.Descriptor
            internal_static_ClusterInfo_descriptor;
    static final com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
            internal_static_ClusterInfo_fieldAccessorTable;
    static final com.google.protobuf.Descriptors.Descriptor
            internal_static_EstimateContainerResourcesRequest_descriptor;
    static final com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
            internal_static_EstimateContainerResourcesRequest_fieldAccessorTable;
    static final com.google.protobuf.Descriptors.Descriptor
            internal_static_EstimateContainerResourcesResponse_descriptor;
    static final com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
            internal_static_EstimateContainerResourcesResponse_fieldAccessorTable;
    static final com.google.protobuf.Descriptors.Descriptor
            internal_static_EstimateApplicationResourcesRequest_descriptor;
    static final com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
            internal_static_EstimateApplicationResourcesRequest_fieldAccessorTable;
    static final com.google.protobuf.Descriptors.Descriptor
            internal_static_EstimateApplicationResourcesResponse_descriptor;
    static final com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
            internal_static_EstimateApplicationResourcesResponse_fieldAccessorTable;
    static final com.google.protobuf.Descriptors.Descriptor
            internal_static_EstimateContainerMaxResourcesRequest_descriptor;
    static final com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
            internal_static_EstimateContainerMaxResourcesRequest_fieldAccessorTable;
    static final com.google.protobuf.Descriptors.Descriptor
            internal_static_EstimateContainerMaxResourcesResponse_descriptor;
    static final com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
            internal_static_EstimateContainerMaxResourcesResponse_fieldAccessorTable;
    static final com.google.protobuf.Descriptors.Descriptor
            internal_static_PingRequest_descriptor;
    static final com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
            internal_static_PingRequest_fieldAccessorTable;
    static final com.google.protobuf.Descriptors.Descriptor
            internal_static_PingResponse_descriptor;
    static final com.google.protobuf.GeneratedMessageV3.FieldAccessorTable
            internal_static_PingResponse_fieldAccessorTable;
    /**
     * This field is not final because it is assigned from inside the anonymous assigner, and Java
     * does not allow a static final field to be assigned from an inner class. It stays null until
     * internalBuildGeneratedFileFrom invokes that callback.
     */
    private static com.google.protobuf.Descriptors.FileDescriptor
            descriptor;

    static {
        // Holds the serialized descriptor in escaped form. The + between constant literals joins
        // them into one string, so the array has a single element.
        java.lang.String[] descriptorData = {
                "\n\027estimater_service.proto\"\211\001\n\006Result\022$\n\te" +
                        "rrorCode\030\001 \001(\0162\021.Result.ErrorCode\022\020\n\berro" +
                        "rMsg\030\002 \001(\t\"G\n\tErrorCode\022\r\n\tSUCCEEDED\020\000\022\022" +
                        "\n\016INTERNAL_ERROR\020\001\022\027\n\023HISTORY_EMPTY_ERRO" +
                        "R\020\002\"\220\001\n\tResources\022\023\n\013durationMin\030\001 \001(\005\022" +
                        "\026\n\016cpuTotalVcores\030\002 \001(\001\022\022\n\nmemTotalMB\030\003 " +
                        "\001(\001\022\023\n\013memJvmCapMB\030\004 \001(\001\022\024\n\014memJvmUsedMB" +
                        "\030\005 \001(\001\022\027\n\017memNonJvmUsedMB\030\006 \001(\001\".\n\013Clust" +
                        "erInfo\022\016\n\006region\030\001 \001(\t\022\017\n\007cluster\030\002 \001(\t\"" +
                        "M\n!EstimateContainerResourcesRequest\022\023\n\013" +
                        "containerID\030\001 \001(\t\022\023\n\013durationMin\030\002 \001(\005\"\\" +
                        "\n\"EstimateContainerResourcesResponse\022\027\n\006" +
                        "result\030\001 \001(\0132\007.Result\022\035\n\tresources\030\002 \001(\013" +
                        "2\n.Resources\"\215\001\n#EstimateApplicationResou" +
                        "rcesRequest\022!\n\013clusterInfo\030\001 \001(\0132\014.Clust" +
                        "erInfo\022\027\n\017applicationName\030\002 \001(\t\022\025\n\rappli" +
                        "cationID\030\003 \001(\t\022\023\n\013durationMin\030\004 \001(\005\"^\n$E" +
                        "stimateApplicationResourcesResponse\022\027\n\006r" +
                        "esult\030\001 \001(\0132\007.Result\022\035\n\tresources\030\002 \001(\0132" +
                        "\n.Resources\"R\n$EstimateContainerMaxResour" +
                        "cesRequest\022\025\n\rapplicationID\030\001 \001(\t\022\023\n\013dura" +
                        "tionMin\030\002 \001(\005\"_\n%EstimateContainerMaxReso" +
                        "urcesResponse\022\027\n\006result\030\001 \001(\0132\007.Result\022\035" +
                        "\n\tresources\030\002 \001(\0132\n.Resources\"$\n\013PingReq" +
                        "uest\022\025\n\rclientVersion\030\001 \001(\t\"\'\n\014PingRespo" +
                        "nse\022\027\n\006result\030\001 \001(\0132\007.Result2\203\003\n\030Resource" +
                        "sEstimateService\022e\n\032estimateContainerReso" +
                        "urces\022\".EstimateContainerResourcesRequest" +
                        "\032#.EstimateContainerResourcesResponse\022k\n\034" +
                        "estimateApplicationResources\022$.EstimateA" +
                        "pplicationResourcesRequest\032%.EstimateApp" +
                        "licationResourcesResponse\022n\n\035estimateCont" +
                        "ainerMaxResources\022%.EstimateContainerMaxR" +
                        "esourcesRequest\032&.EstimateContainerMaxRes" +
                        "ourcesResponse\022#\n\004ping\022\014.PingRequest\032\r.Pi" +
                        "ngResponseB&\n\"com.bytedance.sr.estimater" +
                        ".serviceP\001b\006proto3"
        };
        // The callback is how the library hands back the FileDescriptor it builds, because the
        // static build call below returns nothing.
        com.google.protobuf.Descriptors.FileDescriptor.InternalDescriptorAssigner
                assigner =
                new com.google.protobuf.Descriptors.FileDescriptor.InternalDescriptorAssigner() {
                    public com.google.protobuf.ExtensionRegistry assignDescriptors(
                            com.google.protobuf.Descriptors.FileDescriptor root) {
                        // Runs inside the build call below, and this is the only place descriptor
                        // is set.
                        descriptor = root;
                        // Returning null tells the library that there are no extensions to
                        // register for this file.
                        return null;
                    }
                };
        // Parses descriptorData, links it against the empty dependency array and passes the result
        // to the assigner. It must run before any getDescriptor call below, which would otherwise
        // return null and fail with a NullPointerException on getMessageTypes.
        com.google.protobuf.Descriptors.FileDescriptor
                .internalBuildGeneratedFileFrom(descriptorData,
                        new com.google.protobuf.Descriptors.FileDescriptor[]{
                        }, assigner);
        // Message types are fetched by index, from 0 here to 10 for PingResponse. The indices must
        // follow the order in which the types appear inside descriptorData, and reordering either
        // side pairs a field with the wrong message type.
        internal_static_Result_descriptor =
                getDescriptor().getMessageTypes().get(0);
        // The accessor table uses these camel-case names to locate the matching accessor methods
        // on the message and builder classes by reflection. They are listed in the same order as
        // the descriptor's fields, so a renamed or missing field needs the same change here.
        internal_static_Result_fieldAccessorTable = new
                com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
                internal_static_Result_descriptor,
                new java.lang.String[]{"ErrorCode", "ErrorMsg",});
        internal_static_Resources_descriptor =
                getDescriptor().getMessageTypes().get(1);
        // Six names for the six fields of this type. Adding a field to the message means inserting
        // its name at the matching position.
        internal_static_Resources_fieldAccessorTable = new
                com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
                internal_static_Resources_descriptor,
                new java.lang.String[]{"DurationMin", "CpuTotalVcores",
                        "MemTotalMB", "MemJvmCapMB", "MemJvmUsedMB",
                        "MemNonJvmUsedMB",});
        // Index 2 follows Resources, so any type inserted earlier in descriptorData shifts this
        // index and every later one.
        internal_static_ClusterInfo_descriptor =
                getDescriptor().getMessageTypes().get(2);
        internal_static_ClusterInfo_fieldAccessorTable = new
                com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
                internal_static_ClusterInfo_descriptor,
                new java.lang.String[]{"Region", "Cluster",});
        internal_static_EstimateContainerResourcesRequest_descriptor =
                getDescriptor().getMessageTypes().get(3);
        // The names are matched against the descriptor's fields, not against the names of other
        // tables, so DurationMin appearing in several tables causes no clash.
        internal_static_EstimateContainerResourcesRequest_fieldAccessorTable = new
                com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
                internal_static_EstimateContainerResourcesRequest_descriptor,
                new java.lang.String[]{"ContainerID", "DurationMin",});
        internal_static_EstimateContainerResourcesResponse_descriptor =
                getDescriptor().getMessageTypes().get(4);
        // The same two names, Result and Resources, recur in all three estimate responses. Each
        // table is still built separately because it binds to its own descriptor.
        internal_static_EstimateContainerResourcesResponse_fieldAccessorTable = new
                com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
                internal_static_EstimateContainerResourcesResponse_descriptor,
                new java.lang.String[]{"Result", "Resources",});
        internal_static_EstimateApplicationResourcesRequest_descriptor =
                getDescriptor().getMessageTypes().get(5);
        // Four entries for a request type that has four fields, one more than the other estimate
        // requests.
        internal_static_EstimateApplicationResourcesRequest_fieldAccessorTable = new
                com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
                internal_static_EstimateApplicationResourcesRequest_descriptor,
                new java.lang.String[]{"ClusterInfo", "ApplicationName",
                        "ApplicationID", "DurationMin",});
        internal_static_EstimateApplicationResourcesResponse_descriptor =
                getDescriptor().getMessageTypes().get(6);
        internal_static_EstimateApplicationResourcesResponse_fieldAccessorTable = new
                com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
                internal_static_EstimateApplicationResourcesResponse_descriptor,
                new java.lang.String[]{"Result", "Resources",});
        // Index 7 must stay in step with its response at index 8 and with the earlier request and
        // response pairs at 3 to 6.
        internal_static_EstimateContainerMaxResourcesRequest_descriptor =
                getDescriptor().getMessageTypes().get(7);
        internal_static_EstimateContainerMaxResourcesRequest_fieldAccessorTable = new
                com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
                internal_static_EstimateContainerMaxResourcesRequest_descriptor,
                new java.lang.String[]{"ApplicationID", "DurationMin",});
        internal_static_EstimateContainerMaxResourcesResponse_descriptor =
                getDescriptor().getMessageTypes().get(8);
        internal_static_EstimateContainerMaxResourcesResponse_fieldAccessorTable = new
                com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
                internal_static_EstimateContainerMaxResourcesResponse_descriptor,
                new java.lang.String[]{"Result", "Resources",});
        // The single-name tables for the two ping types close the sequence at indices 9 and 10, so
        // a new type would take index 11 and need its own pair of fields above.
        internal_static_PingRequest_descriptor =
                getDescriptor().getMessageTypes().get(9);
        internal_static_PingRequest_fieldAccessorTable = new
                com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
                internal_static_PingRequest_descriptor,
                new java.lang.String[]{"ClientVersion",});
        internal_static_PingResponse_descriptor =
                getDescriptor().getMessageTypes().get(10);
        internal_static_PingResponse_fieldAccessorTable = new
                com.google.protobuf.GeneratedMessageV3.FieldAccessorTable(
                internal_static_PingResponse_descriptor,
                new java.lang.String[]{"Result",});
    }

    /**
     * The private constructor blocks instantiation, since every member is static.
     */
    private EstimaterService() {
    }

    /**
     * The body is empty, so any registry passed in, including null, is left unchanged.
     */
    public static void registerAllExtensions(
            com.google.protobuf.ExtensionRegistryLite registry) {
    }

    public static void registerAllExtensions(
            com.google.protobuf.ExtensionRegistry registry) {
        // The cast selects the Lite overload. Without it the call would resolve to this same
        // method and recurse until the stack overflows.
        registerAllExtensions(
                (com.google.protobuf.ExtensionRegistryLite) registry);
    }

    /**
     * Returns the root that the assigner set. Callers in other classes get a non-null value,
     * because calling a static method first triggers class initialization and waits for it to
     * finish.
     */
    public static com.google.protobuf.Descriptors.FileDescriptor
    getDescriptor() {
        return descriptor;
    }
}
