/*
 * Stand-in for Getui's GTIntentService (com.igexin.sdk.GTIntentService), the service an app
 * extends to receive push callbacks. The SDK's PushService (its stand-in) starts the registered
 * service with each message; this hands it to the callbacks.
 */
package com.igexin.sdk;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;

public abstract class GTIntentService extends IntentService {

    public GTIntentService() {
        super("GTIntentService");
    }

    /** A pass-through message, as the older broadcast (push.PushReceiver) names it in "action". */
    public static final int GET_MSG_DATA = 10001;

    /**
     * A message the push service handed over: "action" GET_MSG_DATA with "payload" (bytes),
     * "taskid", "messageid", "appid", "clientid" and "pkgname". Other actions are not delivered.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        // Client id, online state, pid and command results never reach their callbacks in this
        // stub, unlike the SDK's service, which calls them too.
        if (intent != null && intent.getIntExtra("action", 0) == GET_MSG_DATA) {
            onReceiveMessageData(this, new GTTransmitMessage(intent.getStringExtra("appid"),
                    intent.getStringExtra("taskid"), intent.getStringExtra("messageid"),
                    intent.getByteArrayExtra("payload"), intent.getStringExtra("pkgname"),
                    intent.getStringExtra("clientid")));
        }
    }

    public abstract void onReceiveServicePid(Context context, int pid);

    public abstract void onReceiveClientId(Context context, String clientid);

    public abstract void onReceiveMessageData(Context context, GTTransmitMessage msg);

    public abstract void onReceiveOnlineState(Context context, boolean online);

    public abstract void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage);
}
