package com.zennenor.android.redx;

import android.graphics.PointF;

import com.zennenor.android.redx.annotation.JNIimplement;

/**
 * A touch gesture on the video that is sent to the recorder, e.g. to pan or zoom a fisheye view.
 * Positions are in view pixels; the screen size set with setScreenSize tells the recorder what
 * they are relative to.
 */
@JNIimplement
public class RMotionCommand {

    private static final int BEGIN = 0;
    private static final int END = 1;
    private static final int DRAG = 2;
    private static final int ZOOM = 3;
    private static final int RESET = 4;
    private static final int HOLD = 5;

    @JNIimplement
    private int _type;

    @JNIimplement
    private PointF _start = new PointF();

    @JNIimplement
    private PointF _end = new PointF();

    @JNIimplement
    private int _screenWidth = 0;

    @JNIimplement
    private int _screenHeight = 0;

    private RMotionCommand(int type) {
        _type = type;
    }

    private RMotionCommand(int type, PointF start, PointF end) {
        _type = type;
        _start.set(start);
        _end.set(end);
    }

    public static RMotionCommand createBegin() {
        return new RMotionCommand(BEGIN);
    }

    public static RMotionCommand createEnd() {
        return new RMotionCommand(END);
    }

    public static RMotionCommand createDrag(PointF start, PointF end) {
        return new RMotionCommand(DRAG, start, end);
    }

    /**
     * The two points are the two fingers of a pinch.
     */
    public static RMotionCommand createZoom(PointF first, PointF second) {
        return new RMotionCommand(ZOOM, first, second);
    }

    public static RMotionCommand createReset() {
        return new RMotionCommand(RESET);
    }

    public static RMotionCommand createHold() {
        return new RMotionCommand(HOLD);
    }

    public void setScreenSize(int width, int height) {
        _screenWidth = width;
        _screenHeight = height;
    }
}
