package com.jw.wheel.city;

/**
 * Receives the old and new value whenever a wheel's current item changes.
 */
public interface OnWheelChangedListener {

	/**
	 * change the wheel event
	 * 
	 * @param wheel
	 *            The wheel
	 * @param oldValue
	 *            old the wheel value
	 * @param newValue
	 *            new the wheel value
	 */
	void onChanged(WheelView wheel, int oldValue, int newValue);

}
