/* Stand-in for the Baidu map SDK (model): a point as the app hands it to the map and route stand-ins. */
package com.baidu.mapapi.model;

public class LatLng {
	public final double latitude;
	public final double longitude;

	public LatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}
}
