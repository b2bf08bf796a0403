/*
 * Starts app-wide services and tracks open screens: onCreate stores this object in instance,
 * initializes the image loader with its default configuration, and starts a location client.
 * Location callbacks write GPS or network fixes into Constant.lat/lon and announce them with
 * broadcasts. Activities register through addActivity, and exit finishes every listed activity
 * that is not already finishing, then empties the list.
 */
package com.jw.activity;

import java.util.LinkedList;
import java.util.List;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.jw.util.Constant;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 应用：记录打开的界面，初始化图片加载和百度定位
 */
public class XApplication extends Application {
	/**
	 * Set in onCreate; activities call addActivity through it.
	 */
	public static XApplication instance;
	/**
	 * 百度定位客户端，定位结果写入Constant.lat/lon
	 */
	public LocationClient mLocationClient;
	/**
	 * Entries are removed only by exit, so activities that have finished stay listed until then.
	 */
	private final List<Activity> activityList = new LinkedList<Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		mLocationClient = new LocationClient(this);
		mLocationClient.registerLocationListener(new BDLocationListener() {

			@Override
			public void onReceiveLocation(BDLocation location) {
				int type = location.getLocType();
				// Only GPS and network fixes update the coordinates and send "CHECK_GPS_LOCATION";
				// the criteria and network exception types are ignored, and any other type sends
				// "LOCATION_WRONG".
				if (type == BDLocation.TypeGpsLocation || type == BDLocation.TypeNetWorkLocation) {
					Constant.lat = location.getLatitude();
					Constant.lon = location.getLongitude();
					sendBroadcast(new Intent("CHECK_GPS_LOCATION"));
				} else if (type != BDLocation.TypeCriteriaException && type != BDLocation.TypeNetWorkException) {
					// 定位SDK出错，需要重启应用
					sendBroadcast(new Intent("LOCATION_WRONG"));
				}
			}
		});
		mLocationClient.start();
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	/**
	 * 关闭所有界面，进程不结束（下载服务继续运行）
	 */
	public void exit() {
		for (Activity activity : activityList) {
			// Skips activities that are already closing.
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		activityList.clear();
	}
}
