/*
 * Shows the courier's account balance and links to the cash-out, today-income and all-income
 * screens. Each onResume shows the progress bar and calls getAccountBalance. That method sends a
 * signed request, stores the accountBalance string and posts Constant.HANDLER_GET_ACCOUNT_BALANCE
 * to the handler, which hides the bar and prints the formatted amount. getTodayWaybillIncome
 * follows the same request pattern against a total-amount endpoint and stores money in
 * todayIncome. Both requests share cmdCode, visitTime and resultKey, which are overwritten by
 * whichever request starts last.
 */
package com.jw.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jw.net.HttpGetData;
import com.jw.peisongyuan.R;
import com.jw.util.Constant;
import com.jw.util.LogUtil;
import com.jw.util.Utils;

import java.math.BigDecimal;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountBalanceActivity extends Activity {
	private String cmdCode;
	private long visitTime;
	private String resultKey;
	private Context mContext;
	private ImageView mBack;
	private TextView mTitle;
	private TextView mAccountBalance;
	private RelativeLayout mCashOut;
	private RelativeLayout mTodayIncome;
	private RelativeLayout mAllIncome;
	private ProgressBar mLoading;
	private String accountBalance;
	/**
	 * Holds "0.00" until a today-income response replaces it with the money value.
	 */
	private String todayIncome = "0.00";
	
	/**
	 * 重写handler类处理消息
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Runs on the thread that created the activity. For example, "12345" becomes 123.45
			// and is shown as "123.45" followed by the yuan string, while "5" gives "0.05". A
			// non-numeric value throws NumberFormatException in parseDouble.
			case Constant.HANDLER_GET_ACCOUNT_BALANCE:
				mLoading.setVisibility(View.INVISIBLE);
				// 余额以分为单位，转换为元并保留两位小数
				mAccountBalance.setText(new BigDecimal(Double.parseDouble(accountBalance)/100.0).setScale(2, BigDecimal.ROUND_HALF_UP).toString() + getString(R.string.yuan));
				break;
				
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.account_balance);
		XApplication.instance.addActivity(this);
		mContext = this;
		
		//header
		mBack = (ImageView) findViewById(R.id.account_balance_header).findViewById(R.id.iv_header_left);
		mTitle = (TextView) findViewById(R.id.account_balance_header).findViewById(R.id.tv_header_title);
		mAccountBalance = (TextView) findViewById(R.id.tv_account_balance);
		mCashOut = (RelativeLayout) findViewById(R.id.rl_cash_out);
		mTodayIncome = (RelativeLayout) findViewById(R.id.rl_today_income);
		mAllIncome = (RelativeLayout) findViewById(R.id.rl_all_income);
		//loading page
		mLoading = (ProgressBar) findViewById(R.id.pb_loading);
		mBack.setImageResource(R.drawable.go_back_select);
		mTitle.setText(getString(R.string.account_balance));
		
		((View)mBack.getParent()).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		mCashOut.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each of these entries acts only when Utils.showNoNetTips returns true.
				if(Utils.showNoNetTips(mContext)){
					// Status 2 or 4, status 5 and status 6 each block cash-out with their own
					// message; any other status opens CashOutActivity.
					if(Constant.STATUS_ID==2||Constant.STATUS_ID==4){
						Utils.toastShow(mContext, mContext.getString(R.string.can_not_cash_out));
					}else if(Constant.STATUS_ID==5){
						Utils.toastShow(mContext, mContext.getString(R.string.can_not_cash_out_1));
					}else if(Constant.STATUS_ID==6){
						Utils.toastShow(mContext, mContext.getString(R.string.can_not_cash_out_2));
					}else{
						Intent it = new Intent(AccountBalanceActivity.this, CashOutActivity.class);
						startActivity(it);
					}
				}
			}
		});
		
		mTodayIncome.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(Utils.showNoNetTips(mContext)){
					Intent it = new Intent(AccountBalanceActivity.this,TodayIncomeActivity.class);
					startActivity(it);
				}
			}
		});
		
		mAllIncome.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(Utils.showNoNetTips(mContext)){
					Intent it = new Intent(AccountBalanceActivity.this,AllIncomeActivity.class);
					startActivity(it);
				}
			}
		});
	}

	private void getAccountBalance() {
		if(Utils.showNoNetTips(mContext)){
			cmdCode = "123";
			// Time is in whole seconds. The same cmdCode, visitTime and resultKey are read back
			// inside the callback, which is why they live in fields.
			visitTime = (System.currentTimeMillis() / 1000);
			resultKey = Utils.getResultKey(cmdCode, visitTime, mContext);
			String md5key = Utils.getKey(cmdCode, visitTime, mContext);
			String inputData = Utils.getMainUrl(md5key, cmdCode, visitTime, "/phone/psy/accountBalanceJsonPhone.htm", mContext);
			LogUtil.d(inputData);
			HttpGetData httpGetData = new HttpGetData();
			
			httpGetData.setCallBack(mContext, new HttpGetData.CallBack() {
				
				@Override
				public void handlerData(String result) {
					LogUtil.d("-----RESPONSE------" + result);
					// needReDo reruns the whole request with a new time and new keys.
					Map<String, String> backMsg = Utils.parseResponseResult(mContext, result, cmdCode, visitTime, resultKey, new Utils.NetWorkListener() {
						public void needReDo() {
							getAccountBalance();
						}
					});
					
					// Only BACKFLAG "1" posts a message; any other result leaves the progress bar
					// visible and the previous text in place.
					if (backMsg.get("BACKFLAG").equals("1")) {
						//1 请求数据成功
						String BACKBODY = backMsg.get("BACKBODY");
					try {
						JSONObject json = new JSONObject(BACKBODY);
						accountBalance = json.getString("accountBalance");
						// A JSONException, such as a missing accountBalance key, skips this
						// message, so the bar stays shown.
						handler.sendEmptyMessage(Constant.HANDLER_GET_ACCOUNT_BALANCE);
					} catch (JSONException e) {
						e.printStackTrace();
					}
						LogUtil.d("------------success--------------");
					} 
				}
			}, inputData);
		}
	}
	
	private void getTodayWaybillIncome() {
	 if(Utils.showNoNetTips(mContext)){
	  cmdCode = "123";
	  visitTime = (System.currentTimeMillis() / 1000);
	  resultKey = Utils.getResultKey(cmdCode, visitTime, mContext);
	  String md5 = Utils.getKey(cmdCode, visitTime, mContext);
	  // Built the same way as the balance request, with its own endpoint and type=2 appended as
	  // given.
	  String netData = Utils.getMainUrl(md5, cmdCode, visitTime,
	    "/phone/psy/totalAmountJsonPhone.htm", mContext);
	  netData = netData + "&type=2";
	  LogUtil.d(netData);
	  HttpGetData httpGetData = new HttpGetData();
	  httpGetData.setCallBack(mContext, new HttpGetData.CallBack() {
	   
	   @Override
	   public void handlerData(String result) {
	    LogUtil.d("-----RESPONSE------" + result);
	    Map<String, String> backMsg = Utils.parseResponseResult(
	      mContext, result, cmdCode, visitTime, resultKey,
	      new Utils.NetWorkListener() {
	       public void needReDo() {
	        getTodayWaybillIncome();
	       }
	      }); 
	    if (backMsg.get("BACKFLAG").equals("1")) {
	     LogUtil.d("------------success--------------");
	     JSONObject jBody;
	     try {
	      jBody = new JSONObject(backMsg.get("BACKBODY"));
	      // A parsed JSONObject prints as at least "{}", so this check passes for every parsed
	      // body; a missing money key still throws.
	      if (!TextUtils.isEmpty(jBody.toString())) {
	    	todayIncome = jBody.getString("money");
	       handler.sendEmptyMessage(Constant.HANDLER_GET_TODAY_INCOME_SUCCESS);
	      } 
	     } catch (JSONException e) {
	      e.printStackTrace();
	     } 
	    } else {
	     // 根据返回参数情况,决定如何处理
	     if (!TextUtils.isEmpty(backMsg.get("BACKMESSAGE"))) {
		      Utils.println(backMsg.get("BACKMESSAGE"));
		     }
		     	handler.sendEmptyMessage(Constant.HANDLER_GET_TODAY_INCOME_FAILURE);
	    } 
	   }
	  }, netData);
	 }
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The bar is shown on every resume, including a return from cash-out, and hidden only once
		// a balance arrives.
		mLoading.setVisibility(View.VISIBLE);
		getAccountBalance();
	}

}
