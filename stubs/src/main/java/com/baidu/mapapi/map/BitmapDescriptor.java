/* Stand-in for the Baidu map SDK (map): the map renderer is not rebuilt; this keeps what the app hands it. */
package com.baidu.mapapi.map;

public class BitmapDescriptor {
	public final int resId;

	BitmapDescriptor(int resId) {
		this.resId = resId;
	}
}
