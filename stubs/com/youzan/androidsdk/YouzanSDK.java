/*
 * Stand-in for the Youzan shop SDK's entry point (com.youzan.androidsdk.YouzanSDK). The SDK is
 * not served and the shop cannot be reached: it keeps the client id and the last token it was
 * given, and logging out forgets the token.
 */
package com.youzan.androidsdk;

import android.content.Context;

public class YouzanSDK {

    private static String clientId;
    private static YouzanToken token;

    /**
     * Adapter unused here; the Youzan SDK builds its browser core from it.
     */
    public static void init(Context context, String clientId, YouzanSDKAdapter adapter) {
        YouzanSDK.clientId = clientId;
    }

    public static void sync(Context context, YouzanToken token) {
        YouzanSDK.token = token;
    }

    public static void userLogout(Context context) {
        token = null;
    }

    public static YouzanToken getToken() {
        return token;
    }
}
