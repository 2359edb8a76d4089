/*
 * Data holder for a photo album article. It extends Article with the album's picture URLs,
 * AlbumItem entries, caption, source name and times, each reached through a plain getter and
 * setter. Being Serializable, it can travel as an intent extra or be stored.
 */
package com.qualaza.epaper.object;

import java.io.Serializable;
import java.util.List;

/**
 * 图集 (a photo album: its pictures with their captions).
 */
public class AlbumArticle extends Article implements Serializable {

    /**
     * A fixed serialVersionUID keeps serialized albums readable as long as the fields stay
     * compatible.
     */
    private static final long serialVersionUID = -158435833481443208L;

    /**
     * the picture urls, in album order
     */
    private List<String> imageList;
    /**
     * Kept alongside imageList; nothing in this class keeps the two lists the same length or
     * order.
     */
    private List<AlbumItem> items;
    /**
     * when the album was last changed, in seconds
     */
    private long timestamp;
    private String caption;
    private String sourceName;
    /**
     * Held as an int, separately from timestamp; this class does not convert between the two.
     */
    private int pubTime;

    public List<String> getImageList() {
        return imageList;
    }

    public void setImageList(List<String> imageList) {
        this.imageList = imageList;
    }

    public List<AlbumItem> getItems() {
        return items;
    }

    public void setItems(List<AlbumItem> items) {
        this.items = items;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getSourceName() {
        return sourceName;
    }

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    public int getPubTime() {
        return pubTime;
    }

    public void setPubTime(int pubTime) {
        this.pubTime = pubTime;
    }
}
