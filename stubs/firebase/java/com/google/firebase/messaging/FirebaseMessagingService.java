/*
 * Stand-in for the push service's client library (Firebase Cloud Messaging), which is not served
 * here. It is a plain Android Service with the two callbacks that the app overrides; nothing
 * delivers real push messages: the host (or a test) calls them.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    /** Called when the push service hands out a new device token. */
    public void onNewToken(String token) {
    }

    /** Called for each message that reaches the device. */
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
