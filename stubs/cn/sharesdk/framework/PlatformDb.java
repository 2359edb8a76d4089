/*
 * Stand-in for ShareSDK's PlatformDb (cn.sharesdk.framework.PlatformDb), the store of an
 * authorized account. Nothing signs in here, so it stays empty unless something puts values in.
 */
package cn.sharesdk.framework;

import java.util.HashMap;
import java.util.Map;

public class PlatformDb {

    private final Map<String, String> values = new HashMap<String, String>();

    public String get(String key) {
        return values.get(key);
    }

    public void put(String key, String value) {
        values.put(key, value);
    }

    public String getUserId() {
        return get("userID");
    }

    public String getUserName() {
        return get("nickname");
    }

    public String getUserIcon() {
        return get("icon");
    }

    public String getToken() {
        return get("token");
    }

    boolean isValid() {
        return getToken() != null && getToken().length() > 0;
    }

    void clear() {
        values.clear();
    }
}
