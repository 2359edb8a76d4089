/*
 * Adapts a mixed list of Comment and Article objects to rows built in code, without a layout file.
 * getView builds a row once per recycled view, keeps its child views in a Holder stored as the
 * row's tag, then fills them according to the item's type. setLiveMode only switches the text
 * colours and asks the list to redraw.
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
import com.qualaza.epaper.object.Article;
import com.qualaza.epaper.object.Comment;

import java.util.List;

/**
 * 评论列表: the comments of a live video (avatar, name, time, text), or the articles a user
 * commented on (title, time). In live mode the rows are light text on the dark live screen.
 */
public class CommentListAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Typed as List<?> so one adapter serves both comments and articles; getCount treats null as
     * empty.
     */
    private final List<?> items;
    private boolean liveMode;

    public CommentListAdapter(Context context, List<?> items) {
        this.context = context;
        this.items = items;
    }

    public void setLiveMode(boolean liveMode) {
        this.liveMode = liveMode;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private static class Holder {
        ImageView avatarView;
        TextView nameView;
        TextView timeView;
        TextView contentView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            // This is 10dp in pixels and also the unit for the avatar size: at density 2 the
            // padding is 20px and the avatar is 80px square.
            int padding = (int) (10 * context.getResources().getDisplayMetrics().density);
            LinearLayout row = new LinearLayout(context);
            row.setPadding(padding, padding, padding, padding);
            holder = new Holder();
            holder.avatarView = new ImageView(context);
            row.addView(holder.avatarView, new LinearLayout.LayoutParams(padding * 4, padding * 4));
            LinearLayout texts = new LinearLayout(context);
            texts.setOrientation(LinearLayout.VERTICAL);
            texts.setPadding(padding, 0, 0, 0);
            holder.nameView = new TextView(context);
            holder.timeView = new TextView(context);
            holder.timeView.setTextSize(12);
            holder.contentView = new TextView(context);
            texts.addView(holder.nameView);
            texts.addView(holder.contentView);
            texts.addView(holder.timeView);
            row.addView(texts);
            // The Holder rides on the row's tag, so a recycled row skips building and finding its
            // children.
            row.setTag(holder);
            convertView = row;
        } else {
            holder = (Holder) convertView.getTag();
        }
        Object item = items.get(position);
        if (item instanceof Comment) {
            Comment comment = (Comment) item;
            holder.avatarView.setVisibility(View.VISIBLE);
            // Clears the recycled row's previous picture first, so a row with no avatar, or one
            // still loading, does not keep the earlier item's image.
            holder.avatarView.setImageDrawable(null);
            if (comment.getAvatar() != null && ImageLoader.getInstance().isInited()) {
                ImageLoader.getInstance().displayImage(comment.getAvatar(), holder.avatarView);
            }
            holder.nameView.setText(comment.getUserName());
            holder.contentView.setText(comment.getContent());
            holder.timeView.setText(comment.getPublishTime());
        } else if (item instanceof Article) {
            Article article = (Article) item;
            // Article rows hide the avatar and clear the content line, since the recycled row may
            // still hold a comment's text.
            holder.avatarView.setVisibility(View.GONE);
            holder.nameView.setText(article.getTitle());
            holder.contentView.setText(null);
            holder.timeView.setText(article.getPublishTime());
        }
        // Colours are applied on every bind rather than at creation, so setLiveMode recolours rows
        // already built. Live mode uses white content and light grey names; otherwise content is
        // black and names dark grey. Time is grey in both modes.
        int textColor = liveMode ? Color.WHITE : Color.BLACK;
        holder.nameView.setTextColor(liveMode ? Color.LTGRAY : Color.DKGRAY);
        holder.contentView.setTextColor(textColor);
        holder.timeView.setTextColor(Color.GRAY);
        return convertView;
    }
}
