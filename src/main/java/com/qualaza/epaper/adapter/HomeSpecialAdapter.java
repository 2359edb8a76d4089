/*
 * Adapter for a grid of special-menu banners, one image per Menu. getView reuses or inflates
 * home_special_item, clears its image, then loads the banner through Universal Image Loader. The
 * load happens only when a URL exists and the loader has been initialised.
 */
package com.qualaza.epaper.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.qualaza.epaper.R;
import com.qualaza.epaper.object.Menu;

import java.util.List;

/**
 * 首页专题 grid: the banner picture of each special menu (as HomeFragment lays out one special).
 */
public class HomeSpecialAdapter extends BaseAdapter {

	private final Context context;
	private final List<Menu> menus;
	private final ImageLoader imageLoader;

	public HomeSpecialAdapter(Context context, List<Menu> menus, ImageLoader imageLoader) {
		this.context = context;
		this.menus = menus;
		this.imageLoader = imageLoader;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the grid just shows nothing.
		return menus == null ? 0 : menus.size();
	}

	@Override
	public Object getItem(int position) {
		return menus.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView
				: LayoutInflater.from(context).inflate(R.layout.home_special_item, parent, false);
		ImageView specialView = (ImageView) view.findViewById(R.id.specialView);
		// Clears the picture a recycled cell still holds before the asynchronous load starts. A
		// row with no URL stays blank instead of showing a stale banner.
		specialView.setImageDrawable(null);
		String bannerUrl = menus.get(position).getBannerUrl();
		// The loader is used only once it is initialised; until then every cell stays blank.
		if (!TextUtils.isEmpty(bannerUrl) && imageLoader != null && imageLoader.isInited()) {
			imageLoader.displayImage(bannerUrl, specialView);
		}
		return view;
	}
}
