/*
 * Builds AlertDialogs of three kinds and shows each one before returning it. The three showDialog
 * overloads differ only in the body (a message resource, a message text or a view) and all pass to
 * showConfirm, which adds the title, buttons and cancel rules. Both showListDialog overloads pass
 * to showList with a row provider: the first builds one from plain texts, the second uses the
 * caller's. Views given as content are first taken off any parent by detach.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 对话框工具: confirm dialogs with a confirm (index 0) and a cancel (index 1) button, list dialogs
 * and dialogs around a custom view. Each shows the dialog and returns it.
 */
public class DialogUtil {

    private DialogUtil() {
    }

    /**
     * A confirm dialog with a message.
     */
    public static Dialog showDialog(Context context, boolean cancelable, String title, int messageRes,
                                    int confirmRes, int cancelRes, DialogListeners.OnButtonClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage(messageRes);
        // cancelable is used twice here: it also decides whether a touch outside closes the
        // dialog.
        return showConfirm(context, builder, cancelable, cancelable, title, confirmRes, cancelRes, listener);
    }

    /**
     * A confirm dialog with a message text.
     */
    public static Dialog showDialog(Context context, boolean cancelable, String title, String message,
                                    int confirmRes, int cancelRes, DialogListeners.OnButtonClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage(message);
        return showConfirm(context, builder, cancelable, cancelable, title, confirmRes, cancelRes, listener);
    }

    /**
     * A confirm dialog around a view.
     */
    public static Dialog showDialog(Context context, boolean cancelable, boolean cancelOnTouchOutside, String title,
                                    int confirmRes, int cancelRes, DialogListeners.OnButtonClickListener listener,
                                    View contentView) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setView(detach(contentView));
        return showConfirm(context, builder, cancelable, cancelOnTouchOutside, title, confirmRes, cancelRes, listener);
    }

    private static Dialog showConfirm(final Context context, AlertDialog.Builder builder, boolean cancelable,
                                      boolean cancelOnTouchOutside, String title, int confirmRes, int cancelRes,
                                      final DialogListeners.OnButtonClickListener listener) {
        if (title != null) {
            builder.setTitle(title);
        }
        builder.setCancelable(cancelable);
        // A one-slot array lets the click listener, made before the dialog exists, reach the
        // dialog built later; it is filled before show, so a click always finds it.
        final AlertDialog[] shown = new AlertDialog[1];
        DialogInterface.OnClickListener click = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    // Maps the platform's button codes to this class's indexes: positive becomes
                    // 0, negative and anything else become 1. AlertDialog closes itself after
                    // either button.
                    listener.onButtonClick(context, shown[0], which == DialogInterface.BUTTON_POSITIVE ? 0 : 1);
                }
            }
        };
        // A resource id of 0 leaves that button out, so passing 0 for both gives a dialog without
        // buttons, which closes by cancelling (when cancelable) or from code.
        if (confirmRes != 0) {
            builder.setPositiveButton(confirmRes, click);
        }
        if (cancelRes != 0) {
            builder.setNegativeButton(cancelRes, click);
        }
        shown[0] = builder.create();
        shown[0].setCanceledOnTouchOutside(cancelOnTouchOutside);
        shown[0].show();
        return shown[0];
    }

    /**
     * A list of texts; checkedIndex marks one row (-1 none) when showChecked is set.
     */
    public static Dialog showListDialog(Context context, int titleRes, Integer buttonRes, boolean cancelable,
                                        boolean showChecked, final String[] items,
                                        DialogListeners.OnDialogClick listener, final int checkedIndex) {
        // Copied into a final local so the anonymous provider can read it.
        final boolean markChecked = showChecked;
        return showList(context, titleRes, buttonRes, cancelable, items, listener, new DialogListeners.ItemViewProvider() {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses the recycled row when it is a TextView; otherwise it inflates the
                // platform's one-line list item, whose root is a TextView.
                TextView view = convertView instanceof TextView ? (TextView) convertView
                        : (TextView) View.inflate(parent.getContext(), android.R.layout.simple_list_item_1, null);
                view.setText(items[position]);
                // The selected state marks the checked row. With showChecked false or checkedIndex
                // -1, no row is marked, and the redraws after each pick keep the same index.
                view.setSelected(markChecked && position == checkedIndex);
                return view;
            }
        });
    }

    /**
     * A list whose rows the caller builds; picking a row redraws the list, which stays open until
     * its button is pressed.
     */
    public static Dialog showListDialog(Context context, int titleRes, Integer buttonRes, boolean cancelable,
                                        String[] items, DialogListeners.OnDialogClick listener,
                                        DialogListeners.ItemViewProvider provider, int selectedIndex) {
        return showList(context, titleRes, buttonRes, cancelable, items, listener, provider);
    }

    private static Dialog showList(final Context context, int titleRes, Integer buttonRes, boolean cancelable,
                                   final String[] items, final DialogListeners.OnDialogClick listener,
                                   final DialogListeners.ItemViewProvider provider) {
        // One listeners object per dialog, shared by every item click.
        final DialogListeners listeners = new DialogListeners();
        listeners.itemClickListener = listener;
        listeners.itemViewProvider = provider;
        final BaseAdapter adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                // A null items array gives an empty list rather than an error.
                return items == null ? 0 : items.length;
            }

            @Override
            public Object getItem(int position) {
                return items[position];
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Rows come only from the provider, so provider must not be null.
                return provider.getView(position, convertView, parent);
            }
        };
        ListView listView = new ListView(context);
        listView.setAdapter(adapter);
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setView(listView).setCancelable(cancelable);
        if (titleRes != 0) {
            builder.setTitle(titleRes);
        }
        // buttonRes may be null or 0 for no button; the button has no handler and just closes the
        // dialog.
        if (buttonRes != null && buttonRes != 0) {
            builder.setPositiveButton(buttonRes, null);
        }
        final AlertDialog dialog = builder.create();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A fresh Holder per click wraps the clicked row; it is not the adapter's recycled
                // state.
                DialogListeners.Holder holder = new DialogListeners.Holder();
                holder.container = view;
                holder.textView = view instanceof TextView ? (TextView) view : null;
                if (listener != null) {
                    listener.onItemClick(holder, context, listeners, dialog, position);
                }
                // The dialog does not close on a pick unless the listener closes it. The list is
                // redrawn so the provider can show any change the listener made, such as a new
                // checked row.
                adapter.notifyDataSetChanged();
            }
        });
        dialog.show();
        return dialog;
    }

    /**
     * A dialog around a custom view (e.g. a list the caller fills).
     */
    public static Dialog showCustomDialog(Context context, int titleRes, Integer buttonRes,
                                          boolean cancelOnTouchOutside, View contentView) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setView(detach(contentView));
        if (titleRes != 0) {
            builder.setTitle(titleRes);
        }
        if (buttonRes != null && buttonRes != 0) {
            builder.setPositiveButton(buttonRes, null);
        }
        AlertDialog dialog = builder.create();
        // Unlike the list dialogs, this one lets the caller choose whether an outside touch closes
        // it.
        dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
        dialog.show();
        return dialog;
    }

    private static View detach(View view) {
        // A view already inside a parent cannot be added to the dialog, so it is removed first;
        // this lets the same view be shown again in a new dialog.
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        return view;
    }
}
