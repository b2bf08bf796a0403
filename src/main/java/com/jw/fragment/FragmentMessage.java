/*
 * Shows the message screen: a ViewPager with a system page and an order page, with tabs showing
 * unread counts. Counts and tab views are static so other classes can update them. A receiver
 * registered for the fragment's lifetime lowers a count on each "changeReadStatus" broadcast,
 * relabels the tabs and toggles the home unread tip. Selecting a page moves the underline and
 * loads the order page the first time it is shown.
 */
package com.jw.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jw.activity.HomeActivity;
import com.jw.peisongyuan.R;

/**
 * 消息：系统消息和订单消息两页，标签上显示未读数
 */
public class FragmentMessage extends Fragment {
	/**
	 * 未读数和两个标签，由MessageListFragment更新
	 */
	public static int unReadSystemCount;
	public static int unReadOrderCount;
	public static TextView mTvSystemMsg;
	public static TextView mTvOrderMsg;
	private ViewPager mViewPager;
	private View mBottomLine;
	/**
	 * Created once per fragment and returned by the adapter as the same instances.
	 */
	private final MessageListFragment[] pages = { MessageListFragment.newInstance("system"),
			MessageListFragment.newInstance("order") };
	/** 订单消息页是否已加载过 */
	private boolean orderLoaded;
	/**
	 * 一条未读消息被读过（MessageDetailActivity的changeReadStatus广播）：对应的未读数减一
	 */
	private final BroadcastReceiver readReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A broadcast without "isSystem" counts as an order message.
			if (intent.getBooleanExtra("isSystem", false)) {
				// Never goes below 0.
				unReadSystemCount = Math.max(0, unReadSystemCount - 1);
			} else {
				unReadOrderCount = Math.max(0, unReadOrderCount - 1);
			}
			mTvSystemMsg.setText(getString(R.string.system_message)
					+ (unReadSystemCount > 0 ? "(" + unReadSystemCount + ")" : ""));
			mTvOrderMsg.setText(getString(R.string.order_message)
					+ (unReadOrderCount > 0 ? "(" + unReadOrderCount + ")" : ""));
			// The home tip is hidden only when both counts are 0.
			HomeActivity.setUnreadTipsIsShow(unReadSystemCount + unReadOrderCount == 0 ? View.GONE : View.VISIBLE);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered here and unregistered in onDestroy. onReceive uses the static tab views,
		// which are set in onCreateView.
		getActivity().registerReceiver(readReceiver, new IntentFilter("changeReadStatus"));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(readReceiver);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.message, container, false);
		((TextView) view.findViewById(R.id.message_header).findViewById(R.id.tv_main_title))
				.setText(getString(R.string.bottom_message));
		mTvSystemMsg = (TextView) view.findViewById(R.id.tv_system_message);
		mTvOrderMsg = (TextView) view.findViewById(R.id.tv_order_message);
		mBottomLine = view.findViewById(R.id.iv_bottom_line);
		mViewPager = (ViewPager) view.findViewById(R.id.vp_message);
		// support-v4 r7没有getChildFragmentManager，两页由Activity的FragmentManager管理
		mViewPager.setAdapter(new FragmentPagerAdapter(getFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return pages[position];
			}

			@Override
			public int getCount() {
				return pages.length;
			}
		});
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showPage(position);
			}
		});
		mTvSystemMsg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mViewPager.setCurrentItem(0);
			}
		});
		mTvOrderMsg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mViewPager.setCurrentItem(1);
			}
		});
		// One tab's width, e.g. 1080 px / 2 pages = 540.
		mBottomLine.getLayoutParams().width = getResources().getDisplayMetrics().widthPixels / pages.length;
		return view;
	}

	private void showPage(int position) {
		// Slides the underline one tab width per page: page 1 at width 540 moves it 540 px.
		mBottomLine.setTranslationX(position * mBottomLine.getWidth());
		mTvSystemMsg.setSelected(position == 0);
		mTvOrderMsg.setSelected(position == 1);
		// 只有系统消息页自己加载，订单消息页第一次显示时加载
		if (position == 1 && !orderLoaded) {
			orderLoaded = true;
			pages[1].autoRefresh();
		}
	}
}
