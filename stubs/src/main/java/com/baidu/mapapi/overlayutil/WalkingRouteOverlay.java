/* Stand-in for the Baidu map SDK demo overlay utility (WalkingRouteOverlay): keeps its route and markers on the stand-in map. */
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.model.LatLng;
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
		start = map.addOverlay(new MarkerOptions().position(line.start).icon(getStartMarker()));
		end = map.addOverlay(new MarkerOptions().position(line.end).icon(getTerminalMarker()));
	}

	public void removeFromMap() {
		if (start != null) {
			map.removeOverlay(start);
			map.removeOverlay(end);
			start = end = null;
		}
	}

	public void zoomToSpan() {
		if (line != null) {
			map.animateMapStatus(com.baidu.mapapi.map.MapStatusUpdateFactory.newLatLng(
					new LatLng((line.start.latitude + line.end.latitude) / 2, (line.start.longitude + line.end.longitude) / 2)));
		}
	}

	public BitmapDescriptor getStartMarker() {
		return null;
	}

	public BitmapDescriptor getTerminalMarker() {
		return null;
	}
}
