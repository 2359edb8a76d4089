/*
 * Reuses ArticlePages unchanged; only the type and its serialization id differ.
 */
package com.qualaza.epaper.object;

import java.io.Serializable;

/**
 * 消息 (push messages or the user's messages, cached page by page).
 */
public class Messages extends ArticlePages implements Serializable {

    private static final long serialVersionUID = -1997767079209003507L;
}
