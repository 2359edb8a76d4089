/*
 * Shows the result of a fund subscription using a RecordItem passed in the launching intent under
 * "fundrecord". onCreate finds the views before filling them, because showResult writes into the
 * views that initViews looks up. The back button closes the screen. The right title-bar button
 * opens an encrypted holdings-detail web page built from the same record, then closes this screen.
 * The bottom logo opens a partner qualifications page.
 */
package com.qualaza.epaper.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualaza.epaper.R;
import com.qualaza.epaper.object.RecordItem;

import java.net.URLEncoder;

import org.json.JSONObject;

import unnamed.CryptoUtil;

/**
 * 订阅基金结果页
 *
 */
public class SubscribeFundResultActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView subscribeTimeView;
	private TextView subscribeNameView;
	private TextView subscribeAmountView;
	private TextView paymentTypeView;
	private TextView orderNoView;
	private TextView confirmDescView;
	private TextView statusMsgView;
	private ImageView yingmiLogoView;
	/**
	 * Set once in showResult. The regBt branch of onClick reads its recordId, so that button
	 * depends on showResult having run.
	 */
	private RecordItem record;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_fund_subscribe_result);
		initViews();
		// Must follow initViews, since every setText below targets a view looked up there.
		showResult();
	}

	private void showResult() {
		// The launching intent must carry a RecordItem under "fundrecord", because each line below
		// dereferences it without a check.
		record = (RecordItem) getIntent().getSerializableExtra("fundrecord");
		subscribeNameView.setText(record.getTitle());
		subscribeTimeView.setText(record.getSubtitle());
		subscribeAmountView.setText("¥"+record.getAmount()+"0");
		// Views are filled from the record getters written here, which differ from the view names
		// (trade number, fund code, memo, channel). Change a view and its getter together.
		paymentTypeView.setText(record.getTradeNo());
		orderNoView.setText(record.getFundCode());
		confirmDescView.setText(record.getMemo());
		statusMsgView.setText(record.getChannel());

	}

	private void initViews() {
		initTitleBar();
		subscribeTimeView = (TextView) findViewById(R.id.fund_subscribe_time);
		subscribeNameView = (TextView) findViewById(R.id.fund_subscribe_name);
		subscribeAmountView = (TextView) findViewById(R.id.fund_subscribe_amount);
		paymentTypeView = (TextView) findViewById(R.id.fund_subscribe_paymenttype);
		orderNoView = (TextView) findViewById(R.id.fund_subscribe_orderno);
		confirmDescView = (TextView) findViewById(R.id.fund_order_confirm_desc);
		statusMsgView = (TextView) findViewById(R.id.order_status_msg);
		yingmiLogoView = (ImageView) findViewById(R.id.bottom_logo_yingmi);
		// The logo has its own anonymous listener, so its clicks never reach this activity's
		// onClick switch.
		yingmiLogoView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SubscribeFundResultActivity.this,
						AdLink.class);
				intent.putExtra(
						"link",
						"https://app.news.example/epaper/html/partnerQualifications.html");
				startActivity(intent);
			}
		});
	}

	private void initTitleBar() {
		ImageView back = (ImageView) findViewById(R.id.top_nav_btn_left);
		TextView regBt = (TextView) findViewById(R.id.regBt);
		TextView title = (TextView) findViewById(R.id.top_nav_title);
		regBt.setText(getString(R.string.top_bar_title_holddetails));
		title.setText(getString(R.string.top_bar_title_subscribe_result));

		// Both title-bar views share the activity's onClick, which tells them apart by view id.
		back.setOnClickListener(this);
		regBt.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_nav_btn_left:
			finish();

			break;
		case R.id.regBt:
			Intent intent = new Intent(this, WebLinkFund.class);
			JSONObject json = new JSONObject();
			try {
				// The record id goes under "fundCode". The JSON is encrypted, then URL-encoded as
				// UTF-8, so it can travel as the single data query parameter.
				json.put("fundCode", record.recordId);
				intent.putExtra("link", "https://m.news.example/fund/tradeInfo?data="
						+URLEncoder.encode(CryptoUtil.encrypt(json.toString(), this), "utf-8"));
				intent.putExtra("title",  "持有详情");
				intent.putExtra("share_gone", true);
				startActivity(intent);
				// Finishing after the launch means Back from the detail page does not return to
				// this result screen.
				finish();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		default:
			break;
		}

	}

}
