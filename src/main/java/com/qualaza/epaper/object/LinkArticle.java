/*
 * Extends Article with an icon url and two flags, visible and webLink, that start false and change
 * only through their setters. No code here ties the flags to each other or to the link itself.
 */
package com.qualaza.epaper.object;

import java.io.Serializable;

/**
 * 链接文章 (a link opened in the web view; also what is shared from a web page).
 */
public class LinkArticle extends Article implements Serializable {

    private static final long serialVersionUID = -3235281116749506457L;

    private String icon;
    private boolean visible;
    private boolean webLink;

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isWebLink() {
        return webLink;
    }

    public void setWebLink(boolean webLink) {
        this.webLink = webLink;
    }
}
