/*
 * Throttles starts to at most once a minute, scans two stored reminder lists (waybills awaiting
 * pickup and waybills awaiting signing) and asks the server about at most one due waybill per
 * list. onStartCommand runs handoverTips, then receiveTips. Each may call getHandoverDetail or
 * getReceiveDetail. The network callback of those methods posts a message to handler, which calls
 * showNotification. The current waybill ids, the can* flags and quickType are fields, so the
 * asynchronous callback and the handler see what the scan and the server reply last set.
 */
package com.jw.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import com.jw.activity.AppStart;
import com.jw.activity.HandoverWaybillDetailActivity;
import com.jw.activity.QuickHandoverWaybillDetailActivity;
import com.jw.activity.ReceiveWaybillDetailActivity;
import com.jw.net.HttpGetData;
import com.jw.peisongyuan.R;
import com.jw.util.Constant;
import com.jw.util.SpUtil;
import com.jw.util.Utils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ReminderWaybill extends Service {
	private String TAG;
	private Context ctx;
	/**
	 * Each flag is overwritten from the server reply before message 1 or 3 is handled, and decides
	 * whether that notification is posted.
	 */
	private boolean canHandover = true, canReceive = true;
	/**
	 * Only the handover detail reply sets this. While it is null or not "1", tapping a handover
	 * reminder opens the regular handover screen.
	 */
	private String quickType;
	/**
	 * These hold the id from the record each scan last read. The handler parses them as ints for
	 * the notification id.
	 */
	private String waybillIdHandover = "", waybillIdReceive = "";
	/**
	 * This is in epoch seconds, and its starting value of 0 lets the first start through.
	 */
	private long lastTime = 0;
	public IBinder onBind(Intent intent) {
        return null;
	}
	public void onCreate() {
		super.onCreate();
		Utils.println("------------startService------ReminderWaybill------------");
		TAG = ReminderWaybill.class.getSimpleName();
		ctx = this;
	}
	public void onDestroy() {
		super.onDestroy();
		Utils.println("------------stopService------ReminderWaybill------------");
	}
	public int onStartCommand(Intent intent, int flags, int startId) {
		//如果60秒内重复调启动，忽略
		long ct = System.currentTimeMillis()/1000;
		// Both values are in seconds, so a start within 60 s of the last accepted one does
		// nothing. Because elapsed time is counted in whole minutes, accepted starts never see the
		// same elapsed minute twice.
		if (ct - lastTime < 60 ) {
			return super.onStartCommand(intent, flags, startId);
		}
		lastTime = ct;

		SharedPreferences sp = ctx.getSharedPreferences("zxdpsydata", Context.MODE_PRIVATE);
		// Nothing is checked unless a status id is set and the device is online.
		if (Constant.STATUS_ID != -1 && Utils.isConnect(ctx )) {
			handoverTips(sp);
			receiveTips(sp);
		}
		return super.onStartCommand(intent, flags, startId);
	}
	/**
	 * Each record has the form "time:waybillId:number:times", joined by ";". Here time is the
	 * creation second and times is the number of reminders left. A scan acts on at most one
	 * record: it returns after removing an exhausted one or after firing one due reminder, and it
	 * skips records belonging to other phone numbers.
	 */
	private void receiveTips(SharedPreferences sp) {
		String str = sp.getString("remindkeyreceive", "");
		Utils.println(str 
				+ "hello，我是待签收催单提醒----------------"
				+ "Constant.receivingWarnStart" + Constant.receivingWarnStart 
				+ "@"
				+ "Constant.receivingWarnInterval" + Constant.receivingWarnInterval 
				+ "@"
				+ "Constant.receivingWarnCount" + Constant.receivingWarnCount 
				);
		if (!TextUtils.isEmpty(str)) {
			String[] strtemp = str.split(";");
			if (strtemp != null && strtemp.length > 0) {
				// 遇到格式不符的记录即停止遍历
				for (int i = 0; i < strtemp.length && strtemp[i].split(":").length == 4; i++) {

					long currentTime = System.currentTimeMillis()/1000;
					// A non-numeric time or times field throws NumberFormatException, and nothing
					// here catches it.
					long time = Long.parseLong(strtemp[i].split(":")[0]);
					waybillIdReceive = strtemp[i].split(":")[1];
					String number = strtemp[i].split(":")[2];
					int times = Integer.parseInt(strtemp[i].split(":")[3]);
					// Before the start delay in minutes has passed, a record that still has the
					// full count ends the scan, so later records are not checked.
					if ((currentTime - time)/60 < Long.parseLong(Constant.receivingWarnStart)) {
						if (times == Long.parseLong(Constant.receivingWarnCount)) {
							return;
						}
					}
					if (number.equals(sp.getString("PHONE_NUMBER", ""))) {
						if (times <= 0) {
							// String.replace removes every occurrence of this record's text,
							// including the trailing ";".
							String strCommit = str.replace(time + ":" + waybillIdReceive + ":" + number + ":" + times + ";", "");
							sp.edit().putString("remindkeyreceive", strCommit ).commit();
							
							return;
						}
						// A reminder fires at start, then start+interval, and so on. Example:
						// start 10, interval 5, record time 1000, now 1900 gives elapsed 15 and
						// (15-10)%5 == 0, so the detail is fetched. Java's % also yields 0 for
						// negative multiples, e.g. elapsed 0 gives -10%5 == 0.
						if (((currentTime - time)/60 - Long.parseLong(Constant.receivingWarnStart)) % Long.parseLong(Constant.receivingWarnInterval) == 0) {
							
							getReceiveDetail(waybillIdReceive);
							// The matched text includes the trailing ";", so only a record
							// followed by ";" in the stored string is decremented.
							String strCommit = str.replace(time + ":" + waybillIdReceive + ":" + number + ":" + times + ";", time + ":" + waybillIdReceive + ":" + number + ":" + (times - 1) + ";" );
							sp.edit().putString("remindkeyreceive", strCommit ).commit();
							return;
						}
					}
				}
			}
		}
	}
	/**
	 * Mirrors receiveTips, using the "remindkeyhandover" list and the handover settings.
	 */
	private void handoverTips(SharedPreferences sp) {
		String str = sp.getString("remindkeyhandover", "");
		Utils.println(str
				+ "hello，我是待揽收催单提醒----------------"
				+ "Constant.handoverWarnStart" + Constant.handoverWarnStart 
				+ "@"
				+ "Constant.handoverWarnInterval" + Constant.handoverWarnInterval 
				+ "@"
				+ "Constant.handoverWarnCount" + Constant.handoverWarnCount 
				);
		if (!TextUtils.isEmpty(str)) {
			String[] strtemp = str.split(";");
			if (strtemp != null && strtemp.length > 0) {
				// 遇到格式不符的记录即停止遍历
				for (int i = 0; i < strtemp.length && strtemp[i].split(":").length == 4; i++) {
					long currentTime = System.currentTimeMillis()/1000;
					long time = Long.parseLong(strtemp[i].split(":")[0]);
					waybillIdHandover = strtemp[i].split(":")[1];
					String number = strtemp[i].split(":")[2];
					int times = Integer.parseInt(strtemp[i].split(":")[3]);
					if ((currentTime - time)/60 < Long.parseLong(Constant.handoverWarnStart)) {
						if (times == Long.parseLong(Constant.handoverWarnCount)) {
							return;
						}
					}
					if (number.equals(sp.getString("PHONE_NUMBER", ""))) {
						if (times <= 0) {
							String strCommit = str.replace(time + ":" + waybillIdHandover + ":" + number + ":" + times + ";", "");
							sp.edit().putString("remindkeyhandover", strCommit ).commit();
							return;
						}
							if (((currentTime - time)/60 - Long.parseLong(Constant.handoverWarnStart)) % Long.parseLong(Constant.handoverWarnInterval) == 0) {
								getHandoverDetail(waybillIdHandover);
								// The count drops as soon as the request is sent, whether or not a
								// notification ends up shown.
								String strCommit = str.replace(time + ":" + waybillIdHandover + ":" + number + ":" + times + ";", time + ":" + waybillIdHandover + ":" + number + ":" + (times - 1) + ";" );
								sp.edit().putString("remindkeyhandover", strCommit ).commit();
								return;
						}
					}
				}
			}
		}
	}
	/**
	 * 显示通知
	 * 
	 * @param context
	 */
	private void showNotification(int id, Context context, String title,
			String des, boolean isShow, int flag) {
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification(R.drawable.logo, title,
				System.currentTimeMillis());
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		
		String username = getSharedPreferences("zxdpsydata", Context.MODE_PRIVATE).getString("PHONE_NUMBER", "");
		// Sound is read from a per-user preferences file keyed by phone number and defaults to on.
		// When it is off, only default vibration is used.
		boolean isSound = SpUtil.getInstance().getBooleanSharedPerference(SpUtil.getInstance().getSharePerference(username, this), "isSound", true);
		if (isSound) {
			// A flag of 0 marks a handover reminder and 1 a receive reminder; the flag selects
			// both the sound and the target screen.
			if (flag == 0) {
				notification.sound = Uri.parse("android.resource://"
						+ context.getPackageName() + "/" + R.raw.cuidan);
			} else if (flag == 1) {
				notification.sound = Uri.parse("android.resource://"
						+ context.getPackageName() + "/" + R.raw.receive);

			}
		} else {
			notification.defaults=Notification.DEFAULT_VIBRATE;

		}
		Intent notificationIntent = new Intent(ReminderWaybill.this, flag == 0 ? ("1".equals(quickType) ? QuickHandoverWaybillDetailActivity.class : HandoverWaybillDetailActivity.class) : ReceiveWaybillDetailActivity.class);
		notificationIntent.putExtra(Constant.WAYBILL_KEY, id + "");
		
		//判断应用是否在运行
		boolean isRunning = BootService.checkAPPIsRunning(context);
		if (!isRunning) {
			// When the app is not running, the launch screen replaces the detail intent, so the
			// waybill extra is not passed on.
			notificationIntent = new Intent(context, AppStart.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		
		// 获得启动activity的pendingIntent（挂起意图）
		PendingIntent contentItent = PendingIntent.getActivity(ReminderWaybill.this, id,
				notificationIntent, 0);
		
		// The waybill id serves both as the PendingIntent request code and as the notification id.
		// Each waybill therefore gets its own entry, and a repeat reminder replaces the previous
		// one.
		notification.setLatestEventInfo(context, title, des, contentItent);
		// When isShow is false, the notification is built but never posted.
		if (isShow) {
			notificationManager.notify(id, notification);
		}
	}
	/**
	 * A signed URL is built for the receive detail. Failures send message 2, which shows nothing,
	 * while a parsed reply sends message 3.
	 */
	private void getReceiveDetail(final String waybillId) {
		if (!Utils.isConnect(ctx)) {
			
			handler.sendEmptyMessage(2);
			return;
		}
		// The same visitTime feeds the key, the URL and the reply parsing, so it is captured once.
		final long visitTime = System.currentTimeMillis()/1000;
		//对应的加密参数
		final String resultKey = Utils.getResultKey("123", visitTime, ctx);
		String key = Utils.getKey("123", visitTime, ctx);
		//加密后的url
		final String url = Utils.getMainUrl(key, "123", visitTime, "/phone/psy/toReceiveWaybillDetailJsonPhone.htm", ctx)+ "&waybillId=" + waybillId;
		HttpGetData.getInstance().setCallBack(ctx, new HttpGetData.CallBack() {

			@Override
			public void handlerData(String result) {
				if (result == null) {
					
					handler.sendEmptyMessage(2);
					return;
				}
				// 解析返回的数据,返回值用Map存放
				// 公共参数
				Map<String, String> backMsg = Utils.parseResponseResult(ctx, result, "123", visitTime, resultKey, new Utils.NetWorkListener() {
					
					@Override
					public void needReDo() {
						// On retry the whole request is rebuilt with a fresh time and fresh keys.
						getReceiveDetail(waybillId);
					}
				});
				if (backMsg.get("BACKFLAG").equals("1")) {
					Utils.println(TAG + "-----receive-------success--------------");
					JSONObject jBody;
					try {
						jBody = new JSONObject(backMsg.get("BACKBODY"));
						//业务参数
						if (!TextUtils.isEmpty(jBody.toString())) {
							// Only a canReceive value of 1 lets message 3 post the notification.
							canReceive = Integer.parseInt(jBody.getString("canReceive")) == 1;
							handler.sendEmptyMessage(3);
							
						} else {
							handler.sendEmptyMessage(2);
						}
					} catch (JSONException e) {
						
						handler.sendEmptyMessage(2);
						e.printStackTrace();
					}
				} else {
					
					handler.sendEmptyMessage(2);
					// 返回数据失败,做相关处理
				}
			}
		}
		, url);
	}
	/**
	 * Works like getReceiveDetail, but uses messages 0 and 1 and also stores quickType.
	 */
	private void getHandoverDetail(final String waybillId) {
		if (!Utils.isConnect(ctx)) {
			
			handler.sendEmptyMessage(0);
			return;
		}
		final long visitTime = System.currentTimeMillis()/1000;
		//对应的加密参数
		final String resultKey = Utils.getResultKey("123", visitTime, ctx);
		String key = Utils.getKey("123", visitTime, ctx);
		//加密后的url
		final String url = Utils.getMainUrl(key, "123", visitTime, "/phone/psy/toHandoverWaybillDetailJsonPhone.htm", ctx) + "&waybillId=" + waybillId;
		
		HttpGetData.getInstance().setCallBack(ctx, new HttpGetData.CallBack() {

			@Override
			public void handlerData(String result) {
				if (result == null) {
					
					handler.sendEmptyMessage(0);
					return;
				}
				// 解析返回的数据,返回值用Map存放
				// 公共参数
				Map<String, String> backMsg = Utils.parseResponseResult(ctx, result, "123", visitTime, resultKey, new Utils.NetWorkListener() {
					
					@Override
					public void needReDo() {
						getHandoverDetail(waybillId);
					}
				});
				if (backMsg.get("BACKFLAG").equals("1")) {
					Utils.println(TAG + "---handover---------success--------------");
					JSONObject jBody;
					try {
						jBody = new JSONObject(backMsg.get("BACKBODY"));
						//业务参数
						if (!TextUtils.isEmpty(jBody.toString())) {
							canHandover = Integer.parseInt(jBody.getString("canHandover")) == 1;
							// A missing or null quickType becomes "".
							quickType = jBody.isNull("quickType") ? "" : jBody.getString("quickType");
							handler.sendEmptyMessage(1);
						} else {
							handler.sendEmptyMessage(0);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						handler.sendEmptyMessage(0);
					}
				} else {
					
					handler.sendEmptyMessage(0);
					// 返回数据失败,做相关处理
				}
			}
		}
		, url);
	}
	/**
	 * Network callbacks hand results here, so showNotification runs on the looper of the thread
	 * that built the service.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Messages 0 and 2 are failure paths: isShow is false, so nothing appears.
			case 0:
				if (!TextUtils.isEmpty(waybillIdHandover)) {
					showNotification(Integer.parseInt(waybillIdHandover), ctx, "友情提示", "请及时揽收您抢的订单哦", false, 0);
				}
				break;
			case 1:
				if (!TextUtils.isEmpty(waybillIdHandover)) {
					showNotification(Integer.parseInt(waybillIdHandover), ctx, "友情提示", "请及时揽收您抢的订单哦", canHandover, 0);
				}
				break;
			case 2:
				if (!TextUtils.isEmpty(waybillIdReceive)) {
					showNotification(Integer.parseInt(waybillIdReceive), ctx, "友情提示", "请及时签收您揽收的订单哦", false, 1);
				}
				break;
			case 3:
				if (!TextUtils.isEmpty(waybillIdReceive)) {
					showNotification(Integer.parseInt(waybillIdReceive), ctx, "友情提示", "请及时签收您揽收的订单哦", canReceive, 1);
				}
				break;
			default:
				break;
			}
		};
	};
}
