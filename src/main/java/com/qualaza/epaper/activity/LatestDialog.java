/*
 * Shows a dialog-style screen announcing the newest issue, named by the "newsDate" extra. "Read
 * now" broadcasts the read-now action, taken from a string resource, with the same date and then
 * closes. "No thanks" simply closes.
 */
package com.qualaza.epaper.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qualaza.epaper.R;
import com.qualaza.epaper.util.MyApplication;

/**
 * 说明：有最新一期时的提醒对话框
 */
public class LatestDialog extends Activity implements View.OnClickListener{

	/**
	 * Stays null when the activity is started without extras; readNow then broadcasts a null date.
	 */
	private String newsDate;//显示最新是哪一期
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.latest_dialog);
		
		LinearLayout nightLayout = (LinearLayout) findViewById(R.id.nightLayout);
		// Applies the application's night-style alpha to the background.
		nightLayout.getBackground().setAlpha(((MyApplication) getApplication()).getNightStyleAlpha());
		
		TextView latestTextView = (TextView) findViewById(R.id.latestTextView);
		Button readnowBt = (Button) findViewById(R.id.readnowBt);
		Button nothanksBt = (Button) findViewById(R.id.nothanksBt);
		readnowBt.setOnClickListener(this);
		nothanksBt.setOnClickListener(this);
		
		Bundle bundle = getIntent().getExtras();
		if(bundle != null){
			this.newsDate = bundle.getString("newsDate");
			latestTextView.setText("最新一期（" + this.newsDate + "）已经推出");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.readnowBt:
			readNow();
			break;

		case R.id.nothanksBt:
			finish();
			break;
			
		default:
			break;
		}
	}
	
	/**
	 * 说明：马上阅读
	 */
	private void readNow(){
		Intent intent = new Intent();
		intent.setAction(getString(R.string.read_now_action));
		intent.putExtra("newsDate", newsDate);
		// The dialog opens nothing itself; acting on the issue is left to receivers registered for
		// this action.
		sendBroadcast(intent);
		finish();
	}
}
