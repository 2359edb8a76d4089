/*
 * Reloads whichever web view of a WebLinkTest is showing: the X5 view while it is visible,
 * otherwise the system view. If both are null, nothing happens. It must run on the UI thread.
 */
package com.qualaza.epaper.activity;

import android.view.View;

/**
 * Reloads the page of the in-app browser (after a login, so the page gets the new session).
 */
class SidReloadTask implements Runnable {

    private final WebLinkTest activity;

    SidReloadTask(WebLinkTest activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.x5WebView != null && activity.x5WebView.getVisibility() == View.VISIBLE) {
            activity.x5WebView.reload();
        } else if (activity.systemWebView != null) {
            activity.systemWebView.reload();
        }
    }
}
