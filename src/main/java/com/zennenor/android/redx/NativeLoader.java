/*
 * Loads the REDX_jni native library once; a failed load throws before the flag is set, so a later
 * call retries.
 */
package com.zennenor.android.redx;

public class NativeLoader {

    static public synchronized void ensureLoaded() {
        if (!loaded) {
            System.loadLibrary("REDX_jni");
            loaded = true;
        }
    }

    static private boolean loaded = false;
}
