/*
 * Stand-in for the pull-to-refresh library's ILoadingLayout
 * (com.handmark.pulltorefresh.library.ILoadingLayout): the texts of the pull header and footer.
 */
package com.handmark.pulltorefresh.library;

public interface ILoadingLayout {

    void setLastUpdatedLabel(CharSequence label);

    void setPullLabel(CharSequence pullLabel);

    void setRefreshingLabel(CharSequence refreshingLabel);

    void setReleaseLabel(CharSequence releaseLabel);
}
