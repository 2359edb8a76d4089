/*
 * Stand-in for the Youzan SDK's YouzanBrowser (com.youzan.androidsdk.basic.YouzanBrowser). It is
 * a plain WebView that loads the pages it is given; sync keeps the token. A shop page tells it of its
 * events through the object it adds as "YouzanJSBridge" (PageBridge), which hands each to the subscribed
 * events of its kind.
 */
package com.youzan.androidsdk.basic;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.youzan.androidsdk.YouzanToken;
import com.youzan.androidsdk.event.AbsAddUpEvent;
import com.youzan.androidsdk.event.AbsAuthEvent;
import com.youzan.androidsdk.event.AbsBuyNowEvent;
import com.youzan.androidsdk.event.AbsPaymentFinishedEvent;
import com.youzan.androidsdk.event.AbsStateEvent;
import com.youzan.androidsdk.event.Event;
import com.youzan.androidsdk.model.goods.GoodsOfCartModel;
import com.youzan.androidsdk.model.goods.GoodsOfSettleModel;
import com.youzan.androidsdk.model.trade.TradePayFinishedModel;

import java.util.ArrayList;
import java.util.List;

public class YouzanBrowser extends WebView {

    private final List<Event> events = new ArrayList<Event>();
    private YouzanToken token;

    public YouzanBrowser(Context context) {
        super(context);
        addJavascriptInterface(new PageBridge(), "YouzanJSBridge");
    }

    public YouzanBrowser(Context context, AttributeSet attrs) {
        super(context, attrs);
        addJavascriptInterface(new PageBridge(), "YouzanJSBridge");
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

    public YouzanToken getToken() {
        return token;
    }

    /** The shop page's events: each reaches the subscribed events of its kind. */
    public class PageBridge {

        /** The page needs a signed-in user (needLogin) or will do with a guest. */
        @JavascriptInterface
        public void authorize(boolean needLogin) {
            for (Event event : new ArrayList<Event>(events)) {
                if (event instanceof AbsAuthEvent) {
                    ((AbsAuthEvent) event).call(getContext(), needLogin);
                }
            }
        }

        /** The page is ready. */
        @JavascriptInterface
        public void ready() {
            for (Event event : new ArrayList<Event>(events)) {
                if (event instanceof AbsStateEvent) {
                    ((AbsStateEvent) event).call(getContext());
                }
            }
        }

        /** Goods are bought at once. */
        @JavascriptInterface
        public void buyNow() {
            for (Event event : new ArrayList<Event>(events)) {
                if (event instanceof AbsBuyNowEvent) {
                    ((AbsBuyNowEvent) event).call(getContext(), new GoodsOfCartModel());
                }
            }
        }

        /** Goods were put in the cart. */
        @JavascriptInterface
        public void addUp() {
            List<GoodsOfSettleModel> goods = new ArrayList<GoodsOfSettleModel>();
            goods.add(new GoodsOfSettleModel());
            for (Event event : new ArrayList<Event>(events)) {
                if (event instanceof AbsAddUpEvent) {
                    ((AbsAddUpEvent) event).call(getContext(), goods);
                }
            }
        }

        /** A payment finished. */
        @JavascriptInterface
        public void paymentFinished() {
            for (Event event : new ArrayList<Event>(events)) {
                if (event instanceof AbsPaymentFinishedEvent) {
                    ((AbsPaymentFinishedEvent) event).call(getContext(), new TradePayFinishedModel());
                }
            }
        }
    }
}
