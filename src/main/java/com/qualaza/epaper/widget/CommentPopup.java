/*
 * Builds a full-width bottom panel in code, made of a weighted EditText and a plain TextView that
 * serves as the send button, and places it in a focusable popup. The listener from setListener
 * receives both views on every showAtLocation, before the window appears, so it has to be set
 * before showing. Showing then focuses the field and asks the input method to open. dismiss hides
 * the keyboard before the window closes.
 */
package com.qualaza.epaper.widget;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.qualaza.epaper.callback.InputBinder;

/**
 * 评论输入框: a panel at the bottom of the screen with a comment field and a send button. When it
 * is shown, the listener gets the button and the field (to send the text) and the soft keyboard
 * opens.
 */
public class CommentPopup extends PopupWindow {

    private final Activity activity;
    private final EditText inputView;
    private final TextView sendButton;
    private InputBinder listener;

    public CommentPopup(Activity activity) {
        super(activity);
        this.activity = activity;
        // 10 dp converted to pixels. On a density-3 screen this is 30 px, used for the panel's
        // padding on all sides and for the button's padding except its left.
        int padding = (int) (10 * activity.getResources().getDisplayMetrics().density);
        LinearLayout panel = new LinearLayout(activity);
        panel.setOrientation(LinearLayout.HORIZONTAL);
        panel.setGravity(Gravity.TOP);
        panel.setBackgroundColor(Color.WHITE);
        panel.setPadding(padding, padding, padding, padding);
        inputView = new EditText(activity);
        inputView.setHint("写评论...");
        inputView.setGravity(Gravity.TOP);
        // Width 0 with weight 1 lets the field take all the width the send button leaves.
        panel.addView(inputView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        sendButton = new TextView(activity);
        sendButton.setText("发送");
        sendButton.setPadding(padding, padding, 0, padding);
        panel.addView(sendButton);
        setContentView(panel);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // Focusable is needed for the EditText inside the popup to receive key input. Touches
        // outside the popup dismiss it.
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Resize mode lets the window resize for the soft keyboard instead of being covered by it.
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    public void setListener(InputBinder listener) {
        this.listener = listener;
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        if (listener != null) {
            // The views are bound again on every show, so a listener swapped between shows takes
            // effect. Without a listener, nothing here gives the button an action.
            listener.bindInput(sendButton, inputView);
        }
        super.showAtLocation(parent, gravity, x, y);
        // Focus is requested only after the window is shown, because the soft keyboard is
        // requested for this focused field in that window.
        inputView.requestFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.showSoftInput(inputView, InputMethodManager.SHOW_IMPLICIT);
    }

    @Override
    public void dismiss() {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        // The keyboard is hidden first, while the field's window token still belongs to a live
        // window; after super.dismiss that window is gone.
        imm.hideSoftInputFromWindow(inputView.getWindowToken(), 0);
        super.dismiss();
    }
}
