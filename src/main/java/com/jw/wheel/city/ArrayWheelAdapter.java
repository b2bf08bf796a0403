/*
 * Feeds an array to a wheel view, drawing each item as a centered TextView with a set color and
 * pixel text size. The array is held as given, and its count is read on each call.
 */
package com.jw.wheel.city;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 数组数据的滚轮适配器，每项显示为居中文字
 */
public class ArrayWheelAdapter<T> implements WheelViewAdapter {
	private final Context context;
	private final T[] items;
	/**
	 * Opaque gray by default, applied on every getItem call.
	 */
	private int textColor = 0xFF585858;
	/** 文字大小（像素） */
	private float textSize = 24;

	public ArrayWheelAdapter(Context context, T[] items) {
		this.context = context;
		this.items = items;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	public void setTextSize(float textSize) {
		this.textSize = textSize;
	}

	public CharSequence getItemText(int index) {
		if (index < 0 || index >= items.length) {
			return null;
		}
		T item = items[index];
		// Character sequences keep their spans; any other item is shown through String.valueOf, so
		// a null item shows as "null".
		return item instanceof CharSequence ? (CharSequence) item : String.valueOf(item);
	}

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		// A recycled TextView is reused; any other view is replaced by a new one.
		TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
		// Styling is set on every call, since a reused view may carry another item's settings.
		view.setGravity(Gravity.CENTER);
		view.setTextColor(textColor);
		// Pixel units, so the size is not scaled again by screen density.
		view.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		view.setText(getItemText(index));
		return view;
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}

	@Override
	public View getEmptyItem(View convertView, ViewGroup parent) {
		// Returns an unstyled empty TextView when there is nothing to reuse.
		return convertView != null ? convertView : new TextView(context);
	}

	/** 数组不变，无需通知 */
	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
	}
}
