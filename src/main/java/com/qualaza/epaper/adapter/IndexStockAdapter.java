/*
 * Shows stock quotes as narrow ViewPager pages, about three per screen, one page per Stock. Each
 * page fills in a name, a price and a percent change, colours the price and percent by the sign of
 * the change, and opens a quote page through ArticleRouter when tapped. Stocks with no change
 * value show dashes and get no click action. Returning POSITION_NONE makes every page rebuild
 * after notifyDataSetChanged.
 */
package com.qualaza.epaper.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qualaza.epaper.MyApplication;
import com.qualaza.epaper.R;
import com.qualaza.epaper.object.Stock;

import java.util.List;

import unnamed.ArticleRouter;
import android.support.annotation.NonNull;
import unnamed.ToastUtil;

public class IndexStockAdapter extends PagerAdapter {
    private Context context;
    private List<Stock> stocks;
    private LayoutInflater inflater;
    /**
     * True when the horizontal dpi is higher than the vertical dpi, which makes each page slightly
     * wider in getPageWidth.
     */
    private boolean wideScreen;
    /**
     * Read in instantiateItem for the night-mode colour check.
     */
    private MyApplication app;

    public IndexStockAdapter(Context mContext, List<Stock> stocks) {
        this.context = mContext;
        this.stocks = stocks;
        this.inflater = LayoutInflater.from(mContext);
        this.app = MyApplication.getInstance();
        DisplayMetrics dm = ToastUtil.getDisplayMetrics(context);
        wideScreen = dm.xdpi > dm.ydpi;
    }

    @Override
    public int getCount() {
        return stocks != null ? stocks.size() : 0;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // Inflating with attachToRoot false gives the layout the container's params, and addView
        // below does the attaching.
        View view = inflater.inflate(R.layout.index_stock_viewpager_item, container, false);
        RelativeLayout mRelativeLayout = view.findViewById(R.id.individual_equities_view);
        TextView nameView = (TextView) view.findViewById(R.id.nameView);
        TextView percentageView = (TextView) view.findViewById(R.id.percentageView);
        TextView priceView = view.findViewById(R.id.priceView);

        if (stocks != null) {
            // getSector holds the percent change as text. Text that does not parse as a number keeps
            // the layout colour. Negative is green and positive is red. Zero keeps the layout
            // colour, except in night mode.
            if (stocks.get(position).getSector() != null && !stocks.get(position).getSector().isEmpty()) {
                try {
                // One try covers all three checks. Text that fails the first parse skips all
                // colouring, but the name, price and click handler below are still set.
                if (Float.valueOf(stocks.get(position).getSector()) < 0) {
                    priceView.setTextColor(ContextCompat.getColor(context, R.color.stock_index_green));
                    percentageView.setTextColor(ContextCompat.getColor(context, R.color.stock_index_green));
                } else if (Float.valueOf(stocks.get(position).getSector()) > 0) {
                    priceView.setTextColor(ContextCompat.getColor(context, R.color.stock_index_red));
                    percentageView.setTextColor(ContextCompat.getColor(context, R.color.stock_index_red));
                }
                if (Float.valueOf(stocks.get(position).getSector()) == 0 && app.isNightStyle()) {
                    priceView.setTextColor(ContextCompat.getColor(context, R.color.night_tx));
                    percentageView.setTextColor(ContextCompat.getColor(context, R.color.night_tx));
                }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

                // The name view shows getCode, while the click handler below uses getName.
                nameView.setText(stocks.get(position).getCode());
                try {
                    // getFullName is parsed as the price. Price and percent share one try, so a
                    // failed price parse also leaves the percent text as laid out. A plus sign is
                    // added only for a positive change: 1.5 becomes a plus sign, then
                    // formatValue(1.5), then a percent sign.
                    priceView.setText(ToastUtil.formatValue(Float.valueOf(stocks.get(position).getFullName())));

                    percentageView.setText((Float.valueOf(stocks.get(position).getSector()) > 0 ? "+" + ToastUtil.formatValue(Float.valueOf(stocks.get(position).getSector())) : ToastUtil.formatValue(Float.valueOf(stocks.get(position).getSector()))) + "%");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Copied into a final local so the anonymous listener can use it.
                final String name = stocks.get(position).getName();
                mRelativeLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openStockQuote(name);
                    }
                });
            }else {
                // A missing change value marks the page as having no data, and such a page gets no
                // click listener.
                nameView.setText("--");
                priceView.setText("--");
                percentageView.setText("--  --");
            }
        }

        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public float getPageWidth(int position) {
        // Each page takes 32% or 31% of the pager width, so three pages fill 96% or 93% and a
        // sliver of a fourth page shows.
        return wideScreen ? 0.32f : 0.31f;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // POSITION_NONE tells ViewPager that every item has changed, so notifyDataSetChanged
        // destroys all pages and re-creates them from the current stocks.
        return POSITION_NONE;
    }

    /**
     * Formats s into the code parameter of the quote URL and passes the URL and s to
     * ArticleRouter.openUrl. The value s must be non-null, because equals is called on it.
     */
    private void openStockQuote(String s) {
        String url;
        if (s.equals("000001.SS") || s.equals("399001.SZ") || s.equals("399006.SZ")) {
            url = String.format("https://m.paper.example/dynamic/stockv3/quote/?code=%1$s", s);
            ArticleRouter.openUrl(context, url, s, null);
        } else {
            url = String.format("https://m.paper.example/dynamic/stockv3/quote/?code=%1$s", s);
            ArticleRouter.openUrl(context, url, s, null);
        }
    }

}
