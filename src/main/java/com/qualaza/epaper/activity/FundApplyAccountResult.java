/*
 * Shows the fund account-opening result screen: it builds the top bar, runs loadResultData on a
 * background thread, and offers a risk-level button that opens the survey page in WebLinkFund and
 * closes this screen.
 */
package com.qualaza.epaper.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.qualaza.epaper.R;

/**
 * 基金开户结果界面
 */
public class FundApplyAccountResult extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_fund_apply_account_result);
		initViews();
		// loadResultData runs off the main thread, so it must not touch views directly.
		new Thread(new Runnable() {

			@Override
			public void run() {
				loadResultData();
			}
		}).start();

	}

	private void initViews() {
		setTopBar(R.string.top_bar_title_fundaccountapply, false, -1, -1, -1, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		}, null);

		Button button = (Button) findViewById(R.id.btnRiskLevel);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FundApplyAccountResult.this, WebLinkFund.class);
				intent.putExtra("link", "https://fundapi.example/fundweb/beginSurvey");
				intent.putExtra("title", "风险测试");
				intent.putExtra("share_gone", true);
				startActivity(intent);
				// Finishing here means backing out of the survey page does not return to this
				// result screen.
				finish();
			}
		});
	}
}
