/*
 * Collects the event type of the latest unseen push message per device address. On creation it
 * replays the stored messages that come after the last-checked one. saveAndClear records the most
 * recent added message as the new last-checked point and empties the cache.
 */
package com.zennenor.android.rasmobile.data;

import com.zennenor.android.rasmobile.push.PushManager;
import com.zennenor.android.rasmobile.util.EventMessages;
import com.zennenor.android.redx.EventType;

import java.util.ArrayList;
import java.util.HashMap;

public class PushSourceCache {
    private static final String tag = PushSourceCache.class.getSimpleName();

    private static PushSourceCache instance = new PushSourceCache();

    public static PushSourceCache getInstance() {
        return instance;
    }

    private HashMap<String, Integer> ids = new HashMap<String, Integer>();
    private PushManager.PushMessage lastDevice = null;

    private PushSourceCache() {
        PushManager.PushMessage lastCheck = PushDataStore.getInstance().getLastChecked();
        ArrayList<PushManager.PushMessage> messages = PushDataStore.getInstance().getMessages();

        int startI = 0;
        // Scans backwards for the newest stored message equal to the last-checked one and starts
        // just after it. For example, with messages A, B, C, D and B last checked, startI is 2, so
        // C and D are cached. If nothing matches, or there is no last-checked message, all
        // messages are replayed.
        for (int i=messages.size()-1; i>=0; --i) {
            if (lastCheck != null) {
                if (lastCheck.equals(messages.get(i))) {
                    startI = i + 1;
                    break;
                }
            }
        }

        for (int i=startI; i < messages.size(); ++i) {
            PushManager.PushMessage device = messages.get(i);
            addDevice(device);
        }
    }

    public void addDevice(PushManager.PushMessage device) {
        lastDevice=device;
        // A later message from the same address overwrites the earlier event type. A non-numeric
        // eventType throws NumberFormatException.
        ids.put(device.deviceAddress, Integer.parseInt(device.eventType));
    }

    public boolean containsName(String name) {
        return ids.containsKey(name);
    }

    public String getValueName(String name) {
        // The name must be present, as checked by containsName, or unboxing the missing value
        // throws NullPointerException.
        return EventMessages.describeEvent(EventType.fromInteger(ids.get(name)));
    }

    /**
     * lastDevice is not reset here, so a second call without new messages stores the same message
     * again.
     */
    public void saveAndClear() {
        if (lastDevice != null) {
            PushDataStore.getInstance().setLastChecked(lastDevice);
        }
        ids.clear();
    }

    public int count() { return ids.size(); }
}
