package com.zennenor.android.redx.scanner;

import com.zennenor.android.redx.RDeviceInfo;

/**
 * Callbacks of a device scan (RScanner). They come on the scanner's own thread.
 */
public interface RScannerListener {

    void onScanProgress(int scanId, int progress);

    void onDeviceScanned(int scanId, RDeviceInfo deviceInfo);

    void onScanFinished(int scanId, int reason);

    void onDeviceAuthenticated(boolean isDvrnsConnection, RDeviceInfo deviceInfo);
}
