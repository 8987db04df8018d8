/*
 * Stand-in for Firebase's messaging service base class: a MESSAGING_EVENT intent delivered to
 * the service becomes a RemoteMessage (its string extras are the data, "from" the sender) and
 * reaches onMessageReceived.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Map<String, String> data = new HashMap<>();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                if (!key.equals("from")) data.put(key, String.valueOf(extras.get(key)));
            }
        }
        onMessageReceived(new RemoteMessage(intent.getStringExtra("from"), data, "gcm"));
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
