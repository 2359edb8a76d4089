/*
 * Reuses the paged article storage of ArticlePages unchanged, adding only its own serialization
 * id.
 */
package com.qualaza.epaper.object;

import java.io.Serializable;

/**
 * 浏览历史 (the articles the user read, cached page by page).
 */
public class Histories extends ArticlePages implements Serializable {

    private static final long serialVersionUID = -3006907020063324550L;
}
