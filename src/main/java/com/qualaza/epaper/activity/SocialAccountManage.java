/*
 * Shows the screen for binding social accounts, with a back button and two tappable rows, one for
 * WeChat and one for Sina Weibo. On creation it tints the night-mode overlay with the
 * application's night-style value, then finds the views, registers the activity as their shared
 * click listener and sets the title. Every click arrives at onClick, which picks the action by
 * view id: the back button finishes the activity and each row calls its own handler.
 */
package com.qualaza.epaper.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qualaza.epaper.MyApplication;
import com.qualaza.epaper.R;

public class SocialAccountManage extends BaseActivity implements View.OnClickListener {

    private TextView titleView;
    private ImageView backButton;

    private LinearLayout wechatView;
    private LinearLayout sinaWeiboView;

    private LinearLayout nightLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_social_account_manage);

        nightLayout = (LinearLayout) findViewById(R.id.nightLayout);
        int nightStyleColor = ((MyApplication) getApplication()).getNightStyleColor();
        // The application's night-style value is used as the overlay background's alpha;
        // Drawable.setAlpha takes 0 (transparent) to 255 (opaque).
        nightLayout.getBackground().setAlpha(nightStyleColor);

        // initViews must run before setupTitle, because setupTitle writes to titleView, which is
        // only assigned in initViews.
        initViews();
        setupTitle();
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.top_nav_title);
        backButton = (ImageView) findViewById(R.id.top_nav_btn_left);
        backButton.setOnClickListener(this);

        wechatView = (LinearLayout) findViewById(R.id.wechat_view);
        wechatView.setOnClickListener(this);
        sinaWeiboView = (LinearLayout) findViewById(R.id.sinaweibo_view);
        sinaWeiboView.setOnClickListener(this);
    }

    private void setupTitle() {
        titleView.setText(getResources().getText(R.string.bind_social_account));
    }

    @Override
    public void onClick(View v) {
        // Ids not listed fall through to default and are ignored.
        switch (v.getId()) {
            case R.id.top_nav_btn_left:
                finish();
                break;

            case R.id.wechat_view:
                onWechatClick();
                break;

            case R.id.sinaweibo_view:
                onSinaWeiboClick();
                break;

            default:
                break;
        }
    }

    private void onWechatClick() {

    }

    private void onSinaWeiboClick() {

    }
}
