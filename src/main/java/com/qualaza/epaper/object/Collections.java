/*
 * Adds nothing to ArticlePages; the separate type keeps this cached list apart from the others.
 */
package com.qualaza.epaper.object;

import java.io.Serializable;

/**
 * 我的收藏 (the user's collected articles, cached page by page).
 */
public class Collections extends ArticlePages implements Serializable {

    private static final long serialVersionUID = 58652934474419810L;
}
