/*
 * Shows a pull-to-refresh list of account types for the user to pick from, and returns the pick to
 * the calling activity. The list starts from the shared Constant.accountTypeList. A pull refresh
 * waits 500 ms, then requests every account type from the server and builds one map per entry in
 * the scratch list. It then posts a message to the handler, which copies the scratch list into the
 * shown list on success and stops the refresh indicator for every message. Tapping a row sends
 * that entry's fields back with result code 20 and finishes the activity.
 */
package com.jw.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.jw.adapter.AccountListAdapter;
import com.jw.net.HttpGetData;
import com.jw.peisongyuan.R;
import com.jw.util.Constant;
import com.jw.util.LogUtil;
import com.jw.util.Utils;
import com.jw.widget.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountListActivity extends Activity implements XListView.IXListViewListener {

	private TextView mTitle;
	private ImageView mBack;

	private XListView accountList;
	/**
	 * The rows the adapter shows. After getList this is the same list object as
	 * Constant.accountTypeList, so the clear and addAll in the handler change that shared list as
	 * well.
	 */
	private List<Map<String, ?>> accounts = new ArrayList<Map<String, ?>>();
	/**
	 * Scratch list that the network callback fills. It is copied into accounts only on the
	 * handler's thread, and each refresh empties it before a new request.
	 */
	private List<Map<String, ?>> list = new ArrayList<Map<String, ?>>();
	private AccountListAdapter accountAdapter;
	private Context mContext;
	/**
	 * Full name of the account type the caller has chosen. Each parsed entry whose full name
	 * equals it gets isChoose true, so its row is marked.
	 */
	private String bankTypeFullName;

	/**
	 * The request code, timestamp in seconds and result key are kept in fields so the response
	 * callback can pass the same values to Utils.parseResponseResult.
	 */
	private String cmdCode;
	private String resultKey;
	private long visitTime;

	/**
	 * Set when a delayed refresh really starts and cleared by the handler, so pulls made while a
	 * request is pending don't send a second one.
	 */
	private boolean isRefreshing = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_list);
		XApplication.instance.addActivity(this);
		mContext = AccountListActivity.this;
		accountList = (XListView) findViewById(R.id.lv);
		accountList.setPullRefreshEnable(true);
		accountList.setPullLoadEnable(false);
		accountList.setXListViewListener(this);
		mBack = (ImageView) findViewById(R.id.account_list_header).findViewById(R.id.iv_header_left);
		mTitle = (TextView) findViewById(R.id.account_list_header).findViewById(R.id.tv_header_title);
		getList();
		mTitle.setText(getString(R.string.choose_account_title2));
		mBack.setImageResource(R.drawable.go_back_select);
		((View) mBack.getParent()).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AccountListActivity.this.finish();
			}
		});
		accountList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				// the list header occupies position 0
				HashMap<String, Object> chosenMap = (HashMap<String, Object>) accounts.get(position - 1);
				boolean isBank = (Boolean) chosenMap.get("isBank");
				intent.putExtra("index", position - 1);
				intent.putExtra("isBank", isBank);
				intent.putExtra("bankType", (String) chosenMap.get("bankType"));
				intent.putExtra("bankTypeName", (String) chosenMap.get("bankTypeName"));
				intent.putExtra("bankTypeFullName", (String) chosenMap.get("bankTypeFullName"));
				// The result carries result code 20 with the chosen entry's isBank flag, type
				// code, short name and full name.
				AccountListActivity.this.setResult(20, intent);
				AccountListActivity.this.finish();
			}
		});
		// Read after getList, which does not use it; it is first compared only when a refresh
		// response arrives.
		bankTypeFullName = getIntent().getStringExtra("bankTypeFullName");
	}

	private void getList() {
		// Shows the shared account-type list right away, before any refresh. The keys in from map
		// in order to the bank name text, the chosen mark and the icon view.
		accounts = Constant.accountTypeList;
		String[] from = new String[] { "bankTypeFullName", "isChoose", "bankTypeLogoUrl" };
		accountAdapter = new AccountListAdapter(mContext, accounts, R.layout.account_list_item, from, new int[] { R.id.tv_bank_name, R.id.iv_is_choose,
				R.id.iv_icon });
		accountList.setAdapter(accountAdapter);
	}

	private void fillData() {
		// Proceeds only when Utils.showNoNetTips returns true. Otherwise message 46 ends the
		// refresh.
		if (Utils.showNoNetTips(mContext)) {
			cmdCode = "123";
			visitTime = System.currentTimeMillis() / 1000L;
			resultKey = Utils.getResultKey(cmdCode, visitTime, mContext);
			String key = Utils.getKey(cmdCode, visitTime, mContext);
			String url = Utils.getMainUrl(key, cmdCode, visitTime, "/phone/psy/getAllAccountTypeJsonPhone.htm", mContext);
			LogUtil.d(url);
			new HttpGetData().setCallBack(mContext, new HttpGetData.CallBack() {

				@Override
				public void handlerData(String response) {
					LogUtil.d("-----RESPONSE------" + response);
					if (response != null) {
						Map<String, String> backMsg = Utils.parseResponseResult(mContext, response, cmdCode, visitTime, resultKey, new Utils.NetWorkListener() {

							@Override
							public void needReDo() {
								fillData();
							}

						});

						// A BACKFLAG of "1" means success, and BACKBODY then holds the JSON body;
						// any other flag is reported to the handler as a failure.
						if (backMsg.get("BACKFLAG").equals("1")) {
							String body = backMsg.get("BACKBODY");
							JSONObject obj;
							try {
								obj = new JSONObject(body);
								JSONArray jArray = new JSONArray(obj.getString("dispatchBanktypeList"));
								for (int i = 0; i < jArray.length(); i++) {
									JSONObject object = (JSONObject) jArray.opt(i);
									String bankTypeFullName = object.getString("bankTypeFullName");// 银行名称全称
									String bankTypeName = object.getString("bankTypeName");// 银行名简称
									String iconUrl = object.getString("bankTypeLogoUrl");
									String bankType = object.getString("bankType");
									// Only an isBank value of 1 becomes true in the row map; every
									// other integer becomes false.
									int isBank = object.getInt("isBank");

									Map<String, Object> map = new HashMap<String, Object>();
									if (isBank == 1)
										map.put("isBank", true);
									else
										map.put("isBank", false);
									map.put("bankTypeName", bankTypeName);
									map.put("bankTypeFullName", bankTypeFullName);
									map.put("bankTypeLogoUrl", iconUrl);
									map.put("bankType", bankType);
									if (AccountListActivity.this.bankTypeFullName.equals(bankTypeFullName))
										map.put("isChoose", true);
									else
										map.put("isChoose", false);
									list.add(map);
								}
								// Sent only after every array entry has parsed. A JSONException
								// skips it, and the entries parsed before the error stay in list.
								handler.sendEmptyMessage(Constant.HANDLER_GET_ALL_ACCOUNT_SUCCESS);
							} catch (JSONException e) {
								e.printStackTrace();
							}

							LogUtil.d("------------success--------------");
						} else {
							handler.sendEmptyMessage(Constant.HANDLER_GET_ALL_ACCOUNT_FAIL);
						}
					} else {
						handler.sendEmptyMessage(Constant.HANDLER_GET_ALL_ACCOUNT_FAIL);
					}
				}
			}, url);
		} else {
			handler.sendEmptyMessage(Constant.HANDLER_GET_ALL_ACCOUNT_FAIL);
		}

	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			String[] from = new String[] { "bankTypeFullName", "isChoose", "bankTypeLogoUrl" };
			int[] to = new int[] { R.id.tv_bank_name, R.id.iv_is_choose, R.id.iv_icon };

			// Only the success message swaps in the new rows and a new adapter. Every message,
			// success or failure, clears isRefreshing and stops the pull indicator below.
			switch (msg.what) {
			case Constant.HANDLER_GET_ALL_ACCOUNT_SUCCESS:
				accounts.clear();
				accounts.addAll(list);
				accountAdapter = new AccountListAdapter(mContext, accounts, R.layout.account_list_item, from, to);
				accountList.setAdapter(accountAdapter);
				break;
			default:
				break;
			}
			isRefreshing = false;
			accountList.stopRefresh();
		}
	};

	@Override
	public void onRefresh() {
		// The delay runs on the UI thread. The isRefreshing check inside the runnable drops a pull
		// that arrives while a request is pending, and list is cleared only when a new request
		// really starts.
		accountList.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (!isRefreshing) {
					isRefreshing = true;
					list.clear();
					fillData();
				}
			}
		}, 500);

	}

	/**
	 * Load-more is switched off in onCreate, so nothing is done here.
	 */
	@Override
	public void onLoadMore() {

	}
}
