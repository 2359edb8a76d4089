/*
 * Lets the signed-in user edit their profile fields and send them to the server. onCreate takes
 * the cached User from the application and the industry list from resources. It then runs init to
 * look up the views and displayData to fill them. Tapping done runs updateUserInfo, which posts
 * the trimmed field values with the user's sid. Only when the reply has status "1" does
 * saveUserInfo write the values into the User, cache it to file and hand it to the application.
 * The industry row opens a single-choice dialog, and the current choice is kept in checkedItem.
 */
package com.qualaza.epaper.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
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
import com.qualaza.epaper.util.JsonUtil;
import com.qualaza.epaper.util.MyApplication;

import java.util.Map;

/**
 * 说明：编辑用户信息
 */
public class EditUserInfo extends BaseUserActivity implements View.OnClickListener{

	private ImageButton backBt;
	private LinearLayout nightLayout;
	private User user;
	
	private EditText trueNameView;
	private EditText mobileView;
	private EditText ageView;
	private EditText companyView;
	private EditText positionView;
	private TextView industryView;
	private LinearLayout industryLayout;
	private TextView doneBt;
	
	/**
	 * Set in the request's onStart and cleared in onFinish; updateUserInfo does nothing while it
	 * is true, so repeated taps on done never send overlapping submissions.
	 */
	private boolean loading;
	/**
	 * Index into industrys of the last chosen industry; -1 means nothing chosen yet. It survives
	 * between openings of the picker.
	 */
	private int checkedItem = -1;
	private AlertDialog industrysDialog;
	/**
	 * Static, and reassigned from the resource array on every onCreate; the picker uses it both as
	 * the dialog items and to turn the chosen index back into text.
	 */
	public static String[] industrys;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_user_info);
		
		user = MyApplication.getInstance().getUserInfo();
		
		industrys = getResources().getStringArray(R.array.industrys);
		
		// init must run before displayData, because displayData writes into the views that init
		// looks up.
		init();
		displayData();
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
	
	/**
	 * 说明：显示数据
	 */
	private void displayData(){
		if(user != null){
			trueNameView.setText(user.getTrueName());
			mobileView.setText(user.getPhone());
			// An age of 0 or less shows as an empty box rather than "0"; saveUserInfo turns an
			// empty box back into 0, so the two stay consistent.
			if(user.getAge() > 0){
				ageView.setText(user.getAge() + "");
			}else{
				ageView.setText("");
			}
			companyView.setText(user.getCompany());
			positionView.setText(user.getPosition());
			industryView.setText(user.getIndustry());
		}
	}
	
	/**
	 * 说明：提交数据
	 */
	private void updateUserInfo(){
		if(!loading){
			final String trueName = trueNameView.getText().toString().trim();
			final String mobile = mobileView.getText().toString().trim();
			final String age = ageView.getText().toString().trim();
			final String company = companyView.getText().toString().trim();
			final String position = positionView.getText().toString().trim();
			final String industry = industryView.getText().toString().trim();
			
			// An empty age passes and is sent as an empty string. For example "200" is rejected
			// with a message and no request is made, while "150" is accepted.
			if(!TextUtils.isEmpty(age) && Integer.parseInt(age) > 150){
				showMsg("您所填写的年龄不在正常范围内");
				return;
			}
			
			RequestParams params = new RequestParams();
			params.put("dosubmit", "1");
			params.put("sid", user.getSid());
			params.put("phone", mobile);
			params.put("truename", trueName);
			params.put("age", age);
			params.put("company", company);
			params.put("position", position);
			params.put("industry", industry);

			// onStart sets loading and shows progress; onFinish runs after either success or
			// failure and clears both.
			HttpClient.post("http://apps.epaper.example/user/detail", params, new AsyncHttpResponseHandler(){

				@Override
				public void onStart() {
					super.onStart();
					loading = true;
					showProgressDialog("正在提交数据，请稍候");
				}

				@Override
				public void onSuccess(String response) {
					if(response != null && response.length() > 0){
						// The parsed map is expected to hold "status", and on rejection a "msg"
						// that is shown to the user as it is.
						Map<String, String> result = JsonUtil.getRegResult(response);
						if(result != null){
							if(result.get("status").equals("1")){
								showMsg("操作成功");
								// The local User changes only after the server accepted, so a
								// rejected submit leaves the cached profile unchanged before the
								// screen closes.
								saveUserInfo(trueName, mobile, age, company,  position, industry);
								finish();
							}
							else{
								showMsg(result.get("msg"));
							}
						}else{
							showMsg("操作失败");
						}
					}else{
						showMsg("操作失败");
					}
				}

				@Override
				public void onFailure(Throwable e, String response) {
					showMsg("操作失败，请重试");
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
	
	/**
	 * 说明：保存修改后的用户信息
	 */
	private void saveUserInfo(String trueName, String mobile,
			String age, String company, String position, String industry){
		if(user != null){
			// A blank age is stored as 0, which displayData will show as an empty field again.
			int i = TextUtils.isEmpty(age) ? 0 : Integer.parseInt(age); 
			user.setTrueName(trueName);
			user.setPhone(mobile);
			user.setAge(i);
			user.setCompany(company);
			user.setPosition(position);
			user.setIndustry(industry);
			// The sid is cleared before the object is written, so the cache file holds no sid.
			user.setSid(null);
			
			FileIOUtil.saveObject2File(user, User.CACHE_FILE_PATH);
			
			MyApplication.getInstance().updateUserInfo(user);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backBt:
			finish();
			break;

		case R.id.doneBt:
			updateUserInfo();
			break;
			
		case R.id.industryLayout:
			showIndustryPicker();
			break;
			
		default:
			break;
		}
	}
	
	private void init(){
		nightLayout = (LinearLayout) findViewById(R.id.nightLayout);
		// Night mode dims the screen by setting the background alpha to the application's
		// night-style value.
		nightLayout.getBackground().setAlpha(((MyApplication) getApplication()).getNightStyleAlpha());
		backBt = (ImageButton) findViewById(R.id.backBt);
		backBt.setOnClickListener(this);
		trueNameView = (EditText) findViewById(R.id.trueNameView);
		mobileView = (EditText) findViewById(R.id.mobileView);
		ageView = (EditText) findViewById(R.id.ageView);
		companyView = (EditText) findViewById(R.id.companyView);
		positionView = (EditText) findViewById(R.id.positionView);
		industryView = (TextView) findViewById(R.id.industryView);
		industryLayout = (LinearLayout) findViewById(R.id.industryLayout);
		industryLayout.setOnClickListener(this);
		doneBt = (TextView) findViewById(R.id.doneBt);
		doneBt.setOnClickListener(this);
	}
	
	/**
	 * 说明：显示行业选择对话框
	 */
	private void showIndustryPicker(){
		//根据已有的值，获取checkedItem
		String industry = industryView.getText().toString().trim();
		// Matches the current industry text to an index. If nothing matches, checkedItem keeps its
		// earlier value, for example -1 on the first opening.
		if(industrys != null && industrys.length > 0 && !TextUtils.isEmpty(industry)){
			for (int i = 0, len = industrys.length; i < len; i++) { 
				if(industry.equals(industrys[i])){
					checkedItem = i;
					break;
				}
			}
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("选择行业");
		// A tap on an item only records its index; the text field changes only when the positive
		// button is pressed.
		builder.setSingleChoiceItems(industrys, checkedItem, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				checkedItem = which;
			}
		});
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				//未选择任何行业时不更新
				if(checkedItem >= 0){
					// Cancel or dismiss leaves industryView untouched, although checkedItem may
					// already hold a different tapped index.
					industryView.setText(industrys[checkedItem]);
				}
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		industrysDialog = builder.create();
		industrysDialog.show();
	}
}
