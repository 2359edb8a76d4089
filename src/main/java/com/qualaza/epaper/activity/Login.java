/*
 * Signs the user in, either with a username and password or through Sina Weibo via ShareSDK, and
 * can start Reg for sign-up. Both paths post to the server and pass the reply to
 * JsonParser.parseLogin, which gives either a User or an error message string. On a User,
 * saveUserInfo stores it in the application, clears its sid, caches it to file and returns
 * LOGIN_SUCCESS with the name and photo URL. One loading flag is shared by both requests, so a
 * second login is refused while one runs. A successful result from Reg is passed straight on to
 * this activity's caller.
 */
package com.qualaza.epaper.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.baidu.mobstat.StatService;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.qualaza.epaper.R;
import com.qualaza.epaper.object.User;
import unnamed.HttpClient;
import com.qualaza.epaper.util.FileIOUtil;
import unnamed.JsonParser;
import com.qualaza.epaper.util.MyApplication;

import java.util.HashMap;

/**
 * 说明：用户登录
 */
public class Login extends BaseActivity implements View.OnClickListener,
		TextView.OnEditorActionListener,PlatformActionListener {

	private ImageButton backBt;
	private LinearLayout nightLayout;
	private EditText userNameView;
	private EditText passwordView;
	private Button loginBt;
	private Button regBt;
	private LinearLayout weiboLoginLayout;

	/**
	 * Shared by doLogin and postWeiboData. It is set in each request's onStart and cleared in
	 * onFinish, so the password and Weibo logins block each other.
	 */
	private boolean loading;
	
	/**
	 * REG is the request code used to start Reg. LOGIN_SUCCESS is both the result code this
	 * activity returns and the one it expects back from Reg.
	 */
	public static final int REG = 2;
	public static final int LOGIN_SUCCESS = 1;
	
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
    	@Override
    	public void handleMessage(Message msg) {
    		
    	}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);

		init();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// A successful registration is forwarded with Reg's own data intent, so the caller sees
		// the same result as after a direct login.
		if(requestCode == REG && resultCode == LOGIN_SUCCESS){
			setResult(LOGIN_SUCCESS, data);
			finish();
		}
	}
	
	private void init() {
		nightLayout = (LinearLayout) findViewById(R.id.nightLayout);
		nightLayout.getBackground().setAlpha(((MyApplication)getApplication()).getNightStyleAlpha());
		backBt = (ImageButton) findViewById(R.id.backBt);
		backBt.setOnClickListener(this);
		userNameView = (EditText) findViewById(R.id.userNameView);
		passwordView = (EditText) findViewById(R.id.passwordView);
		loginBt = (Button) findViewById(R.id.loginBt);
		regBt = (Button) findViewById(R.id.regBt);
		weiboLoginLayout = (LinearLayout) findViewById(R.id.weiboLoginLayout);
		loginBt.setOnClickListener(this);
		regBt.setOnClickListener(this);
		weiboLoginLayout.setOnClickListener(this);
		
		// Any editor action on the password field starts a login, whatever the actionId.
		passwordView.setOnEditorActionListener(this);
	}
	
	/**
	 * 说明：执行登录操作
	 */
	private void doLogin(){
		if(loading){
			showMsg("正在登录");
			return;
		}
		final String userName = userNameView.getText().toString().trim();
		final String password = passwordView.getText().toString().trim();

		// Checks run in order: an empty trimmed username is reported before the password is looked
		// at, and either failure sends no request.
		if (TextUtils.isEmpty(userName)) {
			showMsg("请输入用户名");
			return;
		}
		if (TextUtils.isEmpty(password)) {
			showMsg("请输入密码");
			return;
		}

		RequestParams params = new RequestParams();
		params.put("dosubmit", "1");
		params.put("username", userName);
		params.put("password", password);
		HttpClient.post("https://apps.epaper.example/user/loginV2", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onStart() {
						super.onStart();
						loading = true;
						showProgressDialog("正在登录，请稍候");
					}

					@Override
					public void onSuccess(String response) {
						if (response != null && response.length() > 0) {
							// parseLogin gives a User on success, a message string when the server
							// refuses, or null when the reply can't be read.
							Object result = JsonParser.parseLogin(response);
							if (result != null) {
								if (result instanceof User) {
									showMsg("登录成功");
									saveUserInfo((User)result);
								}
								else{
									showMsg((String) result);
								}
							} else {
								showMsg("登录失败");
							}
						} else {
							showMsg("登录失败");
						}
					}

					@Override
					public void onFailure(Throwable e, String response) {
						showMsg("登录失败，请重试");
					}

					@Override
					public void onFinish() {
						super.onFinish();
						loading = false;
						closeProgressDialog();
					}
				});
	}

	/**
	 * 说明：保存注册或者登录成功的信息
	 * 
	 * @param user
	 */
	private void saveUserInfo(User user){
		// setLoginInfo is called before the sid is cleared; the cache file is written afterwards,
		// so it holds no sid.
		MyApplication.getInstance().setLoginInfo(user);
		user.setSid(null);
		FileIOUtil.saveObject2File(user, User.CACHE_FILE_PATH);
		
		Intent intent = new Intent();
		intent.putExtra("userName", user.getUserName());
		intent.putExtra("photoUrl", user.getPhotoUrl());
		// The caller receives userName and photoUrl as extras under the LOGIN_SUCCESS result code.
		setResult(LOGIN_SUCCESS, intent);
		finish();
	}

	private void startRegActivity(){
		Intent intent = new Intent(this, Reg.class);
		// Started with REG so that onActivityResult can recognise Reg's result.
		startActivityForResult(intent, REG);
	}
	
	private void weiboLogin(){
		Platform weiboAPI = new SinaWeibo(this);//通过此构造函数得到对象
		// If ShareSDK already holds a valid authorisation with a user id, the stored values are
		// posted directly, and the stored name is sent as both name and screen name.
		if(weiboAPI.isValid()){
			String userId = weiboAPI.getDb().getUserId();
			String userPhotoUrl = weiboAPI.getDb().getUserIcon();
			String name = weiboAPI.getDb().getUserName();
			if(!TextUtils.isEmpty(userId)){
				postWeiboData(userId, name, name, userPhotoUrl);
				return;
			}
		}		
        // Otherwise user info is requested with SSO enabled; the outcome arrives in onComplete,
        // onCancel or onError.
        weiboAPI.setPlatformActionListener(this);
        weiboAPI.SSOSetting(true);
        weiboAPI.showUser(null);
	}
	
	
	/**
	 * 说明：根据sina返回的信息提交数据给服务器，执行登录操作<br>
	 * 
	 * @param userId
	 * @param name
	 * @param nickname
	 * @param photoUrl
	 */
	public void postWeiboData(String userId, String name, String nickname, String photoUrl) {
		// Uses the same guard as doLogin, so a Weibo login can't start while a password login is
		// running, or the other way round.
		if(loading){
			showMsg("正在登录");
			return;
		}
		
		RequestParams params = new RequestParams();
		params.put("dosubmit", "1");
		// The server is told the account source is "sina", and connectid carries the Weibo user
		// id.
		params.put("sitefrom", "sina");
		params.put("connectid", userId);
		params.put("name", name);
		params.put("screen_name", nickname);
		params.put("avatar_large", photoUrl);
		HttpClient.post("http://apps.epaper.example/user/externallogin", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onStart() {
						super.onStart();
						loading = true;
						showProgressDialog("正在登录，请稍候");
					}

					@Override
					public void onSuccess(String response) {
						if (response != null && response.length() > 0) {
							Object result = JsonParser.parseLogin(response);
							if (result != null) {
								if (result instanceof User) {
									showMsg("登录成功");
									saveUserInfo((User)result);
								}
								else{
									showMsg((String) result);
								}
							} else {
								showMsg("登录失败");
							}
						} else {
							showMsg("登录失败");
						}
					}

					@Override
					public void onFailure(Throwable e, String response) {
						showMsg("登录失败，请重试");
					}

					@Override
					public void onFinish() {
						super.onFinish();
						loading = false;
						closeProgressDialog();
					}
				});
	}
	
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		//执行登录
		doLogin();
		// Returning false leaves the editor action's default handling to the system after the
		// login starts.
		return false;
	}

	@Override
	protected void onPause() {
		StatService.onPause(this);
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		StatService.onResume(this);
		super.onResume();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backBt:
			finish();
			break;

		case R.id.loginBt:
			doLogin();
			break;
			
		case R.id.regBt:
			startRegActivity();
			break;
			
		case R.id.weiboLoginLayout:
			weiboLogin();
			break;

		default:
			break;
		}
	}

	@Override
	public void onCancel(Platform arg0, int arg1) {
		showMsg("您取消了登录");
	}

	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
		// Only this action triggers a submission; name, screen_name, avatar_large and idstr are
		// read from the result map as strings.
		if(action == 8){//获取用户信息成功
			final String name = (String) res.get("name");
			final String screenName = (String) res.get("screen_name");
			final String avatar_large = (String) res.get("avatar_large");
			final String userId = (String) res.get("idstr");
			
			//延迟0.2秒后再提交数据
			mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                	postWeiboData(userId, name, screenName, avatar_large);
                }
			}, 200);

		}
	}

	@Override
	public void onError(Platform arg0, int arg1, Throwable arg2) {
		// Any ShareSDK error is shown as a plain login failure, and no request is sent.
		showMsg("登录失败");
	}
}
