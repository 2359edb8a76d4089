/*
 * Stand-in for Baidu Cloud Push's PushManager (com.baidu.android.pushservice.PushManager). The
 * push SDK is not served and no push server is reachable: starting work binds nothing.
 */
package com.baidu.android.pushservice;

import android.content.Context;

public class PushManager {

    public static void startWork(Context context, int loginType, String apiKey) {
    }
}
