/*
 * Stand-in for the Baidu location SDK (LocationClient): the device's location is not rebuilt; start() and
 * requestLocation() read Android's last known fix on the main thread, as a fix arrives after the request, and
 * hand it to the registered listeners, or a TypeCriteriaException location when there is none.
 */
package com.baidu.location;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

public class LocationClient {
	private final Context context;
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private boolean started;

	public LocationClient(Context context) {
		this.context = context.getApplicationContext();
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public boolean isStarted() {
		return started;
	}

	public void start() {
		started = true;
		requestLocation();
	}

	public int requestLocation() {
		if (!started) {
			return 1;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				BDLocation location = lastKnown();
				for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
					l.onReceiveLocation(location);
				}
			}
		});
		return 0;
	}

	private BDLocation lastKnown() {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		String[] providers = { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER };
		for (int i = 0; i < providers.length; i++) {
			Location l = null;
			try {
				l = lm.getLastKnownLocation(providers[i]);
			} catch (SecurityException e) {
				// no permission: no fix
			}
			if (l != null) {
				return new BDLocation(i == 0 ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation,
						l.getLatitude(), l.getLongitude());
			}
		}
		return new BDLocation(BDLocation.TypeCriteriaException, 4.9E-324, 4.9E-324);
	}
}
