package com.zennenor.android.redx;

import com.zennenor.android.redx.annotation.JNIimplement;

/**
 * One event of a recorder: the camera, the type, when it happened and its detail text.
 */
@JNIimplement
public class REvent {

    @JNIimplement
    private int _camera;

    @JNIimplement
    private int _type;

    @JNIimplement
    private RDateTime _dateTime;

    @JNIimplement
    private RString _detail;

    @JNIimplement
    public REvent() {
        this(0, EventType.UNKNOWN.toInteger(), new RDateTime(), new RString());
    }

    /**
     * type is the wire value; getType maps it through EventType.fromInteger.
     */
    public REvent(int camera, int type, RDateTime dateTime, RString detail) {
        _camera = camera;
        _type = type;
        _dateTime = dateTime;
        _detail = detail;
    }

    public int getCamera() {
        return _camera;
    }

    public EventType getType() {
        return EventType.fromInteger(_type);
    }

    public RDateTime getDateTime() {
        return _dateTime;
    }

    public RString getDetail() {
        return _detail;
    }
}
