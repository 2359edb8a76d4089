/*
 * Presents the login choices (WeChat, Sina Weibo, or the app's own phone login) and turns a
 * third-party identity into a server session. A tap on a third-party option sets busy, then either
 * reuses an identity that ShareSDK already stores or asks the SDK for authorization or the user
 * profile. The SDK answers through onComplete, onError and onCancel on this activity.
 * loginToServer posts the identity to the external-login endpoint. A parsed User with a bound
 * mobile goes straight to finishLogin; otherwise the bind-mobile page opens, and its result in
 * onActivityResult completes the login. The shared busy, awaitingAuth and loggingIn flags block
 * duplicate logins and keep the progress dialog in step with them.
 */
package com.qualaza.epaper.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.friends.Wechat;

import com.baidu.mobstat.StatService;
import com.loopj.android.http.RequestParams;
import com.qualaza.epaper.MyApplication;
import com.qualaza.epaper.R;
import com.qualaza.epaper.object.User;

import java.util.HashMap;

import com.loopj.android.http.AsyncHttpResponseHandler;
import unnamed.UserSession;
import unnamed.AppCache;
import unnamed.PrefsManager;
import unnamed.HttpClient;
import unnamed.JsonParser;
import unnamed.PermissionUtil;
import unnamed.ThreadPool;
import org.apache.http.Header;

/**
 * 
 * 登录选择
 */
public class LoginManage extends BaseActivity implements 
        View.OnClickListener,PlatformActionListener{

	/**
	 * Time of the last accepted third-party tap; onClick drops taps that come within 1000 ms of
	 * it.
	 */
	private long lastClickTime = 0;
	private LinearLayout appLayout;
	private LinearLayout sinaLayout;
	private LinearLayout wechatLayout;
	private TextView regButton;
	private TextView sinaText;
	private TextView appText;
	private TextView wechatText;
	private LinearLayout bgLayout;
	
	private LinearLayout nightLayout;

	/**
	 * Result code sent back to callers after a login; it is also accepted from the phone login
	 * screen.
	 */
	public static final int RESULT_LOGIN = 1;
    /**
     * Request code for the phone login screen; its result is handled in onActivityResult.
     */
    public static final int REQUEST_LOGIN = 3;
    /**
     * Request code for the bind-mobile web page; a RESULT_LOGIN from it finishes the login.
     */
    public static final int REQUEST_BIND_MOBILE = 11;

    /**
     * Caller flags copied from the launch intent. fromWeblink and fromContent make the result
     * RESULT_OK with passData instead of RESULT_LOGIN. fromFragmentUser is only forwarded to the
     * phone login.
     */
    private boolean fromWeblink = false;
    private boolean fromContent = false;
    private boolean fromFragmentUser = false;

    /**
     * Set from the server response in loginToServer. startBindMobile, the bind-mobile result and
     * onLoginSuccess all read it, so they may run only after a User was parsed.
     */
    private User user;
    /**
     * Bundle from the caller, returned unchanged to content and web-link callers.
     */
    private Bundle passData;
    /**
     * True from the HTTP request's onStart until its onFinish. loginToServer refuses a second
     * request while it is set.
     */
    private boolean loggingIn;

    private boolean busy =  false;   // 是否已经开启了第三方登录
    /**
     * onResume reads this to show the progress dialog again when the user comes back from the
     * SDK's authorization screen.
     */
    private boolean awaitingAuth;    // 是否已经授权，还未获得用户信息
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any returned activity ends the wait for third-party authorization.
		awaitingAuth = false;
	
    	// Callers that opened this screen from content or a web page get RESULT_OK with their own
    	// passData bundle back; all other callers get the phone login's result data passed through.
    	if (requestCode == REQUEST_LOGIN && (resultCode == RESULT_LOGIN || resultCode == Activity.RESULT_OK)) {
    		sendBroadcast(new Intent("com.21sq.epaper.updateusersingin"));
    		if (fromContent || fromWeblink) {
	    		Intent intent = new Intent();
	    		intent.putExtra("passData", passData);
	    		setResult(Activity.RESULT_OK, intent);
    		} else {
    			setResult(RESULT_LOGIN, data);
    		}
    		finish();
    	} else if (requestCode == REQUEST_LOGIN && resultCode == RESULT_LOGIN) {
    		setResult(RESULT_LOGIN, data);
    		finish();
    	}
    	
    	// data is read without a null check, so the bind-mobile page must return an Intent with
    	// RESULT_LOGIN. user was set by the server response that opened that page.
    	if (requestCode == REQUEST_BIND_MOBILE && resultCode == RESULT_LOGIN) {
    		// 绑定手机返回的界面
    		String mobile = data.getStringExtra("mobile");
    		if (mobile != null) {
    			PrefsManager.getInstance(this).putString(
    					"user_phone", mobile);
    			user.setPhone(mobile);
    		}

    		// 登录成功操作
    		onLoginSuccess();
    	}
	}
	
	@Override
	public void onComplete(final Platform platform, int i, final HashMap<String, Object> res) {
		// ACTION_USER_INFOR carries the profile map, read through the keys name, screen_name,
		// avatar_large and idstr; a missing key yields null.
		if(i == Platform.ACTION_USER_INFOR) {
			final String name = (String) res.get("name");
			final String screen_name = (String) res.get("screen_name");
			final String avatar_large = (String) res.get("avatar_large");
			final String connectid = (String) res.get("idstr");

			// Runs the server login 100 ms later through the handler built with this activity.
			// sitefrom stays empty for any platform other than Sina Weibo or WeChat.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					String sitefrom = "";
					if (platform.getName().equals(SinaWeibo.NAME)) {
						sitefrom = "sina";
					} else if (platform.getName().equals(Wechat.NAME)) {
						sitefrom = "wechat";
					}
					loginToServer(connectid, name, screen_name, avatar_large, null, sitefrom);
				}
			}, 100);
		} else if (i == Platform.ACTION_AUTHORIZING){
			// After authorization, message 1 runs loginWithWechat again, which can now read the
			// stored account.
			handler.sendEmptyMessage(1);
		}
	    
		// The dialog is closed and busy is cleared for every action. loginToServer reopens the
		// dialog in its onStart.
		closeProgressDialog();
		busy = false;
	}
	
	@Override
	public void onError(Platform platform, int i, Throwable throwable) {
		// Every flag is reset so the user can tap a login option again.
		showToast("登录失败");
		awaitingAuth = false;
		closeProgressDialog();
		loggingIn = false;
		busy = false;
	}
	
	@Override
	public void onCancel(Platform platform, int i) {
		closeProgressDialog();
		awaitingAuth = false;
		busy = false;
		showToast("您取消了登录");
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_manage);
		
		fromWeblink = getIntent().getBooleanExtra("fromWeblink", false);
		fromContent = getIntent().getBooleanExtra("fromContent", false);
		fromFragmentUser = getIntent().getBooleanExtra("fromFragmentUser", false);
		passData = getIntent().getBundleExtra("passData");
		
		initViews();
		
	}
	
	/**
	 * 处理各控件的显示和单击事件
	 */
	private void initViews() {
		nightLayout = (LinearLayout)findViewById(R.id.nightLayout);
		// Dims the night overlay with the app's night-style alpha.
		nightLayout.getBackground().setAlpha(((MyApplication)getApplication()).getNightStyleColor());
		bgLayout = (LinearLayout) findViewById(R.id.bg_layout);
		
		setTopBar(R.string.top_bar_title_login,false,-1,-1,-1,  new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				}, null);
		
		wechatLayout = (LinearLayout) findViewById(R.id.ll_wechat);
		sinaLayout = (LinearLayout) findViewById(R.id.ll_sina);
		appLayout = (LinearLayout) findViewById(R.id.ll_21);
		wechatText = (TextView) findViewById(R.id.tv_wechat);
		sinaText = (TextView) findViewById(R.id.tv_sina);
		appText = (TextView) findViewById(R.id.tv_21);
		regButton = (TextView) findViewById(R.id.regBt);
		regButton.setVisibility(View.GONE); // 隐藏注册按钮
		
		wechatLayout.setOnClickListener(this);
		sinaLayout.setOnClickListener(this);
		appLayout.setOnClickListener(this);

		applyTheme();
	}
	
	/**
	 * 切换主题
	 */
	private void applyTheme(){
		// Each view takes its night or day resource from the same app.isNightStyle() check.
		bgLayout.setBackgroundResource(app.isNightStyle() ? R.color.night_bg : R.color.setting_bg_color);

		wechatText.setBackgroundResource(app.isNightStyle() ? R.drawable.login_wechat_bg_night : R.drawable.login_wechat_bg_day);
		sinaText.setBackgroundResource(app.isNightStyle() ? R.drawable.login_sina_bg_night : R.drawable.login_sina_bg_day);
		appText.setBackgroundResource(app.isNightStyle() ? R.drawable.login_phone_bg_night : R.drawable.login_phone_bg_day);

		wechatText.setTextColor(getResources().getColor(app.isNightStyle() ? R.color.user_setting_item_title_night : R.color.user_setting_login_title_day));
		sinaText.setTextColor(getResources().getColor(app.isNightStyle() ? R.color.user_setting_item_title_night : R.color.user_setting_login_title_day));
		appText.setTextColor(getResources().getColor(!app.isNightStyle() ? R.color.user_setting_login_title_day : R.color.user_setting_item_title_night));
	}
	
	/**
	 * 处理单击事件
	 */
	@Override
	public void onClick(View v) {
		// Both third-party cases share one guard: nothing happens while busy, and a tap counts
		// only if it comes more than 1000 ms after the last accepted one. For example, a tap at
		// 1500 ms after an accepted tap at 1000 ms is dropped. The dialog is shown before the SDK
		// call.
		switch (v.getId()) {
		case R.id.ll_wechat:
			if (!busy) {
				if (Math.abs(System.currentTimeMillis() - lastClickTime) > 1000) {
					lastClickTime = System.currentTimeMillis();
					busy = true;
					if (!isProgressShowing()) {
						showLoading("正在登录，请稍候");
					}
					loginWithWechat();
				}
			}
			break;
		case R.id.ll_sina:
			if (!busy) {
				if (Math.abs(System.currentTimeMillis() - lastClickTime) > 1000) {
					lastClickTime = System.currentTimeMillis();
					busy = true;
					if (!isProgressShowing()) {
						showLoading("正在登录，请稍候");
					}
					loginWithSina();
				}
			}
			break;
		case R.id.ll_21: {
			// The phone login gets the same caller flags; its outcome returns under REQUEST_LOGIN.
			Intent intent = new Intent(this, Login.class);
			intent.putExtra("fromWeblink", fromWeblink);
			intent.putExtra("fromContent", fromContent);
			intent.putExtra("fromFragmentUser", fromFragmentUser);
			startActivityForResult(intent, REQUEST_LOGIN);
			break;
		}
		default:
			break;
		}
	}
	
	/**
	 * 使用新浪登陆
	 */
	private void loginWithSina() {	
		// 初始化sdk
		ShareSDK.initSDK(this);
		Platform plat = ShareSDK.getPlatform(this, SinaWeibo.NAME);
		String uid, icon, name;

		// If the SDK already holds a valid authorization with a non-empty user id, the stored id,
		// name and icon go straight to the server, with the name used for both name and screen
		// name.
		if (plat.isValid()) {
			// 获取用户账号
			uid = plat.getDb().getUserId();
			icon = plat.getDb().getUserIcon();
			name = plat.getDb().getUserName();
			if (!TextUtils.isEmpty(uid)) {
				// 直接登陆，默认新浪的unionid为空
				loginToServer(uid, name, name, icon, null, "sina");
				return;
			}
		}
		// 获取用户信息
		plat.setPlatformActionListener(this);
		// Otherwise showUser fetches the profile, which arrives in onComplete. SSO is off, and
		// awaitingAuth lets onResume show the dialog again.
		plat.SSOSetting(false);
		plat.showUser(null);
		awaitingAuth = true;
	}
	
	/**
	 * 使用微信登陆
	 */
	private void loginWithWechat() {
		// 初始化sdk
		ShareSDK.initSDK(this);
		Platform plat = ShareSDK.getPlatform(this, Wechat.NAME);
		String uid, icon, name, uionid;
		
		if(plat.isClientValid()){// 判断是否安装了微信， 当版本过低的时候会判定为未安装	
			if (plat.isValid()) {
				// 获取用户账号的信息
				uid = plat.getDb().getUserId();
				icon = plat.getDb().getUserIcon();
				name = plat.getDb().getUserName();
				uionid = plat.getDb().get("unionid");
				if (!TextUtils.isEmpty(uid)) {
					// 直接登陆，带上unionid
					loginToServer(uid, name, name, icon, uionid, "wechat");
					return;
				}
				// Authorized but no stored user id: fetch the profile instead.
				plat.showUser(null);
			} else {
				// Not yet authorized: the ACTION_AUTHORIZING completion posts message 1, which
				// runs this method again.
				plat.authorize();
			}
			plat.setPlatformActionListener(this);
			plat.SSOSetting(false);
			awaitingAuth = true;
		}else{
			// Without a usable WeChat client, the dialog and busy flag set in onClick are undone
			// here.
			closeProgressDialog();
			busy = false;
			showToast("目前您的微信版本过低或未安装微信，需要安装微信才能使用");
		}
	}
	
	/**
	 * 登录服务器
	 */
	public void loginToServer(final String connectId, final String name, final String screenName, final String avatarlarge, final String unionid, final String sitefrom) {
		// A request already in flight wins; this call only shows a toast.
		if (loggingIn) {
			showToast("正在登录");
			return;
		}
		AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
			
			@Override
			public void onStart() {
				super.onStart();
				// onStart marks the request in flight, makes sure the dialog is up, and broadcasts
				// that a login is in progress.
				loggingIn = true;
                if (!isProgressShowing()) {
                    showLoading("正在登录，请稍候");
                }
                Intent intent = new Intent();
                intent.setAction("com.21sq.epaper.updateusersinginlogging");
                sendBroadcast(intent);
			}
			
			@Override
			public void onFinish() {
				super.onFinish();
				// onFinish runs after both success and failure, so this is where the flags and
				// dialog are cleared.
				loggingIn = false;
                busy = false;
				closeProgressDialog();
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				String response = new String(responseBody);
				if (response != null && response.length() > 0) {
					// parseLogin yields a User on success or a String message to show. An empty or
					// unusable response (null) broadcasts the sign-in-failed action; a String only
					// shows a toast.
					Object data = JsonParser.parseLogin(response);
					if (data != null) {
						if (data instanceof User) {
							user = (User) data;
							// Bind status 1 means a mobile number is attached. Any other value
							// sends the user to bind one first, and the login finishes in
							// onActivityResult.
							if (((User) data).getMobileBindStatus() == 1) {
								onLoginSuccess();
								setResult(RESULT_LOGIN,null);
							} else {
								startBindMobile();
							}
						} else {
							showToast((String) data);
						}
					} else {
						showToast("登录失败");
						Intent intent = new Intent();
						intent.setAction("com.21sq.epaper.updateusersinginfail");
						sendBroadcast(intent);
					}
				}
				//无内容返回
				else{
					showToast("登录失败");
                    Intent intent = new Intent();
                    intent.setAction("com.21sq.epaper.updateusersinginfail");
                    sendBroadcast(intent);
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				showToast("登录失败，请重试");
				Intent intent = new Intent();
				intent.setAction("com.21sq.epaper.updateusersinginfail");
				sendBroadcast(intent);
			}
		};
		
		RequestParams params = new RequestParams();
		params.put("dosubmit", "1");
		params.put("sitefrom", sitefrom);
		params.put("connectid", connectId);
		params.put("name", name);
		params.put("screen_name", screenName);
		params.put("avatar_large", avatarlarge);
		// unionid is sent only for WeChat and only when present; Weibo logins pass null.
		if (sitefrom.equals("wechat") && unionid != null) {
			params.put("unionid", unionid);
		}
		
		HttpClient.post(
				"https://api.newsportal.example/user/externallogin",
				params, handler);
	}


	/**
	 * 完成登录状态设置，并跳转到其他界面或返回到上一个界面
	 * @param user
     */
	private void finishLogin(final User user){
		// Records the login time under key time in a private preferences file.
		SharedPreferences sp = getSharedPreferences("com.21sq.epaper.userrenewal", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putLong("time", System.currentTimeMillis());
		editor.commit();
		
		// 保存用户信息到缓存
		MyApplication.getInstance().saveUserInfo(user);
		// The password is nulled on this object after saveUserInfo has been called with it and
		// before the object is put into AppCache.
		user.setPassword(null);
		AppCache.getInstance().put(user, User.CACHE_KEY);
		// 后台保存用户频道
		if (!ThreadPool.isInitialized()) {
			ThreadPool.init();
		}
		// Channels are saved or cleared off the UI thread, followed by a channel broadcast and
		// onUserInfoUpdated. finishLogin does not wait for this work before it finishes.
		ThreadPool.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				if (user.getChannels() != null) {
					UserSession.getInstance(app).saveChannels(user.getChannels());
				} else {
					UserSession.getInstance(app).clearChannels();
				}
				sendBroadcast(new Intent("com.21sq.epaper.get_user_vchannel"));
				onUserInfoUpdated();
			}
		});
		
		// Normal callers get the user name and photo URL. Content and web-link callers get their
		// passData back with RESULT_OK.
		if (!fromWeblink && !fromContent) {
    		Intent intent = new Intent();
    		intent.putExtra("userName", user.getUserName());
    		intent.putExtra("photoUrl", user.getPhotoUrl());
    		setResult(RESULT_LOGIN, intent);
    	} else {
    		Intent intent = new Intent();
    		intent.putExtra("passData", passData);
    		setResult(Activity.RESULT_OK, intent);
    	}
		// 通知更新用户金币
		Intent intent = new Intent();
		intent.setAction("com.21sq.epaper.updateusergold");
		sendBroadcast(intent);
		sendBroadcast(new Intent("com.21sq.epaper.updateusersingin"));
		
		finish();
	}

	/**
	 * 跳转到绑定手机页面
     */
	private void startBindMobile(){
		// Opens the bind-mobile page with the session id from the login response. Its result comes
		// back as REQUEST_BIND_MOBILE.
		Intent intent = new Intent(this, WebLink.class);
		String link = "https://m.newsportal.example/user/modifyPwd?type=bindMobile";
		intent.putExtra("link", link);
		intent.putExtra("fromlogin", true);
		intent.putExtra("loginSid", user.getSid());
		startActivityForResult(intent, REQUEST_BIND_MOBILE);
	}

	/**
	 * Requires user to be set; finishLogin reads it directly.
	 */
	private void onLoginSuccess() {
		showToast("登录成功");
		finishLogin(user);
	}
	
	@Override
	protected void onResume() {
		// Baidu statistics are recorded only when WRITE_SETTINGS is not granted.
		if (!PermissionUtil.hasPermission(this, Manifest.permission.WRITE_SETTINGS)) {
			StatService.onResume(this);
		}
		
		if (awaitingAuth) {
			if (!isProgressShowing()) {
				showLoading("正在登录，请稍候");
			}
		}
		// If busy is still set and the dialog is showing on resume, both are cleared so the
		// third-party buttons respond again.
		if (busy) {
			if (isProgressShowing()) {
				closeProgressDialog();
				busy = false;
			}
		}
		
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		if (!PermissionUtil.hasPermission(this, Manifest.permission.WRITE_SETTINGS)) {
			StatService.onPause(this);
		}
		
		super.onPause();
	}

	/**
	 * Message 1 is posted after WeChat authorization and runs the WeChat login again.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				loginWithWechat();
				break;

			default:
				break;
			}
		}

	};
}
