/*
 * Stand-in for ShareSDK's Platform (cn.sharesdk.framework.Platform). There is no third-party
 * client and no account here: a platform is never authorized, sign-in signs nobody in, and every
 * authorize, user-info or share request ends in the listener's onCancel.
 */
package cn.sharesdk.framework;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public abstract class Platform {

    public static final int ACTION_AUTHORIZING = 1;
    public static final int ACTION_USER_INFOR = 8;
    public static final int SHARE = 9;

    private final Context context;
    private final PlatformDb db = new PlatformDb();
    private PlatformActionListener listener;

    public Platform(Context context) {
        this.context = context;
    }

    public abstract String getName();

    public Context getContext() {
        return context;
    }

    public PlatformDb getDb() {
        return db;
    }

    /** True when an account is authorized; nobody ever is here. */
    public boolean isValid() {
        return db.isValid();
    }

    /** True when the platform's client app is installed; none is. */
    public boolean isClientValid() {
        return false;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public PlatformActionListener getPlatformActionListener() {
        return listener;
    }

    /**
     * The flag is ignored here. In ShareSDK, SSOSetting(true) turns off sign-in through the
     * platform's client app.
     */
    public void SSOSetting(boolean disable) {
    }

    public void authorize() {
        cancel(ACTION_AUTHORIZING);
    }

    public void showUser(String account) {
        cancel(ACTION_USER_INFOR);
    }

    public void share(ShareParams params) {
        cancel(SHARE);
    }

    public void removeAccount() {
        removeAccount(false);
    }

    /**
     * removeCookie is ignored here, while ShareSDK also clears the web sign-in cookies when it is
     * true.
     */
    public void removeAccount(boolean removeCookie) {
        db.clear();
    }

    /** The user could not sign in or share: the listener hears of it later, on the main thread. */
    private void cancel(final int action) {
        final PlatformActionListener l = listener;
        if (l != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    l.onCancel(Platform.this, action);
                }
            });
        }
    }

    /** What is shared: text, title, link and image. */
    public static class ShareParams {
        public String text;
        public String title;
        public String url;
        public String imageUrl;
        public String imagePath;

        public void setText(String text) {
            this.text = text;
        }

        public String getText() {
            return text;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getTitle() {
            return title;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public void setImagePath(String imagePath) {
            this.imagePath = imagePath;
        }

        public String getImagePath() {
            return imagePath;
        }
    }
}
