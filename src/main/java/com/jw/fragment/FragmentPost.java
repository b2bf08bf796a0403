/*
 * Shows a pull-to-refresh list of stages near the courier's stored position, and opens a map
 * screen for a tapped stage. Pulling the list, showing the fragment again or tapping the "load
 * again" text runs onRefresh, which sets isRefreshing and calls getStageList one second later.
 * getStageList builds a signed request URL, parses the reply in its callback into lists and sends
 * a code to handler. The handler applies the result to the adapter and list view, clears
 * isRefreshing and shows the empty-state text whenever the adapter has no rows.
 */
package com.jw.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.jw.activity.StageMapActivity;
import com.jw.adapter.StageAdapter;
import com.jw.bean.StageList;
import com.jw.net.HttpGetData;
import com.jw.peisongyuan.R;
import com.jw.util.Constant;
import com.jw.util.Utils;
import com.jw.widget.XListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentPost extends Fragment implements XListView.IXListViewListener {

	private XListView xListView;
	private TextView tvNoData;
	private StageAdapter adapter;
	private Context ctx;
	/**
	 * Set when a refresh is scheduled and cleared by every handler branch; onRefresh and
	 * onHiddenChanged do nothing while it is true, and case 0 uses it to decide whether to clear
	 * old rows first.
	 */
	private boolean isRefreshing = false;
	/**
	 * Replaced as a whole by each successfully parsed reply; item taps index into it, so it has to
	 * match the rows the adapter shows.
	 */
	private ArrayList<StageList> lists;//nearestStages
	private String TAG;
	private int total;
	/**
	 * Codes: 0 means new rows are in lists, 1 means a network, server or parse failure, 2 means
	 * the server sent an empty stage array. The HTTP callback only sends these codes, so every
	 * view change happens here on the thread this Handler was created on.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:// 刷新
				if (isRefreshing) {
					// Clearing only during a refresh makes the new rows replace the old ones
					// instead of being appended after them.
					adapter.clear();//清了再进元素
				}
				adapter.refresh(lists);
				xListView.stopLoadMore();
				xListView.stopRefresh();
				isRefreshing = false;
				break;
			case 1:// 没网/错误
				xListView.stopRefresh();
				isRefreshing = false;
				// The timeout toast appears only when a connection exists, so being offline is not
				// reported as a timeout. ctx, kept from onCreate, still serves once the fragment
				// is detached.
				if (Utils.isConnect(ctx)) {
				Utils.toastShow(ctx, ctx.getString(R.string.request_time_out));
				}
				break;
			case 2:// 没有揽件
				// The adapter is emptied and the empty-state text becomes the no-post message,
				// which the size check below then shows.
				adapter.clear();
				tvNoData.setText(ctx.getString(R.string.list_no_post));
				xListView.stopRefresh();
				isRefreshing = false;
				break;
			}
			// Runs after every case, so tvNoData follows the adapter size whichever message
			// arrived.
			if (adapter.getList().size() == 0) {
				tvNoData.setVisibility(View.VISIBLE);
			} else {
				tvNoData.setVisibility(View.GONE);
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Captured once; onCreateView, the handler and the network callback all use this context.
		ctx = this.getActivity();
		TAG = FragmentPost.class.getSimpleName() + "---";
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Each time the fragment becomes visible it reloads, unless a request is already pending;
		// becoming hidden does nothing.
		if(!hidden){
			if(!isRefreshing){
				xListView.autoRefresh();// 自动刷新
				tvNoData.setVisibility(View.GONE);
			}
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.stage_activity, container, false);
		TextView titleView = (TextView) view.findViewById(R.id.stage_title).findViewById(R.id.tv_main_title);
		titleView.setText(ctx.getString(R.string.bottom_post));
		xListView = (XListView) view.findViewById(R.id.stage_listview).findViewById(R.id.xListView);
		tvNoData = (TextView) view.findViewById(R.id.tv_no_data);
		
		xListView.setPullRefreshEnable(true);// 启动下拉刷新
		xListView.setPullLoadEnable(false);// 关闭上拉加载
		xListView.setXListViewListener(this);// 实现IxListViewListener监听
		adapter = new StageAdapter(ctx); // 实例化
		xListView.setAdapter(adapter); // 绑定数据
		// When offline, no request is made and the empty-state view keeps the text its layout
		// gives it.
		if (!Utils.isConnect(ctx)) {// 网络环境不好，显示提示信息
			tvNoData.setVisibility(View.VISIBLE);
		} else {// 网络环境良好，自动刷新
			// autoRefresh is posted to the list view's queue instead of being called while the
			// view is still being built.
			xListView.postDelayed(new Runnable() {
				@Override
				public void run() {
					xListView.autoRefresh();
				}
			}, 10);
		}
		tvNoData.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap only retries when the text equals load_again; after a no-post reply the
				// text is list_no_post, and then tapping does nothing.
				if (tvNoData.getText().equals(FragmentPost.this.getActivity().getString(R.string.load_again))) {
					xListView.autoRefresh();
					tvNoData.setVisibility(View.GONE);
				}
			}
		});
		
		xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
				Bundle bundle = new Bundle();
				// List positions count header views, so with one header a tap at position 3 maps
				// to index 2 of lists.
				int pos = position - xListView.getHeaderViewsCount();
				bundle.putSerializable("STAGE", (Serializable) lists.get(pos));
				startActivity(new Intent(FragmentPost.this.getActivity(), StageMapActivity.class).putExtras(bundle));				
			}
		});
		
		return view;
	}
	
	@Override
	public void onRefresh() {
		// The flag is set before the delayed call, so a second pull during the one-second wait is
		// ignored.
		if (!isRefreshing) {
			isRefreshing = true;
			// 转圈时间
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
		// Load-more is switched off in onCreateView; this only ends any indicator that is showing.
		xListView.stopLoadMore();
	}
	
	@SuppressWarnings("deprecation")
	private void getStageList() {
		// Message 1 resets the refresh state, so the list does not keep spinning when there is no
		// network.
		if (!Utils.showNoNetTips(ctx)) {
			handler.sendEmptyMessage(1);
			return;
		}
		String cmdCode = "123";
		// Seconds, not milliseconds. The same value signs the URL and is passed to
		// parseResponseResult, so it is final for the callback to capture.
		final long visitTime = System.currentTimeMillis() / 1000;
		String resultKey = Utils.getResultKey(cmdCode, visitTime, ctx);
		String key = Utils.getKey(cmdCode, visitTime, ctx);
		String url = Utils.getMainUrl(key, cmdCode, visitTime, "/phone/psy/needCourierStageListJsonPhone.htm", ctx);
		// The coordinates are read from the shared Constant fields at the moment the request is
		// built.
		url += "&longitude=" + Constant.lon + "&latitude=" + Constant.lat;
		
		Utils.println(TAG+url);
		final String RKey=resultKey;
		HttpGetData.getInstance().setCallBack(ctx, new HttpGetData.CallBack() {
			@Override
			public void handlerData(String response) {
				Utils.println(TAG + "——RESPONSE——"+response);
				if (response == null) {
					// 服务器错误
					handler.sendEmptyMessage(1);
				} else {
					JSONObject jBody;
					// needReDo reissues the whole request with a fresh timestamp and keys; the
					// returned map is read through its BACKFLAG, BACKBODY and BACKMESSAGE entries.
					Map<String, String> backMsg = Utils.parseResponseResult(ctx, response, "123",visitTime,RKey,new Utils.NetWorkListener()
					{
						@Override
				    	public void needReDo() {
				    		getStageList();
				    	}
					});
					// Only "1" counts as success; any other flag logs BACKMESSAGE, if present, and
					// ends in message 1.
					if(backMsg.get("BACKFLAG").equals("1"))
					{
						Utils.println(TAG + "------------success--------------");
						try {
							jBody = new JSONObject(backMsg.get("BACKBODY"));
							// A missing nearestStages key throws JSONException, which the catch
							// below turns into message 1.
							JSONArray ja = new JSONArray(jBody.getString("nearestStages"));
							if (!TextUtils.isEmpty(ja.toString())) {
								// An empty array maps to message 2 rather than 1, so the user sees
								// the no-post text instead of a timeout toast.
								if (ja.length() > 0) {// 有揽件数据
									StageList sl;
									// A new list is built, so a parse failure partway leaves no
									// half-filled list in the adapter or in lists, which taps read.
									ArrayList<StageList> parsed = new ArrayList<StageList>();
									for (int i = 0; i < ja.length(); i++) {
										sl = new StageList();
										sl.setStageAddress(ja.getJSONObject(i).getString("address"));
										sl.setStageDistance(ja.getJSONObject(i).getString("distance"));
										sl.setStageId(ja.getJSONObject(i).getString("stageId"));
										sl.setStageLat(ja.getJSONObject(i).getString("latitude"));
										sl.setStageLon(ja.getJSONObject(i).getString("longitude"));
										sl.setStageName(ja.getJSONObject(i).getString("stageName"));
										parsed.add(sl);
									}
									// Published only after every element has parsed, just before
									// the handler is told to read it.
									lists = parsed;
									handler.sendEmptyMessage(0);//有数据
								} else {// 没有揽件数据
									handler.sendEmptyMessage(2);//没数据
								}
							} else {
								handler.sendEmptyMessage(1);
							}
						} catch (JSONException e) {
							handler.sendEmptyMessage(1);
							e.printStackTrace();
						}
					}
					else
					{
						if(!TextUtils.isEmpty(backMsg.get("BACKMESSAGE")))
						{
							Utils.println(backMsg.get("BACKMESSAGE"));
						}
						handler.sendEmptyMessage(1);
					}
				}
			}
		}, url);
	}

}
