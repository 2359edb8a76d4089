/*
 * Three public string fields with no accessors, filled and read directly; each stays null until
 * assigned.
 */
package com.qualaza.epaper.object;

import java.io.Serializable;

/**
 * 知识频道的轮播图 (a banner of the knowledge column).
 */
public class KnowledgeBanner implements Serializable {

    private static final long serialVersionUID = 394267892436519593L;



    public String title;
    public String link;
    public String imageUrl;
}
