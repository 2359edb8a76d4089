/*
 * Stand-in for ShareSDK's PlatformActionListener (cn.sharesdk.framework.PlatformActionListener):
 * the result of an authorize, user-info or share request.
 */
package cn.sharesdk.framework;

import java.util.HashMap;

public interface PlatformActionListener {

    void onComplete(Platform platform, int action, HashMap<String, Object> res);

    void onError(Platform platform, int action, Throwable throwable);

    void onCancel(Platform platform, int action);
}
