package com.qualaza.epaper.activity;

import android.app.Activity;
import android.view.View;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.qualaza.epaper.util.PublicFunction;

/**
 * BaseActivity 基准Activity，其它Activity均需继承自此Activity
 */
public class BaseActivity extends Activity {
   //图片加载器
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	//载入图片选项
	protected DisplayImageOptions options = new DisplayImageOptions.Builder()
	.resetViewBeforeLoading(true).cacheInMemory(true).cacheOnDisc(true)
	.imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
	private View dialogView;

	

	/**
	 * 显示进度对话框
	 * 
	 * @param msg
	 *            显示的提示信息
	 */
	public void showProgressDialog(String msg) {
		// Passes in the previous dialog view and keeps the returned one. Later done or close calls
		// act on that view.
		dialogView = PublicFunction.showProgressDialog(this, msg, dialogView);
	}
	/**
	 * 设置进度对话框完成
	 * 
	 * @param msg
	 *            显示的提示信息
	 */
	public void setProgressDialogDone(String msg) {
		// dialogView is still null here if no dialog was shown yet.
		PublicFunction.setProgressDialogDone(dialogView,msg);
	}
	
	/**
	 * 关闭进度对话框
	 */
	public void closeProgressDialog() {
		// Hides the view rather than removing it. The null check covers activities that never
		// showed one.
		if (dialogView != null) {
			dialogView.setVisibility(View.GONE);
		}
	}
	/**
	 * Toast信息
	 * @param msg 要显示的内容
	 */
	public void showMsg(String msg) {
		PublicFunction.showMsg(this, msg);
	}
	
}
