/*
 * Turns JavaScript calls from a page into actions on the WebLinkTest screen. Calls that touch
 * views are posted to the screen's UI thread through runOnUi, because JavaScript interface methods
 * are invoked on a background thread owned by the web view. Toolbar actions reuse the screen's
 * onClick by passing it a throwaway View that carries the button's id, so the page and the toolbar
 * share one code path. The share setters only store strings in the screen's fields, where the
 * share action reads them later.
 */
package com.qualaza.epaper.activity;

import android.view.View;
import android.webkit.JavascriptInterface;

import com.qualaza.epaper.R;

/**
 * The object the in-app browser (WebLinkTest, and so WebLink) gives its pages as "AppJS2Native"
 * (or "promotion" in the system web view): each call of the page runs on the screen's UI
 * thread, by the screen's own buttons and methods.
 */
class AppJsBridge implements WebLinkTest.JsBridge {

    /**
     * The screen every call acts on; it is fixed for the bridge's whole life.
     */
    private final WebLinkTest activity;

    AppJsBridge(WebLinkTest activity) {
        this.activity = activity;
    }

    private void runOnUi(Runnable action) {
        activity.runOnUiThread(action);
    }

    /**
     * As a tap on the screen's button with that id.
     */
    private void click(final int id) {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                // This view is never attached to a layout. It exists only so onClick can branch on
                // getId(), so only its id carries meaning.
                View button = new View(activity);
                button.setId(id);
                activity.onClick(button);
            }
        });
    }

    @Override
    @JavascriptInterface
    public void playAudio() {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                activity.resumeVideo();
            }
        });
    }

    @Override
    @JavascriptInterface
    public void pauseAudio() {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                activity.pauseVideo();
            }
        });
    }

    @Override
    @JavascriptInterface
    public void login() {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                activity.openLogin();
            }
        });
    }

    @Override
    @JavascriptInterface
    public void share() {
        click(R.id.shareBt);
    }

    @Override
    @JavascriptInterface
    public void close() {
        click(R.id.closeBt);
    }

    @Override
    @JavascriptInterface
    public void goBack() {
        click(R.id.backBt);
    }

    @Override
    @JavascriptInterface
    public void reload() {
        // Posts the same reload task the screen uses, which picks whichever web view is showing.
        activity.runOnUiThread(new SidReloadTask(activity));
    }

    @Override
    @JavascriptInterface
    public void openInBrowser() {
        click(R.id.openInBrowser);
    }

    @Override
    @JavascriptInterface
    public void copyLink() {
        click(R.id.copyLink);
    }

    @Override
    @JavascriptInterface
    public void setShareTitle(String value) {
        // The value is stored without a thread hop. It only matters when the share button later
        // reads shareTitle.
        activity.shareTitle = value;
    }

    @Override
    @JavascriptInterface
    public void setShareDesc(String value) {
        activity.shareSummary = value;
    }

    @Override
    @JavascriptInterface
    public void setShareUrl(String value) {
        activity.shareLink = value;
    }

    @Override
    @JavascriptInterface
    public void setShareIcon(String value) {
        activity.shareIcon = value;
    }

    @Override
    @JavascriptInterface
    public void saveLoginUser(final String value) {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                activity.saveLoginUser(value);
            }
        });
    }

    @Override
    @JavascriptInterface
    public void openUrl(final String value) {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                // The X5 view is used only while it is visible; otherwise the system view is used.
                // If both are null, the URL is dropped.
                if (activity.x5WebView != null && activity.x5WebView.getVisibility() == View.VISIBLE) {
                    activity.x5WebView.loadUrl(value);
                } else if (activity.systemWebView != null) {
                    activity.systemWebView.loadUrl(value);
                }
            }
        });
    }

    @Override
    @JavascriptInterface
    public void setTitle(final String value) {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                // onTitleChanged updates the screen's views, so it also has to run on the UI
                // thread.
                activity.onTitleChanged(value);
            }
        });
    }
}
