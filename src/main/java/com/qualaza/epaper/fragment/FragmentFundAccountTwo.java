/*
 * Second step of the fund account form: the user enters a six-digit trading password into a
 * PswdInputView that is bound to the PasswordDialog from PasswordDialog.getInstance. The dialog's
 * listener stores the entered string in password, and touching the input view clears it again.
 * When Next is pressed and the input view is full, the password goes to the
 * FundAccountApplyListener under the key password. The listener is then asked to move to
 * FragmentFundAccountThree as step 2.
 */
package com.qualaza.epaper.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.qualaza.epaper.R;
import com.qualaza.epaper.listener.FundAccountApplyListener;
import com.qualaza.epaper.widget.PswdInputView;

import android.support.annotation.Nullable;
import unnamed.PasswordDialog;

public class FragmentFundAccountTwo extends BaseFragment implements View.OnClickListener {

    public static final int RESULT_CODE = 1;
    public static final String TAG = "FragmentFundAccountTwo";

    private View rootView;
    private PswdInputView pswdInputView;
    private Button nextButton;

    private String password;
    private FundAccountApplyListener applyListener;

    private static FragmentFundAccountTwo instance;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public FundAccountApplyListener getApplyListener() {
        return applyListener;
    }

    public void setApplyListener(FundAccountApplyListener applyListener) {
        this.applyListener = applyListener;
    }

    /**
     * The dialog listener is registered only while the view is first built. rootView is cached, so
     * later calls return it unchanged.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fg_layout_fundaccount_step2, container, false);
            initViews(rootView);
            PasswordDialog.getInstance(getActivity()).setOnPasswordListener(new PasswordDialog.OnPasswordListener() {
                @Override
                public void onPasswordEntered(Dialog dialog, String passwords) {
                    password = passwords;
                    dialog.dismiss();
                }
            });
            setupRootView(rootView);
        }
        return rootView;
    }

    private void initViews(View view) {
        pswdInputView = (PswdInputView) view.findViewById(R.id.pswinputview);
        // Six cells, matching the six-digit length the toast in validateAndProceed asks for.
        pswdInputView.createItems(6);
        pswdInputView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                password = null;
                PasswordDialog.getInstance(getActivity()).setVisible(false);
                return true;
            }
        });
        PasswordDialog.getInstance(getActivity()).bindInputView(pswdInputView);
        nextButton = (Button) view.findViewById(R.id.nextStep);
        nextButton.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.nextStep:
                validateAndProceed();
                break;
            default:
                break;
        }
    }

    private void validateAndProceed() {

        // password holds whatever the dialog listener last delivered. After a touch it is null
        // until the listener fires again, and that value is passed to the listener as is.
        if (pswdInputView.isFull()) {
            if(applyListener != null) {
                applyListener.onApplyFailure("password", password);
                applyListener.onApplyResult(FragmentFundAccountThree.TAG, 2);
            }
        } else {
            showToast("请输入6位交易密码");
        }
    }

    @Override
    public String getFragmentName() {
        return TAG;
    }

    public int getStep() {
        return 1;
    }
}
