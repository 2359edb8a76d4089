/*
 * Adapter for the reorderable channel grid, built on OtherChannelAdapter's list and rows. During a
 * drag, exchange moves the channel within the list and remembers where it landed. isShown hides
 * that one position until setDropped(true) ends the drag and clears it.
 */
package unnamed;

import android.content.Context;

import com.qualaza.epaper.object.ChannelItem;

import java.util.List;

/**
 * 频道管理 grid of the subscribed channels (DragGrid): as the other grid, and its items can be
 * dragged to a new place; the dragged item stays hidden at its new place until it is dropped.
 */
public class UserChannelAdapter extends OtherChannelAdapter {

    private int holdPosition = -1;
    private boolean dropped = true;

    public UserChannelAdapter(Context context, List<ChannelItem> channels) {
        super(context, channels);
    }

    /**
     * The subscribed channels, in their order.
     */
    public List<ChannelItem> getItems() {
        return channels;
    }

    /**
     * Moves the dragged channel from one place to another.
     */
    public void exchange(int from, int to) {
        // Out-of-range positions are ignored, leaving both the list and the drag state as they
        // were.
        if (from < 0 || to < 0 || from >= channels.size() || to >= channels.size()) {
            return;
        }
        ChannelItem channel = channels.remove(from);
        // For example, [A, B, C, D] with exchange(0, 2) removes A to give [B, C, D], then inserts
        // it at 2 to give [B, C, A, D]; position 2 is then hidden.
        channels.add(to, channel);
        holdPosition = to;
        dropped = false;
        notifyDataSetChanged();
    }

    /**
     * The drag ended (true) or started (false).
     */
    public void setDropped(boolean dropped) {
        this.dropped = dropped;
        // Starting a drag keeps any held position; only the drop clears it.
        if (dropped) {
            holdPosition = -1;
        }
    }

    @Override
    protected boolean isShown(int position) {
        return super.isShown(position) && (dropped || position != holdPosition);
    }
}
