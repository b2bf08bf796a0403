/*
 * Keeps the app's location updates running while no task of this package is open. Each start
 * re-arms a periodic alarm for this service on API 19 and above, then, if the app has no running
 * task, checks the time window. Inside the window, a saved phone number and password lead to a
 * relogin request; on success it fills Constant fields, saves a SavedPersonalInfo and starts push
 * and UpdateLocation polling. Outside the window, or without saved credentials, UpdateLocation
 * polling is stopped. A push broadcast, received through the receiver registered in onCreate, is
 * handed to a Handler that posts push and location data through HomeActivity.
 */
package com.jw.service;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;

import com.igexin.sdk.PushManager;
import com.jw.activity.HomeActivity;
import com.jw.bean.SavedPersonalInfo;
import com.jw.net.HttpGetData;
import com.jw.util.Constant;
import com.jw.util.PollingUtils;
import com.jw.util.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 进程守护
 */
public class BootService extends Service {
	/**
	 * Registered in onCreate and unregistered in onDestroy, so the two calls must stay paired.
	 */
	private MyBroadcastReciver receiver;
	private Context ctx;
	/**
	 * Passed with BootService.class to PollingUtils both when each start re-arms the alarm and
	 * when onDestroy arms it.
	 */
	public static final String BOOT_ACTION = "com.zxd.bootservice";
	/**
	 * 定时检测App是否启动的间隔
	 */
	public static final int BOOT_TIME = 5 * 60 * 1;
	private SharedPreferences sp;
	private String number;
	private String pwd;
	/**
	 * Static, so it outlives a single service instance within the process; only a successful
	 * relogin sets it true, and nothing here resets it.
	 */
	public static boolean isLogin = false;
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		ctx=this;
		// Preferences holding PHONE_NUMBER and PASSWORD, which onStartCommand reads to decide
		// between relogin and stopping.
		sp = ctx.getSharedPreferences("zxdpsydata", Context.MODE_PRIVATE);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.zxdpsy.baidupush");
		receiver = new MyBroadcastReciver();
		registerReceiver(receiver, intentFilter);
	}

	/**
	 * Uses the device's local time. Any minute of hours 11 and 20 passes, as do 12:00–12:30,
	 * 19:30–19:59 and 21:00–21:30; for example 12:30 and 21:30 pass, while 12:31, 19:29 and 21:31
	 * fail.
	 */
	private boolean compareTime(){
		SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
		String nowTime = dateFormat.format(new Date());
		int hour = Integer.parseInt(nowTime.split(":")[0]);
		int min = Integer.parseInt(nowTime.split(":")[1]);



		// 开启服务时间为 1100-1230 1930-2130
		boolean per = (hour == 11 ||
				hour == 12 && min <= 30 ||
				hour == 19 && min >= 30 ||
				hour == 20 ||
				hour == 21 && min <= 30);
		return per;
	}


	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Below API 19 only onDestroy arms the alarm; on newer versions every start re-arms it.
		if (Build.VERSION.SDK_INT >= 19) {
			PollingUtils
					.startPollingService(this, BOOT_TIME, BootService.class, BOOT_ACTION);// 每隔一段时间判断一下App有没有启动
		}
		Utils.println("------------------检测是否启动APP--------------------当前时间");
		// While the app has a running task, this start changes nothing beyond re-arming the alarm.
		if (!checkAPPIsRunning(ctx)) {
			if(compareTime()) {
				Utils.println("------------------开启检测APP是否启动--------------------");
				number = sp.getString("PHONE_NUMBER", "");
				pwd = sp.getString("PASSWORD", "");
				// An empty saved number or password means relogin is impossible, so location
				// polling is shut down rather than left running.
				if (TextUtils.isEmpty(number) || TextUtils.isEmpty(pwd)) {//没密码，停止服务
					Utils.println("------------------没有密码，停止服务--------------------");
					startOrStop(false);
				} else {
					// Skips relogin once one has succeeded in this process, so repeated alarm
					// starts don't send repeated requests.
					if(!isLogin) {
						reLogin(number,pwd);
					}
				}
			}else {
				Utils.println("------------------不在规定时间，停止服务--------------------");
				startOrStop(false);
			}
		}
		return super.onStartCommand(intent, START_REDELIVER_INTENT, startId);
	}

	/**
	 * true initializes the push SDK and starts UpdateLocation polling every Constant.UPDATE_TIME;
	 * false cancels that polling and stops the UpdateLocation service. Both branches pass the same
	 * action string.
	 */
	private void startOrStop(boolean isStart) {
		if (isStart) {
			PushManager.getInstance().initialize(this.getApplicationContext());
			PollingUtils.startPollingService(ctx, Constant.UPDATE_TIME,
					UpdateLocation.class, ("com.zxdpsy.service.UpdateLocation"));
		} else {
			PollingUtils
					.stopPollingService(this, UpdateLocation.class, ("com.zxdpsy.service.UpdateLocation"));
			stopService(new Intent(this, UpdateLocation.class));
		}
	}

	@Override
	public void onDestroy() {
		// Armed before teardown so the alarm can start this service again after it is destroyed.
		PollingUtils
				.startPollingService(this, BOOT_TIME, BootService.class, BOOT_ACTION);//当前服务被系统杀死时再开启这个定时器
		super.onDestroy();
		Utils.println("--------------BootService onDestroy------------------");
		unregisterReceiver(receiver);
	}

	/**
	 * 判断应用是否在运行的任务中
	 *
	 * @param ctx
	 * @return
	 */
	public static boolean checkAPPIsRunning(Context ctx) {
		// Returns true if the base activity of any of up to 100 running tasks belongs to this
		// package. Since API 21 getRunningTasks reports only the caller's own tasks, which still
		// covers this check because only this package is matched.
		ActivityManager am = (ActivityManager) ctx
				.getSystemService(ACTIVITY_SERVICE);
		List<RunningTaskInfo> list = am.getRunningTasks(100);
		if (!list.isEmpty()) {
			for (RunningTaskInfo rti : list) {
				if (rti.baseActivity.getPackageName()
						.equals(ctx.getPackageName())) {
					return true;
				}
			}
		}
		return false;
	}




	/**
	 * Rechecks at receive time that the app has no running task, so the Handler work runs only
	 * while the UI is absent.
	 */
	private class MyBroadcastReciver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.zxdpsy.baidupush")) {
				if (!checkAPPIsRunning(ctx)) {
					handler.sendEmptyMessage(0);
				}
			}

		}
	}

	/**
	 * Built on the thread that constructs the service, so the HomeActivity calls run on that
	 * thread's looper rather than in the receiver.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				case 0:
					HomeActivity.postBDPush(ctx, "BootService");
					HomeActivity.sendLatLon(ctx);
					break;
			}

		}
	};



	/**
	 * 重新登陆
	 *
	 * @param phone
	 * @param savedPwd
	 */
	private void reLogin(final String phone, String savedPwd) {
		// visitTime, in seconds, feeds the key, the URL, the password hash and the parsing of the
		// response. resultKey is captured so the callback decodes with the same values that built
		// the request.
		final long visitTime = System.currentTimeMillis() / 1000;
		final String resultKey = Utils.getResultKey("123", visitTime, ctx);
		String key = Utils.getKey("123", visitTime, ctx);
		// The password is sent as Utils.getMixedSendPWD applied to the MD5 of the saved password
		// followed by visitTime, so each request carries a different value.
		final String _url = Utils.getMainUrl(key, "123",
				visitTime,
				"/phone/psy/reLoginWithFixedPasswordJsonPhone.htm", ctx)
				+ "&courierTel="
				+ phone
				+ "&passwd="
				+ Utils.getMixedSendPWD((Utils.getMD5(savedPwd
				+ visitTime)))
				+ "&longitude="
				+ Constant.lon
				+ "&latitude="
				+ Constant.lat
				+ "&phoneType="
				+ Constant.PHONE_TYPE.replace(" ", "_")
				+ "&phoneSystem="
				+ Constant.PHONE_SYSTEM_VERSION
				+ "&version=" + Utils.getVersion(ctx);
		Utils.println("BootService----------reLogin");
		new HttpGetData().setCallBack(ctx, new HttpGetData.CallBack() {

			@Override
			public void handlerData(String result) {
				// A null result is ignored; isLogin stays false, so the next start tries again.
				if (result != null) {
					Utils.println("BootService----------relogin——RESPONSE——" + result);
					Map<String, String> backMsg = Utils
							.parseResponseResult(ctx, result, "123",
									visitTime, resultKey);
					// Only BACKFLAG "1" updates state; "0" and any other value leave everything
					// unchanged.
					if (backMsg.get("BACKFLAG").equals("1")) {
						Utils.println("BootService----------------------success--------------");
						JSONObject jBody = null;

						try {
							jBody = new JSONObject(backMsg.get("BACKBODY"));
							if (!"".equals(jBody.toString())) {
								// getString and getInt throw JSONException on a missing key, which
								// aborts the remaining assignments. Fields set before that key
								// keep their new values, while isLogin and polling stay unchanged.
								Constant.STATUS_ID = Integer.parseInt(jBody.getString("statusId"));
								Constant.GRAB_CITY_NAME = jBody.getString("grabCityName");
								Constant.GRAB_PROVINCE_NAME = jBody.getString("grabProvinceName");
								Constant.PROVINCE_NAME = jBody.getString("provinceName");
								Constant.CITY_NAME = jBody.getString("cityName");
								Constant.COUNTY_NAME = jBody.getString("countyName");
								Constant.PROVINCE_CODE = jBody.getString("provinceCode");
								Constant.CITY_CODE = jBody.getString("cityCode");
								Constant.COUNTY_CODE = jBody.getString("countyCode");
								Constant.COURIER_CODE = jBody.getString("courierCode");
								Constant.COURIER_NAME = jBody.getString("courierName");
								Constant.ID_NUMBER = jBody.getString("idNumber");
								Constant.WORK_EXPERIENCE = jBody.getInt("deliveryExperience");
								Constant.VEHICLE = jBody.getInt("vehicle");
								Constant.HEADPORTRAIT_URL = jBody.getString("headPortraitUrl");
								Constant.IDPIC1_URL = jBody.getString("idPic1Url");
								Constant.IDPIC2_URL = jBody.getString("idPic2Url");
								Constant.REASON = jBody.getString("reason");
								Constant.SHARE_URL = jBody.getString("shareUrl");
								// 骑士等级 id name url
								Constant.COURIER_RANK = jBody.getInt("courierRank");
								Constant.COURIER_RANK_NAME = jBody.getString("courierRankName");
								Constant.COURIER_RANK_URL = jBody.getString("courierRankUrl");

								Constant.TEL_CODE = jBody.getString("telCode");
								Constant.handoverWarnStart = jBody.getString("handoverWarnStart");
								Constant.handoverWarnCount = jBody.getString("handoverWarnCount");
								Constant.handoverWarnInterval = jBody.getString("handoverWarnInterval");
								Constant.receivingWarnStart = jBody.getString("receivingWarnStart");
								Constant.receivingWarnCount = jBody.getString("receivingWarnCount");
								Constant.receivingWarnInterval = jBody.getString("receivingWarnInterval");
								Constant.hasNewVersion = jBody.getString("hasNewVersion");
								Constant.needUpgrade = jBody.getString("needUpgrade");
								Constant.downloadUrl = jBody.getString("downloadUrl");
								//rank change
								Constant.rankChangeTitle=jBody.getString("rankChangeTitle");
								Constant.rankChangeContent=jBody.getString("rankChangeContent");
								//me more rank
								Constant.canMyCourierRank = jBody.getString("canMyCourierRank");
								// isNull is true for both a missing key and JSON null, so only
								// these two fields fall back to an empty string instead of
								// throwing.
								Constant.canNotMyCourierRankMessage = jBody.isNull("canNotMyCourierRankMessage")?"":jBody.getString("canNotMyCourierRankMessage") ;

								// 骑士类型  courierType
								Constant.courierType = jBody.isNull("courierType")?"":jBody.getString("courierType") ;


								// 存储骑士信息

								SavedPersonalInfo ser = new SavedPersonalInfo(
										Constant.STATUS_ID,
										Constant.PROVINCE_CODE,
										Constant.PROVINCE_NAME,
										Constant.CITY_CODE, Constant.CITY_NAME,
										Constant.TEL_CODE,
										Constant.COUNTY_CODE,
										Constant.COUNTY_NAME,
										Constant.COURIER_CODE,
										Constant.COURIER_NAME,
										Constant.ID_NUMBER,
										Constant.VEHICLE,
										Constant.WORK_EXPERIENCE,
										Constant.HEADPORTRAIT_URL,
										Constant.IDPIC1_URL,
										Constant.IDPIC2_URL,
										Constant.REASON,
										Constant.SHARE_URL,
										Constant.COURIER_RANK,
										Constant.COURIER_RANK_NAME,
										Constant.COURIER_RANK_URL);
								// Stored under the phone number before isLogin is set and polling
								// starts.
								Utils.saveObject(ctx, ser,
										phone);
								isLogin = true;
								startOrStop(true);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					} else if (backMsg.get("BACKFLAG").equals("0")) {
					}
				}
			}
		}, _url);
	}

}
