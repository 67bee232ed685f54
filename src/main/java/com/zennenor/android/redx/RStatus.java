package com.zennenor.android.redx;

import com.zennenor.android.redx.annotation.JNIimplement;

/**
 * A snapshot of a recorder's channels, as the live session reports it. Per channel: the camera
 * status (0 inactive, 1 active, 2 no video, 3 and 4 covert), two flags (audio in and audio out),
 * the label and the signal bits (what PTZ the camera can do). The extras are device-wide values.
 * A new instance has no channels.
 */
@JNIimplement
public class RStatus {

    @JNIimplement
    private int[] _cameraStatuses;

    @JNIimplement
    private int[] _flagsA;

    @JNIimplement
    private int[] _flagsB;

    @JNIimplement
    private RString[] _labels;

    @JNIimplement
    private int[] _signals;

    @JNIimplement
    private int[] _extras;

    @JNIimplement
    public RStatus() {
        this(new int[0], new int[0], new int[0], new RString[0], new int[0], new int[0]);
    }

    /**
     * The per-channel arrays must have one entry a channel; the channel count is the length of
     * cameraStatuses.
     */
    public RStatus(int[] cameraStatuses, int[] flagsA, int[] flagsB, RString[] labels,
            int[] signals, int[] extras) {
        _cameraStatuses = cameraStatuses;
        _flagsA = flagsA;
        _flagsB = flagsB;
        _labels = labels;
        _signals = signals;
        _extras = extras;
    }

    public int getChannelCount() {
        return _cameraStatuses.length;
    }

    public int[] getChannelStatuses() {
        return _cameraStatuses;
    }

    public RString[] getChannelNames() {
        return _labels;
    }

    public int[] getExtras() {
        return _extras;
    }

    // The per-channel getters throw ArrayIndexOutOfBoundsException for a channel outside
    // 0 to getChannelCount() - 1.

    public int getCameraStatus(int channel) {
        return _cameraStatuses[channel];
    }

    public int getFlagA(int channel) {
        return _flagsA[channel];
    }

    public int getFlagB(int channel) {
        return _flagsB[channel];
    }

    public RString getLabel(int channel) {
        return _labels[channel];
    }

    public int getSignal(int channel) {
        return _signals[channel];
    }
}
