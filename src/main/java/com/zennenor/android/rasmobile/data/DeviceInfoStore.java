/*
 * Keeps device info objects in a TreeMap keyed by the string form of each device's key, so
 * iteration follows key order. Adding a device whose key is already present merges it into the
 * stored object instead of replacing it. All map access locks on the map.
 */
package com.zennenor.android.rasmobile.data;

import com.zennenor.android.redx.RDeviceInfo;

import java.util.TreeMap;

public class DeviceInfoStore {
    private TreeMap<String, RDeviceInfo> devices = new TreeMap<String, RDeviceInfo>();

    public static DeviceInfoStore create() {
        return new DeviceInfoStore();
    }

    private DeviceInfoStore() {
    }

    public RDeviceInfo get(String key) {
        synchronized (devices) {
            return devices.get(key);
        }
    }

    /**
     * Returns true only when the key was not stored before. A merged entry is put back as the same
     * object, so put then returns non-null and the result is false.
     */
    public boolean addOrMerge(RDeviceInfo device) {
        String key = device.getKey().toString();

        boolean containsKey = false;
        synchronized (devices) {
            RDeviceInfo found = devices.get(key);
            if (found != null) {
                found.merge(device);
            } else {
                found = device;
            }
            containsKey = devices.put(key, found) == null;
        }

        return containsKey;
    }

    public synchronized void clear() {
        synchronized (devices) {
            devices.clear();
        }
    }
}
