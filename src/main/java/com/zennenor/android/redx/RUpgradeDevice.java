package com.zennenor.android.redx;

import com.zennenor.android.redx.annotation.JNIimplement;

/**
 * A device that a remote upgrade check reports. The app only receives the array.
 */
@JNIimplement
public class RUpgradeDevice {

    @JNIimplement
    public RUpgradeDevice() {
    }
}
