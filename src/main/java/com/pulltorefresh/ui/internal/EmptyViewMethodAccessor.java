/*
 * Declares two entry points for installing the view shown when a list has no content, so callers
 * can reach both the public setter and the internal one through one interface.
 */
package com.pulltorefresh.ui.internal;

import android.view.View;

public interface EmptyViewMethodAccessor {

	/**
	 * Calls PullToRefreshBase's setEmptyView() method
	 * 
	 * @param newEmptyView
	 *            - to use for Empty View
	 */
	public void setEmptyView(View newEmptyView);

	/**
	 * Calls PullToRefreshBase's setEmptyViewInternal() method
	 * 
	 * @param newEmptyView
	 *            - to use for Empty View
	 */
	public void setEmptyViewInternal(View newEmptyView);

}
