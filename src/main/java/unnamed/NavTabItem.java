/*
 * Holds the settings for one tab of the bottom bar as public fields with no logic; the bar reads
 * the fields directly.
 */
package unnamed;

/**
 * One tab of the main screen's bottom bar (NavTabIndicator): its title, sizes, colours and icons.
 */
public class NavTabItem {
    public String title;
    /** Height of the tab bar, in pixels. */
    public int tabHeight;
    /** Title size, in sp. */
    public int titleSize;
    public int checkedTitleColor;
    public int uncheckedTitleColor;
    /** Drawable resource of the icon when not checked. */
    public int normalIconRes;
    /** Drawable resource of the icon when checked. */
    public int checkedIconRes;
}
