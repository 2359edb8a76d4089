/*
 * Grid adapter whose list can hold items that are present but not drawn, so a channel can move
 * between grids without this grid reflowing mid-move. Two pieces of state decide what shows: the
 * visible flag hides only the last position, and the removing list hides items until clearHidden
 * drops them. For an item flying in, callers use addItem with setVisible(false), then
 * setVisible(true). For an item flying out, they call removeItem and later clearHidden.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.qualaza.epaper.R;
import com.qualaza.epaper.object.ChannelItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 频道管理 grid of the channels not subscribed. While a channel flies over from the other grid,
 * the last item (the one just added) stays hidden (setVisible(false)); a channel that flies away
 * is hidden at once (removeItem) and dropped from the list when its move ends (clearHidden).
 */
public class OtherChannelAdapter extends BaseAdapter {

    protected final Context context;
    protected final List<ChannelItem> channels;
    private boolean visible = true;
    /**
     * Items hidden but still in channels, so positions stay stable until clearHidden runs.
     */
    private final List<ChannelItem> removing = new ArrayList<ChannelItem>();

    public OtherChannelAdapter(Context context, List<ChannelItem> channels) {
        this.context = context;
        // A null list becomes an empty ArrayList, so addItem has a list to add to.
        this.channels = channels != null ? channels : new ArrayList<ChannelItem>();
    }

    @Override
    public int getCount() {
        return channels.size();
    }

    @Override
    public ChannelItem getItem(int position) {
        return channels.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift when clearHidden removes items.
        return position;
    }

    /**
     * Whether the last item shows (it is hidden while it flies in).
     */
    public void setVisible(boolean visible) {
        // Does not call notifyDataSetChanged, so the change shows on the grid's next redraw.
        this.visible = visible;
    }

    public void addItem(ChannelItem channel) {
        channels.add(channel);
        notifyDataSetChanged();
    }

    /**
     * Hides the item at once; it leaves the list at clearHidden.
     */
    public void removeItem(int position) {
        // The position must be in range, or channels.get throws. Removing the same item twice
        // stores it twice, and clearHidden drops it either way.
        removing.add(channels.get(position));
        notifyDataSetChanged();
    }

    /**
     * Drops the items hidden by removeItem.
     */
    public void clearHidden() {
        // removeAll compares with equals, so every item in channels equal to a hidden one is
        // removed.
        channels.removeAll(removing);
        removing.clear();
        notifyDataSetChanged();
    }

    /**
     * Whether the item's text shows now.
     */
    protected boolean isShown(int position) {
        // Example: with 5 channels and visible false, position 4 returns false whatever removing
        // holds.
        if (!visible && position == channels.size() - 1) {
            return false;
        }
        return !removing.contains(channels.get(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_channel_grid, parent, false);
        TextView textView = (TextView) view.findViewById(R.id.text_item);
        textView.setText(channels.get(position).channelName);
        // INVISIBLE rather than GONE keeps the cell's space, so neighbouring cells do not move.
        view.setVisibility(isShown(position) ? View.VISIBLE : View.INVISIBLE);
        return view;
    }
}
