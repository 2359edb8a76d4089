/*
 * Verifies a drawn gesture against the one stored for the current user and handles a forgotten
 * gesture. initViews looks up the encrypted gesture saved under the stored user name, decrypts it
 * and, when non-empty, builds a GestureLockView whose callbacks close the screen on success,
 * opening gesture setup when launched with rebuild, or show a shaking error on failure. Confirming
 * forgot-gesture logs out: it empties the saved gesture, removes social-platform logins, clears
 * the session, cached asset lists and the server session, sends logout broadcasts and opens the
 * login screen.
 */
package com.qualaza.epaper.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.friends.Wechat;

import com.loopj.android.http.RequestParams;
import com.qualaza.epaper.MyApplication;
import com.qualaza.epaper.R;
import com.qualaza.epaper.fragment.MyAssetsFragment;
import com.qualaza.epaper.object.RecordItem;

import unnamed.AppCache;
import unnamed.AppConfig;
import com.loopj.android.http.AsyncHttpResponseHandler;
import unnamed.CryptoUtil;
import unnamed.DialogListeners;
import unnamed.DialogUtil;
import unnamed.GestureLockCallbacks;
import unnamed.GestureLockView;
import unnamed.HttpClient;
import org.apache.http.Header;
import unnamed.PrefsManager;
import unnamed.SessionManager;

/**
 * 手势密码验证界面
 */
public class GestureVerifyActivity extends Activity implements View.OnClickListener {

	/** Intent参数键：电话号码 */
	public static final String phoneNumberKey = "PARAM_PHONE_NUMBER";

	/** Intent参数键：意图码 */
	public static final String intentCodeKey = "PARAM_INTENT_CODE";

	/** 应用对象，用于获取账户相关的内容 */
	private MyApplication app;

	/** 顶部部分 */
	private RelativeLayout topLayout;

	/** 标题文字 */
	private TextView titleText;

	/** 取消文字 */
	private TextView cancelText;

	/** 用户头像 */
	private ImageView userLogo;

	/** 电话号码 */
	private TextView phoneNumberText;

	/** 提示文字 */
	private TextView tipText;

	/** 手势显示区域 */
	private FrameLayout gestureContainer;

	/** 手势控件 */
	private GestureLockView gestureView;

	/** 忘记密码 */
	private TextView forgetGestureText;

	/** 其他账号 */
	private TextView otherAccountText;

	/** 延时时间 */
	private long delayMillis = 0;

	/** 手机号 */
	private String phoneNumber;

	/** 密码 */
	private String password;

	/** 意图码 */
	private int intentCode;

	/** 是否去重建 */
	private boolean rebuild = false;

	/**
	 * 初始化
	 * 
	 * @param savedInstanceState
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gesture_verify);

		app = MyApplication.getInstance();
		
		//获取参数
		Intent ii = getIntent();
		if(ii != null) {
			// rebuild stays false when the extra is absent.
			rebuild = ii.getBooleanExtra("rebuild", false);
		}

		// intentCode falls back to 0 and phoneNumber is null when their extras are absent.
		readIntentExtras();
		initViews();
		bindListeners();
	}

	/**
	 * 从Intent中，读取传递过来的参数
	 */
	private void readIntentExtras() {
		Intent intent = getIntent();

		// 读取电话号码
		phoneNumber = intent.getStringExtra(phoneNumberKey);

		// 读取意图码
		intentCode = intent.getIntExtra(intentCodeKey, 0);
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {

		// 获取顶部部分控件
		topLayout = (RelativeLayout) findViewById(R.id.top_layout);
		titleText = (TextView) findViewById(R.id.text_title);
		cancelText = (TextView) findViewById(R.id.text_cancel);

		// 获取用户头像
		userLogo = (ImageView) findViewById(R.id.user_logo);

		// 获取电话号码控件
		phoneNumberText = (TextView) findViewById(R.id.text_phone_number);

		// 获取提示文字
		tipText = (TextView) findViewById(R.id.text_tip);

		// 获取手势显示区域
		gestureContainer = (FrameLayout) findViewById(R.id.gesture_container);

		// 获取忘记密码与其他账号控件
		forgetGestureText = (TextView) findViewById(R.id.text_forget_gesture);
		otherAccountText = (TextView) findViewById(R.id.text_other_account);

		// 创建手势，并设置手势显示区域
		String savedGesture = PrefsManager.getInstance(this).getString(PrefsManager.getInstance(this).getString("user_name"));
		// With no saved gesture, or an empty decrypt result, no gesture view is created and the
		// container stays empty.
		if (savedGesture != null && !savedGesture.isEmpty()) {
			try {
				// Any exception from decrypting or building the view is caught and printed below,
				// which also leaves the container empty.
				password = CryptoUtil.decrypt(savedGesture, this);
				if (password != null && !password.isEmpty()) {
					gestureView = new GestureLockView(this, true, password, new GestureLockCallbacks.Callback() {

						@Override
						public void onGestureInput(String gesture) {
						}

						@Override
						public void onVerifySuccess() {
							gestureView.clearAfter(0);
							// 密码正确，跳转界面
							Toast.makeText(GestureVerifyActivity.this, "密码正确", Toast.LENGTH_SHORT).show();
							// finish only schedules closing, so the startActivity below still runs
							// from this context.
							finish();
							
							//判断是否去重建
							if(rebuild) {
								Intent intent = new Intent(GestureVerifyActivity.this, GestureEditActivity.class);
								startActivity(intent);
							}
						}

						@Override
						public void onVerifyFailure() {
							gestureView.clearAfter(1300);
							// The error tip is made visible and shaken again on every failed
							// attempt.
							tipText.setVisibility(View.VISIBLE);
							tipText.setText(Html.fromHtml("<font color='#c70c1e'>密码错误</font>"));
							Animation shakeAnim = AnimationUtils.loadAnimation(GestureVerifyActivity.this,
									R.anim.shake);
							tipText.startAnimation(shakeAnim);
						}
					});
					gestureView.setParentView(gestureContainer);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * 绑定控件监听器
	 */
	private void bindListeners() {
		cancelText.setOnClickListener(this);
		forgetGestureText.setOnClickListener(this);
		otherAccountText.setOnClickListener(this);
	}

	/**
	 * 隐藏部分号码
	 * 
	 * @param phoneNumber
	 *            用户手机号码
	 */
	private String maskPhone(String phoneNumber) {
		// Keeps the first three and the last four of the first eleven characters: "12345678901"
		// becomes "123****8901"; null, empty or shorter than eleven gives "", and characters after
		// the eleventh are dropped.
		return (TextUtils.isEmpty(phoneNumber) || phoneNumber.length() < 11) ? "" : (phoneNumber.subSequence(0, 3)
				+ "****" + phoneNumber.subSequence(7, 11));
	}

	/**
	 * 退出登录：清除登录状态并发送广播，最后关闭当前页面。
	 */
	private void logout() {
		// Empties the gesture stored under the user-name key, the same key initViews reads, so no
		// gesture is offered after logout.
		PrefsManager.getInstance(this).putString(
				PrefsManager.getInstance(GestureVerifyActivity.this).getString("user_name"), "");
		// app.logout and clearSession run before the gesture-logout broadcast and finish.
		app.logout();
		clearSession();

		// 抛送广播
		Intent intent = new Intent();
		intent.setAction("com.21sq.epaper.updategesturelogout");
		sendBroadcast(intent);
		finish();
	}

	/**
	 * 清除用户登录相关信息
	 */
	@SuppressWarnings("deprecation")
	private void clearSession() {

		// The SDK is initialized before each platform lookup.
		ShareSDK.initSDK(this);
		Platform weibo = ShareSDK.getPlatform(this.app, SinaWeibo.NAME);
		// Accounts are removed only for platforms that report themselves valid.
		if (weibo != null && weibo.isValid()) {
			weibo.removeAccount(true);
		}

		ShareSDK.initSDK(this);
		Platform weChat = ShareSDK.getPlatform(this.app, Wechat.NAME);
		if (weChat != null && weChat.isValid()) {
			weChat.removeAccount(true);
		}
		SessionManager.clearSession(app);

		// Cache removal runs on a background thread; each key is CACHE_PREFIX plus the decimal
		// hash code of the class name.
		new Thread(new Runnable() {
			@Override
			public void run() {
				/* 删除缓存的资产列表内容 */
				AppCache.getInstance().remove(AppConfig.CACHE_PREFIX + String.valueOf(RecordItem.class.getName().hashCode()));
				AppCache.getInstance().remove(AppConfig.CACHE_PREFIX + String.valueOf(MyAssetsFragment.class.getName().hashCode()));
			}
		}).start();

		RequestParams params = new RequestParams();
		// The server logout carries the sid from preferences; both response handlers are empty, so
		// local logout goes ahead whatever the server answers.
		params.put("sid", PrefsManager.getInstance(this).getString("sid"));
		params.put("dosubmit", "1");

		HttpClient.post("https://newsapi.example/user/logout", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable error) {
			}
		});
		// 抛送用户登出的广播
		Intent intent = new Intent();
		// This user-logout broadcast goes out from clearSession before logout sends the
		// gesture-logout one.
		intent.setAction("com.21sq.epaper.updateuserlogout");
		sendBroadcast(intent);
	}

	/**
	 * 实现View.OnClickListener接口，重写onClick方法。实现点击事件
	 * 
	 * @param v
	 *            触发单击事件的按钮
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.text_cancel:
			// 点击取消
			finish();
			break;
		case R.id.text_forget_gesture:
			// 点击忘记手势，创建提示对话框
			TextView msgView = (TextView) LayoutInflater.from(GestureVerifyActivity.this).inflate(
					R.layout.layout_dialog_risklevel_msg, null);
			msgView.setText("忘记密码，是否重新登录？");
			DialogUtil.showDialog(GestureVerifyActivity.this, false, true, "提示", R.string.yes_text, R.string.no_text,
					new DialogListeners.OnButtonClickListener() {

						@Override
						public void onButtonClick(Context context, Dialog dialog, int button) {
							// Button 0 is the confirm choice; any other value does nothing here.
							switch (button) {
							case 0:
								// 点击确定
								logout();

								// logout has already called finish, which only schedules closing,
								// so the login screen is still started from here.
								Intent intent = new Intent(GestureVerifyActivity.this, LoginManage.class);
								startActivity(intent);
								break;

							default:
								break;
							}
						}
					}, msgView);
			break;

		default:
			break;
		}
	}

}
