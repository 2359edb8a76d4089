/*
 * Dialog holding only a number pad, plus the static fillKeypad that builds pads for both this
 * class and PasswordDialog. A key press goes from its button to the handler made in the
 * constructor. That handler first forwards the press to the optional key listener, then updates
 * its own buffer. After PASSWORD_LENGTH digits it passes the password to the password listener,
 * empties the buffer and dismisses the pad. create both constructs and shows the pad, so listeners
 * are set on a pad that is already visible.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.GridLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 交易密码数字键盘: a number pad at the bottom of the screen. Each key is passed to the key
 * listener; once six digits are typed the password listener gets them and the pad closes.
 */
public class PasswordKeyboard extends Dialog {

    /**
     * Digits in a complete password, shared with PasswordDialog for its boxes and its input limit.
     */
    public static final int PASSWORD_LENGTH = 6;

    public interface OnKeyListener {
        void onKeyInput(String num, int number);

        void onDelete();

        void onClear();
    }

    public interface OnPasswordListener {
        void onPasswordEntered(Dialog dialog, String password);
    }

    private final GridLayout keypad;
    /**
     * This pad's own buffer, kept apart from any buffer the key listener holds.
     */
    private final StringBuilder input = new StringBuilder();
    private OnKeyListener onKeyListener;
    private OnPasswordListener onPasswordListener;

    private PasswordKeyboard(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        keypad = new GridLayout(context);
        setContentView(keypad);
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        fillKeypad(keypad, false, new OnKeyListener() {
            @Override
            public void onKeyInput(String num, int number) {
                if (onKeyListener != null) {
                    onKeyListener.onKeyInput(num, number);
                }
                // No length check is needed, because the buffer is emptied as soon as it reaches
                // PASSWORD_LENGTH.
                input.append(num);
                if (input.length() == PASSWORD_LENGTH) {
                    String password = input.toString();
                    // Emptied before the listener call and the dismiss, so a pad shown again
                    // starts with no digits.
                    input.setLength(0);
                    if (onPasswordListener != null) {
                        onPasswordListener.onPasswordEntered(PasswordKeyboard.this, password);
                    }
                    // Dismisses after the listener returns, whether or not a listener is set.
                    dismiss();
                }
            }

            @Override
            public void onDelete() {
                // Delete on an empty buffer changes nothing here but is still forwarded to the key
                // listener.
                if (input.length() > 0) {
                    input.setLength(input.length() - 1);
                }
                if (onKeyListener != null) {
                    onKeyListener.onDelete();
                }
            }

            @Override
            public void onClear() {
                input.setLength(0);
                if (onKeyListener != null) {
                    onKeyListener.onClear();
                }
            }
        });
    }

    /**
     * Shows a new number pad.
     */
    public static PasswordKeyboard create(Context context) {
        PasswordKeyboard keyboard = new PasswordKeyboard(context);
        keyboard.show();
        return keyboard;
    }

    public void setOnKeyListener(OnKeyListener listener) {
        onKeyListener = listener;
    }

    public void setOnPasswordListener(OnPasswordListener listener) {
        onPasswordListener = listener;
    }

    /**
     * Shuffles the digit keys (or puts them back in order).
     */
    public void setRandomKeys(boolean random) {
        // Reads back the handler that fillKeypad stored in the grid's tag, so the rebuilt keys
        // call the same handler.
        OnKeyListener handler = (OnKeyListener) keypad.getTag();
        fillKeypad(keypad, random, handler);
    }

    /**
     * Fills a grid with the keys 1-9, clear, 0 and delete (digits shuffled when random), each
     * calling the handler.
     */
    static void fillKeypad(GridLayout keypad, boolean random, final OnKeyListener handler) {
        // Removes the old keys first, so a repeat call replaces the pad instead of adding twelve
        // more keys.
        keypad.removeAllViews();
        // Stored so that setRandomKeys can rebuild the pad with the same handler.
        keypad.setTag(handler);
        keypad.setColumnCount(3);
        keypad.setBackgroundColor(Color.parseColor("#D2D5DB"));
        List<Integer> digits = new ArrayList<Integer>();
        for (int i = 1; i <= 9; i++) {
            digits.add(i);
        }
        // Ten digits: 1 to 9, then 0 at index 9, giving the usual phone pad order when not
        // shuffled.
        digits.add(0);
        if (random) {
            // Only digits are permuted; the clear and delete keys keep their places.
            Collections.shuffle(digits);
        }
        Context context = keypad.getContext();
        // Each key is a third of the screen width in pixels; for example, 1080 px gives 360 px
        // keys across the three columns.
        int width = context.getResources().getDisplayMetrics().widthPixels / 3;
        for (int i = 0; i < 12; i++) {
            Button key = new Button(context);
            // Positions 0 to 8 take list digits 0 to 8, and position 10 takes the list's last
            // digit. Position 9 is clear and position 11 is delete, so the bottom row is clear,
            // digit, delete.
            if (i < 9 || i == 10) {
                // Final, so each anonymous listener captures its own key's digit.
                final int digit = digits.get(i < 9 ? i : 9);
                key.setText(String.valueOf(digit));
                key.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        handler.onKeyInput(String.valueOf(digit), digit);
                    }
                });
            } else if (i == 9) {
                key.setText("清空");
                key.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        handler.onClear();
                    }
                });
            } else {
                key.setText("删除");
                key.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        handler.onDelete();
                    }
                });
            }
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.width = width;
            keypad.addView(key, params);
        }
    }
}
