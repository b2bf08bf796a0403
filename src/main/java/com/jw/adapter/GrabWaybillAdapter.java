/*
 * Binds each waybill that can be grabbed to a list row: shop logo, title, address, time window,
 * price and earning text, an appointment marker, and a walking distance that a route search fills
 * in later. The adapter-wide mLastPosition marks the one row whose confirm panel is open. Tapping
 * the grab area sets it and rebinds every row, cancel clears it on that row only, and confirm
 * clears it and sends the waybill id to the Handler given at construction. The grab tap is gated
 * by the global Constant.isWorking flag and Constant.STATUS_ID, and shows a toast whenever the
 * rider may not grab.
 */
package com.jw.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.jw.bean.WaybillBean;
import com.jw.peisongyuan.R;
import com.jw.util.Constant;
import com.jw.util.Utils;
import com.jw.widget.TImageView;

import java.math.BigDecimal;

/**
 * 类描述：抢运单适配器
 */

public class GrabWaybillAdapter extends BaseAdapter<WaybillBean>{
	/**
	 * Receives the Message carrying the waybill id when a row's confirm button is tapped.
	 */
	private Handler handler;
	private Context ctx;
	/**
	 * Position of the row that shows the confirm panel, or -1 for none; because it is a single
	 * field, at most one row shows the panel at a time. It tracks a position, not a waybill, so if
	 * the data shifts the panel stays on that position.
	 */
	public int mLastPosition = -1;
	public GrabWaybillAdapter(Context context, Handler handler) {
		super(context);
		this.ctx=context;
		this.handler=handler;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final HolderView holder;
		// A row is inflated and its views cached in a HolderView tag only when no recycled view is
		// supplied; otherwise the cached holder is reused, so every per-row setting below has to
		// be set again on each bind.
		if (convertView == null) {
			holder = new HolderView();

			convertView = View.inflate(mContext, R.layout.qiang_item, null);
			holder.logo = (TImageView) convertView.findViewById(R.id.iv_logo);
			holder.tvQiang = (TextView) convertView.findViewById(R.id.tv_qiang);
			holder.tvAdd = (TextView) convertView.findViewById(R.id.tv_address);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tvDistance = (TextView) convertView.findViewById(R.id.tv_distance);
			holder.tvPrice=(TextView) convertView.findViewById(R.id.tv_price);
			holder.llQiang=(FrameLayout) convertView.findViewById(R.id.ll_qiang);
			holder.llQueren=(LinearLayout) convertView.findViewById(R.id.ll_queren);
			holder.llCancel=(LinearLayout) convertView.findViewById(R.id.ll_cancel);
			holder.llConfirm=(LinearLayout) convertView.findViewById(R.id.ll_confirm);
			holder.ivAppoint=(ImageView) convertView.findViewById(R.id.iv_appointment);
			holder.ivYou=(TImageView) convertView.findViewById(R.id.iv_you);
			convertView.setTag(holder);
		} else {
			holder = (HolderView) convertView.getTag();
		}
		// Recycled rows keep their old visibility, so both panels are set from mLastPosition on
		// every bind.
		if (mLastPosition == position) {
			holder.llQueren.setVisibility(View.VISIBLE);
			holder.llQiang.setVisibility(View.GONE);
		} else {
			holder.llQueren.setVisibility(View.GONE);
			holder.llQiang.setVisibility(View.VISIBLE);
		}
		 final WaybillBean bean = mData.get(position);
		String strLogo = "http://delivery.example:8081/phone/psy/downloadBrandLogo.htm?brandId=" + bean.getShopLogo();
		holder.logo.setImageUrl(strLogo);
		holder.ivYou.setImageUrl(bean.getYou());
		// Cancel hides the panel on this holder directly and clears mLastPosition without
		// notifyDataSetChanged, since only this row showed the panel.
		holder.llCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				holder.llQiang.setVisibility(View.VISIBLE);
				holder.llQueren.setVisibility(View.GONE);
				mLastPosition=-1;		
				}
		});
		// Confirm only clears mLastPosition and posts a message whose obj is the waybill id and
		// whose what is HANDLER_GRAB_WAYBIL. It does not toggle the panels itself, so the row
		// keeps its confirm panel until it is rebound.
		holder.llConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mLastPosition=-1;
				Message msg = handler.obtainMessage();
				msg.obj = bean.getWayBillId();
				msg.what = Constant.HANDLER_GRAB_WAYBIL;
				handler.sendMessage(msg);	
			}
		});
		// The earning text colour follows getCanGrab(); any value other than 1 gives the grey
		// colour, and below it also makes a tap do nothing.
		if (bean.getCanGrab() == 1) {
			holder.tvQiang.setTextColor(0xFFFC6605);
		}else{
			holder.tvQiang.setTextColor(0xFFBDBDBD);
		}
		// Checks run in order: grab allowed, then Constant.isWorking, then Constant.STATUS_ID.
		// Only STATUS_ID 3 opens the confirm panel, by recording this position and rebinding every
		// row, which also closes any other open panel. Values 1 and 2 share one tip, 4, 5 and 6
		// each show their own, and any other value does nothing.
		holder.llQiang.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (bean.getCanGrab() == 1) {
					if (!Constant.isWorking) {
						Utils.toastShow(ctx, "上班后才能抢单哦");
					} else {
						if (Constant.STATUS_ID == 3) {
							// 显示确认抢单的面板
							mLastPosition = position;
							notifyDataSetChanged();
						} else {
							if (Constant.STATUS_ID == 2
									|| Constant.STATUS_ID == 1) {
								Utils.toastShow(
										ctx,
										ctx.getString(R.string.register_not_success_tips));
							} else {
								if (Constant.STATUS_ID == 4) {
									Utils.toastShow(
											ctx,
											ctx.getString(R.string.register_not_success_tips_bohui));
								} else if (Constant.STATUS_ID == 5) {
									Utils.toastShow(
											ctx,
											ctx.getString(R.string.register_not_success_tips_dongjie));
								} else if (Constant.STATUS_ID == 6) {
									Utils.toastShow(
											ctx,
											ctx.getString(R.string.register_not_success_tips_heimingdan));
								}
							}
						}
					}
				}
			}
		});

		if(bean.getIsAppointment()==1){
						holder.ivAppoint.setVisibility(View.VISIBLE);
	}else{
		holder.ivAppoint.setVisibility(View.GONE);
	}	holder.tvAdd.setText(bean.getConsigneeAddress());
		// Price and freight arrive as strings in hundredths and are divided by 100 and rounded
		// half up to two places, e.g. "1250" gives 12.50; a null or non-numeric string throws
		// while the row is bound.
		holder.tvPrice.setText(new BigDecimal(Double.parseDouble(bean.getWaybillPrice())/100).setScale(2, BigDecimal.ROUND_HALF_UP)
				.toString()+mContext.getString(R.string.yuan));
		holder.tvQiang.setText(
				"抢单赚"+ new BigDecimal(Double.parseDouble(bean.getFreight())/100).setScale(2, BigDecimal.ROUND_HALF_UP)
				.toString()+mContext.getString(R.string.yuan));
		
		// Falls back to a string resource when the time range is null or empty.
		holder.tvTime.setText(TextUtils.isEmpty(bean
				.getNeedTimeRange()) ? ctx
				.getString(R.string.waybill_need_time_range) : bean
				.getNeedTimeRange());

		String name = bean.getShopName();
		holder.tvTitle.setText(name);

		// A new search is started on every bind. Its result arrives later through the listener and
		// is written into this holder's distance view, unless the row shows another waybill by then.
		holder.tvDistance.setText("");
		// The listener compares this tag by reference, so only the exact bean object bound here
		// counts as current.
		holder.tvDistance.setTag(bean);
		// Each bind creates its own search instance, and the walking-result callback destroys it.
		final RoutePlanSearch mSearchs =RoutePlanSearch.newInstance();
		OnGetRoutePlanResultListener listener = new OnGetRoutePlanResultListener() {
		    public void onGetWalkingRouteResult(WalkingRouteResult result) {
		        if (result == null ||  result.error != SearchResult.ERRORNO.NO_ERROR || holder.tvDistance.getTag() != bean) {
					 mSearchs.destroy();
					 return;
		        }
		        if (result.error ==  SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR){
		            //起终点或途经点地址有岐义
		            result.getSuggestAddrInfo();
		            return;
		        }
		        if (result.error ==  SearchResult.ERRORNO.NO_ERROR) {
		                // Only the first route line is used, and its distance is in metres. Below
		                // 1000 it is shown whole, e.g. 850 gives "850米". Otherwise it is shown in
		                // kilometres rounded half up to one place, e.g. 1234 gives 1.234 and then
		                // "1.2公里".
		                int d = result.getRouteLines().get(0).getDistance();
						if (d < 1000) {
							holder.tvDistance.setText(d + "米");
						} else {
							String distance = new BigDecimal(Double.parseDouble(d + "") / 1000)
									.setScale(1, BigDecimal.ROUND_HALF_UP).toString() + "公里";
							holder.tvDistance.setText(distance);
						}
		        	
		        }

		          mSearchs.destroy();
				}

		        // Transit and driving results are ignored and do not destroy the search.
		        public void onGetTransitRouteResult(TransitRouteResult result) {

		        }

		        public void onGetDrivingRouteResult(DrivingRouteResult result) {

		        }
		    };
		    mSearchs.setOnGetRoutePlanResultListener (listener);
		    // The listener is registered before the search starts, so no result can arrive
		    // unheard. The shop coordinates are parsed from strings, and a non-numeric value
		    // throws NumberFormatException before any search begins.
		    Utils.searchButtonProcess(mSearchs, Double.parseDouble(bean.getShopLat()), Double.parseDouble(bean.getShopLon()), null);

		return convertView;
	}

	/**
	 * Caches one row's views so that findViewById runs only when a row is inflated.
	 */
	static class HolderView {
		public ImageView ivAppoint;
		public TImageView logo;
		public TextView tvDistance;
		public TextView tvTitle;
		public TextView tvTime;
		public TextView tvAdd;
		public TextView tvQiang;
		public FrameLayout llQiang;
		public LinearLayout llQueren;
		public LinearLayout llCancel;
		public LinearLayout llConfirm;
		public TextView tvPrice;
		public TImageView ivYou;
	}

}
