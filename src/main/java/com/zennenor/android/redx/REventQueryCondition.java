package com.zennenor.android.redx;

import com.zennenor.android.redx.annotation.JNIimplement;

/**
 * The filter of an event search: cameras, event types and the end of the searched time. The app
 * builds it in the event query screen and hands it to the searcher.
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
     * cameras[i] selects camera i; eventTypes holds EventType wire values, and an empty list
     * searches every type. Events are searched up to endTime.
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
