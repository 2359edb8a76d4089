/*
 * Collects the applicant's real name and ID card number as the first step of the fund account form
 * and hands them to the FundAccountApplyListener. The view is inflated once and cached in
 * rootView, and the Next button runs validateAndProceed. That method checks both fields. Only if
 * they pass does it give each value to the listener under its key and then ask the listener to
 * move on to the second step. getStep reports this step as 0.
 */
package com.qualaza.epaper.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.qualaza.epaper.R;
import com.qualaza.epaper.listener.FundAccountApplyListener;

import unnamed.LiveUrlBuilder;
import android.support.annotation.Nullable;

public class FragmentFundAccountOne extends BaseFragment implements View.OnClickListener {

    public static final String TAG = "FragmentFundAccountOne";
    public static final int REQUEST_CODE = 0x0000;

    private View rootView;
    private EditText realNameEdit;
    private EditText idCardEdit;
    private Button nextButton;
    private FundAccountApplyListener applyListener;

    private static FragmentFundAccountOne instance;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void setApplyListener(FundAccountApplyListener applyListener) {
        this.applyListener = applyListener;
    }

    public FundAccountApplyListener getApplyListener() {
        return applyListener;
    }

    /**
     * Inflates and wires the layout only on the first call. Later calls return the same cached
     * view, so typed text and listeners are kept when the fragment's view is recreated.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fg_layout_fundaccount_step1, container, false);
            initViews(rootView);
            setupRootView(rootView);
        }
        return rootView;
    }

    private void initViews(View view) {
        realNameEdit = (EditText) view.findViewById(R.id.real_name);
        idCardEdit = (EditText) view.findViewById(R.id.idcard_num);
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

    /**
     * Checks run in order and stop at the first failure with a toast: a name shorter than two
     * characters, then an ID number shorter than 18, then one that LiveUrlBuilder.isIdCardNumber
     * rejects. A 19-character number passes the length check and is left to isIdCardNumber. With
     * no listener set, valid input does nothing.
     */
    private void validateAndProceed() {

        if (realNameEdit.getText() == null || realNameEdit.getText().length() < 2) {
            showToast("请输入真实姓名");
            return;
        }

        if (idCardEdit.getText() == null || idCardEdit.getText().length() < 18) {
            showToast("请输入18位有效的身份证号");
            return;
        }

        if (!LiveUrlBuilder.isIdCardNumber(idCardEdit.getText().toString())) {
            showToast("请输入18位有效的身份证号");
            return;
        }

        // Each field goes to onApplyFailure under the key accountName or identityNo before
        // onApplyResult names FragmentFundAccountTwo's TAG with step 1.
        if(applyListener != null){
            applyListener.onApplyFailure("accountName",realNameEdit.getText().toString());
            applyListener.onApplyFailure("identityNo",idCardEdit.getText().toString());
            applyListener.onApplyResult(FragmentFundAccountTwo.TAG, 1);
        }
    }

    @Override
    public String getFragmentName() {
        return TAG;
    }

    public int getStep() {
        return 0;
    }
}
