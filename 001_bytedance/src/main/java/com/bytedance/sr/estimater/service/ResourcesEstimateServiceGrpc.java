/*
 * Defines the gRPC contract for a service with four unary calls (three resource estimates and a
 * ping) and the glue that lets clients call it and servers answer it. Each call is described once
 * by a static MethodDescriptor that fixes its full name and protobuf marshallers. The callback,
 * blocking and future stubs hand those descriptors to the channel. On the server side, bindService
 * pairs the same descriptors with MethodHandlers, which route each call by integer id to a
 * ResourcesEstimateServiceImplBase subclass. The service descriptor is built lazily once and
 * shared, and the descriptor suppliers link it back to the protobuf schema in EstimaterService.
 */
package com.bytedance.sr.estimater.service;

import static io.grpc.MethodDescriptor.generateFullMethodName;
import static io.grpc.stub.ClientCalls.asyncUnaryCall;
import static io.grpc.stub.ClientCalls.blockingUnaryCall;
import static io.grpc.stub.ClientCalls.futureUnaryCall;
import static io.grpc.stub.ServerCalls.asyncUnaryCall;
import static io.grpc.stub.ServerCalls.asyncUnimplementedUnaryCall;

public final class ResourcesEstimateServiceGrpc {

    /**
     * Private, so the class can't be instantiated from outside; it only holds static members and
     * nested types.
     */
    private ResourcesEstimateServiceGrpc() {
    }

    /**
     * Used as the service name in getServiceDescriptor, while each descriptor below repeats the
     * same literal, so changing one without the others makes them disagree. It has no package
     * prefix, so the wire path of a call is, for example, "/ResourcesEstimateService/ping".
     */
    public static final String SERVICE_NAME = "ResourcesEstimateService";

    // Static method descriptors that strictly reflect the proto.
    public static final io.grpc.MethodDescriptor<EstimateContainerResourcesRequest,
            EstimateContainerResourcesResponse> METHOD_ESTIMATE_CONTAINER_RESOURCES =
            io.grpc.MethodDescriptor.<EstimateContainerResourcesRequest, EstimateContainerResourcesResponse>newBuilder()
                    .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
                    .setFullMethodName(generateFullMethodName(
                            "ResourcesEstimateService", "estimateContainerResources"))
                    .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                            EstimateContainerResourcesRequest.getDefaultInstance()))
                    .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                            EstimateContainerResourcesResponse.getDefaultInstance()))
                    .setSchemaDescriptor(new ResourcesEstimateServiceMethodDescriptorSupplier("estimateContainerResources"))
                    .build();
    /**
     * Same shape as the container descriptor above. It is unary and has the full name
     * "ResourcesEstimateService/estimateApplicationResources", because generateFullMethodName
     * joins service and method with a slash. Its marshallers are built from each message's default
     * instance, which serves as the template for parsing incoming bytes.
     */
    public static final io.grpc.MethodDescriptor<EstimateApplicationResourcesRequest,
            EstimateApplicationResourcesResponse> METHOD_ESTIMATE_APPLICATION_RESOURCES =
            io.grpc.MethodDescriptor.<EstimateApplicationResourcesRequest, EstimateApplicationResourcesResponse>newBuilder()
                    .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
                    .setFullMethodName(generateFullMethodName(
                            "ResourcesEstimateService", "estimateApplicationResources"))
                    .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                            EstimateApplicationResourcesRequest.getDefaultInstance()))
                    .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                            EstimateApplicationResourcesResponse.getDefaultInstance()))
                    .setSchemaDescriptor(new ResourcesEstimateServiceMethodDescriptorSupplier("estimateApplicationResources"))
                    .build();
    /**
     * The method name string must match the proto's method name exactly, because
     * ResourcesEstimateServiceMethodDescriptorSupplier looks the method up by that string.
     */
    public static final io.grpc.MethodDescriptor<EstimateContainerMaxResourcesRequest,
            EstimateContainerMaxResourcesResponse> METHOD_ESTIMATE_CONTAINER_MAX_RESOURCES =
            io.grpc.MethodDescriptor.<EstimateContainerMaxResourcesRequest, EstimateContainerMaxResourcesResponse>newBuilder()
                    .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
                    .setFullMethodName(generateFullMethodName(
                            "ResourcesEstimateService", "estimateContainerMaxResources"))
                    .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                            EstimateContainerMaxResourcesRequest.getDefaultInstance()))
                    .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                            EstimateContainerMaxResourcesResponse.getDefaultInstance()))
                    .setSchemaDescriptor(new ResourcesEstimateServiceMethodDescriptorSupplier("estimateContainerMaxResources"))
                    .build();
    /**
     * Ping is described exactly like the estimate calls: unary, with its own request and response
     * types, so a client reaches it through any of the three stubs.
     */
    public static final io.grpc.MethodDescriptor<PingRequest,
            PingResponse> METHOD_PING =
            io.grpc.MethodDescriptor.<PingRequest, PingResponse>newBuilder()
                    .setType(io.grpc.MethodDescriptor.MethodType.UNARY)
                    .setFullMethodName(generateFullMethodName(
                            "ResourcesEstimateService", "ping"))
                    .setRequestMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                            PingRequest.getDefaultInstance()))
                    .setResponseMarshaller(io.grpc.protobuf.ProtoUtils.marshaller(
                            PingResponse.getDefaultInstance()))
                    .setSchemaDescriptor(new ResourcesEstimateServiceMethodDescriptorSupplier("ping"))
                    .build();

    /**
     * Creates a new async stub that supports all call types for the service
     */
    public static ResourcesEstimateServiceStub newStub(io.grpc.Channel channel) {
        // Each call on this stub returns at once and later delivers the single response, or the
        // error, to the StreamObserver it was given.
        return new ResourcesEstimateServiceStub(channel);
    }

    /**
     * Creates a new blocking-style stub that supports unary and streaming output calls on the service
     */
    public static ResourcesEstimateServiceBlockingStub newBlockingStub(
            io.grpc.Channel channel) {
        // Each call on this stub waits for the server and returns the response, throwing a
        // StatusRuntimeException if the call fails.
        return new ResourcesEstimateServiceBlockingStub(channel);
    }

    /**
     * Creates a new ListenableFuture-style stub that supports unary calls on the service
     */
    public static ResourcesEstimateServiceFutureStub newFutureStub(
            io.grpc.Channel channel) {
        // Each call on this stub returns a ListenableFuture that completes with the response or
        // fails with the call's status.
        return new ResourcesEstimateServiceFutureStub(channel);
    }

    /**
     * A subclass overrides the calls it serves, and an instance is registered with a gRPC server,
     * which calls bindService to learn the routing. A call left without an override still binds,
     * but answers with an error at call time.
     */
    public static abstract class ResourcesEstimateServiceImplBase implements io.grpc.BindableService {

        public void estimateContainerResources(EstimateContainerResourcesRequest request,
                                               io.grpc.stub.StreamObserver<EstimateContainerResourcesResponse> responseObserver) {
            // Ends the call with status UNIMPLEMENTED on the observer and ignores the request; the
            // other three defaults do the same for their calls.
            asyncUnimplementedUnaryCall(METHOD_ESTIMATE_CONTAINER_RESOURCES, responseObserver);
        }

        public void estimateApplicationResources(EstimateApplicationResourcesRequest request,
                                                 io.grpc.stub.StreamObserver<EstimateApplicationResourcesResponse> responseObserver) {
            asyncUnimplementedUnaryCall(METHOD_ESTIMATE_APPLICATION_RESOURCES, responseObserver);
        }

        public void estimateContainerMaxResources(EstimateContainerMaxResourcesRequest request,
                                                  io.grpc.stub.StreamObserver<EstimateContainerMaxResourcesResponse> responseObserver) {
            asyncUnimplementedUnaryCall(METHOD_ESTIMATE_CONTAINER_MAX_RESOURCES, responseObserver);
        }

        public void ping(PingRequest request,
                         io.grpc.stub.StreamObserver<PingResponse> responseObserver) {
            asyncUnimplementedUnaryCall(METHOD_PING, responseObserver);
        }

        /**
         * Final, so every subclass binds the same four methods. Each MethodDescriptor is paired
         * with a MethodHandlers carrying this instance and the matching METHODID constant, and
         * asyncUnaryCall adapts that to a server call handler. The ids here must match the cases
         * in MethodHandlers.invoke; a mismatched pair would send a request to the wrong method and
         * fail its cast.
         */
        @Override
        public final io.grpc.ServerServiceDefinition bindService() {
            return io.grpc.ServerServiceDefinition.builder(getServiceDescriptor())
                    .addMethod(
                            METHOD_ESTIMATE_CONTAINER_RESOURCES,
                            asyncUnaryCall(
                                    new MethodHandlers<
                                            EstimateContainerResourcesRequest,
                                            EstimateContainerResourcesResponse>(
                                            this, METHODID_ESTIMATE_CONTAINER_RESOURCES)))
                    .addMethod(
                            METHOD_ESTIMATE_APPLICATION_RESOURCES,
                            asyncUnaryCall(
                                    new MethodHandlers<
                                            EstimateApplicationResourcesRequest,
                                            EstimateApplicationResourcesResponse>(
                                            this, METHODID_ESTIMATE_APPLICATION_RESOURCES)))
                    .addMethod(
                            METHOD_ESTIMATE_CONTAINER_MAX_RESOURCES,
                            asyncUnaryCall(
                                    new MethodHandlers<
                                            EstimateContainerMaxResourcesRequest,
                                            EstimateContainerMaxResourcesResponse>(
                                            this, METHODID_ESTIMATE_CONTAINER_MAX_RESOURCES)))
                    .addMethod(
                            METHOD_PING,
                            asyncUnaryCall(
                                    new MethodHandlers<
                                            PingRequest,
                                            PingResponse>(
                                            this, METHODID_PING)))
                    .build();
        }
    }

    /**
     * A copy of this stub with other CallOptions, such as a deadline, comes from AbstractStub's
     * with* methods, which go through build below.
     */
    public static final class ResourcesEstimateServiceStub extends io.grpc.stub.AbstractStub<ResourcesEstimateServiceStub> {
        private ResourcesEstimateServiceStub(io.grpc.Channel channel) {
            super(channel);
        }

        private ResourcesEstimateServiceStub(io.grpc.Channel channel,
                                             io.grpc.CallOptions callOptions) {
            super(channel, callOptions);
        }

        /**
         * Hook AbstractStub uses to create reconfigured copies. It must return this same stub type
         * so that chained with* calls keep the typed methods.
         */
        @Override
        protected ResourcesEstimateServiceStub build(io.grpc.Channel channel,
                                                     io.grpc.CallOptions callOptions) {
            return new ResourcesEstimateServiceStub(channel, callOptions);
        }

        /**
         * Opens a new ClientCall on the stub's channel with its current options for every
         * invocation, sends the request and returns without waiting. The observer then gets onNext
         * once followed by onCompleted, or onError.
         */
        public void estimateContainerResources(EstimateContainerResourcesRequest request,
                                               io.grpc.stub.StreamObserver<EstimateContainerResourcesResponse> responseObserver) {
            asyncUnaryCall(
                    getChannel().newCall(METHOD_ESTIMATE_CONTAINER_RESOURCES, getCallOptions()), request, responseObserver);
        }

        public void estimateApplicationResources(EstimateApplicationResourcesRequest request,
                                                 io.grpc.stub.StreamObserver<EstimateApplicationResourcesResponse> responseObserver) {
            asyncUnaryCall(
                    getChannel().newCall(METHOD_ESTIMATE_APPLICATION_RESOURCES, getCallOptions()), request, responseObserver);
        }

        public void estimateContainerMaxResources(EstimateContainerMaxResourcesRequest request,
                                                  io.grpc.stub.StreamObserver<EstimateContainerMaxResourcesResponse> responseObserver) {
            asyncUnaryCall(
                    getChannel().newCall(METHOD_ESTIMATE_CONTAINER_MAX_RESOURCES, getCallOptions()), request, responseObserver);
        }

        public void ping(PingRequest request,
                         io.grpc.stub.StreamObserver<PingResponse> responseObserver) {
            asyncUnaryCall(
                    getChannel().newCall(METHOD_PING, getCallOptions()), request, responseObserver);
        }
    }

    /**
     * Follows the same copy-and-options rules as the callback stub.
     */
    public static final class ResourcesEstimateServiceBlockingStub extends io.grpc.stub.AbstractStub<ResourcesEstimateServiceBlockingStub> {
        private ResourcesEstimateServiceBlockingStub(io.grpc.Channel channel) {
            super(channel);
        }

        private ResourcesEstimateServiceBlockingStub(io.grpc.Channel channel,
                                                     io.grpc.CallOptions callOptions) {
            super(channel, callOptions);
        }

        @Override
        protected ResourcesEstimateServiceBlockingStub build(io.grpc.Channel channel,
                                                             io.grpc.CallOptions callOptions) {
            return new ResourcesEstimateServiceBlockingStub(channel, callOptions);
        }

        /**
         * blockingUnaryCall builds the call itself from channel, descriptor and options, so no
         * newCall appears here. The calling thread waits until the response or an error arrives.
         */
        public EstimateContainerResourcesResponse estimateContainerResources(EstimateContainerResourcesRequest request) {
            return blockingUnaryCall(
                    getChannel(), METHOD_ESTIMATE_CONTAINER_RESOURCES, getCallOptions(), request);
        }

        public EstimateApplicationResourcesResponse estimateApplicationResources(EstimateApplicationResourcesRequest request) {
            return blockingUnaryCall(
                    getChannel(), METHOD_ESTIMATE_APPLICATION_RESOURCES, getCallOptions(), request);
        }

        public EstimateContainerMaxResourcesResponse estimateContainerMaxResources(EstimateContainerMaxResourcesRequest request) {
            return blockingUnaryCall(
                    getChannel(), METHOD_ESTIMATE_CONTAINER_MAX_RESOURCES, getCallOptions(), request);
        }

        public PingResponse ping(PingRequest request) {
            return blockingUnaryCall(
                    getChannel(), METHOD_PING, getCallOptions(), request);
        }
    }

    /**
     * Follows the same copy-and-options rules as the other stubs.
     */
    public static final class ResourcesEstimateServiceFutureStub extends io.grpc.stub.AbstractStub<ResourcesEstimateServiceFutureStub> {
        private ResourcesEstimateServiceFutureStub(io.grpc.Channel channel) {
            super(channel);
        }

        private ResourcesEstimateServiceFutureStub(io.grpc.Channel channel,
                                                   io.grpc.CallOptions callOptions) {
            super(channel, callOptions);
        }

        @Override
        protected ResourcesEstimateServiceFutureStub build(io.grpc.Channel channel,
                                                           io.grpc.CallOptions callOptions) {
            return new ResourcesEstimateServiceFutureStub(channel, callOptions);
        }

        /**
         * Starts the call immediately and returns its future; cancelling the future cancels the
         * call.
         */
        public com.google.common.util.concurrent.ListenableFuture<EstimateContainerResourcesResponse> estimateContainerResources(
                EstimateContainerResourcesRequest request) {
            return futureUnaryCall(
                    getChannel().newCall(METHOD_ESTIMATE_CONTAINER_RESOURCES, getCallOptions()), request);
        }

        public com.google.common.util.concurrent.ListenableFuture<EstimateApplicationResourcesResponse> estimateApplicationResources(
                EstimateApplicationResourcesRequest request) {
            return futureUnaryCall(
                    getChannel().newCall(METHOD_ESTIMATE_APPLICATION_RESOURCES, getCallOptions()), request);
        }

        public com.google.common.util.concurrent.ListenableFuture<EstimateContainerMaxResourcesResponse> estimateContainerMaxResources(
                EstimateContainerMaxResourcesRequest request) {
            return futureUnaryCall(
                    getChannel().newCall(METHOD_ESTIMATE_CONTAINER_MAX_RESOURCES, getCallOptions()), request);
        }

        public com.google.common.util.concurrent.ListenableFuture<PingResponse> ping(
                PingRequest request) {
            return futureUnaryCall(
                    getChannel().newCall(METHOD_PING, getCallOptions()), request);
        }
    }

    /**
     * Ids that MethodHandlers switches on to pick a service method. bindService and invoke must
     * use the same constant for each call, and the values only need to be distinct.
     */
    private static final int METHODID_ESTIMATE_CONTAINER_RESOURCES = 0;
    private static final int METHODID_ESTIMATE_APPLICATION_RESOURCES = 1;
    private static final int METHODID_ESTIMATE_CONTAINER_MAX_RESOURCES = 2;
    private static final int METHODID_PING = 3;

    /**
     * Adapter that the ServerCalls helpers invoke for an incoming call. One instance exists per
     * bound method, holding the service object and the id that selects which of its methods to
     * run. It implements all four handler interfaces, but bindService wraps it only with
     * asyncUnaryCall, so only the unary entry point is reached from there.
     */
    private static final class MethodHandlers<Req, Resp> implements
            io.grpc.stub.ServerCalls.UnaryMethod<Req, Resp>,
            io.grpc.stub.ServerCalls.ServerStreamingMethod<Req, Resp>,
            io.grpc.stub.ServerCalls.ClientStreamingMethod<Req, Resp>,
            io.grpc.stub.ServerCalls.BidiStreamingMethod<Req, Resp> {
        private final ResourcesEstimateServiceImplBase serviceImpl;
        private final int methodId;

        MethodHandlers(ResourcesEstimateServiceImplBase serviceImpl, int methodId) {
            this.serviceImpl = serviceImpl;
            this.methodId = methodId;
        }

        /**
         * Casts the request and observer to the types of the call the id names. The casts are
         * unchecked, so their correctness rests on bindService pairing each id with that same
         * call's descriptor; an unknown id throws AssertionError.
         */
        @Override
        @SuppressWarnings("unchecked")
        public void invoke(Req request, io.grpc.stub.StreamObserver<Resp> responseObserver) {
            switch (methodId) {
                case METHODID_ESTIMATE_CONTAINER_RESOURCES:
                    serviceImpl.estimateContainerResources((EstimateContainerResourcesRequest) request,
                            (io.grpc.stub.StreamObserver<EstimateContainerResourcesResponse>) responseObserver);
                    break;
                case METHODID_ESTIMATE_APPLICATION_RESOURCES:
                    serviceImpl.estimateApplicationResources((EstimateApplicationResourcesRequest) request,
                            (io.grpc.stub.StreamObserver<EstimateApplicationResourcesResponse>) responseObserver);
                    break;
                case METHODID_ESTIMATE_CONTAINER_MAX_RESOURCES:
                    serviceImpl.estimateContainerMaxResources((EstimateContainerMaxResourcesRequest) request,
                            (io.grpc.stub.StreamObserver<EstimateContainerMaxResourcesResponse>) responseObserver);
                    break;
                case METHODID_PING:
                    serviceImpl.ping((PingRequest) request,
                            (io.grpc.stub.StreamObserver<PingResponse>) responseObserver);
                    break;
                default:
                    throw new AssertionError();
            }
        }

        /**
         * Entry point for client-streaming and bidi-streaming calls. The switch has only its
         * default case, so any call here throws AssertionError.
         */
        @Override
        @SuppressWarnings("unchecked")
        public io.grpc.stub.StreamObserver<Req> invoke(
                io.grpc.stub.StreamObserver<Resp> responseObserver) {
            switch (methodId) {
                default:
                    throw new AssertionError();
            }
        }
    }

    /**
     * Links the gRPC descriptors back to the protobuf schema through the supplier interfaces, so
     * tools such as server reflection can read the message and service definitions.
     */
    private static abstract class ResourcesEstimateServiceBaseDescriptorSupplier
            implements io.grpc.protobuf.ProtoFileDescriptorSupplier, io.grpc.protobuf.ProtoServiceDescriptorSupplier {
        ResourcesEstimateServiceBaseDescriptorSupplier() {
        }

        @Override
        public com.google.protobuf.Descriptors.FileDescriptor getFileDescriptor() {
            // The proto file's schema comes from EstimaterService, and the service is then looked
            // up inside it by name.
            return EstimaterService.getDescriptor();
        }

        @Override
        public com.google.protobuf.Descriptors.ServiceDescriptor getServiceDescriptor() {
            // findServiceByName returns null when the file has no service of that name, so this
            // literal must match the proto's service name.
            return getFileDescriptor().findServiceByName("ResourcesEstimateService");
        }
    }

    /**
     * Attached to the service descriptor as a whole. It adds nothing to the base class because a
     * whole-service supplier needs only the file and service lookups.
     */
    private static final class ResourcesEstimateServiceFileDescriptorSupplier
            extends ResourcesEstimateServiceBaseDescriptorSupplier {
        ResourcesEstimateServiceFileDescriptorSupplier() {
        }
    }

    /**
     * One instance is attached to each MethodDescriptor above, so a call's protobuf method
     * descriptor can be reached from its gRPC descriptor.
     */
    private static final class ResourcesEstimateServiceMethodDescriptorSupplier
            extends ResourcesEstimateServiceBaseDescriptorSupplier
            implements io.grpc.protobuf.ProtoMethodDescriptorSupplier {
        private final String methodName;

        ResourcesEstimateServiceMethodDescriptorSupplier(String methodName) {
            this.methodName = methodName;
        }

        @Override
        public com.google.protobuf.Descriptors.MethodDescriptor getMethodDescriptor() {
            // Looked up afresh on each call rather than cached. It returns null if methodName
            // names no method of the service, for example after a typo in one of the four literals
            // above.
            return getServiceDescriptor().findMethodByName(methodName);
        }
    }

    /**
     * Built on first use by getServiceDescriptor. It is volatile so that a thread seeing it
     * non-null also sees the fully built descriptor.
     */
    private static volatile io.grpc.ServiceDescriptor serviceDescriptor;

    /**
     * Returns the single shared ServiceDescriptor, built lazily with double-checked locking. The
     * first check skips the lock once the field is set, and the second, inside the lock, stops two
     * threads that both saw null from building it twice.
     */
    public static io.grpc.ServiceDescriptor getServiceDescriptor() {
        // Reads the volatile field once into a local, so the common path costs one volatile read.
        io.grpc.ServiceDescriptor result = serviceDescriptor;
        if (result == null) {
            synchronized (ResourcesEstimateServiceGrpc.class) {
                result = serviceDescriptor;
                if (result == null) {
                    // Lists the same four descriptors that bindService registers.
                    // ServerServiceDefinition's builder checks that every method in the descriptor
                    // has a handler, so the two lists must stay in step.
                    serviceDescriptor = result = io.grpc.ServiceDescriptor.newBuilder(SERVICE_NAME)
                            .setSchemaDescriptor(new ResourcesEstimateServiceFileDescriptorSupplier())
                            .addMethod(METHOD_ESTIMATE_CONTAINER_RESOURCES)
                            .addMethod(METHOD_ESTIMATE_APPLICATION_RESOURCES)
                            .addMethod(METHOD_ESTIMATE_CONTAINER_MAX_RESOURCES)
                            .addMethod(METHOD_PING)
                            .build();
                }
            }
        }
        return result;
    }
}
