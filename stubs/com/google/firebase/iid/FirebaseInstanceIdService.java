// Replaces Firebase Instance ID's FirebaseInstanceIdService (com.google.firebase:firebase-iid), which the
// registry does not serve: a plain Android Service whose onTokenRefresh a caller invokes itself.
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
