/*
 * Stand-in for Getui's PushService (com.igexin.sdk.PushService), the service the push SDK runs
 * in. Here it does no work and binds to nothing.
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
}
