/*
 * Base adapter that builds its list rows entirely in code, with no layout resource. The first
 * time, getView creates a horizontal row holding an image, a vertical title-and-subtitle column
 * and a right-hand value text, and keeps these views in a Row stored as the row's tag. On reuse it
 * takes the Row back from the tag. Either way it then hands the Row and the item at that position
 * to the subclass's bind.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Base of the app's plain list adapters: each row shows an optional image, a title, a line
 * under it and a value on the right, which the subclass fills from its item.
 */
abstract class SimpleRowAdapter<T> extends BaseAdapter {

    protected final Context context;
    protected final List<T> items;

    SimpleRowAdapter(Context context, List<T> items) {
        this.context = context;
        this.items = items;
    }

    /** Sets the row's texts (and image) from the item. */
    protected abstract void bind(Row row, T item);

    static class Row {
        ImageView imageView;
        TextView titleView;
        TextView subtitleView;
        TextView valueView;

        void setImage(String url) {
            // Clearing the drawable first stops a reused row from showing the previous item's
            // picture while the new one loads, or when nothing is loaded.
            imageView.setImageDrawable(null);
            imageView.setVisibility(url == null ? View.GONE : View.VISIBLE);
            // A null url hides the image, so the text column takes its width. Nothing is requested
            // when ImageLoader has not been initialised, which leaves the image visible but empty.
            if (url != null && ImageLoader.getInstance().isInited()) {
                ImageLoader.getInstance().displayImage(url, imageView);
            }
        }
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
        return items == null ? 0 : items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Row row;
        if (convertView == null) {
            // The padding is 10dp converted to pixels. For example, at density 3.0 the padding is
            // 30px and the image is a 120px square (four times the padding).
            int padding = (int) (10 * context.getResources().getDisplayMetrics().density);
            LinearLayout layout = new LinearLayout(context);
            layout.setPadding(padding, padding, padding, padding);
            row = new Row();
            row.imageView = new ImageView(context);
            row.imageView.setVisibility(View.GONE);
            layout.addView(row.imageView, new LinearLayout.LayoutParams(padding * 4, padding * 4));
            LinearLayout texts = new LinearLayout(context);
            texts.setOrientation(LinearLayout.VERTICAL);
            texts.setPadding(padding, 0, padding, 0);
            row.titleView = new TextView(context);
            row.titleView.setTextColor(Color.BLACK);
            row.subtitleView = new TextView(context);
            row.subtitleView.setTextSize(12);
            row.subtitleView.setTextColor(Color.GRAY);
            texts.addView(row.titleView);
            texts.addView(row.subtitleView);
            // Width 0 with weight 1 makes the text column take all the width that the image and
            // the value leave over.
            layout.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            row.valueView = new TextView(context);
            row.valueView.setTextColor(Color.DKGRAY);
            layout.addView(row.valueView);
            // The Row is kept as the tag so that a recycled view gives back its child views
            // without looking them up.
            layout.setTag(row);
            convertView = layout;
        } else {
            row = (Row) convertView.getTag();
        }
        // bind runs for new and recycled rows alike, so it must set every view it uses. A recycled
        // Row still holds the text, colour and visibility of the item it showed before.
        bind(row, items.get(position));
        return convertView;
    }
}
