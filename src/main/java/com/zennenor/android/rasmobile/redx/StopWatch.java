/*
 * Records a start time with System.nanoTime and, on stop, the nanoseconds since that start, all
 * under the instance lock. A start time of 0 means not started, so stop before start or after
 * reset leaves the elapsed value unchanged.
 */
package com.zennenor.android.rasmobile.redx;

public class StopWatch {
    private long startNanos = 0L;
    private long elapsedNanos = 0L;

    public void reset() {
        synchronized (this) {
            startNanos = 0L;
            elapsedNanos = 0L;
        }
    }

    public void start() {
        synchronized (this) {
            startNanos = System.nanoTime();
        }
    }

    public void stop() {
        synchronized (this) {
            if (startNanos != 0L) {
                elapsedNanos = System.nanoTime() - startNanos;
            }
        }
    }
}
