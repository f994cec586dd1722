/*
 * Sends resource estimate requests over gRPC to servers found by service discovery, spreading
 * calls round-robin across servers that answered a ping. The constructor builds the client list
 * once, then starts a daemon thread that rebuilds it every stubUpdateInterval; close interrupts
 * that thread and shuts down the channels. Each rebuild pings every discovered node, reuses
 * existing channels for known addresses, swaps in the new list and map under the write lock, and
 * then shuts down channels whose address is gone. Estimate methods take a stub from getNextStub
 * and retry, with doubling sleeps, only while no server is available.
 */
package com.bytedance.sr.estimater.client;

import com.bytedance.commons.consul.Discovery;
import com.bytedance.commons.consul.ServiceNode;
import com.bytedance.sr.estimater.service.ClusterInfo;
import com.bytedance.sr.estimater.service.EstimateApplicationResourcesRequest;
import com.bytedance.sr.estimater.service.EstimateApplicationResourcesResponse;
import com.bytedance.sr.estimater.service.EstimateContainerMaxResourcesRequest;
import com.bytedance.sr.estimater.service.EstimateContainerMaxResourcesResponse;
import com.bytedance.sr.estimater.service.EstimateContainerResourcesRequest;
import com.bytedance.sr.estimater.service.EstimateContainerResourcesResponse;
import com.bytedance.sr.estimater.service.PingRequest;
import com.bytedance.sr.estimater.service.PingResponse;
import com.bytedance.sr.estimater.service.ResourcesEstimateServiceGrpc;
import com.bytedance.sr.estimater.service.Result;

import io.grpc.ManagedChannel;
import io.grpc.ManagedChannelBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EstimaterClient implements AutoCloseable {
    private final static Logger LOGGER = LoggerFactory.getLogger(EstimaterClient.class);
    private final static String CLIENT_VERSION = "SREC_JAVA_1.0";
    /**
     * Default estimate window in minutes: 60 * 24 = 1440, one day.
     */
    private final static int DEFAULT_DURTION_MIN = 60 * 24;

    private String estimaterServiceName;
    /**
     * 1 * 60 * 1000 = 60000 ms, the pause before each background rebuild.
     */
    private long stubUpdateInterval = 1 * 60 * 1000;
    private int maxRetry = 3;
    /**
     * Starting sleep in ms when no stub is available, doubled after each such attempt; with
     * maxRetry 3 the waits are 2 s, 4 s and 8 s, 14 s in all before giving up.
     */
    private int retryBackoff = 2 * 1000;

    private Discovery discovery = new Discovery();
    private Map<String, GrpcClient> clientMap = new HashMap<>();
    private List<GrpcClient> clientList = new ArrayList<>();
    /**
     * Round-robin counter into clientList; each rebuild resets it to 0 so it starts inside the new
     * list.
     */
    private AtomicInteger idx = new AtomicInteger(0);
    /**
     * Guards replacement of clientMap and clientList: getNextStub reads under the read lock, while
     * the swap in doUpdateGrpcStub and close take the write lock.
     */
    private ReadWriteLock rwLock = new ReentrantReadWriteLock();
    private Thread grpcStubUpdater;

    public EstimaterClient(String estimaterServiceName) {
        this.estimaterServiceName = estimaterServiceName;
        // The first rebuild runs synchronously, so servers that answer are usable as soon as the
        // constructor returns; if discovery finds none, calls wait through their retries instead.
        doUpdateGrpcStub();
        grpcStubUpdater = new Thread(() -> updateGrpcStub());
        grpcStubUpdater.setDaemon(true);
        grpcStubUpdater.start();
    }

    @Override
    public void close() {
        // Holding the write lock means no stub is handed out while the channels shut down; the
        // interrupt ends the updater at its next sleep.
        rwLock.writeLock().lock();
        try {
            grpcStubUpdater.interrupt();
            for (GrpcClient client : clientMap.values()) {
                client.managedChannel.shutdown();
            }
        } finally {
            rwLock.writeLock().unlock();
        }
    }

    /**
     * Round-robin pick: with 3 clients the counter yields indexes 0, 1, 2, and the value 3 maps to
     * index 0.
     */
    private ResourcesEstimateServiceGrpc.ResourcesEstimateServiceBlockingStub getNextStub() {
        rwLock.readLock().lock();

        try {
            // Checked under the lock; null means no server passed ping.
            if (clientList.size() == 0) {
                return null;
            }
            int curIdx = idx.getAndIncrement();
            int tarIdx = curIdx % clientList.size();
            // Once the counter reaches the list size it is pulled back to tarIdx + 1 so it stays
            // small; for curIdx 3 with size 3 the counter is 4 and becomes 1. If another thread
            // moved it meanwhile, compareAndSet fails and the value is left as is.
            if (curIdx >= clientList.size()) {
                idx.compareAndSet(curIdx + 1, tarIdx + 1);
            }

            return clientList.get(tarIdx).stub;
        } finally {
            rwLock.readLock().unlock();
        }
    }

    private void updateGrpcStub() {
        Thread.currentThread().setName("EstimaterClient grpcStubUpdater");

        while (true) {
            try {
                // Sleeps before refreshing because the constructor already did the first rebuild.
                Thread.sleep(stubUpdateInterval);
                doUpdateGrpcStub();
            } catch (InterruptedException e) {
                // interrupted by close(), stop updating
                return;
            }
        }
    }

    private void doUpdateGrpcStub() {
        List<ServiceNode> nodes = discovery.translateOne(estimaterServiceName);
        // An empty discovery result keeps the current clients rather than clearing them.
        if (nodes.size() == 0) {
            LOGGER.warn("EstimaterService servers is empty");
            return;
        }

        List<GrpcClient> newClientList = new ArrayList<>();
        Map<String, GrpcClient> newClientMap = new HashMap<>();
        // The old list is captured before the swap so that afterward the channels it holds that
        // are not in the new map can be shut down.
        List<GrpcClient> oldClientList = clientList;

        // Shuffling changes the round-robin order on every rebuild.
        Collections.shuffle(nodes);
        for (ServiceNode node : nodes) {
            String server = node.getHost() + ":" + node.getPort();
            // A known address reuses its channel; only a new address gets a new plaintext channel.
            GrpcClient oldClient = clientMap.get(server);
            if (oldClient == null) {
                ManagedChannel channel = ManagedChannelBuilder.forAddress(node.getHost(), node.getPort()).usePlaintext().build();
                ResourcesEstimateServiceGrpc.ResourcesEstimateServiceBlockingStub grpcStub = ResourcesEstimateServiceGrpc.newBlockingStub(channel);

                if (ping(grpcStub)) {
                    GrpcClient client = new GrpcClient(server, channel, grpcStub);
                    newClientList.add(client);
                    newClientMap.put(server, client);
                } else {
                    // A new channel that fails its ping is shut down at once, because it is never
                    // stored anywhere.
                    channel.shutdown();
                }
            } else {
                // A known client that fails its ping is left out of the new map, so the cleanup
                // loop below shuts its channel down.
                if (ping(oldClient.stub)) {
                    newClientList.add(oldClient);
                    newClientMap.put(server, oldClient);
                }
            }
        }

        rwLock.writeLock().lock();
        try {
            idx.set(0);
            clientMap = newClientMap;
            clientList = newClientList;
        } finally {
            rwLock.writeLock().unlock();
        }

        // Compares against the freshly swapped clientMap; shutdown errors are ignored so that one
        // failing channel does not stop the rest from closing.
        for (GrpcClient client : oldClientList) {
            if (!clientMap.containsKey(client.server)) {
                try {
                    client.managedChannel.shutdown();
                } catch (Throwable e) {
                }
                LOGGER.info("EstimaterClient closed, {}", client.server);
            }
        }
    }

    /**
     * A server counts as healthy only if it answers with SUCCEEDED; any throwable, including a
     * transport failure, counts as down and is logged.
     */
    private boolean ping(ResourcesEstimateServiceGrpc.ResourcesEstimateServiceBlockingStub grpcStub) {
        try {
            PingRequest pingRequest = PingRequest.newBuilder().setClientVersion(CLIENT_VERSION).build();
            PingResponse pingResponse = grpcStub.ping(pingRequest);

            return pingResponse.getResult().getErrorCode() == Result.ErrorCode.SUCCEEDED;
        } catch (Throwable t) {
            LOGGER.error("Ping Estimater Server error", t);
            return false;
        }
    }

    public ResourcesUsage estimateContainerResources(String containerID)
            throws EstimateException, InterruptedException {
        return estimateContainerResources(containerID, DEFAULT_DURTION_MIN);
    }

    /**
     * Retries only when no stub is available; an RPC failure propagates at once as the stub's
     * runtime exception, and a non-SUCCEEDED result becomes an EstimateException carrying the
     * server's message, and neither is retried.
     */
    public ResourcesUsage estimateContainerResources(String containerID, int durtionMin)
            throws EstimateException, InterruptedException {

        EstimateException e = null;
        long backOff = retryBackoff;

        for (int i = 0; i < maxRetry; i++) {
            ResourcesEstimateServiceGrpc.ResourcesEstimateServiceBlockingStub grpcStub = getNextStub();
            if (grpcStub == null) {
                LOGGER.warn("no available client");
                e = new EstimateException("no available client");
                Thread.sleep(backOff);
                backOff *= 2;
                continue;
            }

            EstimateContainerResourcesRequest request = EstimateContainerResourcesRequest.newBuilder()
                    .setContainerID(containerID)
                    .setDurationMin(durtionMin)
                    .build();

            EstimateContainerResourcesResponse response = grpcStub.estimateContainerResources(request);
            if (response.getResult().getErrorCode() != Result.ErrorCode.SUCCEEDED) {
                throw new EstimateException(response.getResult().getErrorMsg());
            }

            return new ResourcesUsage(response.getResources());
        }

        // Reached only after every attempt found no stub, so this throws the last "no available
        // client" exception.
        throw e;
    }

    public ResourcesUsage estimateApplicationResources(String region, String cluster, String applicationName)
            throws EstimateException, InterruptedException {
        // Sends the application name only, with no ID and the default window.
        return estimateApplicationResources(region, cluster, applicationName, null, DEFAULT_DURTION_MIN);
    }

    public ResourcesUsage estimateApplicationResources(String region, String cluster, String applicationName, String applicationID)
            throws EstimateException, InterruptedException {
        return estimateApplicationResources(region, cluster, applicationName, applicationID, DEFAULT_DURTION_MIN);
    }

    public ResourcesUsage estimateApplicationResources(String region, String cluster, String applicationName, int durtionMin)
            throws EstimateException, InterruptedException {
        return estimateApplicationResources(region, cluster, applicationName, null, durtionMin);
    }

    /**
     * Uses the same retry rule as the container call: only a missing stub leads to a sleep and
     * another attempt.
     */
    public ResourcesUsage estimateApplicationResources(String region, String cluster, String applicationName, String applicationID, int durtionMin)
            throws EstimateException, InterruptedException {

        EstimateException e = null;
        long backOff = retryBackoff;
        for (int i = 0; i < maxRetry; i++) {
            ResourcesEstimateServiceGrpc.ResourcesEstimateServiceBlockingStub grpcStub = getNextStub();
            if (grpcStub == null) {
                LOGGER.warn("no available client");
                e = new EstimateException("no available client");
                Thread.sleep(backOff);
                backOff *= 2;
                continue;
            }

            ClusterInfo clusterInfo = ClusterInfo.newBuilder()
                    .setRegion(region)
                    .setCluster(cluster)
                    .build();
            EstimateApplicationResourcesRequest.Builder builder = EstimateApplicationResourcesRequest.newBuilder()
                    .setClusterInfo(clusterInfo)
                    .setDurationMin(durtionMin);

            // StringUtils.isEmpty treats null and "" alike, so either leaves the field unset in
            // the request; the name is handled the same way, so both can be omitted.
            if (!StringUtils.isEmpty(applicationID)) {
                builder.setApplicationID(applicationID);
            }

            if (!StringUtils.isEmpty(applicationName)) {
                builder.setApplicationName(applicationName);
            }

            EstimateApplicationResourcesResponse response = grpcStub.estimateApplicationResources(builder.build());
            if (response.getResult().getErrorCode() != Result.ErrorCode.SUCCEEDED) {
                throw new EstimateException(response.getResult().getErrorMsg());
            }

            return new ResourcesUsage(response.getResources());
        }

        throw e;
    }

    public ResourcesUsage estimateContainerMaxResources(String applicationID)
            throws EstimateException, InterruptedException {
        return estimateContainerMaxResources(applicationID, DEFAULT_DURTION_MIN);
    }

    /**
     * Uses the same retry rule: sleeps and retries only while getNextStub returns null, and throws
     * at once on an unsuccessful result.
     */
    public ResourcesUsage estimateContainerMaxResources(String applicationID, int durtionMin)
            throws EstimateException, InterruptedException {
        EstimateException e = null;

        long backOff = retryBackoff;
        for (int i = 0; i < maxRetry; i++) {
            ResourcesEstimateServiceGrpc.ResourcesEstimateServiceBlockingStub grpcStub = getNextStub();
            if (grpcStub == null) {
                LOGGER.warn("no available client");
                e = new EstimateException("no available client");
                Thread.sleep(backOff);
                backOff *= 2;
                continue;
            }

            EstimateContainerMaxResourcesRequest request = EstimateContainerMaxResourcesRequest.newBuilder()
                    .setApplicationID(applicationID)
                    .setDurationMin(durtionMin)
                    .build();

            EstimateContainerMaxResourcesResponse response = grpcStub.estimateContainerMaxResources(request);
            if (response.getResult().getErrorCode() != Result.ErrorCode.SUCCEEDED) {
                throw new EstimateException(response.getResult().getErrorMsg());
            }

            return new ResourcesUsage(response.getResources());
        }

        throw e;
    }

    /**
     * Bundles the host:port key used in clientMap, the channel that must be shut down when the
     * server is dropped, and the stub built on it.
     */
    private class GrpcClient {
        private String server;
        private ManagedChannel managedChannel;
        private ResourcesEstimateServiceGrpc.ResourcesEstimateServiceBlockingStub stub;

        public GrpcClient(String server, ManagedChannel managedChannel, ResourcesEstimateServiceGrpc.ResourcesEstimateServiceBlockingStub stub) {
            this.server = server;
            this.managedChannel = managedChannel;
            this.stub = stub;
        }
    }
}
