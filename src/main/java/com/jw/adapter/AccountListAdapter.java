/*
 * Extends SimpleAdapter but replaces its binding with a hand-written getView that reads each row
 * map by the keys in from and fills the views whose ids are in to, matched by index: 0 is the
 * title text, 1 a selected-marker image, and 2 a logo widget given a URL string.
 */
package com.jw.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.jw.widget.TImageView;

import java.util.List;
import java.util.Map;

public class AccountListAdapter extends SimpleAdapter {

	private int mResource;
	private String[] mFrom;
	private int[] mTo;
	private LayoutInflater mInflater;
	private List<? extends Map<String, ?>> mData;

	public AccountListAdapter(Context context, List<Map<String, ?>> accountList,
			int resource, String[] from, int[] to) {
		super(context, accountList, resource, from, to);
		mData = accountList;
		mResource = resource;
		mFrom = from;
		mTo = to;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// create a new view of my layout and inflate it in the row
		if (convertView == null)
			convertView = mInflater.inflate(mResource, parent, false);

		// Extract the map for a particular row
		Map<String, ?> dataSet = (Map<String, ?>) mData.get(position);
		if (dataSet != null) {
			// this is how you obtain references of widgets
			String[] from = mFrom;
			int[] to = mTo;

			ImageView ifChooseView = (ImageView) convertView.findViewById(to[1]);
			TextView tvTitle = (TextView) convertView.findViewById(to[0]);
			TImageView iconView = (TImageView)convertView.findViewById(to[2]);
			// The value under from[1] must be a Boolean and those under from[0] and from[2]
			// non-null, or unboxing or toString throws.
			boolean isChoose = (Boolean) dataSet.get(mFrom[1]);
			String title = dataSet.get(from[0]).toString();
			String iconUrl = dataSet.get(from[2]).toString();

			if (isChoose) {
				ifChooseView.setVisibility(View.VISIBLE);
			} else {
				// INVISIBLE rather than GONE keeps the marker's space, so titles stay aligned
				// whether or not a row is chosen.
				ifChooseView.setVisibility(View.INVISIBLE);
			}
			tvTitle.setText(title);
			iconView.setImageUrl(iconUrl);
		}
		return convertView;
	}
	 
}
