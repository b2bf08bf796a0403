/*
 * Shows the details of a payout account whose binding failed. All values come from the launching
 * intent's extras, and the failure reason comes from memo. The re-bind button forwards the same
 * values to AccountBundleActivity. The static isSubmit flag makes the screen close itself when it
 * restarts after the flag has been set.
 */
package com.jw.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jw.peisongyuan.R;
import com.jw.util.Constant;

public class AccountBundleFailActivity extends Activity {
	private Context mContext;
	private ImageView mBack;
	private TextView mTitle;
	private TextView mName;
	private TextView mAccount;
	private TextView mAccountType;
	private TextView mReason;
	/**
	 * Overwritten in getBundledAccount by the bankType extra.
	 */
	private String accountType = "alipay";
	private String accountTypeName;
	private String accountTypeFullName;
	private String bundledAccount;
	private boolean isBank;
	/**
	 * Static, so one value is shared by every instance; onRestart reads it and clears it.
	 */
	static boolean isSubmit = false;
	private Button mRebundle;
	private TextView tvCity;
	private TextView tvHint;
	private TextView tvYHK;
	private TextView tvKH;
	/**
	 * The defaults "1" and "2" hold only until getBundledAccount replaces them with the intent
	 * extras.
	 */
	private String constructionBankWithdrawNeedDate = "1";
	private String otherBankWithdrawNeedDate = "2";
	
	private String cmdCode;
	private long visitTime;
	private String resultKey;
	
	private String city="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.account_bundle_fail);
		XApplication.instance.addActivity(this);
		mContext = this;
		initView();
	}

	private void initView() {
		mBack = (ImageView) findViewById(R.id.account_bundle_header).findViewById(R.id.iv_header_left);
		mTitle = (TextView) findViewById(R.id.account_bundle_header).findViewById(R.id.tv_header_title);
		mName = (TextView) findViewById(R.id.tv_name);
		mAccount = (TextView) findViewById(R.id.tv_account);
		mAccountType = (TextView) findViewById(R.id.tv_account_tip);
		mReason = (TextView) findViewById(R.id.tv_fail_reason);
		tvHint = (TextView) findViewById(R.id.tvHint);
		tvCity = (TextView) findViewById(R.id.tv_city_province);
		tvYHK = (TextView) findViewById(R.id.tv_yinhangka_tip);
		tvKH = (TextView) findViewById(R.id.tv_kahao_tip);
		mRebundle = (Button) findViewById(R.id.bt_reverify);
		mTitle.setText(getString(R.string.account_detail));
		
		mBack.setImageResource(R.drawable.go_back_select);
		((View)mBack.getParent()).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		mRebundle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 修改绑定
				Intent it = new Intent(mContext, AccountBundleActivity.class);
				// Sends back out the values read from this screen's intent, so the binding screen
				// receives the same account data this one was opened with.
				it.putExtra("isBank", isBank);
				it.putExtra("bankType", accountType);
				it.putExtra("bankTypeName", accountTypeName);
				it.putExtra("bankTypeFullName", accountTypeFullName);
				it.putExtra("bankAccount", bundledAccount);
				it.putExtra("constructionBankWithdrawNeedDate", constructionBankWithdrawNeedDate);
				it.putExtra("otherBankWithdrawNeedDate", otherBankWithdrawNeedDate);
				startActivity(it);
			}
		});
		
		getBundledAccount();
	}
	
	private void getBundledAccount() {
		Intent it = getIntent();
		// A missing isBank extra counts as a bank account. getStringExtra returns null for any
		// missing string key, including the two working-day counts, which replaces their defaults.
		isBank = it.getBooleanExtra("isBank", true);
		bundledAccount = it.getStringExtra("bankAccount");
		accountType = it.getStringExtra("bankType");
		accountTypeName = it.getStringExtra("bankTypeName");
		accountTypeFullName = it.getStringExtra("bankTypeFullName");
		city = it.getStringExtra("provinceCity");
		
		mName.setText(Constant.COURIER_NAME);
		
		mAccount.setText(bundledAccount);
		
		mAccountType.setText(accountTypeFullName);
		
		mReason.setText(it.getStringExtra("memo"));
		
		otherBankWithdrawNeedDate = it.getStringExtra("otherBankWithdrawNeedDate");
		
		constructionBankWithdrawNeedDate = it.getStringExtra("constructionBankWithdrawNeedDate");
		
		tvCity.setText(city);
		// With extras "1" and "2", the hint shows 1 working day for the bank it names and 2 for
		// other banks.
		tvHint.setText("提示：使用中国建设银行卡，"+constructionBankWithdrawNeedDate+"个工作日极速到账，其他银行"+otherBankWithdrawNeedDate+"个工作日到账。");
	}

	@Override
	protected void onRestart() {
		// When the flag is set, returning to this screen closes it. Clearing the flag keeps later
		// restarts from closing another instance.
		if(isSubmit){
			finish();
			isSubmit = false;
		}
		super.onRestart();
	}

}
