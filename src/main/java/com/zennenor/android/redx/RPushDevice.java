package com.zennenor.android.redx;

import com.zennenor.android.redx.annotation.JNIimplement;

/**
 * One recorder account for which this phone wants push messages, as sent to the push server.
 */
@JNIimplement
public class RPushDevice {

    @JNIimplement
    private String _packageName = "";

    @JNIimplement
    private String _androidId = "";

    @JNIimplement
    private String _pushId = "";

    @JNIimplement
    private String _user = "";

    @JNIimplement
    private byte[] _mac = new byte[6];

    @JNIimplement
    public RPushDevice() {
    }

    public void setValues(String packageName, String androidId, String pushId, String user, byte[] mac) {
        _packageName = packageName;
        _androidId = androidId;
        _pushId = pushId;
        _user = user;
        _mac = mac;
    }
}
