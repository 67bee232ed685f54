package com.zennenor.android.redx;

import com.zennenor.android.redx.annotation.JNIimplement;

/**
 * The filter of an event search. The app only stores it and hands it to the searcher.
 */
@JNIimplement
public class REventQueryCondition {

    @JNIimplement
    private boolean[] _cameras;

    @JNIimplement
    private int[] _eventTypes;

    @JNIimplement
    private RDateTime _endTime;

    @JNIimplement
    public REventQueryCondition() {
        _cameras = new boolean[0];
        _eventTypes = new int[0];
        _endTime = new RDateTime();
    }

    /**
     * cameras[i] selects camera i; eventTypes holds EventType wire values. Events are searched up
     * to endTime.
     */
    public REventQueryCondition(boolean[] cameras, int[] eventTypes, RDateTime endTime) {
        _cameras = cameras;
        _eventTypes = eventTypes;
        _endTime = endTime;
    }

    public boolean[] getCameras() {
        return _cameras;
    }

    public int[] getEventTypes() {
        return _eventTypes;
    }

    public RDateTime getEndTime() {
        return _endTime;
    }
}
