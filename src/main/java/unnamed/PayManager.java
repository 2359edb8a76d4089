/*
 * Singleton that runs one WeChat pay flow. It checks that the client is installed, posts an order
 * request with encrypted user auth to the server, then hands the returned payment info to the
 * IWXAPI. Both success and failure are reported only through toasts; the caller gets no result.
 */
package unnamed;

import android.content.Context;

import com.qualaza.epaper.enums.PayType;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zhy.http.okhttp.callback.StringCallback;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

/**
 * 微信支付：向服务器下单，再把支付请求交给微信客户端；没有安装微信时不支付
 */
public class PayManager {

	private static final String PAY_URL = "https://api.epaper.example/reward/AppWechatPay";

	private static PayManager instance;

	private Context context;

	private IWXAPI wxApi;

	private PayManager(Context context) {
		this.context = context;
		wxApi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");
	}

	public static synchronized PayManager getInstance(Context context) {
		Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		// Replaced when the application context differs; the old IWXAPI is simply no longer
		// referenced.
		if (instance == null || instance.context != appContext) {
			instance = new PayManager(appContext);
		}
		return instance;
	}

	/**
	 * 是否安装了微信客户端
	 */
	public boolean isWechatInstalled(Context context) {
		return wxApi.isWXAppInstalled();
	}

	/**
	 * 支付：pid为要购买的内容，price为金额（元）
	 */
	public void pay(String pid, float price, PayType payType) {
		if (!isWechatInstalled(context)) {
			ToastUtil.show(context, "请先安装微信");
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		try {
			JSONObject userauth = new JSONObject();
			// Device time corrected by the stored key_time_diff offset, converted to seconds; for
			// example, 10,000 ms plus a 2,000 ms difference gives 12.
			userauth.put("ts", (System.currentTimeMillis() + PrefsManager.getInstance(context).getLong("key_time_diff")) / 1000);
			userauth.put("sid", PrefsManager.getInstance(context).getString("sid"));
			params.put("pid", pid);
			params.put("price", String.valueOf(price));
			params.put("type", payType.name());
			params.put("device", "1");
			// The whole auth object is encrypted with CryptoUtil before it is sent.
			params.put("userauth", CryptoUtil.encrypt(userauth.toString(), context));
			params.put("version", ToastUtil.getVersionName(context));
		} catch (Exception e) {
			// A failure here is only logged; the post below still runs with the entries added so
			// far.
			e.printStackTrace();
		}
		HttpHelper.post(PAY_URL, "pay", params, new StringCallback() {
			@Override
			public void onError(Call call, Exception e, int id) {
				ToastUtil.show(context, "支付失败");
			}

			@Override
			public void onResponse(String response, int id) {
				try {
					JSONObject obj = new JSONObject(response);
					// A status of 0 means the server refused, and its msg is shown. Any other
					// response, including one with no status field, is treated as payment info.
					if (obj.has("status") && obj.optInt("status") == 0) {
						ToastUtil.show(context, obj.optString("msg"));
					} else {
						// JsonParser builds the request for the WeChat client from the response. A
						// parse failure falls into the catch below.
						wxApi.sendReq(JsonParser.parsePayInfo(obj));
					}
				} catch (Exception e) {
					ToastUtil.show(context, "支付失败");
				}
			}
		});
	}
}
