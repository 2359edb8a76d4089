/*
 * Stand-in for ShareSDK's share panel (cn.sharesdk.onekeyshare.OnekeyShare). It collects what is
 * to be shared; show() offers it in the system's share sheet (ACTION_SEND: the title as subject, the
 * text and link as text) instead of ShareSDK's platforms, since no share client is installed here,
 * so the customize callback is not called and nothing is sent to a platform.
 */
package cn.sharesdk.onekeyshare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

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

    /**
     * The image path and link, the silent flag and the notification icon and title are stored but
     * never read by this stub, while ShareSDK's panel also shares the image.
     */
    public void show(Context context) {
        String text = params.getText() != null ? params.getText() : "";
        if (params.getUrl() != null && !text.contains(params.getUrl())) {
            text = text + " " + params.getUrl();
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, params.getTitle());
        send.putExtra(Intent.EXTRA_TEXT, text.trim());
        Intent chooser = Intent.createChooser(send, params.getTitle());
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }
}
