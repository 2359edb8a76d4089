/*
 * Shows the outcome of a redemption from the RedeemFund passed under "redeemFund", which
 * FragmentRedeemOne fills before switching to this page. onCreate reads the argument, and
 * onCreateView binds the views before setupData copies fields into them. If the argument is
 * missing, every view keeps its layout text.
 */
package com.qualaza.epaper.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualaza.epaper.R;
import com.qualaza.epaper.object.RedeemFund;

public class FragmentRedeemTwo extends BaseFragment implements View.OnClickListener {
    public static final  String TAG = "FragmentRedeemTwo";
    /**
     * Page position of this step in the redeem flow, matching the position FragmentRedeemOne
     * passes to showFragment.
     */
    public static final  int PAGE_INDEX = 1;
    private View rootView;
    private RedeemFund redeemFund;
    private TextView fundNameView,bankView,timeView,tipTitleView,recordIdView,amountView;
    private ImageView statusImage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments!=null){
            redeemFund = (RedeemFund) arguments.getSerializable("redeemFund");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_redeem_two, container, false);
        //绑定控件
        initViews();
        //填充数据
        setupData();

        return rootView;
    }
    /**绑定控件*/
    private void initViews() {
        setupRootView(rootView);
        fundNameView = (TextView) rootView.findViewById(R.id.fund_name);//基金名字
        bankView = (TextView) rootView.findViewById(R.id.bank_name);//银行
        tipTitleView = (TextView) rootView.findViewById(R.id.tip_title);
        timeView = (TextView) rootView.findViewById(R.id.tip_time);
        statusImage = (ImageView) rootView.findViewById(R.id.status_img);
        recordIdView = (TextView) rootView.findViewById(R.id.record_id);//流水号
        amountView = (TextView) rootView.findViewById(R.id.tradeAmount);
    }

    /**
     * 填充数据
     * */
    private void setupData() {
        if (redeemFund!=null){
            // Fields are reused for display: payeeName holds the fund name and remark holds the
            // bank name, as FragmentRedeemOne sets them.
            fundNameView.setText(redeemFund.getPayeeName());
            bankView.setText(redeemFund.getRemark());
            // Status 1 shows the success image; any other value, including 0, shows the failure
            // image.
            if (redeemFund.getStatus()==1){
                statusImage.setImageResource(R.drawable.success_tip);
            }else {
                statusImage.setImageResource(R.drawable.fail_tip);
            }
            tipTitleView.setText(redeemFund.getFundCode());//提示标题
            timeView.setText(redeemFund.getFundName());//时间
            recordIdView.setText(redeemFund.getBankAccount());//流水号
            // payeeAccount already holds the typed share followed by the share unit, so it is
            // shown as is.
            amountView.setText(redeemFund.getPayeeAccount());//赎回份额
        }

    }

    @Override
    public String getFragmentName() {
        return TAG;
    }

    @Override
    public void onClick(View v) {
        // The switch has only a default branch, so any click that reaches this listener does
        // nothing.
        switch (v.getId()){
            default:
                break;
        }
    }

}
