/*
 * Floating advertisement image that lives in its own window and follows the finger. The caller
 * adds this view to the WindowManager and passes the same LayoutParams through setParams. Each
 * move then rewrites those params from the raw touch position, less the grab offset and the status
 * bar height. A touch that ends exactly where it began counts as a tap: it records an ad-open
 * operation and opens WebLink with the stored link. Only the single-argument constructor inflates
 * the layout and fetches the window manager and image view.
 */
package com.qualaza.epaper.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.qualaza.epaper.R;
import com.qualaza.epaper.activity.WebLink;
import com.qualaza.epaper.enums.OperationType;

import java.lang.reflect.Field;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import unnamed.AdManager;

/**
 * 屏幕浮动的那个广告view
 */
public class FloatADView extends LinearLayout {

    /**
     * Read from the layout's fixed width and height when a view is constructed and shared by all
     * instances, so they are available before any measure pass.
     */
    public static int floatWidth;
    public static int floatHeight;

    private Context context;
    private WindowManager windowManager;
    private WindowManager.LayoutParams windowParams;
    /**
     * Cached status bar height; 0 means not found yet, so the lookup is retried on the next call.
     */
    private static int statusBarHeight;
    /**
     * Latest finger position in screen coordinates, with y already reduced by the status bar
     * height.
     */
    private float rawX;
    private float rawY;
    private ImageView floatAdImg;
    //保存一下按下时候的rawx和rawy,手指抬起时如果这两个值相等，就表示没有移动过
    private float downRawX;
    private float downRawY;
    //触摸位置在view中的偏移量，移动时更新位置要用到
    private float touchOffsetX;
    private float touchOffsetY;
    private String link;

    public FloatADView(Context context) {
        super(context);
        this.context = context;
        windowManager =  (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        LayoutInflater.from(context).inflate(R.layout.float_ad_view, this);

        View floatLayout = findViewById(R.id.floatLayout);
        floatWidth = floatLayout.getLayoutParams().width;
        floatHeight = floatLayout.getLayoutParams().height;
        floatAdImg = (ImageView) findViewById(R.id.float_ad_img);
    }

    public FloatADView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }
    public FloatADView(Context context, AttributeSet attributeSet, int res) {
        super(context, attributeSet, res);
    }

    public void loadImage(ImageLoader imageLoader, DisplayImageOptions options, String path) {
        imageLoader.displayImage(path, floatAdImg, options);
    }

    /**
     * Consuming every event keeps MOVE and UP coming. A tap needs exact equality, so a MOVE that
     * changes the position by even one pixel cancels the click.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                //记住起始位置。还有起始位置距离这个view左上角的偏移量
                touchOffsetX = event.getX();
                touchOffsetY = event.getY();
                //rawy减去状态栏高度
                downRawX = event.getRawX();
                downRawY = event.getRawY() - getStatusBarHeight();
                rawX = event.getRawX();
                rawY = event.getRawY() - getStatusBarHeight();
                break;
            case MotionEvent.ACTION_MOVE:
                rawX = event.getRawX();
                rawY = event.getRawY() - getStatusBarHeight();
                updatePosition();
                break;
            case MotionEvent.ACTION_UP:
                //如果按下的时候rawx和移动的时候一样，表示没移动，算一次正常点击,可以打开广告
                if(downRawX == rawX && downRawY == rawY) {
                   openLink();
                }
                break;
        }
        return true;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public ImageView getFloatAdImg() {
        return floatAdImg;
    }

    public void setFloatAdImg(ImageView floatAdImg) {
        this.floatAdImg = floatAdImg;
    }

    private void openLink() {
        AdManager.recordOperation(context, OperationType.OPEN_AD, true);
        Intent intent = new Intent(context, WebLink.class);
        intent.putExtra("link", link);
        context.startActivity(intent);
    }

    /**
     * 手指的位置（rawX&rawY）确定了位置，减去手指在view中的偏移，减去状态栏的高度（如果有）
     */
    private void updatePosition() {
        // 更新浮动窗口位置参数
        windowParams.x = (int) (rawX - touchOffsetX);
        windowParams.y = (int) (rawY - touchOffsetY);
        windowManager.updateViewLayout(this, windowParams); // 刷新显示
    }

    /**
     * Reads the status bar dimen resource id by reflection and converts it to pixels. On any
     * failure the stack trace is printed and 0 is returned, so no vertical correction is applied.
     */
    private int getStatusBarHeight() {
        if (statusBarHeight == 0) {
            try {
                Class<?> c = Class.forName("com.android.internal.R$dimen");
                Object o = c.newInstance();
                Field field = c.getField("status_bar_height");
                int x = (Integer) field.get(o);
                statusBarHeight = getResources().getDimensionPixelSize(x);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return statusBarHeight;
    }

    /**
     * Must be the same params used when adding the view to the window, since updateViewLayout
     * applies them in place.
     */
    public void setParams(WindowManager.LayoutParams layoutParams) {
        this.windowParams = layoutParams;
    }
}
