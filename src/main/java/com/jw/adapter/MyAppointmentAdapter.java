/*
 * Binds each appointment to a card: a time span, the business area name, a status icon and up to
 * four text lines whose content depends on the status id. Start and end times arrive as strings
 * counting seconds and are formatted in the device's default time zone. Statuses "1", "2" and "3"
 * each fill the lines differently. Any other status leaves the recycled card's previous icon and
 * texts in place, and a null status id throws at the first comparison.
 */
package com.jw.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jw.bean.AppointmentBean;
import com.jw.peisongyuan.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 类描述：预约
 */

public class MyAppointmentAdapter extends BaseAdapter<AppointmentBean>{
	private Context ctx;
	public MyAppointmentAdapter(Context context) {
		super(context);
		this.ctx=context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final HolderView holder;
		if (convertView == null) {
			holder = new HolderView();
			convertView = View.inflate(mContext,
					R.layout.appointment_item, null);
			holder.tv1=(TextView) convertView.findViewById(R.id.tv_my1);
			holder.tv2=(TextView) convertView.findViewById(R.id.tv_my2);
			holder.tv3=(TextView) convertView.findViewById(R.id.tv_my3);
			holder.tv4=(TextView) convertView.findViewById(R.id.tv_my4);
			holder.tvTime=(TextView) convertView.findViewById(R.id.tv_time);
			holder.tvTitle=(TextView) convertView.findViewById(R.id.tv_title);
			holder.ivStatus=(ImageView) convertView.findViewById(R.id.iv_status);
			holder.ll=(LinearLayout) convertView.findViewById(R.id.ll_new_accept);
			holder.llnew=(LinearLayout) convertView.findViewById(R.id.ll_new);
			convertView.setTag(holder);
		} else {
			holder = (HolderView) convertView.getTag();
		}
		// Both layouts are hidden on every bind and are never shown by this adapter.
		holder.ll.setVisibility(View.GONE);
		holder.llnew.setVisibility(View.GONE);
		AppointmentBean bean = mData.get(position);
		Date d1=new Date();
		// Times are in seconds and are multiplied by 1000 for Date's milliseconds, e.g. "60"
		// becomes 60000; a non-numeric string throws. The end time shows only hours and minutes,
		// so a span that crosses midnight shows only the start date.
		d1.setTime(Long.parseLong(bean.getStartTime()) * 1000);
		Date d2=new Date();
		d2.setTime(Long.parseLong(bean.getEndTime()) * 1000);
		
		// A new SimpleDateFormat is built for each bind, so no formatter state is shared between
		// rows.
		holder.tvTime
				.setText(new SimpleDateFormat("MM月dd日 HH:mm").format(d1)
						+ "-"
						+new SimpleDateFormat("HH:mm").format(d2));
		holder.tvTitle.setText(bean.getBusinessAreaName());
		// 状态：1未开始；2进行中；3已结束
		if(bean.getStatusId().equals("1")){
			//1未开始
			holder.ivStatus.setImageResource(R.drawable.notstarted_card_ic);
			holder.tv1.setText(Html.fromHtml("预约任务：")
					 + bean.getMinWaybillCount()+"单");
			holder.tv2.setText(Html.fromHtml("任务失败：-"+ bean.getPoorDeductPoints()+"积分"));
			holder.tv3.setText(Html.fromHtml("预约奖励：+"
					+ bean.getEveryRewardPoints() + "积分"+"<font color=#8b8b8b>"+"/单"+"</font>"));
			holder.tv4.setVisibility(View.INVISIBLE);

		}else if(bean.getStatusId().equals("2")){
			//2进行中
			holder.ivStatus.setImageResource(R.drawable.inprogress_card_ic);
			holder.tv1.setText(Html.fromHtml("完成预约：<font color=#fc6605>"
					 + bean.getEndWaybillCount()+"</font>单"));
			holder.tv3.setText(Html.fromHtml("预约奖励：+"
					+ bean.getEveryRewardPoints() + "积分"+"<font color=#8b8b8b>"+"/单"+"</font>"));
			holder.tv2.setText(Html.fromHtml("预约任务："
					+ bean.getMinWaybillCount()+"单"));
			holder.tv4.setVisibility(View.VISIBLE);
			holder.tv4.setText(Html.fromHtml("任务失败：-"+ bean.getPoorDeductPoints()+"积分"));

		}else if(bean.getStatusId().equals("3")){
			//3已结束
			holder.ivStatus.setImageResource(R.drawable.end_card_ic);
			holder.tv1.setText(Html.fromHtml("完成预约：<font color=#fc6605>"
					+ bean.getEndWaybillCount()+"</font>单"));
			if(!TextUtils.isEmpty(bean.getInComePoints())){
				if(bean.getInComePoints().startsWith("-")){
					holder.tv3.setText(Html.fromHtml("任务失败：<font color=#81BB3B>" +bean.getInComePoints()+"</font>积分"));
				}else{
					holder.tv3.setText(Html.fromHtml("任务成功：<font color=#fc6605>"+"+"+bean.getInComePoints()+"</font>积分"));
				}
			}else{
				holder.tv3.setText(Html.fromHtml("积分结算：<font color=#fc6605>正在结算中</font>"));
			}
			holder.tv2.setText(Html.fromHtml("预约任务："
					+ bean.getMinWaybillCount()+"单"));
			holder.tv4.setVisibility(View.INVISIBLE);
		}
		
		return convertView;
	}

	/**
	 * Caches the card's views so they are looked up only when a card is inflated.
	 */
	class HolderView {
		public ImageView ivStatus;
		public TextView tvTime;
		public TextView tvTitle;
		public TextView tv1;
		public TextView tv2;
		public TextView tv3;
		public TextView tv4;
		public LinearLayout ll;
		public LinearLayout llnew;

	}

}
