/*
 * Stand-in for SmartRefreshLayout 1.x's ClassicsHeader (com.scwang.smartrefresh.layout.header
 * .ClassicsHeader): an arrow and a title that says what letting go will do. The static texts are
 * shared by all headers.
 */
package com.scwang.smartrefresh.layout.header;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshHeader;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ClassicsHeader extends LinearLayout implements RefreshHeader {

    public static String REFRESH_HEADER_PULLDOWN = "下拉可以刷新";
    public static String REFRESH_HEADER_REFRESHING = "正在刷新...";
    public static String REFRESH_HEADER_RELEASE = "释放立即刷新";
    public static String REFRESH_HEADER_FINISH = "刷新完成";
    public static String REFRESH_HEADER_FAILED = "刷新失败";
    public static String REFRESH_HEADER_LASTTIME = "上次更新 M-d HH:mm";

    private final ImageView arrowView;
    private final TextView titleText;
    private final TextView lastUpdateText;
    private boolean enableLastTime = true;
    private int finishDuration = 500;

    public ClassicsHeader(Context context) {
        this(context, null);
    }

    public ClassicsHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        // No arrow image is set until setArrowResource is called, unlike the library, whose header
        // draws a default arrow.
        arrowView = new ImageView(context);
        addView(arrowView);
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        texts.setGravity(Gravity.CENTER_HORIZONTAL);
        titleText = new TextView(context);
        titleText.setText(REFRESH_HEADER_PULLDOWN);
        lastUpdateText = new TextView(context);
        lastUpdateText.setVisibility(GONE);
        texts.addView(titleText);
        texts.addView(lastUpdateText);
        addView(texts);
    }

    public ClassicsHeader setEnableLastTime(boolean enable) {
        enableLastTime = enable;
        lastUpdateText.setVisibility(enable && lastUpdateText.length() > 0 ? VISIBLE : GONE);
        return this;
    }

    public ClassicsHeader setArrowResource(int resId) {
        arrowView.setImageResource(resId);
        return this;
    }

    public ClassicsHeader setFinishDuration(int delay) {
        finishDuration = delay;
        return this;
    }

    /** Title text size in sp. */
    public ClassicsHeader setTextSizeTitle(float size) {
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        return this;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onPulling(float percent) {
        arrowView.setVisibility(VISIBLE);
        arrowView.setRotation(percent >= 1 ? 180 : 0);
        titleText.setText(percent >= 1 ? REFRESH_HEADER_RELEASE : REFRESH_HEADER_PULLDOWN);
    }

    @Override
    public void onRefreshing() {
        // Only the arrow is hidden here, unlike the library's header, which also shows a spinning
        // progress image while refreshing.
        arrowView.setVisibility(GONE);
        titleText.setText(REFRESH_HEADER_REFRESHING);
    }

    @Override
    public int onFinish(boolean success) {
        titleText.setText(success ? REFRESH_HEADER_FINISH : REFRESH_HEADER_FAILED);
        if (success) {
            String format = REFRESH_HEADER_LASTTIME;
            lastUpdateText.setText(new SimpleDateFormat(format.contains(" ") ? format.substring(format.indexOf(' ') + 1)
                    : format, Locale.CHINA).format(new Date()));
            lastUpdateText.setVisibility(enableLastTime ? VISIBLE : GONE);
        }
        return finishDuration;
    }
}
