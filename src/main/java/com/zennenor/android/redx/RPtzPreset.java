package com.zennenor.android.redx;

import com.zennenor.android.redx.annotation.JNIimplement;

/**
 * One PTZ preset of a camera.
 */
@JNIimplement
public class RPtzPreset {

    @JNIimplement
    private String _name;

    @JNIimplement
    public RPtzPreset() {
        _name = "";
    }

    public RPtzPreset(String name) {
        _name = name;
    }

    /**
     * The preset's name.
     */
    public String a() {
        return _name;
    }
}
