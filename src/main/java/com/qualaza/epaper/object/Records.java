/*
 * A cached, serializable list of fund transaction items that takes its caching state from
 * CachedData and keeps a page counter beside the list.
 */
package com.qualaza.epaper.object;

import java.io.Serializable;
import java.util.List;

/**
 * 交易记录 (the user's fund transactions, cached page by page).
 */
public class Records extends CachedData implements Serializable {

    private static final long serialVersionUID = -3462453705995479245L;

    /**
     * Null until setItems runs, and stored exactly as given, so later changes to that list show
     * here.
     */
    private List<RecordItem> items;
    /**
     * the last page loaded
     */
    private int total;

    public List<RecordItem> getItems() {
        return items;
    }

    public void setItems(List<RecordItem> items) {
        this.items = items;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
