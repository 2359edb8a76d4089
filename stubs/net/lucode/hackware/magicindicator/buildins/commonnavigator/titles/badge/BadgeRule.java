/*
 * Stand-in for MagicIndicator's BadgeRule (net.lucode.hackware.magicindicator.buildins
 * .commonnavigator.titles.badge.BadgeRule): an anchor and an offset in pixels from it.
 */
package net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.badge;

public class BadgeRule {

    private BadgeAnchor anchor;
    private int offset;

    public BadgeRule(BadgeAnchor anchor, int offset) {
        this.anchor = anchor;
        this.offset = offset;
    }

    public BadgeAnchor getAnchor() {
        return anchor;
    }

    public int getOffset() {
        return offset;
    }
}
