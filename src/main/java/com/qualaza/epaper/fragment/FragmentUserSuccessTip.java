/*
 * Shows a tip whose text is the "title" argument and, when the user is logged in and a non-empty
 * "inputCode" argument was given, stores the encrypted code in PrefsManager. The key for that
 * entry is the stored "user_name" value.
 */
package com.qualaza.epaper.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qualaza.epaper.R;

import android.support.annotation.Nullable;
import unnamed.PrefsManager;
import unnamed.CryptoUtil;

public class FragmentUserSuccessTip extends BaseFragment {

    public static final String TAG = "FragmentUserSuccessTip";

    private View tipView;
    private TextView tipText;
    private String title;
    private String inputCode;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        tipView = inflater.inflate(R.layout.fg_layout_user_success_tip, container, false);

        Bundle arguments = getArguments();
        if (arguments != null) {
            title = arguments.getString("title");
            // A missing key leaves inputCode null, which skips the save.
            inputCode = arguments.getString("inputCode", null);
        }

        bindViews();
        setupRootView(tipView);
        applyTitleAndSaveUser();   // 设置提示标题，并在已登录时保存录入的用户码
        return tipView;
    }

    private void bindViews() {
        tipText = (TextView) tipView.findViewById(R.id.tip_text);
    }

    private void applyTitleAndSaveUser() {
        // setText 设置提示标题
        if (title != null) {
            // With no title, the layout's own text stays.
            tipText.setText(title);
        }

        // 已登录且录入了用户码时，保存加密后的用户码
        if (inputCode != null && !inputCode.isEmpty() && app.isLoggedIn()) {
            try {
                String userName = PrefsManager.getInstance(context).getString("user_name");
                // If encryption throws, the stack trace is printed and putString is never reached,
                // so nothing is stored.
                PrefsManager.getInstance(context).putString(userName, CryptoUtil.encrypt(inputCode, context));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public String getFragmentName() {
        return TAG;
    }
}
