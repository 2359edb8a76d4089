/*
 * Stand-in for Baidu's Erised SDK entry (com.baidu.bottom.erised.Erised). The SDK is not served;
 * init records nothing and sends nothing.
 */
package com.baidu.bottom.erised;

import android.content.Context;

public class Erised {

    public static void init(Context context, String appId) {
    }
}
