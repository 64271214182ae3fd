/*
 * Stand-in for the Firebase messaging SDK's FirebaseMessagingService, which can't be had here: a
 * plain android.app.Service. There is no push channel; the push host's part is a caller that hands
 * a RemoteMessage to onMessageReceived of the (created) service.
 */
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
