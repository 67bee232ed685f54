package com.google.firebase.messaging;

import java.util.Map;

/**
 * Stand-in for Firebase's RemoteMessage (no served Firebase has this class): one push message,
 * made from its sender and its data map so that a run can deliver one. The push code calls its
 * members by the names a() (sender), b() (data) and c() (notification part).
 */
public class RemoteMessage {

    /**
     * The notification part of a message; c().a() is its body.
     */
    public static class Notification {
        private String body;

        public String a() {
            return body;
        }
    }

    private final String from;
    private final Map<String, String> data;

    public RemoteMessage(String from, Map<String, String> data) {
        this.from = from;
        this.data = data;
    }

    /**
     * The sender (getFrom).
     */
    public String a() {
        return from;
    }

    /**
     * The data payload (getData).
     */
    public Map<String, String> b() {
        return data;
    }

    /**
     * The notification part (getNotification). A message made from sender and data has none.
     */
    public Notification c() {
        return null;
    }
}
