package com.zennenor.android.redx;

import com.zennenor.android.redx.annotation.JNIimplement;

/**
 * What a scan looks for. Connection type 0 asks an address directly, 1 asks the name server for a
 * registered name, 2 searches the local network (address and port are then unused).
 */
@JNIimplement
public class RScanInfo {

    @JNIimplement
    private int _connectionType = 0;

    @JNIimplement
    private String _address = "";

    @JNIimplement
    private int _port = 0;

    @JNIimplement
    public RScanInfo() {
    }

    public void setTarget(int connectionType, String address, int port) {
        _connectionType = connectionType;
        _address = address;
        _port = port;
    }

    public int getConnectionType() {
        return _connectionType;
    }

    public String getAddress() {
        return _address;
    }

    public int getPort() {
        return _port;
    }
}
