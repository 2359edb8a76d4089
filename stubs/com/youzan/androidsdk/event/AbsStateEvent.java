/*
 * Stand-in for the Youzan SDK's AbsStateEvent (com.youzan.androidsdk.event.AbsStateEvent): called when a shop page is ready.
 */
package com.youzan.androidsdk.event;

import android.content.Context;

public abstract class AbsStateEvent implements Event {

    public abstract void call(Context context);
}
