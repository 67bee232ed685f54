package com.zennenor.android.redx;

import com.zennenor.android.redx.annotation.JNIimplement;

import java.util.Locale;

/**
 * A width and height in pixels. The native side builds it with the (int, int) constructor.
 */
@JNIimplement
public class RSize {

    @JNIimplement
    private int _width;

    @JNIimplement
    private int _height;

    public RSize() {
        _width = 0;
        _height = 0;
    }

    @JNIimplement
    public RSize(int width, int height) {
        _width = width;
        _height = height;
    }

    /**
     * Throws NullPointerException when other is null.
     */
    public void set(RSize other) {
        _width = other._width;
        _height = other._height;
    }

    public int getWidth() {
        return _width;
    }

    public int getHeight() {
        return _height;
    }

    @Override
    public String toString() {
        return String.format(Locale.getDefault(), "%dx%d", _width, _height);
    }
}
