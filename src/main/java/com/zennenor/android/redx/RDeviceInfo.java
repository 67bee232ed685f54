package com.zennenor.android.redx;

import com.zennenor.android.redx.annotation.JNIimplement;

import java.util.Locale;

/**
 * A recorder that a scan found, with what it told about itself and, after a login, whether the
 * login succeeded. The key is the target that the scan asked for (address or registered name), by
 * which the app keeps the devices apart; the address is where the recorder answered.
 */
@JNIimplement
public class RDeviceInfo {

    @JNIimplement
    private RString _key = new RString();

    @JNIimplement
    private RString _address = new RString();

    @JNIimplement
    private String _model = "";

    @JNIimplement
    private RString _product = new RString();

    @JNIimplement
    private byte[] _macAddress = new byte[6];

    @JNIimplement
    private int _deviceType = -1;

    @JNIimplement
    private int _devicePort = 0;

    @JNIimplement
    private int _port = 0;

    @JNIimplement
    private int _searchPort = 0;

    @JNIimplement
    private int _audioPort = 0;

    @JNIimplement
    private int _cameraCount = 0;

    @JNIimplement
    private boolean _unity = false;

    @JNIimplement
    private boolean _supportsPush = false;

    @JNIimplement
    private boolean _supportsTfa = false;

    @JNIimplement
    private boolean _loggedIn = false;

    @JNIimplement
    private int _disconnectReason = 0;

    private String _user = "";

    private String _password = "";

    private boolean _dvrnsConnection = false;

    @JNIimplement
    public RDeviceInfo() {
    }

    public RDeviceInfo(String key, String address, String model, String product, byte[] macAddress,
            int deviceType, int devicePort, int port, int searchPort, int audioPort, int cameraCount,
            boolean unity, boolean supportsPush, boolean supportsTfa) {
        _key.setString(key);
        _address.setString(address);
        _model = model;
        _product.setString(product);
        _macAddress = macAddress;
        _deviceType = deviceType;
        _devicePort = devicePort;
        _port = port;
        _searchPort = searchPort;
        _audioPort = audioPort;
        _cameraCount = cameraCount;
        _unity = unity;
        _supportsPush = supportsPush;
        _supportsTfa = supportsTfa;
    }

    /**
     * Takes over what other reports about the same recorder. The account entered here is kept.
     */
    public void merge(RDeviceInfo other) {
        _address = other._address;
        _model = other._model;
        _product = other._product;
        _macAddress = other._macAddress;
        _deviceType = other._deviceType;
        _devicePort = other._devicePort;
        _port = other._port;
        _searchPort = other._searchPort;
        _audioPort = other._audioPort;
        _cameraCount = other._cameraCount;
        _unity = other._unity;
        _supportsPush = other._supportsPush;
        _supportsTfa = other._supportsTfa;
        _loggedIn = other._loggedIn;
        _disconnectReason = other._disconnectReason;
    }

    public RString getKey() {
        return _key;
    }

    public RString getAddress() {
        return _address;
    }

    public String getModel() {
        return _model;
    }

    public RString getProduct() {
        return _product;
    }

    public String getProductName() {
        return _product.toString();
    }

    public byte[] getMacAddress() {
        return _macAddress;
    }

    /**
     * Twelve upper-case hex digits with no separators, e.g. "0011223344AA".
     */
    public String getMacString() {
        StringBuilder sb = new StringBuilder();
        for (byte b : _macAddress) {
            sb.append(String.format(Locale.US, "%02X", b & 0xff));
        }
        return sb.toString();
    }

    public int getDeviceType() {
        return _deviceType;
    }

    public int getDevicePort() {
        return _devicePort;
    }

    public int getPort() {
        return _port;
    }

    public int getSearchPort() {
        return _searchPort;
    }

    public int getAudioPort() {
        return _audioPort;
    }

    public int getCameraCount() {
        return _cameraCount;
    }

    public boolean isUnity() {
        return _unity;
    }

    public boolean isSupportsPush() {
        return _supportsPush;
    }

    public boolean isSupportsTfa() {
        return _supportsTfa;
    }

    /**
     * The account that the next login with this device uses.
     */
    public void setAccount(String user, String password) {
        _user = user;
        _password = password;
    }

    public String getUser() {
        return _user;
    }

    public String getPassword() {
        return _password;
    }

    public void setDvrnsConnection(boolean dvrnsConnection) {
        _dvrnsConnection = dvrnsConnection;
    }

    /**
     * Set by the scanner when a login ends; the reason is 0 after a successful login.
     */
    public void setLoginResult(boolean loggedIn, int disconnectReason) {
        _loggedIn = loggedIn;
        _disconnectReason = disconnectReason;
    }

    public boolean isLoggedIn() {
        return _loggedIn;
    }

    public int getDisconnectReason() {
        return _disconnectReason;
    }
}
