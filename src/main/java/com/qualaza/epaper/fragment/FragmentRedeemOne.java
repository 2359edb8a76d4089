/*
 * Runs the first step of redeeming fund shares: it shows the fund passed in as the "fund"
 * argument, checks the share amount the user types, asks for a trade password and posts an
 * encrypted redemption request. onCreateView binds the views before setupData runs, and setupData
 * registers the password listener on the PasswordDialog instance. onClick only opens that dialog,
 * so the listener must already be set when it runs. A response with status 1 hands a filled
 * RedeemFund to FragmentRedeemTwo through the host RedeemActivity. Any other outcome keeps the
 * user on this page with a dialog or a toast.
 */
package com.qualaza.epaper.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.qualaza.epaper.R;
import com.qualaza.epaper.activity.RedeemActivity;
import com.qualaza.epaper.object.Fund;
import com.qualaza.epaper.object.PaymentInfo;
import com.qualaza.epaper.object.RedeemFund;

import org.json.JSONObject;

import com.loopj.android.http.AsyncHttpResponseHandler;
import unnamed.CryptoUtil;
import unnamed.HttpClient;
import org.apache.http.Header;
import unnamed.JsonParser;
import unnamed.PasswordDialog;
import unnamed.PrefsManager;
import unnamed.ToastUtil;

public class FragmentRedeemOne extends BaseFragment implements View.OnClickListener {
    public static final  String TAG = "FragmentRedeemOne";
    /**
     * Page position of this step inside the redeem flow; the success handler shows the next step
     * at position 1.
     */
    public static final  int PAGE_INDEX = 0;
    private View rootView;//总的view
    private TextView nameView, countView, bankView, tipView;
    private RedeemActivity redeemActivity;//activity
    private Fund fund;//基金信息
    private Bundle arguments;
    private EditText shareInput;
    private Button submitButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast assumes the host is a RedeemActivity, whose showFragment and updateTitle the
        // success handler calls.
        redeemActivity = (RedeemActivity) getActivity();
        arguments = getArguments();
        if (arguments != null) {
            // Without arguments fund stays null, so setupData leaves the fund name and the input
            // hint unset.
            fund = (Fund) arguments.getSerializable("fund");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_redeem_one, container, false);
        initViews();
        setupData();
        return rootView;
    }

    /**
     * 绑定控件
     */
    private void initViews() {
        setupRootView(rootView);
        nameView = (TextView) rootView.findViewById(R.id.reddem_name);
        shareInput = (EditText) rootView.findViewById(R.id.redeem_percentage);
        countView = (TextView) rootView.findViewById(R.id.redeem_count);//可用份额
        bankView = (TextView) rootView.findViewById(R.id.bank_name);//银行
        tipView = (TextView) rootView.findViewById(R.id.tip_text_two);
        submitButton = (Button) rootView.findViewById(R.id.redeem_submit);

        // Only the submit button is given this listener here, and onClick ignores every other id.
        submitButton.setOnClickListener(this);
    }

    /**
     * 填充数据
     */
    private void setupData() {
        tipView.setText(getResources().getString(R.string.redeem_tip_text_two));
        if (fund != null&&fund.getDefaultRate()!=null) {
            // Builds the hint from the fund's default rate: 500 available with a minimum of 100
            // gives the available figure followed by the bracketed minimum, while a minimum of 0
            // or less leaves the bracket out.
            String hintContent="可赎回份额 " + ToastUtil.formatNumber(fund.getDefaultRate().getAvailableShare());
            if (fund.getDefaultRate().getMinRedeemShare()>0){
                hintContent+="(最低赎回份额"+ToastUtil.formatNumber(fund.getDefaultRate().getMinRedeemShare())+")";
            }

            SpannableString ss = new SpannableString(hintContent);//定义hint的值
            // The span covers the whole hint, so only the hint is drawn at 14sp and typed text
            // keeps the field's own size.
            AbsoluteSizeSpan ass = new AbsoluteSizeSpan(14, true);//设置字体大小 true表示单位是sp
            ss.setSpan(ass, 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            shareInput.setHint(new SpannableString(ss));
        }
        if (app.isLogin() && app.getLoginUser() != null) {
            // Only the first payment method is used, here and again in the request and in the
            // result passed on.
            bankView.setText(app.getLoginUser().getPaymentInfos().get(0).getBankName());
        }

        if (fund != null) {
            nameView.setText(fund.getName());
        }
        // The listener is set on the PasswordDialog instance for this context and runs only after
        // onClick has validated the share and shown the dialog.
        PasswordDialog.getInstance(context).setOnPasswordListener(new PasswordDialog.OnPasswordListener() {
            @Override
            public void onPasswordEntered(final Dialog dialog, String password) {
                RequestParams params = new RequestParams();
                JSONObject jsonObject = new JSONObject();
                // An exception while building or encrypting is only printed, which leaves params
                // partly filled, and the post below still goes out.
                try {
                    jsonObject.put("fundCode", fund.getCompany());//只取了fundCode(名字：fund.getName)
                    // tradeShare is sent as the raw input text, not as the float parsed in
                    // onClick.
                    jsonObject.put("tradeShare", shareInput.getText().toString());
                    jsonObject.put("paymentMethodId", app.getLoginUser().getPaymentInfos().get(0).getPayerName());
                    jsonObject.put("password", password);
                    // The JSON payload and the current timestamp are each encrypted with
                    // CryptoUtil, while the session id is read from PrefsManager and sent
                    // unencrypted.
                    params.put("data", CryptoUtil.encrypt(jsonObject.toString(), context));
                    params.put("ts", CryptoUtil.encrypt(String.valueOf(getTimestamp()), context));
                    params.put("sid", PrefsManager.getInstance(context).getString("sid"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final String softRedeem21 = "https://21jingjiapi.frontend.yingmi.cn/trade/redeemFundByFundCode";
                HttpClient.post(softRedeem21, params, new AsyncHttpResponseHandler() {
                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // onFinish runs after both success and failure, so the loading dialog
                        // opened in onStart is always closed.
                        closeProgressDialog();
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        showLoading("正在赎回", false, 10, null);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        String response = new String(responseBody);
                        if (response!=null&&!response.isEmpty()){
                            RedeemFund redeemFund = JsonParser.parseRedeemFund(response);
                            if (redeemFund!=null){
                                // Status 1 means the redemption went through. Before the hand-off,
                                // the RedeemFund fields are filled with display values for
                                // FragmentRedeemTwo: fund code, fund name, the typed share plus
                                // its unit, and the bank name.
                                if (redeemFund.getStatus() == 1) {//进入二级界面
                                    FragmentRedeemTwo fragmentRedeemTwo = new FragmentRedeemTwo();
                                    Bundle bundle = new Bundle();
                                    redeemFund.setOrderNo(fund.getCompany());
                                    redeemFund.setPayeeName(fund.getName());
                                    redeemFund.setPayeeAccount(shareInput.getText().toString() + " 份");
                                    redeemFund.setRemark(app.getLoginUser().getPaymentInfos().get(0).getBankName());
                                    bundle.putSerializable("redeemFund", redeemFund);
                                    fragmentRedeemTwo.setArguments(bundle);
                                    // The password dialog is dismissed only on this path, so it
                                    // stays open after any error.
                                    redeemActivity.showFragment(fragmentRedeemTwo, "FragmentRedeemTwo", 1);
                                    redeemActivity.updateTitle(1);
                                    dialog.dismiss();
                                } else if (redeemFund.getStatus() == 0) {
                                    // Status 0 shows the text carried in the fundCode field as the
                                    // error message; any other status does nothing.
                                    showMessageDialog(R.string.error_title,redeemFund.getFundCode());
                                }
                            }else {
                                // A body that does not parse, like an empty body, only produces
                                // the generic error toast.
                                showToast(getResources().getString(R.string.error_title));
                            }
                        }else {
                            showToast(getResources().getString(R.string.error_title));
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        // A network or HTTP failure also leaves the user on this page, with the
                        // password dialog still open.
                        showToast(getResources().getString(R.string.error_title));
                    }
                });
            }
        });

    }

    @Override
    public String getFragmentName() {
        return TAG;
    }

    @Override
    public void onClick(View v) {
        // Checks run in this order: login, opened account, a default rate to redeem from, a
        // numeric entry, a non-zero entry, the minimum and then the maximum. The first check that
        // fails shows its message and stops.
        switch (v.getId()) {
            case R.id.redeem_submit:
                if (!app.isLogin()) {
                    showToast("您还没有登录");
                    return;
                }
                if (!app.getLoginUser().isAccountOpened()){
                    showToast("您还没有开户");
                    return;
                }
                if (fund.getDefaultRate()==null){
                    showToast("您还没有可赎回份额") ;
                    return;
                }
                if (shareInput.getText() == null || shareInput.getText().length() <= 0) {
                    showToast("请输入要赎回的份额");
                }else {
                    float share;
                    try {
                        share = Float.valueOf(shareInput.getText().toString());
                    } catch (NumberFormatException e) {
                        showToast("请输入要赎回的份额");
                        // A non-numeric entry such as "1.2.3" fails parsing and is reported the
                        // same way as an empty field.
                        break;
                    }
                    if (share==0){
                        showToast("赎回份额不能为0");
                        break;
                    }
                    // When the holding is below the minimum redemption, only the whole holding may
                    // be redeemed: with 50 available and a minimum of 100, 30 is refused and 50
                    // passes. Otherwise, with 500 available and a minimum of 100, 80 is refused as
                    // below the minimum.
                    if (fund.getDefaultRate().getAvailableShare()<fund.getDefaultRate().getMinRedeemShare()){
                        if (Float.valueOf(shareInput.getText().toString())<fund.getDefaultRate().getAvailableShare()){
                            showMessageDialog((Object) "赎回失败",(Object) ("您当前份额不足"+fund.getDefaultRate().getMinRedeemShare()+"，只可全部赎回"));
                            break;
                        }
                    }else if (Float.valueOf(shareInput.getText().toString())<fund.getDefaultRate().getMinRedeemShare()){
                        showToast("小于最低赎回份额");
                        break;
                    }
                    // Runs after the minimum rules, so in both cases an amount above the holding,
                    // such as 600 of 500, is refused.
                    if (Float.valueOf(shareInput.getText().toString())>fund.getDefaultRate().getAvailableShare()){
                        showToast("超出可赎回份额");
                        break;
                    }
                    // Every check has passed: the dialog shows the formatted amount, and the
                    // listener registered in setupData sends the request once a password is
                    // entered.
                    PasswordDialog.getInstance(context).show(false, R.string.fund_redeem, ToastUtil.formatNumber(Float.valueOf(shareInput.getText().toString())));
                }
                break;
            default:
                break;
        }
    }
}
