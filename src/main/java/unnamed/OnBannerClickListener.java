/*
 * Single-method callback interface, so an anonymous class can implement it directly.
 */
package unnamed;

/**
 * Tap on a page of a ConvenientBanner; position is the index in the banner's data list.
 */
public interface OnBannerClickListener {
    void onItemClick(int position);
}
