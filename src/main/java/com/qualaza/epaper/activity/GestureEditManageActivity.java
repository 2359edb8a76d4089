/*
 * Menu for gesture-password management: it applies the night overlay, sets the title and routes
 * taps. The back arrow closes the screen, and the first entry opens GestureVerifyActivity with
 * rebuild set, so a correctly drawn gesture leads on to GestureEditActivity.
 */
package com.qualaza.epaper.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qualaza.epaper.MyApplication;
import com.qualaza.epaper.R;

public class GestureEditManageActivity extends BaseActivity implements View.OnClickListener {

	/** 顶部标题 */
	private TextView titleText;

	/** 返回键 */
	private ImageView leftButton;

	/** 修改手势密码 */
	private LinearLayout view1Layout;

	private LinearLayout view2Layout;

	/** MyApplication应用对象 */
	private MyApplication app;

	/** 夜间模式背景 */
	private View nightLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gesture_edit_manage);

		// Must be set before initViews, which reads the night-style alpha from it.
		app = MyApplication.getInstance();

		initViews();
		bindListeners();
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		// 夜间模式
		nightLayout = findViewById(R.id.nightLayout);
		// setAlpha takes 0 to 255, taken from the application's night-style value.
		nightLayout.getBackground().setAlpha(app.getNightStyleColor());

		titleText = (TextView) findViewById(R.id.top_nav_title);
		leftButton = (ImageView) findViewById(R.id.top_nav_btn_left);
		titleText.setText(getResources().getString(R.string.setup_gesture_code));

		view1Layout = (LinearLayout) findViewById(R.id.view1);
		view2Layout = (LinearLayout) findViewById(R.id.view2);
	}

	private void bindListeners() {
		leftButton.setOnClickListener(this);
		view1Layout.setOnClickListener(this);
		view2Layout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_nav_btn_left:
			finish();
			break;
		case R.id.view1:
			Intent gestureIntent = new Intent(this, GestureVerifyActivity.class);
			// With rebuild true, the verify screen opens gesture setup after a successful check.
			gestureIntent.putExtra("rebuild", true);
			startActivity(gestureIntent);
			break;

		default:
			break;
		}
	}
}
