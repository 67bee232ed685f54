package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for Firebase's FirebaseMessagingService (no served Firebase has this class): a plain
 * Service whose onMessageReceived gets each push message. Here no push server delivers any, so a
 * run or test that plays the push service builds a RemoteMessage and calls onMessageReceived
 * itself.
 */
public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
