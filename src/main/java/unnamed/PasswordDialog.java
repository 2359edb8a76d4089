/*
 * Singleton bottom dialog that collects a PASSWORD_LENGTH-digit password with the keypad built by
 * PasswordKeyboard.fillKeypad. Key presses go into the input buffer and mark boxes on the current
 * PswdInputView: either the dialog's own boxes or a page's view set by bindInputView. The show
 * overloads reset to the own boxes and show the header, while setVisible keeps the bound view and
 * can hide the header. So bindInputView must be called after any show overload and before
 * setVisible. When the last digit is typed, the password goes to the listener, and the dialog is
 * not dismissed here.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qualaza.epaper.widget.PswdInputView;

/**
 * 交易密码输入框: a dialog with a title, an amount, six password boxes and a number pad. When the
 * sixth digit is typed the password listener gets the password. An input view of the page can
 * be bound: the digits then fill it, and the dialog shows only the pad.
 */
public class PasswordDialog extends Dialog {

    public interface OnPasswordListener {
        void onPasswordEntered(Dialog dialog, String password);
    }

    /**
     * One dialog per screen; getInstance replaces it when the context changes.
     */
    private static PasswordDialog instance;

    private final LinearLayout header;
    private final TextView titleView;
    private final TextView amountView;
    private final PswdInputView ownInputView;
    private final GridLayout keypad;
    /**
     * Target of filled and cleared boxes: starts as ownInputView, is switched by bindInputView and
     * is reset by showWith.
     */
    private PswdInputView inputView;
    /**
     * Typed digits; its length is also the index of the next box to fill.
     */
    private final StringBuilder input = new StringBuilder();
    private OnPasswordListener listener;

    private PasswordDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        header = new LinearLayout(context);
        header.setOrientation(LinearLayout.VERTICAL);
        header.setGravity(Gravity.CENTER_HORIZONTAL);
        // 12 dp in pixels; for example, density 2.0 gives 24 px of padding.
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        header.setPadding(padding, padding, padding, padding);
        titleView = new TextView(context);
        amountView = new TextView(context);
        amountView.setTextSize(22);
        ownInputView = new PswdInputView(context);
        ownInputView.createItems(PasswordKeyboard.PASSWORD_LENGTH);
        header.addView(titleView);
        header.addView(amountView);
        header.addView(ownInputView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (44 * context.getResources().getDisplayMetrics().density)));
        root.addView(header);
        keypad = new GridLayout(context);
        root.addView(keypad);
        setContentView(root);
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        inputView = ownInputView;
        // Builds an ordered pad once at construction; showWith rebuilds it on every show.
        fillKeypad(false);
    }

    /**
     * The dialog of this screen (a new one when the screen changed).
     */
    public static PasswordDialog getInstance(Context context) {
        // && binds tighter than ||, so a new dialog is made only when there is none, or when
        // neither its context nor its owner activity is the given context.
        if (instance == null || instance.getContext() != context && instance.getOwnerActivity() != context) {
            instance = new PasswordDialog(context);
            if (context instanceof android.app.Activity) {
                instance.setOwnerActivity((android.app.Activity) context);
            }
        }
        return instance;
    }

    public void setOnPasswordListener(OnPasswordListener listener) {
        this.listener = listener;
    }

    /**
     * Lets the digits fill an input view of the page instead of the dialog's own boxes.
     */
    public void bindInputView(PswdInputView view) {
        inputView = view != null ? view : ownInputView;
        // A page view with no boxes yet gets PASSWORD_LENGTH boxes; a view that already has
        // children is left as it is.
        if (view != null && view.getChildCount() == 0) {
            view.createItems(PasswordKeyboard.PASSWORD_LENGTH);
        }
    }

    /**
     * Shows the pad; the title, amount and boxes only when headerVisible.
     */
    public void setVisible(boolean headerVisible) {
        header.setVisibility(headerVisible ? LinearLayout.VISIBLE : LinearLayout.GONE);
        // Clears the buffer and the current target's boxes, so the pad always starts empty.
        clearInput();
        show();
    }

    public void show(boolean randomKeys, String title) {
        showWith(randomKeys, title, null);
    }

    public void show(boolean randomKeys, int titleRes, String amount) {
        showWith(randomKeys, getContext().getString(titleRes), amount);
    }

    /**
     * An amount of 0 is not shown.
     */
    public void show(boolean randomKeys, int titleRes, float amount) {
        // Example: 12.5f shows as 12.50, and exactly 0f hides the amount line. String.format uses
        // the default locale, so the decimal mark can differ.
        showWith(randomKeys, getContext().getString(titleRes), amount == 0f ? null : String.format("%.2f", amount));
    }

    private void showWith(boolean randomKeys, String title, String amount) {
        // Drops any bound page view, so the show overloads always type into the dialog's own
        // boxes.
        inputView = ownInputView;
        // Rebuilding the keys lets each show choose shuffled or ordered digits.
        fillKeypad(randomKeys);
        titleView.setText(title);
        amountView.setText(amount);
        amountView.setVisibility(amount == null ? TextView.GONE : TextView.VISIBLE);
        header.setVisibility(LinearLayout.VISIBLE);
        clearInput();
        show();
    }

    private void clearInput() {
        input.setLength(0);
        inputView.clearAll();
    }

    private void fillKeypad(boolean random) {
        PasswordKeyboard.fillKeypad(keypad, random, new PasswordKeyboard.OnKeyListener() {
            @Override
            public void onKeyInput(String num, int number) {
                // Keys after the last digit are ignored, so the listener is called once per
                // complete entry until a delete or clear.
                if (input.length() >= PasswordKeyboard.PASSWORD_LENGTH) {
                    return;
                }
                // The box index is taken before the append, so the first digit fills box 0.
                inputView.setFilled(input.length());
                input.append(num);
                // The buffer is not cleared after the call, so further keys stay ignored until the
                // user deletes or clears.
                if (input.length() == PasswordKeyboard.PASSWORD_LENGTH && listener != null) {
                    listener.onPasswordEntered(PasswordDialog.this, input.toString());
                }
            }

            @Override
            public void onDelete() {
                if (input.length() > 0) {
                    input.setLength(input.length() - 1);
                    // After shortening, the length is the index of the removed digit; for example,
                    // going from 4 digits to 3 clears box 3.
                    inputView.clearItem(input.length());
                }
            }

            @Override
            public void onClear() {
                clearInput();
            }
        });
    }
}
