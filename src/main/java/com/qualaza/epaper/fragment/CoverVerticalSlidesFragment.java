/*
 * Shows one image from a single Slides object, with mNum from the arguments picking which URL of
 * its image list is loaded. The image sits in a centered ImageView sized by the same screen-width
 * formula as the cover slides. A progress bar is visible while the image loads. On failure, a
 * message for the failure type is shown through PublicFunction.showMsg before the bar is hidden.
 * Clicks report mNum to the OnCoverSlidesItemClickListener, and null data or an empty URL list
 * gives a null view.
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
import com.qualaza.epaper.util.PublicFunction;

import org.twentyfirstsq.sdk.device.Device;

public class CoverVerticalSlidesFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Index into data's image URL list; it is 1 when no arguments were given.
	 */
	private int mNum; // 标号
	/**
	 * This static field is shared by all instances and is overwritten by each onCreate.
	 */
	private static FrameLayout.LayoutParams mParams;
	private OnCoverSlidesItemClickListener itemClickListener;
	private Slides data;
	private DisplayImageOptions options;
	
	/**
	 * Create a new instance of CoverVerticalSlidesFragment, providing "num" as an
	 * argument.
	 */
	public static CoverVerticalSlidesFragment newInstance(int num, Slides data) {
		CoverVerticalSlidesFragment f = new CoverVerticalSlidesFragment();

		// Supply num input as an argument.
		Bundle args = new Bundle();
		args.putInt("num", num);
		args.putSerializable("data", data);
		f.setArguments(args);

		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getArguments() != null) {
			mNum = getArguments().getInt("num");
			data = (Slides) getArguments().getSerializable("data");
		} else {
			mNum = 1;
		}
		
		int mScreenWidth = Device.getDisplayWidth(getActivity());
		// The width is 455/640 of the screen, and the height keeps the 455:690 ratio, truncating
		// at each step. For example, a 720 px screen gives width 511 and height 511 * 690 / 455 =
		// 774.
		int width = mScreenWidth * 455 / 640; // 原图长宽为455*690
		int height = width * 690 / 455;
		mParams = new FrameLayout.LayoutParams(width, height);
		mParams.gravity = Gravity.CENTER;

		
		// Unlike CoverSlidesFragment, there is no loading placeholder, failures show an error
		// drawable, and images are scaled with the EXACTLY type.
		options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.ic_empty).showImageOnFail(R.drawable.ic_error).resetViewBeforeLoading(true)
		.cacheInMemory(true).cacheOnDisc(true)
		.imageScaleType(ImageScaleType.EXACTLY)
		.displayer(new FadeInBitmapDisplayer(300)).build();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View v = null;
		// mNum must be less than the URL list's size, or get throws.
		if (data != null && data.getImageUrlList()!=null&&data.getImageUrlList().size()>0) {
			v = inflater.inflate(R.layout.cover_slides_item, container, false);
			final ImageView coverImageView = (ImageView) v.findViewById(R.id.coverImageView);
			final ProgressBar loading=(ProgressBar) v.findViewById(R.id.loading);
			coverImageView.setLayoutParams(mParams);
			coverImageView.setOnClickListener(this);
			imageLoader.displayImage(data.getImageUrlList().get(mNum), coverImageView, options,
					new SimpleImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
							loading.setVisibility(View.VISIBLE);
						}

						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
							// A failure type outside the listed cases leaves message null when it
							// is passed to showMsg.
							String message = null;
							switch (failReason.getType()) {
								case IO_ERROR:
									message = "Input/Output error";
									break;
								case DECODING_ERROR:
									message = "Image can't be decoded";
									break;
								case NETWORK_DENIED:
									message = "Downloads are denied";
									break;
								case OUT_OF_MEMORY:
									message = "Out Of Memory error";
									break;
								case UNKNOWN:
									message = "Unknown error";
									break;
								default:
									break;
							}
							PublicFunction.showMsg(getActivity(), message);
							loading.setVisibility(View.GONE);
						}

						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							loading.setVisibility(View.GONE);
						}
					});
		}

		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
			
	}
	
	@Override
	public void onClick(View v) {
		// This needs the listener to be set before the image is clicked.
		itemClickListener.onCoverSlidesItemClick(mNum);
	}

	public void setCoverSlidesItemClickListener(OnCoverSlidesItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}


}
