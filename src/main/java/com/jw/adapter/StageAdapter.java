/*
 * Binds StageList items into stage_item rows showing name, distance and address, caching the three
 * TextViews in a ViewHolder in the row tag. The distance string is divided by 1000 and shown at
 * one decimal, rounded half-up, followed by the km string.
 */
package com.jw.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jw.bean.StageList;
import com.jw.peisongyuan.R;

import java.math.BigDecimal;

/**
 * 站点的适配器
 */
public class StageAdapter extends BaseAdapter<StageList>
{
    /**
     * 上下文
     */
    private Context ctx;
    
    /**
     * 构造方法
     * @param context context
     */
    public StageAdapter(Context context)
    {
        super(context);
        ctx = context;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        if (convertView == null)
        {
            // Inflates with ctx, while the km suffix below is read through the inherited mContext.
            convertView = View.inflate(ctx, R.layout.stage_item, null);
            holder = new ViewHolder();
            holder.stageName = (TextView)convertView.findViewById(R.id.stage_business_name);
            holder.stageDistance = (TextView)convertView.findViewById(R.id.stage_distance);
            holder.stageAddress = (TextView)convertView.findViewById(R.id.stage_address);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder)convertView.getTag();
        }
        StageList stagelist = mData.get(position);
        holder.stageName.setText(stagelist.getStageName());
        // Throws on a null or non-numeric distance. "1250" gives 1.25.
        double distance = Double.parseDouble(stagelist.getStageDistance()) / 1000;
        // BigDecimal.valueOf uses the double's shortest decimal form, so 1.25 rounds half-up to
        // "1.3" rather than falling to a binary expansion just below it.
        BigDecimal b = BigDecimal.valueOf(distance);
        String str = b.setScale(1, BigDecimal.ROUND_HALF_UP).toString();
        holder.stageDistance.setText(str + mContext.getString(R.string.km));
        holder.stageAddress.setText(stagelist.getStageAddress());
        return convertView;
    }
    
    /**
     * 公共类，用来辅助ListView加载View的公共变量
     */
    class ViewHolder
    {
        /**
         * 站点名字
         */
        private TextView stageName;
        
        /**
         * 距离
         */
        private TextView stageDistance;
        
        /**
         * 地址
         */
        private TextView stageAddress;
    }
}
