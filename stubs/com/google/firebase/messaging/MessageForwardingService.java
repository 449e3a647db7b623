/*
 * Stand-in for Firebase C++ messaging's forwarder service, which hands a tapped notification's
 * data to the Unity side: a plain service that does nothing with what it is started with.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class MessageForwardingService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
