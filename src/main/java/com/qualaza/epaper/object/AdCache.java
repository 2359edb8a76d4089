package com.qualaza.epaper.object;

import com.qualaza.epaper.util.Constant;
import java.io.Serializable;

/**
 * 广告缓存 (the raw ad answer of a newspaper issue, kept so the ads can be re-applied offline).
 */
public class AdCache implements Serializable {

    private static final long serialVersionUID = -3211271800197974888L;

    /**
     * the ad json as the server sent it
     */
    private String value;

    /**
     * Cache key prefix; the date is appended.
     */
    public static final String cacheDir = Constant.AD_PATH + "ads_";

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public AdCache() {
    }

    public AdCache(String value) {
        this.value = value;
    }
}
