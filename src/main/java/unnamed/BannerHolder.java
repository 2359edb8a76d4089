/*
 * Builds one TextView per banner page and fills it with a title string when the banner shows that
 * page.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.qualaza.epaper.widget.ConvenientBanner;

/**
 * A page of the knowledge column's banner: one banner title on a single line.
 */
public class BannerHolder implements ConvenientBanner.Holder<String> {

    /**
     * Holds the view from the latest createView; updateUI writes into it, so createView must run
     * first.
     */
    private TextView titleView;

    @Override
    public View createView(Context context) {
        titleView = new TextView(context);
        // This is 12 dp in pixels: with a density of 2.0 the padding is 24 px.
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        titleView.setPadding(padding, 0, padding, 0);
        titleView.setGravity(Gravity.CENTER_VERTICAL);
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setTextColor(Color.DKGRAY);
        return titleView;
    }

    @Override
    public void updateUI(Context context, int position, String title) {
        titleView.setText(title);
    }
}
