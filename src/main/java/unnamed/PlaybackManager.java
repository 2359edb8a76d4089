/*
 * Static helpers that act on whatever activity ActivityTracker reports as current, finding the
 * view by id rather than through a stored reference.
 */
package unnamed;

import android.app.Activity;
import android.view.View;

import com.qualaza.epaper.MyApplication;
import com.qualaza.epaper.R;

/**
 * 浮动广告的显示: the main screen shows the floating ad (MyApplication.showFloatAd) on its home
 * page only; it is hidden when the page loses focus, another tab is chosen or the app is left,
 * and released with the main screen.
 */
public class PlaybackManager {

    private PlaybackManager() {
    }

    /**
     * Hides the floating ad of the screen shown.
     */
    public static void dismiss() {
        Activity activity = ActivityTracker.getInstance().getCurrentActivity();
        // If there is no current activity, or the activity has no such view, nothing is hidden.
        View floatView = activity != null ? activity.findViewById(R.id.float_imageview) : null;
        if (floatView != null) {
            floatView.setVisibility(View.GONE);
        }
    }

    /**
     * The main screen is closed: the floating ad is hidden and dropped.
     */
    public static void release(MyApplication app) {
        // Hides the view first, then lets the application drop its ad data.
        dismiss();
        app.clearAds();
    }
}
