/*
 * Makes a message from each start intent, with the extras as text; onNewToken is never called,
 * unlike in the library.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Firebase Cloud Messaging's FirebaseMessagingService, which needs Google's push
 * servers and Google Play services. Here a push message reaches the app as the service's start
 * intent: extra "from" is the sender, every other extra an entry of the data map, as text.
 */
public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Bundle extras = intent == null ? null : intent.getExtras();
        String from = null;
        Map<String, String> data = new HashMap<>();
        if (extras != null) {
            for (String key : extras.keySet()) {
                String value = String.valueOf(extras.get(key));
                if (key.equals("from")) {
                    from = value;
                } else {
                    data.put(key, value);
                }
            }
        }
        onMessageReceived(new RemoteMessage(from, data));
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
