package com.zennenor.android.rasmobile.data;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Identity of this installation. The device id is made once, on first use, and kept in the app's
 * private preferences, so it stays the same until the app data is cleared.
 */
public class AppContexts {
    private static final Object lock = new Object();

    public static String getDeviceId(Context context) {
        synchronized (lock) {
            SharedPreferences prefs = context.getSharedPreferences("APP_CONTEXTS", Context.MODE_PRIVATE);
            String deviceId = prefs.getString("DEVICE_ID", "");

            if (deviceId.isEmpty()) {
                deviceId = UUID.randomUUID().toString();
                prefs.edit().putString("DEVICE_ID", deviceId).commit();
            }
            return deviceId;
        }
    }
}
