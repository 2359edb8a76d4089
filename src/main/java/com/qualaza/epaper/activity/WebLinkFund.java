package com.qualaza.epaper.activity;

import android.os.Bundle;

/**
 * 基金网页: the in-app browser for the fund pages (account opening, risk test, holdings,
 * agreements). Their links carry the user's encrypted fund data, so they are never shared.
 */
public class WebLinkFund extends WebLink {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("share_gone", true);
        super.onCreate(savedInstanceState);
    }
}
