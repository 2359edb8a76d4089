/*
 * Fourth step of the fund account application: it shows the name, ID number, bank and card number
 * collected earlier for confirmation, then asks the listener to move to FragmentFundAccountFive.
 * The values are read from the host FundApplyAccount's accountParams map in every onResume, so
 * changes made in earlier steps appear when this step is shown again.
 */
package com.qualaza.epaper.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.qualaza.epaper.R;
import com.qualaza.epaper.activity.FundApplyAccount;
import com.qualaza.epaper.listener.FundAccountApplyListener;
import com.qualaza.epaper.widget.PswdInputView;

import android.support.annotation.Nullable;

/**
 * 第四步确认开户信息
 */
public class FragmentFundAccountFour extends BaseFragment implements View.OnClickListener {

    public static final String TAG = "FragmentFundAccountFour";
    /**
     * Step index; the next step is STEP+1, that is 4.
     */
    public static final int STEP = 3;
    private static FragmentFundAccountFour instance;
    private View rootView;
    private PswdInputView passwordInput;
    private Button nextButton;
    private FundAccountApplyListener applyListener;
    private TextView nameView;
    private TextView idNumView;
    private TextView bankView;
    private TextView cardNumView;
    private FundApplyAccount fundApplyAccount;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be FundApplyAccount, whose accountParams map fills the confirmation
        // fields.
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
        // Inflated once and reused when the view is requested again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fg_layout_fundaccount_step4, container, false);
            initViews(rootView);
            setupRootView(rootView);
        }
        return rootView;
    }

    private void initViews(View rootView) {
        nextButton = (Button) rootView.findViewById(R.id.nextStep);
        nameView = (TextView) rootView.findViewById(R.id.real_name);
        idNumView = (TextView) rootView.findViewById(R.id.idcard_num);
        bankView = (TextView) rootView.findViewById(R.id.bank_card);
        cardNumView = (TextView) rootView.findViewById(R.id.card_num);
        nextButton.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Filled here rather than at creation, so the fields show the latest values each time the
        // step resumes.
        fillAccountInfo();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private void fillAccountInfo(){
        // A missing key gives null, which setText shows as empty text.
        nameView.setText(fundApplyAccount.accountParams.get("accountName"));
        idNumView.setText(fundApplyAccount.accountParams.get("identityNo"));
        bankView.setText(fundApplyAccount.accountParams.get("bank"));
        cardNumView.setText(fundApplyAccount.accountParams.get("paymentNo"));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nextStep:
                // Without a listener the button does nothing; with one, it passes the next
                // fragment's tag and step index 4.
                if (applyListener != null) {
                    applyListener.onApplyResult(FragmentFundAccountFive.TAG, STEP+1);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public String getFragmentName() {
        return TAG;
    }

    public int getStepNumber(){
        return STEP;
    }
}
