/*
 * Renders income and payment records by hand-binding row maps to four text views matched by index
 * in from and to: 0 type, 1 balance, 2 amount, 3 date. The amount is colored and signed by whether
 * it is positive and printed with two decimals.
 */
package com.jw.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.jw.peisongyuan.R;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

public class AllIncomeAdapter extends SimpleAdapter {

	private int mResource;
	private String[] mFrom;
	private int[] mTo;
	private LayoutInflater mInflater;
	private List<? extends Map<String, ?>> mData;
	private Context mContext;

	public AllIncomeAdapter(Context context,
			List<Map<String, ?>> taskList,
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

			TextView typeView = (TextView) convertView
					.findViewById(to[0]);
			TextView balanceView = (TextView) convertView
					.findViewById(to[1]);
			TextView moneyView = (TextView) convertView
					.findViewById(to[2]);
			TextView dateView = (TextView) convertView
					.findViewById(to[3]);
			String type = dataSet.get(from[0]).toString();
			String balance = dataSet.get(from[1]).toString();
			String date = dataSet.get(from[3]).toString();
			// The amount must be stored as a Double; an Integer or String under from[2] fails the
			// cast.
			double money = (Double) dataSet.get(from[2]);
			typeView.setText(type);
			balanceView.setText(balance);
			dateView.setText(date);
			// Zero falls into the else branch, so it shows as 0.00 in the payment color with no
			// sign, while a negative value carries its own minus sign, e.g. -3.456 shows as -3.46.
			if (money > 0) {
				moneyView.setTextColor(mContext.getResources().getColor(R.color.login_button_next_normal));
				// new BigDecimal(double) takes the exact binary value, then rounds half up to two
				// places, so 12.5 becomes +12.50.
				moneyView.setText("+"+new BigDecimal(money).setScale(2, BigDecimal.ROUND_HALF_UP).toString());
			} else {
				moneyView.setTextColor(mContext.getResources().getColor(R.color.pay_money));
				moneyView.setText(new BigDecimal(money).setScale(2, BigDecimal.ROUND_HALF_UP).toString());
			}

		}
		return convertView;
	}
}
