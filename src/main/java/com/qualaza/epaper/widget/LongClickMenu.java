/*
 * Builds a fixed-size, rounded, dark popup in code, holding two equal-height white text items
 * whose ids come from R.id. The page looks the items up with findView to attach its own click
 * handlers, then shows the popup where it chooses. The menu itself attaches no click handling to
 * its items.
 */
package com.qualaza.epaper.widget;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.qualaza.epaper.R;

/**
 * 长按图片菜单: a small menu shown where a picture of a web page was long-pressed, with "save the
 * picture" and "picture details". The page sets the items' click listeners (findView).
 */
public class LongClickMenu extends PopupWindow {

    private final LinearLayout menuView;

    /**
     * @param cornerRadius the menu's corner radius, in dp
     * @param width        in dp
     * @param height       in dp
     */
    public LongClickMenu(Activity activity, int cornerRadius, int width, int height) {
        super(activity);
        // Sizes and radius arrive in dp and are multiplied by the density here. For example, a
        // width of 120 on a density-2 screen gives 240 px.
        float density = activity.getResources().getDisplayMetrics().density;
        menuView = new LinearLayout(activity);
        menuView.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.parseColor("#EE333333"));
        background.setCornerRadius(cornerRadius * density);
        menuView.setBackground(background);
        addItem(activity, R.id.item_longclicked_saveImage, "保存图片");
        addItem(activity, R.id.item_longclicked_viewImageAttributes, "查看图片属性");
        setContentView(menuView);
        setWidth((int) (width * density));
        setHeight((int) (height * density));
        setFocusable(true);
        setOutsideTouchable(true);
        // A background drawable is set on the window together with outside-touchable. The empty
        // GradientDrawable draws nothing itself, so the rounded menu background stays visible.
        setBackgroundDrawable(new GradientDrawable());
    }

    private void addItem(Activity activity, int id, String text) {
        TextView item = new TextView(activity);
        item.setId(id);
        item.setText(text);
        item.setTextColor(Color.WHITE);
        item.setGravity(Gravity.CENTER);
        // Height 0 with weight 1 splits the menu height equally between the items.
        menuView.addView(item, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
    }

    /**
     * An item of the menu by its id.
     */
    public View findView(int id) {
        // Returns null for any id that addItem did not add.
        return menuView.findViewById(id);
    }
}
