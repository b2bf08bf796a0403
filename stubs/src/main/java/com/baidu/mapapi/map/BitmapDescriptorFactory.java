/* Stand-in for the Baidu map SDK (map): the map renderer is not rebuilt; this keeps what the app hands it. */
package com.baidu.mapapi.map;

public class BitmapDescriptorFactory {
	public static BitmapDescriptor fromResource(int resId) {
		return new BitmapDescriptor(resId);
	}
}
