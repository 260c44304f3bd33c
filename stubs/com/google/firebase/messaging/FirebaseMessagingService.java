// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService: a plain Service whose
// onMessageReceived and onNewToken a subclass overrides; a message reaches it only through a
// direct onMessageReceived call (stubs/).
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        // Null here; Firebase's service returns a binder.
        return null;
    }

    /** Called with each message; does nothing unless overridden. */
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    /** Called with a new registration token; does nothing unless overridden. */
    public void onNewToken(String token) {
    }
}
