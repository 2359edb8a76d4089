/*
 * Adds nothing to BaseAd beyond a serialization id; it marks the image kind of ad.
 */
package com.qualaza.epaper.object;

import java.io.Serializable;

/**
 * 图片广告 (an image ad in a list, an article or a column).
 */
public class ImageAd extends BaseAd implements Serializable {

    private static final long serialVersionUID = -137533165880146959L;

}
