/*
 * Draws menu rows with a title and a selection mark, reading both from each row's map through the
 * from keys and to view ids given to SimpleAdapter. A row is inflated only when no recycled view
 * is supplied.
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

public class MenuListAdapter extends SimpleAdapter {
	private int mResource;
	private int[] mTo;
	private String[] mFrom;
	private LayoutInflater mInflater;
	private List<? extends Map<String, ?>> mData;

	public MenuListAdapter(Context context, List<Map<String, ?>> taskList,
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

		// Inflates with parent for layout parameters but without attaching, so the list adds the
		// row itself.
		if (convertView == null) {
			convertView = mInflater.inflate(mResource, parent, false);
		}

		final Map<String, ?> dataSet = mData.get(position);
		if (dataSet != null) {
			final String[] from = mFrom;
			final int[] to = mTo;
			// The index order is fixed: to[0] and from[0] are the title, to[1] and from[1] the
			// selection mark, so both arrays need at least two entries.
			ImageView ifChooseView = ((ImageView) convertView.findViewById(to[1]));
			TextView tvTitle = ((TextView) convertView.findViewById(to[0]));

			// The selection value must be a Boolean; a missing one throws on unboxing, and a null
			// title throws on toString. INVISIBLE keeps the mark's space, so the row layout does
			// not shift.
			boolean isChoose = (Boolean) dataSet.get(from[1]);
			String title = dataSet.get(from[0]).toString();

			if(isChoose){
				ifChooseView.setVisibility(View.VISIBLE);
			}else{
				ifChooseView.setVisibility(View.INVISIBLE);
			}
			tvTitle.setText(title);
		}
		return convertView;
	}
}
