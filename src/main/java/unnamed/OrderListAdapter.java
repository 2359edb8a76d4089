/*
 * Row binding for order lists: SimpleRowAdapter supplies the rows, and this class only fills each
 * row's three text views from one MyOrder.
 */
package unnamed;

import android.content.Context;

import com.qualaza.epaper.object.MyOrder;

import java.util.List;

/**
 * 我的订单: each order with its time and amount.
 */
public class OrderListAdapter extends SimpleRowAdapter<MyOrder> {

    public OrderListAdapter(Context context, List<MyOrder> orders) {
        super(context, orders);
    }

    /**
     * Time and amount are set as MyOrder returns them, so any formatting must already be done
     * there.
     */
    @Override
    protected void bind(Row row, MyOrder order) {
        row.titleView.setText(order.getTitle());
        row.subtitleView.setText(order.getTime());
        row.valueView.setText(order.getAmount());
    }
}
