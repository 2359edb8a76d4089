/*
 * A fund variant of the in-app browser that always hides sharing and adds two JavaScript calls.
 * onCreate forces the share_gone extra before the base screen starts. createJsBridge returns an
 * AppJsBridge subclass whose added methods parse the page's JSON on the UI thread and then start
 * the buy or redeem screen.
 */
package com.qualaza.epaper.activity;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.JavascriptInterface;

import com.qualaza.epaper.object.Fund;

import unnamed.JsonParser;

/**
 * 基金网页: the in-app browser for the fund pages (account opening, risk test, holdings,
 * agreements). Their links carry the user's encrypted fund data, so they are never shared.
 * A page's appFundSubscribe / appFundRedeem opens the buy / redeem screen with the fund it hands over.
 */
public class WebLinkFund extends WebLink {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Placed before super.onCreate so the extra is already on the intent when the base screen
        // reads its extras.
        getIntent().putExtra("share_gone", true);
        super.onCreate(savedInstanceState);
    }

    @Override
    AppJsBridge createJsBridge() {
        return new AppJsBridge(this) {
            @JavascriptInterface
            public void appFundSubscribe(String fund) {
                openFund(SubscribeFundActivity.class, fund);
            }

            @JavascriptInterface
            public void appFundRedeem(String fund) {
                openFund(RedeemActivity.class, fund);
            }
        };
    }

    private void openFund(final Class<?> screen, final String json) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Fund fund = JsonParser.parseFund(json);
                // JSON the parser turns into null opens nothing, and no error is shown.
                if (fund != null) {
                    startActivity(new Intent(WebLinkFund.this, screen).putExtra("fund", fund));
                }
            }
        });
    }
}
