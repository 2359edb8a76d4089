/*
 * Abstract base for screens with sliding menus on both sides. It configures the SlidingMenu once
 * in onCreate and offers the progress-view and toast helpers of the other base activities;
 * subclasses supply the onClosed callback it registers.
 */
package com.qualaza.epaper.activity;

import android.os.Bundle;
import android.view.View;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.qualaza.epaper.R;
import com.qualaza.epaper.util.PublicFunction;

import org.twentyfirstsq.sdk.device.Device;

/**
 * BaseFragmentActivity1 带侧滑菜单的基准FragmentActivity
 */
public abstract class  BaseFragmentActivity1 extends SlidingFragmentActivity implements SlidingMenu.OnClosedListener {
	private View dialogView;
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 菜单展开后露出的内容宽度按屏幕宽度的180/640计算
		int w = Device.getDisplayWidth(this);
		// For example, a 1080-pixel-wide display gives 1080*180/640 = 303 (integer division), so
		// 303 pixels of content stay visible when a menu is open.
		int width=w*180/640;

		// customize the SlidingMenu
		SlidingMenu mSlidingMenu = getSlidingMenu();
		mSlidingMenu.setMode(SlidingMenu.LEFT_RIGHT);
		mSlidingMenu.setFadeDegree(0.5f);
		mSlidingMenu.setShadowDrawable(R.drawable.shadow);
		mSlidingMenu.setShadowWidthRes(R.dimen.slidingmenu_shadow_width);
		mSlidingMenu.setBehindOffset(width);
		// Dragging opens a menu only from the screen margin, leaving swipes elsewhere to the
		// content.
		mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		mSlidingMenu.toggle();
		
		mSlidingMenu.setSecondaryShadowDrawable(R.drawable.shadow_right);
		mSlidingMenu.setSecondaryMenu(R.layout.right_frame);
		// The class is abstract and implements OnClosedListener, so each subclass's onClosed runs
		// whenever a menu closes.
		mSlidingMenu.setOnClosedListener(this);
	}
	/**
	 * 显示进度对话框
	 * 
	 * @param msg
	 *            显示的提示信息
	 */
	public void showProgressDialog(String msg) {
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
		// Only hides the view; this class has no loading dialog to dismiss.
		if (dialogView != null) {
			dialogView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 显示Toast信息
	 */
	public void showMsg(String msg) {
		PublicFunction.showMsg(this, msg);
	}
	
}
