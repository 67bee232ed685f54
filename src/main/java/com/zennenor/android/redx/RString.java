package com.zennenor.android.redx;

import com.zennenor.android.redx.annotation.JNIimplement;

/**
 * A text that comes from the device. It holds either the text itself or, for messages that the
 * app shows in its own language, a string resource id with the arguments for its format.
 */
@JNIimplement
public class RString {

    @JNIimplement
    private String _string = "";

    @JNIimplement
    private int _resourceId = 0;

    @JNIimplement
    private Object[] _arguments = new Object[0];

    @JNIimplement
    public RString() {
    }

    public RString(String string) {
        setString(string);
    }

    public RString(int resourceId, Object... arguments) {
        _resourceId = resourceId;
        _arguments = arguments;
    }

    /**
     * A null string is kept as "", so toString never returns null.
     */
    public void setString(String string) {
        _string = (string != null) ? string : "";
    }

    public int getResourceId() {
        return _resourceId;
    }

    public Object[] getArguments() {
        return _arguments;
    }

    @Override
    public String toString() {
        return _string;
    }
}
