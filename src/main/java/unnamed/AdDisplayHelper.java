/*
 * Shows an image ad in a floating view, reports its view URLs to AdMonitor as soon as the view is
 * made visible, and on each tap reports the click URLs and opens the ad's link.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.qualaza.epaper.object.ImageAd;
import com.qualaza.epaper.widget.FloatImageView;

/**
 * 显示浮动广告：加载图片并显示，上报曝光；点击时上报点击并打开广告链接
 */
public class AdDisplayHelper {

	public static void show(final Context context, FloatImageView imageView, final ImageAd ad) {
		// Does nothing, and leaves the view's visibility as it was, when the view, the ad or its
		// image URL is missing.
		if (imageView == null || ad == null || ad.getImageUrl() == null) {
			return;
		}
		ImageLoader.getInstance().displayImage(ad.getImageUrl(), imageView);
		imageView.setVisibility(View.VISIBLE);
		AdMonitor.getInstance().reportExposure(ad.getViewUrls());
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AdMonitor.getInstance().reportClick(ad.getClickUrls());
				// The click is reported even when there is no link. An empty or null link opens
				// nothing; any other link is passed under the "link" extra to the AdLink activity,
				// named by class string.
				if (ad.getLinkUrl() != null && ad.getLinkUrl().length() > 0) {
					Intent intent = new Intent().setClassName(context, "com.qualaza.epaper.activity.AdLink");
					intent.putExtra("link", ad.getLinkUrl());
					context.startActivity(intent);
				}
			}
		});
	}
}
