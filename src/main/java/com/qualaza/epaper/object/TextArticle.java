/*
 * An Article subtype with no fields of its own, adding only its type and serializability.
 */
package com.qualaza.epaper.object;

import java.io.Serializable;

/**
 * 文字文章 (an article read in the content screen).
 */
public class TextArticle extends Article implements Serializable {

    private static final long serialVersionUID = -4156709916678836805L;
}
