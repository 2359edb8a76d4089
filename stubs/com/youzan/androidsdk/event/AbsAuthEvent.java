/*
 * Stand-in for the Youzan SDK's AbsAuthEvent (com.youzan.androidsdk.event.AbsAuthEvent): called when the shop page asks for a signed-in user.
 */
package com.youzan.androidsdk.event;

import android.content.Context;

public abstract class AbsAuthEvent implements Event {

    public abstract void call(Context context, boolean needLogin);
}
