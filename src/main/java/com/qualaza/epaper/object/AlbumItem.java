/*
 * A serializable holder for one album picture: a title string, a caption and an int index, each
 * read and written through plain getters and setters with no checks.
 */
package com.qualaza.epaper.object;

import java.io.Serializable;

/**
 * 图集中的一张图片 (one picture of an album with its caption and its place in the album).
 */
public class AlbumItem implements Serializable {

    private static final long serialVersionUID = 1799916926172088776L;

    /**
     * the picture url
     */
    private String title;
    private String caption;
    /**
     * 1-based place in the album
     */
    private int index;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public int getIndex() {
        return index;
    }

    /**
     * Stores the value as given; nothing here enforces a starting index, so an item whose index
     * was never set reads back 0.
     */
    public void setIndex(int index) {
        this.index = index;
    }
}
