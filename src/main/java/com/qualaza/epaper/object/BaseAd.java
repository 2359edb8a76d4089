/*
 * Holds the fields every ad shares: id, tap target, image, title and two lists of monitor urls,
 * with no behaviour of its own. The link accessor has two names that read and write one field.
 * Both url lists are stored and returned as the very list objects given, so a caller that changes
 * a returned list changes the ad. Subclasses add their own fields and inherit this serialized
 * form.
 */
package com.qualaza.epaper.object;

import java.io.Serializable;
import java.util.List;

/**
 * 广告的公共部分: id, link, image and the monitor urls of an ad. The ad kinds extend it.
 */
public class BaseAd implements Serializable {

    private static final long serialVersionUID = -3314719170302315625L;

    private int id;
    /**
     * where a tap on the ad leads
     */
    private String linkUrl;
    private String imageUrl;
    private String title;
    /**
     * third-party monitor urls pinged when the ad is shown
     */
    private List<String> viewUrls;
    /**
     * third-party monitor urls pinged when the ad is tapped
     */
    private List<String> clickUrls;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    /** The same value as {@link #getLinkUrl()}, under the name the newer screens use. */
    public String getLink() {
        return linkUrl;
    }

    /**
     * Writes linkUrl, so setLink("x") makes getLinkUrl() return "x".
     */
    public void setLink(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Returns null when never set, so callers check before iterating.
     */
    public List<String> getViewUrls() {
        return viewUrls;
    }

    public void setViewUrls(List<String> viewUrls) {
        this.viewUrls = viewUrls;
    }

    public List<String> getClickUrls() {
        return clickUrls;
    }

    public void setClickUrls(List<String> clickUrls) {
        this.clickUrls = clickUrls;
    }
}
