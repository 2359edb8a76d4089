/*
 * Last step of the fund account application: it requests an SMS verification code and then submits
 * the collected account data together with that code. Both requests read the accountParams map and
 * the timestamp kept by the hosting FundApplyAccount activity, encrypt values through CryptoUtil,
 * and send them with HttpHelper. The codeSent flag links the two: submitAccount refuses to run
 * until a code request has returned error_code 1. A successful submission opens
 * FundApplyAccountResult and finishes the host; a failed one resets the countdown so that a new
 * code can be requested.
 */
package com.qualaza.epaper.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.qualaza.epaper.R;
import com.qualaza.epaper.activity.FundApplyAccount;
import com.qualaza.epaper.activity.FundApplyAccountResult;
import com.qualaza.epaper.listener.FundAccountApplyListener;
import com.qualaza.epaper.widget.CountdownView;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import android.support.annotation.Nullable;
import unnamed.PrefsManager;
import unnamed.CryptoUtil;
import unnamed.HttpHelper;
import unnamed.JsonParser;
import unnamed.LiveUrlBuilder;
import okhttp3.Call;
import okhttp3.Request;

/**
 * 第五步填写验证码，完成开户
 */
public class FragmentFundAccountFive extends BaseFragment implements View.OnClickListener {

    public static final String TAG = "FragmentFundAccountFive";
    /**
     * Step index in the application flow; FragmentFundAccountFour has 3 and routes here with
     * STEP+1, that is 4.
     */
    public static final int STEP = 4;
    private static FragmentFundAccountFive instance;
    private View rootView;
    private CountdownView countdownView;
    private EditText verifyCodeInput;
    private Button nextButton;
    /**
     * Set by the host through setApplyListener; this fragment stores it but its own code never
     * calls it.
     */
    private FundAccountApplyListener applyListener;
    private FundApplyAccount fundApplyAccount;
    /**
     * Becomes true only when a code request returns error_code 1, and gates submitAccount.
     */
    private boolean codeSent = false;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be FundApplyAccount, whose accountParams and timestamp both requests read.
        fundApplyAccount = (FundApplyAccount)getActivity();
    }



    public void setApplyListener(FundAccountApplyListener listener){
        applyListener = listener;
    }

    public FundAccountApplyListener getApplyListener(){
        return applyListener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated once and then reused, so coming back to this step keeps the typed
        // code and the countdown view.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fg_layout_fundaccount_step5, container, false);
            initViews(rootView);
            setupRootView(rootView);
        }
        return rootView;
    }

    private void initViews(View rootView) {
        nextButton = (Button) rootView.findViewById(R.id.nextStep);
        nextButton.setOnClickListener(this);
        verifyCodeInput = (EditText) rootView.findViewById(R.id.verify_code);
        countdownView = (CountdownView) rootView.findViewById(R.id.send_verifycode);
        // Tapping the countdown button sends the code request.
        countdownView.setOnCountDownClickedListener(new CountdownView.OnCountdownClickListener() {
            @Override
            public void onCountdownClick() {
                requestVerifyCode();
            }
        });
    }

    private void requestVerifyCode() {
        Map<String,String> params = new HashMap<>();
        try{
            // The mobile number is the phone value gathered in earlier steps, and the timestamp is
            // encrypted; if encryption throws, the trace is printed and the request is still sent
            // with whatever parameters were already added.
            params.put("mobile",fundApplyAccount.accountParams.get("phone"));
            params.put("ts", CryptoUtil.encrypt(fundApplyAccount.getTimestamp()+"",getActivity()));
        }catch (Exception e){
            e.printStackTrace();
        }
        HttpHelper.request("https://fund-api.example/sms/fundSms",
                "get21verifycode",
                params,
                new StringCallback(){
                    @Override
                    public void onResponse(String response, int id) {
                        handleResponse(response,id);
                    }


                    @Override
                    public void onError(Call request, Exception e, int id) {
                        showToast("获取验证码失败");
                    }

                    public void handleResponse(String response,int id){
                        // Shows the server's error_msg whatever the outcome, and only error_code 1
                        // counts as a sent code; a null parse result shows nothing.
                        HashMap<String,Object> map = JsonParser.parseResult(response);
                        if(map != null){
                            showToast(map.get("error_msg").toString());
                            if(((Integer)map.get("error_code")).intValue() == 1){
                                codeSent = true;
                            }else if (((Integer)map.get("error_code")).intValue() == 6){

                            }
                        }
                    }
                });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nextStep:
                submitAccount();
                break;
            default:
                break;
        }
    }

    private void submitAccount() {
        // The checks run in order: a code must have been sent, and then the input must not be
        // empty.
        if(!codeSent){
            showToast("请填点击获取验证码");
            return;
        }
        if(LiveUrlBuilder.isEmpty(verifyCodeInput.getText().toString())){
            showToast("请填写收到的验证码");
            return;
        }

        // Stores the typed code in the shared map before it is encrypted below.
        fundApplyAccount.accountParams.put("captcha",verifyCodeInput.getText().toString());
        Map<String,String> params = new HashMap<>();
        // Account fields from earlier steps are packed into one JSON object, which is encrypted as
        // a whole into the account parameter; ts and captcha are encrypted separately, and sid
        // comes from stored preferences.
        JSONObject obj = new JSONObject();
        try{
            obj.put("accountName",fundApplyAccount.accountParams.get("accountName"));
            obj.put("identityNo",fundApplyAccount.accountParams.get("identityNo"));
            obj.put("paymentType",fundApplyAccount.accountParams.get("paymentType"));
            obj.put("bank",fundApplyAccount.accountParams.get("bank"));
            obj.put("paymentNo",fundApplyAccount.accountParams.get("paymentNo"));
            obj.put("phone",fundApplyAccount.accountParams.get("phone"));
            obj.put("verifyCode",fundApplyAccount.accountParams.get("verifyCode"));
            obj.put("password",fundApplyAccount.accountParams.get("password"));
            params.put("account",CryptoUtil.encrypt(obj.toString(),getActivity()));
            params.put("ts",CryptoUtil.encrypt(fundApplyAccount.getTimestamp()+"",getActivity()));
            params.put("captcha",CryptoUtil.encrypt(fundApplyAccount.accountParams.get("captcha"),getActivity()));
            params.put("sid", PrefsManager.getInstance(getActivity()).getString("sid"));
        }catch (Exception e){
            e.printStackTrace();
        }
        HttpHelper.request("https://fund-api.example/fund/handleAccount",
                "applyaccount",
                params,
                new StringCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        handleResponse(response,id);
                    }

                    @Override
                    public void onError(Call request, Exception e, int id) {

                    }

                    public void handleResponse(String response,int id){
                        HashMap<String,Object> map = JsonParser.parseResult(response);
                        if(map != null){
                            showToast(map.get("error_msg").toString());
                            // error_code 1 means accepted: the result screen opens and the
                            // application activity finishes. Any other code resets the countdown.
                            if(((Integer)map.get("error_code")).intValue() == 1){
                                Intent intent = new Intent(getActivity(),FundApplyAccountResult.class);
                                startActivity(intent);
                                fundApplyAccount.finish();
                            }else{
                                countdownView.resetCountdown();
                                if (((Integer)map.get("error_code")).intValue() == 6){

                                }
                            }
                        }
                    }

                    @Override
                    public void onBefore(Request requestBuilder, int id) {
                        // A progress dialog covers the submission, and onAfter closes it whether
                        // the request succeeded or failed.
                        showLoading("正在提交开户资料...",10,null);
                    }

                    @Override
                    public void onAfter(int id) {
                        closeProgressDialog();
                    }
                });
    }

    @Override
    public String getFragmentName() {
        return TAG;
    }

    /**
     * Returns this step's index, 4.
     */
    public int getStepNumber(){
        return STEP;
    }

}
