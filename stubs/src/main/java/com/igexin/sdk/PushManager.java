/*
 * Stand-in for the Getui push SDK (PushManager): the push service is not rebuilt. initialize() hands a client id
 * to the app's push receiver the way the service does, as a broadcast on "com.igexin.sdk.action.<PUSH_APPID>" with
 * action 10002 and "clientid"; messages reach the receiver as that broadcast with action 10001 and a "payload".
 */
package com.igexin.sdk;

import java.util.UUID;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class PushManager {
	public static final int GET_CLIENTID = 10002;
	private static final PushManager INSTANCE = new PushManager();
	private final String clientId = UUID.randomUUID().toString().replace("-", "");

	public static PushManager getInstance() {
		return INSTANCE;
	}

	public void initialize(Context context) {
		Intent intent = new Intent(action(context)).setPackage(context.getPackageName());
		intent.putExtra("action", GET_CLIENTID);
		intent.putExtra("clientid", clientId);
		context.sendBroadcast(intent);
	}

	public boolean sendFeedbackMessage(Context context, String taskId, String messageId, int actionId) {
		return true;
	}

	/** The receiver's action, named by the PUSH_APPID meta-data as the service names it. */
	private static String action(Context context) {
		String appId = "";
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			if (info.metaData != null) {
				appId = info.metaData.getString("PUSH_APPID", "");
			}
		} catch (PackageManager.NameNotFoundException e) {
			// the app's own package is always there
		}
		return "com.igexin.sdk.action." + appId;
	}
}
