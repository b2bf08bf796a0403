/*
 * Binds each WaybillBean to a my_waybill_list_item row and reuses inflated rows through a
 * HolderView kept in the row's tag. Each bind fills the logo, the waybill code, the address and
 * the time range. It shows the price and freight divided by 100 at two decimals, picks a status
 * icon and an appointment badge, and may shorten the shop name. It then starts a walking route
 * search from the shop's coordinates. The search callback writes the distance only while the row's
 * tag still points at the same bean, then destroys that search.
 */
package com.jw.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteLine;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.jw.bean.WaybillBean;
import com.jw.peisongyuan.R;
import com.jw.util.Utils;
import com.jw.widget.TImageView;

import java.math.BigDecimal;
import java.util.List;

/**
 * 我的运单适配器
 */
public class MyWaybillAdapter extends BaseAdapter<WaybillBean>
{
    /**
     * 上下文
     */
    private Context ctx;
    
    /**
     * 构造方法
     * @param context context
     */
    public MyWaybillAdapter(Context context)
    {
        super(context);
        // ctx only supplies the time-range placeholder string. Inflation and the yuan suffix use
        // the inherited mContext.
        ctx = context;
    }
    
    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        final HolderView holder;
        // A null convertView means a new row, so the layout is inflated and every lookup is cached
        // once. A recycled row gets its cached holder back. Either way every field below must be
        // set again, because a recycled row still shows its previous item.
        if (convertView == null)
        {
            holder = new HolderView();
            convertView = View.inflate(mContext, R.layout.my_waybill_list_item, null);
            holder.logo = (TImageView)convertView.findViewById(R.id.iv_logo);
            holder.tvPrice = (TextView)convertView.findViewById(R.id.tv_price);
            holder.tvAdd = (TextView)convertView.findViewById(R.id.tv_address);
            holder.tvTime = (TextView)convertView.findViewById(R.id.tv_time);
            holder.tvTitle = (TextView)convertView.findViewById(R.id.tv_title);
            holder.tvDistance = (TextView)convertView.findViewById(R.id.tv_distance);
            holder.tvIncome = (TextView)convertView.findViewById(R.id.tv_waybill_income);
            holder.tvPrice = (TextView)convertView.findViewById(R.id.tv_price);
            holder.tvWaybillCode = (TextView)convertView.findViewById(R.id.tv_waybill_id);
            holder.ivStatus = (ImageView)convertView.findViewById(R.id.iv_status);
            holder.ivAppoint = (ImageView)convertView.findViewById(R.id.iv_appointment);
            holder.rl = (RelativeLayout)convertView.findViewById(R.id.rl);
            holder.ivYou = (TImageView)convertView.findViewById(R.id.iv_you);
            convertView.setTag(holder);
        }
        else
        {
            holder = (HolderView)convertView.getTag();
        }
        
        final WaybillBean bean = mData.get(position);
        String url =
            "http://logo.example:8081/phone/psy/downloadBrandLogo.htm?brandId=" + bean.getShopLogo();
        holder.logo.setImageUrl(url);
        holder.ivYou.setImageUrl(bean.getYou());
        holder.tvWaybillCode.setText(bean.getWayBillCode());
        holder.tvAdd.setText(bean.getConsigneeAddress());
        // Double.parseDouble throws on a null or non-numeric price. A price of "1234" becomes
        // 12.34, and setScale(2, HALF_UP) prints "12.34" before the yuan string.
        double price = Double.parseDouble(bean.getWaybillPrice());
        BigDecimal b1 = new BigDecimal(price / 100);
        String str1 = b1.setScale(2, BigDecimal.ROUND_HALF_UP).toString();
        holder.tvPrice.setText(str1 + mContext.getString(R.string.yuan));
        holder.tvTime.setText(TextUtils.isEmpty(bean.getNeedTimeRange())
            ? ctx.getString(R.string.waybill_need_time_range) : bean.getNeedTimeRange());
        String name = bean.getShopName();
        // The name is cut only when it is longer than 12 characters and the waybill is paid in
        // advance or is cash on delivery. A 15-character name with isCod 1 shows its first 12
        // characters plus "...". Any other name shows in full. A null name throws here.
        if (name.length() > 12)
        {
            if (bean.getIsPaidAdvance() == 1 || bean.getIsCod() == 1)
            {
                name = name.substring(0, 12) + "...";
            }
        }
        holder.tvTitle.setText(name);
        
        // Freight uses the same scaling as the price. "500" shows as "5.00" followed by the yuan
        // string.
        BigDecimal b = new BigDecimal(Double.parseDouble(bean.getFreight()) / 100);
        String str = b.setScale(2, BigDecimal.ROUND_HALF_UP).toString();
        holder.tvIncome.setText(str + mContext.getString(R.string.yuan));
        
        // Only the status strings "6", "8", "50" and "51" set an image. equals is called on
        // getStatus(), so a null status throws.
        if (bean.getStatus().equals("6"))
        {
            holder.ivStatus.setImageResource(R.drawable.home_lanshou);
        }
        else if (bean.getStatus().equals("8"))
        {
            holder.ivStatus.setImageResource(R.drawable.home_sign);
        }
        else if (bean.getStatus().equals("50"))
        {
            holder.ivStatus.setImageResource(R.drawable.home_rejected);
        }
        else if (bean.getStatus().equals("51"))
        {
            holder.ivStatus.setImageResource(R.drawable.home_cancel);
        }
        
        // The badge is shown only when isAppointment is 1. Otherwise it is set to GONE, so a
        // recycled row drops a badge left from an earlier appointment item.
        if (bean.getIsAppointment() == 1)
        {
            holder.ivAppoint.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.ivAppoint.setVisibility(View.GONE);
        }
        
        // A new route search is created on every bind. Only the walking result fills the distance
        // text when it arrives, unless the row shows another waybill by then.
        holder.tvDistance.setText("");
        // The callback compares this tag by reference. A late result is accepted only if the row
        // is still bound to this exact bean object.
        holder.tvDistance.setTag(bean);
        // Each bind creates its own search instance. The walking callback is the only place it is
        // destroyed.
        RoutePlanSearch mSearch = RoutePlanSearch.newInstance();
        final HolderView holderView = holder;
        OnGetRoutePlanResultListener listener = new OnGetRoutePlanResultListener()
        {
            // 步行路线规划
            public void onGetWalkingRouteResult(WalkingRouteResult result)
            {
                // A missing result, any error or a stale row ends the search here without touching
                // the text. The distance stays empty.
                if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR || holderView.tvDistance.getTag() != bean)
                {
                    mSearch.destroy();
                    return;
                }
                if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR)
                {
                    // 起终点或途经点地址有岐义，通过以下接口获取建议查询信息
                    result.getSuggestAddrInfo();
                    return;
                }
                if (result.error == SearchResult.ERRORNO.NO_ERROR)
                {
                    List<WalkingRouteLine> routeLines = result.getRouteLines();
                    // Only the first route line is read for the distance.
                    WalkingRouteLine walkingRouteLine = routeLines.get(0);
                    int distance = walkingRouteLine.getDistance();
                    // Under 1000 the value shows as whole metres: 850 gives "850米". Otherwise it
                    // is divided by 1000 and rounded half-up to one decimal. 1250 gives 1.25, then
                    // "1.3公里". 1234 gives "1.2公里".
                    if (distance < 1000)
                    {
                        holderView.tvDistance.setText(distance + "米");
                    }
                    else
                    {
                        BigDecimal b = new BigDecimal(Double.parseDouble(distance + "") / 1000);
                        String str = b.setScale(1, BigDecimal.ROUND_HALF_UP).toString() + "公里";
                        holderView.tvDistance.setText(str);
                    }
                }
                mSearch.destroy();
            }
            
            // Transit and driving results are ignored and do not destroy the search.
            public void onGetTransitRouteResult(TransitRouteResult result)
            {
            }
            
            public void onGetDrivingRouteResult(DrivingRouteResult result)
            {
                
            }
        };
        
        // The listener is registered before the search starts, so a result for this search reaches
        // it.
        mSearch.setOnGetRoutePlanResultListener(listener);
        // The shop coordinates are parsed from strings and throw on a non-numeric value before the
        // search is handed to Utils.searchButtonProcess with a null last argument.
        Utils.searchButtonProcess(mSearch,
            Double.parseDouble(bean.getShopLat()),
            Double.parseDouble(bean.getShopLon()),
            null);
        return convertView;
    }
    
    /**
     * 公共类，用来辅助ListView加载View的公共变量
     */
    class HolderView
    {
        /**
         * logo
         */
        public TImageView logo;
        
        /**
         * 价格
         */
        public TextView tvPrice;
        
        /**
         * 地址
         */
        public TextView tvAdd;
        
        /**
         * 时间
         */
        public TextView tvTime;
        
        /**
         * 名字
         */
        public TextView tvTitle;
        
        /**
         * 距离商户
         */
        public TextView tvDistance;
        
        /**
         * 收入
         */
        public TextView tvIncome;
        
        /**
         * 运单
         */
        public TextView tvWaybillCode;
        
        /**
         * 状态
         */
        public ImageView ivStatus;
        
        /**
         * 预约
         */
        public ImageView ivAppoint;
        
        /**
         * 下层
         */
        public RelativeLayout rl;
        
        /**
         * Loaded from bean.getYou() as an image URL on every bind.
         */
        public TImageView ivYou;
    }
}
