/*
 * WebView that fetches its zoom buttons controller through reflection at construction and hides it
 * after every touch, leaving the touch handling itself to WebView.
 */
package com.qualaza.epaper.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.ZoomButtonsController;

import java.lang.reflect.Method;

public class PhotoWebView extends WebView {
    private ZoomButtonsController zoomButtonsController = null;

    public PhotoWebView(Context context) {
        super(context);
        initZoomControls();
    }

    public PhotoWebView(Context context,AttributeSet attrs) {
        super(context,attrs);
        initZoomControls();
    }

    public PhotoWebView(Context context,AttributeSet attrs,int defStyle) {
        super(context,attrs,defStyle);
        initZoomControls();
    }

    // 初始化缩放控件
    private void initZoomControls() {
        getControlls();
    }

    // 通过反射得到zoomButtonsController对象
    private void getControlls() {
        try {
            // If the lookup or the call fails for any reason, the exception is printed and the
            // field stays null, so touches then never try to hide anything.
            Class webview = Class.forName("android.webkit.WebView");
            Method method = webview.getMethod("getZoomButtonsController");
            zoomButtonsController = (ZoomButtonsController)method.invoke(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // WebView still processes the event, but the method always returns true, so the event
        // counts as consumed whatever WebView decided.
        super.onTouchEvent(event);
        if (zoomButtonsController != null) {
            zoomButtonsController.setVisible(false);
        }
        return true;
    }
}
