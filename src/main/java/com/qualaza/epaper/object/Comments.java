/*
 * Adds nothing to ArticlePages; the separate type gives this cached list its own serialized form.
 */
package com.qualaza.epaper.object;

import java.io.Serializable;

/**
 * 我的评论 (the articles the user commented on, cached page by page).
 */
public class Comments extends ArticlePages implements Serializable {

    private static final long serialVersionUID = 2919651338344974730L;
}
