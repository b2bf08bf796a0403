/*
 * Runs a courier home screen with two pull-to-refresh lists, a header showing today's income and
 * waybill count, and a work on/off switch. The lists are the grabbable waybills (lv1 with adapter)
 * and the courier's own waybills (lv2 with adapterMy), and a radio group chooses which one shows.
 * Each request method builds a signed URL from cmdCode and visitTime and sends it through
 * HttpGetData. Its callback parses the reply into shared fields (list, listMy, total, total2 and
 * the header strings) and then posts a code to the single handler, which alone touches the views.
 * Static fields (bean, beanMy, Constant.JUDGE_WHICH) carry row changes that onResume applies when
 * the screen comes back. A broadcast receiver is registered in onCreateView and unregistered in
 * onDestroy, and it patches the lists from outside events.
 */
package com.jw.fragment;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.jw.activity.AccountBalanceActivity;
import com.jw.activity.AccountBundleMain;
import com.jw.activity.CancelWaybillDetailActivity;
import com.jw.activity.GrabWaybillDetailActivity;
import com.jw.activity.HandoverWaybillDetailActivity;
import com.jw.activity.HomeActivity;
import com.jw.activity.LearnOnLineActivity;
import com.jw.activity.QuickHandoverWaybillDetailActivity;
import com.jw.activity.ReceiveWaybillDetailActivity;
import com.jw.activity.RejectWaybillDetailActivity;
import com.jw.activity.XApplication;
import com.jw.adapter.GrabWaybillAdapter;
import com.jw.adapter.MyWaybillAdapter;
import com.jw.bean.WaybillBean;
import com.jw.broadcast.GTPushReceiver;
import com.jw.net.HttpGetData;
import com.jw.peisongyuan.R;
import com.jw.service.DownloadService;
import com.jw.service.UpdateLocation;
import com.jw.test.Test;
import com.jw.util.Constant;
import com.jw.util.Utils;
import com.jw.widget.TAlertDialog;
import com.jw.widget.XListView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentMain extends Fragment {
	/**
	 * Rows requested per page, and the divisor for the page count in both onLoadMore checks: a
	 * total of 12 gives ceil(12 / 5) = 3 pages.
	 */
	private final int MAXSIZE = 5;

	private String TAG;
	/**
	 * Set by showOrHideNetTips when there is no network or no usable location. While it is set,
	 * the empty-list text shows load_fail instead of the normal no-data text.
	 */
	private boolean failFlag = false;
	
	private TextView tvNoLogin;
	private TextView tvNoData;
	private ToggleButton tbWork;
	private View headToday;
	
	private RadioGroup rg;
	/**
	 * Static so the static refresh() and other classes can reach the views of the most recently
	 * created layout.
	 */
	private static RadioButton r1, r2;

	private static XListView lv1, lv2;
	private GrabWaybillAdapter adapter;
	public static MyWaybillAdapter adapterMy;

	/**
	 * Holds the latest page of grabbable waybills. getGrabList fills it in the network callback,
	 * and the HANDLER_GET_GRAB_WAYBILL_LIST_SUCCESS case later reads and trims it.
	 */
	private List<WaybillBean> list = new ArrayList<WaybillBean>();
	/**
	 * Holds the latest page of the courier's own waybills. getMyList fills it, and GET_MY_SUCCESS
	 * hands it to adapterMy.
	 */
	private List<WaybillBean> listMy = new ArrayList<WaybillBean>();

	/**
	 * Raw amount as the server sends it. Every display divides it by 100 with two decimals, so
	 * "1234" shows as 12.34.
	 */
	private String todayIncome = "0.00";
	/**
	 * Kept as a string and parsed for each increment, so it must always hold an integer; the grab
	 * success case and onResume add one to it.
	 */
	public static String todayWaybillCount = "0";
	/**
	 * Server work flag: "0" turns the switch off and "1" turns it on in the GET_HOME case. Any
	 * other value leaves the switch alone.
	 */
	private String workStatus = "0";
	private String unReadMessage = "0";

	/**
	 * Request signing state shared by every request method. Each request copies visitTime and
	 * resultKey into finals before sending, so a later request overwriting these fields does not
	 * change what an earlier callback checks. cmdCode is not copied, but every method sets the
	 * same value.
	 */
	private String cmdCode;
	private String resultKey;
	private long visitTime;
	/**
	 * Loading dialog shown only by grabWaybill. The handler cancels it on whatever message arrives
	 * next.
	 */
	private Dialog dialog;
	private TextView tvTodayIncome;
	public static TextView tvTodayWaybill;
	/**
	 * Server total for the grab list; onLoadMore compares the page count derived from it with the
	 * adapter's page index.
	 */
	private int total;
	private int total2;
	/**
	 * Keeps a second load-more from starting while one is in flight. Each list result case in the
	 * handler clears it.
	 */
	private boolean isLoading1 = false;
	private boolean isLoading2 = false;
	/**
	 * Stays true until the own-waybill list first answers with SUCCESS or EMPTY. Until then,
	 * switching to that tab or a successful start of work triggers an auto refresh.
	 */
	private boolean isFirstMyOrder= true;
	/**
	 * The first GET_HOME only sets this flag and leaves the switch as it is. From the second
	 * GET_HOME on, the switch follows the server's isWork value.
	 */
	private boolean checkIsGetWorkStatus = false;
	/** Set while a refused start or end of work puts the switch back, so no request follows. */
	private boolean isRefused = false;


	/**
	 * Grab-list row that was last clicked or last targeted for grabbing. The grab success case
	 * moves this object into the own list, and onResume does the same when JUDGE_WHICH is 2.
	 */
	public static WaybillBean bean;
	/**
	 * Own-list row that was last clicked; onResume replaces or removes it according to
	 * Constant.JUDGE_WHICH.
	 */
	public static WaybillBean beanMy;

	private static final int GET_MY_SUCCESS = 100;
	private static final int GET_MY_FAILURE = 101;
	private static final int GET_MY_EMPTY = 102;
	
	private static final int GET_HOME = 16789;

	/**
	 * Every view update runs here, on the looper of the thread that created the fragment. Messages
	 * arriving after the fragment has detached are dropped by the getActivity() check. Before the
	 * switch runs, each message re-enables load-more on both lists, cancels any loading dialog,
	 * and copies the server text into handlerMsg.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if(getActivity() != null){
				lv1.setPullLoadEnable(true);
				lv2.setPullLoadEnable(true);
				String handlerMsg = "";
				if (msg.obj != null) {
					handlerMsg = msg.obj.toString();
					// These two server texts are blanked so the list failure cases do not toast
					// them. The grab cases read msg.obj directly, so they still show these texts.
					if (handlerMsg.equals("您还没登录，请重新登录")
							|| handlerMsg.equals("系统繁忙，请稍后")
							) {
						handlerMsg = "";
					}
				}

				if (dialog != null) {
					dialog.cancel();
					dialog = null;
				}
				switch (msg.what) {
				// The grabbed row moves to the top of the own list with status "6". The own-list
				// click routes status 6 to the handover screens. If the grab list is left empty,
				// it refreshes itself to pull the next page.
				case Constant.HANDLER_GRAB_WAYBILL_SUCCESS:
					isLoading1 = false;
					adapter.getList().remove(bean);
					adapter.notifyDataSetChanged();
					bean.setStatus("6");
					adapterMy.getList().add(0, bean);
					adapterMy.notifyDataSetChanged();

					todayWaybillCount = String.valueOf(Integer.parseInt(todayWaybillCount) + 1);
					tvTodayWaybill.setText(todayWaybillCount);
					if (adapter.getList().size() == 0) {
						lv1.autoRefresh();
					}

					if (msg.obj != null) {
						Utils.toastShow(getActivity(), msg.obj.toString());
					} else {
						// A null obj comes from a null network result, which is reported as a
						// timeout.
						Utils.toastShow(getActivity(), getActivity().getString(R.string.request_time_out));
					}
					break;
				case Constant.HANDLER_GRAB_WAYBILL_FAILURE:
					isLoading1 = false;

					if (msg.obj != null) {
						Utils.toastShow(getActivity(), msg.obj.toString());
					} else {
						Utils.toastShow(getActivity(), getActivity().getString(R.string.request_time_out));
					}
					break;
				// Carries a waybill id in obj, posted from outside this class; the grab adapter
				// receives this handler. Only STATUS_ID 3 may grab, and the other statuses get
				// their own tip. bean is looked up only after the request has been sent, so the
				// success case relies on the reply arriving after this loop.
				case Constant.HANDLER_GRAB_WAYBIL:
					if (tbWork.isChecked()) {
						if (Constant.STATUS_ID != 3) {
							if (Constant.STATUS_ID == 2 || Constant.STATUS_ID == 1) {
								Utils.toastShow(getActivity(), getActivity().getString(R.string.register_not_success_tips));
							} else if (Constant.STATUS_ID == 4) {
								Utils.toastShow(getActivity(), getActivity().getString(R.string.register_not_success_tips_bohui));
							} else if (Constant.STATUS_ID == 5) {
								Utils.toastShow(getActivity(), getActivity().getString(R.string.register_not_success_tips_dongjie));
							} else if (Constant.STATUS_ID == 6) {
								Utils.toastShow(getActivity(), getActivity().getString(R.string.register_not_success_tips_heimingdan));
							}
						} else if (Constant.STATUS_ID == 3) {
							grabWaybill(msg.obj.toString());
							for (final WaybillBean gwb : adapter.getList()) {
								if (gwb.getWayBillId().equals(msg.obj.toString())) {
									bean = gwb;
									break;
								}
							}
						}
					} else {
						Utils.toastShow(getActivity(), "上班后才能抢单哦");
					}
					break;
				case Constant.HANDLER_GET_GRAB_WAYBILL_LIST_SUCCESS:
					Constant.hasNewOrder = false;
					// A pull refresh replaces the list, while a load-more appends to it.
					if (lv1.getIsPullRefreshing()) {
						adapter.clear();
					}

					// drop fetched waybills that are already shown
					List<WaybillBean> pos = new ArrayList<WaybillBean>();
					// Example: the adapter shows ids A and B and the fetched page holds B and C.
					// pos becomes [B], list shrinks to [C], and only C is appended.
					List<WaybillBean> adapterList = adapter.getList();
					if (adapterList != null && adapterList.size() > 0) {
						for (int i = 0; i < list.size(); i++) {
							for (int j = 0; j < adapterList.size(); j++) {
								if (adapterList.get(j).getWayBillId().equals(list.get(i).getWayBillId())) {
									pos.add(list.get(i));
									break;
								}
							}
						}
					}
					if(pos.size() > 0){
						list.removeAll(pos);
					}

					// Accounts with STATUS_ID 5 or 6 are shown no grabbable rows at all.
					if (Constant.STATUS_ID == 5 || Constant.STATUS_ID == 6) {
						adapter.clear();
					}
					adapter.refresh(list);

					lv1.stopLoadMore();
					lv1.stopRefresh();
					isLoading1 = false;

					// The empty text is shown only while the grab tab is selected, because both
					// lists share one empty-text view.
					if (adapter.getList().size() == 0) {
						lv1.setPullLoadEnable(false);
						if (r1.isChecked()) {
							tvNoData.setVisibility(View.VISIBLE);
						}
					} else {
						lv1.setPullLoadEnable(true);
						tvNoData.setVisibility(View.GONE);
					}
					break;
				case Constant.HANDLER_GET_GRAB_WAYBILL_LIST_EMPTY:
					Constant.hasNewOrder = false;
					lv1.stopLoadMore();
					lv1.stopRefresh();
					isLoading1 = false;

					lv1.setPullLoadEnable(false);

					// Both the buffer and the adapter are cleared, so a zero total wipes any rows
					// still on screen.
					list.clear();
					adapter.clear();

					if (r1.isChecked()) {
						tvNoData.setVisibility(View.VISIBLE);
					}
					break;
				case Constant.HANDLER_GET_GRAB_WAYBILL_LIST_FAILURE:
					if (!TextUtils.isEmpty(handlerMsg)) {
						Utils.toastShow(getActivity(), handlerMsg);
					}

					lv1.stopLoadMore();
					lv1.stopRefresh();
					isLoading1 = false;

					if (adapter.getList().size() == 0) {
						lv1.setPullLoadEnable(false);
						if (r1.isChecked()) {
							tvNoData.setVisibility(View.VISIBLE);
						}
					} else {
						lv1.setPullLoadEnable(true);
						tvNoData.setVisibility(View.GONE);
					}
					break;
				case Constant.HANDLER_GRAB_WAYBILL_FAILURE_HANDLE:
					// Mark "0" only toasts the server text. Any other mark opens the dialog in
					// dealGrabFailure, which reads the same field.
					if (grabFailureMark.equals("0")) {
						if (msg.obj != null) {
							Utils.toastShow(getActivity(), msg.obj.toString());
						} else {
							Utils.toastShow(getActivity(), getActivity().getString(R.string.request_time_out));
						}
					} else {
						dealGrabFailure();
					}
					break;
				// Posted by the grab-list refresh when lat and lon are both at most 1. It empties
				// the grab list and shows a location tip, while the list request still goes out.
				case 4567:
					adapter.clear();
					if (adapter.getList().size() == 0) {
						lv1.setPullLoadEnable(false);
						if (r1.isChecked()) {
							tvNoData.setVisibility(View.VISIBLE);
						}
					} else {
						lv1.setPullLoadEnable(true);
						tvNoData.setVisibility(View.GONE);
					}
					lv1.stopLoadMore();
					lv1.stopRefresh();
					Utils.toastShow(getActivity(), "暂时无法定位您的位置");
					break;
				// Posted when there is no connection; it only stops the refresh and load-more
				// indicators of both lists.
				case 999:
					lv1.stopLoadMore();
					lv1.stopRefresh();
					lv2.stopLoadMore();
					lv2.stopRefresh();
					break;
				case GET_MY_SUCCESS:
					isFirstMyOrder = false;
					if (lv2.getIsPullRefreshing()) {
						adapterMy.clear();
					}
					adapterMy.refresh(listMy);

					lv2.stopLoadMore();
					lv2.stopRefresh();
					isLoading2 = false;

					if (adapterMy.getList().size() == 0) {
						lv2.setPullLoadEnable(false);
						if (r2.isChecked()) {
							tvNoData.setVisibility(View.VISIBLE);
						}
					} else {
						lv2.setPullLoadEnable(true);
						tvNoData.setVisibility(View.GONE);
					}
					break;
				case GET_MY_FAILURE:
					if (!TextUtils.isEmpty(handlerMsg)) {
						Utils.toastShow(getActivity(), handlerMsg);
					}

					lv2.stopLoadMore();
					lv2.stopRefresh();
					isLoading2 = false;

					if (adapterMy.getList().size() == 0) {
						lv2.setPullLoadEnable(false);
						if (r2.isChecked()) {
							tvNoData.setVisibility(View.VISIBLE);
						}
					} else {
						lv2.setPullLoadEnable(true);
						tvNoData.setVisibility(View.GONE);
					}
					break;
				case GET_MY_EMPTY:
					isFirstMyOrder = false;

					lv2.setPullLoadEnable(false);

					lv2.stopLoadMore();
					lv2.stopRefresh();
					isLoading2 = false;

					listMy.clear();
					adapterMy.clear();

					if (r2.isChecked()) {
						tvNoData.setVisibility(View.VISIBLE);
					}
					break;
				case GET_HOME:
					// BigDecimal rounds half-up to two places: "1234" gives 12.34 and "5" gives
					// 0.05.
					tvTodayIncome.setText(new BigDecimal(Double.parseDouble(todayIncome) / 100).setScale(2, BigDecimal.ROUND_HALF_UP).toString());
					tvTodayWaybill.setText(todayWaybillCount);
					if(checkIsGetWorkStatus){
						if (workStatus.equals("0")) {
							// setChecked calls the switch's listener, so a change here also sends
							// the matching start or end request and shows its toast.
							if(tbWork.isChecked()){
								tbWork.setChecked(false);
							}
						} else if(workStatus.equals("1")){
							if(!tbWork.isChecked()){
								tbWork.setChecked(true);
							}
						} 
					}else{
						checkIsGetWorkStatus = true;
					}

					if (unReadMessage.equals("0")) {
						HomeActivity.setUnreadTipsIsShow(View.INVISIBLE);
					} else if (unReadMessage.equals("1")) {
						HomeActivity.setUnreadTipsIsShow(View.VISIBLE);
					}
					break;
				case Constant.HANDLER_START_WORK_FAILURE:
				case Constant.HANDLER_END_WORK_FAILURE:
					// The server refused: the switch and the working flag go back, and its
					// message shows.
					Constant.isWorking = msg.what == Constant.HANDLER_END_WORK_FAILURE;
					// CompoundButton calls the listener synchronously inside setChecked, so the
					// flag can be cleared on the very next line.
					isRefused = true;
					tbWork.setChecked(Constant.isWorking);
					isRefused = false;
					if (!TextUtils.isEmpty(handlerMsg)) {
						Utils.toastShow(getActivity(), handlerMsg);
					}
					break;
				case Constant.HANDLER_GET_TODAY_INCOME_SUCCESS:
					tvTodayIncome.setText(new BigDecimal(Double.parseDouble(todayIncome) / 100).setScale(2, BigDecimal.ROUND_HALF_UP).toString());
					break;
				case Constant.HANDLER_START_WORK_SUCCESS:
					// A successful start refreshes the visible tab only when it has something
					// pending: new orders for the grab tab, or no load yet for the own tab.
					if (r1.isChecked() && Constant.hasNewOrder) {
						lv1.autoRefresh();
					} else if(r2.isChecked() && isFirstMyOrder) {
						lv2.autoRefresh();
					}
					break;
				}
			}
		};
	};
	private MyBroadcastReciver receiver;

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (receiver != null) {
			getActivity().unregisterReceiver(receiver);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		TAG = FragmentMain.class.getSimpleName() + "---";
		View view = inflater.inflate(R.layout.fragment_main, null);
		initView(view);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.zxdpsy.relogin.success");
		intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		intentFilter.addAction("CHECK_GPS_LOCATION");
		intentFilter
		.addAction("com.zxdpsy.orderautonotifydatasetchangedaction");
		intentFilter
		.addAction("com.zxdpsy.orderautonotifydatasetchangedrejectaction");
		intentFilter
		.addAction("com.zxdpsy.orderautonotifydatasetchangedcancelaction");
		receiver = new MyBroadcastReciver();
		getActivity().registerReceiver(receiver, intentFilter);
		return view;
	}

	private void test(View view) {
		view.findViewById(R.id.ivLogo).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						startActivity(new Intent(getActivity(), Test.class));
					}
				});
	}

	@Override
	public void onStop() {
		super.onStop();
		adapter.mLastPosition = -1;
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onResume() {
		super.onResume();

		if (Constant.hasNewOrder && r1.isChecked()) {
			getGrabList(1, MAXSIZE);
		}

		if (beanMy != null) {
			// 0: replace the matching own row with beanMy, or insert beanMy at the top if no row
			// matches. JUDGE_WHICH is reset in both paths.
			if (Constant.JUDGE_WHICH == 0) {
				boolean hasOrder = false;
				if (adapterMy.getList() != null) {
					for (int k = 0; k < adapterMy.getList().size(); k++) {
						if (adapterMy.getList().get(k)
								.getWayBillId().equals(beanMy.getWayBillId())) {
							hasOrder = true;
							adapterMy.getList().set(k, beanMy);
							Constant.JUDGE_WHICH = -1;
							break;
						}
					}
				}
				if (!hasOrder) {
					adapterMy.getList().add(0, beanMy);
					Constant.JUDGE_WHICH = -1;
				}
			} else if (Constant.JUDGE_WHICH == 1) {
				if (adapterMy.getList() != null) {
					for (int k = 0; k < adapterMy.getList().size(); k++) {
						if (adapterMy.getList().get(k)
								.getWayBillId().equals(beanMy.getWayBillId())) {
							adapterMy.getList().remove(k);
							if (adapterMy.getList().size() == 0) {
								lv2.autoRefresh();
							}
							// The raw values are added before the division by 100: income "1000"
							// plus freight "250" gives "1250.0", which shows as 12.50.
							todayIncome = String.valueOf(Double.parseDouble(todayIncome) + Double.parseDouble(beanMy.getFreight()));
							tvTodayIncome.setText(new BigDecimal(Double.parseDouble(todayIncome) / 100).setScale(2, BigDecimal.ROUND_HALF_UP).toString());
							Constant.JUDGE_WHICH = -1;
							break;
						}
					}
				}
			} else if (Constant.JUDGE_WHICH == 3) {
				if (adapterMy.getList() != null) {
					for (int k = 0; k < adapterMy.getList().size(); k++) {
						if (adapterMy.getList().get(k)
								.getWayBillId().equals(beanMy.getWayBillId())) {
							adapterMy.getList().remove(k);
							if (adapterMy.getList().size() == 0) {
								lv2.autoRefresh();
							}
							Constant.JUDGE_WHICH = -1;
							break;
						}
					}
				}
			}
			adapterMy.notifyDataSetChanged();
		}
		// 2: remove bean from the grab list, put it at the top of the own list and count one more
		// waybill. The insert and the count happen even if bean was no longer in the grab list.
		if (bean != null && Constant.JUDGE_WHICH == 2) {
			if (adapter.getList() != null) {
				for (int k = 0; k < adapter.getList().size(); k++) {
					if (adapter.getList().get(k)
							.getWayBillId().equals(bean.getWayBillId())) {
						adapter.getList().remove(k);
						adapter.notifyDataSetChanged();
						if (adapter.getList().size() == 0) {
							lv1.autoRefresh();
						}
						break;
					}
				}
			}
			adapterMy.getList().add(0, bean);
			todayWaybillCount = String.valueOf(Integer.parseInt(todayWaybillCount) + 1);
			tvTodayWaybill.setText(todayWaybillCount);
			Constant.JUDGE_WHICH = -1;
			adapterMy.notifyDataSetChanged();
		}
	}

	public static void refresh() {
		// Static entry point that auto-refreshes both lists of the last created layout, if there
		// is one.
		if (lv1 != null) {
			lv1.autoRefresh();
		}
		if (lv2 != null) {
			lv2.autoRefresh();
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Coming back into view refreshes the grab list only when a new order is pending and the
		// grab tab is selected.
		if (!hidden && Constant.hasNewOrder && r1.isChecked()) {
			lv1.autoRefresh();
		}
	}

	private void initView(final View view) {
		// Binds views, listeners and adapters. Grab-list loading starts only for STATUS_ID 3.
		tbWork = (ToggleButton) view.findViewById(R.id.tb_work);
		tbWork.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Set by the handler while it puts the switch back after a refusal, so that
				// rollback sends no request.
				if (isRefused) {
					return;
				}
				if(Utils.isConnect(getActivity())){
					if (isChecked) {
						// isWorking is updated before the server answers. The failure cases in the
						// handler set it back.
						Constant.isWorking = true;
						// The start request is sent for every status; the STATUS_ID check below
						// only picks the toast.
						startOrEndWork(true);
						if (Constant.STATUS_ID != 3) {
							if (Constant.STATUS_ID == 2 || Constant.STATUS_ID == 1) {
								Utils.toastShow(getActivity(), getActivity().getString(R.string.register_not_success_tips));
							} else if (Constant.STATUS_ID == 4) {
								Utils.toastShow(getActivity(), 
										getActivity().getString(R.string.register_not_success_tips_bohui));
							} else if (Constant.STATUS_ID == 5) {
								Utils.toastShow(getActivity(), 
										getActivity().getString(R.string.register_not_success_tips_dongjie));
							} else if (Constant.STATUS_ID == 6) {
								Utils.toastShow(getActivity(),
										getActivity().getString(R.string.register_not_success_tips_heimingdan));
							}
						} else if (Constant.STATUS_ID == 3) {
							Utils.toastShow(getActivity(), "上班了，赶快去接单吧");
						}
					} else {
						Constant.isWorking = false;
						startOrEndWork(false);
						// STATUS_ID -1 turns off work silently.
						if (Constant.STATUS_ID != -1) {
							Utils.toastShow(getActivity(), "下班了，好好休息啊");
						}
					}
				}else{
					Utils.toastShow(getActivity(), "没有网络");
				}
			}
		});
		tvNoLogin = (TextView) view.findViewById(R.id.tv_home_no_login_tips);
		// Runs before the later failFlag check, so that check sees the flag set here.
		showOrHideNetTips();
		tvNoLogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent("android.settings.SETTINGS"));
			}
		});
		tvNoData = (TextView) view.findViewById(R.id.tv_no_data);
		headToday = view.findViewById(R.id.home_today);
		lv1 = (XListView) view.findViewById(R.id.lv1);
		lv2 = (XListView) view.findViewById(R.id.lv2);
		rg = (RadioGroup) view.findViewById(R.id.rg);
		r1 = (RadioButton) view.findViewById(R.id.rb_new);
		r2 = (RadioButton) view.findViewById(R.id.rb_my);
		lv1.setPullRefreshEnable(true);
		lv1.setPullLoadEnable(true);
		lv2.setPullRefreshEnable(true);
		lv2.setPullLoadEnable(true);
		// The grab adapter gets this fragment's handler, so it can post messages into the same
		// switch.
		adapter = new GrabWaybillAdapter(getActivity(), handler);
		adapterMy = new MyWaybillAdapter(getActivity());
		ViewTreeObserver vto = tbWork.getViewTreeObserver();
		// Sizes both lists once the first layout pass has given the header rows their heights.
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				try {
					Class<?> c = Class.forName("com.android.internal.R$dimen");
					Object obj = c.newInstance();
					int x = Integer.parseInt(c.getField("status_bar_height")
							.get(obj).toString());
					getResources().getDimensionPixelSize(x);

				} catch (Exception e) {
					e.printStackTrace();
				}
				DisplayMetrics metric = new DisplayMetrics();
				getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
				// list height = remaining space below the header rows
				lvH = ((View) tbWork.getParent().getParent()).getHeight()
						- ((View) tbWork.getParent()).getHeight()
						- ((View) tvTodayIncome.getParent()).getHeight()
						- rg.getHeight() - view.findViewById(R.id.view).getHeight();
				// Removing the listener makes the sizing run once, instead of being redone on
				// every later layout pass.
				tbWork.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				lv1.getLayoutParams().height = lvH;
				lv2.getLayoutParams().height = lvH;
				lv1.invalidate();
				lv2.invalidate();
			}
		});

		if (failFlag) {
			tvNoData.setText(getActivity().getString(R.string.load_fail));
		}

		// Status 3 loads the grab list shortly after setup and checks the switch. Through the
		// listener, checking the switch also sends a start-work request and shows the toast.
		if (Constant.STATUS_ID == 3) {
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					lv1.autoRefresh();
				}
			}, 100);
			tbWork.setChecked(true);
		} else if (Constant.STATUS_ID == -1) {
			tvNoData.setVisibility(View.VISIBLE);
		} else {
			tvNoData.setVisibility(View.VISIBLE);
			if (Constant.STATUS_ID == 2 || Constant.STATUS_ID == 1) {
				Utils.toastShow(getActivity(), getActivity().getString(R.string.register_not_success_tips));
			} else if (Constant.STATUS_ID == 4) {
				Utils.toastShow(getActivity(), getActivity().getString(R.string.register_not_success_tips_bohui));
			} else if (Constant.STATUS_ID == 5) {
				Utils.toastShow(getActivity(), getActivity().getString(R.string.register_not_success_tips_dongjie));
			} else if (Constant.STATUS_ID == 6) {
				Utils.toastShow(getActivity(), getActivity().getString(R.string.register_not_success_tips_heimingdan));
			}
		}

		lv1.setXListViewListener(new XListView.IXListViewListener() {
			// A pull refresh first offers a pending app update, then updates the location, then
			// reloads page 1.
			@Override
			public void onRefresh() {
				checkNewVersion();
				adapter.mLastPosition = -1;
				adapter.notifyDataSetChanged();
				lv1.setSelection(0);

				if (Utils.isConnect(getActivity())) {
					UpdateLocation.update(getActivity(), false);
					// 获取最新的列表数据
					lv1.setPullLoadEnable(false);

					// The location check needs both coordinates at most 1; showOrHideNetTips needs
					// only one of them.
					if(Constant.lat <= 1 && Constant.lon <= 1){
						handler.sendEmptyMessage(4567);
					}
					getGrabList(1, MAXSIZE);
				} else {
					handler.sendEmptyMessage(999);
				}
			}
			@Override
			public void onLoadMore() {
				if (Utils.isConnect(getActivity())) {
					if (!isLoading1) {
						if (Math.ceil(total / (float) MAXSIZE) < adapter
								.getPageIndex()) {
							lv1.stopLoadMore();
						} else {
							isLoading1 = true;
							getGrabList(adapter.getPageIndex(), MAXSIZE);
						}
					}
				} else {
					handler.sendEmptyMessage(999);
				}
			}
		});
		lv2.setXListViewListener(new XListView.IXListViewListener() {
			// Same flow as the grab list but without the update check or the location test, and it
			// pages with total2.
			@Override
			public void onRefresh() {
				lv2.setSelection(0);

				if (Utils.isConnect(getActivity())) {
					UpdateLocation.update(getActivity(), false);
					// 获取最新的列表数据
					lv2.setPullLoadEnable(false);
					getMyList(1, MAXSIZE);
				} else {
					handler.sendEmptyMessage(999);
				}
			}
			@Override
			public void onLoadMore() {
				if (Utils.isConnect(getActivity())) {
					if (!isLoading2) {
						if (Math.ceil(total2 / (float) MAXSIZE) < adapterMy
								.getPageIndex()) {
							lv2.stopLoadMore();
						} else {
							isLoading2 = true;
							getMyList(adapterMy.getPageIndex(), MAXSIZE);
						}
					}
				} else {
					handler.sendEmptyMessage(999);
				}
			}
		});

		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				adapter.mLastPosition = -1;
				adapter.notifyDataSetChanged();
				if (checkedId == R.id.rb_new) {
					if (adapter.getList().size() > 0) {
						tvNoData.setVisibility(View.GONE);
					} else {
						if (!lv1.getIsPullRefreshing()) {
							tvNoData.setVisibility(View.VISIBLE);
						}
					}
				} else if (checkedId == R.id.rb_my) {
					if (adapterMy.getList().size() > 0) {
						tvNoData.setVisibility(View.GONE);
					} else {
						if (!lv2.getIsPullRefreshing()) {
							tvNoData.setVisibility(View.VISIBLE);
						}
					}
				}

				if (checkedId == R.id.rb_new) {
					tvNoData.setText(getActivity().getString(R.string.home_list_no_data));
					lv1.setVisibility(View.VISIBLE);
					lv2.setVisibility(View.INVISIBLE);
					// Entering a tab auto-refreshes it only when something is pending, and never
					// while it is already refreshing.
					if (!lv1.getIsPullRefreshing() && Constant.hasNewOrder) {
						lv1.autoRefresh();
					}
				} else if (checkedId == R.id.rb_my) {
					tvNoData.setText("暂无订单信息");
					lv1.setVisibility(View.INVISIBLE);
					lv2.setVisibility(View.VISIBLE);
					if (!lv2.getIsPullRefreshing() && isFirstMyOrder) {
						lv2.autoRefresh();
					}
				}
				// A network or location failure overrides whichever text was just set.
				if(failFlag){
					tvNoData.setText(getActivity().getString(R.string.load_fail));
				}
			}
		});

		headToday.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), AccountBalanceActivity.class));
			}
		});

		// These are assigned after the layout listener was added. This works because that listener
		// runs on a later layout pass, after initView has returned.
		tvTodayIncome = (TextView) view.findViewById(R.id.tv_today_income);
		tvTodayWaybill = (TextView) view.findViewById(R.id.tv_today_waybill_num);
		Typeface face = Typeface.createFromAsset(getActivity().getAssets(), "fonts/income.ttf"); 
		tvTodayIncome.setTypeface(face);
		tvTodayIncome.setText("0.00");
		tvTodayWaybill.setText("0");

		// Used by both list click handlers to dismiss the push notification of the opened waybill,
		// keyed by GTPushReceiver.notifyId.
		final NotificationManager notificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);

		lv1.setAdapter(adapter);
		lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (Utils.showNoNetTips(getActivity())) {
					// XListView positions count its header views, so they are subtracted to get
					// the adapter index.
					int pos = position - lv1.getHeaderViewsCount();
					bean = (WaybillBean) adapter.getItem(pos);
					if(bean != null){
						String waybillId = bean.getWayBillId();
						notificationManager.cancel(GTPushReceiver.notifyId(waybillId));
						startActivity(new Intent(getActivity(), GrabWaybillDetailActivity.class)
						.putExtra(Constant.WAYBILL_KEY, waybillId));
					}
				}
			}
		});

		lv2.setAdapter(adapterMy);
		lv2.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (Utils.showNoNetTips(getActivity())) {
					int pos = position - lv2.getHeaderViewsCount();
					beanMy = adapterMy.getItem(pos);
					if(beanMy != null){
						String waybillId = beanMy.getWayBillId();
						// A row with an empty status opens nothing, and its notification stays.
						if (!TextUtils.isEmpty(beanMy.getStatus())) {
							notificationManager.cancel(GTPushReceiver.notifyId(waybillId));
							int status = Integer.parseInt(beanMy.getStatus());
							// The detail screen is chosen by status: 50, 51, 6 and 8 each open a
							// screen, and any other status does nothing. Status 51 is also what
							// the cancel broadcast writes.
							switch (status) {
							case 50:
								startActivity(new Intent(
										getActivity(),
										RejectWaybillDetailActivity.class)
								.putExtra(Constant.WAYBILL_KEY,
										waybillId));
								break;
							case 51:
								startActivity(new Intent(
										getActivity(),
										CancelWaybillDetailActivity.class)
								.putExtra(Constant.WAYBILL_KEY,
										waybillId));
								break;
							case 6:
								// A missing quickType was parsed as "2", which leads to the normal
								// handover screen.
								if (beanMy.getQuickType().equals("1")) {
									startActivity(new Intent(
											getActivity(),
											QuickHandoverWaybillDetailActivity.class)
									.putExtra(Constant.WAYBILL_KEY,
											waybillId));
								} else {
									startActivity(new Intent(
											getActivity(),
											HandoverWaybillDetailActivity.class)
									.putExtra(Constant.WAYBILL_KEY,
											waybillId));
								}
								break;
							case 8:
								startActivity(new Intent(
										getActivity(),
										ReceiveWaybillDetailActivity.class)
								.putExtra(Constant.WAYBILL_KEY,
										waybillId));
								break;
							}
						}
					}
				}
			}
		});
	}
	
	private void checkNewVersion() {
		// When Constant.HEART_UPDATE is "1", shows an update dialog. Both buttons end the app
		// through XApplication.instance.exit; the confirm button first starts DownloadService with
		// Constant.HEART_DOWNLOADURL.
		if(Constant.HEART_UPDATE.equals("1"))
		{
			final TAlertDialog dlg1 = new TAlertDialog(getActivity(),
					R.layout.alert_dialog_confirm_send_verifycode, false, false);
			dlg1.setListener(new TAlertDialog.HandleViewEvent() {
				@Override
				public void handleView(View view) {
					((TextView) view.findViewById(R.id.tv_number))
					.setText(" 检测到最新版本，请及时更新");
					((TextView) view.findViewById(R.id.tv_dialog_title))
					.setText("版本更新");
					((TextView) view.findViewById(R.id.bt_cancle))
					.setText("放弃");
					((TextView) view.findViewById(R.id.bt_confirm))
					.setText("更新");
					view.findViewById(R.id.bt_confirm)
					.setOnClickListener(
							new View.OnClickListener() {
								@Override
								public void onClick(
										View v) {
									dlg1.cancel();
									getActivity().startService(
											new Intent(
													getActivity(),
													DownloadService.class)
											.putExtra(
													"URL",
													Constant.HEART_DOWNLOADURL));
									XApplication.instance
									.exit();
								}
							});

					view.findViewById(R.id.bt_cancle)
					.setOnClickListener(
							new View.OnClickListener() {
								@Override
								public void onClick(
										View v) {
									dlg1.cancel();
									XApplication.instance.exit();
								}
							});
				}
			});
			dlg1.show();
		}
	}

	private void grabWaybill(final String id) {
		// Sends a grab request for one waybill id with the courier's coordinates, showing a
		// loading dialog until the handler's next message. BACKFLAG 1 posts success. BACKFLAG 2
		// stores grabFailureMark and posts the failure-handle code, or falls back to plain failure
		// if the body lacks that mark. Any other flag, or a null result, posts plain failure.
		if (Utils.showNoNetTips(getActivity())) {
			cmdCode = "123";
			visitTime = System.currentTimeMillis() / 1000;
			resultKey = Utils.getResultKey(cmdCode, visitTime,
					getActivity());
			final long sentTime = visitTime;
			final String sentKey = resultKey;
			String key = Utils.getKey(cmdCode, visitTime,
					getActivity());
			String url = Utils.getMainUrl(key, cmdCode, visitTime,
					"/phone/psy/grabWaybillJsonPhone.htm", getActivity())
			+ "&waybillId="
			+ id
			+ "&courierLongitude="
			+ Constant.lon
			+ "&courierLatitude="
			+ Constant.lat;
			Utils.println(TAG + url);
			dialog = Utils.createLoadingDialog(getActivity(), "正在抢单...",
					R.drawable.refresh, false);
			dialog.show();
			new HttpGetData().setCallBack(getActivity(),
					new HttpGetData.CallBack() {
				@Override
				public void handlerData(String result) {
					if (result == null) {
						handler.sendEmptyMessage(Constant.HANDLER_GRAB_WAYBILL_FAILURE);
					} else {
						Utils.println(TAG + "grabWaybill——RESPONSE——"
								+ result);
						Map<String, String> backMsg = Utils
						.parseResponseResult(getActivity(), result,
								cmdCode, sentTime, sentKey,
								new Utils.NetWorkListener() {
							@Override
							public void needReDo() {
								grabWaybill(id);
							}
						});

						Message msg = handler.obtainMessage();

						// A blank server text leaves obj null, so the handler shows the timeout
						// text instead.
						if (!TextUtils.isEmpty(backMsg.get("BACKMESSAGE"))) {
							msg.obj = backMsg.get("BACKMESSAGE");
						}
						if (backMsg.get("BACKFLAG").equals("1")) {
							Utils.println(TAG
									+ "------------success--------------");
							msg.what = Constant.HANDLER_GRAB_WAYBILL_SUCCESS;
						} else if (backMsg.get("BACKFLAG").equals("2")) {
							try {
								grabFailureMark = new JSONObject(
										backMsg.get("BACKBODY"))
								.getString("grabFailureMark");
								msg.what = Constant.HANDLER_GRAB_WAYBILL_FAILURE_HANDLE;
							} catch (JSONException e) {
								msg.what = Constant.HANDLER_GRAB_WAYBILL_FAILURE;
								e.printStackTrace();
							}
						} else {
							msg.what = Constant.HANDLER_GRAB_WAYBILL_FAILURE;
						}
						handler.sendMessage(msg);
					}
				}
			}, url);
		}
	}

	private void getMyList(final int page, final int rows) {
		// Without a connection, failure is posted at once so the refresh and load-more indicators
		// stop.
		if(!Utils.showNoNetTips(getActivity())){
			handler.sendEmptyMessage(GET_MY_FAILURE);
			return;
		}

		cmdCode = "123";
		visitTime = System.currentTimeMillis() / 1000;
		resultKey = Utils.getResultKey(cmdCode, visitTime,
				getActivity());
		final long sentTime = visitTime;
		final String sentKey = resultKey;
		String key = Utils.getKey(cmdCode, visitTime,
				getActivity());
		String url = Utils.getMainUrl(key, cmdCode, visitTime,
				"/phone/psy/homePageWithWaybillListJsonPhone.htm", getActivity())
		+ "&page="
		+ page
		+ "&rows="
		+ rows;
		Utils.println(TAG + url);
		new HttpGetData().setCallBack(getActivity(),
				new HttpGetData.CallBack() {
			@Override
			public void handlerData(String result) {
				if (result == null) {
					handler.sendEmptyMessage(GET_MY_FAILURE);
				} else {
					Utils.println(TAG + "getMyList——RESPONSE——"
							+ result);
					Map<String, String> backMsg = Utils
					.parseResponseResult(getActivity(), result,
							cmdCode, sentTime, sentKey,
							new Utils.NetWorkListener() {
						@Override
						public void needReDo() {
							getMyList(page, rows);
						}
					});
					if (backMsg.get("BACKFLAG").equals("1")) {
						Utils.println(TAG
								+ "------------success--------------");
						try {
							JSONObject jBody = new JSONObject(
									backMsg.get("BACKBODY"));
							JSONObject waybillListObj = new JSONObject(jBody.getString("waybillList"));
							todayWaybillCount =  jBody.getString("todayPackgeCount");
							todayIncome =  jBody.getString("todayAmount");
							unReadMessage = jBody.getString("hasNotifyUnread");
							workStatus = jBody.getString("isWork");
							// GET_HOME is posted before the list result, so the header updates
							// even when the list turns out empty or fails.
							handler.sendEmptyMessage(GET_HOME);
							total2 = Integer.parseInt(waybillListObj.getString("total"));
							// A zero total posts EMPTY, whose handler clears both listMy and
							// adapterMy.
							if(total2 == 0){
								handler.sendEmptyMessage(GET_MY_EMPTY);
							}else{
								JSONArray ja = new JSONArray(
										waybillListObj.getString("rows"));
								if(!TextUtils.isEmpty(ja.toString())){
									// listMy is cleared only when the page has rows. A page with
									// no rows but a nonzero total also posts EMPTY and so wipes
									// the whole list.
									if(ja.length() > 0){
										listMy.clear();
										for (int i = 0; i < ja.length(); i++) {
											// Missing fields get defaults: strings become "", the
											// integer flags become 2, isAppointment becomes 0,
											// shop coordinates become "0" and quickType becomes
											// "2".
											WaybillBean mbb = new WaybillBean();
											mbb.setWayBillId(ja.getJSONObject(i)
													.isNull("waybillId") ? ""
															: ja.getJSONObject(i).getString(
																	"waybillId"));

											mbb.setWayBillCode(ja
													.getJSONObject(i)
													.isNull("waybillCode") ? ""
															: ja.getJSONObject(i).getString(
																	"waybillCode"));
											mbb.setShopName(ja.getJSONObject(i)
													.isNull("shopName") ? "" : ja
															.getJSONObject(i)
															.getString("shopName"));
											mbb.setShopLogo(ja.getJSONObject(i)
													.isNull("brandIdUrl") ? ""
															: ja.getJSONObject(i).getString(
																	"brandIdUrl"));
											mbb.setIsGenerationOfOperating(ja
													.getJSONObject(i)
													.isNull(
															"isGenerationOfOperating") ? 2
																	: Integer
																	.parseInt(ja
																			.getJSONObject(
																					i)
																					.getString(
																							"isGenerationOfOperating")));
											mbb.setConsigneeAddress(ja
													.getJSONObject(i)
													.isNull("consigneeAddress") ? ""
															: ja.getJSONObject(i).getString(
																	"consigneeAddress"));
											mbb.setNeedTimeRange(ja
													.getJSONObject(i)
													.isNull("needTimeRange") ? ""
															: ja.getJSONObject(i).getString(
																	"needTimeRange"));
											mbb.setFreight(ja.getJSONObject(i)
													.isNull("freight") ? "" : ja
															.getJSONObject(i)
															.getString("freight"));
											mbb.setDistance(ja.getJSONObject(i)
													.isNull("distance") ? ""
															: ja.getJSONObject(i).getString(
																	"distance"));
											mbb.setIsPaidAdvance(ja
													.getJSONObject(i)
													.isNull("isPaidAdvance") ? 2
															: Integer
															.parseInt(ja
																	.getJSONObject(
																			i)
																			.getString(
																					"isPaidAdvance")));
											mbb.setIsCod(ja.getJSONObject(i)
													.isNull("isCod") ? 2 : Integer
															.parseInt(ja
																	.getJSONObject(i)
																	.getString("isCod")));
											mbb.setWaybillPrice(ja
													.getJSONObject(i)
													.isNull("waybillPrice") ? ""
															: ja.getJSONObject(i).getString(
																	"waybillPrice"));
											mbb.setStatus(ja.getJSONObject(i)
													.isNull("status") ? "" : ja
															.getJSONObject(i)
															.getString("status"));
											mbb.setQuickType(ja.getJSONObject(i)
													.isNull("quickType") ? "2"
															: ja.getJSONObject(i)
															.getString("quickType"));
											mbb.setIsAppointment(ja.getJSONObject(i)
													.isNull("isAppointment") ? 0
															: ja.getJSONObject(i).getInt(
																	"isAppointment"));
											mbb.setShopLat(ja.getJSONObject(i)
													.isNull("shopLatitude") ? "0"
															: ja.getJSONObject(i)
															.getString("shopLatitude"));
											mbb.setShopLon(ja.getJSONObject(i)
													.isNull("shopLongitude") ? "0"
															: ja.getJSONObject(i)
															.getString("shopLongitude"));
											mbb.setYou(ja.getJSONObject(i)
													.isNull("shopGroupIconUrl") ? ""
															: ja.getJSONObject(i)
															.getString("shopGroupIconUrl"));
											listMy.add(mbb);
										}
										handler.sendEmptyMessage(GET_MY_SUCCESS);
									}else{
										handler.sendEmptyMessage(GET_MY_EMPTY);
									}
								}else{
									handler.sendEmptyMessage(GET_MY_FAILURE);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
							// Any JSON error ends in failure, which keeps the rows already shown.
							handler.sendEmptyMessage(GET_MY_FAILURE);
						}
					} else {
						handler.sendEmptyMessage(GET_MY_FAILURE);
					}
				}
			}
		}, url);
	}

	private void getGrabList(final int page, final int rows) {
		// Loads one page of grabbable waybills near the courier's coordinates, with the same
		// header fields as getMyList. The result is posted as grab-list success, empty or failure.
		if(!Utils.showNoNetTips(getActivity())){
			handler.sendEmptyMessage(Constant.HANDLER_GET_GRAB_WAYBILL_LIST_FAILURE);
			return;
		}
		cmdCode = "123";
		visitTime = System.currentTimeMillis() / 1000;
		resultKey = Utils.getResultKey(cmdCode, visitTime,
				getActivity());
		final long sentTime = visitTime;
		final String sentKey = resultKey;
		String key = Utils.getKey(cmdCode, visitTime,
				getActivity());
		String url = Utils.getMainUrl(key, cmdCode, visitTime,
				"/phone/psy/homePageWithCanGrabWaybillListJsonPhone.htm", getActivity())
		+ "&page="
		+ page
		+ "&rows="
		+ rows
		+ "&longitude="
		+ Constant.lon
		+ "&latitude="
		+ Constant.lat;
		Utils.println(TAG + url);
		new HttpGetData().setCallBack(getActivity(),
				new HttpGetData.CallBack() {
			@Override
			public void handlerData(String result) {
				if (result == null) {
					handler.sendEmptyMessage(Constant.HANDLER_GET_GRAB_WAYBILL_LIST_FAILURE);
				} else {
					Utils.println(TAG + "getGrabList——RESPONSE——"
							+ result);
					Map<String, String> backMsg = Utils
					.parseResponseResult(getActivity(), result,
							cmdCode, sentTime, sentKey,
							new Utils.NetWorkListener() {
						@Override
						public void needReDo() {
							getGrabList(page, rows);
						}
					});
					if (backMsg.get("BACKFLAG").equals("1")) {
						Utils.println(TAG
								+ "------------success--------------");
						try {
							JSONObject jBody = new JSONObject(
									backMsg.get("BACKBODY"));
							JSONObject waybillListObj = new JSONObject(jBody.getString("canGrabWaybillList"));
							// The same header fields as getMyList, read from this reply, so
							// whichever list answers last sets the header.
							todayWaybillCount =  jBody.getString("todayPackgeCount");
							todayIncome =  jBody.getString("todayAmount");
							unReadMessage = jBody.getString("hasNotifyUnread");
							workStatus = jBody.getString("isWork");
							handler.sendEmptyMessage(GET_HOME);
							total = Integer.parseInt(waybillListObj.getString("total"));
							if(total == 0){
								handler.sendEmptyMessage(Constant.HANDLER_GET_GRAB_WAYBILL_LIST_EMPTY);
							}else{
								JSONArray ja = new JSONArray(
										waybillListObj.getString("rows"));
								if(!TextUtils.isEmpty(ja.toString())){
									if(ja.length() > 0){
										list.clear();
										for (int i = 0; i < ja.length(); i++) {
											WaybillBean gbb = new WaybillBean();
											gbb.setWayBillId(ja.getJSONObject(i)
													.isNull("waybillId") ? ""
															: ja.getJSONObject(i).getString("waybillId"));
											gbb.setWayBillCode(ja
													.getJSONObject(i)
													.isNull("waybillCode") ? ""
															: ja.getJSONObject(i).getString("waybillCode"));
											gbb.setShopName(ja.getJSONObject(i)
													.isNull("shopName") ? "" : ja
															.getJSONObject(i)
															.getString("shopName"));
											gbb.setShopLogo(ja.getJSONObject(i)
													.isNull("brandIdUrl") ? ""
															: ja.getJSONObject(i).getString(
																	"brandIdUrl"));
											gbb.setIsGenerationOfOperating(ja
													.getJSONObject(i)
													.isNull(
															"isGenerationOfOperating") ? 2
																	: Integer
																	.parseInt(ja
																			.getJSONObject(
																					i)
																					.getString(
																							"isGenerationOfOperating")));
											gbb.setConsigneeAddress(ja
													.getJSONObject(i)
													.isNull("consigneeAddress") ? ""
															: ja.getJSONObject(i).getString(
																	"consigneeAddress"));
											gbb.setNeedTimeRange(ja
													.getJSONObject(i)
													.isNull("needTimeRange") ? ""
															: ja.getJSONObject(i).getString(
																	"needTimeRange"));
											gbb.setFreight(ja.getJSONObject(i)
													.isNull("freight") ? "" : ja
															.getJSONObject(i)
															.getString("freight"));
											gbb.setDistance(ja.getJSONObject(i)
													.isNull("distance") ? ""
															: ja.getJSONObject(i).getString(
																	"distance"));
											gbb.setIsPaidAdvance(ja
													.getJSONObject(i)
													.isNull("isPaidAdvance") ? 2
															: Integer
															.parseInt(ja
																	.getJSONObject(
																			i)
																			.getString(
																					"isPaidAdvance")));
											gbb.setIsCod(ja.getJSONObject(i)
													.isNull("isCod") ? 2 : Integer
															.parseInt(ja
																	.getJSONObject(i)
																	.getString("isCod")));
											// Only this list parses canGrab, defaulting to 0. It
											// does not parse status; the grab success case sets
											// status "6".
											gbb.setCanGrab(ja.getJSONObject(i)
													.isNull("canGrab") ? 0 : Integer
															.parseInt(ja
																	.getJSONObject(i)
																	.getString("canGrab")));
											gbb.setWaybillPrice(ja
													.getJSONObject(i)
													.isNull("waybillPrice") ? ""
															: ja.getJSONObject(i).getString(
																	"waybillPrice"));
											gbb.setQuickType(ja.getJSONObject(i)
													.isNull("quickType") ? "2"
															: ja.getJSONObject(i)
															.getString("quickType"));
											gbb.setIsAppointment(ja.getJSONObject(i)
													.isNull("isAppointment") ? 0
															: ja.getJSONObject(i).getInt(
																	"isAppointment"));
											gbb.setShopLat(ja.getJSONObject(i)
													.isNull("shopLatitude") ? "0"
															: ja.getJSONObject(i)
															.getString("shopLatitude"));
											gbb.setShopLon(ja.getJSONObject(i)
													.isNull("shopLongitude") ? "0"
															: ja.getJSONObject(i)
															.getString("shopLongitude"));
											gbb.setYou(ja.getJSONObject(i)
													.isNull("shopGroupIconUrl") ? ""
															: ja.getJSONObject(i)
															.getString("shopGroupIconUrl"));
											list.add(gbb);
										}
										handler.sendEmptyMessage(Constant.HANDLER_GET_GRAB_WAYBILL_LIST_SUCCESS);
									}else{
										handler.sendEmptyMessage(Constant.HANDLER_GET_GRAB_WAYBILL_LIST_EMPTY);
									}
								}else{
									handler.sendEmptyMessage(Constant.HANDLER_GET_GRAB_WAYBILL_LIST_FAILURE);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
							handler.sendEmptyMessage(Constant.HANDLER_GET_GRAB_WAYBILL_LIST_FAILURE);
						}
					} else {
						// Unlike getMyList, this failure carries the server text, which the
						// handler toasts unless it is blank or one of the two filtered texts.
						Message msg = handler.obtainMessage();
						msg.what = Constant.HANDLER_GET_GRAB_WAYBILL_LIST_FAILURE;
						msg.obj = backMsg
						.get("BACKMESSAGE");
						handler.sendMessage(msg);
					}
				}
			}
		}, url);
	}

	private void startOrEndWork(final boolean isStart) {
		// Tells the server that work starts or ends, choosing the endpoint by isStart. Nothing is
		// sent without a connection. BACKFLAG 1 posts the matching success code.
		if(Utils.isConnect(getActivity())){
			cmdCode = "123";
			visitTime = System.currentTimeMillis() / 1000;
			resultKey = Utils.getResultKey(cmdCode, visitTime,
					getActivity());
			final long sentTime = visitTime;
			final String sentKey = resultKey;
			String key = Utils.getKey(cmdCode, visitTime,
					getActivity());
			String url = "";
			if (isStart) {
				url = Utils.getMainUrl(key, cmdCode, visitTime,
						"/phone/psy/startWorkJsonPhone.htm", getActivity());
			} else {
				url = Utils.getMainUrl(key, cmdCode, visitTime,
						"/phone/psy/endWorkJsonPhone.htm", getActivity());
			}
			Utils.println(TAG + url);
			new HttpGetData().setCallBack(getActivity(),
					new HttpGetData.CallBack() {
				@Override
				public void handlerData(String result) {
					Utils.println(TAG
							+ "startOrEndWork——RESPONSE——" + result);
					Map<String, String> backMsg = Utils
					.parseResponseResult(getActivity(), result,
							cmdCode, sentTime, sentKey,
							new Utils.NetWorkListener() {
						@Override
						public void needReDo() {
							startOrEndWork(isStart);
						}
					});
					if (backMsg.get("BACKFLAG").equals("1")) {
						Utils.println(TAG
								+ "------------success--------------");
						if (isStart) {
							handler.sendEmptyMessage(Constant.HANDLER_START_WORK_SUCCESS);
						} else {
							handler.sendEmptyMessage(Constant.HANDLER_END_WORK_SUCCESS);
						}
					} else if (!backMsg.get("BACKFLAG").equals("3")) {
						// A lost session (3) is renewed and the request repeated instead.
						Message message = handler.obtainMessage();
						if (isStart) {
							message.what = Constant.HANDLER_START_WORK_FAILURE;
						} else {
							message.what = Constant.HANDLER_END_WORK_FAILURE;
						}

						// A blank server text leaves obj null, so the rollback happens without a
						// toast.
						if (!TextUtils.isEmpty(backMsg.get("BACKMESSAGE"))) {
							message.obj = backMsg.get("BACKMESSAGE");
						}
						handler.sendMessage(message);
					}
				}
			}, url);
		}
	}

	private class MyBroadcastReciver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.zxdpsy.relogin.success")) {
				if (Constant.STATUS_ID == 5 || Constant.STATUS_ID == 6) {
					adapter.clear();
					if (r1.isChecked()) {
						tvNoData.setVisibility(View.VISIBLE);
						lv1.setPullLoadEnable(false);
					}

					if (Constant.STATUS_ID == 5) {
						Utils.toastShow(getActivity(), getActivity().getString(R.string.register_not_success_tips_dongjie));
					} else if (Constant.STATUS_ID == 6) {
						Utils.toastShow(getActivity(),getActivity().getString(R.string.register_not_success_tips_heimingdan));
					}
				}
			} else if (intent.getAction().equals(
					"android.net.conn.CONNECTIVITY_CHANGE")
					|| intent.getAction().equals("CHECK_GPS_LOCATION")) {
				showOrHideNetTips();
			} else if (intent.getAction().equals(
					"com.zxdpsy.orderautonotifydatasetchangedaction")) {
				if (adapterMy != null) {
					if (adapterMy.getList() != null) {
						for (WaybillBean gwb : adapterMy.getList()) {
							// The loop stops right after the removal, so it never steps past a
							// modified list; a missing id removes nothing.
							if (gwb
									.getWayBillId()
									.equals(intent
											.getStringExtra(Constant.WAYBILL_KEY))) {
								adapterMy.getList().remove(gwb);
								break;
							}
						}
						// An emptied own list refreshes itself to load the next page.
						if (adapterMy.getList().size() == 0) {
							lv2.autoRefresh();
						}
					}
					adapterMy.notifyDataSetChanged();
				}
			} else if (intent
					.getAction()
					.equals("com.zxdpsy.orderautonotifydatasetchangedrejectaction")) {
				// Also reloads today's income, in addition to removing the row as the plain order
				// action does.
				getTodayWaybillIncome();
				if (adapterMy != null) {
					if (adapterMy.getList() != null) {
						for (WaybillBean gwb : adapterMy.getList()) {
							if (gwb
									.getWayBillId()
									.equals(intent
											.getStringExtra(Constant.WAYBILL_KEY))) {
								adapterMy.getList().remove(gwb);
								break;
							}
						}
						if (adapterMy.getList().size() == 0) {
							lv2.autoRefresh();
						}
					}
					adapterMy.notifyDataSetChanged();
				}
			} else if (intent
					.getAction()
					.equals("com.zxdpsy.orderautonotifydatasetchangedcancelaction")) {
				if (adapterMy != null) {
					if (adapterMy.getList() != null
							&& adapterMy.getList().size() > 0) {
						for (WaybillBean gwb : adapterMy.getList()) {
							if (gwb
									.getWayBillId()
									.equals(intent
											.getStringExtra(Constant.WAYBILL_KEY))) {
								// The row stays in the list. Status "51" makes a click open the
								// cancel detail screen.
								gwb.setStatus("51");
								break;
							}
						}
					}
					adapterMy.notifyDataSetChanged();
				}
			}
		}
	}

	private void showOrHideNetTips() {
		// Shows the no-network tip when offline. When online, it shows a location tip if either
		// coordinate is at most 1 and hides the bar otherwise. failFlag follows the same result.
		// Example: lat 0.5 with lon 116 shows the tip here, but the grab refresh does not post the
		// location message, since that check needs both coordinates at most 1.
		if (!Utils.isConnect(getActivity())) {
			tvNoLogin.setVisibility(View.VISIBLE);
			tvNoLogin.setText(getActivity().getString(R.string.home_no_login_tips));
			failFlag = true;
		}else{
			if(Constant.lat <= 1 || Constant.lon <= 1){
				tvNoLogin.setVisibility(View.VISIBLE);
				tvNoLogin.setText("获取位置失败，请检查您的GPS是否开启");
				failFlag = true;
			}else{
				tvNoLogin.setVisibility(View.GONE);
				failFlag = false;
			}
		}
	}

	/**
	 * Height given to both lists by the one-time layout listener.
	 */
	private int lvH = 0;
	/**
	 * Set from the grab reply body when BACKFLAG is 2. It is read by the handler and by both
	 * buttons of the failure dialog.
	 */
	private String grabFailureMark;
	/**
	 * Dialog texts kept in fields so the dialog's view callback can read them. A mark outside "1"
	 * to "3" keeps the texts from the previous dialog.
	 */
	private String msg = "";
	private String cancel = "";
	private String confirm = "";
	private void dealGrabFailure() {
		// Builds the grab failure dialog with the title and line1 hidden. Mark "1": cancel opens
		// AccountBundleMain and confirm opens LearnOnLineActivity. Mark "2": cancel only closes
		// and confirm opens LearnOnLineActivity. Mark "3": cancel only closes and confirm opens
		// AccountBundleMain.
		final TAlertDialog dlg = new TAlertDialog(getActivity(),
				R.layout.alert_dialog_confirm_send_verifycode, true, false);
		if (grabFailureMark.equals("1")) {
			msg = getActivity().getString(R.string.grab_handle1);
			cancel = getActivity().getString(R.string.grab_handle5);
			confirm = getActivity().getString(R.string.grab_handle4);
		} else if (grabFailureMark.equals("2")) {
			msg = getActivity().getString(R.string.grab_handle2);
			cancel = getActivity().getString(R.string.cancel);
			confirm = getActivity().getString(R.string.grab_handle4);
		} else if (grabFailureMark.equals("3")) {
			msg = getActivity().getString(R.string.grab_handle3);
			cancel = getActivity().getString(R.string.cancel);
			confirm = getActivity().getString(R.string.grab_handle5);
		}
		dlg.setListener(new TAlertDialog.HandleViewEvent() {

			@Override
			public void handleView(View view) {
				view.findViewById(R.id.tv_dialog_title).setVisibility(View.GONE);
				view.findViewById(R.id.line1).setVisibility(View.GONE);
				((TextView) view.findViewById(R.id.tv_number)).setText(msg);
				((Button) view.findViewById(R.id.bt_confirm)).setText(confirm);
				((Button) view.findViewById(R.id.bt_cancle)).setText(cancel);
				view.findViewById(R.id.bt_cancle).setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dlg.cancel();
								if (grabFailureMark.equals("1")) {
									startActivity(new Intent(getActivity(),
											AccountBundleMain.class));
								}
							}
						});
				view.findViewById(R.id.bt_confirm).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dlg.cancel();
						if (grabFailureMark.equals("3")) {
							startActivity(new Intent(getActivity(),
									AccountBundleMain.class));
						} else {
							startActivity(new Intent(getActivity(),
									LearnOnLineActivity.class));
						}
					}
				});
			}
		});
		dlg.show();
	}

	private void getTodayWaybillIncome() {
		// Fetches today's income with type=2 and no connection check. On BACKFLAG 1 it stores
		// "money" in todayIncome and posts the income success code, whose handler shows it divided
		// by 100. Other flags and JSON errors leave the shown income unchanged.
		cmdCode = "123";
		visitTime = System.currentTimeMillis() / 1000;
		resultKey = Utils.getResultKey(cmdCode, visitTime,
				getActivity());
		final long sentTime = visitTime;
		final String sentKey = resultKey;
		String key = Utils.getKey(cmdCode, visitTime,
				getActivity());
		String url = Utils.getMainUrl(key, cmdCode, visitTime,
				"/phone/psy/totalAmountJsonPhone.htm", getActivity())
		+ "&" + "type"
		+ "=" + 2;
		Utils.println(TAG + url);
		new HttpGetData().setCallBack(getActivity(),
				new HttpGetData.CallBack() {
			@Override
			public void handlerData(String result) {
				Utils.println(TAG
						+ "getTodayWaybillIncome——RESPONSE——" + result);
				Map<String, String> backMsg = Utils
				.parseResponseResult(getActivity(), result,
						cmdCode, sentTime, sentKey,
						new Utils.NetWorkListener() {
					@Override
					public void needReDo() {
						getTodayWaybillIncome();
					}
				});
				if (backMsg.get("BACKFLAG").equals("1")) {
					Utils.println(TAG
							+ "------------success--------------");
					try {
						JSONObject jBody = new JSONObject(
								backMsg.get("BACKBODY"));
						if (!TextUtils.isEmpty(jBody.toString())) {
							todayIncome = jBody.getString("money");
							handler.sendEmptyMessage(Constant.HANDLER_GET_TODAY_INCOME_SUCCESS);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}, url);
	}
}
