/*
 * Lists the accounts held in Constant.accountList and returns the one the user picks. A tap puts
 * the zero-based account position in the "index" extra, sets result code 20 and finishes. The
 * header back button finishes without setting a result. fillData binds the list through
 * BundledAccountAdapter, and onRefresh can rebuild it after a 2-second delay.
 */
package com.jw.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.jw.adapter.BundledAccountAdapter;
import com.jw.peisongyuan.R;
import com.jw.util.Constant;
import com.jw.widget.XListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BundledAccountList extends Activity implements XListView.IXListViewListener {
	/**
	 * After fillData this refers to Constant.accountList itself, not to the list built in the
	 * constructor.
	 */
	private List<Map<String, ?>> accounts;
	private List<Map<String, ?>> list;
	private XListView accountList;
	private BundledAccountAdapter accountAdapter;
	private Context mContext;
	private ImageView mBack;

	private TextView mTitle;
	private boolean isRefreshing;

	public BundledAccountList() {
		accounts = new ArrayList<Map<String, ?>>();
		list = new ArrayList<Map<String, ?>>();
		isRefreshing = false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_list);
		XApplication.instance.addActivity(BundledAccountList.this);
		mContext = this;

		accountList = (XListView) findViewById(R.id.lv);
		accountList.setPullRefreshEnable(false);
		accountList.setPullLoadEnable(false); // 关闭上拉加载
		accountList.setXListViewListener(this);

		mBack = (ImageView) findViewById(R.id.account_list_header)
				.findViewById(R.id.iv_header_left);
		mTitle = (TextView) findViewById(R.id.account_list_header)
				.findViewById(R.id.tv_header_title);

		fillData();

		mTitle.setText(getString(R.string.choose_account_title1));
		mBack.setImageResource(R.drawable.go_back_select);
		((View) mBack.getParent()).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				BundledAccountList.this.finish();
			}
		});
		accountList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent();
				// XListView counts its header as position 0, so tapping the first account
				// (position 1) returns index 0.
				intent.putExtra("index", position - 1); // 因为添加了列表头信息
				setResult(20, intent);
				finish();
			}
		});
	}

	private void fillData() {
		accounts = Constant.accountList;
		// Keys are matched to view ids by position: bankTypeFullName goes to tv_account_name,
		// isChoose to iv_is_choose, bankTypeLogoUrl to iv_icon, bankAccount to tv_account_hint and
		// isBank to view.
		String[] from = { "bankTypeFullName", "isChoose", "bankTypeLogoUrl","bankAccount","isBank" };
		accountAdapter = new BundledAccountAdapter(mContext, accounts,
				R.layout.bundled_account_item, from, new int[] {
						R.id.tv_account_name, R.id.iv_is_choose, R.id.iv_icon,R.id.tv_account_hint,R.id.view });
		accountList.setAdapter(accountAdapter);
	}

	@Override
	public void onRefresh() {
		accountList.postDelayed(new Runnable() {
			@Override
			public void run() {
				// isRefreshing is set here and never cleared, so the list is rebuilt at most once
				// per activity.
				if (!isRefreshing) {
					isRefreshing = true;
					list.clear();
					fillData();
				}
			}
		}, 2000);
	}

	@Override
	public void onLoadMore() {

	}
}
