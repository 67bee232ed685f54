package com.zennenor.android.redx.scanner;

import com.zennenor.android.redx.RDeviceInfo;
import com.zennenor.android.redx.RScanInfo;
import com.zennenor.android.redx.StandInRecorder;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Stand-in for the recorder SDK's RScanner, which finds recorders and logs in to them (the SDK's
 * native library REDX_jni and the recorders it talks to can't be had here). It finds the one small
 * recorder on this machine. As a recorder's would, its answers come through the listener from the
 * scanner's own thread, one after another:
 * - scanning a target (address and port; by its DVRNS name for target type 1) where the recorder
 *   is (StandInRecorder) reports it (onDeviceScanned, 4 cameras), then onScanFinished; a LAN scan
 *   (target type 2) reports the recorder at 127.0.0.1; another address or port 0 finishes with no
 *   device.
 * - login answers onDeviceAuthenticated: true for the recorder's account, false with
 *   REASON_LOGIN_FAILED for any other.
 * - cancelScan and stopScan end a running scan with onScanFinished.
 */
public class RScanner {
    private static final int TARGET_DVRNS = 1;
    private static final int TARGET_LAN = 2;
    private static final String LOCAL_ADDRESS = StandInRecorder.ADDRESS;

    // The recorder: a 4-camera DVR (device type 0) on the app's default ports
    private static final String PRODUCT = "DVR 4CH";
    private static final byte[] MAC_ADDRESS = { 0x02, 0x00, 0x00, 0x00, 0x00, 0x01 };
    private static final int DEVICE_TYPE = 0;
    private static final int CAMERA_COUNT = 4;
    private static final int DEVICE_PORT = 8200;
    private static final int PORT = 8016;
    private static final int SEARCH_PORT = 10019;
    private static final int AUDIO_PORT = 8116;

    // Reason given to onScanFinished and to a failed login
    private static final int REASON_NONE = 0;

    // The scanner's own thread; like the SDK's threads it does not keep the app alive.
    private final ExecutorService worker = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "RScanner");
            thread.setDaemon(true);
            return thread;
        }
    });
    private volatile RScannerListener listener = null;
    private volatile boolean scanning = false;
    private volatile boolean cancelled = false;
    // Number of the latest scan; an answer of an older scan is dropped.
    private volatile int scan = 0;
    // Set by stopScan and cancelScan, so that the scan reports no device.
    private volatile boolean stopped = false;

    public void setListener(RScannerListener listener) {
        this.listener = listener;
    }

    public boolean isScanning() {
        return scanning;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void startScan(final RScanInfo scanInfo) {
        final int number;
        synchronized (this) {
            number = ++scan;
            cancelled = false;
            stopped = false;
            scanning = true;
        }
        worker.execute(new Runnable() {
            @Override
            public void run() {
                if (number != scan || stopped)
                    return;
                RDeviceInfo device = null;
                boolean byName = scanInfo.getConnectionType() == TARGET_DVRNS;
                if (scanInfo.getConnectionType() == TARGET_LAN)
                    device = createDevice(LOCAL_ADDRESS, LOCAL_ADDRESS, PORT);
                else if (StandInRecorder.isAt(byName, scanInfo.getAddress()) && scanInfo.getPort() > 0)
                    device = createDevice(scanInfo.getAddress(), byName ? LOCAL_ADDRESS : scanInfo.getAddress(),
                            scanInfo.getPort());
                RScannerListener l = listener;
                if (device != null && l != null)
                    l.onDeviceScanned(0, device);
                endScan(number);
            }
        });
    }

    /**
     * The recorder as found under key (the address or name scanned for), at address.
     */
    private static RDeviceInfo createDevice(String key, String address, int port) {
        return new RDeviceInfo(key, address, "", PRODUCT, MAC_ADDRESS.clone(), DEVICE_TYPE, DEVICE_PORT,
                port, SEARCH_PORT, AUDIO_PORT, CAMERA_COUNT, false, true, true);
    }

    /**
     * Ends scan number, if it is still the running one, with onScanFinished. Runs on the worker.
     */
    private void endScan(int number) {
        synchronized (this) {
            if (number != scan || !scanning)
                return;
            scanning = false;
        }
        RScannerListener l = listener;
        if (l != null)
            l.onScanFinished(0, REASON_NONE);
    }

    public void cancelScan() {
        if (!scanning)
            return;
        cancelled = true;
        stopScan();
    }

    public void stopScan() {
        if (!scanning)
            return;
        stopped = true;
        final int number = scan;
        worker.execute(new Runnable() {
            @Override
            public void run() {
                endScan(number);
            }
        });
    }

    /**
     * Ends the scan without an answer.
     */
    public void finishScan() {
        scanning = false;
    }

    /**
     * Nothing of a scan is kept for the next one, so there is nothing to reset.
     */
    public void reset() {
    }

    public void login(final RDeviceInfo deviceInfo) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                int reason = StandInRecorder.refusal(false, deviceInfo.getAddress().toString(),
                        deviceInfo.getUser(), deviceInfo.getPassword());
                boolean loggedIn = reason == REASON_NONE;
                deviceInfo.setLoginResult(loggedIn, reason);
                RScannerListener l = listener;
                if (l != null)
                    l.onDeviceAuthenticated(loggedIn, deviceInfo);
            }
        });
    }

    public void release() {
        scanning = false;
        listener = null;
        worker.shutdownNow();
    }
}
