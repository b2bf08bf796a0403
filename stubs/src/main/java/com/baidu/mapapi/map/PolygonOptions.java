/* Stand-in for the Baidu map SDK (map): the map renderer is not rebuilt; the map keeps only the overlays the app puts on it. */
package com.baidu.mapapi.map;

import java.util.List;

import com.baidu.mapapi.model.LatLng;

public class PolygonOptions extends OverlayOptions {
	public PolygonOptions points(List<LatLng> points) {
		return this;
	}

	public PolygonOptions stroke(Stroke stroke) {
		return this;
	}

	public PolygonOptions fillColor(int fillColor) {
		return this;
	}
}
