/*
 * Stand-in for the PullToRefresh library's ILoadingLayout: the texts of the small label shown at the
 * top (pull down) or bottom (pull up) of a PullToRefreshBase while it is pulled or refreshing.
 * Written from the app's calls (getLoadingLayoutProxy(...).setXxxLabel(...)).
 */
package com.handmark.pulltorefresh.library;

public interface ILoadingLayout {

	/** The small second line, e.g. the time of the last refresh. Empty hides it. */
	public void setLastUpdatedLabel(CharSequence label);

	/** Shown while pulling, before the pull is far enough to refresh. */
	public void setPullLabel(CharSequence pullLabel);

	/** Shown while refreshing. */
	public void setRefreshingLabel(CharSequence refreshingLabel);

	/** Shown while pulled far enough that letting go refreshes. */
	public void setReleaseLabel(CharSequence releaseLabel);
}
