/*
 * Runs as a service that, on each start while connected, asks the location client for a fix and
 * sends a signed heartbeat request with the stored coordinates and the app version. onCreate
 * starts the shared location client from XApplication if it is not running, and onStartCommand
 * only sends when that client is started. A successful reply sets Constant.HEART_UPDATE and
 * Constant.HEART_DOWNLOADURL; failures are only logged. Binding is not offered, because onBind
 * returns null.
 */
package com.jw.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.jw.activity.XApplication;
import com.jw.net.HttpGetData;
import com.jw.util.Constant;
import com.jw.util.Utils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HeartBeat extends Service {

	/**
	 * These three fields are overwritten on every start that sends a request.
	 */
	private String cmdCode;
	private long visitTime;
	private String resultKey;

	private String TAG;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Utils.println("------------startService------HeartBeat------------");
		if (!XApplication.instance.mLocationClient.isStarted()) {
			XApplication.instance.mLocationClient.start();// 不调start ， 无法得到
		}
		TAG=HeartBeat.class.getSimpleName();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Starts made while offline skip both the location request and the heartbeat.
		if(!Utils.isConnect(this))
		{
			return super.onStartCommand(intent, flags, startId);
		}
		if (XApplication.instance.mLocationClient != null
				&& XApplication.instance.mLocationClient.isStarted())
		{
			// The URL below reads Constant.lon and Constant.lat as they are now, not the result of
			// this location request.
			XApplication.instance.mLocationClient.requestLocation();
			cmdCode = "123";
			// A later start replaces these fields before an earlier reply is parsed, so the
			// callback checks against copies of them.
			visitTime = System.currentTimeMillis() / 1000;
			resultKey = Utils.getResultKey(cmdCode, visitTime, this);
			final long sentTime = visitTime;
			final String sentKey = resultKey;
			String key = Utils.getKey(cmdCode, visitTime, this);
			String url = Utils.getMainUrl(key, cmdCode, visitTime, "/phone/psy/heartbeatJsonPhone.htm", this);
			url += "&longitude=" + Constant.lon + "&latitude=" + Constant.lat + "&version=" + Utils.getVersion(this);

			Utils.println(TAG+url);
			HttpGetData.getInstance().setCallBack(this, new HttpGetData.CallBack() {
				
				@Override
				public void handlerData(String response) {
					if(response!=null)
					{
						Utils.println(TAG+"-----RESPONSE------"+response);
						Map<String ,String > backMsg = Utils.parseResponseResult(HeartBeat.this, response, cmdCode,sentTime,sentKey);
						if(backMsg.get("BACKFLAG").equals("1"))
						{
							Utils.println(TAG+"------------success--------------");
							JSONObject jBody;
							try {
								jBody = new JSONObject(backMsg.get("BACKBODY"));
								// isNull is true for absent keys too, so a missing needUpgrade
								// becomes "0" and a missing downloadUrl becomes "". On a JSON
								// error HEART_UPDATE is reset to "0", while HEART_DOWNLOADURL
								// keeps its earlier value.
								Constant.HEART_UPDATE = jBody.isNull("needUpgrade") ? "0" : jBody.getString("needUpgrade");
								Constant.HEART_DOWNLOADURL = jBody.isNull("downloadUrl") ? "" : jBody.getString("downloadUrl");
							} catch (JSONException e) {
								Constant.HEART_UPDATE = "0";
								e.printStackTrace();
							}
							
						}
						else
						{
							Utils.println(TAG+"------------failure--------------");
						}
					}
				}
			}, url);
			
		} else {
			Utils.println("LocSDK4, locClient is null or not started");
		}
		return super.onStartCommand(intent, flags, startId);
	}

}
