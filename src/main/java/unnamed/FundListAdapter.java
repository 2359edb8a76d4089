/*
 * Binds each fund into the shared SimpleRowAdapter row, with name as title, company as subtitle
 * and net value as the value text.
 */
package unnamed;

import android.content.Context;

import com.qualaza.epaper.object.Fund;

import java.util.List;

/**
 * 我的基金: each fund held, with its company and net value.
 */
public class FundListAdapter extends SimpleRowAdapter<Fund> {

    public FundListAdapter(Context context, List<Fund> funds) {
        super(context, funds);
    }

    @Override
    protected void bind(Row row, Fund fund) {
        row.titleView.setText(fund.getName());
        row.subtitleView.setText(fund.getCompany());
        row.valueView.setText(fund.getNetValue());
    }
}
