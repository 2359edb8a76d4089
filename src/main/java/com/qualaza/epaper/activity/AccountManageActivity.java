/*
 * Shows the account management screen, whose rows open other screens: the first row leads to
 * password change for a logged-in user and to the login screen otherwise, the bank card row opens
 * bank card management, and the back arrow closes the screen. onCreate inflates the layout, then
 * initViews binds views and listeners, then showTitle fills the title, which needs titleView bound
 * first.
 */
package com.qualaza.epaper.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qualaza.epaper.MyApplication;
import com.qualaza.epaper.R;

/**
 * 账号管理
 */
public class AccountManageActivity extends BaseActivity implements View.OnClickListener {
    private ImageView backButton;
    private TextView titleView;

    private LinearLayout loginLayout;
    private LinearLayout extraLayout;
    private LinearLayout bankCardLayout;
    private View nightMaskView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_manage);
        initViews();
        showTitle();
    }

    /**
     * 初始化所有控件
     */
    private void initViews() {
        nightMaskView = findViewById(R.id.nightLayout);
        // The mask's background opacity is set from the app's night style value each time the
        // screen is created.
        nightMaskView.getBackground().setAlpha(app.getNightStyleColor());
        backButton = (ImageView) findViewById(R.id.top_nav_btn_left);
        titleView = (TextView) findViewById(R.id.top_nav_title);
        loginLayout = (LinearLayout) findViewById(R.id.view1);
        bankCardLayout = (LinearLayout) findViewById(R.id.view3);
        backButton.setOnClickListener(this);
        loginLayout.setOnClickListener(this);
        bankCardLayout.setOnClickListener(this);
    }

    private void showTitle() {
        titleView.setText(getResources().getString(R.string.account_manage));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view1:
                // Login state is read at tap time, so logging in elsewhere changes where this row
                // leads on the next tap.
                if (MyApplication.getInstance().isLoggedIn()) {
                    startActivity(new Intent(this, ModifyPasswordActivity.class));
                } else {
                    startActivity(new Intent(this, LoginManage.class));
                }
                break;
            case R.id.view3:
                startActivity(new Intent(this, BankCardManageActivity.class));
                break;

            case R.id.top_nav_btn_left:
                finish();
                break;
        }
    }
}
