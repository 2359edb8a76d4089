/*
 * Stand-in for Getui's PushManager (com.igexin.sdk.PushManager). The push SDK is not served and
 * its servers cannot be reached: the manager records the services it is given (PushService hands
 * the messages it is given to the registered intent service), but no client id is ever assigned.
 */
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;

public class PushManager {

    private static PushManager instance;

    private Class<? extends Service> pushService;
    /** The service PushService hands the messages to. */
    Class<? extends GTIntentService> intentService;

    public static synchronized PushManager getInstance() {
        if (instance == null) {
            instance = new PushManager();
        }
        return instance;
    }

    public void initialize(Context context, Class<? extends Service> userServiceClass) {
        // Only records the class in this stub; the SDK also starts its push service and connects
        // to its server here.
        pushService = userServiceClass;
    }

    public void registerPushIntentService(Context context, Class<? extends GTIntentService> serviceClass) {
        intentService = serviceClass;
    }

    /** The client id the push server assigned; none is, so this is null. */
    public String getClientid(Context context) {
        return null;
    }

    /** Reports what became of a message (its action id) to the push server; nothing is sent. */
    public boolean sendFeedbackMessage(Context context, String taskId, String messageId, int actionId) {
        return false;
    }
}
