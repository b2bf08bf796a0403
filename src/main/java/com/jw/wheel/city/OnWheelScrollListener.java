package com.jw.wheel.city;

/**
 * Receives both the start and the end of a wheel scroll.
 */
public interface OnWheelScrollListener {

	/**
	 * The start of the rolling screen event
	 * 
	 * @param wheel
	 *            the wheel view to start scrolling
	 */
	void onScrollingStarted(WheelView wheel);

	/**
	 * The end of the rolling screen event
	 * 
	 * @param wheel
	 *            the wheel view to finish scrolling
	 */
	void onScrollingFinished(WheelView wheel);
}
