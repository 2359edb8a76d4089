/*
 * Shows the failure page after an unbind request returns code 0. The title and tip text come from
 * the "tiptext" and "title" arguments set by RemoveBindCardOneFragment, and the tip is prefixed
 * with a bullet.
 */
package com.qualaza.epaper.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qualaza.epaper.R;

import android.support.annotation.Nullable;

public class RemoveBindCardTwoFragment extends BaseFragment {
    
    public static final String TAG = "RemoveBindCardTwoFragment";
    
    public static final int POSITION = 1; 

    private View rootView;

    private TextView tipView;
    
    private TextView titleView;
    
    private String tipText;
    
    private String titleText;
    
    
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fg_layout_remove_bind_fail, container, false);
        Bundle bundle = getArguments();
        // Without arguments both strings stay null. The tip then shows "• null", because string
        // concatenation turns null into "null".
        if(bundle != null){
            tipText = bundle.getString("tiptext");
            titleText = bundle.getString("title");
        }
        initViews();
        showContent();
        return rootView;
    }
    
    private void initViews(){
        tipView = (TextView) rootView.findViewById(R.id.fail_tip);
        titleView = (TextView) rootView.findViewById(R.id.fail_title);
    }

    private void showContent(){
        tipView.setText("\u2022 " + tipText);
        titleView.setText(titleText);
    }

    @Override
    public String getFragmentName() {
        return TAG;
    }
}
