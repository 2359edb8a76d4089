/*
 * Fills each SimpleRowAdapter row from one RecordItem: its title, its formatted creation time and
 * its amount.
 */
package unnamed;

import android.content.Context;

import com.qualaza.epaper.enums.TimeType;
import com.qualaza.epaper.object.RecordItem;

import java.util.List;

/**
 * 交易记录: each fund transaction with its date and amount.
 */
public class RecordListAdapter extends SimpleRowAdapter<RecordItem> {

    public RecordListAdapter(Context context, List<RecordItem> records) {
        super(context, records);
    }

    @Override
    protected void bind(Row row, RecordItem record) {
        row.titleView.setText(record.getTitle());
        row.subtitleView.setText(ToastUtil.formatTime(TimeType.DEFAULT_CHINESE_TWO, record.getCreatedAt()));
        // String.valueOf turns the amount into text, so setText shows the number instead of
        // looking it up as a resource id.
        row.valueView.setText(String.valueOf(record.getAmount()));
    }
}
