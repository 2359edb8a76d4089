/*
 * Stand-in for MagicIndicator's IPagerIndicator (net.lucode.hackware.magicindicator.buildins
 * .commonnavigator.abs.IPagerIndicator): what is drawn under the titles, following the pager.
 */
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import android.graphics.Rect;

import java.util.List;

public interface IPagerIndicator {

    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);

    /** Where each title is: its bounds, and in them its content (text) bounds. */
    void onPositionDataProvide(List<Rect> titleBounds, List<Rect> contentBounds);
}
