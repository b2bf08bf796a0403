/*
 * Draws message rows with an unread marker, title, content and date, read from each row's map
 * through the from keys and to view ids passed to SimpleAdapter. The first row also hides one
 * extra view, so to needs five ids while from needs four keys.
 */
package com.jw.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

public class MsgListAdapter extends SimpleAdapter {
	private int mResource;
	private int[] mTo;
	private String[] mFrom;
	private LayoutInflater mInflater;
	private List<? extends Map<String, ?>> mData;

	public MsgListAdapter(Context context, List<Map<String, ?>> taskList,
			int resource, String[] from, int[] to) {
		super(context, taskList, resource, from, to);
		mData = taskList;
		mResource = resource;
		mFrom = from;
		mTo = to;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = mInflater.inflate(mResource, parent, false);
		}

		// A null map leaves a recycled row showing its previous contents.
		final Map<String, ?> dataSet = mData.get(position);
		if (dataSet != null) {
			final String[] from = mFrom;
			final int[] to = mTo;
			ImageView ifReadView = ((ImageView) convertView.findViewById(to[0]));
			TextView tvMessageTitle = ((TextView) convertView.findViewById(to[1]));
			TextView tvMessageContent = ((TextView) convertView.findViewById(to[2]));
			TextView tvMessageDate = ((TextView) convertView.findViewById(to[3]));
			// The fifth view is hidden only on the first row and shown on every other one; both
			// cases are set because rows are recycled.
			if (position == 0) {
				convertView.findViewById(to[4]).setVisibility(View.INVISIBLE);
			} else {
				convertView.findViewById(to[4]).setVisibility(View.VISIBLE);
			}

			// from[0] must map to a Boolean read flag, and a missing value throws on unboxing. The
			// other three values go through toString, so null throws as well. The marker is
			// visible for unread messages and INVISIBLE, keeping its space, once a message is
			// read.
			boolean ifRead = (Boolean) dataSet.get(from[0]);
			String messageTitle = dataSet.get(from[1]).toString();
			String messageContent = dataSet.get(from[2]).toString();
			String messageDate = dataSet.get(from[3]).toString();
			if(!ifRead){
				ifReadView.setVisibility(View.VISIBLE);
			}else{
				ifReadView.setVisibility(View.INVISIBLE);
			}
			tvMessageTitle.setText(messageTitle);
			tvMessageContent.setText(messageContent);
			tvMessageDate.setText(messageDate);
		}
		return convertView;
	}
}
