/*
 * Counts events and reports them per second since start(). increment bumps startTime as the event
 * counter, lastTime holds the start timestamp and doubles as the running flag, and getRate stores
 * each sample time in eventCount.
 */
package com.zennenor.android.rasmobile.util;

import java.util.concurrent.atomic.AtomicLong;

public class RateMeter {
	private AtomicLong startTime, lastTime;
	private AtomicLong eventCount;

	public RateMeter() {
		startTime = new AtomicLong();
		lastTime = new AtomicLong();
		eventCount = new AtomicLong();
	}

	public void start() {
		synchronized (this) {
			startTime.set(0);
			lastTime.set(System.currentTimeMillis());
			eventCount.set(lastTime.get());
		}
	}

	public boolean isRunning() {
		return lastTime.get() != 0;
	}

	public void reset() {
		synchronized (this) {
			startTime.set(0);
			lastTime.set(0);
			eventCount.set(0);
		}
	}

	public void increment() {
		startTime.incrementAndGet();
	}

	/**
	 * Example: 50 increments over 2000 ms give 50 / 2000 * 1000 = 25.0. Zero elapsed time returns
	 * 0.
	 */
	public float getRate() {
		eventCount.set(System.currentTimeMillis());
		long elapsed = eventCount.get() - lastTime.get();
		return elapsed == 0 ? 0f : ((float)(startTime.get()) / (float) (elapsed)) * 1000F;
	}
}
