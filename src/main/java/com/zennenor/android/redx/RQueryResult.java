/*
 * Carries one answer from the name server: a status, two addresses, three ports and a NAT type.
 * The getters only return the stored fields, and no method here changes them after construction.
 * An instance made with no arguments reads as not found, with empty strings and zero ports.
 */
package com.zennenor.android.redx;

import com.zennenor.android.redx.annotation.JNIimplement;

/**
 * The answer of the name server (DVRNS) for a registered recorder name: where the recorder is
 * and which ports it opened.
 */
@JNIimplement
public class RQueryResult {

    public enum Status {
        SUCCESS,
        NOT_FOUND,
        FAILED_TO_CONNECT
    }

    @JNIimplement
    private String _internalAddress = "";

    @JNIimplement
    private String _externalAddress = "";

    @JNIimplement
    private int _watchPort = 0;

    @JNIimplement
    private int _rtspPort = 0;

    @JNIimplement
    private int _webViewerPort = 0;

    @JNIimplement
    private String _natType = "";

    /**
     * The default is NOT_FOUND, so an instance that was never filled in does not read as a
     * success.
     */
    @JNIimplement
    private Status _status = Status.NOT_FOUND;

    @JNIimplement
    public RQueryResult() {
    }

    /**
     * Status comes first here, unlike the field order. Each argument is stored as given, with no
     * check for null or for the port range.
     */
    public RQueryResult(Status status, String internalAddress, String externalAddress, int watchPort,
            int rtspPort, int webViewerPort, String natType) {
        _status = status;
        _internalAddress = internalAddress;
        _externalAddress = externalAddress;
        _watchPort = watchPort;
        _rtspPort = rtspPort;
        _webViewerPort = webViewerPort;
        _natType = natType;
    }

    public String getInternalAddress() {
        return _internalAddress;
    }

    public String getExternalAddress() {
        return _externalAddress;
    }

    public int getWatchPort() {
        return _watchPort;
    }

    public int getRtspPort() {
        return _rtspPort;
    }

    public int getWebViewerPort() {
        return _webViewerPort;
    }

    public String getNatType() {
        return _natType;
    }

    public Status getStatus() {
        return _status;
    }
}
