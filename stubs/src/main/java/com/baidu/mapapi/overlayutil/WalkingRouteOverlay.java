/* Stand-in for the Baidu map SDK demo overlay utility (WalkingRouteOverlay): keeps its route and markers on the stand-in map. */
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.search.route.WalkingRouteLine;

/** Puts a walking route's start and end markers on the map. */
public class WalkingRouteOverlay {
	private final BaiduMap map;
	private WalkingRouteLine line;
	private Overlay start;
	private Overlay end;

	public WalkingRouteOverlay(BaiduMap map) {
		this.map = map;
	}

	public void setData(WalkingRouteLine line) {
		this.line = line;
	}

	public void addToMap() {
		if (line == null) {
			return;
		}
		removeFromMap();
		start = map.addOverlay(new MarkerOptions().icon(getStartMarker()));
		end = map.addOverlay(new MarkerOptions().icon(getTerminalMarker()));
	}

	public void removeFromMap() {
		if (start != null) {
			map.removeOverlay(start);
			map.removeOverlay(end);
			start = end = null;
		}
	}

	public void zoomToSpan() {
	}

	public BitmapDescriptor getStartMarker() {
		return null;
	}

	public BitmapDescriptor getTerminalMarker() {
		return null;
	}
}
