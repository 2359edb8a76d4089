/*
 * Adds nothing to Article but its own type and serialization id.
 */
package com.qualaza.epaper.object;

import java.io.Serializable;

/**
 * 图片文章 (a photo article).
 */
public class PhotoArticle extends Article implements Serializable {

    private static final long serialVersionUID = -4376272474938107450L;
}
