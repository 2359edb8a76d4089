/*
 * A serializable BaseAd that adds nothing, so all its fields and behaviour come from BaseAd.
 */
package com.qualaza.epaper.object;

import java.io.Serializable;

/**
 * 文字广告 (a text link shown under an article).
 */
public class TextAd extends BaseAd implements Serializable {

    private static final long serialVersionUID = 3341353121417719152L;

}
