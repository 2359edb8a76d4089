/*
 * Lets a logged-in user choose a recharge amount from fixed options and pay for it through WeChat.
 * initViews loads the amounts from a resource array into a three-column tag grid. A tag click
 * highlights that option and stores the price in selectedCost, and the pay button sends that value
 * to requestRecharge, or opens login if no user is logged in. requestRecharge posts the price with
 * an encrypted user-auth block and passes the returned payment info to the WeChat API. A broadcast
 * receiver, registered in onCreate and removed in onDestroy, closes the screen on request.
 */
package com.qualaza.epaper.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.qualaza.epaper.MyApplication;
import com.qualaza.epaper.R;
import com.qualaza.epaper.enums.PayType;
import com.zhy.http.okhttp.callback.StringCallback;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import unnamed.PrefsManager;
import unnamed.CryptoUtil;
import unnamed.HttpHelper;
import unnamed.JsonParser;
import unnamed.DensityUtil;
import unnamed.ToastUtil;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagView;
import okhttp3.Call;
import okhttp3.Request;

public class RechargeActivity extends BaseActivity {

    /**
     * Options in resource order, so list positions match tag positions in the grid.
     */
    private ArrayList<Integer> costOptions = new ArrayList<Integer>();
    /**
     * -1 means no option has been chosen yet, and requestRecharge refuses it.
     */
    private float selectedCost = -1;
    private TagFlowLayout tagLayout;
    private Button payButton;
    private BroadcastReceiver closeReceiver;
    private IWXAPI wxApi;
    private String      orderSn;
    private TextView amountView, helpView;

    public static final String rechargeTag = "recharge";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recharge_select_layout);
        initViews();
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        // Finishes the activity when the broadcast below arrives. The matching unregister in
        // onDestroy must stay paired with this registration.
        closeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finish();
            }
        };
        registerReceiver(closeReceiver, new IntentFilter("com.21sq.epaper.closecostselect"));
    }

    private void initViews() {
        Drawable drawable = findView(R.id.nightLayout).getBackground();
        drawable.setAlpha(((MyApplication)getApplication()).getNightStyleColor());
        setTopBar(R.string.title_recharge, false, -1, -1, -1, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }, null);
        int[] costs = getResources().getIntArray(R.array.recharge_tag_array);
        if (costs != null) {
            for (int cost : costs) {
                costOptions.add(cost);
            }
        }
        tagLayout = (TagFlowLayout) findView(R.id.cost_select_view);
        tagLayout.setAdapter(new TagAdapter<Integer>(costOptions) {
            @Override public View getView(FlowLayout parent, int position, Integer s) {
                View tv = getLayoutInflater().inflate(R.layout.recharge_item_layout, parent, false);
                ViewGroup.LayoutParams layoutParams = tv.getLayoutParams();
                // Fits three tags per row: on a 1080px screen at 3x density, 60dp is 180px, so
                // each tag is (1080 - 180) / 3 = 300px wide.
                layoutParams.width = (screenWidth -  DensityUtil.dip2px(app, 60))/3;
                TextView tvCurrency = (TextView) tv.findViewById(R.id.diamonds);
                tvCurrency.setText(""+costOptions.get(position));
                TextView tvCost = (TextView) tv.findViewById(R.id.cost);
                // The shown price is the option divided by 10 in integer arithmetic, so 60 shows 6
                // and 15 shows 1.
                tvCost.setText(String.format(getString(R.string.item_tag_recharge_cost),costOptions.get(position)/10));
                return tv;
            }
        });
        tagLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override public boolean onTagClick(View view, int position, FlowLayout parent) {
                // Walks every option, checks and colors the clicked one red, and unchecks and
                // grays the rest. Child i of the layout must be the TagView for option i.
                int count = costOptions.size();
                for (int i = 0; i < count; i++) {
                    TagView tagItemView = (TagView) tagLayout.getChildAt(i);
                    TextView dimonds = (TextView) tagItemView.findViewById(R.id.diamonds);
                    TextView diamonds_Company = (TextView) tagItemView.findViewById(R.id.diamonds_Company);
                    TextView cost = (TextView) tagItemView.findViewById(R.id.cost);

                    if (position == i) {
                        tagItemView.setChecked(true);
                        dimonds.setTextColor(getResources().getColor(R.color.cost_tx_red));
                        diamonds_Company.setTextColor(getResources().getColor(R.color.cost_tx_red));
                        cost.setTextColor(getResources().getColor(R.color.cost_tx_red));
                    } else {
                        tagItemView.setChecked(false);
                        dimonds.setTextColor(getResources().getColor(R.color.search_bar_bg_night));
                        diamonds_Company.setTextColor(getResources().getColor(R.color.search_bar_bg_night));
                        cost.setTextColor(getResources().getColor(R.color.cost_tx_gray));
                    }
                }
                // The division is done on integers before widening to float, so option 15 stores
                // 1.0 and not 1.5.
                selectedCost = costOptions.get(position) / 10;
                return true;
            }
        });
        payButton = (Button) findView(R.id.btn_pay);
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no login, the user is sent to the login screen and the current selection is
                // kept.
                if(!app.isLoggedIn()){
                    showToast("未登录");
                    Intent intent = new Intent(RechargeActivity.this, LoginManage.class);
                    startActivity(intent);
                }else{
                    requestRecharge(selectedCost);
                }
            }
        });

        helpView = (TextView) findView(R.id.use_help);
        // Wraps the help text in underline markup.
        helpView.setText(Html.fromHtml("<u>"+getResources().getString(R.string.use_help)+"<u>"));
        helpView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(RechargeActivity.this,HelpLink.class);
                intent.putExtra("link", "https://app.epaper.example/epaper/html/help_recharge.html");
                startActivity(intent);
            }
        });
    }

    private void requestRecharge(float cost){
        if (cost == -1) {
            showToast("请选择充值数量");
        } else {
            Map<String, String> params = new HashMap<String, String>();
            JSONObject userauth = new JSONObject();
            try {
                // The float price is sent as text, for example "6.0".
                params.put("price", cost + "");
                params.put("device", "1");
                userauth.put("ts", getTimestamp());
                userauth.put("sid", PrefsManager.getInstance(this).getString("sid"));
                params.put("userauth", CryptoUtil.encrypt(userauth.toString(), this));
                params.put("version", ToastUtil.getVersionName(this));
            } catch (Exception e) {
                e.printStackTrace();
            }
            HttpHelper.post("https://api.epaper.example/currency/CurrencyCharge", rechargeTag, params, new StringCallback() {

                @Override public void onBefore(Request requestBuilder, int id) {
                    showLoading(R.string.dialog_request_charging, false, 50, null);

                }

                @Override   public void onError(Call httpRequest, Exception e, int i) {
                    showToast(getString(R.string.msg_recharge_fail));
                }

                @Override public void onResponse(String o, int i) {

                    try {
                        JSONObject obj = new JSONObject(o);
                        // Status 0 shows the server's msg. Any other status, or a missing status
                        // field, starts the WeChat payment with PAY_RECHARGE stored on the app
                        // object.
                        if (obj.has("status") && obj.optInt("status") == 0) {
                            showToast(obj.optString("msg"));
                        } else {
                            orderSn = obj.optString("order_sn");
                            app.deviceToken = orderSn;
                            app.payType = PayType.PAY_RECHARGE;
                            wxApi.sendReq(JsonParser.parsePayInfo(obj));

                        }



                        // Finishes after either branch; a parse exception leaves the screen open.
                        finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // onAfter closes the charging dialog after both the response and the error paths.
                @Override public void onAfter(int id) {
                    closeProgressDialog();
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(closeReceiver);
    }
}
