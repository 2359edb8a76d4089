/*
 * Describes one row of the user page: a key, title and tip, an icon given either as a url or as a
 * resource id, a type that says how the key is used, and a flag that hides the arrow. No method
 * here chooses between the two icon sources, and both may be set at once.
 */
package com.qualaza.epaper.object;

import java.io.Serializable;

/**
 * 我的页面的选项 (one row of the user page: title, icon, tip and what it opens).
 */
public class OptionBean implements Serializable {

    private static final long serialVersionUID = 531742772822038577L;

    private String key;
    private String title;
    /**
     * "link" when the key is a url to open
     */
    private String type;
    private String tip;
    private String iconUrl;
    /**
     * An Integer rather than an int, so it is null when no resource is set; unboxing it to an int
     * while it is null throws NullPointerException.
     */
    private Integer iconRes;
    /**
     * 1 hides the row's arrow
     */
    private int arrowHidden;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTip() {
        return tip;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public Integer getIconRes() {
        return iconRes;
    }

    public void setIconRes(Integer iconRes) {
        this.iconRes = iconRes;
    }

    public int getArrowHidden() {
        return arrowHidden;
    }

    public void setArrowHidden(int arrowHidden) {
        this.arrowHidden = arrowHidden;
    }
}
