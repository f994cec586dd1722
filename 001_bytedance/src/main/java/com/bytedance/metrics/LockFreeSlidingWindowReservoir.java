/*
 * Keeps recent measurements in a fixed ring for a metrics Reservoir, using an atomic counter
 * rather than locks on update. Each update claims the next slot by taking the counter modulo
 * capacity, overwriting old values once the ring is full.
 */
package com.bytedance.metrics;

import com.codahale.metrics.Reservoir;
import com.codahale.metrics.Snapshot;

import java.util.concurrent.atomic.AtomicLong;

public class LockFreeSlidingWindowReservoir implements Reservoir {
    private final long[] measurements;
    private AtomicLong count;

    /**
     * Creates a new {@link LockFreeSlidingWindowReservoir}.
     *
     * @param size the number of measurements to store
     */
    public LockFreeSlidingWindowReservoir(int size) {
        this.measurements = new long[size];
        this.count = new AtomicLong(0);
    }

    @Override
    public int size() {
        // Until the ring fills, size equals the update count; after that it stays at the array
        // length.
        return (int) Math.min(count.get(), measurements.length);
    }

    @Override
    public void update(long value) {
       // With capacity 3, the fourth update (count 3) writes slot 0.
       measurements[(int) (count.getAndIncrement() % measurements.length)] = value;
    }

    @Override
    public Snapshot getSnapshot() {
        final long[] values = new long[size()];
        for (int i = 0; i < values.length; i++) {
            synchronized (this) {
                values[i] = measurements[i];
            }
        }
        return new Snapshot(values);
    }
}
