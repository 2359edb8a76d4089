/*
 * Binds the home feed list: row 0 shows a swipeable top-photo strip when top photo news exist, and
 * the other rows show the content layout. Image sizes are set once in the constructor as fractions
 * of screen width, scaled from a 640-wide design. The inner pager reads the same HomeData for its
 * page count and photos.
 */
package com.qualaza.epaper.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.qualaza.epaper.R;
import com.qualaza.epaper.object.Article;
import com.qualaza.epaper.object.HomeData;
import com.qualaza.epaper.widget.PositionBar;

import org.twentyfirstsq.sdk.device.Device;

public class HomeNewsAdapter extends BaseAdapter {

	private HomeData data;
	//广告图片高宽
	private LinearLayout.LayoutParams adParams;
	//模块LinearLayout布局
	private LinearLayout.LayoutParams topPhotoLayoutParams;
	//视频RelativeLayout布局
	private RelativeLayout.LayoutParams videoThumbParams;
	private LayoutInflater mInflater;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	public HomeNewsAdapter(Context context,HomeData data,ImageLoader imageLoader,DisplayImageOptions options) {
		this.data = data;
		mInflater = LayoutInflater.from(context);
		this.imageLoader = imageLoader;
		this.options = options;
		// Heights scale with screen width using integer division. At width 1080 the ad is
		// 1080*96/640 = 162, the video thumbnail 1080*330/640 = 556 and the top photo 1080*360/640
		// = 607.
		int width = Device.getDisplayWidth(context);
		int adHeight = width * 96 / 640;
		adParams = new LinearLayout.LayoutParams(width,
				adHeight);
		
		
		int videoPhotoHeight = width * 330 / 640;
		videoThumbParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,videoPhotoHeight);
		
		int topPhotoHeight = width * 360 / 640;
		topPhotoLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, topPhotoHeight);
	}

	@Override
	public int getCount() {
		// The row count comes from the data's article count, and with no data the list is empty.
		return data != null?data.getArticleCount():0;
	}

	@Override
	public Object getItem(int position) {
		// Returns no item object, so callers have to read the HomeData directly.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (null == convertView) {
			holder = new ViewHolder();
			// Views are looked up once per inflated row and cached in the holder. The ad and video
			// sizes are applied here because they are the same for every row.
			convertView = mInflater.inflate(R.layout.home_item, null);
			holder.topPhotoLayout = (FrameLayout)convertView.findViewById(R.id.topPhotoLayout);
			holder.photoTitle = (TextView)convertView.findViewById(R.id.photoTitle);
			holder.positionBar = (PositionBar)convertView.findViewById(R.id.positionBar);
			holder.viewPager = (ViewPager)convertView.findViewById(R.id.viewPager);
			
			holder.contentLayout = (RelativeLayout)convertView.findViewById(R.id.contentLayout);
			holder.videoThumbView = (ImageView)convertView.findViewById(R.id.videoThumbView);
			holder.iconView = (ImageView)convertView.findViewById(R.id.iconView);
			holder.adView = (ImageView)convertView.findViewById(R.id.adView);
			holder.titleView = (TextView)convertView.findViewById(R.id.titleView);
			holder.descView = (TextView)convertView.findViewById(R.id.descView);
			holder.timeView = (TextView)convertView.findViewById(R.id.timeView);
			holder.categoryView = (TextView)convertView.findViewById(R.id.categoryView);
			holder.adView.setLayoutParams(adParams);
			holder.videoThumbView.setLayoutParams(videoThumbParams);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// When there are no top photo news, visibility is not touched here, so rows keep whatever
		// state they were inflated or recycled with.
		if(data.getTopPhotoNews() != null && data.getTopPhotoNews().size() > 0)
		{
			// Each bind of row 0 builds a new inner pager adapter, resets the position bar to the
			// first page and shows the first top photo's title.
			if(position == 0){
				holder.topPhotoLayout.setVisibility(View.VISIBLE);
				holder.topPhotoLayout.setLayoutParams(topPhotoLayoutParams);
				holder.contentLayout.setVisibility(View.GONE);
				holder.adView.setVisibility(View.GONE);
				holder.photoTitle.setText(data.getTopPhotoNews().get(0).getTitle());
				holder.positionBar.setPageCount(data.getTopPhotoNews().size());
				holder.positionBar.setCurrentPage(0);
				holder.viewPager.setAdapter(new MyPagerAdapter());
			}
			else{
				holder.topPhotoLayout.setVisibility(View.GONE);
				holder.contentLayout.setVisibility(View.VISIBLE);
			}
		}
		
		return convertView;
	}
	
	/**
	 * Holds a row's views so that recycled rows skip the findViewById lookups.
	 */
	static class ViewHolder{
		FrameLayout topPhotoLayout;
		TextView photoTitle;
		PositionBar positionBar;
		ViewPager viewPager;
		RelativeLayout contentLayout;
		ImageView iconView;
		ImageView adView;
		ImageView videoThumbView;
		TextView titleView;
		TextView descView;
		TextView timeView;
		TextView categoryView;
	}
	
	/**
	 * Pages through the top photo news with one inflated photo view per item, sized like the top
	 * photo strip. The thumbnail is loaded only when its URL is non-empty.
	 */
	class MyPagerAdapter extends PagerAdapter
	{

		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			View convertView = LayoutInflater.from(container.getContext()).inflate(R.layout.photo_viewpager_item, container, false);
			ImageView imageView = (ImageView)convertView.findViewById(R.id.photo);
			imageView.setLayoutParams(topPhotoLayoutParams);
			if(!TextUtils.isEmpty(data.getTopPhotoNews().get(position).getThumbUrl()))
			{
				imageLoader.displayImage(data.getTopPhotoNews().get(position).getThumbUrl(), imageView, options);
			}

			container.addView(convertView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			
			imageView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
				}
			});
			return convertView;
		}

		@Override
		public int getCount()
		{
			return data.getTopPhotoNews() != null ? data.getTopPhotoNews().size() : 0;
		}

		@Override
		public boolean isViewFromObject(View view, Object object)
		{
			return view == object;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			// Removes the view added in instantiateItem, which serves as its own page key for
			// isViewFromObject.
			container.removeView((View)object);
		}
		
	}
	
}
