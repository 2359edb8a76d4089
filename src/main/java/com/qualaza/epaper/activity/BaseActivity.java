package com.qualaza.epaper.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.qualaza.epaper.MyApplication;
import com.qualaza.epaper.R;
import com.qualaza.epaper.object.Article;
import com.qualaza.epaper.object.Menu;
import com.qualaza.epaper.object.User;
import com.qualaza.epaper.util.Constant;
import com.qualaza.epaper.util.OkHttp;
import com.qualaza.epaper.util.PublicFunction;
import com.qualaza.epaper.widget.DragBackLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import unnamed.AppCache;
import unnamed.AppConfig;
import unnamed.DialogListeners;
import unnamed.JsonParser;
import unnamed.PrefsManager;
import unnamed.ToastUtil;

/**
 * BaseActivity 基准Activity，其它Activity均需继承自此Activity
 */
public class BaseActivity extends FragmentActivity {
   //图片加载器
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	//载入图片选项
	protected DisplayImageOptions options = new DisplayImageOptions.Builder()
	.resetViewBeforeLoading(true).cacheInMemory(true).cacheOnDisc(true)
	.imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
	private View dialogView;
	/** The application's state (user, settings). */
	protected MyApplication app = MyApplication.getInstance();
	/** 滑动返回: the content can be dragged to the right to close the screen. */
	protected DragBackLayout swipeBackLayout;
	/** Screen width in pixels. */
	protected int screenWidth;
	private LoadingDialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		screenWidth = getResources().getDisplayMetrics().widthPixels;
		swipeBackLayout = (DragBackLayout) LayoutInflater.from(this).inflate(R.layout.base, null);
		swipeBackLayout.attachToActivity(this);
	}
	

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
	

	/**
	 * The logged-in user's name or photo changed: the screens showing them are told.
	 */
	public void onUserInfoUpdated() {
		if (app == null || app.getLoginUser() == null) {
			return;
		}
		Intent intent = new Intent(getString(R.string.user_update_photo_action));
		intent.putExtra("userName", app.getLoginUser().getUserName());
		intent.putExtra("photoUrl", app.getLoginUser().getPhotoUrl());
		sendBroadcast(intent);
	}

	/**
	 * A fund account was opened or changed: the logged-in user's fund state (account opened, cards)
	 * is read again from the user's data (on the calling thread), then the assets page reloads the
	 * user's account (as after the user's data changed).
	 */
	public void loadResultData() {
		User user = MyApplication.getInstance().getLoginUser();
		try {
			Object fresh = user == null ? null : JsonParser.parseLogin(OkHttp.get(Constant.USER_INFO_URL + "?sid=" + user.getSid()));
			if (fresh instanceof User) {
				user.setAccountOpened(((User) fresh).isAccountOpened());
				user.setPaymentInfos(((User) fresh).getPaymentInfos());
				AppCache.getInstance().put(user, User.CACHE_KEY);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		sendBroadcast(new Intent("com.21sq.epaper.updatefromfragmentuser"));
	}

	/**
	 * 退出当前界面: the top bar's back button leaves the screen through it.
	 */
	protected void onExit() {
		finish();
	}

	/**
	 * Toast信息 (the newer screens' name for showMsg).
	 */
	public void showToast(String msg) {
		ToastUtil.show(this, msg);
	}

	/**
	 * 服务器时间, in seconds: the clock corrected by the offset the main screen stores under
	 * "key_time_diff" after asking the server.
	 */
	public long getTimestamp() {
		return getTimestamp(this);
	}

	public static long getTimestamp(Context context) {
		return (System.currentTimeMillis() + PrefsManager.getInstance(context).getLong("key_time_diff")) / 1000;
	}

	@SuppressWarnings("unchecked")
	public <T extends View> T findView(int id) {
		return (T) findViewById(id);
	}

	public void showLoading(String msg) {
		showLoading(msg, true, 0, null);
	}

	public void showLoading(Object msg, int timeoutSeconds, DialogListeners.Cancel cancel) {
		showLoading(msg, true, timeoutSeconds, cancel);
	}

	/**
	 * 显示加载对话框
	 *
	 * @param msg            a String or a string resource id
	 * @param cancelable     the back key closes it (and calls cancel)
	 * @param timeoutSeconds closes it after this many seconds, calling cancel; 0 never
	 */
	public void showLoading(Object msg, boolean cancelable, int timeoutSeconds, DialogListeners.Cancel cancel) {
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(this);
		}
		loadingDialog.show(toText(this, msg), cancelable, timeoutSeconds, cancel);
	}

	public boolean isProgressShowing() {
		return loadingDialog != null && loadingDialog.isShowing();
	}

	/**
	 * A message with an OK button; with a null message the first argument is the message.
	 * Each argument is a String or a string resource id.
	 */
	public void showMessageDialog(Object title, Object message) {
		showMessageDialog(this, title, message);
	}

	public static void showMessageDialog(Context context, Object title, Object message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		if (message == null) {
			builder.setMessage(toText(context, title));
		} else {
			builder.setTitle(toText(context, title)).setMessage(toText(context, message));
		}
		builder.setPositiveButton(android.R.string.ok, null).show();
	}

	public static String toText(Context context, Object text) {
		if (text instanceof Integer) {
			return context.getString((Integer) text);
		}
		return text == null ? null : text.toString();
	}

	/**
	 * 夜间模式遮罩: the overlay view darkens the screen in night mode and is clear by day.
	 */
	public void checkNightStyle(View nightView) {
		checkNightStyle(this, nightView);
	}

	public static void checkNightStyle(Context context, View nightView) {
		if (nightView != null && nightView.getBackground() != null) {
			nightView.getBackground().setAlpha(isNightStyle(context) ? 0xaa : 0);
		}
	}

	public static boolean isNightStyle(Context context) {
		return PrefsManager.getInstance(context).getBoolean("nightStyle");
	}

	/**
	 * The colour name of the chosen skin ("blue", "red" or "green").
	 */
	public static String getSkinColorName(Context context) {
		String name = PrefsManager.getInstance(context).getString("skin_color");
		for (int i = 0; i < AppConfig.skinNames.length; i++) {
			if (AppConfig.skinNames[i].equals(name) || AppConfig.skinColors[i].equals(name)) {
				return AppConfig.skinColors[i];
			}
		}
		return AppConfig.skinColors[0];
	}

	/**
	 * 状态栏: the skin colour by day, its night variant at night.
	 */
	public void applyStatusBarStyle() {
		applyStatusBarStyle(this);
	}

	public static void applyStatusBarStyle(Activity activity) {
		String skin = getSkinColorName(activity);
		String name = isNightStyle(activity) ? skin + "_statubar_night" : skin;
		int id = activity.getResources().getIdentifier(name, "color", activity.getPackageName());
		setStatusBarColor(activity, id != 0 ? activity.getResources().getColor(id) : Color.BLACK);
	}

	public void setStatusBarColor(int color) {
		setStatusBarColor(this, color);
	}

	public static void setStatusBarColor(Activity activity, int color) {
		Window window = activity.getWindow();
		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		window.setStatusBarColor(color);
	}

	/**
	 * 沉浸式状态栏: the content is drawn under a transparent status bar.
	 */
	public void setImmersiveStatusBar(boolean immersive) {
		setImmersiveStatusBar(this, immersive);
	}

	public static void setImmersiveStatusBar(Activity activity, boolean immersive) {
		Window window = activity.getWindow();
		if (immersive) {
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		} else {
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
	}

	public void setFullScreen(boolean fullScreen) {
		if (fullScreen) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}

	/**
	 * 设置顶部导航栏. Any of the bar views may be missing from the layout. For imgLeftId, imgRightId
	 * and color, -1 keeps the current value; title is a string resource id or a String. The right
	 * button shows only for an html page.
	 */
	public void setTopBar(Object title, boolean isHtml, int imgLeftId, int imgRightId,
			int color, View.OnClickListener leftImage, View.OnClickListener rightImage) {
		setTopBar(this, title, isHtml, imgLeftId, imgRightId, color, leftImage, rightImage);
	}

	public static void setTopBar(Activity activity, Object title, boolean isHtml, int imgLeftId, int imgRightId,
			int color, View.OnClickListener leftImage, View.OnClickListener rightImage) {
		ImageView leftBtn = (ImageView) activity.findViewById(R.id.top_nav_btn_left);
		ImageView rightBtn = (ImageView) activity.findViewById(R.id.top_nav_btn_right);
		TextView titleTv = (TextView) activity.findViewById(R.id.top_nav_title);
		if (titleTv != null) {
			if (color != -1) {
				titleTv.setTextColor(activity.getResources().getColor(color));
			}
			titleTv.setText(toText(activity, title));
		}
		if (leftBtn != null) {
			if (imgLeftId != -1) {
				leftBtn.setImageResource(imgLeftId);
			}
			if (leftImage != null) {
				leftBtn.setOnClickListener(leftImage);
			}
		}
		if (rightBtn != null) {
			rightBtn.setVisibility(isHtml ? View.VISIBLE : View.INVISIBLE);
			if (imgRightId != -1) {
				rightBtn.setImageResource(imgRightId);
			}
			if (rightImage != null) {
				rightBtn.setOnClickListener(rightImage);
			}
		}
	}

	/**
	 * 设置标题: a String or a string resource id.
	 */
	public void setTitleText(Object title) {
		TextView titleTv = (TextView) findViewById(R.id.top_nav_title);
		if (titleTv != null) {
			titleTv.setText(toText(this, title));
		}
	}

	/**
	 * The screen's content takes the touches that reach it; a touch on it closes the soft
	 * keyboard.
	 */
	public void setupRootView() {
		View content = findViewById(android.R.id.content);
		content.setClickable(true);
		content.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN && getCurrentFocus() != null) {
					((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
							.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
				}
				return false;
			}
		});
	}

	/**
	 * 读取缓存 of the object saved under the key.
	 */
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
	 * 保存栏目 of an api (a channel): under the api's key.
	 */
	public void saveMenuApi(Menu menu, String api) {
		if (menu != null && api != null) {
			AppCache.getInstance().put(menu, Menu.CACHE_KEY_PREFIX + String.valueOf(api.hashCode()));
		}
	}

	/**
	 * Marks the fresh articles the column has seen read as read.
	 */
	public void updateMenuArticles(Menu menu, List<Article> articles) {
		if (menu == null || articles == null) {
			return;
		}
		List<Integer> readIds = readIdsOf(menu);
		for (Article article : articles) {
			if (readIds.contains(article.getId())) {
				article.setRead(true);
			}
		}
	}

	/**
	 * 保存栏目: the column, with its articles and read marks, under its name's key.
	 */
	public void saveMenu(Menu menu) {
		saveMenuCache(menu);
	}

	public static void saveMenuCache(Menu menu) {
		if (menu != null && menu.getName() != null) {
			AppCache.getInstance().put(menu, Menu.CACHE_KEY_PREFIX + String.valueOf(menu.getName().hashCode()));
		}
	}

	/**
	 * The ids of the column's articles already read (the list is kept by the column).
	 */
	public List<Integer> getReadIds(Menu menu) {
		return readIdsOf(menu);
	}

	public static List<Integer> readIdsOf(Menu menu) {
		if (menu.getReadIds() == null) {
			menu.setReadIds(new ArrayList<Integer>());
		}
		return menu.getReadIds();
	}

	/**
	 * 标记已读: adds the article to the column's read list and saves the column.
	 */
	public void markArticleRead(int articleId, Menu menu) {
		markRead(articleId, menu);
	}

	public static void markRead(int articleId, Menu menu) {
		if (menu == null) {
			return;
		}
		List<Integer> readIds = readIdsOf(menu);
		if (!readIds.contains(articleId)) {
			readIds.add(articleId);
		}
		saveMenuCache(menu);
	}

	/**
	 * 加载对话框: a spinner and a message; closes itself after the timeout.
	 */
	public static class LoadingDialog extends Dialog {
		private final TextView messageView;
		private final Handler handler = new Handler(Looper.getMainLooper());
		private DialogListeners.Cancel cancel;
		private final Runnable timeout = new Runnable() {
			@Override
			public void run() {
				if (isShowing()) {
					cancel();
				}
			}
		};

		public LoadingDialog(Context context) {
			super(context);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			LinearLayout layout = new LinearLayout(context);
			layout.setGravity(Gravity.CENTER_VERTICAL);
			int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
			layout.setPadding(padding, padding, padding, padding);
			layout.addView(new ProgressBar(context));
			messageView = new TextView(context);
			messageView.setPadding(padding, 0, 0, 0);
			layout.addView(messageView);
			setContentView(layout);
			setOnCancelListener(new OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					if (cancel != null) {
						cancel.onCancel(LoadingDialog.this, messageView);
					}
				}
			});
		}

		public void show(String msg, boolean cancelable, int timeoutSeconds, DialogListeners.Cancel cancel) {
			this.cancel = cancel;
			messageView.setText(msg);
			setCancelable(cancelable);
			setCanceledOnTouchOutside(false);
			handler.removeCallbacks(timeout);
			if (timeoutSeconds > 0) {
				handler.postDelayed(timeout, timeoutSeconds * 1000L);
			}
			show();
		}

		@Override
		public void dismiss() {
			handler.removeCallbacks(timeout);
			super.dismiss();
		}
	}
}
