package com.zennenor.android.redx.util;

/**
 * Stand-in for the recorder SDK's PeerMemory (the native library REDX_jni and the recorders it
 * talks to can't be had here). The SDK copies a decoded frame out of native memory; the stand-in
 * recorder decodes nothing, so each frame is a blank one: a new zeroed array of the frame's size.
 */
public class PeerMemory {

    public static byte[] allocateByteArray(long address, long size) {
        return new byte[(int) size];
    }
}
