/*
 * Stand-in for Firebase Cloud Messaging's FirebaseMessagingService, which this build can't have
 * (the versions that hold it are not served). The push service itself is not rebuilt: a push is
 * delivered by calling onMessageReceived with the RemoteMessage that it carries.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onMessageSent(String msgId) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
