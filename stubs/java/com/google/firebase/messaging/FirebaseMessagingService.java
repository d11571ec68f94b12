// Stand-in for Firebase Messaging's FirebaseMessagingService. No push arrives here; a run or test
// starts the service with an intent (action com.google.firebase.MESSAGING_EVENT) whose extras are
// the message data, and the message reaches onMessageReceived off the main thread, as in FCM.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        RemoteMessage message = new RemoteMessage(intent.getExtras());
        new Thread(() -> {
            onMessageReceived(message);
            stopSelf(startId);
        }).start();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
