package com.zennenor.android.redx;

import com.zennenor.android.redx.annotation.JNIimplement;

/**
 * PCM audio format of a live session, one for each direction. The fields are read directly by the
 * audio player and recorder.
 */
@JNIimplement
public class RAudioFormat {

    /** Samples a second, e.g. 8000. */
    @JNIimplement
    public int _sampling;

    /** 8 or 16. */
    @JNIimplement
    public int _bitsPerSample;

    /** 1 mono, 2 stereo. */
    @JNIimplement
    public int _channel;

    /** Bytes in one frame that is sent at a time. */
    @JNIimplement
    public int _segment;

    @JNIimplement
    public RAudioFormat() {
    }

    public RAudioFormat(int sampling, int bitsPerSample, int channel, int segment) {
        _sampling = sampling;
        _bitsPerSample = bitsPerSample;
        _channel = channel;
        _segment = segment;
    }

    /**
     * Whether the format can be played or recorded: a positive rate and frame size, 8 or 16 bits,
     * mono or stereo.
     */
    public boolean a() {
        return _sampling > 0
                && (_bitsPerSample == 8 || _bitsPerSample == 16)
                && (_channel == 1 || _channel == 2)
                && _segment > 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof RAudioFormat)) {
            return false;
        }
        RAudioFormat other = (RAudioFormat) o;
        return _sampling == other._sampling && _bitsPerSample == other._bitsPerSample
                && _channel == other._channel && _segment == other._segment;
    }

    @Override
    public int hashCode() {
        return ((_sampling * 31 + _bitsPerSample) * 31 + _channel) * 31 + _segment;
    }
}
