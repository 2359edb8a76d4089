/*
 * Adds no fields to BaseAd; only its type and serialization id set it apart.
 */
package com.qualaza.epaper.object;

import java.io.Serializable;

/**
 * 列表广告 (an ad row in a news list: text, image and link).
 */
public class ListItemAd extends BaseAd implements Serializable {

    private static final long serialVersionUID = -2619167160684490754L;

}
