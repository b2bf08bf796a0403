/*
 * Binds each handed-over waybill to a list row showing shop logo and name, consignee address, time
 * window, distance, waybill code and freight income. getView reuses recycled rows through the
 * HolderView tag and sets every field on each bind, so no old values carry over.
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

import java.math.BigDecimal;

/**
 * 类描述：交货中
 */

public class HandoverWaybillAdapter extends BaseAdapter<WaybillBean>{
	private Context ctx;
	public HandoverWaybillAdapter(Context context) {
		super(context);
		this.ctx=context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HolderView holder=null;
		// Views are looked up once per inflated row; recycled rows reuse the holder stored in
		// their tag.
		if (convertView == null) {
			holder = new HolderView();
			
			convertView = View.inflate(mContext,
					R.layout.waybill_list_item, null);
			holder.logo=(TImageView) convertView.findViewById(R.id.iv_logo);
			holder.tvAdd=(TextView) convertView.findViewById(R.id.tv_address);
			holder.tvTime=(TextView) convertView.findViewById(R.id.tv_time);
			holder.tvTitle=(TextView) convertView.findViewById(R.id.tv_title);
			holder.tvDistance=(TextView) convertView.findViewById(R.id.tv_distance);
			holder.tvIncome=(TextView) convertView.findViewById(R.id.tv_waybill_income);
			holder.tvWaybillCode=(TextView) convertView.findViewById(R.id.tv_waybill_id);
			convertView.setTag(holder);
		} else {
			holder = (HolderView) convertView.getTag();
		}
		
		WaybillBean bean = mData.get(position);
		String strLogo = "http://delivery.example:8081/phone/psy/downloadBrandLogo.htm?brandId=" + bean.getShopLogo();
		holder.logo.setImageUrl(strLogo);
		holder.tvAdd.setText(bean.getConsigneeAddress());
		holder.tvTime.setText(TextUtils.isEmpty(bean
				.getNeedTimeRange()) ? ctx
				.getString(R.string.waybill_need_time_range) : bean
				.getNeedTimeRange());
		
		holder.tvTitle.setText(bean.getShopName());
		holder.tvDistance.setVisibility(View.VISIBLE);		
		// Distance arrives as a string in metres and is shown in kilometres rounded half up to one
		// place, e.g. "2460" gives "2.5KM"; a null or non-numeric value throws while the row is
		// bound.
		holder.tvDistance.setText(new BigDecimal(Double.parseDouble(bean.getDistance())/1000)
				.setScale(1, BigDecimal.ROUND_HALF_UP)
				.toString()+"KM");
		holder.tvWaybillCode.setText(bean.getWayBillCode());
		// Freight is in hundredths, e.g. "350" gives "￥3.50".
		holder.tvIncome.setText("￥"+new BigDecimal(Double.parseDouble(bean.getFreight())/100).setScale(2, BigDecimal.ROUND_HALF_UP)
				.toString());
		return convertView;
	}
	
	/**
	 * A non-static inner class, so each holder keeps a reference to its adapter.
	 */
	class HolderView{
		public TImageView logo;
		public TextView tvDistance;
		public TextView tvTitle;
		public TextView tvTime;
		public TextView tvAdd;
		public TextView tvIncome;
		public TextView tvWaybillCode;
	}

}
