package com.google.firebase.iid;

import android.app.ActivityThread;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Stand-in for Firebase's FirebaseInstanceId (no served Firebase has this class). It holds the
 * one push token of this install: made once and kept in the app's private preferences, so every
 * later call and every later run gets the same token. The push code calls it by the name d().
 */
public class FirebaseInstanceId {
    private static final String PREFERENCES = "com.google.firebase.iid";
    private static final String KEY_TOKEN = "TOKEN";

    private static FirebaseInstanceId instance = null;

    private String token = null;

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null)
            instance = new FirebaseInstanceId();
        return instance;
    }

    private FirebaseInstanceId() {
    }

    /**
     * The token of this install (getToken).
     */
    public synchronized String d() {
        if (token == null) {
            SharedPreferences preferences = ActivityThread.currentApplication()
                    .getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
            token = preferences.getString(KEY_TOKEN, null);
            if (token == null) {
                token = UUID.randomUUID().toString();
                preferences.edit().putString(KEY_TOKEN, token).commit();
            }
        }
        return token;
    }
}
