package com.qualaza.epaper.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.qualaza.epaper.MyApplication;
import com.qualaza.epaper.R;
import com.qualaza.epaper.activity.BaseActivity;
import com.qualaza.epaper.activity.BaseFragmentActivity;
import com.qualaza.epaper.object.Menu;
import com.qualaza.epaper.util.PublicFunction;

import java.util.List;

import unnamed.AppCache;
import unnamed.DialogListeners;
import unnamed.ToastUtil;

public class BaseFragment extends Fragment {
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	protected DisplayImageOptions options;
	 
	private View dialogView;
	private BaseActivity.LoadingDialog loadingDialog;
	/** The application's state (user, settings). */
	protected MyApplication app = MyApplication.getInstance();
	/** The activity this fragment is attached to (set in onAttach). */
	protected Context context;
	/** Screen size in pixels (set in onAttach). */
	protected int screenWidth;
	protected int screenHeight;
	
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
		if (loadingDialog != null) {
			loadingDialog.dismiss();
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


	private BroadcastReceiver styleReceiver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The page follows the skin and night mode switches made while it lives.
		styleReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (BaseFragmentActivity.SKIN_CHANGE_ACTION.equals(intent.getAction())) {
					onSkinNameChanged(intent.getStringExtra("skin_color"));
				} else {
					onNightModeChanged(intent.getBooleanExtra("nightstyle", false));
				}
				onSkinChanged();
			}
		};
		IntentFilter filter = new IntentFilter(BaseFragmentActivity.SKIN_CHANGE_ACTION);
		filter.addAction(BaseFragmentActivity.STYLE_CHANGE_ACTION);
		if (Build.VERSION.SDK_INT >= 33) {
			context.registerReceiver(styleReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(styleReceiver, filter);
		}
	}

	@Override
	public void onDestroy() {
		if (styleReceiver != null) {
			context.unregisterReceiver(styleReceiver);
			styleReceiver = null;
		}
		super.onDestroy();
	}

	/**
	 * The skin was changed (its colour name); nothing to do by default.
	 */
	protected void onSkinNameChanged(String skin) {
	}

	/**
	 * Night mode was switched; nothing to do by default.
	 */
	protected void onNightModeChanged(boolean nightMode) {
	}

	/**
	 * The page's title (e.g. of its column); nothing to do by default.
	 */
	protected void setTitle(String title) {
	}

	/**
	 * The skin or night mode changed (after the two calls above); nothing to do by default.
	 */
	public void onSkinChanged() {
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		this.context = context;
		screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		screenHeight = context.getResources().getDisplayMetrics().heightPixels;
	}

	/**
	 * The fragment's name, by which the screens that show it tell it apart (its class name unless
	 * the fragment names itself).
	 */
	public String getFragmentName() {
		return getClass().getSimpleName();
	}

	/**
	 * Reloads the fragment's data: its view is made again.
	 */
	public void refreshData() {
		if (isAdded() && getFragmentManager() != null) {
			getFragmentManager().beginTransaction().detach(this).attach(this).commitAllowingStateLoss();
		}
	}

	public void showToast(String msg) {
		ToastUtil.show(getActivity(), msg);
	}

	/**
	 * 服务器时间, in seconds (see BaseActivity.getTimestamp).
	 */
	public long getTimestamp() {
		return BaseActivity.getTimestamp(context);
	}

	public void showLoading(String msg) {
		showLoading(msg, true, 0, null);
	}

	public void showLoading(Object msg, int timeoutSeconds, DialogListeners.Cancel cancel) {
		showLoading(msg, true, timeoutSeconds, cancel);
	}

	/**
	 * 显示加载对话框 (see BaseActivity.showLoading).
	 */
	public void showLoading(Object msg, boolean cancelable, int timeoutSeconds, DialogListeners.Cancel cancel) {
		if (getActivity() == null) {
			return;
		}
		if (loadingDialog == null) {
			loadingDialog = new BaseActivity.LoadingDialog(getActivity());
		}
		String text = msg instanceof Integer ? getString((Integer) msg) : msg == null ? null : msg.toString();
		loadingDialog.show(text, cancelable, timeoutSeconds, cancel);
	}

	public void showMessageDialog(Object title, Object message) {
		BaseActivity.showMessageDialog(getActivity(), title, message);
	}

	/**
	 * The page's root view takes the touches that reach it, so they do not fall through to a page
	 * below; a touch on it closes the soft keyboard.
	 */
	public void setupRootView(View rootView) {
		rootView.setClickable(true);
		rootView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Activity activity = getActivity();
				if (event.getAction() == MotionEvent.ACTION_DOWN && activity != null
						&& activity.getCurrentFocus() != null) {
					InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
				}
				return false;
			}
		});
	}

	public Object readCache(String key) {
		return AppCache.getInstance().get(key);
	}

	/**
	 * 写入缓存: saves the object under the key.
	 */
	public boolean saveCache(Object object, String key) {
		return AppCache.getInstance().put(object, key);
	}

	/**
	 * 获取验证码倒计时: the button is disabled and counts the seconds down, then reads as before.
	 */
	public void startCountDown(final TextView button, long millis, long interval) {
		resetCountDown(button);
		final CharSequence text = button.getText();
		button.setEnabled(false);
		CountDownTimer timer = new CountDownTimer(millis, interval) {
			@Override
			public void onTick(long millisUntilFinished) {
				button.setText((millisUntilFinished / 1000) + "秒后重发");
			}

			@Override
			public void onFinish() {
				button.setText(text);
				button.setEnabled(true);
				button.setTag(R.id.get_verification_code, null);
			}
		};
		button.setTag(R.id.get_verification_code, new Object[]{timer, text});
		timer.start();
	}

	/**
	 * Stops the count down of the button and lets it be tapped again.
	 */
	public void resetCountDown(TextView button) {
		Object[] running = (Object[]) button.getTag(R.id.get_verification_code);
		if (running != null) {
			((CountDownTimer) running[0]).cancel();
			button.setText((CharSequence) running[1]);
			button.setTag(R.id.get_verification_code, null);
		}
		button.setEnabled(true);
	}

	/**
	 * 保存栏目 (see BaseActivity.saveMenu).
	 */
	public void saveMenu(Menu menu) {
		BaseActivity.saveMenuCache(menu);
	}

	public List<Integer> getReadIds(Menu menu) {
		return BaseActivity.readIdsOf(menu);
	}

	/**
	 * 标记已读 (see BaseActivity.markArticleRead).
	 */
	public void markArticleRead(int articleId, Menu menu) {
		BaseActivity.markRead(articleId, menu);
	}

	/**
	 * Touch feedback: the view dims while pressed.
	 */
	public void applyClickEffect(View view) {
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.setAlpha(0.6f);
				} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
					v.setAlpha(1f);
				}
				return false;
			}
		});
	}

	// 频道编辑面板 (the channel panel of the column tabs)

	/**
	 * Slides the channel panel down into view and shows the shade over the page.
	 */
	public void expandPanel(ViewGroup panel, View shade) {
		panel.setVisibility(View.VISIBLE);
		panel.setTranslationY(-panel.getHeight());
		panel.animate().translationY(0).setDuration(300).start();
		if (shade != null) {
			shade.setVisibility(View.VISIBLE);
			shade.setAlpha(0f);
			shade.animate().alpha(1f).setDuration(300).start();
		}
	}

	/**
	 * Slides the channel panel up out of view in the given time, then shows the bar again.
	 */
	public void collapsePanel(final ViewGroup panel, long duration) {
		panel.animate().translationY(-panel.getHeight()).setDuration(duration).withEndAction(new Runnable() {
			@Override
			public void run() {
				panel.setVisibility(View.GONE);
				setBarVisible(true);
			}
		}).start();
	}

	/**
	 * Hides the shade over the page.
	 */
	public void hideOverlay(View shade) {
		if (shade != null) {
			shade.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows or hides the screen's bottom tab bar (hidden while the channel panel is open).
	 */
	public void setBarVisible(boolean visible) {
		View bar = getActivity() != null ? getActivity().findViewById(R.id.bottom_nav_dock) : null;
		if (bar != null) {
			bar.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * A picture of the channel item, to fly to the other grid; null when it cannot be drawn.
	 */
	public ImageView copyItemImage(View item) {
		if (item.getWidth() <= 0 || item.getHeight() <= 0) {
			return null;
		}
		Bitmap bitmap = Bitmap.createBitmap(item.getWidth(), item.getHeight(), Bitmap.Config.ARGB_8888);
		item.draw(new Canvas(bitmap));
		ImageView image = new ImageView(getActivity());
		image.setImageBitmap(bitmap);
		return image;
	}

	/**
	 * The layer over the whole window the flying items are drawn in.
	 */
	public ViewGroup getMoveLayer() {
		ViewGroup decor = (ViewGroup) getActivity().getWindow().getDecorView();
		FrameLayout layer = new FrameLayout(getActivity());
		decor.addView(layer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		return layer;
	}

	/**
	 * Puts the flying view into the layer at the window location.
	 */
	public View addMoveView(ViewGroup layer, View view, int[] location) {
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		params.leftMargin = location[0];
		params.topMargin = location[1];
		layer.addView(view, params);
		return view;
	}
}
