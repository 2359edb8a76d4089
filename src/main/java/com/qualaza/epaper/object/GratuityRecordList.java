/*
 * Caches the fetched gratuity records together with a page counter, on top of the CachedData
 * bookkeeping. The setter stores the list reference as passed, so a caller that appends to the
 * list returned by getRecords changes the cached state directly.
 */
package com.qualaza.epaper.object;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 打赏记录 (the user's gratuity records, cached page by page).
 */
public class GratuityRecordList extends CachedData implements Serializable {

    private static final long serialVersionUID = 1917326136426929630L;

    private ArrayList<GratuityRecord> records;
    /**
     * the last page loaded
     */
    private int count;

    public ArrayList<GratuityRecord> getRecords() {
        return records;
    }

    public void setRecords(ArrayList<GratuityRecord> records) {
        this.records = records;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
