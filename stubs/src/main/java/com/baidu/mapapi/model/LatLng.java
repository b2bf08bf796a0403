/* Stand-in for the Baidu map SDK (model): the map renderer is not rebuilt; this keeps what the app hands it. */
package com.baidu.mapapi.model;

public class LatLng {
	public final double latitude;
	public final double longitude;

	public LatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}
}
