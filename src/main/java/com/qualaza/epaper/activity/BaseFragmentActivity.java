package com.qualaza.epaper.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.qualaza.epaper.MyApplication;
import com.qualaza.epaper.R;
import com.qualaza.epaper.fragment.BaseFragment;
import com.qualaza.epaper.util.PublicFunction;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.Map;

import unnamed.DialogListeners;
import unnamed.HttpHelper;
import unnamed.ToastUtil;

/**
 * BaseFragmentActivity 基准FragmentActivity，其它FragmentActivity均需继承自此FragmentActivity
 */
public class BaseFragmentActivity extends FragmentActivity {

	/** Broadcast sent when the user picks another skin; extra "skin_color" is its colour name. */
	public static final String SKIN_CHANGE_ACTION = "com.21sq.epaper.skin_change_action";
	/** Broadcast sent when night mode is switched; extra "nightstyle" is the new mode. */
	public static final String STYLE_CHANGE_ACTION = "com.21sq.epaper.style_change_action";
	/** Where an article's details are read by id and category id. */
	public static final String ARTICLE_DETAIL_URL = "https://api.news.example/news/getDetailByCatid";

	/**
	 * 换肤监听
	 */
	public interface OnSkinChangeListener {
		void onSkinStyleChanged(String skin);
	}

	/**
	 * 夜间模式监听
	 */
	public interface OnNightModeChangeListener {
		void onNightModeChanged(boolean nightMode);
	}
	
	private View dialogView;
	private BaseActivity.LoadingDialog loadingDialog;
	/** The application's state (user, settings). */
	protected MyApplication app = MyApplication.getInstance();
	protected FragmentManager fragmentManager;
	/** The fragments shown by switchFragment, by tag. */
	protected Map<String, BaseFragment> fragmentCache = new HashMap<String, BaseFragment>();
	private BroadcastReceiver skinReceiver;
	private BroadcastReceiver nightModeReceiver;
		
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
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
	}
	/**
	 * Toast信息
	 * @param msg 要显示的内容
	 */
	public void showMsg(String msg) {
		PublicFunction.showMsg(this, msg);
	}
	

	public void showToast(String msg) {
		ToastUtil.show(this, msg);
	}

	/**
	 * 显示加载对话框 (see BaseActivity.showLoading): msg is a String or a string resource id.
	 */
	public void showLoading(Object msg, int timeoutSeconds, DialogListeners.Cancel cancel) {
		if (loadingDialog == null) {
			loadingDialog = new BaseActivity.LoadingDialog(this);
		}
		loadingDialog.show(BaseActivity.toText(this, msg), true, timeoutSeconds, cancel);
	}

	/**
	 * 获取文章详情 by category id and id; the callback gets the article's json.
	 */
	public void requestArticle(int catId, int articleId, StringCallback callback) {
		HttpHelper.get(ARTICLE_DETAIL_URL + "?id=" + articleId + "&catid=" + catId, "requestArticle", callback);
	}

	@SuppressWarnings("unchecked")
	public <T extends View> T findView(int id) {
		return (T) findViewById(id);
	}

	public void checkNightStyle(View nightView) {
		BaseActivity.checkNightStyle(this, nightView);
	}

	public void applyStatusBarStyle() {
		BaseActivity.applyStatusBarStyle(this);
	}

	public void setStatusBarColor(int color) {
		BaseActivity.setStatusBarColor(this, color);
	}

	public void setImmersiveStatusBar(boolean immersive) {
		BaseActivity.setImmersiveStatusBar(this, immersive);
	}

	/**
	 * 设置顶部导航栏 (see BaseActivity.setTopBar).
	 */
	public void setTopBar(Object title, boolean isHtml, int imgLeftId, int imgRightId,
			int color, View.OnClickListener leftImage, View.OnClickListener rightImage) {
		BaseActivity.setTopBar(this, title, isHtml, imgLeftId, imgRightId, color, leftImage, rightImage);
	}

	/**
	 * 切换Fragment: shows the fragment (added under its tag the first time) in the screen's content
	 * view and hides the others shown before. index is the caller's tab of the fragment.
	 */
	public void switchFragment(BaseFragment fragment, String tag, int index) {
		if (fragmentManager == null) {
			fragmentManager = getSupportFragmentManager();
		}
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		for (BaseFragment shown : fragmentCache.values()) {
			if (shown != fragment && shown.isAdded()) {
				transaction.hide(shown);
			}
		}
		if (fragment.isAdded()) {
			transaction.show(fragment);
		} else {
			int container = findViewById(R.id.content_view) != null ? R.id.content_view : R.id.content_frame;
			transaction.add(container, fragment, tag);
		}
		transaction.commitAllowingStateLoss();
		fragmentCache.put(tag, fragment);
	}

	/**
	 * 首页 hooks of the main screen; nothing by default. The ad SDK is set up once the screen is
	 * created; the home pager is made again when the skin changes (its tabs take the skin's
	 * colours) and reloaded when night mode is switched.
	 */
	protected void initAdSdkAndRefreshHome() {
	}

	protected void refreshHomeList() {
	}

	protected void rebuildHomePager() {
	}

	protected void reloadHomePager() {
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		initAdSdkAndRefreshHome();
	}

	/**
	 * The listener hears every skin change until this screen is destroyed.
	 */
	public void registerListener(final OnSkinChangeListener listener) {
		unregister(skinReceiver);
		skinReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				listener.onSkinStyleChanged(intent.getStringExtra("skin_color"));
				rebuildHomePager();
			}
		};
		register(skinReceiver, SKIN_CHANGE_ACTION);
	}

	/**
	 * The listener hears every night mode switch until this screen is destroyed.
	 */
	public void registerListener(final OnNightModeChangeListener listener) {
		unregister(nightModeReceiver);
		nightModeReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				listener.onNightModeChanged(intent.getBooleanExtra("nightstyle", false));
				reloadHomePager();
			}
		};
		register(nightModeReceiver, STYLE_CHANGE_ACTION);
	}

	private void register(BroadcastReceiver receiver, String action) {
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(receiver, new IntentFilter(action), Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, new IntentFilter(action));
		}
	}

	private void unregister(BroadcastReceiver receiver) {
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
	}

	@Override
	protected void onDestroy() {
		unregister(skinReceiver);
		unregister(nightModeReceiver);
		skinReceiver = null;
		nightModeReceiver = null;
		super.onDestroy();
	}
}
