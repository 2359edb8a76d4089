/*
 * Sends a user who is not logged in to the Login screen each time a subclass resumes.
 */
package com.qualaza.epaper.activity;

import android.content.Intent;

import com.qualaza.epaper.util.MyApplication;

/**
 * 需要登录的Activity的基类，未登录时跳转到登录页面
 */
public class BaseUserActivity extends BaseActivity {
	@Override
	protected void onResume() {
		super.onResume();
		if (!MyApplication.getInstance().isLogin()){
			showMsg("请您先登录");
			Intent intent = new Intent(BaseUserActivity.this,Login.class);
			startActivity(intent);
			// Finishing keeps the back key from returning here without a login.
			finish();
		}
	}
}
