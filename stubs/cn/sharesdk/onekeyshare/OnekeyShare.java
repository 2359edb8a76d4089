/*
 * Stand-in for ShareSDK's share panel (cn.sharesdk.onekeyshare.OnekeyShare). It collects what is
 * to be shared; show() offers it to no platform, since no share client is installed here, so the
 * customize callback is not called and nothing is sent.
 */
package cn.sharesdk.onekeyshare;

import android.content.Context;

import cn.sharesdk.framework.Platform.ShareParams;

public class OnekeyShare {

    private final ShareParams params = new ShareParams();
    private ShareContentCustomizeCallback customizeCallback;
    private boolean silent;
    private int notificationIcon;
    private String notificationTitle;

    public void setNotification(int icon, String title) {
        notificationIcon = icon;
        notificationTitle = title;
    }

    public void setTitle(String title) {
        params.setTitle(title);
    }

    public void setText(String text) {
        params.setText(text);
    }

    public void setUrl(String url) {
        params.setUrl(url);
    }

    public void setImageUrl(String imageUrl) {
        params.setImageUrl(imageUrl);
    }

    public void setImagePath(String imagePath) {
        params.setImagePath(imagePath);
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
        customizeCallback = callback;
    }

    public void show(Context context) {
    }
}
