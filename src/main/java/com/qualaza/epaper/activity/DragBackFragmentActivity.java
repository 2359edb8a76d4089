/*
 * Fragment activity base that wraps its window in a drag-to-go-back layout and fills in the shared
 * top navigation bar. onCreate inflates the base layout as a DragBackLayout and attaches it to
 * this activity. setTopBar looks its views up with findViewById, so it only has an effect after a
 * subclass has set content that contains the bar.
 */
package com.qualaza.epaper.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qualaza.epaper.R;
import com.qualaza.epaper.widget.DragBackLayout;

public class DragBackFragmentActivity extends BaseFragmentActivity {

    protected DragBackLayout dragBackLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dragBackLayout = (DragBackLayout) LayoutInflater.from(this).inflate(R.layout.base, null);
        dragBackLayout.attachToActivity(this);
    }

    @Override
    public void setTopBar(Object title, boolean isHtml, int imgLeftId, int imgRightId,
                          int color, View.OnClickListener leftImage, View.OnClickListener rightImage) {
        LinearLayout navBar = findViewById(R.id.top_nav_bar2);
        ImageView leftBtn = findViewById(R.id.top_nav_btn_left);
        ImageView rightBtn = findViewById(R.id.top_nav_btn_right);
        TextView titleTv = findViewById(R.id.top_nav_title);
        // When isHtml is false the right button is hidden, even if imgRightId or rightImage is
        // given below.
        if (!isHtml) {
            if (null != rightBtn) {
                rightBtn.setVisibility(View.INVISIBLE);
            }
        }
        // Any of the bar views may be missing from the current layout, so every step checks for
        // null first. A value of -1 for color or for an image id means the current one is kept.
        if (null != titleTv) {
            if (color != -1) {
                titleTv.setTextColor(getResources().getColor(color));
            }
            String titleStr = null;
            // title may be a string resource id or a String; any other type, including null,
            // clears the title text.
            if (title instanceof Integer) {
                titleStr = getString((Integer) title);
            } else if (title instanceof String) {
                titleStr = title.toString();
            }
            titleTv.setText(titleStr);
        }

        if (null != leftBtn) {
            if (imgLeftId != -1) {
                leftBtn.setImageResource(imgLeftId); // 设置导航栏左按钮图片
            }
        }

        if (null != rightBtn) {
            if (imgRightId != -1) {
                rightBtn.setImageResource(imgRightId); // 设置导航栏右按钮图片
            }
        }

        if (null != leftImage) {
            if (null != leftBtn) {
                leftBtn.setOnClickListener(leftImage);
            }
        }

        if (null != rightImage) {
            if (null != rightBtn) {
                rightBtn.setOnClickListener(rightImage);
            }
        }
    }
}
