/*
 * Subscription screen for one fund, received through the intent. onCreate first reads the fund,
 * then starts a fee-estimate request, then binds the views; the estimate callback writes to views
 * that initViews assigns, so it depends on the response arriving after onCreate returns. The
 * estimate sets a discount factor and a minimum amount, which updateFeeText and validateAndSubmit
 * then use on every edit and on submit. Pressing submit validates the amount and opens the
 * password dialog. The dialog's listener, registered in initViews, sends the encrypted buy request
 * and opens the result screen on success.
 */
package com.qualaza.epaper.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.qualaza.epaper.R;
import com.qualaza.epaper.object.Fund;
import com.qualaza.epaper.object.RecordItem;
import com.qualaza.epaper.object.SubscribeRate;
import com.zhy.http.okhttp.callback.StringCallback;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import unnamed.CryptoUtil;
import okhttp3.Call;
import unnamed.HttpHelper;
import unnamed.JsonParser;
import unnamed.LiveUrlBuilder;
import unnamed.PasswordDialog;
import unnamed.PrefsManager;
import okhttp3.Request;

/**
 * 申购界面
 */
public class SubscribeFundActivity extends BaseActivity implements View.OnClickListener {

	// 基金信息
	private Fund fund;

	/**
	 * Disabled while the buy request runs and enabled again in onAfter, so the order cannot be
	 * submitted twice.
	 */
	private Button submitButton;

	private TextView fundNameView;

	private TextView rateView;

	private TextView paymentTypeView;

	private TextView buyTypeView;

	private EditText amountEdit;

	// 费率折扣系数
	private float rateRatio = 1.0f;
	//最低购买金额
	private float minAmount =0.0f;

	/**
	 * Shown whenever the amount field is empty or starts with "."; the fee estimate replaces it
	 * with the coloured default rate.
	 */
	private CharSequence defaultRateText = "申购费率:";

	// Entries marked recommended only because of a large amount.
	private final ArrayList<SubscribeRate> largeAmountRates = new ArrayList<SubscribeRate>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_fund_subscribe);
		// The fund has to be read before loadFeeEstimate, which reads the fund code and the fund's
		// rate list.
		loadFund();
		loadFeeEstimate();
		initViews();
	}

	/**
	 * 加载需要申购的基金数据
	 */
	private void loadFund() {
		fund = (Fund) getIntent().getSerializableExtra("fund");
	}

	private void initViews() {
		setTopBar(Integer.valueOf(R.string.top_bar_title_subscribe), false, -1, -1, -1, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		}, null);

		setupRootView();
		submitButton = (Button) findViewById(R.id.btn_subscribe);
		submitButton.setOnClickListener(this);
		// Entering a password in the dialog is the only path to commitSubscribe; confirmPayment
		// opens that dialog after validation.
		PasswordDialog.getInstance(SubscribeFundActivity.this).setOnPasswordListener(new PasswordDialog.OnPasswordListener() {

			@Override
			public void onPasswordEntered(Dialog dialog, String password) {
				commitSubscribe(password);
				dialog.dismiss();
			}
		});

		buyTypeView = (TextView) findViewById(R.id.buy_type);
		if (null != fund.buyType) {
			buyTypeView.setText(fund.buyType + ":");
		}
		fundNameView = (TextView) findViewById(R.id.fund_name);
		fundNameView.setText(fund.getNetValue());

		amountEdit = (EditText) findViewById(R.id.subscribe_amount);
		rateView = (TextView) findViewById(R.id.subscribe_rate);
		paymentTypeView=(TextView) findViewById(R.id.payment_type);
		// The first payment entry is assumed to be the user's payment method here and in both
		// requests.
		if( app.getUserInfo()!=null){
			paymentTypeView.setText(String.format(getString(R.string.fund_subscrible_paymenttype), app.getUserInfo().getPaymentInfoList().get(0).getMaskedLabel()));
		}

		amountEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The fee line is recalculated after every edit of the amount.
				updateFeeText(s.toString());
			}
		});

	}
	private void commitSubscribe(String password){


		Map<String, String> params = new HashMap<String, String>();
		JSONObject data = new JSONObject();

		try {
			// The trade amount is sent exactly as typed, and the request uses the same encrypted
			// data, timestamp and sid layout as loadFeeEstimate.
			data.put("fundCode", fund.getCompany());
			data.put("tradeAmount", amountEdit.getText().toString());
			data.put("paymentMethodId", app.getUserInfo().getPaymentInfoList().get(0).getPayerName());
			data.put("password", password);

			params.put("data", CryptoUtil.encrypt(data.toString(), SubscribeFundActivity.this));
			params.put("ts", CryptoUtil.encrypt(getTimestamp() + "", SubscribeFundActivity.this));
			params.put("sid", PrefsManager.getInstance(this).getString("sid"));

		} catch (Exception e) {
			e.printStackTrace();
		}

		HttpHelper.request("https://fundapi.example/trade/buyFund", "commitsubscribe", params,
				new StringCallback() {

					@Override
					public void onResponse(String response, int id) {
						handleResponse(response, id);

					}

					// The amount field and the button stay locked until onAfter runs, which
					// happens after a response and after an error.
					@Override
					public void onBefore(Request request, int id) {
						amountEdit.setEnabled(false);
						submitButton.setEnabled(false);
						showLoading(R.string.msg_loading_data, false, 5, null);

					}

					@Override
					public void onError(Call request, Exception e, int id) {
						// The dialog asks the user to check the trade records, since a network
						// failure does not show whether the order was placed.
						showMessageDialog((Object)"下单失败",(Object)"网络异常，请在交易记录中确认是否下单成功");

					}

					@Override
					public void onAfter(int id) {
						amountEdit.setEnabled(true);
						submitButton.setEnabled(true);
						closeProgressDialog();
					}

					public void handleResponse(String response, int id) {

						// A parsed record means success: it is completed with display fields, a
						// refresh broadcast is sent for record lists, the result screen opens and
						// this screen closes.
						RecordItem item =JsonParser.parseRecordItem(response);
						if(item!=null){
							item.recordId=fund.getCompany();
							item.setTitle(fund.getNetValue());
							item.setTradeNo(app.getUserInfo().getPaymentInfoList().get(0).getMaskedLabel());
							item.setAmount(Float.parseFloat(amountEdit.getText().toString()));
							Intent intent =new Intent(SubscribeFundActivity.this,SubscribeFundResultActivity.class);
							intent.putExtra("fundrecord", item);
							Intent infoIntent = new Intent(
									"com.21sq.epaper.fund_record_refresh");
							sendBroadcast(infoIntent);
							startActivity(intent);
							finish();
						}else{
							// On failure the server's error_msg is shown; if the body cannot be
							// parsed as a result map, nothing is shown.
							HashMap<String,Object> codeMap=JsonParser.parseResult(response);
							if( codeMap!=null){
								showMessageDialog((Object)"下单失败",(Object) codeMap.get("error_msg").toString());
							}
						}




					}

				});


	}
	/**
	 * Three fee formats exist: the plain rate and fee when there is no discount and the rate is
	 * not recommended; a fixed yuan fee for large or recommended amounts; and otherwise the
	 * discounted rate next to the struck-through full rate, with the saving.
	 */
	private void updateFeeText(String value) {

		// An empty value or one starting with "." is not parsed and shows the default text; a
		// value with a trailing dot, such as "12.", still parses.
		if (LiveUrlBuilder.isEmpty(value) || value.startsWith(".")) {
			rateView.setText(defaultRateText);
		} else {
			float price = Float.parseFloat(value);
			SubscribeRate rate = findRate(price);
			if (rate != null) {
				// The matched rate is given the current discount factor before any branch reads
				// getMaxAmount.
				rate.setMaxAmount(rateRatio);
				if (rateRatio==1.0f&&!rate.isRecommended()) {
					// The span starts at 5, just after the five-character prefix; for example,
					// 10000 at a bonus rate of 1.5 reads "1.50%" and a fee of 10000 × 1.5 / 100 =
					// 150.00元.
					StringBuilder sb = new StringBuilder();
					sb.append("申购费率: ");
					sb.append(new DecimalFormat("0.00").format(rate.getBonusRate()) + "%");
					sb.append("  " + ",  " + new DecimalFormat("0.00").format(price * rate.getBonusRate() / 100f) + "元");
					SpannableString spans = new SpannableString(sb.toString());
					spans.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.orange)),
							5,sb.toString().length(),
							SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
					rateView.setText(spans);

				} else if (price>=10000000f||rate.isRecommended()) {// 大额或推荐基金
					StringBuilder sb = new StringBuilder();
					sb.append("申购费率:");
					sb.append(" ");
					// For amounts of 10,000,000 or more, findRate has set the base rate to 1000,
					// so the line shows a flat "1000.00元".
					sb.append(new DecimalFormat("0.00").format(rate.getBaseRate()));
					sb.append("元");
					SpannableString spans = new SpannableString(sb.toString());
					spans.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.orange)),
							5,sb.toString().length(),
							SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
					rateView.setText(spans);
				} else {
					StringBuilder sb = new StringBuilder();
					sb.append("申购费率:");
					sb.append(" ");
					sb.append(new DecimalFormat("0.00").format(rate.getBonusRate()*rate.getMaxAmount()) + "%");
					sb.append("   " +rate.getBonusRate() + "%");
					sb.append("" + " , " + new DecimalFormat("0.00").format((rate.getBonusRate() * price * rateRatio) / 100f) + "元");
					sb.append(" , 省了: ");
					// The saving is price × bonus/100 × (1 − factor); for example, 10000 at 1.5%
					// with a factor of 0.4 saves 90.00元.
					sb.append(new DecimalFormat("0.00").format(price*(rate.getBonusRate()/100f)*(1.0f-rate.getMaxAmount())) + "元");
					SpannableString spans = new SpannableString(sb.toString());
					// The span offsets are fixed: 5–11 covers the space and the discounted rate,
					// and 13–19 strikes the full rate, so they line up when the discounted rate
					// formats to five characters such as "0.60%".
					spans.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.orange)),
							5,11,SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
					spans.setSpan(new StrikethroughSpan(),13,19,SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
					spans.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.orange)),
							19,sb.toString().length(),
							SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
					rateView.setText(spans);
				}
			}
		}
	}

	/**
	 * 根据金额区间选择
	 */
	private SubscribeRate findRate(float price) {
		ArrayList<SubscribeRate> rateList = fund.getSellRates();
		if (rateList != null) {
			for (int i = 0; i < rateList.size(); i++) {
				// Each range is half-open, lower bound included and upper bound excluded, and the
				// first matching entry in the list is used; an amount outside every range returns
				// null and leaves the fee text unchanged.
				if (rateList.get(i).getMinDays() <= price && price < rateList.get(i).getMaxDays()) {
					SubscribeRate rate = rateList.get(i);
					// Only entries that were not already recommended are recorded in
					// largeAmountRates, so when the amount later drops below the threshold, only
					// those entries lose the recommended flag.
					if (price>=10000000f){
						if (!rate.isRecommended()) {
							largeAmountRates.add(rate);
						}
						rate.setRecommended(true);
						rate.setBaseRate(1000);
					} else if (largeAmountRates.remove(rate)) {
						rate.setRecommended(false);
					}
					return rate;
				}
			}
		}
		return null;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_subscribe:
				validateAndSubmit();
				break;

			default:
				break;
		}
	}

	private void validateAndSubmit() {

		if (LiveUrlBuilder.isEmpty(amountEdit.getText().toString())) {
			showToast("请输入申购金额");
			return;
		}
		// Amounts such as ".5" and "5." are rejected here, before the fields are parsed.
		if (amountEdit.getText().toString().startsWith(".")||amountEdit.getText().toString().endsWith(".")) {
			showToast("请输入正确的申购金额");
			return;
		}
		// A leading zero is accepted only with a decimal point: "0.5" passes, while "05" and "0"
		// are rejected.
		if (amountEdit.getText().toString().startsWith("0")
				&& !amountEdit.getText().toString().contains(".")) {
			showToast("请输入正确的申购金额");
			return;
		}
		// The minimum applies only after the estimate has set a positive value; before that, any
		// amount that passes the format checks goes through.
		if(minAmount>0f&& Float.parseFloat(amountEdit.getText().toString())<minAmount){
			showToast("最低购买金额"+minAmount+"元");
			return;
		}


		confirmPayment();
	}

	private void confirmPayment() {
		String content = "";
		// Whole amounts gain ".00" in the confirmation, so "500" shows as "支付：500.00 元".
		if (amountEdit.getText().toString().contains(".")) {
			content = "支付：" + amountEdit.getText().toString() + "元";
		} else {
			content = "支付：" + amountEdit.getText().toString() + ".00 元";
		}

		PasswordDialog.getInstance(this).show(false, content);
	}
	/**
	 * Requests a fee estimate for a sample amount of 1000; the response supplies the discount
	 * factor and the minimum amount.
	 */
	public void loadFeeEstimate(){

		Map<String, String> params = new HashMap<String, String>();
		JSONObject data = new JSONObject();

		try {
			data.put("fundCode", fund.getCompany());
			data.put("tradeAmount", 1000);
			data.put("paymentType", app.getUserInfo().getPaymentInfoList().get(0).getBindTime());

			params.put("data", CryptoUtil.encrypt(data.toString(), SubscribeFundActivity.this));
			params.put("ts", CryptoUtil.encrypt(getTimestamp() + "", SubscribeFundActivity.this));
			params.put("sid", PrefsManager.getInstance(this).getString("sid"));

		} catch (Exception e) {
			e.printStackTrace();
		}

		HttpHelper.request("https://fundapi.example/trade/estimateBuyFundFee", "getRatefee", params,
				new StringCallback() {

					@Override
					public void onResponse(String response, int id) {
						handleResponse(response, id);

					}

					// On error the defaults stay in place: a factor of 1.0 and no minimum.
					@Override
					public void onError(Call request, Exception e, int id) {

					}

					public void handleResponse(String response, int id) {
						SubscribeRate rate = JsonParser.parseSubscribeRate(response);
						ArrayList<SubscribeRate> rateList = null;
						rateList = fund.getSellRates();
						if (rate != null) {
							// The factor is read from getMaxAmount and the minimum from
							// getAnnualRate of the parsed estimate.
							rateRatio = rate.getMaxAmount();
							minAmount = rate.getAnnualRate();
							if(minAmount>0f){
								amountEdit.setHint("最低购买金额"+minAmount+"元");
							}
							if (rateList != null && rateList.size() > 0) {
								// The default rate is the first entry's bonus rate times the
								// factor; for example, 1.5 with a factor of 0.4 shows about 0.6%,
								// and the same text is kept for an empty amount.
								rateView.setText(Html.fromHtml("申购费率: <font color='#f2992e'>"
										+ rateList.get(0).getBonusRate() * rateRatio + "%</font>"));
								defaultRateText = Html.fromHtml("申购费率: <font color='#f2992e'>"
										+ rateList.get(0).getBonusRate() * rateRatio + "%</font>");
							}


						} else {
							// Without a parsed estimate, the first entry's undiscounted bonus rate
							// becomes the default text.
							if(rateList!=null&& rateList.size()>0){
								rateView.setText(Html.fromHtml("申购费率: <font color='#f2992e'>"
										+ rateList.get(0).getBonusRate() + "%</font>"));
								defaultRateText=Html.fromHtml("申购费率: <font color='#f2992e'>"
										+ rateList.get(0).getBonusRate() + "%</font>");
							}
						}
					}
				});
	}
}
