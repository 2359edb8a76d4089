/*
 * Collects a tip amount for an article, checks it, and starts a WeChat payment for it. onCreate
 * reads the article and a preset cost from the launching intent, and initView fills the amount
 * field and limits its decimals. The pay button calls requestPay, which runs isCostValid, then
 * posts the order with an encrypted user-auth block. On any status other than 0, requestPay stores
 * the article, order number and pay type on the shared app object and sends the returned payment
 * info to the WeChat API. The activity finishes once a response has been parsed.
 */
package com.qualaza.epaper.activity;

import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.qualaza.epaper.MyApplication;
import com.qualaza.epaper.R;
import com.qualaza.epaper.enums.PayType;
import com.qualaza.epaper.object.Article;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import unnamed.PrefsManager;
import unnamed.CryptoUtil;
import unnamed.HttpHelper;
import unnamed.JsonParser;
import unnamed.ToastUtil;
import unnamed.DialogListeners;
import okhttp3.Call;
import okhttp3.Request;

public class OrderConfrimActivity extends BaseActivity {

    /**
     * Tag given to HttpHelper.post, so the loading dialog's cancel callback can cancel exactly
     * this request.
     */
    public static final String requestPayTag = "tag_request_pay";
    private EditText costEdit;
    private Button payButton;
    private IWXAPI wxApi;
    private String      orderSn;
    private Article article;
    private float       payCost;

    /**
     * Most digits allowed after the decimal point; onTextChanged cuts off anything past this
     * count.
     */
    private int decimalDigits = 1;// 小数点后的位数

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_confirm_layout);
        article = (Article) getIntent().getSerializableExtra("pay_article");
        // Falls back to 0 when the extra is missing, and 0 leaves the amount field empty.
        payCost = getIntent().getFloatExtra("pay_cost", 0);
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        initView();
    }

    private void initView() {
        Drawable drawable = findView(R.id.nightLayout).getBackground();
        drawable.setAlpha(((MyApplication)getApplication()).getNightStyleColor());
        setTopBar(R.string.title_gratuity, false, -1, -1, -1, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OrderConfrimActivity.this.finish();
            }
        }, null);
        costEdit = (EditText) findView(R.id.cost_edit);
        String cost = "";
        // String.valueOf on a float always has a decimal part, so 5.0f gives "5.0"; the check cuts
        // it at the last dot to show "5".
        if (payCost != 0) {
            cost = String.valueOf(payCost);
            if (cost.contains(".0")) {
                cost = cost.substring(0, cost.lastIndexOf("."));
            }
        }
        costEdit.setText(cost);
        // Puts the cursor after the prefilled text.
        costEdit.setSelection(cost.length());
        costEdit.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // With decimalDigits 1, typing "3.45" gives 4 - 1 - 1 = 2 digits, which is more
                // than 1, so the text is cut to "3.4" and the cursor moves to the end. The setText
                // call runs this watcher again, but that pass finds no excess and makes no change.
                if (charSequence.toString().contains(".")) {
                    if (charSequence.length() - 1 - charSequence.toString().indexOf(".") > decimalDigits) {
                        charSequence = charSequence.toString().subSequence(0,
                                                                           charSequence.toString().indexOf(".") + decimalDigits + 1);
                        costEdit.setText(charSequence);
                        costEdit.setSelection(charSequence.length());
                    }
                }
                // A lone "." becomes "0.", with the cursor at position 2, after the dot.
                if (charSequence.toString().trim().substring(0).equals(".")) {
                    charSequence = "0" + charSequence;
                    costEdit.setText(charSequence);
                    costEdit.setSelection(2);
                }

            }

            @Override public void afterTextChanged(Editable editable) {
            }
        });
        payButton = (Button) findView(R.id.btn_pay);
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestPay();
            }
        });
    }

    private void requestPay() {
        // isCostValid shows its own toast when it fails, so a false result just ends the method.
        if (isCostValid()) {
            // The checked text is parsed again and replaces the cost that came from the intent.
            payCost = Float.valueOf(costEdit.getText().toString());
            Map<String, String> params = new HashMap<String, String>();
            JSONObject userauth = new JSONObject();
            try {
                params.put("pid", article.getId() + "");
                params.put("catid", article.getCatId() + "");
                params.put("price", payCost + "");
                params.put("device", "1");
                // The timestamp and the stored sid go into one JSON object, and the encrypted
                // string of that object is sent as the userauth parameter.
                userauth.put("ts", getTimestamp());
                userauth.put("sid", PrefsManager.getInstance(this).getString("sid"));
                params.put("userauth", CryptoUtil.encrypt(userauth.toString(), this));
                params.put("version", ToastUtil.getVersionName(this));
            } catch (Exception e) {
                e.printStackTrace();
            }
            HttpHelper.post("https://api.epaper.example/reward/AppWechatPay", requestPayTag, params, new StringCallback() {

                @Override public void onBefore(Request requestBuilder, int id) {
                    // Cancelling the loading dialog cancels the request through requestPayTag.
                    showLoading(R.string.msg_loading_data, false, 6, new DialogListeners.Cancel() {
                        @Override public void onCancel(Dialog dialog, TextView tx) {
                            HttpHelper.cancel(requestPayTag);
                        }
                    });
                }

                @Override   public void onError(Call httpRequest, Exception e, int i) {
                    showToast(getString(R.string.msg_paying_fail));

                    closeProgressDialog();
                }

                @Override public void onResponse(String o, int i) {
                    handleResponse(o, i);
                }

                public void handleResponse(String response, int id) {
                    try {
                        JSONObject obj = new JSONObject(response);
                        // Status 0 shows the server's msg as a rejection. Any other status, or a
                        // missing status field, takes the payment branch.
                        if (obj.has("status") && obj.optInt("status") == 0) {
                            showToast(obj.optString("msg"));
                            closeProgressDialog();
                        } else {
                            // These values are written to shared app fields before the WeChat
                            // request is sent, so they are already set when that request goes out.
                            app.article = article;
                            orderSn = obj.optString("order_sn");
                            app.deviceToken = orderSn;
                            app.payType = PayType.PAY_GRATUITY;
                            wxApi.sendReq(JsonParser.parsePayInfo(obj));

                        }
                        // Runs after both branches. A parse exception skips it and leaves the
                        // screen open.
                        finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * 检查打赏金额是否有效
     */
    private boolean isCostValid() {
        // Valid amounts run from 0.1 to 200 inclusive: "0.05" fails the minimum, "200" passes, and
        // "200.5" fails the maximum. A leading "." is rejected before parsing.
        boolean valid = false;
        if (costEdit != null) {
            String costStr = costEdit.getText().toString();
            if (costStr.isEmpty()) {
                showToast(getString(R.string.msg_cost_cannot_empty));
            } else if (costStr.startsWith(".")) {
                showToast("请输入正确的金额");
            } else {
                float cost = Float.valueOf(costStr);
                if (cost < 0.1F) {
                    showToast(getString(R.string.msg_cost_min_value));
                } else if (cost > 200) {
                    showToast(getString(R.string.msg_cost_max_value));
                } else {
                    valid = true;
                }
            }
        } else {
            // With no amount field there is nothing to check, so the method returns true.
            valid = true;
        }
        return valid;
    }
}
