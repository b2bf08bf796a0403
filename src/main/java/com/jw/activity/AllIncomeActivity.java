/*
 * Shows a paged list of the user's income and expense records, filtered by a type chosen from a
 * drop-down menu on the title. A refresh starts again at page 1, and a load-more asks for the next
 * page of 15 rows. The network callback parses each response into a scratch list that keeps the
 * rows of every page loaded so far. A handler message then copies that whole list into the list
 * the adapter shows. The handler also ends both refresh and load-more, steps the page back after a
 * failed load-more, and shows a hint when no rows are listed.
 */
package com.jw.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jw.adapter.AllIncomeAdapter;
import com.jw.adapter.MenuListAdapter;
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

public class AllIncomeActivity extends Activity implements XListView.IXListViewListener {

	private ImageView mBack;
	private TextView mTitle;
	private TextView mHint;
	private ListView mMenuList;
	private XListView lv;
	private Context mContext;
	/**
	 * Page number of the latest request, starting at 1. onLoadMore raises it before asking, and
	 * the handler lowers it again if that request fails.
	 */
	private int mPage = 1;
	/**
	 * Type code sent to the server. Menu positions 0, 1 and 2 set it to "3", "2" and "1", and "3"
	 * is the starting value.
	 */
	private String mType = "3";
	/**
	 * isLoading guards load-more and isRefreshing guards refresh; any handler message clears both.
	 */
	private boolean isLoading = false;
	private boolean isRefreshing = false;

	private AllIncomeAdapter allIncomeAdapter;

	/**
	 * allList is what the adapter shows. list collects parsed rows across pages and is copied over
	 * allList on each success, so after a success allList holds every row from page 1 up to the
	 * page just loaded.
	 */
	private List<Map<String, ?>> allList = new ArrayList<Map<String, ?>>();
	private List<Map<String, ?>> list = new ArrayList<Map<String, ?>>();

	private String cmdCode;
	private String resultKey;
	private long visitTime;

	/**
	 * Record total from the last successful response; onLoadMore uses it to work out the last
	 * page.
	 */
	private int total;

	private PopUpWindow popUpMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.all_income);
		XApplication.instance.addActivity(this);
		mContext = this;
		initView();
		// Posted to the list's message queue, so the first refresh starts after onCreate has
		// finished setting up the views.
		lv.post(new Runnable() {

			@Override
			public void run() {
				lv.autoRefresh();
			}
		});

	}

	private void fillData(final String type) {
		if (!Utils.showNoNetTips(mContext)) {
			handler.sendEmptyMessage(Constant.HANDLER_GET_ALL_INCOME_FAIL);
		} else {
			cmdCode = "123";
			visitTime = System.currentTimeMillis() / 1000L;
			resultKey = Utils.getResultKey(cmdCode, visitTime, mContext);
			String key = Utils.getKey(cmdCode, visitTime, mContext);
			// The type, the page and the fixed page size of 15 are appended to the signed URL as
			// plain query parameters.
			String url = Utils.getMainUrl(key, cmdCode, visitTime, "/phone/psy/incomeAndOutcomeDetailJsonPhone.htm", mContext) + "&type=" + type + "&page=" + mPage + "&rows=" + 15;
			// Holds the page this request is for, because the handler may change mPage before a
			// redo runs.
			final int page = mPage;
			LogUtil.d(url);
			new HttpGetData().setCallBack(mContext, new HttpGetData.CallBack() {

				@Override
				public void handlerData(String response) {
					LogUtil.d("-----RESPONSE------" + response);
					if (response != null) {
						Map<String, String> backMsg = Utils.parseResponseResult(mContext, response, cmdCode, visitTime, resultKey, new Utils.NetWorkListener() {

							@Override
							public void needReDo() {
								// the failure message stepped a load-more's page back; the redo asks for it again
								mPage = page;
								fillData(type);
							}
						});
						if (backMsg.get("BACKFLAG").equals("1")) {
							String body = backMsg.get("BACKBODY");
							JSONObject obj;
							try {
								obj = new JSONObject(body);
								JSONObject object = new JSONObject(obj.getString("incomeAndOutcomeList"));
								// A total of 0 sends message 112, which clears both lists and
								// shows the no-records hint instead of rows.
								total = Integer.parseInt(object.getString("total"));
								if (total != 0) {
									JSONArray jArray = new JSONArray(object.getString("rows"));
									for (int i = 0; i < jArray.length(); i++) {
										JSONObject obj_inner = (JSONObject) jArray.opt(i);
										// amounts come in cents
										String money = obj_inner.getString("money");
										String newMoney = obj_inner.getString("newMoney");
										// operTime is in seconds; multiplying by 1000 gives the
										// milliseconds Date needs. It is then formatted as
										// year-month-day in the device's default time zone.
										long operTime = obj_inner.getLong("operTime") * 1000L;

										Date date = new Date(operTime);
										SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
										String dateTime = sdf.format(date);

										Map<String, Object> map = new HashMap<String, Object>();
										map.put("type", obj_inner.getString("operTypeName"));
										// Example: a newMoney of "12345" becomes 123.45 after
										// dividing by 100 and rounding half-up to two places, and
										// is shown after the balance label. money is stored as a
										// Double, so "-500" becomes -5.0.
										map.put("balance", getString(R.string.balance) + new BigDecimal(Double.parseDouble(newMoney) / 100).setScale(2, BigDecimal.ROUND_HALF_UP));
										map.put("money", Double.parseDouble(new BigDecimal(Double.parseDouble(money) / 100).setScale(2, BigDecimal.ROUND_HALF_UP).toString()));
										map.put("date", dateTime);
										list.add(map);
									}
									handler.sendEmptyMessage(Constant.HANDLER_GET_ALL_INCOME_SUCCESS);
									LogUtil.d("------------success--------------");
								} else {
									handler.sendEmptyMessage(112);
								}

							} catch (JSONException e) {
								handler.sendEmptyMessage(Constant.HANDLER_GET_ALL_INCOME_FAIL);
								e.printStackTrace();
							}
						} else {
							handler.sendEmptyMessage(Constant.HANDLER_GET_ALL_INCOME_FAIL);
						}
					} else {
						handler.sendEmptyMessage(Constant.HANDLER_GET_ALL_INCOME_FAIL);
					}
				}
			}, url);
		}
	}


	private void initView() {
		mBack = (ImageView) findViewById(R.id.all_income_header).findViewById(R.id.iv_header_left);
		mTitle = (TextView) findViewById(R.id.all_income_header).findViewById(R.id.tv_header_title);
		mTitle.setText(getString(R.string.all));
		mHint = (TextView) findViewById(R.id.tv_hint);
		mBack.setImageResource(R.drawable.go_back_select);
		mBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mHint.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				lv.autoRefresh();
				mHint.setVisibility(View.GONE);
			}
		});
		mTitle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v2) {
				View viewExp = LayoutInflater.from(mContext).inflate(R.layout.popup_menu, null);
				popUpMenu = new PopUpWindow(viewExp);
				mMenuList = (ListView) viewExp.findViewById(R.id.list);
				mMenuList.setSelector(android.R.color.transparent);
				mMenuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
						TextView textView = (TextView) v.findViewById(R.id.tv_title);
						String title = textView.getText().toString();
						mTitle.setText(title);
						// Picking a menu entry resets to page 1 and empties the scratch rows
						// before a new refresh with the new type. allList keeps the old rows until
						// that response arrives.
						switch (position) {
						case 0:
							mType = "3";
							break;
						case 1:
							mType = "2";
							break;
						case 2:
							mType = "1";
							break;
						default:
							break;
						}
						list.clear();
						mPage = 1;
						lv.setAdapter(allIncomeAdapter);
						lv.autoRefresh();
						popUpMenu.dismiss();
					}
				});

				String[] from = {"title", "isChoose"};
				int[] to = {R.id.tv_title, R.id.iv_is_choose};

				String[] menuArr = getResources().getStringArray(R.array.all_income_menu);
				List<Map<String, ?>> menuList = new ArrayList<Map<String, ?>>();
				// Marks as chosen the menu entry whose text equals the current title, which each
				// pick sets to that entry's text.
				for (int i = 0; i < menuArr.length; i++) {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("title", menuArr[i]);
					if (menuArr[i].equals(mTitle.getText())) {
						map.put("isChoose", true);
					} else {
						map.put("isChoose", false);
					}
					menuList.add(map);
				}
				MenuListAdapter menuAdapter = new MenuListAdapter(mContext, menuList, R.layout.menu_list_item, from, to);
				mMenuList.setAdapter(menuAdapter);

				popUpMenu.showPopupWindow(mTitle, 0, 0, 10, PopUpWindow.ShowType.SHOW_AS_DROPDOWN_OFF);
			}
		});
		lv = (XListView) findViewById(R.id.lv);
		lv.setPullRefreshEnable(true);
		lv.setPullLoadEnable(true);
		lv.setXListViewListener(this);
		String[] from = new String[] { "type", "balance", "money", "date" };
		allIncomeAdapter = new AllIncomeAdapter(mContext, allList, R.layout.all_income_item, from, new int[] { R.id.tv_type, R.id.tv_balance, R.id.tv_money, R.id.tv_date });
		lv.setAdapter(allIncomeAdapter);

	}

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case Constant.HANDLER_GET_ALL_INCOME_SUCCESS:
				allList.clear();
				allList.addAll(list);
				allIncomeAdapter.notifyDataSetChanged();
				break;
			case Constant.HANDLER_GET_ALL_INCOME_FAIL:
				allIncomeAdapter.notifyDataSetChanged();
				// Only a failed load-more steps the page back, so the next load-more asks for the
				// same page again; a failed refresh leaves mPage at 1.
				if (isLoading) {
					mPage = mPage - 1;
				}
				// The time-out toast is shown only when Utils.isConnect reports a connection.
				if (Utils.isConnect(mContext)) {
					Utils.toastShow(mContext, mContext.getString(R.string.request_time_out));
				}
				break;
			// Message 112 means the server reported zero records; it needs no break because it is
			// the last case.
			case 112:
				list.clear();
				allList.clear();
				allIncomeAdapter.notifyDataSetChanged();
				mHint.setText(mContext.getString(R.string.no_account));
			}
			isLoading = false;
			isRefreshing = false;
			lv.stopRefresh();
			lv.stopLoadMore();

			// Runs for every message. The hint is visible whenever no rows are shown, and tapping
			// it starts a new refresh and hides it again.
			if (allList.size() == 0) {
				mHint.setVisibility(View.VISIBLE);
			} else {
				mHint.setVisibility(View.INVISIBLE);
			}
		}
	};

	@Override
	public void onRefresh() {
		// A refresh restarts from page 1 with an empty scratch list, so its response replaces
		// every row shown.
		if (!isRefreshing) {
			isRefreshing = true;
			mPage = 1;
			list.clear();
			fillData(mType);
		}
	}

	@Override
	public void onLoadMore() {
		if (!isLoading) {
			// 15 rows per page
			LogUtil.d(String.valueOf(Math.ceil(total / 15.0f)));
			// Example: a total of 31 gives ceil(31 / 15) = 3 pages. With mPage at 3 the load-more
			// indicator is stopped and no request is sent; with mPage at 2, page 3 is requested.
			if (Math.ceil(total / 15.0f) <= mPage) {
				lv.stopLoadMore();
			} else {
				// The page number is advanced before the request is sent, and stepped back if it fails.
				isLoading = true;
				mPage = mPage + 1;
				fillData(mType);
			}
		}

	}

}
