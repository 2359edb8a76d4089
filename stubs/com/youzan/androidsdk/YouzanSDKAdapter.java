/*
 * Stand-in for the Youzan SDK's adapter type (com.youzan.androidsdk.YouzanSDKAdapter), which
 * chooses the browser core. Only the basic (system WebView) one exists here.
 */
package com.youzan.androidsdk;

public abstract class YouzanSDKAdapter {
}
