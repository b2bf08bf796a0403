/*
 * Runs as a polled Android service that reports the device position to the server once the device
 * has moved far enough. Each start command does two things. First, it resets the polling interval
 * in Constant.UPDATE_TIME to 60 or 120, depending on whether FragmentMain's adapter list has
 * entries. Then, if the network is up, it calls update. update compares Constant.lat/Constant.lon
 * with the last reported point kept in preLat/preLon and sends an HTTP GET when the distance
 * reaches 100. The static fields are shared by every call, including callers outside the service.
 */
package com.jw.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.jw.activity.XApplication;
import com.jw.fragment.FragmentMain;
import com.jw.net.HttpGetData;
import com.jw.util.Constant;
import com.jw.util.PollingUtils;
import com.jw.util.Utils;

import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

public class UpdateLocation extends Service {
	public static final String CHECK_GPS_ACTION = "CHECK_GPS_LOCATION";
	private static long visitTime;
	private static String cmdCode;
	private static String resultKey;

	private static String TAG;
	/**
	 * preLat and preLon hold the baseline point that distances are measured from; 0,0 means no
	 * baseline yet.
	 */
	public static double preLat = 0;
	public static double preLon = 0;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		Utils.println("------------startService------UpdateLocation------------");
		// 开启定位
		if (!XApplication.instance.mLocationClient.isStarted()) {
			XApplication.instance.mLocationClient.start();
		}

		TAG = UpdateLocation.class.getSimpleName();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Utils.println("------------stopService------UpdateLocation------------");

	}

	@Override
	public int onStartCommand(final Intent intent, int flags, final int startId) {
		// When the adapter is null the interval is left as it is. Below API 19, polling is
		// restarted only when the value actually flips, so a list that stays non-empty at 60
		// causes no restart. On API 19 and above, polling is restarted on every start command.
		if (FragmentMain.adapterMy != null) {
			if (FragmentMain.adapterMy.getList() != null
					&& FragmentMain.adapterMy.getList().size() != 0) {
				if (Build.VERSION.SDK_INT < 19) {
					if (Constant.UPDATE_TIME == 120) {
						Constant.UPDATE_TIME = 60;
						PollingUtils.startPollingService(this,
								Constant.UPDATE_TIME, UpdateLocation.class,
								"com.zxdpsy.service.UpdateLocation");
					}
				} else {
					Constant.UPDATE_TIME = 60;
					PollingUtils.startPollingService(this,
							Constant.UPDATE_TIME, UpdateLocation.class,
							"com.zxdpsy.service.UpdateLocation");
				}
			} else {
				if (Build.VERSION.SDK_INT < 19) {
					if (Constant.UPDATE_TIME == 60) {
						Constant.UPDATE_TIME = 120;
						PollingUtils.startPollingService(this,
								Constant.UPDATE_TIME, UpdateLocation.class,
								"com.zxdpsy.service.UpdateLocation");
					}
				} else {
					Constant.UPDATE_TIME = 120;
					PollingUtils.startPollingService(this,
							Constant.UPDATE_TIME, UpdateLocation.class,
							"com.zxdpsy.service.UpdateLocation");
				}
			}
		}

		// Both branches return the same value; a missing connection only skips the report.
		if (!Utils.isConnect(this)) {
			return super.onStartCommand(intent, flags, startId);
		} else {
			update(this, true);
			return super.onStartCommand(intent, flags, startId);
		}

	}

	/**
	 * 上报位置
	 * 
	 * @param ctx
	 * @param flag
	 *            是否上报
	 */
	public static void update(final Context ctx, final boolean flag) {

		TAG = "UpdateLocation";
		if (XApplication.instance.mLocationClient != null) {
			if (!XApplication.instance.mLocationClient.isStarted()) {
				XApplication.instance.mLocationClient.start();
			}
			// The check below uses whatever Constant.lat/Constant.lon hold right now; it does not
			// wait for this requested fix.
			XApplication.instance.mLocationClient.requestLocation();

			// The first call seeds the baseline with the current position, so the distance is 0
			// and nothing is sent. While Constant.lat/Constant.lon are still 0, the seeding is
			// simply retried on the next call.
			if (preLat == 0 && preLon == 0) {
				preLat = Constant.lat;
				preLon = Constant.lon;
			}
			// 小于100不报
			if (preLat != 0 && preLon != 0) {
				double distance = Utils.distanceByLngLat(preLon, preLat,
						Constant.lon, Constant.lat);
				java.util.Date dd = new java.util.Date();
				dd.setTime(System.currentTimeMillis());
				SimpleDateFormat format = new SimpleDateFormat(
						"MM月dd日 HH:mm:ss");
				String ss = format.format(dd);

				Utils.println(preLon + "-" + preLat + "-" + Constant.lon + "-"
						+ Constant.lat + "-" + "distance-------" + distance);

				// The baseline only moves on a report, so small moves add up. For example, three
				// steps of 40 give no report until the total distance from the last reported point
				// reaches 100. With flag false, the distance is only logged.
				if ((distance >= 100) && flag) {
					cmdCode = "123";
					visitTime = System.currentTimeMillis() / 1000;
					resultKey = Utils.getResultKey(cmdCode, visitTime, ctx);
					final long sentTime = visitTime;
					final String sentKey = resultKey;
					String key = Utils.getKey(cmdCode, visitTime, ctx);
					String url = Utils.getMainUrl(key, cmdCode, visitTime,
							"/phone/psy/resetLngLatJsonPhone.htm", ctx);
					// The coordinates are appended as plain double text.
					url += "&longitude=" + Constant.lon + "&latitude="
							+ Constant.lat;
					Utils.println(TAG + url);
					new HttpGetData().setCallBack(ctx, new HttpGetData.CallBack() {
						// Checks the reply against this call's own time and key; a later update
						// call replaces the static fields.
						@Override
						public void handlerData(String result) {
							Utils.println(TAG + "-----RESPONSE------" + result);
							Map map = Utils
									.parseResponseResult(ctx, result,
											cmdCode, sentTime, sentKey);

							// Only a BACKFLAG of "1" counts as success, and the result is only
							// logged; nothing is retried.
							if (((String) map.get("BACKFLAG")).equals("1")) {
								Utils.println(TAG
										+ "------------success--------------");
							} else {
								Utils.println(TAG
										+ "------------failure--------------");
							}
						}

					}, url);

					// The baseline is updated as soon as the request is issued, not when it
					// succeeds, so a failed report is not resent for the same spot.
					preLat = Constant.lat;
					preLon = Constant.lon;
				}
			}
		} else {
			Utils.println("LocSDK4, locClient is null or not started");
		}
	}

	/**
	 * Appends content plus "\r\n" to fileName, opening it in append mode. IO errors are printed
	 * rather than thrown, and the writer is closed in the finally block even when a write fails.
	 */
	public static void method(String fileName, String content) {
		FileWriter writer = null;

		try {
			writer = new FileWriter(fileName, true);
			writer.write(content);
			writer.write("\r\n");

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return;
	}
}
