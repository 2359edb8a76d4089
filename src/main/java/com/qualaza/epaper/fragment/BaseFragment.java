package com.qualaza.epaper.fragment;

import android.support.v4.app.Fragment;
import android.view.View;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.qualaza.epaper.util.PublicFunction;

public class BaseFragment extends Fragment {
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	protected DisplayImageOptions options;
	 
	private View dialogView;
	
	public BaseFragment(){
		// Built once per fragment. Images are cleared before loading, cached in memory and on
		// disk, and downsampled by an integer factor.
		options = new DisplayImageOptions.Builder()
		.resetViewBeforeLoading(true).cacheInMemory(true).cacheOnDisc(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
	}

	/**
	 * 显示信息窗口
	 * 
	 * @param msg
	 */
	public void showProgressDialog(String msg) {
		// The returned view is kept and passed back on the next call.
		dialogView = PublicFunction.showProgressDialog(getActivity(), msg,
				dialogView);
	}

	/**
	 * 显示信息窗口后修改信息
	 * 
	 * @param msg
	 */
	public void setProgressDialogDone(String msg) {
		PublicFunction.setProgressDialogDone(dialogView, msg);
	}

	/**
	 * 关闭信息窗口
	 */
	public void closeProgressDialog() {
		// Only hides the view. Before any showProgressDialog call there is nothing to hide.
		if (dialogView != null) {
			dialogView.setVisibility(View.GONE);
		}
	}

	/**
	 * 简单信息窗口
	 * 
	 * @param msg
	 */
	public void showMsg(String msg) {
		PublicFunction.showMsg(getActivity(), msg);
	}

}
