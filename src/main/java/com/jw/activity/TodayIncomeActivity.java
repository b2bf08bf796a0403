/*
 * Shows a paged list of income records fetched from the server for a selected type, with
 * pull-to-refresh and pull-up load-more. The list callbacks onRefresh and onLoadMore set mPage and
 * call fillData(type), which builds the request URL and sends an HTTP GET. Its callback parses the
 * JSON rows into maps appended to list and posts a result code to handler. handler copies list
 * into allList, the adapter's backing list, and updates the total, date label and load-more
 * switch. Tapping the title opens a type menu that resets paging and reloads.
 */
package com.jw.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jw.adapter.MenuListAdapter;
import com.jw.adapter.TodayIncomeAdapter;
import com.jw.net.HttpGetData;
import com.jw.peisongyuan.R;
import com.jw.util.Constant;
import com.jw.util.LogUtil;
import com.jw.util.Utils;
import com.jw.widget.PopUpWindow;
import com.jw.widget.XListView;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TodayIncomeActivity extends Activity implements XListView.IXListViewListener {

	private XListView lv;
	private String cmdCode;
	private ImageView mBack;
	private TextView mTitle;
	private TextView mTotal;
	private TextView mDate;
	private TextView mHint;
	private Button mBackHome;
	private ListView mMenuList;
	private Context mContext;
	private PopUpWindow popUpMenu;
	private String resultKey;
	private long visitTime;
	private LinearLayout mNoOrder;
	private LinearLayout mHaveOrder;
	private TodayIncomeAdapter todayIncomeAdapter;
	/**
	 * 1-based page number sent to the server; the refresh and type-menu paths reset it to 1, and
	 * onLoadMore increments it.
	 */
	private int mPage = 1;
	/**
	 * Type sent as the "type" query parameter; the menu sets it to the 1-based position of the
	 * chosen entry.
	 */
	private String mType = "2";
	/**
	 * Guards onLoadMore against overlapping page requests; handler clears it after any result.
	 */
	private boolean isLoading = false;
	/**
	 * Guards onRefresh against overlapping reloads; handler clears it together with isLoading.
	 */
	private boolean isRefreshing = false;
	private int mTotalCount;
	/**
	 * Rows the adapter displays; it is only replaced from list on a success message.
	 */
	private List<Map<String, ?>> allList = new ArrayList<Map<String, ?>>();
	/**
	 * Rows gathered by the network callback across pages; cleared on refresh or type change,
	 * appended on load-more.
	 */
	private List<Map<String, ?>> list = new ArrayList<Map<String, ?>>();

	/**
	 * Built during activity construction, so messages from the network callback are handled on the
	 * main thread, where every view update happens.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.obj != null) {
				msg.obj.toString();
			}
			switch (msg.what) {
			case Constant.HANDLER_GET_ALL_INCOME_SUCCESS: {
				mHint.setVisibility(View.INVISIBLE);
				mTotal.setText(getString(R.string.total) + mTotalCount
						+ getString(R.string.dan));
				mNoOrder.setVisibility(View.GONE);
				mHaveOrder.setVisibility(View.VISIBLE);
				// Replaces allList wholesale with the accumulated list, so after page 2 it holds
				// the rows of pages 1 and 2.
				allList.clear();
				allList.addAll(list);
				todayIncomeAdapter.notifyDataSetChanged();
				// Only the first page sets the date label from the first row; deeper pages leave
				// it to the scroll listener.
				if (mPage == 1 && allList.size() > 0) {
					String date = (String) ((HashMap<String, Object>) allList
							.get(0)).get("date");
					mDate.setText(date);
				}
				// 15 条一页，已到最后一页时关闭上拉加载
				if (Math.ceil(mTotalCount / 15f) <= mPage) {
					// Example: 31 records gives ceil(31/15f) = 3, so pages 1 and 2 keep load-more
					// on and page 3 turns it off; a total of 0 gives 0, which also turns it off.
					lv.setPullLoadEnable(false);
				} else {
					lv.setPullLoadEnable(true);
				}
			}
				break;
			case Constant.HANDLER_GET_ALL_INCOME_FAIL:
				if (isLoading) {
					// Undoes the increment made in onLoadMore, so the next pull-up asks for the
					// same page again.
					mPage -= 1;
				}
				// The timeout toast appears only when a connection exists; without one, the check
				// in fillData(String) has already handled the case.
				if (Utils.isConnect(mContext)) {
					Utils.toastShow(mContext,
							mContext.getString(R.string.request_time_out));
				}
				// Counts the rows already shown rather than mTotalCount, which may be stale after
				// a failed request.
				mTotal.setText(getString(R.string.total) + allList.size()
						+ getString(R.string.dan));
				mHint.setVisibility(View.VISIBLE);
				break;
			case Constant.HANDLER_GET_NO_ORDER:
				mHint.setVisibility(View.INVISIBLE);
				mTotal.setText(getString(R.string.total) + mTotalCount
						+ getString(R.string.dan));
				mNoOrder.setVisibility(View.VISIBLE);
				mHaveOrder.setVisibility(View.GONE);
				break;
			default:
				break;
			}
			// Reached for every message code, so both guards clear and both list indicators stop
			// even on an unknown code.
			isLoading = false;
			isRefreshing = false;
			lv.stopRefresh();
			lv.stopLoadMore();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.today_income);
		XApplication.instance.addActivity(this);
		mContext = this;
		initView();
		// Deferred with post so the first refresh runs after the list view is attached and laid
		// out.
		lv.post(new Runnable() {

			@Override
			public void run() {
				lv.autoRefresh();
			}
		});
	}

	private void fillData() {
		mTotal.setText(getString(R.string.total) + mTotalCount
				+ getString(R.string.dan));
		if (mTotalCount > 0) {
			mNoOrder.setVisibility(View.GONE);
			mHaveOrder.setVisibility(View.VISIBLE);
		} else {
			mNoOrder.setVisibility(View.VISIBLE);
			mHaveOrder.setVisibility(View.GONE);
		}
		String[] items = { "name1", "name2", "money", "time" };
		int[] ids = { R.id.shop_name_1, R.id.shop_name_2, R.id.tv_order_money,
				R.id.tv_order_time };
		List<Map<String, ?>> todayIncomeList = new ArrayList<Map<String, ?>>();

		// 写死的示例数据
		String name = "示例小店（一号店）";
		String name1 = null;
		String name2 = null;
		int idd = name.indexOf("（");
		if (idd < 0) {
			idd = name.indexOf("(");
		}
		if (idd > 0) {
			name1 = name.substring(0, idd);
			name2 = name.substring(idd);
		}
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("name1", name1);
		map.put("name2", name2);
		map.put("time", "14:08PM");
		map.put("money", "+8.80");
		todayIncomeList.add(map);

		Map<String, Object> map1 = new HashMap<String, Object>();
		map1.put("name1", "示例小店");
		map1.put("name2", "（二号店）");
		map1.put("time", "15:08PM");
		map1.put("money", "+9.80");
		todayIncomeList.add(map1);

		Map<String, Object> map2 = new HashMap<String, Object>();
		map2.put("name1", "示例小店");
		map2.put("name2", "（二号店）");
		map2.put("time", "16:08PM");
		map2.put("money", "+8.60");
		todayIncomeList.add(map2);

		todayIncomeAdapter = new TodayIncomeAdapter(this, todayIncomeList,
				R.layout.today_income_item, items, ids);
		lv.setAdapter(todayIncomeAdapter);
	}

	/**
	 * Binds the header and body views, wires the click handlers, and attaches an adapter over
	 * allList, so later changes to allList appear after notifyDataSetChanged.
	 */
	private void initView() {
		mBack = (ImageView) findViewById(R.id.today_income_header).findViewById(
				R.id.iv_header_left);
		mTitle = (TextView) findViewById(R.id.today_income_header).findViewById(
				R.id.tv_header_title);
		mTotal = (TextView) findViewById(R.id.tv_today_total);
		mDate = (TextView) findViewById(R.id.tv_date);
		mHint = (TextView) findViewById(R.id.tv_hint);
		mBackHome = (Button) findViewById(R.id.bt_back_home);
		mNoOrder = (LinearLayout) findViewById(R.id.ll_no_order);
		mHaveOrder = (LinearLayout) findViewById(R.id.ll_have_order);
		mTitle.setText(getString(R.string.today_income));

		mBack.setImageResource(R.drawable.go_back_select);
		mBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The retry hint, shown after a failure, starts a new refresh and hides itself.
		mHint.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				lv.autoRefresh();
				mHint.setVisibility(View.GONE);
			}
		});
		mBackHome.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// CLEAR_TOP brings back an existing HomeActivity rather than stacking a new one;
				// the REFRESH extra goes along with it.
				Intent intent = new Intent(TodayIncomeActivity.this,
						HomeActivity.class)
						.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
						.putExtra("REFRESH", true);
				startActivity(intent);
				finish();
			}
		});
		mTitle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				View selectFlag = LayoutInflater.from(mContext).inflate(
						R.layout.popup_menu, null);
				popUpMenu = new PopUpWindow(selectFlag);

				mMenuList = (ListView) selectFlag.findViewById(R.id.list);
				mMenuList.setSelector(android.R.color.transparent); 
				mMenuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						TextView textView = (TextView) arg1
								.findViewById(R.id.tv_title);
						String item = textView.getText().toString();
						mTitle.setText(item);
						// Position 0 becomes type "1", position 1 becomes "2", and so on.
						mType = (arg2 + 1) + "";
						mPage = 1;
						mNoOrder.setVisibility(View.GONE);
						mHaveOrder.setVisibility(View.VISIBLE);
						// Clears the accumulated rows before the reload, so rows of the old type
						// are never merged with the new one.
						list.clear();
						lv.post(new Runnable() {

							@Override
							public void run() {
								lv.autoRefresh();
							}
						});
						popUpMenu.dismiss();

					}
				});
				String[] items = new String[] { "title", "isChoose" };
				int[] ids = new int[] { R.id.tv_title, R.id.iv_is_choose };
				String[] menuItem = getResources().getStringArray(
						R.array.today_income_menu);
				List<Map<String, ?>> mMenuItem = new ArrayList<Map<String, ?>>();
				for (int i = 0; i < menuItem.length; i++) {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("title", menuItem[i]);
					// Marks as chosen the entry whose text equals the current title, which the
					// item-click handler sets.
					if (menuItem[i].equals(mTitle.getText())) {
						map.put("isChoose", true);
					} else {
						map.put("isChoose", false);
					}
					mMenuItem.add(map);
				}
				MenuListAdapter adapter = new MenuListAdapter(mContext,
						mMenuItem, R.layout.menu_list_item, items, ids);
				mMenuList.setAdapter(adapter);
				popUpMenu.showPopupWindow(mTitle, 0, 0, 10,
						PopUpWindow.ShowType.SHOW_AS_DROPDOWN_OFF);
			}
		});
		lv = (XListView) findViewById(R.id.lv);
		lv.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Reads the "date" of the row at firstVisibleItem - 1, and only once
				// firstVisibleItem is above 1. It relies on rows being the HashMaps built in
				// fillData(String).
				if (allList.size() > 0) {
					if (firstVisibleItem > 1) {
						String date = (String) ((HashMap<String, Object>) allList
								.get(firstVisibleItem - 1)).get("date");
						mDate.setText(date);
					}
				}
			}
		});
		lv.setPullRefreshEnable(true);
		lv.setPullLoadEnable(true);
		lv.setXListViewListener(this);
		String[] items = { "name1", "name2", "money", "time" };
		// The same key order and view ids map name1, name2, money and time onto each row's views.
		todayIncomeAdapter = new TodayIncomeAdapter(mContext, allList,
				R.layout.today_income_item, items, new int[] {
						R.id.shop_name_1, R.id.shop_name_2,
						R.id.tv_order_money, R.id.tv_order_time });
		lv.setAdapter(todayIncomeAdapter);
	}

	@Override
	public void onRefresh() {
		// The 500 ms delay runs before the guard; a second refresh arriving while one is in flight
		// is dropped.
		lv.postDelayed(new Runnable() {

			public void run() {
				if (!isRefreshing) {
					isRefreshing = true;
					mPage = 1;
					list.clear();
					fillData(mType);
				}
			}
		}, 500);

	}

	@Override
	public void onLoadMore() {
		if (!isLoading) {
			// Uses the same page formula as handler, so with 31 records a pull-up on page 3 just
			// stops the indicator.
			if (Math.ceil(mTotalCount / 15f) <= mPage) {
				lv.stopLoadMore();
			} else {
				isLoading = true;
				mPage += 1;
				fillData(mType);
			}
		}

	}

	private void fillData(final String type) {
		// With no network, the failure path runs straight away, which decrements the page if this
		// was a load-more.
		if (!Utils.showNoNetTips(mContext)) {
			handler.sendEmptyMessage(Constant.HANDLER_GET_ALL_INCOME_FAIL);
		} else {
			cmdCode = "123";
			// The request time is in seconds; it and resultKey stay in fields because the response
			// parser needs the same values to check the reply.
			visitTime = System.currentTimeMillis() / 1000;
			resultKey = Utils.getResultKey(cmdCode, visitTime, mContext);
			String keys = Utils.getKey(cmdCode, visitTime, mContext);
			// Captured so the retry in needReDo requests the page that was in effect when this
			// call began.
			final int page = mPage;
			// rows=15 matches the 15-per-page figure used in the paging checks.
			String params = Utils.getMainUrl(keys, cmdCode, visitTime,
					"/phone/psy/totalAmountDetailJsonPhone.htm", mContext)
					+ "&type=" + type + "&page=" + mPage + "&rows="
					+ 15;
			LogUtil.d(params);
			new HttpGetData().setCallBack(mContext, new HttpGetData.CallBack() {

				@Override
				public void handlerData(String result) {
					LogUtil.d("-----RESPONSE------" + result);
					if (result == null) {
						handler.sendEmptyMessage(Constant.HANDLER_GET_ALL_INCOME_FAIL);
					} else {
						Map<String, String> mapResult = Utils.parseResponseResult(mContext,
								result, cmdCode, visitTime, resultKey,
								new Utils.NetWorkListener() {

									@Override
									public void needReDo() {
										// When the response parser asks for a retry, the same type
										// and page are requested again; the failure message
										// stepped a load-more's page back.
										mPage = page;
										fillData(type);
									}
								});
						// Only a BACKFLAG of "1" is treated as success; any other value posts the
						// failure message.
						if (mapResult.get("BACKFLAG").equals("1")) {
							String mapBody = mapResult.get("BACKBODY");
							try {
								JSONObject bodyJson = new JSONObject(mapBody);
								JSONObject rankJson = new JSONObject(bodyJson
										.getString("dispatchWaybillEffectiveEndDOList"));
								// The total across all pages drives the "total" label and the
								// paging math, not just this page's row count.
								mTotalCount = Integer.parseInt(rankJson
										.getString("total"));
								if (mTotalCount != 0) {
									JSONArray rows = new JSONArray(rankJson
											.getString("rows"));
									// Rows are appended to list, so a load-more adds to the
									// earlier pages' rows rather than replacing them.
									for (int i = 0; i < rows.length(); i++) {
										JSONObject rowsJson = (JSONObject) rows
												.opt(i);
										String name = rowsJson
												.getString("shopName");
										String name1 = null;
										String name2 = null;
										// 店名与括号中的分店名分开显示
										int idd = name.indexOf("（");
										if (idd < 0) {
											idd = name.indexOf("(");
										}
										// Example: "ShopA(North)" gives idd = 5, so name1 is
										// "ShopA" and name2 is "(North)". A full-width bracket is
										// searched first, and a half-width one only if none is
										// found.
										if (idd > 0) {
											name1 = name.substring(0, idd);
											name2 = name.substring(idd);
										} else {
											// No bracket, or a bracket at index 0, leaves the
											// whole name in name1 and an empty name2.
											name1 = name;
											name2 = "";
										}
										String money = rowsJson
												.getString("money");
										// operTime arrives in seconds and is converted to
										// milliseconds for Date. Both formats use the device's
										// default time zone.
										long time = rowsJson
												.getLong("operTime") * 1000;
										Date currDate = new Date(time);
										SimpleDateFormat sdf1 = new SimpleDateFormat(
												"yyyy-MM-dd HH:mm");
										String timeFinal = sdf1
												.format(currDate);
										SimpleDateFormat sdf2 = new SimpleDateFormat(
												"yyyy-MM-dd");
										String date = sdf2.format(currDate);
										// Example for money: "880" gives 880 / 100 / 1.0 = 8.8,
										// and scale 2 with HALF_UP yields "8.80". The "date" key
										// feeds the date label and scroll listener, not the
										// adapter.
										Map<String, Object> map = new HashMap<String, Object>();
										map.put("name1", name1);
										map.put("name2", name2);
										// 金额以分为单位，换算成元
										map.put("money",
												new BigDecimal(
														Double.parseDouble(money)
																/ 100
																/ 1.0).setScale(
														2, BigDecimal.ROUND_HALF_UP)
														.toString());
										map.put("time", timeFinal);
										map.put("date", date);
										list.add(map);
									}
									LogUtil.d("------------success--------------");

									// Sent only after every row parses; an exception partway
									// leaves the earlier rows in list, but the failure message is
									// sent instead.
									handler.sendEmptyMessage(Constant.HANDLER_GET_ALL_INCOME_SUCCESS);
								} else {
									handler.sendEmptyMessage(Constant.HANDLER_GET_NO_ORDER);
								}

							} catch (JSONException e) {
								// Covers missing keys or malformed JSON in the body; a non-numeric
								// total or money throws NumberFormatException instead, which this
								// catch does not handle.
								handler.sendEmptyMessage(Constant.HANDLER_GET_ALL_INCOME_FAIL);
								e.printStackTrace();
							}

						} else {
							handler.sendEmptyMessage(Constant.HANDLER_GET_ALL_INCOME_FAIL);
						}
					}
				}

			}, params);
		}
	}
}
