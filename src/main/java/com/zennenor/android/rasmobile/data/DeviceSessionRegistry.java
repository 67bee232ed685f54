/*
 * Tracks open sessions per device in one shared registry. Each device is keyed by its MAC address
 * and name, and each key holds a set of session IDs. add creates an entry on the first session,
 * and remove deletes it when the last session goes. isNew and isUnique answer whether a device has
 * no entry, or at most one session. All map access locks on the registry.
 */
package com.zennenor.android.rasmobile.data;

import java.util.HashMap;
import java.util.TreeSet;

public class DeviceSessionRegistry {
    private static DeviceSessionRegistry instance = new DeviceSessionRegistry();

    private DeviceSessionRegistry() {
    }

    public static DeviceSessionRegistry getInstance() {
        return instance;
    }

    HashMap<String, RegistryEntry> entries = new HashMap<String, RegistryEntry>();

    /**
     * Uses the first six bytes of mac, and a shorter array throws ArrayIndexOutOfBoundsException.
     * Formatter prints negative bytes as unsigned, so the bytes {0x00, 0x1a, 0x2b, 0x3c, 0x4d,
     * (byte) 0xff} with the name cam give "001a2b3c4d5e:cam" only if the last byte were 0x5e,
     * while (byte) 0xff prints as "ff".
     */
    public static String buildKey(byte[] mac, String name) {
        return String.format("%02x%02x%02x%02x%02x%02x:%s",
                mac[0],
                mac[1],
                mac[2],
                mac[3],
                mac[4],
                mac[5],
                name
        );
    }

    private int getCount(String name, byte[] mac) {
        String key = buildKey(mac, name);

        synchronized (this) {
            return entries.containsKey(key) ? entries.get(key).count() : 0;
        }
    }

    private boolean contains(String name, byte[] mac) {
        String key = buildKey(mac, name);

        synchronized (this) {
            return entries.containsKey(key);
        }
    }

    /**
     * Session IDs live in a set, so adding the same ID twice leaves the count unchanged.
     */
    public void add(String name, byte[] mac, String sessionId) {
        String key = buildKey(mac, name);
        synchronized (this) {
            RegistryEntry entry = null;
            if (entries.containsKey(key)) {
                entry = entries.get(key);
                entry.addSession(sessionId);
            } else {
                entry = new RegistryEntry(name, mac);
                entry.addSession(sessionId);
            }

            entries.put(key, entry);
        }
    }

    public boolean isNew(String name, byte[] mac) {
        return !contains(name, mac);
    }

    public boolean isUnique(String name, byte[] mac) {
        // Also true when the device has no entry at all, since the count is then 0.
        return getCount(name, mac) <= 1;
    }

    /**
     * An unknown key or session ID changes nothing. The entry is removed once its set is empty, so
     * isNew turns true again.
     */
    public void remove(String name, byte[] mac, String sessionId) {
        String key = buildKey(mac, name);
        synchronized (this) {
            if (entries.containsKey(key)) {
                RegistryEntry entry = entries.get(key);
                entry.removeSession(sessionId);

                if (entry.count() == 0) {
                    entries.remove(key);
                }
            }
        }
    }

    public void clear() {
        synchronized (this) {
            entries.clear();
        }
    }


    public static class RegistryEntry {
        private String name = "";
        /**
         * The constructor copies six bytes into this array, so later changes to the caller's array
         * do not affect the entry.
         */
        private byte[] mac = new byte[6];
        private TreeSet<String> sessions = new TreeSet<String>();

        public RegistryEntry(String n, byte[] m) {
            name = n;
            System.arraycopy(m, 0, mac, 0, 6);
        }

        public int count() {
            return sessions.size();
        }

        public void addSession(String sessionId) {
            sessions.add(sessionId);
        }

        public void removeSession(String sessionId) {
            sessions.remove(sessionId);
        }
    }
}
