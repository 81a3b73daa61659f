// Replaces Firebase Cloud Messaging's FirebaseMessagingService (com.google.firebase:firebase-messaging), which
// the registry does not serve: a plain Android Service; no push service delivers here, so a caller (a test)
// hands a message to onMessageReceived itself.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
