/*
 * Lists the nearby stages the server returns for the current coordinates, and opens
 * StageMapActivity for the one tapped. A pull-to-refresh calls onRefresh, which waits a second and
 * then runs getStageList. That method builds a signed request, parses the reply in its callback,
 * and reports to the handler with code 0 (rows parsed into lists), 1 (any failure) or 2 (an empty
 * array). The handler updates the adapter and the list widget, clears isRefreshing, and shows the
 * no-data text whenever the adapter holds no rows. Loading more is switched off, so only a refresh
 * fetches data.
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
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.jw.adapter.StageAdapter;
import com.jw.bean.StageList;
import com.jw.net.HttpGetData;
import com.jw.peisongyuan.R;
import com.jw.util.Constant;
import com.jw.util.Utils;
import com.jw.util.Utils.NetWorkListener;
import com.jw.widget.XListView;
import com.jw.widget.XListView.IXListViewListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostActivity extends Activity implements IXListViewListener {
	private XListView xListView;
	private StageAdapter adapter;
	private ArrayList<StageList> lists;
	private Context ctx;
	private String TAG;
	/**
	 * Set by onRefresh and cleared by every handler case. Refreshes arriving while one is pending
	 * are therefore dropped, and case 0 knows to clear the old rows first.
	 */
	private boolean isRefreshing = false;
	private TextView tvNoData;
	private int total;
	/**
	 * Messages sent from the network callback are handled on the thread that created this Handler,
	 * where views may be touched.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0: // 成功逻辑
				if (isRefreshing) {
					adapter.clear();
				}
				adapter.refresh(lists);
				xListView.stopLoadMore();
				xListView.stopRefresh();
				isRefreshing = false;
				break;

			// A failure keeps whatever rows are already shown, and the timeout toast appears only
			// while a connection exists.
			case 1: // 失败逻辑
				xListView.stopRefresh();
				isRefreshing = false;
				if (Utils.isConnect(ctx)) {
					Utils.toastShow(ctx, ctx.getString(R.string.request_time_out));
				}
				
				break;

			// The server answered with no stages, so the rows are cleared and the no-data text
			// switches to the no-post message.
			case 2: // 没有网点逻辑
				adapter.clear();
				tvNoData.setText(ctx.getString(R.string.list_no_post));
				xListView.stopRefresh();
				isRefreshing = false;
				break;
			}// 列表为空时显示无数据提示
			if (adapter.getList().size() == 0) {
				tvNoData.setVisibility(View.VISIBLE);
			} else {
				tvNoData.setVisibility(View.GONE);
			}
		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ctx = this;
		TAG = PostActivity.class.getSimpleName() + "---";
		setContentView(R.layout.stage_activity);
		TextView title = ((TextView) findViewById(R.id.stage_title).findViewById(R.id.tv_header_title));
		title.setText(ctx.getString(R.string.bottom_post));
		
		ImageView back = (ImageView) findViewById(R.id.stage_title).findViewById(R.id.iv_header_left);
		back.setImageResource(R.drawable.go_back_select);
		((View)back.getParent()).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				PostActivity.this.setResult(RESULT_OK);
				PostActivity.this.finish();
			}
		});
		xListView = ((XListView) findViewById(R.id.stage_listview).findViewById(R.id.xListView));
		tvNoData = (TextView) findViewById(R.id.tv_no_data);
		xListView.setPullRefreshEnable(true);
		xListView.setPullLoadEnable(false);
		xListView.setXListViewListener(this);
		adapter = new StageAdapter(ctx);
		xListView.setAdapter(adapter);
		// When offline, the no-data text is shown at once. Otherwise autoRefresh is posted 10 ms
		// later, so it runs after onCreate has returned.
		if (!Utils.isConnect(ctx)) {
			tvNoData.setVisibility(View.VISIBLE);
		} else {
			xListView.postDelayed(new Runnable() {

				@Override
				public void run() {
					xListView.autoRefresh();
				}
			}, 10);
		}

		// 网络出现问题时，提示文字的点击事件
		tvNoData.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reacts only when the text reads load_again, so tapping the no-post message does
				// nothing.
				if (tvNoData.getText().equals(ctx.getString(R.string.load_again))) {
					xListView.autoRefresh();
					tvNoData.setVisibility(TextView.GONE);
				}
			}
		});

		// item 点击事件逻辑
		xListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Bundle bundle = new Bundle();
				// 减去列表头部视图的数量
				int pos = position - xListView.getHeaderViewsCount();
				// Indexes lists, the list last handed to the adapter, so pos has to be adjusted
				// for header rows first.
				bundle.putSerializable("STAGE", (Serializable) lists.get(pos));
				 startActivity(new Intent(ctx, StageMapActivity.class).putExtras(bundle));
			}
		});
	}

	@Override
	public void onRefresh() {
		if (!isRefreshing) {
			isRefreshing = true;
			// The fetch starts one second after the pull.
			xListView.postDelayed(new Runnable() {

				@Override
				public void run() {
					getStageList();
				}
			}, 1000);
		}
	}

	@Override
	public void onLoadMore() {
		// Pull-to-load is disabled in onCreate; this only resets the footer if it is ever
		// triggered.
		xListView.stopLoadMore();
	}

	/**
	 * 获取网点列表
	 */
	private void getStageList() {
		// When offline, failure is reported at once and no request is sent.
		if (!Utils.showNoNetTips(ctx)) {
			handler.sendEmptyMessage(1);
			return;
		}
		// Seconds since the epoch. The same visitTime and code "123" feed the key, the result key
		// and the reply check, so all three must use this one value.
		long visitTime = System.currentTimeMillis() / 1000;
		String resultKey = Utils.getResultKey("123", visitTime, ctx);
		String key = Utils.getKey("123", visitTime, ctx);
		// The current coordinates from Constant are appended to the signed URL.
		String url = Utils.getMainUrl(key, "123", visitTime, "/phone/psy/needCourierStageListJsonPhone.htm", ctx)
				+ "&longitude=" + Constant.lon
				+ "&latitude=" + Constant.lat;
		Utils.println(TAG + url);
		new HttpGetData().setCallBack(ctx, new HttpGetData.CallBack() {
			@Override
			public void handlerData(String result) {
				Utils.println(TAG + "——RESPONSE——" + result);
				// A null result means there was no reply, and it is reported as a failure.
				if (result == null) {
					handler.sendEmptyMessage(1);
					return;
				} else {
					Map<String, String> backMsg = Utils.parseResponseResult(
							ctx, result, "123", visitTime, resultKey,
							new NetWorkListener() {
								
								@Override
								public void needReDo() {
									// parseResponseResult can ask for the whole request to be
									// repeated; that rebuilds the URL with a fresh visitTime.
									getStageList();	
								}
							});
					// BACKFLAG "1" marks success. Any other flag logs BACKMESSAGE when present and
					// reports a failure.
					if (backMsg.get("BACKFLAG").equals("1")) {
						Utils.println(TAG + "------------success--------------");
						try {
							JSONObject jBody = new JSONObject(backMsg.get("BACKBODY"));
							// nearestStages is read as a string and parsed again as an array; a
							// reply holding two objects yields two StageList rows, one per index.
							JSONArray ja = new JSONArray(jBody.getString("nearestStages"));
							if (!TextUtils.isEmpty(ja.toString())) {
								if (ja.length() > 0) {
									ArrayList<StageList> parsed = new ArrayList<StageList>();
									for (int i = 0; i < ja.length(); i++) {
										StageList sl = new StageList();
										sl.setStageAddress(ja.getJSONObject(i).getString("address"));
										sl.setStageDistance(ja.getJSONObject(i).getString("distance"));
										sl.setStageId(ja.getJSONObject(i).getString("stageId"));
										sl.setStageLat(ja.getJSONObject(i).getString("latitude"));
										sl.setStageLon(ja.getJSONObject(i).getString("longitude"));
										sl.setStageName(ja.getJSONObject(i).getString("stageName"));
										parsed.add(sl);
									}
									// The rows are built in a local list and assigned in one step
									// before message 0, so the handler never sees a partly filled
									// lists.
									lists = parsed;
									handler.sendEmptyMessage(0);
								} else {
									// An empty array is not a failure: code 2 clears the list and
									// shows the no-post text.
									handler.sendEmptyMessage(2);
								}
							} else {
								handler.sendEmptyMessage(1);
							}
						} catch (JSONException e) {
							// A missing key or malformed JSON in any element stops the whole
							// parse, and it is reported as a failure.
							handler.sendEmptyMessage(1);
							e.printStackTrace();
						}
					} else {
						if(!TextUtils.isEmpty(backMsg.get("BACKMESSAGE"))){
							Utils.println(backMsg.get("BACKMESSAGE"));
						}
						handler.sendEmptyMessage(1);
					}
				}
			}
		}, url);
	}
}
