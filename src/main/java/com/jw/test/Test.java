/*
 * Stress-tests Baidu walking-route search by firing 100 searches at once. The start points step
 * diagonally from a random origin. Each callback turns its outcome into an Info entry, appends it
 * to list, and refreshes the ListView through MyAdapter. When the activity is destroyed, the
 * searches are released and a one-line summary is appended to a file on external storage through
 * UpdateLocation.method. The summary gives the counts per outcome type and the seconds elapsed
 * from launch to the last callback.
 */
package com.jw.test;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteLine;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.jw.peisongyuan.R;
import com.jw.service.UpdateLocation;
import com.jw.util.Constant;
import com.jw.util.Utils;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Test extends Activity {
	private TextView tv;
	private ListView lv;
	private MyAdapter adapter;

	private Context ctx;
	private List<Info> list = new ArrayList<>();

	/**
	 * The array length sets the number of searches and both loops over them; each slot is filled
	 * in onCreate.
	 */
	private RoutePlanSearch[] mSearchs = new RoutePlanSearch[100];

	public class Info {
		public String time;
		public String result;
		/**
		 * type is 0 for a null result, 1 for an error code and 2 for success. realTime records the
		 * arrival time that the summary measures against tBegin.
		 */
		public int type;
		public long realTime;
	}

	/**
	 * tBegin is set just before the searches are issued, so the total time includes queueing.
	 */
	private long tBegin = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_locationoverlay);

		ctx = this;

		tv = (TextView) findViewById(R.id.tv);
		lv = (ListView) findViewById(R.id.lv);

		adapter = new MyAdapter();
		lv.setAdapter(adapter);

		// 初始化路线规划
		for (int i = 0; i < mSearchs.length; i++) {
			mSearchs[i] = RoutePlanSearch.newInstance();
			mSearchs[i]
					.setOnGetRoutePlanResultListener(new OnGetRoutePlanResultListener() {
						@Override
						public void onGetTransitRouteResult(
								TransitRouteResult transitResult) {
						}

						@Override
						public void onGetDrivingRouteResult(
								DrivingRouteResult drivingResult) {
						}

						@Override
						public void onGetWalkingRouteResult(
								WalkingRouteResult result) {
							// The first callback of any kind hides tv.
							tv.setVisibility(View.GONE);
							Info info = new Info();
							if (result == null) {
								System.out.println("=======result==null=========");

								info.time = new SimpleDateFormat("HH:mm:ss")
										.format(new Date());
								info.result = "error:result==null";
								info.type = 0;
								info.realTime = System.currentTimeMillis();
								list.add(info);
								adapter.notifyDataSetChanged();

							} else if (result.error != SearchResult.ERRORNO.NO_ERROR) {
								System.out.println(result.error
										+ "================");

								info.time = new SimpleDateFormat("HH:mm:ss")
										.format(new Date());
								info.result = "error:" + result.error;
								info.type = 1;
								info.realTime = System.currentTimeMillis();
								list.add(info);
								adapter.notifyDataSetChanged();
							} else if (result.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
								result.getSuggestAddrInfo();
							} else if (result.error == SearchResult.ERRORNO.NO_ERROR) {
								// Only the first route line is used. Its distance is divided by
								// 1000 and rounded half-up to one decimal: 1234 gives "1.2" and
								// 1250 gives "1.3".
								String dis = new BigDecimal(
										Double.parseDouble(result.getRouteLines()
												.get(0).getDistance() + "") / 1000)
										.setScale(1, BigDecimal.ROUND_HALF_UP)
										.toString();
								System.out.println(dis + "+++++++++++++++++");

								info.time = new SimpleDateFormat("HH:mm:ss")
										.format(new Date());
								info.result = dis;
								info.type = 2;
								info.realTime = System.currentTimeMillis();
								list.add(info);
								adapter.notifyDataSetChanged();
							}
						}
					});
		}

		// 随机起点
		double startLat = 30.204 + Math.random() * 0.1;
		double startLon = 120.305;
		// 启动时间
		tBegin = System.currentTimeMillis();
		// Search i starts i×0.001 further along in both latitude and longitude, so the last one
		// (i=99) is offset by 0.099.
		for (int i = 0; i < mSearchs.length; i++) {
			Utils.searchButtonProcess(mSearchs[i], startLat, startLon, null);
			startLat += 0.001;
			startLon += 0.001;
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Each search is destroyed before the summary is written.
		for (int i = 0; i < mSearchs.length; i++) {
			mSearchs[i].destroy();
		}

		// If no callback arrived, no summary is written.
		if (list.size() != 0) {
			StringBuffer sb = new StringBuffer();
			int type0 = 0;
			int type1 = 0;
			int type2 = 0;
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).type == 0) {
					type0++;
				} else if (list.get(i).type == 1) {
					type1++;
				} else if (list.get(i).type == 2) {
					type2++;
				}
			}

			// Entries are appended in arrival order, so the last entry marks the latest callback.
			// Integer division truncates, so 12.9 seconds is recorded as 12.
			long tEnd = list.get(list.size() - 1).realTime;
			long tTotal = (tEnd - tBegin) / 1000;
			sb.append("机型：" + Constant.PHONE_TYPE + "---系统："
					+ Constant.PHONE_SYSTEM_VERSION);
			sb.append("---共打印结果：" + list.size() + "个");
			sb.append("---无返回：" + type0 + "个---返回错误：" + type1 + "个---成功：" + type2
					+ "个");
			// The line ends in "\r\t", and UpdateLocation.method then adds "\r\n".
			sb.append("---耗时：" + tTotal + "秒\r\t");

			File f1 = new File("mnt/sdcard/dingweitest.txt");
			// A failed create is only printed; the append below is still attempted.
			if (!f1.exists()) {
				try {
					f1.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			UpdateLocation.method("mnt/sdcard/dingweitest.txt", sb.toString());
		}

	}

	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new TextView is built on every call and convertView is ignored. Each row shows the
			// index, the result and the arrival time.
			TextView t = new TextView(ctx);
			t.setPadding(10, 10, 10, 10);
			t.setText(position + "--->" + list.get(position).result + "--->"
					+ list.get(position).time);
			return t;
		}

	}
}
