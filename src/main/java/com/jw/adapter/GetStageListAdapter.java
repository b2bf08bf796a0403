/*
 * Lists stages for the user to pick, hand-binding each row map to four views matched by index in
 * from and to: 0 a choice flag shown as a checked or unchecked background image, 1 stage name, 2
 * distance, 3 address. Views are looked up again on every bind since no holder is kept.
 */
package com.jw.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.jw.peisongyuan.R;

import java.util.List;
import java.util.Map;

/**
 * 获取stage_list的Adapter
 * 
 */
public class GetStageListAdapter extends SimpleAdapter {

	private List<? extends Map<String, ?>> mData;
	private int mResource;
	private String[] mFrom;
	private int[] mTo;
	private LayoutInflater mInflater;
	private Context mContext;

	public GetStageListAdapter(Context context, List<Map<String, ?>> taskList,
			int resource, String[] from, int[] to) {
		super(context, taskList, resource, from, to);
		mData = taskList;
		mResource = resource;
		mFrom = from;
		mTo = to;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mContext = context;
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
			ImageView isChooseView = (ImageView) convertView
					.findViewById(to[0]);
			TextView tvStageName = (TextView) convertView
					.findViewById(to[1]);
			TextView tvDistance = (TextView) convertView
					.findViewById(to[2]);
			TextView tvAddress = (TextView) convertView
					.findViewById(to[3]);
			Drawable d;
			// The choice flag must be a Boolean and the other three values non-null, or unboxing
			// or toString throws; distance is shown as whatever text its value converts to.
			boolean isChoose = (Boolean) dataSet.get(from[0]);
			String stageName = dataSet.get(from[1]).toString();
			String distance = dataSet.get(from[2]).toString();
			String address = dataSet.get(from[3]).toString();
			// Both branches set the background so a recycled row never keeps the last row's check
			// state; check_n marks an unselected row and check_p a selected one.
			if (!isChoose) {
				d = mContext.getResources().getDrawable(R.drawable.check_n);
				isChooseView.setBackgroundDrawable(d);
			} else {
				d = mContext.getResources().getDrawable(R.drawable.check_p);
				isChooseView.setBackgroundDrawable(d);
			}
			tvStageName.setText(stageName);
			tvDistance.setText(distance);
			tvAddress.setText(address);
		}
		return convertView;
	}

}
