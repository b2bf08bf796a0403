/*
 * Shows two paged lists of appointments: ones the courier can still accept (lv1) and ones already
 * accepted (lv2), switched by a radio group. Pull-to-refresh and load-more on either list call
 * getNewAppointmentList or getMyAppointmentList. These sign a request through Utils, parse the
 * JSON reply in the HTTP callback into list or listMy, and post a what-code to the shared handler.
 * The handler hands the parsed page to the matching adapter, stops that list's spinners, clears
 * the isLoading/isRefreshing guards and shows or hides the empty-state text. Accepting an
 * appointment also ends in the handler: its HANDLER_GRAB_WAYBIL case calls acceptAppointment, and
 * success reloads lv1. When Constant.courierType is "1", the handler empties both lists after
 * every message.
 */
package com.jw.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.jw.activity.BusinessAreaMapActivity;
import com.jw.adapter.MyAppointmentAdapter;
import com.jw.adapter.NewAppointmentAdapter;
import com.jw.bean.AppointmentBean;
import com.jw.net.HttpGetData;
import com.jw.peisongyuan.R;
import com.jw.service.UpdateLocation;
import com.jw.util.Constant;
import com.jw.util.Utils;
import com.jw.widget.XListView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("InflateParams")
public class FragmentAppointment extends Fragment {
	/**
	 * Taken from getActivity in onCreateView; used for string lookups, dialogs and every request.
	 */
	private Context ctx;
	private TextView tvNoData;
	/**
	 * Static, so they belong to the class: each initView call replaces them, and every instance
	 * and the handler then use the views from the latest call.
	 */
	private static XListView lv1, lv2;
	private RadioGroup rg;
	/**
	 * Static for the same reason as lv1 and lv2; the handler reads which tab is checked through
	 * these.
	 */
	private static RadioButton r1, r2;
	private AppointmentBean bean;
	/**
	 * Scratch list holding only the latest parsed page of new appointments; each non-empty
	 * response clears and refills it before the handler passes it to adapter.refresh.
	 */
	private List<AppointmentBean> list = new ArrayList<AppointmentBean>();
	/**
	 * Same role as list, but for the accepted-appointments page passed to adapterMy.
	 */
	private List<AppointmentBean> listMy = new ArrayList<AppointmentBean>();
	private String cmdCode;
	/**
	 * Seconds, not milliseconds, because each request divides currentTimeMillis by 1000 before
	 * signing.
	 */
	private long visitTime;
	private String resultKey;
	/**
	 * Log prefix built in onCreateView from the class's simple name.
	 */
	private String TAG;
	/**
	 * Set when a load-more request goes out for that list and cleared by the handler on any result
	 * for it, so a second load-more is ignored while one is pending.
	 */
	private boolean isLoading1 = false, isLoading2 = false;
	private Dialog dialog;
	/**
	 * The first onResume skips reloading because initView already schedules lv1.autoRefresh.
	 */
	private boolean isFirst = true;
	/**
	 * List height in pixels, computed once in the global layout listener.
	 */
	private int lvH = 0;

	/**
	 * Total count of new appointments reported by the last successful response; onLoadMore
	 * compares it with the adapter's page index.
	 */
	private int total;
	/**
	 * Rows per page sent to the server. onLoadMore computes the page count with the literal 5F,
	 * which matches this value, so change both together.
	 */
	private final int MAX_SIZE = 5;

	private NewAppointmentAdapter adapter;
	private MyAppointmentAdapter adapterMy;
	/**
	 * True while a pull refresh is pending; on success the handler clears the adapter before
	 * adding the new page, so a refresh replaces rather than appends.
	 */
	private boolean isRefreshing1 = false, isRefreshing2 = false;
	/**
	 * Total count of accepted appointments from the last successful response, used like total for
	 * lv2.
	 */
	private int total2;
	/**
	 * When true, initView and the tab listener replace the empty-state text with the load_fail
	 * string.
	 */
	private boolean failFlag = false;
	/**
	 * Private what-codes for the accepted-list results; the new list uses codes from Constant, and
	 * 999 means no network.
	 */
	private static final int GET_MY_SUCCESS = 100;
	private static final int GET_MY_FAILURE = 101;
	private static final int GET_MY_EMPTY = 102;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ctx = getActivity();
		TAG = FragmentAppointment.class.getSimpleName() + "---";
		// Inflated without a parent (InflateParams is suppressed on the class), so the root's XML
		// layout params are not resolved against the container.
		View view = inflater.inflate(R.layout.fragment_appointment, null);
		initView(view);
		return view;
	}

	@Override
	public void onStop() {
		super.onStop();
		// Puts the adapter's mLastPosition back to -1 and redraws. The same reset runs before each
		// lv1 refresh and each tab change.
		adapter.mLastPosition = -1;
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Skipped on the first resume, which initView covers, and while hidden, which
		// onHiddenChanged covers. Only courier type "2" reloads the checked tab; any other type
		// stops both lists, empties them and shows the appointment_only text.
		if (!isFirst && !isHidden()) {
			if (Constant.courierType.equals("2")) {
				if (r1.isChecked()) {
					lv1.autoRefresh();
				} else if (r2.isChecked()) {
					lv2.autoRefresh();
				}
			} else {
				lv1.stopLoadMore();
				lv1.stopRefresh();
				lv2.stopLoadMore();
				lv2.stopRefresh();
				adapter.clear();
				adapterMy.clear();
				list.clear();
				listMy.clear();
				tvNoData.setVisibility(View.VISIBLE);
				tvNoData.setText(getActivity().getString(R.string.appointment_only));
			}
		}
		isFirst = false;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Runs when a show/hide transaction reveals the fragment again, and applies the same
		// reload-or-clear rule as onResume.
		if (!hidden) {
			if (Constant.courierType.equals("2")) {
				if (r1.isChecked()) {
					lv1.autoRefresh();
				} else if (r2.isChecked()) {
					lv2.autoRefresh();
				}
			} else {
				lv1.stopLoadMore();
				lv1.stopRefresh();
				lv2.stopLoadMore();
				lv2.stopRefresh();
				adapter.clear();
				adapterMy.clear();
				list.clear();
				listMy.clear();
				tvNoData.setVisibility(View.VISIBLE);
				tvNoData.setText(getActivity().getString(R.string.appointment_only));
			}
		}
	}

	@SuppressWarnings("deprecation")
	private void initView(final View view) {
		((TextView) view.findViewById(R.id.header_appointment).findViewById(
				R.id.tv_main_title)).setText(getActivity().getString(
				R.string.bottom_appointment));
		tvNoData = (TextView) view.findViewById(R.id.tv_no_data);
		lv1 = (XListView) view.findViewById(R.id.lv1);
		lv2 = (XListView) view.findViewById(R.id.lv2);
		rg = (RadioGroup) view.findViewById(R.id.rg);
		r1 = (RadioButton) view.findViewById(R.id.rb_new);
		r2 = (RadioButton) view.findViewById(R.id.rb_my);

		lv1.setPullRefreshEnable(true);
		lv1.setPullLoadEnable(true);
		lv2.setPullRefreshEnable(true);
		lv2.setPullLoadEnable(true);
		// List heights can only be derived once the radio group and header have been laid out;
		// before that their heights read as 0.
		ViewTreeObserver vto = rg.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				try {
					Class<?> c;
					c = Class.forName("com.android.internal.R$dimen");
					Object obj = c.newInstance();
					Field field = c.getField("status_bar_height");
					int x = Integer.parseInt(field.get(obj).toString());
					getResources().getDimensionPixelSize(x);
				} catch (Exception e) {
					e.printStackTrace();
				}
				DisplayMetrics metric = new DisplayMetrics();
				getActivity().getWindowManager().getDefaultDisplay()
						.getMetrics(metric);
				// 列表高度 = 父布局高度 - 选项卡高度 - 标题栏高度
				lvH = ((View) rg.getParent()).getHeight() - rg.getHeight()
						- view.findViewById(R.id.header_appointment).getHeight();
				// Removed after the first pass, so later layout passes do not reset the list
				// heights again.
				rg.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				// For example, a parent 1200 px tall with tabs of 100 px and a header of 150 px
				// gives both lists 950 px.
				lv1.getLayoutParams().height = lvH;
				lv2.getLayoutParams().height = lvH;
				lv1.invalidate();
				lv2.invalidate();
			}
		});
		if (failFlag) {
			tvNoData.setText(ctx.getString(R.string.load_fail));
		}
		// Loads the new-appointment tab 100 ms after the view is built, whatever the courier type;
		// for type "1" the handler then wipes the result.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				lv1.autoRefresh();
			}
		}, 100);
		lv1.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				// Clears the adapter's last-position state and scrolls to the top before loading.
				// isRefreshing1 stops a second request while one is pending. Load-more stays off
				// until the handler turns it back on at the start of its next message.
				adapter.mLastPosition = -1;
				adapter.notifyDataSetChanged();
				lv1.setSelection(0);
				if (Utils.isConnect(getActivity())) {
					if (!isRefreshing1) {
						isRefreshing1 = true;
						lv1.setPullLoadEnable(false);
						getNewAppointmentList(1, MAX_SIZE);
					}
				} else {
					// With no connection, 999 only stops the spinners on both lists.
					handler.sendEmptyMessage(999);
				}
			}

			@Override
			public void onLoadMore() {
				if (Utils.isConnect(getActivity())) {
					if (!isLoading1) {
						// Example: with total 12, ceil(12/5F) is 3. A page index of 4 or more just
						// stops the spinner; an index of 3 or less requests that page.
						if (Math.ceil(total / 5F) < adapter.getPageIndex()) {
							lv1.stopLoadMore();
						} else {
							isLoading1 = true;
							getNewAppointmentList(adapter.getPageIndex(),
									MAX_SIZE);
						}
					}
				} else {
					handler.sendEmptyMessage(999);
				}
			}
		});
		lv2.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				// Same guard scheme as lv1's refresh, using isRefreshing2. Load-more is disabled
				// until a GET_MY result or 999 reaches the handler.
				lv2.setSelection(0);
				if (Utils.isConnect(getActivity())) {
					if (!isRefreshing2) {
						UpdateLocation.update(getActivity(),false);
						isRefreshing2 = true;
						lv2.setPullLoadEnable(false);
						getMyAppointmentList(1, MAX_SIZE);
					}
				} else {
					handler.sendEmptyMessage(999);
				}
			}

			@Override
			public void onLoadMore() {
				if (Utils.isConnect(getActivity())) {
					if (!isLoading2) {
						// Uses total2 and adapterMy's page index with the same ceiling rule as
						// lv1.
						if (Math.ceil(total2 / 5F) < adapterMy.getPageIndex()) {
							lv2.stopLoadMore();
						} else {
							isLoading2 = true;
							getMyAppointmentList(adapterMy.getPageIndex(), MAX_SIZE);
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
				// Online, the empty text is hidden until the reload answers. Offline, it is shown
				// only when the chosen tab's adapter is empty and no refresh for that tab is
				// pending.
				if (Utils.isConnect(getActivity())) {
					tvNoData.setVisibility(View.GONE);
				} else {
					if (checkedId == R.id.rb_new) {
						if (adapter.getList().size() > 0) {
							tvNoData.setVisibility(View.GONE);
						} else {
							if (!isRefreshing1) {
								tvNoData.setVisibility(View.VISIBLE);
							}
						}
					} else if (checkedId == R.id.rb_my) {
						if (adapterMy.getList().size() > 0) {
							tvNoData.setVisibility(View.GONE);
						} else {
							if (!isRefreshing2) {
								tvNoData.setVisibility(View.VISIBLE);
							}
						}
					}
				}
				if (checkedId == R.id.rb_new) {
					tvNoData.setText(ctx.getString(R.string.appointment_list_no_data));
					// INVISIBLE rather than GONE keeps both lists occupying their fixed height, so
					// switching tabs does not change the layout.
					lv1.setVisibility(View.VISIBLE);
					lv2.setVisibility(View.INVISIBLE);
					// A tab change reloads only when that tab has no refresh pending, and only for
					// courier type "2"; other types clear both lists.
					if (!isRefreshing1) {
						if (Constant.courierType.equals("2")) {
							lv1.autoRefresh();
						} else {
							lv1.stopLoadMore();
							lv1.stopRefresh();
							lv2.stopLoadMore();
							lv2.stopRefresh();
							adapter.clear();
							adapterMy.clear();
							list.clear();
							listMy.clear();
							tvNoData.setVisibility(View.VISIBLE);
							tvNoData.setText(getActivity().getString(R.string.appointment_only));
						}
					}
				} else if (checkedId == R.id.rb_my) {
					tvNoData.setText("暂无预约信息");
					lv1.setVisibility(View.INVISIBLE);
					lv2.setVisibility(View.VISIBLE);
					if (!isRefreshing2) {
						if (Constant.courierType.equals("2")) {
							lv2.autoRefresh();
						} else {
							lv1.stopLoadMore();
							lv1.stopRefresh();
							lv2.stopLoadMore();
							lv2.stopRefresh();
							adapter.clear();
							adapterMy.clear();
							list.clear();
							listMy.clear();
							tvNoData.setVisibility(View.VISIBLE);
							tvNoData.setText(getActivity().getString(R.string.appointment_only));
						}
					}
				}
				// Checked last, so load_fail overrides whichever empty-state text the tab chose
				// above.
				if (failFlag) {
					tvNoData.setText(ctx.getString(R.string.load_fail));
				}
			}
		});
		// The adapter is given the fragment's handler. The handler's HANDLER_GRAB_WAYBIL case
		// calls acceptAppointment with msg.obj as the appointment id.
		adapter = new NewAppointmentAdapter(getActivity(), handler);
		lv1.setAdapter(adapter);
		lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (Utils.showNoNetTips(getActivity())) {
					// The click position counts the list's header views, so they are subtracted to
					// get an adapter index; an item that comes back null is ignored.
					int pos = position - lv1.getHeaderViewsCount();
					if (adapter.getItem(pos) != null) {
						String businessAreaId = ((AppointmentBean) adapter
								.getItem(pos)).getBusinessAreaId();
						// Opens the business-area map with the tapped item's area id and name.
						startActivity(new Intent(ctx,
								BusinessAreaMapActivity.class).putExtra(
								Constant.BUSSINESSAREAID, businessAreaId)
								.putExtra("NAME",
										((AppointmentBean) adapter
												.getItem(pos)).getBusinessAreaName()));
					}
				}
			}
		});
		adapterMy = new MyAppointmentAdapter(getActivity());
		lv2.setAdapter(adapterMy);
		lv2.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Same mapping and guard as lv1's click listener, but reading from adapterMy.
				if (Utils.showNoNetTips(getActivity())) {
					int pos = position - lv2.getHeaderViewsCount();
					if (adapterMy.getItem(pos) != null) {
						String businessAreaId = ((AppointmentBean) adapterMy
								.getItem(pos)).getBusinessAreaId();
						startActivity(new Intent(ctx,
								BusinessAreaMapActivity.class).putExtra(
								Constant.BUSSINESSAREAID, businessAreaId)
								.putExtra("NAME",
										((AppointmentBean) adapterMy
												.getItem(pos)).getBusinessAreaName()));
					}
				}
			}
		});
	}

	@SuppressWarnings("deprecation")
	private void acceptAppointment(final String id) {
		// Does nothing unless Utils.showNoNetTips returns true. The other requests send a failure
		// code in that case, but this one just returns.
		if (Utils.showNoNetTips(ctx)) {
			// cmdCode, visitTime and resultKey are fields that every request sets, so each
			// callback checks its reply against copies taken when it was sent.
			cmdCode = "123";
			visitTime = System.currentTimeMillis() / 1000;
			resultKey = Utils.getResultKey(cmdCode, visitTime, ctx);
			final long sentTime = visitTime;
			final String sentKey = resultKey;
			String key = Utils.getKey(cmdCode, visitTime, ctx);
			String url = Utils
					.getMainUrl(key, cmdCode, visitTime,
							"/phone/psy/acceptAppointmentJsonPhone.htm", ctx);
			// The id is appended as it came in msg.obj.
			url += "&courierAppointmentId=" + id;
			Utils.println(TAG + url);
			// The loading dialog is closed by the handler, which cancels it on any message it
			// receives.
			dialog = Utils.createLoadingDialog(getActivity(), "正在预约...",
					R.drawable.refresh, false);
			dialog.show();
			new HttpGetData().setCallBack(ctx, new HttpGetData.CallBack() {

				@Override
				public void handlerData(String result) {
					// A null result means the request itself failed. With no msg.obj, the
					// handler's failure case shows the request_time_out toast.
					if (result == null) {
						handler.sendEmptyMessage(Constant.HANDLER_GRAB_WAYBILL_FAILURE);
					} else {
						Utils.println(TAG + "appointment——RESPONSE——" + result);
						Map<String, String> backMsg = Utils
								.parseResponseResult(ctx, result, cmdCode,
										sentTime, sentKey,
										new Utils.NetWorkListener() {

											@Override
											public void needReDo() {
												// Utils.parseResponseResult can call back here to
												// resend the same accept with the same id. The
												// resend builds fresh signing fields and its own
												// dialog.
												acceptAppointment(id);
											}
										});
						Message msg = handler.obtainMessage();
						// The server's BACKMESSAGE rides in msg.obj, so the handler toasts it
						// instead of its default text on both success and failure.
						if (!TextUtils.isEmpty(backMsg.get("BACKMESSAGE"))) {
							msg.obj = backMsg.get("BACKMESSAGE");
						}
						// BACKFLAG "1" marks success; any other value is treated as a failed
						// accept.
						if (backMsg.get("BACKFLAG").equals("1")) {
							Utils.println(TAG + "------------success--------------");
							msg.what = Constant.HANDLER_GRAB_WAYBILL_SUCCESS;
						} else {
							msg.what = Constant.HANDLER_GRAB_WAYBILL_FAILURE;
						}
						handler.sendMessage(msg);
					}
				}
			}, url);
		}
	}

	private void getMyAppointmentList(final int page, final int rows) {
		// Without a connection, GET_MY_FAILURE is posted at once so lv2's spinners stop and its
		// guards reset.
		if (!Utils.showNoNetTips(ctx)) {
			handler.sendEmptyMessage(GET_MY_FAILURE);
		} else {
			cmdCode = "123";
			visitTime = System.currentTimeMillis() / 1000;
			resultKey = Utils.getResultKey(cmdCode, visitTime, ctx);
			final long sentTime = visitTime;
			final String sentKey = resultKey;
			String key = Utils.getKey(cmdCode, visitTime, ctx);
			String url = Utils
					.getMainUrl(key, cmdCode, visitTime,
							"/phone/psy/hasAcceptAppointmentListJsonPhone.htm",
							ctx);
			url += "&page=" + page + "&rows=" + rows;
			Utils.println(TAG + url);
			new HttpGetData().setCallBack(ctx, new HttpGetData.CallBack() {

				@Override
				public void handlerData(String result) {
					if (result == null) {
						handler.sendEmptyMessage(GET_MY_FAILURE);
					} else {
						Utils.println(TAG + "myAppointment——RESPONSE——" + result);
						Map<String, String> backMsg = Utils
								.parseResponseResult(ctx, result, cmdCode,
										sentTime, sentKey,
										new Utils.NetWorkListener() {

											@Override
											public void needReDo() {
												// A resend repeats the same page and row count.
												getMyAppointmentList(page, rows);
											}
										});
						if (backMsg.get(
								"BACKFLAG").equals(
										"1")) {
							Utils.println(TAG
									+ "------------success--------------");
							try {
								// The body is expected as BACKBODY JSON holding
								// acceptedAppointmentList, which carries "total" and a "rows"
								// array.
								JSONObject jBody = new JSONObject(backMsg.get("BACKBODY"));
								JSONObject s1 = new JSONObject(
												jBody.getString("acceptedAppointmentList"));
								total2 = Integer.parseInt(s1
										.getString("total"));
								// A total of 0 is reported as empty even before rows are read, and
								// the handler then clears adapterMy.
								if (total2 == 0) {
									handler.sendEmptyMessage(GET_MY_EMPTY);
								} else {
									JSONArray ja = new JSONArray(s1.getString("rows"));
									if (!TextUtils.isEmpty(ja.toString())) {
										if (ja.length() > 0) {
											// Cleared only once a non-empty page has arrived. The
											// handler clears adapterMy before handing it this list
											// only when a pull refresh is pending.
											listMy.clear();
											for (int i = 0; i < ja.length(); i++) {
												AppointmentBean mbb = new AppointmentBean();
												// org.json's isNull is true for a missing key and
												// for JSON null alike, so each field becomes an
												// empty string in both cases instead of throwing.
												mbb.setStatusId(ja
														.getJSONObject(i).isNull("statusId") ? ""
														: ja.getJSONObject(i)
																.getString("statusId"));
												mbb.setBusinessAreaId(ja
														.getJSONObject(i).isNull("businessAreaId") ? ""
														: ja.getJSONObject(i).getString("businessAreaId"));
												mbb.setBusinessAreaName(ja
														.getJSONObject(i).isNull("businessAreaName") ? ""
														: ja.getJSONObject(i).getString("businessAreaName"));
												mbb.setStartTime(ja
														.getJSONObject(i).isNull("startTime") ? ""
														: ja.getJSONObject(i)
																.getString("startTime"));
												mbb.setEndTime(ja
														.getJSONObject(i).isNull("endTime") ? ""
														: ja.getJSONObject(i)
																.getString("endTime"));
												mbb.setEndWaybillCount(ja
														.getJSONObject(i).isNull("endWaybillCount") ? ""
														: ja.getJSONObject(i)
																.getString("endWaybillCount"));
												mbb.setNeedEndWaybillCount(ja
														.getJSONObject(i).isNull("needEndWaybillCount") ? ""
														: ja.getJSONObject(i)
																.getString("needEndWaybillCount"));
												mbb.setEveryRewardPoints(ja
														.getJSONObject(i).isNull("everyRewardPoints") ? ""
														: ja.getJSONObject(i).getString("everyRewardPoints"));
												mbb.setPoorDeductPoints(ja
														.getJSONObject(i).isNull("poorDeductPoints") ? ""
														: ja.getJSONObject(i).getString("poorDeductPoints"));
												mbb.setInComePoints(ja
														.getJSONObject(i).isNull("inComePoints") ? ""
														: ja.getJSONObject(i).getString("inComePoints"));
												// The minimum waybill count is read from the
												// needEndWaybillCount key, the same key that fills
												// setNeedEndWaybillCount above.
												mbb.setMinWaybillCount(ja
														.getJSONObject(i).isNull("needEndWaybillCount") ? ""
														: ja.getJSONObject(i).getString("needEndWaybillCount"));
												listMy.add(mbb);
											}
											handler.sendEmptyMessage(GET_MY_SUCCESS);
										} else {
											handler.sendEmptyMessage(GET_MY_EMPTY);
										}
									} else {
										handler.sendEmptyMessage(GET_MY_FAILURE);
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
								handler.sendEmptyMessage(GET_MY_FAILURE);
							}
						} else {
							if (!TextUtils.isEmpty(backMsg
									.get("BACKMESSAGE"))) {
							}
							// No msg.obj is set, so a failed accepted-list request never shows a
							// server message.
							handler.sendEmptyMessage(GET_MY_FAILURE);
						}
					}
				}
			}, url);
		}

	}

	private void getNewAppointmentList(final int page, final int rows) {
		// Mirrors getMyAppointmentList, but reads canAcceptAppointmentList, fills list and total,
		// and reports with the HANDLER_GET_GRAB_WAYBILL_LIST codes from Constant.
		if (!Utils.showNoNetTips(ctx)) {
			handler.sendEmptyMessage(Constant.HANDLER_GET_GRAB_WAYBILL_LIST_FAILURE);
		} else {
			cmdCode = "123";
			visitTime = System.currentTimeMillis() / 1000;
			resultKey = Utils.getResultKey(cmdCode, visitTime, ctx);
			final long sentTime = visitTime;
			final String sentKey = resultKey;
			String key = Utils.getKey(cmdCode, visitTime, ctx);
			String url = Utils
					.getMainUrl(key, cmdCode, visitTime,
							"/phone/psy/canAcceptAppointmentListJsonPhone.htm",
							ctx);
			url += "&page=" + page + "&rows=" + rows;
			Utils.println(TAG + url);
			new HttpGetData().setCallBack(ctx, new HttpGetData.CallBack() {

				@Override
				public void handlerData(String result) {
					if (result == null) {
						handler.sendEmptyMessage(Constant.HANDLER_GET_GRAB_WAYBILL_LIST_FAILURE);
					} else {
						Utils.println(TAG + "newAppointment——RESPONSE——" + result);
						Map<String, String> backMsg = Utils
								.parseResponseResult(ctx, result, cmdCode,
										sentTime, sentKey,
										new Utils.NetWorkListener() {

											@Override
											public void needReDo() {
												// A resend repeats the same page and row count.
												getNewAppointmentList(page,
														rows);
											}
										});
						if (backMsg
								.get("BACKFLAG").equals("1")) {
							Utils.println(TAG + "------------success--------------");
							try {
								JSONObject jBody = new JSONObject(
										backMsg.get("BACKBODY"));
								JSONObject s1 = new JSONObject(
										jBody.getString("canAcceptAppointmentList"));
								// Kept in the field so lv1's onLoadMore can tell when the last
								// page has been reached.
								total = Integer.parseInt(s1.getString("total"));
								if (total == 0) {
									handler.sendEmptyMessage(Constant.HANDLER_GET_GRAB_WAYBILL_LIST_EMPTY);
								} else {
									JSONArray ja = new JSONArray(
											s1.getString("rows"));
									if (!TextUtils.isEmpty(ja.toString())) {
										if (ja.length() > 0) {
											// The previous page is dropped only after a non-empty
											// rows array has arrived.
											list.clear();
											for (int i = 0; i < ja.length(); i++) {
												// Each row is read with the isNull guard, so any
												// missing or null field becomes an empty string.
												AppointmentBean bean = new AppointmentBean();
												bean.setInvitationCourierCount(ja
														.getJSONObject(i).isNull("invitationCourierCount") ? ""
														: ja.getJSONObject(i).getString("invitationCourierCount"));
												bean.setBusinessAreaId(ja
														.getJSONObject(i).isNull("businessAreaId") ? ""
														: ja.getJSONObject(i).getString("businessAreaId"));
												bean.setBusinessAreaName(ja
														.getJSONObject(i).isNull("businessAreaName") ? ""
														: ja.getJSONObject(i).getString("businessAreaName"));
												bean.setStartTime(ja
														.getJSONObject(i).isNull("startTime") ? ""
														: ja.getJSONObject(i).getString("startTime"));
												bean.setEndTime(ja
														.getJSONObject(i).isNull("endTime") ? ""
														: ja.getJSONObject(i).getString("endTime"));
												bean.setAgreeCourierCount(ja
														.getJSONObject(i).isNull("agreeCourierCount") ? ""
														: ja.getJSONObject(i).getString("agreeCourierCount"));
												bean.setEveryRewardPoints(ja
														.getJSONObject(i).isNull("everyRewardPoints") ? ""
														: ja.getJSONObject(i).getString("everyRewardPoints"));
												bean.setPoorDeductPoints(ja
														.getJSONObject(i).isNull("poorDeductPoints") ? ""
														: ja.getJSONObject(i).getString("poorDeductPoints"));
												bean.setCourierAppointmentId(ja
														.getJSONObject(i).isNull("courierAppointmentId") ? ""
														: ja.getJSONObject(i).getString("courierAppointmentId"));
												bean.setMinWaybillCount(ja
														.getJSONObject(i).isNull("needEndWaybillCount") ? ""
														: ja.getJSONObject(i).getString("needEndWaybillCount"));
												list.add(bean);
											}
											handler.sendEmptyMessage(Constant.HANDLER_GET_GRAB_WAYBILL_LIST_SUCCESS);
										} else {
											handler.sendEmptyMessage(Constant.HANDLER_GET_GRAB_WAYBILL_LIST_EMPTY);
										}
									} else {
										handler.sendEmptyMessage(Constant.HANDLER_GET_GRAB_WAYBILL_LIST_FAILURE);
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
								handler.sendEmptyMessage(Constant.HANDLER_GET_GRAB_WAYBILL_LIST_FAILURE);
							}
						} else {
							if (!TextUtils.isEmpty(backMsg
									.get("BACKMESSAGE"))) {
							}
							// Unlike the accepted list, a failed flag here passes BACKMESSAGE on,
							// so the handler can toast it.
							Message msg = handler.obtainMessage();
							msg.what = Constant.HANDLER_GET_GRAB_WAYBILL_LIST_FAILURE;
							msg.obj = backMsg.get("BACKMESSAGE");
							handler.sendMessage(msg);
						}
					}
				}
			}, url);
		}

	}

	/**
	 * Created with the default constructor, so it runs on the looper of the thread that builds the
	 * fragment. Every request callback and the adapter reach the UI only through it.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// After the fragment is detached getActivity is null, and the message is dropped
			// without touching any view.
			if (getActivity() != null) {
				// Load-more is re-enabled on both lists first; the cases below turn it off again
				// for a list that ends up empty.
				lv1.setPullLoadEnable(true);
				lv2.setPullLoadEnable(true);
				String handlerMsg = "";
				if (msg.obj != null) {
					handlerMsg = msg.obj.toString();
					// These two particular server messages are blanked, so they are never toasted.
					if (handlerMsg.equals("您还没登录，请重新登录")
							|| handlerMsg.equals("系统繁忙，请稍后")) {
						handlerMsg = "";
					}
				}
				if (dialog != null) {
					dialog.cancel();
					dialog = null;
				}
				switch (msg.what) {
				case Constant.HANDLER_GET_GRAB_WAYBILL_LIST_FAILURE:
					if (!TextUtils.isEmpty(handlerMsg)) {
						Utils.toastShow(getActivity(), handlerMsg);
					}
					lv1.stopLoadMore();
					lv1.stopRefresh();
					isLoading1 = false;
					isRefreshing1 = false;
					// On failure the rows already loaded stay. The empty text appears only if the
					// adapter is empty and the new tab is the one showing.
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
				case Constant.HANDLER_GRAB_WAYBILL_FAILURE:
					isLoading1 = false;
					isRefreshing1 = false;
					// A non-blank message is toasted; otherwise the request_time_out string is
					// shown.
					if (handlerMsg != "") {
						Utils.toastShow(ctx, msg.obj.toString());
					} else {
						Utils.toastShow(ctx, getActivity().getString(R.string.request_time_out));
					}
					break;
				case Constant.HANDLER_GET_GRAB_WAYBILL_LIST_SUCCESS:
					// On a pull refresh, old rows are cleared before the new page is added. A
					// load-more skips this, so its page is added to what is already shown.
					if (isRefreshing1) {
						adapter.clear();
					}
					// A Constant.STATUS_ID of 5 or 6 also clears the adapter before the page is
					// added, even during load-more.
					if (Constant.STATUS_ID == 5 || Constant.STATUS_ID == 6) {
						adapter.clear();
					}
					adapter.refresh(list);
					lv1.stopLoadMore();
					lv1.stopRefresh();
					isLoading1 = false;
					isRefreshing1 = false;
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
					lv1.stopLoadMore();
					lv1.stopRefresh();
					isLoading1 = false;
					isRefreshing1 = false;
					lv1.setPullLoadEnable(false);
					// An empty reply wipes both the scratch list and the adapter, so stale rows do
					// not stay on screen.
					list.clear();
					adapter.clear();
					if (r1.isChecked()) {
						tvNoData.setVisibility(View.VISIBLE);
					}
					break;
				case Constant.HANDLER_GRAB_WAYBILL_SUCCESS:
					isLoading1 = false;
					isRefreshing1 = false;
					// After a successful accept, the new-appointment list is emptied and reloaded
					// from page 1.
					adapter.clear();
					lv1.autoRefresh();
					if (handlerMsg != "") {
						Utils.toastShow(ctx, msg.obj.toString());
					} else {
						Utils.toastShow(ctx, "预约成功");
					}
					break;
				case Constant.HANDLER_GRAB_WAYBIL:
					// msg.obj carries the appointment id to accept.
					acceptAppointment(msg.obj.toString());
					break;
				case GET_MY_SUCCESS:
					// Same clear-on-refresh rule as the new list, applied to adapterMy.
					if (isRefreshing2) {
						adapterMy.clear();
					}
					adapterMy.refresh(listMy);
					lv2.stopLoadMore();
					lv2.stopRefresh();
					isLoading2 = false;
					isRefreshing2 = false;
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
					isRefreshing2 = false;
					// As with the new list, loaded rows survive a failure, and the empty text
					// shows only on the accepted tab.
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
					lv2.setPullLoadEnable(false);
					lv2.stopLoadMore();
					lv2.stopRefresh();
					isLoading2 = false;
					isRefreshing2 = false;
					listMy.clear();
					adapterMy.clear();
					if (r2.isChecked()) {
						tvNoData.setVisibility(View.VISIBLE);
					}
					break;
				// No-network signal from the listeners: it only ends the pull animations, and the
				// guard flags stay as they were.
				case 999:
					lv1.stopLoadMore();
					lv1.stopRefresh();
					lv2.stopLoadMore();
					lv2.stopRefresh();
					break;
				}
				// Runs after every message. Courier type "1" always ends with both lists empty and
				// the appointment_only text. Any other type resets the empty text for the checked
				// tab, replacing any load_fail text.
				if (Constant.courierType.equals("1")) {
					lv1.stopLoadMore();
					lv1.stopRefresh();
					lv2.stopLoadMore();
					lv2.stopRefresh();
					adapter.clear();
					adapterMy.clear();
					list.clear();
					listMy.clear();
					tvNoData.setVisibility(View.VISIBLE);
					tvNoData.setText(getActivity().getString(R.string.appointment_only));
				} else {
					if (r1.isChecked()) {
						tvNoData.setText(ctx.getString(R.string.appointment_list_no_data));
					} else if (r2.isChecked()) {
						tvNoData.setText("暂无预约信息");
					}
				}
			}
		}

	};
}
