/*
 * Shows cancelled waybills in the shared waybill_list_item row layout, filling logo, shop name,
 * address, time range and waybill code from each WaybillBean. The income view and its title are
 * hidden on every bind, so rows from this adapter show no income. Views are cached in a HolderView
 * kept as the row tag, and rows are read from the inherited mData.
 */
package com.jw.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jw.bean.WaybillBean;
import com.jw.peisongyuan.R;
import com.jw.widget.TImageView;

import java.util.List;

public class CancelWaybillAdapter extends BaseAdapter<WaybillBean> {

	private Context ctx;
	private List<WaybillBean> list;

	public CancelWaybillAdapter(Context context, List<WaybillBean> list) {
		super(context, list);
		ctx = context;
		this.list = list;
	}

	/**
	 * Passes only the context to the base; the list field stays null here, and getView reads the
	 * inherited mData instead.
	 */
	public CancelWaybillAdapter(Context context) {
		super(context);
		this.ctx = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		HolderView holder = null;
		if (convertView == null) {
			holder = new HolderView();
			convertView = View.inflate(mContext, R.layout.waybill_list_item,
					null);
			holder.logo = (TImageView) convertView.findViewById(R.id.iv_logo);
			holder.tvAdd = (TextView) convertView
					.findViewById(R.id.tv_address);
			holder.tvTime = (TextView) convertView
					.findViewById(R.id.tv_time);
			holder.tvTitle = (TextView) convertView
					.findViewById(R.id.tv_title);
			holder.tvDistance = (TextView) convertView
					.findViewById(R.id.tv_distance);
			holder.tvIncome = (TextView) convertView
					.findViewById(R.id.tv_waybill_income);
			holder.tvWaybillCode = (TextView) convertView
					.findViewById(R.id.tv_waybill_id);
			holder.tvIncomeTitle = (TextView)convertView.findViewById(R.id.tv_income_title);
			convertView.setTag(holder);
		} else {
			holder = (HolderView) convertView.getTag();
		}

		WaybillBean bean = mData.get(position);
		// The logo URL is built by appending the bean's shop logo value as the brandId query
		// parameter.
		String url = "http://img.example:8081/phone/psy/downloadBrandLogo.htm?brandId="+bean.getShopLogo();
		holder.logo.setImageUrl(url);
		holder.tvAdd.setText(bean.getConsigneeAddress());
		// An empty or null time range falls back to the waybill_need_time_range string.
		holder.tvTime.setText(TextUtils.isEmpty(bean.getNeedTimeRange()) ? ctx.getString(R.string.waybill_need_time_range) : bean.getNeedTimeRange());
		holder.tvTitle.setText(bean.getShopName());
		holder.tvWaybillCode.setText(bean.getWayBillCode());
		// Both income views are hidden on every bind, so a recycled row never shows them.
		holder.tvIncome.setVisibility(View.GONE);
		holder.tvIncomeTitle.setVisibility(View.GONE);
		return convertView;
	}

	class HolderView {
		public TImageView logo;
		public TextView tvTitle, tvTime, tvAdd, tvDistance, tvIncome,
				tvWaybillCode, tvIncomeTitle;
	}
}
