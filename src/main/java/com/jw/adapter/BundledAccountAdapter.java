/*
 * Lists accounts the user can pick from, hand-binding each row map to views by index: from[0] to
 * from[3] fill the title, selected marker, logo URL and account text in to[0] to to[3]. from[4] is
 * an isBank flag that picks the account label prefix, while to[4] is a divider view driven only by
 * position. No holder is kept, so views are looked up on every bind.
 */
package com.jw.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.jw.peisongyuan.R;
import com.jw.widget.TImageView;

import java.util.List;
import java.util.Map;

public class BundledAccountAdapter extends SimpleAdapter {

	private int mResource;
	private String[] mFrom;
	private int[] mTo;
	private LayoutInflater mInflater;
	private List<? extends Map<String, ?>> mData;
	private Context mContext;

	public BundledAccountAdapter(Context context,
			List<Map<String, ?>> accountList,
			int resource, String[] from, int[] to) {
		super(context, accountList, resource, from, to);
		mContext = context;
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

			ImageView ifChooseView = (ImageView) convertView
					.findViewById(to[1]);
			TextView tvTitle = (TextView) convertView
					.findViewById(to[0]);
			TImageView iconView = (TImageView)convertView.findViewById(to[2]);
			TextView tvAccount = (TextView)convertView.findViewById(to[3]);
			View view = convertView.findViewById(to[4]);
			if (position==0) {
				//第一項前面的一條線要隱藏
				view.setVisibility(View.GONE);
			} else {
				view.setVisibility(View.VISIBLE);
			}
			// from[1] and from[4] must map to Booleans; a missing value throws while unboxing.
			boolean isChoose = (Boolean) dataSet.get(from[1]);
			String title = dataSet.get(from[0]).toString();
			String iconUrl = dataSet.get(from[2]).toString();
			String account = dataSet.get(from[3]).toString();
			boolean isBank = (Boolean)dataSet.get(from[4]);

			if (isChoose) {
				ifChooseView.setVisibility(View.VISIBLE);
			} else {
				// INVISIBLE keeps the marker's space so row text stays aligned.
				ifChooseView.setVisibility(View.INVISIBLE);
			}
			// The prefix is the card_num string for bank accounts and the account string
			// otherwise, followed by the raw account text.
			if (isBank) {
				tvAccount.setText(mContext.getString(R.string.card_num) + account);
			}else {
				tvAccount.setText(mContext.getString(R.string.account) + account);
			}
			tvTitle.setText(title);
			iconView.setImageUrl(iconUrl);
		}
		return convertView;
	}
}
