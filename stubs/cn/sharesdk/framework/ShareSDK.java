/*
 * Stand-in for ShareSDK's entry point (cn.sharesdk.framework.ShareSDK). The SDK is not served, so
 * this stand-in only hands out the platform objects by name; it talks to no server.
 */
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

public class ShareSDK {

    private static final Map<String, Platform> platforms = new HashMap<String, Platform>();

    /**
     * Does nothing here. ShareSDK's initSDK reads the app's configuration and starts the SDK.
     */
    public static void initSDK(Context context) {
    }

    public static void stopSDK(Context context) {
        synchronized (platforms) {
            platforms.clear();
        }
    }

    /** Returns one platform object per name, or null for a name the SDK does not know. */
    public static Platform getPlatform(Context context, String name) {
        synchronized (platforms) {
            Platform platform = platforms.get(name);
            if (platform == null) {
                if (SinaWeibo.NAME.equals(name)) {
                    platform = new SinaWeibo(context);
                } else if (TencentWeibo.NAME.equals(name)) {
                    platform = new TencentWeibo(context);
                } else if (Wechat.NAME.equals(name)) {
                    platform = new Wechat(context);
                } else if (WechatMoments.NAME.equals(name)) {
                    platform = new WechatMoments(context);
                } else {
                    return null;
                }
                platforms.put(name, platform);
            }
            return platform;
        }
    }
}
