package com.qualaza.epaper.activity;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.qualaza.epaper.util.PublicFunction;

/**
 * BaseFragmentActivity 基准FragmentActivity，其它FragmentActivity均需继承自此FragmentActivity
 */
public class BaseFragmentActivity extends FragmentActivity {
	
	private View dialogView;
		
	/**
	 * 显示进度对话框
	 * 
	 * @param msg
	 *            显示的提示信息
	 */
	public void showProgressDialog(String msg) {
		// Passes in the earlier dialog view and stores the result for close and done calls.
		dialogView = PublicFunction.showProgressDialog(this, msg, dialogView);
	}
	/**
	 * 设置进度对话框完成
	 * 
	 * @param msg
	 *            显示的提示信息
	 */
	public void setProgressDialogDone(String msg) {
		PublicFunction.setProgressDialogDone(dialogView,msg);
	}
	
	/**
	 * 关闭进度对话框
	 */
	public void closeProgressDialog() {
		// The view is only hidden. Null means no dialog was ever shown.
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
