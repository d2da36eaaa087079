// Stand-in for Firebase Cloud Messaging's service base class, which no served package has here.
// It is a plain Android Service: the host (a test, or whatever delivers push messages) calls
// onMessageReceived with each message.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
