/*
 * Third step of the fund account form: the user picks an issuing bank, enters a card number and
 * phone, requests a verification code and accepts two agreements before continuing. The bank
 * arrives from BankListActivity through onActivityResult. The code request posts encrypted account
 * data built from the activity's accountParams plus the typed card and phone, and a successful
 * reply sets verifyCodeSent. submitAndProceed passes card, phone and code to the
 * FundAccountApplyListener only once verifyCodeSent is true and a code is typed.
 */
package com.qualaza.epaper.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.qualaza.epaper.R;
import com.qualaza.epaper.activity.BankListActivity;
import com.qualaza.epaper.activity.FundApplyAccount;
import com.qualaza.epaper.activity.WebLinkFund;
import com.qualaza.epaper.listener.FundAccountApplyListener;
import com.qualaza.epaper.object.Bank;
import com.qualaza.epaper.widget.CountdownView;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import unnamed.HttpHelper;
import unnamed.CryptoUtil;
import okhttp3.Call;
import unnamed.JsonParser;
import unnamed.LiveUrlBuilder;
import android.support.annotation.Nullable;
import unnamed.PrefsManager;

public class FragmentFundAccountThree extends BaseFragment implements View.OnClickListener {

    public static final String TAG = "FragmentFundAccountThree";
    public static final int CUSTOM_CODE = 10086;
    public static final int STEP_NUMBER = 2;

    private View rootView;
    private TextView bankListView;
    private EditText cardNumEdit;
    private CountdownView countdownView;
    private EditText verifyCodeEdit;
    private EditText phoneEdit;
    private CheckBox agreementCheckBox;
    private Button nextButton;
    private TextView agreementTextView;

    /**
     * Position returned by BankListActivity. It is -1 until a bank is picked, and it is sent back
     * as curselectpos whenever the list is reopened.
     */
    private int selectedBankPos = -1;
    private Bank selectedBank;
    private FundAccountApplyListener applyListener;
    /**
     * Set only when the server answers error_code 1. It is cleared by error_code 6 and whenever a
     * new bank is chosen, and submission is refused while it is false.
     */
    private boolean verifyCodeSent = false;
    private FundApplyAccount applyActivity;

    /**
     * Ignores the message contents, so any message resets the countdown whatever its what value.
     * Posting through it runs the reset on the looper of the thread that constructed the fragment
     * rather than in the network callback.
     */
    private Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            countdownView.resetCountdown();
        }
    };

    private static FragmentFundAccountThree instance;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be FundApplyAccount: any other activity makes this cast throw
        // ClassCastException. requestVerifyCode also reads that activity's accountParams and
        // timestamp.
        applyActivity = (FundApplyAccount) getActivity();
    }

    public void setApplyListener(FundAccountApplyListener applyListener) {
        this.applyListener = applyListener;
    }

    public FundAccountApplyListener getApplyListener() {
        return applyListener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fg_layout_fundaccount_step3, container, false);
            initViews(rootView);
            setupRootView(rootView);
        }
        return rootView;

    }

    private void initViews(View view) {

        cardNumEdit = (EditText) view.findViewById(R.id.card_num);
        phoneEdit = (EditText) view.findViewById(R.id.phone);
        verifyCodeEdit = (EditText) view.findViewById(R.id.verify_code);
        countdownView = (CountdownView) view.findViewById(R.id.send_verifycode);
        bankListView = (TextView) view.findViewById(R.id.banklist);
        nextButton = (Button) view.findViewById(R.id.nextStep);
        // Next stays disabled until the agreement box is checked; the checkbox listener below
        // toggles it on each change.
        nextButton.setEnabled(false);
        agreementCheckBox = (CheckBox) view.findViewById(R.id.check_bank_agreement);

        nextButton.setOnClickListener(this);
        bankListView.setOnClickListener(this);
        countdownView.setPhoneInput(phoneEdit);
        countdownView.setOnCountDownClickedListener(new CountdownView.OnCountdownClickListener() {
            @Override
            public void onCountdownClick() {
                requestVerifyCode();
            }
        });

        agreementCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    nextButton.setEnabled(true);
                } else {
                    nextButton.setEnabled(false);
                }
            }
        });

        agreementTextView = (TextView) view.findViewById(R.id.tip_fund_agreement);
        // The spans index into this exact text. Characters 0–1 are the two leading characters,
        // 2–15 are the first bracketed title including both brackets, 16 is the joining character,
        // and 17 to the end is the second bracketed title. Changing the wording means recomputing
        // 2, 16 and 17.
        SpannableString spannableString = new SpannableString("同意《基金电子交易远程服务协议》和《委托支付协议》");
        spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.tip_blue)), 2, 16, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.tip_blue)), 17, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                // Drops the default underline, so the links are marked only by the blue colour
                // span.
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View widget) {
                // Each link opens WebLinkFund with its own title and page URL, and with share_gone
                // set to true.
                Intent intent = new Intent(getActivity(), WebLinkFund.class);
                intent.putExtra("share_gone", true);
                intent.putExtra("title", "《基金电子交易远程服务协议》");
                intent.putExtra("link", "https://app.news-app.example/html/fundAgreement.html");
                startActivity(intent);
            }
        }, 2, 16, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(getActivity(), WebLinkFund.class);
                intent.putExtra("share_gone", true);
                intent.putExtra("title", "《委托支付协议》");
                intent.putExtra("link", "https://app.news-app.example/html/payAgreement.html");
                startActivity(intent);
            }
        }, 17, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        agreementTextView.setText(spannableString);
        // LinkMovementMethod is what lets the ClickableSpans receive taps; without it the text is
        // only coloured.
        agreementTextView.setMovementMethod(LinkMovementMethod.getInstance());

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the one openBankList uses. Results that are not RESULT_OK or carry no
        // data leave the current bank unchanged.
        if (resultCode == Activity.RESULT_OK && requestCode == 1 && data != null) {
            Bank bank = (Bank) data.getSerializableExtra("bank");
            selectedBankPos = data.getIntExtra("selectPos", -1); //当前选中的下标
            // A missing bank extra or an absent listener skips everything, including the UI reset.
            // Otherwise bankName and accountNo go to the listener as bank and paymentType, and the
            // label shows the new name. The card number and any typed code are cleared and
            // verifyCodeSent drops, so a code must be requested again for the new bank.
            if(applyListener != null && bank != null) {
                applyListener.onApplyFailure("bank", bank.bankName);
                applyListener.onApplyFailure("paymentType", bank.accountNo);
                bankListView.setText(String.format(getString(R.string.fund_account_apply_stpe3_bank), bank.bankName));
                verifyCodeSent = false;
                if(!LiveUrlBuilder.isEmpty(cardNumEdit.getText().toString())) {
                    cardNumEdit.setText("");
                }
                if(!LiveUrlBuilder.isEmpty(verifyCodeEdit.getText().toString())) {
                    showToast("更换了发卡行请重新获取验证码");
                    verifyCodeEdit.setText(""); //输入框置空
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nextStep:
                submitAndProceed();
                break;
            case R.id.banklist:
                openBankList();
                break;
            default:
                break;
        }
    }


    private void openBankList() {
        Intent intent = new Intent(getContext(), BankListActivity.class);
        intent.putExtra("curselectpos", selectedBankPos);
        startActivityForResult(intent, 1);
    }

    private void requestVerifyCode() {
        // paymentType must already be in accountParams and a card number typed. Both early returns
        // post to countdownHandler so the countdown view is reset at once.
        if (applyActivity.accountParams.get("paymentType") == null) {
            countdownHandler.sendEmptyMessage(1);
            showToast("请先选择发卡银行");
            return;
        }
        if (LiveUrlBuilder.isEmpty(cardNumEdit.getText().toString())) {
            countdownHandler.sendEmptyMessage(1);
            showToast("请先填写银行卡号");
            return;
        }
        Map<String, String> param = new HashMap<>();
        JSONObject json = new JSONObject();

        // The account fields are serialised to JSON and encrypted with CryptoUtil, and so is the
        // activity timestamp; sid is read from PrefsManager as is. If any step throws, the stack
        // trace is printed and the request is still posted with whatever parameters were set.
        try {
            json.put("accountName", applyActivity.accountParams.get("accountName"));
            json.put("identityNo", applyActivity.accountParams.get("identityNo"));
            json.put("paymentType", applyActivity.accountParams.get("paymentType"));
            json.put("paymentNo", cardNumEdit.getText().toString());
            json.put("phone", phoneEdit.getText().toString());
            param.put("account", CryptoUtil.encrypt(json.toString(), getActivity()));
            param.put("ts", CryptoUtil.encrypt("" + applyActivity.getTimestamp(), getActivity()));
            param.put("sid", PrefsManager.getInstance(getActivity()).getString("sid"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        HttpHelper.post("https://api.fund-partner.example/fund/getBankMsg", "bankverifycode", param, new StringCallback() {
            @Override
            public void onError(Call request, Exception e, int id) {
                countdownHandler.sendEmptyMessage(1);
                showToast("获取验证码失败，请重试");
            }

            @Override
            public void onResponse(String response, int id) {
                // Every parsed reply toasts its error_msg. error_code 1 marks the code as sent and
                // leaves the countdown alone. Any other code resets the countdown, and 6 also
                // clears verifyCodeSent. A null map from JsonParser changes nothing.
                HashMap map = JsonParser.parseResult(response);
                if (map != null) {
                    showToast(map.get("error_msg").toString());
                    if ((int) map.get("error_code") != 1)
                        countdownHandler.sendEmptyMessage(1);
                    if ((int) map.get("error_code") == 1)
                        verifyCodeSent = true;
                    if ((int) map.get("error_code") == 6)
                        verifyCodeSent = false;
                }
            }
        });
    }


    private void submitAndProceed() {

        // Requires a successful code request since the last bank change, then a non-empty code.
        // Card number and phone are not rechecked here.
        if (!verifyCodeSent) {
            showToast("请点击获取验证码");
            return;
        }

        if (LiveUrlBuilder.isEmpty(verifyCodeEdit.getText().toString())) {
            showToast("请填写手机收到的验证码");
            return;
        }

        // Card number, phone and code go to the listener under their keys before it is asked to
        // move to FragmentFundAccountFour as step 3. The countdown is reset only when a listener
        // is set.
        if (applyListener != null) {
            applyListener.onApplyFailure("paymentNo", cardNumEdit.getText().toString());
            applyListener.onApplyFailure("phone", phoneEdit.getText().toString());
            applyListener.onApplyFailure("verifyCode" , verifyCodeEdit.getText().toString());
            applyListener.onApplyResult("FragmentFundAccountFour", 3);
            countdownView.resetCountdown();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Resets the countdown each time the fragment stops.
        countdownView.resetCountdown();
    }

    @Override
    public String getFragmentName() {
        return TAG;
    }

    public int getStep() {
        return STEP_NUMBER;
    }
}
