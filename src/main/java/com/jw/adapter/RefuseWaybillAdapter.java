/*
 * Binds refused WaybillBean items into the same waybill_list_item layout as the received list,
 * caching lookups in a HolderView in the row tag. A bind fills the logo URL from the shop logo id,
 * the address, the time range or its placeholder, the shop name and the waybill code. Unlike the
 * received list, it hides both the income value and its title, so no freight is parsed or shown.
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

/**
 * 拒绝的运单
 */
public class RefuseWaybillAdapter extends BaseAdapter<WaybillBean>
{
    /**
     * 上下文
     */
    private Context ctx;
    
    /**
     * 构造方法
     * @param context context
     */
    public RefuseWaybillAdapter(Context context)
    {
        super(context);
        // Used only to read the placeholder string for an empty time range.
        ctx = context;
    }
    
    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        // A new row inflates the layout and caches its views. A recycled row takes the holder from
        // its tag and is filled again below.
        final HolderView holder;
        if (convertView == null)
        {
            holder = new HolderView();
            convertView = View.inflate(mContext, R.layout.waybill_list_item, null);
            holder.logo = (TImageView)convertView.findViewById(R.id.iv_logo);
            holder.tvAdd = (TextView)convertView.findViewById(R.id.tv_address);
            holder.tvTime = (TextView)convertView.findViewById(R.id.tv_time);
            holder.tvTitle = (TextView)convertView.findViewById(R.id.tv_title);
            holder.tvDistance = (TextView)convertView.findViewById(R.id.tv_distance);
            holder.tvIncome = (TextView)convertView.findViewById(R.id.tv_waybill_income);
            holder.tvWaybillCode = (TextView)convertView.findViewById(R.id.tv_waybill_id);
            // Only this holder looks up the income title, because this list has to hide it.
            holder.tvIncomeTitle = (TextView)convertView.findViewById(R.id.tv_income_title);
            convertView.setTag(holder);
        }
        else
        {
            holder = (HolderView)convertView.getTag();
        }
        
        WaybillBean bean = mData.get(position);
        // Concatenation puts the logo id into the URL as text, and a null id appears as "null".
        final String url =
            "http://logo.example:8081/phone/psy/downloadBrandLogo.htm?brandId=" + bean.getShopLogo();
        holder.logo.setImageUrl(url);
        holder.tvAdd.setText(bean.getConsigneeAddress());
        // A null or empty range falls back to the waybill_need_time_range string.
        holder.tvTime.setText(TextUtils.isEmpty(bean.getNeedTimeRange())
            ? ctx.getString(R.string.waybill_need_time_range) : bean.getNeedTimeRange());
        holder.tvTitle.setText(bean.getShopName());
        holder.tvWaybillCode.setText(bean.getWayBillCode());
        // Both income views are hidden on every bind. A recycled row therefore never shows income,
        // whatever the layout's default is.
        holder.tvIncome.setVisibility(View.GONE);
        holder.tvIncomeTitle.setVisibility(View.GONE);
        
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
         * 收入标题
         */
        public TextView tvIncomeTitle;
    }
}
