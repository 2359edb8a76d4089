/*
 * Shows the details of one fund order. It reads "brokerOrderNo" from the intent, looks up the
 * views, then asynchronously requests that order and renders the parsed RecordItem. The request
 * handler shows a loading dialog on start and closes it on finish. It shows the same failure toast
 * for an HTTP failure, an empty body or a body that does not parse into a record. Views must be
 * found before loadRecord runs, because the success callback writes into them. The back button is
 * the only control, and it finishes the activity.
 */
package com.qualaza.epaper.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.qualaza.epaper.R;
import com.qualaza.epaper.enums.RecordStateType;
import com.qualaza.epaper.enums.TimeType;
import com.qualaza.epaper.object.RecordItem;

import org.json.JSONObject;

import com.loopj.android.http.AsyncHttpResponseHandler;
import unnamed.HttpClient;
import org.apache.http.Header;
import unnamed.JsonParser;
import unnamed.NetworkUtil;
import unnamed.PrefsManager;
import unnamed.ShapeUtil;
import unnamed.CryptoUtil;
import unnamed.ToastUtil;

/**
 * 交易详情页
 *
 */
public class TransactionDetailsActivity extends BaseActivity implements
		View.OnClickListener {
	private View nightLayout;
	private ImageView backButton; // 返回按钮
	private TextView titleView; // 标题
	private TextView purchaseTagView;
	private TextView fundNameView; // 基金名字
	private TextView fundPriceView; // 基金金额
	private TextView tipInfoView; // 提示信息
	private TextView recordStateView; // 订单状态
	private TextView feeView; // 手续费
	private TextView brokerOrderNoView; // 交易订单编号
	private ImageView stateImage; // 状态图片
	private TextView orderCreateOnView; // 创建时间
	private TextView paymentTypeView;// 交易方式
	/**
	 * Stays null when the intent has no such extra. org.json's put drops a key whose value is
	 * null, so the encrypted data would then be an empty object.
	 */
	private String brokerOrderNo; // 交易编号

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_transaction_details);
		Intent intent = getIntent();
		if (intent != null) {
			brokerOrderNo = intent.getStringExtra("brokerOrderNo");
		}
		initViews();
		loadRecord();
	}

	private void initViews() {
		applyStatusBarStyle();
		nightLayout = findViewById(R.id.nightLayout);
		// The night-mode overlay takes its opacity from the app app.
		nightLayout.getBackground().setAlpha(app.getNightStyleColor());
		backButton = (ImageView) findViewById(R.id.top_nav_btn_left);
		titleView = (TextView) findViewById(R.id.top_nav_title);
		purchaseTagView = (TextView) findViewById(R.id.isPurchase);
		fundNameView = (TextView) findViewById(R.id.fund_name);
		fundPriceView = (TextView) findViewById(R.id.fund_price);
		tipInfoView = (TextView) findViewById(R.id.tip_info);
		recordStateView = (TextView) findViewById(R.id.record_state);
		stateImage = (ImageView) findViewById(R.id.state_img);
		feeView = (TextView) findViewById(R.id.fee);
		brokerOrderNoView = (TextView) findViewById(R.id.brokerOrderNo);
		orderCreateOnView = (TextView) findViewById(R.id.order_create_on);
		paymentTypeView = (TextView) findViewById(R.id.payment_type);
		backButton.setOnClickListener(this);
		titleView.setText(getResources().getString(R.string.transaction_details));
	}

	private void loadRecord() {
		// Without a network no request is made; only a toast appears and every detail view keeps
		// its layout default.
		if (NetworkUtil.isNetworkAvailable(this)) {
			RequestParams params = new RequestParams();
			JSONObject json = new JSONObject();
			try {
				json.put("brokerOrderNo", brokerOrderNo);
				// The order JSON and the timestamp string are each encrypted with this context,
				// while sid is sent as stored in preferences.
				params.put("data", CryptoUtil.encrypt(json.toString(), this));
				params.put("ts",
						CryptoUtil.encrypt(String.valueOf(getTimestamp()), this));
				params.put("sid", PrefsManager.getInstance(this)
						.getString("sid"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			HttpClient.request("https://api.fund.example/trade/getFundOrder", params,
					new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode,
								Header[] headers, byte[] content) {
							// The body is decoded with the platform default charset; an empty
							// result is treated as a load failure.
							String result = new String(content);
							if (result != null && !result.isEmpty()) {
								RecordItem record = JsonParser
										.parseRecordItem(result);
								// parseRecordItem returning null is the only parse-failure signal
								// checked here.
								if (record != null) {
									showRecord(record);
								} else {
									showToast("加载失败");
								}
							} else {
								showToast("加载失败");
							}
						}

						@Override
						public void onFailure(int statusCode,
								Header[] headers, byte[] content,
								Throwable error) {
							showToast("加载失败");
						}

						@Override
						public void onStart() {
							super.onStart();
							// The dialog opened here is closed in onFinish, which runs after both
							// success and failure.
							showLoading("正在加载");
						}

						@Override
						public void onFinish() {
							super.onFinish();
							closeProgressDialog();
						}

					});
		} else {
			showToast("网络不可用，请稍后重试");
		}
	}
	
	/**
	 * Renders a fetched order. Several getters are reused for fields their names do not suggest:
	 * sender holds a colour, bankName the tag text, imageUrl the price text, ownerName the fee and
	 * receiver the order number.
	 */
	private void showRecord(RecordItem item){
		fundNameView.setText(item.getTitle());
		int left = purchaseTagView.getPaddingLeft();
		int top = purchaseTagView.getPaddingTop();
		int right = purchaseTagView.getPaddingRight();
		int bottom = purchaseTagView.getPaddingBottom();
		
		// setting the background resets padding, so it is restored afterwards
		GradientDrawable drawable = ShapeUtil.createRoundRect(1, Color.parseColor(item.getSender()), 10);
		purchaseTagView.setBackgroundDrawable(drawable);
		purchaseTagView.setPadding(left, top, right, bottom);
		purchaseTagView.setText(item.getBankName());
		purchaseTagView.setTextColor(Color.parseColor(item.getSender()));
		fundPriceView.setText(item.getImageUrl());
		// state is used as an ordinal into RecordStateType.values(). For example, 0 selects the
		// first constant, and a value outside 0 to values().length − 1 throws. Constants without a
		// case fall to default, which leaves the state image and text as in the layout.
		switch (RecordStateType.values()[item.getState()]) {
		case CancellationOfSuccess:
			stateImage.setImageResource(R.drawable.kill_an_order_success);
			recordStateView.setText(item.getExtra());
			tipInfoView.setText(item.getCardNo());
			break;
		case InConfirmation:
			stateImage.setImageResource(R.drawable.in_confirmation);
			recordStateView.setText(item.getExtra());
			tipInfoView.setText(item.getCardNo());
			break;
		case FailedToConfirm:
			stateImage.setImageResource(R.drawable.fail_record_tip);
			recordStateView.setText(item.getExtra());
			// Failed orders carry no tip, so the tip line is removed from the layout rather than
			// left blank.
			tipInfoView.setVisibility(View.GONE);
			break;
		case ConfirmSuccess:
			stateImage.setImageResource(R.drawable.kill_an_order_success);
			recordStateView.setText(item.getExtra());
			tipInfoView.setText(item.getCardNo());
			break;
		default:
			break;
		}
		feeView.setText(item.getOwnerName());
		brokerOrderNoView.setText(item.getReceiver());
		// createdAt is formatted through ToastUtil.formatTime using the DEFAULT_CHINESE_TWO
		// pattern.
		orderCreateOnView.setText(ToastUtil.formatTime(
				TimeType.DEFAULT_CHINESE_TWO, item.getCreatedAt()));
		paymentTypeView.setText(item.getTradeNo());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_nav_btn_left:
			finish();
			break;
		default:
			break;
		}

	}
}
