/*
 * Lets the logged-in user unbind the first bank card on their profile. onCreateView inflates the
 * layout and fills in the card's bank name, last four digits and icon. It also registers a
 * password listener on the PasswordDialog. Tapping the unbind button opens a confirm dialog, and
 * confirming shows the password dialog. The entered password triggers an encrypted POST, and the
 * returned status code decides whether the host BankCardManageActivity shows a success tip, a
 * RemoveBindCardTwoFragment failure page or the login screen.
 */
package com.qualaza.epaper.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.qualaza.epaper.R;
import com.qualaza.epaper.activity.BankCardManageActivity;
import com.qualaza.epaper.activity.LoginManage;
import com.qualaza.epaper.object.AppStatus;
import com.qualaza.epaper.object.PaymentInfo;
import com.qualaza.epaper.object.User;

import com.loopj.android.http.AsyncHttpResponseHandler;
import unnamed.CryptoUtil;
import unnamed.DialogListeners;
import unnamed.DialogUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import unnamed.HttpClient;
import org.apache.http.Header;
import unnamed.JsonParser;
import unnamed.NetworkUtil;
import android.support.annotation.Nullable;
import unnamed.PasswordDialog;
import unnamed.PrefsManager;

/**
 * 银行卡解绑
 */
public class RemoveBindCardOneFragment extends BaseFragment implements View.OnClickListener {
    
    public static final String TAG = "RemoveBindCardOneFragment";
    
    public static final int POSITION = 0; 

    private View rootView;
    
    /**
     * Host activity, cast in onCreate. The network callback calls its showFragment and
     * loadResultData, so this fragment can only be attached to a BankCardManageActivity; any other
     * host fails the cast.
     */
    private BankCardManageActivity bankCardActivity;
    
    private Button removeButton;
    
    private TextView bankNameView;
    
    private TextView bankNumberView;
    
    private ImageView bankImageView;

    /**
     * Captured in loadBankInfo and read again later by the password listener. The card check and
     * the payer name therefore use the user as it was when the view was created.
     */
    private User user;


    /**
     * Options for the bank icon: a placeholder shows while loading, images are cached on disk but
     * not in memory, and RGB_565 uses two bytes per pixel instead of the four of ARGB_8888.
     */
    private DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
    .resetViewBeforeLoading(false).showImageOnLoading(R.drawable.default_thumb_small).cacheInMemory(false)
    .cacheOnDisc(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
    .bitmapConfig(Bitmap.Config.RGB_565).build();
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Done in onCreate so the activity reference is set before onCreateView registers any
        // callback that uses it.
        bankCardActivity = (BankCardManageActivity)getActivity();
    }
    
    
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fg_layout_remove_bind, container, false);
        // initViews must run first because loadBankInfo writes into the views it looks up.
        initViews();
        loadBankInfo();
        return rootView;
    }
    
    private void initViews(){
        removeButton = (Button) rootView.findViewById(R.id.remove_bind_bt);
        bankNameView = (TextView) rootView.findViewById(R.id.bank_name);
        bankNumberView = (TextView) rootView.findViewById(R.id.bank_number);
        bankImageView = (ImageView) rootView.findViewById(R.id.bank_img);
        removeButton.setOnClickListener(this);
    }

    private void loadBankInfo() {
        user = app.getLoginUser();
        // Only the first payment info is shown. With no user, or a null or empty list, the views
        // keep their layout defaults.
        if(user != null && user.getPaymentInfos() != null &&user.getPaymentInfos().size() > 0){
            bankNameView.setText(user.getPaymentInfos().get(0).getBankName());
            bankNumberView.setText("储蓄卡  尾号"+user.getPaymentInfos().get(0).getCardLastFour());
            // The pay type string is passed to the image loader as the image URI.
            imageLoader.displayImage(user.getPaymentInfos().get(0).getPayType(),
                    bankImageView, imageOptions);
        }
        // The password listener is attached here, once per view creation, and only fires after
        // showRemoveConfirm has shown the dialog and the user enters a password.
        PasswordDialog.getInstance(context).setOnPasswordListener(new PasswordDialog.OnPasswordListener() {
            @Override
            public void onPasswordEntered(final Dialog dialog, String psw) {
                // The bound flag on the user decides whether a request is made, not the size of
                // the payment list.
                if (user == null || !user.isCardBound()) {
                    showToast("您还没有绑定银行卡");
                } else {
                    if (NetworkUtil.isNetworkAvailable(context)) {
                        RequestParams params = new RequestParams();
                        try {
                            // The timestamp and the first card's payer name are encrypted with
                            // CryptoUtil; the stored sid and the typed password are sent as they
                            // are.
                            params.put("ts",CryptoUtil.encrypt(String.valueOf(getTimestamp()), context));
                            params.put("sid",PrefsManager.getInstance(context).getString("sid"));
                            params.put("methodid",
                                    CryptoUtil.encrypt(user.getPaymentInfos().get(0).getPayerName(), context));
                            params.put("secrity",psw);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        HttpClient.post("https://payapi.example/fund/unBindPayment",
                                params, new AsyncHttpResponseHandler() {
                                    @Override
                                    public void onSuccess(int statusCode,
                                            Header[] headers,
                                            byte[] responseBody) {
                                        // The body is decoded with the platform default charset.
                                        // An empty body skips all handling, so the user gets no
                                        // message.
                                        String response = new String(responseBody);
                                        if(response !=null && response.length() > 0){
                                            AppStatus appStatus = JsonParser.parseAppStatus(response);
                                            if (appStatus != null ) {
                                                // Code 1 shows the success tip, 0 shows the failure
                                                // page with the server's message, and 6 opens the
                                                // login screen. Any other code leaves the screen as
                                                // it is.
                                                switch (appStatus.getCode()) {
                                                case 1:
                                                    Bundle args = new Bundle();
                                                    args.putString("title", "您已解绑成功");
                                                    FragmentUserSuccessTip tipFragment = new FragmentUserSuccessTip();
                                                    tipFragment.setArguments(args);
                                                    bankCardActivity.showFragment(
                                                            tipFragment,
                                                            "FragmentUserSuccessTip",
                                                            1);
                                                    // Reloads the activity's card data off the UI thread
                                                    // while the tip fragment is already showing.
                                                    new Thread(new Runnable() {
                                                        
                                                        @Override
                                                        public void run() {
                                                            bankCardActivity.loadResultData();
                                                        }
                                                    }).start();
                                                    break;
                                             
                                                case 0:
                                                    Bundle bundle = new Bundle();
                                                    // The keys "tiptext" and "title" match the ones
                                                    // RemoveBindCardTwoFragment reads from its
                                                    // arguments.
                                                    bundle.putString("tiptext", appStatus
                                                            .getMessage());
                                                    bundle.putString(
                                                            "title",
                                                            context.getResources().getString(
                                                                    R.string.remove_fail_card));
                                                    RemoveBindCardTwoFragment removeFiledFragment = new RemoveBindCardTwoFragment();
                                                    removeFiledFragment.setArguments(bundle);
                                                    bankCardActivity
                                                            .showFragment(
                                                                    removeFiledFragment,
                                                                    "RemoveBindCardTwoFragment",
                                                                    1);
                                                    break;
                                                  
                                                case 6: {
                                                    Intent it = new Intent(bankCardActivity,
                                                            LoginManage.class);
                                                    startActivity(it);
                                                }
                                                }
                                            } else {
                                                // Reached when the response text cannot be parsed
                                                // into an AppStatus.
                                                showToast("解绑失败");
                                            }
                                        }
                                       
                                    }

                                    @Override
                                    public void onFailure(int statusCode,
                                            Header[] headers,
                                            byte[] responseBody,
                                            Throwable error) {
                                        showToast("解绑失败");
                                    }

                                    @Override
                                    public void onStart() {
                                        super.onStart();
                                        // The loading indicator appears and the password dialog
                                        // closes as soon as the request starts, so the password
                                        // cannot be submitted twice from the same dialog.
                                        showLoading("正在解绑");
                                        dialog.dismiss();
                                    }

                                    @Override
                                    public void onFinish() {
                                        super.onFinish();
                                        // The progress dialog is closed through a Handler bound to
                                        // the current thread's looper, so the close runs after the
                                        // current callback returns.
                                        new Handler().post(new Runnable(){
                                        
                                            @Override
                                            public void run() {
                                                closeProgressDialog();
                                            }});

                                    }
                                });
                    } else {
                        showToast("网络不可用，请稍后重试");
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the unbind button is handled; clicks from other views do nothing.
        switch(v.getId()){
        case R.id.remove_bind_bt:{
            showRemoveConfirm();
         }
        default:break;
        }
    }
  
    private void showRemoveConfirm(){
        DialogUtil.showDialog(context, true, null, R.string.remove_bind_card_tip_text,
                R.string.dialog_btn_confirm, R.string.dialog_btn_cancel,
                new DialogListeners.OnButtonClickListener() {

                    @Override
                    public void onButtonClick(Context context, Dialog dialog, int which) {
                        // 0 moves on to the password dialog, whose listener was set in
                        // loadBankInfo; 1 only dismisses the confirm dialog.
                        switch (which) {
                        case 0:
                            PasswordDialog.getInstance(context).show(false, R.string.remove_bind_card_text, 0f);
                            break;
                        case 1:
                            dialog.dismiss();
                            break;
                        }
                    }
                });
  }

    @Override
    public String getFragmentName() {
        return TAG;
    }
}
