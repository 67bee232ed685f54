package com.zennenor.android.redx;

import com.zennenor.android.redx.annotation.JNIimplement;

/**
 * Received bytes of a session. The caller passes an instance to the watcher or searcher, which
 * fills it.
 */
@JNIimplement
public class RNetworkUsage {

    @JNIimplement
    private long _totalBytes = 0;

    @JNIimplement
    public RNetworkUsage() {
    }

    public void setTotalBytes(long totalBytes) {
        _totalBytes = totalBytes;
    }

    public long getTotalBytes() {
        return _totalBytes;
    }
}
