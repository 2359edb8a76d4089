/*
 * Collects the callback types used by DialogUtil, plus one object holding a dialog's listeners.
 * showList fills itemClickListener and itemViewProvider and hands the object to each item click,
 * so the click handler can reach the provider too.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The listeners of one dialog made by {@link DialogUtil}, and their types. A list dialog passes
 * this object to its item listener, so the listener can reach the dialog's other listeners.
 */
public class DialogListeners {

    /**
     * A button of the dialog was pressed: 0 the confirm button, 1 the cancel button.
     */
    public interface OnButtonClickListener {
        void onButtonClick(Context context, Dialog dialog, int index);
    }

    /**
     * A row of a list dialog was picked.
     */
    public interface OnDialogClick {
        void onItemClick(Holder holder, Context context, DialogListeners listeners, Dialog dialog, int position);
    }

    /**
     * Builds the rows of a list dialog in the caller's own look.
     */
    public interface ItemViewProvider {
        View getView(int position, View convertView, ViewGroup parent);
    }

    /**
     * The loading dialog was cancelled by the user; its message view is passed.
     */
    public interface Cancel {
        void onCancel(Dialog dialog, TextView messageView);
    }

    /**
     * The views of one row of a list dialog.
     */
    public static class Holder {
        public View container;
        /**
         * Null when the row view is not a TextView, as with rows from a custom provider.
         */
        public TextView textView;
    }

    /**
     * Not set by DialogUtil's list dialogs, which leave it null.
     */
    public OnButtonClickListener buttonClickListener;
    public OnDialogClick itemClickListener;
    public ItemViewProvider itemViewProvider;
}
