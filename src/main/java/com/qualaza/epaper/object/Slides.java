/*
 * A serializable bean that names one section's page set and holds its image URLs as a List, which
 * keeps the order it was given.
 */
package com.qualaza.epaper.object;

import java.io.Serializable;
import java.util.List;

/**
 * 版面图集 (the page images of one section of a newspaper issue).
 */
public class Slides implements Serializable {

    private static final long serialVersionUID = 3370806970754871666L;

    private String name;
    private String fileName;
    /**
     * Stored by reference from setImageUrlList and null until then, so callers must check it
     * before they iterate.
     */
    private List<String> imageUrlList;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public List<String> getImageUrlList() {
        return imageUrlList;
    }

    public void setImageUrlList(List<String> imageUrlList) {
        this.imageUrlList = imageUrlList;
    }
}
