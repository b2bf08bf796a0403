/* Stand-in for the Baidu map SDK (route search): answers from the points it is given; no map service is reached. */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;

public class WalkingRouteLine {
	public final LatLng start;
	public final LatLng end;
	private final int distance;

	WalkingRouteLine(LatLng start, LatLng end, int distance) {
		this.start = start;
		this.end = end;
		this.distance = distance;
	}

	/** The route's length in metres. */
	public int getDistance() {
		return distance;
	}
}
