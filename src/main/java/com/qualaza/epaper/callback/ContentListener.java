package com.qualaza.epaper.callback;

/**
 * 文章页的回调接口: a comment typed for the article.
 */
public interface ContentListener {

    /**
     * @param content the comment's text
     */
    public void onCommentInput(String content);
}
