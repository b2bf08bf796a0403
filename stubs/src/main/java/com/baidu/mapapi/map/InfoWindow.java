/* Stand-in for the Baidu map SDK (map): the map renderer is not rebuilt; the map keeps only the overlays the app puts on it. */
package com.baidu.mapapi.map;

import android.view.View;

import com.baidu.mapapi.model.LatLng;

public class InfoWindow {
	public InfoWindow(View view, LatLng position, int yOffset) {
	}
}
