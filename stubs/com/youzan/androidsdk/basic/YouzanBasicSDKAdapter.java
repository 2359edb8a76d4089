/*
 * Stand-in for the Youzan SDK's basic adapter (com.youzan.androidsdk.basic.YouzanBasicSDKAdapter):
 * shop pages in the system WebView.
 */
package com.youzan.androidsdk.basic;

import com.youzan.androidsdk.YouzanSDKAdapter;

public class YouzanBasicSDKAdapter extends YouzanSDKAdapter {
}
