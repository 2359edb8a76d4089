/*
 * Caches the fetched orders with a page counter on top of CachedData's bookkeeping. The list is
 * stored by reference, and total stays 0 until setTotal is called.
 */
package com.qualaza.epaper.object;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 我的订单 (the user's orders, cached page by page).
 */
public class Orders extends CachedData implements Serializable {

    private static final long serialVersionUID = -2665297546213617004L;

    private ArrayList<MyOrder> orders;
    /**
     * the last page loaded
     */
    private int total;

    public ArrayList<MyOrder> getOrders() {
        return orders;
    }

    public void setOrders(ArrayList<MyOrder> orders) {
        this.orders = orders;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
