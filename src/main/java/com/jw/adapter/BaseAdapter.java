/*
 * Provides a generic list adapter base that holds the item list and a page number for paged
 * loading; subclasses supply getView. refresh appends a page and advances the page number, and
 * clear resets both. Both notify the list so it redraws.
 */
package com.jw.adapter;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;

/**
 * 列表适配器基类：数据列表和分页页码
 */
public abstract class BaseAdapter<T> extends android.widget.BaseAdapter {
	protected Context mContext;
	protected List<T> mData = new ArrayList<T>();
	/**
	 * 下一次请求的页码：清空后为1，每次refresh加1
	 */
	private int mPageIndex = 1;

	public BaseAdapter(Context context) {
		mContext = context;
	}

	public BaseAdapter(Context context, List<T> data) {
		mContext = context;
		if (data != null) {
			mData.addAll(data);
		}
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public T getItem(int position) {
		// An out-of-range position returns null instead of throwing.
		return position >= 0 && position < mData.size() ? mData.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public List<T> getList() {
		return mData;
	}

	public void clear() {
		mData.clear();
		mPageIndex = 1;
		notifyDataSetChanged();
	}

	/**
	 * 追加一页数据
	 */
	public void refresh(List<T> list) {
		if (list != null) {
			// Adds the elements of a copy of the given list.
			mData.addAll(new ArrayList<T>(list));
		}
		// Advances even when list is null. After clear (1) and two refresh calls, getPageIndex
		// returns 3.
		mPageIndex++;
		notifyDataSetChanged();
	}

	public int getPageIndex() {
		return mPageIndex;
	}
}
