/*
 * Stand-in for the Youzan SDK's YouzanBrowser (com.youzan.androidsdk.basic.YouzanBrowser). It is
 * a plain WebView that loads the pages it is given. The shop's JS events never fire here (no shop
 * page talks to it), so subscribed events are only kept; sync keeps the token.
 */
package com.youzan.androidsdk.basic;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.youzan.androidsdk.YouzanToken;
import com.youzan.androidsdk.event.Event;

import java.util.ArrayList;
import java.util.List;

public class YouzanBrowser extends WebView {

    private final List<Event> events = new ArrayList<Event>();
    private YouzanToken token;

    public YouzanBrowser(Context context) {
        super(context);
    }

    public YouzanBrowser(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void subscribe(Event event) {
        events.add(event);
    }

    public void sync(YouzanToken token) {
        this.token = token;
    }

    public boolean pageCanGoBack() {
        return canGoBack();
    }

    /** Goes back a page if there is one; says whether it did. */
    public boolean pageGoBack() {
        if (canGoBack()) {
            goBack();
            return true;
        }
        return false;
    }

    /** Hands a picked file back to the page's file chooser; no chooser is open here. */
    public boolean receiveFile(int requestCode, Intent data) {
        return false;
    }
}
