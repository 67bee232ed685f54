package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for Firebase's FirebaseInstanceIdService (no served Firebase has this class): a plain
 * Service whose onTokenRefresh is called when the token changes. Here nothing sends that event,
 * so a run or test that plays the push service calls onTokenRefresh itself.
 */
public class FirebaseInstanceIdService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
