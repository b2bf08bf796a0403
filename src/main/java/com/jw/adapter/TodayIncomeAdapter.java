/*
 * Keeps the SimpleAdapter constructor data but binds rows itself. Each row map fills exactly four
 * TextViews by index: from[0] and from[1] into to[0] and to[1], from[2] into to[2] with a "+"
 * prefix, and from[3] into to[3]. Both arrays need at least four entries. Every value must be
 * non-null, since toString is called on each.
 */
package com.jw.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

/**
 * 今日收入的适配器
 */
public class TodayIncomeAdapter extends SimpleAdapter
{
    
    /**
     * 布局资源
     */
    private int mResource;
    
    /**
     * 布局加载器
     */
    private LayoutInflater mInflater;
    
    /**
     * 项目数据
     */
    private List<? extends Map<String, ?>> mData;
    
    /**
     * 数据键
     */
    private String[] mFrom;
    
    /**
     * 控件id
     */
    private int[] mTo;
    
    /**
     * 构造方法
     * @param context Context
     * @param allList list
     * @param resource int
     * @param from String[]
     * @param to int[]
     */
    public TodayIncomeAdapter(Context context, List<Map<String, ?>> allList, int resource, String[] from, int[] to)
    {
        super(context, allList, resource, from, to);
        mData = allList;
        mResource = resource;
        mFrom = from;
        mTo = to;
        // The inflater is taken from the context's system service and used for each new row.
        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    
    /**
     * getView
     * @param position int
     * @param convertView View
     * @param parent ViewGroup
     * @return View
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        
        if (convertView == null)
        {
            // Inflating against parent with attach false gives the row the parent's layout params
            // without adding it to the parent.
            convertView = mInflater.inflate(mResource, parent, false);
        }
        
        // A null map returns the row without binding, so a recycled row keeps its earlier text.
        Map<String, ?> dataSet = mData.get(position);
        if (dataSet == null)
        {
            return convertView;
        }
        
        final String[] from = mFrom;
        final int[] to = mTo;
        
        TextView shopNameView1 = (TextView)convertView.findViewById(to[0]);
        TextView shopNameView2 = (TextView)convertView.findViewById(to[1]);
        TextView moneyView = (TextView)convertView.findViewById(to[2]);
        TextView timeView = (TextView)convertView.findViewById(to[3]);
        // A key missing from the map yields null, and toString on it throws.
        String shopName1 = dataSet.get(from[0]).toString();
        String shopName2 = dataSet.get(from[1]).toString();
        String time = dataSet.get(from[3]).toString();
        String money = dataSet.get(from[2]).toString();
        shopNameView1.setText(shopName1);
        shopNameView2.setText(shopName2);
        timeView.setText(time);
        moneyView.setText("+" + money);
        
        return convertView;
    }
}
