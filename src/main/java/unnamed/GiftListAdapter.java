/*
 * Binds each gift into the shared SimpleRowAdapter row: picture, name, count and price, with the
 * last two turned into text.
 */
package unnamed;

import android.content.Context;

import com.qualaza.epaper.object.Gift;

import java.util.List;

/**
 * 礼物列表: each gift with its picture, name, count and price.
 */
public class GiftListAdapter extends SimpleRowAdapter<Gift> {

    public GiftListAdapter(Context context, List<Gift> gifts) {
        super(context, gifts);
    }

    @Override
    protected void bind(Row row, Gift gift) {
        row.setImage(gift.getImageUrl());
        row.titleView.setText(gift.getName());
        // The count is prefixed with x, so 3 shows as "x3".
        row.subtitleView.setText("x" + gift.getCount());
        row.valueView.setText(String.valueOf(gift.getPrice()));
    }
}
