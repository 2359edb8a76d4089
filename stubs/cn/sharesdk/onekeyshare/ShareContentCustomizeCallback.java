/*
 * Stand-in for ShareSDK's onekeyshare ShareContentCustomizeCallback
 * (cn.sharesdk.onekeyshare.ShareContentCustomizeCallback): adjusts what goes to one platform.
 */
package cn.sharesdk.onekeyshare;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.Platform.ShareParams;

public interface ShareContentCustomizeCallback {

    void onShare(Platform platform, ShareParams paramsToShare);
}
