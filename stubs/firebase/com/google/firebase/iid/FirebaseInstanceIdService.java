/*
 * Stand-in for Firebase's FirebaseInstanceIdService: the service that is told when this install's
 * push token changes (onTokenRefresh). The push service itself is not rebuilt.
 */
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
