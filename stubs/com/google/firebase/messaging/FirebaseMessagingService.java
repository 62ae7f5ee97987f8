// Stand-in for Firebase's FirebaseMessagingService: a delivered com.google.firebase.MESSAGING_EVENT intent's
// string extras reach onMessageReceived as a RemoteMessage, off the main thread as the real service does.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.HashMap;
import java.util.Map;

public class FirebaseMessagingService extends Service {
    public static final String ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        if (intent != null && ACTION_MESSAGING_EVENT.equals(intent.getAction())) {
            final Map<String, String> data = new HashMap<>();
            Bundle extras = intent.getExtras();
            if (extras != null) {
                for (String key : extras.keySet()) {
                    // Every extra becomes a data entry through String.valueOf, whatever its key or
                    // type. Real Firebase leaves reserved google.* keys out of getData.
                    data.put(key, String.valueOf(extras.get(key)));
                }
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    onMessageReceived(new RemoteMessage(data));
                    stopSelf(startId);
                }
            }).start();
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
