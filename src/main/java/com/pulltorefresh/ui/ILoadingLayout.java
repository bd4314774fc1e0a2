package com.pulltorefresh.ui;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/**
 * Define the behavior that needs to be used by PullToRefresh's View/ViewGroup
 * elements.
 * 
 */
public interface ILoadingLayout {

	/**
	 * Set the label shown when in the 'Pull to Refresh' state.
	 * 
	 * @param pullLabel
	 *            - Label to display
	 */
	public void setPullLabel(CharSequence pullLabel);

	/**
	 * Set the label shown when in the 'Refreshing' state.
	 * 
	 * @param refreshingLabel
	 *            - Label to display
	 */
	public void setRefreshingLabel(CharSequence refreshingLabel);

	/**
	 * Set the label shown when the user has pulled and then released, which
	 * will result in the Refreshing state.
	 * 
	 * @param releaseLabel
	 *            - Label to display
	 */
	public void setReleaseLabel(CharSequence releaseLabel);

	/**
	 * The Drawable which is displayed as the Loading image. May called by
	 * developer.
	 * 
	 * @param drawable
	 *            - Drawable to display
	 */
	public void setLoadingDrawable(Drawable drawable);

	/**
	 * The label which shown the last update time.
	 * 
	 * @param label
	 *            - Label to display
	 */
	public void setLastUpdatedLabel(CharSequence label);

	/**
	 * set the typeface of text label.
	 * 
	 * @param tf
	 *            - the new typeface
	 */
	public void setTextTypeface(Typeface tf);
}
