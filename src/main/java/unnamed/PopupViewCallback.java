/*
 * Callback through which the popup hands out its views; the implementer configures them in place
 * and returns nothing.
 */
package unnamed;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * 直播弹窗的回调接口: the live popup hands its image button and its text view to the screen,
 * which sets what they show and do.
 */
public interface PopupViewCallback {

    public void bindImage(ImageView view);

    public void bindText(TextView view);
}
