/*
 * Receives broadcasts from the Getui push SDK and turns them into app actions. An action of 10001
 * carries a JSON payload. The receiver acknowledges it to the SDK and reads title, description and
 * a nested custom_content object. Only when the pushed userTel equals the phone number saved in
 * the "zxdpsydata" preferences does it log the courier out, post a notification or broadcast a
 * list-refresh action, chosen by the type. An action of 10002 carries the client id, which is
 * stored in Constant.BD_PUSH_PARAM and in preferences and then announced by broadcast. Two helpers
 * build the notifications from per-phone sound and push settings.
 */
package com.jw.broadcast;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.igexin.sdk.PushManager;
import com.jw.activity.AppStart;
import com.jw.activity.CancelWaybillDetailActivity;
import com.jw.activity.GrabWaybillDetailActivity;
import com.jw.activity.HandoverWaybillDetailActivity;
import com.jw.activity.LoginActivity;
import com.jw.activity.MessageDetailActivity;
import com.jw.activity.QuickHandoverWaybillDetailActivity;
import com.jw.activity.ReceiveWaybillDetailActivity;
import com.jw.peisongyuan.R;
import com.jw.service.BootService;
import com.jw.service.UpdateLocation;
import com.jw.util.Constant;
import com.jw.util.PollingUtils;
import com.jw.util.SpUtil;
import com.jw.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class GTPushReceiver extends BroadcastReceiver {
	/**
	 * Holds the phoneId of the last payload that carried one; a payload without the key leaves the
	 * earlier value in place, and the logout check compares against it.
	 */
	private String phoneID = "";

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		Log.d("GetuiSdkDemo", "onReceive() action=" + bundle.getInt("action"));
		// Both handled branches take their data from the extras bundle; any other action value is
		// ignored.
		switch (bundle.getInt("action")) {
		case 10001:
			// 获取透传数据
			byte[] payload = bundle.getByteArray("payload");
			String taskid = bundle.getString("taskid");
			String messageid = bundle.getString("messageid");

			// 第三方回执调用接口
			boolean result = PushManager.getInstance().sendFeedbackMessage(context, taskid, messageid, 90001);
			// The acknowledgement result is only logged; the payload is processed whether or not
			// it succeeded.
			Utils.println("第三方回执接口调用" + (result ? "成功" : "失败"));

			if (payload != null) {
				// Decoded with the platform default charset.
				String data = new String(payload);
				Utils.println("Got Payload:" + data);
				String title = "";
				String description = "";
				String type = "";
				String id = "";
				String tel = "";
				String waybillType = "";
				String notifyType = "";
				String downloadUrl = "";
				String subType = "";
				String subId = "";
				// Every field starts as an empty string, so a missing key or a parse failure
				// leaves it empty and the checks below treat it as absent.
				if (!TextUtils.isEmpty(data)) {
					JSONObject customJson;
					try {
						customJson = new JSONObject(data);
						if (!customJson.isNull("title")) {
							title = customJson.getString("title");
						}
						if (!customJson.isNull("description")) {
							description = customJson.getString("description");
						}

						if (!customJson.isNull("custom_content")) {
							// In org.json, getString turns a nested object into its JSON text, so
							// custom_content may arrive either as an object or as a JSON string.
							JSONObject jo = new JSONObject(customJson.getString("custom_content"));
							if (!jo.isNull("id")) {
								id = jo.getString("id");
							}
							if (!jo.isNull("userTel")) {
								tel = jo.getString("userTel");
							}

							if (!jo.isNull("type")) {
								type = jo.getString("type");
							}
							if (!jo.isNull("phoneId")) {
								phoneID = jo.getString("phoneId");
							}

							if (!jo.isNull("quickType")) {
								waybillType = jo.getString("quickType");
							}
							if (!jo.isNull("notifyType")) {
								notifyType = jo.getString("notifyType");
							}

							if (!jo.isNull("downloadUrl")) {
								downloadUrl = jo.getString("downloadUrl");
							}
							// MessageToSystem
							if (!jo.isNull("subType")) {
								subType = jo.getString("subType");
							}
							if (!jo.isNull("subId")) {
								subId = jo.getString("subId");
							}
						}
					} catch (JSONException e) {
						// Fields read before the exception keep their values; the rest stay empty.
						e.printStackTrace();
					}
				}

				SharedPreferences sp = context.getSharedPreferences("zxdpsydata", Context.MODE_PRIVATE);
				String phone_number = sp.getString("PHONE_NUMBER", "");

				// A push for another number is dropped, and so is every push when no number is
				// saved, because an empty tel is rejected first.
				if (!TextUtils.isEmpty(tel) && tel.equals(phone_number)) {
					if (!TextUtils.isEmpty(type)) {

						// 登出操作
						if (type.equals("psy_logout")) {
							// 当冲突操作,只有一台手机登陆的情况才能退出
							String phoneId = sp.getString(Constant.PHONE_ID, "");
							// A logout without phoneId always goes ahead; with one, it goes ahead
							// only if it equals the id saved under Constant.PHONE_ID. For example,
							// saved "A" and pushed "B" returns here without logging out.
							if (!TextUtils.isEmpty(phoneID)) {
								if (!phoneID.equals(phoneId)) {
									Utils.println("----------------不一致则不踢-----------------");
									return;
								}
							}

							((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
							// Location polling and the UpdateLocation service are stopped and
							// STATUS_ID is reset before the login screen opens.
							PollingUtils.stopPollingService(context, UpdateLocation.class, "com.zxdpsy.service.UpdateLocation");
							Intent itDcs = new Intent(context, UpdateLocation.class);
							context.stopService(itDcs);
							Constant.STATUS_ID = -1;
							Intent it = new Intent(context, LoginActivity.class).putExtra("PSY_LOGOUT", true).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(it);
						} else if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(description) && !TextUtils.isEmpty(id)) {

							// While the app is not running, every typed push with title,
							// description and id opens AppStart instead of a detail screen; only
							// psy_grab selects the custom alarm sound.
							if (!BootService.checkAPPIsRunning(context)) {
								boolean isMy = false;
								if (type.equals("psy_grab")) {
									isMy = true;
								}
								Constant.hasNewOrder = true;
								Intent it = new Intent(context, AppStart.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								// The id gives both the notification ID and the PendingIntent
								// request code, so a repeated id replaces the earlier notification.
								showNotification(notifyId(id), context, title, description, it, isMy);
							} else {
								// While the app is running, the type picks the detail screen the
								// notification opens.
								if (type.equals("psy_appnotify")) {
									Intent it = new Intent(context, MessageDetailActivity.class).putExtra("messageId", id);
									if (!TextUtils.isEmpty(notifyType)) {
										if (notifyType.equals("1")) {// 系统公告
											it.putExtra("isSystem", true);
										} else if (notifyType.equals("2")) {// 系统通知
											it.putExtra("isSystem", false);
										}
									}
									showNotification(notifyId(id), context, title, description, it, false);

									// MessageToSystem
									if (!TextUtils.isEmpty(subType)) {
										// Relays a server-side change to order subId to the open
										// order lists; beClosed, beAgreeReject and beCancel each
										// map to their own refresh action.
										Intent itn = new Intent();
										itn.putExtra(Constant.WAYBILL_KEY, subId);
										if (subType.equals("beClosed")) {// 后台关闭订单
											itn.setAction("com.zxdpsy.orderautonotifydatasetchangedaction");
										} else if (subType.equals("beAgreeReject")) {// 拒单申请后台通过
											itn.setAction("com.zxdpsy.orderautonotifydatasetchangedrejectaction");
										} else if (subType.equals("beCancel")) {// 后台反取消
											itn.setAction("com.zxdpsy.orderautonotifydatasetchangedcancelaction");
										}
										context.sendBroadcast(itn);
									}

								} else if (type.equals("psy_cancel")) {
									Intent it = new Intent(context, CancelWaybillDetailActivity.class).putExtra(Constant.WAYBILL_KEY, id);
									showNotification(notifyId(id), context, title, description, it, false);

									Intent itn = new Intent();
									itn.putExtra(Constant.WAYBILL_KEY, id);
									itn.setAction("com.zxdpsy.orderautonotifydatasetchangedcancelaction");
									context.sendBroadcast(itn);
								} else if (type.equals("psy_appoint")) {
									Class<?> cActivity = HandoverWaybillDetailActivity.class;
									// A quickType of "1" selects the quick handover screen; any
									// other value, or none, keeps the normal one.
									if (!TextUtils.isEmpty(waybillType) && waybillType.equals("1")) {
										cActivity = QuickHandoverWaybillDetailActivity.class;
									}

									Intent it = new Intent(context, cActivity).putExtra(Constant.WAYBILL_KEY, id);
									showNotification(notifyId(id), context, title, description, it, false);
								} else if (type.equals("psy_grab")) {
									Intent it = new Intent(context, GrabWaybillDetailActivity.class).putExtra(Constant.WAYBILL_KEY, id);
									showNotification(notifyId(id), context, title, description, it, true);
									Constant.hasNewOrder = true;
								} else if (type.equals("psy_handoverremind")) {
									// Flag 0 marks a handover reminder and 1 a receive reminder;
									// the helper picks the sound and screen from it.
									showNotificationRemind(notifyId(id), context, title, description, 0, waybillType);
								} else if (type.equals("psy_receiveremind")) {
									showNotificationRemind(notifyId(id), context, title, description, 1, waybillType);
								} else if (type.equals("psy_waybillAppoint")) {
									// This type posts no notification and only asks the order
									// lists to refresh.
									Intent itNotify = new Intent();
									itNotify.putExtra(Constant.WAYBILL_KEY, id);
									itNotify.setAction("com.zxdpsy.orderautonotifydatasetchangedaction");
									context.sendBroadcast(itNotify);
								}
							}
						} else {
							// Pushes without a title, description or id matter only for
							// psy_needUpgrade, which records the upgrade flag and download URL in
							// Constant for other code to read.
							if (type.equals("psy_needUpgrade")) {
								Constant.HEART_UPDATE = "1";
								Constant.HEART_DOWNLOADURL = downloadUrl;
							}
						}
					}
				}
			}
			break;

		case 10002:
			// 获取ClientID(CID)
			String clientID = bundle.getString("clientid");

			if (!TextUtils.isEmpty(clientID)) {
				Utils.println("GTPushReceiver clientID is----------------" + clientID);
				// The id is stored with a "cid:" prefix.
				Constant.BD_PUSH_PARAM = "cid:" + clientID;
				// 保存到本地
				context.getSharedPreferences("zxdpsydata", Context.MODE_PRIVATE).edit().putString("BD_PUSH", Constant.BD_PUSH_PARAM).commit();
			} else {
				// An empty client id clears the parameter, and the broadcast below is still sent,
				// so listeners hear about success and failure alike.
				Constant.BD_PUSH_PARAM = "";
				Utils.println("GTPushReceiver clientID is----------------" + "failure");
			}

			Intent it = new Intent();
			it.setAction("com.zxdpsy.baidupush");
			context.sendBroadcast(it);
			break;

		default:
			break;
		}
	}

	/** The notification ID of a push: its id as a number, or the id's hash where it is no int. */
	public static int notifyId(String id) {
		// "1024" gives 1024; a non-numeric id such as "A12" gives "A12".hashCode(), which may be
		// negative. Within this class the id passed in is never empty.
		try {
			return Integer.parseInt(id);
		} catch (NumberFormatException e) {
			return id.hashCode();
		}
	}

	@SuppressLint("NewApi")
	private void showNotification(int id, Context context, String title, String des, Intent notificationIntent ,boolean isMyAlarm ) {
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification();
		// API levels above KITKAT_WATCH, that is 21 and up, get logo5 with an orange accent
		// colour; older ones get logo.
		if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.KITKAT_WATCH) {
			notification.icon = R.drawable.logo5;
			notification.color = 0xFFFC6605;
		} else {
			notification.icon = R.drawable.logo;
		}
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		// Settings come from a preferences file named after the saved phone number, so each
		// account has its own isSound and isPush, both defaulting to true.
		SharedPreferences sharedPerference = context.getSharedPreferences("zxdpsydata", Context.MODE_PRIVATE);
		String phone = sharedPerference.getString("PHONE_NUMBER", "");
		SharedPreferences sp1 = context.getSharedPreferences(phone, Context.MODE_PRIVATE);
		boolean isSound = sp1.getBoolean("isSound", true);
		if (isSound) {
			// The alarm variant plays a sound packaged with the app; other notifications use the
			// system default sound.
			if(isMyAlarm){
				notification.sound = Uri.parse("android.resource://" + context.getPackageName() + "/2131034113");
			}else{
				notification.defaults = Notification.DEFAULT_SOUND;	
			}
		} else {
			// With sound off, the notification vibrates instead.
			notification.defaults = Notification.DEFAULT_VIBRATE;
		}

		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The request code is the notification id. With flags 0, an existing PendingIntent with
		// the same request code and matching intent is reused with its old extras.
		PendingIntent contentItent = PendingIntent.getActivity(context, id, notificationIntent, 0);

		notification.setLatestEventInfo(context, title, des, contentItent);
		// With push turned off, the notification is built but not posted.
		boolean isPush = sp1.getBoolean("isPush", true);
		if (isPush) {
			notificationManager.notify(id, notification);
		}

	}

	@SuppressLint("NewApi")
	private void showNotificationRemind(int id, Context context, String title, String des, int flag, String quickType) {
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification();
		if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.KITKAT_WATCH) {
			notification.icon = R.drawable.logo5;
			notification.color = 0xFFFC6605;
		} else {
			notification.icon = R.drawable.logo;
		}
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		SharedPreferences sharedPerference = context.getSharedPreferences("zxdpsydata", Context.MODE_PRIVATE);
		String phone = sharedPerference.getString("PHONE_NUMBER", "");
		// Reads the same per-account settings, but through SpUtil.
		SharedPreferences sp1 = SpUtil.getInstance().getSharePerference(phone, context);
		boolean isSound = SpUtil.getInstance().getBooleanSharedPerference(sp1, "isSound", true);
		if (isSound) {
			if (flag == 0) {
				// Flags 0 and 1 pick two different packaged sounds; any other flag with sound on
				// sets neither a sound nor the defaults.
				notification.sound = Uri.parse("android.resource://" + context.getPackageName() + "/2131034112");
			} else if (flag == 1) {
				notification.sound = Uri.parse("android.resource://" + context.getPackageName() + "/2131034114");
			}

		} else {
			notification.defaults = Notification.DEFAULT_VIBRATE;
		}

		// Flag 0 opens the handover screen, or the quick one when quickType is "1"; any other flag
		// opens the receive screen.
		Class<?> cActivity = HandoverWaybillDetailActivity.class;
		if (flag == 0) {
			if ("1".equals(quickType)) {
				cActivity = QuickHandoverWaybillDetailActivity.class;
			}
		} else {
			cActivity = ReceiveWaybillDetailActivity.class;
		}

		Intent notificationIntent = new Intent(context, cActivity);
		// The waybill key is rebuilt from the notification id, so it equals the pushed id only
		// when that id is a plain int, for example "88" to 88 and back to "88".
		notificationIntent.putExtra(Constant.WAYBILL_KEY, id + "");
		// If the app is not running, the detail intent is replaced so the tap starts AppStart.
		if (!BootService.checkAPPIsRunning(context)) {
			notificationIntent = new Intent(context, AppStart.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		PendingIntent contentItent = PendingIntent.getActivity(context, id, notificationIntent, 0);
		notification.setLatestEventInfo(context, title, des, contentItent);
		// Unlike showNotification, this posts without checking isPush.
		notificationManager.notify(id, notification);

	}

}
