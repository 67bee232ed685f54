package com.zennenor.android.redx;

import com.zennenor.android.redx.annotation.JNIimplement;

/**
 * A file of a remote upgrade. The app only receives the array.
 */
@JNIimplement
public class RUpgradeFile {

    @JNIimplement
    public RUpgradeFile() {
    }
}
