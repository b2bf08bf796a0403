/*
 * Lists AppointmentBean items and lets the user claim an appointment in two steps. Tapping llQiang
 * stores the row's position in mLastPosition and refreshes the list, so only that row swaps its
 * grab button for a confirm/cancel panel. Cancel restores the button and clears the selection.
 * Confirm clears it and sends the handler a message carrying the appointment id with what set to
 * Constant.HANDLER_GRAB_WAYBIL. Each bind also formats the start/end seconds as a time span and
 * fills four HTML-styled summary lines.
 */
package com.jw.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jw.bean.AppointmentBean;
import com.jw.peisongyuan.R;
import com.jw.util.Constant;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 新的预约的适配器
 */
public class NewAppointmentAdapter extends BaseAdapter<AppointmentBean>
{
    /**
     * 上下文
     */
    private Context ctx;
    
    /**
     * 消息处理
     */
    private Handler handler;
    
    /**
     * 构造方法
     * @param context context
     * @param handler handler
     */
    public NewAppointmentAdapter(Context context, Handler handler)
    {
        super(context);
        ctx = context;
        // The handler receives confirm messages. It must be non-null, because the confirm click
        // calls obtainMessage on it.
        this.handler = handler;
    }
    
    /**
     * 显示确认按钮的position
     */
    public int mLastPosition = -1;
    
    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        
        HolderView holder;
        if (convertView == null)
        {
            holder = new HolderView();
            convertView = View.inflate(mContext, R.layout.appointment_item, null);
            holder.tv1 = (TextView)convertView.findViewById(R.id.tv_new1);
            holder.tv2 = (TextView)convertView.findViewById(R.id.tv_new2);
            holder.tv3 = (TextView)convertView.findViewById(R.id.tv_new3);
            holder.tv4 = (TextView)convertView.findViewById(R.id.tv_new4);
            holder.tvTime = (TextView)convertView.findViewById(R.id.tv_time);
            holder.tvTitle = (TextView)convertView.findViewById(R.id.tv_title);
            holder.llQiang = (LinearLayout)convertView.findViewById(R.id.ll_qiang);
            holder.llQueren = (LinearLayout)convertView.findViewById(R.id.ll_queren);
            holder.llCancel = (LinearLayout)convertView.findViewById(R.id.ll_cancel);
            holder.llConfirm = (LinearLayout)convertView.findViewById(R.id.ll_confirm);
            holder.llmy = (LinearLayout)convertView.findViewById(R.id.ll_my);
            holder.ivStatus = (ImageView)convertView.findViewById(R.id.iv_status);
            convertView.setTag(holder);
        }
        else
        {
            holder = (HolderView)convertView.getTag();
        }
        // Only the row whose position equals mLastPosition shows the confirm panel. The initial
        // value -1 matches no row. Both visibilities are set on every bind because rows are
        // recycled.
        if (mLastPosition == position)
        {
            holder.llQueren.setVisibility(View.VISIBLE);
            holder.llQiang.setVisibility(View.GONE);
        }
        else
        {
            holder.llQueren.setVisibility(View.GONE);
            holder.llQiang.setVisibility(View.VISIBLE);
        }
        // llmy and ivStatus are hidden on every row in this adapter.
        holder.llmy.setVisibility(View.GONE);
        holder.ivStatus.setVisibility(View.GONE);
        final AppointmentBean bean = mData.get(position);
        
        final HolderView holderRef = holder;
        holder.llCancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Cancel changes this row's views directly, with no list refresh. The listener is
                // replaced on each bind, so holderRef always belongs to the row as currently
                // bound.
                holderRef.llQiang.setVisibility(View.VISIBLE);
                holderRef.llQueren.setVisibility(View.GONE);
                mLastPosition = -1;
            }
        });
        holder.llConfirm.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The selection is cleared without notifyDataSetChanged. The panel on screen
                // changes only when the row is bound again.
                mLastPosition = -1;
                // The message comes from the same handler it is sent to. obj carries the
                // appointment id and what identifies the grab request.
                Message msg = handler.obtainMessage();
                msg.obj = bean.getCourierAppointmentId();
                msg.what = Constant.HANDLER_GRAB_WAYBIL;
                handler.sendMessage(msg);
            }
        });
        
        final int pos = position;
        holder.llQiang.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // notifyDataSetChanged rebinds the visible rows. If row 0 was selected and row 2
                // is tapped, mLastPosition becomes 2, row 0 shows llQiang again and row 2 shows
                // llQueren.
                mLastPosition = pos;
                
                notifyDataSetChanged();
            }
        });
        
        Date d1 = new Date();
        // Start and end are seconds, multiplied by 1000 to get milliseconds: "90" becomes 90000.
        // Long.parseLong throws on a null or non-numeric value.
        d1.setTime(Long.parseLong(bean.getStartTime()) * 1000);
        Date d2 = new Date();
        d2.setTime(Long.parseLong(bean.getEndTime()) * 1000);
        
        // SimpleDateFormat uses the device's default locale and time zone. The start shows month,
        // day and time, and the end shows only the time.
        SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日 HH:mm");
        SimpleDateFormat sdf1 = new SimpleDateFormat("HH:mm");
        holder.tvTime.setText(sdf.format(d1) + "-" + sdf1.format(d2));
        holder.tvTitle.setText(bean.getBusinessAreaName());
        // Bean values are put into the markup as they are. With 3 agreed and 5 invited, the line
        // reads 当前已约：3/5人, with the 3 in orange.
        holder.tv1.setText(Html.fromHtml("当前已约：<font color=#fc6605>"
            + bean.getAgreeCourierCount()
            + "</font>/"
            + bean.getInvitationCourierCount()
            + "<font color=#8b8b8b>人</font>"));
        holder.tv3.setText(Html.fromHtml("预约奖励：+"
            + bean.getEveryRewardPoints()
            + "积分<font color=#8b8b8b>/单</font>"));
        holder.tv2.setText(Html.fromHtml("预约任务："
            + bean.getMinWaybillCount()
            + "单<font color=#8b8b8b>/人</font>"));
        // No colour spans here. With 10 points it reads 任务失败：-10积分.
        holder.tv4.setText(Html.fromHtml("任务失败：-" + bean.getPoorDeductPoints() + "积分"));
        return convertView;
    }
    
    /**
     * 公共类，用来辅助ListView加载View的公共变量
     */
    static class HolderView
    {
        
        /**
         * 字段1
         */
        public TextView tv1;
        
        /**
         * 字段2
         */
        public TextView tv2;
        
        /**
         * 字段3
         */
        public TextView tv3;
        
        /**
         * 字段4
         */
        public TextView tv4;
        
        /**
         * 时间
         */
        public TextView tvTime;
        
        /**
         * 标题
         */
        public TextView tvTitle;
        
        /**
         * 抢
         */
        public LinearLayout llQiang;
        
        /**
         * 确认
         */
        public LinearLayout llQueren;
        
        /**
         * cancel
         */
        public LinearLayout llCancel;
        
        /**
         * confirm
         */
        public LinearLayout llConfirm;
        
        /**
         * 我的
         */
        public LinearLayout llmy;
        
        /**
         * 我已约
         */
        public ImageView ivStatus;
        
    }
}
