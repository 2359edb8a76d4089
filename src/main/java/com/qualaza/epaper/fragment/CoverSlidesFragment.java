/*
 * Shows the cover images of one entry of a Slides list, picked by the index mNum from the
 * arguments. With more than one image URL, each image is inflated into its own item, kept in
 * verticalViews, and paged vertically through the inner adapter, which serves those same views.
 * The selected page is drawn fully opaque and the others dimmed, both when a page is selected and
 * after every adapter update. With a single URL one item is shown directly, and with null or empty
 * data the fragment returns a null view. Clicks and page selections are reported to the
 * OnCoverSlidesItemClickListener, which must be set before either can happen.
 */
package com.qualaza.epaper.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.qualaza.epaper.R;
import com.qualaza.epaper.object.Slides;
import com.qualaza.epaper.util.OnCoverSlidesItemClickListener;
import com.qualaza.epaper.widget.VerticalPagerAdapter;
import com.qualaza.epaper.widget.VerticalViewPager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.twentyfirstsq.sdk.device.Device;

/**
 * 封面轮播
 * 
 */
public class CoverSlidesFragment extends BaseFragment implements View.OnClickListener, VerticalViewPager.OnPageChangeListener {
	/**
	 * Index of the entry in data; it is 1 when no arguments were given.
	 */
	private int mNum; // 标号
	/**
	 * The field is static, so every instance shares it, and each onCreate overwrites it with a
	 * size derived from the current screen width.
	 */
	private static FrameLayout.LayoutParams mParams;
	private OnCoverSlidesItemClickListener itemClickListener;
	private List<Slides> data;
	private List<View> verticalViews;
	
	private DisplayImageOptions options;
	/**
	 * Last selected vertical page, starting at 0; finishUpdate uses it to reapply the highlight.
	 */
	private int mNum1 = 0;
	
	/**
	 * Create a new instance of CoverSlidesFragment, providing "num" as an
	 * argument.
	 */
	public static CoverSlidesFragment newInstance(int num, List<Slides> data) {
		CoverSlidesFragment f = new CoverSlidesFragment();

		// Supply num input as an argument.
		Bundle args = new Bundle();
		args.putInt("num", num);
		// The cast needs a list implementation that is Serializable, such as ArrayList, or it
		// throws ClassCastException.
		args.putSerializable("data", (Serializable) data);
		f.setArguments(args);

		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getArguments() != null) {
			mNum = getArguments().getInt("num");
			data = (List<Slides>) getArguments().getSerializable("data");
		} else {
			mNum = 1;
		}
		
		// The list is created here, so getVerticalViews returns a non-null list once onCreate has
		// run.
		verticalViews = new ArrayList<View>();
		
		int mScreenWidth = Device.getDisplayWidth(getActivity());
		// The width is 455/640 of the screen width, and the height keeps the 455:690 ratio, with
		// integer division truncating at each step. For example, a 1080 px screen gives width 767
		// and height 767 * 690 / 455 = 1163.
		int width = mScreenWidth * 455 / 640; // 原图长宽为455*690
		int height = width * 690 / 455;
		mParams = new FrameLayout.LayoutParams(width, height);
		mParams.gravity = Gravity.CENTER;
		
		// While loading, a placeholder cover is shown. Images are cached in memory and on disc,
		// scaled down by whole-number sampling, and faded in over 300 ms.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.default_cover1)
		.showImageForEmptyUri(R.drawable.ic_empty).resetViewBeforeLoading(true)
		.cacheInMemory(true).cacheOnDisc(true)
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
		.displayer(new FadeInBitmapDisplayer(300)).build();
		
	}
	
	public List<View> getVerticalViews() {
		return verticalViews;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View v = null;
		// mNum must be less than data.size(), or get throws. A null URL list gives a null view.
		// More than one URL uses the pager, and any other count takes the single-image branch,
		// which reads the first URL.
		if (data != null && data.size() > 0 && data.get(mNum).getImageUrlList() != null) {
			if(data.get(mNum).getImageUrlList().size() > 1){
				if (data != null && data.get(mNum) != null && data.get(mNum).getImageUrlList() != null) {
					int size=data.get(mNum).getImageUrlList().size();
					// Clearing the list stops a recreated view from appending a second set of
					// items to the list built before.
					verticalViews.clear();
					for(int i=0;i<size;i++){
						// The item is inflated without a parent because the adapter adds it to the
						// pager later.
						View v1=inflater.inflate(R.layout.cover_slides_item, null);
						final ImageView coverImageView = (ImageView) v1.findViewById(R.id.coverImageView);
						final ProgressBar loading=(ProgressBar) v1.findViewById(R.id.loading);
						coverImageView.setLayoutParams(mParams);
						coverImageView.setOnClickListener(this);
						// Every item starts dimmed at alpha 100 out of 255, and
						// setCurrentPageHighlight raises the current one to 255.
						coverImageView.setAlpha(100);
						
						imageLoader.displayImage(data.get(mNum).getImageUrlList().get(i), coverImageView, options,
								new SimpleImageLoadingListener() {
									@Override
									public void onLoadingStarted(String imageUri, View view) {
										loading.setVisibility(View.VISIBLE);
									}

									@Override
									public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
										loading.setVisibility(View.GONE);
									}

									@Override
									public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
										loading.setVisibility(View.GONE);
									}
								});
						verticalViews.add(v1);
					}
				}
				v = inflater.inflate(R.layout.slides_list, container, false);
				VerticalViewPager viewPager = (VerticalViewPager) v.findViewById(R.id.viewPager);
				viewPager.setOffscreenPageLimit(verticalViews.size());
				viewPager.setAdapter(new MyAdapter());
				viewPager.setOnPageChangeListener(this);
			}else{
				v = inflater.inflate(R.layout.cover_slides_item, container, false);
				final ImageView coverImageView = (ImageView) v.findViewById(R.id.coverImageView);
				final ProgressBar loading=(ProgressBar) v.findViewById(R.id.loading);
				coverImageView.setLayoutParams(mParams);
				coverImageView.setOnClickListener(this);
				coverImageView.setAlpha(100);
				imageLoader.displayImage(data.get(mNum).getImageUrlList().get(0), coverImageView, options,
						new SimpleImageLoadingListener() {
							@Override
							public void onLoadingStarted(String imageUri, View view) {
								loading.setVisibility(View.VISIBLE);
							}

							@Override
							public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
								loading.setVisibility(View.GONE);
							}

							@Override
							public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
								loading.setVisibility(View.GONE);
							}
						});
			}
		}

		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
			
	}
	
	@Override
	public void onClick(View v) {
		// The report always uses mNum, the entry index, not the vertical page that was clicked,
		// and it needs the listener to be set.
		itemClickListener.onCoverSlidesItemClick(mNum);
	}

	public void setCoverSlidesItemClickListener(OnCoverSlidesItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}
	@Override
	public void onPageSelected(int position) {
		// mNum1 is stored before notifying, so the highlight that finishUpdate reapplies follows
		// the latest selection.
		mNum1 = position;
		itemClickListener.onCoverSlidesItemSelected(mNum, position);
		setCurrentPageHighlight(position);
	}
	@Override
	public void onPageScrollStateChanged(int arg0) {
	}
	
	//设置现在页高亮效果
	private void setCurrentPageHighlight(int position){
		//其他设置为透明
		if(verticalViews != null){
			// Each item's image is set to alpha 255 if its index equals position and to 100
			// otherwise. For example, with 4 items and position 2, items 0, 1 and 3 are dimmed.
			int size = verticalViews.size();
			for(int i=0; i < size; i++){
				ImageView coverImageView=(ImageView) verticalViews.get(i).findViewById(R.id.coverImageView);
				if(coverImageView != null){
					if(position == i){
						coverImageView.setAlpha(255);
					}else{
						coverImageView.setAlpha(100);
					}
					
				}
			}
		}
	}
	/**
	 * Pages are the prebuilt views from verticalViews. instantiateItem returns the view itself as
	 * the page key, so isViewFromObject compares by identity, and destroyItem removes that same
	 * view.
	 */
	private class MyAdapter extends VerticalPagerAdapter{

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(verticalViews.get(position));
		}

		@Override
		public int getCount() {
			return verticalViews != null ? verticalViews.size() : 0;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(verticalViews.get(position));
			return verticalViews.get(position);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0==arg1;
		}
		@Override
		public void finishUpdate(ViewGroup container) {
			// Items start at alpha 100, so the highlight is reapplied after each update to keep
			// the page in mNum1 opaque.
			super.finishUpdate(container);
			//更新完毕后 高亮当前页
			setCurrentPageHighlight(mNum1);
		}

	}
}
