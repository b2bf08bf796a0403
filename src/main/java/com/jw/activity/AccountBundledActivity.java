/*
 * Fetches the withdrawal account bound for the alipay account type and shows it with the courier's
 * name. getBundledAccount sends a GET with cashOutAccountType appended, the callback parses
 * cashOutAccount and statusId into fields, and a Handler message then fills the views on the main
 * thread. A hint layout appears only on the first successful load for the logged-in phone, tracked
 * in preferences obtained through that phone number.
 */
package com.jw.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jw.net.HttpGetData;
import com.jw.peisongyuan.R;
import com.jw.util.Constant;
import com.jw.util.LogUtil;
import com.jw.util.SpUtil;
import com.jw.util.Utils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**已经绑定账号*/
public class AccountBundledActivity extends Activity{
	private ImageView mBack;
	private TextView mTitle;
	
	private TextView mName;
	private TextView mAccount;
	
	private String cmdCode;
	private String resultKey;
	private long visitTime;
	
	private Context mContext;
	/**提现账号的类别*/
	private String accountType = "alipay";
	private String bundledAccount;
	private LinearLayout mLlHint;
	/**账号状态*/
	private String accountStatus;
	
	
	private SharedPreferences sp;
	private SharedPreferences sp1;
	private String phone;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.account_bundled);
		XApplication.instance.addActivity(this);
		mContext = this;
		initView();
		
	}
	private void initView() {
		mBack = (ImageView) findViewById(R.id.account_bundle_header)
				.findViewById(R.id.iv_header_left);
		mTitle = (TextView) findViewById(R.id.account_bundle_header)
				.findViewById(R.id.tv_header_title);
		mName = (TextView) findViewById(R.id.tv_name);
		mAccount  =(TextView) findViewById(R.id.tv_account);
		mLlHint = (LinearLayout) findViewById(R.id.ll_authentic);
		
		mTitle.setText(getString(R.string.bundle_alipay));
		mBack.setImageResource(R.drawable.go_back_select);
		
		((View) mBack.getParent()).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Mode 0 is private; the stored phone number is passed to SpUtil to get the preferences
		// that hold the first-time flag.
		sp1 = getSharedPreferences("zxdpsydata", 0);
		phone = sp1.getString("PHONE_NUMBER", "");
		sp = SpUtil.getSharePerference(phone, mContext);
		
		getBundledAccount();
	}
	
	private void getBundledAccount(){
		// With no network nothing is requested and the views stay empty.
		if (Utils.showNoNetTips(mContext)) {
			cmdCode = "123";
			visitTime = System.currentTimeMillis() / 1000;
			resultKey = Utils.getResultKey(cmdCode, visitTime, mContext);
			String key = Utils.getKey(cmdCode, visitTime, mContext);
			String requestUrl = Utils.getMainUrl(key, cmdCode, visitTime,
					"/phone/psy/getAccountJsonPhone.htm", mContext);
			requestUrl += "&cashOutAccountType="+accountType;

			LogUtil.d(requestUrl);
			new HttpGetData().setCallBack(mContext,
					new HttpGetData.CallBack() {

						@Override
						public void handlerData(String result) {
							LogUtil.d("-----RESPONSE------" + result);
							// Only BACKFLAG "1" with parseable JSON leads to the display message;
							// any other outcome leaves the screen unchanged.
							Map<String, String> backMsg = Utils
									.parseResponseResult(mContext,
											result, cmdCode, visitTime,
											resultKey);
							if (backMsg.get("BACKFLAG").equals("1")) {
								String json = backMsg.get("BACKBODY");
								try {
									JSONObject jsonObject = new JSONObject(json);
									bundledAccount = jsonObject.getString("cashOutAccount");
									accountStatus = jsonObject.getString("statusId");
									
									handler.sendEmptyMessage(Constant.HANDLER_GET_BUNDLED_ACCOUNT);
								} catch (JSONException e) {
									e.printStackTrace();
								}
								
								
								LogUtil.d("------------success--------------");

							}
						}
					}, requestUrl);
			}
	}
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case Constant.HANDLER_GET_BUNDLED_ACCOUNT:
				// The flag defaults to true, so the hint shows on the first load for this phone
				// and the flag is written false; on the next visit the flag is false and the hint
				// stays hidden.
				boolean flag = SpUtil.getBooleanSharedPerference(sp,"isFirstPassAccount", true);
				if (flag) {
					mLlHint.setVisibility(View.VISIBLE);
					SpUtil.setBooleanSharedPerference(sp,"isFirstPassAccount", false);
				}else {
					mLlHint.setVisibility(View.GONE);
				}
				
				// The name comes from Constant.COURIER_NAME, not from the response.
				mName.setText(Constant.COURIER_NAME);
				mAccount.setText(bundledAccount);
				break;

			default:
				break;
			}
			
		}
	};
}
