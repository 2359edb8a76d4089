/*
 * Second bind step, where the user enters the card. The user picks a bank from BankListActivity,
 * types the card number and phone, and asks for a code through the getBankMsg endpoint. That
 * request needs a valid phone and a login user with an opened account. Next stays disabled until
 * the agreement box is ticked. submitAccount then needs a non-empty code and a code-1 reply from
 * getBankMsg before it packs the input into a HandleAccount for step three. The agreement text has
 * a clickable span that opens the payment agreement page.
 */
package com.qualaza.epaper.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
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
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.qualaza.epaper.R;
import com.qualaza.epaper.activity.BankCardManageActivity;
import com.qualaza.epaper.activity.BankListActivity;
import com.qualaza.epaper.activity.LoginManage;
import com.qualaza.epaper.activity.WebLinkFund;
import com.qualaza.epaper.object.AppStatus;
import com.qualaza.epaper.object.Bank;
import com.qualaza.epaper.object.HandleAccount;
import com.qualaza.epaper.object.User;

import org.json.JSONObject;

import com.loopj.android.http.AsyncHttpResponseHandler;
import android.support.annotation.Nullable;
import unnamed.PrefsManager;
import unnamed.CryptoUtil;
import unnamed.HttpClient;
import unnamed.JsonParser;
import unnamed.LiveUrlBuilder;
import org.apache.http.Header;
import unnamed.NetworkUtil;

/**
 * Bank card bind fragment
 */
public class BindBankCardTwoFragment extends BaseFragment implements View.OnClickListener {
    public static final String TAG = "BindBankCardTwoFragment";
    /**
     * Index 1. Step one opens this fragment with this index.
     */
    public static final int STEP_INDEX = 1;

    private View rootView;
    private Button nextButton;
    private EditText phoneEdit;
    private EditText codeEdit;
    private TextView getCodeButton;
    private EditText cardNumberEdit;
    private TextView bankNameView;
    private TextView agreementView;
    private CheckBox agreementCheck;

    private BankCardManageActivity bankCardManageActivity;

    /**
     * Set true only when getBankMsg answers code 1, and nothing here sets it back to false. Once
     * one request succeeds, later submits skip the request-code check.
     */
    private boolean codeSent = false;
    /**
     * The chosen bank's accountNo from BankListActivity. It stays null until a bank is picked, and
     * it is sent as paymentType.
     */
    private String paymentType;
    /* 记录当前保存的选中位置，下一次进入的时候显示 */
    private int selectedPosition;


    @Override
    public String getFragmentName() {
        return TAG;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bankCardManageActivity = (BankCardManageActivity) getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fg_layout_bindcard_step_two, container, false);

        initViews();
        setupRootView(rootView);

        return rootView;
    }

    private void initViews(){
        nextButton = (Button) rootView.findViewById(R.id.nextStep);
        phoneEdit = (EditText) rootView.findViewById(R.id.phoneNumber);
        codeEdit = (EditText) rootView.findViewById(R.id.verification_code);
        getCodeButton = (TextView) rootView.findViewById(R.id.get_verification_code);
        cardNumberEdit = (EditText) rootView.findViewById(R.id.bank_card_id);
        bankNameView = (TextView) rootView.findViewById(R.id.select_bank);
        agreementCheck = (CheckBox) rootView.findViewById(R.id.check_bank_agreement);

        // Padding is saved before setBackgroundResource and set again after it, because a
        // background drawable can replace the view's own padding.
        int padding_left = getCodeButton.getPaddingLeft();
        int padding_top = getCodeButton.getPaddingTop();
        int padding_right = getCodeButton.getPaddingRight();
        int padding_bottom = getCodeButton.getPaddingBottom();

        getCodeButton.setBackgroundResource(R.drawable.record_tag_selector_orange);
        getCodeButton.setPadding(padding_left, padding_top, padding_right, padding_bottom);

        nextButton.setOnClickListener(this);
        getCodeButton.setOnClickListener(this);
        bankNameView.setOnClickListener(this);

        // Sets the starting state of Next from the checkbox as inflated. The listener below only
        // reacts to later changes.
        if (!agreementCheck.isChecked()) {
            nextButton.setEnabled(false);
            nextButton.setBackgroundResource(R.drawable.button_corners_radus_gray);
        }
        agreementCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                // Enabled state and background change together, so a grey button is always a
                // disabled one.
                if (isChecked) {
                    nextButton.setEnabled(true);
                    nextButton.setBackgroundResource(R.drawable.button_corners_radus);
                } else {
                    nextButton.setEnabled(false);
                    nextButton.setBackgroundResource(R.drawable.button_corners_radus_gray);
                }
            }
        });

        agreementView = (TextView) rootView.findViewById(R.id.fund_payment_agreement);
        // The ten-character label has both spans set on indices 2 to 8, so the first two
        // characters stay plain and cannot be clicked.
        SpannableString spannableString = new SpannableString("同意《委托支付协议》");
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.tip_blue));
        spannableString.setSpan(colorSpan, 2, 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                // Drops the underline that ClickableSpan normally draws, so only the blue colour
                // span marks the link.
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(getActivity(), WebLinkFund.class);
                // The extras give the page title and address, and share_gone is set to true.
                intent.putExtra("share_gone", true);
                intent.putExtra("title", "《委托支付协议》");
                intent.putExtra("link", "https://app.epaper.example/epaper/html/payAgreement.html");
                startActivity(intent);
            }
        };
        spannableString.setSpan(clickableSpan, 2, 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        agreementView.setText(spannableString);
        // LinkMovementMethod is needed for the TextView to send taps to the ClickableSpan at all.
        agreementView.setMovementMethod(LinkMovementMethod.getInstance());

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nextStep:
                submitAccount();
                break;

            case R.id.select_bank:
                Intent intent = new Intent(this.getContext(), BankListActivity.class);
                // Sends the last chosen position so the list can show it. It is 0 before any pick
                // and -1 if the result had no "selectPos".
                intent.putExtra("curselectpos", selectedPosition);
                // Request code 1 is matched in onActivityResult.
                startActivityForResult(intent, 1);
                break;

            case R.id.get_verification_code:
                // Validation runs in order: a bank is chosen (text not empty and not the
                // placeholder 发卡行), card number, phone present, phone format, opened account,
                // network. The first check that fails decides the toast.
                if (bankNameView.getText() != null && bankNameView.getText().toString().length() > 0
                        && !bankNameView.getText().equals("发卡行")) {
                    if (cardNumberEdit.getText() != null && cardNumberEdit.getText().toString().length() > 0) {
                        if (phoneEdit.getText() != null && phoneEdit.getText().toString().length() > 0) {
                            if (LiveUrlBuilder.isPhoneNumber(phoneEdit.getText().toString())) {
                                User user = this.app.getLoginUser();
                                if (user != null && user.isAccountOpened()) {
                                    if (NetworkUtil.isNetworkAvailable(context)) {
                                        RequestParams params = new RequestParams();
                                        JSONObject object = new JSONObject();
                                        try {
                                            // Sends the bank's accountNo as paymentType, with the
                                            // raw card number and phone, as one JSON object that
                                            // is encrypted as a single value.
                                            object.put("paymentType", paymentType);
                                            object.put("paymentNo", cardNumberEdit.getText().toString());
                                            object.put("phone", phoneEdit.getText().toString());
                                            params.put("account", CryptoUtil.encrypt(object.toString(), context));
                                            params.put("ts", CryptoUtil.encrypt(String.valueOf(getTimestamp()), context));
                                            params.put("sid", PrefsManager.getInstance(context).getString("sid"));
                                        } catch (Exception e) {
                                            // If encryption throws, the trace is printed and the
                                            // request is still posted with only the params added
                                            // before the throw.
                                            e.printStackTrace();
                                        }
                                        HttpClient.post("https://api.epaper.example/fund/getBankMsg", params, new AsyncHttpResponseHandler() {
                                            @Override
                                            public void onStart() {
                                                super.onStart();
                                                // The 60-second countdown, in 1-second steps, starts
                                                // on request start, before any reply.
                                                startCountDown(getCodeButton, 60 * 1000L, 1000L);
                                            }

                                            @Override
                                            public void onFinish() {
                                                super.onFinish();
                                            }

                                            @Override
                                            public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
                                                String jsonStr = new String(binaryData);
                                                if (jsonStr != null && jsonStr.length() > 0) {
                                                    AppStatus appstatus = JsonParser.parseAppStatus(jsonStr);
                                                    if (appstatus != null) {
                                                        // Only code 1 sets codeSent, which submitAccount
                                                        // needs. Code 0 shows the message, code 6 opens
                                                        // LoginManage without a toast, and other codes show
                                                        // nothing.
                                                        switch (appstatus.getCode()) {
                                                            case 0:
                                                                showToast(appstatus.getMessage());
                                                                break;
                                                            case 1:
                                                                codeSent = true;
                                                                showToast(appstatus.getMessage());
                                                                break;
                                                            case 6:
                                                                Intent intent = new Intent(bankCardManageActivity, LoginManage.class);
                                                                startActivity(intent);
                                                                break;

                                                        }
                                                    }
                                                }
                                            }

                                            @Override
                                            public void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable error) {

                                            }

                                        });
                                    } else {
                                        showToast("网络不可用，请稍后重试");
                                    }

                                } else {
                                    showToast("您还没有开户");
                                }

                            } else {
                                Toast.makeText(context, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(context, "请输入手机号码", Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        showToast("请输入银行卡号码");
                    }

                } else {
                    showToast("请选择储蓄卡银行");
                }


                break;
        }
    }

    /**
     * Runs the same bank, card and phone checks as the code request, then needs a non-empty code
     * and codeSent. The code is not checked against the server here; it travels to step four as
     * idNumber.
     */
    private void submitAccount() {
        if (bankNameView.getText() != null && bankNameView.getText().toString().length() > 0
                && !bankNameView.getText().equals("发卡行")) {
            if (cardNumberEdit.getText() != null && cardNumberEdit.getText().toString().length() > 0) {
                if (phoneEdit.getText() != null && phoneEdit.getText().toString().length() > 0) {
                    // Unlike the code request, this path does not check login or an opened
                    // account. Step four checks for a login user.
                    if (!LiveUrlBuilder.isPhoneNumber(phoneEdit.getText().toString())) {
                        showToast("请输入正确的手机号码");
                    } else {
                        if (codeEdit.getText() != null && codeEdit.getText().toString().length() > 0) {
                            if (!codeSent) {
                                showToast("请点击获取验证码");
                                return;
                            }
                            // HandleAccount fields are reused to carry this step's input:
                            // accountType is the card number, branchName the bank name, bankCode
                            // the payment type, idNumber the typed code and holderName the phone.
                            HandleAccount account = new HandleAccount();
                            account.setAccountType(cardNumberEdit.getText().toString());
                            account.setBranchName(bankNameView.getText().toString());
                            account.setBankCode(paymentType);
                            account.setIdNumber(codeEdit.getText().toString());
                            account.setHolderName(phoneEdit.getText().toString());
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("account", account);
                            BindBankCardThreeFragment fragment = new BindBankCardThreeFragment();
                            fragment.setArguments(bundle);
                            bankCardManageActivity.showFragment(fragment, BindBankCardThreeFragment.TAG, BindBankCardThreeFragment.STEP_INDEX);
                        } else {
                            showToast("请输入验证码");
                        }

                    }
                } else {
                    showToast("请输入手机号码");
                }

            } else {
                showToast("请输入银行卡号码");
            }

        } else {
            showToast("请选择储蓄卡银行");
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 with RESULT_OK is handled. A cancelled pick leaves the bank,
        // paymentType and selectedPosition as they were.
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            if (data != null) {
                Bank bank = (Bank) data.getSerializableExtra("bank");
                // selectedPosition is set before the null check on bank, so a result with no bank
                // still updates it.
                selectedPosition = data.getIntExtra("selectPos", -1);
                if (bank != null) {
                    bankNameView.setText(bank.bankName);
                    // The chosen bank's accountNo becomes the paymentType that both the code
                    // request and HandleAccount.bankCode use.
                    paymentType = bank.accountNo;
                }
            }
        }
    }
}
