/*
 * Third bind step, a confirm screen. It shows the login user's account name and identity number,
 * plus the bank name and card number from the HandleAccount that step two passed in. On "next" it
 * hands the same account object to BindBankCardFourFragment at index 3.
 */
package com.qualaza.epaper.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.qualaza.epaper.R;
import com.qualaza.epaper.activity.BankCardManageActivity;
import com.qualaza.epaper.object.HandleAccount;
import com.qualaza.epaper.object.User;

import android.support.annotation.Nullable;

/**
 * Bank card bind fragment
 */
public class BindBankCardThreeFragment extends BaseFragment implements View.OnClickListener {
    public static final String TAG = "BindBankCardThreeFragment";
    /**
     * Index 2, the confirm screen between entering the card and checking the code.
     */
    public static final int STEP_INDEX = 2;

    private View rootView;

    private BankCardManageActivity bankCardManageActivity;

    private Button nextButton;

    private TextView accountNameView;
    private TextView identityNoView;
    private TextView bankNameView;
    private TextView paymentNoView;

    /**
     * Comes from the "account" argument set by step two. It is null if the fragment was created
     * without arguments.
     */
    private HandleAccount account;

    @Override
    public String getFragmentName() {
        return TAG;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bankCardManageActivity = (BankCardManageActivity) getActivity();
        Bundle arguments = getArguments();
        if(arguments != null) {
            account = (HandleAccount) arguments.getSerializable("account");
        }
    }

    @Nullable
    @Override
    public View onCreateView(
            LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fg_layout_bindcard_step_three, container, false);

        initViews();
        // Both views must exist before fillData writes into them, so it runs after initViews.
        setupRootView(rootView);

        fillData();

        return rootView;
    }

    private void initViews() {
        nextButton = (Button) rootView.findViewById(R.id.nextStep);
        accountNameView = (TextView) rootView.findViewById(R.id.accountName);
        identityNoView = (TextView) rootView.findViewById(R.id.identityNo);
        bankNameView = (TextView) rootView.findViewById(R.id.bankName);
        paymentNoView = (TextView) rootView.findViewById(R.id.paymentNo);

        nextButton.setOnClickListener(this);
    }

    /**
     * Each half is filled on its own, so a missing user or a missing account only leaves its own
     * two views unset.
     */
    private void fillData() {
        User user = app.getLoginUser();
        if (user != null) {
            accountNameView.setText(user.getAccountName());
            identityNoView.setText(user.getIdentityNo());
        }
        if(account != null) {
            bankNameView.setText(account.getBranchName());
            // accountType holds the card number here, as step two stored it.
            paymentNoView.setText(account.getAccountType());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nextStep:
                Bundle bundle = new Bundle();
                // Passes the account on unchanged. Step four needs it for the phone, card details
                // and the step-two code.
                bundle.putSerializable("account", account);
                BindBankCardFourFragment fragment = new BindBankCardFourFragment();
                fragment.setArguments(bundle);
                bankCardManageActivity.showFragment(fragment, BindBankCardFourFragment.TAG, BindBankCardFourFragment.STEP_INDEX);
                break;

        }
    }

}
