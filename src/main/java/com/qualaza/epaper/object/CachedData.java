/*
 * Base for cached results: it records the fetch time and compares it with the clock to tell
 * whether the data is stale. Callers must call refreshTimestamp after storing fresh data, or
 * isExpired keeps returning true.
 */
package com.qualaza.epaper.object;

import java.io.Serializable;

/**
 * 缓存的列表数据的公共部分: when the data was fetched, and whether it is too old to show without
 * a refresh (10 minutes).
 */
public class CachedData implements Serializable {

    private static final long serialVersionUID = -958664625744748103L;

    /**
     * 数据更新间隔 10分钟
     */
    private static final long UPDATE_INTERVAL = 1000 * 60 * 10;

    /**
     * When the data was fetched (ms); 0 until refreshTimestamp() is called.
     */
    private long cacheTime;

    public long getCacheTime() {
        return cacheTime;
    }

    public void setCacheTime(long cacheTime) {
        this.cacheTime = cacheTime;
    }

    /**
     * Marks the data as fetched now.
     */
    public void refreshTimestamp() {
        cacheTime = System.currentTimeMillis();
    }

    /**
     * @return true when the data was never marked fetched or is older than the update interval
     */
    public boolean isExpired() {
        // With cacheTime 0 the difference is the whole current epoch time, far above 600000 ms, so
        // this returns true; data fetched 9 minutes ago gives 540000 and is not expired.
        return System.currentTimeMillis() - cacheTime > UPDATE_INTERVAL;
    }
}
