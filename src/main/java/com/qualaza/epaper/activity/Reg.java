/*
 * Registers a new account. doReg checks the trimmed form fields in a fixed order and shows the
 * message for the first check that fails. When all pass, it posts the name, email and password to
 * the registration endpoint. JsonParser.parseLogin turns the response into either a User, on
 * success, or a String, which is shown as the server's message. On success saveUserInfo makes the
 * user the current login, writes it to the user cache file and returns REG_SUCCESS with the name
 * and photo URL to the caller. The loading flag, set in onStart and cleared in onFinish, blocks a
 * second submit while a request is in flight.
 */
package com.qualaza.epaper.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.qualaza.epaper.R;
import com.qualaza.epaper.object.User;
import unnamed.HttpClient;
import com.qualaza.epaper.util.FileIOUtil;
import unnamed.JsonParser;
import com.qualaza.epaper.util.MyApplication;
import com.qualaza.epaper.util.PublicFunction;

/**
 * 用户注册类
 * 
 * <p>
 * 具有邮箱有效性、用户名有效性、两次密码是否一致的检测。
 */
public class Reg extends BaseActivity implements TextView.OnEditorActionListener, View.OnClickListener  {

	// 控件
	private ImageButton backBt;
	private EditText userNameView;
	private EditText emailView;
	private EditText passwordView;
	private EditText password1View;
	private Button submitBt;
	/** 正在提交数据 */
	private boolean loading = false;
	/** 注册成功 */
	public static final int REG_SUCCESS = 1;
	/** 黑色透明遮罩层 */
	private LinearLayout nightLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.reg);
		
		init();
	}

	/**
	 * 初始化控件
	 */
	private void init() {
		nightLayout = (LinearLayout) findViewById(R.id.nightLayout);
		nightLayout.getBackground().setAlpha(
				((MyApplication) getApplication()).getNightStyleAlpha());
		backBt = (ImageButton) findViewById(R.id.backBt);
		backBt.setOnClickListener(this);

		userNameView = (EditText) findViewById(R.id.userNameView);
		emailView = (EditText) findViewById(R.id.emailView);
		passwordView = (EditText) findViewById(R.id.passwordView);

		password1View = (EditText) findViewById(R.id.password1View);
		// An editor action on the confirm-password field submits the form, the same as the submit
		// button.
		password1View.setOnEditorActionListener(this);

		submitBt = (Button) findViewById(R.id.submitBt);
		submitBt.setOnClickListener(this);
	}

	/**
	 * 提交注册信息
	 */
	private void doReg() {
		if (loading) {
			showMsg("数据提交中");
		} else {
			// 获取输入框内容
			String userName = userNameView.getText().toString().trim();
			String email = emailView.getText().toString().trim();
			String password = passwordView.getText().toString().trim();
			String password1 = password1View.getText().toString().trim();

			if (TextUtils.isEmpty(userName)) {
				showMsg("请输入用户名");
			} else if (TextUtils.isEmpty(email)) {
				showMsg("请输入电子邮箱");
			} else if (!PublicFunction.isEmail(email)) {
				showMsg("电子邮箱格式不正确");
			} else if (TextUtils.isEmpty(password)) {
				showMsg("请输入密码");
			} else if (TextUtils.isEmpty(password1)) {
				showMsg("请再输入一次密码");
			} else if (password.length() < 6 || password.length() > 20) {
				showMsg("密码长度必须是6至20位");
			} else if (!password.equals(password1)) {
				showMsg("两次输入的密码不同");
			} else {
				// Only the first password is sent; the confirmation is used only for the local
				// equality check.
				RequestParams params = new RequestParams();
				params.put("dosubmit", "1");
				params.put("username", userName);
				params.put("email", email);
				params.put("password", password);
				
				HttpClient.post("https://apps.epaper.example/user/registerV2", params,
						new AsyncHttpResponseHandler() {

							@Override
							public void onStart() {
								super.onStart();

								loading = true;
								showProgressDialog("正在提交数据，请稍候");
							}

							@Override
							public void onSuccess(String jsonStr) {
								if (jsonStr != null && jsonStr.length() > 0) {
									// A null result is treated as a plain failure; any non-User
									// result is cast to String and shown as the message.
									Object obj = JsonParser.parseLogin(jsonStr);
									if (obj != null) {
										if (obj instanceof User) {
											showMsg("注册成功");
											saveUserInfo((User) obj);
										} else {
											showMsg((String) obj);
										}
									} else {
										showMsg("注册失败");
									}
								} else {
									showMsg("注册失败");
								}
							}

							@Override
							public void onFailure(Throwable error, String content) {
								showMsg("注册失败，请重试");
							}

							@Override
							public void onFinish() {
								super.onFinish();

								loading = false;
								closeProgressDialog();
							}
						});

			}
		}
	}

	/**
	 * 保存注册用户信息
	 */
	private void saveUserInfo(User user) {
		MyApplication.getInstance().setLoginInfo(user);
		// The session id is cleared after the user is handed to setLoginInfo and before it is
		// written to User.CACHE_FILE_PATH.
		user.setSid(null);
		FileIOUtil.saveObject2File(user, User.CACHE_FILE_PATH);
		
		Intent intent = new Intent();
		intent.putExtra("userName", user.getUserName());
		intent.putExtra("photoUrl", user.getPhotoUrl());
		setResult(REG_SUCCESS, intent);
		finish();
	}

	@Override
	public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
		doReg();
		// Returning false leaves the default handling of the editor action in place after the
		// submit attempt.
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
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.backBt:
			this.finish();
			break;
		case R.id.submitBt:
			doReg();
			break;
		}
	}
}
