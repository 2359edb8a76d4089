/*
 * First step of binding a bank card. A tap on the add-card layout asks the host
 * BankCardManageActivity to show BindBankCardTwoFragment at index 1, and this screen holds no data
 * of its own.
 */
package com.qualaza.epaper.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.qualaza.epaper.R;
import com.qualaza.epaper.activity.BankCardManageActivity;

import android.support.annotation.Nullable;

/**
 * 绑定银行卡
 */
public class BindBankCardOneFragment extends BaseFragment implements View.OnClickListener {
    public static final String TAG = "BindBankCardOneFragment";
    /**
     * Index 0, the first of the four bind steps that showFragment takes.
     */
    public static final int STEP_INDEX = 0;

    private View rootView;
    private LinearLayout addBankCardLayout;

    private BankCardManageActivity bankCardManageActivity;


    @Override
    public String getFragmentName() {
        return TAG;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes a BankCardManageActivity host. Any other host throws ClassCastException.
        bankCardManageActivity = (BankCardManageActivity) getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fg_layout_bindcard_step_one, container, false);
        initViews();

        return rootView;
    }

    private void initViews(){
        addBankCardLayout = (LinearLayout) rootView.findViewById(R.id.add_bank_card_layout);

        addBankCardLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_bank_card_layout:
                // A new step-two fragment is built with no arguments each time, so nothing entered
                // earlier carries over.
                bankCardManageActivity.showFragment(
                        new BindBankCardTwoFragment(),
                        BindBankCardTwoFragment.TAG,
                        BindBankCardTwoFragment.STEP_INDEX);
                break;
        }
    }

}
