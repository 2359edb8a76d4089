/*
 * Receives WeChat SDK callbacks for a payment, both at launch and on later intents, and routes
 * each result by app.payType. A success code makes queryPayResult ask the backend for that pay
 * type to confirm the order held in app.deviceToken. A confirmed payment triggers broadcasts and,
 * for gratuities, a cache-clear request. Cancel or error codes only show a toast: a type-specific
 * prefix plus the text from describePayResult.
 */
package com.qualaza.epaper.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.qualaza.epaper.R;
import com.qualaza.epaper.activity.BaseActivity;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import unnamed.HttpHelper;
import okhttp3.Call;
import unnamed.NetworkUtil;

public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler {

    /**
     * Created in onCreate and reused by onNewIntent, so onNewIntent relies on onCreate having run
     * first.
     */
    private IWXAPI wxApi;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_result);

        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        // Hands the launching intent to the SDK, which calls back onReq or onResp on this
        // activity.
        wxApi.handleIntent(getIntent(), this);
	}

	@Override
    protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Keeps getIntent() in step with the newest callback intent; without it getIntent would
		// still return the launch intent.
		setIntent(intent);
        wxApi.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
        Log.i("MyTag", "微信支付回调==" + resp.errCode);
        // 5: WeChat pay response
        if (resp.getType() == 5) {
            // Only codes 0, -2 and -1 are handled; any other code reaches finish with no message.
            switch (resp.errCode) {
                case 0:
                    queryPayResult();
                    break;
                case -2:
                case -1:
                    // A payType outside these three cases shows nothing. Example: errCode -2 with
                    // PAY_GRATUITY shows the gratuity prefix followed by the cancel text.
                    switch (app.payType) {
                        case PAY_CONSULTATION:
                            Toast.makeText(this, "支付" + describePayResult(resp.errCode), Toast.LENGTH_SHORT).show();
                            break;
                        case PAY_GRATUITY:
                            Toast.makeText(this, "文章打赏" + describePayResult(resp.errCode), Toast.LENGTH_SHORT).show();
                            break;
                        case PAY_RECHARGE:
                            Toast.makeText(this, "充值" + describePayResult(resp.errCode), Toast.LENGTH_SHORT).show();
                            break;
                    }
                    break;
            }
        }
        // Runs for every response, success included, so the activity closes without waiting for
        // the query started by queryPayResult.
        finish();
	}

    private void sendRefreshWebBroadcast() {
        Intent intent = new Intent("com.21sq.epaper.refreshweb");
        // The token sent as order_sn in queryPayResult is passed here as orderNO.
        intent.putExtra("orderNO", app.deviceToken);
        sendBroadcast(intent);
    }

    private void postClearGratuityCache() {
        // Skips silently when offline, and the null callback means the reply is ignored. It reads
        // app.article, so an article must be set for a gratuity payment.
        if (NetworkUtil.isConnected(this)) {
            Map<String, String> params = new HashMap<>();
            params.put("newspaperid", app.article.getId() + "");
            params.put("catid", app.article.getCatId() + "");
            HttpHelper.post("https://m.news.example/reward/clearCache", "clearGratuityCache", params, null);
        }
    }

    private void sendCloseCostSelectBroadcast() {
        Intent intent = new Intent("com.21sq.epaper.closecostselect");
        sendBroadcast(intent);
    }

    private void sendRefreshGratuityListBroadcast() {
        Intent intent = new Intent("com.21sq.epaper.refreshgratuitylist");
        sendBroadcast(intent);
    }

    private void queryPayResult() {
        // With no token, no query is sent and the user sees nothing beyond the finish in onResp.
        if (app.deviceToken != null) {
            Map<String, String> params = new HashMap<>();
            params.put("order_sn", app.deviceToken);
            String url = null;
            // Each pay type has its own notify endpoint, and the order token is the only
            // parameter.
            switch (app.payType) {
                case PAY_CONSULTATION:
                    url = "https://api.news.example/payment/AppNotify";
                    break;
                case PAY_GRATUITY:
                    url = "https://api.news.example/reward/AppNotify";
                    break;
                case PAY_RECHARGE:
                    url = "https://api.news.example/currency/AppNotify";
                    break;
            }
            HttpHelper.post(url, "pay_result_query", params, new StringCallback() {
                @Override
                public void onResponse(String response, int id) {
                    handleQueryResponse(response, id);
                }

                @Override
                public void onError(Call request, Exception e, int id) {
                    showToast("查询支付状态失败，请稍后重试");
                }

                @Override
                public void onAfter(int id) {
                    // Closes the activity once the request has completed.
                    finish();
                }

                public void handleQueryResponse(String res, int id) {
                    try {
                        JSONObject jsonObject = new JSONObject(res);
                        // optInt gives 0 when status is missing or not a number, so such a reply
                        // counts as unpaid; the msg toast still shows.
                        int status = jsonObject.optInt("status");
                        if (status == 1) {//支付成功
                            switch (app.payType) {
                                case PAY_CONSULTATION:
                                    sendRefreshWebBroadcast();
                                    break;
                                case PAY_GRATUITY:
                                    // The cache-clear request is sent first, then the broadcasts
                                    // that close the cost selection and refresh the gratuity list.
                                    postClearGratuityCache();
                                    sendCloseCostSelectBroadcast();
                                    sendRefreshGratuityListBroadcast();
                                    break;
                                case PAY_RECHARGE:
                                    break;
                            }
                        }
                        // Shown for paid and unpaid replies alike.
                        showToast(jsonObject.optString("msg"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Maps only 0, -2 and -1; any other code yields an empty string, so the toast shows just its
     * prefix. For example, -1 gives "失败(-1)".
     */
    private String describePayResult(int code) {
        String result = "";
        switch (code) {
            case 0:
                result = "成功";
                break;
            case -2:
                result = "失败(用户取消)";
                break;
            case -1:
                result = "失败(-1)";
                break;
        }
        return result;
    }
}
