/*
 * Collects an identity number, a mobile number, an SMS captcha and a new trade password, then
 * posts them to the server to change the trade password. Tapping the code button runs
 * sendVerificationCode, which posts the mobile number, starts a 60-second countdown and sets
 * verificationCodeSent only when the server answers with code 1. Tapping submit runs
 * submitModifyPassword, which checks the fields in a fixed order and posts only after
 * verificationCodeSent is true and secretCode has been filled by the password keyboard. The host
 * ModifyPasswordActivity supplies the timestamp sent with both requests and shows the success
 * fragment, and server code 6 opens the login screen.
 */
package com.qualaza.epaper.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.qualaza.epaper.R;
import com.qualaza.epaper.activity.LoginManage;
import com.qualaza.epaper.activity.ModifyPasswordActivity;
import com.qualaza.epaper.object.AppStatus;

import com.loopj.android.http.AsyncHttpResponseHandler;
import unnamed.CryptoUtil;
import unnamed.HttpClient;
import org.apache.http.Header;
import unnamed.JsonParser;
import unnamed.LiveUrlBuilder;
import unnamed.NetworkUtil;
import android.support.annotation.Nullable;
import unnamed.PasswordKeyboard;
import unnamed.PrefsManager;
import unnamed.ToastUtil;

/**
 * Registers itself as both click and touch listener, so one onClick and one onTouch dispatch by
 * view id for every view wired up in initViews.
 */
public class FragmentModifyPasswordOne extends BaseFragment implements View.OnClickListener, View.OnTouchListener {
    public static final String TAG = "FragmentModifyPasswordOne";
    public static final int DEFAULT_STATUS = 0;// 默认值
    private View rootView;
    private LinearLayout contentLayout;
    private EditText identityNoEdit;
    private EditText mobileEdit;
    private EditText tradePasswordEdit;
    private EditText captchaEdit;
    private RelativeLayout submitLayout;
    /**
     * Password string handed over by the keyboard dialog and sent as the new password; it is set
     * back to null on any deletion, so after an edit the user must finish the keyboard entry again
     * before submission passes.
     */
    private String secretCode;
    private TextView verificationCodeButton;
    /**
     * Set only when the SMS request returns code 1 and never cleared here, so once a code has been
     * sent, later submits skip the "get code first" check.
     */
    private boolean verificationCodeSent = false;   // 验证码已发送
    private ModifyPasswordActivity modifyPasswordActivity;
    /**
     * Last status code from the SMS request; onSuccess stores it and onFinish reads it to decide
     * whether the countdown keeps running.
     */
    private int smsStatus;  // 验证码状态

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires the host to be a ModifyPasswordActivity; any other host throws
        // ClassCastException here.
        modifyPasswordActivity = (ModifyPasswordActivity) getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false so the container attaches the view itself; rootView must be set
        // before initViews, which looks every child up from it.
        rootView = inflater.inflate(R.layout.fg_layout_modify_password_one, container, false);
        initViews();
        return rootView;
    }

    // 初始化view
    private void initViews() {
        contentLayout = (LinearLayout) rootView.findViewById(R.id.linear_layout);
        identityNoEdit = (EditText) rootView.findViewById(R.id.edit1);
        mobileEdit = (EditText) rootView.findViewById(R.id.edit2);
        captchaEdit = (EditText) rootView.findViewById(R.id.edit3);
        tradePasswordEdit = (EditText) rootView.findViewById(R.id.edit4);
        // The span runs from 0 to the full length and uses dip units (true), giving the hint a
        // 15dip size without changing the size of typed text.
        SpannableString keyword = new SpannableString(getResources().getString(R.string.transaction_tip_text));
        keyword.setSpan(new AbsoluteSizeSpan(15, true), 0, keyword.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableString spannableString = new SpannableString(keyword);
        tradePasswordEdit.setHint(spannableString);
        verificationCodeButton = (TextView) rootView.findViewById(R.id.get_verification_code);
        submitLayout = (RelativeLayout) rootView.findViewById(R.id.submit_layout);
        // Padding is read before the background is set and put back afterwards, because setting a
        // background drawable can replace the view's padding with the drawable's own.
        int paddingLeft = verificationCodeButton.getPaddingLeft();
        int paddingTop = verificationCodeButton.getPaddingTop();
        int paddingRight = verificationCodeButton.getPaddingRight();
        int paddingBottom = verificationCodeButton.getPaddingBottom();
        verificationCodeButton.setBackgroundResource(R.drawable.record_tag_selector_orange);
        verificationCodeButton.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        submitLayout.setOnClickListener(this);
        // The password field gets a touch listener instead of a click listener; onTouch returns
        // true, so the EditText's own touch handling does not run and input comes only from the
        // password keyboard.
        tradePasswordEdit.setOnTouchListener(this);
        verificationCodeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 获取验证码
            case R.id.get_verification_code:
                sendVerificationCode();
                break;

            // 重置密码
            case R.id.submit_layout:
                submitModifyPassword();
                break;

            default:
                break;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
            // 输入交易密码
            case R.id.edit4:
                PasswordKeyboard keyboard = PasswordKeyboard.create(getActivity());
                keyboard.setOnKeyListener(new PasswordKeyboard.OnKeyListener() {

                    @Override
                    public void onKeyInput(String num, int number) {
                        // Appends at the end of the text whatever the cursor position is.
                        tradePasswordEdit.append(num);
                    }

                    @Override
                    public void onDelete() {
                        // Removes the single character before the selection start, and only when
                        // the field is not empty.
                        int index = tradePasswordEdit.getSelectionStart();
                        if (!tradePasswordEdit.getText().toString().equals("")) {
                            tradePasswordEdit.getText().delete(index - 1, index);
                            // Clearing secretCode here stops a stale password from the last
                            // completed entry being submitted after the visible text was edited.
                            secretCode = null;
                        }
                    }

                    @Override
                    public void onClear() {
                    }
                });

                keyboard.setRandomKeys(false);
                keyboard.setOnPasswordListener(new PasswordKeyboard.OnPasswordListener() {
                    @Override
                    public void onPasswordEntered(Dialog dialog, String password) {
                        // Only this callback fills secretCode, and that is the value sent as the
                        // new password. Submission goes ahead only when tradePasswordEdit has
                        // text and secretCode has been filled.
                        secretCode = password;
                    }
                });
                break;

            default:
                break;
        }
        // Returning true consumes every touch on the registered view, which is the password field
        // only.
        return true;
    }

    // 提交重设密码信息.
    private void submitModifyPassword() {
        // Checks run in this order: identity present and valid, mobile present and valid, code
        // sent, captcha present, password entered, network up; the first failure shows a toast and
        // nothing is posted. For example, a valid identity with an empty mobile field falls
        // through to the else branch that asks for a phone number.
        if (identityNoEdit.getText() != null && identityNoEdit.getText().length() > 0) {
            if (!LiveUrlBuilder.isIdCardNumber(identityNoEdit.getText().toString())) {
                showToast("请输入正确的身份证号码");
            } else if (mobileEdit.getText() != null && mobileEdit.getText().length() > 0) {
                if (!ToastUtil.isPhoneNumber(mobileEdit.getText().toString())) {
                    showToast("请输入正确的手机号码");
                } else if (!verificationCodeSent) {
                    showToast("请点击获取验证码");
                } else if (captchaEdit.getText() != null && captchaEdit.getText().length() > 0) {
                    // Both the visible text and secretCode are needed, since the text can be
                    // present while secretCode was cleared by a deletion.
                    if (tradePasswordEdit.getText() == null || tradePasswordEdit.getText().length() <= 0 || secretCode == null) {
                        showToast("请输入新交易密码");
                    } else {
                        if (NetworkUtil.isNetworkAvailable(context)) {
                            // 进行安全交易密码设置
                            RequestParams params = new RequestParams();
                            // Timestamp, identity number, captcha and mobile are encrypted with
                            // CryptoUtil; sid comes from PrefsManager and the password is sent as
                            // the keyboard gave it. If a put throws, the exception is only printed
                            // and the post below still runs with the parameters added before it.
                            try {
                                // 时间戳
                                params.put("ts", CryptoUtil.encrypt(String.valueOf(modifyPasswordActivity.getTimestamp()), context));
                                params.put("sid", PrefsManager.getInstance(context).getString("sid"));

                                // (加密) 身份证件号
                                params.put("identityNo", CryptoUtil.encrypt(identityNoEdit.getText().toString(), context));
                                // (加密) 验证码
                                params.put("captcha", CryptoUtil.encrypt(captchaEdit.getText().toString(), context));
                                // (加密) 手机号
                                params.put("mobile", CryptoUtil.encrypt(mobileEdit.getText().toString(), context));
                                // 密码
                                params.put("secrity", secretCode);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            HttpClient.post("https://api.example/fund/modifyTradePwd", params, new AsyncHttpResponseHandler() {
                                @Override
                                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                    // Decodes the body with the platform default charset; an empty
                                    // body shows nothing and leaves the screen as it is.
                                    String responseText = new String(responseBody);
                                    if (responseText != null && responseText.length() > 0) {
                                        AppStatus appStatus = JsonParser.parseAppStatus(responseText);
                                        if (appStatus != null) {
                                            // Code 0 shows the server message, code 1 moves on to
                                            // the success fragment, code 6 opens the login screen,
                                            // and any other code is ignored silently.
                                            switch (appStatus.getCode()) {
                                                // 重置密码失败.
                                                case 0:

                                                    showToast(appStatus.getMessage());

                                                    break;

                                                // 重置密码成功.
                                                case 1:
                                                    // The server message becomes the success fragment's
                                                    // "title" argument, so the text shown on success
                                                    // comes from the response.
                                                    Bundle args = new Bundle();
                                                    args.putString("title", appStatus.getMessage());
                                                    FragmentUserSuccessTip fragmentUserSuccessTip = new FragmentUserSuccessTip();
                                                    fragmentUserSuccessTip.setArguments(args);
                                                    modifyPasswordActivity.showFragment(fragmentUserSuccessTip, "FragmentUserSuccessTip", 1);
                                                    break;

                                                case 6:
                                                    Intent notLoginIntent = new Intent(modifyPasswordActivity, LoginManage.class);
                                                    startActivity(notLoginIntent);
                                                    break;

                                                default:
                                                    break;
                                            }
                                        } else {
                                            showToast("重设密码失败");
                                        }

                                    }
                                }

                                @Override
                                public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                                    showToast("重设密码失败");
                                }

                                @Override
                                public void onStart() {
                                    super.onStart();
                                    // The loading dialog opens when the request starts and is
                                    // closed in onFinish, which runs after either onSuccess or
                                    // onFailure.
                                    showLoading("正在验证");
                                }

                                @Override
                                public void onFinish() {
                                    super.onFinish();
                                    // The close is posted through a Handler bound to the calling
                                    // thread, so it runs on a later pass of that thread's message
                                    // queue rather than inside this callback.
                                    new Handler().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            closeProgressDialog();
                                        }
                                    });
                                }
                            });

                        } else {
                            showToast("网络不可用，请稍后重试");
                        }
                    }
                } else {
                    showToast("请输入验证码");
                }
            } else {
                showToast("请输入手机号码");
            }
        } else {
            showToast("请输入身份证号码");
        }
    }

    // 发送验证码
    private void sendVerificationCode() {
        // Only the mobile number is checked before sending; it goes in plain text, while the fixed
        // modify value and the timestamp are encrypted.
        if (mobileEdit.getText() != null && mobileEdit.getText().length() > 0) {
            if (LiveUrlBuilder.isPhoneNumber(mobileEdit.getText().toString())) {
                if (NetworkUtil.isNetworkAvailable(context)) {
                    RequestParams params = new RequestParams();
                    try {
                        params.put("mobile", mobileEdit.getText().toString());
                        params.put("modify", CryptoUtil.encrypt("YOUR_MODIFY_KEY", context));
                        params.put("sid", PrefsManager.getInstance(context).getString("sid"));
                        //   时间戳
                        params.put("ts", CryptoUtil.encrypt(String.valueOf(modifyPasswordActivity.getTimestamp()), context));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    HttpClient.post("https://api.example/sms/fundSms", params, new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                            String responseText = new String(responseBody);
                            if (responseText != null && responseText.length() > 0) {
                                AppStatus appStatus = JsonParser.parseAppStatus(responseText);
                                if (appStatus != null) {
                                    // Stored before the switch so onFinish, which runs after this
                                    // method, can see the code.
                                    smsStatus = appStatus.getCode();
                                    switch (smsStatus) {
                                        // 发送失败.
                                        case 0:
                                            showToast(appStatus.getMessage());
                                            break;

                                        // 发送成功.
                                        case 1:
                                            showToast(appStatus.getMessage());
                                            // This is the only place that unlocks the "code sent"
                                            // check in submitModifyPassword.
                                            verificationCodeSent = true;
                                            break;

                                        case 6:
                                            showToast(appStatus.getMessage());
                                            Intent notLoginIntent = new Intent(modifyPasswordActivity, LoginManage.class);
                                            startActivity(notLoginIntent);
                                            break;

                                        default:
                                            break;
                                    }
                                } else {
                                    showToast("发送失败");
                                    // A body that does not parse counts as a failed send, so the
                                    // countdown is stopped and the button can be pressed again.
                                    resetCountDown(verificationCodeButton);
                                }

                            }
                        }

                        @Override
                        public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                            showToast("发送失败");
                            resetCountDown(verificationCodeButton);
                        }

                        @Override
                        public void onStart() {
                            super.onStart();
                            // Starts as soon as the request begins: 60 * 1000 = 60000 ms total in
                            // 1000 ms steps, which is 60 ticks, so the button is blocked while the
                            // request is pending.
                            startCountDown(verificationCodeButton, 60 * 1000, 1000);
                        }

                        @Override
                        public void onFinish() {
                            super.onFinish();
                            // Any code other than 1 (0, 6, an unknown code) stops the countdown,
                            // so only a successful send keeps the 60-second wait. For example, a
                            // reply of 0 shows its message and the button resets here. An empty
                            // body leaves smsStatus at its previous value, so the result then
                            // depends on the last request.
                            if (smsStatus != 1) {
                                resetCountDown(verificationCodeButton);
                            }
                        }
                    });
                } else {
                    showToast("网络不可用，请稍后重试");
                }

            } else {
                showToast("请输入正确的手机号码");
            }
        } else {
            showToast("请输入手机号码");
        }
    }

    @Override
    public String getFragmentName() {
        // Returns the TAG constant as this fragment's name.
        return TAG;
    }
}
