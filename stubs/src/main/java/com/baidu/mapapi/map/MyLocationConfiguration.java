/* Stand-in for the Baidu map SDK (map): the map renderer is not rebuilt; the map keeps only the overlays the app puts on it. */
package com.baidu.mapapi.map;

public class MyLocationConfiguration {
	public enum LocationMode {
		FOLLOWING
	}

	public MyLocationConfiguration(LocationMode mode, boolean enableDirection, BitmapDescriptor customMarker) {
	}
}
