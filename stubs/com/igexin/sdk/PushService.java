/*
 * Stand-in for Getui's PushService (com.igexin.sdk.PushService), the service the push SDK runs
 * in. No push server is reached: a message is given to it as a start (the host's, as the push
 * server would send it), and it hands the message on to the intent service the app registered
 * with PushManager. It binds to nothing.
 */
package com.igexin.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class PushService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * A message (the extras GTIntentService reads) goes to the registered intent service; with
     * none registered it is dropped.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Class<? extends GTIntentService> target = PushManager.getInstance().intentService;
        if (intent != null && intent.getExtras() != null && target != null) {
            startService(new Intent(this, target).putExtras(intent.getExtras()));
        }
        return START_NOT_STICKY;
    }
}
