/*
 * Extends Article with a section name and a pinned flag, and stays serializable so it can be
 * stored or passed whole.
 */
package com.qualaza.epaper.object;

import java.io.Serializable;

/**
 * 专题 (a special: a section with its cover, opened as a list).
 */
public class SpecialArticle extends Article implements Serializable {

    private static final long serialVersionUID = 3882000537009031196L;

    private String sectionName;
    /**
     * False unless setPinned(true) is called.
     */
    private boolean pinned;

    public String getSectionName() {
        return sectionName;
    }

    public void setSectionName(String sectionName) {
        this.sectionName = sectionName;
    }

    public boolean isPinned() {
        return pinned;
    }

    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }
}
