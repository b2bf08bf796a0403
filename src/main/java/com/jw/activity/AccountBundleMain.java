/*
 * Shows the courier's bound withdrawal accounts in a swipe-to-delete list, loads them from the
 * server and lets one be removed. fillData parses the GET response on the callback into the
 * staging list, then posts a message so the Handler copies it into accounts, the list the adapter
 * shows, and switches between the list, the empty view and the reload prompt. A swipe delete
 * reaches onDelete, which stores the index in delID and opens a confirm dialog. Confirming posts
 * the account's bankType, and the Handler removes entry delID from accounts only when the server
 * reports success. Reload and onRestart clear the staging list before calling fillData, since rows
 * are only ever appended to it.
 */
package com.jw.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jw.adapter.AccountBundleAdapter;
import com.jw.net.HttpGetData;
import com.jw.net.HttpPostData;
import com.jw.peisongyuan.R;
import com.jw.util.Constant;
import com.jw.util.LogUtil;
import com.jw.util.Utils;
import com.jw.widget.DelSlideListView;
import com.jw.widget.TAlertDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountBundleMain extends Activity implements DelSlideListView.OnDeleteListioner{
	private ImageView mBack;
	private ImageView mAdd;
	private TextView mTitle;
	/**无账户ll*/
	private LinearLayout mNoAccount;
	
	private DelSlideListView mDelSlideListView;
	private AccountBundleAdapter mMyAdapter;
	
	private long visitTime;
	private String cmdCode;
	private String resultKey;
	
	private Context mContext;
	
	private Dialog mDialog;
	private int total;
	/**
	 * Adapter index of the account chosen for deletion; the dialog text, the request and the
	 * success removal all read it, so it must still point at the same row when the response
	 * arrives.
	 */
	private int delID;
	/** 加载dialog */
	private LinearLayout mLoading;
	private TextView mReload; 
	/**建行提现到账时间*/
	private String constructionBankWithdrawNeedDate = "1";
	/**其他行提现到账时间*/
	private String otherBankWithdrawNeedDate = "2";
	
	/**
	 * Rows the adapter displays; replaced wholesale from list on a successful load and shrunk by
	 * one on a successful delete. Its size also caps the add button at two accounts.
	 */
	private List<Map<String, ?>> accounts = new ArrayList<Map<String, ?>>();
	
	
	/**
	 * Staging list that the response callback appends parsed rows into; only the Handler copies it
	 * into accounts, so it must be cleared before each reload or rows would be duplicated.
	 */
	private List<Map<String, ?>> list = new ArrayList<Map<String, ?>>();
	
	@Override
	protected void onStop() {
		super.onStop();
		// Resets the swipe list's state whenever the screen leaves the foreground.
		mDelSlideListView.reset();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.account_bundle_main);
		XApplication.instance.addActivity(this);
		mContext = this;
		initView();
		
	}
	private void initView() {
		mBack = (ImageView) findViewById(R.id.account_bundle_header)
				.findViewById(R.id.iv_header_left);
		mAdd = (ImageView) findViewById(R.id.account_bundle_header)
				.findViewById(R.id.iv_header_right);
		mTitle = (TextView) findViewById(R.id.account_bundle_header)
				.findViewById(R.id.tv_header_title);
		mTitle.setText(getString(R.string.account_bundle));
		mBack.setImageResource(R.drawable.go_back_select);
		
		mNoAccount = (LinearLayout) findViewById(R.id.ll_no_account);
		
		((View) mBack.getParent()).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		mAdd.setImageResource(R.drawable.add_accounts_actionbar);
		mAdd.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Two accounts is the limit: at two or more a toast is shown instead of opening
				// the add screen.
				if (accounts.size() >= 2) {
					Utils.toastShow(mContext, mContext.getString(R.string.account_not_add));
				}else {
					Intent intent = new Intent(mContext, AccountBundleActivity.class);
					startActivity(intent);
				}
			}
		});
		
		mReload = (TextView) findViewById(R.id.tv_reload);
		mLoading = (LinearLayout) findViewById(R.id.ll_loading);
		
		mDelSlideListView = (DelSlideListView) findViewById(R.id.lv_clerk);
		// The adapter is given the accounts list itself, so changing accounts and calling
		// notifyDataSetChanged is how the list refreshes.
		mMyAdapter = new AccountBundleAdapter(this, accounts);
		mDelSlideListView.setAdapter(mMyAdapter);
		mDelSlideListView.setDeleteListioner(this);
		mMyAdapter.setOnDeleteListioner(this);
		
		mReload.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Shows the spinner again and clears the staging list so the retried load starts
				// from no rows.
				mLoading.setVisibility(View.VISIBLE);
				mReload.setVisibility(View.GONE);
				list.clear();
				fillData();
			}
		});
		
		mDelSlideListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				Intent intent = new Intent();
				// Rows built by fillData are HashMaps holding a Boolean isBank and an Integer
				// statusId, so these casts match that shape.
				HashMap<String, Object> map = (HashMap<String, Object>) accounts.get(position);
				boolean isBank = (Boolean)map.get("isBank");
				
				// Only a status of 4 does anything: a bank account opens the failure screen with
				// the row's fields plus both withdrawal delays, a non-bank account only gets a
				// toast, and any other status ignores the tap.
				int statusId = (Integer)map.get("statusId");
				intent.putExtra("isBank", isBank);
				intent.putExtra("bankType", (String)map.get("bankType"));
				intent.putExtra("bankTypeName", (String)map.get("bankTypeName"));
				intent.putExtra("bankTypeFullName", (String)map.get("bankTypeFullName"));
				intent.putExtra("bankAccount", (String)map.get("bankAccount"));
				intent.putExtra("bankTypeLogoUrl", (String)map.get("bankTypeLogoUrl"));
				intent.putExtra("memo", (String)map.get("memo"));
				intent.putExtra("statusId", statusId);
				intent.putExtra("provinceCity", (String)map.get("provinceCity"));
				intent.putExtra("constructionBankWithdrawNeedDate", constructionBankWithdrawNeedDate);
				intent.putExtra("otherBankWithdrawNeedDate", otherBankWithdrawNeedDate);
				//审核失败
				if ( statusId == 4) {
					if (!isBank) {
						Utils.toastShow(mContext, "系统不再支持支付宝账户绑定，请绑定银行卡");
					}else {
						intent.setClass(mContext, AccountBundleFailActivity.class);
						startActivity(intent);
					}
				}
			}
		});
		fillData();
	}
	
	private void fillData(){
		// When the network check reports no connection, message 0 hides the spinner and shows the
		// reload prompt, and no request is made.
		if (!Utils.showNoNetTips(mContext)) {
			handler.sendEmptyMessage(0);
		}else {
			cmdCode = "123";
			// Seconds since the epoch; cmdCode, visitTime and resultKey are kept in fields so the
			// callback can pass them to parseResponseResult, and deleteAccount writes the same
			// fields.
			visitTime = System.currentTimeMillis() / 1000;
			resultKey = Utils.getResultKey(cmdCode, visitTime, mContext);
			String key = Utils.getKey(cmdCode, visitTime, mContext);
			String requestUrl = Utils.getMainUrl(key, cmdCode, visitTime,
					"/phone/psy/getAllUserAccountJsonPhone.htm", mContext);

				LogUtil.d(requestUrl);
				new HttpGetData().setCallBack(mContext,
						new HttpGetData.CallBack() {

							@Override
							public void handlerData(String result) {
								LogUtil.d("-----RESPONSE------" + result);
								// A null result counts as failure; the Handler only reports it if
								// no accounts are shown yet.
								if (result == null) {
									handler.sendEmptyMessage(Constant.HANDLER_GET_ALL_ACCOUNT_FAIL);
								} else {
									Map<String, String> backMsg = Utils
											.parseResponseResult(mContext,
													result, cmdCode,
													visitTime, resultKey,
													new Utils.NetWorkListener() {

														@Override
														public void needReDo() {
															fillData();
														}
													});
									// BACKFLAG "1" means success and BACKBODY carries the JSON;
									// any other flag is treated as a failed load.
									if (backMsg.get("BACKFLAG")
											.equals("1")) {
										String json = backMsg
												.get("BACKBODY");
										try {
											JSONObject jsonObject = new JSONObject(json);
											// These two values replace the field defaults and are
											// forwarded to the failure screen on item tap.
											constructionBankWithdrawNeedDate = jsonObject.getString("constructionBankWithdrawNeedDate");
											otherBankWithdrawNeedDate = jsonObject.getString("otherBankWithdrawNeedDate");
											JSONArray jsonArray = new JSONArray(jsonObject.getString("allUserAccountList"));
												
												
											for(int i=0;i<jsonArray.length();i++){
												JSONObject opt = (JSONObject) jsonArray.opt(i);
												String bankTypeName = opt.getString("bankTypeName");
												String bankTypeFullName = opt.getString("bankTypeFullName");
												String bankAccount = opt.getString("bankAccount");
												String bankTypeLogoUrl = opt.getString("bankTypeLogoUrl");
												String bankType = opt.getString("bankType");
												String memo = opt.getString("memo");
												 String provinceCity = "" ;
												// isNull is true for a missing key as well as for
												// JSON null, so either case leaves provinceCity as
												// the empty string instead of throwing.
												if(!opt.isNull("openBankProvinceCityName")){
													provinceCity = opt.getString("openBankProvinceCityName");
												}
												
												// isBank arrives as an int: 1 becomes true, anything
												// else false, e.g. 0 gives false.
												int isBank = opt.getInt("isBank");
												int statusId = opt.getInt("statusId");
												
												Map<String, Object> map = new HashMap<String, Object>();
												
												map.put("bankTypeName", bankTypeName);
												map.put("bankTypeFullName", bankTypeFullName);
												map.put("bankAccount", bankAccount);
												map.put("bankTypeLogoUrl", bankTypeLogoUrl);
												map.put("bankType", bankType);
												map.put("memo", memo);
												map.put("provinceCity", provinceCity);
												
												if (isBank == 1) {
													map.put("isBank", true);
												}else {
													map.put("isBank", false);
												}
												map.put("statusId", statusId);
												
												list.add(map);
											}
											// Posted after the loop so accounts is swapped on the
											// main thread in one step; a JSONException on any row
											// sends the fail message instead.
											handler.sendEmptyMessage(Constant.HANDLER_GET_ALL_ACCOUNT_SUCCESS);
											LogUtil.d("------------success--------------");
										} catch (JSONException e) {
											handler.sendEmptyMessage(Constant.HANDLER_GET_ALL_ACCOUNT_FAIL);
											e.printStackTrace();
										}
										
									} else {
										handler.sendEmptyMessage(Constant.HANDLER_GET_ALL_ACCOUNT_FAIL);
									}
								}
							}
						}, requestUrl);
			}
	}
	@Override
	public boolean isCandelete(int position) {
		return true;
	}
	
	/**
	 * Runs on the main thread and is the only place views and accounts change after a response.
	 * Any loading dialog is cancelled first, whichever message arrives, and msg.obj, when set,
	 * replaces the default timeout text.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			String handlerMsg = mContext
					.getString(R.string.request_time_out);
			if (msg.obj != null) {
				handlerMsg = msg.obj.toString();
			}
			if (mDialog != null) {
				mDialog.cancel();
			}
			switch (msg.what) {
			case Constant.HANDLER_SUBMIT_DELETE_SUCCESS:
				Utils.toastShow(mContext, mContext.getString(R.string.delete_success));
				// remove(int) drops the row at index delID, e.g. deleting index 0 of two accounts
				// leaves one row and keeps the list visible.
				accounts.remove(delID);
				mMyAdapter.notifyDataSetChanged();
				if (accounts.size() == 0) {
					mNoAccount.setVisibility(View.VISIBLE);
					mDelSlideListView.setVisibility(View.GONE);
				}else {
					mNoAccount.setVisibility(View.GONE);
					mDelSlideListView.setVisibility(View.VISIBLE);
				}
				
				mDelSlideListView.reset();
				break;
			case Constant.HANDLER_GET_ALL_ACCOUNT_SUCCESS:
				mLoading.setVisibility(View.GONE);
				mReload.setVisibility(View.GONE);
				
				// clear then addAll keeps the same list instance the adapter holds.
				accounts.clear();
				accounts.addAll(list);
				
				mMyAdapter.notifyDataSetChanged();
				if (accounts.size() == 0) {
					mNoAccount.setVisibility(View.VISIBLE);
					mDelSlideListView.setVisibility(View.GONE);
				}else {
					mNoAccount.setVisibility(View.GONE);
					mDelSlideListView.setVisibility(View.VISIBLE);
				}
				
				
				break;
			case 0:
				mLoading.setVisibility(View.GONE);
				mReload.setVisibility(View.VISIBLE);
				break;
			case Constant.HANDLER_GET_ALL_ACCOUNT_FAIL:
				// A failure only surfaces when nothing is shown yet; with rows on screen the old
				// data stays and no toast appears.
				if (accounts.size() == 0) {
					Utils.toastShow(mContext, handlerMsg);
					mLoading.setVisibility(View.GONE);
					mReload.setVisibility(View.VISIBLE);
				}
				break;
			case Constant.HANDLER_SUBMIT_DELETE_FAIL:
				// Shows the server's BACKMESSAGE when the failure message carried one.
				Utils.toastShow(mContext, handlerMsg);
				mLoading.setVisibility(View.GONE);
				mReload.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
	};
	
	public void showDeleteDialog(){
		 // Read before the dialog opens, so delID must already be a valid index into accounts.
		 final String accountName = (String) accounts.get(delID).get("bankTypeName");

			final TAlertDialog dlg = new TAlertDialog(mContext,
					R.layout.alert_dialog_confirm_send_verifycode, false, false);
			dlg.setListener(new TAlertDialog.HandleViewEvent() {

				@Override
				public void handleView(final View view) {
					((TextView) view.findViewById(R.id.tv_dialog_title)).setText(mContext.getString(R.string.delete)+accountName+"账户");
					// The title is filled in and then hidden, so only the tv_number text asks for
					// confirmation.
					view.findViewById(R.id.tv_dialog_title).setVisibility(View.GONE);
					view.findViewById(R.id.line1).setVisibility(View.GONE);
					((TextView) view.findViewById(R.id.tv_number)).setText(mContext.getString(R.string.sure_delete_1)+(accountName.contains("银行")?"银行":"支付宝")+mContext.getString(R.string.sure_delete_2));
					
					((Button) view.findViewById(R.id.bt_confirm)).setText(mContext.getString(R.string.cancel));
					((Button) view.findViewById(R.id.bt_cancle)).setText("删除");
					// The buttons are relabelled: bt_confirm now only closes the dialog and
					// bt_cancle performs the delete before closing it.
					view.findViewById(R.id.bt_confirm).setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dlg.cancel();
						}
					});
					
					view.findViewById(R.id.bt_cancle).setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							deleteAccount();
							dlg.cancel();
						}
					});

				}

			});
			dlg.show();
	 }

	@Override
	public void onDelete(int ID) {
		// Called from both the swipe list and the adapter; stores the index, then asks for
		// confirmation.
		delID = ID;
		showDeleteDialog();
	}
	
	private void deleteAccount(){
		// Unlike fillData, no request and no message is sent when the network check fails.
		if (Utils.showNoNetTips(mContext)) {
			 // The account is identified to the server only by its bankType.
			 String bankType = (String) accounts.get(delID).get("bankType");
			
			 mDialog = Utils.createLoadingDialog(mContext,
						mContext.getString(R.string.wait), R.drawable.refresh,
						false);
			 mDialog.show();
			 
			cmdCode = "123";
			visitTime = System.currentTimeMillis() / 1000;
			resultKey = Utils.getResultKey(cmdCode, visitTime, mContext);
			String key = Utils.getKey(cmdCode, visitTime, mContext);
			String requestUrl = Utils.getMainUrl(key, cmdCode, visitTime,
					"/phone/psy/deleteUserAccountJsonPhone.htm", mContext);
			
			
					LogUtil.d(requestUrl);
					// Local POST parameter list, separate from the staging field of the same name.
					List<NameValuePair> list = new ArrayList<NameValuePair>();
					list.add(new BasicNameValuePair("bankType", bankType));
					new HttpPostData().setCallBack(
							mContext,
							new HttpPostData.CallBack() {

								@Override
								public void handlerData(String result) {
									LogUtil.d("——RESPONSE——" + result);
									if (result == null) {
										handler.sendEmptyMessage(Constant.HANDLER_SUBMIT_DELETE_FAIL);
									} else {
										Map<String, String> backMsg = Utils
												.parseResponseResult(
														mContext, result,
														cmdCode,
														visitTime, resultKey,
														new Utils.NetWorkListener() {

															@Override
															public void needReDo() {
																// Repeats the whole delete, including a new loading
																// dialog.
																deleteAccount();
															}
														});
										if (backMsg.get("BACKFLAG").equals(
												"1")) {
											handler.sendEmptyMessage(Constant.HANDLER_SUBMIT_DELETE_SUCCESS);
											LogUtil.d("------------success--------------");
										} else {
											// Puts BACKMESSAGE in obj so the Handler toasts the
											// server's own text.
											Message message = handler.obtainMessage();
											message.what = Constant.HANDLER_SUBMIT_DELETE_FAIL;
											message.obj = backMsg.get("BACKMESSAGE");
											handler.sendMessage(message);
										}
									}
									
								}
							}, requestUrl, list);
		}
	}
	/**
	 * No action is taken for this listener callback.
	 */
	@Override
	public void onBack() {
		
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// Returning to this screen, for example from the add-account screen, clears the staging
		// list and reloads.
		list.clear();
		fillData();
	}
	
}
