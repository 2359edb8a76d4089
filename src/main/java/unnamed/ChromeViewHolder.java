/*
 * Serves as a page holder for the banner. createView builds one zoomable image view, and a tap on
 * it toggles a set of chrome views. updateUI loads the item's title, used as the picture url, into
 * that view once the image loader is initialised. Call setChromeViews before taps should do
 * anything; until then the array is empty and a tap changes nothing.
 */
package unnamed;

import android.content.Context;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.qualaza.epaper.object.AlbumItem;
import com.qualaza.epaper.widget.ConvenientBanner;
import com.qualaza.epaper.widget.ZoomImageView;

/**
 * A page of the photo album: the zoomable picture of one AlbumItem (its title holds the picture
 * url). A tap on the picture shows or hides the album's chrome (caption, top bar, navigation).
 */
public class ChromeViewHolder implements ConvenientBanner.Holder<AlbumItem> {

    private View[] chromeViews = new View[0];
    private ZoomImageView imageView;

    public void setChromeViews(View contentLayout, View topBar, View topNav, View bottomDivider) {
        chromeViews = new View[]{contentLayout, topBar, topNav, bottomDivider};
    }

    @Override
    public View createView(Context context) {
        imageView = new ZoomImageView(context);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleChrome();
            }
        });
        return imageView;
    }

    /**
     * If any given chrome view is hidden, all of them are shown; only when every one is visible
     * are all set GONE. For example, with the caption visible but the top bar gone, a tap shows
     * both.
     */
    private void toggleChrome() {
        boolean show = false;
        for (View view : chromeViews) {
            if (view != null && view.getVisibility() != View.VISIBLE) {
                show = true;
            }
        }
        for (View view : chromeViews) {
            if (view != null) {
                view.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        }
    }

    @Override
    public void updateUI(Context context, int position, AlbumItem item) {
        if (item != null && item.getTitle() != null && ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().displayImage(item.getTitle(), imageView);
        }
    }
}
