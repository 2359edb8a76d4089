/*
 * Last step of binding a bank card. It takes the HandleAccount that step two built and step three
 * passed on in the "account" argument. It lets the user ask for an SMS code, then posts the
 * encrypted account details and the typed code to the bind endpoint. The account object carries
 * step-two input in reused fields: holderName holds the phone, accountType the card number,
 * branchName the bank name, bankCode the payment type and idNumber the code typed in step two. A
 * server code of 1 shows FragmentUserSuccessTip at index 4 and reloads the activity's data on a
 * background thread.
 */
package com.qualaza.epaper.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.qualaza.epaper.R;
import com.qualaza.epaper.activity.BankCardManageActivity;
import com.qualaza.epaper.activity.LoginManage;
import com.qualaza.epaper.object.AppStatus;
import com.qualaza.epaper.object.HandleAccount;
import com.qualaza.epaper.object.User;

import org.json.JSONObject;

import com.loopj.android.http.AsyncHttpResponseHandler;
import unnamed.PrefsManager;
import unnamed.CryptoUtil;
import unnamed.HttpClient;
import unnamed.JsonParser;
import unnamed.PasswordDialog;
import org.apache.http.Header;
import unnamed.NetworkUtil;

/**
 * Bank card bind fragment
 */
public class BindBankCardFourFragment extends BaseFragment implements View.OnClickListener {
    public static final String TAG = "BindBankCardFourFragment";
    /**
     * Index passed to BankCardManageActivity.showFragment. The four bind fragments use 0 to 3, and
     * the success tip after this step uses 4.
     */
    public static final int STEP_INDEX = 3;

    private View rootView;
    private Button nextButton;
    private TextView verificationCodeView;
    private EditText codeEdit;

    /**
     * Host activity, cast in onCreate. It supplies the SMS timestamp, fragment switching and the
     * reload after a successful bind.
     */
    private BankCardManageActivity bankCardManageActivity;
    /**
     * Set by loadUser during onCreateView. If it is null, binding stops with the
     * not-opened-account toast.
     */
    private User user;
    /**
     * Read from the "account" argument and left null when there are no arguments. Both requests
     * below read it, so the caller must supply it.
     */
    private HandleAccount account;

    @Override
    public String getFragmentName() {
        return TAG;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast expects a BankCardManageActivity host. Any other host throws ClassCastException
        // here.
        bankCardManageActivity = (BankCardManageActivity) getActivity();
        Bundle bundle = getArguments();
        if(bundle != null) {
            account = (HandleAccount) bundle.getSerializable("account");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_bind_bank_card_four, container, false);

        // initViews finds its children through rootView, so the inflate above must run first.
        initViews();
        setupRootView(rootView);

        loadUser();

        return rootView;
    }

    private void initViews() {
        nextButton = (Button) rootView.findViewById(R.id.nextStep);
        verificationCodeView = (TextView) rootView.findViewById(R.id.get_verification_code);
        codeEdit = (EditText) rootView.findViewById(R.id.verify_code);

        // Padding is read before setBackgroundResource and set again after it, because a new
        // background drawable can replace the view's padding with the drawable's own.
        int padding_left = verificationCodeView.getPaddingLeft();
        int padding_top = verificationCodeView.getPaddingTop();
        int padding_right = verificationCodeView.getPaddingRight();
        int padding_bottom = verificationCodeView.getPaddingBottom();

        verificationCodeView.setBackgroundResource(R.drawable.record_tag_selector_orange);
        verificationCodeView.setPadding(padding_left, padding_top, padding_right, padding_bottom);
        verificationCodeView.setOnClickListener(this);
        nextButton.setOnClickListener(this);
    }


    /**
     * Keeps the login user for the bind check in onClick, and registers a listener on the
     * PasswordDialog instance for this context.
     */
    private void loadUser() {
        user = app.getLoginUser();
        PasswordDialog.getInstance(context).setOnPasswordListener(new PasswordDialog.OnPasswordListener() {
            @Override
            public void onPasswordEntered(Dialog dialog, String password) {

            }
        });
    }

    /**
     * Posts the phone (held in holderName) and a timestamp from the host activity, encrypted, to
     * the SMS endpoint. With no network it only shows a toast.
     */
    private void sendVerificationCode() {
        if (NetworkUtil.isNetworkAvailable(context)) {
            RequestParams params = new RequestParams();
            try {
                params.put("mobile", account.getHolderName());
                params.put("ts", CryptoUtil.encrypt(String.valueOf(bankCardManageActivity.getTimestamp()), context));
            } catch (Exception e) {
                e.printStackTrace();
            }
            HttpClient.post("https://api.epaper.example/sms/fundSms", params, new AsyncHttpResponseHandler() {
                @Override
                public void onStart() {
                    super.onStart();
                    // The countdown runs 60,000 ms in 1,000 ms steps, which is 60 ticks. It starts
                    // when the request starts, so it runs even if the send then fails.
                    startCountDown(verificationCodeView, 60 * 1000L, 1000L);
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
                    // Decodes with the platform default charset. An empty body shows no toast at
                    // all.
                    String jsonStr = new String(binaryData);
                    if (jsonStr != null && jsonStr.length() > 0) {
                        AppStatus appStatus = JsonParser.parseAppStatus(jsonStr);
                        if (appStatus != null) {
                            // Codes 0 and 1 only show the server message, and 6 also opens
                            // LoginManage. Any other code shows nothing.
                            switch (appStatus.getCode()) {
                                case 0:
                                    showToast(appStatus.getMessage());
                                    break;
                                case 1:
                                    showToast(appStatus.getMessage());
                                    break;
                                case 6:
                                    showToast(appStatus.getMessage());
                                    Intent intent = new Intent(bankCardManageActivity, LoginManage.class);
                                    startActivity(intent);
                                    break;

                            }
                        } else {
                            // The body could not be parsed into an AppStatus, so the send-failed
                            // toast is shown.
                            showToast("发送失败");
                        }
                    }

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable error) {
                    // Transport or HTTP failures show the same send-failed toast as a body that
                    // cannot be parsed.
                    showToast("发送失败");
                }

            });
        } else {

            showToast("网络不可用，请稍后重试");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nextStep:
                // Checks run in order: a non-empty code, network, login user, then network again.
                // The first one that fails decides which toast is shown.
                if (codeEdit.getText() != null
                        && codeEdit.getText().length() > 0) {
                    if(NetworkUtil.isNetworkAvailable(context)){
                        if(user != null) {
                            if(NetworkUtil.isNetworkAvailable(context)){
                                RequestParams params = new RequestParams();
                                JSONObject object = new JSONObject();
                                try {
                                    // Keys follow how step two filled HandleAccount: bankCode is
                                    // the payment type, branchName the bank name, accountType the
                                    // card number, holderName the phone and idNumber the step-two
                                    // code.
                                    object.put("paymentType", account.getBankCode());
                                    object.put("bank", account.getBranchName());
                                    object.put("paymentNo", account.getAccountType());
                                    object.put("phone", account.getHolderName());
                                    object.put("verifyCode", account.getIdNumber());
                                    params.put("account", CryptoUtil.encrypt(object.toString(), context));
                                    // The code typed on this screen goes as a separate captcha
                                    // value, each value encrypted on its own. sid is sent as
                                    // stored, without encryption.
                                    params.put("captcha", CryptoUtil.encrypt(codeEdit.getText().toString(), context));
                                    // The timestamp comes from the fragment's own getTimestamp,
                                    // not from the host activity as in the SMS request.
                                    params.put("ts", CryptoUtil.encrypt(String.valueOf(getTimestamp()), context));
                                    params.put("sid", PrefsManager.getInstance(context).getString("sid"));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                HttpClient.post("https://api.epaper.example/fund/handleAccount", params, new AsyncHttpResponseHandler() {
                                    @Override
                                    public void onStart() {
                                        super.onStart();
                                        // The loading dialog opened here is closed in onFinish,
                                        // which runs after both success and failure.
                                        showLoading("正在绑定...", 10, null);
                                    }

                                    @Override
                                    public void onFinish() {
                                        super.onFinish();
                                        closeProgressDialog();
                                    }

                                    @Override
                                    public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
                                        String jsonStr = new String(binaryData);
                                        if (jsonStr != null && jsonStr.length() > 0) {
                                            AppStatus appstatus = JsonParser.parseAppStatus(jsonStr);
                                            if(appstatus != null){
                                                // Code 0 shows the server message, code 1 finishes
                                                // the flow and code 6 opens LoginManage. Other codes
                                                // show nothing and leave the user on this screen.
                                                switch (appstatus.getCode()) {
                                                    case 0:
                                                        showToast(appstatus.getMessage());
                                                        break;
                                                    case 1:
                                                        // On success the success tip is shown at index 4
                                                        // with a fixed title meaning the card was bound.
                                                        Bundle bundle = new Bundle();
                                                        bundle.putString("title", "您已成功绑定银行卡");
                                                        FragmentUserSuccessTip fragment = new FragmentUserSuccessTip();
                                                        fragment.setArguments(bundle);
                                                        bankCardManageActivity.showFragment(fragment, "FragmentUserSuccessTip", 4);
                                                        // loadResultData runs on a new plain thread, off the
                                                        // main thread, after the tip fragment has been
                                                        // requested.
                                                        new Thread(new Runnable() {
                                                            @Override public void run() {
                                                                bankCardManageActivity.loadResultData();
                                                            }
                                                        }).start();
                                                        break;
                                                    case 6:
                                                        showToast(appstatus.getMessage());
                                                        Intent intent = new Intent(bankCardManageActivity, LoginManage.class);
                                                        startActivity(intent);
                                                        break;
                                                }
                                            }else{
                                                showToast("绑定失败");
                                            }
                                        }
                                    }

                                    @Override
                                    public void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable error) {
                                        // Network or HTTP failure shows the bind-failed toast. The
                                        // loading dialog is still closed by onFinish.
                                        showToast("绑定失败");
                                    }
                                });
                            }else{
                                showToast("网络不可用，请稍后重试");
                            }

                        }else{
                            showToast("您还没有开户");
                        }
                    } else{
                        showToast("网络不可用，请稍后重试");
                    }
                } else {
                    showToast("请输入验证码");
                }
                break;

            case R.id.get_verification_code:

                // Clicking again while a countdown runs goes straight to a new request. How the
                // countdown treats the view is left to startCountDown.
                sendVerificationCode();

                break;
        }
    }

}
